/*
 * Walks directory trees through StorageFiles and DiskFile, adding file counts, folder counts and
 * byte totals to the one EnumFileResult held in result, and passing per-file details to a
 * collector supplied by the caller (FileIndex, DefaultState, ScanOptions, ViewState, Tracker or
 * CleanCallback). Each entry point checks its arguments, opens the path and starts a recursive
 * walk, with the collector's maxDepth bounding how deep it goes. Every walk polls isCancelled, so
 * a gate given to setCancelToken before the walk can stop it part way; totals counted up to that
 * point stay in result. No method clears result, so walks run on one instance add up their totals.
 * The small helpers called between steps write only to the scanner's scalar fields, thresholds and
 * DebugLog, and never to the result field.
 */
package app.cache.scan

import android.graphics.Color
import android.graphics.Point
import app.clean.FilePaths
import app.doccache.DiskFile
import app.doccache.StorageFiles
import app.state.BaseTracker
import app.state.CleanCallback
import app.state.DefaultState
import app.state.FileIndex
import app.state.ScanOptions
import app.state.Tracker
import app.state.ViewState
import com.velrinia.core.mireria.engine.fileengine.core.EnumFileResult
import app.log.DebugLog
import java.util.LinkedList
import java.util.Random
import java.util.Vector
import regexcache.FileMatcher
import regexcache.RequestGate

class FileScanner2 {
    /**
     * Assigned only inside reportProgress, so reading it before the first reportProgress call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var thresholds: MutableMap<Int, Int>

    @JvmField
    var delay: Int = 0

    @JvmField
    var tick: Int = 0

    @JvmField
    var counter: Int = 0

    @JvmField
    var pressure: Byte = 0

    @JvmField
    var accumulator: Long = 0

    @JvmField
    var totalValue: Long = 0

    @JvmField
    var debugMode: Boolean = false

    @JvmField
    val result = EnumFileResult()

    @JvmField
    var cancelToken: RequestGate? = null

    /**
     * Locks on the scanner instance and replaces thresholds with a new map each time. The map
     * holds 0 to 0, 1 to 10, 2 to 20 and 3 to 30, so the sum reaches only 60, never passes 100,
     * and the value 60 is logged.
     */
    @Synchronized
    fun reportProgress() {
        thresholds = HashMap()
        var value = 0
        for (i in 0..3) {
            thresholds[i] = i * 10
        }
        if (thresholds.isEmpty()) return
        for (entry in thresholds.entries) {
            value += entry.value
            if (value > 100) break
        }
        DebugLog.logValue(value)
    }

    /**
     * Starts indexFiles at depth 1. A null or empty path, or a null index, returns before any file
     * is opened.
     */
    fun indexPath(path: String?, fileIndex: FileIndex?) {
        updateAccumulator()
        if (path.isNullOrEmpty()) {
            reportProgress()
            return
        }
        if (fileIndex == null) {
            logHit()
            return
        }
        val file = StorageFiles.openFile(path)
        adjustTick()
        indexFiles(file, fileIndex, 1)
    }

    /**
     * Both arguments must be non-null, or nothing is walked. Null, empty and missing paths are
     * skipped one by one.
     */
    fun computePatchSizes(paths: List<String?>?, computePatchFileSizeParam: DefaultState?) {
        if (paths != null && computePatchFileSizeParam != null) {
            accumulateValue()
            for (path in paths) {
                adjustTick()
                if (path.isNullOrEmpty()) continue
                val file = StorageFiles.openFile(path)
                logCheck()
                if (!file.exists()) continue
                reportProgress()
                // Walks start at depth 0, one level lower than the other entry points, so maxDepth
                // 2 lets depths 0, 1 and 2 be processed. The returned code is discarded, so the
                // loop moves on to the next path even after a cancelled walk.
                computePatchSize(file, computePatchFileSizeParam, 0)
            }
            return
        }
        reportProgress()
    }

