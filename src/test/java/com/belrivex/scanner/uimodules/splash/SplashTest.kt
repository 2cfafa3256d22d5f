/*
 * Starts the launcher activity under Robolectric with the process-wide stores reset, then checks
 * where it leads. A user with a recorded agree time gets the progress splash, the open ad and then
 * the main screen or the function named in the intent. Without an agree time the welcome screen
 * appears; its start button records agreement and restarts the launcher, which then moves to the
 * guided scan. The helpers build the startup activity with optional source and function extras,
 * run ten seconds of looper time before reading the next started intent, and poll a condition
 * against the wall clock. The reset in freshStores has to run before any getInstance call.
 */
package com.belrivex.scanner.uimodules.splash

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ads.AdManager
import app.store.SettingsStore
import com.belrivex.scanner.R
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader
import com.belrivex.scanner.basic.cmdline.GlobalDefine.FromSource
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import com.belrivex.scanner.uimodules.dialog.PermissionListDialog
import com.belrivex.scanner.uimodules.eggentry.MainEggActivity
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The launcher screen: the splash for a returning user, the welcome screen on first run. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun freshStores() {
        // The stores are process singletons; each test starts from this test's empty storage.
        SettingsStore.instance = null
        // Clears the private static instance field by reflection, since this singleton has no
        // public setter here.
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdManager.instance = null
        // Made at once on this test's context, so a report still running on a worker thread with an
        // earlier test's context finds this store instead of opening that test's.
        StatsManager.getInstance(app)
    }

    private fun start(source: FromSource? = null, function: SFunctionId? = null): Activity {
        val intent = Intent(app, AppStartupActivity::class.java)
        // An extra is added only when its argument is non-null, so start() with no arguments
        // carries neither key.
        source?.let { intent.putExtra("eJbKLaTMf", it.value) }
        function?.let { intent.putExtra("NOHP7", it.value) }
        return Robolectric.buildActivity(AppStartupActivity::class.java, intent).setup().get()
    }

    /**
     * Ten seconds of looper time lets the splash's delayed steps fire; the result is null if
     * nothing was started.
     */
    private fun afterSplash(activity: Activity): Intent? {
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Up to 150 rounds of a looper idle plus a 20 ms sleep, about 3 s of wall-clock time. A last
     * check after the loop still counts a change made during the final sleep.
     */
    private fun waitFor(check: () -> Boolean): Boolean {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (check()) return true
            Thread.sleep(20)
        }
        return check()
    }

    @Test
    fun returningUserSeesProgressAndOpenAdThenMainScreen() {
        // Recording an agree time makes this a returning user, so the welcome screen is skipped.
        StatsManager.getInstance(app).saveAgreeTime()
        // The process start has brought the ad SDKs up before the icon is tapped.
        AdManager.getInstance(app)
        // Two seconds of looper time lets the callbacks from ad setup run before the activity
        // starts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val splash = start()
        // The engine loads the open ad on its own thread, in real time: wait for it before the
        // progress clock runs.
        assertTrue(waitFor { AdManager.getInstance(app).getPlaceStatus("s_adid_open") == IAdLoader.AdPlaceStatus.Available })
        // Advancing 500 ms lets the progress label update at least once.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // The regex needs digits followed directly by a percent sign: "37%" passes, while "37 %"
        // or an empty text fails.
        assertTrue(splash.findViewById<TextView>(R.id.yq)!!.text.matches(Regex("\\d+%")))
        assertEquals(AppMainActivity::class.java.name, afterSplash(splash)?.component?.className)
        assertTrue(splash.isFinishing)
        // the open ad was shown before the main screen
        assertEquals(1L, (AdManager.getInstance(app) as AdManager).adService.units.getStatus("s_adid_open").showCount)
    }

    @Test
    fun askedFunctionOpensAfterSplash() {
        StatsManager.getInstance(app).saveAgreeTime()
        // The source and function extras passed in must reach the function's activity unchanged.
        val next = afterSplash(start(FromSource.NotificationEntryPermanent, SFunctionId.GalreRa))
        assertEquals(GalreRaMainActivity::class.java.name, next?.component?.className)
        assertEquals(SFunctionId.GalreRa.value, next?.getIntExtra("NOHP7", 0))
        // The -1 default makes a missing source extra fail the check.
        assertEquals(FromSource.NotificationEntryPermanent.value, next?.getIntExtra("eJbKLaTMf", -1))
    }

    @Test
    fun welcomeStartLeadsThroughGuideSplashToGuidedScan() {
        // With no agree time stored, the launcher shows the welcome screen.
        val welcome = start()
        welcome.findViewById<android.view.View>(R.id.f3)!!.performClick()
        val restart = shadowOf(welcome).nextStartedActivity
        assertEquals(AppStartupActivity::class.java.name, restart.component?.className)
        assertTrue(welcome.isFinishing)
        // A positive value shows that the click stored the agree time before the restart.
        assertTrue(StatsManager.getInstance(app).readAgreeTime() > 0L)

        // The restart intent is run through a new startup activity; now that agreement is stored,
        // it leads to the guided scan rather than the main screen.
        val guideSplash = Robolectric.buildActivity(AppStartupActivity::class.java, restart).setup().get()
        val next = afterSplash(guideSplash)
        assertEquals(GuideScanActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun welcomeLinksFiveTapsAndNotificationPermission() {
        val welcome = start()
        welcome.findViewById<android.view.View>(R.id.yo).performClick()
        // Both links start an intent whose data string must equal the given string resource.
        assertEquals(app.getString(R.string.n2), shadowOf(welcome).nextStartedActivity?.dataString)
        welcome.findViewById<android.view.View>(R.id.yv).performClick()
        assertEquals(app.getString(R.string.nk), shadowOf(welcome).nextStartedActivity?.dataString)

        val logo = welcome.findViewById<android.view.View>(R.id.te)
        // Four taps start nothing; the fifth starts the egg activity.
        repeat(4) { logo.performClick() }
        assertNull(shadowOf(welcome).nextStartedActivity)
        logo.performClick()
        assertEquals(MainEggActivity::class.java.name, shadowOf(welcome).nextStartedActivity?.component?.className)

        // The permission list dialog is read only after the main looper has been idled.
        ShadowLooper.idleMainLooper()
        val permissions = ShadowDialog.getLatestDialog()
        assertTrue(permissions is PermissionListDialog)
        permissions.findViewById<android.view.View>(R.id.ep).performClick()
        ShadowLooper.idleMainLooper()
        // orEmpty turns a missing request into a failed assertion instead of a
        // NullPointerException.
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in
            shadowOf(welcome).lastRequestedPermission?.requestedPermissions.orEmpty())
    }
}
