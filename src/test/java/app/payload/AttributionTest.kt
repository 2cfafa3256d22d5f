/*
 * Checks that clicking a channel button on MainEggActivity stores that channel as the attribution
 * FunctionPolicyUtil reports and sets the install-source policy to Ad. It also checks that a
 * VirusScanReporter error is logged to Firebase Analytics with the channel in g_ad_network. The
 * AnalyticsManager and StatsManager singletons are reset by reflection first. AnalyticsManager is
 * then recreated before the activity is built.
 */
package app.payload

import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsManager
import app.scan.VirusScanReporter
import com.belrivex.scanner.app.MainSecurityApplication
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import com.belrivex.scanner.uimodules.eggentry.MainEggActivity
import com.google.firebase.analytics.FirebaseAnalytics
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The channel picked on the hidden channel page is stored as the install attribution;
 * the install-source policy and every later analytics event carry it.
 */
@RunWith(RobolectricTestRunner::class)
class AttributionTest {

    @Test
    fun pickedChannelReachesPolicyAndEvents() {
        val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
        AnalyticsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AnalyticsManager.getOrCreate(app)
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val activity = Robolectric.buildActivity(MainEggActivity::class.java).setup().get()
        activity.facebookButton.performClick()

        val policy = FunctionPolicyUtil.getInstance(app)
        assertEquals("facebook", policy.attributionInfo().channel)
        assertEquals(FunctionPolicyUtil.InstallSourcePolicy.Ad, policy.installSourcePolicy)

        val analytics = FirebaseAnalytics.getInstance(app)
        // Only events logged after this count are searched, so earlier events, such as those from
        // the activity start, are ignored.
        val before = analytics.loggedEvents.size
        VirusScanReporter.instance.reportError("fast", 3, "attribution")
        var event: FirebaseAnalytics.Event? = null
        // The event may arrive later. Up to 100 rounds of looper idling plus a 20 ms sleep give it
        // at least 2 seconds before the assertNotNull fails.
        for (i in 0 until 100) {
            event = analytics.loggedEvents.drop(before).firstOrNull { it.params.getString("msg") == "attribution" }
            if (event != null) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertNotNull(event)
        assertEquals("facebook", event!!.params.getString("g_ad_network"))
    }
}
