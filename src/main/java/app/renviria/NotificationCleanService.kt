package app.renviria

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import app.filter.NotificationInfo
import app.notify.EventListener
import app.notify.NotifyHandler
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow
import java.util.concurrent.ConcurrentHashMap

/**
 * The notification listener of the cleaner: while the cleaner is on, it removes from the status
 * bar every clearable notification of a switched-on app and records it; opening a record sends
 * the notification's own content intent. Engine events reach it through [NotifyHandler].
 */
class NotificationCleanService : NotificationListenerService(), EventListener {

    private var handler: NotifyHandler? = null

    /** The parsed notifications of this run, by record id, for opening them later. */
    private val infos = ConcurrentHashMap<String, NotificationInfo>()

    override fun onCreate() {
        super.onCreate()
        handler = NotifyHandler(this, this).also { it.startSync() }
    }

    override fun onDestroy() {
        handler?.let {
            val manager = NotifyManager.get(this)
            manager.removeListener(it)
            manager.addRecordListener(null)
        }
        handler = null
        super.onDestroy()
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        blockActive(null)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn != null) block(sbn)
    }

    private fun block(sbn: StatusBarNotification) {
        val handler = handler ?: return
        if (!sbn.isClearable || !handler.isReady() || !handler.hasRecord(sbn.packageName)) return
        cancelNotification(sbn.key)
        val info = NotificationInfo(sbn, this)
        // Group summaries and other notifications without any text are removed but not listed.
        if (TextUtils.isEmpty(info.getTitle()) && TextUtils.isEmpty(info.getBigText())) return
        val row = LocalNotificationRow().apply {
            packageName = sbn.packageName
            title = info.getTitle()?.toString()
            text = info.getBigText()?.toString()
            postTime = info.getPostTime()
        }
        handler.insertRecord(row)
        infos[row.id.toString()] = info
    }

    /** Removes the current notifications of [packageName] (of every switched-on app when null). */
    private fun blockActive(packageName: String?) {
        val active = try {
            activeNotifications
        } catch (e: RuntimeException) {
            null
        } ?: return
        for (sbn in active) {
            if (packageName == null || packageName == sbn.packageName) block(sbn)
        }
    }

    override fun onEvent(event: Int, arg0: String?, arg1: String?) {
        when (event) {
            // A record deleted by the user.
            2 -> if (arg1 != null) infos.remove(arg1)
            3 -> infos.clear()
            // A record opened: send its notification's intent, else start its app.
            4 -> {
                val manager = NotifyManager.get(this)
                val row = arg1?.toLongOrNull()?.let { manager.findRecord(it) }
                val info = if (arg1 != null) infos.remove(arg1) else null
                if (info != null) {
                    info.launchApp()
                } else if (row != null) {
                    manager.launchApp(row.packageName)
                }
                if (row != null) manager.deleteRecord(row)
            }
            5 -> blockActive(arg0)
            6 -> blockActive(null)
        }
    }
}
