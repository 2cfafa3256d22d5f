/*
 * Wraps an AppLovin MAX interstitial for the ad core: startLoad creates and loads a
 * MaxInterstitialAd and reports the outcome to an AdRequest2, and showAd later displays the loaded
 * ad and forwards its display events to an AdController. The two are linked through the wrapper's
 * data, which setData fills when loading succeeds and getData reads when showing, so a load must
 * have succeeded before showAd can succeed. Per-place bookkeeping lives in the MaxAdLoader's
 * interstitial collection, which startLoad consults to reuse a ready ad or refuse a second
 * concurrent load. The score, total and level helpers only update counters and write logs.
 */
package adapter.max;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import app.ads.loader.AdLoadTracker;
import app.log.Logger2;
import ads.report.AdController;
import ads.report.AdRequest2;

public class InterstitialAdWrapper extends MaxAdBase<MaxInterstitialAd> {

    public static final String TAG = InterstitialAdWrapper.class.getSimpleName();
    /**
     * Defaults to 0, so the loop in buildLogMessages runs no times unless something assigns this
     * first; the static block runs that method at class load.
     */
    public static short pendingUpdate;

    static {
        buildLogMessages();
    }

    /**
     * String.concat returns a new string that is not assigned here, so msg remains empty, the
     * isEmpty check returns, and nothing is logged.
     */
    public static void buildLogMessages() {
        String msg = new String();
        msg.concat("This is a ");
        for (int i = 0; i < pendingUpdate; i++) {
            msg.concat(String.format("%d", i));
        }
        if (msg.isEmpty()) {
            return;
        }
        String[] split = msg.split(",");
        int length = split.length;
        if (length <= 0) {
            return;
        }
        for (String str : split) {
            Logger2.log(str);
        }
        msg = msg.replace("A", "u");
        if (msg.length() < 2) {
            return;
        }
        Logger2.log(msg.substring(0, 1));
    }

    /**
     * Runs buildLogMessages on every call before returning TAG; the listener callbacks call this
     * and ignore the result.
     */
    public static String getTag() {
        buildLogMessages();
        return TAG;
    }

    public long score3;

