package com.belrivex.scanner.basic.cmnutil

/**
 * The progress timer used by the splash and scan pages. Pacing is one step per tick, or, once a
 * duration is set, the steps that cover the maximum in that time. In the exponential mode the
 * value slows down past the slowdown percent, each tick covering a quarter of what is left.
 */
class ProgressController private constructor(
    callback: ProgressCallback?,
    listener: ProgressListener?,
    interval: Long
) : BaseProgressController(callback, listener, interval) {

    enum class Direction {
        Forward,
        Reverse
    }

    enum class SpeedMode {
        Linear,
        Exponential
    }

    /** speed: milliseconds per percent. */
    constructor(callback: ProgressCallback, speed: Long) : this(callback, null, speed)

    /** interval: milliseconds between ticks. */
    constructor(listener: ProgressListener, interval: Long) : this(null, listener, interval)

    private var duration = 0L
    private var speedMode = SpeedMode.Linear
    private var slowdownPercent = 100
    private var speedPercent = 100

    fun setDuration(ms: Int) {
        duration = ms.toLong()
    }

    fun setSpeedMode(mode: SpeedMode) {
        speedMode = mode
    }

    fun setSlowdownPercent(percent: Int) {
        slowdownPercent = percent
    }

    /** Speed as a percentage of the normal pace (100 = normal, 200 = twice as fast). */
    fun speedUp(percent: Int) {
        speedPercent = percent.coerceAtLeast(1)
    }

    override fun stepFor(progress: Int, target: Int): Int {
        if (speedMode == SpeedMode.Exponential && progress * 100 >= maxProgress * slowdownPercent) {
            return (target - progress) / 4
        }
        val base = if (duration > 0) (maxProgress * interval / duration).toInt() else 1
        return base.coerceAtLeast(1) * speedPercent / 100
    }
}
