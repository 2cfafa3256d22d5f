/*
 * Drives AppMainActivity under Robolectric to check three things. Stored junk above the threshold
 * shows the trash bubble, and tapping the bubble starts MainTrashCleanActivity with the
 * main-page-bubble source. A second main page built within the interval shows no bubble. setUp
 * resets the StatsManager singleton and the popup manager's last-shown time, registers the app's
 * package for its uid and grants the media read permissions, all before any activity is built.
 */
package app.notify2

import android.app.Application
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import com.belrivex.scanner.uimodules.trashcleanui.MainTrashCleanActivity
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
import org.robolectric.shadows.ShadowLooper

/** Main-page bubble: the shipped caps and the junk condition pick the trash bubble; a tap opens it. */
@RunWith(RobolectricTestRunner::class)
class MainPageBubbleTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A last-shown time of 0 lies far in the past, so the interval check cannot hold back the
        // first bubble.
        MainPagePopupManager::class.java.getDeclaredField("lastShownTime").apply { isAccessible = true }.set(null, 0L)
        shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
    }

    @Test
    fun junkOverThresholdShowsTrashBubbleWhichOpensTrashCleanOncePerInterval() {
        val stats = StatsManager.getInstance(app)
        // 60 shl 20 is 60 MiB, or 62,914,560 bytes; the title must contain this size as
        // CommonTrashUtil formats it.
        stats.setTrashSize(60L shl 20)
        stats.setNeedPrivacyConsent(false)
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()

        val title = main.findViewById<TextView>(R.id.notify2_bubble_title)
        assertTrue(title.text.toString().contains(CommonTrashUtil().formatSize(60L shl 20).getValue()))
        assertEquals(main.getString(R.string.kb), main.findViewById<TextView>(R.id.notify2_bubble_subtitle).text.toString())

        (title.parent.parent as android.view.View).performClick()
        ShadowLooper.idleMainLooper()
        // The start may go through the activity or the application context, so both shadows are
        // checked.
        val next = shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(MainTrashCleanActivity::class.java.name, next.component!!.className)
        assertEquals(GlobalDefine.FromSource.MainPageBubble.value, next.getIntExtra("eJbKLaTMf", -1))
        // After the tap the bubble is gone from the page.
        assertNull(main.findViewById(R.id.notify2_bubble_title))

        // within ww_limit_interval no second bubble, not even when leaving by back
        val again = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        assertNull(again.findViewById(R.id.notify2_bubble_title))
        again.onBackPressedDispatcher.onBackPressed()
        assertTrue(again.isFinishing)
    }
}
