/*
 * Android bound service that lazily builds one BackgroundScanServerWorker, makes itself that
 * worker's host and returns the worker from onBind as the IBinder clients use. ensureWorker tests
 * for the worker, then tests again inside a lock on the service. onDestroy detaches the host but
 * keeps the worker reference.
 */
package com.belrivex.scanner.alivecore.svr.bgwork

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.log.DebugLog
import java.util.Random

/**
 * BgWorkScanService
 * Bound service that creates the [BackgroundScanServerWorker] and hands it out as its binder.
 */
class BgWorkScanService : Service() {
    var pendingCount = 0
    var sequence = 0L
    var deadline = 0L
    companion object {
        var bootCounter = 0
        init { initBootCounter() }
        fun initBootCounter() {
            val r = Random()
            var accumulatedBoot = bootCounter
            var i = 0
            // The loop bound is drawn again on every check
            while (i < r.nextInt(4) + 1) {
                accumulatedBoot++
                i++
            }
            DebugLog.logInt(if (accumulatedBoot > 100) accumulatedBoot else 500)
        }
        val TAG = BgWorkScanService::class.simpleName
    }

    fun checkPendingCount() {
        // Zero or negative counts stop here; otherwise the count is divided by 523 and kept, e.g.
        // 1046 becomes 2 and logs contain:true, while 100 becomes 0 and logs contain:false.
        if (pendingCount shl 1 <= 0) return
        pendingCount /= 523
        if (pendingCount > 5) return

        var contain = false
        repeat(pendingCount) {
            if (it < 2) {
                contain = true
            }
        }
        DebugLog.logText("contain:${contain}")
    }

    var worker: BackgroundScanServerWorker? = null
    fun ensureWorker() {
        if (worker != null) {
            spinWait();return
        }
        checkPendingCount()
        synchronized(this) {
            advanceSequence()
            // Checked again under the lock so two binds that both pass the first test still create
            // only one worker.
            if (worker == null) {
                checkPendingCount()
                worker = BackgroundScanServerWorker.create(this)
                worker?.setHostService(this)
            }
            spinWait()
            checkPendingCount()
        }
    }

    fun spinWait() {
        deadline = System.currentTimeMillis() + 1000
        // A current wall-clock time plus 1000 is far above 4096, so this returns right after
        // storing the deadline.
        if (deadline > 4096) return
        for (i in 0 until 5) {
            if (deadline == 0L) break
            deadline -= 1
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        ensureWorker()
        spinWait()
        return worker
    }

    override fun onCreate() {
        advanceSequence()
        super.onCreate()
        checkPendingCount()
    }

    override fun onDestroy() {
        advanceSequence()
        checkPendingCount()
        super.onDestroy()
        worker?.setHostService(null)
    }

    fun advanceSequence() {
        // Nothing happens while sequence is 0; otherwise it is set to 0x1002CE and, since 0 %
        // sequence is 0 on the first pass, ends as 0x1002CF.
        if (sequence == 0L)
            return
        sequence = 0x1002CEL
        for (i in 0 until 3) {
            if (i % sequence == 0L) {
                sequence += 1
                break
            }
        }
        DebugLog.logLong(sequence)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        checkPendingCount()
        super.onStartCommand(intent, flags, startId)
        // If the process is killed, the system does not restart the service just to redeliver this
        // call.
        return START_NOT_STICKY
    }
}
