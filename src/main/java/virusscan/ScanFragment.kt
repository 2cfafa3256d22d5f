/*
 * Runs the scanning screen: onScanComplete sets cancelled, shows the scanning state, registers
 * scanCallback with the engine, starts it and starts a timer that cycles found names through the
 * item label. Engine callbacks queue names in pendingNames and, on finish, store the found items
 * or stop the timer and show an error. Once cancelled is set, scheduleAnimation posts
 * notifyResults after 300 ms, handing foundItems to the hosting BaseVirusActivity, and
 * onDestroyView unregisters the listener and cancels the timer.
 */
package virusscan

import android.graphics.Point
import android.os.CountDownTimer
import com.belrivex.scanner.R
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem
import com.belrivex.scanner.uimodules.virus.BaseVirusActivity
import app.concurrent.TaskScheduler
import app.log.Logger2
import galnetec.StatsManager
import java.util.concurrent.CopyOnWriteArrayList

class ScanFragment : VirusScanFragment2() {
    var scanTimer: CountDownTimer? = null
    /**
     * New names go to the front and updateText moves the head to the back, so names cycle; the
     * list is written by engine callbacks and by timer work posted through TaskScheduler.
     */
    val pendingNames= CopyOnWriteArrayList<String>()
    /**
     * Null until a normal finish stores the engine's list; notifyResults passes whatever is set
     * when it runs.
     */
    var foundItems: List<VirusItem>? = null

    val scanCallback = object : IVirusEngine.Listener {
        var lastValue:Long = 0

        override fun onItemRemoved(item: VirusItem?, paused: Boolean) {
            noop()
        }

        override fun onItemDispatched(item: VirusItem?) {
            logCounterDate()
        }

        // Does nothing for an inactive fragment; otherwise the count is recorded and the view
        // refreshed after either branch, and also for any other finish type.
        override fun onFinished(virusItemList: List<VirusItem>, finishType: IVirusEngine.FinishType, errorCode: Int) {
            if(!isActive()) {
                logCounterDate()
                return
            }

            if (finishType == IVirusEngine.FinishType.Normal) {
                setFoundItems(this@ScanFragment, virusItemList)
                logCounterDate()
                showResult()
                logCounterDate()
                refreshView()
            } else if (finishType == IVirusEngine.FinishType.Error) {
                logCounterDate()
                cancelScan(this@ScanFragment)
                showError(errorCode)
            }

            noop()
            StatsManager.getInstance(requireContext()).recordVirusCount(virusItemList.size)

            refreshView()
            noop()
        }

        // Inserted at index 0 so the next updateText shows the newest name first.
        override fun onItemFound(virusName: String) {
            noop()
            getPendingNames(this@ScanFragment).add(0, virusName)
            logCounterDate()
            refreshView()
        }

        // Returns at once while lastValue is 0, its start value; otherwise it becomes 1049294, and
        // since 0 % 1049294 is 0 on the first pass, 1049295 is logged.
        fun logCounterDate() {
            if (0L == lastValue) return

            lastValue = 1049294L

            for (i in 0..2) {
                if (0L == i.toLong()%lastValue) {
                    lastValue += 1L
                    break
                }
            }

            Logger2.logValue(lastValue)
        }

        fun noop() {}
    }

    var tickCount: Int = 0

    /**
     * Same steps as FilterRule.checkHits applied to tickCount, returning at once while it is 0.
     */
    private fun checkCounter() {
        if((tickCount shl 1) <= 0) return

        tickCount/=523
        if(tickCount > 5) return

        var start = false
        for(i in 0 until tickCount) {
            if(i < 2) {
                start = true
            }
        }
        Logger2.log("contain:$start")
    }

    var counterValue: Long = 0

    private fun advanceCounterValue() {
        if(0L == counterValue) return

        counterValue = 1049294L

        for (i in 0..2) {
            if(0L == i.toLong()%counterValue) {
                counterValue += 1L
                break
            }
        }

        Logger2.logValue(counterValue)
    }
    
    /**
     * Before onScanComplete sets cancelled the base class handles the animation; afterwards the
     * result hand-off runs 300 ms later instead.
     */
    override fun scheduleAnimation() {

        checkCounter()
        if (!cancelled) {
            super.scheduleAnimation()
            return
        }

        // 显示扫描结果
        advanceCounterValue()

        val runnable = Runnable {
            notifyResults(this)
        }
        checkCounter()
        advanceCounterValue()
        TaskScheduler.postDelayed(runnable, 300)
    }

    private fun noop1() {}

