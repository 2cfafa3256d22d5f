package app.guide

import app.config.ConfigReporter
import com.belrivex.scanner.app.MainSecurityApplication

/**
 * Start of the app's other processes: their logs and reports go out with the remote config
 * read once for the process.
 */
class StartupFlow(private val application: MainSecurityApplication) {
    fun launchLogFlow() {
        ConfigReporter.init(application)
    }
}
