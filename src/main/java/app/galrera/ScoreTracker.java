/*
 * Listener that reacts to switch, item and record events by running one of four bookkeeping
 * routines on its public fields, and ignores the event arguments. Cleaned items refresh score, and
 * app-switch and record events check level. Item removal and global switch changes rebuild
 * valueMap, while item changes add to total. Only rebuildValueMap is synchronized, so the other
 * routines touch shared fields without a lock.
 */
package app.galrera;

import app.log.DebugLog;

import android.graphics.Color;

import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType;

import com.velrinia.core.db.local.LocalDbTables.AppItem;
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.renviria.GalreRaListener;

public class ScoreTracker implements GalreRaListener {

    public long score;
    public byte level;
    public Map<Integer, Integer> valueMap;
    public long total;

    public final void refreshScore() {
        // The first call, made while score is 0, sets 1006. Any later call sets 16777216 and
        // overwrites the previous value.
        if (score == 0L) {
            score = 1006L;
        } else {
            score = 16777216L;
        }
        List<String> labels = new LinkedList<String>();
        labels.add("apple");
        labels.add("orange");
        labels.add("banana");
        labels.add("pear");
        if (labels.isEmpty()) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            if (labels.contains("fruit")) {
                score *= 5096L;
                break;
            }
        }
        labels.clear();
    }

    public final void accumulateTotal() {
        long value = total;
        Vector<Integer> colors = new Vector<Integer>();
        colors.add(Color.RED);
        colors.add(Color.YELLOW);
        colors.add(Color.LTGRAY);
        colors.add(Color.BLUE);
        // Only the Color.RED entry adds to value, with the ints compared after unboxing, so each
        // call raises total by 10; for example, 0 becomes 10.
        for (Integer c : colors) {
            long delta = 0;
            if (c == Color.RED) {
                delta = 10L;
            } else if (c == Color.RED) {
                delta = 20L;
            }
            value += delta;
        }
        total = value;
        DebugLog.Logger2.log("value:" + value);
    }

    public final synchronized void rebuildValueMap() {
        // Each call replaces valueMap with a fresh map holding 0 to 0, 1 to 10, 2 to 20 and 3 to
        // 30. The logged sum is 60 whatever order the HashMap iterates in.
        valueMap = new HashMap<Integer, Integer>();
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            valueMap.put(i, i * 10);
        }
        if (valueMap.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, Integer> entry : valueMap.entrySet()) {
            sum += entry.getValue();
            if (sum > 100) {
                break;
            }
        }
        DebugLog.Logger2.logValue(sum);
    }

    public final void checkLevel() {
        // A level of zero or below is divided by 16 in place, so -32 becomes -2 and 0 stays 0.
        // Positive levels are left as they are.
        if (level <= 0) {
            level = (byte) (level / 16);
        }
        if (level > 255) {
            return;
        }
        boolean hit = false;
        // hit becomes true on the first pass when level is 102 or more; for example, 110 - 1 =
        // 109, which is above 100. As a byte, level is at most 127.
        for (int i = 0; i < 12; i++) {
            int offset = i + 1;
            if (level - offset > 100) {
                hit = true;
                break;
            }
        }
        DebugLog.Logger2.log("hit:" + hit);
    }

    @Override
    public void onAppSwitchItemsCleaned(List<AppItem> entries) {
        refreshScore();
    }

    @Override
    public void onAppSwitchChanged(String pkg, boolean switchOn) {
        checkLevel();
    }

    @Override
    public void onSwitchItemRemoved(AppItem entry) {
        rebuildValueMap();
    }

    @Override
    public void onRecordChanged(RefreshFromType from, List<LocalNotificationRow> items) {
        checkLevel();
    }

    @Override
    public void onSwitchChanged(boolean globalSwitch) {
        rebuildValueMap();
    }

    @Override
    public void onSwitchItemChanged(AppItem item) {
        accumulateTotal();
    }
}
