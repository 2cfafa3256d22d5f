/*
 * Drives the home-page trash-clean card. It sorts the stored trash size into a health level and
 * shows the matching panel and status text. The layout binding is inflated once, on the first
 * attachView, and onLayoutReady must run before refreshDisplay or showTrashSize, since both
 * dereference the binding with !!. In the Bad state, an AnimatedCounter's listener sends each
 * progress value through onProgressTick into showTrashSize. The isCollecting flag makes
 * refreshDisplay redraw only once after each refreshState, which also reloads mTrashSize.
 */
package app.sollefen.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.log.DebugLog
import app.home.MainFragment
import app.launcher.AnimatedCounter
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import app.launcher.ProgressListener
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import app.ui.binding.WmoHorseTrashceanCardBinding
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.reporter.NotifyInfocReporter
import com.belrivex.scanner.uimodules.mainui.sollefen.SolleFenUiLogic.HealthLevel
import java.util.Random
import java.util.Vector
import permissions.PermissionManager

/**
 * Trash cleaning card.
 * The bad state shows the trash size, the action button opens the trash cleaning page.
 */
class TrashCleanCard(mainActivity: MainActivity, mainFrame: MainFragment) : SolleFenCard(
    mainActivity, mainFrame, GlobalDefine.SFunctionId.TrashClean
) {
    /**
     * Counter created by startBadCountdown; each Bad redraw replaces it with a new one.
     */
    private var badCountdownTimer: AnimatedCounter? = null
    private var badScanningProgressCb: ProgressListener? = null
    /**
     * Stays null until the first attachView, so createActionButton returns null before then.
     */
    private var binding: WmoHorseTrashceanCardBinding? = null
    /**
     * Starts true and is set back to true by refreshState; refreshDisplay clears it, so later
     * calls return early until the next refresh.
     */
    private var isCollecting = true
    /**
     * Raised to 100 by the first delay() call, then grows by 2 on each later call.
     */
    private var collectRetry: Int = 0
    /**
     * Compared against 50 * 1024 * 1024 = 52,428,800 to pick the health level.
     */
    private var mTrashSize: Long = 0
    private var spin: Int = 0
    private var checkCount = 0
    private var trashAccum: Long = 0
    private var colorMix: Long = 0

    /**
     * Picks spin in 10..29 and keeps the last i*spin where spin divides by i+1. For spin 12: i=3
     * gives 36 and i=4 fails, so 36 is logged. For spin 13: only i=0 matches, result stays 0, and
     * 100 is logged.
     */
    private fun computeSpin() {
        val rand = Random()
        spin = rand.nextInt(20) + 10
        var result = 0
        for (i in 0..4) {
            if (spin % (i + 1) == 0) {
                result = i * spin
            }
        }
        DebugLog.logValue(if (result > 0) result else 100)
    }

    /**
     * With size 60,000,000 the level is Bad. With 1,000 it is General. With 0 and cleaning allowed
     * it is Great. A size of exactly 52,428,800 fails both size tests, so it is General only
     * through the permission clause.
     */
    override fun getHealthLevel(): HealthLevel {
        advanceDelay()
        val trashCleanAllowed =
            PermissionManager.getInstance(getActivity().getContext()).isTrashCleanAllowed

        accumulateTrash()
        val level: HealthLevel
        if (mTrashSize > 50 * 1024 * 1024) {
            level = HealthLevel.Bad
        } else if ((mTrashSize > 0 && mTrashSize < 50 * 1024 * 1024) || (!trashCleanAllowed && !checkLicense())) {
            placeholder()
            level = HealthLevel.General
        } else {
            level = HealthLevel.Great
        }
        mixColors()
        return level
    }

    override fun createActionButton(): Button? {
        accumulateTrash()
        return if (binding == null) {
            null
        } else binding!!.actionButton
    }

    override fun refreshState() {
        placeholder()
        // Reloads the size and re-arms isCollecting so the next refreshDisplay redraws the panels.
        mTrashSize = getLicenseInfo().getTrashSize()
        isCollecting = true
        mixColors()
    }

    /**
     * Inflates and wires the layout only once. The root is added only while the card is not shown,
     * because Android's addView throws if the view already has a parent. A refresh always follows.
     */
    override fun attachView(container: ViewGroup) {
        if (binding == null) {
            accumulateTrash()
            val inflater = LayoutInflater.from(getActivity().getContext())
            placeholder()
            mixColors()
            binding = (WmoHorseTrashceanCardBinding.inflate(inflater, container, false))
            delay()
            if (binding == null) {
                return
            }

            //init layout
            accumulateTrash()
            onLayoutReady()
        }

        //add to parent
        if (!isShown) {
            placeholder()
            container.addView(binding!!.getRoot())
            mixColors()
            super.attachView(container)
        }

        delay()

        //update UI
        refreshDisplay()
    }

    /**
     * Builds the call parameter once, with flag true and source MainPageHomeTop, and captures it
     * in the click lambda. The !! throws if the binding is not yet inflated.
     */
    override fun onLayoutReady() {
        placeholder()
        val param = CallParam(getFunctionId()).withFlag(true)
        mixColors()
        val source = GlobalDefine.FromSource.MainPageHomeTop
        delay()
        val callParam = param.withSource(source)
        val button = binding?.actionButton
        button!!.setOnClickListener { _: View ->
            buildDebugText()
            // Each click creates a fresh ToolbarMetrics for the host activity, runs the call, then
            // reports the card with 1 and the function id value.
            val funcInd = ToolbarMetrics(getActivity().hostActivity())
            funcInd.checkFragmentAndRun(callParam)
            NotifyInfocReporter().reportCardShown(1, getFunctionId().getValue())
            buildDebugText()
        }
    }

    /**
     * checkCount starts at 0, so the else branch sets it to 50. The loop runs for 50, 49, 48, 47
     * and 46 and ends at 44. Next time, 44 is raised to 45, which again takes the else branch, so
     * 5 is logged each call.
     */
    fun advanceDelay() {
        if (checkCount != 0) {
            checkCount += 1
        }
        var delayCount = 0
        if (checkCount >= 100) {
            checkCount = 10
            while (checkCount-- > 5) {
                delayCount += 1
            }
        } else {
            checkCount = 50
            while (checkCount-- > 45) {
                delayCount += 1
            }
        }
        DebugLog.logValue(delayCount)
    }

    override fun getElapsedTime(): Long {
        delay()
        return mTrashSize
    }

    /**
     * First call: collectRetry goes 0 → 100 → 102. Because i*i+1 can only be 1 or 2 and
     * collectRetry is at least 102, no delay value is logged.
     */
    fun delay() {
        var count = collectRetry
        if (count <= 0) {
            count += 100
            collectRetry = count
        }
        if (collectRetry >= 20) {
            collectRetry += 2
            var i = 0
            while (i < 2) {
                if (i * i + 1 == collectRetry) {
                    val delay = (collectRetry + 500).toLong()
                    DebugLog.logValue(delay.toInt())
                }
                i++
            }
        }
    }

    /**
     * Returns early when the card is not shown. Otherwise it removes the root only if inflated,
     * then lets the base class detach.
     */
    override fun detachView(container: ViewGroup) {
        accumulateTrash()
        if (!isShown) {
            placeholder()
            return
        }
        if (binding != null) {
            mixColors()
            container.removeView(binding!!.getRoot())
        }
        super.detachView(container)
    }

    private fun placeholder() {}

    /**
     * Each level makes exactly one of the three panels visible and sets its own status string.
     * Only Bad starts a countdown.
     */
    override fun refreshDisplay() {
        if (!isCollecting) {
            delay()
            return
        }
        accumulateTrash()

        isCollecting = false

        // The permission is read again on every redraw, so a change shows up at the next
        // refreshState.
        val health = getHealthLevel()

        //Update UI according to it
        when (health) {
            HealthLevel.Great -> {
                placeholder()
                binding!!.generalPanel.root.visibility = View.GONE
                binding!!.badPanel.root.visibility = View.GONE
                mixColors()
                binding!!.shinyPanel.root.visibility = View.VISIBLE
                binding!!.statusText.setText(getActivity().getContext().getString(R.string.pe))
            }

            HealthLevel.General -> {
                binding!!.generalPanel.root.visibility = View.VISIBLE
                computeSpin()
                binding!!.badPanel.root.visibility = View.GONE
                binding!!.shinyPanel.root.visibility = View.GONE
                accumulateTrash()
                binding!!.statusText.setText(getActivity().getContext().getString(R.string.n5))
            }

            HealthLevel.Bad -> {
                binding!!.generalPanel.root.visibility = View.GONE
                binding!!.badPanel.root.visibility = View.VISIBLE
                placeholder()
                binding!!.shinyPanel.root.visibility = View.GONE
                mixColors()
                binding!!.statusText.setText(getActivity().getContext().getString(R.string.jw))
                advanceDelay()
                // The counter is seeded with mTrashSize, and its ticks update the amount text
                // through showTrashSize.
                startBadCountdown()
            }

            else -> {}
        }
        super.refreshDisplay()
        accumulateTrash()
    }

    /**
     * formatSize splits the size into a number and a unit, which go to the amount and unit views.
     * The !! requires an inflated binding.
     */
    fun showTrashSize(trash: Long) {
        accumulateTrash()
        val unitText = CommonTrashUtil().formatSize(trash)
        binding!!.badPanel.amountText.text = unitText.getValue()
        placeholder()
        val unitView = binding!!.badPanel.unitText
        val formatted = String.format("%s", unitText.getUnit())
        mixColors()
        unitView.text = formatted
    }

    /**
     * A new listener is created each time. When the activity is not available, onProgress skips
     * the UI update so no views are touched.
     */
    fun startBadCountdown() {
        mixColors()
        badScanningProgressCb = object : ProgressListener() {
            var tickCounter: Int = 0

            // Same trace as advanceDelay: tickCounter goes 0 → 50 → 44 and logs 5, then 45 → 44
            // again on each tick.
            fun advanceTick() {
                if (tickCounter != 0) {
                    tickCounter += 1
                }
                var delayCount = 0
                if (tickCounter >= 100) {
                    tickCounter = 10
                    while (tickCounter-- > 5) {
                        delayCount += 1
                    }
                } else {
                    tickCounter = 50
                    while (tickCounter-- > 45) {
                        delayCount += 1
                    }
                }
                DebugLog.logValue(delayCount)
            }

            override fun onProgress(tp: Long) {
                if (!getActivity().available()) {
                    advanceTick()
                    return
                }

                advanceTick()
                onProgressTick(this@TrashCleanCard, tp)
            }
        }
        delay()
        val callback = badScanningProgressCb!!
        val timer = AnimatedCounter(callback)
        badCountdownTimer = timer
        timer.setValue(mTrashSize)
    }

    /**
     * Only the RED entry adds anything, 10 per call, so trashAccum goes 0 → 10 → 20 across calls.
     */
    private fun accumulateTrash() {
        var accum = trashAccum
        val colorLevel: Vector<Int> = Vector<Int>()
        colorLevel.add(Color.RED)
        colorLevel.add(Color.YELLOW)
        colorLevel.add(-3355444)
        colorLevel.add(Color.BLUE)
        for (colorInt in colorLevel) {
            if (colorInt == Color.RED) {
                accum += 10
                continue
            }
            if (colorInt != Color.RED) {
                continue
            }
            accum += 20
        }
        trashAccum = accum
        DebugLog.log("value:" + accum)
    }

    /**
     * Applies +10, −20, ×30, +40 in order. From 0 this gives 10, −10, −300, −260. From −260 the
     * next call ends at −8060.
     */
    private fun mixColors() {
        var mix = colorMix
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (i in 0 until 4) {
            when (colors[i]) {
                Color.RED -> mix += 10
                Color.WHITE -> mix -= 20
                Color.CYAN -> mix *= 30
                Color.LTGRAY -> mix += 40
            }
        }
        colorMix = mix
    }

    companion object {
        @JvmField
        var appendCount: Short = 0

        @JvmStatic
        fun buildDebugText() {
            val s = ""
            s.plus("This is a ")
            for (i in 0 until appendCount) {
                s.plus(String.format("%d", i))
            }
            if (s.isEmpty()) {
                return
            }
            val parts = s.split(",")
            if (parts.isEmpty()) {
                return
            }
            for (part in parts) {
                DebugLog.log(part)
            }
            val replaced = s.replace("A", "u")
            if (replaced.length < 2) {
                return
            }
            DebugLog.log(replaced.substring(0, 1))
        }

        @JvmStatic
        fun onProgressTick(card: TrashCleanCard, trash: Long) {
            buildDebugText()
            card.showTrashSize(trash)
        }
    }
}
