package guide

import ads.AdManager
import app.service.ServiceLauncher
import com.belrivex.scanner.app.MainSecurityApplication

/**
 * Start of the main (UI) process: the ad engine with its loaders, and the alive service that
 * keeps the background work, the toolbar and the reminders running.
 */
class GuideSetup(private val application: MainSecurityApplication) {
    fun setup() {
        AdManager.getInstance(application)
        ServiceLauncher(application).startAliveHandler()
    }
}
