/*
 * Result card for the VirusQuick function with initial state 0. reset loads the stored virus count
 * from StatsManager into virusNum and passes it to setDelayMillis. refreshTimestamp then picks
 * strings by that count and installs a new CardModel as model. Unless reset runs first, virusNum
 * stays 0 and the zero-count texts are shown.
 */
package app.card

import android.graphics.Point
import android.text.Html
import androidx.fragment.app.FragmentActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import app.log.DebugLog
import galnetec.StatsManager

class VirusQuickCard(activity: FragmentActivity) : ResultCard(activity, GlobalDefine.SFunctionId.VirusQuick) {
    var virusNum: Long = 0
    var pointValue = 0
    /**
     * Every call ends with pointValue at 10000 and logs it: 0 becomes 200 and a nonzero value
     * becomes 100, then 12, then 10000.
     */
    private fun logPointValue() {
        val pt = Point(200, 100)
        if (pointValue == 0) pointValue = pt.x else pointValue = pt.y
        if (pointValue > 1200) return
        for (i in 0..2) pointValue = 10 + i
        if (pointValue < 2000) {
            pointValue = 10000
        }
        DebugLog.log(pointValue)
    }

    override fun isFunctionAllowed(): Boolean {
        logPointValue()
        return true
    }
    var debugMode = false
    /**
     * Returns at once unless debugMode is set; otherwise it logs 500, 500, since no pattern value
     * meets either test.
     */
    private fun logPointsDebug() {
        if (!debugMode) {
            return
        }
        val pt = Point(500, 500)
        val pattern = IntArray(5)
        pattern[0] = 1
        pattern[1] = 10
        pattern[2] = 100
        pattern[3] = 1000
        pattern[4] = 10000
        for (v in pattern) {
            if (v % 1 == 1) {
                pt.x++
                pt.y++
            } else if (v % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        DebugLog.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    override fun reset() {
        // The same count drives both the delay set next and the text chosen in refreshTimestamp.
        virusNum = StatsManager.getInstance(context).virusCount.toLong()
        logPointsDebug()
        setDelayMillis(virusNum)
        logPointValue()
    }

    /**
     * A count of exactly 1 picks R.string.me and larger counts pick R.string.mc, both formatted
     * with virusNum. Zero or negative counts take the else branch. The HTML message is parsed from
     * the title just set, so setTitle must come before it.
     */
    override fun refreshTimestamp() {
        val model = CardModel()
        if (virusNum > 0) {
            logPointsDebug()
            val resId: Int
            if (virusNum == 1L) {
                logPointValue()
                resId = R.string.me
            } else {
                logPointsDebug()
                resId = R.string.mc
            }
            logPointValue()
            model.setTitle(context.getString(resId, virusNum))
            logPointsDebug()
            model.setHtmlMessage(Html.fromHtml(model.getTitle()))
            logPointValue()
            model.setSubtitle(context.getString(R.string.ma))
            model.setButtonText(context.getString(R.string.j0))
        } else {
            logPointsDebug()
            model.setTitle(context.getString(R.string.md))
            logPointValue()
            model.setSubtitle(context.getString(R.string.mb))
            model.setButtonText(context.getString(R.string.j1))
        }
        model.setIconRes(R.mipmap.bt)
        logPointsDebug()
        this.model = model
    }

    override fun shouldAnimate(): Boolean {
        logPointValue()
        return false
    }

    init {
        state = 0
    }
}
