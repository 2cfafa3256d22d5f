/*
 * Runs file scans by giving FileScanner2 (or FileScanner, for media counts) an options object, a
 * RequestGate cancel token and a listener, then copying the scanner's size, count and depth totals
 * into small result holders. scanTree, scanAllPaths and scanRecursive first run a single-shot
 * scan. They then push the sub-paths it reports onto a PathStack and rescan each one, merging its
 * totals into the first result until the stack drains or allowRequest returns true. ScanStats and
 * its subclasses carry those totals, and their accessors also run side helpers that change extra
 * fields and write to Logger2. Most scan methods catch exceptions and return whatever was copied
 * before the failure; countBytes does not.
 */
package app.cache.scan

import android.graphics.Point
import android.text.TextUtils
import app.clean.FilePaths
import app.doccache.StorageFiles
import app.state.CleanCallback
import app.state.FileIndex
import app.state.ReportOptions
import app.state.ScanOptions
import app.state.Tracker
import app.state.ViewState
import com.velrinia.core.mireria.engine.core.util.MediaFileTypeUtil
import com.velrinia.core.mireria.engine.fileengine.core.EnumFileResult
import app.log.Logger2
import regexcache.FileMatcher
import regexcache.EventRecorder as PathFilter
import regexcache.RequestGate
import regexcache.Sink
import regexcache.Store as StatsListener
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Media-scanning engine. File walking is delegated to FileScanner2.
 */
class MediaScanEngine {

    /**
     * Each field here is used by one helper method below: counter by adjustCounter, epochSeed by
     * logDate, weight by accumulate, debugEnabled by logPoints, deadline by updateDeadline, level
     * by logHit, timer by updateTimer and sum by updateSum. The scan methods call those helpers
     * between their steps, so every scan run on an engine changes these values.
     */
    var counter = 0
    var epochSeed = 0
    var weight: Long = 0
    var debugEnabled = false
    var deadline: Long = 0
    var level: Byte = 0
    var timer: Long = 0
    var sum: Long = 0

    /**
     * Applies one step per color constant, in list order: add 10, subtract 20, multiply by 30, add
     * 40. From weight 0 the value goes 10, -10, -300, -260, and the next call starts from -260, so
     * weight changes on every call.
     */
    fun accumulate() {
        var sum = weight

        val a = android.graphics.Color.RED
        val b = android.graphics.Color.WHITE
        val c = android.graphics.Color.CYAN
        val d = android.graphics.Color.LTGRAY

        val colors = intArrayOf(a, b, c, d)

        for (col in colors){
            when (col){
                a -> {
                    sum += 10L
                }

                b -> {
                    sum -= 20L
                }

                c -> {
                    sum *= 30L
                }

                d -> {
                    sum += 40L
                }

            }
        }
        weight = sum
    }

    /**
     * Scans [root], then keeps scanning every sub-path the results report
     * until none are left or [mode] signals a stop.
     */
    fun scanTree(
        root: String,
        mode: RequestGate?,
        callback: Sink?,
        scanId: Int,
        validateFlag: Long,
        stateIndexed: ProgressListener?
    ): ScanResult {
        // These helper calls and the ones between later steps change only the engine's side fields
        // and write to the log; they touch neither the scan arguments nor the result.
        logHit(); adjustCounter(); logDate(); logPoints(); updateDeadline()
        updateSum()
        adjustCounter(); logDate()
        // The first scan uses mode 2 and passes scanId and validateFlag as scanSingle's two index
        // values; every sub-path scan below repeats the same arguments.
        val result =
            scanSingle(root, 2, mode, callback, scanId, validateFlag, stateIndexed)

        // A true allowRequest means stop: the root's totals and its reported paths come back
        // without any sub-path being scanned.
        if (mode != null && mode.allowRequest()) {
            return result
        }
        accumulate()
        val queue = PathStack()
        updateDeadline()
        queue.pushBatch(result.getPaths())
        while (!queue.isEmpty()) {
            // pop returns the most recently pushed path first, so the walk goes depth-first into
            // the newest reported sub-path.
            val path = queue.pop()
            updateSum()
            // Null or empty entries in a reported path list are skipped, not scanned.
            if (TextUtils.isEmpty(path)) {
                continue
            }
            adjustCounter()
            logDate(); logPoints()
            val node = scanSingle(
                path!!, 2, mode, callback, scanId, validateFlag, stateIndexed
            )
            updateTimer()
            // Each sub-scan's secondary count is lowered by one and clamped at zero before it is
            // added: a sub-scan reporting 5 adds 4, and one reporting 0, or an empty result from a
            // caught failure, adds nothing.
            val pathCount = node.getSecondaryCount() - 1L
            logHit()
            val max = Math.max(0L, pathCount)
            adjustCounter()
            result.addSecondaryCount(max)
            result.addSizeTotal(node.getSizeTotal())
            logDate()
            // The file count is clamped at zero as well, so a negative count from a sub-scan is
            // dropped; the size is added without a clamp.
            result.addFileCount(Math.max(0L, node.getFileCount()))
            // Paths reported here go on top of the stack and are scanned before older siblings
            // still waiting.
            queue.pushBatch(node.getPaths())
            logPoints()
            // The stop check runs after the sub-scan has been merged, so a stop keeps that
            // sub-scan's totals and leaves the rest of the stack unscanned.
            if (mode != null && mode.allowRequest()) {
                break
            }
        }

        updateDeadline()
        return result
    }

