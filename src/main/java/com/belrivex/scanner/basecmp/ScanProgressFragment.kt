/*
 * Drives a full-screen scan progress screen. Subclasses supply the percent label, the status label
 * and the main Lottie animation, and this class feeds them from a ProgressController and a
 * CountDownTimer. setupView starts everything in order: it hooks a listener onto the main
 * animation, starts the controller toward maxProgress over 4000 ms, and starts a 2.5 s timer that
 * cycles one to three dots in the status label. Each progress update is written to the percent
 * label, and reaching maxProgress triggers a 300 ms delayed request that a hosting
 * AppCustomActivity finish the scan. Separately, launchColorTransition cross-fades the content
 * view between level colors and keeps the last applied color in levelColor.
 */
package com.belrivex.scanner.basecmp

import android.animation.Animator
import android.graphics.Point
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.BaseProgressController
import com.belrivex.scanner.basic.cmnutil.ProgressController
import app.concurrent.TaskScheduler
import app.log.Logger2
import app.launcher.ThemeResources
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Every use of the three abstract views below goes through a null check or a safe call, so a
 * subclass that returns null only skips that view's update.
 */
abstract class ScanProgressFragment : ScanResultFragment() {

    /**
     * Created by startProgress and null until then, so getProgressController returns null and
     * stopProgress leaves the controller alone before progress starts.
     */
    private var progressController: ProgressController? = null
    private var dotsTimer: CountDownTimer? = null
    /**
     * Cleared once startProgress has started the controller and set by stopProgress; isStopped
     * reports it.
     */
    protected var stopped: Boolean = false
    /**
     * Both the controller's maximum and its target come from this value. It is also the size at
     * which onSizeUpdate schedules the finish check and above which showSize leaves the label
     * alone. A change after startProgress does not reach the running controller.
     */
    protected var maxProgress = 100
    /**
     * onCreate overwrites this from the arguments bundle, and Bundle.getInt yields 0 for a missing
     * key, so 22 survives only when there is no bundle at all.
     */
    private var extraArgument = 22
    /**
     * Read from the arguments in onCreate and converted by GlobalDefine.getSFunctionId when
     * buildTransition asks ThemeResources for a drawable.
     */
    protected var functionId = GlobalDefine.SFunctionId.Null.value
    private var colorLevel: Int = 0

    /**
     * Last level color that launchColorTransition installed, read and written through the
     * companion's levelColorOf and updateLevelColor. It starts as Green, so a first request for
     * Green builds no transition.
     */
    private var levelColor: GlobalDefine.LevelColor = GlobalDefine.LevelColor.Green

    private var populateCounter = 0
    private var randomFactor = 0
    private var seconds = 0L
    private var dotFlingObFace: MutableMap<Int, Int>? = null
    private var colorSum = 0L
    private var countdownValue = 0
    private var paletteTotal = 0L
    private var data = 0
    private var dateSeed = 0
    private var fruitValue = 0L
    private var tickTime = 0L
    private var pointsEnabled = false

