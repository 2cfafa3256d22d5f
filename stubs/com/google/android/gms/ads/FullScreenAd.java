/*
 * Part of the Google Mobile Ads stand-in (play-services-ads is not served here): what app-open and
 * interstitial ads share. A load answers on the main thread with an ad for the unit id asked for;
 * show runs the callbacks in the SDK's order: shown, impression, paid, dismissed.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    /** Paid value reported for each impression, in micros (1.0 currency unit per 1000 shows). */
    public static final long PAID_MICROS = 1000L;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(new AdapterResponseInfo("AdMob Network", adUnitId));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void show(Activity activity) {
        MobileAds.MAIN.post(() -> {
            FullScreenContentCallback cb = callback;
            if (activity == null || activity.isFinishing()) {
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(new AdError(1, "activity is not running"));
                }
                return;
            }
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(PAID_MICROS));
            }
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }

    /** Answers a load: an ad for a non-empty unit id, otherwise the SDK's invalid-request error. */
    protected static <T extends FullScreenAd> void answer(T ad, AdLoadCallback<T> callback) {
        MobileAds.MAIN.post(() -> {
            if (ad.getAdUnitId() == null || ad.getAdUnitId().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", null));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }
}
