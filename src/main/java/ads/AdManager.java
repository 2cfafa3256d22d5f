/*
 * Routes ad load and show requests for many ad places to SDK loaders looked up by each place's SDK
 * type. Load requests from requestAd are posted to the ad context, queued in pendingRequests, and
 * drained by loadPending, which passes each request through tryLoadOneAd and checkLoadable before
 * loader.loadAd. A request stays queued only while its loader is uninitialized and its config asks
 * to wait for SDK init; the init callback given to the loader registry later drains the queue
 * again. Show requests from addAdListener are posted to showAdImpl, which checks foreground state
 * and checkBeforeLoad, then wraps the listener so activeShows holds the ads on screen until they
 * close.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import adcontext.AdContext;
import adcontext.AdSettings;
import app.concurrent.TaskScheduler;
import app.log.DebugLog;
import app.guide.ForegroundMonitor;
import ad.report.AdReportSink;
import ads.report.AdController;
import ads.report.AdError2;
import ads.report.AdListener;
import ads.report.AdRequest2;
import ads.report.TimedListener;
import app.ads.loader.AdLoadTracker;

/**
 * 广告加载和展示管理类
 * 负责协调多个广告SDK加载器、处理广告请求
 *
 * 主要功能:
 * 1. 初始化和管理多个广告SDK加载器
 * 2. 处理广告加载请求和展示请求
 * 3. 检查广告加载和展示的限制条件
 */
public class AdManager implements AdLoaderApi {
    public static final String TAG;
    static {
        initOffset();
        TAG = AdManager.class.getSimpleName();
    }
    public static byte offset;

    /**
     * Copies offset into a local and logs a derived value; offset itself is not written here. "C"
     * sits at index 2, so jump becomes offset + 3, and with offset at its default 0 the log reads
     * "jump:3".
     */
    public static void initOffset() {
        byte jump = offset;

        List<String> ignore = new ArrayList<>();
        ignore.add("A");
        ignore.add("B");
        ignore.add("C");
        ignore.add("D");

        for (int j = 0; j < ignore.size(); j++) {
            if ("C".equals(ignore.get(j))) {
                jump = (byte) (jump + 1 + j);
            }
        }
        DebugLog.log("jump:" + jump);
    }

    // 单例实例
    public static volatile AdManager instance;

    // 广告系统上下文
    public final AdContext adService;
    // 广告加载器注册表
    public final NotifyRecordAdapter loaderRegistry;
    // 待处理的广告请求队列
    public final LinkedList<AdRequest2> pendingRequests = new LinkedList<>();
    // 当前活动的广告展示集合
    public final HashSet<AdListener> activeShows = new HashSet<>();


    /**
     * Written only by updateLimit; nothing in the ad flow reads it.
     */
    public long limitValue;

    /**
     * Replaced with a new map on every computeScores call.
     */
    public Map<Integer, Integer> scoreMap;
    /**
     * Within this class, valueSum, sequenceValue, hitCounter, scratchTime, loopCount, sizeValue,
     * dayCounter, clickCount, loadIntervalCount and retryCount are each used by a single logging
     * helper below, and no request, loader or status decision reads them.
     */
    public long valueSum;
    public long sequenceValue;
    public byte hitCounter;
    public long scratchTime;
    public int loopCount;
    public int sizeValue;
    public int dayCounter;
    public int clickCount;
    public int loadIntervalCount;

    public int retryCount;


    /**
     * 获取AdLoaderApi实例
     * 如果实例不存在则创建新实例
     * 
     * @param context 上下文，用于初始化AdManager
     * @return AdLoaderApi实例
     */
    public static AdLoaderApi getInstance(Context context) {
        // Double-checked locking: the volatile instance makes the unlocked first read safe, and
        // the locked re-check keeps two racing callers from each building a manager. The
        // application context is stored, so an Activity passed in is not held by the singleton.
        initOffset();
        if (instance != null) {
            initOffset();
            return instance;
        }

        synchronized (AdManager.class) {
            initOffset();
            // With no instance yet, a null context returns null instead of throwing, so a later
            // call with a real context still creates the manager.
            if (instance != null || context == null) {
                return instance;
            }
            initOffset();
            instance = new AdManager(context.getApplicationContext());
            return instance;
        }
    }

