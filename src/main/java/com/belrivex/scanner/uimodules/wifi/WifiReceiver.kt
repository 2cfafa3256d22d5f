package com.belrivex.scanner.uimodules.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import security.popup.PopNotifyManager

/**
 * Watches Wi-Fi connections. When Wi-Fi becomes connected it asks for the Wi-Fi reminder: the
 * new-network one for an SSID not seen before, else the plain connect one.
 */
class WifiReceiver : BroadcastReceiver() {
    private var connected: Boolean? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != WifiManager.NETWORK_STATE_CHANGED_ACTION) return
        @Suppress("DEPRECATION")
        val info: NetworkInfo? = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
        @Suppress("DEPRECATION")
        val nowConnected = info?.isConnected ?: WifiHelper.instance.isWifiConnected(context)
        val wasConnected = connected
        connected = nowConnected
        // The sticky broadcast delivered at registration only records the state.
        if (wasConnected == null || wasConnected || !nowConnected) return
        val popId = if (WifiHelper.instance.isSsidNotInList(context)) POP_NEW_WIFI else POP_WIFI
        PopNotifyManager.getInstance(context).startCheckPop(popId, null)
    }

    companion object {
        const val POP_NEW_WIFI = "security_pop_Wifi_new_connect"
        const val POP_WIFI = "security_pop_Wifi_connect"

        @Volatile
        private var registered: WifiReceiver? = null

        /** Registers one receiver for the process; later calls do nothing. */
        @JvmStatic
        fun register(context: Context) {
            synchronized(this) {
                if (registered != null) return
                val receiver = WifiReceiver()
                val filter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                val app = context.applicationContext ?: context
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    app.registerReceiver(receiver, filter)
                }
                registered = receiver
            }
        }
    }
}
