/*
 * Binds an STBlockFrameLayout holding a LottieAnimationView: inflate builds the layout, and bind
 * finds the animation child. If the child is absent, bind throws a NullPointerException that names
 * it. The root frame also fills swimContainer. Static logSwimValue runs around inflation and
 * binding, and the root accessors call logCounter, which updates counterValue on each call.
 */
package app.ui.binding;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.Vector;

public final class SwimBlockBinding implements ViewBinding {

    /**
     * Instance state read and rewritten by logCounter; starts at 0.
     */
    public long counterValue;
    public static int swimValue;
    @NonNull
    public final STBlockFrameLayout rootView;

    @NonNull
    public final LottieAnimationView swimView;

    @NonNull
    public final STBlockFrameLayout swimContainer;

    public SwimBlockBinding(@NonNull STBlockFrameLayout rootView, @NonNull LottieAnimationView swimView,
            @NonNull STBlockFrameLayout swim) {
        this.rootView = rootView;
        this.swimView = swimView;
        this.swimContainer = swim;
    }
    public static void logSwimValue() {
        int value = swimValue;
        ArrayList<Integer> arr = new ArrayList<>();
        for (int i = 66; i < 69; i++) {
            arr.add(Integer.valueOf(i));
        }
        ArrayList<String> arrString = new ArrayList<>();
        arrString.add("E");
        arrString.add("F");
        arrString.add("H");
        arrString.add("J");
        int limit = arrString.size();
        for (int i = 0; i < limit; i++) {
            String data = arrString.get(i);
            int reqValue = i+1;
            // arr holds Integers 66 to 68 and data is a String, so contains never matches and
            // value is logged unchanged; swimValue 0 logs swim:0.
            if (arr.contains(data))
                value = value / reqValue;
        }
        String content = "swim:";
        Logger2.log(content + value);
    }
    public final void logCounter(){
        long value = this.counterValue;
        Vector<Integer> data = new Vector<>();
        data.add(Color.RED);
        data.add(Color.YELLOW);
        data.add(Color.LTGRAY);
        data.add(Color.BLUE);
        for (Integer entry : data) {
            // Unboxes entry and compares by value. Only the first entry equals Color.RED, and the
            // else-if repeats that test, so each call adds exactly 10.
            if (entry == Color.RED){
                value += 10;
            } else if (entry == Color.RED) {
                value += 20;
            }

        }
        this.counterValue = value;
        Logger2.log("value:"+value);
    }
    @NonNull
    public STBlockFrameLayout getRootBlock() {
        logCounter();
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootBlock calls logCounter too, so one getRoot takes counterValue from 0 to 20.
        logCounter();
        return getRootBlock();
    }

    @NonNull
    public static SwimBlockBinding inflate(
                                              @NonNull LayoutInflater inflater) {
        logSwimValue();
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwimBlockBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, with the parent only supplying layout parameters. Attaching
        // is done below when requested, which needs a non-null parent.
        View root = inflater.inflate(R.layout.ea, parent, false);
        logSwimValue();
        if (attachToParent) {
            logSwimValue();
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwimBlockBinding bind(@NonNull View view) {
        logSwimValue();
        int id = R.id.kq;
        LottieAnimationView lottieSwimView = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
        // throwMissingView always throws, so past this line the animation view is non-null.
        if (lottieSwimView == null) { throwMissingView(id, view); }
        // The view must be an STBlockFrameLayout, or this cast throws ClassCastException after the
        // child lookup has succeeded.
        STBlockFrameLayout containerView = (STBlockFrameLayout) view;
        logSwimValue();
        // The same frame is passed as rootView and swimContainer.
        return new SwimBlockBinding((STBlockFrameLayout) view, lottieSwimView, containerView);
    }

    private static void throwMissingView(int id, View v) {
        logSwimValue();
        String missingId = v.getResources().getResourceName(id);
        logSwimValue();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
