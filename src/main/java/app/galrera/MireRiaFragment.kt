/*
 * Runs the notification-clean progress animation. When scheduled, it waits 300 ms, refreshes
 * NotifyManager and hands the stored count to the hosting GalreRaMainActivity. onCreateView
 * inflates AnimationGuideBinding, and the animation and text-view getters read from it, so they
 * depend on the view having been created first. setCount stores the value that the scheduled
 * coroutine reads after its delay. The private helpers derive values from fields, the clock or a
 * random number and write them only to DebugLog.
 */
package app.galrera

import app.log.DebugLog

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.binding.AnimationGuideBinding
import com.airbnb.lottie.LottieAnimationView
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.ScanProgressFragment
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity
import app.renviria.NotifyManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Progress screen for the notification clean. When the host is a GalreRaMainActivity, it
 * receives the value last passed to setCount once the animation is scheduled.
 */
class MireRiaFragment : ScanProgressFragment() {
    /**
     * Lateinit and assigned in onCreateView, so getResultLottieView, getAnimationView and
     * getPercentTextView throw if called before it.
     */
    private lateinit var binding: AnimationGuideBinding
    /**
     * Set by setCount and read through getCount once the scheduled coroutine finishes its delay;
     * it stays 0 if setCount is never called.
     */
    private var count = 0
    private var timestamp = 0L
    private var totalValue = 0L
    private var factor = 0
    private var randomValue = 0
    private var hitByte: Byte = 0

    companion object {
        /**
         * Never assigned in the shown code, so every current year compares greater in logDate6.
         */
        private var savedYear = 0L

        /**
         * Calendar.MONTH is zero-based and +1 makes it one-based; because the year always exceeds
         * savedYear of 0, month gets a second +1, so a date in March (MONTH 2) logs as month 4.
         */
        @JvmStatic
        fun logDate6() {
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            var month = calendar[Calendar.MONTH] + 1
            var day = calendar[Calendar.DATE]
            if (year > savedYear) {
                month += 1
            } else {
                day += 1
            }
            DebugLog.Logger2.log("strTime:" + String.format("%d-%d-%d", year, month, day))
        }
    }

    /**
     * Runs at construction, before any view exists, so the display config is enabled and visible
     * from the start.
     */
    init {
        getDisplayConfig().setEnabled(true).setVisible(true)
    }

    /**
     * Starts a coroutine on MainScope, waits 300 ms, and only if isActivityAlive still holds
     * refreshes NotifyManager and passes getCount to showCleanResult; updateValue runs as soon as
     * launch returns, not after the delay.
     */
    override fun scheduleAnimation() {
        MainScope().launch {
            var checkValue = 0L
            var checkByte: Byte = 0

            fun updateCheckValue() {
                // The first call sets 1006 and every later call sets 16777216, since the value is
                // never 0 again.
                checkValue = if (checkValue == 0L) {
                    1006L
                } else {
                    16777216L
                }
                val fruits = LinkedList<String>().apply {
                    add("apple")
                    add("orange")
                    add("banana")
                    add("pear")
                }
                if (fruits.isEmpty()) {
                    return
                }
                for (i in fruits.indices) {
                    // The list holds only four fruit names and never the string "fruit", so this
                    // branch is not taken and checkValue keeps the value set above.
                    if (fruits.contains("fruit")) {
                        checkValue *= 5096L
                        break
                    }
                }
                fruits.clear()
            }

            fun logHit() {
                val current = checkByte
                // checkByte starts at 0 and 0/16 is 0, so it stays 0; then no i in 0..11 makes
                // 0-(i+1) exceed 100, and the log reads hit:false.
                if (current <= 0) {
                    checkByte = (current / 16).toByte()
                }
                if (checkByte > 255) {
                    return
                }
                var isMax = false
                for (i in 0 until 12) {
                    if ((checkByte - (i + 1)) > 100) {
                        isMax = true
                        break
                    }
                }
                DebugLog.Logger2.log("hit:$isMax")
            }

            updateCheckValue()
            logHit()
            delay(300L)
            updateCheckValue()

            // Guards the context and activity reads after the 300 ms suspension, by which time the
            // fragment may have been detached.
            if (isActivityAlive()) {
                logHit()
                // getManager can return null, in which case the refresh is skipped but the result
                // is still delivered.
                val autoCts =
                    NotifyManager.Instance.getManager(this@MireRiaFragment.requireContext())
                autoCts?.refreshAll()
                val par = this@MireRiaFragment.activity
                // A host of any other type gets no result.
                if (par is GalreRaMainActivity) {
                    val iGetCount = getCount()
                    par.showCleanResult(iGetCount)
                }
            }
            updateCheckValue()
        }

        updateValue()
    }

