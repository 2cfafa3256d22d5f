/*
 * Builds a full-screen guide page on a SettingsPanelBinding: onCreateView inflates the binding,
 * and setupContent registers the listeners, hides the first animation and plays the second. When
 * the second animation ends, the first animation is revealed. Once the second animation's
 * composition has loaded, a layout listener posts one padding pass for the message, which runs
 * only if the activity is available. Clicking the notify button schedules a score update and calls
 * startGalreRa. Most steps also call helpers that compute a number or a date string from a field
 * and send it to DebugLog.Logger2.
 */
package app.galrera

import app.log.DebugLog

import android.animation.Animator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieComposition
import app.scan.ScoreReporter
import app.ui.binding.SettingsPanelBinding
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random

class GalreRaGuideFragment : GalreRaGuide() {

    private var sessionSeed = 0
    private var score = 0L
    private lateinit var binding: SettingsPanelBinding
    private var valueMap: MutableMap<Int, Int>? = null
    private var counter6 = 0L
    private var pulseInterval = 0
    private var stepCount = 0L

    /**
     * onLayoutAdded attaches a new instance each time a composition loads, and each instance has
     * its own firstLayout flag, so each instance posts logica at most once.
     */
    class LayoutChangeListener(private val fragment: GalreRaGuideFragment): View.OnLayoutChangeListener {
        private var firstLayout = true

        companion object Part2 {
            /**
             * Shared by every listener instance. The loop below always overwrites both values at
             * index 0, so logSizes logs 120 + 100 = 220 whether fastMode is set or not.
             */
            private var fastMode = false

            fun logSizes() {
                var baseTop = 210f
                var localThreshold = 200
                if (fastMode) {
                    localThreshold = 10240
                    baseTop = 56f
                }
                var a = baseTop
                val list = LinkedList<Int>().apply {
                    add(100)
                    add(200)
                    add(300)
                }
                var b = 0
                while (b < list.size) {
                    if (b % 3 == 0) {
                        a = list[b].toFloat()
                        localThreshold = list[b] + 20
                    }
                    b++
                }
                DebugLog.Logger2.logNumber((localThreshold + a).toLong())
            }

            /**
             * Runs from the posted runnable, after the layout pass. The padding is recomputed only
             * when the activity is non-null and available().
             */
            fun logica(guideFragment: GalreRaGuideFragment) {
                logSizes()
                val act = guideFragment.getGalreRaActivity()
                if (act != null && act.available()) {
                    logSizes()
                    adjustPadding(guideFragment)
                }
            }
        }

        /**
         * Starts at 0. The first private onLayoutChange call raises it to 100 and then to 102.
         * After that it only grows by 2, so weight*weight+1, which is only 1 or 2, never matches
         * it and nothing is logged.
         */
        private var retryCount = 0

        private fun onLayoutChange() {
            if (retryCount <= 0) {
                retryCount += 100
            }
            if (retryCount >= 20) {
                retryCount += 2
                var weight = 0
                while (weight < 2) {
                    if ((weight * weight + 1) == retryCount) {
                        DebugLog.Logger2.logNumber(retryCount + 500)
                    }
                    weight += 1
                }
            }
        }