    /**
     * The directory at this depth counts its own files in its own loop and recurses only into
     * subdirectories. With maxDepth 3, files in a depth-3 directory are counted, but the depth-4
     * subdirectories return at the depth check before they are counted as folders.
     */
    fun indexFiles(fileObject: DiskFile?, fileIndex: FileIndex, depth: Int) {
        logPoint()
        if (fileObject == null) return
        reportProgress()
        if (depth > fileIndex.maxDepth()) {
            accumulateValue()
            return
        }
        if (!fileObject.exists()) return
        randomizeDelay()
        // A file passed in directly as the root is tested with isIgnored on its full path. Files
        // found inside a directory are tested against the ignoredNames set of their parent
        // instead.
        if (fileObject.isFile) {
            logCheck()
            val path = fileObject.path
            var ignored: Boolean? = null
            if (path != null) {
                reportProgress()
                accumulateValue()
                ignored = fileIndex.isIgnored(path)
                randomizeDelay()
            }
            logCheck()
            if (!ignored!!) {
                reportProgress()
                val length = fileObject.length()
                accumulateValue()
                result.addTotalSize(length)
                result.addFileCount(1)
                randomizeDelay()
                val filePath = fileObject.path
                if (filePath != null) {
                    updateAccumulator()
                    val lastAccessTime = fileObject.lastAccessTime()
                    reportProgress()
                    val lastModified = fileObject.lastModified()
                    val createTime = fileObject.createTime()
                    accumulateValue()
                    fileIndex.onFile(filePath, length, lastAccessTime, lastModified, createTime)
                    randomizeDelay()
                }
            }
            return
        }
        // The folder is counted before it is listed, so empty or unreadable directories still add
        // to the folder count.
        result.addFolderCount(1)
        val fileNames = fileObject.list()
        if (fileNames == null || fileNames.isEmpty()) {
            logCheck()
            return
        }
        reportProgress()
        val path = fileObject.path
        var directoryPath: String? = null
        if (path != null) {
            logHit()
            adjustTick()
            directoryPath = FilePaths.ensureTrailingSeparator(path)
            updateAccumulator()
        }
        reportProgress()
        val fileList = ArrayList<DiskFile>()
        accumulateValue()
        val directoryList = ArrayList<DiskFile>()
        randomizeDelay()
        // The listing is first split into files and directories, so all files of a directory are
        // reported before any subdirectory is entered.
        for (fileName in fileNames) {
            if (isCancelled()) {
                logPoint()
                break
            }
            reportProgress()
            val file = StorageFiles.openFile(directoryPath + fileName)
            if (!file.exists()) continue
            logHit()
            if (file.isFile) {
                adjustTick()
                fileList.add(file)
                continue
            }
            logCheck()
            directoryList.add(file)
        }
        // If cancellation stops the listing, none of this directory's files are counted.
        if (isCancelled()) {
            reportProgress()
            return
        }
        val ignoredNames = fileIndex.ignoredNames(fileObject.path)
        accumulateValue()
        for (file in fileList) {
            adjustTick()
            val name = file.name
            logPoint()
            // compareTo returning 0 means an exact, case-sensitive name match, so only a file
            // named exactly .nomedia is left out of the totals.
            if (name.compareTo(".nomedia") == 0) {
                reportProgress()
                continue
            }
            logHit()
            if (ignoredNames != null && ignoredNames.contains(file.name)) continue
            val length = file.length()
            result.addTotalSize(file.length())
            result.addFileCount(1)
            randomizeDelay()
            val filePath = file.path
            logPoint()
            val lastAccessTime = file.lastAccessTime()
            val lastModified = file.lastModified()
            reportProgress()
            val createTime = file.createTime()
            accumulateValue()
            fileIndex.onFile(filePath, length, lastAccessTime, lastModified, createTime)
            randomizeDelay()
            // Cancellation is checked after each file, so a stop can leave part of this directory
            // already counted.
            if (isCancelled()) break
        }
        fileList.clear()
        if (isCancelled()) {
            updateAccumulator()
            return
        }
        for (directory in directoryList) {
            reportProgress()
            if (isCancelled()) break
            indexFiles(directory, fileIndex, depth + 1)
        }
        accumulateValue()
        directoryList.clear()
        randomizeDelay()
    }

