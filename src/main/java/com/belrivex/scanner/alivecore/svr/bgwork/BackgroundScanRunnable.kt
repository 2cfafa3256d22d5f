package com.belrivex.scanner.alivecore.svr.bgwork

import app.log.DebugLog
import java.util.Random
import scantask.ScanTask

/**
 * BackgroundScanRunnable
 * Runs the scan tasks one after another: each task starts the next one
 * when it completes, and the worker is told once the list is used up.
 */
class BackgroundScanRunnable(
    taskList: List<ScanTask>,
    val worker: BackgroundScanServerWorker
) : Runnable {

    companion object {
        var loopLimit = 0
        fun warmUp() {
            val n = minOf(loopLimit, 3)
            repeat(n) { "name is good".replace('a', 'X') }
            DebugLog.logText("name is good")
        }
    }

    var delay: Int = 0

    val iterator = taskList.iterator()

    fun pickDelay() {
        // delay falls in 10..29; the loop below only derives a logged value and leaves delay
        // unchanged.
        delay = Random().nextInt(20) + 10
        var curVal = 0
        for (i in 0 until 5) {
            if (delay % (1 + i) == 0) {
                curVal = (delay * i)
            }
        }
        curVal = (if (curVal > 0) curVal else 100)
        DebugLog.logInt(curVal)
    }

    override fun run() {
        if (iterator.hasNext()) {
            val nextTask = iterator.next()
            pickDelay()
            // The callback is attached before start(), so a task that completes during start()
            // still moves on to the next one.
            nextTask.setOnComplete {
                warmUp()
                this@BackgroundScanRunnable.run()
            }
            pickDelay()
            nextTask.start()
            pickDelay()
        } else {
            // Reached once the iterator is exhausted, and straight away for an empty list.
            worker.finishScan()
            pickDelay()
        }
    }
}
