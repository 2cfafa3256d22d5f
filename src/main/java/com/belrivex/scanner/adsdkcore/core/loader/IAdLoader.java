package com.belrivex.scanner.adsdkcore.core.loader;

import ads.report.AdController;
import ads.report.AdError2;
import ads.report.AdRequest2;

/**
 * One ad network (SDK) as AdManager sees it: loads and shows ads per placement.
 */
public interface IAdLoader {
    /** State of one load. */
    enum AdLoadStatus {
        Null,
        Loading,
        Success,
        Failed
    }

    /** State of a placement: whether an ad is ready, loading or failed. */
    enum AdPlaceStatus {
        Null,
        Loading,
        Available,
        LoadFailed,
        OutTime
    }

    /** Told once the network's SDK has finished initialising. */
    interface InitListener {
        void onInitialized(IAdLoader loader, long useTimeMs);
    }

    boolean isInitialized();

    void notifyLoadError(String placeId, AdError2 error);

    AdPlaceStatus getPlaceStatus(String placeId);

    void getNativeAd(AdController controller);

    boolean isAdLoaded(String placeId);

    void showAd(AdController controller);

    void loadAd(AdRequest2 request);
}