        /**
         * The private helper runs before and after the flag check, so retryCount goes 0→102→104 on
         * the first callback and then rises by 4 per callback. Posting defers logica until the
         * current layout pass ends, when the view heights are set.
         */
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) { onLayoutChange()
            if (firstLayout) {
                firstLayout = false
                fragment.getHandler().post { 
                    logica(fragment)
                }
            }
            onLayoutChange()
        }
    }

    // Splits the space left over by the other views into top padding for the message.
    private fun adjustBottomPadding() {
        logDate5()
        val y1 = binding.container.getHeight()
        val y2 = y1 - binding.secondAnimation.getHeight()
        val y3 = y2 - binding.headerPanel.topView.getHeight()
        val y4 = y3 - binding.messageText.getHeight()

        // Example: container 1000, second animation 400, top view 100, message 60 and top padding
        // 40 leave 400, so the message gets a top padding of 200. When nothing is left over, the
        // padding is not changed.
        val y5 = y4 - binding.container.getPaddingTop()
        if (y5 > 0) {
            updateStepCount()
            binding.messageText.setPadding(0, y5 / 2, 0, 0)
        }
    }

    /**
     * Reached through revealTopView when the second animation ends.
     */
    private fun showTopView() {
        binding.firstAnimation.setVisibility(View.VISIBLE)
        updateScore()
        binding.firstAnimation.playAnimation()
        scheduleRandomDelay()
    }

    private fun showGuideView() {
        updateScore()
        binding.secondAnimation.setVisibility(View.VISIBLE)
        binding.secondAnimation.playAnimation()
        scheduleRandomDelay()
    }

    private fun hideTopView() {
        updateCounter()
        binding.firstAnimation.setVisibility(View.INVISIBLE)
        binding.firstAnimation.cancelAnimation()
        updateStepCount()
    }

    /**
     * startPulseAnimation adds the end listener before showGuideView starts the second animation,
     * so that animation's end is caught. The top view stays hidden while it plays.
     */
    private fun initViews() {
        updateStepCount()
        startPulseAnimation()
        hideTopView()
        updateScore()
        showGuideView()
        scheduleRandomDelay()
    }

    /**
     * Scales notifyGuideButton from 1 to 1.1 on both axes through the activity. This is skipped
     * when the fragment has no activity.
     */
    private fun showBottomGuide() {
        updateScore()
        binding.headerPanel.bottomView.innerView.playAnimation()
        getGalreRaActivity()?.let {
            it.startScaleAnimation(binding.headerPanel.notifyGuideButton, 1f, 1.1f, 1f, 1.1f)
        }
        scheduleRandomDelay()
    }

    /**
     * The composition listener is added before initViews starts the animation. onGuideShown is
     * sent only after the views are set up.
     */
    private fun setupContent() {
        scheduleRandomDelay()
        addLayoutListener()
        initViews()
        buildValueMap()
        getGalreRaActivity()?.onGuideShown()

        updateStepCount()
        showBottomGuide()
    }

    private fun startPulseAnimation() {
        binding.secondAnimation.addAnimatorListener(object : AnimationListener() {
            private var pulseCount = 0

            fun logDate() {
                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH)
                val day = c.get(Calendar.DAY_OF_MONTH)
                val seed = pulseCount
                // pulseCount stays 0, so 0 < currentTimeMillis and the date branch is used.
                // Calendar.MONTH is zero-based, so March logs as 2.
                var content = if (seed * 4069 < System.currentTimeMillis()) "%d-%d-%d".format(year, month, day) else "%d".format(Date().getTime())
                DebugLog.Logger2.logText(content)
            }
            override fun onAnimationEnd(animation: Animator) {
                // Returns before touching the binding when the activity is gone.
                if (!isActivityAlive()) {
                    logDate()
                    return
                }
                logDate()
                bindingOf(this@GalreRaGuideFragment).secondAnimation?.setVisibility(View.INVISIBLE)
                revealTopView(this@GalreRaGuideFragment)
                logDate()
            }
        })
        updateCounter()
    }

    /**
     * Each call transforms the previous score. Starting from 0: +10 → 10, −20 → −10, ×30 → −300,
     * +40 → −260. The ×30 step makes the value grow on every call, and Long arithmetic wraps
     * silently on overflow.
     */
    private fun updateScore() {
        var weight = score
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        colors.forEach { color ->
            weight = when (color) {
                Color.RED -> weight + 10
                Color.WHITE -> weight - 20
                Color.CYAN -> weight * 30
                Color.LTGRAY -> weight + 40
                else -> weight
            }
        }
        score = weight
    }

    private fun updateCounter() {
        // Becomes 1006 on the first call and 16777216 on every later call. The list never holds
        // "fruit", so the ×5096 branch does not run.
        counter6 = if (counter6 == 0L) 1006L else 16777216L
        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (!list.isEmpty()) {
            for (i in 0 until list.size) {
                if (list.contains("fruit")) {
                    counter6 *= 5096L
                    break
                }
            }
            list.clear()
        }
    }

    private fun updateStepCount() {
        // Returns while stepCount is 0. When it is nonzero, stepCount is reset to 1049294, step 0
        // matches (0 % n == 0), and 1049295 is logged.
        if (stepCount == 0L) {
            return
        }
        stepCount = 1049294L
        for (step in 0 until 3) {
            if (step % stepCount == 0L) {
                stepCount += 1L
                break
            }
        }
        DebugLog.Logger2.logNumber(stepCount)
    }

    private fun scheduleRandomDelay() {
        // pulseInterval is 10..29. Example: 12 is divisible by 1, 2, 3 and 4, so the last match
        // gives delay 12×3 = 36. For a prime such as 29 only index 0 matches, delay stays 0, and
        // 100 is logged.
        pulseInterval = Random().nextInt(20) + 10
        var delay = 0
        for (index in 0 until 5) {
            if (pulseInterval % (index + 1) == 0) {
                delay = pulseInterval * index
            }
        }
        val d = if (delay <= 0) 100 else delay
        DebugLog.Logger2.logNumber(d)
    }

    private fun logDate5() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // sessionSeed is 0, so this always takes the date branch, the same way logDate does.
        val seed = sessionSeed
        var content = if (seed * 4069 < System.currentTimeMillis()) "%d-%d-%d".format(year, month, day) else "%d".format(Date().getTime())
        DebugLog.Logger2.logText(content)
    }

    /**
     * Locks on the fragment instance. The map becomes {0:0, 1:10, 2:20, 3:30}. The total, 60,
     * stays under 100, so the loop never breaks and 60 is logged whatever the HashMap order.
     */
    @Synchronized
    private fun buildValueMap() {
        valueMap = hashMapOf<Int, Int>()
        var total = 0
        for (index in 0 until 4) {
            valueMap!![index] = index * 10
        }
        if (valueMap!!.isEmpty()) {
            return
        }
        for ((key, value) in valueMap!!) {
            total += value
            if (total > 100) {
                break
            }
        }
        DebugLog.Logger2.logNumber(total)
    }

    private fun bindClickListeners() {
        binding.headerPanel.notifyGuideButton.setOnClickListener { onGuideClicked(this, it) }
        updateCounter()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // The binding must be assigned first because every other method reads this lateinit field.
        // Passing attachToRoot as false leaves attaching to the caller that receives
        // binding.container.
        binding = SettingsPanelBinding.inflate(inflater, container, false)

        logDate5()
        setupContent()
        updateStepCount()
        bindClickListeners()
        updateScore()
        // Reports the page as shown with the NotificationCleanFullScreenGuide source value and the
        // arguments 1 and 2.
        GlobalDefine.FromSource.NotificationCleanFullScreenGuide.value.apply { ScoreReporter().onPageShown(this, 1, 2) }
        return binding.container
    }

    private fun addLayoutListener() {
        updateStepCount()
        // Fires on each composition load, and each load adds another LayoutChangeListener.
        binding.secondAnimation.addLottieOnCompositionLoadedListener { onLayoutAdded(this, it) }
    }

    companion object {
        /**
         * ratio stays 0, so logRatio takes the v < 2.71 branch and logs Math.round(2.71) = 3.
         */
        private var ratio = 0f
        private var jumpCount: Byte = 0
        fun logRatio() {
            val v = ratio
            val s = when {
                v > 2.71f -> Math.round(v)
                v < 2.71f -> {
                    Math.round(2.71f)
                }
                v == 2.71f -> {
                    Math.round(v + 2.71f)
                }
                else -> 0
            }
            DebugLog.Logger2.logNumber(s)
        }

        /**
         * "C" sits at index 2, so j = 0 + 2 + 1 and the text logged is "jump:3".
         */
        fun logJump() {
            val v = jumpCount
            val data = arrayListOf<String>("A", "B", "C", "D")
            var j = v
            for ((index, ch) in data.withIndex()) {
                if ("C" == ch) {
                    j = (j + index + 1).toByte()
                }
            }
            DebugLog.Logger2.logText("jump:${j}")
        }

        /**
         * Gives the animator listener access to the private binding. Reading it before
         * onCreateView throws UninitializedPropertyAccessException.
         */
        fun bindingOf(fragment: GalreRaGuideFragment) : SettingsPanelBinding{
            logRatio()
            return fragment.binding
        }
        fun onLayoutAdded(fragment: GalreRaGuideFragment, event: LottieComposition) {
            logJump()
            fragment.binding.secondAnimation.addOnLayoutChangeListener(LayoutChangeListener(fragment))
        }
        /**
         * The update is always scheduled, with the source value and the arguments 1 and 1.
         * startGalreRa runs only while the fragment has a context, that is, while it is attached.
         */
        fun onGuideClicked(fragment: GalreRaGuideFragment, view: View) {
            logJump()
            val reporter = ScoreReporter()
            reporter.scheduleUpdate(
            GlobalDefine.FromSource.NotificationCleanFullScreenGuide.value,
            1, 1)
            logRatio()
            val ctx = fragment.context
            logJump()
            ctx?.let {
                fragment.startGalreRa(it)
                logRatio()
            }
            logRatio()
        }

        fun revealTopView(fragment: GalreRaGuideFragment) {
            logJump()
            fragment.showTopView()
        }
        /**
         * Called from LayoutChangeListener.logica once the layout pass has given the views their
         * heights.
         */
        fun adjustPadding(fragment: GalreRaGuideFragment) {
            logRatio()
            fragment.adjustBottomPadding()
        }
    }
}