    /**
     * Returns Failed only when cancellation is seen while a directory is listed; any non-Success
     * code from a child goes straight back up and ends the whole walk. Unlike indexFiles, files
     * are also reached by recursion, so the depth limit applies to them too. With maxDepth 1 and a
     * root at depth 0, the children are processed and the grandchildren are recorded as unscanned.
     */
    fun computePatchSize(
        fileObject: DiskFile,
        computePatchFileSizeParam: DefaultState,
        depth: Int
    ): EnumFileResult.ResultCode {
        // A folder or file past the limit is recorded in result by path, not walked, and still
        // counts as Success.
        if (depth > computePatchFileSizeParam.maxDepth()) {
            if (fileObject.isDirectory) result.addUnscannedFolder(fileObject.path) else {
                logPoint()
                result.addUnscannedPath(fileObject.path)
            }
            reportProgress()
            return EnumFileResult.ResultCode.Success
        }
        logHit()
        if (fileObject.isFile) {
            randomizeDelay()
            val path = fileObject.path
            logCheck()
            val lastModified = fileObject.lastModified()
            reportProgress()
            // The state decides from path and modification time whether the file is counted; a
            // rejected file adds nothing and is still a Success.
            if (computePatchFileSizeParam.acceptFile(path, lastModified)) {
                logHit()
                val length = fileObject.length()
                result.addTotalSize(length)
                result.addFileCount(1)
                adjustTick()
                logCheck()
                val filePath = fileObject.path
                reportProgress()
                val lastAccessTime = fileObject.lastAccessTime()
                logHit()
                val modifiedTime = fileObject.lastModified()
                val createTime = fileObject.createTime()
                randomizeDelay()
                computePatchFileSizeParam.onFile(
                    filePath,
                    length,
                    lastAccessTime,
                    modifiedTime,
                    createTime
                )
            }
            logCheck()
            return EnumFileResult.ResultCode.Success
        }
        result.addFolderCount(1)
        reportProgress()
        val directoryPath = FilePaths.ensureTrailingSeparator(fileObject.path)
        logHit()
        val fileNames = fileObject.list()
        // A listing that comes back null leaves only the folder count and returns Success.
        if (fileNames != null) {
            adjustTick()
            for (fileName in fileNames) {
                if (isCancelled()) {
                    updateAccumulator()
                    return EnumFileResult.ResultCode.Failed
                }
                val file = StorageFiles.openFile(directoryPath + fileName)
                if (!file.exists()) continue
                // The exists check above is what keeps missing children out of this call, since
                // this method does not check existence itself.
                val resultCode: EnumFileResult.ResultCode = computePatchSize(file, computePatchFileSizeParam, depth + 1)
                reportProgress()
                if (resultCode != EnumFileResult.ResultCode.Success) return resultCode
            }
        }
        accumulateValue()
        return EnumFileResult.ResultCode.Success
    }

    fun setCancelToken(requestGate: RequestGate?) {
        adjustTick()
        cancelToken = requestGate
    }

    /**
     * isCaller2 must be true or nothing happens; scanRoot passes the root's isDirectory, so a root
     * that is a plain file is never scanned. Files and folders are counted while the listing is
     * read, but only matched files add to the total size.
     */
    fun scanFilesRecursive(
        fileObject: DiskFile,
        isCaller2: Boolean,
        scanOptions: ScanOptions,
        depth: Int
    ) {
        if (!isCaller2) return
        reportProgress()
        if (depth > scanOptions.maxDepth()) return
        if (scanOptions.isSkipped(fileObject.path)) return
        accumulateValue()
        val fileNames = fileObject.list()
        if (fileNames == null || fileNames.isEmpty()) return
        randomizeDelay()
        // Depth 1 is exempt from the .nomedia skip, the unmatched-file cut-off and the
        // subdirectory limit below.
        val isTopLevel = depth == 1
        var matchedCount = 0
        updateAccumulator()
        val directoryPath = FilePaths.ensureTrailingSeparator(fileObject.path)
        reportProgress()
        val fileList = ArrayList<DiskFile>()
        val directoryList = ArrayList<DiskFile>()
        for (fileName in fileNames) {
            logHit()
            if (isCancelled()) break
            val file = StorageFiles.openFile(directoryPath + fileName)
            randomizeDelay()
            if (!file.exists()) {
                logPoint()
                continue
            }
            if (file.isFile) {
                reportProgress()
                // The file is counted before the .nomedia check, so a skipped .nomedia file still
                // adds to the file count but is never matched or sized.
                result.addFileCount(1)
                accumulateValue()
                if (!isTopLevel && scanOptions.directoryLimit() > 0) {
                    randomizeDelay()
                    if (file.name == ".nomedia") continue
                }
                logCheck()
                fileList.add(file)
            } else {
                result.addFolderCount(1)
                directoryList.add(file)
            }
        }
        if (isCancelled()) {
            reportProgress()
            return
        }
        accumulateValue()
        randomizeDelay()
        // One matcher is fetched per directory and used for every file in it.
        val fileMatcher: FileMatcher = scanOptions.matcherFor(fileObject.path)
        logCheck()
        for (file in fileList) {
            reportProgress()
            if (isCancelled()) return
            // Counts files examined since the last match. With maxUnmatchedFiles of 5, the sixth
            // file in a row that fails to match ends this directory, and its subdirectories are
            // not visited.
            matchedCount++
            logHit()
            val matched: Boolean = scanOptions.matches(file, fileMatcher)
            adjustTick()
            if (matched) {
                result.addTotalSize(file.length())
                matchedCount = 0
            }
            logPoint()
            // Below the top level, stop once too many files in a row did not match
            if (!isTopLevel && !matched && scanOptions.maxUnmatchedFiles() > 0 && matchedCount > scanOptions.maxUnmatchedFiles()) return
        }
        // Skips descending into a directory below the top level that has no files but more
        // subdirectories than the limit. With a limit of 10, a folder holding 11 subfolders and
        // only a .nomedia file is not entered, because .nomedia was left out of fileList; its
        // subfolders were still counted.
        if (!isTopLevel && scanOptions.directoryLimit() > 0 && fileList.size == 0 && directoryList.size > scanOptions.directoryLimit()) {
            reportProgress()
            return
        }
        logHit()
        for (directory in directoryList) {
            adjustTick()
            if (isCancelled()) return
            scanFilesRecursive(directory, true, scanOptions, depth + 1)
        }
        updateAccumulator()
    }

