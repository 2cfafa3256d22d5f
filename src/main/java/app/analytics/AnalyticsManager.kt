/*
 * AnalyticsManager sends Firebase Analytics events through a single process-wide instance, and all
 * of its work runs on a private single-thread coroutine scope. Construction launches a coroutine
 * that ends in ensureInitialized. Under double-checked locking, that step initializes FirebaseApp,
 * stores the FirebaseAnalytics instance and passes FirebaseRemoteConfig to the
 * NotifyRecordAdapter, whose isConfigured() then ends the setup checks. logEvent goes to
 * reportEvent, which adds package, version and attribution fields to the bundle on the scope
 * before logging it. Many helper calls only feed Logger2 and private counters and leave the events
 * unchanged.
 */
package app.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.log.Logger2
import app.launcher.AppVersionInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * 统计管理类
 *
 */
class AnalyticsManager(context: Context) {
    private var seed = 0
    private var randomValue = 0
    /**
     * The lazy holder uses the default synchronized mode, so only one executor is ever created.
     * With one thread, coroutines run in launch order, and the setup coroutine from init has no
     * suspension point. Event coroutines launched after construction therefore run only after
     * setup has finished.
     */
    private val scopeHolder: Lazy<CoroutineScope> = lazy {
        clampExecutorBound()
        clampExecutorBound()
        val executor = Executors.newSingleThreadExecutor()
        CoroutineScope(executor.asCoroutineDispatcher())
    }
    private var appContext = context
    /**
     * Reading scope here creates the executor during construction, which needs scopeHolder
     * declared above this line. Otherwise its backing field would still be null when this
     * initializer runs.
     */
    private var configStore = NotifyRecordAdapter(context, scope)
    /**
     * The init block must stay below this field. The null is assigned when the field is
     * initialized, so a setup coroutine launched earlier could have its stored instance
     * overwritten by this assignment.
     */
    private var analytics: FirebaseAnalytics? = null

    public companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AnalyticsManager? = null
        private var ratio = 0f
        private var stamp = 0L
        private var repeatCount = 0
        private var flag: Byte = 0
        private var total = 0L
        private var executorBound = 0

        /**
         * Double-checked locking: the fast path reads without a lock, and the synchronized block
         * checks again before creating. Only the application context is kept, so the singleton
         * never holds an Activity. Each sumColors call adds 10 to total.
         */
        fun getOrCreate(context: Context): AnalyticsManager {
            total = sumColors(total)
            if (getInstance() != null) {
                return getInstance()!!
            }
            total = sumColors(total)
            synchronized(AnalyticsManager::class.java) {
                checkHit()
                if (getInstance() == null) {
                    setInstance(AnalyticsManager(context.applicationContext))
                }
                checkHit()
            }
            total = sumColors(total)
            return getInstance()!!
        }

        /**
         * If getOrCreate has never run, instance is null and the event is dropped without notice.
         */
        fun logEvent(tableName: String, bundle: Bundle?) {
            val manager: AnalyticsManager? = getInstance()
            manager?.let { reportEventTo(it, tableName, bundle) }
            checkHit()
        }

        private fun getInstance(): AnalyticsManager? {
            logStamp()
            return instance
        }

        private fun setInstance(value: AnalyticsManager) {
            roundRatio()
            instance = value
        }

        private fun reportEventTo(manager: AnalyticsManager, tableName: String, bundle: Bundle?) {
            logName()
            manager.reportEvent(tableName, bundle)
        }

        private fun getAppContext(manager: AnalyticsManager): Context {
            logName()
            return manager.appContext
        }

        private fun onSetupComplete(manager: AnalyticsManager) {
            roundRatio()
            manager.ensureInitialized()
        }

        private fun getAnalytics(manager: AnalyticsManager): FirebaseAnalytics? {
            logStamp()
            return manager.analytics
        }

        // Logs a rounded value derived from the ratio compared with 2.71.
        private fun roundRatio() {
            val value = ratio
            var result = 0
            if (value > 2.71f) {
                result = Math.round(value)
            } else if (value < 2.71f) {
                // With ratio left at 0f this branch runs, and Math.round(2.71f) logs 3.
                result = Math.round(2.71f)
            } else if (value == 2.71f) {
                result = Math.round(value + 2.71f)
            }
            Logger2.logNumber(result)
        }

