/*
 * Runs the whole scan on the task's thread in onReset. Volumes are walked depth-first and each
 * .apk is queued to a ScanThread, which calls scanFile back per parsed file to turn it into a
 * bean. Cancellation is checked before each volume and each child, and the task waits for the
 * thread to end before returning.
 */
package app.junk

import android.content.Context
import app.QuerySource
import app.record.Record
import app.settings.Settings2
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import java.io.File
import java.util.Locale

/**
 * Finds .apk files on the storage volumes, has ScanThread/ApkScanner parse each one against the
 * installed version, and reports one APK_FILE bean per file.
 */
class ApkCacheTask(
    context: Context,
    taskID: IJunkService.JunkTaskID,
    engine: QuerySource,
    dataType: JunkBean.EM_JUNK_DATA_TYPE
) : BaseJunkTask(context, taskID.toString(), engine, dataType), FileScanner {

    /** ScanThread stops when this is true. */
    override fun isReady(): Boolean = isCancelled()

    override fun scanFile(junkDir: File?, callback: Record): Boolean {
        // Paths that are missing or not regular files produce no bean and return false.
        if (junkDir == null || !junkDir.isFile) return false
        val bean = JunkBean(JunkBean.EM_JUNK_DATA_TYPE.APK_FILE)
        bean.path = junkDir.absolutePath
        bean.size = junkDir.length()
        // The parsed record's title becomes the package name; its label, when not empty, becomes
        // the shown name, otherwise the file name is shown.
        bean.packageName = callback.title
        bean.label = callback.label
        bean.name = if (!callback.label.isNullOrEmpty()) callback.label else junkDir.name
        // The file itself is the only cache path, so cleaning this bean deletes just that APK.
        bean.cachePaths = mutableListOf(junkDir.absolutePath)
        sendJunkBean(bean)
        return true
    }

    override fun onReset() {
        val thread = ScanThread(context, this)
        thread.start()
        for (root in getEngine().getPaths()) {
            if (isCancelled()) break
            collect(File(root), thread, 0)
        }
        // finish is called after the last file is queued, then join waits for the thread to end.
        thread.finish()
        try {
            thread.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private fun collect(dir: File, thread: ScanThread, depth: Int) {
        // Volume roots are depth 0, so with MAX_DEPTH 6, folders six levels below a root are still
        // listed and deeper ones are skipped.
        if (depth > MAX_DEPTH || isCancelled()) return
        // Folders that cannot be listed are skipped without being reported as scanned paths.
        val children = dir.listFiles() ?: return
        sendPath(dir.absolutePath)
        for (child in children) {
            if (isCancelled()) return
            if (child.isDirectory) {
                // Other apps' private data is the system-cache task's business.
                if (depth == 0 && child.name.equals("Android", ignoreCase = true)) continue
                // Only an Android folder directly under a volume root is skipped; one found deeper
                // is scanned.
                collect(child, thread, depth + 1)
            } else if (child.name.lowercase(Locale.ROOT).endsWith(".apk")) {
                thread.addApk(child, Settings2())
            }
        }
    }

    companion object {
        private const val MAX_DEPTH = 6
    }
}