    /**
     * Starts the scan at depth 1 when the path is non-empty, the options are present and the path
     * exists.
     */
    fun scanRoot(directoryPath: String?, scanOptions: ScanOptions?) {
        accumulateValue()
        if (directoryPath.isNullOrEmpty() || scanOptions == null) {
            adjustTick()
            return
        }
        val file = StorageFiles.openFile(directoryPath)
        logPoint()
        if (!file.exists()) {
            reportProgress()
            return
        }
        scanFilesRecursive(file, file.isDirectory, scanOptions, 1)
    }

    /**
     * A file passed in directly is always counted and reported. Files found inside a directory
     * either go through acceptFile one by one or are reported together by the folder threshold
     * below. Subdirectories are recursed in both cases.
     */
    fun computeFileSize(
        fileObject: DiskFile?,
        computeFileSizeNeedMSCalcParam: ViewState,
        depth: Int
    ) {
        logCheck()
        // The depth limit is checked before existence, so paths past the limit are recorded as
        // unscanned even if they do not exist.
        if (depth > computeFileSizeNeedMSCalcParam.maxDepth()) {
            if (fileObject!!.isDirectory) result.addUnscannedFolder(fileObject.path) else result.addUnscannedPath(fileObject.path)
            return
        }
        if (fileObject == null) {
            reportProgress()
            return
        }
        if (!fileObject.exists()) return
        if (fileObject.isFile) {
            logHit()
            val length = fileObject.length()
            adjustTick()
            result.addTotalSize(length)
            logCheck()
            result.addFileCount(1)
            reportProgress()
            logHit()
            val path = fileObject.path
            adjustTick()
            val lastAccessTime = fileObject.lastAccessTime()
            updateAccumulator()
            val lastModified = fileObject.lastModified()
            reportProgress()
            val createTime = fileObject.createTime()
            logHit()
            computeFileSizeNeedMSCalcParam.onFile(
                path,
                length,
                lastAccessTime,
                lastModified,
                createTime
            )
            randomizeDelay()
            return
        }
        result.addFolderCount(1)
        logCheck()
        val fileNames = fileObject.list()
        reportProgress()
        if (fileNames == null || fileNames.isEmpty()) {
            accumulateValue()
            return
        }
        val directoryPath = FilePaths.ensureTrailingSeparator(fileObject.path)
        val fileList = ArrayList<DiskFile>()
        val directoryList = ArrayList<DiskFile>()
        for (fileName in fileNames) {
            adjustTick()
            if (isCancelled()) {
                logCheck()
                break
            }
            val file = StorageFiles.openFile(directoryPath + fileName)
            reportProgress()
            if (!file.exists()) continue
            if (file.isFile) {
                accumulateValue()
                fileList.add(file)
            } else {
                directoryList.add(file)
            }
        }
        if (isCancelled()) {
            adjustTick()
            return
        }
        logCheck()
        var matchedByThreshold = false
        reportProgress()
        // A folder with enough old files is reported as a whole instead of file by file
        if (computeFileSizeNeedMSCalcParam.folderCallback() != null &&
            computeFileSizeNeedMSCalcParam.minFileCount() > 0 &&
            fileList.size >= computeFileSizeNeedMSCalcParam.minFileCount()
        ) {
            logHit()
            val path = fileObject.path
            val lastModified = fileObject.lastModified()
            adjustTick()
            if (computeFileSizeNeedMSCalcParam.acceptFile(path, lastModified)) {
                // The cutoff is in seconds since the epoch: with a current time of 1000000 s and a
                // minimum age of 3600 s it is 996400, and the folder must have been modified at or
                // before that. A minimum age of zero or below skips the age test.
                val cutoff = System.currentTimeMillis() / 1000 - computeFileSizeNeedMSCalcParam.minAgeSeconds()
                if (computeFileSizeNeedMSCalcParam.minAgeSeconds() <= 0 || fileObject.lastModified() <= cutoff) {
                    logCheck()
                    reportProgress()
                    // The entry count includes subdirectories, so a folder with 5 files and 2
                    // subfolders reports 7.
                    val entryCount = fileList.size + directoryList.size
                    logHit()
                    val folderCallback = computeFileSizeNeedMSCalcParam.folderCallback()!!
                    val folderPath = fileObject.path
                    adjustTick()
                    val folderModified = fileObject.lastModified()
                    updateAccumulator()
                    reportProgress()
                    folderCallback.onFolder(folderPath, folderModified, entryCount)
                    // In this branch files are counted but their sizes are not added, and each
                    // file is passed to onFile with zero length and zero times, without the
                    // BaseTracker exclusion check.
                    result.addFileCount(fileList.size.toLong())
                    accumulateValue()
                    for (file in fileList) {
                        randomizeDelay()
                        updateAccumulator()
                        val filePath = file.path
                        reportProgress()
                        accumulateValue()
                        computeFileSizeNeedMSCalcParam.onFile(filePath, 0, 0, 0, 0)
                    }
                    matchedByThreshold = true
                }
            }
        }
        if (!matchedByThreshold) {
            randomizeDelay()
            for (file in fileList) {
                logCheck()
                // Files excluded by BaseTracker are skipped before the cancel check and before
                // acceptFile, so they are never counted.
                if (BaseTracker.instance.isExcluded(file.path)) {
                    reportProgress()
                    continue
                }
                if (isCancelled()) break
                accumulateValue()
                randomizeDelay()
                val path = file.path
                logPoint()
                val lastModified = file.lastModified()
                reportProgress()
                if (!computeFileSizeNeedMSCalcParam.acceptFile(path, lastModified)) {
                    logHit()
                    continue
                }
                val length = file.length()
                result.addTotalSize(length)
                randomizeDelay()
                result.addFileCount(1)
                updateAccumulator()
                val filePath = file.path
                reportProgress()
                val accessTime = file.lastAccessTime()
                logHit()
                val modifiedTime = file.lastModified()
                randomizeDelay()
                val createTime = file.createTime()
                updateAccumulator()
                computeFileSizeNeedMSCalcParam.onFile(filePath, length, accessTime, modifiedTime, createTime)
            }
        }
        fileList.clear()
        // Subdirectories are still entered after a folder was reported as a whole.
        for (directory in directoryList) {
            if (isCancelled()) break
            reportProgress()
            accumulateValue()
            computeFileSize(directory, computeFileSizeNeedMSCalcParam, depth + 1)
        }
        randomizeDelay()
        directoryList.clear()
        logCheck()
    }

