package com.belrivex.scanner.adsdkcore.core.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.loader.data.AdQueueManager;
import com.belrivex.scanner.adsdkcore.core.loader.data.AdSlotQueue;
import com.belrivex.scanner.adsdkcore.core.loader.data.IQTAdDataQueue;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import java.util.ArrayList;
import java.util.List;

import ad.report.AdRequestState;
import adcontext.AdContext;
import ads.report.AdController;
import ads.report.AdError2;
import ads.report.AdRequest2;
import app.ads.loader.AdLoadTracker;

/**
 * Base of the network loaders. It keeps the loaded-ad queues the subclass registers (one per ad
 * type) and answers placement queries from them; loads and shows go to the subclass.
 */
public abstract class AdLoaderImpl implements IAdLoader {
    @NonNull
    private final AdContext adContext;
    @NonNull
    private final String sdkType;
    private final List<AdQueueManager<?>> queues = new ArrayList<>();
    private volatile boolean initialized;

    public AdLoaderImpl(@NonNull AdContext adContext, @NonNull String sdkType) {
        this.adContext = adContext;
        this.sdkType = sdkType;
    }

    public abstract void load(@NonNull AdRequest2 request);

    public abstract void show(@NonNull AdController controller);

    public abstract void showNative(@NonNull AdController controller);

    /** Starts the SDK; the listener hears when it is ready. */
    public abstract void init(InitListener listener);

    @NonNull
    public Context getContext() {
        return adContext.getContext();
    }

    @NonNull
    public AdContext getAdContext() {
        return adContext;
    }

    @NonNull
    public String getSdkType() {
        return sdkType;
    }

    public void registerQueue(@NonNull AdQueueManager<?> queue) {
        queues.add(queue);
    }

    /** Drops loaded ads that have passed their valid time, so a new load is not refused for them. */
    public void beforeLoad() {
        for (AdQueueManager<?> manager : queues) {
            for (AdSlotQueue<?> queue : manager.queues.values()) {
                queue.removeStale();
            }
        }
    }

    /** A show found no ready ad in the queue of placeId. */
    public void failNotLoaded(@NonNull AdController controller, @NonNull AdQueueManager<?> queue, String placeId) {
        controller.failWith(AdLoadTracker.fromConfig(controller.getConfig()), QTAdErrorCode.ERROR_SHOW_NO_AD);
    }

    public void initialize() {
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /** Reports a load of placeId that could not start. */
    @Override
    public void notifyLoadError(String placeId, AdError2 error) {
        AdRequestState state = new AdRequestState().setShown(false).setError(error);
        state.setAdInfo(AdLoadTracker.newInstance(sdkType, placeId));
        adContext.getReportSink().reportAdLoad(state);
    }

    @Override
    public AdPlaceStatus getPlaceStatus(String placeId) {
        AdQueueManager<?> queue = queueOf(placeId);
        if (queue == null) {
            return AdPlaceStatus.Null;
        }
        IQTAdDataQueue.QELoadStatus status = queue.getLoadStatus(placeId);
        switch (status) {
            case Loading:
                return AdPlaceStatus.Loading;
            case LoadFailed:
                return AdPlaceStatus.LoadFailed;
            case Available:
                return AdPlaceStatus.Available;
            case OutTime:
                return AdPlaceStatus.OutTime;
            default:
                return AdPlaceStatus.Null;
        }
    }

    @Override
    public boolean isAdLoaded(String placeId) {
        AdQueueManager<?> queue = queueOf(placeId);
        return queue != null && queue.getReadyData(placeId) != null;
    }

    @Override
    public void getNativeAd(AdController controller) {
        showNative(controller);
    }

    @Override
    public void showAd(AdController controller) {
        show(controller);
    }

    @Override
    public void loadAd(AdRequest2 request) {
        load(request);
    }

    /** The queue of the placement's ad type, or null for an unknown placement. */
    private AdQueueManager<?> queueOf(String placeId) {
        AdUnitConfigItem config = adContext.getUnits().getUnitConfig(placeId);
        if (config == null) {
            return null;
        }
        for (AdQueueManager<?> queue : queues) {
            if (queue.getAdType() == config.getAdType()) {
                return queue;
            }
        }
        return null;
    }
}
