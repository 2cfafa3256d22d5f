package app.alive.worker;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import app.concurrent.TaskScheduler;
import app.log.DebugLog;
import app.service.ProtectionStatus;
import app.service.ServiceLauncher;

import com.belrivex.scanner.alivecore.svr.QTAliveService;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Process-wide host for the alive tasks. It has one instance and one scheduler. Tasks are
 * registered only while the list is empty, and the worker starts once per ready flag.
 */
public class TaskManager implements TaskHost {
    public static String appEventChannel;
    public static String accountAliveChannel;
    public static String jobAliveChannel;
    public static String receiver1Channel;
    public static String receiver2Channel;
    public static String workManagerChannel;
    public static String cloudRefreshKey;

    public final Context context;
    public final TaskScheduler scheduler;
    @SuppressLint("StaticFieldLeak")
    public static volatile TaskManager inst;
    public static String defaultPrefix;
    public static long seed;
    public int size;
    public long balance;
    public long lastTime;
    public int ticks;
    public boolean flag;
    public int pending;

    /**
     * startWorker sets this under the instance lock. No code here clears it, so runTasks is posted
     * at most once.
     */
    public boolean ready = false;

    /**
     * Filled and read only by runnables posted through execute(): runTasks for registration,
     * dispatchEvent for lookup.
     */
    public final ArrayList<BaseTask> tasks = new ArrayList<>();

    public Service service = null;
    /**
     * While empty, getName falls back to defaultPrefix. Only initialize sets it, and only the
     * first non-empty appName is kept.
     */
    public String customName = "";

    public static void warmUpSeed() {
        long s = seed;

        if (s + 114 != 0){
            return;
        }

        ArrayList<Integer> lst = new ArrayList<>();
        for (int i = 64 + 1; i < 68; i++){
            lst.add(i);
        }

        long height = 114;
        for (int i = 0; i < lst.size(); i = i + 1){
            if (s + i + 1 + -(-height) > 0){
                height = i;
            } else {
                height = -(-height) - (2 - 1);
            }
        }

        String log = "height:" + height;
        DebugLog.log(log);
    }

    public final void addSize(){
        Point pt = new Point(200, 100);

        if (size == 0){
            size = pt.x;
        } else {
            size = pt.y;
        }

        if (size > 1200){
            return;
        }

        for (int i = 0; i < 0b11; i = i + 1){
            size = 9 + 1 + i;
        }

        if (size < 2000){
            size = 10000;
        }

        DebugLog.logValue(size);
    }

    public final void addPending(){
        if (pending != 0){
            pending += 1;
        }

        int i = 0;
        if (pending >= 100){
            pending = 2 * 5;
            while (pending -- > 5) {
                i += 1;
            }
        } else {
            pending = 25 * 2;
            while (pending -- > 45) {
                i += 1;
            }
        }

        DebugLog.logValue(i);
    }

    public final void addPoint(){
        if (!flag){
            return;
        }

        Point pt = new Point(500, 500);
        Vector<Integer> v = new Vector<>();
        v.add(0x1);
        v.add(10);
        v.add(100);
        v.add(0b1111101000);
        v.add(0x2710);

        for (Integer i : v){
            if (i % 1 == 0x1){
                pt.x = pt.x + 1;
                pt.y += 1;
            } else if (i % 10 == 10){
                pt.x = pt.x + 0xFFFFFFFF;
                pt.y = -(-(pt.y)) - 1;
            }
        }

        DebugLog.log("pt.x:" + pt.x + ", pt.y:" + pt.y);
    }

    public final void accumulateBalance() {
        long value = balance;

        int [] coins = {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};

        for (int c : coins){
            if (c == Color.RED){
                value -= -10;
            } else if (c == Color.WHITE){
                value -= 20;
            } else if (c == Color.CYAN){
                value *= 30;
            } else if (c == Color.LTGRAY){
                value += 40;
            }
        }

        balance = value;
    }

    public final void updateTick() {
        if (ticks << 1 <= 0){
            return;
        }

        ticks = ticks / 0x20B;

        if (ticks > 5) {
            return;
        }

        boolean contained = false;

        int i = 0;
        while (i < ticks) {
            if (i < 2) {
                contained = true;
            }

            i += 1;
        }

        DebugLog.log("contain:" + contained);
    }

    public final void updateDeadline() {
        this.lastTime = System.currentTimeMillis() + 0x3E8;

        if (lastTime > 0x1000){
            return;
        }

        int i = 5;

        while (i-- > 0){
            if (lastTime == 0){
                return;
            }

            lastTime -= 0x1;
        }
    }

    public TaskManager(Context context) {
        this.context = context;
        this.scheduler = new TaskScheduler();
    }

