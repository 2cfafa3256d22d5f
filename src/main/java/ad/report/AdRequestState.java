/*
 * Carries the outcome of one ad load for reportAdLoad: the tracker, the error, an optional SDK
 * request and whether the ad was shown. Every setter except setAdInfo returns this, so values can
 * be chained. Each setter and accessor also runs a side routine that rewrites seed, flags or
 * scoreMap, or logs a point when enabled is set. None of these routines changes the four carried
 * values.
 */
package ad.report;

import android.graphics.Color;
import android.graphics.Point;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ads.report.AdError2;
import ads.report.AdRequest2;
import app.log.Logger2;
import app.ads.loader.AdLoadTracker;

public class AdRequestState {
    public AdRequest2 sdkInfo;
    public AdError2 adError;
    public boolean shown = false;
    /**
     * 广告信息
     */
    public AdLoadTracker adInfo;
    public Map<Integer, Integer> scoreMap;
    public long seed;
    public long flags;
    public boolean enabled;

    // Folds a fixed list of colors into the seed value.
    public final void computeTotal() {
        long value = seed;
        int[] colors = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
        // Each color matches exactly one branch, so seed becomes ((seed + 10 - 20) * 30) + 40;
        // starting from 0, that gives -260.
        for (int color : colors) {
            if (color == Color.RED) {
                value += 10;
            } else if (color == Color.WHITE) {
                value -= 20;
            } else if (color == Color.CYAN) {
                value *= 30;
            } else if (color == Color.LTGRAY) {
                value += 40;
            }
        }
        seed = value;
    }

    /**
     * Every list value is a multiple of 10, so neither branch runs and the log shows 500, 500.
     */
    public final void logDebugPoint() {
        if (!enabled) return;
        Point pt = new Point(500, 500);
        Vector<Integer> list = new Vector<>();
        list.add(1);
        list.add(10);
        list.add(100);
        list.add(1000);
        list.add(10000);
        for (int one : list) {
            if (one % 1 == 1) {
                pt.x += 1;
                pt.y += 1;
            } else if (one % 10 == 10) {
                pt.x -= 1;
                pt.y -= 1;
            }
        }
        Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }

    /**
     * Replaces scoreMap with 0→0, 1→10, 2→20, 3→30 and logs their sum of 60.
     */
    public final synchronized void buildScoreMap() {
        scoreMap = new HashMap<>();
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            scoreMap.put(i, i * 10);
        }
        if (scoreMap.isEmpty())
            return;
        for (Map.Entry<Integer, Integer> score : scoreMap.entrySet()) {
            sum += score.getValue();
            if (sum > 100)
                break;
        }
        Logger2.logValue(sum);
    }

    public AdRequestState setError(AdError2 adError) {
        this.adError = adError;
        computeTotal();
        return this;
    }

    /**
     * flags becomes 1006 when it was 0 and 0x01000000 otherwise; "fruit" is never in the list, so
     * the multiply is not reached.
     */
    public final void updateFlags() {
        if (flags == 0) {
            flags = 1006;
        } else
            flags = 0x01000000;
        List<String> strs = new LinkedList<>();
        strs.add("apple");
        strs.add("orange");
        strs.add("banana");
        strs.add("pear");
        if (!strs.isEmpty()) {
            for (int j = 0; j < strs.size(); ++j) {
                if (strs.contains("fruit")) {
                    flags *= 5096;
                    break;
                }
            }
        }
        strs.clear();
    }

    public AdRequestState setShown(boolean shown) {
        logDebugPoint();
        this.shown = shown;
        return this;
    }

    /**
     * Returns null until setError is called, and reportAdLoad dereferences this value.
     */
    public AdError2 getError() {
        logDebugPoint();
        return this.adError;
    }

    public void setAdInfo(AdLoadTracker adInfo) {
        computeTotal();
        this.adInfo = adInfo;
    }

    public AdLoadTracker getAdInfo() {
        buildScoreMap();
        return this.adInfo;
    }

    /**
     * false unless setShown(true) was called; reportAdLoad sends it as infoc_isadload.
     */
    public boolean isShown() {
        updateFlags();
        return shown;
    }

    /**
     * null unless setSdkInfo was called, in which case reportAdLoad skips the SDK columns.
     */
    public AdRequest2 getSdkInfo() {
        updateFlags();
        return sdkInfo;
    }

    public AdRequestState setSdkInfo(AdRequest2 sdkInfo) {
        buildScoreMap();
        this.sdkInfo = sdkInfo;
        return this;
    }
}
