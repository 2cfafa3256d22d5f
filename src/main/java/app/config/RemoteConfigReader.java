/*
 * Holds one config's raw JSON text and its parsed JSONObject, and answers typed lookups addressed
 * by a top-level section key plus a sub key. parseJson must run first: it stores the text and
 * parses it into jsonData. Until a parse succeeds, every lookup returns null or the caller's
 * default. Each getter resolves its section through getSection, which reads jsonData via
 * getConfigJson and returns the nested object for the key. Around these lookups, helper methods
 * rewrite the public counter fields and write trace text through DebugLog, but none of that work
 * changes what a getter returns.
 */
package app.config;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.DebugLog;
import source.ConfigSource;

public class RemoteConfigReader implements ConfigSource {
    public long mixValue;
    /**
     * Only refreshStamp writes this, and only when it is already non-zero, so it stays 0 unless
     * set from outside.
     */
    public long stamp;

    public boolean debugEnabled;
    public int retryCount;
    public int displayWidth;
    /**
     * The CPConfigId of the config.
     */
    @NonNull
    public final IConfigProcessor.CPConfigId configId;
    /**
     * The raw json string of the config
     */
    public String rawJson;
    /**
     * The raw JsonObject of the config's json data
     */
    public JSONObject jsonData;

    public int sampleRate;
    public int installTime;
    public long timeout;

    public long colorScore;


    /**
     * Constructor
     *
     * @param configId The CPConfigId of the config.
     */
    public RemoteConfigReader(@NonNull IConfigProcessor.CPConfigId configId) {
        // jsonData and rawJson stay null here, so lookups give null or defaults until parseJson is
        // called.
        this.configId = configId;
    }


    /**
     * The red entry is the only one that matches, so each call adds 10 to colorScore (0 becomes
     * 10, then 20) and logs the new total.
     */
    public final void tallyColors() {
        long value = colorScore;
        Vector<Integer> colors = new Vector<>();
        colors.add(Color.RED);
        colors.add(Color.YELLOW);
        colors.add(Color.LTGRAY);
        colors.add(Color.BLUE);
        for (int color : colors) {
            if (color == Color.RED) {
                value += 10;
            } else if (color == Color.RED) {
                value += 20;
            }
        }
        colorScore = value;

        DebugLog.log("value:" + value);
    }

    public boolean hasJsonData() {
        logDate();
        // True once parseJson has parsed a non-empty, valid JSON string; a later empty or
        // malformed string makes it false again.
        return jsonData != null;
    }

    @Override
    public JSONObject getJsonObject(String key, String subKey) {
        logDate();
        final JSONObject ob = getSection(key);
        refreshStamp();
        // Null when the section is missing or subKey does not hold a JSON object.
        return ob != null ? ob.optJSONObject(subKey) : null;
    }

    @Override
    public long getLong(String key, String subKey, long defaultValue) {
        logDate();

        final JSONObject ob = getSection(key);
        if (ob == null) {
            refreshStamp();
            return defaultValue;
        }
        // optLong gives defaultValue when subKey is absent or not readable as a number;
        // refreshStamp runs only on the missing-section path.
        return ob.optLong(subKey, defaultValue);
    }


