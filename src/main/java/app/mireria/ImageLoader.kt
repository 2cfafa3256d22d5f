package app.mireria

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import java.util.concurrent.Executors

/**
 * Engine item wrapping one JunkBean: shown name, sizes and an app icon loaded off the main thread.
 */
open class ImageLoader(private val context: Context, @JvmField val bean: JunkBean) {

    interface ImageLoadCallback {
        fun onIconLoaded(icon: Drawable?, loader: ImageLoader, extra: Any?)
    }

    open val name: String
        get() = bean.getName() ?: ""

    fun getContext(): Context = context

    fun getSize(): Long = bean.size

    /** The size counted for the user: what was found, or after a clean what was removed. */
    fun getUseSize(): Long = if (bean.cleanSize > 0L) bean.cleanSize else bean.size

    /** The owning app's icon, or for an APK file the archive's icon; null when none. */
    open fun getIcon(): Drawable? {
        val pm = context.packageManager
        return try {
            val info = bean.packageInfo
            when {
                info?.applicationInfo != null -> info.applicationInfo.loadIcon(pm)
                bean.dataType == JunkBean.EM_JUNK_DATA_TYPE.APK_FILE && bean.path != null -> {
                    val archive = pm.getPackageArchiveInfo(bean.path!!, 0)
                    archive?.applicationInfo?.let {
                        it.sourceDir = bean.path
                        it.publicSourceDir = bean.path
                        it.loadIcon(pm)
                    }
                }
                bean.packageName != null -> pm.getApplicationIcon(bean.packageName!!)
                else -> null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: RuntimeException) {
            null
        }
    }

    /** Loads the icon on a worker thread and hands it to the callback on the main thread. */
    fun setProperty(callback: ImageLoadCallback?, extra: Any?) {
        if (callback == null) return
        iconPool.execute {
            val icon = getIcon()
            mainHandler.post { callback.onIconLoaded(icon, this, extra) }
        }
    }

    companion object {
        private val iconPool = Executors.newSingleThreadExecutor()
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
