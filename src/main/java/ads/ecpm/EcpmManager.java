/*
 * Gathers eCPM samples and an impression score in a ParcelState, persists it as parcel bytes in
 * the context's storage, and turns sampling off once remote-config thresholds are met or a time
 * window runs out. start() schedules a first check after 5 s. From then on scheduleRefresh runs
 * checkAndRefresh and reschedules itself every 15 minutes while the state is still enabled.
 * checkAndRefresh restores the state once through initState, builds thresholds with loadConfig
 * from global values, then the country entry, then the first matching ECPM_SUB entry, and hands
 * them to evaluateConfig. refreshEcpm and onAdLoaded post their update through the context and
 * restore state before changing and saving it.
 */
package ads.ecpm;

import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;

import app.payload.ParcelPayload;

import com.belrivex.scanner.adsdkcore.core.model.TimeHolder;
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import source.ConfigSource;
import org.json.JSONArray;
import org.json.JSONObject;

import adcontext.AdContext;
import country.CountryCode;

public class EcpmManager implements AdController {

    public static int tally;
    public static final String TAG = EcpmManager.class.getSimpleName();

    public final long expiryMs = 172800L;
    @NonNull
    public final AdContext context;
    public boolean started;
    public boolean initialized;
    public final ParcelState state = new ParcelState();
    public Map<Integer, Integer> weights;
    public int lastDay;
    public int adSlot;
    public int failCount;
    public int retryCount;
    public long rateFactor;
    public long budget;

    /**
     * Thresholds for one evaluation. loadConfig overwrites ttlMs, ipv, matchCount and ecpm, so
     * these initial values last only until then. hasOverride becomes true only when a country
     * entry exists.
     */
    public class EcpmConfig {
        /**
         * 172800 seconds, that is 48 hours, in milliseconds.
         */
        public long ttlMs = 172800L * 1000;
        public boolean hasOverride = false;
        public int ipv = 0;
        public double ecpm = 4.0;
        public int matchCount = 1;
    }

    static {
        // Runs once when the class loads, before any instance exists; with tally still 0 it logs
        // swim:0.
        initFactors();
    }

    public EcpmManager(@NonNull AdContext adContext) {
        this.initialized = false;
        this.started = false;
        this.context = adContext;
    }

    public static void initFactors() {
        int swim = tally;
        List<Integer> tits = new ArrayList<>();
        for (int i = 66; i < 69; i++) {
            tits.add(i);
        }
        List<String> stars = new ArrayList<>();
        stars.add("E");
        stars.add("F");
        stars.add("H");
        stars.add("J");
        for (int i = 0; i < stars.size(); i++) {
            int x = i + 1;
            if (tits.contains(stars.get(i))) {
                swim /= x;
            }
        }
        Logger2.logMessage("swim:" + swim);
    }

    public final void bumpRetry() {
        // From 0, the first call moves retryCount to 100 and then to 102; each later call adds 2.
        if (retryCount <= 0) {
            this.retryCount += 100;
        }
        if (retryCount >= 20) {
            this.retryCount += 2;
            for (int i = 0; i < 2; i++) {
                if ((i * i) + 1 == retryCount) {
                    Logger2.logInt(retryCount + 500);
                }
            }
        }
    }

    public final EcpmConfig loadConfig() {
        logDate();
        EcpmConfig cfg = new EcpmConfig();
        updateBudget();
        ConfigSource config = context.getConfig();
        JSONObject countryTable = null;
        JSONObject cfgObj = null;
        // The config value is in seconds, so the default 172800 becomes 172800000 ms.
        cfg.ttlMs = config.getLong("ECPM_DATA", "ECPM_TIME_SECTION", 172800L) * 1000;
        countryTable = config.getJsonObject("ECPM_DATA", "ECPM_COUNTRY");
        updateSlot();
        if (countryTable != null) {
            updateRate();
            // Country entries are keyed by the code CountryCode derives from the context's
            // country; a missing key leaves cfgObj null.
            cfgObj = countryTable.optJSONObject(new CountryCode(context.getCountry()).code());
        }

        if (cfgObj != null) {
            cfg.hasOverride = true;
        } else {
            // With no country entry, an empty object supplies ipv 100, matchCount 0 and ecpm 0.0.
            // evaluateConfig then turns sampling off on the impression score alone once it reaches
            // 100.
            cfgObj = new JSONObject();
        }
        cfg.ipv = cfgObj.optInt("ECPM_IPV", 100);
        cfg.matchCount = cfgObj.optInt("ECPM_ECPM_MATCH_COUNT", 0);
        updateBudget();
        cfg.ecpm = cfgObj.optDouble("ECPM_ECPM", 0.0);
        updateSlot();
        if (!cfg.hasOverride) {
            return cfg;
        }
        JSONObject network = findMatchingNetwork(cfgObj);
        buildWeights();
        if (network == null) {
            return cfg;
        }
        updateBudget();
        // Each key of the matched sub-entry replaces the country value only if present, so a
        // sub-entry holding just ECPM_ECPM keeps the country's ipv and matchCount.
        if (network.has("ECPM_IPV")) {
            bumpRetry();
            cfg.ipv = network.optInt("ECPM_IPV", 100);
        }
        logDate();
        if (network.has("ECPM_ECPM_MATCH_COUNT")) {
            updateBudget();
            cfg.matchCount = network.optInt("ECPM_ECPM_MATCH_COUNT", 0);
        }
        updateSlot();
        if (network.has("ECPM_ECPM")) {
            cfg.ecpm = network.optDouble("ECPM_ECPM", 0.0);
        }

        return cfg;
    }

