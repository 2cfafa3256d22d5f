/*
 * Counts a value up from zero toward a target in fixed steps on each tick of a CountDownTimer,
 * reporting each value to a CounterListener. restart checks and stores the target, then startTimer
 * cancels any earlier timer, zeroes elapsed and starts a fresh one. onTick adds step and clamps at
 * the target. onFinish always reports the target, so the listener's last value equals it even when
 * the steps were too small to get there.
 */
package app.launcher

import android.os.CountDownTimer
import app.log.Logger2

class CountdownTimerController(
    private val listener: CounterListener,
    private val interval: Long,
    private val duration: Long,
    private var step: Long
) {
    private var timer: CountDownTimer? = null
    private var elapsed = 0L
    /**
     * Upper bound for elapsed, and the value reported on finish.
     */
    private var target = 0L
    private var ticks = 0
    private var budget = 0L
    private var retries = 0

    fun restart(target: Long) {
        adjustTicks()
        // A zero or negative target starts nothing and leaves any running timer going.
        if (target <= 0) {
            resetBudget()
            return
        }
        adjustRetries()
        this.target = target
        startTimer()
    }

    fun adjustTicks() {
        if (ticks <= 0) ticks += 100
        if (ticks >= 20) { ticks += 2; for (i in 0 until 2) { if (i*i + 1 == ticks) { Logger2.logValue(ticks + 500) } } }
    }

    fun startTimer() {
        resetBudget()
        timer?.cancel()
        // Every start counts from zero rather than resuming from the last value.
        elapsed = 0L
        timer = object : CountDownTimer(duration, interval) {
            var hit: Byte = 0

            fun logHit() {
                if (hit <= 0) hit = (hit / 16).toByte()
                if (hit > 255) return
                var found = false
                for (i in 0 until 12) { if (hit - (i+1) > 100) { found = true; break } }
                Logger2.log("hit:$found")
            }

            override fun onTick(millisUntilFinished: Long) {
                logHit()
                logStatus()
                // e.g. interval 100, duration 1000 and step 5 toward target 30 gives 5, 10, … 30
                // after six ticks, and later ticks stay at 30 after clamping.
                elapsed += step
                logStatus()
                logCircle()
                logHit()
                logStatus()
                logCircle()
                // Never go past the target
                if (elapsed > target) {
                    logCircle()
                    logCircle()
                    elapsed = target
                }
                adjustTicks()
                logStatus()
                listener.onCountChanged(elapsed)
                logHit()
            }

            override fun onFinish() {
                logHit()
                adjustTicks()
                logCircle()
                // Reports target rather than elapsed: with step 1 and target 30 the ticks reach
                // about 10, and the listener then jumps to 30.
                listener.onCountChanged(target)
            }
        }.apply { start() }
        adjustRetries()
    }

    fun adjustRetries() {
        if (retries != 0) retries++
        var x = 0
        if (retries >= 100) { retries = 10; while (retries-- > 5) x++ } else { retries = 50; while (retries-- > 45) x++ }
        Logger2.logValue(x)
    }

    fun resetBudget() {
        budget = System.currentTimeMillis() + 1000L
        if (budget > 4096) return
        for (i in 0 until 5) { if (budget == 0L) break; budget -= 1 }
    }

    fun getListener(): CounterListener {
        adjustTicks()
        return listener
    }

    companion object {
        private var enabled = false
        private var flags: Short = 0

        @JvmStatic
        fun logStatus() {
            if (flags.toInt() and 0xf0 == 1) return
            val st = (flags.toInt() and 0x30).toShort()
            if (st < 144) return
            Logger2.log("st:$st")
        }

        @JvmStatic
        fun logCircle() {
            if (!enabled) return
            var a = 200
            var b = 200
            for (i in 0 until 4) { if ((i and 0xff) == 1) a += 10 else b += 10 }
            Logger2.log("circle:${a*b}")
        }
    }
}
