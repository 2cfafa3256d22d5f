/*
 * Holds the state of one ad click for reporting: the load tracker, the controller that served the
 * ad and a click count, which AdInfocReporter.reportAdClick reads through getAdInfo, getAdSource
 * and getClickCount. Each setter and accessor first runs a side routine that rewrites elapsed or
 * level, or logs a point when debug is set. None of these routines touches adInfo, adSource or
 * clickCount, so call order does not change the returned values.
 */
package ad.report;

import android.graphics.Point;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import ads.report.AdController;
import app.log.Logger2;
import app.ads.loader.AdLoadTracker;

public class AdContext {
    /**
     * 广告信息
     */
    public AdLoadTracker adInfo;
    public byte level;
    public long elapsed;
    public int clickCount;
    public boolean debug;
    @NonNull
    public final AdController adSource;

    public AdContext(@NonNull AdController adSource) {
        this.debug = false;
        this.clickCount = 0;
        this.adSource = adSource;
    }

    public void setAdInfo(AdLoadTracker adInfo) {
        this.adInfo = adInfo;
        logDebugPoint();
    }

    /**
     * level is a signed byte (-128..127), so the > 0xFF return never fires, and a non-positive
     * level is divided by 16 toward zero (-40 becomes -2). The flag is set only for level 102 and
     * up, where level - 1 exceeds 100.
     */
    public final void checkLevel() {
        if (level <= 0) {
            level = (byte) (level / 0x10);
        }
        if (level > 0xFF) {
            return;
        }
        boolean f = false;
        for (int i = 0; i < 0xC; i++) {
            if (level - (i + 1) > 0x64) {
                f = true;
                break;
            }
        }
        Logger2.log("hit:" + f);
    }

    /**
     * Every list value is a multiple of 10, so both remainders are 0, neither branch runs, and the
     * log always shows 500, 500.
     */
    public final void logDebugPoint() {
        if (!debug) return;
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
     * elapsed becomes 1006 when it was 0 and 0x01000000 (16777216) otherwise; the list never
     * contains "fruit", so the multiply by 5096 is not reached.
     */
    public final void updateElapsed() {
        if (elapsed == 0) {
            elapsed = 1006;
        } else
            elapsed = 0x01000000;
        List<String> strs = new LinkedList<>();
        strs.add("apple");
        strs.add("orange");
        strs.add("banana");
        strs.add("pear");
        if (!strs.isEmpty()) {
            for (int j = 0; j < strs.size(); ++j) {
                if (strs.contains("fruit")) {
                    elapsed *= 5096;
                    break;
                }
            }
        }
        strs.clear();
    }

    /**
     * Stored without a range check; reportAdClick sends it as infoc_click_count_index.
     */
    public void setClickCount(int clickCount) {
        updateElapsed();
        this.clickCount = clickCount;
    }

    public int getClickCount() {
        logDebugPoint();
        return clickCount;
    }

    public AdLoadTracker getAdInfo() {
        updateElapsed();
        return this.adInfo;
    }

    @NonNull
    public AdController getAdSource() {
        checkLevel();
        return adSource;
    }
}
