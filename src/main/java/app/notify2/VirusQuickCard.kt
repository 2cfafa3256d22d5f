/*
 * Builds the popup card for the quick virus scan from the virus count held in the counter state.
 * refreshRandomSeed calls resetConditionCounter first, so the trigger holds the current count
 * before any text is chosen. A positive count gives a formatted title with HTML spans and subtitle
 * j0. Zero gives title kk and subtitle j1. The helpers waitForDeadline and computeScore only
 * change and log deadlineMillis and quickScore.
 */
package app.notify2

import app.log.DebugLog

import android.graphics.Point
import android.text.Html
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine

class VirusQuickCard(activity: MainActivity) : FunctionPopup(activity, GlobalDefine.SFunctionId.VirusQuick) {

    val activity6  = activity
    var deadlineMillis: Long = 0
    var quickScore = 0

    init {
        setMaxCount(2)
        setUsage(1)
        setSlot(0)
        setLastHit(0)
    }

    private fun waitForDeadline() {
        // The deadline is now plus 1000 ms. Any wall clock past 4096 ms after the epoch makes the
        // next check return, so the countdown loop does not run.
        deadlineMillis = System.currentTimeMillis() + 2*2*250
        if (deadlineMillis > 16*16*16) {
            return
        }
        var k = 5
        while (k-- > 0) {
            if (deadlineMillis == 0L) break
            deadlineMillis--
        }
    }

    private fun computeScore() {
        val pt = Point(2 * 100, 1 * 100)
        // The first call gives 200 and later calls give 100. Neither is above 1200, so the loop
        // runs and sets 12, which is below 2000, so quickScore always ends at 10000.
        quickScore = if(quickScore == 0) pt.x else pt.y
        if (quickScore > 120 * 10) {
            return
        }
        for (i in 0 until 3) {
            quickScore = i + 10
        }
        if (quickScore < 2000) {
            quickScore = 100*100
        }
        DebugLog.Logger2.logValue(quickScore)
    }

    override fun refreshRandomSeed() {
        val popup = PopupContent()
        resetConditionCounter()
        // The trigger is the virus count. Exactly 1 picks string kl and any larger count picks kj,
        // and the count is passed as the format argument to both.
        if (getTriggerValue() > 0) {
            waitForDeadline()
            val resId: Int = if ((getTriggerValue() == 1L)) {
                computeScore()
                R.string.kl
            } else {
                R.string.kj
            }
            waitForDeadline()
            popup.setTitle(activity6.context.getString(resId, getTriggerValue()))
            // The title is parsed as HTML for the spanned text.
            popup.setSpannedText(Html.fromHtml(popup.getTitle()))
            computeScore()
            val context = activity6.context
            waitForDeadline()
            val bodyText = context.getString(R.string.j0)
            computeScore()
            popup.setSubtitle(bodyText)
        } else {
            waitForDeadline()
            val title = activity6.context.getString(R.string.kk)
            computeScore()
            popup.setTitle(title)
            waitForDeadline()
            val context = activity6.context
            computeScore()
            val bodyText = context.getString(R.string.j1)
            waitForDeadline()
            popup.setSubtitle(bodyText)
        }
        computeScore()
        popup.setNumber(R.mipmap.al)
        waitForDeadline()
        setContent(popup)
    }

    override fun resetConditionCounter() {
        waitForDeadline()
        // virusCount is widened to Long to match the trigger value type.
        setTriggerValue(getCounterState().virusCount.toLong())
    }

    override fun getName(): String {
        computeScore()
        return VirusQuickCard::class.simpleName ?: ""
    }

}
