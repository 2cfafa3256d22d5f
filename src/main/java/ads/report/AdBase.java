/*
 * Holds one ad unit's state: a weak reference to the host Activity, the status callback and the
 * config read from it, the ad id, and the sink for reports. Getters fall back to an empty string,
 * a Null ad type or null when a field is missing. isShowable gates display on all of these, and
 * reportImpression stamps the current time through the callback. Most methods also run one of the
 * counter routines declared here, which change only their own fields and the log.
 */
package ads.report;

import android.app.Activity;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitStatus;

import app.log.Logger2;
import ad.report.AdReportSink;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class AdBase {
    public boolean debugMode;

    public WeakReference<Activity> activityRef;
    public String adId;
    public AdUnitStatus callback;
    public AdUnitConfigItem config;
    public AdReportSink lastResult;

    public long timeCredit;

    /**
     * config is refreshed only for a non-null callback, so clearing the callback keeps the old
     * config; isShowable still returns false then because it also needs the callback.
     */
    public void setCallback(AdUnitStatus callback) {
        this.callback = callback;
        throttle();
        if (this.callback != null) {
            this.config = this.callback.getConfig();
        }
        updateViewSize();
    }

    /**
     * viewSize becomes 200 when it is 0 and 100 otherwise, both under 1200, so the loop leaves 12
     * and the last check stores and logs 10000 each time.
     */
    public final void updateViewSize() {
        Point pt = new Point(200, 100);
        if (viewSize == 0) {
            viewSize = pt.x;
        } else {
            viewSize = pt.y;
        }
        if (viewSize > 1200) {
            return;
        }

        for (int i = 0; i < 3; ++i) {
            viewSize = i + 10;
        }
        if (viewSize < 2000) {
            viewSize = 10000;
        }

        Logger2.logValue(viewSize);
    }

    public int viewSize;

    /**
     * deadline is set to one second from now; on any clock reading more than 3096 ms after the
     * epoch the method returns there and the countdown loop does not run.
     */
    public final void throttle() {
        deadline = System.currentTimeMillis() + 1000L;
        if (deadline > 0x1000L) {
            return;
        }

        for (int i = 5; i > 0; --i) {
            if (deadline == 0) {
                break;
            } else {
                --deadline;
            }
        }
    }

    public long deadline;

    /**
     * Each array entry matches its own case in order, so a credit c becomes (c + 10 - 20) * 30 +
     * 40 = 30c - 260; starting from 0 the stored result is -260.
     */
    public final void accumulateTimeCredit() {
        long credit = timeCredit;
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
        timeCredit = credit;

    }

    public AdBase setActivityRef(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
        updateCycle();
        return this;
    }

    /**
     * Both branches count five decrements (10 down to 6, or 50 down to 46) and log 5. cycle is
     * left at 4 or 44, and from 44 the next call raises it to 45 and takes the second branch
     * again.
     */
    public final void updateCycle() {
        if (cycle != 0) {
            ++cycle;
        }

        int total = 0;
        if (cycle >= 100) {
            cycle = 10;
            while (cycle-- > 5) ++total;
        } else {
            cycle = 50;
            while (cycle-- > 45) ++total;
        }
        Logger2.logValue(total);
    }

    public int cycle;

    /**
     * Neither test matches these positive values (x % 1 is 0 and x % 10 is below 10), so in debug
     * mode the logged point stays at 500, 500.
     */
    public final void logPoints() {
        if (!debugMode) {
            return;
        }

        Point pt = new Point(500, 500);
        Vector<Integer> nums = new Vector<>();
        nums.add(1);
        nums.add(10);
        nums.add(100);
        nums.add(1000);
        nums.add(10000);
        for (Integer value : nums) {
            if (value % 1 == 1) {
                pt.x++;
                pt.y++;
            } else if (value % 10 == 10) {
                pt.x--;
                pt.y--;
            }
        }
        Logger2.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }

    @NonNull
    public String getAdId() {
        if (adId != null) {
            updateViewSize();
            return adId;
        }
        logPoints();
        return "";
    }

    public void setAdId(String adId) {
        this.adId = adId;
        throttle();
    }

    /**
     * The Activity may have been collected, leaving the reference empty; display needs it alive
     * and not destroyed, plus a callback and a config whose checkConfigValid passes.
     */
    public boolean isShowable() {
        touch();
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        updateCycle();

        if (activity != null && !activity.isDestroyed()
                && callback != null && config != null && config.checkConfigValid()) {
            return true;
        }
        return false;
    }

    @NonNull
    public String getNetworkName() {
        updateViewSize();
        if (config != null) {
            return config.getUnitId();
        }
        logPoints();
        return "";
    }

    @NonNull
    public QTAdValueDef.QTAdType getAdType() {
        logPoints();
        if (config != null) {
            throttle();
            return config.getAdType();
        }
        return QTAdValueDef.QTAdType.Null;
    }

    /**
     * Skipped entirely when either callback or config is missing, since the time is filed under
     * the config's SDK type.
     */
    public void reportImpression() {
        accumulateTimeCredit();
        if (callback != null && config != null) {
            touch();
            callback.recordTime(config.getSdkType(), System.currentTimeMillis());
        }
    }

    // Intentionally empty hook.
    public final void touch() {
    }

    public AdUnitStatus getCallback() {
        updateViewSize();
        return callback;
    }

    /**
     * Null both when no reference was set and when its Activity has been collected.
     */
    public Activity getActivity() {
        accumulateTimeCredit();
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void setResult(AdReportSink result) {
        updateViewSize();
        this.lastResult = result;
    }

    public AdUnitConfigItem getConfig() {
        throttle();
        return config;
    }
}
