/*
 * Scans app cache folders on external storage for one junk task and reports each cache found as a
 * JunkCacheBean with a measured size. onReset picks the scan mode from flags, builds the package
 * list in queryPackages, then scanPackageCaches starts the engine with one ScanItem per package.
 * Each per-package result comes back through TimedCallback.onProgress and the companion's
 * dispatchQueryResult into handleQueryResult, which filters the file entries, builds beans and
 * hands them to resolveScanResults to be measured and sent. packageMap links results back to their
 * PackageInfo, and scannedPaths records paths already sent so that repeats are not counted twice.
 * queryPackages must run before scanPackageCaches, because the latter reads installedPackages.
 */
package app.junk

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.Point
import android.os.SystemClock
import android.text.TextUtils
import app.cache.filter.MediaScanRecorder
import app.cache.filter.ScanEngine
import app.QuerySource
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import com.velrinia.core.mireria.engine.service.bean.JunkCacheBean
import app.log.DebugLog
import regexcache.RequestGate as CancelCheck
import regexcache.CircuitBreaker as ScanTimer
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The task ID is passed to the base class as its string form. query and junkDataType go through
 * !!, so a null for either throws NullPointerException while the object is being built.
 */
class SdCardCacheScanTask(
    context: Context?,
    taskID: IJunkService.JunkTaskID,
    query: QuerySource?,
    junkDataType: JunkBean.EM_JUNK_DATA_TYPE?
) : BaseJunkTask(context, taskID.toString(), query!!, junkDataType!!) {

    /**
     * Set to the uptime clock in onReset; finishScan measures the run's elapsed time from it.
     */
    private var startTime: Long = 0
    /**
     * Created on the first run from getEngine().getCloudQuery() and kept for later runs;
     * finishScan resets it at the end of each run.
     */
    private var scanner: ScanEngine? = null
    private var seed: Long = 0
    private var table: MutableMap<Int, Int>? = null
    /**
     * Replaced with a new TimedCallback on every run of scanPackageCaches and cancelled when that
     * run ends.
     */
    private var callback: TimedCallback? = null
    private var colorValue: Long = 0
    /**
     * Set through setFlags; only bit 0 is read, in onReset, where it switches scanMode from 0 to
     * 1.
     */
    private var flags = 0
    private var dateSeed = 0
    /**
     * Optional filter set through setPackageNames. When it is null or empty, queryPackages keeps
     * every package the engine returns.
     */
    private var packageNames: List<String>? = null
    private var fruitValue: Long = 0
    private var countValue = 0
    private var hitValue: Byte = 0
    /**
     * Written by queryPackages and read by scanPackageCaches, which builds one scan item per
     * entry.
     */
    private var installedPackages: List<PackageInfo?>? = null
    private val sizeCalculator = SizeCalculator()
    /**
     * Keyed by the package name that scanPackageCaches stores as each item's path.
     * handleQueryResult looks results up here. Entries are added on every run and never removed.
     */
    private val packageMap: HashMap<String?, PackageInfo> = HashMap()
    /**
     * Paths whose beans were already sized and sent. The synchronized wrapper makes each single
     * add or contains call atomic on its own.
     */
    private val scannedPaths: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
    /**
     * Stays -1 until onReset sets it to 0 (keep every clean type) or 1 (keep only items whose
     * cleanType is 1). It is also copied into each ScanItem.index.
     */
    private var scanMode = -1

    private fun accumulateColorValue() {
        var value = colorValue
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (color in colors) {
            when (color) {
                Color.RED -> value += 10L
                Color.RED -> value += 20L
            }
        }
        colorValue = value
        DebugLog.message("value:$value")
    }

    private fun bumpSeed() {
        if (seed == 0L) {
            return
        }
        seed = 1049294L
        for (i in 0 until 3) {
            val current = seed
            if (i % current == 0L) {
                seed = current + 1L
                break
            }
        }
        DebugLog.value(seed)
    }

    fun reportPackage(packageName: String) {
        sendText(packageName)
        accumulateColorValue()
    }

    fun logDate() {
        val seed = dateSeed
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)
        DebugLog.message(
            if (seed * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
            else String.format("%d", Date().time)
        )
    }

    /**
     * With a non-empty packageNames, it keeps each engine package whose name matches one of the
     * names, ignoring case. For example, the name "com.Foo" keeps the package "com.foo". A name
     * listed twice adds its package twice. Without a filter, the engine's list is stored as it is.
     */
    fun queryPackages() {
        sumTable()
        val allPackages = getEngine().getPackages()
        bumpSeed()
        val names = packageNames
        if (names != null && names.size > 0) {
            checkHit()
            val filteredPackages = ArrayList<PackageInfo?>()
            countDown()
            // The empty ArrayList is assigned first and filled in place below. The cast to
            // MutableList at the add succeeds because the object is that ArrayList.
            installedPackages = filteredPackages
            for (pkgName in packageNames!!) {
                for (pkgInfo in allPackages!!) {
                    sumTable()
                    if (pkgInfo!!.packageName.equals(pkgName, ignoreCase = true)) {
                        (installedPackages as MutableList<PackageInfo?>).add(pkgInfo)
                    }
                }
            }
            bumpSeed()
            return
        }
        checkHit()
        installedPackages = allPackages
    }

    /**
     * Results pass a chain of gates before any bean is built: the result must be non-null and the
     * task not cancelled, the path must map to a known package, errorCode must be 0, the queue
     * must report pending 3 and a nonzero batchSize, and the item list must be non-empty. Failing
     * any gate ends the call with nothing sent.
     */
    fun handleQueryResult(queryData: ScanEngine.ScanTask?, queryItems: List<ScanEngine.FileInfo>?) {
        bumpSeed()
        if (queryData != null && !isCancelled()) {
            accumulateColorValue()
            // The key is the result's file path. A result is handled only when that path equals a
            // package name registered in scanPackageCaches.
            val pkgInfo = packageMap[queryData.file?.path]
            countDown()
            if (pkgInfo == null) {
                return
            }
            logDate()
            // The path is sent through sendText before errorCode is checked, so packages whose
            // result has an error are still reported.
            reportPackage(queryData.file?.path!!)
            if (queryData.errorCode != 0) {
                return
            }
            bumpSeed()
            if (queryData.queue!!.pending == 3) {
                accumulateColorValue()
                if (queryData.queue!!.batchSize != 0) {
                    sumTable()
                    if (queryItems != null && !queryItems.isEmpty()) {
                        val cacheBeans = LinkedList<JunkCacheBean>()
                        bumpSeed()
                        for (fileInfo in queryItems) {
                            checkHit()
                            // A cancel seen partway through the list returns at once. Beans
                            // already collected in this call are then never resolved or sent.
                            if (isCancelled()) {
                                return
                            }
                            // Entries whose path does not exist are reported through sendPath and
                            // skipped, without becoming beans.
                            if (!fileInfo.pathExists) {
                                sendPath(fileInfo.path)
                                countDown()
                                continue
                            }
                            sumTable()
                            val attempts = fileInfo.attempts
                            // Items with attempts 1 or 2 need a non-empty path. Every other kind
                            // needs a non-null, non-empty rules list. buildJunkBean relies on this
                            // rule for attempts 3, 4, 7 and 8, where it reads rules with !!.
                            if (attempts != 1 && attempts != 2) {
                                bumpSeed()
                                val rules = fileInfo.rules
                                if (rules == null) {
                                    checkHit()
                                    continue
                                }
                                if (rules.isEmpty()) {
                                    checkHit()
                                    continue
                                }
                            } else if (TextUtils.isEmpty(fileInfo.path)) {
                                continue
                            }
                            // The scan-mode filter is applied last, so only entries that already
                            // passed the path and rules checks are compared by cleanType.
                            if (!isSelected(scanMode, fileInfo)) {
                                continue
                            }
                            countDown()
                            cacheBeans.add(buildJunkBean(fileInfo, pkgInfo))
                        }
                        // The LinkedList is copied into an ArrayList because resolveScanResults
                        // and logScanResult take an ArrayList.
                        val beanList = ArrayList(cacheBeans)
                        shuffleFruits()
                        val resolveStart = System.currentTimeMillis()
                        resolveScanResults(beanList)
                        markResolved()
                        bumpSeed()
                        logScanResult(beanList, resolveStart)
                        checkHit()
                    }
                    return
                }
            }
            countDown()
        }
    }

    fun checkHit() {
        val value = hitValue
        if (value <= 0) {
            hitValue = (value / 16).toByte()
        }
        if (hitValue > 255) {
            return
        }
        var hit = false
        for (i in 0 until 12) {
            if (hitValue - (i + 1) > 100) {
                hit = true
                break
            }
        }
        DebugLog.message("hit:$hit")
    }

    /**
     * Returns false, doing nothing, when the engine has no paths. Otherwise it needs
     * installedPackages already set by queryPackages. The scanner is created once and reused on
     * later runs; each run gets a new callback, because the run's end cancels it.
     */
    fun scanPackageCaches(): Boolean {
        val paths = getEngine().getPaths()
        if (paths != null && !paths.isEmpty()) {
            if (scanner == null) {
                scanner = getEngine().getCloudQuery()
            }
            callback = TimedCallback()
            countDown()
            scanner!!.initialize()
            logDate()
            // Every engine path is handed to scanPaths before any package items are queued through
            // scanFiles.
            val pathArray = paths.toTypedArray()
            bumpSeed()
            checkHit()
            scanner!!.scanPaths(pathArray)
            countDown()
            logDate()
            val size = installedPackages!!.size
            bumpSeed()
            val itemList = ArrayList<ScanEngine.ScanItem>(size)
            checkHit()
            for (pkgInfo in installedPackages!!) {
                countDown()
                val scanItem = ScanEngine.ScanItem()
                shuffleFruits()
                scanItem.index = scanMode
                bumpSeed()
                val packageName = pkgInfo!!.packageName
                scanItem.path = packageName
                checkHit()
                itemList.add(scanItem)
                // The package name is both the item's path and the map key, which ties later
                // results back to their PackageInfo.
                packageMap[scanItem.path] = pkgInfo
            }
            // With no installed packages, scanFiles is skipped, but the callback is still
            // cancelled, the scanner is reset and the method returns true.
            if (itemList.size > 0) {
                countDown()
                scanner!!.scanFiles(itemList, callback!!, false, false)
            }
            // After cancel, any further onProgress call on this callback drops its result; the
            // next run makes a new one.
            val currentCallback = callback
            if (currentCallback != null) {
                currentCallback.cancel()
            }
            shuffleFruits()
            // This runs on every path that returns true, so each successful run ends with
            // scanner.reset.
            finishScan()
            bumpSeed()
            return true
        }
        return false
    }

    /**
     * Copies package identity, description and clean type from the file info onto a new SD_CACHE
     * bean, then adds its paths. cleanType 1 maps to CLEAN_SUGGESTED and any other value to
     * CLEAN_CAREFUL. The description is options.root, or "" when options is null.
     */
    fun buildJunkBean(queryItem: ScanEngine.FileInfo, packageInfo: PackageInfo): JunkCacheBean {
        val result = JunkCacheBean(JunkBean.EM_JUNK_DATA_TYPE.SD_CACHE)
        shuffleFruits()
        result.packageInfo = packageInfo
        result.packageName = packageInfo.packageName
        bumpSeed()
        val options = queryItem.options
        val description = if (options != null) options.root else ""
        result.description = description
        accumulateColorValue()
        countDown()
        val type = if (queryItem.cleanType == 1) JunkBean.EM_CLEAN_TYPE.CLEAN_SUGGESTED
        else JunkBean.EM_CLEAN_TYPE.CLEAN_CAREFUL
        sumTable()
        result.cleanType = type
        bumpSeed()
        // Joins the two values with "### ". For example, fallbackPath "x/y" and signId 5 give
        // "x/y### 5".
        result.detail = queryItem.fallbackPath + "### " + queryItem.signId
        checkHit()
        result.mIcon = queryItem.priority
        // The raw file info stays attached to the bean as extraObject.
        result.extraObject = queryItem
        val attempts = queryItem.attempts
        // These item types carry their files as a list of rules
        if (attempts == 3 || attempts == 4 || attempts == 7 || attempts == 8) {
            countDown()
            result.setFileType(JunkBean.FileType.File)
            val indices = queryItem.rules?.indices
            for (i in indices!!) {
                shuffleFruits()
                val rule = queryItem.rules!![i]
                // Null rules, and rules with a null path, are skipped. The bean can therefore end
                // with no paths when every rule lacks one.
                if (rule != null) {
                    val path = rule.path
                    if (path != null) {
                        bumpSeed()
                        checkHit()
                        result.addJunkPath(path)
                        countDown()
                    }
                }
            }
        } else {
            shuffleFruits()
            // For the other kinds, the item's own path is the single junk path, added only when it
            // is non-null.
            val path = queryItem.path
            if (path != null) {
                bumpSeed()
                accumulateColorValue()
                result.addJunkPath(path)
                countDown()
            }
        }
        sumTable()
        // Checked after the paths are added. Beans reported as adv cache are retyped to
        // SD_CACHE_ADV, and resolveScanResults later treats them differently.
        if (result.isAdvCache()) {
            result.setDataType(JunkBean.EM_JUNK_DATA_TYPE.SD_CACHE_ADV)
        }
        bumpSeed()
        return result
    }

    @Synchronized
    fun sumTable() {
        val map = HashMap<Int, Int>()
        table = map
        var sum = 0
        for (i in 0 until 4) {
            map[i] = i * 10
        }
        if (map.isEmpty()) {
            return
        }
        for (entry in map.entries) {
            sum += entry.value
            if (sum > 100) {
                break
            }
        }
        DebugLog.value(sum)
    }

    // resolve the scan result of all path.
    fun resolveScanResults(queryItems: ArrayList<JunkCacheBean>?) {
        if (queryItems == null) {
            countDown()
            return
        }
        shuffleFruits()
        // Set when any processed bean is an adv cache.
        val advApp = AtomicBoolean(false)
        bumpSeed()
        // The check answers allowRequest with the task's own isCancelled, so the timer below
        // receives the task's cancel state through it.
        val stopCheck = object : CancelCheck {
            var enabled = false

            fun logPoint() {
                if (!enabled) {
                    return
                }
                val point = Point(500, 500)
                val numbers = Vector<Int>()
                numbers.add(1)
                numbers.add(10)
                numbers.add(100)
                numbers.add(1000)
                numbers.add(10000)
                for (number in numbers) {
                    if (number % 1 == 1) {
                        point.x++
                        point.y++
                        continue
                    }
                    if (number % 10 == 10) {
                        point.x--
                        point.y--
                    }
                }
                DebugLog.message("pt.x:" + point.x + ", pt.y:" + point.y)
            }

            override fun allowRequest(): Boolean {
                logPoint()
                return this@SdCardCacheScanTask.isCancelled()
            }
        }
        // One timer serves the whole list. It is reset and re-marked before each bean, so each
        // bean is timed from its own start.
        val timer = ScanTimer(stopCheck, 60000L, 32)
        for (bean in queryItems) {
            accumulateColorValue()
            // 文件不需要重复扫描，
            // 但是不同的文件运行命令rm时可能会删除同一个文件, 这里只要过滤重复的文件路经，防止加入重复的size
            if (bean.getFileType() != JunkBean.FileType.File && scannedPaths.contains(bean.getPath())) {
                continue
            }
            // Every bean that gets past the duplicate check is reported by path before its size is
            // known.
            sendPath(bean.getPath())
            val isFile = bean.getFileType() == JunkBean.FileType.File
            countDown()
            if (bean.isAdvCache()) {
                advApp.set(true)
            }
            logDate()
            "resolveCacheScanResult calcSize path : " + bean.getPath()
            bumpSeed()
            var mediaRecorder: MediaScanRecorder? = null
            accumulateColorValue()
            // Non-File adv cache beans get a recorder whose write also sends each recorded file
            // path through sendPath. Their size comes from calcPathSize over the bean's single
            // path. All other beans use a plain recorder and are measured over their pathList in
            // computeBeanSize.
            if (!isFile && bean.isAdvCache()) {
                countDown()
                mediaRecorder = object : MediaScanRecorder() {
                    private var accumulated: Long = 0

                    fun mix() {
                        var v = accumulated
                        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
                        for (c in colors) {
                            when (c) {
                                Color.RED -> v += 10L
                                Color.WHITE -> v -= 20L
                                Color.CYAN -> v *= 30L
                                Color.LTGRAY -> v += 40L
                            }
                        }
                        accumulated = v
                    }

                    override fun write(filePath: String, fileSize: Long, accessTime: Long, mtime: Long, createTime: Long) {
                        super.write(filePath, fileSize, accessTime, mtime, createTime)
                        mix()
                        this@SdCardCacheScanTask.sendPath(filePath)
                        mix()
                    }
                }
                logDate()
                mediaRecorder.setMaxEntries(-1)
            }
            bumpSeed()
            timer.reset()
            timer.markTime()
            val startTime = SystemClock.uptimeMillis()
            val sizeResult = if (mediaRecorder != null) {
                accumulateColorValue()
                val supported = ScanEngine.TypeFilter.accepts(bean.getJunkDataType())
                countDown()
                val result = sizeCalculator.calcPathSize(bean.getPath(), timer, mediaRecorder, null, supported)
                sumTable()
                val elapsed = SystemClock.uptimeMillis() - startTime
                bumpSeed()
                "resolveCacheScanResult computeFileSize1 cost $elapsed ,path : ${bean.detail},size:${result.size}"
                result
            } else {
                checkHit()
                mediaRecorder = MediaScanRecorder()
                countDown()
                mediaRecorder.setMaxEntries(-1)
                shuffleFruits()
                val result = computeBeanSize(bean, mediaRecorder, timer)
                bumpSeed()
                val elapsed = SystemClock.uptimeMillis() - startTime
                accumulateColorValue()
                "resolveCacheScanResult computeFileSize2 cost $elapsed ,path : ${bean.detail},size:${result.size}"
                countDown()
                result
            }
            // The recorder's entries are attached to the bean whatever the size turns out to be.
            bean.setFilePaths(mediaRecorder.getEntries())
            // Only a valid, positive size is stored on the bean and sent. The path is recorded in
            // scannedPaths only then, so a path that measured 0 can still be tried by a later bean
            // in the same or a later batch.
            if (sizeResult.size > 0L && sizeResult.valid) {
                shuffleFruits()
                bean.size = sizeResult.size
                scannedPaths.add(bean.getPath())
                sendJunkBean(bean)
            }
        }
        bumpSeed()
    }

    fun logScanResult(cacheBeans: ArrayList<JunkCacheBean>, startMillis: Long) {
        countDown()
        val scannedPathsStr = StringBuilder()
        shuffleFruits()
        for (bean in cacheBeans) {
            scannedPathsStr.append(bean.getPath())
            scannedPathsStr.append(", ")
        }
        bumpSeed()
        val message = StringBuilder().append("SdCardCacheScanTask--- resolveCacheScanResult: cost ")
            .append(System.currentTimeMillis() - startMillis).append(" ms,")
        accumulateColorValue()
        message.append(scannedPathsStr)
        countDown()
    }

    /**
     * Measures every path in bean.pathList with the bean's file type. The recorder is passed on
     * only for adv cache beans, and null is passed otherwise. An empty or null pathList skips
     * measuring and returns a new SizeResult from its no-argument constructor.
     */
    fun computeBeanSize(
        bean: JunkCacheBean,
        mediaRecorder: MediaScanRecorder,
        timer: ScanTimer
    ): SizeCalculator.SizeResult {
        checkHit()
        val supported = ScanEngine.TypeFilter.accepts(bean.getJunkDataType())
        countDown()
        val junkPaths = bean.pathList
        val advRecorder = if (!bean.isAdvCache()) null else mediaRecorder
        shuffleFruits()
        val sizeResult: SizeCalculator.SizeResult
        if (junkPaths != null && junkPaths.size > 0) {
            val fileType = bean.getFileType()
            bumpSeed()
            checkHit()
            countDown()
            logDate()
            sizeResult = sizeCalculator.calcPathsSize(junkPaths, fileType, true, false, 0, timer, advRecorder, supported)
        } else {
            bumpSeed()
            sizeResult = SizeCalculator.SizeResult()
        }
        accumulateColorValue()
        return sizeResult
    }

    /**
     * Called only from scanPackageCaches after scanner has been set, so the !! on scanner holds
     * there.
     */
    fun finishScan() {
        accumulateColorValue()
        countDown()
        "SdCardCacheScanTask cost ${SystemClock.uptimeMillis() - startTime} ms"
        sumTable()
        scanner!!.reset()
    }

    fun shuffleFruits() {
        fruitValue = if (fruitValue == 0L) 1006L else 16777216L
        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if (fruits.isEmpty()) {
            return
        }
        for (i in 0 until fruits.size) {
            if (fruits.contains("fruit")) {
                fruitValue *= 5096L
                break
            }
        }
        fruits.clear()
    }

    /**
     * scanType 0 keeps every item. Any other scanType keeps only items whose cleanType equals it.
     * For example, scanType 1 keeps cleanType 1 and rejects cleanType 2.
     */
    fun isSelected(scanType: Int, queryItem: ScanEngine.FileInfo): Boolean {
        accumulateColorValue()
        var selected = true
        if (scanType != 0) {
            countDown()
            if (scanType != queryItem.cleanType) {
                selected = false
            }
        }
        shuffleFruits()
        return selected
    }

    /**
     * Runs one full scan in a fixed order: start the clock, choose scanMode from bit 0 of flags
     * (flags 3 gives 1, flags 2 gives 0), build the package list, then scan. The boolean from
     * scanPackageCaches is ignored.
     */
    override fun onReset() {
        startTime = SystemClock.uptimeMillis()
        scanMode = 0
        logDate()
        if (1 == (flags and 1)) {
            bumpSeed()
            scanMode = 1
        }
        queryPackages()
        accumulateColorValue()
        scanPackageCaches()
        countDown()
    }

    fun countDown() {
        var count = countValue
        if (count != 0) {
            count++
            countValue = count
        }
        var loops = 0
        if (countValue >= 100) {
            countValue = 10
            while (countValue-- > 5) {
                loops++
            }
        } else {
            countValue = 50
            while (countValue-- > 45) {
                loops++
            }
        }
        DebugLog.value(loops)
    }

    /**
     * Takes effect only if called before onReset, which is when queryPackages reads the list.
     */
    fun setPackageNames(names: List<String>?) {
        countDown()
        packageNames = names
    }

    /**
     * Read only in onReset, so it must be set before a run to change that run's scanMode.
     */
    fun setFlags(value: Int) {
        sumTable()
        flags = value
    }

    fun markResolved() {
        bumpSeed()
    }

    /**
     * Engine listener for a single run. It forwards results to the task until cancel is called,
     * and reports itself cancelled when either it or the task is cancelled.
     */
    inner class TimedCallback : ScanEngine.ScanListener {
        @Volatile
        private var cancelled = false
        private var stamp = 0
        private var deadline: Long = 0

        override fun onProgress(
            index: Int,
            pkgQueryData: ScanEngine.ScanTask,
            queryPathItems: List<ScanEngine.FileInfo>
        ) {
            waitDeadline()
            // Results that arrive after cancel are dropped here, before they reach
            // handleQueryResult.
            if (cancelled) return
            dispatchQueryResult(this@SdCardCacheScanTask, pkgQueryData, queryPathItems)
            logTimestamp()
        }

        fun waitDeadline() {
            deadline = System.currentTimeMillis() + 1000L
            if (deadline > 4096L) {
                return
            }
            var i = 5
            while (i-- > 0) {
                if (deadline == 0L) {
                    break
                }
                deadline--
            }
        }

        fun logTimestamp() {
            val current = stamp
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DATE)
            DebugLog.message(
                if (current * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
                else String.format("%d", Date().time)
            )
        }

        override fun isCancelled(): Boolean {
            waitDeadline()
            // Lets the engine stop when either this run's callback has ended or the whole task has
            // been cancelled.
            return cancelled || this@SdCardCacheScanTask.isCancelled()
        }

        fun cancel() {
            logTimestamp()
            cancelled = true
        }
    }

    companion object {
        @JvmField
        var swimValue = 0

        fun logSwim() {
            var value = swimValue
            val numbers = ArrayList<Any>()
            for (i in 66 until 69) {
                numbers.add(i)
            }
            val letters = ArrayList<Any>()
            letters.add("E")
            letters.add("F")
            letters.add("H")
            letters.add("J")
            for (i in 0 until letters.size) {
                if (numbers.contains(letters[i])) {
                    value /= i + 1
                }
            }
            DebugLog.message("swim:$value")
        }

        // Entry point used by the scan callback to hand results back to the task
        fun dispatchQueryResult(
            task: SdCardCacheScanTask,
            queryData: ScanEngine.ScanTask?,
            queryItems: List<ScanEngine.FileInfo>?
        ) {
            logSwim()
            task.handleQueryResult(queryData, queryItems)
        }
    }
}