    /**
     * Recurses by path with no depth limit, counting every regular file with its size and every
     * directory. Paths that are neither a file nor a directory add nothing. Cancellation stops
     * each level's loop, and the partial totals remain in result.
     */
    fun countFilesIn(directoryPath: String?) {
        if (directoryPath.isNullOrEmpty()) {
            reportProgress()
            return
        }
        val file = StorageFiles.openFile(directoryPath)
        if (!file.exists()) return
        accumulateValue()
        if (file.isFile) {
            result.addFileCount(1)
            result.addTotalSize(file.length())
            randomizeDelay()
            return
        }
        updateAccumulator()
        if (!file.isDirectory) {
            randomizeDelay()
            return
        }
        reportProgress()
        result.addFolderCount(1)
        accumulateValue()
        val directoryPath2 = FilePaths.ensureTrailingSeparator(directoryPath)
        randomizeDelay()
        val fileNames = file.list()
        updateAccumulator()
        if (fileNames == null) {
            randomizeDelay()
            return
        }
        reportProgress()
        for (fileName in fileNames) {
            if (isCancelled()) break
            logHit()
            countFilesIn(directoryPath2 + fileName)
        }
        randomizeDelay()
    }

    /**
     * Starts computeFileSize at depth 1 when the path is non-empty and a view state is given.
     */
    fun computeSize(
        directoryPath: String?,
        viewState: ViewState?
    ) {
        logPoint()
        if (directoryPath.isNullOrEmpty()) {
            reportProgress()
            return
        }
        if (viewState == null) return
        accumulateValue()
        computeFileSize(StorageFiles.openFile(directoryPath), viewState, 1)
        randomizeDelay()
    }

