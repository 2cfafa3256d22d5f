package ads;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import adapter.max.MaxAdLoader;
import adcontext.AdContext;
import ads.admob.AdMobLoader;

/**
 * The ad network loaders, by SDK type ("admob", "max"). It creates both loaders, starts their
 * SDKs on the main thread, reports each SDK's start-up and tells the init callback each time an
 * SDK is ready, so that waiting requests are loaded.
 */
public class NotifyRecordAdapter {
    /** Told when a loader has finished initialising. */
    public interface InitCallback {
        void onInit();
    }

    @NonNull
    private final AdContext adContext;
    private final Map<String, AdLoaderImpl> loaders = new LinkedHashMap<>();
    private InitCallback initCallback;

    public NotifyRecordAdapter(@NonNull AdContext adContext) {
        this.adContext = adContext;
        register(new AdMobLoader(adContext));
        register(new MaxAdLoader(adContext));
        adContext.post(this::initLoaders);
    }

    private void register(AdLoaderImpl loader) {
        loaders.put(loader.getSdkType(), loader);
    }

    private void initLoaders() {
        for (AdLoaderImpl loader : loaders.values()) {
            loader.init((initialized, useTimeMs) -> {
                adContext.getReportSink().reportSdkInit(loader.getSdkType(), useTimeMs, true);
                InitCallback callback = initCallback;
                if (callback != null) {
                    callback.onInit();
                }
            });
        }
    }

    /** The loader of sdkType, or null. */
    public IAdLoader getLoader(String sdkType) {
        return sdkType == null ? null : loaders.get(sdkType);
    }

    public boolean hasLoaders() {
        return !loaders.isEmpty();
    }

    /** Sets the callback; it is told at once when a loader is ready already. */
    public void setInitCallback(InitCallback callback) {
        initCallback = callback;
        for (AdLoaderImpl loader : loaders.values()) {
            if (loader.isInitialized()) {
                callback.onInit();
                return;
            }
        }
    }
}
