/*
 * Binds an STBlockFrameLayout root to a button, a Lottie animation view, two layouts, and text and
 * image views found by id, stopping at the first missing one and throwing with its resource name.
 * The root itself is stored twice, as rootView and as blockFrameLayout. bind calls logRadius,
 * which reads the shared radius, along every path. getRoot and getRootView run updateCounter on
 * the instance counter before returning the root.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

public final class TitleBarBinding implements ViewBinding {

    @NonNull
    public final STBlockFrameLayout rootView;

    @NonNull
    public final Button total;

    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final STBlockFrameLayout blockFrameLayout;

    @NonNull
    public final STLinearLayout listView;

    @NonNull
    public final LinearLayout extraView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView uwImage;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView contentView;

    /**
     * Shared by all instances, and only read, by logRadius.
     */
    public static float radius;

    /**
     * Starts at 0 and is changed only by updateCounter.
     */
    public long counter;

    public TitleBarBinding(@NonNull STBlockFrameLayout rootView, @NonNull Button actionButton,
            @NonNull LottieAnimationView animationView,
            @NonNull STBlockFrameLayout blockFrameLayout,
            @NonNull STLinearLayout contentLinLayout,
            @NonNull LinearLayout descriptionLayout, @NonNull TextView titleText,
            @NonNull ImageView uwImage, @NonNull TextView y4Text,
            @NonNull TextView y5Text) {
        this.rootView = rootView;
        this.total = actionButton;
        this.animationView = animationView;
        this.blockFrameLayout = blockFrameLayout;
        this.listView = contentLinLayout;
        this.extraView = descriptionLayout;
        this.titleText = titleText;
        this.uwImage = uwImage;
        this.titleView = y4Text;
        this.contentView = y5Text;

    }

    /**
     * The float is widened to double for the 5.68 test. Above it the value is doubled, otherwise
     * 80 is added, so a radius of 0 logs 80.0 and a radius of 10 logs 20.0.
     */
    public static void logRadius() {
        float newRadius = TitleBarBinding.radius;
        if(newRadius > 5.68){
            newRadius = 2*newRadius;
        } else {
            newRadius+=80;
        }
        DebugLog.Logger2.log("newRadius:"+newRadius);
    }


    /**
     * Does nothing while counter is 0, which is its default. Otherwise counter is reset to
     * 1049294, and the first pass has i 0, where 0 % 1049294 is 0, so counter becomes 1049295
     * before the break and that value is logged.
     */
    public final void updateCounter() {
        if(this.counter == 0) return;
        this.counter = 1049294;
        for (int i=0; i<3; i++) {
            if( i % this.counter == 0 ) {
                this.counter+=1;
                break;
            }
        }
        DebugLog.Logger2.logValue(counter);
    }

    @NonNull
    public STBlockFrameLayout getRootView() {
        updateCounter();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootView calls updateCounter again, so it runs twice per getRoot call.
        updateCounter();
        return getRootView();
    }

    @NonNull
    public static TitleBarBinding bind(@NonNull View rootView) {
        int id;
        // Leaves the block with the id of the first missing child view.
        missingId: {
            id = R.id.f0;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                logRadius();
                break missingId;
            }
            id = R.id.js;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                logRadius();
                break missingId;
            }
            // This cast runs after the first two lookups. A root of another type therefore still
            // reports a missing button or animation view first, and only otherwise fails here with
            // ClassCastException.
            STBlockFrameLayout blockFrameLayout = (STBlockFrameLayout) rootView;
            logRadius();

            id = R.id.n_;
            logRadius();
            STLinearLayout contentLinLayout = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (contentLinLayout == null) {
                break missingId;
            }
            id = R.id.nm;
            logRadius();
            LinearLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (descriptionLayout == null) {
                break missingId;
            }
            logRadius();
            id = R.id.uw;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (titleText == null) {
                break missingId;
            }
            logRadius();
            id = R.id.uy;
            ImageView uwImage = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (uwImage == null) {
                logRadius();
                break missingId;
            }
            id = R.id.y4;
            logRadius();
            TextView y4Text = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (y4Text == null) {
                break missingId;
            }
            logRadius();
            id = R.id.y5;
            TextView y5Text = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (y5Text == null) {
                break missingId;
            }
            logRadius();
            // The same root cast as above, which cannot fail here because the earlier cast already
            // succeeded.
            return new TitleBarBinding((STBlockFrameLayout) rootView, actionButton, animationView, blockFrameLayout,
                    contentLinLayout, descriptionLayout, titleText, uwImage, y4Text, y5Text);
        }
        // id still holds the lookup that came back null, so the message names the first missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        logRadius();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
