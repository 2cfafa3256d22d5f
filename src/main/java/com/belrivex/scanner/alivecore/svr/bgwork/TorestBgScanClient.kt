/*
 * Binds BgWorkScanService and tracks the binding in status: connect moves it from Disconnected to
 * Connecting, and onServiceConnected moves it to Connected when the binder is a
 * BackgroundScanServerWorker. worker then holds that binder until disconnect or a lost connection
 * clears it.
 */
package com.belrivex.scanner.alivecore.svr.bgwork

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Client side of BgWorkScanService: binds the service and, once connected, holds its
 * BackgroundScanServerWorker.
 */
class TorestBgScanClient(context: Context) : ServiceConnection {
    enum class ConnectionStatus { Disconnected, Connecting, Connected }

    private val context: Context = context.applicationContext ?: context

    @Volatile
    var status = ConnectionStatus.Disconnected
        private set

    @Volatile
    var worker: BackgroundScanServerWorker? = null
        private set

    fun connect(): Boolean {
        // Connecting and Connected both count as success, so repeated calls bind only once.
        if (status != ConnectionStatus.Disconnected) return true
        updateStatus(this, ConnectionStatus.Connecting)
        val bound = context.bindService(Intent(context, BgWorkScanService::class.java), this, Context.BIND_AUTO_CREATE)
        // A refused bind resets the status, so a later connect can try again.
        if (!bound) updateStatus(this, ConnectionStatus.Disconnected)
        return bound
    }

    fun disconnect() {
        if (status == ConnectionStatus.Disconnected) return
        context.unbindService(this)
        worker = null
        TorestBgScanClientDisconnect(this).invokeSuspend()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast succeeds only for the worker object itself; any other binder, or null, leaves
        // worker null and the status Disconnected.
        worker = service as? BackgroundScanServerWorker
        updateStatus(this, if (worker != null) ConnectionStatus.Connected else ConnectionStatus.Disconnected)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        worker = null
        TorestBgScanClientDisconnect(this).invokeSuspend()
    }

    companion object {
        @JvmStatic
        fun updateStatus(client: TorestBgScanClient, status: ConnectionStatus) {
            client.status = status
        }
    }
}
