/*
 * Each instance loads and holds one AdMob native ad for a placement. loadNativeAd works on the
 * AdMob loader's native queue for the place: it calls clearQueue, then either delivers a ready
 * cached instance, or fails with ERROR_AD_LOADING_QUEUE_FULL when isReady holds, or queues itself
 * and starts an SDK load. That load's callbacks store the ad and complete the request, or remove
 * the instance from the queue and fail the request. showNativeAd needs a stored ad, and reset
 * destroys it.
 */
package ads.admob;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.loader.data.AdQueueManager;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import adcontext.AdContext;
import ads.report.AdController;
import ads.report.AdRequest2;
import app.ads.loader.AdLoadTracker;
import app.ads.loader.AdLoaderBase;

/**
 * Holds one AdMob native ad. loadNativeAd fetches it into the AdMob native queue; showNativeAd
 * hands it to the controller, whose listener renders it, and a click on it finishes the show.
 */
public class NativeAdLoader extends AdLoaderBase<NativeAd> {
    @NonNull
    public final AdContext adContext;

    public NativeAdLoader(@NonNull AdContext adContext, @NonNull AdUnitConfigItem config) {
        super(config);
        this.adContext = adContext;
    }

    /** Returns true only when a new SDK load was started; every other outcome is told to request. */
    public boolean loadNativeAd(@NonNull AdLoaderImpl loader, @NonNull AdRequest2 request) {
        // Only an AdMobLoader owns the native queue used below, so any other loader fails the
        // request as an invalid parameter.
        if (!(loader instanceof AdMobLoader)) {
            request.fail(this, QTAdErrorCode.ERROR_INVALIDATE_PARAM);
            return false;
        }
        AdQueueManager<NativeAdLoader> queue = ((AdMobLoader) loader).getNativeLoaders();
        String placeId = request.getPlaceId();
        // clearQueue runs before the cache lookup and the isReady check, and all three use the
        // same place id.
        queue.clearQueue(placeId);
        NativeAdLoader cached = queue.getReadyData(placeId);
        // A cached instance is delivered in place of a new load, and returning false means no SDK
        // request went out.
        if (cached != null) {
            request.finish(cached);
            return false;
        }
        if (queue.isReady(placeId)) {
            // The failure goes on a tracker built from the request config, because this instance
            // was never queued.
            request.fail(AdLoadTracker.fromConfig(request.getConfig()), QTAdErrorCode.ERROR_AD_LOADING_QUEUE_FULL);
            return false;
        }
        request.startLoading();
        // This instance is queued before the SDK call, so later requests for the same place count
        // it in isReady.
        queue.addData(this);
        final NativeAdLoader self = this;
        // getRequestTag() is the config's ad unit id, which the SDK receives.
        new com.google.android.gms.ads.AdLoader.Builder(loader.getContext(), getRequestTag())
                .forNativeAd(nativeAd -> {
                    AdapterResponseInfo info = nativeAd.getResponseInfo() == null ? null
                            : nativeAd.getResponseInfo().getLoadedAdapterResponseInfo();
                    // Without response info, subtitle and tag keep whatever values they held
                    // before.
                    if (info != null) {
                        setSubtitle(info.getAdSourceName());
                        setAdTag(info.getAdSourceInstanceName());
                    }
                    // The ad and its status are stored before complete, so a receiver can show the
                    // ad at once.
                    setData(nativeAd);
                    setStatus(IAdLoader.AdLoadStatus.Success);
                    request.complete(self);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        setStatus(IAdLoader.AdLoadStatus.Failed);
                        // Removing this instance frees its slot so the place can load again; an
                        // empty SDK message becomes "sdk load empty error".
                        queue.removeData(self);
                        String message = TextUtils.isEmpty(error.getMessage()) ? "sdk load empty error" : error.getMessage();
                        request.fail(self, error.getCode(), message);
                    }

                    @Override
                    public void onAdClicked() {
                        dispatchClick();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
        return true;
    }

    /** Hands the loaded ad to controller; its listener then renders it. */
    public boolean showNativeAd(@NonNull AdController controller) {
        setController(controller);
        // With no stored ad, the show fails with ERROR_SHOW_NO_AD and returns false.
        if (getData() == null) {
            controller.failWith(this, QTAdErrorCode.ERROR_SHOW_NO_AD);
            return false;
        }
        controller.show(this);
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        // destroy is skipped when no ad was ever stored.
        if (data != null) {
            data.destroy();
        }
    }
}
