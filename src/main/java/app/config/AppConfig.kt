package app.config

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.AppBootstrap

/**
 * The installed-package list, read once from the package manager and reused until refreshed.
 */
class AppConfig private constructor(private val context: Context) {
    @Volatile
    private var packages: List<PackageInfo>? = null

    fun getInstalledPackages(): List<PackageInfo> {
        packages?.let { return it }
        val list = try {
            context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        } catch (e: Exception) {
            return emptyList()
        }
        packages = list
        return list
    }

    /** Drops the cached list; the next read asks the package manager again. */
    fun refresh() {
        packages = null
    }

    companion object {
        @Volatile
        private var instance: AppConfig? = null

        /** Null until the app context is known (AppBootstrap.init). */
        @JvmStatic
        fun getInstance(): AppConfig? {
            instance?.let { return it }
            val ctx = AppBootstrap.getContext() ?: return null
            synchronized(this) {
                if (instance == null) instance = AppConfig(ctx.applicationContext ?: ctx)
                return instance
            }
        }
    }
}