    /**
     * Returns the live shared object, so later walks keep changing what the caller holds.
     */
    fun getResult(): EnumFileResult {
        accumulateValue()
        return result
    }

    /**
     * The walk stops when the gate's allowRequest returns true.
     */
    fun isCancelled(): Boolean {
        logPoint()
        if (cancelToken == null) return false
        return cancelToken!!.allowRequest()
    }

    /**
     * Once tick is 20 or more it is at least 22 after the increment, and since i*i+1 can only be 1
     * or 2, the inner loop never logs.
     */
    fun adjustTick() {
        if (tick <= 0) tick += 100
        if (tick >= 20) {
            tick += 2
            for (i in 0..1) {
                if (i * i + 1 == tick) {
                    DebugLog.logValue(tick + 500)
                }
            }
        }
    }

    /**
     * The four colors are distinct, so each call applies add 10, subtract 20, times 30, add 40 in
     * order, giving 30 times the old value minus 260.
     */
    fun updateAccumulator() {
        var local = accumulator
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (c in colors) {
            when (c) {
                Color.RED -> {
                    local += 10
                }

                Color.WHITE -> {
                    local -= 20
                }

                Color.CYAN -> {
                    local *= 30
                }

                Color.LTGRAY -> {
                    local += 40
                }
            }
        }
        accumulator = local
    }

    /**
     * Creates a new Random on each call. For each i from 0 to 4 that divides delay by i+1, result
     * becomes delay*i, so the last divisor wins: 12 is divisible by 1 through 4, giving 12*3=36;
     * 11 only by 1, giving 0, so 100 is logged.
     */
    fun randomizeDelay() {
        delay = Random().nextInt(20) + 10
        var result = 0
        for (i in 0..4) {
            if (delay % (i + 1) == 0) result = delay * i
        }
        DebugLog.logValue(if (result <= 0) 100 else result)
    }

    fun logHit() {
        // At the default 0, pressure stays 0, and as a byte it can never exceed 255, so the second
        // check never returns.
        if (pressure <= 0) pressure = (pressure / 16).toByte()
        if (pressure > 255) return
        var result = false
        var index = 0
        // The test can pass only when pressure is above 101, for example 120 minus 1 is 119; with
        // the default 0 it logs hit:false.
        while (index++ < 12) {
            if ((pressure - index) > 100) {
                result = true
                break
            }
        }
        DebugLog.log("hit:$result")
    }

    fun logCheck() {
        // At the default 0 the shifted value is 0, so the method returns at once.
        if (counter shl 1 <= 0) {
            return
        }
        // The field itself is divided, so repeated calls shrink it; 1046 becomes 2, which sets l
        // to true and logs contain:true.
        counter = counter / 523
        if (counter > 5) {
            return
        }
        var l = false
        for (i in 0 until counter) {
            if (i < 2) l = true
        }
        DebugLog.log("contain:$l")
    }

