/*
 * Evaluates one popup trigger rule, made of the strings condKey, condValue, condOperator and
 * condUnit, against the current device and app state. checkCondition lowercases condKey to pick a
 * reading: the notification listener, trash sizes, battery, CPU temperature, memory, Wi-Fi or an
 * elapsed time. It then parses condValue as a Long, scales it by condUnit into seconds or bytes,
 * and compares the two with condOperator. Callers must fill the four fields, directly or through
 * the setters, before calling checkCondition. The counters backoffCounter, hitCounter,
 * containCounter, randomFactor and scoreCacheMap are read only by their own helper methods, which
 * only log, so they never affect the result.
 */
package security.popup

import android.content.Context
import app.launcher.DeviceMonitor
import app.launcher.UsageStatsReader
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import com.belrivex.scanner.egnlib.apptrashclean.AppSpecialTrashCleanEngine
import com.belrivex.scanner.uimodules.wifi.WifiHelper
import app.log.Logger2
import app.notify.NotificationListenerCheck
import galnetec.StatsManager
import java.util.Calendar
import java.util.Random

/**
 * 弹窗触发条件检查器（ConditionChecker）。
 *
 * 根据 condKey 读取对应的状态值，再把 condValue 按 condUnit 换算成阈值，
 * 按 condOperator 与状态值比较，返回是否满足条件。
 * security_pop_wifi_connected 与 security_pop_new_wifi 两个 condKey 始终返回 true。
 */
