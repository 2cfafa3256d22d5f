/*
 * Checks that launching the quick virus scan through ToolbarMetrics with the novice-guide source
 * stops at a PrivacyConsentDialog, and that the dialog's two buttons decide what follows. Each
 * test first resets the SettingsStore and StatsManager singletons. It then builds a host
 * AppHomeActivity through launchQuickScan, clicks one dialog view and drains the main looper.
 * Finally it checks the toast, the next started activity and the stored consent flag.
 */
package app.launcher

import android.app.Application
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.store.SettingsStore
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine.FromSource
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import com.belrivex.scanner.uimodules.dialog.PrivacyConsentDialog
import com.belrivex.scanner.uimodules.splash.AppHomeActivity
import com.belrivex.scanner.uimodules.virus.VirusQuickActivity
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

/** The function router's privacy-consent gate, as a card or a notification launches a scan. */
@RunWith(RobolectricTestRunner::class)
class FunctionRouterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun freshStore() {
        // Clearing the cached store before each test means settings are read again instead of
        // coming from an earlier test's instance.
        SettingsStore.instance = null
        // The private static instance field is nulled by reflection, so a later getInstance call
        // cannot hand back the object cached by an earlier test.
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun launchQuickScan(): AppHomeActivity {
        val host = Robolectric.buildActivity(AppHomeActivity::class.java).setup().get()
        ToolbarMetrics(host).launch(CallParam(SFunctionId.VirusQuick).setSource(FromSource.NoviceGuide))
        // Both tests need this precondition: the launch must stop at the consent dialog instead of
        // starting the function directly.
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyConsentDialog)
        return host
    }

    @Test
    fun refusingConsentShowsToastAndOpensNothing() {
        val host = launchQuickScan()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ew).performClick()
        // Work posted by the click handler runs only when the main looper is idled, so the toast
        // and intent checks come after this.
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.f6), ShadowToast.getTextOfLatestToast())
        // Refusing must start no activity and must leave consent still required.
        assertNull(shadowOf(host).nextStartedActivity)
        assertTrue(StatsManager.getInstance(app).needPrivacyConsent())
    }

    @Test
    fun confirmingConsentOpensFunctionWithItsIdAndSource() {
        val host = launchQuickScan()
        val confirm = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ep)
        assertEquals("OK", confirm.text.toString())
        confirm.performClick()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(host).nextStartedActivity
        assertEquals(VirusQuickActivity::class.java.name, next?.component?.className)
        // A missing extra reads back as the default, 0 or -1, instead of the expected id or
        // source.
        assertEquals(SFunctionId.VirusQuick.value, next?.getIntExtra("NOHP7", 0))
        assertEquals(FromSource.NoviceGuide.value, next?.getIntExtra("eJbKLaTMf", -1))
        // Confirming also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
