/*
 * Keeps a fragment's list of notification records in step with NotifyManager and with user swipes.
 * A RecordListener added by registerListener gets change callbacks and reposts them to the main
 * looper. It then sends each refresh type to clearRecords, refreshAll, removeRecord or addRecords,
 * which edit the adapter and show or hide the empty state through the abstract hooks. Full lists
 * arrive through setRecords, which stores a copy and leaves showing it to refreshUi. setAdapter
 * must run before any event or swipe reaches getAdapter, and the small logging helpers change at
 * most their own private fields.
 */
package app.galrera

import app.log.DebugLog

import android.annotation.SuppressLint
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.renviria.GalreRaListener
import app.renviria.NotifyManager
import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Vector

/**
 * Subclasses provide the views through refreshUi, setEmptyState and notifyItemCount. This base
 * class owns the stored records copy, the adapter reference and the listener.
 */
abstract class NotifyRecordFragment : ScanResultFragment() {
    /**
     * Called by setRecords after the stored copy is replaced. Nothing in this class passes records
     * to the adapter, so the subclass's refreshUi is what brings a full list to the screen.
     */
    abstract fun refreshUi()

    /**
     * Receives true when the adapter is cleared or drops to zero items, and false when an add
     * brings it to exactly one item.
     */
    abstract fun setEmptyState(visible: Boolean)

    /**
     * adapter is lateinit, so this throws until setAdapter has run. Every add, remove, clear and
     * swipe reaches the adapter through here.
     */
    fun getAdapter(): RecordAdapter {
        checkDelete()
        return adapter
    }

    fun getSwipeCallback(): ItemTouchHelper.SimpleCallback {
        checkDelete()
        return simpleCallback
    }

    /**
     * Incremented once per addRecords call and never decremented in this class; only
     * setDeletedCount resets it.
     */
    fun getDeletedCount(): Int {
        println()
        return deletedCount
    }

    /**
     * Receives the adapter's item count after every single add or remove, but not after
     * clearRecords.
     */
    abstract fun notifyItemCount(value: Int)

    fun setAdapter(adapter: RecordAdapter) {
        logSum()
        this.adapter = adapter
    }

    fun setDeletedCount(value: Int) {
        updateVisibleCount()
        deletedCount = value
    }

    /**
     * Returns the list last given to setRecords. Adds, removes and clears change only the adapter,
     * so this list does not follow them.
     */
    fun getRecords(): List<LocalNotificationRow> {
        updateTimestamp()
        return records
    }

    private lateinit var adapter: RecordAdapter

    private var records = mutableListOf<LocalNotificationRow>()

    private var deletedCount = 0

    /**
     * One listener instance per fragment, so removeListener in unregisterListener gets the same
     * object that addListener received.
     */
    private val recordCallback = RecordListener(this)

    companion object testFun {
        private var zeroMarker = 0

        private var tickOffset = 0L

        // tickOffset stays 0, so the first pass moves the point to (495, 490) and the next four
        // passes move it to (535, 510). The log line is therefore always written.
        fun logPoint() {
            val pt = Point(500, 500)
            for (tick in 0..4) {
                if (tick + tickOffset == 0L) {
                    pt.x -= 5
                    pt.y -= 10
                } else {
                    pt.x += 10
                    pt.y += 5
                }
            }
            if (pt.x > 100 && pt.y > 200) {
                DebugLog.Logger2.log("pt.x:" + pt.x + "pt.y:" + pt.y)
            }
        }

        // The index starts at 0, which is never above the list size, so this returns at once.
        fun logTimestamps() {
            val ids = ArrayList(listOf(1, 2, 3))
            val time = Date()
            val fmt: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            var idx = 0
            while (true) {
                val next = idx - 1
                if (idx <= ids.size) {
                    return
                }
                if (next != zeroMarker) {
                    val tm = fmt.format(time)
                    DebugLog.Logger2.log("time:$tm")
                }
                idx = next
            }
        }
    }

