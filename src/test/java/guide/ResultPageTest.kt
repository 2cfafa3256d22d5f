/*
 * Records a last virus scan with 3 threats and cloud-scan consent, runs the Wi-Fi check on an open
 * network, then moves from the risk findings to the result page. It follows the finish button to
 * the recommendation page, where the card titled with the virus count must start
 * VirusQuickActivity when clicked. The Before hook clears the StatsManager and SettingsStore
 * singletons so that nothing recorded by an earlier test carries over.
 */
package guide

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.R
import com.belrivex.scanner.uimodules.virus.VirusQuickActivity
import com.belrivex.scanner.uimodules.wifi.WifiActivity
import com.belrivex.scanner.uimodules.wifi.WifiCheckTest
import app.store.SettingsStore
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A scan's result page, its finish button, and the recommendation cards it leads to. */
@RunWith(RobolectricTestRunner::class)
class ResultPageTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun freshStore() {
        // The store singleton keeps an earlier test's function times, which hide recent cards.
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        SettingsStore.instance = null
    }

    @Test
    fun resultFinishLeadsToCardsThatShowOtherFunctionsAndOpenThem() {
        // State of another function: the last virus scan left 3 threats.
        StatsManager.getInstance(app).recordVirusCount(3)
        // The cloud-scan consent was given earlier (welcome screen).
        StatsManager.getInstance(app).setNeedPrivacyConsent(false)
        WifiCheckTest.connect(app, "[ESS]")
        val act = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        WifiCheckTest.waitFor(act, com.belrivex.scanner.uimodules.wifi.WifiScanFragment::class.java)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        // On the risk path the findings stay on screen until vf is clicked, and without this click
        // the waitFor below would time out.
        act.findViewById<View>(R.id.vf).performClick()
        val result = WifiCheckTest.waitFor(act, ResultFragment::class.java)
        val shown = WifiCheckTest.texts(result.requireView())
        // 70 is written out here, while WifiCheckTest derives the same open-network score from
        // WifiActivity.RISK_PENALTY.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.wifi_result_score, 70)))

        val finish = result.requireView().findViewById<View>(R.id.f0)
        assertEquals(View.VISIBLE, finish.visibility)
        finish.performClick()
        val recommend = WifiCheckTest.waitFor(act, RecommendFragment::class.java)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The title is formatted with a Long 3 and passed through Html.fromHtml, so its markup is
        // dropped and it compares with the TextView's plain text.
        val virusTitle = Html.fromHtml(app.getString(R.string.mc, 3L)).toString()
        val title = find(recommend.requireView()) { it is TextView && it.text.toString() == virusTitle }
            ?: throw AssertionError(WifiCheckTest.texts(recommend.requireView()).toString())
        var card = title.parent as View
        // Climbs from the title toward the root until some view in the subtree has a click
        // listener, which is taken as the card's clickable part.
        while (find(card) { it.hasOnClickListeners() } == null) card = card.parent as View
        find(card) { it.hasOnClickListeners() }!!.performClick()
        ShadowLooper.idleMainLooper()
        // The start may be recorded on the activity's shadow or, when launched through the
        // application context, on the application's shadow.
        val next = shadowOf(act).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(VirusQuickActivity::class.java.name, next.component?.className)
    }

    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }
}
