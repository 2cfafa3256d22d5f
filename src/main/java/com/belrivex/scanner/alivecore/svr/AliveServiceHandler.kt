package com.belrivex.scanner.alivecore.svr

import android.content.Context
import app.service.ServiceLauncher

/**
 * Starts the keep-alive services: binds QTAliveService and starts QTToolbarService (which starts the
 * alive worker). Called when the app has been in the background for a while and from
 * ServiceLauncher.startAliveHandler.
 */
class AliveServiceHandler(context: Context) {
    private val context: Context = context.applicationContext ?: context

    fun start() {
        val launcher = ServiceLauncher(context)
        launcher.launchService(QTAliveService::class.java)
        launcher.startToolbarService(QTToolbarService.ActionType.Null, false)
    }
}
