/*
 * Walks the selected storage paths and deletes what it finds, recording counts and sizes in a
 * ScanStats. scanSelectedPaths passes each selected path to scanEntry, which recurses through
 * directories to level 32. It deletes files with DiskFile.delete, and if that fails it falls back
 * to MediaFileManager.deleteFile for paths outside the default external storage directory; whether
 * directories are deleted depends on mode. Directories are checked against includePaths and files
 * against excludePaths, and a case-insensitive match skips the entry. Set mode, the path lists,
 * the listener and the selected paths before calling scanSelectedPaths, then read getStats.
 */
package app.cache.scan

import android.graphics.Point
import android.os.Environment
import android.text.TextUtils
import app.AppBootstrap
import app.clean.FilePaths
import app.doccache.DiskFile
import app.doccache.StorageFiles
import com.velrinia.core.mireria.engine.core.util.MediaFileTypeUtil
import app.log.DebugLog
import mediatype.MediaTypeResolver
import media.MediaFileManager
import regexcache.Sink
import java.util.LinkedList
import java.util.Vector

/**
 * 扫描文件工具类
 */
class FileScanner {

    /**
     * 扫描模式
     */
    private var mode = 0
    /**
     * 扫描触发器
     */
    private var listener: Sink? = null
    /**
     * 存储扫描结果
     */
    private val stats = ScanStats()
    /**
     * 设置扫描路径白名单
     */
    private var includePaths: List<String>? = null
    /**
     * 设置扫描路径黑名单
     */
    private var excludePaths: List<String>? = null
    /**
     * 指定扫描路径
     */
    private var selectedPaths: List<String>? = null
    /**
     * Used only for the fallback deletion in isPathAllowed; AppBootstrap's context must be
     * non-null when the scanner is built, or the !! throws during construction.
     */
    private val pathFilter = MediaFileManager(AppBootstrap.getContext()!!)
    /**
     * Captured once at construction; isPathAllowed refuses the fallback deletion for any path that
     * starts with this prefix.
     */
    private val defaultSdCardPath = Environment.getExternalStorageDirectory().absolutePath

    fun logSizeCheck() {
        val pt = Point(200, 100)
        if (sizeLimit == 0) {
            sizeLimit = pt.x
        } else {
            sizeLimit = pt.y
        }
        if (sizeLimit > 1200) {
            return
        }
        for (i in 0..2) {
            sizeLimit = i + 10
        }
        if (sizeLimit < 2000) {
            sizeLimit = 10000
        }
        DebugLog.logInt(sizeLimit)
    }

    private var sizeLimit = 0

    private var counter = 0L
    fun advanceCounter() {
        if (counter == 0L) {
            return
        }
        counter = 1049294L
        var contain = false
        var i = 0
        while (i < 3) {
            if (i % counter == 0L) {
                contain = true
                counter++
            }
            if (contain) {
                break
            }
            i++
        }
        DebugLog.logLong(counter)

    }

    private var depth = 0

    fun trimDepth() {
        if (depth shl 1 <= 0) {
            return
        }
        depth /= 523
        if (depth > 5) {
            return
        }
        var contain = false
        for (i in 0 until depth) {
            if (i < 2) {
                contain = true
            }
        }
        DebugLog.logMessage("contain:$contain")
    }

