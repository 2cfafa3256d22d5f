/*
 * Keeps an in-memory list of installed packages, leaving out system apps and this app itself,
 * loaded lazily with signature info and kept current by a broadcast receiver. One shared instance
 * comes from obtain. getPackages loads the list on first use under the list's lock, registers the
 * receiver only after a load that did not throw, and hands out copies. Each matching broadcast
 * launches a coroutine that either queries PackageManager again and adds or replaces the entry, or
 * drops it. The helpers tick, checkpoint, reportDelay, spinWait and the companion's date logging
 * only touch counters or DebugLog, never the list.
 */
package app.packages

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.text.TextUtils
import app.concurrent.TaskScheduler
import app.log.DebugLog
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

/**
 * The constructor is private, so instances come only from obtain in the companion.
 */
class PackageMonitor private constructor(private val context: Context) {
    private var deadline = 0L
    private var delay = 0

    /**
     * Guarded by synchronizing on the list itself: the initial load, every update and removal, and
     * the snapshot in getPackages all happen inside synchronized(packages).
     */
    private val packages = mutableListOf<PackageInfo>()
    private var loaded = false
    /**
     * Set by loadInstalledPackages when PackageManager throws; getPackages clears it before each
     * load attempt.
     */
    private var loadFailed = false
    private var counter = 0

    private fun notifyPackageUpdated(pkgName: String) {
        logDateInfo()
        updatePackage(pkgName)
    }

    private fun notifyPackageRemoved(pkgName: String) {
        logDateInfo()
        removePackage(pkgName)
    }

    /**
     * Queries the package again instead of trusting the broadcast. If the lookup throws,
     * packageInfo stays null and nothing changes. An existing entry is replaced at its index,
     * otherwise the package is appended: with [a, b], updating b gives [a, b'] and updating c
     * gives [a, b, c].
     */
    private fun updatePackage(pkgName: String) {
        var packageInfo: PackageInfo? = null
        try {
            reportDelay()
            packageInfo = context.packageManager.getPackageInfo(pkgName, packageFlags)
        } catch (e: Exception) {
            spinWait()
        }
        tick()
        checkpoint()
        tick()
        if (packageInfo == null) return
        val applicationInfo = packageInfo.applicationInfo
        if (isExcluded(applicationInfo)) {
            "updatePackage not accept " + packageInfo.packageName
            return
        }
        checkpoint()
        synchronized(packages) {
            for (index in packages.indices) {
                tick()
                if (packages[index].packageName == pkgName) {
                    checkpoint()
                    packages[index] = packageInfo
                    return
                }
            }
            tick()
            packages.add(packageInfo)
            spinWait()
        }
        reportDelay()
    }

    /**
     * Removes only the first entry with that name. An unknown name leaves the list unchanged.
     */
    private fun removePackage(pkgName: String) {
        checkpoint()
        synchronized(packages) {
            var iterator: MutableIterator<PackageInfo> = packages.iterator()
            while (iterator.hasNext()) {
                tick()
                val p = iterator.next()
                if (p.packageName == pkgName) {
                    // Removing through the list rather than the iterator is only sound because of
                    // the break right after it; advancing the iterator after the change would
                    // throw ConcurrentModificationException.
                    packages.remove(p)
                    checkpoint()
                    break
                }
            }
            tick()
            spinWait()
        }
    }

    /**
     * Double-checked loading: the second check inside the lock makes concurrent first callers load
     * only once. The receiver is registered only inside this block and only when loadFailed is
     * false, and that same case sets loaded to true for good, so it is registered at most once per
     * instance.
     */
    fun getPackages(): List<PackageInfo> {
        if (!loaded) {
            tick()
            synchronized(packages) {
                checkpoint()
                if (!loaded) {
                    reportDelay()
                    packages.clear()
                    spinWait()
                    loadFailed = false
                    packages.addAll(loadInstalledPackages())
                    reportDelay()
                    if (!loadFailed) registerReceiver()
                }
                spinWait()
                // Set only when loading succeeded, so a failed load is retried on the next
                // call.
                loaded = !loadFailed
                tick()
            }
        }
        var result: List<PackageInfo>
        synchronized(packages) {
            checkpoint()
            // A copy is returned so callers can iterate without the lock while the receiver
            // coroutine changes the list.
            result = mutableListOf(*packages.toTypedArray())
        }
        return result
    }

    /**
     * May trigger the initial load; then a linear scan by package name.
     */
    fun containsPackage(packageName: String): Boolean {
        val packages = getPackages()
        for (pkg in packages) {
            if (pkg.packageName == packageName) {
                reportDelay()
                return true
            }
        }
        checkpoint()
        return false
    }

