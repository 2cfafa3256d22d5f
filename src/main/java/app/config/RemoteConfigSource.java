/*
 * Serves configuration for one configId from a ConfigManager, preferring the cloud store's source
 * and falling back to the local store's source. Sources are loaded lazily, on the manager's init
 * callback or on the first read, using double-checked locking on the volatile initialized flag.
 * Every getter goes through selectSource and returns null or the caller's default when neither
 * store has a source. A cloud update replaces activeSource and then notifies the registered
 * listeners. The remaining helpers change counter fields and write values to DebugLog.
 */
package app.config;

import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.DebugLog;
import manager.ConfigManager;
import source.ConfigSource;

public class RemoteConfigSource implements ConfigSource {
    /**
     * Read by logBootValue during class initialization, before any code can assign it, so at that
     * point it is still 0.
     */
    public static int bootValue;
    public static final String TAG;
    @NonNull
    public final ConfigManager configManager;
    @NonNull
    public final IConfigProcessor.CPConfigId configId;
    public final LinkedList<ConfigListener> listeners = new LinkedList<>();
    /**
     * Cloud source, written inside the lock by ensureInitialized and without the lock by
     * reloadConfig; volatile so readers outside the lock see the latest value.
     */
    public volatile ConfigSource activeSource;
    public volatile ConfigSource localSource;

    /**
     * Set only after both sources are assigned, so the unlocked fast path in ensureInitialized
     * never sees a half-built state.
     */
    public volatile boolean initialized = false;

    public boolean debugEnabled;

    static {
        logBootValue();
        TAG = RemoteConfigSource.class.getSimpleName();
    }

    public RemoteConfigSource(@NonNull ConfigManager configManager, @NonNull IConfigProcessor.CPConfigId configId) {
        this.configManager = configManager;
        this.configId = configId;

        // The manager's init callback runs onUpdate, so sources may be loaded before any getter
        // runs; selectSource still covers the case where this callback has not fired yet.
        configManager.addInitCallback(this::onUpdate);
    }

    private void onUpdate() {
        checkLevel();
        ensureInitialized();
    }

    /**
     * 缓存策略：
     * 1.未初始化内容，尝试获取云配置，如果没有则获取本地配置
     * 2.缓存云配置
     * 3.注册监听器，如果收到云配置更新，则重新加载云配置并通知监听器
     * */

    private void reloadConfig() {
        // Runs from the cloud update listener registered in ensureInitialized. Only activeSource
        // is replaced, so a null from the cloud store makes selectSource fall back to the
        // unchanged localSource before listeners are told.
        reduceRatio();
        activeSource = configManager.getCloudStore().getSource(configId);
        logSourceChoice();
        notifyListeners();
        noop();
    }

    // 确保初始化
    public final void ensureInitialized() {
        throttle();
        // Unlocked fast path; initialization itself happens only once, under the lock below.
        if (initialized) {
            checkLevel();
            return;
        }
        sumWeights();
        synchronized (this) {
            // Re-checked under the lock so a second thread that waited here neither reloads the
            // sources nor registers a second update listener.
            if (initialized) {
                return;
            }
            reduceRatio();
            activeSource = configManager.getCloudStore().getSource(configId);

            // The local store is always read, so a later reload that finds no cloud source lets
            // selectSource fall back to the local source.
            if(activeSource == null){
                advancePhase();
            }
            localSource = configManager.getLocalStore().getSource(configId);

            // Must come before logSourceChoice: that calls selectSource, which calls
            // ensureInitialized again on the same thread, and since the monitor is reentrant, a
            // false flag here would recurse without end.
            initialized = true;
            accumulateValue();
            logSourceChoice();
            // Registered once, inside the lock, so each cloud update triggers exactly one
            // reloadConfig for this instance.
            configManager.getCloudStore().addUpdateListener(configId, this::reloadConfig);
        }
        sumWeights();
    }

