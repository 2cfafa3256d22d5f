/*
 * Runs ScanManager twice with two test packages installed. The first scan goes to the engine,
 * which gives the malware package score 8 and the clean one 0, and IxvoTiaManager caches the
 * threat list for FastScan. Setting scan_threshold to 0 in scan_prefs then keeps the second scan
 * off the engine. That scan rebuilds the same scores from the cache together with the installed
 * apps. Setup clears the caches, resets the SettingsStore, StatsManager and ScanPrefs holders and
 * installs both packages; dropThreshold resets ScanPrefs again afterwards.
 */
package app.scan3

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import app.ixvotia.IxvoTiaManager
import app.store.SettingsStore
import galnetec.StatsManager
import cloudscan.CloudScanListener
import com.belrivex.scanner.basic.cmnutil.ScanPrefs
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine.ScanType
import com.trustlook.sdk.data.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * An engine scan stores its threats as the scan type's cached result; a later scan that the
 * sampling threshold keeps off the engine replays that cache with the installed apps.
 */
@RunWith(RobolectricTestRunner::class)
class CacheReplayTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun freshSingletons() {
        // The caches and the preference holder keep an earlier test's application.
        (IxvoTiaManager::class.java.getDeclaredField("caches").apply { isAccessible = true }
            .get(IxvoTiaManager) as MutableMap<*, *>).clear()
        SettingsStore.instance = null
        for (holder in listOf(StatsManager::class.java, ScanPrefs::class.java)) {
            holder.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        for (pkg in listOf("com.example.virustest.malware", "com.example.clean")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                // Each package gets a sourceDir, so the scan has an APK path for it.
                applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = "/data/app/$pkg/base.apk" }
            })
        }
    }

    @After
    fun dropThreshold() {
        // The preference holder would keep threshold 0 for the next test of this JVM.
        ScanPrefs::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Records every progress pair and the final list; a non-null result is what the scan helper
     * takes as completion.
     */
    private class Recorder : CloudScanListener() {
        val progress = ArrayList<Pair<Int, Int>>()
        var result: List<AppInfo>? = null
        override fun onItemFound(processed: Int, total: Int, appInfo: AppInfo) {
            progress.add(processed to total)
        }
        override fun onScanComplete(virusList: List<AppInfo>) {
            result = virusList
        }
    }

    private fun scan(): Recorder {
        val recorder = Recorder()
        ScanManager(app).registerCallback(recorder)
        // Polls for up to 200 rounds of 100 ms of looper time plus a 50 ms sleep, which is at
        // least 10 seconds of real time, before failing.
        repeat(200) {
            if (recorder.result != null) return recorder
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        throw AssertionError("scan did not finish")
    }

    @Test
    fun engineResultIsCachedAndReplayedWhenTheEngineIsSkipped() {
        val first = scan()
        assertEquals(8, first.result!!.single { it.packageName == "com.example.virustest.malware" }.score)
        assertEquals(0, first.result!!.single { it.packageName == "com.example.clean" }.score)
        // Only the malware package is cached as a threat; the clean one is not stored.
        assertEquals(listOf("com.example.virustest.malware"),
            IxvoTiaManager.getCache(app, ScanType.FastScan).getItems().map { it.getPackageName() })

        // Threshold 0: a type with a recorded engine scan is never sent to the engine again.
        app.getSharedPreferences("scan_prefs", Context.MODE_PRIVATE).edit().putInt("scan_threshold", 0).commit()
        val replay = scan()
        val byName = replay.result!!.associateBy { it.packageName }
        assertEquals(8, byName.getValue("com.example.virustest.malware").score)
        assertEquals(0, byName.getValue("com.example.clean").score)
        // During replay, every progress report must have processed below total and total equal to
        // the size of the replayed result.
        assertTrue(replay.progress.toString(), replay.progress.all { (done, total) -> done < total && total == replay.result!!.size })
    }
}
