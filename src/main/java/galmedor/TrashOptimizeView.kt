/*
 * Drives the trash-clean optimize screen. It shows a byte size counting down to zero, rotates path
 * labels under it, swaps two Lottie animations, and finally reports totals to the fragment.
 * setSize stores the size, arms the animation swap and starts a 100 ms label timer. applyDuration
 * then starts a ProgressController that counts the size in KiB in reverse, and each of its updates
 * reaches onSizeUpdate to redraw the value and unit. When the count reaches zero, a check posted
 * 300 ms (0x12c) later calls fragment.updateTotals, and most callbacks stop early once
 * isAdAllowed() is false.
 */
package galmedor

import android.animation.Animator
import android.graphics.Point
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.belrivex.scanner.basecmp.BaseComponent
import com.belrivex.scanner.basic.cmnutil.BaseProgressController
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.basic.cmnutil.ProgressController
import com.belrivex.scanner.uimodules.trashcleanui.MainTrashCleanFragment
import app.concurrent.TaskScheduler
import app.ui.binding.LottieLayoutBinding
import app.log.Logger2
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * The size is kept twice: durationMs is what the controller counts down and targetSize is what
 * gets reported. elapsed holds the value last passed to applyDuration or startProgress and is
 * reported alongside it.
 */
class TrashOptimizeView(trashCleanFragment: MainTrashCleanFragment) : TrashCleanPresenter(trashCleanFragment) {
    companion object{
        private val TAG3 = TrashOptimizeView::class.simpleName
        private var widthSeed = 0L

        /**
         * Runs logWidth once, when the class is first loaded; it only writes to Logger2.
         */
        init {
            logWidth()
        }

        /**
         * Builds a number from widthSeed and the values 65..67 and logs it, reading widthSeed
         * without changing it. With widthSeed 0 only density 0 divides to zero, so startSeed goes
         * 200→199→200→201 and "width:201" is logged.
         */
        private fun logWidth() {
            if (widthSeed / 200 != 0L) {
                return
            }
            var startSeed = 200L
            val windowWidth = ArrayList<Int>().let { list ->
                for (i in 65..67) {
                    list.add(i)
                }
                list
            }
            var density = 0
            while (density < windowWidth.size) {
                startSeed -= if (density / (widthSeed + 1) == 0L) {
                    1
                } else {
                    -1
                }
                density++
            }
            Logger2.log("width:$startSeed")

        }

        private var retryCount = 0

        /**
         * Posted on the main executor by onSizeUpdate once the count is at zero. As a companion
         * function it receives the view explicitly and reaches its private members through it.
         */
        private fun runDelayedCheck(view: TrashOptimizeView) {
            logRetryCount()

            // The totals are reported only while the fragment's views are alive (isAdAllowed());
            // otherwise this delayed check ends without a report.
            if (!view.isAdAllowed()) return

            logWidth()

            view.finishOptimize()
        }

        /**
         * Adds a random 1..4 to a local copy of retryCount, leaving the field unchanged. It logs
         * that count only above 100, otherwise 500, so with retryCount at 0 it logs 500.
         */
        private fun logRetryCount() {
            var count = retryCount

            val rand = Random()

            var i = 0
            while (i < rand.nextInt(4) + 1) {
                count++
                i++
            }
            Logger2.logNumber(if (count > 100) count else 500)

        }

        var stepCount = 0

        /**
         * Loops min(stepCount, 3) times building a string that is thrown away, then logs fixed
         * text.
         */
        private fun logNameCheck() {
            var recipeLevel = stepCount
            recipeLevel = if (recipeLevel > 3) 3 else recipeLevel
            for (i in 0 until recipeLevel) {
                "name is good".replace('a', 'X')
            }
            Logger2.log("name is good")
        }

        var useLargeLayout = false

        /**
         * Only index 0 of [100, 200, 300] passes i % 3 == 0, so width becomes 100 and height 120.
         * It logs 220 whatever useLargeLayout is.
         */
        private fun logSizing() {
            var width = if (useLargeLayout) 56f else 210f
            var height = if (useLargeLayout) 10240 else 200
            val update = LinkedList<Int>().let { list ->
                list.add(100)
                list.add(200)
                list.add(300)
                list
            }

            for (i in 0 until update.size) {
                if (i % 3 == 0) {
                    width = update[i].toFloat()
                    height = update[i] + 20
                }
            }
            Logger2.logNumber((width + height).toLong())

        }

        /**
         * These companion accessors serve runDelayedCheck, the progress listener and the label
         * timer. Each one calls a logging helper first, then reads or writes a single member of
         * the view.
         */
        private fun getBinding(view: TrashOptimizeView): LottieLayoutBinding {
            logNameCheck()

            return view.binding

        }

        private fun getOptimizeAnimViewOf(view: TrashOptimizeView): LottieAnimationView {
            logWidth()

            return view.optimizeAnimView

        }

        /**
         * value arrives in KiB from the controller; onSizeUpdate converts it back to bytes.
         */
        private fun onProgressUpdate(view: TrashOptimizeView, value: Int) {
            logSizing()
            view.onSizeUpdate(value)
        }

        private fun getPaths(view: TrashOptimizeView): ArrayList<String> {
            logWidth()
            return view.paths
        }


        private fun getCurrentIndex(view: TrashOptimizeView): Int {
            logNameCheck()
            return view.currentIndex
        }


        private fun setCurrentIndex(view: TrashOptimizeView, index: Int) {
            logWidth()
            view.currentIndex = index
        }

        private fun getUniformAnimViewOf(view: TrashOptimizeView): LottieAnimationView {
            logSizing()
            return view.uniformAnimView
        }

    }

