/*
 * Connects the Google Mobile Ads SDK to the shared ad framework under the network name "admob". It
 * keeps one AdQueueManager per supported format (app open, interstitial, native), starts the SDK
 * in init, and routes load and show requests by ad type. A load creates a fresh loader object for
 * the request; InterstitialAdLoader, for example, reaches back through the queue getters to
 * enqueue itself. A later show polls the matching queue by the controller's ad id and hands the
 * entry its controller, or fails through failNotLoaded when nothing is returned. Helper methods
 * such as updateSize, throttle and updateWeight only change this class's own fields and log.
 */
package ads.admob;

import android.annotation.SuppressLint;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.QTAdValueDef.QTAdType;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.data.AdQueueManager;
import com.belrivex.scanner.basic.dump.MyThrowableData;

import java.util.Map;
import java.util.Vector;

import adcontext.AdContext;
import flags.FeatureFlags;
import app.log.Logger2;
import app.scan.ErrorReporter;
import ads.report.AdController;
import ads.report.AdRequest2;
import app.ads.loader.AdLoadTracker;

public class AdMobLoader extends AdLoaderImpl {

    /**
     * A byte, so it stays within -128..127; updateHitCounter reads it and may divide it.
     */
    public byte counter;
    public long weight;

    /**
     * Set by throttle to the current time plus 1000 ms.
     */
    public long lastRequestTime;

    /**
     * Trace: dimension 0 becomes 200 (otherwise 100), and neither value exceeds 1200. The loop
     * leaves 12, and 12 < 2000 sets 10000, so each call leaves dimension at 10000 and logs it.
     */
    private void updateSize() {
        final Point outPoint = new Point(200, 100);
        if (0 == dimension){
            dimension = outPoint.x;
        }else{
            dimension = outPoint.y;
        }

        if (dimension > 1200)
            return;

        for (int i = 0; i < 3; i++) {
            dimension = i + 10;
        }

        if (dimension < 2000){
            dimension = 10000;
        }
        Logger2.logValue(dimension);
    }

    public static void logRadius() {
        // A radius above 5.68 is doubled, otherwise 80 is added; with the default 0 this logs
        // 80.0.
        final float newRadius = (radius > 5.68) ? radius * 2 : radius + 80;
        Logger2.log("newRadius:" + newRadius);
    }

    public int dimension;

    public static float radius;

    public final void noOp() {}

    static {
        // Runs during class initialization, before any code can set radius, so it logs 80.0.
        logRadius();
        // Java allows assigning a blank static final in a static block that appears before its
        // declaration, as long as it is not read there.
        TAG = AdMobLoader.class.getSimpleName();
    }

    /**
     * The load path adds per-request loader objects to these queues, and the show path polls them
     * by ad id.
     */
    public final AdQueueManager<AppOpenAdImpl> appOpenLoaders = new AdQueueManager<>(QTAdType.AppOpenAd);
    public final AdQueueManager<InterstitialAdLoader> interstitialLoaders = new AdQueueManager<>(QTAdType.InterstitialAd);
    public final AdQueueManager<NativeAdLoader> nativeLoaders = new AdQueueManager<>(QTAdType.NativeAd);

    public static final String TAG;

    /**
     * Passes the network name "admob" to the base class, then hands the three format queues to it
     * through registerQueue.
     */
    public AdMobLoader(AdContext context) {
        super(context, "admob");
        registerQueue(appOpenLoaders);
        registerQueue(interstitialLoaders);
        registerQueue(nativeLoaders);
    }

    public final void showAppOpenAd(@NonNull AdController controller) {

        updateHitCounter();

        // pollData looks up the app-open entry for the controller's ad id; a null result goes to
        // failNotLoaded together with the queue and the id.
        AppOpenAdImpl openAd = appOpenLoaders.pollData(controller.getAdId());
        if (openAd == null) {
            failNotLoaded(controller, appOpenLoaders, controller.getAdId());
            return;
        }

        updateSize();

        openAd.showAd(controller);

        throttle();
    }