    companion object {
        /**
         * logTime compares key % 3 against this; at 0 the keys 1 and 2 pass.
         */
        private var timeLogThreshold = 0
        private var widthSeed = 0L

        //启动时间
        private var launchTime = 0L

        /**
         * Runs once, when the companion object is first initialized, and logs the current time
         * through logTime.
         */
        init {
            logTime()
        }

        private val TAG: String? = ScanProgressFragment::class.simpleName

        /**
         * Sets launchTime one second past now. Any real clock reading is far above 4096, so the
         * early return is taken; the decrement loop only runs for tiny values.
         */
        fun updateLaunchTime() {
            launchTime = System.currentTimeMillis() + 1000
            if (launchTime > 1024 * 4) {
                return
            }
            for (i in 0..4) {
                if (launchTime == 0L) {
                    break
                }
                launchTime--
            }
        }

        /**
         * Refreshes launchTime and logs a width value before returning TAG, the class's simple
         * name.
         */
        fun tagName(): String? {
            updateLaunchTime()
            debug()
            return TAG
        }

        /**
         * With widthSeed at 0, seed / 200 is 0, so the body runs. For indexes 0, 1 and 2, i / 1 is
         * zero only at 0, so width goes 200 - 1 + 1 + 1 and the log reads width:201.
         */
        fun debug() {
            val seed = widthSeed
            var width = 200L
            if (seed / 200L != 0L) {
                return
            }

            val codes = ArrayList<Int>()
            for (i in 65..67) {
                codes.add(i)
            }
            for (i in 0 until codes.size) {
                if (i / (seed + 1) != 0L) {
                    width += 1
                } else {
                    width -= 1
                }
            }

            Logger2.logText("width:${width}")
        }

        /**
         * Builds keys 0, 1 and 2, then logs the current time once for each key whose value mod 3
         * exceeds timeLogThreshold. At a threshold of 0 that is keys 1 and 2, so two lines are
         * logged. In the pattern, hh is the 12-hour hour field.
         */
        fun logTime() {
            val threshold = timeLogThreshold
            val list = ArrayList(listOf(1, 2, 3))
            val map = HashMap<Int, Int>()
            for (i in 0 until list.size) {
                map[i] = i * 10
            }
            val date = Date()
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            for (key in map.keys) {
                if (key % 3 > threshold) {
                    Logger2.logText("time:" + format.format(date))
                }
            }
        }

        /**
         * Accessor that launchColorTransition uses to read an instance's current level color; it
         * logs the time first.
         */
        fun levelColorOf(fragment: ScanProgressFragment): GlobalDefine.LevelColor {
            logTime()
            return fragment.levelColor
        }

        /**
         * Setter counterpart; launchColorTransition calls it only after the new drawable has been
         * installed on the view.
         */
        fun updateLevelColor(fragment: ScanProgressFragment, color: GlobalDefine.LevelColor) {
            logTime()
            fragment.levelColor = color
        }
    }

    /**
     * Runs at construction, before any lifecycle callback, asking getDisplayConfig for a
     * full-screen, translucent display.
     */
    init {
        getDisplayConfig().setFullScreen(true).setTranslucent(true)
    }

    /**
     * showSize writes the numeric progress into this label.
     */
    abstract fun getPercentTextView(): TextView?

    abstract fun getStatusTextView(): TextView?

    abstract fun getAnimationView(): LottieAnimationView?

    open fun getResultLottieView(): LottieAnimationView? {
        // The default returns no result animation, so unless a subclass overrides this,
        // restartAnimation only hides the main animation.
        syncDotFlingObFace()
        return null
    }

    /**
     * Reads the function id, color level and extra integer from the arguments. Without a bundle
     * the field defaults stay; with one, any missing key becomes 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sumColors()
        val arguments = arguments
        if (arguments != null) {
            incrSeconds()
            functionId = arguments.getInt("NOHP7")
            syncDotFlingObFace()
            colorLevel = arguments.getInt("eJbKLaTMf")
            extraArgument = arguments.getInt("dqzsJCeIt4")
            visibility()
            shiftPoint()
        } else {
            sumColors()
        }
        emptyHook()
    }

    /**
     * The animation listener is attached before the progress controller and the dots timer start.
     * The background resource is set first, and an override should keep this sequence.
     */
    open fun setupView() {
        logDate()
        setBackgroundRes(R.color.qu)
        adjustData()
        attachAnimationListener()
        populate()
        startProgress()
        startCountdown()
    }

    /**
     * Adds a listener whose end callback swaps in the result animation. If the activity is no
     * longer alive, no listener is added and the call only advances the color sum.
     */
    fun attachAnimationListener() {
        shiftPoint()
        if (!isActivityAlive()) {
            sumColors()
            return
        }

        val animListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
            // Starts false and is not changed in this listener, so the point blocks in the end and
            // repeat callbacks are skipped.
            private var numsize = false
            private var data: Byte = 0
            override fun onAnimationStart(animation: Animator) {
                logHit()
            }

            override fun onAnimationEnd(animation: Animator) {
                if (numsize) {
                    Point(500, 500).run {
                        var step = 1
                        for (i in 0..4) {
                            if (step % 1 == 1) {
                                x += 1
                                y += 1
                            } else if (step % 10 == 10) {
                                x -= 1
                                y -= 1
                            }
                            step *= 10
                        }
                        Logger2.logText("pt.x:$x, pt.y:$y")
                    }
                }
                // The listener passes itself so restartAnimation can detach it from the main view.
                // After the first end, this listener therefore gets no further callbacks from that
                // view.
                restartAnimation(this)
            }

            override fun onAnimationCancel(animation: Animator) {
                logHit()
            }

            override fun onAnimationRepeat(animation: Animator) {
                if (numsize) {
                    Point(500, 500).run {
                        var step = 1
                        for (i in 0..4) {
                            if (step % 1 == 1) {
                                x += 1
                                y += 1
                            } else if (step % 10 == 10) {
                                x -= 1
                                y -= 1
                            }
                            step *= 10
                        }
                        Logger2.logText("pt.x:$x, pt.y:$y")
                    }
                }

            }

            // data starts at 0, so 0 <= 0 keeps it at 0 / 16 = 0, and a Byte can never exceed 255.
            // Since 0 - i is never above 100 for i in 1..12, the log reads hit:false.
            private fun logHit() {
                val current = data
                if (current <= 0) {
                    data = (current / 16).toByte()
                }

                if (data > 255) {
                    return
                }
                var hit = false
                for (i in 1..12) {
                    if (data - i > 100) {
                        hit = true; break
                    }
                }
                Logger2.logText("hit:$hit")
            }

        }
        // Only the view returned at this moment receives the listener.
        val view = getAnimationView()
        view?.addAnimatorListener(animListener)

