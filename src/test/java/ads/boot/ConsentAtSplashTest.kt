/*
 * Starts the splash activity for a user whose agreement time is already saved, then polls the
 * consent information until its status leaves UNKNOWN, and expects NOT_REQUIRED. Two static fields
 * are cleared first so that state from an earlier test's Application does not carry over.
 */
package ads.boot

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.app.MainSecurityApplication
import com.belrivex.scanner.uimodules.splash.AppStartupActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A returning user's splash (ad path) asks UMP for the consent state. */
@RunWith(RobolectricTestRunner::class)
class ConsentAtSplashTest {

    /**
     * Clears a private static field by reflection. getDeclaredField throws if the class has no
     * field of that name.
     */
    private fun resetStatic(cls: Class<*>, name: String) =
        cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)

    @Test
    fun splashRequestsConsent() {
        val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
        resetStatic(UserMessagingPlatform::class.java, "info")
        resetStatic(StatsManager::class.java, "instance")
        StatsManager.getInstance(app).saveAgreeTime()

        Robolectric.buildActivity(AppStartupActivity::class.java, Intent(app, AppStartupActivity::class.java)).setup()
        val info = UserMessagingPlatform.getConsentInformation(app)
        // At most 30 rounds. Each advances the main looper by 100 ms and sleeps 10 ms of real
        // time, so work on other threads can post back.
        for (i in 0 until 30) {
            if (info.consentStatus != ConsentInformation.ConsentStatus.UNKNOWN) break
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, info.consentStatus)
    }
}
