/*
 * Creates a tools-bar feature card for a function kind, and the one kind builds a notification
 * card. That card builds its views in its constructor. Refresh reads whether its function is
 * enabled and a stored count, and shouldShow and updateCard then use those values. A tap passes
 * the function id, with the main page's top as source, to ToolbarMetrics.
 */
package com.belrivex.scanner.uimodules.mainui.factory.functools.commonfunc

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.launcher.CallParam
import app.launcher.PreferenceStore
import app.launcher.ToolbarMetrics
import app.main.MainScreenHost
import app.ui.card.FeatureCard
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil

/** Builds the cards of the others page's tools bar. */
object FuncToolsCommonFactory {

    enum class EnumFuncType {
        Notification
    }

    @JvmStatic
    fun create(host: MainScreenHost, type: EnumFuncType): FeatureCard = when (type) {
        EnumFuncType.Notification -> NotificationCard(host)
    }

    /** The notification cleaner: how many notifications it holds; a tap opens it. */
    private class NotificationCard(private val host: MainScreenHost) : FeatureCard() {
        private val functionId = GlobalDefine.SFunctionId.GalreRa
        private val root: LinearLayout
        private val title: TextView
        private val subtitle: TextView

        /**
         * Written by refresh and read by updateCard, it stays 0 until the first refresh.
         */
        @Volatile
        private var pendingCount = 0L

        /**
         * False until refresh runs, so the card stays hidden before its first refresh.
         */
        @Volatile
        private var allowed = false

        init {
            val context = host.context
            // 12 dp turned into pixels, so density 2.0 gives 24 px of padding on every side.
            val pad = (12 * context.resources.displayMetrics.density).toInt()
            root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.setPadding(pad, pad, pad, pad)
            title = TextView(context)
            title.text = context.getString(R.string.screens_tool_notification)
            subtitle = TextView(context)
            root.addView(title)
            root.addView(subtitle)
        }

        override fun getRootView(): View = root

        override fun setupClickAction() {
            root.setOnClickListener {
                val param = CallParam(functionId).setSource(GlobalDefine.FromSource.MainPageHomeTop)
                ToolbarMetrics(host.fragmentActivity()).checkFragmentAndRun(param)
            }
        }

        override fun refresh() {
            val context = host.context
            allowed = FunctionPolicyUtil.getInstance(context).isFunctionEnabled(functionId)
            pendingCount = PreferenceStore(context).getStoredLong()
        }

        override fun shouldShow(): Boolean = allowed

        override fun updateCard() {
            // The count fills the string's format argument, so before any refresh it shows 0.
            subtitle.text = host.context.getString(R.string.screens_tool_notification_count, pendingCount)
        }
    }
}
