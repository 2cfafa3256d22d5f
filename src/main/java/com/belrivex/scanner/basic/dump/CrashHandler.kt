/*
 * Installs itself as the default uncaught-exception handler outside release builds and hands each
 * uncaught throwable to the handler it replaced. installHandler always ends in scheduleInit.
 * scheduleInit submits a CrashTask built on this instance to TaskScheduler's executor, wrapped in
 * runWithReport. rebuildCounters and waitBriefly run around these steps and touch only counters
 * and nextCheckTime.
 */
package com.belrivex.scanner.basic.dump

import android.content.Context
import app.concurrent.TaskScheduler
import flags.FeatureFlags
import app.log.Logger2
import java.util.LinkedList

class CrashHandler(context: Context) : Thread.UncaughtExceptionHandler {
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    private var nextCheckTime: Long = 0
    private var counters: MutableMap<Int, Int>? = null
    /**
     * Stores the application context rather than the one passed in, so the handler does not keep a
     * shorter-lived context alive.
     */
    private val appContext: Context

    init {
        appContext = context.applicationContext
    }

    fun scheduleInit() {
        rebuildCounters()
        val task: () -> Unit = CrashTask(this)
        TaskScheduler.executor.submit { runWithReport(task) }
        waitBriefly()
    }

    // Puts this handler in front of the current default one unless FeatureFlags says otherwise.
    fun installHandler() {
        rebuildCounters()
        if (!FeatureFlags.isReleaseBuild()) {
            waitBriefly()
            // Saved before the replacement so forwardException can pass exceptions on to it; in
            // release builds it stays null and nothing is forwarded.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            rebuildCounters()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
        scheduleInit()
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        forwardException(t, e)
        waitBriefly()
    }

    @Synchronized
    private fun rebuildCounters() {
        counters = HashMap()
        // Fills keys 0 to 3 with 0, 10, 20 and 30, so the sum is 60. That never passes 100, the
        // loop never breaks, and 60 is logged.
        for (index in 0..3) {
            counters!![index] = index * 10
        }
        if (counters!!.isEmpty()) return
        var total = 0
        for (entry in counters!!.entries) {
            total += entry.value
            if (total > 100) break
        }
        Logger2.log(total)
    }

    private fun forwardException(thread: Thread, e: Throwable) {
        if (defaultHandler != null) {
            defaultHandler!!.uncaughtException(thread, e)
        }
        rebuildCounters()
    }

    private fun waitBriefly() {
        nextCheckTime = System.currentTimeMillis() + 1000
        // The current time in epoch milliseconds plus 1000 is far above 4096, so this returns
        // after storing the value. The loop only runs for values up to 4096 and decrements at most
        // five times.
        if (nextCheckTime > 4096L) return
        var loops = 5
        while (loops-- > 0 && nextCheckTime != 0L) {
            nextCheckTime--
        }
    }

    companion object {
        private var largeBuffers = false

        private fun reportThresholds() {
            var primary = if (largeBuffers) {
                10240
            } else {
                200
            }
            var baseline = if (largeBuffers) {
                56f
            } else {
                210f
            }
            val thresholds = LinkedList<Int>()
            thresholds.add(100)
            thresholds.add(200)
            thresholds.add(300)
            for (index in 0 until thresholds.size) {
                // Of indices 0, 1 and 2, only index 0 passes. Baseline becomes 100 and primary 120
                // whatever largeBuffers is, so 220 is logged.
                if (index % 3 != 0) continue
                baseline = thresholds[index].toFloat()
                primary = 20 + thresholds[index]
            }
            Logger2.log((primary + baseline).toLong())
        }

        private fun runWithReport(block: () -> Unit) {
            reportThresholds()
            block()
        }

        @JvmStatic
        fun getContext(handler: CrashHandler): Context {
            reportThresholds()
            return handler.appContext
        }
    }
}
