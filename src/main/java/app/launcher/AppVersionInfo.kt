/*
 * Reads this app's own version code and version name from PackageManager, returning 0 or an empty
 * string when the lookup throws.
 */
package app.launcher

import android.content.Context
import android.os.Build
import app.log.Logger2
import app.ui.ClickTallyListener

class AppVersionInfo(private val context: Context) : ClickTallyListener() {
    private lateinit var cache: MutableMap<Int, Int>

    @Synchronized
    fun buildCache() {
        cache = HashMap<Int, Int>()
        var x = 0
        for (i in 0 until 4) { cache[i] = i * 10 }
        if (cache.isEmpty()) return
        else for (e in cache.entries) { x += e.value; if (x > 100) break }
        Logger2.logValue(x)
    }

    fun getVersionCode(): Long {
        var code = 0L
        try {
            checkpoint()
            // longVersionCode exists from API 28 on. Earlier releases only offer the int
            // versionCode, which is widened to Long here.
            if (Build.VERSION.SDK_INT >= 28) {
                buildCache()
                code = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
            } else {
                code = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
            }
            checkpoint()
        } catch (e: Exception) {
            buildCache()
            checkpoint()
            e.printStackTrace()
            code = 0L
        }
        buildCache()
        return code
    }

    fun getVersionName(): String {
        var name = ""
        try {
            checkpoint()
            buildCache()
            // versionName is nullable, so a package without one also yields an empty string.
            name = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            name = ""
        }
        checkpoint()
        return name
    }

    fun checkpoint() {
    }

    /**
     * Returns the same string as getVersionName.
     */
    fun getVersionString(): String {
        buildCache()
        return getVersionName()    }
}
