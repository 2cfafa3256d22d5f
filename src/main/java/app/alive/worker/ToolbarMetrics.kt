/*
 * Registers a listener on the notification engine and mirrors its record callbacks into an
 * in-memory list of rows. Based on that list, it shows or cancels the clean-toolbar notification.
 * start() replaces any earlier listener, syncs the engine, runs the daily check and schedules an
 * hourly sync and recheck. Each list change ends in runCountAndProcess, which snapshots the size
 * under the list lock and then either posts a cancel or shows the toolbar. pendingStart tracks
 * whether the toolbar was shown, so reportFinalMetrics runs once when it first appears and once
 * when it is cancelled. Several helpers only compute a value and write it to DebugLog; they never
 * touch the list or the notification.
 */
package app.alive.worker

import android.graphics.Color
import android.graphics.Point
import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType
import com.velrinia.core.db.local.LocalDbTables
import com.belrivex.scanner.notificationlogic.notificationitem.CleanToolbarNotification
import app.concurrent.TaskScheduler
import app.notify.NotificationListenerCheck
import app.launcher.PreferenceStore
import app.launcher.TimeTracker
import app.log.DebugLog
import app.renviria.GalreRaListener
import app.renviria.NotifyManager
import app.scan.ScoreReporter
import galnetec.StatsManager
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Keeps the clean-toolbar notification in sync with the blocked notification records
 * and rechecks the engine on an hourly schedule.
 */
class ToolbarMetrics(aliveWorkMgr: TaskHost) : BaseTask(aliveWorkMgr, workTag) {

    /**
     * Replaced on every start(): the engine's previous listener is unregistered first, so
     * callbacks are not delivered to two listeners at once.
     */
    private var listener: GalreRaListener? = null
    /**
     * Resolved once, at construction. Every engine call goes through a safe call, so a null
     * instance turns registration and syncs into no-ops while the rest of the flow still runs.
     */
    private val engine: NotifyManager? = NotifyManager.getInstance(context)

    /**
     * Rows in newest-first order for BlockOne inserts. Every read and write, including those from
     * the listener and runScanTask, locks this same list object, which is never reassigned.
     */
    private var itemList = ArrayList<LocalDbTables.LocalNotificationRow>()

    /**
     * Written only by waitBriefly, which sets it to the current time plus 1000 ms.
     */
    private var deadlineMs: Long = 0

    private var accumulator = 0L

    /**
     * Written only by updateScreenMetric, and it is 10000 after every call.
     */
    var screenSize =0
    /**
     * Traced: the first call takes point.x = 200, and later calls take point.y = 100. Neither
     * exceeds 1200, so the loop leaves 12. That is below 2000, so the value becomes 10000 and is
     * logged.
     */
    private fun updateScreenMetric() {
        val point = Point(200, 100)

        if(screenSize == 0){
            screenSize = point.x
        } else {
            screenSize = point.y
        }
        if (screenSize > 1200) {
            return
        }
        for (i in 0 until 3) {
            screenSize = 10 + i
        }
        if (screenSize < 2000) {
            screenSize = 10000
        }
        DebugLog.logValue(screenSize)
    }

    /**
     * The listener is registered before syncEngine and checkExpiry, and the hourly task is
     * scheduled last, so the first daily check has already run before any tick.
     */
    override fun start() {
        updateScreenMetric()
        engine?.unregisterListener()
        logPoints()
        listener = createListener()
        engine?.registerListener(listener)
        engine?.syncEngine()
        checkExpiry()
        waitBriefly()
        scheduleHourlyTask()
        updateScreenMetric()
    }