    fun accumulateValue() {
        var v = totalValue
        val colors = Vector<Int>()
        colors.add(0xffff0000.toInt())
        colors.add(0xffffff00.toInt())
        colors.add(0xffcccccc.toInt())
        colors.add(0xff0000ff.toInt())
        // Color.RED has the same value as the first entry, so only that entry matches a branch,
        // and each call adds exactly 10 to totalValue.
        for (c in colors) {
            when (c) {
                Color.RED -> {
                    v += 10
                }

                0xffff0000.toInt() -> {
                    v += 20
                }
            }
        }
        totalValue = v
        DebugLog.log("value:$v")
    }

    /**
     * Looks at one level only and does not recurse. Every child folder and file is counted, the
     * tracker is asked about each name by the parent path as given, and a file event is sent for
     * each file while the tracker reports ready.
     */
    fun visitChildren(directoryPath: String?, tracker: Tracker?) {
        accumulateValue()
        if (directoryPath.isNullOrEmpty() || tracker == null) return
        val file = StorageFiles.openFile(directoryPath)
        adjustTick()
        if (!file.exists()) {
            logCheck()
            return
        }
        val fileNames = file.list()
        reportProgress()
        val directoryPath2 = file.path?.let {
            accumulateValue()
            adjustTick()
            val separated = FilePaths.ensureTrailingSeparator(it)
            logPoint()
            separated
        }
        reportProgress()
        logHit()
        // A null listing returns here, after the setup steps above have run.
        for (fileName in fileNames ?: return) {
            if (isCancelled()) {
                adjustTick()
                return
            }
            logPoint()
            val file = StorageFiles.openFile(directoryPath2 + fileName)
            reportProgress()
            if (!file.exists()) continue
            logHit()
            if (file.isDirectory) {
                // The tracker gets the directory path as passed in, not the separator-ended form
                // used to open children.
                if (tracker.checkEntry(directoryPath, fileName, true)) {
                    randomizeDelay()
                    result.addMatchedFolderName(fileName)
                }
                result.addFolderCount(1)
            } else {
                if (tracker.checkEntry(directoryPath, fileName, false)) {
                    logPoint()
                    result.addMatchedFileName(fileName)
                }
                val fileSize = file.length()
                result.addTotalSize(fileSize)
                reportProgress()
                result.addFileCount(1)
                if (tracker.isReady()) {
                    accumulateValue()
                    adjustTick()
                    logCheck()
                    reportProgress()
                    tracker.reportEvent(file.path, file.lastModified(), fileSize)
                }
            }
        }
    }

    /**
     * Runs cleanDirectory from depth 1 with a fresh flag, then records in result whether the whole
     * tree was found empty, along with the walk's result code.
     */
    fun cleanPath(directoryPath: String?, callback: CleanCallback?) {
        logHit()
        if (directoryPath.isNullOrEmpty()) return
        adjustTick()
        if (callback == null) return
        logPoint()
        val file = StorageFiles.openFile(directoryPath)
        if (!file.exists()) {
            reportProgress()
            return
        }
        logHit()
        val flag = ScanFlag()
        adjustTick()
        val resultCode: EnumFileResult.ResultCode = cleanDirectory(file, callback, flag, 1)
        updateAccumulator()
        result.markEmpty(flag.isFlagged)
        result.updateResultCode(resultCode)
    }

