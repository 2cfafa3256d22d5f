package com.belrivex.scanner.basecmp

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import ads.AdLoader
import com.belrivex.scanner.basecmp.component.CmnTitleComponentHandler
import com.belrivex.scanner.basic.cmdline.GlobalDefine

/**
 * Base of the function screens (junk clean, virus scans): title handler, page colour and the
 * interstitial shown between a scan and its result.
 */
abstract class BaseCleanActivity : AppCustomActivity() {

    private var titleHandler: CmnTitleComponentHandler? = null

    /** Where the page was opened from (the "eJbKLaTMf" launch extra). */
    val sampleRatio: Int
        get() = intent.getIntExtra("eJbKLaTMf", GlobalDefine.FromSource.Desktop.value)

    fun bindTitleHandler(handler: CmnTitleComponentHandler) {
        titleHandler = handler
    }

    fun setShowBack(show: Boolean) {
        titleHandler?.setBackVisible(show)
    }

    /** Colours the page background and the status bar with colour resource colorRes. */
    fun setPageColor(colorRes: Int) {
        getRootView().setBackgroundColor(ContextCompat.getColor(this, colorRes))
        applyStatusBarColor(colorRes)
    }

    open fun getRootView(): View =
        findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    open fun setTitleVisible(visible: Boolean) {
        titleHandler?.titleView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** Loads and shows a full-screen ad of adType for placement; listener hears when it closes. */
    fun showAd(adType: Int, placement: String, priority: Int, listener: AdLoader.AdListener) {
        AdLoader(this)
            .setAdType(adType)
            .setPlacement(placement)
            .setPriority(priority)
            .setListener(listener)
            .loadAd(false)
    }
}
