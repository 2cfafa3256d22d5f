/*
 * Exercises BgWorkScanService through the binder returned by its onBind, which is registered with
 * the shadow application so TorestBgScanClient.connect receives it. There are two ScanTasks, and
 * each logs its name. The first completes on a separate thread only after a latch opens, and the
 * second completes at once. The finish callback logs last and releases the test. The log shows
 * that the second task waits for the first one's completion and that the finish follows both.
 */
package com.belrivex.scanner.alivecore.svr.bgwork

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import scantask.ScanTask
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A client binds the background scan service, whose one worker runs the scan tasks in order,
 * each after the previous one completed, and reports the end once; a second scan waits its turn.
 */
@RunWith(RobolectricTestRunner::class)
class BgWorkScanServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun boundWorkerRunsTasksInTurnThenFinishes() {
        val intent = Intent(app, BgWorkScanService::class.java)
        val binder = Robolectric.buildService(BgWorkScanService::class.java, intent).create().bind().get().onBind(intent)
        // bindService for this component now hands back this binder, so the client gets the
        // service's own object, as assertSame checks.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BgWorkScanService::class.java), binder)

        val client = TorestBgScanClient(app)
        assertTrue(client.connect())
        // Connection callbacks are posted to the main looper, so the status reads Connected only
        // after idling it.
        ShadowLooper.idleMainLooper()
        assertEquals(TorestBgScanClient.ConnectionStatus.Connected, client.status)
        val worker = client.worker!!
        assertSame(binder, worker)

        val log = Collections.synchronizedList(ArrayList<String>())
        val gate = CountDownLatch(1)
        val done = CountDownLatch(1)
        val tasks = listOf(
            // completes later, on another thread
            step(log, "first") { complete -> Thread { gate.await(); complete() }.start() },
            step(log, "second") { complete -> complete() })
        assertTrue(worker.startScan(tasks) { log.add("finished"); done.countDown() })
        // Refused while the first scan is still running.
        assertFalse("a scan while one runs", worker.startScan(emptyList()))
        // Gives a second task that started too early time to show up in the log; only "first" is
        // allowed at this point.
        Thread.sleep(100)
        assertEquals(listOf("first"), log.toList())
        gate.countDown()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("first", "second", "finished"), log.toList())
        // isScanning is false again once the finish callback has run.
        assertFalse(worker.isScanning)

        client.disconnect()
        assertEquals(TorestBgScanClient.ConnectionStatus.Disconnected, client.status)
    }

    private fun step(log: MutableList<String>, name: String, body: (() -> Unit) -> Unit) = object : ScanTask() {
        override fun run() {
            log.add(name)
            // The body receives a callback that calls this task's complete(), so each step decides
            // when it completes.
            body { complete() }
        }
    }
}