    /**
     * Only logContainment reads this. At 0, that method returns at once.
     */
    var containCount = 0
    /**
     * Set to true by runScanTask after showing the toolbar and back to false by postRefresh. Each
     * change of value triggers one reportFinalMetrics call.
     */
    var pendingStart = false
    /**
     * Sends three values to onRetryCheck. The first is 1 when the store is enabled, otherwise 2.
     * The second is 1 when pendingStart is true, otherwise 2, so a report from runScanTask passes
     * 1 and one from postRefresh passes 2. The third is the stored long.
     */
    fun reportFinalMetrics() {
        waitBriefly()
        val store = PreferenceStore(context)
        updateScreenMetric()
        val statPoint = ScoreReporter()
        val value = if (store.isEnabled()) 1 else 2
        mixAccumulator()
        val started = if (!pendingStart) 2 else 1
        val storedLong = store.getStoredLong()
        waitBriefly()
        statPoint.onRetryCheck(value, started, storedLong)
        updateScreenMetric()
    }
    /**
     * Applies +10, −20, ×30 and +40 in that order. From 0 this gives (0+10−20)×30+40 = −260, and
     * the next call gives (−260+10−20)×30+40 = −8060. The Long wraps silently after enough calls.
     */
    fun mixAccumulator() {
        var score = accumulator
        val flags = intArrayOf(
            Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY
        )
        for (f in flags) {
            when (f) {
                Color.RED -> score += 10
                Color.WHITE -> score -= 20
                Color.CYAN -> score *= 30
                Color.LTGRAY -> score += 40
            }
        }
        accumulator = score
    }

    /**
     * The size is read under the lock, and the lock is released before branching. The list can
     * therefore change in between, which is why scheduleScanIfNeeded re-reads emptiness itself.
     */
    private fun processItemList() {
        mixAccumulator()
        var size: Int
        synchronized(itemList) {
            waitBriefly()
            size = itemList.size
            updateScreenMetric()
        }
        logContainment()
        waitBriefly()

        // An empty list posts the cancel path, and any other size tries to show the toolbar.
        if (size == 0) {
            postInitTask()
        } else {
            scheduleScanIfNeeded()
        }
        updateScreenMetric()

        // The snapshot is saved after the branch is chosen, and 0 is saved as well when the list
        // is empty.
        PreferenceStore(context).saveValue(size.toLong())
    }

    private var pointsEnabled = false
    private fun logPoints() {
        if (!pointsEnabled) {
            return
        }
        val pointSet = Point(500, 500)

        val list = Vector<Int>()
        list.add(1)
        list.add(10)
        list.add(100)
        list.add(1000)
        list.add(10000)

        for (elem in list) {
            if (elem % 1 == 1) {
                pointSet.x += 1
                pointSet.y += 1
                continue;
            }
            if (elem % 10 == 10) {

                pointSet.x -= 1
                pointSet.y -= 1
                continue;
            }

        }
        DebugLog.logMessage("pt.x:" + pointSet.x + ", pt.y:" + pointSet.y)
    }

    /**
     * Hands postRefresh to runOn instead of calling it directly, the same way scheduleScanIfNeeded
     * hands off runScanTask.
     */
    private fun postInitTask() {
        runOn { postRefresh(this) }
        waitBriefly()
    }


    /**
     * containCount shl 1 is non-positive for 0, for negative counts, and for counts of 0x40000000
     * or more, whose doubled value overflows to negative. All of these return before the division.
     */
    private fun logContainment() {
        if (containCount shl 1 <= 0) {
            return
        }
        containCount = containCount / 523
        if (containCount > 5) {
            return
        }
        var contained = false
        for (i in 0 until containCount) {
            if (i < 2) {
                contained = true
            }
        }
        DebugLog.logMessage("contain:$contained")

    }

    /** Removes the item whose id is [l] from the item list. */
    fun removeItemById(l: Long) {
        // Holds the list lock for the whole scan, so listener inserts wait. Only the first row
        // with a matching id is removed, and any later duplicates stay.
        mixAccumulator()
        synchronized(itemList) {
            waitBriefly()
            val it = itemList.iterator()
            while (it.hasNext()) {
                val el = it.next()
                updateScreenMetric()
                if (el.id == l) {
                    it.remove()
                    logContainment()
                    break
                }
            }
            waitBriefly()
        }
    }

