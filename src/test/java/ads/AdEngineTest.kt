package ads

import android.app.Activity
import android.widget.FrameLayout
import app.analytics.AnalyticsManager
import androidx.test.core.app.ApplicationProvider
import app.guide.ForegroundMonitor
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode
import com.belrivex.scanner.adsdkcore.core.model.AdUnitStatus
import com.belrivex.scanner.app.MainSecurityApplication
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A screen's AdLoader preloads the placements of the shipped ad config, shows a
 * full-screen ad (MAX stand-in) and inflates a native ad (AdMob stand-in) through AdManager; the
 * per-placement counters, the show-interval and show-count caps and the reports follow.
 */
@RunWith(RobolectricTestRunner::class)
class AdEngineTest {
    private val app: MainSecurityApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun freshSingletons() {
        // The process-wide singletons outlive one test's Application.
        AdManager.instance = null
        ForegroundMonitor.sInstance = null
        ForegroundMonitor.getOrCreate(app)
        AnalyticsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AnalyticsManager.getOrCreate(app)
    }

    private fun events(table: String) =
        FirebaseAnalytics.getInstance(app).loggedEvents.filter { it.name == table }

    private fun idleUntil(check: () -> Boolean): Boolean {
        repeat(150) {
            ShadowLooper.idleMainLooper()
            if (check()) return true
            Thread.sleep(20)
        }
        return check()
    }

    @Test
    fun screenPreloadsShowsFullScreenAndNativeAds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = AdManager.getInstance(app) as AdManager
        val shownBefore = events("tn_infoc_show_ad").size

        AdLoader(activity).setTagId(2).setGroupId(3).preloadAll()
        assertTrue("preloaded", idleUntil {
            manager.isAdLoaded("s_adid_interstitial_h") && manager.isAdLoaded("s_adid_native")
        })

        var closed: Boolean? = null
        AdLoader(activity).setAdType(5).setListener(object : AdLoader.AdListener() {
            override fun onClosed(load: Boolean) {
                closed = load
            }
        }).loadAd(false)
        assertTrue("closed", idleUntil { closed != null })
        assertEquals(true, closed)

        val status = manager.adService.units.getStatus("s_adid_interstitial_h")
        assertEquals(1L, status.showCount)
        // The reload after the show meets the placement's 30 s show interval.
        assertTrue("capped reload reported", idleUntil {
            events("tn_infoc_load_ad").any {
                it.params.getLong("infoc_errcode") == QTAdErrorCode.ERROR_SHOW_INTERVAL_LIMITED.value.toLong()
            }
        })
        assertTrue("show reported", idleUntil {
            events("tn_infoc_show_ad").drop(shownBefore).any {
                it.params.getLong("infoc_isadshow") == 2L && it.params.getString("infoc_adunitid") == "max-interstitial-unit"
            }
        })
        // The counters were saved: a fresh status of the placement reads them back.
        assertEquals(1L, AdUnitStatus(status.config, manager.adService).showCount)

        val container = FrameLayout(activity)
        val native = AdLoader(activity).setAdType(3).inflateInto(container)
        assertNotNull("native ad inflated", native)
        assertEquals(1L, manager.adService.units.getStatus("s_adid_native").showCount)
        native!!.release()
    }

    @Test
    fun showCountCapHoldsForTheDayOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = AdManager.getInstance(app) as AdManager
        // The native placement has no show interval, so only the daily count applies.
        val status = manager.adService.units.getStatus("s_adid_native")
        repeat(status.config.maxShowCount) { status.recordShow() }

        val before = events("tn_infoc_load_ad").size
        AdLoader(activity).loadPlacement("s_adid_native")
        assertTrue("count cap reported", idleUntil {
            events("tn_infoc_load_ad").drop(before).any {
                it.params.getLong("infoc_errcode") == QTAdErrorCode.ERROR_SHOW_COUNT_LIMITED.value.toLong()
            }
        })
        assertFalse(manager.isAdLoaded("s_adid_native"))

        // The shows were yesterday: the new day's window starts the count again.
        status.lastShowTime -= 24 * 60 * 60 * 1000L
        AdLoader(activity).loadPlacement("s_adid_native")
        assertTrue("loads next day", idleUntil { manager.isAdLoaded("s_adid_native") })
        assertEquals(0L, status.showCount)
    }
}
