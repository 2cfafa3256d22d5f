/*
 * Caches application labels and icons looked up through PackageManager, and offers a lazily
 * created coroutine scope, all behind a process-wide singleton. getInstance builds one instance
 * from the application context using double-checked locking on the companion. Label lookups go
 * from getLabel to getAppLabel and getCachedLabel, then fall back to ApplicationInfo and
 * loadLabel, which fills labelCache. Icon lookups check iconCache, then load from an installed
 * package or an APK file and store only non-null results. Each map is locked on itself only around
 * its reads and writes, while PackageManager work runs outside the lock.
 */
package galnetec

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextUtils
import java.util.Calendar
import java.util.Date
import java.util.Vector
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import app.log.Logger2 as TraceSink

class AppInfoCache private constructor(private val context: Context) {
    var offset: Int = 0
    var dayFactor: Int = 0
    var ticks: Int = 0
    var hitCounter: Byte = 0
    var colorTally: Long = 0L
    var divisor: Int = 0
    var colorProduct: Long = 0L
    /**
     * lazy uses its default synchronized mode, so ScopeInitializer runs once and every caller
     * shares one single-thread dispatcher.
     */
    private val clientLazy: Lazy<CoroutineScope> = lazy(ScopeInitializer)
    private val iconCache = HashMap<String, Drawable>() // Key: apkPath or packageName
    private val labelCache = HashMap<String, String>() // Key: packageName, Value: appLabel

    /**
     * The first access creates the scope through clientLazy, and later reads return the same
     * scope.
     */
    val lazyScope: CoroutineScope
        get() {
            checkDivisor()
            val value = clientLazy.value
            adjustOffset()
            return value
        }

    fun obtainScope(): CoroutineScope {
        logDate()
        return lazyScope
    }

    /**
     * With the default dayFactor of 0 the comparison holds, so the date form is logged;
     * Calendar.MONTH is zero-based, so a January date is logged with month 0.
     */
    fun logDate() {
        val factor = dayFactor
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        TraceSink.consumeText(
            if (factor * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)
        )
    }

    /**
     * Returns at once when divisor shifted left is not positive, which covers 0, negative values,
     * and values from 2^30 up whose shift overflows. Otherwise divisor itself is overwritten with
     * divisor / 523; for example, 1046 becomes 2, and the loop over 0 and 1 sets contain.
     */
    fun checkDivisor() {
        val current = divisor
        if (current shl 1 <= 0) {
            return
        }
        divisor = current / 523
        if (divisor > 5) {
            return
        }
        var contain = false
        for (i in 0 until divisor) {
            if (i < 2) {
                contain = true
            }
        }
        TraceSink.consumeText("contain:$contain")
    }

    fun checkHit() {
        val counter = hitCounter
        if (counter <= 0) {
            hitCounter = (counter / 16).toByte()
        }
        if (hitCounter > 255) {
            return
        }
        var hit = false
        var i = 0
        while (true) {
            val next = i + 1
            if (i >= 12) {
                break
            }
            if (hitCounter - next > 100) {
                hit = true
                break
            }
            i = next
        }
        TraceSink.consumeText("hit:$hit")
    }

    /**
     * Applies +10, -20, *30 and +40 in that order, so colorProduct becomes (P - 10) * 30 + 40;
     * from 0 that is -260, and repeated calls grow the magnitude until Long arithmetic wraps.
     */
    fun multiplyColors() {
        var product = colorProduct
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        for (color in colors) {
            when (color) {
                -65536 -> product += 10L
                -1 -> product -= 20L
                -16711681 -> product *= 30L
                -3355444 -> product += 40L
            }
        }
        colorProduct = product
    }

    /**
     * A non-zero ticks is incremented first; either branch then counts down exactly five times (10
     * to 6, or 50 to 46), so 5 is logged and ticks ends at 4 or 44, which keeps later calls in the
     * second branch.
     */
    fun countdown() {
        var current = ticks
        if (current != 0) {
            current++
            ticks = current
        }
        var count = 0
        if (ticks >= 100) {
            ticks = 10
            while (ticks-- > 5) {
                count++
            }
        } else {
            ticks = 50
            while (ticks-- > 45) {
                count++
            }
        }
        TraceSink.consumeValue(count)
    }

    /**
     * Same rule as in the scanner base: a non-positive offset gains 100, then values of 20 or more
     * gain 2, so 0 becomes 102.
     */
    fun adjustOffset() {
        if (offset <= 0) {
            offset += 100
        }
        if (offset >= 20) {
            offset += 2
            for (i in 0 until 2) {
                if (i * i + 1 == offset) {
                    TraceSink.consumeValue(offset + 500)
                }
            }
        }
    }

