/*
 * Wraps an inflated STBlockFrameLayout and the LottieAnimationView found inside it. bind builds
 * the wrapper and fails fast when the child is absent. The same frame fills both rootLayout and
 * blockLayout. The accessors and bind also run logging helpers that only write to Logger2 and
 * leave the bound views untouched.
 */
package app.ui.binding;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

import java.util.Vector;

public final class AnimationBlockBinding implements ViewBinding {

    /**
     * Off by default, so logPointAdjustments returns at once unless a caller sets this.
     */
    public boolean debugEnabled = false;
    /**
     * Shared by every instance; left unset it is 0.0f.
     */
    public static float baseValue;
    @NonNull
    public final STBlockFrameLayout rootLayout;

    @NonNull
    public final STBlockFrameLayout blockLayout;

    @NonNull
    public final LottieAnimationView innerView;

    public AnimationBlockBinding(@NonNull STBlockFrameLayout rootView, @NonNull STBlockFrameLayout blockLayout,
            @NonNull LottieAnimationView lottieView) {
        this.rootLayout = rootView;
        this.blockLayout = blockLayout;
        this.innerView = lottieView;
    }
    public final void logPointAdjustments(){
        if (!debugEnabled) { return; }

        Point pt = new Point(500, 500);
        Vector<Integer> data = new Vector<>();
        data.add(1); data.add(10); data.add(100); data.add(1000); data.add(10000);
        // For entry 10, 10 % 1 is 0 and 10 % 10 is 0, so neither branch moves the point and the
        // log shows 500, 500.
        for (Integer entry : data) {
            if (entry % 1 == 1){
                pt.x = pt.x+1; pt.y = pt.y+1;
            } else if (entry % 10 == 10) {
                pt.x = pt.x-1; pt.y = pt.y-1;
            }
        }
        Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }
    /**
     * Root block controlling the layout area
     */
    @NonNull
    public STBlockFrameLayout getRootBlock() {
        logPointAdjustments();
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootBlock runs the same helper again, so one getRoot call logs twice when debugging
        // is on.
        logPointAdjustments();
        return getRootBlock();
    }

    public static void logFloatValue() {
        // Picks one rounding: baseValue 5.4 logs 5, the default 0.0 logs 3 from 2.71, and exactly
        // 2.71 logs 5 from 5.42; a NaN fails all three tests and logs 0.
        boolean isGreater = baseValue > 2.71f;
        boolean isLess = baseValue < 2.71f;
        boolean isEqual = baseValue == 2.71f;
        int value;
        if (isGreater) {
            value = Math.round(baseValue);
        } else if (isLess) {
            value = Math.round(2.71f);
        } else if (isEqual) {
            value = Math.round(baseValue + 2.71f);
        } else {
            value = 0;
        }
        Logger2.logValue(value);
    }

    @NonNull
    public static AnimationBlockBinding bind(@NonNull View view) {
        // The passed view must itself be the STBlockFrameLayout, or this cast throws
        // ClassCastException before any lookup.
        @NonNull STBlockFrameLayout rootView = (STBlockFrameLayout) view;
        logFloatValue();
        int id;
        id = R.id.w3;
        LottieAnimationView lottieView = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
        logFloatValue();
        if (lottieView == null) {
            logFloatValue();
            logFloatValue();
            String missingId = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root frame is passed twice, so rootLayout and blockLayout are one object.
        return new AnimationBlockBinding(rootView, rootView, lottieView);
    }

}
