package com.belrivex.scanner.uimodules.ncui.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import app.galrera.MireRiaFragment
import app.launcher.PreferenceStore
import app.renviria.NotifyManager
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity

/**
 * Page switching of the notification cleaner: switching the cleaner on from a guide page and
 * cleaning the records from the list page.
 */
abstract class GalreRaFragmentMgrActivity : AppCustomActivity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One container the pages are shown in.
        setContentView(FrameLayout(this).apply { id = R.id.ty })
    }

    /** Shows the record pages (loading, then the list). */
    abstract fun showRecords()

    /** The permission is there: turns the cleaner on and moves on to the records. */
    fun scheduleSwitchOn() {
        handler.postDelayed({
            if (available()) {
                PreferenceStore(this).saveFlag(true)
                showRecords()
            }
        }, SWITCH_ON_DELAY_MS)
    }

    /** Deletes every record and plays the clean animation for [count] notifications. */
    fun onCleanClicked(count: Int) {
        NotifyManager.get(this).deleteAll()
        val fragment = MireRiaFragment()
        fragment.setCount(count)
        showFragment(fragment)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val SWITCH_ON_DELAY_MS = 400L
    }
}
