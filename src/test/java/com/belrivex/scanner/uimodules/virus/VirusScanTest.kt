/*
 * Runs the quick and full virus scan activities under Robolectric against fake installed packages
 * and a file on shared storage. The tests check the listed threats, row recycling, the cached
 * result, uninstall and ignore handling, and the result page. freshSingletons clears the settings,
 * stats and scan-preference singletons and the per-type result caches in IxvoTiaManager, so no
 * test starts from another's findings. The scan thread runs in real time, so waitFor alternates
 * looper time with short sleeps until a fragment of the wanted type is attached. Rows are built
 * straight from the list adapter, not from what the ListView has laid out.
 */
package com.belrivex.scanner.uimodules.virus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.ixvotia.IxvoTiaManager
import app.store.SettingsStore
import com.belrivex.scanner.basic.cmnutil.ScanPrefs
import galnetec.StatsManager
import com.belrivex.scanner.R
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine.ScanType
import guide.ResultFragment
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
import virusscan.VirusListFragment
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Quick and full virus scans from their activities: the signature list in the assets names the
 * test packages com.example.virustest.malware/adware and the MD5 of the EICAR test file.
 */
@RunWith(RobolectricTestRunner::class)
class VirusScanTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun freshSingletons() {
        // Stores, preferences and result caches that an earlier test of this JVM left holding
        // its own application.
        SettingsStore.instance = null
        // Both classes keep their singleton in a private static field named instance, cleared here
        // by reflection.
        for (holder in listOf(StatsManager::class.java, ScanPrefs::class.java)) {
            holder.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        (IxvoTiaManager::class.java.getDeclaredField("caches").apply { isAccessible = true }
            .get(IxvoTiaManager) as MutableMap<*, *>).clear()
    }

