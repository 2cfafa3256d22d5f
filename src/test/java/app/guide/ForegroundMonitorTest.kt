package app.guide

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belrivex.scanner.alivecore.svr.QTToolbarService
import com.belrivex.scanner.app.MainSecurityApplication
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import com.belrivex.scanner.uimodules.splash.AppStartupActivity
import galnetec.StatsManager
import app.service.ProtectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A return to the foreground after the resume interval opens the startup screen; a stay in
 * the background starts the keep-alive services.
 */
@RunWith(RobolectricTestRunner::class)
class ForegroundMonitorTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ShadowEnvironment.addExternalDir("emulated")
        // the monitor is a static singleton: one left from an earlier test listens to that test's Application
        val field = ForegroundMonitor::class.java.getDeclaredField("mMainApplication").apply { isAccessible = true }
        val kept = ForegroundMonitor.sInstance
        if (kept != null && field.get(kept) !== app) {
            ForegroundMonitor.sInstance = null
            ForegroundMonitor.getOrCreate(app as MainSecurityApplication)
        }
    }

    @Test
    fun returnAfterResumeIntervalLaunchesStartupScreenOnlyThen() {
        val controller = Robolectric.buildActivity(AppMainActivity::class.java).setup()
        val main = controller.get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        while (shadowOf(main).nextStartedActivity != null) { }

        // back too soon (within the interval by the real clock): nothing
        controller.pause().stop()
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        controller.restart().resume()
        assertNull(shadowOf(main).nextStartedActivity)

        // back after the 30 s default resume interval: the startup screen, marked as a resume
        controller.pause().stop()
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        // the monitor times the absence with System.currentTimeMillis(), the real clock, which the
        // looper's clock does not move: date the stop 31 s back instead of waiting
        val monitor = ForegroundMonitor.sInstance!!
        monitor.lastStoppedAt -= 31000L
        controller.restart().resume()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AppStartupActivity::class.java.name, next.component!!.className)
        assertEquals(GlobalDefine.FromSource.ResumeFromBackground.value, next.getIntExtra("eJbKLaTMf", -1))

        // 40 s in the background starts the keep-alive services (the monitor takes the change in
        // after 500 ms of real time)
        settle()
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        while (shadowOf(app).nextStartedService != null) { }
        controller.pause().stop()
        settle()
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedService)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // the alive service is bound from a worker thread, so it may come before or after the toolbar
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), QTToolbarService::class.java.name in started)
    }

    private fun settle() {
        Thread.sleep(800)
        ShadowLooper.idleMainLooper()
    }
}
