package app.junk

import android.content.Context
import app.QuerySource
import app.cache.scan.MediaScanEngine
import app.mireria.ProcessJunkItem
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import java.io.File

/**
 * Deletes the paths of the selected beans and reports each bean (code 12) with the bytes that
 * were actually removed as its cleanSize.
 */
class PathCleanTask(
    context: Context?,
    taskID: IJunkService.JunkTaskID,
    engine: QuerySource
) : BaseJunkTask(context, taskID.toString(), engine, JunkBean.EM_JUNK_DATA_TYPE.SYS_CACHE) {

    private val beans = ArrayList<JunkBean>()

    fun addBean(bean: JunkBean) {
        beans.add(bean)
    }

    override fun onReset() {
        for (bean in beans) {
            if (isCancelled()) break
            if (bean.dataType == JunkBean.EM_JUNK_DATA_TYPE.PROCESS) {
                // The process item is not a set of files: a clean records the time.
                context?.let { ProcessJunkItem.clearCache(it) }
                bean.cleanSize = bean.size
                sendJunkBean(bean)
                continue
            }
            val paths = ArrayList<String>()
            bean.cachePaths?.let { paths.addAll(it) }
            if (paths.isEmpty()) bean.path?.let { paths.add(it) }
            val existing = paths.filter { File(it).exists() }
            if (existing.isEmpty()) continue
            existing.forEach { sendPath(it) }
            val stats = MediaScanEngine.instance.collectMediaStats(existing, 0, emptyList(), emptyList(), null)
            // collectMediaStats keeps the bytes removed in cacheSize.
            bean.cleanSize = stats.cacheSize
            sendJunkBean(bean)
        }
    }

    /** Reports the cleaned beans' own type as finished. */
    override fun onStop() {
        val msg = JunkTaskMsg(tag, 2)
        msg.dataType = beans.firstOrNull()?.dataType ?: mainDataType
        send(msg)
    }
}
