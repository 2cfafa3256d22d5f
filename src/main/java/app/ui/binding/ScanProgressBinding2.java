/*
 * Binds a layout with a ConstraintLayout root to a button, a frame, two text views and three
 * Lottie animation views, all required. inflate hands the inflated root to bind, which looks up
 * each id in turn and throws an exception naming the first one missing. logRatio is called around
 * most steps and logs a number derived from the static ratio. getRoot and getContainer both run
 * updateState, which rewrites the instance field stateFlags, so one getRoot call advances it
 * twice.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;

public final class ScanProgressBinding2 implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final FrameLayout scanBackground;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final LottieAnimationView successAnimation;

    @NonNull
    public final LottieAnimationView errorAnimation;
    public long stateFlags;
    public static float ratio;

    /**
     * Fields are filled from differently named parameters: okButton becomes actionButton,
     * scanForPrivacyPermission becomes subtitleText and scanForRiskPermission becomes titleText.
     * scanning, scanningCompleted and scanningNotCompleted become loadingAnimation,
     * successAnimation and errorAnimation. The two TextViews and the three animations share types,
     * so swapped arguments still compile.
     */
    public ScanProgressBinding2(@NonNull ConstraintLayout rootView, @NonNull Button okButton,
                                @NonNull FrameLayout scanBackground, @NonNull TextView scanForPrivacyPermission,
                                @NonNull TextView scanForRiskPermission, @NonNull LottieAnimationView scanning,
                                @NonNull LottieAnimationView scanningCompleted,
                                @NonNull LottieAnimationView scanningNotCompleted) {
        this.rootView = rootView;
        this.actionButton = okButton;
        this.scanBackground = scanBackground;
        this.subtitleText = scanForPrivacyPermission;
        this.titleText = scanForRiskPermission;
        this.loadingAnimation = scanning;
        this.successAnimation = scanningCompleted;
        this.errorAnimation = scanningNotCompleted;
    }

    @Override
    @NonNull
    public View getRoot() {
        this.updateState();
        return getContainer();
    }

    @NonNull
    public static ScanProgressBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflated without attaching so that the layout root, not parent, reaches bind. parent
        // only lends layout params here, and it must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.er, parent, false);
        logRatio();
        if (attachToParent) {
            parent.addView(root);
        }
        logRatio();
        return bind(root);
    }

    @NonNull
    public static ScanProgressBinding2 bind(@NonNull View rootView) {
        int id;
        logRatio();
        // id tracks the lookup in progress, so the message after this block names the first
        // required child that was not found.
        missingId: {
            id = R.id.et;
            Button okButton = ViewBindings.findChildViewById(rootView, id);
            logRatio();
            if (okButton == null) {
                logRatio();
                break missingId;
            }

            logRatio();
            id = R.id.me;
            FrameLayout scanBackground = ViewBindings.findChildViewById(rootView, id);
            logRatio();
            if (scanBackground == null) {
                logRatio();
                break missingId;
            }

            logRatio();
            id = R.id.yt;
            logRatio();
            TextView scanForPrivacyPermission = ViewBindings.findChildViewById(rootView, id);
            if (scanForPrivacyPermission == null) {
                break missingId;
            }

            id = R.id.yx;
            TextView scanForRiskPermission = ViewBindings.findChildViewById(rootView, id);
            if (scanForRiskPermission == null) {
                break missingId;
            }

            id = R.id.a0r;
            LottieAnimationView scanning = ViewBindings.findChildViewById(rootView, id);
            logRatio();
            if (scanning == null) {
                break missingId;
            }

            logRatio();
            id = R.id.a0s;
            logRatio();
            LottieAnimationView scanningCompleted = ViewBindings.findChildViewById(rootView, id);
            if (scanningCompleted == null) {
                logRatio();
                break missingId;
            }

            logRatio();
            id = R.id.a0t;
            LottieAnimationView scanningNotCompleted = ViewBindings.findChildViewById(rootView, id);
            logRatio();
            if (scanningNotCompleted == null) {
                logRatio();
                break missingId;
            }

            // Casting the root to ConstraintLayout throws ClassCastException if the layout root is
            // of another type.
            return new ScanProgressBinding2((ConstraintLayout) rootView, okButton, scanBackground,
                scanForPrivacyPermission, scanForRiskPermission, scanning, scanningCompleted,
                scanningNotCompleted);
        }
        logRatio();
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public ConstraintLayout getContainer() {
        this.updateState();
        return rootView;
    }

    // Rounds the shared ratio against 2.71 and hands the result to the debug logger (0 when it is NaN).
    public static void logRatio() {
        int rounded = 0;
        // Examples: ratio 3.6 logs 4. A ratio of 0, the field's default, falls below 2.71 and logs
        // 3. A ratio of exactly 2.71 logs Math.round(5.42) = 5.
        if (ratio > 2.71f) {
            rounded = Math.round(ratio);
        } else if (ratio < 2.71f) {
            rounded = Math.round(2.71f);
        } else if (ratio == 2.71f) {
            rounded = Math.round(ratio + 2.71f);
        }
        app.log.Logger2.log(rounded);
    }

    public final void updateState() {
        // The first call on a fresh instance moves 0 to 1006, and any later call sets 16777216. A
        // single getRoot call, which runs this twice, therefore already ends at 16777216.
        if (stateFlags == 0) {
            stateFlags = 1006;
        } else {
            stateFlags = 16777216;
        }
        java.util.LinkedList<String> checks = new java.util.LinkedList<String>();
        checks.add("apple");
        checks.add("orange");
        checks.add("banana");
        checks.add("pear");
        if (checks.isEmpty()) {
            return;
        }
        for (int i = 0; i < checks.size(); i++) {
            // None of the four entries equals fruit, so the multiply is not reached and stateFlags
            // keeps the value set above. The list is local and is cleared before returning.
            if (checks.contains("fruit")) {
                stateFlags *= 5096L;
                break;
            }
        }
        checks.clear();
    }
}