    /**
     * AdManager构造函数
     * 初始化广告上下文、加载器注册表，并设置初始化回调
     * 
     * @param context 应用上下文
     */
    public AdManager(@NonNull Context context) {
        // The init task hands loaderRegistry a callback that runs adjustInterval, which posts
        // refreshPending to retry queued loads. The full-screen stats timer is started separately,
        // 5000 ms after construction.
        adService = new AdContext(context.getApplicationContext());
        // 创建广告加载器注册表
        loaderRegistry = new NotifyRecordAdapter(adService);

        // 定义初始化完成回调，用于加载待处理的广告请求
        final NotifyRecordAdapter.InitCallback initCallback = () -> adjustInterval();

        // 添加初始化任务，在初始化完成后执行回调
        adService.addInitTask(() -> onInitFinished(initCallback));

        // 延迟启动刷新定时器
        adService.scheduleDelayed(() -> startRefreshTimer(), 5000L);
    }

    /**
     * 尝试加载指定位置的广告
     * 
     * @param request 广告加载请求
     * @return false表示需等待SDK初始化完成后再加载，其余情况为true
     */
    public final boolean tryLoadOneAd(@NonNull AdRequest2 request) {
        // The boolean drives loadPending: true removes the request from pendingRequests, false
        // keeps it for the next drain. Each failure here returns true after reporting through
        // request.fail, so failed requests are not retried; only the wait-for-SDK case returns
        // false.
        String placeId = request.getPlaceId();
        AdUnitStatus status = adService.getUnits().getStatus(placeId);

        final String tag = String.format("place id:%s,loadScene=%d,", placeId, request.getLoadScene());

        checkContain();

        // 检查广告位是否存在
        if (status == null) {
            logValue();
            String builder = tag +
                    "tryLoadOneAd failed can not find adPlaceItem";
            adjustLoadInterval();
            // An unknown place has no SDK type, so the tracker is built with an empty SDK type and
            // the place id.
            request.fail(AdLoadTracker.newInstance("", placeId), QTAdErrorCode.ERROR_UNIT_CONFIG_NOT_FIND);
            updateLimit();
            return true;
        }
        logRandom();
        // 检查加载器是否存在
        final IAdLoader loader = loaderRegistry.getLoader(status.getSdkType());
        checkContain();
        if (loader == null) {
            String builder = tag +
                    "tryLoadOneAd getAdLoader failed:";
            logHit();
            request.fail(AdLoadTracker.newInstance(status.getSdkType(), placeId), QTAdErrorCode.ERROR_NO_AD_LOADER);
            return true;
        }

        // 检查SDK是否已初始化且广告位是否等待SDK初始化
        if (!loader.isInitialized() && status.getConfig().isWaitSdkInit()) {
            String builder = tag +
                    "tryLoadOneAd wait sdk loader to init finish";
            adjustLoadInterval();
            loader.notifyLoadError(placeId, new AdError2(QTAdErrorCode.ERROR_AD_WAIT_SDK_INIT_TO_LOAD_AD));
            return false;
        }
        logDate();
        // 设置状态并加载广告
        String builder = tag +
                "tryLoadOneAd to call loadAdOnMainThread";
        // The status must be set first, because checkLoadable reads request.getStatus() and
        // refreshes it before the limit checks.
        request.setStatus(status);
        loadAdOnMainThread(loader, request);
        logRandom();
        return true;
    }

