/*
 * Runs the notification cleaner end to end under Robolectric. NotificationCleanService receives
 * posted notifications, and NotifyManager decides per package which ones are removed and recorded.
 * The alive worker's clean toolbar shows the blocked count. GalreRaMainActivity and its
 * GalreRaDetailFragment list, open and clean the records. setUp resets the StatsManager,
 * NotifyManager and PermissionManager singletons, gives the two test packages launcher activities
 * and enables the service as a listener. Each test then turns the cleaner on through
 * PreferenceStore and switches CHAT on before building the service.
 */
package app.renviria

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.alive.worker.TaskManager
import com.belrivex.scanner.notificationlogic.notificationitem.NotificationDefine
import com.belrivex.scanner.uimodules.dialog.BuilderDialog
import com.belrivex.scanner.uimodules.ncui.setting.NotificationClearSettingActivity
import com.velrinia.core.db.local.LocalDbTables
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.galrera.GalreRaDetailFragment
import app.launcher.PreferenceStore
import com.belrivex.scanner.R
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The notification cleaner, from the listener service to the cleaner's list and its settings. */
@RunWith(RobolectricTestRunner::class)
class NotificationCleanerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        galnetec.StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The engine is a process singleton holding its context and receiver.
        NotifyManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        permissions.PermissionManager::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        // Each test package gets a resolvable launcher activity, so tapping its row in the list
        // can start it.
        for (pkg in listOf(CHAT, MAIL)) {
            val filter = IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
            val component = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)
        }
        // Putting the service's flattened component name in this secure setting marks it as an
        // enabled notification listener.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationCleanService::class.java).flattenToString())
    }

    /** Lets the engine's one-thread executor and the main looper settle. */
    private fun settle() {
        repeat(5) {
            Thread.sleep(50)
            // Each round runs main-looper tasks due within 1 second; five rounds also give
            // background threads at least 250 ms of real time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
    }

    private fun post(service: NotificationCleanService, pkg: String, id: Int, title: String) {
        val notification = Notification.Builder(app, "c").setContentTitle(title).setContentText("text $id")
            .setSmallIcon(android.R.drawable.ic_dialog_info).build()
        // The system stamps each notification with the time it was posted.
        val key = shadowOf(service).addActiveNotification(StatusBarNotification(pkg, pkg, id, null, 0, 0,
            notification, Process.myUserHandle(), null, System.currentTimeMillis()))
        // The entry is read back by its key from the service's active notifications, so
        // onNotificationPosted gets one that the shadow holds.
        service.onNotificationPosted(service.activeNotifications.first { it.key == key })
    }

    private fun detail(activity: GalreRaMainActivity): RecyclerView {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.ty) as GalreRaDetailFragment
        // Measuring and laying out at a fixed 1000 by 2000 size makes the RecyclerView bind its
        // rows, so view holders exist for the asserted positions.
        return fragment.binding.recyclerView.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
    }

    /**
     * Collects every TextView's text depth first; views that are neither TextView nor ViewGroup
     * add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun cleansSwitchedOnAppAndListsIt() {
        PreferenceStore(app).saveFlag(true)
        NotifyManager.get(app).setPackageEnabled(CHAT, true)
        val service = Robolectric.buildService(NotificationCleanService::class.java).create().get()
        // the alive worker, whose clean-toolbar task shows the blocked count
        TaskManager.getInstance(app).initialize(TaskManager.cloudRefreshKey)
        settle()
        post(service, CHAT, 1, "Hello from chat")
        post(service, CHAT, 2, "Second chat")
        post(service, MAIL, 3, "Mail stays")
        settle()
        // Both CHAT notifications were removed; MAIL, whose package was never switched on, stays
        // active.
        assertEquals(listOf(MAIL), service.activeNotifications.map { it.packageName })
        // R.string.lc formatted with 2, the two blocked CHAT notifications; the toolbar counts
        // only once its inflated content view contains this text.
        val blocked = app.getString(R.string.lc).format(2)
        val bar = waitFor { cleanToolbar()?.takeIf { texts(it.contentView.apply(app, FrameLayout(app))).contains(blocked) } }
        assertTrue(bar != null)

        val activity = Robolectric.buildActivity(GalreRaMainActivity::class.java).setup().get()
        settle()
        // The list page, resumed for 1500 ms, runs its cleanup.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertTrue((activity.supportFragmentManager.findFragmentById(R.id.ty) as GalreRaDetailFragment).cleanupDone)
        var list = detail(activity)
        // Two records, one for each blocked CHAT notification; row 0 holds the newer one, "Second
        // chat".
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).contains("Second chat"))

        row.performClick()
        settle()
        // Tapping a row starts CHAT's launcher activity and removes that record from the list.
        assertEquals(CHAT, shadowOf(app).nextStartedActivity?.component?.packageName)
        assertEquals(1, detail(activity).adapter!!.itemCount)

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.ty) as GalreRaDetailFragment
        fragment.binding.button.performClick()
        ShadowLooper.idleMainLooper()
        // Back on the clean animation asks first; after confirming, Back asks again.
        @Suppress("DEPRECATION") activity.onBackPressed()
        val first = ShadowDialog.getLatestDialog() as BuilderDialog
        first.getPrimaryView()!!.performClick()
        @Suppress("DEPRECATION") activity.onBackPressed()
        // The second Back opens a new dialog instead of reusing the confirmed one.
        assertTrue(ShadowDialog.getLatestDialog() !== first)
        // The clean animation runs its progress to the end before the list comes back.
        ShadowLooper.idleMainLooper(CLEAN_ANIMATION_SECONDS, TimeUnit.SECONDS)
        settle()
        list = detail(activity)
        assertEquals(0, list.adapter!!.itemCount)
        // The clean empties both the list and the stored records.
        assertTrue(LocalDbTables(app).queryRecords().isEmpty())
        // nothing blocked: the clean toolbar goes
        waitFor { if (cleanToolbar() == null) true else null }
        assertEquals(null, cleanToolbar())
    }

    /** The worker's thread posts the clean toolbar in real time. */
    private fun <T> waitFor(get: () -> T?): T? {
        val end = System.currentTimeMillis() + 5000
        // Returns null after 5 seconds if get never yields a value; callers then assert on that
        // null.
        while (get() == null && System.currentTimeMillis() < end) settle()
        return get()
    }

    /**
     * Finds the clean toolbar among the app's active notifications by mapping each id through
     * NotificationDefine.fromId.
     */
    private fun cleanToolbar(): Notification? = (app.getSystemService(NotificationManager::class.java)).activeNotifications
        .firstOrNull { NotificationDefine.fromId(it.id) == NotificationDefine.NotificationId.NotificationCleanToolbar }?.notification

    @Test
    fun masterSwitchTurnsCleanerOffAfterConfirmation() {
        PreferenceStore(app).saveFlag(true)
        NotifyManager.get(app).setPackageEnabled(CHAT, true)
        val service = Robolectric.buildService(NotificationCleanService::class.java).create().get()
        val settings = Robolectric.buildActivity(NotificationClearSettingActivity::class.java).setup().get()
        settle()
        val switch = settings.binding.header.iconView
        // Setting isPressed around performClick makes the click look like a touch on the switch.
        switch.isPressed = true
        switch.performClick()
        switch.isPressed = false
        // Still on while the confirmation is up.
        assertTrue(switch.isChecked)
        assertTrue(PreferenceStore(app).isEnabled())
        val dialog = ShadowDialog.getLatestDialog() as BuilderDialog
        val confirm = dialog.getPrimaryView() as TextView
        assertEquals(app.getString(R.string.cl), confirm.text.toString())
        confirm.performClick()
        settle()
        assertFalse(switch.isChecked)
        // Confirming turns both the switch and the stored flag off.
        assertFalse(PreferenceStore(app).isEnabled())

        post(service, CHAT, 4, "Chat stays now")
        settle()
        // With the cleaner off, a CHAT notification stays active and no record is stored, even
        // though CHAT is still switched on.
        assertEquals(listOf(CHAT), service.activeNotifications.map { it.packageName })
        assertTrue(LocalDbTables(app).queryRecords().isEmpty())
    }

    companion object {
        /**
         * Looper time advanced so that the clean animation can finish.
         */
        const val CLEAN_ANIMATION_SECONDS = 30L
        const val CHAT = "com.example.chat"
        const val MAIL = "com.example.mail"
    }
}
