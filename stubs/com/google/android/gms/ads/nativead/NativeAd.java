/*
 * Stand-in for Google Mobile Ads' NativeAd (not served here): text assets for the unit id it was
 * loaded for; a click on its view reaches the loader's AdListener.
 */
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private boolean destroyed;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Sponsored content for " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(new AdapterResponseInfo("AdMob Network", adUnitId));
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    void performClick() {
        if (adListener != null && !destroyed) {
            adListener.onAdClicked();
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
