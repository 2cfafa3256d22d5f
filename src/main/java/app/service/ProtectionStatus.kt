package app.service

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * The role of the current process. The main (UI) process is enabled and owns the protected
 * stores; the service process ([SERVICE_PROCESS]) is paused: it runs the log flow only; any other
 * process of the app is restricted.
 */
class ProtectionStatus private constructor(context: Context) {
    private val packageName = context.packageName
    private val currentProcess = currentProcessName(context) ?: packageName

    fun isEnabled(): Boolean = currentProcess == packageName

    fun isPaused(): Boolean = currentProcess == processName()

    fun isRestricted(): Boolean = !isEnabled() && !isPaused()

    /** The file-backed stores are opened directly only in the main process. */
    fun isProtected(): Boolean = isEnabled()

    /** The name of the service process, the other process of the app. */
    fun processName(): String = packageName + SERVICE_PROCESS

    companion object {
        const val SERVICE_PROCESS = ":alive"

        @Volatile
        private var instance: ProtectionStatus? = null

        @JvmStatic
        fun get(context: Context): ProtectionStatus =
            instance ?: synchronized(this) {
                instance ?: ProtectionStatus(context.applicationContext ?: context).also { instance = it }
            }

        @JvmStatic
        fun getInstance(context: Context): ProtectionStatus = get(context)

        private fun currentProcessName(context: Context): String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
    }
}