    fun checkFlags() {
        if (!debugEnabled) {
            return
        }
        val pt = Point(500, 500)

        val vector = Vector<Int>()
        vector.add(1)
        vector.add(10)
        vector.add(100)
        vector.add(1000)
        vector.add(10000)
        val intIter = vector
        for (i in intIter) {
            if (i % 1 == 1) {
                pt.x++
                pt.y++
                continue
            }
            if (i % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        DebugLog.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    private var debugEnabled = false
    private var flagBits = 0L
    fun updateFlags() {
        if (flagBits == 0L) {
            flagBits = 1006L
        } else {
            flagBits = 0x1000000L
        }
        val linkedList = LinkedList<String>()
        linkedList.add("apple")
        linkedList.add("orange")
        linkedList.add("banana")
        linkedList.add("pear")
        if (linkedList.isEmpty()) {
            return
        }
        val ll = linkedList
        for (i in ll.indices) {
            if (linkedList.contains("fruit")) {
                flagBits *= 5096L
                break
            }
        }
        linkedList.clear()


    }

    private var deadlineMillis = 0L
    fun spinDeadline() {
        deadlineMillis = System.currentTimeMillis() + 1000L
        if (deadlineMillis > 4096L) {
            return
        }
        val rounds = 5
        for (i in rounds downTo 1) {
            if (deadlineMillis == 0L) {
                break
            }
            deadlineMillis--

        }
    }

    /**
     * 设置扫描路径白名单，匹配的目录将被跳过<br></br>
     * 路径需与扫描到的路径一致（忽略大小写）
     */
    fun setIncludePaths(paths: List<String>) {
        // Stored by reference; matchesPathList consults this list only for directories (isDir
        // true), so a matching directory is skipped together with its whole subtree.
        includePaths = paths
        updateFlags()
    }

    /**
     * 判断路径是否在白名单或黑名单中
     * @param includeOrExcludePaths false排除路径在黑名单中，true包含路径在白名单中[.setIncludePaths]
     * [.setExcludePaths]
     * @return false表示不含，true表示包含
     */
    fun matchesPathList(path: String, includeOrExcludePaths: Boolean): Boolean {
        // An empty path never matches either list.
        if (TextUtils.isEmpty(path)) {
            updateFlags()
            return false
        }
        // true selects includePaths and false selects excludePaths; a null or empty list means
        // nothing matches.
        val paths = if (includeOrExcludePaths) includePaths else excludePaths
        if (paths != null && !paths.isEmpty()) {
            trimDepth()
            for (p in paths) {
                spinDeadline()
                // Compares with ignoreCase true, so /SDCard/Tmp matches /sdcard/tmp; only
                // whole-path equality counts, so a listed parent does not match its children.
                if (p.compareTo(path, true) == 0) {
                    logSizeCheck()
                    return true
                }
            }
            updateFlags()
        }
        return false
    }

    /**
     * 设置扫描路径黑名单，匹配的文件将被跳过<br></br>
     * 路径需与扫描到的路径一致（忽略大小写）
     */
    fun setExcludePaths(paths: List<String>) {
        // Consulted by matchesPathList only for files (isDir false).
        excludePaths = paths
        checkFlags()
    }

    /**
     * 设置扫描的回调，在扫描的过程中返回相关信息<br></br>
     * 如果不设置此监听，扫描过程中不会给出相关扫描信息
     */
    fun setListener(listener: Sink?) {
        logSizeCheck()
        // A null listener turns off all progress callbacks, because every call site checks for
        // null first.
        this.listener = listener
    }

    /**
     * 获取扫描结果
     * @return
     */
    fun getStats(): ScanStats {
        spinDeadline()
        // Returns the live instance, which keeps changing if read during a scan; FileScanner never
        // resets it between runs.
        return stats
    }

    /**
     * 开始扫描选择的路径
     */
    fun scanSelectedPaths() {
        updateFlags()
        val list = listener
        if (list != null) {
            // Called once with null before any path is processed.
            list.delete(null)
        }
        // Stays 0 unless some selected path returns -1; a -2 (skipped) result is not a failure.
        var toRet = 0
        val eles = selectedPaths
        if (eles != null) {//在未选选择路径的情况下不需要扫描
            checkFlags()
            for (path in eles) {
                advanceCounter()
                val file = StorageFiles.openFile(path)
                val isDirectory = file.isDirectory
                var scanRet: Int = 0
                // Only directories get the listener's delete and remove calls around their scan;
                // both files and directories start at level 1.
                if (isDirectory) {
                    logSizeCheck()
                    if (listener != null) {
                        updateFlags()
                        listener!!.delete(path)
                    }
                    checkFlags()
                    scanRet = scanEntry(file, true, 1)
                    if (listener != null) {
                        listener!!.remove(path)
                    }
                } else {
                    scanRet = scanEntry(file, false, 1)
                }
                if (scanRet == -1) {//任一路径扫描失败时整体结果为失败
                    spinDeadline()
                    toRet = -1
                }
            }
        }
        // If selectedPaths was never set, toRet stays 0 and the run is still marked finished.
        logSizeCheck()
        stats.setFinished(toRet == 0)//全剧扫描结果，任如个路径删除失败的话结果都为失败
        updateFlags()
    }

    /**
     * Fallback for a file whose DiskFile.delete failed. Returns false for an empty path, or for
     * any path under the default external storage directory, without calling deleteFile; otherwise
     * it returns MediaFileManager.deleteFile's result.
     */
    fun isPathAllowed(path: String): Boolean {
        if (TextUtils.isEmpty(path)) {
            trimDepth()
            return false
        }
        advanceCounter()
        val toRet = !path.startsWith(defaultSdCardPath) && pathFilter.deleteFile(path)

        logSizeCheck()
        return toRet
    }

    /**
     * 扫描文件或目录<br></br>

     * @param file 需要扫描的文件
     * *
     * @param isDir 表明文件是目录还是文件
     * *
     * @param level 目录树中文件或目录的级数
     * *
     * @return 0扫描成功；-1扫描失败；-2扫描跳过
     */
    fun scanEntry(file: DiskFile, isDir: Boolean, level: Int): Int {
        // Beyond 32 levels the entry is left untouched but reported as success, so a very deep
        // tree does not fail the run.
        if (level > 32) {
            return 0
        }
        checkFlags()
        val curPath = file.path
        if (curPath != null) {
            advanceCounter()
            logSizeCheck()
            // isDir picks the list: directories are checked against includePaths and files against
            // excludePaths. An entry with a null path skips this check.
            val skip = matchesPathList(curPath, isDir)
            updateFlags()
            trimDepth()
            if (skip) {//如果当前路径是白名单或含黑名单路径止此处皆返回
                return -2
            }
        }
        advanceCounter()
        // The length is read before any deletion attempt, because the byte total and the listener
        // calls use it afterwards.
        val length = file.length()
        if (!isDir) {//文件处理
            // A direct delete is tried first; isPathAllowed runs only when it fails.
            val allow = deleteEntry(file)
            logSizeCheck()
            var retVal = allow
            if (!allow) {
                updateFlags()
                val filePath = file.path
                if (filePath != null) {
                    trimDepth()
                    advanceCounter()
                    retVal = isPathAllowed(filePath)
                    logSizeCheck()
                    updateFlags()
                } else {
                    retVal = false
                }
            }
            checkFlags()
            // Bytes are added only for files that were deleted, but every file that gets this far
            // adds to the file count.
            if (retVal) {
                spinDeadline()
                stats.addBytes(length)//累计文件大小
            }
            stats.addFileCount(1L)
            logSizeCheck()
            // Progress is reported on the 1st file and then on every 10th (10, 20, 30…), counted
            // across the whole run rather than per directory.
            if (1L == stats.getFileCount() || 0L == stats.getFileCount() % 10) {
                updateFlags()
                if (listener != null) {
                    listener!!.write(file.path, length, 0, 0, 0)
                }
            }
            checkFlags()
            // Returns 0 when the file was deleted by either route, otherwise -1.
            return if (retVal) 0 else -1
        } else {//目录处理,扫描子目录
            spinDeadline()
            stats.addDirectoryCount(1L)
            logSizeCheck()
            // A null or empty listing leaves both lists empty, so isEmpty stays true.
            val list = file.list()
            val files = java.util.ArrayList<DiskFile>()
            val dirs = java.util.ArrayList<DiskFile>()
            updateFlags()
            var isEmpty = true//不含子目录
            if (list != null && list.size > 0) {
                trimDepth()
                var separator: String? = null
                val parentPath = file.path
                if (parentPath != null) {
                    advanceCounter()
                    logSizeCheck()
                    separator = FilePaths.ensureTrailingSeparator(parentPath)
                    updateFlags()
                }
                checkFlags()
                for (name in list) {
                    // Each child path is built from the parent path with a trailing separator,
                    // e.g. /a and x give /a/x; children that no longer exist are skipped.
                    val fc = StorageFiles.openFile(separator + name)
                    advanceCounter()
                    if (fc.exists()) {
                        updateFlags()
                        if (fc.isFile)
                            files.add(fc)
                        else {
                            trimDepth()
                            advanceCounter()
                            dirs.add(fc)
                            isEmpty = false
                        }
                    } else {
                        logSizeCheck()
                        continue
                    }
                }
            }
            logSizeCheck()
            //模式2不扫描文件
            val result = if (mode != 2) {
                // Files are handled before subdirectories. A -1 from any file makes this result
                // -1, while a -2 (excluded) result is ignored.
                var toRet = 0
                for (fileObjectTemp in files) {
                    updateFlags()
                    val fileResult = scanEntry(fileObjectTemp, false, level + 1)
                    trimDepth()
                    when (fileResult) {
                        0 -> {
                            advanceCounter()
                            logSizeCheck()
                            // Only successfully deleted files are counted by media type, keyed by
                            // the resolved type's value.
                            val type: MediaFileTypeUtil.MEDIA_FILE_TYPE = MediaTypeResolver.resolve(fileObjectTemp.path)
                            updateFlags()
                            val value = type.value
                            trimDepth()
                            stats.addCount(value, 1)
                        }
                        -1 -> toRet = -1
                    }
                }
                toRet
            } else {
                0
            }
            files.clear()
            advanceCounter()
            var resultFinal = result
            // Each subdirectory is scanned one level deeper. A 0 result triggers the listener's
            // rename with the parent and child paths, and a -1 sets the result to -1.
            for (fileObjectTemp in dirs) {
                logSizeCheck()
                val dirResult = scanEntry(fileObjectTemp, true, level + 1)
                updateFlags()
                when (dirResult) {
                    0 ->
                        if (listener != null) {
                            listener!!.rename(file.path, fileObjectTemp.path)
                        }
                    -1 -> resultFinal = -1
                }
            }
            trimDepth()
            dirs.clear()
            advanceCounter()
            // Mode 0 deletes every directory after its contents. Mode 2 deletes a directory only
            // if it had no subdirectories, even when it listed files. Any other mode never deletes
            // directories.
            val flag =
                    (mode == 0) || ((mode == 2) and isEmpty)
            if (flag) {
                val delForder = deleteEntry(file)
                // The directory's own delete result replaces the children's result: a failed child
                // file (-1) followed by a successful directory delete returns 0.
                resultFinal = if (delForder) 0 else -1
                if (listener != null) {
                    logSizeCheck()
                    listener!!.write(file.path, 0, 0, 0, 0)
                }
            }
            // When the directory is kept, the result is -1 if any file or subdirectory failed,
            // otherwise 0.
            return resultFinal
        }
    }

    /**
     * 设置扫描模式<br></br>
     * 0：删除文件和目录<br></br>
     * 2：不处理文件，目录中没有子目录时删除目录<br></br>
     * 其他值：只删除文件<br></br>
     */
    fun setMode(mode: Int) {
        spinDeadline()
        // scanEntry reads mode at every directory level, so a change during a scan affects the
        // directories not yet processed.
        this.mode = mode
    }

    fun deleteEntry(file: DiskFile): Boolean {
        updateFlags()
        // Plain DiskFile.delete; scanEntry uses it for files, and for directories when mode
        // selects them.
        return file.delete()
    }

    /**
     * 选择要扫描的路径
     */
    fun setSelectedPaths(selectedPaths: List<String>) {
        logSizeCheck()
        // Stored by reference and read when scanSelectedPaths starts; each entry is opened with
        // StorageFiles.openFile.
        this.selectedPaths = selectedPaths
    }

    companion object
}
