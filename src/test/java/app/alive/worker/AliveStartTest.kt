package app.alive.worker

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.alivecore.svr.QTAliveService
import com.belrivex.scanner.alivecore.svr.QTToolbarService
import com.belrivex.scanner.notificationlogic.notificationitem.MainEntryProxyActivity
import app.notify.panel.VirusQuickItem
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import galnetec.StatsManager
import app.store.SettingsStore as AppStore
import app.usage.ResultPageUsage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app's start: the alive and toolbar services are started, the toolbar service starts the
 * alive worker with its four tasks and posts the permanent toolbar, whose buttons open their
 * functions through MainEntryProxyActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AliveStartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun startRunsServicesTasksAndToolbar() {
        // Installed three hours ago and no junk found yet: the trash entry's flag is up.
        AppStore.getInstance(app).putLong("Uy0BfI6r9d", System.currentTimeMillis() - 3 * 3600_000L)
        val started = ArrayList<Intent>()
        waitFor { shadowOf(app).nextStartedService?.let { started.add(it) }; started.size == 2 }
        assertEquals(setOf(QTAliveService::class.java.name, QTToolbarService::class.java.name),
            started.map { it.component!!.className }.toSet())
        Robolectric.buildService(QTAliveService::class.java).create()
        Robolectric.buildService(QTToolbarService::class.java, started.first { it.component!!.className == QTToolbarService::class.java.name })
            .create().startCommand(0, 1)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        val tasks = TaskManager.getInstance(app).tasks
        waitFor { tasks.size == 4 }
        assertEquals(listOf(ReportTask::class.java, PeriodicTask::class.java, SettingsStore::class.java, ToolbarMetrics::class.java),
            tasks.map { it.javaClass })
        // the heartbeat report goes out at once
        waitFor { StatsManager.getInstance(app).getLastReportTime() > 0 }
        assertTrue(StatsManager.getInstance(app).getLastReportTime() > 0)

        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // the toolbar is posted 1 s after the service's start, on the service's scheduler clock
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); shadowOf(nm).allNotifications.isNotEmpty() }
        val toolbar: Notification = shadowOf(nm).allNotifications.single()
        val root = toolbar.contentView.apply(app, FrameLayout(app))
        // Under 30 MB the flag is the s4 badge, which keeps its layout text.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.s4).visibility)
        assertEquals("!", root.findViewById<TextView>(R.id.s4).text.toString())
        val buttons = clickable(root)
        assertTrue(buttons.isNotEmpty())
        val opened = HashSet<Int>()
        for (button in buttons) {
            button.performClick()
            val proxy = shadowOf(app).nextStartedActivity
            assertEquals(MainEntryProxyActivity::class.java.name, proxy.component!!.className)
            val activity: Activity = Robolectric.buildActivity(MainEntryProxyActivity::class.java, proxy).setup().get()
            val function = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            assertNotNull("button ${button.id} opens nothing", function)
            opened.add(function.getIntExtra("NOHP7", 0))
        }
        // Each button opens its own function.
        assertEquals(buttons.size, opened.size)
        println("opened: $opened")
    }

    @Test
    fun shownFlagOfAFunctionUsedMomentsAgoIsHidden() {
        // The quick scan's result page was just shown, which records the use.
        ResultPageUsage.getInstance(app).reportUsage(GlobalDefine.SFunctionId.VirusQuick.toInt())
        val views = RemoteViews(app.packageName, R.layout.fh)
        VirusQuickItem(app).updateView(views, View.VISIBLE)
        assertEquals(View.INVISIBLE, views.apply(app, FrameLayout(app)).findViewById<View>(R.id.s1).visibility)
    }

    private fun clickable(view: View): List<View> = when {
        view.hasOnClickListeners() -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { clickable(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
    }
}