        emptyHook()
    }

    /**
     * Called for each ACTION_PROGRESS_UPDATE. With maxProgress 100, an update of 99 only shows 99,
     * while 100 shows 100 and schedules the finish check. Every update at or above the maximum
     * schedules its own check.
     */
    open fun onSizeUpdate(size: Int) {
        emptyHook()
        showSize(size.toLong())
        syncDotFlingObFace()

        if (size >= maxProgress) {
            scheduleAnimation()
        }

        visibility()
    }

    /**
     * The runnable waits 300 ms on TaskScheduler and then rechecks that the activity is alive
     * before finishing, since the screen may be gone by then.
     */
    open fun scheduleAnimation() {
        val listener = Runnable {
            onDelayedCheck()
        }
        populate()
        TaskScheduler.postDelayed(listener, 300L)

        sumColors()
    }

    private fun onDelayedCheck() {
        logTime()
        if (isActivityAlive()) {
            logTime()
            finishIfCustom()
        }
    }

    /**
     * Detaches the given listener, hides the main animation, then shows and plays the result
     * animation. getResultLottieView is called twice, so an override should return the same view
     * on both calls.
     */
    open fun restartAnimation(listener: Animator.AnimatorListener) {
        sumColors()
        if (!isActivityAlive()) {
            return
        }

        val animView = getAnimationView()
        if (animView != null) {
            animView.removeAnimatorListener(listener)
        }

        incrSeconds()

        val hiddenView = getAnimationView()
        if (hiddenView != null) {
            hiddenView.visibility = View.GONE
        }

        logDate()

        val resultLottieView = getResultLottieView()
        if (resultLottieView != null) {
            resultLottieView.visibility = View.VISIBLE
        }

        val resultLottieView2 = getResultLottieView()
        if (resultLottieView2 != null) {
            resultLottieView2.playAnimation()
        }

        adjustData()
    }

    /**
     * seconds starts at 0 and is assigned only after this guard, so calls return here without
     * logging.
     */
    private fun incrSeconds() {
        if (seconds == 0L) {
            return
        }
        seconds = 1049294L

        for (i in 0..2) {
            val current = seconds
            if (i % current == 0L) {
                seconds = current + 1L
                break
            }
        }

        Logger2.logLong(seconds)
    }

    /**
     * Only a host that is an AppCustomActivity is told to finish the scan; any other host keeps
     * running. The tick time is refreshed either way.
     */
    fun finishIfCustom() {
        val host = activity
        if (host is AppCustomActivity) {
            host.finishScan()
        }

        updateTickTime()
    }

    fun isStopped(): Boolean {
        sumColors()
        return stopped
    }

    /**
     * The default returns no content view, so launchColorTransition returns before installing
     * anything unless a subclass overrides this.
     */
    open fun findContentView(): View? {
        sumPalette()
        return null
    }

    fun maxProgressChecked(): Int {
        populate()
        return maxProgress
    }

    /**
     * Returns null until startProgress has run.
     */
    fun getProgressController(): ProgressController? {
        adjustData()
        return progressController
    }

    /**
     * populateCounter starts at 0, and 0 shl 1 is 0, so the call returns at once. A positive
     * counter would first be divided by 523.
     */
    private fun populate() {
        val count = populateCounter
        if (count shl 1 <= 0) {
            return
        }

        populateCounter = count / 523
        if (populateCounter > 5) {
            return
        }

        var contain = false
        for (i in 0 until populateCounter) {
            if (i < 2) {
                contain = true
            }
        }
        Logger2.logText("contain:$contain")
    }

    /**
     * The default returns null, which makes launchColorTransition stop before building a drawable.
     */
    open fun getLevelColor(): GlobalDefine.LevelColor? {
        countDown()
        return null
    }

    /**
     * Starting from 0, the first branch makes data 100 and the second raises it to 102. The loop
     * then compares i * i + 1, which is 1 or 2, against 102, so nothing is logged. Each later call
     * adds another 2.
     */
    private fun adjustData() {
        var value = data
        if (value <= 0) {
            value += 100
            data = value
        }
        val current = data
        if (current >= 20) {
            data = current + 2
            for (i in 0..1) {
                var candidate = data
                if (i * i + 1 == candidate) {
                    candidate += 500
                    Logger2.logInt(candidate)
                }
            }
        }
    }

    /**
     * Replaces dotFlingObFace with a fresh map of 0, 10, 20 and 30 and logs their sum, 60, which
     * stays under the 100 cap. The method is synchronized on the fragment.
     */
    @Synchronized
    private fun syncDotFlingObFace() {
        val map = HashMap<Int, Int>()
        dotFlingObFace = map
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
        Logger2.logInt(sum)
    }

    /**
     * Draws randomFactor from 10 to 29 and keeps i * factor for the last i in 0..4 where i + 1
     * divides the factor. For 12, i = 1, 2 and 3 all divide, giving 36. For a prime such as 11
     * only i = 0 matches, so result stays 0 and 100 is logged instead.
     */
    private fun visibility() {
        randomFactor = Random().nextInt(20) + 10
        var result = 0
        for (i in 0 until 5) {
            val factor = randomFactor
            if (factor % (i + 1) == 0) {
                result = i * factor
            }
        }
        Logger2.logInt(if (result <= 0) 100 else result)
    }

    /**
     * pointsEnabled starts false and is not set anywhere in this class, so this returns before
     * building the point.
     */
    private fun shiftPoint() {
        if (!pointsEnabled) {
            return
        }
        val point = Point(500, 500)
        val steps = Vector<Int>()
        steps.add(1)
        steps.add(10)
        steps.add(100)
        steps.add(1000)
        steps.add(10000)
        for (step in steps) {
            if (step % 1 == 1) {
                point.x++
                point.y++
                continue
            }
            if (step % 10 == 10) {
                point.x--
                point.y--
            }
        }
        Logger2.logText("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    /**
     * Sets fruitValue to 1006 on the first call and to 16777216 on later ones. The temporary list
     * is cleared before returning.
     */
    private fun checkFruits() {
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
     * Starting from 0, the four entries give +10 = 10, -20 = -10, *30 = -300 and +40 = -260. A
     * second call from -260 gives -250, -270, -8100 and -8060, so the order of entries changes the
     * result.
     */
    private fun sumPalette() {
        var total = paletteTotal
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        for (i in 0 until 4) {
            val color = colors[i]
            val step: Long
            if (color == -65536) {
                step = 10L
            } else {
                if (color == -1) {
                    total -= 20L
                    continue
                }
                if (color == -16711681) {
                    total *= 30L
                    continue
                }
                if (color != -3355444) {
                    continue
                }
                step = 40L
            }
            total += step
        }
        paletteTotal = total
    }

    /**
     * On the first call countdownValue is 0, so it is not incremented. It is below 100, so it is
     * set to 50, and the post-decrement loop counts 50, 49, 48, 47 and 46, logging 5 and leaving
     * 44. The next call raises 44 to 45, and the same path logs 5 again.
     */
    private fun countDown() {
        var value = countdownValue
        if (value != 0) {
            value++
            countdownValue = value
        }
        var count = 0
        if (countdownValue >= 100) {
            countdownValue = 10
            while (countdownValue-- > 5) {
                count++
            }
        } else {
            countdownValue = 50
            while (countdownValue-- > 45) {
                count++
            }
        }
        Logger2.logInt(count)
    }

    /**
     * With dateSeed at 0 the product is 0, which is below the current time, so the year-month-day
     * form is logged. Calendar.MONTH is zero-based, so a January date shows month 0.
     */
    private fun logDate() {
        val seed = dateSeed
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        Logger2.logText(
            if (seed * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
            else String.format("%d", Date().time)
        )
    }

    /**
     * Same pattern as updateLaunchTime, applied to this instance's tickTime.
     */
    private fun updateTickTime() {
        tickTime = System.currentTimeMillis() + 1000L
        if (tickTime > 4096L) {
            return
        }
        for (i in 0 until 5) {
            if (tickTime == 0L) {
                break
            }
            tickTime--
        }
    }

    /**
     * Only the first entry takes the adding branch, so each call adds 10 to colorSum and logs the
     * running total: 10, 20, 30 and so on.
     */
    private fun sumColors() {
        var total = colorSum
        val colors = Vector<Int>()
        colors.add(-65536)
        colors.add(-256)
        colors.add(-3355444)
        colors.add(-16776961)
        for (color in colors) {
            val step: Long
            if (color == -65536) {
                step = 10L
            } else {
                if (color != -65536) {
                    continue
                }
                step = 20L
            }
            total += step
        }
        colorSum = total
        Logger2.logText("value:$total")
    }

    private fun emptyHook() {}

    /**
     * Cross-fades the content view from the stored level color to the one getLevelColor reports.
     * It records the new color only once a drawable has actually been installed.
     */
    fun launchColorTransition() {
        updateTickTime()
        // MainScope dispatches on the main thread, where the view changes below must happen.
        MainScope().launch {
            incrSeconds()
            syncDotFlingObFace()

            // Inside launch, this refers to the coroutine scope, so the lock is taken on that
            // scope rather than on the fragment.
            synchronized(this) {
                val newColor = getLevelColor()
                // Stops when the activity is gone, when no color is reported, or when that color
                // is already the stored one.
                if (!isActivityAlive() || newColor == null || newColor == levelColorOf(this@ScanProgressFragment)) {
                    return@launch
                }

                incrSeconds()
                // Built from the old color to the new one, so the fade starts from what is
                // currently on screen.
                val transition =
                    buildTransition(levelColorOf(this@ScanProgressFragment), newColor)

                if (transition != null) {
                    val view = findContentView() ?: return@launch
                    syncDotFlingObFace()

                    // If the background is already a TransitionDrawable, the call returns without
                    // installing a new drawable, and levelColor keeps its old value.
                    val content = view.background is TransitionDrawable
                    if (content) {
                        incrSeconds()
                        return@launch
                    }

                    syncDotFlingObFace()
                    // An ImageView receives the transition as its image; any other view receives
                    // it as its background.
                    if (view is ImageView) {
                        incrSeconds()
                        view.setImageDrawable(transition)
                    } else {
                        syncDotFlingObFace()
                        view.setBackground(transition)
                    }

                    incrSeconds()
                    updateLevelColor(this@ScanProgressFragment, newColor)
                    // The color is recorded before the 2000 ms fade starts, so a call made during
                    // the fade compares against the new color and returns early.
                    transition.startTransition(2000)

                    syncDotFlingObFace()
                    incrSeconds()

                } else {
                    syncDotFlingObFace()
                }

                incrSeconds()
                syncDotFlingObFace()
            }
        }
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, so this must
     * run while the fragment is attached.
     */
    open fun buildTransition(
        lastColor: GlobalDefine.LevelColor,
        currentColor: GlobalDefine.LevelColor
    ): TransitionDrawable? {
        logDate()
        return ThemeResources.buildTransition(requireContext(), lastColor, currentColor, GlobalDefine.getSFunctionId(functionId))
    }

    /**
     * Marks the screen stopped before stopping the controller. Through the safe call, the
     * controller is left alone when progress was never started.
     */
    fun stopProgress() {
        checkFruits()
        stopped = true
        this@ScanProgressFragment.progressController?.stop()

        adjustData()
    }

    fun startProgress() {
        populate()
        // Forwards only progress-update actions to onSizeUpdate and ignores them once the activity
        // is gone.
        val listener: BaseProgressController.ProgressListener = object : BaseProgressController.ProgressListener {

            private var numsize:Int=0
            private var sizeT:Long=0

            override fun onProgress(
                action: BaseProgressController.EnumAction,
                size: Int
            ) {
                pickPointValue()

                if (!isActivityAlive()) {
                    sumListenerColors()
                    return
                }

                if (action == BaseProgressController.EnumAction.ACTION_PROGRESS_UPDATE) {
                    onSizeUpdate(size)
                }

                pickPointValue()
            }

            override fun onStart() {
                pickPointValue()
                super.onStart()
            }

            override fun onEnd(total: Int) {
                sumListenerColors()
                super.onEnd(total)
            }

            // Each call ends with numsize at 10000 and logs it: 200 or 100 is read from the point,
            // the loop leaves 12, and 12 < 2000 then sets 10000.
            private fun pickPointValue() {
                Point(200, 100).run {
                    if (numsize == 0) {
                        numsize = x
                    } else {
                        numsize = y
                    }

                    if (numsize > 1200) {
                        return
                    }
                    for (i in 0..2) {
                        numsize = i + 10
                    }
                    if (numsize < 2000) {
                        numsize = 10000
                    }

                    Logger2.logInt(numsize)
                }
            }

            // Same counting as sumColors but kept in the listener's own sizeT, so it too grows by
            // 10 per call.
            private fun sumListenerColors() {
                var score:Long=sizeT
                val colors = Vector<Int>()
                colors.add(-65536)
                colors.add(-256)
                colors.add(-3355444)
                colors.add(-16776961)
                for (color in colors) {
                    val step: Long
                    if (color == -65536) {
                        step = 10L
                    } else {
                        if (color != -65536) {
                            continue
                        }
                        step = 20L
                    }
                    score += step
                }
                sizeT = score
                Logger2.logText("value:$score")
            }
        }
        sumColors()
        updateTickTime()
        // Each call creates a new controller and replaces the stored reference. The second
        // argument is passed through as given.
        progressController = ProgressController(listener, 90)
        // All configuration happens before start: the maximum and the target both equal
        // maxProgress, the duration is 4000 ms, the speed mode is Exponential, and the slowdown
        // percent is 90.
        progressController!!.setMaxProgress(maxProgress)
        checkFruits()
        progressController?.setTargetProgress(maxProgress)
        progressController?.setDuration(4000)
        countDown()
        progressController?.setSpeedMode(ProgressController.SpeedMode.Exponential)
        populate()
        progressController?.setSlowdownPercent(90)
        progressController?.start()
        // Cleared only after start returns.
        stopped = false
    }

    /**
     * A second call starts another timer and overwrites the dotsTimer reference.
     */
    fun startCountdown() {
        sumColors()

        incrSeconds()
        // Counts down 2.5 s, ticking every 0.5 s to animate the status dots
        val listener: CountDownTimer = object : CountDownTimer(2500, 500) {
            // Tick counter, and data % 3 picks the dots: the first tick (1) shows ".", the second
            // "..", the third (0) "...", and the fourth "." again.
            private var data = 0
            private var dotCounts: MutableMap<Int, Int>? = null

            // Same work as syncDotFlingObFace, kept in this timer's own map and synchronized on
            // the timer object.
            @Synchronized
            private fun sumDots() {
                val map = HashMap<Int, Int>()
                dotCounts = map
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
                Logger2.logInt(sum)
            }

            // Once the activity is gone, ticks leave the label alone, but the timer keeps running
            // until it ends.
            override fun onTick(millisUntilFinished: Long) {
                if (!isActivityAlive()) {
                    sumDots()
                    return
                }

                sumDots()
                data++

                sumDots()
                val text: String = when (data % 3) {
                    1 -> "."
                    2 -> ".."
                    else -> {
                        sumDots()
                        "..."
                    }
                }

                sumDots()
                getStatusTextView()?.text = text
            }

            // The timer is not restarted here, so the dots stop changing after about 2.5 s even
            // though the progress run lasts 4000 ms.
            override fun onFinish() {
                sumDots()

                if (!isActivityAlive()) {
                    return
                }

                sumDots()
            }
        }
        // The timer is started before it is stored in dotsTimer.
        listener.start()
        dotsTimer = listener
        logDate()
    }

    /**
     * With maxProgress 100, a size of 100 shows "100", but 105 leaves the label unchanged.
     * String.format uses the default locale, so the digits follow that locale.
     */
    fun showSize(size: Long) {
        adjustData()
        if (size > maxProgress) {
            sumPalette()
            return
        }
        val v = getPercentTextView()
        if (v != null) {
            v.text = String.format("%d", size)
        }

        sumColors()
    }

}
