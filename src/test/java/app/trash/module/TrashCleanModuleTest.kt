/*
 * Runs the junk engine end to end under Robolectric on files written into the emulated external
 * storage, with ExternalDocumentsProvider serving the documents provider and a package installed
 * through the shadow package manager. The main test drives one TrashCleanModule through a scan, a
 * clean, a rescan and a stopped scan. The listener class L collects the beans and flags
 * completion, and await polls that flag while idling the main looper. Two smaller tests check that
 * deleting a document whose name holds '#' leaves its sibling, and that ItemStream still calls its
 * completion listener when a worker throws in onStart.
 */
package app.trash.module

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.AppBootstrap
import app.doccache.StorageFiles
import app.mireria.ImageLoader
import app.task.BaseWorker
import app.task.ItemStream
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import com.velrinia.core.mireria.engine.service.bean.JunkBean.EM_JUNK_DATA_TYPE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Properties
import java.util.concurrent.atomic.AtomicBoolean

/** Junk engine job: scan through TrashCleanModule, clean the selection, scan again, cancel. */
@RunWith(RobolectricTestRunner::class)
class TrashCleanModuleTest {

    /**
     * Records every bean passed to onJunkFound and the total passed to onFinished, and ignores the
     * other callbacks.
     */
    class L : IJunkService.Listener {
        var done = false
        /**
         * Stays -1 until onFinished stores the reported total, so a finished run with a total of 0
         * can be told apart from one that never reported.
         */
        var total = -1L
        val found = ArrayList<JunkBean>()
        override fun onStart() {}
        override fun onScanPath(path: String) {}
        override fun onJunkFound(junk: JunkBean) { found.add(junk) }
        override fun onSizeChanged(size: Long) {}
        override fun onTypeFinished(type: EM_JUNK_DATA_TYPE) {}
        override fun onFinished(totalSize: Long) { done = true; total = totalSize }
    }

    /**
     * Runs before every test of the class, not only the first, because one JVM serves them all.
     */
    @Before
    fun setUp() = resetEngineSingletons()

    @Test
    fun scanCleanRescanAndCancel() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val root = Environment.getExternalStorageDirectory()
        // the user's grant of Android/data through the system documents provider
        Robolectric.setupContentProvider(ExternalDocumentsProvider::class.java, "com.android.externalstorage.documents")
        // an installed package with a system cache folder, a leftover folder matching the shipped rules, an .apk
        install(ctx, "com.example.junkapp")
        // The system-cache file sits under the installed package's Android/data folder, which is
        // reached through the provider registered above. Its 4000 bytes are the SYS_CACHE size
        // asserted later.
        write(File(root, "Android/data/com.example.junkapp/cache/c.bin"), 4000)
        // a.bin (5000) and sub/b.bin (3000) are expected in one SD_CACHE bean for
        // JunkAppCache/cache: 5000 + 3000 = 8000. x.log adds 700 as its own bean, so DEEPEN totals
        // 8700. keep.txt (100) must be counted nowhere and must survive the clean.
        write(File(root, "JunkAppCache/cache/a.bin"), 5000)
        write(File(root, "JunkAppCache/cache/sub/b.bin"), 3000)
        write(File(root, "JunkAppCache/logs/x.log"), 700)
        write(File(root, "JunkAppCache/logs/keep.txt"), 100)
        val apk = File(root, "Download/test.apk")
        // A real .apk produced by the build, so the APK_FILE bean can be matched against this
        // copy's length.
        File(builtApk()).copyTo(apk, true)

        val module = TrashCleanModule(ctx)
        val l = L()
        assertTrue(module.startScan(l))
        await(l)
        for (b in l.found) println("FOUND ${b.dataType} ${b.getPath()} ${b.size} ${b.cachePaths}")
        // single() fails unless exactly one SYS_CACHE bean names the installed package.
        val sys = l.found.single { it.dataType == EM_JUNK_DATA_TYPE.SYS_CACHE && it.packageName == "com.example.junkapp" }
        assertEquals(4000L, sys.size)
        val sd = l.found.filter { it.dataType == EM_JUNK_DATA_TYPE.SD_CACHE }
        assertEquals(8000L, sd.single { it.getPath()!!.endsWith("JunkAppCache/cache") }.size)
        assertEquals(700L, sd.single { it.getPath()!!.endsWith("x.log") }.size)
        val apkBean = l.found.single { it.dataType == EM_JUNK_DATA_TYPE.APK_FILE }
        assertEquals(apk.length(), apkBean.size)
        // The category's items must add up to the same 4000 bytes as the bean; the filter keeps
        // only the SYS_CACHE items of the subcategory.
        val sysItems = module.findCategory(CategoryType.SYSTEM_CACHE)!!.findSubCategory(EM_JUNK_DATA_TYPE.SYS_CACHE)!!
            .getImages().filter { it.bean.dataType == EM_JUNK_DATA_TYPE.SYS_CACHE }
        assertEquals(4000L, sysItems.sumOf { it.getUseSize() })
        assertEquals(apk.length(), module.findCategory(CategoryType.APK_FILE)!!.totalSize)
        assertEquals(8700L, module.findCategory(CategoryType.DEEPEN)!!.totalSize)