    /**
     * Only the -65536 entry adds a step; the other three reach continue, so each call raises
     * totalValue by 10, e.g. 0 to 10, then 20.
     */
    private fun updateValue() {
        var value = totalValue
        val vector = Vector<Int>()
        vector.add(-65536)
        vector.add(-256)
        vector.add(-3355444)
        vector.add(-16776961)
        for (integer in vector) {
            val step: Long
            if (integer == -65536) {
                step = 10L
            } else {
                if (integer != -65536) {
                    continue
                }
                step = 20L
            }
            value += step
        }
        totalValue = value
        DebugLog.Logger2.log("value:$value")
    }

    /**
     * Shows the R.string.j4 text in a common message dialog and always returns true.
     */
    override fun checkFlag(): Boolean {
        val str: String = requireContext().getString(R.string.j4)
        showCommonMsgTipDlg(str)
        logRandomValue()
        return true
    }

    private fun logRandomValue() {
        // nextInt(20) gives 0..19, so randomValue falls in 10..29.
        randomValue = Random().nextInt(20) + 10
        var result = 0
        // result ends as i*randomValue for the largest i whose i+1 divides randomValue; for 12
        // that is i=3, giving 36, while 11 matches only i=0, giving 0, so 100 is logged.
        for (i in 0 until 5) {
            if (randomValue % (i + 1) == 0) {
                result = i * randomValue
            }
        }
        DebugLog.Logger2.logValue(if (result <= 0) 100 else result)
    }

    fun getCount(): Int {
        logDate6()
        return count
    }

    private fun updateTimestamp() {
        // Current epoch millis plus 1000 is far above 4096, so the method returns here and
        // timestamp keeps that value.
        timestamp = System.currentTimeMillis() + 1000L
        if (timestamp > 4096L) {
            return
        }
        var i = 5
        while (true) {
            val next = i - 1
            if (i <= 0) {
                return
            }
            val current = timestamp
            if (current == 0L) {
                break
            }
            timestamp = current - 1L
            i = next
        }
    }

    private fun logCurrentDate() {
        val value = factor
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DATE]
        DebugLog.Logger2.log(
            if (value * 4069 < System.currentTimeMillis()) {
                String.format("%d-%d-%d", year, month, day)
            } else {
                String.format("%d", Date().time)
            }
        )
    }

    override fun restartAnimation(listener: Animator.AnimatorListener) {
        // The base restart runs before the activity is notified with true.
        super.restartAnimation(listener)
        updateTimestamp()
        notifyActivity(true)

        logCurrentDate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        updateTimestamp()
        // Inflated without attaching to container; the fragment framework attaches the returned
        // root.
        binding = AnimationGuideBinding.inflate(inflater, container, false)

        setupView()

        logCurrentDate()

        return binding.root
    }

    override fun getResultLottieView(): LottieAnimationView {
        logCurrentDate()
        return binding.firstAnimation
    }

    override fun getAnimationView(): LottieAnimationView {
        logHitCheck()
        return binding.secondAnimation
    }

    override fun getStatusTextView(): TextView? {
        logRandomValue()
        // No status text view is supplied to the base class.
        return null
    }

    override fun getPercentTextView(): TextView {
        updateTimestamp()
        return binding.headerBinding.messageView
    }

    private fun logHitCheck() {
        val current = hitByte
        if (current <= 0) {
            hitByte = (current / 16).toByte()
        }
        if (hitByte > 255) {
            return
        }
        var isMax = false
        for (i in 0 until 12) {
            if ((hitByte - (i + 1)) > 100) {
                isMax = true
                break
            }
        }
        DebugLog.Logger2.log("hit:$isMax")
    }

    /**
     * Must run before the scheduled coroutine's 300 ms delay ends for the new value to reach
     * showCleanResult.
     */
    fun setCount(count: Int) {
        logHitCheck()
        this.count = count
    }
}
