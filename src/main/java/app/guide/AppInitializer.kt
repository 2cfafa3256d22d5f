package app.guide

import app.analytics.AnalyticsManager
import com.belrivex.scanner.app.MainSecurityApplication
import com.belrivex.scanner.basic.dump.CrashHandler

/**
 * First step of every process's start: the crash handler, analytics (so no event is dropped)
 * and the foreground monitor, which registers its lifecycle callbacks in the main process only.
 */
class AppInitializer(private val application: MainSecurityApplication) {
    fun initialize() {
        CrashHandler(application).installHandler()
        AnalyticsManager.getOrCreate(application)
        ForegroundMonitor.getOrCreate(application)
    }
}