    private fun install(pkg: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            // Each fake package gets an APK path under /data/app named after it.
            applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = "/data/app/$pkg/base.apk" }
        })
    }

    /** Runs the screen (the scan thread runs in real time) until a fragment of [type] is in front. */
    private fun <T : Fragment> waitFor(act: FragmentActivity, type: Class<T>): T {
        // Up to 150 rounds of 100 ms looper time plus a 10 ms sleep; on timeout the message lists
        // the attached fragments.
        repeat(150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // lastOrNull takes the most recently added fragment of that type.
            act.supportFragmentManager.fragments.lastOrNull { type.isInstance(it) }?.let { return type.cast(it)!! }
            Thread.sleep(10)
        }
        throw AssertionError("no ${type.simpleName}: ${act.supportFragmentManager.fragments}")
    }

    private fun rows(list: VirusListFragment): List<View> {
        val view = listView(list.requireView())!!
        // A null convertView makes the adapter inflate a fresh row for each position, whether or
        // not the ListView has laid it out.
        return (0 until view.adapter.count).map { view.adapter.getView(it, null, view) }
    }

    /**
     * first() throws NoSuchElementException if no row shows that name.
     */
    private fun rowOf(list: VirusListFragment, name: String) =
        rows(list).first { it.findViewById<TextView>(R.id.uh).text == name }

    @Test
    fun quickScanListsRiskyAppsAndRemoveEndsOnResultWithCount() {
        install("com.example.virustest.malware")
        install("com.example.virustest.adware")
        install("com.example.clean")
        val controller = Robolectric.buildActivity(VirusQuickActivity::class.java).setup()
        val act = controller.get()
        val list = waitFor(act, VirusListFragment::class.java)
        val names = rows(list).map { it.findViewById<TextView>(R.id.uh).text.toString() }
        // The clean package must not be listed; comparing sets ignores row order.
        assertEquals(setOf("com.example.virustest.malware", "com.example.virustest.adware"), names.toSet())
        // The header text built from q1 with the argument 2 must be visible.
        assertTrue(texts(act.window.decorView).contains(app.getString(R.string.q1, 2)))
        // The last row starts the adware (PUA) group, so it shows that group's header and count.
        val last = rows(list).last()
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.ul).visibility)
        assertEquals(app.getString(R.string.q0, 1), last.findViewById<TextView>(R.id.um).text.toString())
        // A row recycled for another position shows that position's own checked state.
        val lv = listView(list.requireView())!!
        // The row for position 0 is checked by hand and then reused as convertView for position 1,
        // which must show unchecked; reused again for position 0, it must show checked.
        val row = lv.adapter.getView(0, null, lv).apply { findViewById<CheckBox>(R.id.un).isChecked = true }
        assertFalse(lv.adapter.getView(1, row, lv).findViewById<CheckBox>(R.id.un).isChecked)
        assertTrue(lv.adapter.getView(0, row, lv).findViewById<CheckBox>(R.id.un).isChecked)
        // The engine's finish wrote the threats as this scan type's cached result.
        val cached = IxvoTiaManager.getCache(app, ScanType.FastScan).getItems().map { it.getAppInfo()!!.packageName }
        assertEquals(setOf("com.example.virustest.malware", "com.example.virustest.adware"), cached.toSet())

        rowOf(list, "com.example.virustest.malware").findViewById<View>(R.id.ug).performClick()
        ShadowLooper.idleMainLooper()
        // The uninstall is started for a result, so it sits in the for-result queue.
        val uninstall = shadowOf(act).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.action)
        assertEquals(Uri.parse("package:com.example.virustest.malware"), uninstall.intent.data)
        // The package is removed before the OK result is delivered, as a real uninstall would have
        // done.
        shadowOf(app.packageManager).removePackage("com.example.virustest.malware")
        shadowOf(act).receiveResult(uninstall.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        // Only the adware row remains after the result is handled.
        assertEquals(listOf("com.example.virustest.adware"), rows(list).map { it.findViewById<TextView>(R.id.uh).text.toString() })

        // Handling the last one ends on the result page with the number handled.
        rowOf(list, "com.example.virustest.adware").findViewById<View>(R.id.uo).performClick()
        waitFor(act, ResultFragment::class.java)
        // The count 2 covers both the uninstalled malware and the adware handled by the last
        // click.
        assertTrue(texts(act.window.decorView).contains(app.getString(R.string.pm, 2)))
    }

    @Test
    fun cacheReplayListsTheCachedThreatOnceTheReplayEnds() {
        install("com.example.virustest.malware")
        install("com.example.clean")
        // This first scan fills the FastScan cache that the second activity replays.
        val first = Robolectric.buildActivity(VirusQuickActivity::class.java).setup().get()
        waitFor(first, VirusListFragment::class.java)
        first.finish()
        // Threshold 0 keeps the next scan off the engine: it replays the cached threat over 8 s.
        app.getSharedPreferences("scan_prefs", Context.MODE_PRIVATE).edit().putInt("scan_threshold", 0).commit()
        val act = Robolectric.buildActivity(VirusQuickActivity::class.java).setup().get()
        // The looper clock keeps the wall clock's pace, as on a device.
        var shown: Fragment? = null
        // Up to 200 rounds of a 100 ms sleep plus 100 ms of looper time, about 20 s of wall-clock
        // time; return@repeat skips the remaining rounds once a fragment is found.
        repeat(200) {
            if (shown != null) return@repeat
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            shown = act.supportFragmentManager.fragments.lastOrNull { it is VirusListFragment || it is ResultFragment }
        }
        // A ResultFragment arriving first, or nothing at all, fails here; the message shows the
        // visible texts.
        assertTrue(texts(act.window.decorView).toString(), shown is VirusListFragment)
        assertEquals(listOf("com.example.virustest.malware"), rows(shown as VirusListFragment).map { it.findViewById<TextView>(R.id.uh).text.toString() })
    }

    @Test
    fun ignoredAppStaysOffTheNextScan() {
        install("com.example.virustest.adware")
        install("com.example.virustest.malware")
        val first = Robolectric.buildActivity(VirusQuickActivity::class.java).setup().get()
        val list = waitFor(first, VirusListFragment::class.java)
        // The adware row's action is used here; the second scan must leave that app out.
        rowOf(list, "com.example.virustest.adware").findViewById<View>(R.id.uo).performClick()
        ShadowLooper.idleMainLooper()
        first.finish()

        val second = Robolectric.buildActivity(VirusQuickActivity::class.java).setup().get()
        val names = rows(waitFor(second, VirusListFragment::class.java)).map { it.findViewById<TextView>(R.id.uh).text.toString() }
        assertEquals(listOf("com.example.virustest.malware"), names)
    }

    @Test
    fun fullScanFindsMatchingFileOnStorage() {
        // The EICAR anti-virus test file (its MD5 is on the list), put together at run time.
        val eicar = "X5O!P%@AP[4\\PZX54(P^)7CC)7}\$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*"
        val file = File(Environment.getExternalStorageDirectory(), "Download/sample.apk")
        file.parentFile!!.mkdirs()
        file.writeText(eicar)
        // A second file whose content is not on the list, so only the test file should be
        // reported.
        File(file.parentFile, "notes.txt").writeText("nothing to see")
        val act = Robolectric.buildActivity(VirusFullActivity::class.java).setup().get()
        val names = rows(waitFor(act, VirusListFragment::class.java)).map { it.findViewById<TextView>(R.id.uh).text.toString() }
        // The row shows the file's name, not its full path.
        assertEquals(listOf("sample.apk"), names)
    }

    @Test
    fun cleanDeviceEndsOnSafeResult() {
        // Only a clean package is installed, so the scan should find nothing.
        install("com.example.clean")
        val act = Robolectric.buildActivity(VirusQuickActivity::class.java).setup().get()
        waitFor(act, ResultFragment::class.java)
        val shown = texts(act.window.decorView)
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.pl)))
        // A clean result must come without any list fragment being added.
        assertFalse(act.supportFragmentManager.fragments.any { it is VirusListFragment })
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so empty labels do not appear in failure messages.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first ListView in depth-first order, or null if the tree has none.
     */
    private fun listView(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { listView(view.getChildAt(it)) }
        else -> null
    }
}