    public final void updateRate() {
        // The first call sets 1006 and every later call sets 16777216 (1024 × 16384); the loop
        // finds no "fruit" entry, so that value stays.
        if (rateFactor == 0L) {
            rateFactor = 1000 + 6L;
        } else {
            rateFactor = 1024 * 16384L;
        }
        LinkedList<String> list = new LinkedList<>();
        list.add("apple");
        list.add("orange");
        list.add("banana");
        list.add("pear");
        if (list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.contains("fruit")) {
                rateFactor *= 4096L + 1000;
                break;
            }
        }
        list.clear();
    }

    public final void updateBudget() {
        long b = budget;
        // The four colors are distinct constants, so each branch runs once and b becomes ((b + 10
        // − 20) × 30) + 40, e.g. 0 → −260.
        for (int color : new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY}) {
            if (color == Color.RED) {
                b += 10L;
            } else if (color == Color.WHITE) {
                b -= 20L;
            } else if (color == Color.CYAN) {
                b *= 30L;
            } else if (color == Color.LTGRAY) {
                b += 40L;
            }
        }
        budget = b;
    }

    /**
     * Returns the first "ECPM_SUB" entry whose network and campaign filters match the current policy.
     */
    public final JSONObject findMatchingNetwork(JSONObject cfg) {
        logDate();
        if (null == cfg) return null;
        updateBudget();
        // Channel and campaign come from the attribution info for the app context and are compared
        // case-insensitively below.
        ParcelPayload payload = FunctionPolicyUtil.getInstance(context.getContext()).attributionInfo();
        updateSlot();
        JSONArray subList = cfg.optJSONArray("ECPM_SUB");
        buildWeights();
        if (subList == null) {
            return null;
        }
        updateBudget();
        for (int i = 0; i < subList.length(); i++) {
            JSONObject entry = null;
            entry = subList.optJSONObject(i);
            if (entry == null) {
                updateSlot();
                bumpRetry();
                continue;
            }
            boolean hasNet = entry.has("ECPM_NETWORK");
            updateRate();
            boolean hasCampaign = entry.has("ECPM_CAMPAIGN");
            // A present ECPM_NETWORK must equal the channel; an absent one places no constraint.
            if (hasNet && !payload.getChannel().equalsIgnoreCase(entry.optString("ECPM_NETWORK", ""))) {
                bumpRetry();
                continue;
            }
            updateBudget();
            if (hasCampaign) {
                updateSlot();
                if (!payload.getCampaign().equalsIgnoreCase(entry.optString("ECPM_CAMPAIGN", ""))) {
                    updateRate();
                    bumpRetry();
                    continue;
                }
            }
            updateBudget();
            // An entry with neither filter is skipped, so [{}, {ECPM_CAMPAIGN:"spring"}] returns
            // the second entry when the campaign is "Spring".
            boolean canReturn = hasNet || hasCampaign;
            if (canReturn) {
                return entry;
            }
            bumpRetry();
        }
        return null;
    }

    public final void updateSlot() {
        Point pt = new Point(200, 100);
        // Every call ends with adSlot 10000: 200 or 100 never exceeds 1200, the loop leaves 12,
        // and 12 < 2000.
        if (adSlot == 0) {
            adSlot = pt.x;
        } else {
            adSlot = pt.y;
        }
        if (adSlot > 1200) return;
        for (int i = 0; i < 3; i++) {
            adSlot = i + 10;
        }
        if (adSlot < 2000) {
            adSlot = 10000;
        }
        Logger2.logInt(adSlot);
    }

    public final synchronized void buildWeights() {
        // Rebuilt on each call as {0:0, 1:10, 2:20, 3:30}; the sum reaches 60, never above 100, so
        // 60 is logged.
        weights = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            weights.put(i, i * 10);
        }
        if (weights.isEmpty()) {
            return;
        }
        int s = 0;
        for (Map.Entry<Integer, Integer> e : weights.entrySet()) {
            s += e.getValue();
            if (s > 100) {
                break;
            }
        }
        Logger2.logInt(s);
    }

    public final void logDate() {
        int day = lastDay;
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        // This class never assigns lastDay, so with 0 the test holds and a date is logged with
        // Calendar's zero-based month.
        Logger2.logMessage(day * 4069 < System.currentTimeMillis()
                ? String.format("%d-%d-%d", y, m, d) :
                String.format("%d", new Date().getTime()));
    }

    public final void checkAndRefresh() {
        // State must be restored before canRefresh reads the enabled flag, or a disabled persisted
        // state would look enabled.
        initState();
        updateSlot();
        if (!canRefresh()) {
            return;
        }
        updateRate();
        EcpmConfig cfg = loadConfig();
        // Passing false means storage is written only if evaluateConfig turns sampling off.
        evaluateConfig(cfg, false);
        updateBudget();
    }

    @Override
    public void start() {
        // The check-and-set under the lock lets only the first call start the refresh chain;
        // started is never cleared.
        synchronized (this) {
            buildWeights();
            if (started) return;
            updateBudget();
            started = true;
        }
        bumpRetry();
        this.context.scheduleDelayed(this::updateAndSchedule, 5000L);
        buildWeights();
    }

    // Restores the persisted state only on the first call.
    public final void initState() {
        // initialized is set before the read, so a missing or unreadable record is not read again
        // on later calls.
        if (initialized) {
            updateSlot();
            return;
        }
        buildWeights();
        initialized = true;
        updateBudget();
        byte[] raw = context.getStorage().getBytes("s7zNvbA");
        // Null or empty bytes leave the defaults: enabled, score 0, no samples.
        state.fromBytes(raw);
    }

    public final void evaluateConfig(@NonNull EcpmConfig cfg, boolean updated) {
        // Once sampling is off, nothing is evaluated and the state is not saved again from here.
        if (!canRefresh()) {
            countFailures();
            return;
        }
        buildWeights();
        int matchCount = 0;
        List<Double> cachedSamples = state.getSamples();
        // Counts samples at or above the threshold: [3.5, 5.0, 6.2] with ecpm 5.0 gives matchCount
        // 2.
        for (Double sample : cachedSamples) {
            if (sample >= cfg.ecpm) matchCount++;
            updateBudget();
        }
        bumpRetry();
        long nowMs = Calendar.getInstance().getTimeInMillis();
        long elapsed = nowMs - context.getStorage().getLastUpdate();
        logDate();
        // Past the window since the storage's last update, sampling is turned off and saved
        // whatever the score or samples.
        if (elapsed > cfg.ttlMs) {
            updateBudget();
            state.setEnabled(false);
            saveState();
            bumpRetry();
            return;
        }
        boolean countOk = matchCount >= cfg.matchCount;
        logDate();
        boolean ipvOk = state.getScore() >= cfg.ipv;
        // Both thresholds must hold; e.g. score 120 against ipv 100 and 2 matches against a
        // required 2 turns sampling off.
        if (ipvOk && countOk) {
            updateBudget();
            bumpRetry();
            if (cfg.hasOverride) {
                logDate();
                updateBudget();
            }
            state.setEnabled(false);
            updateSlot();
            updated = true;
        }
        buildWeights();
        // Saved only when the caller passed true or sampling was just turned off.
        if (updated) {
            saveState();
        }
    }

    public final void scheduleRefresh() {
        logDate();
        checkAndRefresh();
        // The chain ends once sampling is off; checks are 15 × 60 × 1000 = 900000 ms apart.
        if (canRefresh()) {
            updateBudget();
            this.context.scheduleDelayed(this::logAndSchedule, 15 * 60 * 1000L);
        }
    }

    public final void countFailures() {
        // From 0 this stays 0 and is then set to 50. The loop counts 50 down to 46, so rounds is 5
        // and failCount ends at 44, and the next call repeats this path.
        int counter = failCount != 0 ? failCount + 1 : 0;
        this.failCount = counter;
        int rounds = 0;
        if (failCount >= 100) {
            this.failCount = 10;
            while (failCount-- > 5) {
                rounds++;
            }
        } else {
            this.failCount = 50;
            while (failCount-- > 45) {
                rounds++;
            }
        }
        Logger2.logInt(rounds);
    }

    private void logAndSchedule() {
        logDate();
        scheduleRefresh();
    }

    private void updateAndSchedule() {
        updateBudget();
        scheduleRefresh();
    }

    /**
     * A full-screen ad was shown: one more impression towards ECPM_IPV, while sampling is on.
     */
    @Override
    public void refreshEcpm() {
        updateSlot();
        // Each impression adds 1 to score, the value evaluateConfig compares with ipv.
        context.post(() -> {
            initState();
            if (canRefresh()) {
                state.score++;
                saveState();
            }
        });
    }

    /**
     * A full-screen ad paid th.time micros for one impression, which is an eCPM of th.time / 1000
     * (currency per thousand impressions); kept as a sample while sampling is on.
     */
    @Override
    public void onAdLoaded(@NonNull TimeHolder th) {
        updateBudget();
        // Computed before posting and captured by the task; e.g. time 4200 stores a sample of 4.2.
        final double ecpm = th.time / 1000.0;
        context.post(() -> {
            initState();
            if (canRefresh()) {
                state.getSamples().add(ecpm);
                saveState();
            }
        });
    }

    public final boolean canRefresh() {
        updateBudget();
        // The persisted enabled flag gates every change and the rescheduling; nothing in this
        // class sets it back to true.
        return state.isEnabled();
    }

    public final void saveState() {
        bumpRetry();
        // Writes the whole state under the same key initState reads, replacing the previous
        // record.
        context.getStorage().putBytes("s7zNvbA", state.toBytes());
    }
}
