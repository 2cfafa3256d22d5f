/*
 * Stand-in for AppLovin MAX's MaxNativeAdView (not served here): a FrameLayout that inflates the
 * binder's layout and receives the ad's texts from MaxNativeAdLoader.render.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    void bind(String title, String body, String callToAction) {
        setText(binder.titleId, title);
        setText(binder.bodyId, body);
        setText(binder.callToActionId, callToAction);
    }

    void setClickTarget(View.OnClickListener click) {
        for (int id : new int[]{binder.titleId, binder.bodyId, binder.callToActionId}) {
            View v = id == 0 ? null : findViewById(id);
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
    }

    private void setText(int id, String text) {
        View v = id == 0 ? null : findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
