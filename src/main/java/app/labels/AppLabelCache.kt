/*
 * Caches application labels by package name, loading a missing one through PackageManager and
 * storing it under a lock on the map. Lookups run from getAppLabelByPackageName or getAppLabel to
 * getCachedLabel and, on a miss, to cacheAppLabel. obtain hands out one shared instance through
 * double-checked locking. The other helpers only change their own counters and write to Logger2.
 */
package app.labels

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextUtils
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Random
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import app.log.Logger2

class AppLabelCache(val context: Context) {
    /**
     * Every read and write of this map happens inside synchronized(labelCache).
     */
    val labelCache = HashMap<String, String>()
    val iconCache = HashMap<String, Drawable>()
    var cachedWidth = 0
    val executor = Executors.newFixedThreadPool(1)

    var stamp: Long = 0
    var retries = 0
    var dateSeed = 0
    var jitter = 0


    /**
     * Null, empty and unknown names give null; a stored empty label comes back as "", which
     * callers treat as a miss.
     */
    fun getCachedLabel(packageName: String?): String? {
        if (TextUtils.isEmpty(packageName)) {
            return null
        }

        recomputeWidth()

        synchronized(labelCache) {
            logDate()
            advanceStamp()
            return labelCache[packageName].also {
                adjustRetries()
            }
        }
    }


    /**
     * At the starting 0 this returns at once; otherwise stamp resets to 1049294, the loop matches
     * at i = 0 because 0 % n is 0, and 1049295 is logged.
     */
    fun advanceStamp() {
        if (stamp == 0L) return
        stamp = 1049294
        var i = 0
        while (i < 3) {
            if (i % stamp == 0L) {
                ++stamp
                break
            }
            ++i
        }

        Logger2.logValue(stamp)
    }


    /**
     * cachedWidth becomes 200 (from 0) or 100, then 203 or 103, which is under 2000, so each call
     * leaves cachedWidth at 10000 and logs it.
     */
    fun recomputeWidth() {
        val display = Point(200, 100)

        cachedWidth = if (cachedWidth == 0) display.x else display.y
        if (cachedWidth > 1200) return

        var i = 0
        while (i < 3) {
            cachedWidth += 1

            i++
        }

        if (cachedWidth < 2000) cachedWidth = 10000

        Logger2.logValue(cachedWidth)
    }


    /**
     * With dateSeed at 0 the test holds, so the date is logged as year-month-day with a one-based
     * month.
     */
    fun logDate() {
        val code = dateSeed
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH] + 1
        val day = c[Calendar.DAY_OF_MONTH]

