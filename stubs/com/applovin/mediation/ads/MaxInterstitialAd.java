/*
 * Stand-in for AppLovin MAX's MaxInterstitialAd (not served here): a load answers on the main
 * thread with an ad for the unit id asked for; a show runs displayed then hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAd loaded;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        AppLovinSdk.MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "Invalid ad unit id"));
            } else {
                loaded = new MaxAd(adUnitId, null);
                listener.onAdLoaded(loaded);
            }
        });
    }

    public void showAd(String placement) {
        AppLovinSdk.MAIN.post(() -> {
            MaxAdListener l = listener;
            MaxAd ad = loaded;
            if (l == null) {
                return;
            }
            if (ad == null || activity == null || activity.isFinishing()) {
                l.onAdDisplayFailed(ad, new MaxError(-23, "ad not ready or activity gone"));
                return;
            }
            loaded = null;
            // This stub reports displayed and hidden back to back without opening any screen,
            // whereas AppLovin shows the ad full-screen and calls onAdHidden only after the user
            // closes it.
            l.onAdDisplayed(ad);
            l.onAdHidden(ad);
        });
    }
}
