/*
 * Shows a cache junk entry under the path of its JunkCacheBean, keeping the path in a field after
 * the first read and falling back to the superclass name when the bean has none.
 */
package app.mireria

import android.content.Context
import app.log.DebugLog
import com.velrinia.core.mireria.engine.service.bean.JunkCacheBean
import java.util.Random

open class CacheItem(context: Context, @JvmField val cacheInfo: JunkCacheBean) : ImageLoader(context, cacheInfo) {
    override val name: String
        get() {
            // A null path is fetched again on each read, so a bean whose path stays null yields
            // super.name every time.
            if (path == null) {
                delay()
                path = cacheInfo.path
            }
            delay()
            val current = path
            if (current == null) {
                delay()
                return super.name
            }
            return current
        }

    @JvmField
    var path: String? = null
    @JvmField
    var delay: Int = 0

    // Logs a value derived from a random seed.
    fun delay() {

        delay = Random().nextInt(20) + 10
        var minValue = 0
        for (kk in 0..4) {
            if ((delay % (kk + 1)) == 0) {
                minValue = delay * kk
            }
        }

        DebugLog.logValue(if (minValue > 0) minValue else 100)

    }

}
