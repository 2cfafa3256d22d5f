package app.notify2

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belrivex.scanner.R
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import popup.config.PopupConfigManager

/**
 * Shows at most one function bubble on the main page: within the remote caps (bubbles a day,
 * seconds between bubbles, or between bubbles when leaving by back), the first popup, in slot order,
 * that its condition, then its not-used-today rule, then its daily count allows. A tap launches the
 * function.
 */
class MainPagePopupManager(private val activity: MainActivity) {

    private val config = PopupConfigManager(activity.context)

    private val popups: List<FunctionPopup> = listOf(
        VirusQuickCard(activity), TrashCleanCard(activity), WifiSecurityCard(activity),
        VirusFullCard(activity), GalreRaTask(activity),
    ).onEach { it.setConfig(config) }.sortedBy { it.getActivityRef() }

    private var bubble: View? = null

    /** Shows a bubble if one may show now; false when none is shown. */
    fun show(isExit: Boolean): Boolean {
        if (!activity.available() || bubble != null) {
            return false
        }
        val interval = if (isExit) config.getExitInterval() else config.getLimitInterval()
        if (System.currentTimeMillis() - lastShownTime < interval * 1000L) {
            return false
        }
        val shownToday = popups.sumOf { it.getCounterState().refreshCount(it.getFuncId().value) }
        if (shownToday >= config.getMaxOfDay()) {
            return false
        }
        val allowed = popups.filter { it.isPolicyAllowed() }
        val popup = allowed.firstOrNull { it.shouldDisplayForCondition() }
            ?: allowed.firstOrNull { it.shouldDisplayForTodayUsed() }
            ?: allowed.firstOrNull { it.shouldDisplayForUsedCount() }
            ?: return false
        popup.refreshRandomSeed()
        val content = popup.getPopupContent() ?: return false

        val view = activity.layoutInflater.inflate(R.layout.notify2_main_bubble, null)
        view.findViewById<ImageView>(R.id.notify2_bubble_icon).setImageResource(content.getNumber())
        view.findViewById<TextView>(R.id.notify2_bubble_title).text =
            content.getSpannedText() ?: content.getTitle()
        view.findViewById<TextView>(R.id.notify2_bubble_subtitle).text = content.getSubtitle()
        view.setOnClickListener {
            dismiss()
            popup.showPopup(isExit)
        }
        activity.addContentView(
            view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM,
            ),
        )
        bubble = view
        lastShownTime = System.currentTimeMillis()
        popup.getCounterState().processKsRecord(popup.getFuncId().value)
        return true
    }

    fun dismiss() {
        val view = bubble ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        bubble = null
    }

    companion object {
        /** When the last bubble showed (this process). */
        private var lastShownTime: Long = 0
    }
}
