/*
 * Drives the main, settings and feedback screens under Robolectric and checks what each click
 * starts, shows, stores or reports. Two singletons are cleared before each test so that no
 * instance left from an earlier test's Application is reused. Started activities are read from the
 * shadow of the activity or of the Application, depending on which one starts them. Lists are
 * measured and laid out by hand so their rows exist before they are clicked. The rate-us prompt is
 * reached by cycling the main activity through stop and restart. Its five-star path is given a
 * resolvable store intent so it has a target.
 */
package app.home

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.item.Item
import com.belrivex.scanner.R
import com.belrivex.scanner.uimodules.dialog.ReviewPromptDialog
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import com.belrivex.scanner.uimodules.settingui.AppSettingsActivity
import com.belrivex.scanner.uimodules.settingui.SecurityAboutUsActivity
import com.belrivex.scanner.uimodules.settingui.SecurityFeedbackActivity
import com.google.firebase.analytics.FirebaseAnalytics
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import security.popup.PopNotifyManager
import security.popup.PopupHitChecker

/** "Others" page: menu items, feedback, reminder switches in settings, the rate-us prompt. */
@RunWith(RobolectricTestRunner::class)
class OthersPageTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun resetSingletons() {
        // Each class's static instance field is set to null by reflection.
        for (cls in listOf(StatsManager::class.java, PopNotifyManager::class.java)) {
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // a mounted shared-storage volume (Environment.isExternalStorageManager() reads the first)
        ShadowEnvironment.addExternalDir("emulated")
    }

