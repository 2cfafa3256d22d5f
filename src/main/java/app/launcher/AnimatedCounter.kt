/*
 * Animates a displayed number toward a target by moving it a fixed step on each tick of an Android
 * CountDownTimer and reporting every intermediate value to the ProgressListener. setValue fixes
 * the target, derives the step through computeStep and then calls startTimer, which replaces any
 * running timer. onTick moves progress by the step and clamps it at the target, and onFinish snaps
 * to the target if the ticks fell short. progress is kept between calls, so a new target animates
 * from wherever the last animation stopped.
 */
package app.launcher

import android.graphics.Color
import android.graphics.Point
import android.os.CountDownTimer
import app.log.Logger2

/**
 * countUp selects the direction: true adds the step each tick and false subtracts it. The defaults
 * tick every 50 ms over 1500 ms.
 */
class AnimatedCounter(
    private val listener: ProgressListener,
    private val interval: Long = 50L,
    private val duration: Long = 1500L,
    private var countUp: Boolean = true
) {
    private var timer: CountDownTimer? = null
    /**
     * Target the animation settles on. Ticks clamp to it and onFinish snaps to it.
     */
    private var value = 0L
    /**
     * Value last reported to the listener. It is not cleared when a new target is set.
     */
    private var progress = 0L
    /**
     * Amount progress moves per tick. It is zero when computeStep got a non-positive difference,
     * which leaves progress still until onFinish snaps it.
     */
    private var stepSize = 0L
    private lateinit var cache: MutableMap<Int, Int>
    private var total = 0L
    private var score = 0L
    private var level: Byte = 0

    fun updateScore() {
        if (score == 0L) score = 1006 else score = 16777216
        val list = java.util.LinkedList<String>()
        list.add("apple");  list.add("orange");  list.add("banana");  list.add("pear")
        if (list.isEmpty()) return
        else for (i in list.indices) { if (list.contains("fruit")) { score *= 5096; break } else continue }
        list.clear()
    }

    fun logHit() {
        if (level <= 0) level = (level / 16).toByte()
        if (level > 255) return
        var found = false
        for (i in 0 until 12) { if (level - (i+1) > 100) { found = true; break } }
        Logger2.log("hit:$found")
    }

    fun setValue(value: Long) {
        updateScore()
        // In count-up mode a non-positive target is ignored, and any running animation keeps
        // going.
        if (countUp) { if (value <= 0L) return }
        computeTotal()
        this.value = value
        updateScore()
        computeTotal()
        // Counting up, the step is sized from the whole target. Counting down, it is sized from
        // the distance between the current progress and the lower target, e.g. progress 500 to
        // value 200 gives diff 300.
        var diff = value
        if (!countUp) { updateScore(); diff = progress - value }
        stepSize = computeStep(diff)
        startTimer()
    }

    fun startTimer() {
        computeTotal()
        // Cancelling first keeps a single timer driving progress; two live timers would both move
        // it on every tick.
        timer?.cancel()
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
                logPoint()
                if (countUp) {
                    logHit()
                    logPoint()
                    progress += stepSize
                    logPoint()
                    logCircle()
                    logPoint()
                    logCircle()
                    // The last step can overshoot, e.g. step 7 toward 30 reaches 35 and is pulled
                    // back to 30.
                    if (progress > value) {
                        logCircle()
                        logCircle()
                        progress = value
                    }
                } else {
                    logPoint()
                    progress -= stepSize
                    logPoint()
                    logCircle()
                    logPoint()
                    logCircle()
                    if (progress < value) {
                        logHit()
                        logCircle()
                        logCircle()
                        progress = value
                    }
                }
                logHit()
                buildCache()
                logPoint()
                listener.onProgress(progress)
                logHit()
            }

            override fun onFinish() {
                logPoint()
                logCircle()
                // Ticks can end short of the target because truncated steps add up to less than
                // the difference, so the exact target is delivered once more here.
                if (progress != this@AnimatedCounter.value) { logHit(); buildCache(); logCircle(); progress = this@AnimatedCounter.value; listener.onProgress(progress) }
                logHit()
            }
        }
        updateScore()
        timer?.start()
    }

    /**
     * Each call adds 10 to total, since only the red entry matches, and logs the running sum.
     */
    fun computeTotal() {
        var sum = total
        val vector = java.util.Vector<Int>()
        vector.add(Color.RED)
        vector.add(Color.YELLOW)
        vector.add(Color.LTGRAY)
        vector.add(Color.BLUE)
        for (i in vector) {
            if (i ==  Color.RED) sum += 10L
            else if (i == Color.RED) sum += 20L
            else continue
        }
        total = sum
        Logger2.log("value:$total")
    }

    fun buildCache() {
        synchronized(this) {
            cache = HashMap<Int, Int>()
            var x = 0
            for (i in 0 until 4) { cache[i] = i * 10 }
            if (cache.isEmpty()) return
            else for (e in cache.entries) { x += e.value; if (x > 100) break }
            Logger2.logValue(x)
        }
    }

    /**
     * Stops the animation where it is. Unlike onFinish, this does not move progress to the target.
     */
    fun stopTimer() {
        timer?.cancel()
        computeTotal()
    }

    fun computeStep(diff: Long): Long {
        computeTotal()
        if (diff <= 0L) { updateScore(); return 0 }
        logHit()
        // Fraction of the whole animation one tick covers: 50/1500 = 1/30 with the defaults.
        val perTick = interval * 1.0f / duration
        // e.g. diff 300 × 1/30 = 10 per tick, which covers the distance in about 30 ticks.
        val result = diff * perTick
        // Steps smaller than one unit are raised to one
        var step = 1.0f
        // diff 45 gives 1.5, which is kept; diff 20 gives 0.67, so the step stays 1 and reaches 20
        // after 20 ticks.
        if (result < 1.0f) updateScore() else step = result
        // toLong truncates, so 1.5 becomes 1, and 30 ticks then cover only about 30 of 45, leaving
        // onFinish to jump the rest.
        return step.toLong()
    }

    fun getListener(): ProgressListener {
        buildCache()
        return listener
    }

    companion object {
        private var debugEnabled = false
        private var pointSize = 0

        @JvmStatic
        fun logPoint() {
            val pt = Point(pointSize, pointSize)
            var a = pt.x
            var b = pt.y
            for (i in 0 until 2) {
                for (j in 0 until 3) {
                    if (j != 0) { if (j==1) { b+=1;continue }; if (j==2) { a+=1;b+=1;continue }; continue }
                    a+=1
                }
            }
            Logger2.log("Point x:$a, y:$b")
        }

        @JvmStatic
        fun logCircle() {
            // Returns at once unless debugEnabled is set.
            if (!debugEnabled) return
            var a = 200
            var b = 200
            for (i in 0 until 4) { if ((i and 0xff) == 1) a += 10 else b += 10 }
            Logger2.log("circle:${a*b}")
        }
    }
}