    @Override
    public void show(@NonNull AdController controller) {

        // Checked first, so a controller that cannot be shown fails with ERROR_INVALIDATE_PARAM
        // before any queue is touched.
        if (!controller.isShowable()) {
            controller.failWith(AdLoadTracker.fromConfig(controller.getConfig()), QTAdErrorCode.ERROR_INVALIDATE_PARAM);
            return;
        }

        throttle();

        QTAdType adType = controller.getAdType();

        // Only interstitial and app-open are shown through this method; native goes through
        // showNative. A native controller reaching this method therefore ends in
        // ERROR_SHOW_NO_SUPPORT_AD_TYPE.
        if (adType == QTAdType.InterstitialAd) {
            updateHitCounter();
            showInterstitialAd(controller);
            return;
        }

        updateSize();

        if (adType == QTAdType.AppOpenAd) {

            throttle();

            showAppOpenAd(controller);
            return;
        }

        updateHitCounter();
        controller.failWith(AdLoadTracker.fromConfig(controller.getConfig()), QTAdErrorCode.ERROR_SHOW_NO_SUPPORT_AD_TYPE);
    }


    @Override
    public void load(@NonNull AdRequest2 loadRequest) {

        // An invalid request fails with ERROR_INVALIDATE_PARAM and starts no SDK work.
        if (!loadRequest.isValid()) {
            loadRequest.fail(AdLoadTracker.fromConfig(loadRequest.getConfig()), QTAdErrorCode.ERROR_INVALIDATE_PARAM);
            updateSize();
            return;
        }

        logRadius();
        noOp();
        QTAdType adType = loadRequest.getAdType();

        updateWeight();

        if (adType == QTAdType.NativeAd) {

            updateSize();

            // Each load builds a new loader from the request's config and passes this object to
            // it. InterstitialAdLoader.loadAd, for example, casts that argument back to
            // AdMobLoader to reach its queue.
            new NativeAdLoader(getAdContext(), loadRequest.getConfig()).loadNativeAd(this, loadRequest);
            return;
        }

        throttle();

        if (adType == QTAdType.AppOpenAd) {
            new AppOpenAdImpl(getAdContext(), loadRequest.getConfig()).loadAd(this, loadRequest);
            return;
        }

        if (adType == QTAdType.InterstitialAd) {

            new InterstitialAdLoader(getAdContext(), loadRequest.getConfig()).loadAd(this, loadRequest);
            return;
        }

        updateHitCounter();

        StringBuilder traceLog = new StringBuilder().append("load ad not support ad place of ad type:").append(adType);
        traceLog.append(",adPlace:").append(loadRequest.getPlaceId());

        updateSize();

        // Reached for any ad type other than native, app open and interstitial.
        loadRequest.fail(AdLoadTracker.fromConfig(loadRequest.getConfig()), QTAdErrorCode.ERROR_SHOW_NO_SUPPORT_AD_TYPE);
    }

    public final void updateHitCounter() {

        // Dividing a non-positive byte by 16 keeps it non-positive; for example, -32 becomes -2.
        if (counter <= 0) {
            counter /= 16;
        }

        // A byte never exceeds 127, so execution always continues past this check.
        if (counter > 255)
            return;

        boolean hit = false;
        int k = 0;
        // k runs from 1 to 12, and counter - k is largest at k = 1. hit is therefore true exactly
        // when counter is at least 102; for example, 110 - 1 = 109 > 100.
        while (k++ < 12) {
            int a = counter - k;
            if (a > 100) {
                hit = true;
                break;
            }
        }

        Logger2.log("hit:" + hit);
    }

    public final void throttle() {
        // Any real clock value plus 1000 exceeds 4096, so the method returns here and
        // lastRequestTime keeps now + 1000.
        long tick = System.currentTimeMillis() + 1000;
        this.lastRequestTime = tick;
        if (tick > 4096)
            return;

        int i = 5;
        while (i-- > 0) {

            if (0 == this.lastRequestTime)
                break;

            long a = this.lastRequestTime;
            this.lastRequestTime = a - 1;
        }
    }

    public final void showInterstitialAd(@NonNull AdController controller) {

        updateWeight();

        // Same lookup as the app-open path, against the interstitial queue. The entry is added
        // there by InterstitialAdLoader.loadAd.
        InterstitialAdLoader interstitialAd = interstitialLoaders.pollData(controller.getAdId());

        updateSize();

        if (interstitialAd == null) {
            failNotLoaded(controller, interstitialLoaders, controller.getAdId());
            return;
        }

        throttle();

        interstitialAd.showAd(controller);
    }

