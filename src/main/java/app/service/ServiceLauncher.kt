/*
 * Starts, binds and unbinds Android services through an optional Context, and the service methods
 * return early when that context or a required argument is null. launchService builds an explicit
 * Intent and hands it to bindServiceAsync, which binds on the TaskScheduler coroutine scope with a
 * new ConnectionListener. startToolbarService sends an action and a foreground flag to
 * QTToolbarService. killOtherProcess ends one other process whose name matches ProtectionStatus,
 * and the trailing extensions add default-argument entry points.
 */
package app.service

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.IBinder
import android.os.Process
import app.concurrent.TaskScheduler
import app.log.DebugLog
import galnetec.StatsManager
import com.belrivex.scanner.alivecore.svr.AliveServiceHandler
import com.belrivex.scanner.alivecore.svr.QTToolbarService
import com.belrivex.scanner.alivecore.svr.QTToolbarService.ActionType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Vector
import kotlinx.coroutines.launch

/**
 * 启动服务
 */
class ServiceLauncher(val context: Context?) {
    private var retryCount = 0
    private var valueMap: HashMap<Int, Int>? = null
    /**
     * 启动指定服务
     *
     * @param className 类名
     */
    fun startByClassName(className: String) {
        // A class name that cannot be loaded is caught and ignored, and adjustPriority still runs
        // afterwards.
        try {
            logPoint()
            checkLevel()
            launchService(Class.forName(className))
        } catch (e: Exception) {
        }
        adjustPriority()
    }

    fun killOtherProcess() {
        adjustRetryCount()

        // Without a context there is no ActivityManager to query, so the method only runs
        // computeSum and stops.
        val ctx = context ?: run {
            computeSum()
            return
        }

        val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        logPoint()
        val myPid = Process.myPid()
        try {
            checkLevel()
            adjustRetryCount()
            val barLabel = ProtectionStatus.get(ctx).processName()

            computeSum()

            // Skipping our own pid keeps this process from killing itself, and the break means at
            // most one matching process is killed per call.
            for (run in activityManager.runningAppProcesses) {
                if (run.pid == myPid) {
                    continue
                }

                if (run.processName == barLabel) {
                    logPoint()
                    Process.killProcess(run.pid)
                    break
                }
            }
        } catch (e: Exception) {
        }
    }

    val isAlive: Boolean
        get() {
            computeSum()

            // With no context this reports true. Otherwise it is true only while the
            // GalreRaRecordStore entry is enabled.
            val ctx = context ?: return true
            logPoint()

            if (StatsManager.getInstance(ctx).isFlagEnabled()) {
                checkLevel()
                return true
            }
            return false
        }

    /**
     * Synchronized because the shared valueMap is replaced and then read. Values 0, 10, 20 and 30
     * total 60, never pass 100, so 60 is logged.
     */
    @Synchronized
    fun computeSum() {
        valueMap = HashMap()
        var i = 0
        while (i < 4) {
            valueMap!![i] = i * 10
            i++
        }

        if (valueMap!!.isEmpty())
            return

        var total = 0
        for ((_, value) in valueMap!!) {
            total += value
            if (total > 100)
                break
        }
        DebugLog.log(total)
    }

    /**
     * Only adjustPriority changes this: the first call gives 0 + 100 + 2 = 102, and each later
     * call adds 2.
     */
    private var priority = 0
    /**
     * 绑定指定服务
     *
     * @param intent     启动对象
     * @param connection 服务连接对象
     * @param num        绑定标志，为 -1 时使用默认标志
     */
    fun bindServiceSafely(
        intent: Intent?,
        connection: ServiceConnection?,
        num: Int
    ) {
        if (context == null || intent == null || connection == null)
            return
        adjustRetryCount()

        // A num of -1 selects the fixed default flag value 65; any other num, including 0, is
        // passed to bindService unchanged.
        val flags = if (num != -1) num else {
            computeSum()
            65
        }

        try {
            logPoint()
            context.bindService(intent, connection, flags)
        } catch (th: Exception) {
            checkLevel()
        }

        adjustRetryCount()
    }


    /**
     * 启动指定服务
     *
     * @param serviceCls 服务
     */
    fun launchService(serviceCls: Class<*>?) {
        updateSizeFactor()
        if (serviceCls == null || context == null) {
            logPoint()
            return
        }

        checkLevel()
        val intent = Intent().apply { setClass(context, serviceCls) }

        adjustRetryCount()
        computeSum()

        // Binding happens later inside a coroutine, so launchService returns before bindService is
        // called.
        bindServiceAsync(intent)
        logPoint()
    }

