/*
 * Receives broadcasts that carry the clean-event action and are limited to this app's package,
 * reads the "--event_name" extra, and passes each event on to the listeners added through
 * addListener or to the single record-open listener. The send methods build the matching intents,
 * with extras for the event name, package name, switch flag, serialized record, RefreshFromType
 * ordinal and process id, so every process of the app that runs this receiver sees them. onReceive
 * hands each intent to a one-thread executor, so events are handled off the main thread and in
 * arrival order. Before each dispatch the listener set is copied under its lock. registerClean has
 * to be called before any broadcast can arrive. The remaining helper methods only change numeric
 * fields and write to Logger2.
 */
package app.renviria

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType
import com.velrinia.core.db.local.LocalDbTables.AppItem
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow
import app.log.Logger2
import java.util.Random
import java.util.Vector
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Relays notification-clean events between the app's processes through broadcasts
 * and dispatches them to the registered listeners.
 */
class GalreRaReceiver(val mContext: Context, val mNotifyMgrEngine: NotifyManager) :
    BroadcastReceiver() {
    /**
     * Within this class, the fields from here through countMap are read and written only by the
     * logging helpers, and none of them affects which events are dispatched.
     */
    var retryCount = 0
    var priority = 0
    var level: Byte = 0
    var debugPoints = false
    var randomSeed = 0
    var screenWidth = 0
    var counter = 0
    var deadlineMillis: Long = 0
    var countMap: MutableMap<Int, Int> = mutableMapOf()
    /**
     * Receives record_open events. It is separate from the listeners set, holds at most one
     * listener, and is read on the executor thread by handleRecordOpen.
     */
    @JvmField
    var recordOpenListener: RecordOpenListener? = null
    /**
     * Every access here is synchronized on the set itself. Because it is a set, adding the same
     * listener twice keeps one entry.
     */
    val listeners: HashSet<GalreRaListener> = HashSet()
    /**
     * The single thread runs received intents and openRecordAsync work one at a time, in
     * submission order.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Returns a copy made while holding the lock. Dispatch loops can then call listeners without
     * holding the lock, and a listener can add or remove itself inside its callback without
     * breaking the iteration.
     */
    fun copyListeners(): HashSet<GalreRaListener> {
        var copy: HashSet<GalreRaListener>
        refreshDeadline()
        rebuildCountMap()
        synchronized(listeners) {
            logHit()
            logContains()
            copy = HashSet<GalreRaListener>(listeners)
        }
        return copy
    }

    /**
     * Runs on the executor thread. The recognised event names are switch_changed,
     * app_switch_changed, record_changed, record_open and record_time_expire. Any other name falls
     * through every branch and has no effect.
     */
    fun handleCleanIntent(intent: Intent) {
        val action: String
        action = "com.velrinia.core.action.notification.clean.event"

        // An intent whose action is null does not equal the constant, so it is ignored.
        if (!TextUtils.equals(action, intent.action)) {
            return
        }
        rollRandomOffset()
        val eventName = intent.getStringExtra("--event_name")
        refreshDeadline()
        // TextUtils.isEmpty is true for both a missing extra (null) and "", and either one ends
        // handling.
        if (TextUtils.isEmpty(eventName)) {
            rebuildCountMap()
            return
        }
        logHit()
        if (eventName == "switch_changed") {
            logContains()
            // The engine reloads its switch state before listeners are notified, so every listener
            // gets the refreshed isSwitchOn value. The process id is not checked here, so the
            // sending process handles this event too.
            mNotifyMgrEngine.refreshSwitches()
            copyListeners().forEach { nCL ->
                nCL.onSwitchChanged(mNotifyMgrEngine.isSwitchOn())
            }
        } else {
            rollRandomOffset()
            if (eventName == "app_switch_changed") {
                val nMEngine = mNotifyMgrEngine
                refreshDeadline()
                rebuildCountMap()
                logHit()
                val appItem: AppItem? = nMEngine.findAppItem(
                    intent.getStringExtra("--package_name")
                )
                var result: Boolean
                logContains()
                if (appItem != null) {
                    adjustPriority()
                    // A missing "--switch" extra is read as false.
                    result = intent.getBooleanExtra("--switch", false)
                    // Listeners are notified only when the stored flag actually changes. The item
                    // is updated in place first, so it already holds the new value during
                    // callbacks. Example: stored true and extra false sets the item to false and
                    // notifies with false; stored true and extra true does nothing.
                    if (appItem.enabled != result) {
                        refreshDeadline()
                        appItem.enabled = result
                        rebuildCountMap()
                        copyListeners().forEach { nCL ->
                            logHit()
                            nCL.onAppSwitchChanged(appItem.packageName, result)
                        }
                    }
                }
                logContains()
                return
            } else if (eventName == "record_changed") {
                // A missing "--delete_from" extra gives ordinal 0.
                val refreshType: RefreshFromType = RefreshFromType.fromOrdinal(
                    intent.getIntExtra(
                        "--delete_from",
                        0
                    )
                )
                // The list holds at most one record. sendDeleteAllBroadcast adds no record data,
                // and whenever fromDataString returns null the listeners receive an empty list
                // along with the refresh type.
                val recordItems: MutableList<LocalNotificationRow?> = mutableListOf()
                adjustPriority()
                val recordItem = LocalNotificationRow.fromDataString(
                    intent.getStringExtra("--record_data")
                )
                recordItem?.let {
                    recordItems.add(it)
                }
                copyListeners().forEach { nCL ->
                    refreshDeadline()
                    nCL.onRecordChanged(refreshType, recordItems)
                }
                rebuildCountMap()
                return
            } else if (eventName == "record_open") {
                // record_open goes only to the record-open listener. A process that has no such
                // listener drops the event.
                val nCL = recordOpenListener
                logHit()
                var recordItem2: LocalNotificationRow?
                if (nCL != null) {
                    recordItem2 = LocalNotificationRow.fromDataString(
                        intent.getStringExtra("--record_data")
                    )
                    logPointCoordinates()
                    if (recordItem2 != null) {
                        logScreenWidth()
                        nCL.onRecordOpened(recordItem2)
                    }
                }
                noOp()
                return
            }
            if (eventName == "record_time_expire") {
                // Expiry events sent by this process itself are ignored.
                val otherProcessId: Int
                // A missing id defaults to 0 and is skipped as well. Only an expiry sent by a
                // different process reaches listeners, and they get TimeExpire_Or_LimitCount with
                // an empty list.
                otherProcessId = intent.getIntExtra("--process_id", 0)
                rebuildCountMap()
                if (otherProcessId != 0) {
                    if (otherProcessId != Process.myPid()) {
                        copyListeners().forEach { nCL: GalreRaListener ->
                            logHit()
                            val refreshType = RefreshFromType.TimeExpire_Or_LimitCount
                            logContains()
                            adjustPriority()
                            nCL.onRecordChanged(refreshType, mutableListOf())
                        }
                    }
                }
            }
        }
    }

    /**
     * A nonzero counter is incremented first. Below 100 it is set to 50, and the post-decrement
     * loop passes for 50, 49, 48, 47 and 46. At 100 or more it is set to 10 and passes for 10
     * through 6. Either way it logs 5 and leaves the counter at 44 or 4.
     */
    fun logCounter() {
        var counter: Int
        var steps: Int

        counter = this.counter
        if (counter != 0) {
            counter++
            this.counter = counter
        }
        steps = 0
        if (this.counter < 100) {
            this.counter = 50
            while (this.counter-- > 45) {
                steps++
            }
        } else {
            this.counter = 10
            while (this.counter-- > 5) {
                steps++
            }
        }
        Logger2.logValue(steps)
    }

    /**
     * Returns at once while retryCount is 0 or negative, which includes the default. Otherwise
     * retryCount becomes itself divided by 523, for example 1046 becomes 2. A quotient of 1 to 5
     * logs contain:true, and a quotient of 0 logs contain:false.
     */
    fun logContains() {
        var contain: Boolean
        var step: Int
        var step2: Int

        step2 = this.retryCount
        if (step2 shl 1 <= 0) {
            return
        }
        step2 = step2 / 523
        this.retryCount = step2
        if (step2 > 5) {
            return
        }
        contain = false
        step = 0
        while (step < this.retryCount) {
            if (step < 2) {
                contain = true
            }
            step++
        }
        Logger2.logMessage("contain:$contain")
    }

    /**
     * A non-positive level is divided by 16, so 0 stays 0 and -32 becomes -2. The first loop step
     * checks level - 1 > 100, so hit is true only for a level from 102 to 127, the top of the Byte
     * range. The default 0 logs hit:false.
     */
    fun logHit() {
        var hit: Boolean
        var step: Int
        if (this.level <= 0) {
            this.level = (this.level / 16).toByte()
        }
        if (this.level > 255) {
            return
        }
        hit = false
        step = 0
        while (step < 12) {
            if (this.level - (step + 1) > 100) {
                hit = true
                break
            }
            step++
        }

        Logger2.logMessage("hit:$hit")
    }

    /**
     * Does nothing unless debugPoints is set. For these positive values i % 1 is 0 and i % 10 is
     * below 10, so the point stays where it is and the method logs pt.x:500, pt.y:500.
     */
    fun logPointCoordinates() {
        var pt: Point
        var others: Vector<Int>
        if (!this.debugPoints) {
            return
        }
        pt = Point(500, 500)
        others = Vector<Int>()
        others.add(1)
        others.add(10)
        others.add(100)
        others.add(1000)
        others.add(10000)
        others.forEach { i ->
            if (i % 1 == 1) {
                pt.x++
                pt.y++
            } else if (i % 10 == 10) {
                pt.x--
                pt.y--
            }
        }

        Logger2.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    /**
     * The first call sets screenWidth to 200, and later calls set it to 100. Neither is above
     * 1200, so the loop leaves it at 12, it is then raised to 10000, and 10000 is logged.
     */
    fun logScreenWidth() {
        var pt: Point
        var stop: Int
        pt = Point(200, 100)
        if (this.screenWidth == 0) {
            this.screenWidth = pt.x
        } else {
            this.screenWidth = pt.y
        }
        if (this.screenWidth > 1200) {
            return
        }
        stop = 0
        while (stop < 3) {
            this.screenWidth = stop + 10
            stop++
        }
        if (this.screenWidth < 2000) {
            this.screenWidth = 10000
        }
        Logger2.logValue(this.screenWidth)
    }

    /**
     * Locks on the receiver instance and replaces the map with 0→0, 1→10, 2→20, 3→30. The running
     * sum reaches 60 whatever the HashMap order, never passes 100, and 60 is logged.
     */
    @Synchronized
    fun rebuildCountMap() {
        var count: Int
        count = 0
        countMap = HashMap()
        for (i in 0..3) {
            countMap[i] = i * 10
        }
        if (countMap.isEmpty()) {
            return
        }
        for (entry in countMap.entries) {
            count += entry.value
            if (count > 100) {
                break
            }
        }

        Logger2.logValue(count)
    }

    /**
     * With a real clock the deadline is far above 4096, so the method stores the time plus 1000 ms
     * and returns. The countdown runs only when the sum is 4096 or less.
     */
    fun refreshDeadline() {
        deadlineMillis = System.currentTimeMillis() + 1000
        if (deadlineMillis > 4096) {
            return
        }
        for (j in 5 downTo 1) {
            if (deadlineMillis == 0L) {
                break
            }
            deadlineMillis--
        }
    }

    /**
     * randomSeed is drawn from 10 to 29. At j=0 the check always passes and sets 0, and each later
     * j where j+1 divides the seed overwrites it with seed*j. Example: seed 12 gives 0, then 12,
     * 24 and 36, so 36 is logged. Seed 11 passes only at j=0, and its 0 is replaced by 100.
     */
    fun rollRandomOffset() {
        var mult: Int
        var maxScore: Int
        randomSeed = Random().nextInt(20) + 10
        mult = 0
        maxScore = 0
        for ((index, j) in (0..4).withIndex()) {
            if (randomSeed % (j + 1) == 0) {
                mult = randomSeed * j
                maxScore = mult
            }
        }
        if (maxScore <= 0) {
            maxScore = 100
        }
        Logger2.logValue(maxScore)
    }

    /**
     * Starting from 0, priority becomes 100, then 102, and rises by 2 on each later call. The loop
     * compares against 1 and 2 only, which no priority of 22 or more matches, so nothing is
     * logged.
     */
    fun adjustPriority() {
        if (priority <= 0) {
            priority += 100
        }
        val i = priority;
        if (i >= 20) {
            priority = i + 2;
            for ((index, j) in (0..1).withIndex()) {
                if ((j * j) + 1 == priority) {
                    val boosted = priority + 500;
                    Logger2.logValue(boosted);
                }
            }
        }
    }

    /**
     * The dispatch methods notify this process's listeners directly on the caller's thread, with
     * no broadcast.
     */
    fun dispatchCleanAppSwitchItems(notificationCleanAppSwitchItemList: List<AppItem>) {
        rebuildCountMap()
        copyListeners().forEach { nCL: GalreRaListener ->
            nCL.onAppSwitchItemsCleaned(notificationCleanAppSwitchItemList)
        }
        logHit()
    }

    fun dispatchRecordList(notifyRecordBeanList: List<LocalNotificationRow?>) {
        logContains()
        copyListeners().forEach { nCL: GalreRaListener ->
            nCL.onRecordsRemoved(notifyRecordBeanList)
        }
        logScreenWidth()
    }


    fun dispatchSwitchItemChanged(switchItem: AppItem) {
        logHit()
        copyListeners().forEach { nCL: GalreRaListener ->
            logContains()
            nCL.onSwitchItemChanged(switchItem)
        }
    }

    fun dispatchSwitchItemRemoved(switchItem: AppItem) {
        noOp()
        copyListeners().forEach { nCL: GalreRaListener ->
            nCL.onSwitchItemRemoved(switchItem)
        }
        rebuildCountMap()
    }

    /**
     * setPackage limits delivery to receivers inside this app, and a receiver registered in the
     * sending process gets the broadcast too. The receiving side notifies only when its own
     * AppItem differs.
     */
    fun sendAppSwitchChangedBroadcast(packageName: String?, enabled: Boolean) {
        val intent: Intent
        intent = Intent()
        noOp()
        intent.action = "com.velrinia.core.action.notification.clean.event"
        rebuildCountMap()
        intent.putExtra("--event_name", "app_switch_changed")
        logHit()
        intent.putExtra("--package_name", packageName)
        intent.putExtra("--switch", enabled)
        logPointCoordinates()
        intent.setPackage(mContext.packageName)
        mContext.sendBroadcast(intent)
    }

    /**
     * No record data is attached, so receivers pass DeleteAll with an empty list.
     */
    fun sendDeleteAllBroadcast() {
        val intent: Intent = Intent()
        intent.action = "com.velrinia.core.action.notification.clean.event"
        logCounter()
        intent.putExtra("--event_name", "record_changed")
        refreshDeadline()
        intent.putExtra("--delete_from", RefreshFromType.DeleteAll.ordinal)
        intent.setPackage(mContext.packageName)
        mContext.sendBroadcast(intent)
        rebuildCountMap()
    }

    fun sendRecordBlockedBroadcast(recordItem: LocalNotificationRow) {
        val intent: Intent

        logHit()
        intent = Intent()
        logContains()
        intent.action = "com.velrinia.core.action.notification.clean.event"
        intent.putExtra("--event_name", "record_changed")
        logCounter()
        intent.putExtra("--record_data", recordItem.toDataString())
        refreshDeadline()
        intent.putExtra("--delete_from", RefreshFromType.BlockOne.ordinal)
        intent.setPackage(this.mContext.packageName)
        this.mContext.sendBroadcast(intent)
    }


    fun sendRecordChangedBroadcast(recordItem: LocalNotificationRow) {
        val intent: Intent
        intent = Intent()
        rebuildCountMap()
        intent.action = "com.velrinia.core.action.notification.clean.event"
        logHit()
        intent.putExtra("--record_data", recordItem.toDataString())
        logPointCoordinates()
        intent.putExtra("--event_name", "record_changed")
        intent.putExtra("--delete_from", RefreshFromType.Delete.ordinal)
        intent.setPackage(mContext.packageName)
        mContext.sendBroadcast(intent)
        logScreenWidth()
    }

    /**
     * A process id is attached, but the switch_changed branch never reads it.
     */
    fun sendSwitchChangedBroadcast() {
        val intent: Intent
        intent = Intent()
        logHit()
        intent.action = "com.velrinia.core.action.notification.clean.event"
        logPointCoordinates()
        intent.putExtra("--event_name", "switch_changed")
        intent.putExtra("--process_id", Process.myPid())
        logScreenWidth()
        intent.setPackage(mContext.packageName)
        mContext.sendBroadcast(intent)
    }

    /**
     * The process id lets the sending process skip its own expiry event.
     */
    fun sendTimeExpireBroadcast() {
        val intent: Intent
        logScreenWidth()
        intent = Intent()
        noOp()
        intent.action = "com.velrinia.core.action.notification.clean.event"
        intent.putExtra("--event_name", "record_time_expire")
        intent.putExtra("--process_id", Process.myPid())
        intent.setPackage(mContext.packageName)
        mContext.sendBroadcast(intent)
        rebuildCountMap()
    }

    /**
     * Passing null clears the listener, after which handleRecordOpen falls back to broadcasting.
     */
    fun setRecordOpenListener(listener: RecordOpenListener?) {
        logHit()
        recordOpenListener = listener
    }

    /**
     * A null listener is ignored.
     */
    fun addListener(listener: GalreRaListener?) {
        if (listener != null) {
            rebuildCountMap()
            synchronized(listeners) {
                logHit()
                listeners.add(listener)
                logPointCoordinates()
            }
            rollRandomOffset()
            return
        }
        refreshDeadline()
    }

    /**
     * The intent is handled on the executor, so onReceive returns immediately and events are
     * processed one at a time.
     */
    override fun onReceive(context: Context, intent: Intent) {
        logCounter()
        executor.execute {
            logCircleArea()

            handleCleanIntent(intent)
        }
        noOp()
    }

    fun removeListener(listener: GalreRaListener?) {
        if (listener != null) {
            refreshDeadline()
            synchronized(listeners) {
                rebuildCountMap()
                listeners.remove(listener)
                logHit()
            }
            logPointCoordinates()
            return
        }

    }

    /**
     * A null record does nothing. Otherwise the record is handled on the executor thread.
     */
    fun openRecordAsync(recordItem: LocalNotificationRow?) {
        logPointCoordinates()
        recordItem?.let {
            executor.execute { handleRecordOpen(this, it) }
            return
        }
        logCounter()
    }

    /**
     * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, which limits it
     * to broadcasts from this app. Older versions register it without a flag.
     */
    fun registerClean() {
        val filter: IntentFilter
        noOp()
        filter = IntentFilter()
        rebuildCountMap()
        filter.addAction("com.velrinia.core.action.notification.clean.event")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this@GalreRaReceiver,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            mContext.registerReceiver(this@GalreRaReceiver,
                filter
            )
        }
    }

    fun noOp() {}

    companion object {
        @JvmField
        var debugEnabled: Boolean = false

        /**
         * Returns unless debugEnabled is set. At i=1 y gains 10 and the other three steps add 10
         * to x each, giving x=230 and y=210, so circle:48300 is logged.
         */
        @JvmStatic
        fun logCircleArea() {
            var y: Int
            if (!debugEnabled) return
            y = 200
            var x: Int = 200
            for (i in 0 until 4) {
                if ((i and 0xFF) == 1) {
                    y += 10
                } else {
                    x += 10
                }
            }
            Logger2.logMessage("circle:${x * y}")
        }

        // Hands the record to the local open listener, or asks the other processes to open it.
        private fun handleRecordOpen(
            owner: GalreRaReceiver,
            recordItem: LocalNotificationRow
        ) {
            val openListener: RecordOpenListener?
            val intent: Intent
            logCircleArea()
            // The listener is read when the task runs, not when it was queued. When none is set,
            // the record_open broadcast goes to every process, and this process's own receiver
            // drops it because it has no listener.
            openListener = owner.recordOpenListener
            if (openListener != null) {
                logCircleArea()
                openListener.onRecordOpened(recordItem);
                return
            }
            logCircleArea()
            intent = Intent()
            intent.action = "com.velrinia.core.action.notification.clean.event"
            logCircleArea()
            intent.putExtra("--event_name", "record_open")
            intent.putExtra("--record_data", recordItem.toDataString())
            intent.setPackage(owner.mContext.packageName)
            owner.mContext.sendBroadcast(intent)
            logCircleArea()
        }

    }
}