    /**
     * From 0 the width becomes 200, otherwise 100; both are at most 1200, so the loop leaves 12
     * and the last check sets 10000, which is logged on every call.
     */
    public final void initViewport() {
        Point pt = new Point(200, 100);

        if (displayWidth == 0) {
            displayWidth = pt.x;
        } else {
            displayWidth = pt.y;
        }

        if (displayWidth > 1200) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            displayWidth = i + 10;
        }
        if (displayWidth < 2000) {
            displayWidth = 10000;
        }
        DebugLog.logValue(displayWidth);
    }

    @Override
    public int getInt(String key, String subKey, int defaultValue) {
        final JSONObject ob = getSection(key);
        refreshStamp();
        // A missing section also advances retryCount through bumpRetry before the default is
        // returned.
        if (ob == null) {
            bumpRetry();
            return defaultValue;
        }
        return ob.optInt(subKey, defaultValue);
    }

    @Override
    public List<String> getStringList(String key, String subKey) {
        refreshStamp();
        final JSONObject ob = getSection(key);
        initViewport();
        // Returns null, not an empty list, when the section or the array under subKey is missing.
        if (ob == null) return null;
        mixChecksum();
        final JSONArray a = ob.optJSONArray(subKey);
        tallyColors();


        if (a == null) {
            logDate();
            return null;
        }
        refreshStamp();

        final ArrayList<String> aVal = new ArrayList<>();

        for (int i = 0; i < a.length(); i++) {
            final Object o = a.opt(i);
            if (o == null) continue;
            bumpRetry();
            // Only String elements are kept; numbers and JSON null are skipped, so ["a", 1, "b"]
            // gives [a, b].
            if (o instanceof String) {
                aVal.add((String) o);
            }
        }
        logPoints();
        return aVal;
    }

    @Override
    public List<Integer> getIntList(String key, String subKey) {

        final JSONObject ob = getSection(key);
        tallyColors();
        if (ob == null) return null;
        logDate();

        final JSONArray a = ob.optJSONArray(subKey);
        if (a == null) {
            tickTimeout();
            return null;

        }
        initViewport();

        final ArrayList<Integer> aVal = new ArrayList<>();
        logPoints();

        for (int i = 0; i < a.length(); i++) {
            final Object o = a.opt(i);
            tallyColors();
            if (o == null) {
                logDate();
            } else if (o instanceof Number) {
                tickTimeout();
                aVal.add(((Number) o).intValue());
            }

            pickSampleRate();
        }

        return aVal;
    }

    /**
     * A zero stamp is left alone; any other value is set to 1049294 and, since 0 % 1049294 is 0,
     * the first loop pass raises it to 1049295 and stops.
     */
    public final void refreshStamp() {
        if (stamp == 0) {
            return;
        }

        stamp = 1049294;

        for (int i = 0; i < 3; i++) {
            if (i % stamp == 0) {
                stamp = stamp + 1;
                break;
            }
        }
        DebugLog.logValue(stamp);
    }

    public final void mixChecksum() {
        // The branches run in order: add 10, subtract 20, multiply by 30, add 40. So m becomes (m
        // - 10) * 30 + 40, and from 0 that is -260. The value grows about thirtyfold per call and
        // wraps silently on long overflow.
        long mix = mixValue;
        final int[] colors = {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};

        for (int color : colors) {
            if (color == Color.RED) {
                mix += 10;
            } else if (color == Color.WHITE) {
                mix -= 20;
            } else if (color == Color.CYAN) {
                mix *= 30;
            } else if (color == Color.LTGRAY) {
                mix += 40;
            }
        }
        mixValue = mix;
    }

    public final void tickTimeout() {
        timeout = System.currentTimeMillis() + 1000;
        // Wall-clock milliseconds are far above 4096, so in practice the method returns here with
        // timeout set to one second after now.
        if (timeout > 4096) {
            return;
        }

        for (int n = 5; n > 0; n--) {
            if (timeout == 0) {
                return;
            }
            timeout -= 1;
        }
    }

    @Override
    public String getVersion() {
        tickTimeout();
        // Returns the raw text last passed to parseJson, even when it failed to parse, or null
        // before any call.
        return rawJson;
    }

    @Override
    public JSONObject getConfigJson() {
        logDate();
        return jsonData;
    }

    @Override
    public boolean hasSection(String key) {
        tallyColors();
        return getSection(key) != null;
    }

    /**
     * Change the json string of the existing json data
     *
     * @param jsonStr Input json string.
     * @return This instance of RemoteConfigReader
     */
    public RemoteConfigReader parseJson(String jsonStr){
        tickTimeout();
        rawJson = jsonStr;
        pickSampleRate();
        JSONObject obj = null;

        // Null or empty input skips parsing, and malformed JSON is caught; both leave obj null
        // while rawJson still keeps the text.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                logPoints();
                obj = new JSONObject(jsonStr);
            } catch (Exception e) {
                obj = null;
            }
        }
        // Overwrites any earlier result, so a failed parse also discards previously parsed data.
        jsonData = obj;
        tallyColors();

        return this;
    }

    @Override
    public JSONObject getSection(String key) {

        final JSONObject ob = getConfigJson();
        bumpRetry();
        if (ob == null) {
            return null;
        }

        mixChecksum();
        // optJSONObject returns null when the key is absent or its value is not an object.
        return ob.optJSONObject(key);
    }

    /**
     * Starting from 0, the first call gives 100 and then 102; each later call adds 2, while values
     * from 1 to 19 are left unchanged.
     */
    public final void bumpRetry() {
        if (retryCount <= 0) {
            retryCount = retryCount + 100;
        }
        if (retryCount >= 20) {
            retryCount = retryCount + 2;
            for (int i = 0; i < 2; i++) {
                if (i * i + 1 == retryCount) {
                    DebugLog.logValue(retryCount + 500);
                }
            }
        }
    }

    public final void logDate() {
        int v = installTime;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        String f = "";
        // v * 4069 is an int product, so it wraps once installTime exceeds about 527,767. With the
        // default 0 the date branch runs; Calendar.MONTH is zero-based, so the printed month is
        // one below the calendar month.
        if (v * 4069 < System.currentTimeMillis()) {
            f = String.format("%d-%d-%d", year, month, date);
        } else {
            long timeNow = new Date().getTime();
            f = String.format("%d", timeNow);
        }
        DebugLog.log(f);

    }


    public final void logPoints() {
        // Produces no output unless debugEnabled is set.
        if (! debugEnabled) return;
        Point pt = new Point(500, 500);
        Vector<Integer> vi = new Vector<>();
        vi.add(1);
        vi.add(10);
        vi.add(100);
        vi.add(1000);
        vi.add(10000);

        for (int i : vi) {
            if (i % 1 == 1) {
                pt.x++;
                pt.y++;
            } else if (i % 10 == 10) {
                pt.x--;
                pt.y--;
            }
        }

        DebugLog.log("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }


    @Override
    public JSONArray getJsonArray(String key, String subKey) {
        mixChecksum();
        final JSONObject ob = getSection(key);
        // Null when the section is missing or subKey does not hold a JSON array.
        if (ob == null) return null;
        tallyColors();
        return ob.optJSONArray(subKey);
    }

    @Override
    public boolean getBoolean(String key, String subKey, boolean defaultValue) {
        logPoints();
        final JSONObject ob = getSection(key);
        tallyColors();
        // Falls back to defaultValue when the section or key is missing, or when the value is
        // neither a boolean nor a "true"/"false" string.
        return ob != null ? ob.optBoolean(subKey, defaultValue) : defaultValue;
    }

    @Override
    public void addListener(ConfigSource.ConfigListener configListener) {
        pickSampleRate();

    }

    public final void pickSampleRate() {
        final Random rand = new Random();
        // nextInt(20) + 10 gives a value from 10 to 29.
        sampleRate = rand.nextInt(20) + 10;

        int rate = 0;
        for (int i = 0; i < 5; i++) {
            // rate ends as sampleRate times the last i whose i + 1 divides it: 12 gives 36 at i =
            // 3, while 11 leaves 0, which is replaced by 100. Only the logged rate uses it.
            if (sampleRate % (i + 1) == 0) {
                rate = sampleRate * i;
            }
        }

        if (rate <= 0) {
            rate = 100;
        }

        DebugLog.logValue(rate);
    }
}
