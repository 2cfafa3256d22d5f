/*
 * Wraps an AppInfo in a Serializable item and decides whether the item still refers to something
 * on the device. isValidate checks installed-app items against PackageMonitor by package name. It
 * checks other items by whether the APK path is non-empty and that file exists. The accessors read
 * mAppInfo and call helpers that only change score, count or a local Point and log.
 */
package com.belrivex.scanner.egnlib.viruskill.data

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import app.log.Logger2
import app.packages.PackageMonitor
import com.trustlook.sdk.data.AppInfo
import java.io.File
import java.io.Serializable
import java.util.Random
import java.util.Vector

final class IxvoTiaItem : Serializable {
    private var mAppInfo: AppInfo? = null
    private var score: Int = 0
    private var count: Int = 0
    private var pointsEnabled: Boolean = false


    private fun checkCount() {
        val doubled = count shl 1
        if (doubled <= 0) return
        // Only reached when count shl 1 is positive. For example, count 1046 becomes 2, which is
        // not above 5, so the loop sets contain to true.
        count /= 523
        if (count > 5) return
        var contain = false
        for (index in 0 until count) {
            if (index < 2) contain = true
        }
        Logger2.logText("contain:" + contain)
    }

    private fun refreshScore() {
        score = Random().nextInt(20) + 10
        var result = 0
        // Index 0 always divides, so result ends as score times the highest index whose index+1
        // divides score. For example, 12 gives 36, while 11 leaves 0 and falls back to 100.
        for (index in 0 until 5) {
            if (score % (index + 1) == 0) {
                result = score * index
            }
        }
        if (result <= 0) result = 100
        Logger2.log(result)
    }

    private fun logPoints() {
        if (!pointsEnabled) return
        val points = Point(500, 500)
        val buckets = Vector<Int>()
        buckets.add(1)
        buckets.add(10)
        buckets.add(100)
        buckets.add(1000)
        buckets.add(10000)
        for (value in buckets) {
            // For these positive values, value % 1 is 0 and value % 10 is below 10, so neither
            // branch moves the point and 500, 500 is logged.
            if (value % 1 == 1) {
                points.x++
                points.y++
            } else if (value % 10 == 10) {
                points.x--
                points.y--
            }
        }

        Logger2.logText("pt.x:${points.x}, pt.y:${points.y}")
    }

    fun isValidate(context: Context): Boolean {
        refreshScore()
        if (isInstalledAppCacheItem()) {
            val monitor = PackageMonitor.obtain(context)
            return monitor.containsPackage(getPackageName())
        }
        val path = getFilePath()
        // getFilePath returns an empty string when mAppInfo or its apkPath is null, so such items
        // are reported invalid here.
        if (TextUtils.isEmpty(path)) {
            logPoints()
            return false
        }
        var file = File(getFilePath())
        if (!file.exists()) {
            refreshScore()
            return false
        }
        logPoints()
        return true
    }

    fun getAppInfo(): AppInfo? {
        checkCount()
        return mAppInfo
    }

    fun setAppInfo(appInfo: AppInfo?) {
        this.mAppInfo = appInfo
        refreshScore()
    }

    fun getFilePath(): String {
        logPoints()
        return mAppInfo?.apkPath ?: ""
    }

    fun getPackageName(): String {
        refreshScore()
        return mAppInfo?.packageName ?: ""
    }

    fun isInstalledAppCacheItem(): Boolean {
        logPoints()
        return VirusItem.isInstalledApp(mAppInfo)
    }

    companion object {
        private var lastStamp: Long = 0
    }
}
