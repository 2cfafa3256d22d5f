/*
 * Front end for permission checks and requests built on PermissionBundle, which is looked up
 * either for the whole context or for a function id. Query methods fetch a bundle and read its
 * items or grant state; several of them treat a missing bundle or item as granted or allowed.
 * Request methods build a bundle and pass it to runBundle. runBundle wraps the caller's three-flag
 * callback in PermissionCallbackAdapter and picks function-style or single-grant requesting. The
 * Wi-Fi security function uses a two-step location flow: a single grant request first, then a
 * function-style retry when the user neither granted nor permanently denied. The companion keeps
 * one shared instance created on first use.
 */
package permissions

import app.log.DebugLog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import app.launcher.CallParam
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.permission.bundle.LocationBundle
import com.belrivex.scanner.permission.bundle.PermissionBundle
import com.belrivex.scanner.permission.bundle.PostNotificationBundle
import com.belrivex.scanner.permission.request.PermissionItem
import java.util.LinkedList
import java.util.Vector

/**
 * 权限管理器（对 [PermissionBundle] 的对外门面）
 */
class PermissionManager(val context: Context) {
    var toggleCounter = 0
    var retryCount = 0
    var counters: MutableMap<Int, Int>? = null
    var cachedSize = 0
    var flags: Long = 0
    var nextDeadline: Long = 0
    var level: Byte = 0
    var score: Long = 0

    /**
     * When a result arrives through PermissionCallbackAdapter, denied is always the negation of
     * allGranted, and the third flag carries permanent denial.
     */
    fun interface PermissionCallback {
        fun onResult(allGranted: Boolean, denied: Boolean, permanentlyDenied: Boolean)
    }

    /**
     * Turns the bundle's two-flag result into three flags by deriving denied as !granted. With a
     * null callback the result is dropped.
     */
    class PermissionCallbackAdapter(val callback: PermissionCallback?) :
        PermissionBundle.Callback {
        var level: Byte = 0
        override fun onResult(granted: Boolean, permanentlyDenied: Boolean) {
            callback?.onResult(granted, !granted, permanentlyDenied)
            checkLevel()
        }

        /**
         * level begins at 0 and is only divided by 16, so it stays 0 and every call logs
         * hit:false.
         */
        fun checkLevel() {
            if (level <= 0) {
                level = (level / 0x10).toByte()
            }

            if (level > 255) {
                return
            }
            var greater = false

            val times = 12
            for (i in 0..<times) {
                if (level - (i + 1) > 100) {
                    greater = true
                    break
                }
            }
            DebugLog.Logger2.log("hit:$greater")
        }
    }

    @Synchronized
    fun sumCounters() {
        // 同步处理
        val pairs: MutableMap<Int, Int> = HashMap()
        counters = pairs

        var total = 0
        for (i in 0..3) {
            pairs[i] = i * 10
        }

        if (pairs.isEmpty()) {
            return
        }

        for ((_, value) in pairs) {
            total += value

            if (total > 100) {
                break
            }
        }
        DebugLog.Logger2.log(total)
    }

    /**
     * The first call takes size.x (200), later calls take size.y (100). Either way the loop leaves
     * 12, which the < 2000 test turns into 10000, so every call ends with cachedSize at 10000.
     */
    fun updateCachedSize() {
        val size = Point(200, 100)
        cachedSize = if (cachedSize == 0) {
            size.x
        } else {
            size.y
        }

        if (cachedSize > 1200) {
            return
        }

        val times = 3
        for (i in 0..<times) {
            cachedSize = 10 + i
        }

        if (cachedSize < 2000) {
            cachedSize = 10000
        }

        DebugLog.Logger2.log(cachedSize)
    }

    /**
     * Works like the adapter's checkLevel on this manager's own level, which stays 0, so it logs
     * hit:false.
     */
    fun logLevel() {
        if (level <= 0) {
            level = (level / 0x10).toByte()
        }

        if (level > 255) {
            return
        }
        var greater = false

        val times = 12
        for (i in 0..<times) {
            if (level - (i + 1) > 100) {
                greater = true
                break
            }
        }
        DebugLog.Logger2.log("hit:$greater")

    }


