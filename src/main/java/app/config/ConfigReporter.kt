package app.config

import android.content.Context
import manager.ConfigManager

/**
 * Brings the remote config up to date when the alive worker starts, once per process, so the
 * reminders and popups read current values before the next scheduled refresh.
 */
class ConfigReporter private constructor() {
    companion object {
        @Volatile
        private var initialized = false

        @JvmStatic
        fun init(context: Context) {
            synchronized(this) {
                if (initialized) return
                initialized = true
            }
            ConfigManager.getInstance(context.applicationContext ?: context).refresh()
        }
    }
}
