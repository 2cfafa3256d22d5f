/*
 * Wraps a Google Mobile Ads app-open ad so it can be loaded into an AdMob loader's per-place queue
 * and later shown through a controller. loadAd clears the place's queue and hands back an
 * already-ready ad if there is one. It fails the request when the queue reports full; otherwise it
 * registers this instance and starts the SDK load, whose callback completes or fails the request.
 * showAd takes the ad stored by setData in that callback, installs paid-event and full-screen
 * callbacks, and forwards each SDK lifecycle event to the controller, so a successful load must
 * come before showAd has anything to show.
 */
package ads.admob;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.log.Logger2;
import app.ads.loader.AdLoadTracker;
import adcontext.AdContext;
import ads.report.AdController;
import ads.report.AdError2;
import ads.report.AdRequest2;

public class AppOpenAdImpl extends BaseFullScreenAd<AppOpenAd> {

    public static final String TAG = AppOpenAdImpl.class.getSimpleName();

    /**
     * Static and read only by runDiagnostics, where j - 1 is compared with it; it defaults to 0.
     */
    public static int threshold;
    /**
     * Starts at 0, and updateCounter returns at once while it is 0, so it only changes if
     * something outside this class sets it.
     */
    public long counter;

    public AppOpenAdImpl(@NonNull AdContext adManager, @NonNull AdUnitConfigItem adUnitConfigItem) {
        super(adManager, adUnitConfigItem);
    }

    static {
        // Runs runDiagnostics once, when the class is initialised.
        runDiagnostics();
    }

    /**
     * Example with a nonzero counter: it is overwritten with 1049294, then at i = 0 the test 0 %
     * 1049294 == 0 holds, so it becomes 1049295, the loop breaks and that value is logged.
     */
    private void updateCounter() {
        if (this.counter == 0) return;
        this.counter = 1049294;
        for (int i = 0; i < 3; i++) {
            if (i % this.counter == 0) {
                this.counter++;
                break;
            }
        }
        Logger2.logValue(this.counter);
    }


    /**
     * Runs runDiagnostics before returning the simple class name held in TAG.
     */
    public static String getTag() {
        runDiagnostics();
        return TAG;
    }

    public static void runDiagnostics() {
        int localThreshold = AppOpenAdImpl.threshold;
        List<Integer> intList = Arrays.asList(1, 2, 3);
        ArrayList<Integer> arrList = new ArrayList<>(intList);
        Date date = new Date();

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");

        // j starts at intList.size() - 1 = 2 while arrList holds 3 elements, so 2 > 3 is false and
        // the body, including the date log, is not entered.
        for (int j = intList.size() - 1; j > arrList.size(); j--) {
            if (j - 1 != localThreshold) {
                String dateStr  = dateFormat.format(date);
                Logger2.log("time:" + dateStr);
            }
        }
    }