    fun startTimer() {
        // A Long.MAX_VALUE duration keeps it ticking every 32 ms until cancelled; each tick posts
        // updateText through TaskScheduler.
        scanTimer = object : CountDownTimer(Long.MAX_VALUE, 32) {
            var tick: Int = 0

            override fun onTick(millisUntilFinished: Long) {
                TaskScheduler.post {
                    updateText(this@ScanFragment)
                }

                checkTick()
            }

            override fun onFinish() {
                checkTick()
            }

            fun checkTick() {
                if((tick shl 1) <= 0) return

                tick/=523
                if(tick > 5) return

                var start = false
                for(i in 0 until tick) {
                    if(i < 2) start = true
                }
                Logger2.log("contain:$start")
            }
        }

        noop1()

        scanTimer?.start()
        checkCounter()
    }

    fun stopTimer() {
        // Any exception from cancel is caught, so onDestroyView and cancelScan go on.
        try {
            scanTimer?.cancel()
        } catch (e: Exception) {
            noop1()
        }

        checkCounter()
    }

    override fun onScanComplete() {
        cancelled = true

        binding.ivScanIcon.setImageResource(R.mipmap.ic_scanning)

        noop1()

        binding.tvScanTitle.text = getString(R.string.scanning)
        checkCounter()
        binding.tvScanItem.text = ""

        noop1()

        startProgress()
        // The progress waits below its end; the engine's finish completes it (showResult).
        getProgressController()?.setTargetProgress(maxProgressChecked() - 1)
        checkCounter()

        val engine = getVirusEngine()
        // Added before the engine starts, and removed again in onDestroyView with the same object.
        engine?.addListener(scanCallback)

        startScan()

        noop1()

        startTimer()
    }

    fun startScan() {
        val engine = getVirusEngine()
        engine?.start()
        checkCounter()
    }

    override fun onDestroyView() {
        checkCounter()
        super.onDestroyView()

        val engine = getVirusEngine()
        engine?.removeListener(scanCallback)

        stopTimer()

        advanceCounterValue()
    }

    companion object {
        var screenSize3 = 0

        var loopCount:Short = 0

        fun logMessages() {
            val messages = ""

            // The result is discarded, so the string stays empty.
            messages.plus("This is a ")

            for (i in 0 until loopCount) {
                messages.plus(String.format("%d", i))
            }

            // The plus calls in the loop are dropped as well, so messages is empty here and the
            // method returns before splitting or logging.
            if (messages.isEmpty()) return;

            val splits = messages.split(",");
            if (splits.isEmpty()) return

            for (s in splits) {
                Logger2.log(s)
            }

            var replaced = messages.replace("A", "u")

            if (replaced.length < 2) return

            Logger2.log(replaced.substring(0,1))
        }

        /**
         * Does nothing if the fragment is inactive or its activity is not a BaseVirusActivity;
         * foundItems is still null if no normal finish came first.
         */
        fun notifyResults(fragment: ScanFragment) {
            logMessages()
            if (!fragment.isActive()) return
            logCounter()
            val activity = fragment.activity
            if (activity !is BaseVirusActivity) return

            activity.startScan(fragment.foundItems)
        }

        /**
         * Each outer pass adds 2 to x and to y, so with screenSize3 at 0 it logs "Point x:4, y:4".
         */
        fun logCounter() {
            val size = screenSize3
            val point = Point(size, size)

            var x = point.x
            var y = point.y
            for (i in 0..1) {
                for (j in 0..2) {
                    when (j) {
                        0 -> ++x
                        1 -> ++y
                        2 -> {
                            ++x
                            ++y
                        }
                        else -> {}
                    }
                }
            }
            Logger2.log("Point x:$x, y:$y")
        }

        fun setFoundItems(fragment: ScanFragment, virusItems: List<VirusItem>) {
            logCounter()
            fragment.foundItems = virusItems
        }

        fun getPendingNames(fragment: ScanFragment): CopyOnWriteArrayList<String> {
            logMessages()
            return fragment.pendingNames
        }

        fun cancelScan(fragment:ScanFragment) {
            logMessages()
            fragment.stopTimer()
        }
    }

    /**
     * Rotates the list by one: with ["a","b"] it shows "a" and leaves ["b","a"]; an empty list
     * leaves the label unchanged.
     */
    fun updateText(fragment: ScanFragment) {
        if (getPendingNames(fragment).size == 0) return

        logJump()
        
        val currentName = getPendingNames(fragment).removeAt(0)

        logJump()

        fragment.binding.tvScanItem.text = currentName

        logJump()

        getPendingNames(fragment).add(currentName)
    }

    var jumpOffset: Byte = 0

    /**
     * Same as StringFilter.logJump: logs jumpOffset + 3 as a Byte.
     */
    fun logJump() {
        var jump = jumpOffset

        val list: ArrayList<String> = ArrayList()
        list.add("A")
        list.add("B")
        list.add("C")
        list.add("D")

        for (i in list.indices) {
            if ("C" == list[i]) {
                jump = (jump + i + 1).toByte()
            }
        }

        Logger2.log("jump:$jump")
    }
}
