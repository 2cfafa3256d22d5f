/*
 * Stand-in for Google Mobile Ads' NativeAdView (not served here): a FrameLayout, usable from XML,
 * that writes the ad's assets into the views registered with it and reports clicks on them.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        // Unlike the real SDK, where the app fills asset views itself, this stub writes the texts.
        setText(headlineView, ad.getHeadline());
        setText(bodyView, ad.getBody());
        setText(callToActionView, ad.getCallToAction());
        View.OnClickListener click = v -> ad.performClick();
        for (View v : new View[]{headlineView, bodyView, callToActionView, mediaView}) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
        // Impression fires at once here, not when the view appears on screen.
        ad.recordImpression();
    }

    public void destroy() {
        nativeAd = null;
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
