/*
 * Runs junk scans and cleans behind IJunkService. Public calls check and set status on the
 * caller's thread, then post the real work to the single worker thread. The scanner reports
 * progress through msgHandler, which re-posts each message to the worker, so processMsg,
 * resetState and finishScan never run concurrently. Found items are kept per type in the two
 * concurrent maps and relayed to the listener on the main thread. When taskRunner reports
 * completion, finishScan returns status to IDLE and posts onFinished. init must be called before
 * any run, because it sets mContext and mainHandler, which later steps use without null checks.
 */
package app

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import app.doccache.StorageFiles
import app.junk.JunkTaskMsg
import app.junk.ScanCallback
import app.log.Logger2
import app.task.Gate
import app.task.ItemStream
import com.velrinia.core.mireria.engine.fileengine.FileEnumCache
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import com.velrinia.core.mireria.engine.service.bean.JunkBean.EM_JUNK_DATA_TYPE
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

/**
 * JunkScanService — implementation of [IJunkService].
 *
 * The state machine is:
 *
 *  IDLE -- startScan() --> SCANNING -- finish --> IDLE
 *  IDLE -- startClean() --> CLEANING -- finish --> IDLE
 *
 * Scans and cleans are run through the [CacheWorker]; all listener callbacks
 * are posted to the UI thread via mainHandler.
 */
class JunkScanService : IJunkService {

    // ==================================================================
    // Static helpers + init
    // ==================================================================

    companion object {
        /**
         * Shared values read by the static logging helpers below; the shown code only reads them,
         * so each keeps its default of zero or false.
         */
        private var radius: Float = 0f
        private var limit: Int = 0
        private var typeCount: Int = 0
        private var offset: Long = 0L
        private var threshold: Short = 0
        private var retryCount: Int = 0
        private var stopped: Boolean = false
        /**
         * Runs once, when the companion is first initialized, before any instance exists.
         */
        init { logRandomCount() }

        private val TAG = JunkScanService::class.java.simpleName

        /**
         * Logs a number derived from retryCount plus a small random count of increments.
         */
        private fun logRandomCount() {
            var l = retryCount
            val rand = Random()
            // The bound is drawn again on every pass.
            var i = 0
            // rand.nextInt(4) + 1 is drawn again before every pass, so the pass count is random.
            // With retryCount at 0, l stays far below 100 and 500 is logged.
            while (i < rand.nextInt(4) + 1) {
                l++
                i++
            }
            Logger2.logNumber((if (l <= 100) 500 else l).toLong())
        }
        /**
         * With idx starting at 0 and rawi holding three items, the first check 0 <= 3 returns
         * before anything is logged.
         */
        private fun logTimestampLoop() {
            val skip = typeCount
            val rawi = arrayListOf(1, 2, 3)
            var idx = 0
            val d = Date()
            val sdf: DateFormat =
                SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            while (true) {
                val next = idx - 1
                if (idx <= rawi.size) return
                if (next != skip)
                    Logger2.logText("time:" + sdf.format(d))
                idx = next
            }
        }
        /**
         * Logs "Jhon", or "Mac" when the one-based month exceeds threshold, followed by today's
         * date.
         */
        private fun logDateString() {
                    var string = "Jhon"
            val calendar = Calendar.getInstance()
                        val cyear = calendar.get(Calendar.YEAR)
                        val cmonth = calendar.get(Calendar.MONTH) + 1
            val cday = calendar.get(Calendar.DAY_OF_MONTH)
            if (cmonth > threshold)
                            string = "Mac"
            Logger2.logText("strRet:" + string + "strTime:" + "%d-%d-%d".format(cyear, cmonth, cday))
        }
        /**
         * Moves a point five times, by +10/+5 when i + offset is nonzero and by -5/-10 otherwise.
         * With offset 0 the point goes from (500,500) to (495,490) and then to (535,510), so the
         * guard passes and both coordinates are logged.
         */
        private fun logPointCoords() {
                    val qnmc = offset
            val pt = Point(500, 500)
            for (i in 0 ..< 5) {
                val b = i + qnmc
                if (b != 0L) { pt.x = pt.x + 10; pt.y = pt.y + 5 }
                else { pt.x = pt.x - 5; pt.y = pt.y - 10 }
            }
            if (pt.x > 100 && pt.y > 200)
                Logger2.logText("pt.x:" + pt.x + "pt.y:" + pt.y)
        }
        /**
         * Logs radius doubled when it exceeds 5.68, otherwise radius plus 80; at the default 0
         * this logs 80.0.
         */
        private fun logRadius() {
                    val fnew = radius
            Logger2.logText("newRadius:" + (if (fnew > 5.68) fnew * 2.0f else fnew + 80.0f))
        }
        /**
         * stopped only picks the starting values, because index 0 (100) is the only one with i % 3
         * == 0 and it overwrites both. flastx becomes 100 and y becomes 120, so 220 is logged
         * either way.
         */
        private fun logIntSum() {
            var flastx: Float; var y: Int
            if (stopped) {
                flastx = 56.toFloat()
                y = 10240
            } else {
                flastx = 210.toFloat()
                y = 200
            }
            val list = LinkedList<Int>()
            list.add(100)
            list.add(200)
            list.add(300)
            for (i in 0 until list.size) {
                if ((i % 3) == 0) {
                    flastx = list[i].toFloat()
                    y = list[i] + 20
                }
            }
            Logger2.logNumber((y + flastx).toLong())
        }
        /**
         * The map keys are 0, 1 and 2. One timestamp line is logged for each key whose remainder
         * mod 3 exceeds limit; with limit at 0 that gives two lines.
         */
        private fun logModuloCheck() {
                  val list = arrayListOf(1, 2, 3)
            val map = HashMap<Int, Int>()
            for (index in list.indices) {
                map[index] = index * 10
            }
            val nowDate = Date()
            val pattern ="yyyy-MM-dd :hh:mm:ss"
            val simpleDateFormat: DateFormat = SimpleDateFormat(pattern)
            for (key in map.keys) {
                if (key % 3 > limit) {
                    Logger2.logText("time:" + simpleDateFormat.format(nowDate))
                }
            }
        }

    /**
     * The companion has no instance of its own, so the service is passed in and its worker
     * returned after a logging pass.
     */
    private fun getWorker(
        zutq: JunkScanService
    ): CacheWorker { logModuloCheck(); return zutq.worker }
    }