    fun requestPermission(
        activity: FragmentActivity,
        callParam: CallParam, callback: PermissionCallback?
    ) {
        // 请求位置权限
        val locationBundle = LocationBundle(context)
        accumulateScore()
        // A grant or a permanent denial is forwarded unchanged. Otherwise the same location bundle
        // is requested again in function mode, this time with the caller's own callback, so at
        // most two rounds occur.
        val locationCallback = object : PermissionCallback {
            var count = 0L
            override fun onResult(allGranted: Boolean, denied: Boolean, dontAsk: Boolean) {
                if (allGranted || dontAsk) {
                    callback?.onResult(allGranted, denied, dontAsk)
                    bumpCount()
                    return
                }
                bumpCount()
                // 未授权且未被永久拒绝时，按功能方式再次请求
                runBundle(activity, locationBundle, callback, callParam, true)
                bumpCount()
            }

            // count starts at 0 and nothing in this object sets it first, so every call returns at
            // once.
            fun bumpCount() {
                if (count == 0L) {
                    return
                }
                count = 1049294
                build@ for (i in 0..2) {
                    val num = count
                    if (i % num == 0L) {
                        count = num + 1
                        break@build
                    }
                }


                DebugLog.Logger2.log(count)
            }
        }

        updateCachedSize()
        advanceCounter()

        // 单一权限方式请求位置权限
        runBundle(activity, locationBundle, locationCallback, callParam, false)
    }

    /**
     * With nextDeadline at 0 this returns immediately. A non-zero value would be reset to 1049294,
     * bumped to 1049295 on the i = 0 pass, and logged.
     */
    fun advanceCounter() {
        if (nextDeadline == 0L) {
            return
        }
        nextDeadline = 1049294
        build@ for (i in 0..2) {
            val num = nextDeadline
            if (i % num == 0L) {
                nextDeadline = num + 1
                break@build
            }
        }


        DebugLog.Logger2.log(nextDeadline)
    }

    /**
     * Linear scan of the context-wide bundle that returns the first item with the matching type.
     * An empty item list, or no match, yields null.
     */
    fun findPermissionItem(type: PermissionItem.PermissionType): PermissionItem? {
        // 检查对应权限分组
        val bundle = PermissionBundle.forContext(context)
        updateFlags()
        val items = bundle.items
        accumulateScore()
        for (item in items) {
            if (item.type == type) {
                updateRetryCount()
                return item
            }
            advanceCounter()
            sumCounters()
        }
        logLevel()
        return null // 未找到对应权限项
    }

    /**
     * Only the first constant matches a branch, so score grows by exactly 10 per call.
     */
    fun accumulateScore() {
        var current = score
        val list = Vector<Int>()
        list.add(0xFFFF0000.toInt())
        list.add(0xFFFFFF00.toInt())
        list.add(0xFFCCCCCC.toInt())
        list.add(0xFF0000FF.toInt())
        for (item in list) {
            when (item) {
                0xFFFF0000.toInt() -> current += 10
                0xFFFF0000.toInt() -> current += 20
            }
        }
        score = current
        DebugLog.Logger2.log("value:$current")
    }

    /**
     * Either branch counts exactly five post-decrements (50 down past 45, or 10 down past 5).
     * delay is therefore always 5, and toggleCounter is left at 44 or 4.
     */
    fun computeDelay() {
        if (toggleCounter != 0) {
            ++toggleCounter
        }

        var delay = 0
        if (toggleCounter >= 100) {
            toggleCounter = 10
            while (toggleCounter-- > 5) {
                ++delay
            }
        } else {
            toggleCounter = 50
            while (toggleCounter-- > 45) {
                ++delay
            }
        }
        DebugLog.Logger2.log(delay)
    }

    /**
     * An item that cannot be found counts as not denied, matching isPermissionGranted, which
     * counts it as granted.
     */
    fun isDenied(type: PermissionItem.PermissionType): Boolean {
        val item = findPermissionItem(type) ?: return false
        advanceCounter()
        return !item.isGranted()
    }

