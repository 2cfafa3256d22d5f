/*
 * Drives the trash-clean screen: it binds the scan result adapter to the expandable list, wires
 * the optimize button and click-to-toggle on groups, and starts cleaning either from a button
 * press or automatically about 2.4 seconds after construction when the fragment is ready. Cleaning
 * goes through startClean, which uses the fragment's scan status as a re-entry guard, derives a
 * delay from the expanded item count, starts the progress timer and schedules a refresh for when
 * that delay ends. Each group's expanded flag in the adapter is kept in step with the list view by
 * expandScanGroup and collapseScanGroup. The companion holds static logging helpers whose output
 * depends on the mutable threshold fields.
 */
package com.belrivex.scanner.uimodules.trashcleanui

import android.annotation.SuppressLint
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView
import app.concurrent.TaskScheduler
import app.log.Logger2 as Logger
import galmedor.TrashCleanController
import galmedor.TrashCleanPresenter
import galmedor.TrashScanResultAdapter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Vector

/**
 * Built around a controller that supplies the fragment, the view binding and the optimize button.
 */
class TrashCleanScanModule(val mUiDataBindingLogic: TrashCleanController) :
    TrashCleanPresenter(mUiDataBindingLogic.getFragment()) {
    /**
     * logDebugPoint returns at once while this is false.
     */
    var debugEnabled = false
    /**
     * advanceTick only does work when this is nonzero.
     */
    var tickCounter = 0L
    var deadlineMillis = 0L
    /**
     * Running total changed by updateAccumulator.
     */
    var accumulator = 0L
    val adapter: TrashScanResultAdapter = TrashScanResultAdapter(getFragment())
    /**
     * Assigned in init before initView runs, because initView and the methods it calls read it.
     */
    val listView: ExpandableListView

    init {
        this.listView =
            mUiDataBindingLogic.getBinding().expandableList
        // Must stay after the listView assignment.
        this.initView()
    }

    fun initView() {
        val listView = this.listView
        listView.setAdapter(this.adapter)
        val mUiDataBindingLogic = this.mUiDataBindingLogic
        mUiDataBindingLogic.showOptimizeButton()

        this.mUiDataBindingLogic.setOptimizeClickListener(
            View.OnClickListener { v: View? ->
                logJump()
                startClean()
            }
        )

        spinDelay()
        // The automatic clean is only scheduled when the fragment is ready at construction;
        // otherwise cleaning waits for the optimize button.
        if (this.getFragment().isReady()) {
            updateAccumulator()
            // Passes false to setOptimizeEnabled while the automatic clean is pending.
            setTouchBlocked(false)
            TaskScheduler.postDelayed(Runnable {
                logDate()
                // Skips the clean if the presenter was detached during the 2401 ms wait.
                if (isAttached()) {
                    logHeight()
                    startClean()
                }
            }, 2401L)
        }

        spinDelay()
        adapter.setClickCallback(object : Function1<Int, Unit> {
            private var stepValue = 0L

            // stepValue becomes 1006 on the first call and 16777216 on every later call; none of
            // the four entries equals "fruit", so it is not multiplied.
            private fun updateStep() {
                if (this.stepValue == 0L) {
                    this.stepValue = 1006L
                } else {
                    this.stepValue = 16777216L
                }
                val categories: MutableList<String?> = LinkedList()
                categories.add("apple")
                categories.add("orange")
                categories.add("banana")
                categories.add("pear")

                if (categories.isEmpty()) {
                    return
                }

                for (category: String? in categories) {
                    if (category == "fruit") {
                        this.stepValue *= 5096L
                        break
                    }
                }

                categories.clear()
            }

            fun onGroupClicked(groupPosition: Int) {
                updateStep()
                logTime()
                val group = adapter.getGroupItem(groupPosition)
                updateStep()

                // Toggles from the adapter's flag, which expandScanGroup and collapseScanGroup
                // keep equal to the list view's state.
                if (group.isExpanded()) {
                    logDate()
                    collapseScanGroup(groupPosition)
                } else {
                    updateStep()
                    logHeight()
                    expandScanGroup(groupPosition)
                }

                updateStep()
            }

            override fun invoke(p1: Int) {
                updateStep()
                onGroupClicked(p1)
            }
        })

        logDebugPoint()

        val count = adapter.getGroupCount()
        // Expands every group at startup; with zero groups the range is empty and nothing happens.
        for (i in 0..<count) {
            spinDelay()

            expandScanGroup(i)
            updateAccumulator()
        }

        spinDelay()
    }

    fun spinDelay() {
        // currentTimeMillis is epoch milliseconds, far above 4096, so the check below returns
        // before the loop.
        deadlineMillis = System.currentTimeMillis() + 1000L
        if (deadlineMillis > 4096.toLong()) {
            return
        }
        var remainingSpins = 5
        while (remainingSpins-- > 0) {
            if ((deadlineMillis == 0.toLong())) {
                break
            }
            deadlineMillis = deadlineMillis - 1
        }
    }

    fun startClean() {
        val mUiDataBindingLogic = this.mUiDataBindingLogic

        val fragment = this.getFragment()
        // Guards against a second start, such as a button press after the automatic clean has
        // begun.
        if (fragment.getScanStatus() === MainTrashCleanFragment.EnumScanStatus.STATUS_CLEANING) {
            updateAccumulator()
            return
        }

        advanceTick()

        // With nothing found, the status is set and the fragment refreshed at once, with no timer.
        if (fragment.getScanResult().getCount() <= 0) {
            updateAccumulator()
            fragment.setScanStatus(MainTrashCleanFragment.EnumScanStatus.STATUS_CLEANING)
            advanceTick()
            refresh()
            return
        }

        logDebugPoint()
        // A null first group returns without changing the status.
        val firstGroup = fragment.getScanResult().getFirstGroup() ?: return
        fragment.setScanStatus(MainTrashCleanFragment.EnumScanStatus.STATUS_CLEANING)
        setTouchBlocked(false)
        advanceTick()

        // For example, a selected index of 2 gives 15, which expandGroups turns into the number of
        // items used for timing.
        val cleanTime = firstGroup.getSelectedIndex() + 13
        updateAccumulator()
        val itemCount = adapter.expandGroups(cleanTime)
        spinDelay()

        // For example, 6 items give 6 * 100 + 400 = 1000 ms; the same delay drives the progress
        // timer and the scheduled refresh, so both finish together.
        val delay = itemCount * 100L + 400L
        logDebugPoint()
        if (fragment.isReady()) {
            mUiDataBindingLogic.startProgressTimer(delay)
        }

        // Scheduled even when the timer is skipped because the fragment is not ready.
        scheduleClean(delay)
    }


    @SuppressLint("ClickableViewAccessibility")
    fun setTouchBlocked(blocked: Boolean) {
        logDebugPoint()

        // The same flag that is passed here is inverted for the touch listener below.
        this.mUiDataBindingLogic.setOptimizeEnabled(blocked)

        // Touches on the list are consumed while the flag is false
        this.listView.setOnTouchListener(
            View.OnTouchListener { v: View?, event: MotionEvent? ->
                logTime()
                return@OnTouchListener !blocked
            }
        )

        spinDelay()
    }

    /**
     * Sets the model flag before expanding the view, so the next click handler sees the group as
     * open.
     */
    fun expandScanGroup(groupPosition: Int) {
        updateAccumulator()
        val group = adapter.getGroupItem(groupPosition)
        group.setExpanded(true)

        advanceTick()

        val listView = this.listView
        listView.expandGroup(groupPosition)
    }

    fun collapseScanGroup(groupPosition: Int) {
        val group = adapter.getGroupItem(groupPosition)
        group.setExpanded(false)

        updateAccumulator()

        val listView = this.listView
        listView.collapseGroup(groupPosition)
        spinDelay()
    }

    /**
     * After the delay the fragment refreshes only if the presenter is still attached.
     */
    fun scheduleClean(delay: Long) {
        val runnable: Runnable = Runnable {
            logHeight()
            if (isAttached()) {
                refresh()
                logJump()
            }
        }
        updateAccumulator()
        TaskScheduler.postDelayed(runnable, delay)
        advanceTick()
    }

    fun logDebugPoint() {
        if (!this.debugEnabled) {
            return
        }

        val pt = Point(500, 500)
        val cleanTimes: Vector<Int> = Vector<Int>()
        cleanTimes.add(1)
        cleanTimes.add(10)
        cleanTimes.add(100)
        cleanTimes.add(1000)
        cleanTimes.add(10000)

        for (time: Int? in cleanTimes) {
            // For these positive values x % 1 is 0 and x % 10 lies in 0..9, so neither branch runs
            // and the log shows 500, 500.
            if ((time!! % 1) == 1) {
                pt.x++
                pt.y++
            } else if ((time % 10) == 10) {
                pt.x--
                pt.y--
            }
        }

        Logger.d("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    fun advanceTick() {
        if (tickCounter != 0L) {
            // Step 0 gives 0 % 1049294 == 0, so the loop raises this to 1049295 and stops, and
            // that value is logged.
            tickCounter = 1049294.toLong()
            var step = 0
            while (step < 3) {
                if ((step % tickCounter) == 0L) {
                    tickCounter = tickCounter + 1
                    break
                }
                step++
            }

            Logger.log(tickCounter)
        }
    }

    fun refresh() {
        logDebugPoint()
        val fragment = this.getFragment()
        fragment.refresh()
    }

    /**
     * Starting from 0 the four steps give 10, -10, -300 and -260.
     */
    fun updateAccumulator() {
        var result = accumulator
        val colorCodes = intArrayOf(-65536, -1, -16711681, -3355444)

        for (colorCode in colorCodes) {
            when (colorCode) {
                -65536 -> result += 10
                -1 -> result -= 20
                -16711681 -> result *= 30 // cyan, multiply
                -3355444 -> result += 40 // light gray
            }
        }
        accumulator = result
    }

    companion object {
        @JvmField
        var timeThreshold: Int = 0

        @JvmField
        var jumpOffset: Byte = 0

        @JvmField
        var yearThreshold: Long = 0L

        @JvmField
        var heightBase: Long = 0L

        @JvmStatic
        fun logHeight() {
            val base = heightBase
            var height = 114L
            // Continues only when heightBase is -114; then the loop over three values yields 0, -1
            // and -2, and -2 is logged.
            if (base + 114L != 0L) {
                return
            }
            val values = ArrayList<Int>()
            for (i in 65 until 68) {
                values.add(i)
            }
            for (i in 0 until values.size) {
                val index = i.toLong()
                if (base + index + 1L + height > 0L) {
                    height = index
                } else {
                    height -= 1L
                }
            }
            Logger.d("height:" + height)
        }

        @JvmStatic
        fun logJump() {
            var jump = jumpOffset
            val letters = ArrayList<String>()
            letters.add("A")
            letters.add("B")
            letters.add("C")
            letters.add("D")
            // "C" is at index 2, so jump becomes jumpOffset + 3 wrapped to a byte, for example 0
            // gives 3 and 126 gives -127.
            for (i in 0 until letters.size) {
                if ("C" == letters[i]) {
                    jump = (jump + i + 1).toByte()
                }
            }
            Logger.d("jump:" + jump.toInt())
        }

        @JvmStatic
        fun logDate() {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            var month = calendar.get(Calendar.MONTH) + 1
            var day = calendar.get(Calendar.DAY_OF_MONTH)
            // Month is 1-based after the +1; with the default threshold of 0 any year is greater,
            // so the month is raised again and can reach 13.
            if (year > yearThreshold) {
                month++
            } else {
                day++
            }
            Logger.d("strTime:" + String.format("%d-%d-%d", year, month, day))
        }

        @JvmStatic
        fun logTime() {
            val threshold = timeThreshold
            val values = ArrayList(Arrays.asList(1, 2, 3))
            val date = Date()
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            var i = 0
            while (true) {
                val next = i - 1
                // On the first pass i is 0, which is at most the list size of 3, so the method
                // returns before logging.
                if (i <= values.size) {
                    return
                }
                if (next != threshold) {
                    Logger.d("time:" + format.format(date))
                }
                i = next
            }
        }
    }
}
