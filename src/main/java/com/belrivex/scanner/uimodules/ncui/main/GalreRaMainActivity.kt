package com.belrivex.scanner.uimodules.ncui.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import app.galrera.CleanNotifyFragment
import app.galrera.GalreRaDetailFragment
import app.galrera.GalreRaGuideFragment
import app.galrera.NotifyListFragment
import app.launcher.PreferenceStore
import app.renviria.NotifyManager
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow
import permissions.PermissionManager

/**
 * The notification cleaner. Without notification access (or before the first switch-on) it shows
 * a guide page; then a loading page fetches the records and the list page shows them; Clean plays
 * the clean animation and comes back to the (now empty) list.
 */
class GalreRaMainActivity : GalreRaFragmentMgrActivity() {

    private var pendingRecords: MutableList<LocalNotificationRow>? = null
    private var detailFragment: GalreRaDetailFragment? = null
    private var scaleAnimator: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showStartPage()
    }

    private fun showStartPage() {
        val granted = PermissionManager.getInstance(this)
            .isFunctionGranted(GlobalDefine.SFunctionId.GalreRa)
        if (granted && PreferenceStore(this).isEnabled()) {
            showRecords()
        } else if (intent.getIntExtra("eJbKLaTMf", 0) ==
            GlobalDefine.FromSource.NotificationCleanFullScreenGuide.value
        ) {
            showFragment(GalreRaGuideFragment())
        } else {
            showFragment(CleanNotifyFragment())
        }
    }

    override fun showRecords() {
        showFragment(NotifyListFragment())
    }

    /** The loading page has the records: the list page takes over. */
    fun showRemovedNotifications(records: MutableList<LocalNotificationRow>) {
        if (!available() || supportFragmentManager.findFragmentById(R.id.ty) !is NotifyListFragment) return
        showDetail(records)
    }

    private fun showDetail(records: MutableList<LocalNotificationRow>) {
        pendingRecords = records
        val fragment = GalreRaDetailFragment()
        detailFragment = fragment
        showFragment(fragment)
    }

    /** The list page's views exist: hands it the records it is to show. */
    fun onFragmentReady() {
        val records = pendingRecords ?: return
        pendingRecords = null
        detailFragment?.setRecords(records)
    }

    /** Nothing was ever recorded: makes the engine sync, so a first record shows up at once. */
    fun onNoStoredRecords() {
        NotifyManager.get(this).syncEngine()
    }

    /** The clean animation is over; the list, now empty, is shown again. */
    fun showCleanResult(count: Int) {
        if (!available()) return
        showDetail(mutableListOf())
    }

    fun onCleanPageCreated() {
        applyStatusBarColor(R.color.sb)
    }

    fun onGuideShown() {
        applyStatusBarColor(R.color.sb)
    }

    /** Pulses [view] between the two scales until the page closes. */
    fun startScaleAnimation(view: View, fromX: Float, toX: Float, fromY: Float, toY: Float) {
        scaleAnimator?.cancel()
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, fromX, toX)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, fromY, toY)
        for (animator in listOf(scaleX, scaleY)) {
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
        }
        scaleAnimator = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = SCALE_DURATION_MS
            start()
        }
    }

    override fun onDestroy() {
        scaleAnimator?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val SCALE_DURATION_MS = 800L
    }
}