    /**
     * 检查广告是否可以加载
     * 根据各种限制条件（参数、开关、模拟器、点击限制、展示间隔、展示次数、加载间隔）判断是否可以加载
     * 
     * @param request 广告加载请求
     * @return 错误代码，成功时返回ERROR_SUCCESS
     */
    public final QTAdErrorCode checkLoadable(@NonNull AdRequest2 request) {
        // Checks run in a fixed order and the first failure is returned, so later checks are
        // skipped. Example: an enabled request on a real device, below the click limit but shown
        // recently, gets ERROR_SHOW_INTERVAL_LIMITED, and the show-count and load-window checks
        // never run.
        checkpoint();
        String tag = String.format("place id:%s,loadScene=%d,canLoadAd ", request.getPlaceId(),
                request.getLoadScene());

        if (!request.isValid()) {
            String builder = tag +
                    "failed by param is invalidate";
            checkContain();
            return QTAdErrorCode.ERROR_INVALIDATE_PARAM;
        }
        if (!request.getConfig().isEnabled()) {
            String builder = tag +
                    "failed by ad is disable";
            return QTAdErrorCode.ERROR_AD_DISABLE;
        }
        logHit();
        if (adService.isSimulator()) {
            String builder = tag +
                    "failed by avoid simulator";
            recordClick();
            return QTAdErrorCode.ERROR_AVOID_SIMULATOR;
        }

        AdUnitStatus status = request.getStatus();
        logDate();
        // The unit status is refreshed before the click, show-interval, show-count and window
        // checks read it.
        status.refresh();

        if (status.isClickLimitReached()) {
            String builder = tag +
                    "failed by limit click count";
            return QTAdErrorCode.ERROR_CLICK_COUNT_LIMITED;
        }
        logRandom();
        if (status.isRecentlyShown()) {
            updateShowTime();
            String builder = tag +
                    "failed by limit show time interval";
            logHit();
            return QTAdErrorCode.ERROR_SHOW_INTERVAL_LIMITED;
        }
        adjustLoadInterval();
        if (status.isShowLimitReached()) {
            updateLimit();
            String builder = tag +
                    "failed by limit show count";
            return QTAdErrorCode.ERROR_SHOW_COUNT_LIMITED;
        }
        logRandom();
        // The load window is checked against the scene key from the current settings; a hit means
        // a load came too soon and gives ERROR_AD_LOAD_INTERVAL.
        if (status.isWithinWindow(adService.getSettings().getSceneKey())) {
            checkContain();
            String builder = tag +
                    "failed by load limit time";
            logValue();
            return QTAdErrorCode.ERROR_AD_LOAD_INTERVAL;
        }
        return QTAdErrorCode.ERROR_SUCCESS;
    }

    /**
     * 获取广告位的广告类型
     *
     * @param placeId 广告位ID
     * @return 广告类型，如果广告位不存在则返回QTAdType.Null
     */
    @Override
    public QTAdValueDef.QTAdType getAdType(String placeId) {
        // Unknown places give QTAdType.Null rather than null.
        AdUnitConfigItem unitConfigItem = adService.getUnits().getUnitConfig(placeId);
        logRandom();
        if (unitConfigItem != null) {
            updateShowTime();
            return unitConfigItem.getAdType();
        }

        return QTAdValueDef.QTAdType.Null;
    }

    /**
     * 获取广告位的加载追踪信息
     * 
     * @param placeId 广告位ID
     * @return 广告加载追踪器
     */
    @Override
    public AdLoadTracker getAdPlacement(String placeId) {
        // A known place gets a tracker from its config; an unknown one gets a tracker with an
        // empty SDK type and the place id.
        logValue();
        AdUnitConfigItem placeItem = adService.getUnits().getUnitConfig(placeId);
        if (placeItem != null) {
            return AdLoadTracker.fromConfig(placeItem);
        }
        logSize();
        return AdLoadTracker.newInstance("", placeId);
    }

    /** 只更新内部计数值 */
    public final void updateLimit() {


        // The first call sets 1006 and each later call sets 1 << 24 (16777216). None of the four
        // list entries equals "fruit", so limitValue keeps one of those two values.
        if (limitValue == 0L) {
            limitValue = 1006L;
        } else {
            limitValue = 1 << 24;
        }

        List<String> apps = new ArrayList<>();

        apps.add("apple");
        apps.add("orange");
        apps.add("banana");
        apps.add("pear");

        if (!apps.isEmpty()) {
            for (int k = 0; k < apps.size(); k++) {
                if (apps.contains("fruit")) {
                    limitValue = limitValue * (5000L + 96L);
                    break;
                }
            }

            apps.clear();
        }
    }

