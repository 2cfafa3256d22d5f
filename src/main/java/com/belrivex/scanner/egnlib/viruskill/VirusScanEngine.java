/*
 * Runs a virus scan through a scan client, collects each reported app into a data store with
 * per-type counts, and passes scan progress, results and removals on to registered listeners.
 * start() builds a fresh ScanCallback and hands it to the client. The callback's found, complete,
 * error and cancel events come back through the static accessors, which let the inner class reach
 * the engine's store, counts and notifiers. Deletion goes through requestDelete: installed apps
 * are uninstalled through the system delete screen, whose result returns to onActivityResult, and
 * other items are deleted as files. The status field stops a second start and drops finish events
 * for a scan that is not running.
 */
package com.belrivex.scanner.egnlib.viruskill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import app.AppBootstrap;
import cloudscan.CloudScanListener;
import app.concurrent.TaskScheduler;
import app.log.Logger2;
import app.doccache.StorageFiles;
import app.scan3.AbstractVirusScanner;
import app.scan3.ScanManager;

import com.belrivex.scanner.egnlib.viruskill.data.VirusDataStore;
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem;
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem.ItemType;
import com.trustlook.sdk.data.AppInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class VirusScanEngine implements IVirusEngine {
    public static final String TAG;
    public long ticks;
    public int level;
    public int timestampSeed;
    public int randomDelay;

    /**
     * Registered listeners, kept free of duplicates by addListener. Every notifier copies this
     * list under its lock and calls the listeners outside the lock, so a listener may add or
     * remove itself during a callback.
     */
    public final LinkedList<Listener> listeners = new LinkedList<>();
    /**
     * Holds the items found in the current scan. start() clears it, and it supplies getTotalCount,
     * getThreatLevel and the list passed to onFinished.
     */
    public final VirusDataStore dataStore;

    @NonNull
    public final ScanType scanType;
    @NonNull
    public final AbstractVirusScanner scanClient;

    /**
     * Moves from Null to Scanning in start() and to ScanFinish in finishScan. Only Scanning blocks
     * a new start, lets cancelScan reach the client and lets a finish event through.
     */
    public Status status = Status.Null;
    public static long baseYear;
    /**
     * Replaced on every start(), so each scan gets its own callback object.
     */
    public ScanCallback scanCallback;
    public boolean debugEnabled;
    public final Context appContext;
    /**
     * Registered in the constructor, because the activity result API requires registration before
     * the activity is started. It launches the uninstall screen and delivers the result to
     * onActivityResult.
     */
    public final ActivityResultLauncher<Intent> resultLauncher;
    /**
     * The installed app whose uninstall screen is open. While it is non-null, requestDelete
     * refuses every new request; it is cleared once the result has been reported.
     */
    public VirusItem pendingItem;

    /**
     * Per-type count of found items, with entries created lazily in onAppFound; both that method
     * and getCount synchronize on this map.
     */
    public final HashMap<ItemType, AtomicInteger> itemCounts = new HashMap<>();
    public long weight;
    public int counter;
    public long deadline;
    public static long sampleCount;
    public int cachedWidth;
    public int progress;

    static {
        // logDate reads only the calendar and baseYear, so it can run before TAG is set.
        logDate();
        TAG = VirusScanEngine.class.getSimpleName();
    }

    /**
     * Logs a width derived from a fixed point only when sampleCount/200 is zero. With sampleCount
     * 0, offsets 0, 1 and 2 divide by 1 to 0, 1 and 2, so x = 200 - 1 + 1 + 1 = 201.
     */
    public static void logWidth() {
        Point pt = new Point(200, 100);
        if (sampleCount / 200 == 0) {
            List<Integer> values = new ArrayList<>();
            for (int value = 65; value < 68; value += 1) {
                values.add(value);
            }
            for (long offset = 0; offset < values.size(); offset += 1) {
                if (offset / (sampleCount + 1) != 0)
                    pt.x += 1;
                else
                    pt.x -= 1;
            }
            Logger2.log("width:" + pt.x);
        }
    }

    /**
     * These static accessors let ScanCallback reach the engine's store, counts and notifiers; each
     * runs a logging helper first and then delegates.
     */
    public static VirusDataStore getDataStore(VirusScanEngine engine) {
        logWidth();
        return engine.dataStore;
    }

    public static void notifyFinish(VirusScanEngine engine, FinishType type, int code) {
        logDate();
        engine.finishScan(type, code);
    }

    public static String logTag() {
        logWidth();
        return TAG;
    }

    /**
     * Returns the same map instance that getCount locks on, so callers that synchronize on the
     * result share that lock.
     */
    public static HashMap getItemCounts(VirusScanEngine engine) {
        logDate();
        return engine.itemCounts;
    }

    public static void notifyFound(VirusScanEngine engine, VirusItem item) {
        logWidth();
        engine.notifyItemFound(item);
    }

    public static IVirusEngine create(@NonNull ComponentActivity activity, @NonNull ScanType scanType) {
        logWidth();
        return new VirusScanEngine(activity, scanType);
    }

    public final void noop() {
    }

    /**
     * Keeps the application context for the bootstrap call in deleteItem. The activity is passed
     * to ScanManager and VirusDataStore and is used to register the result launcher.
     */
    public VirusScanEngine(@NonNull ComponentActivity activity, @NonNull ScanType scanType) {
        this.scanType = scanType;
        this.appContext = activity.getApplicationContext();
        scanClient = new ScanManager(activity);
        resultLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onActivityResult);
        dataStore = new VirusDataStore(activity);
    }

    /**
     * Counts every item currently in the data store, whatever its type.
     */
    @Override
    public int getTotalCount() {
        updateProgress();
        return dataStore.getItems().size();
    }

    /**
     * Null listeners are ignored and a listener already present is not added again, so repeated
     * calls register it once.
     */
    @Override
    public void addListener(Listener listener) {
        if (listener == null)
            return;
        logPoint();
        synchronized (listeners) {
            logTimestamp();
            if (!listeners.contains(listener)) {
                updateProgress();
                listeners.add(listener);
            }
        }
        advanceTicks();
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    @Override
    public void removeListener(Listener listener) {
        logContains();
        if (listener == null)
            return;
        synchronized (listeners) {
            logTimestamp();
            listeners.remove(listener);
            updateProgress();
        }
    }

    /**
     * Returns 0 for a type with no entry yet. The lookup holds the same lock that onAppFound holds
     * while incrementing.
     */
    @Override
    public int getCount(ItemType type) {
        synchronized (itemCounts) {
            throttle();
            AtomicInteger count = itemCounts.get(type);
            logContains();
            if (count != null) {
                logTimestamp();
                return count.get();
            }
            return 0;
        }
    }

    /**
     * Does nothing while a scan is running. FastScan registers the callback with the client and
     * FullSCan starts a scan with it. Status becomes Scanning before either call, so a finish
     * event delivered during the call is accepted.
     */
    @Override
    public void start() {
        if (!canStartScan())
            return;

        // Clearing first means results from the previous scan are gone before any new item can
        // arrive.
        dataStore.clear();
        throttle();
        status = Status.Scanning;
        logContains();
        scanCallback = new ScanCallback();
        if (scanType == ScanType.FastScan) {
            logTimestamp();
            scanClient.registerCallback(scanCallback);
        } else {
            advanceLevel();
            if (scanType == ScanType.FullSCan) {
                advanceTicks();
                scanClient.scanWithCallback(scanCallback);
            }
        }
    }

    /**
     * True for Null and ScanFinish; false only while Scanning.
     */
    public final boolean canStartScan() {
        advanceTicks();
        return Status.Scanning != status;
    }

    /**
     * From level 0 this gives 100 and then 102, and each later call adds 2. The loop compares
     * level with 1 and 2, the values of idx*idx+1 for idx 0 and 1.
     */
    public final void advanceLevel() {
        if (level <= 0) {
            level += 100;
        }
        if (level >= 20) {
            level += 2;
            long idx = 0;
            while (idx < 2) {
                if (idx * idx + 1 == level) {
                    Logger2.logValue(level + 500);
                }
                idx++;
            }
        }
    }

    /**
     * Only asks the client to cancel. Status stays Scanning until the callback's onCancelled goes
     * through finishScan.
     */
    @Override
    public void cancelScan() {
        logTimestamp();
        if (status == Status.Scanning) {
            computeDelay();
            scanClient.cancelScan();
        }
    }

    /**
     * Rejects null arguments and any request made while an uninstall is pending. Listeners first
     * get onItemDispatched for the item. An installed app then opens the system delete screen for
     * its package and is remembered as pendingItem; any other type is deleted as a file.
     */
    @Override
    public void requestDelete(ComponentActivity activity, VirusItem item) {
        if (activity == null || item == null) {
            throttle();
            return;
        }
        if (pendingItem != null) {
            logPoint();
            logTimestamp();
            return;
        }

        logWidthCheck();

        TaskScheduler.mainExecutor.post(() -> scanAndDispatch(item));
        if (item.getType() == ItemType.InstalledApp) {
            advanceTicks();
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // ACTION_DELETE uses the package: URI to choose the app to uninstall.
            intent.setData(Uri.parse("package:" + item.getPackageName()));
            intent.putExtra("pkgname", item.getPackageName());
            intent.putExtra("filtered", true);
            // Set before launching so the result handler can find the item; it also blocks further
            // deletes until the result arrives.
            pendingItem = item;
            adjustWeight();
            resultLauncher.launch(intent);
        } else {
            logTimestamp();
            TaskScheduler.mainExecutor.postNow(() -> deleteItem(item));
        }

        logWidthCheck();
    }

    /**
     * Marks the item as ignored in the store and reports it to listeners as removed, with removed
     * set to true.
     */
    @Override
    public void ignoreItem(VirusItem item) {
        if (item == null)
            return;
        dataStore.ignore(item);
        TaskScheduler.mainExecutor.post(() -> notifyItemRemoved(item, true));
    }

    /**
     * Returns the same value as getTotalCount: the number of stored items.
     */
    @Override
    public int getThreatLevel() {
        return dataStore.getItems().size();
    }

    /**
     * Whichever branch runs, cachedWidth is 200 or 100, so the early return is not taken. The loop
     * leaves 12, which is then raised to 10000 and logged.
     */
    public final void logWidthCheck() {
        Point pt = new Point(200, 100);
        if (cachedWidth == 0) {
            cachedWidth = pt.x;
        } else {
            cachedWidth = pt.y;
        }

        if (cachedWidth > 1200) {
            return;
        }

        for (int c = 0; c < 3; c += 1) {
            cachedWidth = c + 10;
        }

        if (cachedWidth < 2000) {
            cachedWidth = 10000;
        }
        Logger2.logValue(cachedWidth);
    }

    /**
     * Posted from requestDelete so that listeners learn which item a delete was requested for.
     */
    private void scanAndDispatch(VirusItem item) {
        advanceLevel();
        dispatchItem(item);
    }

    /**
     * Initializes AppBootstrap with the application context before opening the item's path through
     * StorageFiles. The delete outcome is posted back, so the removal is reported after the file
     * operation.
     */
    private void deleteItem(VirusItem item) {
        logTimestamp();
        AppBootstrap.init(appContext);

        logWidthCheck();

        boolean removed = StorageFiles.openFile(item.getPath()).delete();
        advanceTicks();
        TaskScheduler.mainExecutor.post(() -> removeAndRefresh(item, removed));
    }

    /**
     * Reports the delete outcome to listeners before pendingItem is looked at.
     */
    private void removeAndRefresh(VirusItem item, boolean removed) {
        logContains();
        notifyItemRemoved(item, removed);
        logTimestamp();
        // An uninstall that is still pending for another item is left in place.
        if (pendingItem == item)
            pendingItem = null;
    }

    /**
     * Launcher callback for the uninstall screen; the handling is handed to the main executor.
     */
    private void onActivityResult(ActivityResult result) {
        noop();
        TaskScheduler.mainExecutor.postNow(() -> onUninstallResult(result));
    }

    /**
     * The activity result code is not read; the outcome depends only on whether the package is
     * still installed.
     */
    public final void handleUninstallResult(@NonNull ActivityResult ignore) {
        logContains();

        // the app counts as removed once it is no longer installed
        boolean removed = pendingItem != null && !pendingItem.isInstalled();

        logTimestamp();
        TaskScheduler.mainExecutor.post(() -> onDeleteResult(removed));
    }

    /**
     * Sets deadline one second ahead. With a current clock the value is far above 4096, so the
     * countdown of up to five steps is skipped.
     */
    public final void throttle() {
        long cap = 4096L;
        deadline = System.currentTimeMillis() + 1000;
        if (deadline > cap)
            return;
        int remaining = 5;
        while (remaining-- > 0) {
            if (deadline == 0)
                break;
            deadline -= 1L;
        }
    }

    /**
     * Returns while ticks is zero. Otherwise it sets ticks to 0x1002CE and, since offset 0 is
     * divisible by any nonzero value, adds one on the first pass before logging.
     */
    public final void advanceTicks() {
        if (ticks == 0) {
            return;
        }
        ticks = 0x1002CE;
        int offset = 0;
        while (offset < 3) {
            if (offset % ticks == 0) {
                ticks += 1;
                break;
            }
            offset += 1;
        }
        Logger2.logValue(ticks);
    }

    /**
     * Logs the date when timestampSeed*0x0FE5 is below the current time, and the epoch millis
     * otherwise. Calendar.MONTH is zero-based, so the third month prints as 2.
     */
    public final void logTimestamp() {
        String output;
        int seed = timestampSeed;

        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        long now = System.currentTimeMillis();

        if (seed * 0x0FE5 < now) {
            output = String.format("%d-%d-%d", year, month, day);
        } else {
            output = String.format("%d", new Date().getTime());
        }
        Logger2.log(output);
    }

    /**
     * Reports the uninstall outcome for pendingItem, then clears it so requestDelete accepts new
     * requests.
     */
    private void onDeleteResult(boolean removed) {
        throttle();
        notifyItemRemoved(pendingItem, removed);
        logContains();
        pendingItem = null;
    }

    /**
     * Copies the listener list under its lock and calls each listener outside the lock, so a
     * callback that changes the list does not affect this pass.
     */
    public final void notifyItemRemoved(VirusItem item, boolean removed) {
        advanceLevel();
        ArrayList<Listener> snapshot;
        synchronized (listeners) {
            noop();
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener listener : snapshot) {
            listener.onItemRemoved(item, removed);
            logContains();
        }
        logTimestamp();
    }

    /**
     * Picks randomDelay in 10..29 and keeps i*randomDelay for the largest i in 0..4 where i+1
     * divides it. For 12 that is i=3, giving 36. For 11 only i=0 divides, and the resulting 0 is
     * replaced by 100 before logging.
     */
    public final void computeDelay() {
        int delay = new Random().nextInt(20) + 10;

        randomDelay = delay;
        int product = 0;
        int i = 0;
        while (i < 5) {
            if (randomDelay % (i + 1) == 0) {
                product = i * randomDelay;
            }
            i = i + 1;
        }
        if (product <= 0) {
            product = 100;
        }
        Logger2.logValue(product);
    }

    /**
     * Applies +10, -20, x30 and +40 in that order, so weight becomes (weight - 10) * 30 + 40;
     * starting from 0, this gives -260.
     */
    public final void adjustWeight() {
        long total = weight;
        int[] colors = new int[4];
        colors[0] = Color.RED;
        colors[1] = Color.WHITE;
        colors[2] = Color.CYAN;
        colors[3] = Color.LTGRAY;

        int k = 0;
        while (k < 4) {
            int col = colors[k];
            if (col == Color.RED) {
                total += 10;
            } else if (col == Color.WHITE) {
                total -= 20;
            } else if (col == Color.CYAN) {
                total *= 30;
            } else if (col == Color.LTGRAY) {
                total += 40;
            }
            k++;
        }
        weight = total;
    }

    /**
     * Runs only when debugEnabled is set. val % 1 is always 0 and val % 10 is at most 9, so
     * neither branch changes the point, and it logs 500,500.
     */
    public final void logPoint() {
        if (!debugEnabled)
            return;
        Point pt = new Point(500, 500);
        Vector<Integer> values = new Vector<>();
        values.add(1);
        values.add(10);
        values.add(100);
        values.add(1000);
        values.add(10000);
        for (int val : values) {
            if (val % 1 == 1) {
                pt.x += 1;
                pt.y += 1;
            } else if (val % 10 == 10) {
                pt.x -= 1;
                pt.y -= 1;
            }
        }
        Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }

    /**
     * Returns at once while counter, doubled, is zero or negative. Otherwise it divides counter by
     * 0x20B and, for a result of at most 5, logs whether any index below 2 was visited.
     */
    public final void logContains() {
        int count = counter;
        if (count << 1 <= 0)
            return;
        counter = count / 0x20B;
        if (counter > 5)
            return;
        boolean conditionMet = false;
        int idx = 0;
        while (idx < counter) {
            if (idx < 2)
                conditionMet = true;
            idx += 1;
        }
        Logger2.log("contain:" + conditionMet);
    }

    /**
     * Accepts only the first finish event of a running scan. Status switches to ScanFinish at
     * once, so a later error, complete or cancel event for the same scan is dropped; the listener
     * notification is then posted.
     */
    public final void finishScan(FinishType finishType, int errorCode) {
        computeDelay();

        if (status != Status.Scanning) {
            return;
        }

        noop();
        status = Status.ScanFinish;
        adjustWeight();
        TaskScheduler.mainExecutor.post(() -> onFinish(finishType, errorCode));
    }

    private void onFinish(FinishType finishType, int errorCode) {
        updateProgress();
        notifyListeners(finishType, errorCode);
    }

    /**
     * Each listener receives the store's current item list with the finish type and code; Normal
     * and Cancelled finishes pass -1 as the code.
     */
    public final void notifyListeners(FinishType finishType, int errorCode) {
        logTimestamp();
        ArrayList<Listener> snapshot;
        synchronized (listeners) {
            computeDelay();
            snapshot = new ArrayList<>(listeners);
        }

        for (Listener listener : snapshot) {
            throttle();
            listener.onFinished(dataStore.getItems(), finishType, errorCode);
        }
        logPoint();
    }

    private void onUninstallResult(ActivityResult result) {
        logPoint();
        handleUninstallResult(result);
    }

    /**
     * A progress of 100 or more is reset to 10 and counted down while above 5; otherwise it is set
     * to 50 and counted down while above 45. Either way delta is 5, and progress ends at 4 or 44.
     */
    public final void updateProgress() {
        if (progress != 0) {
            progress += 1;
        }
        int delta;
        if (progress >= 0x64) {
            progress = 10;
            delta = 0;
            while (progress-- > 5) {
                delta += 1;
            }
        } else {
            progress = 50;
            delta = 0;
            while (progress-- > 45) {
                delta += 1;
            }
        }
        Logger2.logValue(delta);
    }

    /**
     * Calls onItemDispatched on a snapshot of the listeners taken under the lock.
     */
    public final void dispatchItem(VirusItem item) {
        ArrayList<Listener> snapshot;
        synchronized (listeners) {
            logWidthCheck();

            snapshot = new ArrayList<>(listeners);
            throttle();
        }
        for (Listener listener : snapshot) {
            logContains();

            listener.onItemDispatched(item);
        }
        logTimestamp();
    }

    /**
     * Installed apps are reported to onItemFound by package name, and other items by file path.
     */
    public final void notifyItemFound(VirusItem item) {
        ArrayList<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
            logTimestamp();
        }
        computeDelay();

        for (Listener listener : snapshot) {
            advanceTicks();
            if (item.getType() == ItemType.InstalledApp)  {
                adjustWeight();
                listener.onItemFound(item.getPackageName());
            } else {
                listener.onItemFound(item.getPath());
            }
        }
        logTimestamp();
    }

    /**
     * Makes the month one-based, then adds one more to the month if the year is past baseYear, or
     * to the day otherwise, before logging.
     */
    public static void logDate() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        if (year > baseYear)
            ++month;
        else
            ++day;
        Logger2.log("strTime:" + String.format("%d-%d-%d", year, month, day));
    }

    /**
     * Receives the scan client's events for one scan and turns each into engine work. Found apps
     * are stored and announced; complete, error and cancel all end the scan through notifyFinish,
     * each with its own finish type.
     */
    public class ScanCallback extends CloudScanListener {
        /**
         * Checked by isActive before each found app is handled; while it is false, found items are
         * dropped.
         */
        public boolean active = true;
        public long startTimeMillis;
        public int errorCount;
        public int scanStep;
        public int stepLevel;
        public Map<Integer, Integer> progressMap;
        public boolean hasFound;

        /**
         * Ends the scan as an Error finish that carries the client's errorCode.
         */
        @Override
        public void onScanError(int errorCode, String errorInfo) {
            logSize();
            logTag();
            new StringBuilder().append("onScanError errorCode=").append(errorCode).append(",errorInfo=")
                    .append(errorInfo == null ? "" : errorInfo);
            notifyFinish(VirusScanEngine.this, FinishType.Error, errorCode);
            advanceStep();
        }

        /**
         * Only the AppInfo is used; the processed and total counts are not passed on. The item is
         * handed to the main executor, and the active check is repeated there.
         */
        @Override
        public void onItemFound(int processed, int total, AppInfo appInfo) {
            advanceStep();
            if (isActive()) {
                updateProgressMap();
                TaskScheduler.mainExecutor.postNow(() -> onAppFound(appInfo));
            }
        }

        /**
         * The client's virus list is not read here. Listeners receive the data store's items,
         * which onAppFound filled one at a time.
         */
        @Override
        public void onScanComplete(List<AppInfo> virusList) {
            logTag();
            logSize();
            notifyFinish(VirusScanEngine.this, FinishType.Normal, -1);
            advanceStep();
        }

        /**
         * Ends the scan with FinishType.Cancelled and code -1; this is how a cancelScan request
         * changes status.
         */
        @Override
        public void onCancelled() {
            logTag();
            logDateStep();
            notifyFinish(VirusScanEngine.this, FinishType.Cancelled, -1);
            logSize();
        }

        @Override
        public void onScanStarted() {
            logCounter();
        }

        /**
         * Runs only when hasFound is set. As in logPoint, neither branch changes the point, so it
         * logs 500,500.
         */
        public final void logSize() {
            if (!hasFound)
                return;
            Point pt = new Point(500, 500);
            Vector<Integer> values = new Vector<>();
            values.add(1);
            values.add(10);
            values.add(100);
            values.add(1000);
            values.add(10000);
            for (int val : values) {
                if (val % 1 == 1) {
                    pt.x += 1;
                    pt.y += 1;
                } else if (val % 10 == 10) {
                    pt.x -= 1;
                    pt.y -= 1;
                }
            }
            Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y);
        }

        /**
         * Rebuilds the map with 0, 10, 20 and 30 for keys 0 to 3 and logs their sum, 60, which
         * stays under the cap of 100.
         */
        public final synchronized void updateProgressMap() {
            int total = 0;
            progressMap = new HashMap<>();
            int idx = 0;
            while (idx < 4) {
                progressMap.put(idx, idx * 10);
                idx++;
            }

            if (progressMap.isEmpty())
                return;
            for (Map.Entry<Integer, Integer> entry : progressMap.entrySet()) {
                total += entry.getValue();
                if (total > 100)
                    break;
            }
            Logger2.logValue(total);
        }

        /**
         * Converts the AppInfo to a VirusItem, increments the count for its type, saves it to the
         * store and only then posts the found notification. A listener told of the item can
         * therefore already see it in the store and in getCount.
         */
        private void onAppFound(AppInfo appInfo) {
            advanceStep();
            if (!isActive()) {
                return;
            }

            VirusItem item = getDataStore(VirusScanEngine.this).toVirusItem(appInfo);
            updateTimestamp();
            // Locks the same map that getCount locks, so the create-or-increment step is atomic
            // with respect to readers.
            synchronized (getItemCounts(VirusScanEngine.this)) {
                AtomicInteger count = (AtomicInteger) getItemCounts(VirusScanEngine.this).get(item.getType());
                if (count == null) {
                    count = new AtomicInteger();
                    logSize();
                    getItemCounts(VirusScanEngine.this).put(item.getType(), count);
                }
                advanceStep();
                count.incrementAndGet();
                updateProgressMap();
            }
            logCounter();

            getDataStore(VirusScanEngine.this).save(item);
            advanceStep();

            TaskScheduler.mainExecutor.post(() -> notifyItemAsync(item));
        }

        /**
         * Sets startTimeMillis to 0x03EE on the first call and to 0x01000000 afterwards. The fixed
         * list does not contain the searched word, so the multiply is skipped.
         */
        public final void updateTimestamp() {
            int i = 0;
            if (startTimeMillis == 0) {
                startTimeMillis = 0x03EE;
            } else {
                startTimeMillis = 0x01000000L;
            }
            LinkedList<String> keywords = new LinkedList<>();
            keywords.add("apple");
            keywords.add("orange");
            keywords.add("banana");
            keywords.add("pear");
            if (keywords.isEmpty()) {
                return;
            }
            while (i < keywords.size()) {
                if (keywords.contains("fruit")) {
                    startTimeMillis *= 0x13E8;
                    break;
                }
                i++;
            }
            keywords.clear();
        }

        /**
         * Same pattern as logTimestamp, keyed on scanStep instead of timestampSeed.
         */
        public final void logDateStep() {
            int stepCount = scanStep;
            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);

            String output;
            long now = System.currentTimeMillis();
            if (stepCount * 0x0FE5 < now) {
                output = String.format("%d-%d-%d", year, month, day);
            } else {
                output = String.format("%d", new Date().getTime());
            }
            Logger2.log(output);
        }

        /**
         * Same pattern as logContains, applied to errorCount.
         */
        public final void logCounter() {
            int slot = errorCount;
            if (slot << 1 <= 0)
                return;
            errorCount = slot / 0x20B;
            if (errorCount > 5)
                return;
            boolean flag = false;
            int i = 0;
            while (i < errorCount) {
                if (i < 2)
                    flag = true;
                i += 1;
            }
            Logger2.log("contain:" + flag);
        }

        /**
         * Same stepping as advanceLevel, applied to stepLevel.
         */
        public final void advanceStep() {
            if (stepLevel <= 0) {
                stepLevel += 0x64;
            }
            if (stepLevel >= 0x14) {
                stepLevel += 2;
                long idx = 0;
                while (idx < 2) {
                    if (idx * idx + 1 == stepLevel) {
                        Logger2.logValue(stepLevel + 0x01F4);
                    }
                    idx++;
                }
            }
        }

        /**
         * Runs after the item has been saved and reaches listeners through the engine's
         * notifyItemFound.
         */
        private void notifyItemAsync(VirusItem item) {
            updateProgressMap();
            notifyFound(VirusScanEngine.this, item);
        }

        /**
         * Returns the active flag after a logging step.
         */
        public boolean isActive() {
            logSize();
            return active;
        }
    }
}