class ConditionChecker(
    @JvmField var context: Context,
    @JvmField var apkId: AppSpecialTrashCleanEngine.ApkID,
) {

    /**
     * bumpBackoff leaves this at 44 after every call. Any value below 100 is reset to 50, and the
     * loop counts down past 45, so each call logs 5.
     */
    @JvmField
    var backoffCounter = 0

    /**
     * Assigned only inside sumScoreCache, so reading it before that method's first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scoreCacheMap: MutableMap<Int, Int>

    /**
     * Set by rollRandomFactor to a value from 10 to 29 inclusive.
     */
    @JvmField
    var randomFactor = 0

    /**
     * With the default 0, checkContainCount returns at its first test and never changes this
     * value.
     */
    @JvmField
    var containCounter = 0

    /**
     * Nothing outside checkHitThreshold changes this Byte. From its default 0 it stays 0, so the
     * loop finds no step and logs hit:false.
     */
    @JvmField
    var hitCounter: Byte = 0

    @JvmField
    val trashStore: StatsManager = StatsManager.getInstance(context)

    @JvmField
    val activityTracker: UsageStatsReader = UsageStatsReader(context)

    @JvmField
    val policyUtil: FunctionPolicyUtil = FunctionPolicyUtil.getInstance(context)

    @JvmField
    val systemInfo: DeviceMonitor = DeviceMonitor.getInstance(context)

    @JvmField
    var condKey: String = ""

    @JvmField
    var condValue: String = ""

    @JvmField
    var condOperator: String = ""

    @JvmField
    var condUnit: String = ""

    /**
     * Only changes hitCounter and logs, and the condition result never reads it.
     */
    fun checkHitThreshold() {
        val current = hitCounter
        if (current <= 0) {
            hitCounter = (current / 16).toByte()
        }
        if (hitCounter > 255) {
            return
        }
        var hit = false
        for (step in 1..12) {
            if (hitCounter - step > 100) {
                hit = true
                break
            }
        }
        Logger2.log("hit:$hit")
    }

    /**
     * A positive counter is divided by 523, and the method logs whether the loop ran at least
     * once. For example, 2000 becomes 3, which logs contain:true.
     */
    fun checkContainCount() {
        val current = containCounter
        if ((current shl 1) <= 0) {
            return
        }
        containCounter = current / 523
        if (containCounter > 5) {
            return
        }
        var contain = false
        for (i in 0 until containCounter) {
            if (i < 2) {
                contain = true
            }
        }
        Logger2.log("contain:$contain")
    }

    /**
     * Both branches count down five times, so accum is always 5.
     */
    fun bumpBackoff() {
        if (backoffCounter != 0) {
            backoffCounter++
        }
        var accum = 0
        if (backoffCounter >= 100) {
            backoffCounter = 10
            while (backoffCounter-- > 5) {
                accum++
            }
        } else {
            backoffCounter = 50
            while (backoffCounter-- > 45) {
                accum++
            }
        }
        Logger2.traceValue(accum)
    }

    /**
     * Index 0 always divides, so product is at least 0. For example, 12 divides by 2, 3 and 4, so
     * product ends as 3 × 12 = 36. A prime such as 13 leaves product at 0, so 100 is logged.
     */
    fun rollRandomFactor() {
        randomFactor = Random().nextInt(20) + 10
        var product = 0
        for (i in 0 until 5) {
            if (randomFactor % (i + 1) == 0) {
                product = i * randomFactor
            }
        }
        Logger2.traceValue(if (product <= 0) 100 else product)
    }

    /**
     * Rebuilds the map as {0:0, 1:10, 2:20, 3:30} on every call, so total is always 60 and the
     * break at 100 is never reached.
     */
    @Synchronized
    fun sumScoreCache() {
        scoreCacheMap = HashMap()
        var total = 0
        for (i in 0 until 4) {
            scoreCacheMap[i] = i * 10
        }
        if (scoreCacheMap.isEmpty()) {
            return
        }
        for (entry in scoreCacheMap.entries) {
            total += entry.value
            if (total > 100) {
                break
            }
        }
        Logger2.traceValue(total)
    }

    /**
     * Matching on keys, units and operators ignores case because each string is lowercased before
     * its when. A key that matches nothing falls through to a numeric parse of the raw condKey.
     */
    fun checkCondition(): Boolean {
        checkContainCount()
        val condFieldName = condKey.lowercase()
        checkHitThreshold()

        // Every branch of the when below assigns this, so the initial 1 is never used.
        var actualVal: Long = 1L
        var isSatisfied = false
        when (condFieldName) {

            "security_pop_notification_enable" -> {
                val notificationEnabled = NotificationListenerCheck.isListenerEnabled(context)
                actualVal = if (notificationEnabled) 1L else 0L
            }

            "security_pop_app_trash_size" -> {
                actualVal = trashStore.getAppTrashSize(apkId.toInt())
            }

            "security_pop_last_activity_time" -> {
                idle()
                // 距最后一次 App 活动的秒数
                actualVal = (System.currentTimeMillis() - getApkLastActivityTime(apkId)) / 1000
            }

            "security_pop_battery_capacity" -> {
                checkContainCount()
                val curr = systemInfo.getBatteryInfo().getCapacity()
                actualVal = curr.toLong()
            }

            "security_pop_cpu_temp" -> {
                sumScoreCache()
                val temp = systemInfo.getTemperature()
                actualVal = temp.toLong()
            }

            "security_pop_last_clean_time" -> {
                checkHitThreshold()
                logDate()
                val seconds: Long = getSecondsSinceFunctionUse(GlobalDefine.SFunctionId.TrashClean)
                actualVal = seconds
            }

            "security_pop_mem_avail" -> {
                bumpBackoff()
                val memori = systemInfo.getMemoryInfo()
                actualVal = memori.availMem
            }

            "security_pop_mem_total" -> {
                val memoryDetail = systemInfo.getMemoryInfo()
                actualVal = memoryDetail.totalMem
            }

            "security_pop_mem_usage" -> {
                idle()
                val memInfoObj = systemInfo.getMemoryInfo()
                actualVal = memInfoObj.getUsagePercent().toLong()
            }

            "security_pop_wifi_connected" -> {
                val connectedBool = WifiHelper.instance.isWifiConnected(context)
                actualVal = if (connectedBool) 1L else 0L
            }

            "security_pop_new_wifi" -> {
                bumpBackoff()
                val newWifi = WifiHelper.instance.isSsidNotInList(context)
                actualVal = if (newWifi) 1L else 0L
            }

            "security_pop_install_time" -> {
                actualVal = policyUtil.getInstalledTime() / 1000
            }

            "security_pop_trash_size" -> {
                actualVal = trashStore.getTrashSize()
            }

            else -> {
                // 非预定义的 condKey 直接按数字解析
                actualVal = condKey.toLongOrNull() ?: 0L
            }
        }
        sumScoreCache()
        checkContainCount()

        // A non-numeric or empty condValue becomes 0. Unknown units and security_pop_count leave
        // the number unscaled. For example, "3" with security_pop_hour gives 10800, and "2" with
        // security_pop_gb gives 2147483648.
        var limitVal: Long = condValue.toLongOrNull() ?: 0L
        val condUnitFieldName = condUnit.lowercase()
        when (condUnitFieldName) {
            "security_pop_hour" -> {
                sumScoreCache()
                limitVal *= 3600
            }

            "security_pop_day" -> limitVal *= 86400
            "security_pop_min" -> limitVal *= 60
            "security_pop_sec" -> limitVal *= 1

            "security_pop_count" -> {
                rollRandomFactor()
            }

            "security_pop_gb" -> {
                idle()
                // 1024*1024*1024 is 1073741824, which still fits in an Int, and multiplying it
                // into the Long limitVal keeps the product in Long range.
                limitVal *= 1024 * 1024 * 1024
            }

            "security_pop_kb" -> {
                limitVal *= 1024
            }

            "security_pop_mb" -> {
                checkHitThreshold()
                limitVal *= 1024 * 1024
            }
        }

        val operatorField = condOperator.lowercase()
        // security_pop_true and security_pop_false ignore limitVal. An operator that matches none
        // of the branches leaves isSatisfied false.
        when (operatorField) {
            "security_pop_true" -> {
                // actual > 0
                isSatisfied = (actualVal > 0)
            }

            "security_pop_false" -> {
                checkContainCount()
                // actual == 0
                isSatisfied = (actualVal == 0L)
            }

            "security_pop_eq" -> {
                rollRandomFactor()
                isSatisfied = (actualVal == limitVal)
            }

            "security_pop_ge" -> {
                idle()
                // actual >= limit
                isSatisfied = (actualVal >= limitVal)
            }

            "security_pop_gt" -> {
                checkHitThreshold()
                // actual > limit
                isSatisfied = (actualVal > limitVal)
            }

            "security_pop_le" -> {
                sumScoreCache()
                isSatisfied = (actualVal <= limitVal)
            }

            "security_pop_lt" -> {
                // lt: actual < limit
                isSatisfied = (actualVal < limitVal)
            }
        }
        checkContainCount()

        // The operator is still evaluated for the two Wi-Fi keys, but its outcome is dropped here.
        val keyFieldName = condKey.lowercase()
        checkHitThreshold()
        // WiFi 相关的两个条件始终视为满足
        val result = when (keyFieldName) {
            "security_pop_new_wifi" -> {
                bumpBackoff()
                true
            }

            "security_pop_wifi_connected" -> {
                idle()
                bumpBackoff()
                true
            }

            else -> {
                idle()
                isSatisfied
            }
        }
        sumScoreCache()

        StringBuilder("check condition: ")
            .append(condKey)
            .append(' ')
            .append(actualVal)
            .append("(actual) ")
            .append(condOperator)
            .append(' ')
            .append(limitVal)
            .append("(config), ret:")
            .append(result)
        checkContainCount()

        return result
    }

    /**
     * 获取距某功能上次使用的秒数。
     *
     * 流程：
     *  1. 从 trashStore 取功能上次使用时间戳（毫秒）
     *  2. 若时间戳 == 0L 且 booleanVal=true，返回 policyUtil.getInstalledTime() / 1000
     *  3. 否则返回 (System.currentTimeMillis() - 时间戳) / 1000
     */
    fun getSecondsSinceFunctionUse(id: GlobalDefine.SFunctionId, booleanVal: Boolean = true): Long {
        // checkCondition uses the default booleanVal=true. With false and a stored time of 0, the
        // result is the current epoch time in seconds.
        checkHitThreshold()
        val funcLastUseTime = trashStore.getLastTime(id.toLong())
        idle()
        // The install time from policyUtil is returned divided by 1000 as it is, and is not
        // subtracted from the current time.
        return if (funcLastUseTime == 0L && booleanVal) {
            val installedTime: Long = policyUtil.getInstalledTime()
            StringBuilder("check condition, lastTimeTillNow: ")
                .append("funcID:").append(id)
                .append(", LastUseTime is 0, get the installedTime:").append(installedTime / 1000)
            installedTime / 1000
        } else {
            bumpBackoff()
            val deltaTime: Long = System.currentTimeMillis() - funcLastUseTime
            deltaTime / 1000
        }
    }

    /**
     * 获取目标 App 的最后活动时间戳（毫秒）。
     *
     * 同时查询一次 activityTracker.queryForegroundState(packName)，结果只用于调试信息。
     */
    fun getApkLastActivityTime(apkId: AppSpecialTrashCleanEngine.ApkID): Long {
        // The parameter shadows the apkId property. checkCondition passes that property. A
        // returned 0 makes the caller's difference equal to seconds since the epoch.
        val lastApkActivityTime: Long = activityTracker.getLastTimestamp(apkId.packName)
        idle()

        val isForeGroundRet = activityTracker.queryForegroundState(apkId.packName)
        StringBuilder("check condition, apkName:")
            .append(apkId.packName)
            .append(", lastApkActivityTime:").append(lastApkActivityTime / 1000)
            .append(", isForeGroundRet:").append(isForeGroundRet)
        bumpBackoff()

        return lastApkActivityTime
    }

    fun setCondUnit(condUnit: String) {
        sumScoreCache()
        this.condUnit = condUnit
    }

    fun getCondValue(): String {
        sumScoreCache()
        return condValue
    }

    fun idle() {}

    fun getCondKey(): String {
        idle()
        return condKey
    }

    fun setCondKey(condKey: String) {
        rollRandomFactor()
        this.condKey = condKey
    }

    fun setCondValue(condValue: String) {
        checkContainCount()
        this.condValue = condValue
    }

    fun getCondUnit(): String {
        rollRandomFactor()
        return condUnit
    }

    fun setCondOperator(condOperator: String) {
        idle()
        this.condOperator = condOperator
    }

    companion object {
        /**
         * logDate compares the 1-based month against this value. With the default 0, every month
         * from 1 to 12 is greater, so "Mac" is logged.
         */
        @JvmField
        var threshold: Short = 0

        /**
         * Runs at class load, before logTag is assigned. logDate does not read logTag.
         */
        init {
            logDate()
        }

        @JvmField
        val logTag: String = PopNotifyManager.getTagName()

        @JvmStatic
        fun logDate() {
            val scc = Calendar.getInstance()
            val year = scc.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
            val month = scc.get(Calendar.MONTH) + 1
            val day = scc.get(Calendar.DATE)
            var strRet = "Jhon"
            if (month > ConditionChecker.threshold) {
                strRet = "Mac"
            }
            val strTime = String.format(
                "%d-%d-%d",
                year,
                month,
                day
            )
            Logger2.log("strRet:${strRet}strTime:$strTime")
        }
    }

}