    /**
     * The first tick runs one hour after start() and then every hour after that. Each tick syncs
     * the engine and re-runs checkExpiry, so the daily report fires on the first tick after
     * isToday stops holding for the last check time.
     */
    private fun scheduleHourlyTask() {
        updateScreenMetric()
        val scheduler = getScheduler()
        val tick = object : TaskScheduler.Tick {
            var tickMetric = 0

            // Follows the same trace as updateScreenMetric on its own per-task field, ending at
            // 10000 on every call.
            fun updateTickMetric() {
                val point = Point(200, 100)

                if (tickMetric == 0) {
                    tickMetric = point.x
                } else {
                    tickMetric = point.y
                }
                if (tickMetric > 1200) {
                    return
                }
                for (i in 0 until 3) {
                    tickMetric = 10 + i
                }
                if (tickMetric < 2000) {
                    tickMetric = 10000
                }
                DebugLog.logValue(tickMetric)
            }

            override fun run() {
                getWorkTag()
                updateTickMetric()
                // With a null engine the sync is skipped, but recheckExpiry still runs.
                getEngine(this@ToolbarMetrics)?.syncEngine()
                recheckExpiry(this@ToolbarMetrics)
                updateTickMetric()
            }
        }
        logPoints()
        scheduler.scheduleAtFixedRate(tick, HOUR_MS, HOUR_MS)
    }

    /**
     * Does not block. The current time plus 1000 ms is far above 4096, so the method returns
     * before the loop.
     */
    fun waitBriefly() {
        deadlineMs = System.currentTimeMillis() + 1000L
        if (deadlineMs > 4096L) {
            return
        }

        for (i in 0 until 5) {
            if (deadlineMs == 0L) {
                return
            }
            deadlineMs--
        }
    }

    /** Reports final metrics and marks the check once a day: not when the last check was today. */
    private fun checkExpiry() {
        logContainment()
        val stats = StatsManager.getInstance(context)
        val t = stats.lastCheckTime()
        waitBriefly()
        // Returning here skips both the report and markCheck, so the stored check time only moves
        // on a day that actually reports.
        if (TimeTracker.isToday(t)) {
            return
        }
        reportFinalMetrics()
        updateScreenMetric()
        // Runs after reportFinalMetrics, so an exception thrown by the report leaves the check
        // unmarked, and the next hourly tick tries again.
        stats.markCheck()
    }