    /**
     * Runs one FileScanner2 over every entry of paths with one shared ScanOptions, then copies the
     * scanner's size, count and depth totals and its reported paths into a new ScanSession. The
     * matched paths, last-modified value and hidden flag are read from the options object, not
     * from the scanner result. scanMode goes to setMode and fileIndex to setIndex. Any Throwable
     * is printed, and the session keeps only the fields set before the failure.
     */
    fun scanWithOptions(
        paths: List<String>,
        scanMode: Int,
        abortFlag: Boolean,
        deep: Boolean,
        fileIndex: Int,
        cancelToken: RequestGate?,
        eventCb: Sink?
    ): ScanSession {
        accumulate()
        val session = ScanSession()
        try {
            updateTimer(); val scanner = FileScanner2()
            updateSum()
            val options = ScanOptions()
            options.setMode(scanMode)
            options.setAbortFlag(abortFlag); adjustCounter()
            options.setIndex(fileIndex); logDate()
            options.setDeep(deep); logPoints()
            options.setListener(eventCb)
            // The cancel token is set before the loop, so it covers every root in paths.
            scanner.setCancelToken(cancelToken)
            for (p in paths) scanner.scanRoot(p, options)
            val fr = scanner.getResult()
            updateTimer()
            session.addSizeTotal(fr.getSizeValue()); logHit()
            session.addFileCount(fr.getCountValue())
            // The scanner's depth value becomes the session's secondary count.
            session.addSecondaryCount(fr.getDepthValue())
            session.setPaths(fr.getBonusList()); adjustCounter(); logDate()
            val matched = options.getMatchedList(); logPoints()
            session.setMatchedPaths(matched); updateTimer(); updateSum()
            val lastMod = options.getLastModifiedValue(); adjustCounter()
            session.setLastModified(lastMod); logDate()
            val hidden = options.isHiddenIncluded(); logPoints()
            session.setIncludeHidden(hidden)
        } catch (e: Throwable) {
            updateTimer()
            e.printStackTrace()
        }
        return session
    }

    /**
     * Runs indexPath on root with a FileIndex, loaded from fileList, as the target and copies the
     * size, depth and count totals. The returned ScanResult never has paths set, so a tree walk
     * would find nothing to push from it. Only Exception is caught; the result then keeps the
     * totals copied before the failure.
     */
    fun scanFileList(
        root: String, stopToken: RequestGate?,
        scanCb: Sink?, fileList: List<String>
    ): ScanResult {
        val result = ScanResult()
        try {
            updateSum(); adjustCounter(); val scanner = FileScanner2()
            logDate(); val index = FileIndex()
            index.load(fileList); accumulate()
            index.setListener(scanCb); updateTimer()
            scanner.setCancelToken(stopToken)
            scanner.indexPath(root, index); logHit()
            val fr = scanner.getResult()
            result.setSizeTotal(fr.getSizeValue()); adjustCounter()
            result.setSecondaryCount(fr.getDepthValue())
            result.setFileCount(fr.getCountValue())
        } catch (e: Exception) {
            logDate(); e.printStackTrace()
        }
        return result
    }

    /**
     * Runs cleanPath on root with a CleanCallback set to actionMode. Only when the result code is
     * Success are the callback's paths appended to cleaned and the scanner's reported paths
     * appended to scanned; a null list is skipped. The return value comes from isOk on the same
     * result, and an exception anywhere in the try returns false.
     */
    fun scanAndCollect(
        root: String, actionMode: Int, stopToken: RequestGate?,
        cleaned: MutableList<String>?, scanned: MutableList<String>?
    ): Boolean {
        try {
            updateSum()
            val scanner = FileScanner2()
            val callback = CleanCallback(); adjustCounter()
            callback.setMode(actionMode)
            scanner.setCancelToken(stopToken)
            scanner.cleanPath(root, callback)
            val fr = scanner.getResult(); logDate()
            if (fr.getCode() == EnumFileResult.ResultCode.Success) {
                cleaned?.addAll(callback.getPaths())
                logPoints()
                scanned?.addAll(fr.getBonusList())
            }
            return fr.isOk()
        } catch (e: Exception) {
            updateTimer()
            updateSum()
            e.printStackTrace(); adjustCounter()
            return false
        }
    }

    /**
     * Scans path with a ReportOptions built from the mode, both seed indexes, the two buckets,
     * limit and the stats listener. Results leave only through that listener and sizeOut:
     * sizeOut[0] gets the depth value and sizeOut[1] the count, and only when the array has two or
     * more slots. A null or shorter array is left alone, and an exception before the copy leaves
     * sizeOut unchanged.
     */
    fun scanAndReport(
        path: String, stopToken: RequestGate?, optionIndex: Int,
        seedIndex: Int, seedIndex2: Int, bucketA: List<String>?,
        bucketB: List<FileMatcher>?, limit: Int, cb: StatsListener?,
        sizeOut: LongArray?
    ) {
        try {
            accumulate(); val scanner = FileScanner2()
            updateDeadline(); val options = ReportOptions()
            logHit(); scanner.setCancelToken(stopToken)
            options.setMode(optionIndex); adjustCounter()
            options.setSeedIndex(seedIndex); logDate()
            options.setSecondSeedIndex(seedIndex2); accumulate()
            options.setPaths(bucketA); options.setMatches(bucketB)
            updateDeadline()
            options.setCount(limit); options.setStatsListener(cb)
            updateSum()
            scanner.scanRoot(path, options)
            val fr = scanner.getResult()
            if (sizeOut != null && sizeOut.size >= 2) {
                sizeOut[0] = fr.getDepthValue(); adjustCounter()
                sizeOut[1] = fr.getCountValue()
            }
        } catch (e: Exception) {
            logDate(); e.printStackTrace()
        }
    }

    @JvmOverloads
    fun queryFile(query: String, filter: PathFilter? = null): FilteredResult {
        val result = FilteredResult()
        logDate()
        // The pattern is stored before the try, so even a failed query returns a result that
        // carries query as its pattern.
        result.setPattern(query)
        try {
            logPoints()
            val scanner = FileScanner2()
            val tracker = Tracker(); updateDeadline()
            tracker.setListener(filter); logHit()
            // query itself is the path walked by visitChildren; the filter reaches the walk only
            // as the Tracker's listener.
            scanner.visitChildren(query, tracker)
            val fr = scanner.getResult(); adjustCounter()
            result.setSizeTotal(fr.getSizeValue())
            result.setSecondaryCount(fr.getDepthValue())
            logDate(); result.setFileCount(fr.getCountValue())
            // Excluded files come from the scanner's excluded list and matched files from its
            // stats value, and both lists are stored as returned.
            result.setExcludedFiles(fr.getExcludedList())
            result.setMatchedFiles(fr.getStatsValue())
        } catch (e: Exception) {
            logPoints(); updateTimer(); e.printStackTrace()
        }
        return result
    }