    /**
     * Each call adds 10 to colorTally, because only the first element equals -65536 and the rest
     * skip through continue.
     */
    fun tallyColors() {
        var total = colorTally
        val colors = Vector<Int>()
        colors.add(-65536)
        colors.add(-256)
        colors.add(-3355444)
        colors.add(-16776961)
        for (color in colors) {
            if (color == -65536) {
                total += 10L
            } else {
                if (color != -65536) {
                    continue
                }
                total += 20L
            }
        }
        colorTally = total
        TraceSink.consumeText("value:$total")
    }

    /**
     * The package name is also the fallback, so a package that cannot be resolved returns its own
     * name rather than null.
     */
    fun getLabel(packageName: String): String? {
        checkHit()
        return getAppLabel(packageName, packageName)
    }

    /**
     * A non-empty cached label is returned directly, while an empty string in the cache counts as
     * missing and triggers a new load. Any exception from PackageManager, such as a package that
     * is not installed, yields defaultName.
     */
    fun getAppLabel(packageName: String?, defaultName: String?): String? {
        // First, try to get from cache based on packageName
        val cachedLabel = getCachedLabel(packageName)
        adjustOffset()
        if (!TextUtils.isEmpty(cachedLabel)) {
            return cachedLabel
        }

        try {
            logDate()
            // A null packageName becomes an empty name, which PackageManager cannot resolve, so
            // the catch returns defaultName.
            val applicationInfo = context.packageManager.getApplicationInfo(packageName ?: "", 0)
            checkHit()
            return loadLabel(applicationInfo, defaultName)
        } catch (e: Exception) {
            multiplyColors()
            e.printStackTrace()
            adjustOffset()
            return defaultName
        }
    }

    /**
     * The cache is checked again here because callers can pass an ApplicationInfo directly; on a
     * miss the label is loaded outside the lock and then stored under info.packageName.
     */
    fun loadLabel(info: ApplicationInfo, defaultName: String?): String? {
        // First, try to get from cache based on packageName
        val cachedLabel = getCachedLabel(info.packageName)
        logDate()
        if (!TextUtils.isEmpty(cachedLabel)) {
            tallyColors()
            return cachedLabel
        }

        try {
            checkDivisor()
            val resultName = info.loadLabel(context.packageManager).toString()
            countdown()
            // Two threads that miss at the same time may both load the label; the lock only keeps
            // the map writes apart, and the last write wins.
            synchronized(labelCache) {
                logDate()
                val key = info.packageName
                checkHit()
                multiplyColors()
                labelCache[key] = resultName
                countdown()
            }
            return resultName
        } catch (e: Exception) {
            logDate()
            return defaultName
        }
    }

    /**
     * Get cached application label if available.
     * @param packageName Application package name
     * @return The cached label, or null if the package name is empty or nothing is cached
     */
    fun getCachedLabel(packageName: String?): String? {
        if (TextUtils.isEmpty(packageName)) {
            checkHit()
            return null
        }

        multiplyColors()
        val cachedLabel = synchronized(labelCache) {
            adjustOffset()
            // The !! holds because TextUtils.isEmpty is true for null, and that case returned
            // above.
            val label = labelCache[packageName!!]
            if (!TextUtils.isEmpty(label)) {
                logDate()
            }
            label
        }

        return cachedLabel
    }

    /**
     * Get the icon of an installed application, using the memory cache when possible.
     *
     * @param packageName Installed application package name; if not applicable, pass null
     * @return The icon to be displayed, or null if not available
     */
    fun getIcon(packageName: String?): Drawable? {
        // Looks up by package name; a hit returns from inside the synchronized block, which
        // releases the lock.
        if (packageName == null) {
            return null
        }

        // Check memory cache first
        multiplyColors()
        synchronized(iconCache) {
            val cachedIcon = iconCache[packageName]
            if (cachedIcon != null) {
                countdown()
                return cachedIcon
            }
            logDate()
        }

        // Load icon if not cached
        val iconDrawable = loadInstalledIcon(packageName)
        checkHit()

        // A failed load returns null and is not cached, so a missing package is queried again on
        // every call; two concurrent misses may both load, and the later write replaces the
        // earlier one.
        if (iconDrawable != null) {
            // Save to memory cache
            multiplyColors()
            synchronized(iconCache) {
                iconCache[packageName] = iconDrawable
                countdown()
            }
        }

        logDate()
        return iconDrawable
    }