    /**
     * Returns true once the SDK show call has been made, not once the ad is on screen; the display
     * outcome arrives later through the full-screen callbacks.
     */
    public boolean showAd(@NonNull AdController adController) {
        AppOpenAd appOpenAd = getData();
        updateCounter();
        // getData stays null until onAdLoaded calls setData; then the controller gets
        // failWithFallback with ERROR_UNKNOWN and nothing is shown.
        if (appOpenAd == null) {
            updateCounter();
            adController.failWithFallback(this, new AdError2(QTAdErrorCode.ERROR_UNKNOWN.getValue(), " ad data is null"));
            updateCounter();
            return false;
        }
        updateCounter();
        // Built once and captured by every callback below, which append it to their own message
        // builders.
        String placeInfo = " ad place:" + adController.getAdId() + ",ad unit id:" + adController.getNetworkName() + ", ";
        // The controller is stored before any listener is installed, so it is in place before any
        // callback can fire.
        setController(adController);
        // Paid events go to BaseFullScreenAd.onPaidEvent, which feeds the ad value into the
        // context's full-screen stats.
        appOpenAd.setOnPaidEventListener(this::onPaidEvent);
        updateCounter();
        // Inside the anonymous callback this names the callback, so the wrapper is captured as
        // self for the controller calls.
        AppOpenAdImpl self = this;
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            // Both fields belong to this callback instance and start at 0.
            public int clickCount;
            public int delayCount;
            // Traced from 0: clickCount becomes 100, then, being at least 20, 102; the loop
            // compares 1 and 2 with 102, finds no match and logs nothing. The next call moves it
            // to 104.
            public final void adjustCounter() {
                if(clickCount <= 0) {
                    clickCount += 100;
                }
                if(clickCount >= 20) {
                    clickCount += 2;
                    for(int i = 0; i < 2; i++) {
                        if (i * i + 1 == clickCount) {
                            Logger2.logValue(clickCount + 500);
                        }
                    }
                }
            }

          // Traced from 0: delayCount is not incremented, is below 100 and is set to 50; the loop
          // passes for 50, 49, 48, 47 and 46, so operationCount is 5 and delayCount ends at 44.
          // The next call raises it to 45 and again logs 5.
          public final void computeDelay(){
              int operationCount = 0;
              if(delayCount != 0){
                  delayCount++;
              }

              if(delayCount >= 100) {
                  delayCount = 10;
                  while ( delayCount-- > 5) {

                      operationCount ++;
                  }
              } else {
                  delayCount = 50;
                  while (delayCount-- > 45) {
                      operationCount++;
                  }
              }
              Logger2.logValue(operationCount);
          }
            @Override
            public void onAdClicked() {
                computeDelay();
                getTag();
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append("showAppOpenAdImpl onAdClicked");
                stringBuilder1.append(placeInfo);
                computeDelay();
                // A click reaches this controller through dispatchClicked.
                adController.dispatchClicked(self);
            }


            @Override
            public void onAdDismissedFullScreenContent() {
                getTag();
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append("showAppOpenAdImpl onAdDismissedFullScreenContent");
                stringBuilder1.append(placeInfo);
                adjustCounter();
               // A dismissal is reported through dispatchClosed, bracketed by two adjustCounter
               // calls.
               adController.dispatchClosed(self);
                adjustCounter();
            }


            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                getTag();
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append("showAppOpenAdImpl ");
                stringBuilder1.append(adError.getMessage());
                stringBuilder1.append(":");
                stringBuilder1.append(adError.getCode());
                adjustCounter();
                int code = adError.getCode();
                computeDelay();
                // A show failure is passed to deliverResult with the SDK's code, and an empty SDK
                // message is replaced with fixed text.
                String message = TextUtils.isEmpty(adError.getMessage()) ? "sdk show failed empty error" : adError.getMessage();
                computeDelay();
                adController.deliverResult(self, code, message);
            }