        // The clean selection is the system-cache items plus every item of every APK_FILE and
        // DEEPEN subcategory.
        val items = ArrayList<ImageLoader>()
        items.addAll(sysItems)
        for (type in listOf(CategoryType.APK_FILE, CategoryType.DEEPEN))
            module.findCategory(type)!!.getSubCategories().forEach { items.addAll(it.getImages()) }
        val cl = L()
        val found = module.getTotalSize()
        assertTrue(module.startClean(items, cl))
        // While a clean runs, a new scan is refused. The module's total is also unchanged at the
        // moment startClean returns.
        assertFalse(module.startScan(L()))
        assertEquals(found, module.getTotalSize())
        await(cl)
        // The clean's total is the sum of everything selected: 4000 + 8700 + the apk's size.
        assertEquals(4000L + 8700L + apkBean.size, cl.total)
        assertFalse(File(root, "JunkAppCache/cache/a.bin").exists())
        assertFalse(File(root, "JunkAppCache/logs/x.log").exists())
        assertFalse(File(root, "Android/data/com.example.junkapp/cache/c.bin").exists())
        assertFalse(apk.exists())
        // keep.txt was never reported, so it was not in the selection and must remain.
        assertTrue(File(root, "JunkAppCache/logs/keep.txt").exists())

        val l2 = L()
        assertTrue(module.startScan(l2))
        await(l2)
        // After the clean, no bean other than a PROCESS one may carry a size above zero.
        assertTrue(l2.found.none { it.size > 0 && it.dataType != EM_JUNK_DATA_TYPE.PROCESS })

        // Fresh junk is written so that a completed rescan would report an SD_CACHE bean.
        write(File(root, "JunkAppCache/cache/a.bin"), 5000)
        val l3 = L()
        assertTrue(module.startScan(l3))
        // stop is called right after startScan. The listener must still reach onFinished, as await
        // asserts, and no SD_CACHE bean may have been reported.
        module.stop()
        await(l3)
        assertTrue(l3.found.none { it.dataType == EM_JUNK_DATA_TYPE.SD_CACHE })
    }

    @Test
    fun deletingAndroidDataNameWithHashKeepsSibling() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val root = Environment.getExternalStorageDirectory()
        Robolectric.setupContentProvider(ExternalDocumentsProvider::class.java, "com.android.externalstorage.documents")
        AppBootstrap.init(ctx)
        val a = File(root, "Android/data/com.example.junkapp/files/a")
        val ab = File(root, "Android/data/com.example.junkapp/files/a#b")
        write(a, 10)
        write(ab, 20)
        assertTrue(StorageFiles.openFile(ab.path).delete())
        assertFalse("a#b deleted", ab.exists())
        assertTrue("sibling a kept", a.exists())
    }

    @Test
    fun workerThrowingInOnStartStillCompletesStream() {
        val stream = ItemStream()
        stream.add(object : BaseWorker(ApplicationProvider.getApplicationContext(), "t") {
            override fun onStart() = throw IllegalStateException("start failed")
            override fun onStop() {}
            override fun onReset() {}
        })
        val done = AtomicBoolean()
        stream.start { done.set(true) }
        val end = System.currentTimeMillis() + 2000
        while (!done.get() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue("completion listener called", done.get())
    }

    private fun install(ctx: Context, pkg: String) {
        val pi = PackageInfo()
        pi.packageName = pkg
        pi.applicationInfo = ApplicationInfo()
        pi.applicationInfo!!.packageName = pkg
        // The shadow package manager now reports the package as installed, so the Android/data
        // cache has an installed owner to be reported under as SYS_CACHE.
        shadowOf(ctx.packageManager).installPackage(pi)
    }

    private fun write(f: File, n: Int) {
        // Missing parent folders are created. The file then holds exactly n zero bytes, so the
        // expected sizes add up exactly.
        f.parentFile!!.mkdirs()
        f.writeBytes(ByteArray(n))
    }

    /** The resources .apk the build made for this run (named in Robolectric's test config). */
    private fun builtApk(): String {
        val p = Properties()
        // The properties are read from the test classpath, and use closes the stream after load.
        javaClass.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties").use { p.load(it) }
        return p.getProperty("android_resource_apk")
    }

    private fun await(l: L) {
        // Polls for up to 20 seconds, idling the main looper each round so callbacks posted to it
        // run. A run that never finishes fails the "finished" assertion instead of hanging.
        val end = System.currentTimeMillis() + 20000
        while (!l.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("finished", l.done)
    }
}
