/*
 * Result card for the WifiSecurity function with initial state 2. refreshTimestamp fills a new
 * CardModel with a fixed title, subtitle, button text and icon, then assigns it to model. reset
 * only runs logPointValue.
 */
package app.card

import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import app.log.DebugLog

class WifiSecurityCard(activity: FragmentActivity) : ResultCard(activity, GlobalDefine.SFunctionId.WifiSecurity) {
    var riskLevel: Byte = 0
    /**
     * A non-positive riskLevel is first divided by 16, so -32 becomes -2. Because i runs from 1 to
     * 12, riskLevel - i passes 0x64 only when riskLevel is at least 102: 110 logs hit:true and 0
     * logs hit:false.
     */
    private fun checkRiskLevel() {
        if (riskLevel <= 0) riskLevel = (riskLevel / 0x10).toByte()
        if (riskLevel > 0xFF) return
        var flag = false
        var i = 0
        while (i++ < 0xC) {
            if (riskLevel - i > 0x64) {
                flag = true
                break
            }
        }
        DebugLog.log("hit:$flag")
    }

    override fun isFunctionAllowed(): Boolean {
        checkRiskLevel()
        return true
    }
    var pointValue = 0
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

    override fun reset() {
        logPointValue()
    }

    /**
     * The strings and icon are fixed, so every refresh gives the same content; riskLevel only
     * changes what checkRiskLevel logs.
     */
    override fun refreshTimestamp() {
        val model = CardModel()
        model.setTitle(context.getString(R.string.mg))
        checkRiskLevel()
        model.setSubtitle(context.getString(R.string.mf))
        logPointValue()
        model.setButtonText(context.getString(R.string.j1))
        model.setIconRes(R.mipmap.bu)
        checkRiskLevel()
        this.model = model
        logPointValue()
    }

    init {
        state = 2
    }
}