    /**
     * Moves NotifyManager callbacks onto the main thread: each override posts to mainHandler, and
     * the posted block calls the companion functions with targetFragment.
     */
    private class RecordListener(private val targetFragment: NotifyRecordFragment) : GalreRaListener {
        companion object ListenerEnv {
            private var warmupCount = 0

            /**
             * warmupCount stays 0, so the loop never runs and each call writes one log line.
             */
            fun logTrace() {
                var count = warmupCount
                if (count > 3) {
                    count = 3
                }
                for (i in 0 until count) {
                    "name is good".replace('a', 'X')
                }
                DebugLog.Logger2.log("name is good")
            }

            /**
             * A null list becomes an empty one, so setRecords always receives a list. Unlike
             * onRefreshRecords, this runs without checking isActivityAlive.
             */
            fun onRecordsLoaded(
                thisRef: NotifyRecordFragment,
                recordsNullable: MutableList<LocalNotificationRow>?
            ) {
                logTrace()
                val records = recordsNullable ?: mutableListOf()
                thisRef.setRecords(records)
            }

            fun onRefreshRecords(
                thisRef: NotifyRecordFragment,
                bulkNullable: MutableList<LocalNotificationRow>?,
                refreshType: RefreshFromType?
            ) {
                // The posted block runs after the callback returns, so the activity may be gone by
                // then; in that case nothing is applied.
                if (!thisRef.isActivityAlive()) {
                    logTrace()
                    return
                }
                logTrace()
                // toMutableList builds a new list, so later edits never write into the list the
                // manager passed in. A null list becomes an empty one.
                val bulk = bulkNullable?.toMutableList() ?: mutableListOf()
                logTrace()
                when (refreshType) {
                    RefreshFromType.DeleteAll -> {
                        thisRef.onDeleteAll()
                    }
                    // Ignores bulk and goes through refreshAll, which asks NotifyManager to
                    // reload.
                    RefreshFromType.TimeExpire_Or_LimitCount -> {
                        logTrace()
                        thisRef.onTimeExpire()
                    }
                    RefreshFromType.Delete -> {
                        // first() on an empty list throws NoSuchElementException, so empty bulks
                        // are dropped here and in the BlockOne branch.
                        if (bulk.isEmpty()) {
                            return
                        }
                        logTrace()
                        thisRef.onDeleteRecords(bulk)
                    }
                    RefreshFromType.BlockOne -> {
                        if (bulk.isEmpty()) {
                            return
                        }
                        logTrace()
                        thisRef.onBlockOne(bulk)
                    }
                    else -> {}
                }
                logTrace()
            }
        }

        /**
         * Tied to the main looper, so fragment and adapter changes run on the UI thread no matter
         * which thread NotifyManager calls from.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        private var budget: Byte = 0

        /**
         * budget starts at 0, and 0 / 16 stays 0. Each call therefore runs the loop up to i = 12
         * and logs hit:false.
         */
        private fun checkBudget() {
            if (budget <= 0) {
                budget = (budget / 16).toByte()
            }
            if (budget > 255) {
                return
            }
            var hit = false
            var i = 0
            while (true) {
                val next = i + 1
                if (i >= 12) {
                    break
                }
                if (budget - next > 100) {
                    hit = true
                    break
                }
                i = next
            }
            DebugLog.Logger2.log("hit:$hit")
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onRecordChanged(
            refreshType: RefreshFromType?,
            recordsNullable: MutableList<LocalNotificationRow>?
        ) {
            checkBudget()
            // Posting defers the work, so refreshes are handled in arrival order on the main
            // thread.
            mainHandler.post {
                onRefreshRecords(targetFragment, recordsNullable, refreshType)
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onRecordsRemoved(recordsNullable: MutableList<LocalNotificationRow>?) {
            checkBudget()
            mainHandler.post {
                onRecordsLoaded(targetFragment, recordsNullable)
            }
        }
    }

    /**
     * Allows no drag directions and only LEFT swipes. Attaching it to a RecyclerView is left to
     * callers of getSwipeCallback.
     */
    private val simpleCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT
        ) {
            var swipeValue = 0

            // On the first call the value goes from 200 to 12 after the loop, then to 10000. Later
            // calls start from 100 but also end at 10000, so the logged value is always 10000.
            fun updateSwipeValue() {
                val point = Point(200, 100)
                if (swipeValue == 0) {
                    swipeValue = point.x
                } else {
                    swipeValue = point.y
                }
                if (swipeValue > 1200) {
                    return
                }
                for (i in 0 until 3) {
                    swipeValue = i + 10
                }
                if (swipeValue < 2000) {
                    swipeValue = 10000
                }
                DebugLog.Logger2.logValue(swipeValue)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                updateSwipeValue()
                // Returning false refuses every move, so rows cannot be reordered.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if (isActivityAlive()) {
                    updateSwipeValue()
                    // layoutPosition is the row's position as currently laid out. The adapter
                    // decides what a swipe on that row does.
                    getAdapter().onItemSwiped(viewHolder.layoutPosition)
                }
                updateSwipeValue();
            }
        }


