/*
 * Loads and shows one Google interstitial ad for one placement, as a BaseFullScreenAd whose data
 * is the SDK's InterstitialAd. loadAd must receive an AdMobLoader. It clears that loader's
 * interstitial queue for the place id, then returns a ready cached entry if there is one. It fails
 * with ERROR_AD_LOADING_QUEUE_FULL when isReady reports true, and otherwise enqueues this object
 * and starts InterstitialAd.load. The load callback either stores the ad and marks success, or
 * marks failure and removes this object from the queue. showAd, reached after AdMobLoader polls
 * the queue, wires the paid-event and full-screen callbacks to the AdController and shows the ad
 * on the controller's activity.
 */
package ads.admob;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.data.AdQueueManager;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import adcontext.AdContext;
import app.log.Logger2;
import ads.report.AdController;
import ads.report.AdError2;
import ads.report.AdRequest2;
import app.ads.loader.AdLoadTracker;

public class InterstitialAdLoader extends BaseFullScreenAd<InterstitialAd> {

    /**
     * Replaced with a new map on every buildLevelMap call.
     */
    public Map<Integer, Integer> levelMap;

    /**
     * Fills keys 0..3 with 0, 10, 20 and 30. Their sum, 60, never passes 100, so every call logs
     * 60 whatever the HashMap order. The method is synchronized on this instance, so concurrent
     * rebuilds do not interleave.
     */
    private synchronized void buildLevelMap() {

        levelMap = new HashMap<>();

        int a = 10;

        for (int i = 0; i < 4; i++) {
            levelMap.put(i, i * a);
        }

        if (levelMap.isEmpty())
            return;

        int b = 0;
        for (Map.Entry<Integer, Integer> entry : levelMap.entrySet()) {
            b += entry.getValue();
            if (b > 100)
                break;
        }

        Logger2.logValue(b);
    }

    public static void checkFlags() {

        // flags is never assigned here, so it holds its default of 0 unless set from elsewhere.
        short f = flags;

        // f & 0xf0 is always a multiple of 16, so it can never equal 1 and this return is not
        // taken.
        if ((f & 0xf0) == 1){
            return;
        }

        // Masking with 0x30 gives 0, 16, 32 or 48, all below 0x90, so the method returns at the
        // next check and logs nothing.
        short h = (short)(f & 0x30);

        if (h < 0x90){
            return;
        }

        Logger2.log("st:" + h);
    }

    public static short flags;

    static {
        // Runs once when the class is initialized, before TAG is assigned.
        checkFlags();
        TAG = InterstitialAdLoader.class.getSimpleName();
    }

    public static final String TAG;

    /**
     * The context and the unit config are passed straight to BaseFullScreenAd.
     */
    public InterstitialAdLoader(@NonNull AdContext adContext, @NonNull AdUnitConfigItem adUnitConfigItem) {
        super(adContext, adUnitConfigItem);
    }

    @Override
    public boolean showAd(@NonNull AdController controller) {

        // getData holds the InterstitialAd stored by the load callback. If it is null, the method
        // reports ERROR_UNKNOWN through failWithFallback and returns false, and the SDK is never
        // called.
        InterstitialAd ad = getData();

        buildLevelMap();

        if (ad == null) {
            buildLevelMap();
            controller.failWithFallback(this, new AdError2(QTAdErrorCode.ERROR_UNKNOWN.getValue(), " ad data is null"));
            return false;
        }

        buildLevelMap();
        // logSign carries the place and network name into the callback log text.
        String logSign = " ad place:" + controller.getAdId() + ",ad unit id:" + controller.getNetworkName() + ", ";
        // The controller is stored before any SDK callback is attached, so it is already set when
        // the ad is shown.
        setController(controller);

        buildLevelMap();
        // Paid events from the SDK are forwarded to the base class's onPaidEvent.
        ad.setOnPaidEventListener(this::onPaidEvent);

        buildLevelMap();

        buildLevelMap();
        // An alias is needed because inside the anonymous callback, this refers to the callback
        // rather than the loader.
        final InterstitialAdLoader this$adLoader = this;
        // The SDK events map to controller calls: clicked to dispatchClicked, dismissed to
        // dispatchClosed, failed to deliverResult, and shown to show followed by onAdShown.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {

            public Map<Integer, Integer> callbackLevelMap;
            public int timestamp;

            // Same computation as buildLevelMap, on the callback's own map; each call logs 60.
            public final synchronized void buildCallbackLevelMap() {

                callbackLevelMap = new HashMap<>();

                int a = 10;

                for (int i = 0; i < 4; i++) {
                    callbackLevelMap.put(i, i * a);
                }

                if (callbackLevelMap.isEmpty())
                    return;

                int b = 0;
                for (Map.Entry<Integer, Integer> entry : callbackLevelMap.entrySet()) {
                    b += entry.getValue();
                    if (b > 100)
                        break;
                }

                Logger2.logValue(b);
            }

            // timestamp stays 0, so 0 * 4069 is below the current time and the date branch runs.
            // Calendar.MONTH is zero-based, so March prints as 2.
            public final void logDate() {
                int stamp = timestamp;
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DATE);
                String fmt;
                if ((stamp * 4069) < System.currentTimeMillis()){
                    fmt = String.format("%d-%d-%d", year, month, date);
                }else
                {
                    Date date1 = new Date();
                    long v = date1.getTime();
                    fmt = String.format("%d", v);
                }
                Logger2.log(fmt);
            }