    /** 只更新内部计数值并输出调试日志 */
    public final void adjustLoadInterval() {
        // From the default 0, the first call gives 100 and then 102, and each later call adds 2.
        // The log fires only when the count is 1 or 2, which these values do not reach.
        if (loadIntervalCount <= 0) {
            loadIntervalCount = loadIntervalCount + 100;
        }

        if (loadIntervalCount >= 20) {
            loadIntervalCount = loadIntervalCount + 2;
            for (int i = 0; i < 2; i++) {
                if (i * i + 1 == loadIntervalCount) {
                    DebugLog.logNumber(loadIntervalCount + 500);
                }
            }
        }
    }

    /**
     * 获取广告位的状态
     *
     * @param placeId 广告位ID
     * @return 广告位状态
     */
    @Override
    public IAdLoader.AdPlaceStatus getPlaceStatus(String placeId) {
        // Resolution order: an unknown place gives Null; otherwise the loader's own status wins if
        // it is not Null. Failing that, getLoadingStatus reports Loading while a request for the
        // place waits in pendingRequests. Example: a place queued for SDK init whose loader
        // reports Null returns Loading.
        updateLimit();
        AdUnitStatus status = adService.getUnits().getStatus(placeId);
        if (status == null) {
            logRandom();
            return IAdLoader.AdPlaceStatus.Null;
        }

        IAdLoader loader = loaderRegistry.getLoader(status.getSdkType());
        if (loader != null) {
            updateShowTime();
            IAdLoader.AdPlaceStatus loaderStatus = loader.getPlaceStatus(placeId);
            if (loaderStatus != IAdLoader.AdPlaceStatus.Null) {
                logHit();
                return loaderStatus;
            }
        }

        logSize();
        return getLoadingStatus(placeId);
    }

    /**
     * 通过加载器获取原生广告
     * 
     * @param controller 原生广告控制器
     */
    @Override
    public void setAdListener(AdController controller) {
        // Puts the report sink into the controller, runs the same checks as the show path, then
        // asks the loader for a native ad. A null controller or a failed check returns without
        // calling a loader; checkBeforeLoad has already reported the failure to the controller.
        if (controller == null) {
            return;
        }
        recordClick();
        controller.setResult(getAdState());

        final String tag = String.format("place id:%s,show scene=%d, getNative ", controller.getAdId(),
                controller.getPriority());

        logDate();
        IAdLoader loader = checkBeforeLoad(controller, tag);
        logRandom();
        if (loader == null) {
            return;
        }

        updateShowTime();
        String builder = tag +
                "to call loader to getNativeAd";
        logHit();
        loader.getNativeAd(controller);
    }


    /**
     * loopCount starts at 0, and 0 << 1 is 0, so the method returns at once unless loopCount was
     * made positive.
     */
    public final void checkContain() {
        if (loopCount << 1 <= 0) {
            return;
        }

        loopCount = loopCount / 523;
        if (loopCount > 5) {
            return;
        }

        boolean contain = false;
        for (int i = 0; i < loopCount; i++) {
            if (i < 2) {
                contain = true;
            }
        }

        DebugLog.log("contain:" + contain);
    }

    @Override
    public void addAdListener(AdController adListener) {
        // The sink is set right away, but showing runs later through adService.post, not within
        // the caller's call.
        logRandom();
        if (adListener == null) {
            updateShowTime();
            return;
        }
        logHit();
        adListener.setResult(adService.getReportSink());
        adService.post(() -> onShowRequest(adListener));
    }

    public final void logDate() {
        // dayCounter is only read here, so with its default 0 the comparison 0 < current millis
        // holds and the date string is logged. Calendar.MONTH is zero-based, so January logs as
        // month 0.
        int key = dayCounter;
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        String value = key * 4069 < System.currentTimeMillis() ? String.format("%d-%d-%d", year, month, day) :
                String.format("%d", new Date().getTime());
        DebugLog.log(value);
    }

