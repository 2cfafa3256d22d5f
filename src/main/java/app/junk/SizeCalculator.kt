/*
 * Sizes paths in one of two ways. Without a recorder it uses MediaScanEngine.countBytes; with one
 * it walks DiskFile trees opened from StorageFiles, so SAF documents are sized like plain files.
 * calcPathsSize sums calcPathSize over a list, and each walk checks the timer between entries.
 * Once allowRequest() returns true, the walk stops and keeps its partial sum.
 */
package app.junk

import app.cache.filter.MediaScanRecorder
import app.cache.scan.MediaScanEngine
import app.doccache.DiskFile
import app.doccache.StorageFiles
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import regexcache.CircuitBreaker as ScanTimer

/**
 * Sizes junk paths from the files on disk. The timer is the stop gate (cancel or time window);
 * a result cut short by it is not valid. A recorder, when given, receives every file found.
 */
class SizeCalculator {

    class SizeResult {
        @JvmField
        var size: Long = 0L
        @JvmField
        var valid: Boolean = true
    }

    fun calcPathSize(path: String?, timer: ScanTimer, recorder: MediaScanRecorder?, extra: Any?, supported: Boolean): SizeResult {
        val result = SizeResult()
        // A null or empty path gives size 0 and stays valid.
        if (path.isNullOrEmpty()) return result
        if (recorder == null) {
            result.size = MediaScanEngine.instance.countBytes(path, timer)
        } else {
            // When supported is false the tree is still walked, but nothing is written to the
            // recorder.
            result.size = walk(StorageFiles.openFile(path), timer, if (supported) recorder else null, 0)
        }
        // Validity is read after sizing: the result is valid only when the timer is not tripped
        // and allowRequest() returns false.
        result.valid = !timer.tripped && !timer.allowRequest()
        return result
    }

    fun calcPathsSize(
        paths: List<String>, fileType: JunkBean.FileType?, countFolders: Boolean, followLinks: Boolean,
        depth: Int, timer: ScanTimer, recorder: MediaScanRecorder?, supported: Boolean
    ): SizeResult {
        val result = SizeResult()
        for (path in paths) {
            // Checked before each path; the sizes summed so far are returned, marked invalid.
            if (timer.allowRequest()) {
                result.valid = false
                return result
            }
            // For the File type only existing regular files count; a folder path adds 0 and writes
            // nothing.
            if (fileType == JunkBean.FileType.File) {
                val file = StorageFiles.openFile(path)
                if (file.exists() && file.isFile()) {
                    val len = file.length()
                    result.size += len
                    if (supported) recorder?.write(path, len, len, file.lastModified(), 0L)
                }
            } else {
                val part = calcPathSize(path, timer, recorder, null, supported)
                // A part cut short still adds its partial size before the sum is returned as
                // invalid.
                result.size += part.size
                if (!part.valid) {
                    result.valid = false
                    return result
                }
            }
        }
        return result
    }

    private fun walk(file: DiskFile, timer: ScanTimer, recorder: MediaScanRecorder?, depth: Int): Long {
        // Entries more than 64 levels below the start count 0.
        if (!file.exists() || depth > 64) return 0L
        if (file.isFile()) {
            val len = file.length()
            recorder?.write(file.getPath() ?: "", len, len, file.lastModified(), 0L)
            return len
        }
        var total = 0L
        val base = file.getPath() ?: return 0L
        // A folder without a path or a listing counts 0.
        for (name in file.list() ?: return 0L) {
            if (timer.allowRequest()) break
            total += walk(StorageFiles.openFile("$base/$name"), timer, recorder, depth + 1)
        }
        return total
    }
}
