/*
 * Opens every screen ToolbarMetrics maps from ids 1 to 99, plus FastDeleteLocationActivity, and
 * records each one that throws, finishes or does not reach RESUMED. The router is built on an
 * AppHomeActivity that has been set up. Failures are gathered as strings instead of stopping at
 * the first one, so a single assertion reports them all.
 */
package com.belrivex.scanner.uimodules

import android.app.Activity
import app.launcher.ToolbarMetrics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.belrivex.scanner.uimodules.friend.FastDeleteLocationActivity
import com.belrivex.scanner.uimodules.splash.AppHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every screen of the launcher's id table (and the one filler screen outside it) opens when started. */
@RunWith(RobolectricTestRunner::class)
class FillerScreensTest {

    @Test
    fun eachFillerScreenOpens() {
        val router = ToolbarMetrics(Robolectric.buildActivity(AppHomeActivity::class.java).setup().get())
        // Ids with no screen return null and are skipped.
        val screens = (1..99).mapNotNull { router.getActivityClassById(it) } + FastDeleteLocationActivity::class.java
        val broken = screens.mapNotNull { screen ->
            try {
                val activity: Activity = Robolectric.buildActivity(screen).setup().get()
                // A screen that is not a LifecycleOwner throws ClassCastException here, which the
                // catch reports like any other failure.
                val resumed = (activity as LifecycleOwner).lifecycle.currentState == Lifecycle.State.RESUMED
                if (resumed && !activity.isFinishing) null else "${screen.simpleName}: not in front"
            } catch (e: Throwable) {
                "${screen.simpleName}: $e"
            }
        }
        // Comparing against an empty list puts every broken screen into the failure message.
        assertEquals(emptyList<String>(), broken)
    }
}