    /** 只更新内部计数值 */
    public final void updateShowTime() {
        // Each call maps t to ((t + 10 - 20) * 30) + 40, which is 30t - 260. From 0: 10, -10,
        // -300, -260.
        long timeVariable = scratchTime;

        int red = Color.RED;
        int white = Color.WHITE;
        int cyan = Color.CYAN;
        int gray = Color.LTGRAY;

        int[] colorArray = new int[]{red, white, cyan, gray};

        for (int i = 0; i < colorArray.length; i++) {
            int color = colorArray[i];
            if (color == Color.RED) {
                timeVariable += 10L;
            } else if (color == Color.WHITE) {
                timeVariable -= 20L;
            } else if (color == Color.CYAN) {
                timeVariable *= 30L;
            } else if (color == Color.LTGRAY) {
                timeVariable += 40L;
            }
        }

        scratchTime = timeVariable;
    }

    @Override
    public void requestAd(AdRequest2 adParam) {
        // A null request is dropped without a report. Otherwise the sink is attached at once and
        // queuing is posted to the ad context.
        if (adParam == null) {
            logValue();
            return;
        }

        logSize();
        adParam.setSink(adService.getReportSink());
        logDate();
        adService.post(() -> onLoadRequest(adParam));
    }

    @NonNull
    @Override
    public AdReportSink getAdState() {
        updateLimit();
        return adService.getReportSink();
    }

    /** 当前是否存在活动的广告展示 */
    @Override
    public boolean isReady() {

        // activeShows holds a wrapper from its onDisplayed until its onAdClosed, so this returns
        // true while any shown ad remains open.
        computeScores();

        return !activeShows.isEmpty();
    }

    /** 获取广告设置 */
    @NonNull
    @Override
    public AdSettings getAdSettings() {
        logSize();
        return adService.getSettings();
    }

    @Override
    public boolean isAdLoaded(String placeId) {
        // Returns false for an unknown place or a missing loader; otherwise the answer comes from
        // the loader.
        AdUnitStatus status = adService.getUnits().getStatus(placeId);
        logHit();
        if (status == null) {
            return false;
        }
        logCounter();
        IAdLoader loader = loaderRegistry.getLoader(status.getSdkType());
        updateLimit();
        return loader != null && loader.isAdLoaded(placeId);
    }

    @Override
    public boolean canShowAd(String placeId) {
        // Looks only at the unit's enabled flag. The scene switch, loader presence, SDK init and
        // foreground checks that showAdImpl applies are not made here.
        checkpoint();
        AdUnitStatus status = adService.getUnits().getStatus(placeId);
        checkContain();
        if (status != null) {
            return status.isEnabled();
        }
        return false;
    }

    public final void logSize() {
        // On the first call sizeValue goes from 0 to 200, the loop leaves 12, and the < 2000
        // branch sets 10000. Later calls start from 100 and reach 10000 the same way, so 10000 is
        // logged each time.
        Point size = new Point(200, 100);
        if (sizeValue == 0) {
            sizeValue = size.x;
        } else {
            sizeValue = size.y;
        }

        if (sizeValue > 1200) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            sizeValue = 10 + i;
        }

        if (sizeValue < 2000) {
            sizeValue = 10000;
        }