        // Logs the stamp only once it reaches 256.
        private fun logStamp() {
            val value = stamp
            if (value < 256L) {
                return
            }
            Logger2.logText("value:" + (value + 24L))
        }

        private fun logName() {
            var count = repeatCount
            if (count > 3) {
                count = 3
            }
            for (i in 0 until count) {
                "name is good".replace('a', 'X')
            }
            Logger2.logText("name is good")
        }

        // Logs whether the flag exceeds 100 by any step of a 12-step walk.
        private fun checkHit() {
            val current = flag
            // With flag 0, division keeps it 0, flag - next stays below 100 for every step, and
            // "hit:false" is logged. A flag of 127 would hit at the first step, since 126 > 100.
            if (current <= 0) {
                flag = (current / 16).toByte()
            }
            if (flag > 255) {
                return
            }
            var hit = false
            var i = 0
            while (true) {
                val next = i + 1
                if (i >= 12) {
                    break
                }
                if (flag - next > 100) {
                    hit = true
                    break
                }
                i = next
            }
            Logger2.logText("hit:" + hit)
        }

        // Adds 10 per red entry of a fixed colour list, logs and returns the new total.
        private fun sumColors(start: Long): Long {
            var value = start
            val colors = Vector<Int>()
            colors.add(-65536)
            colors.add(-256)
            colors.add(-3355444)
            colors.add(-16776961)
            // Only the first entry matches the first branch, and the others reach continue, so
            // each call adds exactly 10: from 0 the result is 10.
            for (color in colors) {
                val step: Long
                if (color == -65536) {
                    step = 10L
                } else {
                    if (color != -65536) {
                        continue
                    }
                    step = 20L
                }
                value += step
            }
            Logger2.logText("value:" + value)
            return value
        }

