package com.belrivex.scanner.basecmp

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.ui.binding.ScoreCardBinding
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.component.CmnTitleComponentHandler
import display.DisplayConfig

/**
 * Base of the app's screens: the window style set in a page's constructor, the title bar, the
 * fragment host (container R.id.ty) and the finish decision.
 */
open class AppCustomActivity : FragmentActivity() {

    /** Why the page is about to close. */
    enum class FinishReason {
        BackPressed,
        TitleBack
    }

    private val windowStyle = DisplayConfig()
    private var titleHandler: CmnTitleComponentHandler? = null
    private var titleBar: ScoreCardBinding? = null

    val context: Context
        get() = this

    fun windowConfig(): DisplayConfig = windowStyle

    fun screenConfig(): DisplayConfig = windowStyle

    fun configure(): DisplayConfig = windowStyle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowStyle()
    }

    private fun applyWindowStyle() {
        var flags = window.decorView.systemUiVisibility
        if (windowStyle.isTopPaddingEnabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        if (windowStyle.isBottomPaddingEnabled()) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }

    /** The page is neither finishing nor destroyed. */
    fun available(): Boolean = !isFinishing && !isDestroyed

    /** The page is on screen (started, not finishing). */
    fun isActive(): Boolean = available() && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    fun applyStatusBarColor(colorRes: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
    }

    /** Pads a bar laid out behind the transparent status bar by the status bar height. */
    fun adapterTitleBar(view: View) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val inset = if (id > 0) resources.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, view.paddingTop + inset, view.paddingRight, view.paddingBottom)
    }

    // ---- title component (a view of the page layout) ----

    fun attachCustomTitleComponent(view: View) {
        titleHandler = CmnTitleComponentHandler(view, this).also {
            it.onBack = { requestFinish(FinishReason.TitleBack) }
        }
    }

    fun setCustomTitle(title: String) {
        titleHandler?.setTitle(title)
    }

    fun setCustomTitleHeight(height: Int) {
        titleHandler?.setHeight(height)
    }

    fun setCustomTitleBackVisible(visible: Boolean) {
        titleHandler?.setBackVisible(visible)
    }

    // ---- title bar binding ----

    fun bindTitleBar(binding: ScoreCardBinding) {
        titleBar = binding
        binding.iconView.setOnClickListener { requestFinish(FinishReason.TitleBack) }
    }

    fun setTitleText(title: String) {
        titleBar?.titleView?.text = title
    }

    fun showBackButton(show: Boolean) {
        titleBar?.iconView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    // ---- fragments ----

    /**
     * Shows fragment in the page's container. The launch extras of the page's intent (function id
     * "NOHP7", source "eJbKLaTMf", ...) are handed into the fragment's arguments, below any
     * argument the fragment already has.
     */
    open fun showFragment(fragment: Fragment) {
        val extras = intent?.extras
        if (extras != null) {
            val args = Bundle(extras)
            fragment.arguments?.let { args.putAll(it) }
            fragment.arguments = args
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.ty, fragment)
            .commitAllowingStateLoss()
    }

    /** Called by a scan progress fragment when its progress is done. */
    open fun finishScan() {
    }

    /** Called by a page fragment when the page's data changed (refresh = reload it). */
    open fun notifyRefresh(refresh: Boolean) {
    }

    // ---- finishing ----

    /** Whether the page may close for reason; a page that returns false handles it itself. */
    open fun handleFinish(reason: FinishReason): Boolean = true

    private fun requestFinish(reason: FinishReason) {
        if (handleFinish(reason)) {
            finish()
        }
    }

    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.ty)
        if (current is ScanResultFragment && current.checkFlag()) {
            return
        }
        if (handleFinish(FinishReason.BackPressed)) {
            super.onBackPressed()
        }
    }
}
