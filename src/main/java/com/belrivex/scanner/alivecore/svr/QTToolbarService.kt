package com.belrivex.scanner.alivecore.svr

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/**
 * Foreground service that owns the permanent toolbar notification. Every start intent (extras
 * "AEP38C1" action ordinal, "AEP38C2" foreground flag, see ServiceLauncher.startToolbarService) and
 * every scheduled action goes to [ToolbarNotificationManager.handleIntent].
 */
class QTToolbarService : Service() {

    /** The actions a start intent carries, as ordinals: keep the order. */
    enum class ActionType {
        Null,
        RefreshCfg,
        CheckShowToolbar
    }

    private val handler = Handler(Looper.getMainLooper())
    private val manager = ToolbarNotificationManager(this)

    override fun onCreate() {
        super.onCreate()
        manager.attachContext(applicationContext)
        // The alive worker (TaskManager) starts on RefreshCfg; send one now so it does not wait
        // for the 41-minute refresh that attachContext schedules.
        schedule(ActionType.RefreshCfg, 0L)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        manager.handleIntent(intent)
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        manager.pause()
        super.onDestroy()
    }

    /** Hands [action] to the manager after [delayMs], as a start intent would. */
    fun schedule(action: ActionType, delayMs: Long) {
        handler.postDelayed({
            manager.handleIntent(Intent(this, QTToolbarService::class.java).putExtra("AEP38C1", action.ordinal))
        }, delayMs)
    }

    /** Posts (or replaces) the notification as this service's foreground notification. */
    fun notifyNow(id: Int, notification: Notification) {
        startForeground(id, notification)
    }

    /** Leaves the foreground state; with [removeNotification] the notification goes too. */
    fun pauseService(removeNotification: Boolean) {
        stopForeground(if (removeNotification) STOP_FOREGROUND_REMOVE else STOP_FOREGROUND_DETACH)
    }

    companion object {
        @JvmStatic
        fun tag(): String = "QTToolbarService"
    }
}
