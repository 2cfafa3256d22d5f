/*
 * Uses Robolectric's package manager shadow to check that PackageMonitor lists only installed
 * packages without FLAG_SYSTEM. The test also checks that the monitor's list follows the
 * ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED broadcasts. The helpers build PackageInfo
 * entries, send a broadcast with a package: URI and poll with waitFor, since the monitor may
 * update its list later than the broadcast returns.
 */
package app.packages

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The installed user apps the virus scan reads: no system apps and not this app, kept
 * current by the package broadcasts.
 */
@RunWith(RobolectricTestRunner::class)
class PackageMonitorTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pm = shadowOf(app.packageManager)

    @Test
    fun listsUserAppsAndFollowsInstallAndRemoval() {
        pm.installPackage(info("com.example.notes", 0))
        pm.installPackage(info("com.example.system", ApplicationInfo.FLAG_SYSTEM))
        // The monitor is obtained after the first two installs, so its first list comes from the
        // package manager, and the FLAG_SYSTEM entry must be left out of it.
        val monitor = PackageMonitor.obtain(app)
        assertEquals(listOf("com.example.notes"), names(monitor))

        pm.installPackage(info("com.example.game", 0))
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game")
        waitFor { names(monitor).size == 2 }
        // A newly added package is appended, so the order is notes, then game.
        assertEquals(listOf("com.example.notes", "com.example.game"), names(monitor))

        pm.deletePackage("com.example.notes")
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes")
        waitFor { names(monitor).size == 1 }
        assertEquals(listOf("com.example.game"), names(monitor))
    }

    private fun info(name: String, flags: Int) = PackageInfo().apply {
        packageName = name
        applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags }
    }

    private fun names(monitor: PackageMonitor) = monitor.getPackages().map { it.packageName }

    private fun broadcast(action: String, name: String) {
        app.sendBroadcast(Intent(action, Uri.parse("package:$name")))
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls for at most 5 seconds and returns quietly on timeout; the assertEquals that
        // follows then reports the failure.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
    }
}