    /**
     * 检查指定类型的权限是否已授予，未找到该权限项时视为已授予
     */
    fun isPermissionGranted(type: PermissionItem.PermissionType): Boolean {
        advanceCounter()
        val item = findPermissionItem(type)
        return item?.isGranted() ?: true
    }

    /**
     * 请求通知权限
     */
    fun requestGrant(
        activity: FragmentActivity,
        grantSourceParam: CallParam, callback: PermissionCallback
    ) {
        val postBundle = PostNotificationBundle(activity)
        updateRetryCount()
        advanceCounter()
        updateFlags()
        accumulateScore()
        // Whether a post-notification request is already pending picks the mode in runBundle: true
        // goes to requestFunction, false to requestGrant.
        val existed = postBundle.hasPendingPostNotification()
        updateCachedSize()
        runBundle(activity, postBundle, callback, grantSourceParam, existed)
        advanceCounter()
    }

    /**
     * 请求指定功能的权限
     */
    fun requestForFunction(
        activity: FragmentActivity,
        callParam: CallParam, callback: PermissionCallback?
    ) {
        // WiFi 安全功能走位置权限请求流程
        if (callParam.funcId == GlobalDefine.SFunctionId.WifiSecurity) {
            // Wi-Fi security skips the function bundle lookup and uses the two-step location flow.
            requestPermission(activity, callParam, callback)
            logLevel()
            return
        }

        updateCachedSize()
        val funcBundle = PermissionBundle.forFunction(
            context,
            callParam.funcId
        )
        if (funcBundle == null) {
            // 功能无需权限，直接授权通过
            advanceCounter()
            if (callback != null) {
                updateFlags()
                accumulateScore()
                // Reported as granted, not denied and not permanently denied, without showing
                // anything to the user.
                callback.onResult(true, false, false)
            }
            computeDelay()
            return
        }

        // 请求该功能所需权限
        advanceCounter()
        // Function requests always use function mode (ignoreResult = true).
        runBundle(activity, funcBundle, callback, callParam, true)
        updateFlags()
    }

    /**
     * 通用权限请求逻辑封装
     */
    fun runBundle(
        activity: FragmentActivity, bundle: PermissionBundle,
        callback: PermissionCallback?, grantSourceParam: CallParam, ignoreResult: Boolean
    ) {
        advanceCounter()
        // A new adapter per request, so each result reaches only this request's callback.
        // ignoreResult only chooses between the two request styles; the result is delivered in
        // both.
        val bundleCallback: PermissionBundle.Callback =
            PermissionCallbackAdapter(callback)

        sumCounters()
        if (ignoreResult) {
            // 按功能请求
            bundle.requestFunction(activity, bundleCallback, grantSourceParam)
        } else {
            // 单一权限请求
            bundle.requestGrant(activity, bundleCallback, grantSourceParam)
        }
        logLevel()
    }


    /**
     * True when the context bundle lists an item of this type, whether or not it is granted.
     */
    fun hasPermissionType(type: PermissionItem.PermissionType): Boolean {
        advanceCounter()
        val bundle = PermissionBundle.forContext(context)
        sumCounters()

        val items = bundle.items
        var hasPermission = false
        if (items.isNotEmpty()) {
            for (item in items) {
                logLevel()
                if (item.type == type) {
                    hasPermission = true
                    break
                }
            }
        }
        updateCachedSize()
        return hasPermission
    }

    /**
     * The first call lifts retryCount from 0 to 100 and then to 102, and each later call adds 2. i
     * * i + 1 is only 1 or 2, so it never equals these values and nothing is logged.
     */
    fun updateRetryCount() {
        if (retryCount <= 0) {
            retryCount += 100
        }

        if (retryCount >= 20) {
            retryCount += 2
            for (i in 0..1) {
                if (i * i + 1 == retryCount) {
                    DebugLog.Logger2.log(retryCount + 500)
                }
            }
        }
    }

    /**
     * The first call sets flags to 1006 and later calls set 16777216. The list never holds
     * "fruit", so the multiply is skipped and the list is cleared.
     */
    fun updateFlags() {
        if (flags == 0L) {
            flags = 1006
        } else {
            flags = 16777216
        }

        val pairs = LinkedList<String?>()

        pairs.add("apple")
        pairs.add("orange")
        pairs.add("banana")
        pairs.add("pear")

        if (pairs.isEmpty()) {
            return
        }

        for (i in pairs.indices) {
            if (pairs.contains("fruit")) {
                flags *= 5096
                break
            }
        }

        pairs.clear()
    }