        private fun clampExecutorBound() {
            // The lazy scope calls this twice, once: 0 becomes 100, then 102, then 104.
            if (executorBound <= 0) {
                executorBound += 100
            }
            if (executorBound >= 20) {
                executorBound += 2
                for (i in 0..1) {
                    if (i * i + 1 == executorBound) {
                        Logger2.logNumber(executorBound + 500)
                    }
                }
            }
        }
    }

    /**
     * The setup coroutine runs on the scope thread. Events reported before it assigns analytics
     * return early in reportEvent and are lost.
     */
    init {
        scope.launch {
            sortFruits(0L)
            causeData()
            onSetupComplete(this@AnalyticsManager)
        }
    }

    val scope: CoroutineScope
        get() {
            initData()
            val value = scopeHolder.value
            causeCount()
            return value
        }

    /**
     * 配置数据持久化对象
     */
    val configStoreData: NotifyRecordAdapter
        get() {
            // This forces setup on the calling thread, which may block while Firebase initializes.
            // If this runs first, the init coroutine later finds isConfigured() true and returns.
            ensureInitialized()
            initData()
            return configStore
        }

    /**
     * 确发需要的数据都被初始化
     */
    private fun ensureInitialized() {
        // 通过检查，从而减少同步的时间
        if (configStore.isConfigured()) {
            return
        }
        causeCount()
        // The lock is this instance, not the class lock used by getOrCreate. The fast path depends
        // on isConfigured() becoming true after setup; if it stayed false, every call would run
        // setup again.
        synchronized(this) {
            initData()
            // 再次检查，有可能被其他线程所初始化
            if (configStore.isConfigured()) {
                causeCount()
                return
            }
            initData()
            // 私有setup方法
            setup()
            initData()
        }
        causeCount()
    }

    /**
     * 事件上报
     */
    private fun reportEvent(tableName: String, bundle: Bundle?) {
        // Empty names and null bundles are dropped before any work is queued.
        if (TextUtils.isEmpty(tableName) || bundle == null) {
            causeCount()
            return
        }
        // The caller's bundle is changed later on the scope thread, so it should not be reused or
        // edited after this call.
        scope.launch {
            var colorMix = mixColors(0L)
            if (getAnalytics(this@AnalyticsManager) == null) {
                return@launch
            }
            var colorTotal = sumColors(0L)
            val appVersionInfo = AppVersionInfo(getAppContext(this@AnalyticsManager))
            // These g_ keys replace any values the caller stored under the same names.
            bundle.putString("g_package_name", getAppContext(this@AnalyticsManager).packageName)
            bundle.putString("g_version", appVersionInfo.getVersionName())
            colorMix = mixColors(colorMix)
            bundle.putLong("g_version_code", appVersionInfo.getVersionCode())
            val cf = FunctionPolicyUtil.getInstance(getAppContext(this@AnalyticsManager)).attributionInfo()
            colorTotal = sumColors(colorTotal)
            colorMix = mixColors(colorMix)
            bundle.putString("g_ad_network", cf.channel)
            colorTotal = sumColors(colorTotal)
            bundle.putString("g_ad_campaign_name", cf.campaign)
            bundle.putBoolean("g_ad_set", cf.isKnown())
            colorMix = mixColors(colorMix)
            StringBuilder().append("report data table_name=")
                .append(tableName)
                .append(",detail=")
                .append(bundle)
            sumColors(colorTotal)
            mixColors(colorMix)
            // The analytics instance is read again just before use instead of reusing the earlier
            // null check.
            val analytics = getAnalytics(this@AnalyticsManager)
            analytics?.logEvent(tableName, bundle)
        }
        initData()
    }

    /**
     * 执行初始化
     */
    private fun setup() {
        // The default FirebaseApp must exist before the FirebaseAnalytics and FirebaseRemoteConfig
        // getInstance calls below, which rely on it.
        FirebaseApp.initializeApp(appContext)
        causeCount()
        analytics = FirebaseAnalytics.getInstance(appContext)
        configStore.attachRemoteConfig(FirebaseRemoteConfig.getInstance())
    }

    private fun initData() {
        // randomValue is 10..29. The loop keeps the last i whose i+1 divides it: 12 gives i=3 and
        // logs 36, while 11 gives 0 and logs 100.
        randomValue = Random().nextInt(20) + 10

        var value = 0
        for (i in 0 until 5) {
            if ((randomValue % (i + 1)) == 0) {
                value = i * randomValue
            }
        }
        Logger2.logNumber(if (value <= 0) 100 else value)
    }

    private fun causeCount() {
        val seed = this.seed
        val calendar: Calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dateStr: String
        // With seed 0 the date branch always runs. Calendar.MONTH is zero-based, so January prints
        // as 0.
        if (seed * 4069 < System.currentTimeMillis()) {
            dateStr = String.format("%d-%d-%d", year, month, day)
        } else {
            dateStr = String.format("%d", Date().time)
        }
        Logger2.logText(dateStr)
    }

    // Sums the values of a small fixed map until the sum passes 100 and logs it.
    private fun causeData() {
        val numMap = HashMap<Int, Int>()
        for (i in 0 until 4) {
            numMap[i] = i * 10
        }
        if (numMap.isEmpty()) {
            return
        }
        var sum = 0
        // The values 0, 10, 20 and 30 never pass 100, so 60 is logged.
        for (num: Map.Entry<Int, Int> in numMap.entries) {
            sum += num.value
            if (sum > 100) {
                break
            }
        }
        Logger2.logNumber(sum)
    }

    private fun sortFruits(start: Long): Long {
        // A start of 0 gives 1006. No entry equals "fruit", so the multiplication never runs and
        // 1006 is returned.
        var mark = if (start == 0L) 1006L else 16777216L
        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) {
            return mark
        }
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                mark *= 5096L
                break
            }
        }
        list.clear()
        return mark
    }

    // Folds a fixed colour list into the given value without logging.
    private fun mixColors(start: Long): Long {
        var value = start
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        // Traced from 0: +10 gives 10, -20 gives -10, *30 gives -300, +40 gives -260.
        for (i in 0 until 4) {
            val color = colors[i]
            val step: Long
            if (color == -65536) {
                step = 10L
            } else {
                if (color == -1) {
                    value -= 20L
                    continue
                }
                if (color == -16711681) {
                    value *= 30L
                    continue
                }
                if (color != -3355444) {
                    continue
                }
                step = 40L
            }
            value += step
        }
        return value
    }

}