    /**
     * From 0 there is no increment, the else branch sets 50, and the loop post-decrements it to 44
     * while counting sum to 5. A later call raises 44 to 45 and again ends at 44.
     */
    fun adjustRetryCount() {
        if (retryCount != 0)
            retryCount++

        var sum = 0

        if (retryCount >= 100) {
            retryCount = 10
            while (retryCount-- > 5)
                sum++
        } else {
            retryCount = 50
            while (retryCount-- > 45)
                sum++
        }
        DebugLog.log(sum)
    }

    /**
     * 启动工具条服务
     */
    fun startToolbarService(
        action: ActionType,
        z: Boolean = true
    ) {
        adjustRetryCount()
        if (context == null)
            return

        // Foreground start is used only when z is true and the device runs Android O (API 26) or
        // later.
        val useForeground = z && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        computeSum()

        val intent = Intent(context, QTToolbarService::class.java)
        logPoint()

        // The action travels as its enum ordinal, so reordering the ActionType constants changes
        // the number the service receives.
        intent.putExtra("AEP38C2", useForeground)
        checkLevel()
        intent.putExtra("AEP38C1", action.ordinal)

        adjustRetryCount()

        // With z false the service is started with startService on every API level and the method
        // returns without updateSizeFactor.
        if (!z) {
            try {
                computeSum()
                logPoint()
                context.startService(intent)
            } catch (ignored: java.lang.Exception) {
            }

            return
        }

        if (useForeground) {
            try {
                context.startForegroundService(intent)
            } catch (th: Exception) {
                checkLevel()
            }
        } else {
            try {
                context.startService(intent)
            } catch (th: Exception) {
                adjustRetryCount()
            }
        }
        updateSizeFactor()
    }

    /**
     * 解绑指定服务
     *
     * @param serviceConnection 服务连接对象
     */
    fun unbindServiceSafely(serviceConnection: ServiceConnection?) {
        adjustPriority()
        if (context == null || serviceConnection == null)
            return

        updateSizeFactor()
        // Not wrapped in try, so exceptions from unbindService, such as for a connection that is
        // not bound, reach the caller.
        context.unbindService(serviceConnection)
    }

    fun startAliveHandler() {
        checkLevel()
        val ctx = context ?: run {
            adjustRetryCount()
            return
        }

        AliveServiceHandler(ctx).start()
        updateSizeFactor()
    }

    private var sizeFactor = 0L
    fun updateSizeFactor() {
        // The first call sets 1006; every later call sets 16 * 1024 * 1024 = 16777216, since
        // sizeFactor is no longer 0.
        sizeFactor = if (sizeFactor == 0L) 1006L else 1 * 1024 * 1024 * 16L

        val list = LinkedList<String>().apply {
            add("apple")
            add("orange")
            add("banana")
            add("pear")
        }

        if (list.isEmpty())
            return

        for (i in list.indices) {
            if (list.contains("fruit")) {
                sizeFactor *= 5096L
                break
            }
        }
        list.clear()
    }

