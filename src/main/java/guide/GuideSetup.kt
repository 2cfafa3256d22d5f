package guide

import ads.AdManager
import app.service.ServiceLauncher
import com.belrivex.scanner.app.MainSecurityApplication
import galnetec.StatsManager
import referrer.HuaweiReferrerClient

/**
 * Start of the main (UI) process: the ad engine with its loaders, the alive service that keeps
 * the background work, the toolbar and the reminders running, and, until one is kept, the install
 * referrer.
 */
class GuideSetup(private val application: MainSecurityApplication) {
    fun setup() {
        AdManager.getInstance(application)
        ServiceLauncher(application).startAliveHandler()
        val stats = StatsManager.getInstance(application)
        if (stats.readInstallReferrerTime() == 0L) {
            HuaweiReferrerClient(application).requestReferrer(object : HuaweiReferrerClient.ReferrerCallback {
                override fun onReferrerReceived(installReferrer: String, referrerClickTimestampSeconds: Long, installBeginTimestampSeconds: Long) {
                    stats.saveInstallUrl(installReferrer)
                    stats.saveInstallReferrerTime()
                }

                override fun onReferrerFailed() {}
            })
        }
    }
}