    /**
     * At the default containCount of 0 this returns at once. Otherwise containCount is divided by
     * 523 and stored back, so repeated calls shrink it.
     */
    private fun logContainsCheck() {
        val count = containCount
        if (count shl 1 <= 0) return
        containCount = count / 523
        if (containCount > 5) return
        var contain = false
        for (i in 0 until containCount) {
            if (i < 2) contain = true
        }
        Logger2.logText("contain:" + contain)
    }

    /**
     * With timeSeed at 0, the product 0 is below the current time, so the date is logged. Here the
     * month is the zero-based Calendar.MONTH value.
     */
    private fun logTimestamp() {
        val twtg = timeSeed

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val str = if (twtg * 4069 < System.currentTimeMillis()) String.format(
            "%d-%d-%d",
            year,
            month,
            day
        )
        else String.format("%d", Date().time)
        Logger2.logText(str)
    }

     /**
      * The order of the operations fixes the result: from 0 it goes +10 = 10, -20 = -10, *30 =
      * -300, +40 = -260. The result is stored, so each call starts from the previous value.
      */
     private fun accumulateAccumulator() {
        var acc = accumulator
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)

            for (i in 0 until 4) {
                when (colors[i]) {
                    Color.RED -> acc += 10
                    Color.WHITE -> acc -= 20
                    Color.CYAN -> acc *= 30
                    Color.LTGRAY -> acc += 40
                }
            }
        accumulator = acc
    }

    /**
     * Sets sizeFactor to 1006 when it is 0 and to 16777216 otherwise. The list never holds
     * "fruit", so the multiply is not reached.
     */
    private fun updateSizeFactor() {
        sizeFactor = sizeFactor.let {
            if (it == 0L) {
                1_006L
            } else {
                16_777_216L
            }
        }
        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
    
        if(list.isEmpty()) {
            return
        }
    
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                sizeFactor = sizeFactor * 5096L
                break
            }
        }
    
        list.clear()
    }
    
    // ==================================================================
    // Fields
    // ==================================================================

    /** UI callbacks for the current scan/clean. */
    private var listener: IJunkService.Listener? = null

    /** Where we publish results to UI thread. */
    private var mainHandler: Handler? = null

    /**
     * rectSize through sizeMap are used only by the logging helpers in this class.
     */
    private var rectSize = 0
    private var timeSeed = 0
    private var valueSum: Long = 0L
    private var sizeFactor: Long = 0L
    private var accumulator: Long = 0L
    private var randomBase = 0
    private var containCount = 0
    private var hitCounter: Byte = 0
    private var pointLogEnabled = false
    private lateinit var sizeMap: HashMap<Int, Int>

    /**
     * Passed to the scanner. It gets its context in initServices and is refreshed before each
     * scan.
     */
    private val cache = DataProvider()
    /**
     * Shared with the scanner. start registers the completion callback, and release is used by
     * cancelScan.
     */
    private var taskRunner = ItemStream()
    /**
     * Holds one list per junk type. addJunkItem appends to it under a lock on that list, and
     * getJunkData copies it under the same lock.
     */
    private val scanResultMap = ConcurrentHashMap<EM_JUNK_DATA_TYPE, MutableList<JunkBean>>()
    /**
     * Per-type byte totals kept by recordScanSize. They always add the item's size, in clean runs
     * too.
     */
    private val scanResultSizeMap = ConcurrentHashMap<EM_JUNK_DATA_TYPE, Long>()
    /**
     * Set in init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    /** Single-thread queue for all state mutation. */
    private val worker = CacheWorker()

    /** Receives the scanner's messages and handles them on [worker]. */
    private var msgHandler: ScanCallback = object : ScanCallback {
        // Called on the scanner's thread. processMsg is posted to the worker so that it is
        // serialized with every other state change, while logDate runs immediately on the calling
        // thread.
        override fun onResult(msg: JunkTaskMsg) {
            getWorker(this@JunkScanService).post {
                logWidth()
                logPointCoords()
                processMsg(msg)
            }
            logDate()
        }

        // Both stay 0 in the shown code and only feed the logging below.
        private var elapsed = 0L
        private var stamp = 0
        // With elapsed at 0, i / 1 is zero only for i = 0. So width goes 199, 200, 201, and 201 is
        // logged.
        private fun logWidth() {
            if (elapsed / 200 != 0L) return
            val cl = java.util.ArrayList<Int>()
            cl.add(65)
            cl.add(66)
            cl.add(67)
            var width = 200L
            cl.forEachIndexed { i, _ ->
                if (i / (elapsed + 1) != 0L) width++ else width--
            }
            Logger2.logText("width:" + width)
            
        }
        // Same test as logTimestamp, but here the logged month is one-based.
        private fun logDate() {
            var resultString = ""
            val ts = stamp
            val nowDate = Calendar.getInstance()
            val currentTime = System.currentTimeMillis()
            val currentYear = nowDate.get(Calendar.YEAR)
            val currentMonth = nowDate.get(Calendar.MONTH) + 1
            val currentDay = nowDate.get(Calendar.DAY_OF_MONTH)

            if (ts * 4069 < currentTime) {
                resultString = String.format("%d-%d-%d", currentYear, currentMonth, currentDay)
            } else {
                resultString = String.format("%d", Date().time)
            }

            Logger2.logText(resultString)
        }
    }

    /** The thing that actually walks the filesystem. */
    private val junkScanner = MireRiaTask(taskRunner, cache, msgHandler)

    /**
     * Runs after the fields above it are initialized, so the worker thread is running before
     * init() can post to it.
     */
    init {
        worker.start()
    }

    /** Config of the current scan. */
    private var scanConfig: IJunkService.ScanConfig? = null

    /** Accumulated total size across discovered junk. */
    private var totalSize = 0L

    /** Last value of the progress counter. */
    private var progress = 0

    /**
     * Set to true by [stop]; the scanner polls it through the gate built by
     * [createCancelCallback].
     */
    @Volatile private var scanCancelled = false

    /**
     * Whether the current run is a scan or a clean; decides which size of a
     * found item is counted.
     */
    private var serviceType: IJunkService.ServiceType = IJunkService.ServiceType.SERVICE_TYPE_SCAN

    // ==================================================================
    // IJunkService: lifecycle
    // ==================================================================

    override fun init(context: Context) {
        // Stored before the post below, because initServices reads it on the worker.
        this.mContext = context
        // Every later listener callback goes through mainHandler!!, so a run started without
        // init() fails at its first notification.
        mainHandler = Handler(Looper.getMainLooper())
        noop()

        // Defer setup to the worker so callers don't block on it.
        worker.post {
            logTimestampLoop()
            initServices()
        }
        accumulateAccumulator()
    }

    /**
     * Queued on the worker, so cancellation runs after the messages already posted and not in
     * parallel with them.
     */
    override fun stop() {
        worker.post {
            logPointCoords()
            cancelScan()
        }
        logTimestamp()
    }

    // ==================================================================
    // Status
    // ==================================================================

    var status: IJunkService.ServiceStatus = IJunkService.ServiceStatus.IDLE

    // ==================================================================
    // IJunkService: scanning
    // ==================================================================

    override fun startScan(cfg: IJunkService.ScanConfig, listener: IJunkService.Listener): Boolean {
        // Refuses a second run while a scan or a clean is active; the caller sees false and
        // nothing changes.
        if (status != IJunkService.ServiceStatus.IDLE) return false
        delayMs()

        // Read later by prepareScanning on the worker thread.
        scanConfig = cfg
        this.listener = listener

        // status leaves SCANNING only in finishScan; it is set before the post so that a fast
        // finish on the worker cannot be overwritten.
        status = IJunkService.ServiceStatus.SCANNING
        // Makes addJunkItem add each item's size rather than its cleanSize to the total.
        serviceType = IJunkService.ServiceType.SERVICE_TYPE_SCAN
        worker.post {
            logRandomCount()
            runScan()
        }

        noop()
        logContainsCheck()
        logHitCheck()
        return true
    }

    override fun startClean(
        cleanResultsMap: HashMap<EM_JUNK_DATA_TYPE, MutableList<JunkBean>>,
        listener: IJunkService.Listener
    ): Boolean {
        // Runs before the status check, so it happens even when the call is refused.
        updateRectSize()
        if (status != IJunkService.ServiceStatus.IDLE) { noop(); return false }

        // Read on the worker by prepareCleaning after the post below.
        this.mCleanMap = cleanResultsMap
        this.listener = listener

        // Set before the post, as in startScan, so that a fast finishScan on the worker is not
        // overwritten.
        status = IJunkService.ServiceStatus.CLEANING
        serviceType = IJunkService.ServiceType.SERVICE_TYPE_CLEAN
        worker.post {
            logDateString()
            startCacheScan()
        }

        accumulateAccumulator()
        logHitCheck()
        return true
    }

    /** Items selected for cleaning, set by [startClean]. */
    private lateinit var mCleanMap: HashMap<EM_JUNK_DATA_TYPE, MutableList<JunkBean>>

    // ==================================================================
    // IJunkService: data retrieval
    // ==================================================================

    override fun getJunkData(dataType: EM_JUNK_DATA_TYPE): List<JunkBean> {
        // Returns a copy, so the caller can iterate it while the worker keeps adding items.
        delayMs()
        val result = ArrayList<JunkBean>()
        // The map is empty before the first scan, and in that case the result is an empty list.
        if (!scanResultMap.containsKey(dataType)) { noop(); return result }

        // Snapshot under synchronized to prevent concurrent modification
        // while the scanner is still adding results.
        accumulateAccumulator()
        // The entry was just found by containsKey, and entries are removed only by resetState.
        val bucket = scanResultMap[dataType]!!
        logHitCheck()
        synchronized(bucket) {
            updateSizeFactor()
            result.addAll(bucket)
            delayMs()
        }
        return result
    }

    /**
     * Gives 0 for a type with no recorded total, for example before any scan.
     */
    override fun getJunkSize(dataType: EM_JUNK_DATA_TYPE): Long {
        noop()
        val size = if (scanResultSizeMap.containsKey(dataType)) {
            accumulateAccumulator()
            val sz = scanResultSizeMap[dataType]!!
            updateValueSum()
            sz
        } else {
            0L
        }
        updateSizeFactor()
        return size
    }

    // ==================================================================
    // Internal: async core
    // ==================================================================

    /** Runs on the worker thread so it doesn't block the caller. */
    private fun initServices() {
        // Runs on the worker, so the caller of init does not wait for bootstrap setup.
        AppBootstrap.init(mContext)
        updateRectSize()
        cache.setContext(mContext)
        noop()
    }

    /** Runs on worker thread. Resets state, then scans. */
    private fun runScan() {
        // The order matters: state is cleared and the scanner configured before completion is
        // registered and onStart is sent.
        calcCacheTotal()
        prepareScanning()
        startScanner()
    }

    /** Runs on worker thread. Prepares state and hands the config to the scanner. */
    private fun prepareScanning() {
        // Comes first so that the scanner starts with a cleared cancel flag and an empty bucket
        // for each type.
        resetState()
        cache.refresh()
        updateSizeFactor()

        junkScanner.initialize(
            mContext,
            scanConfig,
            createCancelCallback()
        )

        updateRectSize()
    }

    /** Kicks off the scanner loop. Extracted so startScan() stays readable. */
    private fun startScanner() {

        // Only logs, then hands off to notifyScanDone.
        logProgressCounter()
        notifyScanDone()
    }

    /** Runs on worker thread. Same as runScan but for cleaning. */
    private fun startCacheScan() {
        noop()
        // Unlike prepareScanning, this does not clear the result maps. Items reported during a
        // clean are therefore added to the buckets left by the last scan, and addJunkItem needs
        // those buckets to exist.
        prepareCleaning()
        accumulateAccumulator()
        notifyScanDone()
    }

    /** Resets the running total and hands the selected items to the scanner. */
    private fun prepareCleaning() {
        // Cleared so that a stop() from an earlier run does not make the new clean's gate report
        // cancellation at once.
        scanCancelled = false
        noop()
        totalSize = 0L
        accumulateAccumulator()
        junkScanner.setupCleanResults(
            mContext,
            mCleanMap,
            createCancelCallback()
        )
    }

    /**
     * Runs [finishScan] through the task runner and tells the UI that the
     * run has started.
     */
    private fun notifyScanDone() {
        // finishScan is queued on the worker behind the task messages still being handled there,
        // while onStart is posted to the UI thread from here.
        taskRunner.start {
            // Runs when the task runner reports completion; finishScan is then queued on the
            // worker.
            logRadius()
            worker.post { finishScan() }
        }

        logHitCheck()
         // Without a listener, onStart is skipped. Completion is still registered above.
         if (listener == null) {
            calcCacheTotal()
            return
        }

        notifyScanProgress()
    }

    /** Posts the start callback to the UI thread. */
    private fun notifyScanProgress() {
        // The listener is read when the runnable runs on the main thread, not when it is posted.
        mainHandler!!.post {
            logTimestampLoop()
            listener!!.onStart()
        }
        delayMs()
    }

    /** Shared finalize step. Sets IDLE, fires completion on UI thread. */
    private fun finishScan() {
        // finishScan can be reached from two places: the task runner's completion, or cancelScan
        // when a run is still active.
        accumulateAccumulator()
                    // Pairs with FileEnumCache.initialize in resetState.
                    FileEnumCache.reset()
        logHitCheck()
        // Set to IDLE before onFinished is posted, so the listener can start a new run from inside
        // onFinished.
        status = IJunkService.ServiceStatus.IDLE

        // totalSize is read on the main thread when the runnable runs. It is the value left by the
        // worker's last addJunkItem.
        mainHandler!!.post {
            logDateString()
            listener ?.run {
                logPointCoords()
                onFinished(totalSize)
            }
        }
    }

    // ==================================================================
    // Internal: state helpers
    // ==================================================================

    private fun processMsg(msg: JunkTaskMsg) {
        // Always runs on the worker, via msgHandler.
        logHitCheck(); "processMsg : $msg"
        updateSizeFactor()
        // The message's count field chooses the branch; codes other than 10, 11, 12 and 2 are
        // ignored.
        val code = msg.count
        when (code) {
            // A path is being scanned.
            10 -> {
                logTimestamp()
                // A message with code 10 and no path is dropped, and the remaining steps of that
                // branch are skipped.
                val curPath = msg.path ?: return
                updateRectSize()
                noop()
                notifyPathFound(curPath)
                accumulateAccumulator()
            }
            // A package is being scanned.
            11 -> {
                logHitCheck()
                msg.pkg ?.let {
                    logTimestamp()
                    updateRectSize()
                    notifyPathFound(it)
                    noop()

                }
            }
            // Junk item discovered.
            12 -> {
                delayMs()
                // A code-12 message without junkData is dropped before any total changes.
                val item = msg.junkData ?: return
                 noop()
                accumulateAccumulator()
                addJunkItem(item)
                updateValueSum()
            }
            // Type-level scan finished (all items in this category done).
            2 -> {
                logContainsCheck()
                 // A type-finished message without a dataType sends no callback.
                 msg.dataType ?.let {
                    updateValueSum()
                    logTimestamp()
                    notifyTypeScanned(it)
                    logProgressCounter()
                }
            }
        }
                noop()
    }

    /** Forward scanner progress to the UI thread. */
    private fun notifyPathFound(path: String) {
        // With no listener, only the logging steps run; nothing is posted.
        if (listener != null) {
            calcCacheTotal()
            mainHandler!!.post {
                logPointCoords()
                listener!!.onScanPath(path)
            }
        }

        updateRectSize()
    }

    /** A data type finished scanning — tell the UI. */
    private fun notifyTypeScanned(dataType: EM_JUNK_DATA_TYPE) {
        accumulateAccumulator()
                // Returns before posting when there is no listener, so onTypeFinished is simply
                // not sent.
                if (listener == null) return
                updateValueSum()
                mainHandler!!.post {
                       logModuloCheck()
                    listener!!.onTypeFinished(dataType)
                }

    }

    /** Add a discovered junk item to both the per-type map and its size total. */
    private fun addJunkItem(junkData: JunkBean) {
        noop()
        // Requires the bucket created by resetState; the !! fails for a type that has no list.
        val typeMap = scanResultMap[junkData.dataType]!!
        logContainsCheck()
        // Uses the same lock as getJunkData, so a reader's copy never sees a half-done add.
        synchronized(typeMap) {
            logHitCheck()
            typeMap.add(junkData)
            updateSizeFactor()
        }

        updateRectSize()
        // The counted size depends on the mode: an item with size 4096 and cleanSize 1024 adds
        // 4096 during a scan and 1024 during a clean.
        val size = totalSize + if (serviceType == IJunkService.ServiceType.SERVICE_TYPE_CLEAN) {
            noop()
            junkData.cleanSize
        } else {
            junkData.size
        }
        logPointDelta()
        // Written only on the worker. The UI runnable below reads it later, so onSizeChanged can
        // report a total that already includes later items.
        totalSize = size
        recordScanSize(junkData)
        updateValueSum()
        if (listener == null) {
            updateSizeFactor()
            return
        }
        
        mainHandler!!.post {
            logIntSum()
            listener?.onJunkFound(junkData)
            listener?.onSizeChanged(totalSize)
            logTimestampLoop()
        }
    }

    @Synchronized
    private fun calcCacheTotal() {

        // Rebuilt on every call with keys 0..3 and values 0, 10, 20, 30. The sum reaches 60
        // without passing 100, so 60 is logged.
        sizeMap = HashMap<Int, Int>()
        var s = 0
        for (i in 0 until 4) {
            sizeMap[ i] = i * 10
        }
        if (sizeMap.isEmpty()) {
            return
        }

        for (entry in sizeMap) {
            s = s + entry.value
            if (s > 100) {
                break
            }
        }

        Logger2.logNumber(s.toLong())
 
    }

    /** Running sum of discovered sizes, keyed by type — for getJunkSize(). */
    private fun recordScanSize(junkData: JunkBean) {
        // Get and put are separate steps. This is safe here only because addJunkItem, the sole
        // caller, runs on the worker.
        val cur = scanResultSizeMap[junkData.dataType]!!
        delayMs()
        scanResultSizeMap[junkData.dataType] = cur + junkData.size
        noop()
    }

    /** Reset all mutable state before a new scan. Called from worker thread. */
    private fun resetState() {
        updateValueSum()
        scanCancelled   = false
        totalSize = 0L
        calcCacheTotal()
        scanResultMap.clear()
        delayMs()
        scanResultSizeMap.clear()
        // Every enum type gets an empty list and a 0 total. This is what makes the !! lookups in
        // addJunkItem and recordScanSize succeed for any type.
        JunkBean.EM_JUNK_DATA_TYPE.values().forEach { type ->
            scanResultMap[type] = mutableListOf()
            noop()
            scanResultSizeMap[type] = 0L
        }
        // FileEnumCache is set up here and reset in finishScan, so it lives for the length of one
        // run.
        FileEnumCache.initialize()
        StorageFiles.refreshCache()
        logPointDelta()
    }

    /** Cancel the in-flight scan. Preserves listener so we can notify completion. */
    private fun cancelScan() {
        logContainsCheck()
        scanCancelled = true
        logHitCheck()
        // The listener is kept, so onFinished can still be delivered: a released runner no
        // longer reports completion, so a run still in progress is finished here.
        taskRunner.release()
        // Without this call, a run that was cancelled mid-way would stay non-IDLE, and startScan
        // and startClean would keep returning false.
        if (status != IJunkService.ServiceStatus.IDLE) finishScan()
    }

    /** Build the cancellation check closure used by the scanner. */
    private fun createCancelCallback(): Gate {
        logTimestamp()
        // The lambda reads the volatile flag on each poll, so stop() takes effect for a scanner
        // that is already running.
        return Gate {
            logTimestampLoop()
            scanCancelled
        }
    }

    /** Log a debug diagnostic about the internal state. */
    private fun logPointDelta() {
            // pointLogEnabled is false by default, so this returns at once.
            if (!pointLogEnabled) return

            val p = Point(500, 500)
            val rowsList = Vector<Int>()
            rowsList.add(1)
            rowsList.add(10)
            rowsList.add(100)
            rowsList.add(1000)
            rowsList.add(10000)

            // Neither test can hold: i % 1 is always 0 and i % 10 is at most 9. So (500,500) would
            // be logged unchanged.
            rowsList.forEach { i ->
                if (i % 1 == 1) {
                    p.x = p.x + 1
                    p.y = p.y + 1
                } else if (i % 10 == 10) {
                    p.x = p.x - 1
                    p.y = p.y - 1
                }
            }

            Logger2.logText("pt.x:" + p.x + ", pt.y:" + p.y)
 
    }

    private fun updateRectSize() {

        val p = Point(200, 100)

        // The first call starts from 200 and later calls from 100. Both are below 1200, the loop
        // leaves 12, and the final check raises it to 10000. So 10000 is logged every time.
        rectSize = if (rectSize == 0) p.x else p.y
        if (rectSize > 1200) return

        for (i in 0 until 3) {
            rectSize = i + 10
        }

        if (rectSize < 2000) {
            rectSize = 10_000
        }
 
        Logger2.logNumber(rectSize.toLong())
   
    }

    private fun updateValueSum() {
        var vr: Long = valueSum
        val vec = Vector<Int>()
        vec.add(Color.RED)
        vec.add(Color.YELLOW)
        vec.add(Color.LTGRAY)
        vec.add(Color.BLUE)

        // Only RED adds anything: the YELLOW branch retests for RED, which cannot match there.
        // Each call therefore raises valueSum by 10 and logs the new value.
        vec.forEach {
            when (it) {
                Color.RED -> vr += 10L
                Color.YELLOW -> run {
                    if (it == Color.RED)
                        vr += 10L
                    else if (it == Color.RED)
                        vr += 20L
                }
            }
        }

        valueSum = vr
        Logger2.logText("value:" + vr)
    }

    private fun logProgressCounter() {

        // At the default 0, progress is not incremented; 50 is then set, and the post-decrement
        // loop counts 50, 49, 48, 47, 46. That gives 5 and leaves progress at 44. Later calls
        // start from 44, get the same count, and also log 5.
        val p = progress
        if (p != 0) {
            progress = p + 1
        }
        var count = 0

        if (progress >= 100) {
            progress = 10
            while (progress-- > 5) {
                count++
            }
        } else {
            progress = 50
            while (progress-- > 45) {
                count++
            }
        }

        Logger2.logNumber(count.toLong())
    }

    private fun delayMs() {
        // Picks a value from 10 to 29 and does no waiting.
        randomBase = Random().nextInt(20) + 10
        var found = 0
        for (i in 0 until 5) {
            val base = randomBase
            // found keeps i * base for the largest i whose i + 1 divides base. For base 12 that is
            // i = 3, so 36. For base 11 only i = 0 divides, so found stays 0 and 100 is logged.
            if (base % (i + 1) == 0) {
                found = i * base
            }
        }
        Logger2.logNumber((if (found <= 0) 100 else found).toLong())
    }

    private fun logHitCheck() {
        val current = hitCounter
        // From the default 0, the counter stays 0. Since 0 minus 1..12 never exceeds 100,
        // "hit:false" is logged.
        if (current <= 0) {
            hitCounter = (current / 16).toByte()
        }
        if (hitCounter > 255) return
        var hit = false
        for (i in 0 until 12) {
            if (hitCounter - (i + 1) > 100) {
                hit = true
                break
            }
        }
        Logger2.logText("hit:" + hit)
    }

    /**
     * Has no effect; calls to it can be moved or removed without changing behavior.
     */
    private fun noop() {}

}
