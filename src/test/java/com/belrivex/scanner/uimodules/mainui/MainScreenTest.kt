/*
 * Drives the app from its launcher entry into the main screen under Robolectric, then checks the
 * status card, the function grid, package broadcasts and the permission icon. The helpers do four
 * jobs: they build activities from explicit intents, follow each started intent from the launcher
 * activity until the main activity is in front, fake installed packages through the shadow package
 * manager, and gather visible texts depth-first. Every test first clears the StatsManager
 * singleton, so stored consent and sizes do not carry over between tests. The first test must
 * finish its own junk scan before it walks through the splash, so the home card has a size to
 * show.
 */
package com.belrivex.scanner.uimodules.mainui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.home.MainFragment
import app.sollefen.ui.TrashCleanCard
import app.trash.module.TrashCleanModule
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.ui.SecurityPermActivity
import com.belrivex.scanner.uimodules.dialog.PermissionListDialog
import com.belrivex.scanner.uimodules.virus.VirusQuickActivity
import com.belrivex.scanner.uimodules.mainui.sollefen.SolleFenUiLogic
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import galnetec.StatsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit

/** Main screen: from the splash, status cards from the device state, router, packages, permission icon. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Nulling the private static instance field by reflection makes the next getInstance build
        // a fresh store on this test's application.
        StatsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // a mounted shared-storage volume (Environment.isExternalStorageManager() reads the first)
        ShadowEnvironment.addExternalDir("emulated")
    }

    @Test
    fun splashOpensMainScreenWithTheJunkFoundAndItsEntriesOpenFunctions() {
        // 60 MB of cache for an installed app, found by the app's own junk scan
        install("com.example.bigcache")
        // The file sits under the installed package's own Android/data cache folder on the shadow
        // external storage.
        val cache = File(Environment.getExternalStorageDirectory(), "Android/data/com.example.bigcache/cache/c.bin")
        cache.parentFile!!.mkdirs()
        // 60L shl 20 is 60 × 1,048,576 = 62,914,560 bytes; setLength grows the file to that size
        // without the test writing any content.
        RandomAccessFile(cache, "rw").use { it.setLength(60L shl 20) }
        // Set only by onFinished; the loop below polls it.
        var done = false
        val module = TrashCleanModule(app)
        module.startScan(object : IJunkService.Listener {
            override fun onStart() {}
            override fun onScanPath(path: String) {}
            override fun onJunkFound(junk: JunkBean) {}
            override fun onSizeChanged(size: Long) {}
            override fun onTypeFinished(type: JunkBean.EM_JUNK_DATA_TYPE) {}
            override fun onFinished(totalSize: Long) { done = true }
        })
        // Polls for up to 20 s of wall-clock time, idling the main looper on each pass so
        // callbacks posted to the main thread can run.
        val end = System.currentTimeMillis() + 20000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Fails rather than hangs if the scan did not report completion within the deadline.
        assertTrue(done)
        // With an agree time recorded, the launcher treats the user as returning, as the splash
        // tests also show.
        StatsManager.getInstance(app).saveAgreeTime()

        val main = throughSplash()
        // single() fails if the activity holds no MainFragment or more than one.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        val card = fragment.solleFenLogic!!.getSelectedCard()
        assertTrue(card is TrashCleanCard)
        // About 60 MB of found junk is expected to rate the trash card as Bad.
        assertEquals(SolleFenUiLogic.HealthLevel.Bad, card!!.getHealthLevel())
        // Five seconds of looper time lets delayed UI updates on the card finish before its texts
        // are read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val shown = texts(fragment.binding.statusBinding.solleFenContainer)
        // The check is >= because the scan may count junk besides the 60 MB file.
        assertTrue(module.getTotalSize() >= 60L shl 20)
        val size = CommonTrashUtil().formatSize(module.getTotalSize())
        // The number and the unit from formatSize must both appear as separate visible texts; on
        // failure the message lists every shown text.
        assertTrue(shown.toString(), shown.containsAll(listOf(size.getValue(), size.getUnit())))

        // the card's button asks for the missing storage access first
        StatsManager.getInstance(app).setNeedPrivacyConsent(false)
        // The !! fails the test if the card offers no action button.
        card.createActionButton()!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionListDialog)
        ShadowDialog.getLatestDialog().dismiss()
        // an entry of the grid that needs no permission opens its function through the router
        val grid = fragment.binding.gridView
        // Takes the one grid child whose visible texts include the quick virus label; single()
        // fails on zero or several matches.
        val quick = (0 until grid.childCount).map { grid.getChildAt(it) }
            .single { texts(it).contains(main.getString(R.string.screens_func_virus_quick)) }
        quick.performClick()
        ShadowLooper.idleMainLooper()
        // nextStartedActivity removes the intent from the shadow's queue, so each started intent
        // is read once.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(VirusQuickActivity::class.java.name, next.component!!.className)
        // The -1 default makes a missing "NOHP7" extra fail the comparison.
        assertEquals(GlobalDefine.SFunctionId.VirusQuick.value, next.getIntExtra("NOHP7", -1))
    }

    @Test
    fun packageAddedRebuildsEntriesOnlyForAppsWithOwnJunk() {
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        // Holds the current entries object so the next checks can compare identity, not contents.
        val before = entries(main)
        install("com.example.plain")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.plain", null)))
        ShadowLooper.idleMainLooper()
        // assertSame passes only if the object was kept, meaning a package with no junk of its own
        // did not trigger a rebuild.
        assertSame(before, entries(main))
        install("com.whatsapp")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.whatsapp", null)))
        ShadowLooper.idleMainLooper()
        // For the second package the entries object must be a new instance.
        assertNotSame(before, entries(main))
    }

    @Test
    fun permissionIconShowsWhileMissingAndOpensThePermissionScreen() {
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // Polls for up to 5 s of wall-clock time, since the icon's visibility is set only after
        // the permission state has been checked.
        val end = System.currentTimeMillis() + 5000
        while (fragment.binding.iconView.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(View.VISIBLE, fragment.binding.iconView.visibility)
        // No looper idle is needed here: the started intent is read straight from the shadow's
        // queue after the click.
        fragment.binding.iconView.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SecurityPermActivity::class.java.name, next.component!!.className)
    }

    /**
     * Resolves the launcher activity for this package and starts it, then, while the front
     * activity is not the main one, runs 10 s of looper time and takes the next intent started by
     * that activity or by the application. A break when neither started anything leaves front as
     * it is, and the cast then throws ClassCastException, failing the test.
     */
    private fun throughSplash(): AppMainActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var intent = launch.setClassName(app, app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name)
        var front: Activity = start(intent)
        while (front !is AppMainActivity) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
            intent = shadowOf(front).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: break
            front = start(intent)
        }
        return front as AppMainActivity
    }

    /**
     * Needs an explicit component; the !! throws for an implicit intent. setup() runs the activity
     * through create, start and resume.
     */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Reads the private entries field of listSplitter by reflection and returns the raw object,
     * for identity checks only.
     */
    private fun entries(main: AppMainActivity): Any? =
        main.listSplitter.javaClass.getDeclaredField("entries").apply { isAccessible = true }.get(main.listSplitter)

    /**
     * Gives the PackageInfo an ApplicationInfo with the same package name, so package manager
     * queries return a complete record.
     */
    private fun install(pkg: String) {
        val pi = PackageInfo()
        pi.packageName = pkg
        pi.applicationInfo = ApplicationInfo()
        pi.applicationInfo!!.packageName = pkg
        shadowOf(app.packageManager).installPackage(pi)
    }

    /**
     * isShown also requires every ancestor to be visible and attached. Subclasses of TextView such
     * as buttons count, and the texts come back in depth-first order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