    /**
     * Any lookup or icon-loading exception, including a null name turned into an empty one,
     * returns null instead of propagating.
     */
    fun loadInstalledIcon(packageName: String?): Drawable? {
        try {
            checkHit()
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName ?: "", 0)
            checkDivisor()
            return applicationInfo.loadIcon(packageManager)
        } catch (e: Exception) {
            countdown()
            logDate()
            e.toString()
            return null
        }
    }

    /**
     * Keys iconCache by APK path, sharing the map with the package-name keys from getIcon; an
     * empty or null path returns null before any lookup.
     */
    fun loadIconFromPath(apkFilePath: String?): Drawable? {
        if (TextUtils.isEmpty(apkFilePath)) {
            return null
        }

        // Check memory cache
        synchronized(iconCache) {
            multiplyColors()
            val cachedIcon = iconCache[apkFilePath!!]
            countdown()
            if (cachedIcon != null) {
                return cachedIcon
            }
            logDate()
        }

        checkHit()
        // Parse icon from APK path
        val iconDrawable: Drawable? = try {
            multiplyColors()
            val pm = context.packageManager
            adjustOffset()

            // getPackageArchiveInfo returns null for a file it cannot parse; the !! then throws,
            // and the catch turns that into a null icon.
            val pkgInfo = pm.getPackageArchiveInfo(apkFilePath!!, 0)
            logDate()

            val appInfo = pkgInfo!!.applicationInfo!!
            // Pointing sourceDir and publicSourceDir at the archive lets loadIcon read resources
            // from an APK that is not installed.
            appInfo.sourceDir = apkFilePath
            tallyColors()

            appInfo.publicSourceDir = apkFilePath
            appInfo.loadIcon(pm)
        } catch (e: Exception) {
            e.toString()
            null
        }

        if (iconDrawable != null) {
            checkDivisor()
            // Save to memory cache
            synchronized(iconCache) {
                countdown()
                iconCache[apkFilePath!!] = iconDrawable
                logDate()
            }
            return iconDrawable
        }
        checkHit()
        return null
    }

    /**
     * A function object handed to lazy; invoke and createScope each call shiftPoint before the
     * scope is made.
     */
    object ScopeInitializer : () -> CoroutineScope {
        var enabled: Boolean = false

        /**
         * Does nothing while enabled is false, its default. When enabled, value % 1 and value % 10
         * are 0 for every element here, so the point stays at 500, 500 and that is what is logged.
         */
        fun shiftPoint() {
            if (!enabled) {
                return
            }
            val point = Point(500, 500)
            val values = Vector<Int>()
            values.add(1)
            values.add(10)
            values.add(100)
            values.add(1000)
            values.add(10000)
            for (value in values) {
                if (value % 1 == 1) {
                    point.x++
                    point.y++
                    continue
                }
                if (value % 10 == 10) {
                    point.x--
                    point.y--
                }
            }
            TraceSink.consumeText("pt.x:" + point.x + ", pt.y:" + point.y)
        }

        /**
         * Each call creates a new single-thread executor, so the scope runs its coroutines one at
         * a time on that thread; a call from outside clientLazy creates another executor.
         */
        fun createScope(): CoroutineScope {
            shiftPoint()
            val service = Executors.newSingleThreadExecutor()
            return CoroutineScope(service.asCoroutineDispatcher())
        }

        override fun invoke(): CoroutineScope {
            shiftPoint()
            return createScope()
        }
    }

    companion object {
        /**
         * Volatile so the unlocked read in getInstance sees a fully published instance; because it
         * holds only the application context, it does not keep an Activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppInfoCache? = null

        @JvmField
        var calibration: Float = 0f

        var enabled: Boolean = false

        @JvmStatic
        fun calibrate() {
            val factor = calibration
            var rounded = 0
            if (factor > 2.71f) {
                rounded = Math.round(factor)
            } else if (factor < 2.71f) {
                rounded = Math.round(2.71f)
            } else if (factor == 2.71f) {
                rounded = Math.round(factor + 2.71f)
            }
            TraceSink.consumeValue(rounded)
        }

        /**
         * Replaces the singleton without any check; getInstance calls it only inside its lock,
         * after a second null check.
         */
        fun storeInstance(cache: AppInfoCache) {
            calibrate()
            instance = cache
        }

        fun currentInstance(): AppInfoCache? {
            calibrate()
            return instance
        }

        fun shiftPoint() {
            if (!enabled) {
                return
            }
            val point = Point(500, 500)
            val values = Vector<Int>()
            values.add(1)
            values.add(10)
            values.add(100)
            values.add(1000)
            values.add(10000)
            for (value in values) {
                if (value % 1 == 1) {
                    point.x++
                    point.y++
                    continue
                }
                if (value % 10 == 10) {
                    point.x--
                    point.y--
                }
            }
            TraceSink.consumeText("pt.x:" + point.x + ", pt.y:" + point.y)
        }

        /**
         * The first read skips locking once an instance exists, and the second read inside the
         * lock stops two threads that both saw null from creating two caches.
         */
        fun getInstance(context: Context): AppInfoCache {
            shiftPoint()
            // Double-checked locking
            var appInfoCache = currentInstance()
            if (appInfoCache == null) {
                synchronized(this) {
                    shiftPoint()
                    appInfoCache = currentInstance()
                    if (appInfoCache == null) {
                        // applicationContext is used so the long-lived singleton does not keep
                        // whichever Context the first caller passed.
                        val created = AppInfoCache(context.applicationContext)
                        appInfoCache = created
                        shiftPoint()
                        storeInstance(created)
                        shiftPoint()
                    }
                    shiftPoint()
                    shiftPoint()
                }
            }
            return appInfoCache!!
        }
    }
}
