package com.belrivex.scanner.alivecore.svr.bgwork

import android.app.Service
import android.os.Binder
import scantask.ScanTask

/**
 * The binder BgWorkScanService hands to its clients (same process). It runs a list of scan tasks
 * one after another on its own thread (BackgroundScanRunnable) and reports when all are done.
 */
class BackgroundScanServerWorker private constructor() : Binder() {
    @Volatile
    private var hostService: Service? = null

    @Volatile
    var isScanning = false
        private set

    private var onFinished: (() -> Unit)? = null

    fun setHostService(service: Service?) {
        hostService = service
    }

    /** Starts the tasks in order; returns false while an earlier scan still runs. */
    @Synchronized
    fun startScan(tasks: List<ScanTask>, onFinished: (() -> Unit)? = null): Boolean {
        if (isScanning) return false
        isScanning = true
        this.onFinished = onFinished
        Thread(BackgroundScanRunnable(tasks, this), "bg-scan").start()
        return true
    }

    /** Called by BackgroundScanRunnable after the last task completed. */
    fun finishScan() {
        val callback: (() -> Unit)?
        synchronized(this) {
            isScanning = false
            callback = onFinished
            onFinished = null
        }
        callback?.invoke()
    }

    companion object {
        @JvmStatic
        fun create(service: Service): BackgroundScanServerWorker =
            BackgroundScanServerWorker().also { it.setHostService(service) }
    }
}
