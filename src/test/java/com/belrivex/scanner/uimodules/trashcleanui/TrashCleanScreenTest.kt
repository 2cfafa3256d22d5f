/*
 * Covers the trash-clean screen end to end under Robolectric. One test opens it from the home
 * card's button, scans fixture files on shared storage, unticks one item, cleans and reads the
 * result page; the other opens it with the storage-manager app op denied. setUp resets the stats
 * and engine singletons and makes the app's uid resolve to its package. It also grants media read
 * permissions and writes three files: 4000 bytes in a fake installed app's external cache, plus
 * 5000 and 700 bytes in a separate folder. The scan runs in real time, so waitFor mixes looper
 * time with short sleeps until a deadline, and the view helpers look only at shown views.
 */
package com.belrivex.scanner.uimodules.trashcleanui

import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.home.MainFragment
import app.sollefen.ui.TrashCleanCard
import app.trash.module.ExternalDocumentsProvider
import app.trash.module.resetEngineSingletons
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashItemInfo
import galmedor.TrashScanResultAdapter
import galnetec.StatsManager
import guide.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** Trash-clean screen: from the home trash card through the router to the result page. */
@RunWith(RobolectricTestRunner::class)
class TrashCleanScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val root = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        resetEngineSingletons()
        // Environment.isExternalStorageManager() looks up the packages of the app's uid
        shadowOf(app.packageManager).setPackagesForUid(app.applicationInfo.uid, app.packageName)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        // The fake installed package makes its Android/data cache folder belong to an installed
        // app.
        val pi = PackageInfo().apply { packageName = "com.example.junkapp" }
        pi.applicationInfo = ApplicationInfo().apply { packageName = "com.example.junkapp" }
        shadowOf(app.packageManager).installPackage(pi)
        write("Android/data/com.example.junkapp/cache/c.bin", 4000)
        // These two files total 5000 + 700 = 5700 bytes, the DEEPEN total the scan test expects.
        write("JunkAppCache/cache/a.bin", 5000)
        write("JunkAppCache/logs/x.log", 700)
    }

    /**
     * Creates the parent folders and writes n zero bytes; the File is returned.
     */
    private fun write(path: String, n: Int) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(n)) }

    /** The home screen's trash card button, through the router and the consent gate. */
    private fun openFromCard(): Intent {
        // 60L shl 20 is 62,914,560 bytes, stored as the last trash size so the home screen picks
        // the trash card, which the assert below confirms.
        StatsManager.getInstance(app).setTrashSize(60L shl 20)
        StatsManager.getInstance(app).setNeedPrivacyConsent(false)
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        val card = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().solleFenLogic!!.getSelectedCard()
        assertTrue(card is TrashCleanCard)
        card!!.createActionButton()!!.performClick()
        ShadowLooper.idleMainLooper()
        // The router may start the screen from the activity or from the application context, so
        // both queues are checked.
        val next = shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(MainTrashCleanActivity::class.java.name, next.component!!.className)
        return next
    }

    @Test
    fun scanUntickCleanAndResult() {
        // Registers the provider under this authority so document queries made during the scan
        // resolve inside Robolectric.
        Robolectric.setupContentProvider(ExternalDocumentsProvider::class.java, "com.android.externalstorage.documents")
        val act = Robolectric.buildActivity(MainTrashCleanActivity::class.java, openFromCard()).setup().get()
        val fragment = act.supportFragmentManager.fragments.filterIsInstance<MainTrashCleanFragment>().single()
        // Waits until a shown ExpandableListView exists, which happens only once scan results are
        // displayed.
        val list = waitFor(act) { find(act.window.decorView, ExpandableListView::class.java) }
        val adapter = list.expandableListAdapter as TrashScanResultAdapter
        val manager = fragment.getCategoryManager()
        // categories with their real sizes, everything ticked
        val sizes = (0 until adapter.groupCount).associate { adapter.getGroupItem(it).getCategoryType() to adapter.getGroupItem(it).getCachedTotal() }
        // The two files outside the app's cache make up the DEEPEN category: 5000 + 700 = 5700.
        assertEquals(5700L, sizes[CategoryType.DEEPEN])
        val before = manager.getSelectedSize()
        // untick the app's cache folder: the selected size drops by its 4000 bytes
        val (g, c) = (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).map { g to it } }
            .first { (g, c) -> adapter.getChildInfo(g, c).let { it is TrashItemInfo && it.getEngItem().bean.getPath()?.endsWith("junkapp/cache") == true } }
        // A null convertView makes the adapter inflate a fresh row bound to that child.
        val row = adapter.getChildView(g, c, false, null, list)
        val box = row.findViewById<CheckBox>(R.id.fe)!!
        assertEquals("", box.text.toString()) // a row's selection box carries no word
        // The box is pressed first, as a touch would leave it, then clicked.
        box.isPressed = true
        box.performClick()
        // For example, if everything started ticked with 9700 bytes selected, unticking drops the
        // selection to 5700.
        assertEquals(before - 4000L, manager.getSelectedSize())
        // Finds the shown text whose content is the button format filled with the formatted new
        // size; the !! fails if the label was not updated.
        val button = find(act.window.decorView, TextView::class.java) { it.text == String.format(app.getString(R.string.or), CommonTrashUtil().formatSize(before - 4000L)) }!!
        button.performClick()
        val result = waitFor(act) { act.supportFragmentManager.fragments.firstOrNull { it is ResultFragment } }
        // The two ticked files are gone, while the unticked file in the app's cache must remain.
        assertFalse(File(root, "JunkAppCache/cache/a.bin").exists())
        assertFalse(File(root, "JunkAppCache/logs/x.log").exists())
        assertTrue(File(root, "Android/data/com.example.junkapp/cache/c.bin").exists())
        val shown = texts(result.requireView())
        // The result title must be the resource formatted with the same selected size.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.trash_clean_result_title, CommonTrashUtil().formatSize(before - 4000L).toString())))
        // the scan recorded the junk it found for the home cards
        assertEquals(manager.getTotalBytes(), StatsManager.getInstance(app).getTrashSize())
    }

    @Test
    fun withoutStorageAccessToastAndNoScan() {
        // MODE_ERRORED on the manage-external-storage op makes the access check fail.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        // opened directly (e.g. from a reminder): the page itself checks the access
        val act = Robolectric.buildActivity(MainTrashCleanActivity::class.java).setup().get()
        // Three seconds of looper time lets the access check and the toast run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.pa), ShadowToast.getTextOfLatestToast())
        assertTrue(act.isFinishing)
        // The safe call passes both when no list is shown and when a list exists without an
        // adapter.
        assertNull(find(act.window.decorView, ExpandableListView::class.java)?.expandableListAdapter)
        // Zero, because no scan ran and setUp gave the stats store a fresh start.
        assertEquals(0L, StatsManager.getInstance(app).getTrashSize())
    }

    /** The page holds its scan by wall-clock time (7 s while an interstitial is due). */
    private fun <T> waitFor(act: android.app.Activity, get: () -> T?): T {
        // 20_000_000_000 ns is a 20 s wall-clock deadline, measured with nanoTime.
        val end = System.nanoTime() + 20_000_000_000L
        while (System.nanoTime() < end) {
            // Each pass advances the looper by 100 ms and then sleeps 10 ms of real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            get()?.let { return it }
            Thread.sleep(10)
        }
        // The failure message lists the visible texts to show where the screen got stuck.
        throw AssertionError("timed out: " + texts(act.window.decorView))
    }

    /**
     * Depth-first, pre-order search that returns the first shown match, counting v itself; ok is
     * called only on views of type cls.
     */
    private fun <T : View> find(v: View, cls: Class<T>, ok: (T) -> Boolean = { true }): T? {
        if (cls.isInstance(v) && v.isShown && ok(cls.cast(v)!!)) return cls.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cls, ok)?.let { return it }
        return null
    }

    /**
     * A view that is not VISIBLE cuts off its whole subtree, so only texts on visible paths are
     * collected.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