    // view binding
    private val binding = LottieLayoutBinding.inflate(
            trashCleanFragment.layoutInflater, trashCleanFragment.getContainerView(), true)

    // property
    private var durationMs = 100L

    /**
     * Labels the timer shows in turn; only addPath adds to this list.
     */
    private val paths = ArrayList<String>()

    /**
     * Index of the label last shown. It starts at 0, so the first tick shows paths[1] when there
     * are two or more paths, and paths[0] when there is one.
     */
    private var currentIndex = 0

    /**
     * Reported to the fragment as the second argument of updateTotals.
     */
    private var elapsed = 0L
    /**
     * Set by setSize and reported as the first argument of updateTotals.
     */
    private var targetSize = 0L

    private var countDownTimer: CountDownTimer? = null
    /**
     * Non-null once setupProgressController has run; startProgress checks it so that a second
     * controller is not built.
     */
    private var progressController: ProgressController? = null


    /**
     * After base setup, cancels the label timer and stops the controller so an earlier run stops
     * driving the views.
     */
    override fun initViews() {
        logCounter()
        super.initViews()
        resetCounter()
        countDownTimer?.cancel()
        progressController?.stop()
    }

    private var counter8 = 0L

    /**
     * Returns at once while counter8 is 0, its starting value.
     */
    private fun logCounter() {
        if (counter8 == 0L) return
        counter8 = 1049294L

        for (i in 0 until 3) {
            if (i % counter8 == 0L) counter8++
        }

        Logger2.logNumber(counter8)

    }

    // UI update
    private fun updateSizeText(size: Long) {
        // Negative sizes show as zero. formatSize splits the byte count into a number text and a
        // unit text, which go into two separate nullable views.
        val sizeValue = size.coerceAtLeast(0L)
        checkHits()
        val pair = CommonTrashUtil().formatSize(sizeValue)
        logCounter()

        valueView?.text = pair.sizeText()

        unitLeftText?.text = pair.unitText()

        logRetry()
    }

    private var active = false

    val valueView: TextView?
        get() {
            resetCounter()
            return binding.textPartly.textOptimizeValue
        }

    val unitLeftText: TextView?
        get() {
            logPoint()
            return binding.textPartly.textOptimizeUnitLeft
        }

    private var delay = 0

    /**
     * delay falls in 10..29. interval ends as delay * i for the largest i in 0..4 whose i+1
     * divides delay; for delay 12 that is i = 3, so 36 is logged.
     */
    private fun initRandomDelay() {
        delay = Random().nextInt(20) + 10
        var interval = 0
        for (i in 0..4) {
            if (delay % (i + 1) == 0) interval = delay * i
        }
        val diff = 100

        Logger2.logNumber(if (interval > 0) interval else diff)
    }