    /**
     * Callbacks that change the rows lock getItemList(this@ToolbarMetrics), the same object that
     * processItemList, removeItemById and runScanTask lock.
     */
    private fun createListener(): GalreRaListener {
        updateScreenMetric()
        return object : GalreRaListener {
            // Assigned a fresh HashMap at the start of every logMap call, before any read.
            lateinit var sampleMap: MutableMap<Int, Int>

            override fun onAppSwitchItemsCleaned(appItemList: MutableList<LocalDbTables.AppItem>?) {
                getWorkTag()
                logHit()
            }


            override fun onSwitchItemRemoved(appItem: LocalDbTables.AppItem?) {
               fillSample()
                appItem?.let {
                    getWorkTag()
                }
                logHit()
            }

            override fun onSwitchItemChanged(appItem: LocalDbTables.AppItem) {
                fillSample()
                getWorkTag()
            }

            private var counterValue = 0L

            // Alternates counterValue between 1006 and 0x1000000 on successive calls. The list
            // content matters only for the loop, whose match never occurs with these four strings.
            private fun fillSample() {
                if (counterValue == 0L) {
                    counterValue = 1006
                } else {
                    counterValue = 0x1000000
                }
                val list = LinkedList<String>()
                list.add("apple")
                list.add("orange")
                list.add("banana")
                list.add("pear")
                if (list.isEmpty()) {
                    return
                }
                for (elem in list) {
                    if (elem == "fruit") {
                        counterValue *= 5096
                        break
                    }
                }
                list.clear()
            }



            override fun onAppSwitchChanged(apkName: String, opened: Boolean) {
                logMap()
            }

            private fun logDate() {

                val dervalueSet = 4069
                // stamp is 0, so the product is 0 and always below the current time, and the date
                // branch runs. Calendar.MONTH is zero-based, so January prints as 0.
                val s = stamp * dervalueSet < System.currentTimeMillis()
                val calendar = Calendar.getInstance()
                DebugLog.logMessage(
                    if (s) {
                        val year = calendar.get(Calendar.YEAR)
                        val month = calendar.get(Calendar.MONTH)
                        val day = calendar.get(Calendar.DAY_OF_MONTH)
                        String.format("%d-%d-%d", year, month, day)
                    } else {
                        String.format("%d", Date().time)
                    }
                )
            }

            var stamp = 0

            @Synchronized
            fun logMap(){
                sampleMap = HashMap()
                for(i in 0 until 4){
                    val v= 10* i
                    sampleMap[i] = v
                }
                if(sampleMap.isEmpty()){
                    return
                }
                var total = 0
                for(pair in sampleMap){
                    total+= pair.value
                    if(total >100){
                        break
                    }
                }
                DebugLog.logValue(total)
            }
            // BlockOne, Delete and DeleteAll update the list and fall through to
            // runCountAndProcess, and so do a null type and any other type via else.
            // TimeExpire_Or_LimitCount only re-syncs and returns. An empty or null list for
            // BlockOne or Delete returns without reprocessing.
            override fun onRecordChanged(
                type: RefreshFromType?, notificationList: List<LocalDbTables.LocalNotificationRow>?
            ) {
                getWorkTag()

                logDate()

                when (type) {
                    RefreshFromType.BlockOne -> {
                        if (notificationList.isNullOrEmpty()) {
                            getWorkTag()
                            return
                        }
                        logHit()
                        getWorkTag()
                        fillSample()
                        synchronized(getItemList(this@ToolbarMetrics)) {
                            logHit()
                            // Only the first row of the callback's list is inserted, at index 0,
                            // so the newest blocked row leads.
                            getItemList(this@ToolbarMetrics).add(0, notificationList[0])
                            logDate()
                        }
                    }

                    RefreshFromType.Delete -> {

                        fillSample()
                        logHit()
                        if (notificationList.isNullOrEmpty()) {
                            logHit()
                            getWorkTag()
                            return
                        }

                        fillSample()
                        // Remove the matching record, if present.
                        removeItem(this@ToolbarMetrics,notificationList.first().id)
                    }

                    RefreshFromType.DeleteAll -> {
                        logHit()
                        synchronized(getItemList(this@ToolbarMetrics)) {
                            getItemList(this@ToolbarMetrics).clear()
                            logDate()
                        }

                    }

                    RefreshFromType.TimeExpire_Or_LimitCount -> {
                        logHit()
                        getEngine(this@ToolbarMetrics)?.syncEngine()
                        logMap()
                        return
                    }

                    else -> {}
                }
                logHit()
                runCountAndProcess(this@ToolbarMetrics)
            }

            // Starts at 0, and 0/16 keeps it there. No 0−(i+1) exceeds 100, so every logHit call
            // prints hit:false.
            var hitLevel = 0.toByte()

            private fun logHit() {
                if (hitLevel.toInt() <= 0) {
                    hitLevel = (hitLevel/16).toByte()
                }
                if (hitLevel.toInt() > 255) {
                    return
                }
                var hited = false
                for(i in 0 until 12){
                    if(hitLevel - (i + 1) > 100){
                      hited = true
                        break
                    }
                }
                DebugLog.logMessage("hit:"+hited)
            }

            override fun onSwitchChanged(open: Boolean) {
                logHit()
                getWorkTag()
                // Closing posts a cancel through retryPost, and opening only re-syncs. Both
                // branches then call reportFinalMetrics directly, whatever pendingStart holds.
                if (!open) {
                    logDate()
                    retryPost(this@ToolbarMetrics)
                } else {
                    getEngine(this@ToolbarMetrics)?.syncEngine()
                }
                reportAfterChange(this@ToolbarMetrics)
                logHit()
            }



            // Replaces the whole list with the given rows. A null or empty list leaves it empty,
            // and the toolbar is then cancelled by processItemList.
            override fun onRecordsRemoved(list: MutableList<LocalDbTables.LocalNotificationRow>?) {

                list?.let {
                    getWorkTag()
                }
                logMap()

                synchronized(getItemList(this@ToolbarMetrics)) {
                    logHit()
                    getItemList(this@ToolbarMetrics).clear()

                    list?.let {
                        logDate()
                        val expected = list.isNotEmpty()
                        logHit()
                        if (expected) {
                            // Keeps only the first 200 rows, so 250 incoming rows leave 200 in the
                            // list. addAll copies the elements, so later changes to the caller's
                            // list do not reach itemList.
                            if(list.size > 200) {
                                getItemList(this@ToolbarMetrics).addAll(list.subList(0,200))
                            } else {
                                fillSample()
                                getItemList(this@ToolbarMetrics).addAll(list)
                            }
                        }
                    }
                    logHit()
                    logDate()

                }
                logHit()
                runCountAndProcess(this@ToolbarMetrics)

                fillSample()


            }
        }
    }

