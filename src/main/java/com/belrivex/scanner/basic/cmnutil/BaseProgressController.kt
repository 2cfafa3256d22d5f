package com.belrivex.scanner.basic.cmnutil

import android.os.Handler
import android.os.Looper

/**
 * A progress value run from 0 to a maximum by a main-thread timer. Each tick moves it towards the
 * current target; it waits at a target below the maximum until the target is raised, and reports
 * the end once the maximum is reached. In [ProgressController.Direction.Reverse] it counts down from the current value
 * to 0 instead. Callers hear it through a [ProgressCallback] or a [ProgressListener].
 */
abstract class BaseProgressController(
    private val callback: ProgressCallback?,
    private val listener: ProgressListener?,
    /** Milliseconds between two ticks. */
    var interval: Long
) {

    enum class EnumAction {
        ACTION_START,
        ACTION_PROGRESS_UPDATE,
        ACTION_END
    }

    interface ProgressCallback {
        fun onProgress(percent: Int)
        fun onFinish()
        fun onAction(action: EnumAction, percent: Int) {}
    }

    /** Each page overrides the callbacks it needs: one tick reaches onProgress, onAction and onTick. */
    interface ProgressListener {
        fun onProgress(action: EnumAction, size: Int) {}
        fun onAction(action: EnumAction, value: Int) {}
        fun onTick(value: Int) {}
        fun onStart() {}
        fun onEnd(total: Int) {}
        fun onFinish() {}
    }

    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable { onTick() }

    protected var progress = 0
    @JvmField
    protected var maxProgress = 100
    @JvmField
    protected var targetProgress = 100
    var direction = ProgressController.Direction.Forward
    private var running = false
    private var finished = false

    /** How far one tick moves the value from progress towards target (at least 1). */
    protected abstract fun stepFor(progress: Int, target: Int): Int

    fun setMaxProgress(max: Int) {
        maxProgress = max
    }

    fun setTargetProgress(target: Int) {
        targetProgress = target.coerceAtMost(maxProgress)
    }

    /** Raises (or lowers) the target the value runs to. */
    fun moveTo(target: Int) {
        setTargetProgress(target)
    }

    fun start() {
        if (running) return
        running = true
        finished = false
        callback?.onAction(EnumAction.ACTION_START, progress)
        listener?.onStart()
        handler.postDelayed(tick, interval)
    }

    /** Pauses the timer; start() resumes from the current value. */
    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    /**
     * Runs the value to the maximum at once; the end is reported from the main loop, after the
     * caller (often a progress callback itself) has returned.
     */
    fun finishNow() {
        if (finished) return
        handler.removeCallbacks(tick)
        targetProgress = maxProgress
        progress = if (direction == ProgressController.Direction.Reverse) 0 else maxProgress
        report()
        handler.post { if (!finished) end() }
    }

    fun complete() = finishNow()

    /** Sets the current value, e.g. where a reverse count starts. */
    fun setProgressValue(value: Int) {
        progress = value
    }

    /** The top of the range; a reverse count starts here unless setProgressValue says otherwise. */
    fun setStartValue(value: Int) {
        maxProgress = value
        if (direction == ProgressController.Direction.Reverse) progress = value
    }

    /** Stops and goes back to the start of the range. */
    fun reset() {
        stop()
        finished = false
        progress = if (direction == ProgressController.Direction.Reverse) maxProgress else 0
    }

    /** Stops for good; nothing is reported after this. */
    fun release() {
        stop()
        finished = true
    }

    private fun onTick() {
        if (!running || finished) return
        if (direction == ProgressController.Direction.Reverse) {
            progress = (progress - stepFor(0, maxProgress).coerceAtLeast(1)).coerceAtLeast(0)
            report()
            if (progress <= 0) end() else handler.postDelayed(tick, interval)
            return
        }
        if (progress < targetProgress) {
            progress = (progress + stepFor(progress, targetProgress).coerceAtLeast(1)).coerceAtMost(targetProgress)
            report()
        }
        if (progress >= maxProgress) {
            end()
        } else {
            handler.postDelayed(tick, interval)
        }
    }

    private fun report() {
        callback?.onProgress(progress)
        callback?.onAction(EnumAction.ACTION_PROGRESS_UPDATE, progress)
        listener?.onProgress(EnumAction.ACTION_PROGRESS_UPDATE, progress)
        listener?.onAction(EnumAction.ACTION_PROGRESS_UPDATE, progress)
        listener?.onTick(progress)
    }

    private fun end() {
        running = false
        finished = true
        callback?.onFinish()
        callback?.onAction(EnumAction.ACTION_END, progress)
        listener?.onEnd(progress)
        listener?.onFinish()
    }
}
