/*
 * Binds a NativeAdView root to six child views of a native ad: icon, headline, call-to-action
 * button, body text, media view and a container. inflate builds R.layout.ds, optionally attaches
 * it to the parent, and delegates to bind. bind checks each child in a fixed order and throws
 * naming the first one it cannot find. logTime is a static routine called between the steps.
 * getRoot returns the same adView as getAdView, and both call reset first.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.belrivex.scanner.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class NativeAdBinding implements ViewBinding {
    /**
     * Static; logTime reads it as the value compared against index - 1.
     */
    public static int thresholdSeed;

    /**
     * The root view itself, cast from the view passed to bind rather than looked up as a child.
     */
    @NonNull
    public final NativeAdView adView;

    @NonNull
    public final MediaView mediaView;

    @NonNull
    public final Button callToAction;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView headlineText;

    /**
     * The parameters come in a different order from the field declarations; bind passes them in
     * the order listed here.
     */
    public NativeAdBinding(
            @NonNull NativeAdView adView,
            @NonNull ImageView iconImage,
            @NonNull TextView headlineText,
            @NonNull Button callToAction,
            @NonNull TextView bodyText,
            @NonNull MediaView mediaView,
            @NonNull LinearLayout container) {
        this.adView = adView;
        this.iconImage = iconImage;
        this.headlineText = headlineText;
        this.callToAction = callToAction;
        this.bodyText = bodyText;
        this.mediaView = mediaView;
        this.container = container;
    }

    @NonNull
    public static NativeAdBinding bind(@NonNull View view) {
        // id tracks the child being looked up (R.id.b9, then b_, ba, bd, be and ld), so the
        // exception names the first one that is null.
        int id = R.id.b9;
        ImageView iconImage = ViewBindings.findChildViewById(view, R.id.b9);

        if (iconImage != null) {
            id = R.id.b_;
            logTime();
            TextView headlineText = ViewBindings.findChildViewById(view, R.id.b_);

            logTime();
            if (headlineText != null) {
                id = R.id.ba;
                Button callToAction = ViewBindings.findChildViewById(view, R.id.ba);

                logTime();
                if (callToAction != null) {
                    id = R.id.bd;
                    logTime();
                    TextView bodyText = ViewBindings.findChildViewById(view, R.id.bd);

                    if (bodyText != null) {
                        id = R.id.be;
                        MediaView mediaView = ViewBindings.findChildViewById(view, R.id.be);
                        logTime();
                        if (mediaView != null) {
                            logTime();
                            id = R.id.ld;
                            logTime();
                            LinearLayout container = ViewBindings.findChildViewById(view, R.id.ld);
                            logTime();
                            if (container != null) {
                                logTime();
                                // Reached only when all six lookups succeed. The passed view
                                // itself must be a NativeAdView, or the cast throws
                                // ClassCastException.
                                return new NativeAdBinding(
                                        (NativeAdView) view,
                                        iconImage,
                                        headlineText,
                                        callToAction,
                                        bodyText,
                                        mediaView,
                                        container);
                            }
                        }

                        else {
                            logTime();
                        }
                    }

                    else {
                        logTime();
                    }
                }

                else {
                    logTime();
                }
            }
        }

        else {
            logTime();
        }

        // getResourceName turns the last assigned id into the package:type/entry name used in the
        // message.
        String resName = view.getResources().getResourceName(id);
        logTime();
        throw new NullPointerException("Missing required view with ID: " + resName);
    }

    @NonNull
    public static NativeAdBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        logTime();
        // Inflated with the parent for layout params but not attached, so attachment depends only
        // on the flag below.
        View root = inflater.inflate(R.layout.ds, parent, false);
        // A true flag with a null parent fails with a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }

        logTime();
        return bind(root);
    }

    // The loop starts at 0, which never exceeds the list size, so nothing is logged.
    public static void logTime() {
        int seed = thresholdSeed;
        List<Integer> list = new ArrayList<Integer>(Arrays.asList(1, 2, 3));
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");
        int index = 0;
        while (index > list.size()) {
            if (index - 0x1 != seed) {
                DebugLog.Logger2.logMessage("time:" + dateFormat.format(date));
            }

            index = index - 1;
        }
    }

    @NonNull
    public NativeAdView getAdView() {
        reset();
        return adView;
    }

    @NonNull
    @Override
    public View getRoot() {
        reset();
        return getAdView();
    }

    public final void reset() {
    }
}
