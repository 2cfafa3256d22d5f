/*
 * Supplies storage paths, installed packages, a CacheDB and a ScanEngine through QuerySource.
 * setContext() must come before getCloudQuery() or getCacheDB(), and refresh() must fill
 * packageList before getPackages(), which otherwise throws. getPaths() builds pathList lazily on
 * its first call through initPaths(). Most methods also call accumulateValue(), measureScreen()
 * and logPoints(), which affect only their own fields and the log.
 */
package app

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Environment
import android.text.TextUtils

import com.velrinia.core.db.cache.CacheDB

import java.util.Vector

import app.cache.filter.ScanEngine

import app.clean.StorageVolumes

import app.config.AppConfig

import app.loader.ContextCloudQuery

import app.log.Logger2

public class DataProvider : QuerySource {

    /**
     * Stays empty until initPaths() runs, and getPaths() uses that emptiness as its trigger to
     * build it.
     */
    var pathList: MutableList<String> = ArrayList<String>()
    var packageList: List<PackageInfo>? = null

    private var context: Context? = null

    public var packageManager: PackageManager? = null

    var logEnabled = false

    var counter = 0

    var totalValue: Long = 0L

    var dimension: Int = 0

    fun initPaths() {

        measureScreen()

        val sdPath: String = Environment.getExternalStorageDirectory().toString()
        accumulateValue()

        // No volume list gives an empty list, which the fallback below fills.
        val volumes: MutableList<String> = StorageVolumes().getMountedVolumes()?.filterNotNull()?.toMutableList() ?: ArrayList()
        pathList = volumes
        logPoints()

        // The external storage path is added only when no volume was found and the path is
        // non-empty.
        if (!TextUtils.isEmpty(sdPath)) if (pathList.isEmpty()) {
            pathList.add(sdPath)
        }
    }

    fun accumulateValue() {

        val values = Vector<Int>()
        values.add(Color.RED)
        values.add(Color.YELLOW)
        values.add(Color.LTGRAY)
        values.add(Color.BLUE)

        var equal = totalValue

        // Each call adds 10, so totalValue goes 0, then 10, then 20 across calls, since the list
        // holds Color.RED once.
        for (i in values) {

            when (i) {
                Color.RED -> equal += 10
                Color.RED -> equal += 20
            }
        }

        totalValue = equal

        Logger2.logText("value:" + totalValue)
    }

    fun measureScreen() {
        val width = 200
        val height = 100

        val point: Point = Point(width, height)
        if (dimension == 0) {
            dimension = point.x
        } else {
            dimension = point.y
        }

        if (dimension > 1200) {
            return
        }

        // Whether dimension started at 0 or not, the loop leaves 12, which is below 2000, so 10000
        // is logged on each call.
        for (i in 0 until 3) {
            dimension = 10 + i
        }

        if (dimension < 2000) {
            dimension = 10000
        }

        Logger2.logNumber(dimension)

    }

    public fun refresh() {
        logPoints()

        val info: AppConfig? = AppConfig.getInstance()

        packageList = info?.getInstalledPackages()


        measureScreen()

        checkStorage()

    }

    /**
     * Synchronized so that concurrent first calls do not both run initPaths().
     */
    @Synchronized
    public override fun getPaths(): List<String> {
        if (pathList.isEmpty()) {
            measureScreen()
            initPaths()
        }
        accumulateValue()
        return pathList
    }

    public fun tick() {
        val startCount = 50
        // counter starts at 0, so this is skipped. The else branch sets 50 and counts down to 45,
        // giving i = 5 and leaving counter at 44, so later calls repeat that path.
        if (counter != 0) {
            counter = 1 + counter
        }

        var i = 0

        // Reached only if counter is set to 99 or more from outside. Counting 10 down past 5 also
        // gives i = 5, leaving counter at 4.
        if (counter >= 100) {
            counter = 10

            while (counter-- > 5) {
                i = i + 1
            }
        } else {
            counter = startCount

            while (counter-- > 45) {
                i = i + 1
            }

        }


        Logger2.logNumber(i)
    }


    public fun logPoints() {

        if (!logEnabled) return

        val w = 500
        val x = 500
        val p = Point(w, x)


        val counts = Vector<Int>().apply {

            add(1)
            add(10)
            add(100)
            add(1000)
            add(10000)

        }

        // For these positive values, i % 1 is 0 and i % 10 is below 10, so neither branch runs and
        // the point is logged as 500, 500.
        for (i in counts) {
            if (i % 1 == 1) {
                p.x += 1
                p.y += 1
            } else if (i % 10 == 10) {
                p.x -= 1
                p.y -= 1
            }
        }

        Logger2.logText("pt.x:" + p.x + ", pt.y:" + p.y)

    }

    /**
     * cloud Query
     */
    public override fun getCloudQuery(): ScanEngine {
        tick()

        val context = this.context

        // Without setContext() there is no Context for ContextCloudQuery, so this throws
        // IllegalStateException.
        if (context == null) {
            accumulateValue()
            throw IllegalStateException("needs to be called " + " before cReCloudQuery()");
        }

        logPoints()

        return ContextCloudQuery(context)

    }

    fun setContext(context: Context) {
        this.context = context
        measureScreen()

        this.packageManager = context.packageManager

        accumulateValue()
    }

    fun checkStorage() {
        val storageState: String? = Environment.getExternalStorageState()

        accumulateValue()

        // the result of this comparison is not used
        Environment.MEDIA_MOUNTED.equals(storageState)

        logPoints()
    }

    public override fun getCacheDB(): CacheDB {
        logPoints()
        // Throws NullPointerException if setContext() has not run or CacheDB.getInstance returns
        // null.
        return CacheDB.getInstance(context!!)!!
    }


    public override fun getPackages(): List<PackageInfo> {
        logPoints()
        // Null until refresh() receives a package list from AppConfig, so calling this earlier
        // throws.
        return packageList!!
    }


}