    /**
     * Applies the four colour steps in array order; the colours are distinct, so each branch fires
     * once. From score3 = 0: 0+10=10, 10-20=-10, -10*30=-300, -300+40=-260.
     */
    private void mixScore() {
        long sum = score3;
        int[] colors = {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
        for (int color : colors) {
            if (color == Color.RED) {
                sum += 10;
            } else if (color == Color.WHITE) {
                sum -= 20;
            } else if (color == Color.CYAN) {
                sum *= 30;
            } else if (color == Color.LTGRAY) {
                sum += 40;
            }
        }
        score3 = sum;
    }

    public InterstitialAdWrapper(@NonNull AdUnitConfigItem configItem) {
        super(configItem);
    }

    /**
     * Reports ERROR_SHOW_NO_AD and returns false when no ad has been loaded; otherwise attaches a
     * listener and asks the SDK to show, returning true once the request is made, before the ad is
     * actually displayed.
     */
    public boolean showAd(@NonNull AdController adController) {

        final String logInfo = " ad place:" + adController.getAdId() + ",ad unit id:" + adController.getNetworkName() + ", ";
        mixScore();
        new StringBuilder().append("showInterstitialAdImpl to call sdk show").append(logInfo);
        mixScore();

        final MaxInterstitialAd ad = getData();
        if (ad == null) {
            mixScore();
            adController.failWith(this, QTAdErrorCode.ERROR_SHOW_NO_AD);
            mixScore();
            return false;
        }

        // Captured so the anonymous listener passes this wrapper, not itself, to the controller.
        final InterstitialAdWrapper wrapper = InterstitialAdWrapper.this;
        // Attached before showAd so display callbacks reach the controller; each callback maps one
        // SDK event to one controller call.
        ad.setListener(new MaxAdBase.EventListener() {

            public long total;
            public int level;
            public final String logPrefix = " place id=" + getUnitId() + ",unit id=" + getUnitId();

            private void accumulateTotal() {
                long sum = total;
                int[] colors = {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
                for (int color : colors) {
                    if (color == Color.RED) {
                        sum += 10;
                    } else if (color == Color.WHITE) {
                        sum -= 20;
                    } else if (color == Color.CYAN) {
                        sum *= 30;
                    } else if (color == Color.LTGRAY) {
                        sum += 40;
                    }
                }
                total = sum;
            }

            // The logged result is always 5: level is reset to 10 or 50 and counted down five
            // steps, ending at 4 or 44. For example level 0 stays 0, takes the else branch, and
            // 50, 49, 48, 47, 46 pass the test.
            public final void updateLevel() {
                if (level != 0) {
                    level = level + 1;
                }
                int tempResult = 0;
                if (level >= 100) {
                    level = 10;
                    while (level-- > 5) {
                        tempResult++;
                    }
                } else {
                    level = 50;
                    while (level-- > 45) {
                        tempResult++;
                    }
                }
                Logger2.logValue(tempResult);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                accumulateTotal();
                super.onAdClicked(ad);
                getTag();
                new StringBuilder().append("showInterstitialAdImpl onAdClicked ").append(logPrefix);
                updateLevel();
                adController.dispatchClicked(wrapper);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                super.onAdDisplayFailed(ad, error);
                accumulateTotal();
                getTag();
                new StringBuilder().append("showInterstitialAdImpl onAdDisplayFailed ").append(logPrefix);
                // A non-null error passes its SDK code and message through, with an empty message
                // replaced by a fixed text; a null error is reported as ERROR_UNKNOWN.
                if (error != null) {
                    updateLevel();
                    final int code = error.getCode();
                    accumulateTotal();
                    final String message = TextUtils.isEmpty(error.getMessage()) ? "sdk show failed empty error" : error.getMessage();
                    updateLevel();
                    adController.deliverResult(wrapper, code, message);
                } else {
                    adController.failWith(wrapper, QTAdErrorCode.ERROR_UNKNOWN);
                }
                accumulateTotal();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                super.onAdDisplayed(ad);
                getTag();
                new StringBuilder().append("showInterstitialAdImpl onAdDisplayed ").append(logPrefix);
                accumulateTotal();
                adController.show(wrapper);
                updateLevel();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                super.onAdHidden(ad);
                updateLevel();
                getTag();
                new StringBuilder().append("showInterstitialAdImpl onAdHidden ").append(logPrefix);
                accumulateTotal();
                adController.dispatchClosed(wrapper);
            }
        });

        // The controller's ad id is passed to the SDK as the placement for this show.
        ad.showAd(adController.getAdId());
        mixScore();
        return true;
    }

    /**
     * Returns true only when a new SDK load has been started; a reused ready ad, a pending load or
     * a wrong loader type all return false, each after reporting to the request.
     */
    public boolean startLoad(@NonNull AdLoaderImpl adLoader, @NonNull AdRequest2 request) {

        // Only a MaxAdLoader holds the interstitial collection used below, so any other loader
        // fails with ERROR_INVALIDATE_PARAM.
        if (!(adLoader instanceof MaxAdLoader)) {
            mixScore();
            request.fail(this, QTAdErrorCode.ERROR_INVALIDATE_PARAM);
            mixScore();
            return false;
        }
        mixScore();
        final MaxAdLoader maxAdLoader = (MaxAdLoader) adLoader;
        mixScore();
        final String placeId = request.getPlaceId();

        mixScore();
        // clearQueue runs before both the lookup and getSize for the same place id.
        maxAdLoader.getInterstitialAds().clearQueue(placeId);
        InterstitialAdWrapper interstitialAdWrapper = maxAdLoader.getInterstitialAds().getReadyData(placeId);
        mixScore();
        // an ad for this place is already loaded
        if (interstitialAdWrapper != null) {
            new StringBuilder().append("loadInterstitialAdImpl onAdAlready place id=").append(placeId).append(",unit id=").append(interstitialAdWrapper.getUnitId());
            mixScore();
            // The request finishes with the already-loaded wrapper, not this one, and no new load
            // starts.
            request.finish(interstitialAdWrapper);
            mixScore();
            return false;
        }
        mixScore();
        // another load for this place is still pending
        if (maxAdLoader.getInterstitialAds().getSize(placeId) > 0) {
            // The failure is attributed to a tracker built from the request config, since this
            // wrapper was never queued.
            AdLoadTracker adLoadTracker = AdLoadTracker.fromConfig(request.getConfig());
            mixScore();
            new StringBuilder().append("loadInterstitialAdImpl queue is full place id=").append(placeId).append(",unit id=").append(adLoadTracker.getUnitId());
            request.fail(adLoadTracker, QTAdErrorCode.ERROR_AD_LOADING_QUEUE_FULL);
            mixScore();
            return false;
        }
        request.startLoading();
        // Registering this wrapper makes getSize positive for the place, so later calls for it are
        // refused while this load is pending.
        maxAdLoader.getInterstitialAds().addData(this);
        request.setLoading(true);

        mixScore();
        final String logPrefix = String.format("loadInterstitialAdImpl place id=%s,unit id=%s ",
                getUnitId(), getRequestTag());
        // The SDK ad is created with getRequestTag() as its unit id and the request's activity.
        final MaxInterstitialAd interstitial = new MaxInterstitialAd(getRequestTag(), request.getActivity());
        final InterstitialAdWrapper wrapper = InterstitialAdWrapper.this;
        // Set before loadAd so no load callback is missed.
        interstitial.setListener(new MaxAdBase.EventListener() {

            public long total;

            private void accumulateTotal() {
                long sum = total;
                int[] colors = {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
                for (int color : colors) {
                    if (color == Color.RED) {
                        sum += 10;
                    } else if (color == Color.WHITE) {
                        sum -= 20;
                    } else if (color == Color.CYAN) {
                        sum *= 30;
                    } else if (color == Color.LTGRAY) {
                        sum += 40;
                    }
                }
                total = sum;
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                super.onAdLoaded(ad);
                getTag();
                new StringBuilder().append(logPrefix).append("onAdLoaded");
                accumulateTotal();
                // The ad and Success status are set before complete, so the receiver gets a
                // wrapper that already holds its ad.
                setData(interstitial);
                accumulateTotal();
                setStatus(IAdLoader.AdLoadStatus.Success);
                handleAd(ad);
                accumulateTotal();
                request.complete(wrapper);
                accumulateTotal();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                accumulateTotal();
                getTag();
                new StringBuilder().append(logPrefix).append("onAdLoadFailed ").append(error != null ? error.toString() : "");
                setStatus(IAdLoader.AdLoadStatus.Failed);
                accumulateTotal();
                // Removing the wrapper on failure frees the place so a later startLoad can try
                // again.
                maxAdLoader.getInterstitialAds().removeData(wrapper);
                if (error != null) {
                    accumulateTotal();
                    final int code = error.getCode();
                    // Empty SDK messages are replaced with a fixed text before failing the
                    // request.
                    final String message = TextUtils.isEmpty(error.getMessage()) ? "sdk load empty error" : error.getMessage();
                    accumulateTotal();
                    request.fail(wrapper, code, message);
                } else {
                    request.fail(wrapper, QTAdErrorCode.ERROR_UNKNOWN);
                }
                accumulateTotal();
            }
        });
        // Loading is asynchronous; the result arrives through the listener above.
        interstitial.loadAd();
        mixScore();
        return true;
    }
}