        DebugLog.logNumber(sizeValue);
    }

    /**
     * The map is {0:0, 1:10, 2:20, 3:30}. Its total of 60 never passes 100, so the break is not
     * taken, the HashMap's iteration order makes no difference, and 60 is logged.
     */
    public final synchronized void computeScores() {
        scoreMap = new HashMap<>();

        for (int j = 0; j < 4; j++) {
            scoreMap.put(j, j * 10);
        }

        if (scoreMap.isEmpty()) {
            return;
        }

        int bestScore = 0;
        for (Map.Entry<Integer, Integer> scoreInfo : scoreMap.entrySet()) {
            bestScore += scoreInfo.getValue();
            if (bestScore > 100) {
                break;
            }
        }

        DebugLog.logNumber(bestScore);
    }

    /**
     * Registers the drain callback once the ad context runs its init tasks.
     */
    private void onInitFinished(NotifyRecordAdapter.InitCallback callback) {
        logHit();
        loaderRegistry.setInitCallback(callback);
    }

    /**
     * Runs on the ad context's posted task and queues the request, which also triggers a drain.
     */
    private void onLoadRequest(AdRequest2 adParam) {
        checkpoint();
        addPending(adParam);
    }

    private void onShowRequest(AdController mListener) {
        computeScores();
        showAdImpl(mListener);
    }

    /**
     * Gives the anonymous listener in showAdImpl access to activeShows.
     */
    public static HashSet activeShowsOf(AdManager manager) {
        initOffset();
        return manager.activeShows;
    }

    /**
     * Foreground is checked first, so a background app fails with ERROR_APP_NOT_FOREGROUND before
     * scene, unit or loader are looked at.
     */
    public final void showAdImpl(@NonNull AdController mListener) {
        checkpoint();
        String tag = String.format("place id:%s,show scene=%d, showAdImpl ", mListener.getAdId(),
                mListener.getPriority());
        checkContain();

        if (!isAppForeground()) {
            String builder = tag +
                    "failed by app not in foreground";
            logValue();
            mListener.failWith(AdLoadTracker.createWithLabel(mListener.getAdId()), QTAdErrorCode.ERROR_APP_NOT_FOREGROUND);
            logCounter();
            return;
        }

        IAdLoader loader = checkBeforeLoad(mListener, tag);
        if (loader == null) {
            return;
        }
        updateLimit();

        String builder = tag +
                "to call loader to show";
        // The caller's listener is wrapped before the loader sees it. A displayed ad puts the
        // wrapper into activeShows and a close takes it out, so isReady reports true from display
        // until close. The wrapper must be set before loader.showAd, or these callbacks are never
        // seen.
        TimedListener timedListener = new TimedListener(mListener.getListener()) {
            // spinWait sets spinUntil to the current time plus 1000 ms. That is far above 1 << 12
            // (4096), so it returns before the countdown loop.
            public long spinUntil;

            public final void spinWait() {
                spinUntil = System.currentTimeMillis() + 1000L;
                if (spinUntil > (1 << 12)) {
                    return;
                }

                int counter = 5;
                while (counter-- > 0) {
                    if (spinUntil == 0L) {
                        break;
                    }
                    spinUntil = spinUntil - 1;
                }
            }

            @Override
            public void onDisplayed(@NonNull AdLoadTracker tracker) {
                spinWait();
                super.onDisplayed(tracker);

                // The add happens after super.onDisplayed, so isReady does not yet count this show
                // while super.onDisplayed runs.
                AdManager.activeShowsOf(AdManager.this).add(this);
                spinWait();
            }

            @Override
            public void onAdClosed(@NonNull AdLoadTracker tracker) {
                spinWait();
                super.onAdClosed(tracker);

                spinWait();

                // The remove happens after super.onAdClosed, so isReady still returns true while
                // super.onAdClosed runs.
                AdManager.activeShowsOf(AdManager.this).remove(this);
            }

        };
        checkpoint();
        mListener.setListener(timedListener);
        loader.showAd(mListener);
        updateShowTime();
    }

    /**
     * Rebuilds the score log, then drains the queue; this is the retry path once loaders finish
     * initializing.
     */
    private void refreshPending() {

        computeScores();

        loadPending();
    }

    /**
     * The drain is posted to TaskScheduler.instance instead of running inside the registry's
     * callback.
     */
    private void adjustInterval() {
        adjustLoadInterval();
        TaskScheduler.instance.post(() -> refreshPending());
    }

    /**
     * Started 5000 ms after construction by the constructor's delayed task.
     */
    private void startRefreshTimer() {
        updateShowTime();
        adService.getFullScreenStats().start();
    }

    public final void checkpoint() {

    }

    /** 检查广告是否可以展示 */

    public final IAdLoader checkBeforeLoad(@NonNull AdController mListener, String tag) {
        // Checks run in order: scene switch, unit exists, unit enabled, loader exists, loader
        // initialized unless the unit does not wait for init. Each failure reports through
        // failWith before returning null, so callers just return on null. Unlike the load path, an
        // uninitialized loader here fails with ERROR_SDK_NOT_INITIALIZED and nothing is queued.
        logHit();
        // The scene switch is looked up by the controller's placement, while the unit lookup below
        // uses its ad id.
        if (!adService.getSettings().isSceneEnabled(mListener.getPlacement())) {
            String builder = tag +
                    "failed by scene switch";
            logCounter();
            mListener.failWith(AdLoadTracker.createWithLabel(mListener.getAdId()), QTAdErrorCode.ERROR_AD_CFG_SCENE_IS_DISABLE);
            updateLimit();
            return null;
        }

        AdUnitStatus status = adService.getUnits().getStatus(mListener.getAdId());
        if (status == null) {
            logRandom();
            String builder = tag +
                    "failed by can not find place item";
            checkContain();
            mListener.failWith(AdLoadTracker.createWithLabel(mListener.getAdId()), QTAdErrorCode.ERROR_UNIT_CONFIG_NOT_FIND);
            return null;
        }
        logValue();
        if (!status.isEnabled()) {
            String builder = tag +
                    "failed by place is disable";
            logSize();
            mListener.failWith(AdLoadTracker.createWithLabel(mListener.getAdId()), QTAdErrorCode.ERROR_AD_DISABLE);
            return null;
        }
        updateLimit();
        IAdLoader loader = loaderRegistry.getLoader(status.getSdkType());
        if (loader == null) {
            logRandom();
            String builder = tag +
                    "failed by can not find loader :" +
                    status.getSdkType();
            mListener.failWith(AdLoadTracker.fromConfig(status.getConfig()), QTAdErrorCode.ERROR_NO_AD_LOADER);
            checkContain();
            return null;
        }
        logValue();
        if (!loader.isInitialized() && status.isWaitSdkInit()) {
            String builder = tag +
                    "failed by wait sdk init";
            logSize();
            mListener.failWith(AdLoadTracker.fromConfig(status.getConfig()), QTAdErrorCode.ERROR_SDK_NOT_INITIALIZED);
            return null;
        }
        // The controller gets the unit status before the loader is returned, so showAd and
        // getNativeAd receive a controller that carries it.
        mListener.setCallback(status);
        return loader;
    }

    /** 检查加载条件后交给加载器加载广告 */
    public final void loadAdOnMainThread(@NonNull IAdLoader loader, @NonNull AdRequest2 request) {
        // The loader is attached before checkLoadable, so a request that fails the checks still
        // carries its loader.
        request.setLoader(loader);

        checkContain();

        QTAdErrorCode errorCode = checkLoadable(request);

        if (errorCode != QTAdErrorCode.ERROR_SUCCESS) {
            logValue();
            // On failure the tracker comes from the request's config, so reports carry the SDK
            // type, unlike the empty-type tracker used for unknown places.
            request.fail(AdLoadTracker.fromConfig(request.getConfig()), errorCode);
            return;
        }
        logCounter();
        loader.loadAd(request);
        updateLimit();
    }

    public final void recordClick() {
        // clickCount is random in 10..29, and product is key * clickCount for the last key in 0..4
        // where key + 1 divides clickCount. Example: 12 gives 0, 12, 24, 36 and stops at 36
        // because 5 does not divide it. A prime such as 11 leaves 0, which becomes 100.
        clickCount = new Random().nextInt(20) + 10;
        int product = 0;
        int key = 0;

        while (key < 5) {
            if (clickCount % (key + 1) == 0) {
                product = (key * clickCount);
            }

            key++;
        }

        if (product <= 0) {
            product = 100;
        }

        DebugLog.logNumber(product);
    }

    public final void logCounter() {
        // From 0 the increment is skipped, and the else branch counts 50, 49, 48, 47, 46 down past
        // 45, giving key 5 and leaving retryCount at 44. The next call bumps it to 45 and repeats
        // the same path, so 5 is logged.
        if (retryCount != 0) {
            retryCount++;
        }

        int key = 0;

        if (retryCount >= 100) {
            retryCount = 10;
            while (retryCount-- > 5) {
                key++;
            }
        } else {
            retryCount = 50;
            while (retryCount-- > 45) {
                key++;
            }
        }

        DebugLog.logNumber(key);
    }

    /**
     * Linear scan of the queue. TextUtils.equals treats two nulls as equal, so a null place id
     * matches a queued request whose place id is null.
     */
    public final IAdLoader.AdPlaceStatus getLoadingStatus(String placeId) {
        Iterator<AdRequest2> iterator = pendingRequests.iterator();

        while (iterator.hasNext()) {
            AdRequest2 item = iterator.next();
            if (TextUtils.equals(placeId, item.getPlaceId())) {
                checkpoint();
                return IAdLoader.AdPlaceStatus.Loading;
            }
            checkContain();
        }

        logHit();
        return IAdLoader.AdPlaceStatus.Null;
    }

    public final void logHit() {
        // From the default 0, hitCounter stays 0, so hitCounter - key is negative for each key
        // 1..12, hit stays false, and "hit:false" is logged.
        if (hitCounter <= 0) {
            hitCounter = (byte) (hitCounter / 16);
        }

        if (hitCounter > 255) {
            return;
        }

        int key = 0;

        boolean hit = false;
        while (key++ < 12) {
            if (hitCounter - key > 100) {
                hit = true;
                break;
            }
        }

        DebugLog.log("hit:" + hit);
    }

    /**
     * The new request is queued and then drained at once, so it may reach its loader before this
     * returns.
     */
    public final void addPending(@NonNull AdRequest2 request) {
        recordClick();
        pendingRequests.add(request);
        loadPending();
        updateLimit();
    }

    /**
     * With no loaders registered, every request stays queued until a later drain, such as
     * refreshPending. Entries leave only through iterator.remove; adding to pendingRequests during
     * this loop, for example by calling addPending, would make the iterator throw
     * ConcurrentModificationException.
     */
    public final void loadPending() {
        if (!loaderRegistry.hasLoaders()) {
            return;
        }

        checkpoint();

        checkContain();

        Iterator<AdRequest2> iterator = pendingRequests.iterator();

        while (iterator.hasNext()) {
            logValue();
            AdRequest2 request = iterator.next();
            adjustLoadInterval();
            if (tryLoadOneAd(request)) {
                updateLimit();
                iterator.remove();
            }
            checkpoint();
        }
    }

    public final void logValue() {
        // Of the four colors only the RED entry matches, so each call adds 10 to valueSum and logs
        // the new total.
        long count = valueSum;

        Vector<Integer> about = new Vector<>();
        about.add(Color.RED);
        about.add(Color.YELLOW);
        about.add(Color.LTGRAY);
        about.add(Color.BLUE);

        for (Integer item : about) {
            if (item == Color.RED) {
                count = count + 10L;
            } else if (item == Color.RED) {
                count = count + 20L;
            }
        }

        valueSum = count;
        DebugLog.log("value:" + count);
    }

    public final boolean isAppForeground() {
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();

        adjustLoadInterval();

        if (monitor == null) {
            logDate();
            return true;
        }

        // A missing monitor is treated as foreground. Otherwise the answer is whatever
        // isInForeground reports.
        return monitor.isInForeground();
    }

    /**
     * With sequenceValue at its default 0 the method returns at once. If it is nonzero, it is
     * reset to 1049294; at i = 0, 0 % n == 0, so it becomes 1049295 and is logged.
     */
    public final void logRandom() {
        if (sequenceValue == 0) {
            return;
        }
        sequenceValue = 1049294L;
        for (int i = 0; i < 3; i++) {
            if (i % sequenceValue == 0) {
                sequenceValue = sequenceValue + 1;
                break;
            }
        }

        DebugLog.logNumber(sequenceValue);
    }

}
