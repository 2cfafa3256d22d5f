package functioncall

import android.app.Activity
import galnetec.StatsManager

/**
 * Decides whether a function opened from a notification may start at once through the startup
 * screen. While the privacy consent that functions ask for is still pending, the caller opens the
 * main screen instead, where the consent is asked.
 */
class PermissionChecker(private val activity: Activity) {
    fun isPermitted(source: Int): Boolean {
        return !StatsManager.getInstance(activity.applicationContext).needPrivacyConsent()
    }
}