    // Reports empty directory trees; once a non-empty child is found, the remaining siblings are recorded as they are
    fun cleanDirectory(
        fileObject: DiskFile,
        callback: CleanCallback,
        probeResult: ScanFlag,
        depth: Int
    ): EnumFileResult.ResultCode {
        // A single regular file anywhere in a directory makes the directory non-empty for this
        // walk.
        reportProgress()
        val fileList = ArrayList<DiskFile>()
        val directoryList = ArrayList<DiskFile>()
        val directoryPath = FilePaths.ensureTrailingSeparator(fileObject.path)
        logHit()
        val fileNames = fileObject.list()
        randomizeDelay()
        if (fileNames != null) {
            logCheck()
            for (fileName in fileNames) {
                if (isCancelled()) {
                    reportProgress()
                    return EnumFileResult.ResultCode.Failed
                }
                val directory = StorageFiles.openFile(directoryPath + fileName)
                logHit()
                if (!directory.exists()) continue
                randomizeDelay()
                if (directory.isFile) {
                    updateAccumulator()
                    fileList.add(directory)
                } else {
                    directoryList.add(directory)
                }
            }
        }
        // A directory that holds files is not walked further. Its subdirectories are only listed
        // in result as unscanned folders, and no callback runs.
        if (fileList.size > 0) {
            reportProgress()
            probeResult.isFlagged = false
            for (file in directoryList) {
                result.addUnscannedFolder(file.path)
            }
            return EnumFileResult.ResultCode.Success
        }
        logHit()
        if (isCancelled()) {
            adjustTick()
            return EnumFileResult.ResultCode.Failed
        }
        // A directory with neither files nor subdirectories is reported to the callback at once,
        // even if a sibling later proves the parent non-empty.
        if (directoryList.isEmpty()) {
            logCheck()
            callback.onEmptyDirectory(fileObject.path)
            probeResult.isFlagged = true
            return EnumFileResult.ResultCode.Success
        }
        // Only reached when there are subdirectories, so an empty directory past the limit is
        // still reported as empty.
        if (depth > callback.maxDepth()) {
            result.addUnscannedFolder(fileObject.path)
            probeResult.isFlagged = false
            reportProgress()
            return EnumFileResult.ResultCode.Success
        }
        val iterator = directoryList.iterator()
        // Each child gets its own fresh flag, and a Failed child code ends the walk. If B is empty
        // and C holds a file, the order B then C reports B as empty and returns false for the
        // parent. The order C then B records B as an unscanned path without visiting it.
        while (iterator.hasNext()) {
            accumulateValue()
            if (isCancelled()) return EnumFileResult.ResultCode.Failed
            val directory = iterator.next()
            randomizeDelay()
            val scanFlag = ScanFlag()
            logPoint()
            reportProgress()
            accumulateValue()
            val resultCode: EnumFileResult.ResultCode =
                cleanDirectory(directory, callback, scanFlag, depth + 1)
            randomizeDelay()
            if (resultCode != EnumFileResult.ResultCode.Success) {
                logCheck()
                return resultCode
            }
            reportProgress()
            if (!scanFlag.isFlagged) {
                logHit()
                probeResult.isFlagged = false
                while (true) {
                    randomizeDelay()
                    if (!iterator.hasNext()) return EnumFileResult.ResultCode.Success
                    logPoint()
                    val remaining = iterator.next()
                    reportProgress()
                    result.addUnscannedPath(remaining.path)
                }
            }
        }
        logHit()
        // Before this point the flag is set to true only for a leaf empty directory, so here it
        // holds whatever the caller passed in.
        if (probeResult.isFlagged) {
            adjustTick()
            result.addUnscannedFolder(fileObject.path)
        }
        // Reached only when every child subtree was empty, so this directory counts as empty for
        // its caller.
        probeResult.isFlagged = true
        return EnumFileResult.ResultCode.Success
    }

    /**
     * When enabled, value % 1 is always 0 and value % 10 is at most 9, so neither branch runs and
     * the point is always logged as 500, 500.
     */
    fun logPoint() {
        if (!debugMode) return
        val point = Point(500, 500)
        val values = Vector<Int>()
        values.add(1)
        values.add(10)
        values.add(100)
        values.add(1000)
        values.add(10_000)
        for (value in values) {
            if (value % 1 == 1) {
                point.x++
                point.y++
            } else if (value % 10 == 10) {
                point.x--
                point.y--
            }
        }
        DebugLog.log("pt.x:${point.x}, pt.y:${point.y}")
    }

    /**
     * Holds the empty-tree answer for one call of cleanDirectory. The value field changes on every
     * read or write of isFlagged, but it never affects the flag.
     */
    class ScanFlag {
        var value: Long = 0
        /**
         * True once the directory's whole subtree held no regular files; false when a file was
         * found, the depth limit was hit, or a child subtree was not empty.
         */
        var isFlagged: Boolean = false
            get() {
                compute()
                return field
            }
            set(value) {
                compute()
                field = value
            }

        /**
         * The first call sets value to 1006 and every later call sets it to 16777216. The list
         * never contains "fruit", so the multiply never runs.
         */
        fun compute() {
            if (value == 0L) value = 1006 else value = 16777216
            val list = LinkedList<String>()
            list.add("apple")
            list.add("orange")
            list.add("banana")
            list.add("pear")
            if (list.isEmpty()) return
            for (i in 0 until list.size) {
                if (list.contains("fruit")) {
                    value *= 5096
                    break
                }
            }
            list.clear()
        }
    }
}