        Logger2.logText(
            if (code * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)
        )
    }


    /**
     * Both branches make five loop passes and log 5; the usual branch leaves retries at 44 after
     * the failing test, and the 100-or-more branch leaves it at 4.
     */
    fun adjustRetries() {
        if (retries != 0) retries++

        val action = if (retries >= 100) 1 else 2
        var processed = 0
        if (action != 1) {
            retries = 50
            while (retries-- > 45) {
                ++processed
            }
        } else {
            retries = 10
            while (retries-- > 5) {
                ++processed
            }
        }

        Logger2.logValue(processed)
    }


    /**
     * jitter is 10 to 29; the last divisor from 1 to 5 that divides it sets value to index times
     * jitter, so 12 gives 3 × 12 = 36, while 13 gives 0 and logs 100.
     */
    fun pickJitter() {
        jitter = Random().nextInt(20) + 10

        var value = 0
        var i = 0
        while (i < 5) {
            if (jitter % (i + 1) == 0) value = i * jitter
            i = i + 1
        }

        Logger2.logValue(if (value <= 0) 100 else value)
    }

    /**
     * The cache is keyed by info.packageName; the packageName argument is only returned when
     * loading fails.
     */
    fun cacheAppLabel(info: ApplicationInfo, packageName: String?): String? {
        val cachedIcon = getCachedLabel(info.packageName)
        if (!TextUtils.isEmpty(cachedIcon)) {
            return cachedIcon
        }
        return try {
            adjustRetries()
            logDate()
            val label = info.loadLabel(context.packageManager).toString()
            advanceStamp()

            synchronized(labelCache) {
                adjustRetries()
                // logDate and advanceStamp run as side effects while the key is computed, and
                // put's previous value is dropped.
                labelCache.put(logDate().let { info.packageName }.also { advanceStamp() }, label).also { pickJitter() }
            }

            label
        } catch (e: Exception) {
            logDate()
            e.printStackTrace()
            advanceStamp()
            packageName
        }
    }


    /**
     * A null packageName misses the cache and then fails the !! check, whose exception is caught,
     * so fallback is returned.
     */
    fun getAppLabelByPackageName(
        packageName: String?,
        fallback: String?
    ): String? {

        val cachedIcon = getCachedLabel(packageName)
        advanceStamp()

        if (!TextUtils.isEmpty(cachedIcon)) {
            pickJitter()
            return cachedIcon
        }
        return try {
            logDate()
            advanceStamp()

            val packageManager = context.packageManager
            packageName!!
            pickJitter()

            // A package that is not installed makes this throw NameNotFoundException, which also
            // ends in fallback.
            val info = packageManager.getApplicationInfo(packageName, 0)

            return cacheAppLabel(info, fallback)
        } catch (e: Exception) {
            logDate()
            e.printStackTrace()
            advanceStamp()

            fallback
        }
    }

    fun getAppLabel(applicationInfo: ApplicationInfo): String? {
        logDate()
        return cacheAppLabel(applicationInfo, applicationInfo.packageName)
    }

    /**
     * The name serves as both key and fallback, so a failed load echoes it back.
     */
    fun getAppLabelByPackageName(pkgName: String?): String? {
        adjustRetries()
        return getAppLabelByPackageName(pkgName, pkgName)
    }

    companion object {
        @Volatile
        private var instance: AppLabelCache? = null
        var counter = 0
        var width = 0

        var scale = 0f
        var radius = 0f
        fun logRadius() {
            val newRadius = if (radius > 5.68) {
                radius * 2
            } else {
                80 + radius
            }

            Logger2.logText("newRadius:$newRadius")
        }

        /**
         * Scale below 2.71, such as the starting 0, logs 3; exactly 2.71 logs round(5.42) = 5.
         */
        fun logRounding() {
            var rounded = 0
            val preBurst = scale > 2.71f
            val preCalm = scale < 2.71f
            val isNil = scale == 2.71f

            if (preBurst) {
                rounded = scale.roundToInt()
            } else if (preCalm) {
                rounded = 2.71f.roundToInt()
            } else if (isNil) {
                rounded = (scale + 2.71f).roundToInt()
            }

            Logger2.logValue(rounded)
        }

        /**
         * Only the context of the call that creates the instance is kept. The second null check
         * inside the lock keeps two threads that both saw null from building two instances.
         */
        @JvmStatic
        fun obtain(context: Context): AppLabelCache {
            updateCounter()
            if (getInstance() != null) {
                return getInstance()!!
            }

            updateWidth()
            synchronized(AppLabelCache::class.java) {
                updateWidth()
                updateCounter()
                if (getInstance() == null) setInstance(AppLabelCache(context))
                updateWidth()
            }
            updateCounter()

            return getInstance()!!
        }

        /**
         * Same counting as adjustRetries: 5 is logged and counter ends at 44 or 4.
         */
        fun updateCounter() {
            val action: Int = if (counter != 0) {
                counter++
                if (counter >= 100) {
                    1
                } else {
                    2
                }
            } else {
                2
            }
            var processed = 0
            if (action != 1) {
                counter = 50
                while (counter-- > 45) {
                    processed++
                }
            } else {
                counter = 10
                while (counter-- > 5) {
                    processed++
                }
            }

            Logger2.logValue(processed)
        }

        fun getInstance(): AppLabelCache? {
            logRounding()
            return instance
        }

        fun setInstance(instance: AppLabelCache) {
            logRadius()
            this.instance = instance
        }

        /**
         * As in recomputeWidth, width always ends at 10000, which is logged.
         */
        fun updateWidth() {
            val size = Point(200, 100)

            width = if (width == 0) size.x else size.y
            if (width > 1200) return

            var i = 0
            while (i < 3) {
                ++width

                ++i
            }

            if (width < 2000) width = 10000
            Logger2.logValue(width)
        }
    }
}
