/*
 * Opens the quick-scan screen and polls the Firebase events logged after that point for a
 * virus_engine_scan_ex event whose action is start. It then checks that the event carries the
 * app's package name in g_package_name. The analytics singleton is reset by reflection first so
 * that it reports through this test's Application.
 */
package app.analytics

import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.app.MainSecurityApplication
import com.belrivex.scanner.uimodules.virus.VirusQuickActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A virus quick scan's report reaches Firebase Analytics with the common fields. */
@RunWith(RobolectricTestRunner::class)
class ScanAnalyticsTest {

    @Test
    fun scanStartReachesAnalytics() {
        val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
        // A manager left from an earlier test's Application holds that one's context.
        AnalyticsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AnalyticsManager.getOrCreate(app)
        val analytics = FirebaseAnalytics.getInstance(app)
        // Events logged before the activity starts are skipped, so one left by an earlier test
        // cannot satisfy the check.
        val before = analytics.loggedEvents.size
        Robolectric.buildActivity(VirusQuickActivity::class.java).setup()
        var event: FirebaseAnalytics.Event? = null
        // Up to 100 rounds, each advancing the main looper 100 ms and sleeping 20 ms of real time.
        for (i in 0 until 100) {
            event = analytics.loggedEvents.drop(before).firstOrNull {
                it.name == "virus_engine_scan_ex" && it.params.getString("action") == "start"
            }
            if (event != null) break
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertNotNull("scan start event", event)
        assertEquals(app.packageName, event!!.params.getString("g_package_name"))
    }
}
