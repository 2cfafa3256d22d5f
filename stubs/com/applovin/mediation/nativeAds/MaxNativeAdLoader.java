/*
 * Stand-in for AppLovin MAX's MaxNativeAdLoader (not served here): a load answers on the main
 * thread with an ad for the unit id asked for; render writes the ad into a MaxNativeAdView and
 * reports clicks on it to the current listener.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private String placement;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void loadAd() {
        AppLovinSdk.MAIN.post(() -> {
            if (listener == null || destroyed) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(-5001, "Invalid ad unit id"));
            } else {
                listener.onNativeAdLoaded(null, new MaxAd(adUnitId, placement));
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (destroyed || view == null || ad == null) {
            return false;
        }
        view.bind("Ad " + ad.getAdUnitId(), "Sponsored content for " + ad.getAdUnitId(), "Open");
        View.OnClickListener click = v -> {
            if (listener != null && !destroyed) {
                listener.onNativeAdClicked(ad);
            }
        };
        view.setClickTarget(click);
        return true;
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