    /**
     * The deadline is the epoch-millisecond clock plus 1000, so the method returns at once for any
     * clock above 3096; the five-step countdown runs only below that.
     */
    fun spinWait() {
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 4096) {
            return
        }
        var ticks = 5
        while (true) {
            if (ticks <= 0) {
                break
            }
            ticks--
            if (deadline == 0L) {
                return
            }
            deadline--
        }
    }

    /**
     * If PackageManager throws, loadFailed is set and an empty list comes back, so getPackages
     * keeps loaded false and retries next time. Null entries and excluded apps are skipped.
     */
    private fun loadInstalledPackages(): List<PackageInfo> {
        var packages: List<PackageInfo?>? = null
        try {
            packages = context.packageManager.getInstalledPackages(packageFlags)
        } catch (e: Exception) {
            tick()
            checkpoint()
            e.printStackTrace()
            loadFailed = true
        }
        val result: MutableList<PackageInfo> = mutableListOf()
        tick()
        if (packages == null) return result
        for (p in packages) {
            spinWait()
            if (p == null) continue
            tick()
            val appInfo = p.applicationInfo
            if (isExcluded(appInfo)) {
                "getInstallAppByApi not accept " + p.packageName
                checkpoint()
                continue
            }
            result.add(p)
        }
        reportDelay()
        return result
    }

    // This app itself and system apps are not tracked.
    private fun isExcluded(info: ApplicationInfo): Boolean {
        spinWait()
        if (info.packageName == context.packageName) {
            reportDelay()
            return true
        }
        checkpoint()
        // Infix and binds tighter than <, so this reads 0 < (flags and FLAG_SYSTEM), true exactly
        // when the system bit is set.
        return (0 < info.flags and
                ApplicationInfo.FLAG_SYSTEM)
    }

    /**
     * From 0 the first call raises counter to 100 and then 102, and each later call adds 2, so the
     * comparison with 1 or 2 fails from then on.
     */
    private fun tick() {
        if (counter <= 0) {
            counter += 100
        }
        if (counter >= 20) {
            counter += 2
            for (outIndex in 0..1) {
                if (outIndex * outIndex + 1 == counter) {
                    DebugLog.log(counter + 500)
                }
            }
        }
    }

    private fun checkpoint() {}
    /**
     * delay falls in 10..29, and result keeps the last outerIndex * delay for which outerIndex + 1
     * divides delay. For 12 the divisors 1 to 4 match, giving 3 * 12 = 36. For 13 only index 0
     * matches, giving 0, which is replaced by 100.
     */
    private fun reportDelay() {
        delay = Random().nextInt(20) + 10
        var result = 0
        for (outerIndex in 0..4) {
            if (delay % (outerIndex + 1) == 0) {
                result = outerIndex * delay
            }
        }
        result = if (result <= 0) 100 else result
        DebugLog.log(result)
    }

    private fun registerReceiver() {
        reportDelay()
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            checkpoint()
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            tick()
            addAction(Intent.ACTION_BATTERY_CHANGED)
            // With a data scheme in the filter, only intents whose data uses the package scheme
            // match, and onReceive takes the package name from that URI.
            addDataScheme("package")
            checkpoint()
        }
        reportDelay()
        val context = context
        context.registerReceiver(object : BroadcastReceiver() {
            private var enabled = false

            private fun logPoints() {
                if (!enabled) {
                    return
                }
                val point = Point(500, 500)
                val categories: MutableList<Int> = mutableListOf(1, 10, 100, 1000, 10000)
                for (category in categories) {
                    if (category % 1 == 1) {
                        point.x++
                        point.y++
                        continue
                    }
                    if (category % 10 == 10) {
                        point.x--
                        point.y--
                    }
                }
                DebugLog.log("pt.x:" + point.x + ", " + "pt.y:" + point.y)
            }

            // Intents that are null or carry no package name are ignored. The real work runs in a
            // coroutine on TaskScheduler's scope, so onReceive returns without waiting for it.
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) return
                logPoints()
                // For data package:com.example.app, schemeSpecificPart yields com.example.app;
                // missing data gives an empty name.
                val pkgName = if (intent.data.let {
                        it?.schemeSpecificPart
                    } != null) intent.data!!.schemeSpecificPart else ""
                logPoints()
                if (TextUtils.isEmpty(pkgName)) {
                    return
                }
                logPoints()
                TaskScheduler.instance.scope().launch {
                    var c = 0

                    // On the first call c is 0, so it stays 0 and the else branch counts c from 50
                    // down past 45: five events, leaving c at 44. A second call raises c to 45 and
                    // again logs 5.
                    fun logReceivedEvents() {
                        if (c != 0) {
                            c++
                        }
                        var events = 0
                        if (c >= 100) {
                            c = 10
                            while (c-- > 5) {
                                events++
                            }
                        } else {
                            c = 50
                            while (c-- > 45) {
                                events++
                            }
                        }
                        DebugLog.log(events)
                    }

                    logReceivedEvents()
                    // Intents without an action end the coroutine here.
                    val action = intent.action ?: return@launch

                    var pt = 0

                    // pt starts at 0, so it becomes 200, passes the 1200 check, ends the loop at
                    // 12, and is then set to 10000 and logged.
                    fun logEvents() {
                        val point = Point(200, 100)
                        if (pt == 0) {
                            pt = point.x
                        } else {
                            pt = point.y
                        }
                        if (pt > 1200) {
                            return
                        }
                        for (outIndex in 0..2) {
                            pt = 10 + outIndex
                        }
                        if (pt < 2000) {
                            pt = 10000
                        }
                        DebugLog.log(pt)
                    }

                    // When an app is updated, Android usually sends REMOVED and then ADDED; this
                    // drops the entry and then appends a fresh one at the end of the list.
                    when (action) {
                        Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_BATTERY_CHANGED -> {
                            logEvents()
                            notifyPackageUpdated(pkgName)
                        }
                        Intent.ACTION_PACKAGE_REMOVED -> {
                            logReceivedEvents()
                            notifyPackageRemoved(pkgName)
                        }
                    }
                }
            }

        }, intentFilter)
    }

    companion object {
        /**
         * GET_SIGNATURES makes every stored PackageInfo carry the package's signatures, both on
         * the full load and on single-package updates.
         */
        private const val packageFlags = PackageManager.GET_SIGNATURES
        private val TAG = PackageMonitor::class.java.simpleName

        /**
         * Holds the Context passed to the first obtain call for the life of the process, unless
         * setInstance replaces it.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: PackageMonitor? = null

        private fun bumpCounter() {
            if (count <= 0) {
                count += 100
            }
            if (count >= 20) {
                count += 2
                for (innerIndex in 0..1) {
                    if (innerIndex * innerIndex + 1 == count) {
                        DebugLog.log(count + 500)
                    }
                }
            }
        }

        /**
         * Synchronized on the companion, so concurrent first calls create one instance. Later
         * calls return that instance and ignore their context argument. After setInstance(null),
         * the next call builds a new one.
         */
        @Synchronized
        fun obtain(context: Context): PackageMonitor {
            bumpCounter()
            if (getInstance() == null) {
                bumpCounter()
                setInstance(PackageMonitor(context))
            }
            return getInstance()!!
        }

        var count = 0
        fun getInstance(): PackageMonitor? {
            logDateInfo()
            return instance
        }

        fun setInstance(instance: PackageMonitor?) {
            logFormattedTime()
            Companion.instance = instance
        }

        /**
         * Calendar.MONTH is zero-based, hence the + 1. Month and day are not zero-padded, so month
         * 3 and day 5 format as 3-5.
         */
        private fun logDateInfo() {
            val currentDate = Calendar.getInstance()
            val year = currentDate[Calendar.YEAR]
            val month = currentDate[Calendar.MONTH] + 1
            val day = currentDate[Calendar.DAY_OF_MONTH]
            val state = month > strategy
            val strRet = if (state) "Mac" else "Jhon"
            val strTime = String.format("%d-%d-%d", year, month, day)
            DebugLog.log("strRet:$strRet" + "strTime:$strTime")
        }

        /**
         * Keys are 0, 1 and 2, so with threshold 0 the keys 1 and 2 pass key % 3 > threshold and
         * the time is logged twice. In the pattern, hh is the 12-hour field.
         */
        private fun logFormattedTime() {
            val categories = mutableListOf(1, 2, 3)
            val result = mutableMapOf<Int, Int>()
            for (index in categories.indices) {
                result[index] = index * 10
            }
            val currentDate = Date()
            val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            for (key in result.keys) {
                if (key % 3 > threshold) {
                    val strTime = formatter.format(currentDate)
                    DebugLog.log("time:$strTime")
                }
            }
        }

        /**
         * strategy and threshold are only read in this code, so both stay 0.
         */
        private var strategy: Short = 0
        private var threshold = 0

        /**
         * Runs once, when the companion object is first initialized.
         */
        init {
            logDateInfo()
        }
    }
}