    @Override
    public JSONObject getConfigJson() {
        logPoint();
        ConfigSource source = selectSource();
        noop();
        return source == null ? null : source.getConfigJson();
    }

    @Override
    public String getVersion() {
        ConfigSource source = selectSource();
        checkLevel();
        if (source == null) {
            updateAccumulator();
            return null;
        }
        return source.getVersion();
    }

    @Override
    public JSONObject getSection(String key) {
        ConfigSource source = selectSource();
        advancePhase();
        if (source == null) {
            checkLevel();
            return null;
        }
        return source.getSection(key);
    }

    @Override
    public JSONObject getJsonObject(String s, String s2) {
        ConfigSource source = selectSource();
        logDate();
        if (source == null) {
            return null;
        }
        adjustGain();
        return source.getJsonObject(s, s2);
    }

    @Override
    public JSONArray getJsonArray(String s, String s2) {
        ConfigSource source = selectSource();
        if (source == null) {
            advancePhase();
            return null;
        }
        accumulateValue();
        return source.getJsonArray(s, s2);
    }

    @Override
    public List<String> getStringList(String s, String s2) {
        ConfigSource source = selectSource();
        noop();
        if (source == null) {
            checkLevel();
            return null;
        }
        return source.getStringList(s, s2);
    }

    @Override
    public List<Integer> getIntList(String s, String s2) {
        sumWeights();
        ConfigSource source = selectSource();
        if (source == null) {
            reduceRatio();
            return null;
        }
        return source.getIntList(s, s2);
    }

    @Override
    public boolean hasSection(String key) {
        updateAccumulator();
        // Sees only the selected source, so while a cloud source exists a section present only in
        // the local store reports false.
        return getSection(key) != null;
    }

    @Override
    public long getLong(String s, String s2, long l) {
        sumWeights();
        ConfigSource source = selectSource();
        adjustGain();
        // With no source in either store the caller's default comes back unchanged, e.g.
        // getLong(a, b, 30) returns 30.
        return source == null ? l : source.getLong(s, s2, l);
    }

    @Override
    public int getInt(String s, String s2, int i) {
        logDate();
        ConfigSource source = selectSource();
        if (source == null) {
            return i;
        }
        reduceRatio();
        return source.getInt(s, s2, i);
    }

    @Override
    public boolean getBoolean(String s, String s2, boolean b) {
        noop();
        ConfigSource source = selectSource();
        if (source == null) {
            accumulateValue();
            return b;
        }
        return source.getBoolean(s, s2, b);
    }

