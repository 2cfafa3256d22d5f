package com.belrivex.scanner.alivecore.svr

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.alive.worker.TaskManager

/**
 * Keep-alive service that TaskManager binds (ServiceLauncher.launchService). While bound the app
 * process keeps a running service; it hands itself to TaskManager so initialize stops rebinding.
 */
class QTAliveService : Service() {
    private val binder = Binder()

    override fun onCreate() {
        super.onCreate()
        TaskManager.getInstance(this).setService(this)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        TaskManager.getInstance(this).setService(null)
        super.onDestroy()
    }
}