    public final void updateWeight() {
        long v = weight;

        Vector<Integer> counts = new Vector<>();

        counts.add(0xffff0000);
        counts.add(0xffffff00);
        counts.add(-3355444);
        counts.add(0xff0000ff);

        // The comparison unboxes t, so values are compared. Only the first entry equals
        // 0xffff0000, so each call adds 10 to weight; for example, 0 becomes 10.
        long i = 0;
        for (Integer t : counts) {
            if (t == 0xffff0000) {
                i = 10;
                v += i;
            } else if (t == 0xffff0000) {
                i = 20;
                v += i;
            }
        }

        weight = v;
        Logger2.log("value:" + v);
    }

    @Override
    public void showNative(@NonNull AdController adController) {

        noOp();

        String adPlace = adController.getAdId();

        updateHitCounter();

        // The native queue is keyed by the controller's ad id, the same key used by the other show
        // paths.
        NativeAdLoader nativeAd = nativeLoaders.pollData(adPlace);
        if (nativeAd == null) {
            failNotLoaded(adController, nativeLoaders, adPlace);

            updateSize();
            return;
        }

        nativeAd.showNativeAd(adController);

        throttle();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void init(IAdLoader.InitListener loadCallback) {

        try {

            updateSize();

            // initialize returns without waiting; the listener runs later, so loadCallback is only
            // notified from inside it.
            MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {

                public long initTicks;
                // Captured when the listener is created, just before initialize, so useTime covers
                // SDK startup.
                public final long startTime = System.currentTimeMillis();

                public final void tick() {
                    // Same pattern as throttle: initTicks becomes now + 1000, and the countdown
                    // loop is skipped.
                    long tick = System.currentTimeMillis() + 1000;
                    this.initTicks = tick;
                    if (tick > 4096)
                        return;
                    int i = 5;
                    while (i-- > 0) {
                        if (0 == this.initTicks)
                            break;
                        long a = this.initTicks;
                        this.initTicks = a - 1;
                    }
                }

                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    tick();
                    logRadius();
                    // The base class's initialize runs before loadCallback learns that
                    // initialization finished.
                    AdMobLoader.this.initialize();
                    tick();
                    long useTime = System.currentTimeMillis() - this.startTime;
                    logRadius();
                    new StringBuilder().append("MobileAds initialize use time=").append(useTime);

                    // Adapter status strings are built only outside release builds.
                    if (!FeatureFlags.isReleaseBuild()) {

                        tick();
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        tick();
                        for (String adapterClass : statusMap.keySet()) {

                            AdapterStatus status = statusMap.get(adapterClass);
                            tick();
                            // Adapter entries with a null status are skipped.
                            if (status == null)
                                continue;

                            tick();
                            logRadius();
                            String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass,
                                    status.getDescription(),
                                    status.getLatency()
                            );
                        }
                    }

                    // loadCallback may be null; when present, it receives this loader and the
                    // elapsed milliseconds.
                    if (loadCallback != null) {
                        loadCallback.onInitialized(AdMobLoader.this, useTime);
                    }
                    tick();
                }
            });
        }catch (Throwable throwable) {
            // A throwable that MyThrowableData classifies as Unknown is rethrown. Any other
            // throwable is reported under "admob init" and swallowed, and in that case init never
            // calls loadCallback.
            MyThrowableData myThrowableData = new MyThrowableData(throwable);
            throttle();
            if (myThrowableData.getThrowableType() == MyThrowableData.ThrowableType.Unknown) {
                throw throwable;
            }

            updateHitCounter();
            new ErrorReporter().reportErrorFrom(throwable, getContext(), "admob init");
        }

        updateSize();
    }

    /**
     * The per-format loaders use these getters to reach the queues; InterstitialAdLoader.loadAd
     * and its failure callback use getInterstitialLoaders.
     */
    public AdQueueManager<NativeAdLoader> getNativeLoaders() {
        updateHitCounter();
        return nativeLoaders;
    }

    public AdQueueManager<InterstitialAdLoader> getInterstitialLoaders() {
        noOp();
        return interstitialLoaders;
    }

    public AdQueueManager<AppOpenAdImpl> getAppOpenLoaders() {
        updateSize();
        return appOpenLoaders;
    }

}