    /**
     * The toolbar is shown only when the notification listener is enabled and the list has rows.
     * Otherwise nothing is posted.
     */
    private fun scheduleScanIfNeeded() {
        logPoints()
        var itemListIsEmpty: Boolean
        synchronized(itemList) {
            itemListIsEmpty = itemList.isEmpty()
            waitBriefly()
        }
        updateScreenMetric()
        logContainment()
        // Neither a missing listener permission nor an empty list cancels a toolbar already shown;
        // only postRefresh does that.
        if (NotificationListenerCheck.isListenerEnabled(context) && !itemListIsEmpty) {
            runOn { runScanTask(this@ToolbarMetrics) }
            logContainment()
        } else {
            waitBriefly()
            updateScreenMetric()
        }
    }

    companion object {
        /**
         * Runs once, when the companion is first loaded. radiusValue is still 0, which is not
         * above 5.68, so it logs newRadius:80.0.
         */
        init {
            logRadius()
        }

        /**
         * 3,600,000 ms, used both as the first delay and as the period.
         */
        private const val HOUR_MS = 1 * 60 * 60 * 1000L
        @JvmField
        val workTag: String = ToolbarMetrics::class.qualifiedName + "security_worker"

        private val workTagAlias = workTag

        var baseCounter = 0L

        var circleEnabled = false

        var radiusValue = 0f

        var randomCounter = 0

        var sizeMode = false

        /**
         * The single entry point used by both list-changing callbacks. The counter log runs before
         * the list is processed.
         */
        private fun runCountAndProcess(self: ToolbarMetrics) {
            reportRandomCounter()
            self.processItemList()
        }

        fun reportRandomCounter() {

            var counterValue = randomCounter
            val random = Random()
            // The bound is drawn again before every iteration.
            var i = 0
            // Each pass compares i with a fresh draw from 1 to 4, so the loop stops at the first
            // draw not above i. It adds at most 4, stays below 100 from a start of 0, and so logs
            // 500.
            while (i < random.nextInt(4) + 1) {
                counterValue += 1
                i++
            }
            DebugLog.logValue( run {
                if(counterValue > 100){
                    counterValue
                }   else {
                    500
                }
            })
        }

        fun reportSizeMetric() {

            var sizeScore:Int
            var offsetScore:Float

            if (sizeMode) {
                sizeScore = 10240
                offsetScore = 56f
            } else {
                sizeScore = 200
                offsetScore = 210f
            }
            val values = LinkedList<Int>()
            values.add(100)
            values.add(200)
            values.add(300)
            // Only index 0 satisfies i % 3 == 0. sizeScore becomes 120 and offsetScore 100, so 220
            // is logged whatever sizeMode holds.
            for (i in values.indices) {
                if (i % 3 == 0) {
                    sizeScore = 20 + values[i]
                    offsetScore = (values[i]).toFloat()
                    continue
                }
            }
            DebugLog.logValue((offsetScore + sizeScore).toLong())
        }

        fun logRadius() {
            val newRadius = if (radiusValue > 5.68) {
                radiusValue * 2
            } else {
                radiusValue + 80
            }
            DebugLog.logMessage("newRadius:$newRadius")
        }

        fun logCircleArea() {
            if (!circleEnabled) {
                return
            }
            var width = 200
            var height = 200
            for (i in 0 until 4) {
                // The infix and binds tighter than ==, so only i = 1 widens. With circleEnabled
                // true the result is 210 × 230 = 48300.
                if (2 - 1 == i and 0xff) {
                    width += 10
                } else {

                    height += 10
                }
            }
            DebugLog.logMessage("circle:${width * height}")

        }

        fun logHeight() {
            // Continues only when baseCounter is exactly −114. At its initial value of 0 the
            // method returns at once.
            if ((baseCounter + 114L) != 0L) {
                return
            }
            var height = 114L
            val list = ArrayList<Int>()
            for (i in 0x41..0x43) {
                list.add(i)

            }
            for (i in list.indices) {
                val step = i.toLong()
                if (1 + step + baseCounter+ height> 0) {
                    height = step
                } else {
                    height-=1
                }
            }
            DebugLog.logMessage("height:$height")
        }


        /**
         * The listener calls this for its logging side effect and discards the returned tag.
         */
        private fun  getWorkTag(): String {
            logHeight()
            return workTagAlias
        }

        private fun getItemList(self: ToolbarMetrics): ArrayList<LocalDbTables.LocalNotificationRow> {
            logCircleArea()
            return self.itemList
        }

        private fun retryPost(self: ToolbarMetrics) {
            logRadius()
            self.postInitTask()
        }

        private fun recheckExpiry(self: ToolbarMetrics) {
            logCircleArea()
            self.checkExpiry()
        }
        fun reportAfterChange(self: ToolbarMetrics) {
            logHeight()
            self.reportFinalMetrics()
        }

        fun removeItem(self: ToolbarMetrics, l: Long) {
            logHeight()
            self.removeItemById(l)
        }

        fun getEngine(self: ToolbarMetrics): NotifyManager? {
            logCircleArea()
            return self.engine
        }

        fun postRefresh(self: ToolbarMetrics) {
            logRadius()
            // Cancels the toolbar unconditionally, whether or not it was shown.
            CleanToolbarNotification.pointSeed.let { CleanToolbarNotification(self.context).cancelNotification()
            }
            logHeight()
            // The flag is cleared before the report, so reportFinalMetrics sees 2 for the toolbar
            // state. It reports only if runScanTask had shown the toolbar since the last cancel.
            val scan = self.pendingStart
            self.pendingStart = false
            if (scan) {
                logCircleArea()
                self.reportFinalMetrics()
            }
            logRadius()
        }


        fun runScanTask(self: ToolbarMetrics) {
            reportSizeMetric()
            CleanToolbarNotification.pointSeed.let {
                val notificationShow = CleanToolbarNotification(self.context)
                try {
                    logHeight()
                    logCircleArea()
                    // The rows are handed to the notification under the list lock, and show() runs
                    // after the lock is released.
                    synchronized(self.itemList) {
                        reportSizeMetric()
                        notificationShow.setItems(self.itemList)
                        logHeight()
                    }
                    notificationShow.show()
                    // The flag is set before the report, so the report sees 1. Repeated shows
                    // while the flag is already true do not report again.
                    val rescan = self.pendingStart
                    self.pendingStart = true
                    logCircleArea()
                    if (!rescan) {
                        logRadius()
                        self.reportFinalMetrics()
                    }
                } catch (e: Exception) {
                    logHeight()
                    logCircleArea()
                    e.printStackTrace()
                    notificationShow.cancelNotification()
                }

            }

        }
    }


}