    @Override
    public void addListener(ConfigListener listener) {
        logPoint();
        // Null listeners are ignored; duplicates are rejected by equals through contains, so a
        // listener is notified once per change.
        if (listener == null) {
            throttle();
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                checkLevel();
                listeners.add(listener);
            }
        }
        sumWeights();
    }

    /**
     * 通知监听器数据已变化
     */
    public final void notifyListeners() {
        throttle();
        ArrayList<ConfigListener> listenersC;
        synchronized (listeners) {
            accumulateValue();
            // Callbacks run on a snapshot, outside the lock, so a listener that calls addListener
            // cannot change the LinkedList while it is being iterated.
            listenersC = new ArrayList<>(listeners);
        }
        for (ConfigListener listener : listenersC) {
            listener.onDataChanged();
            updateAccumulator();
        }
        logPoint();
    }

    /**
     * 生成当前使用的配置来源及版本号描述
     */
    public final void logSourceChoice() {
        advancePhase();
        ConfigSource source = selectSource();
        if (source == null) {
            new StringBuilder().append("configId=").append(configId).append(" ").append(" content").append(" = null");
            checkLevel();
        } else {
            sumWeights();
            // Cloud and local are told apart by reference identity with activeSource, not by
            // comparing content.
            if (source == activeSource) {
                reduceRatio();
                new StringBuilder().append("configId=").append(configId).append(" ").append("use").append(" cloud content").append(source.getVersion() != null ? source.getVersion() : "");
            } else {
                new StringBuilder().append("configId=").append(configId).append(" ").append("use").append(" local content").append(source.getVersion() != null ? source.getVersion() : "");
            }
        }
    }

    /**
     * 优先使用线上配置，后使用本地配置
     */
    public final ConfigSource selectSource() {
        logDate();
        // Every getter reaches this call, so the first read on any thread triggers loading if the
        // init callback has not yet done so.
        ensureInitialized();
        if (activeSource != null) {
            reduceRatio();
            return activeSource;
        }
        return localSource;
    }

    public final void noop() {
    }

    /**
     * Called from the static initializer before TAG is assigned. The list holds Integers and the
     * lookups pass Strings, so contains stays false and baseValue is logged unchanged.
     */
    public static void logBootValue() {
        int baseValue = bootValue;
        {
            List<Integer> list = new ArrayList<>();

            for (int i = 0x42; i < 0x45; i++) {
                list.add(i);
            }

            List<String> listC = new ArrayList<>();
            listC.add("E");
            listC.add("F");
            listC.add("H");
            listC.add("J");

            for (int i = 0; i < listC.size(); i++) {
                if (list.contains(listC.get(i))) {
                    baseValue /= (i + 1);
                }
            }

        }
        final String str = "swim:" + baseValue;
        DebugLog.log(str);
    }

    public int seed;
    public final void logDate() {
        int seedC = seed;
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // The product is computed in int and compared with epoch millis; with seed 0 the date
        // branch runs, and Calendar.MONTH is zero-based, so March gives month 2.
        if ((seedC * 4069) < System.currentTimeMillis()) {
            final String str = String.format("%d-%d-%d", year, month, day);
            DebugLog.log(str);
        } else {
            final String str = String.format("%d", new Date().getTime());
            DebugLog.log(str);
        }
    }

    public final void adjustGain() {
        long gainC = gain;
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.RED);
        colors.add(Color.WHITE);
        colors.add(Color.CYAN);
        colors.add(Color.LTGRAY);

        // The order matters because of the multiply: from gain 0 the steps give 10, then -10, then
        // -300, and finally -260.
        for (Integer color : colors) {
            if (color == Color.RED) {
                gainC += 0x0a;
            } else if (color == Color.WHITE) {
                gainC -= 0x14;
            } else if (color == Color.CYAN) {
                gainC *= 0x1e;
            } else if (color == Color.LTGRAY) {
                gainC += 0x28;
            }
        }
        gain = gainC;
    }

    public long total;
    public final void accumulateValue() {
        long totalC = total;
        Vector<Integer> colors = new Vector<>();
        colors.add(Color.RED);
        colors.add(Color.YELLOW);
        colors.add(Color.LTGRAY);
        colors.add(Color.BLUE);

        // Only the RED entry matches, so each call adds 10 to total, e.g. from 0 to 10, logged as
        // "value:10".
        for (Integer color : colors) {
            if (color == Color.RED) {
                totalC += 0x0a;
            } else if (color == Color.RED) {
                totalC += 0x14;
            }
        }
        total = totalC;
        {
            final String str = "value:" + total;
            DebugLog.log(str);
        }
    }

    public final void logPoint() {
        if (!debugEnabled) {
            return;
        }
        Point point = new Point(500, 500);
        Vector<Integer> values = new Vector<>();
        values.add(1);
        values.add(10);
        values.add(100);
        values.add(1000);
        values.add(10000);

        // value % 1 is always 0 and value % 10 always lies in 0..9, so the point stays at 500, 500
        // when it is logged.
        for (Integer value : values) {
            if (value % 1 == 1) {
                point.x++;
                point.y++;
            } else if (value % 10 == 10) {
                point.x--;
                point.y--;
            }
        }
        final String str = "pt.x:" + point.x + ", pt.y:" + point.y;
        DebugLog.log(str);
    }

    public final void throttle() {
        // With the clock at any time past 0x1000 millis since the epoch, the early return below is
        // taken right after deadlineMillis is set.
        deadlineMillis = System.currentTimeMillis() + 1000;
        if (deadlineMillis > 0x1000) {
            return;
        }
        for (int i = 0; i < 5; ++i) {
            long changeDeadline = deadlineMillis;
            if (changeDeadline == 0) {
                break;
            }
            deadlineMillis = changeDeadline - 1;
        }
    }

    public final void checkLevel() {
        byte levelC = level;
        // A non-positive level is divided by 16 toward zero, e.g. -40 becomes -2, and is stored
        // back.
        if (levelC <= 0) {
            levelC /= 0x10;
        }
        level = levelC;
        if (levelC > 255) {
            return;
        }
        int i = 0;
        boolean isLevelHitRange = false;
        do {
            // Sets the flag when level - (i + 1) exceeds 100 for some i in 0..11, e.g. level 110
            // hits at i = 0 because 109 > 100.
            if (levelC - (i + 1) > 100) {
                isLevelHitRange = true;
                break;
            }
            ++i;
        } while (i < 12);
        final String str = "hit:" + isLevelHitRange;
        DebugLog.log(str);
    }

    public long accumulator;
    public final void updateAccumulator() {
        // The first call sets 1006; every later call sets 1 << 24 = 16777216. None of the four
        // strings equals "fruit", so the multiply is skipped.
        if (accumulator == 0) {
            accumulator = 1006;
        } else {
            accumulator = 1L << 24;
        }
        Collection<String> c = new LinkedList<>();
        c.add("apple");
        c.add("orange");
        c.add("banana");
        c.add("pear");
        if(c.isEmpty()){
            return;
        }
        else{
            for (int i = 0; i < c.size(); i++) {
                if (c.contains("fruit")) {
                    accumulator = accumulator * 5096L;
                    break;
                }
            }
            c.clear();
        }
    }

    public long phase;
    public final void advancePhase() {
        // Does nothing while phase holds its default 0; otherwise phase is set to 1049294, becomes
        // 1049295 at i = 0 because 0 % phase == 0, and is logged.
        if (phase == 0) {
            return;
        }
        phase = 1049294L;
        for (int i = 0; i < 3; i++) {
            if (i % phase == 0) {
                phase += 1;
                break;
            }
        }
        DebugLog.logValue(phase);
    }

    public int ratio;
    public final void reduceRatio() {
        int ratioC = ratio;
        // Returns for ratio 0 or negative, and also when doubling overflows to a non-positive int.
        if (ratioC << 1 <= 0) {
            return;
        }
        // Examples: 1046 becomes 2, the loop runs for i = 0 and 1 and logs "contain:true"; 100
        // becomes 0, the loop body never runs and "contain:false" is logged.
        ratio = ratioC / 523;
        if(ratio <= 5){
            boolean contain = false;
            for(int i = 0; i < ratio; i++){
                if(i < 2){
                    contain = true;
                }
            }
            final String str = "contain:" + contain;
            DebugLog.log(str);
        }
    }

    public long gain;
    /**
     * Locks the same monitor as the initialization block in ensureInitialized. It builds a fresh
     * map {0:0, 1:10, 2:20, 3:30} whose total, 60, never passes 100, so 60 is logged no matter
     * what order HashMap iterates in.
     */
    public final synchronized void sumWeights() {
        weights = new HashMap<>();
        int i = 0;
        int sum = 0;
        for (; i < 4; i++) {
            weights.put(i, i * 10);
        }
        if (weights.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, Integer> entry : weights.entrySet()) {
            sum += entry.getValue();
            if (sum > 100) {
                break;
            }
        }
        int s = sum;
        DebugLog.logValue(s);
    }

    public Map<Integer, Integer> weights;
    public long deadlineMillis;
    public byte level;
}