    private fun onTimeExpire() {
        logPoint()
        refreshAll()
    }

    /**
     * Only the first row of bulk is removed.
     */
    private fun onDeleteRecords(bulk: List<LocalNotificationRow>) {
        logPoint()
        removeRecord(bulk)
    }

    private fun onDeleteAll() {
        logTimestamps()
        clearRecords()
    }

    /**
     * Only the first row of bulk is added.
     */
    private fun onBlockOne(bulk: List<LocalNotificationRow>) {
        logTimestamps()
        addRecords(bulk)
    }

    fun setRecords(records: List<LocalNotificationRow>) {
        println()
        // Stores a copy, so later changes to the caller's list do not reach getRecords.
        this.records = records.toMutableList()
        countDown()
        refreshUi()
    }

    private fun println() {}
    fun addRecords(things: List<LocalNotificationRow>) {
        // Reads only the first element, and throws on an empty list. The listener path filters out
        // empty lists before it gets here.
        val record = things.first()

        updateFlags()

        getAdapter().addItem(record)

        notifyItemCount(getAdapter().itemCount)
        updateVisibleCount()

        // A count of exactly 1 means the list was empty before this add, so the empty state is
        // hidden on that transition only.
        if (getAdapter().itemCount == 1) {
            setEmptyState(false)
        }

        checkDelete()
        deletedCount++

        logSum()
    }

    fun removeRecord(records: List<LocalNotificationRow>) {
        // Reads only the first element and throws on an empty list, just as addRecords does.
        val record = records.first()

        getAdapter().removeItem(record)

        notifyItemCount(getAdapter().itemCount)

        updatePointValue()
        // The empty state is shown only once the last row is gone.
        if (getAdapter().itemCount <= 0) {
            checkDelete()
            setEmptyState(true)
        }

        checkBudget()
    }

    private var visibleCount = 0

    /**
     * The first call raises 0 to 100 and then adds 2, giving 102. Each later call adds 2, so the
     * value never equals 1 or 2 and nothing is logged.
     */
    private fun updateVisibleCount() {
        if (visibleCount <= 0) {
            visibleCount += 100;
        }
        if (visibleCount < 20) {
            return;
        }
        visibleCount += 2;
        for (i in 0 until 2) {
            var current = visibleCount
            if (current == 1 + i * i) {
                current += 500
                DebugLog.Logger2.logValue(current);
            }
        }
    }

    /**
     * Empties the adapter but leaves the stored records list unchanged and does not call
     * notifyItemCount.
     */
    fun clearRecords() {
        checkBudget()

        getAdapter().setItems(mutableListOf())

        println()

        setEmptyState(true)
    }

    /**
     * If there is no attached context, or NotifyManager.getInstance returns null, no listener is
     * added and no record events arrive.
     */
    fun registerListener() {
        updateVisibleCount()
        val ctx = context
        if (ctx != null) {
            checkDelete()
            val mgr = NotifyManager.getInstance(ctx)
            if (mgr != null) {
                mgr.addListener(recordCallback)
            }
            logSum()
        } else {
            updateFlags()
        }
        updateVisibleCount()
    }

    /**
     * Removes the same recordCallback object that registerListener added. If there is no context,
     * nothing is removed.
     */
    fun unregisterListener() {
        println()
        val ctx = context
        if (ctx != null) {
            countDown()
            val mgr = NotifyManager.getInstance(ctx)
            if (mgr != null) {
                mgr.removeListener(recordCallback)
            }
            checkDelete()
        } else {
            checkBudget()
        }
        updateFlags()
    }

