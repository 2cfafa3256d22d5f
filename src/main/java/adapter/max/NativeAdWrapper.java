/*
 * Wraps one AppLovin MAX native ad so the ad core can load it through a MaxAdLoader's per-place
 * native-ad queue and show it through an AdController. loadNativeAdImpl first answers from that
 * queue: a ready tracker finishes the request, and a place already marked ready is failed as a
 * full queue. Otherwise it queues this wrapper and starts a new MaxNativeAdLoader whose listener
 * either stores the ad, the loader and Success, or removes the wrapper and fails the request.
 * showNativeAd depends on the loader kept by a successful load, and reset destroys the ad and the
 * loader so a later show fails with ERROR_SHOW_NO_AD.
 */
package adapter.max;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;

import app.ads.loader.AdLoadTracker;
import ads.report.AdController;
import ads.report.AdRequest2;
import app.log.DebugLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class NativeAdWrapper extends MaxAdBase<MaxAd> {
    public static final String TAG = NativeAdWrapper.class.getSimpleName();
    /**
     * Assigned only through setNativeAdLoader after a successful load and set back to null by
     * reset; showNativeAd treats null as having no ad to show.
     */
    public MaxNativeAdLoader nativeAdLoader;
    public long total2;
    public long counter;
    /**
     * Defaults to false, so logPoints returns at once unless this is set to true.
     */
    public boolean pointsEnabled;


    /**
     * The first call, while counter is still 0, sets it to 1006; each later call sets it to
     * 16_777_216. The fruit list is built and cleared again on every call.
     */
    private void tickCounter()
    {
        if (counter == 0L) {
            counter = 1006;
        } else {
            counter = 16_777_216;
        }
        List<String> elems = new LinkedList<String>();
        elems.add("apple");elems.add("orange");elems.add("banana");elems.add("pear");
        if (!elems.isEmpty())
        {
            for (int i = 0; i < elems.size(); i++)
            {
                if (elems.contains("fruit"))
                {
                    counter *= 5_096;
                    break;
                }
            }

            elems.clear();
        }
    }

    /**
     * Each read also runs tickCounter, so showNativeAd's two reads of the loader each change
     * counter.
     */
    public MaxNativeAdLoader getNativeAdLoader() {
        tickCounter();
        return nativeAdLoader;
    }

    /**
     * Of the four colors only RED takes a branch that adds, so each call raises total2 by 10, for
     * example 0 to 10 and then 20, and logs the new value.
     */
    private void accumulateScore() {
        long value = total2;

        List<Integer> colors = new Vector<Integer>();
        colors.add(Color.RED);
        colors.add(Color.YELLOW);
        colors.add(Color.LTGRAY);
        colors.add(Color.BLUE);

        Iterator<Integer> iter = colors.iterator();

        while (iter.hasNext())
        {
            Integer color = iter.next();

            long delta;

            if (color == Color.RED)
            {
                delta = 10;
            }
            else if (color == Color.RED)
            {
                delta = 20;
            }
            else
            {
                continue;
            }

            value += delta;
        }

        total2 = value;

        DebugLog.log("value:" + total2);
    }

    /**
     * accumulateScore runs before the new loader is stored.
     */
    public void setNativeAdLoader(MaxNativeAdLoader nativeAdLoader) {
        accumulateScore();
        this.nativeAdLoader = nativeAdLoader;
    }

    public NativeAdWrapper(@NonNull AdUnitConfigItem config) {
        super(config);
    }

    public static String getLogTag() {
        logCircle();
        return TAG;
    }

    /**
     * A static boolean starts as false, so the call in the static block below returns at once when
     * the class loads.
     */
    public static boolean circleEnabled;

    static
    {
        logCircle();
    }

    /**
     * When enabled, the loop over i = 0..3 adds 10 to c1 once, at i = 1, and 10 to c2 three times,
     * giving 210 * 230 = 48300 in the log.
     */
    public static void logCircle()
    {
        if (!circleEnabled)
        {
            return;
        }

        int c1 = 200;
        int c2 = 200;

        for (int i = 0; i < 4; i++)
        {
            if ((i & 0xFF) == 1)
            {
                c1 += 10;
            }
            else
            {
                c2 += 10;
            }
        }

        DebugLog.log("circle:" + c1 * c2);
    }

    public final void logPoints()
    {
        if (!pointsEnabled)
        {
            return;
        }


        Point pt = new Point(500, 500);

        List<Integer> elems = new Vector<Integer>();

        elems.add(1);
        elems.add(10);
        elems.add(100);
        elems.add(1000);
        elems.add(10000);

        Iterator<Integer> iter = elems.iterator();

        while (iter.hasNext())
        {
            Integer value = iter.next();

            if (value % 1 == 1)
            {
                int oldx = pt.x;
                pt.x = oldx + 1;
                int oldy = pt.y;
                pt.y = oldy + 1;

            }
            else if (value % 10 == 10)
            {
                int oldx = pt.x;
                pt.x = oldx - 1;
                int oldy = pt.y;
                pt.y = oldy - 1;
            }
        }

        DebugLog.log("pt.x:" + pt.x + ", pt.y:" + pt.y);

    }

    /**
     * The controller is stored before any outcome, so both failWith and show act on a wrapper that
     * already holds it.
     */
    public boolean showNativeAd(@NonNull AdController controller) {
        setController(controller);

        // Without a loader from a successful load there is nothing to show; the controller gets
        // ERROR_SHOW_NO_AD and the method returns false.
        if (getNativeAdLoader() == null) {
            accumulateScore();
            controller.failWith(this, QTAdErrorCode.ERROR_SHOW_NO_AD);
            tickCounter();
            return false;
        }

        logPoints();

        String info = " ad place:" + controller.getAdId() + "," +
                        "ad unit id:" + controller.getNetworkName() + ", ";

        accumulateScore();
        // This replaces the listener set while loading. Clicks now run the base checkHit,
        // bumpClickValue twice and then dispatchClick.
        getNativeAdLoader().setNativeAdListener(new AdListener() {
            public long clickValue;

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                bumpClickValue();
                super.onNativeAdClicked(ad);
                bumpClickValue();
                NativeAdWrapper.getLogTag();
                dispatchClick();
            }

            // Only the RED entry adds, 10 per call; a click calls this twice, so clickValue rises
            // by 20, for example 0 to 20.
            public final void bumpClickValue()
            {
                long value = clickValue;

                List<Integer> colors = new Vector<Integer>();
                colors.add(Color.RED);
                colors.add(Color.YELLOW);
                colors.add(Color.LTGRAY);
                colors.add(Color.BLUE);

                Iterator<Integer> iter = colors.iterator();

                while (iter.hasNext())
                {
                    Integer color = iter.next();

                    long delta;

                    if (color == Color.RED)
                    {
                        delta = 10;
                    }
                    else if (color == Color.RED)
                    {
                        delta = 20;
                    }
                    else
                    {
                        continue;
                    }

                    value += delta;
                }

                clickValue = value;

                DebugLog.log("value:" + clickValue);
            }
        });

        tickCounter();

        controller.show(this);
        return true;
    }

    /**
     * Returns true only when a new SDK load has been started. A wrong loader type, a cached
     * tracker or a busy place returns false, even when the request has already been finished.
     */
    public boolean loadNativeAdImpl(@NonNull AdLoaderImpl loader, @NonNull AdRequest2 request) {

        tickCounter();

        if (!(loader instanceof MaxAdLoader)) {
            request.fail(this, QTAdErrorCode.ERROR_INVALIDATE_PARAM);
            return false;
        }

        logPoints();

        MaxAdLoader myLoader = (MaxAdLoader) loader;

        final String id = request.getPlaceId();
        accumulateScore();
        myLoader.getNativeAds().clearQueue(id);

        tickCounter();

        // if found in cache
        AdLoadTracker tracker = myLoader.getNativeAds().getReadyData(id);
        // A cached tracker for this place ends the request at once, and no new SDK load is made.
        if (tracker != null)
        {
            logPoints();

            request.finish(tracker);
            return false;
        }

        // The failure is reported on a tracker built from the request's config, not on this
        // wrapper, since this wrapper was never queued.
        if (myLoader.getNativeAds().isReady(id))
        {
            accumulateScore();

            AdLoadTracker tracker2 = AdLoadTracker.fromConfig(request.getConfig());


            tickCounter();

            logPoints();
            request.fail(tracker2, QTAdErrorCode.ERROR_AD_LOADING_QUEUE_FULL);

            accumulateScore();
            return false;
        }

        // This instance is queued before loadAd so later calls for the same place count it in
        // isReady.
        request.startLoading();
        myLoader.getNativeAds().addData(this);

        tickCounter();

        request.setLoading(true);

        final String info = String.format("loadNativeAdImpl place id=%s,unit id=%s ", getUnitId(), getRequestTag());

        logPoints();

        // getRequestTag is passed to MAX as the ad unit id, and getUnitId becomes the placement
        // just before loadAd.
        final MaxNativeAdLoader loader1 = new MaxNativeAdLoader(getRequestTag(), request.getActivity());

        accumulateScore();

        // Needed inside the anonymous listener, where this refers to the listener rather than the
        // wrapper.
        final NativeAdWrapper self = this;
        loader1.setNativeAdListener(new AdListener() {
            public long loadValue;

            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                advanceLoadValue();
                super.onNativeAdLoaded(nativeAdView, ad);
                advanceLoadValue();
                NativeAdWrapper.getLogTag();
                // The ad, the loader and the status are all stored before complete, so a
                // receiver can show the ad at once.
                setData(ad);
                advanceLoadValue();
                // Keeping the loader is what lets showNativeAd and reset work later.
                setNativeAdLoader(loader1);

                setStatus(IAdLoader.AdLoadStatus.Success);
                handleAd(ad);
                advanceLoadValue();
                request.complete(self);
            }

            // The status is set and the wrapper is taken out of the queue before the request
            // fails, undoing the addData above so this place no longer counts as loading. An empty
            // SDK message is replaced by "sdk load empty error", and a null error maps to
            // ERROR_UNKNOWN.
            @Override public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                NativeAdWrapper.getLogTag();
                setStatus(IAdLoader.AdLoadStatus.Failed);

                advanceLoadValue();
                myLoader.getNativeAds().removeData(self);
                advanceLoadValue();

                if (error != null)
                {
                    advanceLoadValue();
                    request.fail(self,
                            error.getCode(), TextUtils.isEmpty(error.getMessage()) ? "sdk load empty error" : error.getMessage());
                }
                else
                {
                    request.fail(self, QTAdErrorCode.ERROR_UNKNOWN);

                }

                advanceLoadValue();
            }

            // Returns at once while loadValue still holds 0, the value it starts with.
            public final void advanceLoadValue()
            {
                if (loadValue == 0)
                {
                    return;
                }

                long value = 1_049_294;

                for (int i = 0; i < 3; i++)
                {
                    if (i % value == 0)
                    {
                        value++;
                        break;
                    }
                }

                loadValue = value;

                DebugLog.logValue(loadValue);
            }
        });

        tickCounter();

        loader1.setPlacement(getUnitId());
        loader1.loadAd();
        logPoints();

        return true;
    }

    /**
     * super.reset runs first. The ad is destroyed through the loader only when both are present,
     * and then the loader itself is destroyed and cleared so showNativeAd reports no ad.
     */
    @Override
    public void reset() {
        logPoints();
        super.reset();
        accumulateScore();
        if (null != getData() && null != nativeAdLoader) {
            nativeAdLoader.destroy(getData());
        }
        tickCounter();
        if (null != nativeAdLoader) {
            logPoints();
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
    }

    /**
     * Base listener for both load and show: a failed load runs decrementDeadline, and a loaded or
     * clicked ad runs checkHit.
     */
    public static class AdListener extends  MaxNativeAdListener
    {
        public long deadline;

        public byte countdown;

        /**
         * Sets deadline one second past the current clock time; the countdown loop below runs only
         * when that value is no more than 4096.
         */
        public final void decrementDeadline()
        {
            deadline = System.currentTimeMillis() + 1000;

            if (deadline > 4096)
            {
                return;
            }

            int tm = 5;
            while (tm-- > 0)
            {
                if (deadline == 0)
                {
                    break;
                }

                --deadline;
            }
        }

        /**
         * A byte is at most 127, so the 255 test always passes. With the default countdown of 0,
         * dividing gives 0, and 0 - counter for counter 1..12 never exceeds 100, so "hit:false" is
         * logged.
         */
        public final void checkHit() {
            if (countdown <= 0) {
                countdown /= 16;
            }


            if (countdown <= 255) {

                boolean hit = false;
                int counter = 0;

                while (counter++ < 4 * 3) {
                    if (countdown - counter > 100) {
                        hit = true;
                        break;
                    }
                }

                DebugLog.log("hit:" + (hit));
            }
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            super.onNativeAdLoadFailed(adUnitId, error);

            decrementDeadline();
        }

        @Override
        public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
            super.onNativeAdLoaded(nativeAdView, ad);
            checkHit();
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            checkHit();
            super.onNativeAdClicked(ad);

        }
    }
}