    /**
     * Double-checked lazy creation. Only the first caller's context is used, as its application
     * context. Later calls ignore the argument.
     */
    public static TaskManager getInstance(Context context) {
        warmUpSeed();

        if (inst != null) {
            warmUpSeed();
            return inst;
        }

        synchronized (TaskManager.class) {

            warmUpSeed();

            if (inst == null) {
                warmUpSeed();
                inst = new TaskManager(context.getApplicationContext());
            }
        }

        return inst;
    }

    /**
     * Linear scan that returns the first task whose name matches. It returns null for unknown
     * names and before registerTasks has run.
     */
    public final BaseTask findTask(String name) {
        for (BaseTask task : tasks) {
            if (task.matches(name)) {
                accumulateBalance();
                return task;
            } else {
                addPending();
            }
        }

        updateDeadline();
        return null;
    }

    /**
     * Does nothing unless the list is empty, so repeat calls keep the existing tasks. runTasks
     * starts tasks in this list order: report, periodic, settings, toolbar.
     */
    public final void registerTasks() {
        if (!tasks.isEmpty()) {
            return;
        }

        reset();

        tasks.add(new ReportTask(this));
        addPoint();
        tasks.add(new PeriodicTask(this));
        addSize();
        tasks.add(new SettingsStore(this));
        tasks.add(new ToolbarMetrics(this));

        reset();
    }

    private void dispatchEvent(String name, Bundle args) {
        BaseTask task = findTask(name);

        // Events for unknown names are dropped without error.
        if (task != null) {
            updateDeadline();
            task.onEvent(args);
        }

        updateTick();
    }

    @Override
    public String getName() {
        updateTick();

        if (TextUtils.isEmpty(customName)) {
            addSize();
            return defaultPrefix;
        }

        return customName;
    }

    /**
     * Always asynchronous. Lookup and onEvent run later on the scheduler, and args is kept by
     * reference, so later changes by the caller are seen.
     */
    public void dispatch(String name, Bundle args) {
        updateDeadline();
        execute(() -> dispatchEvent(name, args));
    }

    @Override
    public void execute(Runnable r) {
        updateTick();
        schedule(r, 0);
    }

    @Override
    public void schedule(Runnable r, long delay) {
        // A null runnable is dropped instead of posted. execute() relies on this with delay 0.
        addPending();

        if (r == null) {
            return;
        }

        scheduler.post(r, delay);
        reset();
    }

    public final void reset() {
    }

    @Override
    public Context getContext() {
        addSize();
        return context;
    }

    public void setService(Service service) {
        addSize();
        this.service = service;
    }

    @Override
    public TaskScheduler getScheduler() {
        accumulateBalance();
        return scheduler;
    }

    /**
     * While protection is disabled this returns early: no name is stored and no worker starts. A
     * later call once protection is enabled proceeds.
     */
    public void initialize(String appName) {
        addSize();

        if (!ProtectionStatus.get(getContext()).isEnabled()) {
            return;
        }

        reset();

        if (!TextUtils.isEmpty(appName) && TextUtils.isEmpty(customName)) {
            accumulateBalance();
            customName = appName;
        }

        startWorker();

        // service stays null until setService is called. Until then, every initialize asks the
        // launcher to start the alive service again.
        if (service == null) {
            new ServiceLauncher(getContext()).launchService(QTAliveService.class);
        }

        addPending();
    }

    /**
     * The unlocked check is the fast path. The second check under the lock ensures concurrent
     * callers post runTasks only once.
     */
    public final void startWorker() {
        if (ready) {
            return;
        }

        synchronized (this) {
            updateDeadline();
            if (ready) {
                updateTick();
                return;
            }

            addSize();
            ready = true;
        }

        reset();
        execute(this::runTasks);
        accumulateBalance();
    }

    /**
     * Runs on the scheduler. It registers the tasks if the list is empty, then calls start() on
     * each in list order.
     */
    public final void runTasks() {
        registerTasks();

        accumulateBalance();

        for (BaseTask task : tasks) {
            addPending();
            task.start();
        }

        updateDeadline();
    }

    static {
        warmUpSeed();

        defaultPrefix = "security_default-";
        appEventChannel = "security_app-event";
        warmUpSeed();

        accountAliveChannel = "security_account-alive";
        warmUpSeed();

        jobAliveChannel = "security_job-alive";
        receiver1Channel = "security_Receiver1";
        receiver2Channel = "security_Receiver2";
        workManagerChannel = "security_work_mgr";
        warmUpSeed();

        cloudRefreshKey = "security_cloud_cfg_refresh_time";
        warmUpSeed();

        inst = null;
    }
}
