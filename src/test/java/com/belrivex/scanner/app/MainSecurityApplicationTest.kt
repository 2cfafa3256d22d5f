package com.belrivex.scanner.app

import androidx.test.core.app.ApplicationProvider
import app.AppBootstrap
import app.config.ConfigReporter
import app.guide.ForegroundMonitor
import app.labels.PrefixedFlagStore
import app.service.ProtectionStatus
import com.belrivex.scanner.alivecore.svr.QTToolbarService
import com.belrivex.scanner.basic.dump.CrashHandler
import galnetec.StatsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.atomic.AtomicBoolean

/** The Application's start: what runs in the main process, the ":alive" process and any other. */
@RunWith(RobolectricTestRunner::class)
class MainSecurityApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun forgetFirstStart() {
        // onCreate already ran once for this test's Application; clear what it keeps per process.
        field(ProtectionStatus::class.java, "instance").set(null, null)
        field(PrefixedFlagStore::class.java, "delegate").set(PrefixedFlagStore.instance, null)
        (field(AppBootstrap::class.java, "initialized").get(AppBootstrap) as AtomicBoolean).set(false)
        field(AppBootstrap::class.java, "context").set(AppBootstrap, null)
        field(ConfigReporter::class.java, "initialized").setBoolean(null, false)
        ForegroundMonitor.sInstance = null
        ShadowLooper.idleMainLooper()
        while (shadowOf(app).nextStartedService != null) Unit
    }

    @After
    fun backToMainProcess() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        ShadowApplication.setProcessName(app.packageName)
        field(ProtectionStatus::class.java, "instance").set(null, null)
    }

    private fun startIn(process: String) {
        ShadowApplication.setProcessName(process)
        app.onCreate()
    }

    private fun startedServices() =
        generateSequence { shadowOf(app).nextStartedService }.mapNotNull { it.component?.className }.toList()

    private fun assertFlagDelegateIsStatsStore() {
        PrefixedFlagStore.instance.writeFlag("probe", true)
        assertTrue(StatsManager.getInstance(app).flagDelegate().readFlag("jun_pvd_probe", false))
    }

    @Test
    fun initializerInstallsCrashHandlerChainingToDefaultAndMonitor() {
        val seen = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        startIn(app.packageName)
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        val crash = IllegalStateException("boom")
        handler!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf(crash), seen)
        assertNotNull(ForegroundMonitor.getInstance())
    }

    @Test
    fun mainProcessIsEnabledAndStartsAliveServicesAndFlagStore() {
        startIn(app.packageName)
        assertTrue(ProtectionStatus.get(app).isEnabled())
        assertTrue(QTToolbarService::class.java.name in startedServices())
        assertFlagDelegateIsStatsStore()
        assertNull(AppBootstrap.getContext())
    }

    @Test
    fun aliveProcessIsPausedAndRunsLogFlowAndBootstrap() {
        startIn(app.packageName + ProtectionStatus.SERVICE_PROCESS)
        val status = ProtectionStatus.get(app)
        assertTrue(status.isPaused())
        assertFalse(status.isEnabled() || status.isRestricted())
        assertTrue(field(ConfigReporter::class.java, "initialized").getBoolean(null))
        assertSame(app, AppBootstrap.getContext())
        assertFlagDelegateIsStatsStore()
        assertTrue(startedServices().isEmpty())
    }

    @Test
    fun otherProcessIsRestrictedAndRunsLogFlowAndBootstrap() {
        startIn(app.packageName + ":remote")
        val status = ProtectionStatus.get(app)
        assertTrue(status.isRestricted())
        assertTrue(field(ConfigReporter::class.java, "initialized").getBoolean(null))
        assertSame(app, AppBootstrap.getContext())
        assertFlagDelegateIsStatsStore()
        assertTrue(startedServices().isEmpty())
    }

    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
}