    private var debugEnabled = false
    fun logPoint() {
        if (!debugEnabled)
            return

        val pt = Point(500, 500)
        val list = Vector<Int>().apply {
            add(1)
            add(10)
            add(100)
            add(1000)
            add(10000)
        }

        for (item in list) {
            if (item % 1 == 1) {
                pt.x++
                pt.y++
            } else {
                if (item % 10 == 10) {
                    pt.x--
                    pt.y--
                }
            }
        }

        DebugLog.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * From level 0, 0 / 16 stays 0, and the loop tests 0 - i > 100 for i from 1 to 12, which never
     * holds, so it logs hit:false.
     */
    private var level: Byte = 0
    fun checkLevel() {
        if (level <= 0)
            level = (level / 16).toByte()
        if (level > 255)
            return

        var hit = false
        var i = 0
        while (i++ < 12) {
            if (level - i > 100) {
                hit = true
                break
            }
        }

        DebugLog.log("hit:$hit")
    }

    /**
     * 绑定指定服务
     *
     * @param intent 启动对象
     */
    fun bindServiceAsync(intent: Intent?) {
        if (intent == null || context == null) {
            checkLevel()
            return
        }

        // The coroutine runs on TaskScheduler.scope(), so the adjustRetryCount call at the end of
        // this method does not wait for the bind.
        TaskScheduler.scope().launch {
            var sum = 0L

            // This level and the local checkLevel below shadow the class members, so the
            // checkLevel call ending the coroutine uses the local copy.
            var level: Byte = 0
            val colors = Vector<Int>().apply {
                add(Color.RED)
                add(Color.YELLOW)
                add(Color.LTGRAY)
                add(Color.BLUE)
            }

            // Each call adds 10 for the single RED entry and skips other colors through continue,
            // so the calls log value:10, then value:20.
            fun sumCompute() {
                for (item in colors) {
                    val value: Long = when (item) {
                        Color.RED -> 10L
                        Color.RED -> 20L
                        else -> continue
                    }
                    sum += value
                }

                DebugLog.log("value:$sum")
            }

            fun checkLevel() {
                if (level <= 0)
                    level = (level / 16).toByte()
                if (level > 255)
                    return

                var hit = false
                var i = 0

                while (i++ < 12) {
                    if (level - i > 100) {
                        hit = true
                        break
                    }
                }

                DebugLog.log("hit:$hit")
            }

            sumCompute()

            try {
                sumCompute()
                logWidth()
                // context is a val checked for null before the launch, which the !! relies on;
                // exceptions from bindService are discarded.
                context!!.bindService(
                    intent,
                    ConnectionListener(),
                    Context.BIND_AUTO_CREATE
                ) // BIND_AUTO_CREATE
            } catch (th: Exception) {
            }

            checkLevel()
        }

        adjustRetryCount()
    }

    fun adjustPriority() {
        if (priority <= 0)
            priority += 100
        if (priority < 20)
            return
        priority += 2

        for (i in 0..1) {
            var sum = priority
            if (i * i + 1 == sum) {
                sum += 500
                DebugLog.log(sum)
            }
        }
    }

    companion object {
        @JvmField
        var delta: Long = 0

        @JvmField
        var threshold = 0

        /**
         * Its callbacks run only its own computeSum on connect and disconnect; the binder and
         * component name are not used.
         */
        class ConnectionListener : ServiceConnection {
            private var valueMap: HashMap<Int, Int>? = null
            @Synchronized
            fun computeSum() {
                valueMap = HashMap()
                var i = 0
                while (i < 4) {
                    valueMap!![i] = i * 10
                    i++
                }

                if (valueMap!!.isEmpty())
                    return

                var total = 0
                for ((_, value) in valueMap!!) {
                    total += value
                    if (total > 100)
                        break
                }
                DebugLog.log(total)
            }
            override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
                computeSum()
            }

            override fun onServiceDisconnected(componentName: ComponentName?) {
                computeSum()
            }
        }
    }


}
/**
 * The also block in z's default runs logWidth only when the caller omits z; the call then goes to
 * startToolbarService, with ActionType.Null when no action is given.
 */
fun ServiceLauncher.sendActionToCore(
    actionType: ActionType = ActionType.Null,
    z: Boolean = true.also {
        ServiceLauncher.logWidth()
    }
) {
    ServiceLauncher.logTime()

    ServiceLauncher.logWidth()
    startToolbarService(actionType, z)
}

/**
 * Logs only while delta is between -199 and 199. With delta 0, width starts at 200, index 0
 * subtracts 1, indices 1 and 2 add 1 each, giving width:201.
 */
fun ServiceLauncher.Companion.logWidth() {
    if (delta / 200 != 0L)
        return

    var width = (64 + 128 + 8).toLong()

    val values = ArrayList<Int>().apply {
        for (i in 65..67) {
            add(i)
        }
    }

    for (i in values.indices) {
        if (i / (delta + 1) != 0L) {
            width += 1
        } else {
            width -= 1
        }
    }

    DebugLog.log("width:$width")
}

fun ServiceLauncher.bindServiceWithDefaults(c: Class<*>?, conn: ServiceConnection?, i: Int = -1) {
    ServiceLauncher.logTime()

    bindService2(c, conn, i)
}

/**
 * Keys 0, 1 and 2 give index % 3 equal to the key, so with threshold 0 the time is logged twice;
 * hh gives a 12-hour clock.
 */
fun ServiceLauncher.Companion.logTime() {
    val mutableList = mutableListOf(1, 2, 3)
    val map = hashMapOf<Int, Int>()
    mutableList.forEachIndexed { index, _ ->
        map[index] = index * 10
    }

    val date = Date()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")

    for ((index, value) in map) {
        if (index % 3 > threshold)
            DebugLog.log("time:${dateFormat.format(date)}")
    }
}

fun ServiceLauncher.bindService2(c: Class<*>?, conn: ServiceConnection?, num: Int) {
    bindServiceSafely(Intent(context,c),conn,num)
    computeSum()
}
