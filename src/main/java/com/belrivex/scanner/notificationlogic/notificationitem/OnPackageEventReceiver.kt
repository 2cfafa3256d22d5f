/*
 * A single receiver for the process, registered through the companion on the application context,
 * turns system package broadcasts into reminder checks. onReceive skips the app's own package and
 * updates. An install calls PopNotifyManager.startCheckPop with the install key and the new app's
 * label and icon; an uninstall calls it with the uninstall key and no app.
 */
package com.belrivex.scanner.notificationlogic.notificationitem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import security.popup.AppInfo2
import security.popup.PopNotifyManager

/**
 * Install and uninstall events of other apps. Each asks for its junk reminder: an install names
 * the new app (label and icon), an uninstall asks for the leftovers reminder.
 */
class OnPackageEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pkg = intent.data?.schemeSpecificPart ?: return
        // EXTRA_REPLACING is set on the removal and addition sent for an update, so an update asks
        // for neither reminder.
        if (pkg == context.packageName || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                val pm = context.packageManager
                // If the lookup throws, for example when the app is not visible to this one, the
                // package name becomes the label and no icon is passed.
                val appInfo = try {
                    val info = pm.getApplicationInfo(pkg, 0)
                    AppInfo2(pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info))
                } catch (e: Exception) {
                    AppInfo2(pkg, null)
                }
                PopNotifyManager.getInstance(context).startCheckPop(POP_APP_INSTALL, appInfo)
            }
            Intent.ACTION_PACKAGE_REMOVED ->
                PopNotifyManager.getInstance(context).startCheckPop(POP_APP_UNINSTALL, null)
        }
    }

    companion object {
        const val POP_APP_INSTALL = "security_pop_rcmdpop_app_install"
        const val POP_APP_UNINSTALL = "security_pop_rcmdpop_app_uninstall"

        @Volatile
        private var registered: OnPackageEventReceiver? = null

        /** Registers one receiver for the process; later calls do nothing. */
        @JvmStatic
        fun register(context: Context) {
            synchronized(this) {
                // Checked under the lock, so two callers racing here cannot both register a
                // receiver.
                if (registered != null) return
                val receiver = OnPackageEventReceiver()
                val filter = IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addAction(Intent.ACTION_PACKAGE_REMOVED)
                    addDataScheme("package")
                }
                val app = context.applicationContext ?: context
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    app.registerReceiver(receiver, filter)
                }
                // Set only after registration returns, so a call that threw leaves room for a
                // later call to register.
                registered = receiver
            }
        }
    }
}
