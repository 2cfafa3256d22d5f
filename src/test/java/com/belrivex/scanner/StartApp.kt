/*
 * Starts the app as the launcher would and reports the screen that ends up in front. The launcher
 * activity found through the package manager is set up first. After it, each activity started with
 * an explicit component is set up in turn, and the main looper is advanced by SPLASH_SECONDS after
 * each one. The final activity's visible texts are printed and its window is drawn into
 * target/start-screen.png.
 */
package com.belrivex.scanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README): the manifest's Application, then the MAIN/LAUNCHER activity, the
 * main looper run for the splash's time, then the activity in front with its texts and a picture.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        println("Application: ${app.javaClass.name}")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when the package declares no launcher activity.
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        var intent = launch.setClassName(app, info.name)
        var front: Activity = start(intent)
        // Advances the main looper's clock by 10 seconds, so delayed splash work gets to run and
        // start its next activity.
        ShadowLooper.idleMainLooper(SPLASH_SECONDS, TimeUnit.SECONDS)
        while (true) {
            // The front activity's queue is checked before the application's. The loop stops when
            // neither holds an intent, or at an intent with no component (such as an implicit
            // one), which start could not load.
            val next = shadowOf(front).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: break
            if (next.component == null) break
            intent = next
            front = start(intent)
            ShadowLooper.idleMainLooper(SPLASH_SECONDS, TimeUnit.SECONDS)
        }
        println("In front: ${front.javaClass.name}")
        val root = front.window.decorView
        texts(root).forEach { println("  text: $it") }
        // createBitmap rejects a zero width or height, which the decor view has if it was never
        // laid out, so each dimension is raised to at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the test's working directory; parent folders are created first.
        val out = File("target/start-screen.png").also { it.parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${out.absolutePath}")
        assertNotNull(front)
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        println("Starting: ${cls.name}")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Invisible and gone views are skipped along with their whole subtree, blank texts are
     * dropped, and views of any other kind add nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val SPLASH_SECONDS = 10L
    }
}
