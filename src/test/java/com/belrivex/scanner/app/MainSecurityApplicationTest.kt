/*
 * Starts MainSecurityApplication again under different process names and checks what each start
 * sets up. forgetFirstStart clears the static state left by Robolectric's own onCreate and drains
 * the services that start queued. startIn then sets the process name, clears the cached
 * ProtectionStatus and calls onCreate. The main process must be enabled and start the toolbar
 * service. The alive service's process must be paused and share settings with the main store. Any
 * other process must be restricted. backToMainProcess restores the process name and the default
 * crash handler.
 */
package com.belrivex.scanner.app

import android.content.ComponentName
import androidx.test.core.app.ApplicationProvider
import app.AppBootstrap
import app.config.ConfigReporter
import app.guide.ForegroundMonitor
import app.labels.PrefixedFlagStore
import app.service.ProtectionStatus
import app.store.BaseStore
import app.store.CacheProviderStore
import app.store.SettingsStore
import com.belrivex.scanner.alivecore.svr.QTAliveService
import com.belrivex.scanner.alivecore.svr.QTToolbarService
import com.belrivex.scanner.basic.dump.CrashHandler
import galnetec.StatsManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
    /**
     * The Application instance that Robolectric created and has already run onCreate on.
     */
    private val app = ApplicationProvider.getApplicationContext<MainSecurityApplication>()
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun forgetFirstStart() {
        // onCreate already ran once for this test's Application; clear what it keeps per process.
        field(ProtectionStatus::class.java, "instance").set(null, null)
        // The delegate is cleared on the existing PrefixedFlagStore instance rather than replacing
        // the instance, so assertFlagDelegateIsStatsStore sees whatever delegate the next onCreate
        // sets.
        field(PrefixedFlagStore::class.java, "delegate").set(PrefixedFlagStore.instance, null)
        (field(AppBootstrap::class.java, "initialized").get(AppBootstrap) as AtomicBoolean).set(false)
        // Together with the flag above, this makes AppBootstrap count as never initialised, so
        // getContext returns null unless the next start initialises it.
        field(AppBootstrap::class.java, "context").set(AppBootstrap, null)
        // Passing null as the receiver treats initialized as a static field.
        field(ConfigReporter::class.java, "initialized").setBoolean(null, false)
        // Cleared so that the crash-handler test's assertNotNull shows the new start created a
        // monitor.
        ForegroundMonitor.sInstance = null
        ShadowLooper.idleMainLooper()
        // the first start binds the alive service from a coroutine: wait for it, then forget it
        val end = System.currentTimeMillis() + 5000
        // startedServices drains the shadow queue on every call. So besides waiting for the alive
        // service, this leaves no service from the first start for the tests' own checks. After 5
        // seconds it gives up without failing.
        while (QTAliveService::class.java.name !in startedServices() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @After
    fun backToMainProcess() {
        // Tests install CrashHandler or a recording handler as the JVM-wide default; this puts the
        // earlier one back.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        ShadowApplication.setProcessName(app.packageName)
        field(ProtectionStatus::class.java, "instance").set(null, null)
    }

    private fun startIn(process: String) {
        ShadowApplication.setProcessName(process)
        // a new process: its role is read afresh
        field(ProtectionStatus::class.java, "instance").set(null, null)
        // Calls onCreate directly on the same Application, as a fresh process of that name would.
        app.onCreate()
    }

    /**
     * nextStartedService removes each intent it returns. The sequence ends when the queue is
     * empty, and a second call sees only services started since the first.
     */
    private fun startedServices() =
        generateSequence { shadowOf(app).nextStartedService }.mapNotNull { it.component?.className }.toList()

    private fun assertFlagDelegateIsStatsStore() {
        PrefixedFlagStore.instance.writeFlag("probe", true)
        // A flag written as "probe" through PrefixedFlagStore must be visible in StatsManager's
        // delegate as "jun_pvd_probe", which shows the store writes there under that prefix.
        assertTrue(StatsManager.getInstance(app).flagDelegate().readFlag("jun_pvd_probe", false))
    }

    @Test
    fun initializerInstallsCrashHandlerChainingToDefaultAndMonitor() {
        val seen = ArrayList<Throwable>()
        // The recording handler stands in as the previous default, which CrashHandler must pass
        // the crash on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen.add(e) }
        startIn(app.packageName)
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        val crash = IllegalStateException("boom")
        // Calling the handler directly delivers the crash without killing a thread. The recording
        // handler must see exactly this exception, once.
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
        // The main process does not initialise AppBootstrap, so its context stays null after
        // forgetFirstStart cleared it.
        assertNull(AppBootstrap.getContext())
    }

    @Test
    fun firstStartKeepsTheInstallReferrerALaterStartDoesNotAskAgain() {
        val stats = StatsManager.getInstance(app)
        // the first start's answer came on the main looper, which forgetFirstStart ran
        assertTrue(stats.readInstallReferrerTime() > 0)
        // A later start must not ask again and overwrite this value.
        stats.saveInstallUrl("kept earlier")
        startIn(app.packageName)
        ShadowLooper.idleMainLooper()
        assertEquals("kept earlier", stats.readInstallUrl())
    }

    @Test
    fun aliveServiceProcessIsPausedRunsLogFlowAndReadsTheMainStore() {
        val main = SettingsStore(app)
        main.putLong("probe_time", 42L)
        // The process name is read from the manifest's declaration of QTAliveService.
        startIn(app.packageManager.getServiceInfo(ComponentName(app, QTAliveService::class.java), 0).processName)
        val status = ProtectionStatus.get(app)
        assertTrue(status.isPaused())
        // A paused process is neither enabled nor restricted.
        assertFalse(status.isEnabled() || status.isRestricted())
        assertTrue(field(ConfigReporter::class.java, "initialized").getBoolean(null))
        assertSame(app, AppBootstrap.getContext())
        assertFlagDelegateIsStatsStore()
        // No service is started from this process.
        assertTrue(startedServices().isEmpty())
        val store = SettingsStore(app)
        // In this process, settings go through CacheProviderStore, yet they must still read the 42
        // written by a main-process store above.
        assertTrue(store.delegate is CacheProviderStore)
        assertEquals(42L, store.getLong("probe_time", 0L))
        // Checked in both directions: writes from this process reach the main store, and writes to
        // the main store reach this one.
        assertTypedRoundTrip(store, main)
        assertTypedRoundTrip(main, store)
    }

    /** Each type written through one store reads back the same, with its type, through the other. */
    private fun assertTypedRoundTrip(writer: BaseStore, reader: BaseStore) {
        writer.putInt("t_int", 7)
        // 1 shl 40 is 1099511627776, beyond Int's range, so a value narrowed to Int on the way
        // would not read back.
        writer.putLong("t_long", 1L shl 40)
        writer.putDouble("t_double", 2.5)
        writer.writeFlag("t_flag", true)
        writer.putString("t_text", "text")
        writer.putBytes("t_bytes", byteArrayOf(1, 2, 3))
        assertEquals(7, reader.getInt("t_int", -1))
        assertEquals(1L shl 40, reader.getLong("t_long", -1L))
        // A delta of 0.0 requires the double to come back exactly.
        assertEquals(2.5, reader.getDouble("t_double", -1.0), 0.0)
        assertTrue(reader.readFlag("t_flag", false))
        assertEquals("text", reader.getString("t_text", null))
        assertArrayEquals(byteArrayOf(1, 2, 3), reader.getBytes("t_bytes", null))
    }

    @Test
    fun otherProcessIsRestrictedAndRunsLogFlowAndBootstrap() {
        // Any process name other than the main one and the alive service's.
        startIn(app.packageName + ":remote")
        val status = ProtectionStatus.get(app)
        assertTrue(status.isRestricted())
        assertTrue(field(ConfigReporter::class.java, "initialized").getBoolean(null))
        assertSame(app, AppBootstrap.getContext())
        assertFlagDelegateIsStatsStore()
        assertTrue(startedServices().isEmpty())
    }

    /**
     * Makes a private field reachable for reading and writing; callers pass null as the receiver
     * for static fields.
     */
    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
}
