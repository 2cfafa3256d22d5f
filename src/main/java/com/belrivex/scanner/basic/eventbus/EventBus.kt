/*
 * One EventBus per process, built on the application context, keeps listeners by event name and
 * registers its receiver for the package-scoped action as soon as it is created. post hands local
 * delivery to dispatch and, for the cross-process types, broadcasts the name, data and sender pid.
 * The receiver in each other process passes that broadcast to the same dispatch, which takes a
 * copy of the listeners and runs them on the main looper.
 */
package com.belrivex.scanner.basic.eventbus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Named in-app events. The app runs in several processes: CurrentProgress delivers to this
 * process only, OtherProgress to the other processes of the app, AllProgress to every process.
 * Cross-process events travel as a broadcast limited to the app's own package. Listeners are
 * called on the main thread.
 */
class EventBus private constructor(private val context: Context) {

    enum class NotifyType { CurrentProgress, OtherProgress, AllProgress }

    interface EventListener {
        fun onEvent(eventName: String, data: Bundle?)
    }

    /**
     * Read and written only while holding its own lock; a name gets its list on first subscribe,
     * and the class has no call that takes a listener out again.
     */
    private val listeners = HashMap<String, CopyOnWriteArrayList<EventListener>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val action = context.packageName + ".EVENT_BUS"

    init {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                // The sending process has delivered to itself already.
                if (intent.getIntExtra(EXTRA_PID, 0) == Process.myPid()) return
                val name = intent.getStringExtra(EXTRA_NAME) ?: return
                dispatch(name, intent.getBundleExtra(EXTRA_DATA))
            }
        }
        // From API 33 a receiver registered at runtime must state whether it is exported; not
        // exported limits it to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(action))
        }
    }

    fun subscribe(eventName: String, listener: EventListener) {
        synchronized(listeners) {
            listeners.getOrPut(eventName) { CopyOnWriteArrayList() }.add(listener)
        }
    }

    fun post(eventName: String) {
        post(eventName, NotifyType.CurrentProgress, null)
    }

    fun post(eventName: String, type: NotifyType, data: Bundle?) {
        // CurrentProgress and AllProgress deliver here straight away; OtherProgress and
        // AllProgress also broadcast. So AllProgress reaches this process once, through this
        // direct call, because the pid check drops its own broadcast.
        if (type != NotifyType.OtherProgress) {
            dispatch(eventName, data)
        }
        if (type != NotifyType.CurrentProgress) {
            val intent = Intent(action).setPackage(context.packageName)
                .putExtra(EXTRA_NAME, eventName)
                .putExtra(EXTRA_PID, Process.myPid())
            if (data != null) intent.putExtra(EXTRA_DATA, data)
            context.sendBroadcast(intent)
        }
    }

    private fun dispatch(eventName: String, data: Bundle?) {
        // The listeners are copied under the lock when the event is posted, so one that subscribes
        // before the main thread runs this delivery is not called for it.
        val targets = synchronized(listeners) { listeners[eventName]?.toList() } ?: return
        mainHandler.post { targets.forEach { it.onEvent(eventName, data) } }
    }

    companion object {
        private const val EXTRA_NAME = "name"
        private const val EXTRA_PID = "pid"
        private const val EXTRA_DATA = "data"

        @Volatile
        private var instance: EventBus? = null

        @JvmStatic
        fun getInstance(context: Context): EventBus {
            return instance ?: synchronized(this) {
                instance ?: EventBus(context.applicationContext).also { instance = it }
            }
        }
    }
}