            @Override
            public void onAdShowedFullScreenContent() {
                adjustCounter();
                getTag();
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("showAppOpenAdImpl onAdShowedFullScreenContent");
                stringBuilder3.append(placeInfo);
                computeDelay();
                // The controller is told first, then onAdShown refreshes eCPM stats for
                // interstitial and app-open types.
                adController.show(self);
                onAdShown();
            }
        });
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("showAppOpenAdImpl to call sdk show");
        stringBuilder1.append(placeInfo);
        // The callbacks are installed above before this call, so every event from this show
        // reaches the controller; show needs the controller's activity.
        appOpenAd.show(adController.getActivity());
        updateCounter();
        return true;
    }

    /**
     * Returns true only when an SDK load was started; a non-AdMob loader, a reused ready ad or a
     * full queue each return false.
     */
    public boolean loadAd(@NonNull AdLoaderImpl adLoader, @NonNull AdRequest2 adRequest) {
        updateCounter();
        // For any other loader type the request is neither finished nor failed here.
        if (!(adLoader instanceof AdMobLoader)) return false;
        updateCounter();
        AdMobLoader adMobLoader = (AdMobLoader) adLoader;
        String corner = adRequest.getPlaceId();

        // The place's queue is cleared before it is asked for a ready ad or for fullness.
        adMobLoader.getAppOpenLoaders().clearQueue(corner);

        updateCounter();
        // The cast expects the app-open queue to hold AppOpenAdImpl items. A ready ad finishes the
        // request immediately and no new load starts.
        AppOpenAdImpl appOpenAd = (AppOpenAdImpl) adMobLoader.getAppOpenLoaders().getReadyData(corner);
        if (appOpenAd != null) {
            StringBuilder stringBuilder1 = new StringBuilder();
            stringBuilder1.append("loadAppOpenAd has one loaded plaice id:");
            stringBuilder1.append(appOpenAd.getUnitId());
            stringBuilder1.append(",unit id=");
            stringBuilder1.append(appOpenAd.getRequestTag());

            updateCounter();
            adRequest.finish(appOpenAd);
            return false;
        }
        updateCounter();
        // isReady returning true is treated as a full queue here.
        boolean full = adMobLoader.getAppOpenLoaders().isReady(corner);
        if (full) {
            // The failure is reported against a tracker built from the request's config, because
            // this instance has not been added to the queue.
            AdLoadTracker myAd = AdLoadTracker.fromConfig(adRequest.getConfig());
            StringBuilder stringBuilder1 = new StringBuilder();
            stringBuilder1.append("loadInterstitialAdImpl failed by full loading queue plaice id:");
            stringBuilder1.append(myAd.getUnitId());
            stringBuilder1.append(",unit id=");
            stringBuilder1.append(myAd.getRequestTag());
            updateCounter();
            adRequest.fail(myAd, QTAdErrorCode.ERROR_AD_LOADING_QUEUE_FULL);
            updateCounter();
            return false;
        }
        updateCounter();
        // The request is started and this instance is added to the queue before the SDK load, so
        // the queue counts it while loading; onAdFailedToLoad removes it again.
        adRequest.startLoading();

        updateCounter();
        adMobLoader.getAppOpenLoaders().addData(this);
        updateCounter();
        adRequest.setLoading(true);

        updateCounter();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("loadOpenAdImpl plaice id:");
        stringBuilder.append(getUnitId());
        stringBuilder.append(",unit id=");
        stringBuilder.append(getRequestTag());

        updateCounter();
        // A default SDK request is used, with getRequestTag() passed to load as the ad unit id.
        AdRequest nativeRequest = new AdRequest.Builder().build();

        updateCounter();
        AppOpenAdImpl self = this;
        AppOpenAd.load(adRequest.getContext(), getRequestTag(), nativeRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            public long loadDeadline;
            public long loadTimestamp;
            public final void throttleLoad() {
                // The current epoch time plus 1000 ms is far above 4096, so the method returns at
                // this check and the decrement loop is skipped.
                loadDeadline = System.currentTimeMillis() + 1000;
                if(loadDeadline > 4096) {
                    return;
                }
                int i = 5;
                while ( i-- > 0) {
                    if (loadDeadline != 0) {
                        loadDeadline--;
                    }
                }
            }

            // Traced: the first call sets loadTimestamp to 1006 and later calls set 1 << 24 =
            // 16777216. The four-item list never contains "fruit", so no multiplication by 5096
            // occurs before the list is cleared.
            public final void fillFruitList() {
                if(loadTimestamp == 0) {
                    loadTimestamp = 1006L;
                } else {
                    loadTimestamp = (1 << 24);
                }

                List<String> fruitList = new LinkedList<String>();
                fruitList.add("apple");
                fruitList.add("orange");
                fruitList.add("banana");
                fruitList.add("pear");
                if (fruitList.isEmpty()) {
                    return;
                }
                for (int p = 0; p < fruitList.size(); p++) {
                    if (fruitList.contains("fruit")) {
                        loadTimestamp = loadTimestamp *  5096L;
                        break;
                    }
                }
                //清空List
                fruitList.clear();
            }


            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                throttleLoad();

                getTag();
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("AppOpen AdLoaded plaice id:");
                stringBuilder2.append(getUnitId());
                stringBuilder2.append(",unit id=");
                stringBuilder2.append(getRequestTag());
                throttleLoad();
                // Copies the serving adapter's source name and instance name into subtitle and ad
                // tag.
                handleResponseInfo(appOpenAd.getResponseInfo());

                fillFruitList();

                // The ad is stored and the status set before complete, so a showAd triggered by
                // completion finds the data.
                setData(appOpenAd);
                setStatus(IAdLoader.AdLoadStatus.Success);
                adRequest.complete(self);
                throttleLoad();
            }


            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                fillFruitList();
                // On failure the status becomes Failed and this instance leaves the queue, so it
                // no longer takes a slot, before the request fails with the SDK code.
                setStatus(IAdLoader.AdLoadStatus.Failed);
                handleResponseInfo(loadAdError.getResponseInfo());
                throttleLoad();
                adMobLoader.getAppOpenLoaders().removeData(self);
                fillFruitList();
                int code = loadAdError.getCode();
                throttleLoad();
                // Empty SDK messages are replaced, so fail never gets an empty string.
                String message = TextUtils.isEmpty(loadAdError.getMessage()) ? "sdk load empty error" : loadAdError.getMessage();
                fillFruitList();
                adRequest.fail(self, code, message);

            }
        });
        updateCounter();
        return true;
    }

}
