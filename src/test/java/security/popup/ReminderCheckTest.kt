package security.popup

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.notificationlogic.notificationitem.MainEntryProxyActivity
import app.alive.worker.TaskManager
import com.belrivex.scanner.notificationlogic.notificationitem.NotificationDefine
import com.belrivex.scanner.notificationlogic.notificationitem.NotificationDefine.NotificationId.Pop1
import com.belrivex.scanner.notificationlogic.notificationitem.NotificationDefine.NotificationId.Pop2
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The alive worker's reminder check (PeriodicTask → PopNotifyManager.startCheckPop, 15 s after the
 * start, then every 15 minutes) on the shipped reminder config with junk over its threshold: nothing
 * while the reminder's switch is off, then a reminder that a tap opens, none again within its
 * frequency limit, and an app-removed reminder that its delete intent cancels.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderCheckTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val pop = "security_pop_rcmdpop_trash_warn"

    @Test
    fun junkReminderFollowsSwitchFrequencyAndDismiss() {
        StatsManager.getInstance(app).setTrashSize(300L * 1024 * 1024)
        PopNotifyManager.getInstance(app).setNotifyFlag(pop, false)
        // the alive worker as the toolbar service starts it; its first check is 15 s later
        TaskManager.getInstance(app).initialize(TaskManager.cloudRefreshKey)
        idleWorker()
        assertEquals(0, runCheck(15).size)

        PopNotifyManager.getInstance(app).setNotifyFlag(pop, true)
        // a tap on the reminder opens junk cleaning through the click router and takes it away
        val tapped = runCheck(15 * 60)
        assertEquals(1, tapped.size)
        tapped[0].contentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.r_).performClick()
        val proxy = shadowOf(app).nextStartedActivity
        assertEquals(MainEntryProxyActivity::class.java.name, proxy.component!!.className)
        val router = Robolectric.buildActivity(MainEntryProxyActivity::class.java, proxy).setup().get()
        val opened = shadowOf(router).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(GlobalDefine.SFunctionId.TrashClean.value, opened.getIntExtra("NOHP7", 0))
        waitFor { reminders().isEmpty() }
        assertTrue(reminders().isEmpty())

        assertEquals(0, runCheck(15 * 60).size)

        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")))
        waitFor { reminders().isNotEmpty() }
        val shown = reminders()
        assertEquals(1, shown.size)
        shown[0].deleteIntent.send()
        waitFor { reminders().isEmpty() }
        assertTrue(reminders().isEmpty())
    }

    /** Moves the clock to the worker's next check; checks less than 5 s apart (real time) are skipped. */
    private fun runCheck(seconds: Long): List<Notification> {
        val stats = StatsManager.getInstance(app)
        val last = stats.getLastCheckTime()
        Thread.sleep(maxOf(0L, last + 5100L - System.currentTimeMillis()))
        ShadowLooper.idleMainLooper(seconds - 1, TimeUnit.SECONDS)
        idleWorker()
        Thread.sleep(200)
        assertEquals("checked before its time", last, stats.getLastCheckTime())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        idleWorker()
        waitFor { stats.getLastCheckTime() != last }
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        return reminders()
    }

    /** Runs what is due on the worker's scheduler thread. */
    private fun idleWorker() = ShadowLooper.getAllLoopers()
        .filter { it.thread.name == "task-scheduler" }.forEach { shadowOf(it).idle() }

    /** The reminders posted in the pop slots; the toolbar may be up beside them. */
    private fun reminders(): List<Notification> = nm.activeNotifications
        .filter { NotificationDefine.fromId(it.id).let { id -> id == Pop1 || id == Pop2 } }
        .map { it.notification }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
    }
}
