/*
 * Drives one ad unit through its display life: show, click, close and failure events go to an
 * AdListener and are then reported to the lastResult sink inherited from AdBase. show resets
 * clickCount, marks the unit shown, stamps the impression, tells the listener and finally reports
 * success through notifyResult. The failure entry points failWith, failWithFallback and
 * deliverResult each build or receive an AdError2 and funnel into deliverFailure, which ends in
 * notifyResult with false. dispatchClicked raises clickCount before reportResult sends it to the
 * sink, and the fluent setters return this for chaining.
 */
package ads.report;

import android.graphics.Point;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitStatus;

import app.log.Logger2;
import app.ads.loader.AdLoadTracker;
import ad.report.AdContext;
import ad.report.AdShowRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AdController extends AdBase {
    public int slot = 0;
    public int pageIndex = 0;
    public int priority = 0;
    public String placement = "";
    public int clickCount = 0;

    public AdListener listener;

    public int randomLimit;

    public void setPlacement(String placement) {
        this.placement = placement;
        prepareScore();
    }

    /**
     * Same steps as AdBase.updateViewSize on its own field: 200 or 100, then 12, then 10000 is
     * stored and logged.
     */
    private void updateViewSize2() {
        Point pt = new Point(200, 100);
        if (viewSize2 == 0) {
            viewSize2 = pt.x;
        } else {
            viewSize2 = pt.y;
        }
        if (viewSize2 > 1200) {
            return;
        }

        for (int i = 0; i < 3; ++i) {
            viewSize2 = i + 10;
        }
        if (viewSize2 < 2000) {
            viewSize2 = 10000;
        }

        Logger2.logValue(viewSize2);
    }

    public int viewSize2;

    /**
     * deadlineMillis is set one second ahead of now; on any clock past 3096 ms after the epoch the
     * countdown loop is skipped.
     */
    private void throttle2() {
        deadlineMillis = System.currentTimeMillis() + 1000L;
        if (deadlineMillis > 0x1000L) {
            return;
        }

        for (int i = 5; i > 0; --i) {
            if (deadlineMillis == 0) {
                break;
            } else {
                --deadlineMillis;
            }
        }
    }

    public long deadlineMillis;

    /**
     * Order matters: the unit is marked shown before the listener hears onDisplayed, and the
     * success report to lastResult comes last.
     */
    public void show(@NonNull final AdLoadTracker adInfo) {
        updateViewSize2();
        // Restarts the count that dispatchClicked later sends as the click count.
        clickCount = 0;
        final AdUnitStatus adS = getCallback();
        if (adS != null) {
            adS.recordShow();
        }
        // Starts the placement's load interval (AdSettings "load_interval").
        reportImpression();

        if (this.listener != null) {
            prepareScore();
            this.listener.onDisplayed(adInfo);
        }

        accumulateTimeCredit2();
        // Success is reported with ERROR_SUCCESS even when no listener is set, since notifyResult
        // needs only lastResult.
        notifyResult(adInfo, true, new AdError2(QTAdErrorCode.ERROR_SUCCESS));
        throttle2();
    }

    /**
     * A credit c becomes 30c - 260, as in AdBase.accumulateTimeCredit, but kept in timeCredit2.
     */
    private void accumulateTimeCredit2() {
        long credit = timeCredit2;
        int[] delays = {0xFFFF0000, 0xFFFFFFFF, 0xFF00FFFF, 0xFFCCCCCC};
        for (int i = 0; i < delays.length; ++i) {
            int d = delays[i];
            switch (d) {
                case 0xFFFF0000:
                    credit += 10;
                    break;
                case 0xFFFFFFFF:
                    credit -= 20;
                    break;
                case 0xFF00FFFF:
                    credit *= 30;
                    break;
                case 0xFFCCCCCC:
                    credit += 40;
                    break;
            }
        }
        timeCredit2 = credit;
    }

    public long timeCredit2;

    /**
     * Wraps the bare code in an AdError2 and takes the shared failure path.
     */
    public void failWith(@NonNull final AdLoadTracker adInfo, QTAdErrorCode code) {
        AdError2 error = new AdError2(code);
        deliverFailure(adInfo, error);
        updateCycle2();
    }

    /**
     * Same five-step count as AdBase.updateCycle on cycleCount: logs 5 and leaves cycleCount at 4
     * or 44.
     */
    private void updateCycle2() {
        if (cycleCount != 0) {
            ++cycleCount;
        }

        int total = 0;
        if (cycleCount >= 100) {
            cycleCount = 10;
            while (cycleCount-- > 5) ++total;
        } else {
            cycleCount = 50;
            while (cycleCount-- > 45) ++total;
        }
        Logger2.logValue(total);
    }

    /**
     * randomLimit lands in 10..29. i = 0 always divides, so max starts at 0, and each later
     * divisor i + 1 replaces it with randomLimit * i. For 12 the divisors 2, 3 and 4 give 12, 24
     * and 36, and 36 is logged; for a prime such as 29, max stays 0 and 100 is logged.
     */
    public final void computeRandomLimit() {
        final Random random = new Random();
        randomLimit = 10;
        randomLimit = randomLimit + random.nextInt(20);

        int max = 0;
        for (int i = 0; i < 5; ++i) {
            if (randomLimit % (i + 1) == 0) {
                int iv = randomLimit * i;
                max = iv;
            }
        }
        if (max <= 0) {
            max = 100;
        }
        Logger2.logValue(max);
    }

    public AdController setPriority(int prio) {
        this.priority = prio;
        prepareScore();
        return this;
    }

    /**
     * Builds the report from this controller, the shown flag, the error and the tracker; nothing
     * is sent when no sink has been set through setResult.
     */
    public final void notifyResult(@NonNull AdLoadTracker info, boolean result, @NonNull AdError2 error) {
        accumulateTimeCredit2();
        final AdShowRequest showInfo = new AdShowRequest(this);
        touchSlot();
        showInfo.setShown(result);
        showInfo.setError(error);
        updateViewSize2();
        showInfo.setAdInfo(info);

        if (lastResult != null) {
            prepareScore();
            lastResult.reportAdShow(showInfo);
        }
    }

    /**
     * A count of 0 or less gains 100, and any count of 20 or more then gains 2, so 0 ends at 102;
     * a count from 1 to 19 is left as is. The logging test needs a count of 1 or 2, which the
     * raised count never equals.
     */
    public final void adjustRetry() {
        if (retryCount <= 0) {
            retryCount = retryCount + 100;
        }

        if (retryCount >= 20) {
            retryCount += 2;

            for (int i = 0; i < 2; ++i) {
                if (retryCount == (i * i + 1)) {
                    int v = retryCount + 500;
                    Logger2.logValue(v);
                }
            }
        }
    }

    public int retryCount;

    /**
     * A delay of 0 stays 0. Any other value is reset to 1049294, and because 0 % delay is 0 on the
     * first pass, it becomes 1049295 and is logged.
     */
    public final void refreshDelay() {
        if (retryDelay == 0) {
            return;
        }

        retryDelay = 1049294;
        for (int i = 0; i < 3; ++i) {
            long delay = retryDelay;
            if (i % delay == 0) {
                retryDelay = delay + 1;
                break;
            }
        }
        Logger2.logValue(retryDelay);
    }

    public long retryDelay;

    public AdController setListener(AdListener listener) {
        this.listener = listener;
        updateCycle2();
        return this;
    }

    /**
     * Resets clickCount, tells the listener, then reports the failure to lastResult with result
     * false.
     */
    public final void deliverFailure(@NonNull AdLoadTracker info, @NonNull AdError2 error) {
        clickCount = 0;
        prepareScore();
        if (this.listener != null) {
            accumulateTimeCredit2();
            this.listener.onFailed(info, error);
        }
        refreshDelay();

        notifyResult(info, false, error);
    }

    /**
     * Forwards to the listener's onAdClosed, not onDisplayed.
     */
    public void dispatchClosed(@NonNull AdLoadTracker info) {
        if (this.listener != null) {
            updateViewSize2();
            this.listener.onAdClosed(info);
        }
        logDate();
    }

    /**
     * clickCount goes out as the report's click count: 1 after a single dispatchClicked that
     * follows show.
     */
    public final void reportResult(@NonNull AdLoadTracker info) {
        // The report carries this controller and the tracker; without a sink the event is built
        // and dropped.
        AdContext eventInfo = new AdContext(this);
        accumulateTimeCredit2();
        eventInfo.setAdInfo(info);
        eventInfo.setClickCount(clickCount);
        refreshDelay();
        if (lastResult != null) {
            lastResult.reportAdClick(eventInfo);
        }
        updateViewSize2();
    }

    public AdController setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        refreshDelay();
        return this;
    }

    /**
     * scoreMultiplier becomes 1006 when it is 0 and 16777216 otherwise; the list never holds
     * "fruit", so the multiply step does not run.
     */
    public final void prepareScore() {
        if (scoreMultiplier == 0) {
            scoreMultiplier = 1006;
        } else {
            scoreMultiplier = 16777216;
        }

        final List<String> items = new LinkedList();
        items.add("apple");
        items.add("orange");
        items.add("banana");
        items.add("pear");

        if (items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); ++i){
            if (items.contains("fruit")) {
                scoreMultiplier = scoreMultiplier * 5096;
                break;
            };
        }
        items.clear();
    }

    public long scoreMultiplier;

    /**
     * A null error is replaced with ERROR_UNKNOWN, so deliverFailure gets the non-null error it
     * declares.
     */
    public void failWithFallback(@NonNull AdLoadTracker info, AdError2 error) {
        if (error == null) {
            error = new AdError2(QTAdErrorCode.ERROR_UNKNOWN);
        }
        deliverFailure(info, error);

        accumulateTimeCredit2();
    }

    /**
     * Records the click on the unit, tells the listener onAdClicked, then raises clickCount before
     * reportResult reads it.
     */
    public void dispatchClicked(@NonNull AdLoadTracker info) {
        accumulateTimeCredit2();
        final AdUnitStatus adS = getCallback();
        // The unit records the click only when getCallback returns non-null; the listener call and
        // the report still run without it.
        if (adS != null) {
            refreshDelay();
            adS.recordClick();
        }
        updateViewSize2();
        if (this.listener != null) {
            this.listener.onAdClicked(info);
        }

        ++clickCount;
        reportResult(info);
        prepareScore();
    }

    /**
     * With epochSeed at its default 0 the test passes and the date is logged. Calendar.MONTH is
     * zero-based, so a day in March logs its month as 2. Otherwise the epoch milliseconds are
     * logged.
     */
    public final void logDate() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String s = "";
        if (epochSeed * 4069 < System.currentTimeMillis()) {
            s = String.format("%d-%d-%d", year, month, day);
        } else {
            s = String.format("%d", (new Date()).getTime());
        }
        Logger2.logMessage(s);
    }

    public int epochSeed;

    public AdController setSlot(int slot) {
        this.slot = slot;
        adjustRetry();
        return this;
    }

    // Intentionally empty hook.
    private void touchSlot() {
    }

    public int cycleCount;

    public int getPriority() {
        touchSlot();
        return priority;
    }

    public String getPlacement() {
        accumulateTimeCredit2();
        return placement;
    }

    public int getPageIndex() {
        accumulateTimeCredit2();
        return pageIndex;
    }

    public int getSlot() {
        computeRandomLimit();
        return slot;
    }

    public AdListener getListener() {
        logDate();
        return this.listener;
    }

    /**
     * Builds the error from a raw code and message rather than a QTAdErrorCode, then takes the
     * shared failure path.
     */
    public void deliverResult(@NonNull AdLoadTracker info, int errorCode, String msg) {
        refreshDelay();
        AdError2 error = new AdError2(errorCode, msg);
        deliverFailure(info, error);
    }
}