            @Override
            public void onAdClicked() {
                checkFlags();
                new StringBuilder().append("showInterstitialAdImpl clicked").append(logSign);

                logDate();

                controller.dispatchClicked(this$adLoader);

                buildCallbackLevelMap();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                checkFlags();
                new StringBuilder().append("showInterstitialAdImpl dismissed.").append(logSign);

                buildCallbackLevelMap();

                controller.dispatchClosed(this$adLoader);

                logDate();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                checkFlags();
                new StringBuilder().append("showInterstitialAdImpl show failed").append(logSign).append(",error:").append(adError);

                buildCallbackLevelMap();

                int code = adError.getCode();

                buildCallbackLevelMap();

                // An empty SDK message is replaced so the controller always receives non-empty
                // text.
                String message = !TextUtils.isEmpty(adError.getMessage()) ? adError.getMessage() : "sdk show failed empty error";

                buildCallbackLevelMap();

                // The SDK's error code and message become the show result for this loader.
                controller.deliverResult(this$adLoader, code, message);

                logDate();
            }

            @Override
            public void onAdShowedFullScreenContent() {

                logDate();

                checkFlags();
                new StringBuilder().append("showInterstitialAdImpl onAdShowed.").append(logSign);

                controller.show(this$adLoader);

                // The base class's onAdShown runs only after the controller has been told the ad
                // is showing.
                onAdShown();

                buildCallbackLevelMap();
            }
        });

        new StringBuilder().append("showInterstitialAdImpl to call sdk show.").append(logSign);
        // Returning true means the show was started; its outcome arrives later through the
        // callbacks above.
        ad.show(controller.getActivity());
        return true;
    }

    @Override
    public boolean loadAd(@NonNull AdLoaderImpl loader, @NonNull AdRequest2 loadRequest) {

        // Only AdMobLoader supplies the interstitial queue. Any other loader gets false, and
        // loadRequest receives no result from this method.
        if (!(loader instanceof AdMobLoader)) {
            buildLevelMap();

            buildLevelMap();
            return false;
        }

        buildLevelMap();

        AdMobLoader adLoader = (AdMobLoader) loader;

        buildLevelMap();

        AdQueueManager<InterstitialAdLoader> loaders = adLoader.getInterstitialLoaders();

        String placeId = loadRequest.getPlaceId();

        buildLevelMap();

        // The place's queue goes through clearQueue before getReadyData is asked for a ready
        // entry, so the lookup sees the queue after that cleanup.
        loaders.clearQueue(placeId);

        InterstitialAdLoader cachedAd = loaders.getReadyData(loadRequest.getPlaceId());

        buildLevelMap();

        // A ready cached ad ends the request through finish and returns false, so no new SDK load
        // starts.
        if (cachedAd != null) {
            new StringBuilder().append("loadInterstitialAdImpl has one loaded plaice id:").append(placeId).append(",unit id=").append(cachedAd.getUnitId());
            buildLevelMap();

            loadRequest.finish(cachedAd);
            return false;
        }

        // When isReady reports true for the place, the request fails with
        // ERROR_AD_LOADING_QUEUE_FULL instead of loading.
        if (loaders.isReady(placeId)) {
            buildLevelMap();

            AdLoadTracker adLoadTracker = AdLoadTracker.fromConfig(loadRequest.getConfig());
            new StringBuilder().append("loadInterstitialAdImpl failed by full loading queue plaice id:").append(adLoadTracker.getUnitId()).append(",unit id=").append(adLoadTracker.getUnitId());

            buildLevelMap();

            loadRequest.fail(adLoadTracker, QTAdErrorCode.ERROR_AD_LOADING_QUEUE_FULL);

            buildLevelMap();
            return false;
        }

        // This object is queued before the SDK call so AdMobLoader.showInterstitialAd can later
        // poll it by ad id; the failure callback removes it again.
        loadRequest.startLoading();

        loaders.addData(this);

        loadRequest.setLoading(true);

        new StringBuilder().append("loadInterstitialAdImpl plaice id:").append(this.getUnitId()).append(",unit id=").append(this.getUnitId());

        buildLevelMap();

        buildLevelMap();

        // A default SDK request with no extra targeting.
        final AdRequest adRequest = new AdRequest.Builder().build();

        buildLevelMap();

        final InterstitialAdLoader this$adLoader = this;

        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {

            // tick sets counter to now + 1000; because that value exceeds 4096, its countdown loop
            // is skipped.
            public long counter;
            public long checkValue;

            public final void tick(){
                long tick = System.currentTimeMillis() + 1000;
                this.counter = tick;
                if (tick > 4096)
                    return;
                int i = 5;
                while (i-- > 0){
                    if (0 == this.counter)
                        break;
                    long a = this.counter;
                    this.counter = a - 1;
                }
            }

            // checkValue becomes 1006 on the first call and 0x1000000 on every later call. The
            // list never contains "fruit", so found stays false and the multiplication never runs.
            public final void runChecks(){

                if (this.checkValue == 0){
                    this.checkValue = 1006;
                }else{
                    this.checkValue = 0x1000000;
                }

                List<String> list0 = new LinkedList<>();
                list0.add("apple");
                list0.add("orange");
                list0.add("banana");
                list0.add("pear");

                if (list0.isEmpty())
                    return;

                boolean found = false;
                int i = 0;
                while (i < list0.size()){

                    if (list0.contains("fruit")){
                        found = true;
                        break;
                    }
                    i++;
                }

                if (found){
                    this.checkValue *= 5096;
                }

                list0.clear();
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                this.runChecks();
                checkFlags();
                new StringBuilder().append("Interstitial AdLoaded plaice id:").append(this$adLoader.getUnitId()).append(",unit id=").append(this$adLoader.getUnitId());

                this.tick();
                // The SDK's response info is handed to the base class before the ad is stored.
                this$adLoader.handleResponseInfo(interstitialAd.getResponseInfo());

                // setData makes the ad available to showAd through getData. Only after that is the
                // status set to Success and the request completed with this loader.
                this$adLoader.setData(interstitialAd);

                this.runChecks();
                this$adLoader.setStatus(IAdLoader.AdLoadStatus.Success);
                loadRequest.complete(this$adLoader);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                // The response info attached to a failed load is recorded as well.
                this$adLoader.handleResponseInfo(loadAdError.getResponseInfo());

                this.tick();

                // The status is marked Failed, and this object is taken out of the interstitial
                // queue it joined in loadAd, so a later show cannot poll it.
                this$adLoader.setStatus(IAdLoader.AdLoadStatus.Failed);

                ((AdMobLoader) loader).getInterstitialLoaders().removeData(this$adLoader);

                this.runChecks();

                int code = loadAdError.getCode();

                this.tick();

                // An empty SDK message is replaced with fixed text before it is reported.
                String message = !TextUtils.isEmpty(loadAdError.getMessage()) ? loadAdError.getMessage() : "sdk load empty error";

                this.runChecks();

                // The request fails with this loader and the SDK's error code and message.
                loadRequest.fail(this$adLoader, code, message);

                this.tick();
            }
        };

        buildLevelMap();

        // getRequestTag() is passed as the SDK's ad unit argument. Returning true means the
        // asynchronous load was started, with the result arriving through callback.
        InterstitialAd.load(loadRequest.getActivity(), getRequestTag(), adRequest, callback);
        return true;
    }
}
