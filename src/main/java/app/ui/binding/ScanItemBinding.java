/*
 * Gives typed access to a scan row layout whose LinearLayout root holds an image, two texts, an
 * icon, two Lottie animations and a title. bind looks up seven children by ID in a fixed order and
 * casts the root to LinearLayout midway. It throws NullPointerException naming the first ID not
 * found, and it stores the root both as rootView and as container. inflate always inflates without
 * attaching, adds the root to the parent itself when asked, and then binds. The static logRadius,
 * called throughout, and checkContains, run on each root access, only log or change their own
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;

import app.log.Logger2;

/**
 * View binding for layout {@code R.layout.dp}.
 */
public final class ScanItemBinding implements ViewBinding {
    /**
     * Parameters must follow this order. bind passes the root LinearLayout both as rootView and as
     * container.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView label;

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final LottieAnimationView successAnimation;

    @NonNull
    public final TextView title;


    /**
     * Read only by logRadius, where values above 5.68 are doubled and all others get 80 added.
     */
    public static float radius;

    public ScanItemBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView image,
            @NonNull TextView firstText,
            @NonNull TextView secondText,
            @NonNull ImageView icon,
            @NonNull LinearLayout mainContainer,
            @NonNull LottieAnimationView firstAnimation,
            @NonNull LottieAnimationView secondAnimation,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.image = image;
        // Parameters are matched by position: firstText becomes label, secondText becomes
        // description, firstAnimation becomes loadingAnimation and secondAnimation becomes
        // successAnimation.
        this.label = firstText;
        this.description = secondText;
        this.icon = icon;
        this.container = mainContainer;
        this.loadingAnimation = firstAnimation;
        this.successAnimation = secondAnimation;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        checkContains();
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootLayout runs checkContains again, so one getRoot call runs it twice, and each run
        // can shrink count.
        checkContains();
        return getRootLayout();
    }

    @NonNull
    public static ScanItemBinding inflate(@NonNull LayoutInflater inflater) {
        logRadius();
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScanItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        logRadius();
        // parent only supplies layout params here, and attaching is done below with addView.
        // Passing attachToParent true therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.dp, parent, false);
        if (attachToParent) {
            logRadius();
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScanItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break the exception names the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.cy;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) break missingId;

            logRadius();
            id = R.id.d0;
            logRadius();
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (firstText == null) break missingId;

            id = R.id.d1;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (secondText == null) break missingId;

            id = com.belrivex.scanner.R.id.icon;
            logRadius();
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            logRadius();
            if (icon == null) break missingId;

            logRadius();
            // The cast throws ClassCastException if the root is not a LinearLayout, after four
            // lookups have already succeeded.
            LinearLayout mainContainer = (LinearLayout) rootView;

            id = R.id.s7;
            LottieAnimationView firstAnimation = ViewBindings.findChildViewById(rootView, id);
            if (firstAnimation == null) {
                logRadius();
                break missingId;
            }

            logRadius();
            id = R.id.s8;
            logRadius();
            LottieAnimationView secondAnimation = ViewBindings.findChildViewById(rootView, id);
            if (secondAnimation == null) {
                logRadius();
                break missingId;
            }

            logRadius();
            id = com.belrivex.scanner.R.id.title;
            logRadius();
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                logRadius();
                break missingId;
            }

            return new ScanItemBinding(mainContainer, image, firstText, secondText, icon, mainContainer,
                firstAnimation, secondAnimation, title);
        }

        logRadius();
        String missingIdName = rootView.getResources().getResourceName(id);
        logRadius();
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    // Logs a radius derived from the static radius value.
    public static void logRadius() {
        float newRadius;
        // The float radius is compared with a double literal. The default 0 gives 80.0, and 10
        // gives 20.0.
        if (radius > 5.68) {
            newRadius = radius * 2f;
        } else {
            newRadius = radius + 80f;
        }
        Logger2.log("newRadius:" + newRadius);
    }

    public int count;

    public final void checkContains() {
        // The shift doubles count. Zero, negative counts and counts of 2^30 or more, whose doubled
        // value overflows to a negative number, return at once with count unchanged.
        int total = count << 1;
        if (total <= 0) return;
        // count is overwritten with the quotient, so repeated calls shrink it. 1000 becomes 1 and
        // logs contain:true, the next call makes it 0 and logs false, and later calls return
        // early. Counts from 3138 up give a quotient above 5 and return without logging.
        count = count / 523;
        if (count > 5) return;
        boolean contain = false;
        // contain ends true exactly when count is at least 1, because the first pass already has i
        // below 2.
        for (int i = 0; i < count; i++) {
            if (i < 2) {
                contain = true;
            }
        }
        Logger2.log("contain:" + contain);
    }

}
