/*
 * Drives WifiActivity under Robolectric on faked Wi-Fi and network state and checks what it shows.
 * With Wi-Fi off, it shows a status page whose button opens the Wi-Fi settings panel and an opaque
 * page that covers the host's filler area. On an open network, a risk line waits for a click
 * before a result page with a reduced score, and the main screen's Wi-Fi card shows no success
 * animation. On a WPA2 network, the check moves straight to a full-score result. State must be set
 * through connect before the activity is built, and simulated time moves only when the tests idle
 * the main looper; ResultPageTest also calls the companion's helpers.
 */
package com.belrivex.scanner.uimodules.wifi

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.home.MainFragment
import app.sollefen.ui.WifiSecurityCard
import com.belrivex.scanner.R
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import guide.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import java.util.concurrent.TimeUnit

/** The Wi-Fi check from WifiActivity, on the Wi-Fi and network state Robolectric is given. */
@RunWith(RobolectricTestRunner::class)
class WifiCheckTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun wifiOffShowsOffStateAndItsButtonOpensWifiSettings() {
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        // setup() runs the activity through create, start and resume, so its first fragment is
        // already attached when the fragment list is read.
        val act = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        val status = act.supportFragmentManager.fragments.single() as WifiStatusFragment
        assertEquals(app.getString(R.string.qg), status.binding.label.text.toString())
        status.binding.button.performClick()
        // The intent is read from the activity's shadow, which records a start for result instead
        // of launching anything.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(act).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun functionPageCoversTheHostsFillerFields() {
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        val act = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        val page = act.supportFragmentManager.fragments.single().requireView()
        val pageArea = Rect().also { page.getGlobalVisibleRect(it) }
        val fieldsArea = Rect().also { act.findViewById<View>(R.id.ga).getGlobalVisibleRect(it) }
        // The non-empty check stops an unlaid or hidden field area from passing, because
        // Rect.contains only requires the outer rectangle to be non-empty.
        assertTrue("$pageArea over $fieldsArea", !fieldsArea.isEmpty && pageArea.contains(fieldsArea))
        // Alpha 255 means fully opaque, so the covered fields cannot show through; the cast fails
        // if the page background is not a plain color.
        assertEquals(255, (page.background as ColorDrawable).alpha)
    }

    @Test
    fun openNetworkIsARiskAndEndsOnResultWithLowerScore() {
        // The capabilities string has no encryption marker, and the expected security line pairs
        // the risk word with Open.
        val act = check("[ESS]")
        val scan = act.supportFragmentManager.fragments.single() as WifiScanFragment
        val shown = texts(scan.requireView())
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.wifi_check_security, app.getString(R.string.wifi_check_risk), "Open")))
        // A risk keeps the findings on screen until the user goes on.
        scan.requireView().findViewById<Button>(R.id.vf).performClick()
        waitFor(act, ResultFragment::class.java)
        val result = texts(act.window.decorView)
        assertTrue(result.toString(), result.contains(app.getString(R.string.wifi_result_risk, 1)))
        // With one risk, the expected score is 100 minus the activity's penalty; for example, a
        // penalty of 30 would give 70.
        assertTrue(result.contains(app.getString(R.string.wifi_result_score, 100 - WifiActivity.RISK_PENALTY)))
        // The main screen's Wi-Fi card shows no success animation for the risky network.
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // Two seconds of main-looper time let the home fragment's posted work settle before the
        // card is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val card = home.solleFenLogic!!.getSelectedCard() as WifiSecurityCard
        assertEquals(View.GONE, card.binding!!.successAnimation.visibility)
    }

    @Test
    fun protectedNetworkPassesAndEndsOnResultWithFullScore() {
        // Unlike the risk path, no click is needed here, because a passing check moves on to the
        // result by itself.
        val act = check("[WPA2-PSK-CCMP][ESS]")
        waitFor(act, ResultFragment::class.java)
        val result = texts(act.window.decorView)
        assertTrue(result.toString(), result.contains(app.getString(R.string.wifi_result_safe)))
        assertTrue(result.contains(app.getString(R.string.wifi_result_score, 100)))
    }

    /**
     * connect must come before the build so the activity sees the network when it starts, and the
     * 6 s idle lets the scan's timed steps run out.
     */
    private fun check(capabilities: String): FragmentActivity {
        connect(app, capabilities)
        val act = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        waitFor(act, WifiScanFragment::class.java)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        return act
    }

    companion object {
        /** Wi-Fi on and connected to "Cafe", whose scan result carries [capabilities]. */
        fun connect(app: Context, capabilities: String) {
            val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifi.isWifiEnabled = true
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).setSSID("Cafe")
            shadowOf(info).setBSSID("02:00:00:00:00:01")
            shadowOf(wifi).setConnectionInfo(info)
            // The connection info and the scan result share SSID and BSSID, so both describe one
            // network; only the capabilities string changes between tests.
            shadowOf(wifi).setScanResults(listOf(ScanResult().apply {
                @Suppress("DEPRECATION")
                SSID = "Cafe"
                BSSID = "02:00:00:00:00:01"
                this.capabilities = capabilities
            }))
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }

        /**
         * Polls up to 100 times and advances the main looper 100 ms each round, so a fragment has
         * about 10 s of simulated time to appear. The last matching fragment wins, and a miss
         * fails with the current fragment list.
         */
        fun <T : Fragment> waitFor(act: FragmentActivity, type: Class<T>): T {
            repeat(100) {
                act.supportFragmentManager.fragments.lastOrNull { type.isInstance(it) }?.let { return type.cast(it)!! }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            }
            throw AssertionError("no ${type.simpleName}: ${act.supportFragmentManager.fragments}")
        }

        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            // Buttons are TextViews too, so their labels are collected. Blank texts are dropped,
            // and an invisible or gone group hides its whole subtree.
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
