/*
 * The first test loads the interstitial placement. Once AdManager reports it loaded, a second
 * AdLoader shows it, and the test waits for both the close callback and the bytes stored under the
 * monitor's key. The decoded ParcelState must then hold one sample of 1.0 and a score of 1. The
 * second test seeds that stored state before creating AdManager and advances the main looper 11 s
 * so the monitor's loop runs. Sampling must stay on at score 2 and stop at score 3. AdManager's
 * instance is cleared each time so a fresh one reads the stored state.
 */
package ads.ecpm

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import ads.AdLoader
import adcontext.AdStorage
import ads.AdManager
import app.guide.ForegroundMonitor
import com.belrivex.scanner.app.MainSecurityApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * An AdMob interstitial shown through AdLoader pays for its impression; the eCPM monitor
 * keeps the sample and the impression in its stored state; its loop ends sampling at the thresholds.
 */
@RunWith(RobolectricTestRunner::class)
class EcpmSamplingTest {

    @Test
    fun shownAdStoresEcpmSample() {
        val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
        AdManager.instance = null
        ForegroundMonitor.sInstance = null
        ForegroundMonitor.getOrCreate(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = AdManager.getInstance(app) as AdManager

        AdLoader(activity).loadPlacement("s_adid_interstitial")
        var asked = false
        var closed = false
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper()
            // The asked flag sends the show request only once, even though the loop keeps polling
            // after the placement is loaded.
            if (!asked && manager.isAdLoaded("s_adid_interstitial")) {
                asked = true
                AdLoader(activity).setListener(object : AdLoader.AdListener() {
                    override fun onClosed(load: Boolean) {
                        closed = true
                    }
                }).loadAd(false)
            }
            // The loop ends only when the ad has closed and the monitor's state is on storage;
            // otherwise it gives up after 150 rounds of about 20 ms.
            if (closed && manager.adService.storage.getBytes("s7zNvbA") != null) break
            Thread.sleep(20)
        }
        assertTrue("shown", closed)
        val stored = ParcelState().apply { fromBytes(manager.adService.storage.getBytes("s7zNvbA")) }
        assertEquals(listOf(1.0), stored.samples)
        assertEquals(1, stored.score)
    }

    @Test
    fun loopEndsSamplingOnlyOnceThresholdsAreMet() {
        // Shipped config for US: 3 impressions and 1 sample at or above 1.0.
        val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
        for ((score, stillSampling) in listOf(2 to true, 3 to false)) {
            AdManager.instance = null
            AdStorage(app).putBytes("s7zNvbA", ParcelState().apply { samples.add(1.0); this.score = score }.toBytes())
            val manager = AdManager.getInstance(app) as AdManager
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
            val stored = ParcelState().apply { fromBytes(manager.adService.storage.getBytes("s7zNvbA")) }
            // canRefresh and the stored isEnabled flag must agree: both true at score 2, both
            // false at score 3.
            assertEquals("score $score", stillSampling, manager.adService.fullScreenStats.canRefresh())
            assertEquals("score $score", stillSampling, stored.isEnabled)
        }
    }
}