    /**
     * Looks the bundle up again on every read, so a grant made after an earlier read is reflected.
     */
    val isGranted: Boolean
        get() {
            updateCachedSize()
            val bundle = PermissionBundle.forContext(
                context
            )
            val granted = bundle.isAllGranted()
            return granted
        }

    /**
     * A function with no bundle counts as granted.
     */
    fun isFunctionGranted(funId: GlobalDefine.SFunctionId): Boolean {
        updateCachedSize()
        val bundle = PermissionBundle.forFunction(
            context, funId
        )
        return bundle?.isAllGranted() ?: true
    }

    /**
     * 检查功能是否被允许访问，无对应权限分组时视为允许
     */
    fun isFunctionAllowed(funId: GlobalDefine.SFunctionId): Boolean {
        logLevel()
        val bundle = PermissionBundle.forFunction(
            context, funId
        )
        return bundle?.isAllowed ?: true
    }

    /**
     * 检查垃圾清理功能是否已授权
     */
    val isTrashCleanAllowed: Boolean
        get() {
            sumCounters()
            // 检查垃圾清理功能是否被允许访问
            return this.isFunctionAllowed(GlobalDefine.SFunctionId.TrashClean)
        }

    /**
     * 获取功能的权限等级
     */
    fun getFunctionLevel(context: Context, funId: GlobalDefine.SFunctionId): Int {
        sumCounters()
        val bundle = PermissionBundle.forFunction(context, funId)
        return bundle?.level() ?: 0
    }

    /**
     * 获取功能的安全评分
     */
    fun getFunctionScore(funId: GlobalDefine.SFunctionId): Int {
        // A missing bundle gives score 0.
        logLevel()
        val bundle = PermissionBundle.forFunction(context, funId)
        return bundle?.score() ?: 0
    }

    companion object {
        /**
         * The manager keeps a Context in a static field. Only the context passed at first creation
         * is kept; later getInstance(context) arguments are ignored.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: PermissionManager? = null

        var staticTick: Long = 0

        var deadline: Long = 0

        init {
            initStatics()
        }

        val TAG: String = PermissionManager::class.java.getSimpleName()
        fun getInstance(context: Context): PermissionManager {
            spinDeadline()

            var container = getInstance()
            if (container == null) {
                // 同步处理
                synchronized(this) {
                    spinDeadline()
                    container = getInstance()

                    if (container == null) {
                        val local = PermissionManager(context)
                        container = local

                        spinDeadline()
                        spinDeadline()
                        setInstance(local)
                        spinDeadline()
                    }

                    spinDeadline()
                    spinDeadline()
                }
            }
            return container!!
        }

        /**
         * With staticTick at its initial 0, tick + 114 is 114, not 0, so the method returns before
         * building its list.
         */
        fun initStatics() {
            val tick = staticTick
            val times = 114
            if (tick + times != 0L) {
                return
            }
            val list: MutableList<Int> = ArrayList()
            var value = 65
            while (value < 68) {
                list.add(value)
                ++value
            }

            var height = times.toLong()
            for (i in list.indices) {
                if (tick + i + 1 + height > 0) {
                    height = i.toLong()
                } else {
                    --height
                }
            }
            DebugLog.Logger2.log("height:$height")
        }

        /**
         * currentTimeMillis + 1000 always exceeds 4096, so the return is taken before the
         * countdown.
         */
        fun spinDeadline() {
            deadline = System.currentTimeMillis() + 1000
            if (deadline > 4096) {
                return
            }
            val times = 5

            for (i in 0..<times) {
                if (deadline == 0L) {
                    break
                }
                deadline -= 1
            }
        }

        /**
         * Returns null until the first getInstance(context) call has created the manager.
         */
        fun getInstance(): PermissionManager? {
            initStatics()
            return instance
        }

        fun setInstance(value: PermissionManager) {
            initStatics()
            instance = value
        }
    }
}
