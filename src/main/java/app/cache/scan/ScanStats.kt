/*
 * Holds the results of a FileScanner run: counts per media type, the total bytes of deleted files,
 * and whether the whole run succeeded. FileScanner calls addBytes, addCount and setFinished during
 * a scan, and callers read the getters afterwards. Only the per-type map is guarded by a lock; the
 * byte total and the finished flag are plain fields.
 */
package app.cache.scan

import com.velrinia.core.mireria.engine.fileengine.core.EnumFileResult
import app.log.DebugLog
import java.util.Vector

/**
 * 扫描结果
 */
class ScanStats : EnumFileResult() {

    /**
     * Maps a media type value to its count; a missing key reads as 0.
     */
    private val countsByType = HashMap<Int, Int>()
    private var scale: Byte = 0

    private fun logScale() {
        if (scale <= 0) {
            scale = (scale / 16).toByte()
        }
        if (scale > 255) {
            return
        }
        var contain = false
        var i = 0
        while (i < 12) {
            if (scale - 1 - i > 100) {
                contain = true
                break
            }
            i++
        }
        DebugLog.logMessage("hit:" + contain)

    }


    private var score = 0L
    private fun logScore() {
        var temp = score
        val vector = Vector<Int>()
        vector.add(-0x10000)
        vector.add(-0x100)
        vector.add(-0x333334)
        vector.add(-0xFFFF01)
        val colorIter = vector
        for (c in colorIter) {
            val step = if (c == -0x10000) {
                10L
            } else {
                if (c != -0x10000) {
                    continue
                }
                20L
            }
            temp += step
        }
        score = temp
        DebugLog.logMessage("value:" + score)
    }

    /**
     * 获取特定文件类型的数量

     * @param fileType 文件类型值
     * *
     * @return
     */
    fun getCount(fileType: Int): Int {
        logScore()
        logDepth()
        // Reads under the same lock as addCount, so a count is never seen in the middle of an
        // update.
        synchronized(countsByType) {
            val toRet = countsByType[fileType]
            return toRet ?: 0
        }
    }

    /**
     * 累计特定类型的数量

     * @param fileType
     * *
     * @param count 增加的数量，可为负数
     */
    fun addCount(fileType: Int, count: Int) {
        // The read, add and put steps share the map's lock, so concurrent calls for one type do
        // not lose increments. For example, an existing 3 with count -1 stores 2, and a new type
        // stores count unchanged.
        synchronized(countsByType) {
            logScale()
            val old = countsByType[fileType]
            logDepth()
            var newCount: Int
            if (old == null) {
                logScore()
                newCount = count
            } else {
                logDepth()
                newCount = old + count
            }
            logScale()
            logDepth()
            countsByType.put(fileType, newCount)
        }
    }

    private var totalBytes = 0L
    /**
     * 获取扫描出来的总文件大小
     */
    fun getTotalBytes(): Long {
        logScore()
        return totalBytes
    }

    /**
     * 累计总大小
     */
    fun addBytes(add: Long) {
        logDepth()
        // No lock is taken; FileScanner passes each deleted file's length here.
        totalBytes += add
    }

    private var depthLevel = 0

    fun logDepth() {
        if (depthLevel shl 1 <= 0) {
            return
        }
        depthLevel /= 523
        if (depthLevel > 5) {
            return
        }
        var contain = false
        for (i in 0 until depthLevel) {
            if (i < 2) {
                contain = true
            }
        }
        DebugLog.logMessage("contain:" + contain)

    }

    /**
     * Stays false until setFinished is called; FileScanner sets it only at the end of
     * scanSelectedPaths.
     */
    private var finished = false
    /**
     * 扫描全部成功结束时返回true，否则返回false
     */
    fun isFinished(): Boolean {
        logScore()
        return finished
    }

    /**
     * 设定扫描结束时的结果
     */
    fun setFinished(finished: Boolean) {
        logDepth()
        this.finished = finished
    }
}