    /**
     * Like [scanTree], but each sub-path is scanned on its own through
     * [scanWithOptions] and the matched paths are merged into one session.
     */
    fun scanAllPaths(paths: List<String>, abortFlag: Boolean, deep: Boolean,
                     scanMode: Int, cancelToken: RequestGate?,
                     eventCb: Sink?): ScanSession {
        accumulate(); updateDeadline(); logHit()
        adjustCounter(); logDate(); logPoints()
        // The literal 2 fills scanWithOptions' scanMode, and this method's scanMode fills its
        // fileIndex slot; each sub-path call below passes the same values.
        val session = scanWithOptions(paths, 2, abortFlag, deep, scanMode, cancelToken, eventCb)
        updateTimer()
        // A true allowRequest after the first pass returns the session with its reported paths
        // still in it.
        if (cancelToken != null && cancelToken.allowRequest()) return session
        val stack = PathStack(); logHit()
        stack.pushBatch(session.getPaths()); adjustCounter()
        // getPaths returns the session's live list, so clearing it here empties the session's own
        // paths. Sub-path lists are pushed and never stored, so after the walk the session's paths
        // list is empty.
        session.getPaths().clear()
        while (!stack.isEmpty()) {
            logDate()
            val one = stack.pop()
            if (TextUtils.isEmpty(one)) { logPoints(); continue }
            val singlePath = ArrayList<String>()
            updateTimer(); singlePath.add(one!!)
            logHit(); adjustCounter(); logDate()
            // Each sub-path gets its own one-element list, so each call builds a fresh scanner and
            // options, and the per-part values come back separately to be merged.
            val part = scanWithOptions(singlePath, 2, abortFlag, deep, scanMode, cancelToken, eventCb)
            logPoints(); session.addSizeTotal(part.getSizeTotal())
            updateDeadline(); updateSum(); adjustCounter()
            // As in scanTree, one is taken off each part's secondary count, clamped at zero; the
            // file count is added as reported, without a clamp.
            val childCount = Math.max(0L, part.getSecondaryCount() - 1L)
            logDate()
            session.addSecondaryCount(childCount)
            session.addFileCount(part.getFileCount()); accumulate()
            val matched = session.getMatchedPaths()
            val partMatched = part.getMatchedPaths(); updateTimer()
            // Each part's matches are appended to the session's own matched list, the one set from
            // the first pass.
            matched.addAll(partMatched)
            // includeHidden only ever turns on: once any part reports true the session keeps it,
            // and a false part never clears it.
            if (part.isIncludeHidden()) { logHit(); session.setIncludeHidden(true) }
            stack.pushBatch(part.getPaths())
            if (cancelToken != null && cancelToken.allowRequest()) { adjustCounter(); break }
        }
        logDate()
        return session
    }

    /**
     * Runs FileScanner, not FileScanner2, over the selected paths with the include and exclude
     * lists, then packs its statistics into a ScanConfig: the finished flag into followLinks, size
     * total into minFileSize, depth into timeoutMs, image, video and audio counts into
     * maxFileSize, chunkSize and startOffset, and total bytes into cacheSize. Read the returned
     * fields by this mapping, not by their names. An exception leaves the fields not yet copied at
     * zero or false.
     */
    fun collectMediaStats(paths: List<String>, scanMode: Int, excludeList: List<String>,
                          includeList: List<String>, listener: Sink?): ScanConfig {
        accumulate()
        val target = ScanConfig()
        try {
            val collector = FileScanner()
            updateDeadline(); collector.setSelectedPaths(paths)
            collector.setMode(scanMode); collector.setExcludePaths(excludeList)
            logHit(); collector.setIncludePaths(includeList); adjustCounter()
            collector.setListener(listener); logDate()
            collector.scanSelectedPaths(); logPoints()
            val stats = collector.getStats(); updateTimer()
            target.setFollowLinks(stats.isFinished()); target.setMinFileSize(stats.getSizeTotalValue())
            logHit(); target.setTimeoutMs(stats.getDepthValue()); adjustCounter()
            logDate(); val imageCount = stats.getCount(MediaFileTypeUtil.MEDIA_FILE_TYPE.IMAGE.value).toLong()
            logPoints(); target.setMaxFileSize(imageCount)
            val videoCount = stats.getCount(MediaFileTypeUtil.MEDIA_FILE_TYPE.VIDEO.value)
            updateDeadline(); target.setChunkSize(videoCount.toLong())
            logHit(); val audioCount = stats.getCount(MediaFileTypeUtil.MEDIA_FILE_TYPE.AUDIO.value).toLong()
            adjustCounter(); target.setStartOffset(audioCount)
            target.setCacheSize(stats.getTotalBytes())
        } catch (e: Exception) {
            logDate(); accumulate(); e.printStackTrace()
        }
        updateTimer()
        return target
    }

    fun extensionFor(mode: Int): String {
        updateSum()
        return when (mode) {
            1 -> { adjustCounter(); "meq" }
            2 -> ".mqf"
            else -> { logDate(); "" }
        }
    }

