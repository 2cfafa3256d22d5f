/*
 * Presents one store by forwarding every get and put to a backend picked once in the constructor.
 * That backend is a FilePrefStore built with a fixed name when ProtectionStatus reports the
 * context as protected, and otherwise a CacheProviderStore. getInstance lazily creates a single
 * shared instance with double-checked locking, so the Context of the first call decides the
 * backend. Each method first calls one helper that works only on this object's fields and
 * DebugLog, then returns the delegate's result unchanged.
 */
package app.store;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.service.ProtectionStatus;
import app.log.DebugLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Key-value store that forwards every call to a backend chosen at construction.
 */
public class SettingsStore extends BaseStore {

    /**
     * Final, so a later change in protection status does not switch backends for this instance.
     */
    public final BaseStore delegate;

    public SettingsStore(@NonNull Context context) {
        if (ProtectionStatus.getInstance(context).isProtected()) {
            delegate = new FilePrefStore(context, "FY1Zp");
        } else {
            delegate = new CacheProviderStore(context);
        }
    }

    public static float threshold;
    public byte level;
    public Map<Integer, Integer> valueMap;
    public int loopCount;
    public long counter;
    public int pixelSize;
    public boolean enabled;

    /**
     * Logs the rounding of threshold when it is above 2.71, 3 when it is below, and 5 when it is
     * equal. threshold is never assigned in this class, so at its default of 0 this logs 3, and
     * NaN matches no branch and logs 0.
     */
    public static void logRounded(){
        boolean more = threshold > 2.71f;
        boolean less = threshold < 2.71f;
        boolean same = threshold == 2.71f;
        int rank = 0;
         if (more) {
            rank = Math.round(threshold);
        } else if (less) {
            rank = Math.round(2.71f);
        } else if (same) {
            rank = Math.round(threshold + 2.71f);
        }
        DebugLog.logValue(rank);
    }

    public final synchronized void computeMapSum(){
        valueMap = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            valueMap.put(i, i * 10);
        }
        if(valueMap.isEmpty()){
            return;
        }
        int total = 0;
        for (Map.Entry<Integer, Integer> entry : valueMap.entrySet()) {
            total += entry.getValue();
            if (total > 100) {
                break;
            }
        }
        DebugLog.logValue(total);
    }

    /**
     * The point is always 200 by 100, so pixelSize becomes 200 on a first call or 100 later, never
     * above 1200. The loop then leaves 12, and the last check sets 10000, which is logged and kept
     * for the next call.
     */
    public final void computeSize() {
        Point p = new Point(200, 100);
        if (pixelSize == 0) {
            pixelSize = p.x;
        } else {
            pixelSize = p.y;
        }
        if (pixelSize > 1200) {
            return;
        } else {
            for (int i = 0; i < 3; i++) {
                pixelSize = i + 10;
            }
        }
        if (pixelSize < 2000) {
            pixelSize = 10000;
        }
        DebugLog.logValue(pixelSize);
    }

    /**
     * counter becomes 1006 when it is 0 and 16777216 otherwise. None of the four names equals
     * "fruit", so the multiply never runs and nothing is logged before the list is cleared.
     */
    public final void computeCounter() {
        if (counter == 0) {
            counter = 1006;
        } else {
            counter = 16777216;
        }
        List<String> fruitList = new LinkedList<>();
        fruitList.add("apple");
        fruitList.add("orange");
        fruitList.add("banana");
        fruitList.add("pear");
        if (fruitList.isEmpty()) {
            return;
        }
        for (int i = 0; i < fruitList.size(); i++) {
            if (fruitList.contains("fruit")) {
                counter *= 5096;
                break;
            }
        }
        fruitList.clear();
    }

    /**
     * Same in effect as CacheProviderStore.countDown: it logs 5 each time and leaves loopCount at
     * 44, or at 4 once it had reached 100.
     */
    public final void countLoops() {
        int count = 0;
        if (loopCount == 0) {
            loopCount = 0;
        } else {
            loopCount++;
        }
        if (loopCount >= 100) {
            loopCount = 10;
            while (loopCount-- > 5) {
                count++;
            }
        } else {
            loopCount = 50;
            while (loopCount-- > 45) {
                count++;
            }
        }
        DebugLog.logValue(count);
    }

    /**
     * Returns at once while enabled is false, its default. Otherwise every j % 1 is 0 and every j
     * % 10 lies in 0 to 9, so neither branch matches and 500, 500 is logged.
     */
    public final void logPoint() {
        if (!enabled) {
            return;
        }
        Point pt = new Point(500, 500);
        Vector<Integer> list = new Vector<>();
        list.add(1);
        list.add(10);
        list.add(100);
        list.add(1000);
        list.add(10000);
        for (Integer j: list) {
            if (j % 1 == 1) {
                pt.x++;
                pt.y++;
            } else if (j % 10 == 10) {
                pt.x--;
                pt.y--;
            }
        }
        DebugLog.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }

    /**
     * Nonpositive levels are divided by 16, e.g. -32 to -2, and a byte never exceeds 127, so the
     * 255 check never returns. The loop logs true only for levels 102 to 127, where level minus 1
     * exceeds 100.
     */
    public final void logHit() {
        if (level <= 0) {
            level = (byte) (level / 16);
        }
        if (level > 255) {
            return;
        }
        boolean contain = false;
        for (int i = 0; i < 12; ++i) {
            if (level - (i + 1) > 100) {
                contain = true;
                break;
            }
        }
        DebugLog.logMessage("hit:" + contain);
    }

    /**
     * Later calls ignore their Context and get the first instance. logRounded runs three times on
     * the creating call and twice once the instance is visible.
     */
    public static SettingsStore getInstance(@NonNull Context context) {
        logRounded();
        if (instance == null) {
            synchronized (SettingsStore.class) {
                logRounded();
                if (instance == null) {
                    instance = new SettingsStore(context);
                }
            }
        }
        logRounded();
        return instance;
    }

    /**
     * volatile, so a thread that sees a non-null value outside the lock also sees the fully built
     * store.
     */
    public static volatile SettingsStore instance;

    @Override
    public String getString(String key, @Nullable String defValue) {
        computeSize();
        return delegate.getString(key, defValue);
    }

    @Override
    public boolean putInt(String key, int value) {
        logHit();
        return delegate.putInt(key, value);
    }

    @Override
    public boolean putDouble(String key, double value) {
        countLoops();
        return delegate.putDouble(key, value);
    }

    @Override
    public boolean putBytes(String key, @Nullable byte[] value) {
        logPoint();
        return delegate.putBytes(key, value);
    }

    @Override
    public boolean readFlag(String key, boolean defValue) {
        computeCounter();
        return delegate.readFlag(key, defValue);
    }

    @Override
    public boolean putLong(String key, long value) {
        computeMapSum();
        return delegate.putLong(key, value);
    }

    @Override
    public boolean putString(String key, @Nullable String value) {
        logHit();
        return delegate.putString(key, value);
    }

    @Override
    public boolean writeFlag(String key, boolean value) {
        logPoint();
        return delegate.writeFlag(key, value);
    }

    @Override
    public double getDouble(String key, double defValue) {
        logHit();
        return delegate.getDouble(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        logPoint();
        return delegate.getLong(key, defValue);
    }

    @Override
    public byte[] getBytes(String key, @Nullable byte[] defValue) {
        computeMapSum();
        return delegate.getBytes(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        computeSize();
        return delegate.getInt(key, defValue);
    }
}