    @Test
    fun eachMenuItemOpensItsScreenOrLink() {
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        // Clicking the second bottom option must move the pager to index 1, where the HomeFragment
        // with the menu list lives.
        main.binding.listBinding.secondOption.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, main.binding.pager.currentItem)
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val list: RecyclerView = home.dataBinding.recyclerView
        // Without a measured and laid-out size the RecyclerView has no child rows to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Each row's n8 view starts one intent. A screen gives its class name; a link with no
        // component gives its data string.
        val opened = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<View>(R.id.n8).performClick()
            val next = shadowOf(main).nextStartedActivity
            next.component?.className ?: next.dataString
        }
        // Expected order: settings, two links taken from string resources, feedback, then about.
        assertEquals(
            listOf(
                AppSettingsActivity::class.java.name, main.getString(R.string.n2), main.getString(R.string.nk),
                SecurityFeedbackActivity::class.java.name, SecurityAboutUsActivity::class.java.name
            ), opened
        )
        val about = Robolectric.buildActivity(SecurityAboutUsActivity::class.java).setup().get()
        // The about screen's version text must contain the installed package's versionName.
        assertTrue(about.versionView.text.contains(app.packageManager.getPackageInfo(app.packageName, 0).versionName!!))
    }

    @Test
    fun feedbackIsSentOnlyWithTextAndReachesTheReporter() {
        val screen = Robolectric.buildActivity(SecurityFeedbackActivity::class.java).setup().get()
        val submit = screen.findViewById<View>(R.id.eu)
        submit.performClick()
        // With no text entered, the click leaves submit disabled and shows no toast.
        assertFalse(submit.isEnabled)
        assertNull(ShadowToast.getLatestToast())
        screen.findViewById<TextView>(R.id.jl).text = "scan is slow"
        screen.findViewById<TextView>(R.id.hp).text = "me@example.com"
        // Once both fields hold text, the button is enabled.
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertEquals(screen.getString(R.string.jn), ShadowToast.getTextOfLatestToast())
        val end = System.currentTimeMillis() + 5000
        // Polls real time for up to 5 s without idling the looper, until a tn_infoc_feedback event
        // has been logged.
        while (System.currentTimeMillis() < end && feedbackEvents().isEmpty()) Thread.sleep(10)
        // The last such event must carry the typed suggestion in infoc_suggest and the contact
        // text in infoc_contact.
        val event = feedbackEvents().last()
        assertEquals("scan is slow", event.params.getString("infoc_suggest"))
        assertEquals("me@example.com", event.params.getString("infoc_contact"))
    }

    @Test
    fun switchingAReminderOffInSettingsFiltersThatReminder() {
        val id = "security_pop_rcmdpop_app_install"
        // The checker is given the same reminder id before the switch changes, and checkHit is
        // asked only afterwards.
        val checker = PopupHitChecker(app).apply { setLabel(id) }
        val settings = Robolectric.buildActivity(AppSettingsActivity::class.java).setup().get()
        val list: ListView = settings.listView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The row is picked by its title text. single() fails if no row, or more than one row,
        // carries that text.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.yx).text == settings.getString(R.string.n_) }
        val switch = row.findViewById<SwitchCompat>(R.id.checkbox)
        assertTrue(switch.isChecked)
        // The click must turn the reminder off in storage: PopNotifyManager no longer reports the
        // id as shown, and the checker no longer hits.
        switch.performClick()
        assertFalse(PopNotifyManager.getInstance(app).isStrIdShown(id))
        assertFalse(checker.checkHit())
    }

    @Test
    fun scrollingTheSettingsListKeepsEachStoredSwitch() {
        val settings = Robolectric.buildActivity(AppSettingsActivity::class.java, Intent(app, AppSettingsActivity::class.java)).setup().get()
        val list: ListView = settings.listView
        // Item 0's id is the key the first row's switch stores against.
        val first = (list.adapter.getItem(0) as Item).id
        val row = list.getChildAt(0)
        row.findViewById<SwitchCompat>(R.id.checkbox).performClick()
        // a screen two rows high: scrolling down and back recycles the rows
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * row.height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2 * row.height)
        // Scrolling by row height plus one pixel pushes item 0 fully off the top. Scrolling back
        // by the same amount brings it back in a reused view, which must still show the stored off
        // state.
        list.scrollListBy(row.height + 1)
        list.scrollListBy(-row.height - 1)
        assertFalse(list.getChildAt(0).findViewById<SwitchCompat>(R.id.checkbox).isChecked)
        assertFalse(PopNotifyManager.getInstance(app).isStrIdShown(first))
    }

    @Test
    fun rateUsShowsOnReturnAndEachStarCountTakesItsPath() {
        val controller = Robolectric.buildActivity(AppMainActivity::class.java).setup()
        val main = controller.get()
        // No prompt is up right after the first start.
        assertNull(ShadowDialog.getLatestDialog())
        // back on the main screen from another one
        controller.pause().stop().restart().start().resume()
        // This is the dialog class imported from the uimodules.dialog package, not
        // report.ReviewPromptDialog.
        val few = ShadowDialog.getLatestDialog() as ReviewPromptDialog
        few.getRatingBar().rating = 3f
        // With three stars, the first tap on ep changes the i2 text to string jd instead of
        // closing. The second tap opens the feedback screen and dismisses the dialog.
        few.findViewById<View>(R.id.ep).performClick()
        assertEquals(main.getString(R.string.jd), few.findViewById<TextView>(R.id.i2).text.toString())
        few.findViewById<View>(R.id.ep).performClick()
        assertEquals(SecurityFeedbackActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(few.isShowing)

        // five stars: in-app review; with no Play Store here, the store page instead
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName))
        // Registering an activity for the store-page intent gives the fallback a target that
        // resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        controller.pause().stop().restart().start().resume()
        val five = ShadowDialog.getLatestDialog() as ReviewPromptDialog
        five.findViewById<RatingBar>(R.id.i5).rating = 5f
        five.findViewById<View>(R.id.ep).performClick()
        val end = System.currentTimeMillis() + 5000
        var next: Intent? = null
        // The result may be started from the Application or from the activity, so both shadows are
        // polled, with the main looper idled each round, for up to 5 s.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(app).nextStartedActivity ?: shadowOf(main).nextStartedActivity
            Thread.sleep(10)
        }
        assertEquals(store.data, next!!.data)

        // two prompts shown: no third
        controller.pause().stop().restart().start().resume()
        // The third cycle shows no new dialog, so the latest dialog is still the five-star one.
        assertSame(five, ShadowDialog.getLatestDialog())
    }

    private fun feedbackEvents() = FirebaseAnalytics.getInstance(app).loggedEvents
        .filter { it.name == "tn_infoc_feedback" }
}