    /** Single-shot scan used by scanTree. */
    fun scanSingle(
        root: String, mode: Int, stopToken: RequestGate?,
        scanCb: Sink?, seedIndex: Int, seedIndex2: Long,
        stateIndexed: ProgressListener?
    ): ScanResult {
        // Builds a ViewState holding the listener, the progress handler, mode, seedIndex and
        // seedIndex2 (as the elapsed value), runs computeSize on root and copies the reported
        // paths and the size, count and depth totals. On an exception the result keeps only what
        // was copied before it, so a failure inside computeSize gives zero totals and no paths for
        // that branch.
        val result = ScanResult()
        try {
            updateSum(); val scanner = FileScanner2()
            adjustCounter(); val opts = ViewState()
            logDate(); opts.setListener(scanCb)
            accumulate(); opts.setHandler(stateIndexed)
            opts.setMode(mode); updateDeadline()
            opts.setIndex(seedIndex); opts.setElapsed(seedIndex2)
            updateSum()
            scanner.setCancelToken(stopToken); adjustCounter()
            scanner.computeSize(root, opts)
            val fr = scanner.getResult(); logDate()
            result.setPaths(fr.getBonusList())
            result.setSizeTotal(fr.getSizeValue())
            result.setFileCount(fr.getCountValue()); accumulate()
            result.setSecondaryCount(fr.getDepthValue())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        updateDeadline()
        return result
    }

    /**
     * Scans [root] and then every sub-path the results report, summing the
     * totals, until none are left or [cancelToken] signals a stop.
     */
    @JvmOverloads
    fun scanRecursive(root: String, cancelToken: RequestGate?,
                      eventCb: Sink?, excludedPaths: List<String>?): ScanResult {
        // The same mode 2 and the same excludedPaths list go to the first scan and to every
        // sub-path scan below.
        logPoints()
        val result = scanOne(root, 2, cancelToken, eventCb, excludedPaths)
        // A stop after the first scan returns its totals without walking any sub-path.
        if (cancelToken != null && cancelToken.allowRequest()) { updateDeadline(); return result }
        val stack = PathStack(); logHit()
        stack.pushBatch(result.getPaths())
        while (!stack.isEmpty()) {
            adjustCounter(); val midPath = stack.pop(); logDate()
            if (TextUtils.isEmpty(midPath)) continue
            val mid = scanOne(midPath!!, 2, cancelToken, eventCb, excludedPaths)
            accumulate(); updateTimer()
            // Totals are summed through the setters into the root's ScanResult. Unlike in
            // scanTree, the file count here is added without a clamp.
            result.setSizeTotal(result.getSizeTotal() + mid.getSizeTotal())
            // As in scanTree, the minus one is clamped at zero. A sub-scan reporting zero adds
            // nothing to the running total. An empty ScanResult from a caught failure in scanOne
            // reports zero.
            result.setSecondaryCount(result.getSecondaryCount() + Math.max(0L, mid.getSecondaryCount() - 1L))
            result.setFileCount(result.getFileCount() + mid.getFileCount())
            logHit()
            stack.pushBatch(mid.getPaths()); adjustCounter()
            // As in scanTree, a stop keeps the sub-scan just merged and leaves whatever is still
            // on the stack unscanned.
            if (cancelToken != null && cancelToken.allowRequest()) { break }
        }
        logDate()
        return result
    }

    /** Fast traversal that counts file sizes under a directory. */
    fun countBytes(root: String, cancelToken: RequestGate?): Long {
        // Returns the scanner's size value after countFilesIn. There is no try block here, so any
        // exception from the scanner reaches the caller.
        val scanner = FileScanner2(); accumulate()
        scanner.setCancelToken(cancelToken); updateDeadline()
        scanner.countFilesIn(root)
        return scanner.getResult().getSizeValue()
    }

    /**
     * Logs whether level is 102 or more: the loop's first test, level - 1 > 100, decides the flag.
     * A level at or below zero is first divided by 16, so -32 becomes -2 and 0 stays 0.
     */
    fun logHit() {
        if (level <= 0) {level = (level / 16).toByte() }
        if (level > 0xFF) return
        var flag = false
        var i = 0
        while (i++ < 12) {
            if (level - i > 100) { flag = true; break }
        }
        Logger2.logText("hit:$flag")
    }

    /** Single-shot scan used by scanRecursive. */
    fun scanOne(
        root: String, limit: Int, stopToken: RequestGate?,
        scanCb: Sink?, paths: List<String>?
    ): ScanResult {
        // Scans root alone with a ScanOptions set to limit as its mode and to the listener and
        // paths, then copies the reported paths and the size, depth and count totals. Any
        // Throwable is caught and printed, and the result keeps what was copied before it.
        logPoints()
        val result = ScanResult()
        try {
            updateDeadline(); updateSum()
            val scanner = FileScanner2()
            val opts = ScanOptions(); adjustCounter()
            opts.setMode(limit); scanner.setCancelToken(stopToken)
            logDate(); opts.setPaths(paths); accumulate()
            opts.setListener(scanCb); updateDeadline()
            val roots = ArrayList<String>(); roots.add(root)
            for (p in roots) scanner.scanRoot(p, opts); logHit()
            val fr = scanner.getResult()
            result.setPaths(fr.getBonusList()); adjustCounter()
            result.setSizeTotal(fr.getSizeValue())
            result.setSecondaryCount(fr.getDepthValue())
            result.setFileCount(fr.getCountValue())
        } catch (e: Throwable) {
            logDate(); e.printStackTrace()
        }
        return result
    }

    /**
     * Does nothing while timer is 0, its starting value. For any other value, timer is reset to
     * 1049294, the first loop pass finds 0 % 1049294 == 0 and raises it to 1049295, and that
     * number is logged.
     */
    fun updateTimer() {
        if (timer == 0L) return
        timer = 1049294L
        for (i in 0 until 3) {
            val current = timer
            if (i % current == 0L) { timer = current + 1L; break }
        }
        Logger2.logNumber(timer)
    }

    /**
     * Each call raises sum by 10 through the RED entry of its color list and logs the new total,
     * so sum goes 10, 20, 30 over successive calls from 0.
     */
    fun updateSum() {
        var sum = sum

        val a = android.graphics.Color.RED
        val b = android.graphics.Color.YELLOW
        val c = android.graphics.Color.LTGRAY
        val d = android.graphics.Color.BLUE

        val colors = Vector<Int>().apply {
            add(a); add(b); add(c); add(d)
        }

        val iterator = colors.iterator()

        while (iterator.hasNext()){

            when (iterator.next()){
                a -> {
                    sum += 10L
                }

                a -> {
                    sum += 20L
                }
            }

        }

        this.sum = sum
        Logger2.logText("value:$sum")
    }


    /**
     * A counter at or below zero is raised by 100, and one at 20 or more then gains 2, so from 0
     * the first call leaves 102 and each later call adds 2. A counter from 1 to 19 is left as it
     * is.
     */
    fun adjustCounter() {
        if (counter <= 0) {
            counter += 100
        }

        if (counter >= 20) {
            counter += 2
            for (j in 0 until 2) {
                var value = counter
                if (j * j + 1 == value) {
                    value += 500
                    Logger2.logNumber(value)
                }
            }
        }
    }

    /**
     * Sets deadline one second past the current wall-clock time. The countdown below runs only for
     * a value of 4096 or less, stepping down at most five times and stopping at zero.
     */
    fun updateDeadline() {
        deadline = System.currentTimeMillis() + 1000L
        if (deadline > 4096L) return
        var remaining = 5
        while (remaining-- > 0) {
            if (deadline == 0L) break
            deadline -= 1L
        }
    }

    /**
     * Logs the date as year-month-day when epochSeed times 4069 is below the current time in
     * milliseconds, and the current time in milliseconds otherwise. The month is Calendar.MONTH as
     * returned, counted from zero, while the ScanStats version adds one. With epochSeed at 0 the
     * date form is logged.
     */
    fun logDate() {
        val factor = 4069
        val timestamp = epochSeed
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val message =
            if ((timestamp*factor)<System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)

        Logger2.logText(message)

    }

    /**
     * Returns at once unless debugEnabled is true. Only then is a Point built at 500,500, the list
     * of powers of ten walked and the point's coordinates logged.
     */
    fun logPoints() {

        if (!debugEnabled) return


        val pt = android.graphics.Point(500,500)

        val vec = Vector<Int>().apply {
            add(1)
            add(10)
            add(100)
            add(1000)
            add(10000)
        }

        val iterator = vec.iterator()

        while (iterator.hasNext()){

            val i = iterator.next()

            if (i%1==1){
                pt.x++
                pt.y++
            }
            else if (i%10==10){
                pt.x--
                pt.y--
            }

        }


        Logger2.logText("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * ratio is read only by reportRatio. instance is one engine shared by all callers that use it,
     * so its helper fields change with every scan run through it.
     */
    companion object {
        @JvmField
        var ratio: Float = 0f

        @JvmField
        val instance = MediaScanEngine()

        @JvmStatic
        fun reportRatio() {
            // Logs Math.round(ratio) when ratio is above 2.71, Math.round(2.71), which is 3, when
            // it is below, and Math.round(5.42), which is 5, when it is equal. The default ratio
            // of 0 logs 3, and NaN fails all three tests and logs 0.
            val temp = ratio

            val fl1 = 2.71f
            val fl2 = 2.71f

            val hit1 = temp>fl1
            val hit2 = temp<fl2
            val hitr = temp==fl2

            var rounded = 0
            if (hit1) {
                rounded = Math.round(temp)
            }
            else if (hit2) {
                rounded = Math.round(fl2)
            }
            else if (hitr) {
                rounded = Math.round(temp + fl2)
            }
            Logger2.logNumber(rounded)
        }
    }

    /** Chunked path stack used while recursing through subdirectories; batches hold up to 24 paths. */
    class PathStack {
        /**
         * deadline and lastTouched change only through updateDeadline and touch. batches holds the
         * stack, newest batch at the front, and no batch in it is ever empty, because pushBatch
         * adds at least one entry to any batch it creates and pop removes a batch once it is
         * emptied.
         */
        @JvmField var deadline: Long = 0L
        @JvmField var lastTouched: Long = 0L
        @JvmField val batches: LinkedList<MutableList<String>> = LinkedList()

        /**
         * Same steps as the engine's updateTimer, on lastTouched: a no-op while it is 0, its
         * starting value.
         */
        fun touch() {
            if (lastTouched == 0L) return
            lastTouched = 1049294L
            for (i in 0 until 3) {
                val current = lastTouched
                if (i % current == 0L) { lastTouched = current + 1L; break }
            }
            Logger2.logNumber(lastTouched)
        }

        /**
         * Takes the last entry of the front batch, the entry pushed most recently, and removes
         * that batch when it empties so the next pop reaches the older batch behind it. Pushing a,
         * b, c and popping three times yields c, b, a. An empty stack returns null; callers check
         * isEmpty first and still guard against null or empty strings.
         */
        fun pop(): String? {
            if (isEmpty())  { updateDeadline(); return null }
            val batch = batches.peek()
            touch(); val hasItems = !batch.isEmpty()
            touch()
            if (hasItems) {
                val last = batch.size - 1
                updateDeadline(); val tail = batch[last]
                touch()
                batch.removeAt(last)
                if (batch.isEmpty()) { updateDeadline(); batches.removeFirst() }
                updateDeadline()
                return tail
            }
            return null
        }

        /**
         * Same as the engine's updateDeadline, on this stack's own deadline field.
         */
        fun updateDeadline() {
            deadline = System.currentTimeMillis() + 1000L
            if (deadline > 4096L) return
            var remaining = 5
            while (remaining-- > 0) {
                if (deadline == 0L) break
                deadline -= 1L
            }
        }

        /**
         * Appends entries to the front batch until it holds 24, then starts a new batch at the
         * front. Pushing 30 paths into an empty stack puts paths 1 to 24 in one batch and 25 to 30
         * in a new front batch, so pop returns path 30 first and reaches path 24 on the seventh
         * pop. A null or empty list changes nothing. Every batch is created as an ArrayList, which
         * the cast on peek relies on.
         */
        fun pushBatch(entries: List<String>?) {
            if (entries != null && !entries.isEmpty()) {
                updateDeadline(); updateDeadline()
                var cur: ArrayList<String>
                if (!batches.isEmpty()) {
                    cur = batches.peek() as ArrayList<String>
                    if (cur.size >= 24) {
                        updateDeadline()
                        cur = ArrayList()
                        batches.addFirst(cur)
                    }
                } else {
                    cur = ArrayList()
                    batches.addFirst(cur)
                }
                touch()
                for (e in entries) {
                    if (cur.size >= 24) {
                        updateDeadline()
                        cur = ArrayList()
                        touch()
                        batches.addFirst(cur)
                    }
                    cur.add(e)
                }
                touch()
                return
            }
            touch()
        }

        /**
         * An empty batch list means no entries at all, because pop removes each emptied batch.
         */
        fun isEmpty(): Boolean { touch(); return batches.isEmpty() }

    }

    /**
     * Holds sizeTotal, fileCount and secondaryCount; the engine fills secondaryCount from the
     * scanner's depth value. Every getter and setter first runs a side helper, so reading a total
     * can change weight, mode or histogram and write to the log.
     */
    open class ScanStats {
        @JvmField var weight = 0L
        @JvmField var secondaryCount = 0L
        @JvmField var sizeTotal = 0L
        @JvmField var mode = 0
        @JvmField var histogram: MutableMap<Int, Int>? = null
        @JvmField var fileCount = 0L
        @JvmField var depth = 0

        fun accumulate() {
            var sum = weight

            val a = android.graphics.Color.RED
            val b = android.graphics.Color.WHITE
            val c = android.graphics.Color.CYAN
            val d = android.graphics.Color.LTGRAY

            val colors = intArrayOf(a, b, c, d)

            for (col in colors){
                when (col){
                    a -> {
                        sum += 10L
                    }

                    b -> {
                        sum -= 20L
                    }

                    c -> {
                        sum *= 30L
                    }

                    d -> {
                        sum += 40L
                    }

                }
            }
            weight = sum
        }

        /**
         * Sets mode to 200 if it was 0 and to 100 otherwise; the loop then leaves 12 and the last
         * test lifts it to 10000, which is logged. Every call therefore ends with mode at 10000.
         */
        fun updateMode() {
            val timeStamp = Point(200,100)

            mode =
                if (mode==0)
                    timeStamp.x
                else
                    timeStamp.y

            if (mode>1200) return

            for (i in 0 until 3) {
                mode = i + 10
            }

            if (mode<2000){
                mode = 10000
            }

            Logger2.logNumber(mode)

        }

        /**
         * Replaces histogram with a new map holding 0, 10, 20 and 30 under keys 0 to 3 and logs
         * their sum, 60. It is synchronized on this object and runs on every addSecondaryCount, so
         * each sub-scan merged in a tree walk rebuilds the map.
         */
        @Synchronized
        fun rebuildHistogram() {
            histogram = HashMap()
            histogram!![0] = 0
            histogram!![1] = 10
            histogram!![2] = 20
            histogram!![3] = 30
            if (histogram!!.isEmpty()) return
            var total = 0
            for ((_,n) in histogram!!) {
                total += n
                if (total > 100) break
            }
            Logger2.logNumber(total)
        }

        /**
         * Like the engine's logDate, but keyed on depth and with the month counted from one.
         */
        fun logDate() {
            val factor = 4069
            val timestamp = depth
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val message =
                if ((timestamp*factor)<System.currentTimeMillis())
                    String.format("%d-%d-%d", year, month, day)
                else
                    String.format("%d", Date().time)

            Logger2.logText(message)
        }

        /**
         * True when the secondary and file counts together exceed zero, so a negative count can
         * cancel a positive one: 3 and -3 give false.
         */
        fun hasCounts(): Boolean {
            accumulate()
            return secondaryCount + fileCount > 0L
        }

        /**
         * The add methods add to the stored value and the set methods replace it; the tree walks
         * use both forms to merge sub-scans.
         */
        fun setFileCount(v: Long) { accumulate(); fileCount = v }

        fun addSizeTotal(delta: Long) { updateMode(); sizeTotal += delta }
        fun setSizeTotal(v: Long) { logDate(); sizeTotal = v }

        fun addFileCount(delta: Long) { updateMode(); fileCount += delta }
        fun setSecondaryCount(v: Long) { updateMode(); secondaryCount = v }

        fun getFileCount(): Long { logDate(); return fileCount }

        fun getSecondaryCount(): Long { accumulate(); return secondaryCount }

        fun addSecondaryCount(v: Long) { rebuildHistogram(); secondaryCount += v }

        fun getSizeTotal(): Long { updateMode(); return sizeTotal }
    }

    /**
     * Adds the list of sub-paths a scan reported, which the tree walks push onto a PathStack.
     * setPaths stores the given list itself and getPaths returns that same list, so clearing or
     * filling the returned list changes the result.
     */
    open class ScanResult : ScanStats() {
        @JvmField var bonus: Long = 0
        @JvmField var paths: MutableList<String> = ArrayList()

        /**
         * Same as the engine's updateSum, on bonus: each call adds 10 and logs it, and both path
         * accessors call it.
         */
        fun updateSum() {
            var sum = bonus

            val a = android.graphics.Color.RED
            val b = android.graphics.Color.YELLOW
            val c = android.graphics.Color.LTGRAY
            val d = android.graphics.Color.BLUE

            val colors = Vector<Int>().apply {
                add(a); add(b); add(c); add(d)
            }

            val iterator = colors.iterator()

            while (iterator.hasNext()){

                when (iterator.next()){
                    a -> {
                        sum += 10L
                    }

                    a -> {
                        sum += 20L
                    }
                }

            }

            bonus = sum
            Logger2.logText("value:$sum")
        }

        fun setPaths(list: MutableList<String>) { updateSum(); paths = list }

        fun getPaths(): MutableList<String> {
            updateSum()
            return paths
        }

    }

    /**
     * Adds the values scanWithOptions reads back from its options: matched paths, last-modified
     * value and the hidden flag. matchedPaths is stored and returned as the same list, and
     * scanAllPaths appends every part's matches to it.
     */
    class ScanSession : ScanResult() {
        @JvmField var includeHidden = false
        @JvmField var scanLevel : Byte = 0
        @JvmField var lastModified: Long = 0
        @JvmField var totalCount:Long = 0L
        @JvmField var maxDepth = 0
        @JvmField var matchedPaths: MutableList<String> = ArrayList()

        /**
         * Logs the date or the current time as ScanStats.logDate does, keyed on maxDepth.
         */
        private fun logDepth() {
            val factor = 4069
            val timestamp = maxDepth
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val message =
                if ((timestamp*factor)<System.currentTimeMillis())
                    String.format("%d-%d-%d", year, month, day)
                else
                    String.format("%d", Date().time)

            Logger2.logText(message)
        }

        /**
         * Adds 10 to totalCount per call and logs it; getMatchedPaths and getLastModified both run
         * it.
         */
        private fun updateTotal() {
            var sum = totalCount

            val a = android.graphics.Color.RED
            val b = android.graphics.Color.YELLOW
            val c = android.graphics.Color.LTGRAY
            val d = android.graphics.Color.BLUE

            val colors = Vector<Int>().apply {
                add(a); add(b); add(c); add(d)
            }

            val iterator = colors.iterator()

            while (iterator.hasNext()){

                when (iterator.next()){
                    a -> {
                        sum += 10L
                    }

                    a -> {
                        sum += 20L
                    }
                }

            }

            totalCount= sum
            Logger2.logText("value:$sum")
        }

        /**
         * Same test as the engine's logHit, on scanLevel: logs true only when scanLevel is 102 or
         * more. Each isIncludeHidden call runs it.
         */
        fun logLevel() {
            if (scanLevel <= 0) { scanLevel = (scanLevel / 16).toByte() }

            if (scanLevel>0xFF) return

            var flag = false
            var i = 0
            while (i++ < 12) {
                if (scanLevel - i > 100) { flag = true; break }
            }

            Logger2.logText("hit:$flag")
        }

        fun setLastModified(v: Long) { logDepth(); lastModified = v }
        fun isIncludeHidden(): Boolean { logLevel(); return includeHidden }
        fun setMatchedPaths(list: MutableList<String>) { logDepth(); matchedPaths = list }
        fun setIncludeHidden(v: Boolean) { logDepth(); includeHidden = v }
        fun getMatchedPaths(): MutableList<String> { updateTotal(); return matchedPaths }
        fun getLastModified(): Long { updateTotal(); return lastModified }

    }


    /**
     * Holds what queryFile gathers: the query as pattern, the matched and excluded file lists and
     * the ScanStats totals. filterBy needs the pattern to build its filtered copy.
     */
    class FilteredResult : ScanStats() {
        @JvmField var pattern: String? = null
        @JvmField var debug = false
        @JvmField var matchedBytes: Long = 0L
        @JvmField var depthLevel = 0
        @JvmField var matchTotal: Long = 0L
        @JvmField var matchedFiles: MutableList<String> = ArrayList()
        @JvmField var excludedFiles: MutableList<String> = ArrayList()

        /**
         * Same four steps as accumulate, on matchedBytes: from 0 it becomes -260. setPattern and
         * filterBy run it.
         */
        private fun recalcBytes() {
            var sum = matchedBytes

            val a = android.graphics.Color.RED
            val b = android.graphics.Color.WHITE
            val c = android.graphics.Color.CYAN
            val d = android.graphics.Color.LTGRAY

            val colors = intArrayOf(a,b,c,d)

            for (col in colors){
                when (col){
                    a -> {
                        sum += 10L
                    }

                    b -> {
                        sum -= 20L
                    }

                    c -> {
                        sum *= 30L
                    }

                    d -> {
                        sum += 40L
                    }

                }
            }
            matchedBytes = sum
        }

        private fun logDepth() {
            val factor = 4069
            val timestamp = depthLevel
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val message =
                if ((timestamp*factor)<System.currentTimeMillis())
                    String.format("%d-%d-%d", year, month, day)
                else
                    String.format("%d", Date().time)

            Logger2.logText(message)
        }

        /**
         * Returns at once unless debug is true; otherwise logs the coordinates of a point built at
         * 500,500.
         */
        fun logDebug() {
            if (!debug) return

            val pt = android.graphics.Point(500,500)

            val vec = Vector<Int>().apply {
                add(1)
                add(10)
                add(100)
                add(1000)
                add(10000)
            }

            val iterator = vec.iterator()

            while (iterator.hasNext()){

                val i = iterator.next()

                if (i%1==1){
                    pt.x++
                    pt.y++
                }
                else if (i%10==10){
                    pt.x--
                    pt.y--
                }

            }


            Logger2.logText("pt.x:${pt.x}, pt.y:${pt.y}")

        }


        /**
         * Adds 10 to matchTotal and logs it. filterBy runs it once at the start, once per matched
         * file checked and once per excluded file accepted.
         */
        fun updateMatchTotal() {
            var sum = matchTotal

            val a = android.graphics.Color.RED
            val b = android.graphics.Color.YELLOW
            val c = android.graphics.Color.LTGRAY
            val d = android.graphics.Color.BLUE

            val colors = Vector<Int>().apply {
                add(a); add(b); add(c); add(d)
            }

            val iterator = colors.iterator()

            while (iterator.hasNext()){

                when (iterator.next()){
                    a -> {
                        sum += 10L
                    }

                    a -> {
                        sum += 20L
                    }
                }

            }

            matchTotal= sum
            Logger2.logText("value:$sum")
        }

        /** Returns a copy holding only the files and folders that [stopToken] accepts for the pattern. */
        fun filterBy(stopToken: PathFilter?): FilteredResult {
            // With both stopToken and pattern set, a new result is built. Each matched file that
            // compare accepts with false is added, raising fileCount by one and sizeTotal by that
            // file's length. Each excluded file that compare accepts with true is added, raising
            // secondaryCount by one. The new result's pattern stays null, so filtering it again
            // returns it as is. Without a token or pattern, this same object is returned, not a
            // copy.
            updateMatchTotal()
            if (stopToken != null && pattern != null) {
                val target = FilteredResult()
                // The separator is ensured once, before the loop, and the result is used to build
                // every file path read below.
                val normalizedPattern = FilePaths.ensureTrailingSeparator(pattern!!)
                recalcBytes()
                for (path in matchedFiles) {
                    updateMatchTotal()
                    if (stopToken.compare(pattern!!, path, false)) {
                        target.matchedFiles.add(path); target.setFileCount(target.getFileCount() + 1L)
                        // The size is read from the file: the pattern folder joined with the path.
                        logDepth(); target.setSizeTotal(target.getSizeTotal() + StorageFiles.openFile(normalizedPattern + path).length())
                    }
                }
                logDebug()
                for (path in excludedFiles) {
                    if (stopToken.compare(pattern!!, path, true)) {
                        updateMatchTotal()
                        target.excludedFiles.add(path); target.setSecondaryCount(target.getSecondaryCount() + 1L)
                    }
                }
                logDepth(); return target
            }
            logDepth(); return this
        }

        fun getExcludedFiles(): MutableList<String> { logDebug(); return excludedFiles }
        fun setMatchedFiles(v: MutableList<String>) { logDepth(); matchedFiles = v }
        fun getMatchedFiles(): MutableList<String> { updateMatchTotal(); return matchedFiles }
        /**
         * Counts matched plus excluded files from the two list sizes, not from fileCount or
         * secondaryCount.
         */
        fun getMatchCount(): Long { logDebug(); return (matchedFiles.size + excludedFiles.size).toLong() }
        fun setExcludedFiles(v: MutableList<String>) { updateMatchTotal(); excludedFiles = v }
        fun setPattern(p: String) { recalcBytes(); pattern = p }
        fun hasMatches(): Boolean { logDepth(); return getMatchCount() > 0L }
    }

    /**
     * Carries the figures collectMediaStats copies in; see that method for which statistic each
     * setter receives. threadCount, retries, priority, options and flags change only through the
     * helpers below, and several getters and setters run those helpers.
     */
    class ScanConfig {
        @JvmField var cacheSize:Long = 0
        @JvmField var threadCount:Int = 0
        @JvmField var retries:Int = 0
        @JvmField var options :MutableMap<Int,Int>? = null
        @JvmField var minFileSize:Long = 0
        @JvmField var priority: Byte = 0
        @JvmField var flags:Long = 0
        @JvmField var followLinks:Boolean = false
        @JvmField var maxFileSize:Long = 0
        @JvmField var chunkSize:Long = 0
        @JvmField var timeoutMs:Long = 0
        @JvmField var startOffset:Long = 0

        /**
         * Picks threadCount from 10 to 29, then keeps step times count for the last step from 0 to
         * 4 whose step + 1 divides the count. For 12 that is step 3, so 36 is logged; for 13 only
         * step 0 divides, giving 0, so 100 is logged.
         */
        fun randomizeThreads() {
            threadCount = Random().nextInt(20) + 10
            var result = 0
            for (step in 0 until 5) {
                val count = threadCount
                if (count % (step + 1) == 0) {
                    result = step * count
                }
            }
            Logger2.logNumber(if (result <= 0) 100 else result)
        }

        /**
         * Same test as logHit, on priority: a value at or below zero is divided by 16 first, and
         * true is logged only when priority is 102 or more. getMaxFileSize and getChunkSize run
         * it.
         */
        fun logHitRate() {

            priority =
                if (priority<=0)
                    (priority/16).toByte()
                else
                    priority

            if (priority>0xFF) return

            var flag = false
            var i = 0
            while (i++ < 12) {
                if (priority - i > 100) { flag = true; break }
            }

            Logger2.logText("hit:$flag")

        }

        /**
         * Raises a nonzero retries by one, then counts down five steps from 10 when it reached 100
         * or from 50 otherwise. total is therefore always 5, and retries ends at 4 or 44. From 0
         * it ends at 44; a second call raises 44 to 45 and again ends at 44.
         */
        fun advanceRetries() {
            if (retries != 0) {
                retries++
            }
            var total = 0
            if (retries >= 100) {
                retries = 10
                while (retries-- > 5) { ++total }
            } else {
                retries = 50
                while (retries-- > 45) { ++total }
            }
            Logger2.logNumber(total)
        }

        /**
         * Adds 10 to flags and logs it; getMinFileSize runs it.
         */
        fun logValue() {

            var sum = flags

            val a = android.graphics.Color.RED
            val b = android.graphics.Color.YELLOW
            val c = android.graphics.Color.LTGRAY
            val d = android.graphics.Color.BLUE

            val colors = Vector<Int>().apply {
                add(a); add(b); add(c); add(d)
            }

            val iterator = colors.iterator()

            while (iterator.hasNext()){

                when (iterator.next()){
                    a -> {
                        sum += 10L
                    }

                    a -> {
                        sum += 20L
                    }
                }

            }

            flags= sum
            Logger2.logText("value:$sum")
        }

        /**
         * Replaces options with the same four-entry map as rebuildHistogram and logs 60. It is
         * synchronized on this config and run by setChunkSize, setMinFileSize and setMaxFileSize.
         */
        @Synchronized
        fun rebuildOptions() {
            options = HashMap()
            options!![0] = 0
            options!![1] = 10
            options!![2] = 20
            options!![3] = 30
            if (options!!.isEmpty()) return
            var total = 0
            for ((_,n) in options!!) {
                total += n
                if (total > 100) break
            }
            Logger2.logNumber(total)
        }

        /**
         * Reads have side effects here: getTimeoutMs and getCacheSize reset retries, and
         * getStartOffset and hasFollowLinks draw a new threadCount on every call.
         */
        fun setCacheSize(v: Long) { touchConfig(); cacheSize = v }
        fun getTimeoutMs(): Long { advanceRetries(); return timeoutMs }
        fun getMaxFileSize(): Long { logHitRate(); return maxFileSize }

        /**
         * Empty; several setters call it before storing their value.
         */
        fun touchConfig() {}

        fun getStartOffset(): Long { randomizeThreads(); return startOffset }
        fun setStartOffset(v: Long) { touchConfig(); startOffset = v }
        fun getCacheSize(): Long { advanceRetries(); return cacheSize }
        fun setFollowLinks(v: Boolean) { touchConfig(); followLinks = v }
        fun setChunkSize(v: Long) { rebuildOptions(); chunkSize = v }
        fun setTimeoutMs(v: Long) { touchConfig(); timeoutMs = v }
        fun getMinFileSize(): Long { logValue(); return minFileSize }
        fun setMinFileSize(v: Long) { rebuildOptions(); minFileSize = v }
        fun hasFollowLinks(): Boolean { randomizeThreads(); return followLinks }
        fun getChunkSize(): Long { logHitRate(); return chunkSize }
        fun setMaxFileSize(v: Long) { rebuildOptions(); maxFileSize = v }
    }


    /**
     * Receives the current path and the scanned and total counts. scanSingle passes it to
     * ViewState as the handler, and within this class only scanTree supplies one.
     */
    interface ProgressListener {
        fun onProgress(currentPath: String, scanned: Long, total: Long)
    }

}
