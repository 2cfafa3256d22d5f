/*
 * Builds the popup card for the full virus scan, which has fixed text that never depends on a
 * counted value. resetConditionCounter always sets the trigger to 0, and refreshRandomSeed fills a
 * PopupContent with title ke, subtitle j1 and icon ak before calling setContent. The helpers
 * logPointMath and fillScoreMap only compute and log local values; they do not affect the content.
 */
package app.notify2

import app.log.DebugLog

import android.graphics.Point
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import java.util.Vector

class VirusFullCard(activity: MainActivity) : FunctionPopup(activity, GlobalDefine.SFunctionId.VirusFull) {

    val activity3  = activity
    /**
     * Replaced with a new map on every fillScoreMap call.
     */
    var valueMap: MutableMap<Int, Int>? = null

    init {
        setMaxCount(2)
        setUsage(1)
        setSlot(2*2)
        setLastHit(4)
    }

    /**
     * Starts false and is not set in this file, so logPointMath returns at once here.
     */
    var enabled2 = false

    private fun logPointMath() {
        if (!enabled2) {
            return
        }
        val pt = Point(500, 500)
        val intList =
            Vector<Int>().apply {
                add(1)
                add(10)
                add(100)
                add(1000)
                add(10000)
            }
        for (value in intList) {
            if (value % 1 == 1) {
                pt.x++
                pt.y++
            } else if (value % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        DebugLog.Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    /**
     * Synchronized because it replaces and then reads the shared valueMap. The map holds 0→0,
     * 1→10, 2→20 and 3→30, so the sum is 60 whatever the iteration order. The 100 limit is never
     * passed, so the logged value is 60.
     */
    @Synchronized
    private fun fillScoreMap() {
        valueMap = HashMap<Int, Int>()
        var sum = 0
        for (i in 0..3) {
            valueMap?.set(i, i * 10)
        }
        if (valueMap!!.isEmpty()) {
            return
        }
        val entrys = valueMap!!.entries
        loop1@ for (entry in entrys) {
            sum += entry.value
            if (sum > 100) {
                break@loop1
            }
        }
        DebugLog.Logger2.logValue(sum)
    }

    override fun resetConditionCounter() {
        // The trigger is fixed at 0, so this card never depends on a counted value.
        setTriggerValue(0L)
        logPointMath()
    }

    override fun refreshRandomSeed() {
        logPointMath()
        val content: FunctionPopup.PopupContent = PopupContent()
        fillScoreMap()

        resetConditionCounter()
        val context = activity3.context
        logPointMath()
        content.setTitle(context.getString(R.string.ke))
        fillScoreMap()
        val bodyText = activity3.context.getString(R.string.j1)
        logPointMath()
        content.setSubtitle(bodyText)
        content.setNumber(R.mipmap.ak)
        fillScoreMap()
        setContent(content)
        logPointMath()
    }

    override fun getName(): String {
        fillScoreMap()
        // The fallback to an empty string covers a null simpleName.
        return VirusFullCard::class.simpleName ?: ""
    }

}
