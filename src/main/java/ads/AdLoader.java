/*
 * Requests, picks and renders ads for one Activity, which is held through a weak reference, while
 * store lookups use only the application context. Fluent setters record request settings that
 * buildRequest, loadAd and inflateInto copy into request builders before handing them to the
 * AdLoaderApi from getAdStore. pickPlacement chooses a unit id by asking the store which
 * candidates are loaded and of matching ad type. Store callbacks come back through the static
 * dispatch helpers into notifyListener, notifyCompletion and showAd, which return early when
 * isActive reports the activity gone, destroyed or finishing. Many methods also call helpers that
 * only update scratch counters on the instance and write to Logger2.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import app.log.Logger2;
import app.ads.loader.AdLoadTracker;
import render.Renderer;
import render.RendererBuilder;
import ads.report.AdError2;
import report.AdRequestBuilder;
import report.BaseAdListener;
import report.ReviewPromptDialog;

public class AdLoader {
    /**
     * Read and rewritten by computeSteps; it starts at 0.
     */
    public int step;

    /**
     * Read only by logRadius.
     */
    public static float scale;

    /**
     * Bounds the loop in logDebug, clamped to at most 3 iterations; zero or negative means none.
     */
    public static int retryLimit;

    /**
     * Request settings from the fluent setters; adType and placement go into the AdRequestBuilder
     * paths, groupId only into buildRequest, and priority only into showAd.
     */
    public int adType = 0;
    public String placement = null;
    public int priority = 0;
    public int slotIndex = 0;
    public int tagId = 0;
    public int groupId = 0;

    /**
     * Application context passed to AdManager.getInstance, so the store lookup does not take the
     * Activity itself.
     */
    public final Context appContext;
    /**
     * Weak so the loader does not keep the activity alive; get() can return null, which isActive
     * treats as inactive and the builders receive as their activity.
     */
    public final WeakReference<Activity> activityRef;
    public AdListener listener;
    /**
     * Scratch values each owned by one helper method that reads and rewrites it; no request logic
     * depends on them.
     */
    public long colorSum;
    public long seed;
    public int jitter;
    public int loopCount;
    public long flags;
    public int pollCount;
    public long deadline;
    public byte level;
    public int adWidth;
    public int attempts;
    public Map<Integer, Integer> weights;

    /**
     * The activity must be non-null because its application context is taken here.
     */
    public AdLoader(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Logs the fixed text once after the bounded loop.
     */
    public static void logDebug() {
        final String text = "name is good";
        final int limit = retryLimit > 3 ? 3 : retryLimit;
        for (int i = 0; i < limit; i++) {
            text.replace('a', 'X');
        }
        Logger2.log(text);
    }

    /**
     * Example: scale 6 is above 5.68, giving 12; scale 2 gives 82.
     */
    public static void logRadius() {
        float v = scale;
        float newRadius;
        if (v > 5.68) {
            newRadius = v * 2.0f;
        } else {
            newRadius = v + 80.0f;
        }
        Logger2.log("newRadius:" + newRadius);
    }

    /**
     * Shrinks loopCount in place by dividing it by 523, so repeated calls drive it to zero;
     * loopCount 1046 becomes 2 and logs true, 522 becomes 0 and logs false, and 0 or negative
     * returns without logging.
     */
    public final void logContains() {
        boolean contain = false;
        int n = loopCount << 1;
        if (n <= 0) {
            return;
        }
        loopCount = loopCount / 523;
        if (loopCount > 5) {
            return;
        }
        for (int i = 0; i < loopCount; i++) {
            if (i < 2) {
                contain = true;
            }
        }
        Logger2.log("contain:" + contain);
    }

    /**
     * Static entry points that let the anonymous store listeners call back into the loader through
     * AdLoader.this.
     */
    public static void dispatchClick(AdLoader loader) {
        logDebug();
        loader.notifyListener();
    }

    /**
     * Returns the raw weak reference; callers cast get() and must cope with null once the activity
     * is collected.
     */
    public static WeakReference getActivityRef(AdLoader loader) {
        logRadius();
        return loader.activityRef;
    }

    public static void requestNextAd(AdLoader loader, String adUnitId) {
        logDebug();
        loader.showAd(adUnitId);
    }

    public static void dispatchClose(AdLoader loader, boolean loadNext) {
        logDebug();
        loader.notifyCompletion(loadNext);
    }

    /**
     * Returns this so setters can be chained.
     */
    public AdLoader setListener(AdListener listener) {
        this.listener = listener;
        computeWidth();
        return this;
    }

    /**
     * Calls refresh only while the activity is alive and a listener is set; otherwise nothing
     * reaches the listener.
     */
    public final void notifyListener() {
        computeWidth();
        if (!isActive()) {
            checkHit();
            return;
        }
        if (listener != null) {
            listener.refresh();
        }
        logContains();
    }

    public AdLoader setTagId(int tagId) {
        this.tagId = tagId;
        logDate();
        return this;
    }

    /**
     * Drops the request when the activity is gone; otherwise weight(priority) is applied after
     * buildRequest has already applied weight(groupId).
     */
    public final void showAd(String adUnitId) {
        if (!isActive()) {
            logDate();
            return;
        }
        waitBriefly();
        getAdStore().requestAd(buildRequest(adUnitId).weight(priority).build());
    }

    /**
     * Builder calls run in order weight(groupId), slot, tag, adUnit, activity; the activity may be
     * null if it was collected.
     */
    public ReviewPromptDialog buildRequest(String adUnitId) {
        ReviewPromptDialog dialog = new ReviewPromptDialog();
        int w = this.groupId;
        logDate();
        ReviewPromptDialog dialog1 = dialog;
        ReviewPromptDialog dialog2 = dialog1.weight(w);

        ReviewPromptDialog dialog3;
        int i = this.slotIndex;
        waitBriefly();
        ReviewPromptDialog dialog4 = dialog2.slot(i);
        dialog3 = dialog4;
        int t = this.tagId;
        dialog3 = dialog3.tag(t);

        pickRandomDelay();
        ReviewPromptDialog dialog5 = dialog3.adUnit(adUnitId);
        dialog3 = dialog5;
        Reference ref = activityRef;
        logColors();
        return dialog3.activity(((Activity) ref.get()));
    }

    public AdLoader setAdType(int adType) {
        this.adType = adType;
        waitBriefly();
        return this;
    }

    /**
     * Forwards loadNext to the listener's onClosed only while the activity is alive.
     */
    public final void notifyCompletion(boolean loadNext) {
        updateCounter();
        if (!isActive()) {
            sumWeights();
            return;
        }
        if (listener != null) {
            listener.onClosed(loadNext);
        }
        waitBriefly();
    }

    /**
     * attempts * 4069 is multiplied in int before widening, so large attempts wraps around; with
     * attempts 0 the first branch logs year-month-day, and Calendar.MONTH is zero-based, so
     * January prints as 0.
     */
    public final void logDate() {
        int attempts = this.attempts;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        long duration = attempts * 4069;
        if (duration < System.currentTimeMillis()) {
            String date = String.format("%d-%d-%d", year, month, day);
            Logger2.log(date);
        } else {
            String date1 = String.format("%d", new Date().getTime());
            Logger2.log(date1);
        }
    }

    /**
     * Does not block: deadline becomes now plus 1000 ms, and because the current time far exceeds
     * 4096 the method returns at once; the countdown loop only runs for tiny clock values.
     */
    public final void waitBriefly() {
        deadline = System.currentTimeMillis() + 1_000L;
        if (deadline > 4096) {
            return;
        }
        for (int i = 5; i > 0; i--) {
            if (deadline == 0) {
                break;
            }
            deadline--;
        }
    }

    /**
     * The RED entry adds 10, so each call raises colorSum by 10; for example 0 becomes 10.
     */
    public final void logColors() {
        long value = this.colorSum;
        Vector<Integer> vector = new Vector<>();
        vector.add(Color.RED);
        vector.add(Color.YELLOW);
        vector.add(Color.LTGRAY);
        vector.add(Color.BLUE);
        for (int color : vector) {
            if (color == Color.RED) {
                value += 10;
            } else if (color == Color.RED) {
                value += 20;
            }
        }
        colorSum = value;
        Logger2.log("value:" + value);
    }

    public AdLoader setPlacement(String placement) {
        this.placement = placement;
        logContains();
        return this;
    }

    public AdLoader setSlotIndex(int index) {
        waitBriefly();
        this.slotIndex = index;
        return this;
    }

    /**
     * A null list is ignored; each id goes to loadPlacement, which skips null ids, and
     * updateCounter runs once after the loop.
     */
    public void loadPlacements(List<String> ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            computeWidth();
            loadPlacement(id);
            logColors();
        }
        updateCounter();
    }

    public AdLoader setGroupId(int groupId) {
        pickRandomDelay();
        this.groupId = groupId;
        return this;
    }

    public AdLoader setPriority(int priority) {
        checkHit();
        this.priority = priority;
        return this;
    }

    /**
     * Works out to seed * 30 - 260: from seed 0 the steps give 10, -10, -300, then -260.
     */
    public final void updateCounter() {
        long counter = seed;
        int[] colors = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            if (color == Color.RED) {
                counter += 10;
            } else if (color == Color.WHITE) {
                counter -= 20;
            } else if (color == Color.CYAN) {
                counter *= 30;
            } else if (color == Color.LTGRAY) {
                counter += 40;
            }
        }
        seed = counter;
    }

    /**
     * Requests the three units in list order through loadPlacements, with no priority weight.
     */
    public void preloadAll() {
        updateFlags();
        List<String> list = new ArrayList<>();
        list.add("s_adid_interstitial_h");
        list.add("s_adid_interstitial");
        list.add("s_adid_native");
        waitBriefly();
        loadPlacements(list);
        computeSteps();
    }

    /**
     * Both branches count five decrements, so i is always 5; step ends at 44 after the else branch
     * (from 0 or 45) or at 4 after the first branch, which needs step at 100 or more.
     */
    public final void computeSteps() {
        if (step != 0) {
            step += 1;
        }
        int i = 0;
        if (step >= 100) {
            step = 10;
            while (step-- > 5) {
                i += 1;
            }
        } else {
            step = 50;
            while (step-- > 45) {
                i += 1;
            }
        }

        Logger2.logValue(i);
    }

    /**
     * Unlike showAd, no isActive check and no priority weight: only buildRequest's groupId weight
     * applies.
     */
    public void loadPlacement(String placement) {
        if (placement == null) {
            return;
        }
        sumWeights();
        getAdStore().requestAd(buildRequest(placement).build());
        waitBriefly();
    }

    /**
     * jitter is 10 to 29; delay ends as i * jitter for the largest i up to 4 whose i + 1 divides
     * jitter. Example jitter 12: 4 divides it, giving 36; jitter 13 leaves only i 0, so 100 is
     * logged.
     */
    public final void pickRandomDelay() {
        jitter = new Random().nextInt(20) + 10;
        int delay = 0;
        for (int i = 0; i < 5; i++) {
            int count = jitter;
            if (count % (i + 1) == 0) {
                delay = i * count;
            }
        }
        Logger2.logValue(delay > 0 ? delay : 100);
    }

    /**
     * Consent selects the open unit directly; without it pickPlacement may substitute a loaded
     * interstitial or open unit. The listener is added to the store with addAdListener.
     */
    public void loadAd(boolean consentGranted) {
        String openPlacement;
        if (consentGranted) {
            openPlacement = getOpenPlacement();
        } else {
            openPlacement = getInterstitialPlacement();
        }

        logColors();
        String adId = openPlacement;
        AdRequestBuilder builder = new AdRequestBuilder().adType(adType);
        logContains();

        builder = builder.adId(adId);
        int slot = slotIndex;
        sumWeights();
        builder = builder.slot(slot).tag(tagId);

        String placement = this.placement;
        waitBriefly();
        builder = builder.placement(placement);

        Reference ref = activityRef;
        computeWidth();

        builder = builder.activity(((Activity) ref.get())).listener(new BaseAdListener() {
            // Rewritten by updateScore.
            public long score;

            @Override
            public void onDisplayed(@NonNull AdLoadTracker load) {
                // After a display, asks showAd for the same unit id again.
                requestNextAd(AdLoader.this, load.getUnitId());
                markDone();
            }

            @Override
            public void onError(@NonNull AdLoadTracker load, @NonNull AdError2 error) {
                // An error closes with loadNext false, then still re-requests the same unit.
                updateScore();
                dispatchClose(AdLoader.this, false);
                requestNextAd(AdLoader.this, load.getUnitId());
                markDone();
            }

            // First call sets 1006 and later calls set 16777216; the list never holds "fruit", so
            // the multiply branch does not run.
            public final void updateScore() {
                if (score == 0) {
                    score = 1006;
                } else {
                    score = (long) 0x1_0000_00;
                }
                List<String> list = new LinkedList<>();
                list.add("apple");
                list.add("orange");
                list.add("banana");
                list.add("pear");
                if (list.isEmpty()) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    boolean isFruit = list.contains("fruit");
                    if (isFruit) {
                        score *= 5096;
                        break;
                    }
                }
                list.clear();
            }

            public final void markDone() {
            }

            @Override
            public void onClosed(@NonNull AdLoadTracker load) {
                // A normal close passes loadNext true to the listener.
                dispatchClose(AdLoader.this, true);
                markDone();
            }

            @Override
            public void onClicked(@NonNull AdLoadTracker load) {
                // A click reaches the listener's refresh through notifyListener.
                updateScore();
                dispatchClick(AdLoader.this);
            }
        });
        getAdStore().addAdListener(builder.build());
        logColors();
    }

    /**
     * Always ends at 10000: the first call goes 200 to 12 to 10000, later calls go 100 to 12 to
     * 10000, and 10000 is logged each time.
     */
    public final void computeWidth() {
        Point point = new Point(200, 100);
        if (adWidth == 0) {
            adWidth = point.x;
        } else {
            adWidth = point.y;
        }
        if (adWidth > 1200) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            adWidth = i + 10;
        }
        if (adWidth < 2000) {
            adWidth = 10_000;
        }
        Logger2.logValue(adWidth);
    }

    /**
     * result[0] is only written inside onDisplayed. The return value is non-null only if that
     * callback runs before setAdListener returns; a later load still shows the unit but this
     * method has already returned null.
     */
    @Nullable
    public InflatedAd inflateInto(@NonNull ViewGroup container) {
        // A one-element array lets the anonymous listener store its result, since it can only
        // capture effectively final locals.
        InflatedAd[] result = new InflatedAd[1];
        updateCounter();
        AdRequestBuilder builder = new AdRequestBuilder().adType(adType);
        updateFlags();

        builder = builder.adId(getNativePlacement()).slot(slotIndex).tag(tagId);

        String placement = this.placement;
        waitBriefly();
        builder = builder.placement(placement);

        // May pass null when the activity has been collected.
        AdRequestBuilder adRequestBuilder = builder.activity(activityRef.get());
        BaseAdListener listener = new BaseAdListener() {
            public int depth;
            public long total;

            @Override
            public void onDisplayed(@NonNull AdLoadTracker load) {
                // The cast context is null if the activity was collected before the callback.
                RendererBuilder rendererBuilder = new RendererBuilder((Context) getActivityRef(AdLoader.this).get(), load);
                Renderer renderer = rendererBuilder.build();
                View view = null;

                if (renderer != null) {
                    View rendered = renderer.createView(container);
                    view = rendered;
                }
                logContains();
                // A created view hands the renderer to InflatedAd, whose release must be called by
                // the owner.
                if (view != null) {
                    result[0] = new InflatedAd(view, renderer);
                } else {
                    // A renderer that produced no view is destroyed here so it is not left alive.
                    logContains();
                    if (renderer != null) {
                        tallyColors();
                        renderer.destroy();
                    }
                }
                logContains();
                requestNextAd(AdLoader.this, load.getUnitId());
            }

            // Same arithmetic as the outer logContains, applied to depth, which starts at 0, so n
            // <= 0 returns before logging.
            public final void logContains() {
                boolean contain = false;
                int n = depth << 1;
                if (n <= 0) {
                    return;
                }
                depth = depth / 523;
                if (depth > 5) {
                    return;
                }
                for (int i = 0; i < depth; i++) {
                    if (i < 2) {
                        contain = true;
                    }
                }
                Logger2.log("contain:" + contain);
            }

            @Override
            public void onError(@NonNull AdLoadTracker load, @NonNull AdError2 error) {
                logContains();
                dispatchClose(AdLoader.this, false);
                requestNextAd(AdLoader.this, load.getUnitId());
                logContains();
            }

            // Works out to total * 30 - 260 on each call; from 0 this gives -260.
            public final void tallyColors() {
                long total = this.total;
                int[] colors = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
                for (int i = 0; i < 4; i++) {
                    int color = colors[i];
                    if (color == Color.RED) {
                        total += 10;
                    } else if (color == Color.WHITE) {
                        total -= 20;
                    } else if (color == Color.CYAN) {
                        total *= 30;
                    } else if (color == Color.LTGRAY) {
                        total += 40;
                    }
                }
                this.total = total;
            }

            @Override
            public void onClosed(@NonNull AdLoadTracker load) {
                tallyColors();
                dispatchClose(AdLoader.this, true);
            }

            @Override
            public void onClicked(@NonNull AdLoadTracker load) {
                logContains();
            }
        };

        AdRequestBuilder builder2 = adRequestBuilder;
        adjustPollCount();
        builder2 = builder2.listener(listener);

        checkHit();
        // Registered with setAdListener, where loadAd uses addAdListener.
        getAdStore().setAdListener(builder2.build());
        updateCounter();
        return result[0];
    }

    /**
     * The only candidate equals the preferred id, so pickPlacement returns "s_adid_native" in
     * every case.
     */
    public String getNativePlacement() {
        sumWeights();
        waitBriefly();
        List<String> list = Collections.singletonList("s_adid_native");
        pickRandomDelay();
        return pickPlacement("s_adid_native", list);
    }

    /**
     * May return the _h interstitial or the open unit when it is loaded and shares the
     * interstitial's ad type.
     */
    public String getInterstitialPlacement() {
        computeSteps();

        List<String> list = Arrays.asList(
                "s_adid_interstitial_h",
                "s_adid_interstitial",
                "s_adid_open"
        );
        logColors();
        return pickPlacement("s_adid_interstitial",
                list);
    }

    public String getOpenPlacement() {
        logContains();
        return "s_adid_open";
    }

    /**
     * Null, destroyed and finishing activities all count as inactive.
     */
    public final boolean isActive() {
        checkHit();
        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        return !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Synchronized because it replaces the shared weights map; the values 0, 10, 20 and 30 sum to
     * 60 in any iteration order, so the break never fires and 60 is logged.
     */
    public final synchronized void sumWeights() {
        weights = new HashMap<>();
        int sum = 0;
        for (int i = 0; i < 4; i++) {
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
        Logger2.logValue(sum);
    }

    /**
     * When canShowAd(preferred) is false the preferred id is returned untouched. Otherwise
     * candidates are walked in list order and the first loaded one is returned, provided it is the
     * preferred id or has the same ad type. Example: _h not loaded and the plain interstitial
     * loaded gives the plain interstitial; with no match the preferred id is returned.
     */
    public final String pickPlacement(String preferred, List<String> candidates) {
        logColors();

        AdLoaderApi manager = getAdStore();

        if (!manager.canShowAd(preferred)) {
            return preferred;
        }

        for (String candidate : candidates) {
            updateCounter();
            if (!manager.isAdLoaded(candidate)) {
                continue;
            }

            if (!preferred.equals(candidate)) {
                if (manager.getAdType(preferred) != manager.getAdType(candidate)) {
                    waitBriefly();
                    continue;
                }
            }
            sumWeights();
            return candidate;
        }

        computeWidth();
        return preferred;
    }

    /**
     * Looked up on every call rather than cached.
     */
    public AdLoaderApi getAdStore() {
        checkHit();
        return AdManager.getInstance(appContext);
    }

    /**
     * From 0 the count becomes 100, then 102; i * i + 1 is only 1 or 2, so the log inside the loop
     * runs only when pollCount reaches 1 or 2 after the increment.
     */
    public final void adjustPollCount() {
        int count = this.pollCount;
        if (count <= 0) {
            count += 100;
            this.pollCount = count;
        }
        if (pollCount >= 20) {
            pollCount += 2;
            for (int i = 0; i < 2; i++) {
                int current = pollCount;
                if (i * i + 1 == current) {
                    current += 500;
                    Logger2.logValue(current);
                }
            }
        }
    }

    /**
     * First call sets 1006 and later calls set 16777216; the list never holds "fruit", so no
     * multiplication happens.
     */
    public final void updateFlags() {
        if (flags == 0) {
            flags = 1006;
        } else {
            flags = 16777216L;
        }
        List<String> fruit = new LinkedList<>();
        fruit.add("apple");
        fruit.add("orange");
        fruit.add("banana");
        fruit.add("pear");
        if (fruit.isEmpty()) {
            return;
        }
        for (int j = 0; j < fruit.size(); j++) {
            boolean hasFruit = fruit.contains("fruit");
            if (hasFruit) {
                flags *= 5096;
                break;
            }
        }
        fruit.clear();
    }

    /**
     * A zero or negative level is divided by 16, for example -32 to -2; a byte never exceeds 255,
     * and hit is true only when level is at least 102, decided at i 0.
     */
    public final void checkHit() {
        byte level = this.level;
        if (level <= 0) {
            this.level = (byte) (level / 16);
        }
        if (this.level > 255) {
            return;
        }
        boolean hit = false;
        for (int i = 0; i < 12; i++) {
            hit = this.level - (i + 1) > 100;
            if (hit) {
                break;
            }
        }
        Logger2.log("hit:" + hit);
    }

    /**
     * Subclasses receive notifyCompletion's loadNext flag in onClosed; refresh runs on clicks.
     */
    public abstract static class AdListener {
        public long accumulated;

        public void refresh() {
            tallyColors();
        }

        public abstract void onClosed(boolean load);

        /**
         * Adds 10 per call for the RED entry and logs the new total.
         */
        public final void tallyColors() {
            long total = accumulated;
            Vector<Integer> vector = new Vector<Integer>();
            vector.add(Color.RED);
            vector.add(Color.YELLOW);
            vector.add(Color.LTGRAY);
            vector.add(Color.BLUE);
            for (int color : vector) {
                if (color == Color.RED) {
                    total += 10;
                } else if (color == Color.RED) {
                    total += 20;
                }
            }
            accumulated = total;
            Logger2.log("value:" + total);
        }
    }

    /**
     * Owns a rendered native view and its renderer until release.
     */
    public static class InflatedAd {
        public int retries;
        public View view;
        public Renderer renderer;

        public InflatedAd(@NonNull View view, @NonNull Renderer renderer) {
            this.view = view;
            this.renderer = renderer;
        }

        /**
         * Nulls the renderer after destroying it, so a second release skips destroy.
         */
        public void release() {
            pickRetries();
            if (renderer != null) {
                pickRetries();
                renderer.destroy();
                pickRetries();
                renderer = null;
            }
            view = null;
        }

        /**
         * Same arithmetic as pickRandomDelay, storing the random 10 to 29 value in retries.
         */
        public final void pickRetries() {
            this.retries = new Random().nextInt(20) + 10;
            int delay = 0;
            for (int i = 0; i < 5; i++) {
                int count = this.retries;
                if (count % (i + 1) == 0) {
                    delay = i * count;
                }
            }
            Logger2.logValue(delay > 0 ? delay : 100);
        }
    }
}