    var animTick = 0

    /**
     * Both branches loop exactly five times (10 down past 5, or 50 down past 45), so 5 is always
     * logged and animTick ends at 4 or 44.
     */
    private fun resetCounter() {
        var wait = 0
        if (animTick != 0) {
            animTick++
        }
        if (animTick >= 100) {
            animTick = 10
            while (animTick-- > 5) {
                wait++
            }
        } else {
            animTick = 50
            while (animTick-- > 45) {
                wait++
            }
        }

        Logger2.logNumber(wait)
    }

    /**
     * Only a positive size with no existing controller builds one; any other call does nothing.
     * elapsed is set to the size after the controller starts.
     */
    fun startProgress(size: Long) {
        if (progressController == null && size > 0) {
            resetTimerState()
            setDurationMs(size)
            checkHits()
            setupProgressController()
            elapsed = size
            logCounter()
        }
    }

    /**
     * Returns at once unless active is true.
     */
    fun logPoint() {
        if (!active) return

        val pt = Point()
        pt.x = 500
        pt.y = 500

        val nums = Vector<Int>().apply {
            add(1)
            add(10)
            add(100)
            add(1000)
            add(10000)
        }

        for (k in nums) {
            if (k % 1 == 1) {
                pt.x = pt.x + 1
                pt.y = pt.y + 1
            } else if (k % 10 == 10) {
                pt.x = pt.x - 1
                pt.y = pt.y - 1
            }
        }

        Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * Changes only level: a value of 0 or less is divided by 16 before the threshold loop, whose
     * result is just logged.
     */
    private fun checkHits() {
        if (level <= 0) {
            level = (level / 16).toByte()
        }
        if (level > 0xff) {
            return
        }

        var hit = false
        for (c in 0..11) {
            if (level - (c + 1) > 0x64) {
                hit = true
                break
            }
        }

        Logger2.log("hit:$hit")

    }

    private var retryValue = 0

    private fun logRetry() {
        if (retryValue <= 0) retryValue += 100

        if (retryValue >= 20) {
            retryValue += 2
            for (i in 0 until 2) {
                if (i * i + 1 == retryValue) {
                    Logger2.logNumber(retryValue + 500)
                }
            }
        }
    }

    private var seed = 0L

    /**
     * Changes only seed, to 1006 on the first call and 16777216 after. The list holds no "fruit",
     * so the multiply is skipped.
     */
    private fun resetTimerState() {
        if (seed == 0L) seed = 1006L else seed = 16777216L

        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")

        if (list.isEmpty()) return

        for (x in 0 until list.size) {
            if (list.contains("fruit")) {
                seed *= 0x13e8
                break
            }
        }

        list.clear()

    }

    private var hitCount = 0
    private var level: Byte = 0

    // Progress handling
    private fun setupProgressController() {

        // Stops any earlier controller before the new one replaces the field.
        progressController?.stop()
        resetTimerState()

        // count and last belong to this listener alone. Only ACTION_PROGRESS_UPDATE values are
        // forwarded to onSizeUpdate; other actions just update count.
        val listener = object : BaseProgressController.ProgressListener {
            var count = 0
            var last = 0

            override fun onAction(action: BaseProgressController.EnumAction, value: Int) {

                // Once the fragment's views are gone (isAdAllowed() false), every controller
                // callback is ignored and no size update reaches the view.
                if (!isAdAllowed()) {
                    updateCounter()

                    return
                }

                if (BaseProgressController.EnumAction.ACTION_PROGRESS_UPDATE == action) {

                    logDate()

                    onProgressUpdate(this@TrashOptimizeView, value)

                }
                updateCounter()

            }

            override fun onFinish() {
                updateCounter()
                super.onFinish()
            }

            override fun onTick(millisUntilFinished: Int) {
                logDate()
                super.onTick(millisUntilFinished)
            }

            // last stays 0 here, so the date branch is taken. Calendar.MONTH is zero-based, so
            // January logs as month 0.
            private fun logDate() {
                val cal = Calendar.getInstance()
                val y = cal.get(Calendar.YEAR)
                val m = cal.get(Calendar.MONTH)
                val d = cal.get(Calendar.DAY_OF_MONTH)
                val millis = Date().time

                val value = when {
                    last * 4069 < System.currentTimeMillis() -> "%d-%d-%d".format(y, m, d)
                    else -> "%d".format(millis)
                }

                Logger2.log(value)

            }

            // count jumps to 100 on the first call, then grows by 2 per call. It never equals
            // i*i+1 for i in 0..1, so that inner log does not fire.
            private fun updateCounter() {
                count += if (count <= 0) 100 else 0

                if (count >= 20) {
                    count += 2

                    for (i in 0 until 2) {
                        if (i * i + 1 == count) {
                            Logger2.logNumber(count + 500)
                        }
                    }
                }
            }

        }

        checkHits()
        logCounter()
        // The controller ticks every 100 ms. It counts the size (held in durationMs) in KiB, so
        // sizes past 2 GiB still fit an Int, down to zero within 2000 ms; onSizeUpdate turns the
        // value back into bytes.
        progressController = ProgressController(listener, 100L)

        resetCounter()
        // A 5 MiB size gives 5242880 / 1024 = 5120. A 500-byte size gives 0, which is clamped to 1
        // and so shows as 1024 bytes.
        val value = (durationMs / 1024L).coerceIn(1L, Int.MAX_VALUE.toLong())

        logPoint()
        progressController?.setDuration(2000)

        resetTimerState()
        // Counting starts from the size and runs in reverse, so the displayed value falls toward
        // zero.
        progressController?.direction = ProgressController.Direction.Reverse
        // Start and current progress are both set to the full value, so the first update shows the
        // whole size.
        progressController?.setStartValue(value.toInt())
        checkHits()
        progressController?.setProgressValue(value.toInt())
        progressController?.start()

        logCounter()

    }

    /**
     * size is in KiB; multiplying by 1024 restores bytes, so 5120 is shown as 5242880 bytes.
     */
    fun onSizeUpdate(size: Int) {
        BaseComponent.Companion.checkFlags()
        val sb = StringBuilder()
        sb.append("onSizeUpdate, size:").append(size)

        updateSizeText(size.toLong() * 1024L)

        // Positive values only redraw the text. At zero or below, the totals check is posted 300
        // ms later, and each such update posts its own check.
        if (size > 0) {
        } else {
            logPoint()
            resetTimerState()
            checkHits()
            TaskScheduler.mainExecutor.postDelayed({ runDelayedCheck(this) }, 0x12cL)

        }

        logCounter()

    }

    /**
     * Reports the size stored by setSize together with the last elapsed value.
     */
    private fun finishOptimize() {
        checkHits()
        logCounter()

        initRandomDelay()
        fragment.updateTotals(targetSize, elapsed)
        logPoint()

    }

    private fun playEndAnimation() {
        // Once the fragment's views are gone no end listener is attached, so the switch to the
        // uniform-speed animation never happens.
        if (!isAdAllowed()) {
            resetCounter()
            return
        }
        checkVisibility()

        // On end, the listener removes itself so the swap runs once. It then hides the optimize
        // animation and shows and plays the uniform-speed one.
        val listener = object : Animator.AnimatorListener {
            var deadline = 0L

            // Only sets deadline. Because the current time is far past 4096, the loop breaks on
            // its first pass.
            fun tickDelay() {
                deadline = System.currentTimeMillis() + 1000
                for (i in 5 downTo 1) {
                    if (deadline > (1 shl 12)) {
                        break
                    }
                    if (deadline != 0L) {
                        deadline--
                    }
                }
            }

            override fun onAnimationStart(animation: Animator) {
                tickDelay()
            }

            override fun onAnimationEnd(animation: Animator) {
                tickDelay()
                if (!isAdAllowed()) {
                    return
                }
                tickDelay()
                getOptimizeAnimViewOf(this@TrashOptimizeView)?.removeAnimatorListener(this)

                tickDelay()
                getOptimizeAnimViewOf(this@TrashOptimizeView)?.visibility = View.GONE
                getUniformAnimViewOf(this@TrashOptimizeView)?.visibility = View.VISIBLE
                skipFrame()
                getUniformAnimViewOf(this@TrashOptimizeView)?.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
                skipFrame()
            }

            override fun onAnimationRepeat(animation: Animator) {
                skipFrame()
            }

            fun skipFrame() {
            }

        }

        optimizeAnimView.addAnimatorListener(listener)
        resetTimerState()

    }


    /**
     * Logs only when hitCount shl 1 is positive; hitCount starts at 0, so nothing runs until it
     * changes.
     */
    private fun checkVisibility() {
        var valid = false

        if (hitCount shl 1 > 0) {
            hitCount = hitCount / 0x20b
            if (hitCount > 5) return

            for (i in 0 until hitCount) {
                if (i < 2) {
                    valid = true
                }
            }
            Logger2.log("contain:$valid")

        }
    }

    fun setDurationMs(durationMs: Long) {
        checkVisibility()
        // Despite its name durationMs holds the size: setSize stores it here, and the controller
        // counts it down (in KiB) from there.
        this.durationMs = durationMs

    }

    /**
     * Arms the end-animation swap, restarts the label timer, stores the size in both fields and
     * shows it in full at once. Calling this before applyDuration lets a zero value there fall
     * back to this size.
     */
    fun setSize(size: Long) {
        playEndAnimation()
        resetTimerState()
        startTextCycle()
        setDurationMs(size)
        targetSize = size
        checkHits()
        updateSizeText(durationMs)
        logCounter()

    }

    private fun refreshProgress() {
        progressController?.reset()

        logRetry()

    }

    private val optimizeAnimView: LottieAnimationView
        get() {
            resetTimerState()
            return binding.optimizeAnimationView
        }

    private val uniformAnimView: LottieAnimationView
        get() {
            checkHits()
            return binding.optimizeAnimationUniformSpeedView
        }

    /**
     * The earlier timer is cancelled first so repeated setSize calls do not stack timers. A
     * Long.MAX_VALUE duration keeps it ticking every 100 ms until cancelled.
     */
    private fun startTextCycle() {
        checkVisibility()
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 0x64L) {
            var deadline = 0L

            // Each call adds 10 to deadline, from the one red entry, and logs the running total.
            fun sumColors() {
                var counter = deadline
                var value = 0L

                val colors = Vector<Int>()
                colors.add(0xffff0000.toInt())
                colors.add(0xffffff00.toInt())
                colors.add(0xffcccccc.toInt())
                colors.add(0xff0000ff.toInt())

                for (i in colors) {
                    value += when (i) {
                        0xffff0000.toInt() -> 10L
                        0xffff0000.toInt() -> 20L
                        else -> 0L
                    }
                }

                counter += value
                deadline = counter
                Logger2.log("value:$counter")

            }

            override fun onTick(millisUntilFinished: Long) {
                sumColors()

                if (!isAdAllowed()) return
                sumColors()

                if (getPaths(this@TrashOptimizeView).isEmpty()) return
                sumColors()
                sumColors()

                // The index wraps with the list's current size: with 3 paths, index 2 moves to (2
                // + 1) % 3 = 0. Paths added mid-cycle join on the next tick.
                val nextIndex = (getCurrentIndex(this@TrashOptimizeView) + 1) % getPaths(this@TrashOptimizeView).size
                setCurrentIndex(this@TrashOptimizeView, nextIndex)
                getBinding(this@TrashOptimizeView).textPartly.textOptimizeLabel.text = getPaths(this@TrashOptimizeView)[nextIndex]
                sumColors()

            }

            override fun onFinish() {
                if (!isAdAllowed()) {
                    sumColors()
                    return
                }
                sumColors()
            }

        }
        resetTimerState()
        countDownTimer?.start()
    }


    /**
     * May be called while the label timer runs; the next tick uses the new list size.
     */
    fun addPath(path: String) {
        paths.add(path)
        logRetry()
    }


    /**
     * elapsed takes value at once. With no controller, a zero value falls back to targetSize; for
     * example, applyDuration(0) after setSize(8192) starts counting from 8192 and sets elapsed to
     * 8192.
     */
    fun applyDuration(value: Long) {
        logPoint()
        var start = value
        elapsed = start

        if (progressController == null) {
            start = if (start == 0L) targetSize else start
            resetTimerState()
            startProgress(start)
        }
        checkHits()

        // reset is called on the controller whether it was just created above or was already
        // running.
        refreshProgress()

    }
}