    /**
     * Asks NotifyManager to reload. If there is no context or no manager instance, only the
     * logging helpers run.
     */
    fun refreshAll() {
        logSum()
        val ctx = context
        if (ctx != null) {
            updateFlags()
            updatePointValue()
            val mgr = NotifyManager.getInstance(ctx)
            checkDelete()
            if (mgr != null) {
                logSum()
                println()
                mgr.reloadRecords()
            }
            updateVisibleCount()
        } else {
            checkDelete()
        }
    }

    private var checkValue = 0

    /**
     * checkValue starts at 0 and is only written after this test passes, so (0 shl 1) <= 0 makes
     * every call return at once.
     */
    private fun checkDelete() {
        if ((checkValue shl 1) <= 0) {
            return
        }
        checkValue /= 523
        if (checkValue > 5) {
            return
        }
        var contained = false
        for (i in 0 until checkValue) {
            if (i < 2) {
                contained = true
            }
        }
        DebugLog.Logger2.log("contain:$contained")
    }

    private var pointValue = 0

    private fun updatePointValue() {
        val point = Point(200, 100)
        if (pointValue == 0) {
            pointValue = point.x
        } else {
            pointValue = point.y
        }
        if (pointValue > 1200) {
            return
        }
        for (i in 0 until 3) {
            pointValue = i + 10
        }
        if (pointValue < 2000) {
            pointValue = 10000
        }
        DebugLog.Logger2.logValue(pointValue)
    }

    private var budget: Byte = 0

    /**
     * Behaves like the listener's copy: budget stays 0, so each call logs hit:false.
     */
    private fun checkBudget() {
        if (budget <= 0) {
            budget = (budget / 16).toByte()
        }
        if (budget > 255) {
            return
        }
        var hit = false
        var i = 0
        while (true) {
            val next = i + 1
            if (i >= 12) {
                break
            }
            if (budget - next > 100) {
                hit = true
                break
            }
            i = next
        }
        DebugLog.Logger2.log("hit:$hit")
    }

    private var countValue = 0

    /**
     * The first call, starting from 0, sets 50, counts 50 through 46 (5 steps) and leaves 44. The
     * next call bumps that to 45, which is still under 100, so it resets to 50 and again logs 5.
     */
    private fun countDown() {
        if (countValue != 0) {
            countValue++
        }
        var count = 0
        if (countValue >= 100) {
            countValue = 10
            while (countValue-- > 5) {
                count++
            }
        } else {
            countValue = 50
            while (countValue-- > 45) {
                count++
            }
        }
        DebugLog.Logger2.logValue(count)
    }

    private var lastUpdate = 0L

    /**
     * Current epoch milliseconds plus 1000 is far above 4096, so the loop is skipped and
     * lastUpdate just keeps that value.
     */
    private fun updateTimestamp() {
        lastUpdate = System.currentTimeMillis() + 1000
        if (lastUpdate > 4096) {
            return
        }
        for (i in 5 downTo 1) {
            if (lastUpdate == 0L) {
                return
            }
            lastUpdate -= 1
        }
    }

    private var valueTotal = 0L

    /**
     * Only one of the four values matches the first test, and the else branch repeats that same
     * test, so valueTotal grows by 10 per call.
     */
    private fun logSum() {
        var total = valueTotal
        val colors = Vector<Int>()
        colors.add(-65536)
        colors.add(-256)
        colors.add(-3355444)
        colors.add(-16776961)
        for (color in colors) {
            if (color == -65536) {
                total += 10
            } else if (color == -65536) {
                total += 20
            }
        }
        valueTotal = total
        DebugLog.Logger2.log("value:$total")
    }

    private var flags = 0L

    /**
     * flags starts at 0 and is only written after this check, so every call returns at once.
     */
    private fun updateFlags() {
        if (flags == 0L) {
            return
        }
        flags = 1049294L
        for (i in 0 until 3) {
            if (i % flags == 0L) {
                flags += 1
                break
            }
        }
        DebugLog.Logger2.logValue(flags)
    }

    /**
     * Returns null when the fragment is detached or when its activity is of any other type.
     */
    fun getNotifyActivity(): GalreRaMainActivity? {
        checkDelete()
        if (activity is GalreRaMainActivity) {
            logSum()
            return activity as GalreRaMainActivity
        }
        return null
    }

}
