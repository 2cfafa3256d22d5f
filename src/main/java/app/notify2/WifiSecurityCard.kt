/*
 * Builds the popup card for Wi-Fi security from a score that the counter state reads for the
 * current SSID. resetConditionCounter looks up the SSID through WifiHelper, stores readWifiScore's
 * result as the trigger, and refreshRandomSeed then chooses the title kp for a zero score or kq
 * otherwise. Both paths use subtitle j1 and icon am. The helpers updateFlags and fillScoreMap only
 * change the flags and scores fields.
 */
package app.notify2

import app.log.DebugLog

import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.wifi.WifiHelper
import java.util.LinkedList

class WifiSecurityCard(activity: MainActivity) : FunctionPopup(activity, GlobalDefine.SFunctionId.WifiSecurity) {

    val activity4  = activity
    var flags: Long = 0
    var scores: MutableMap<Int, Int>? = null
    init {
        setMaxCount(2)
        setUsage(0)
        setSlot(1*2)
        setLastHit(2)
    }

    private fun updateFlags() {
        // flags moves from 0 to 1006 on the first call, then to 16777216, and stays there on every
        // later call.
        flags = if (flags == 0L) {
            100*10+6L
        } else {
            256*256*256*1L
        }
        val fruits: MutableList<String> = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if (fruits.isEmpty()) {
            return
        }
        for (i in 0 until fruits.size) {
            // None of the four entries equals "fruit", so flags is not multiplied.
            if (fruits.contains("fruit")) {
                flags *= 5096L
                break
            }
        }
        fruits.clear()
    }

    /**
     * Synchronized because it replaces and then reads the shared scores map. The values 0, 10, 20
     * and 30 sum to 60, so the limit of 100 is never reached and 60 is logged.
     */
    @Synchronized
    private fun fillScoreMap() {
        scores = HashMap<Int, Int>()
        var sum = 0
        for (i in 0..3) {
            scores?.set(i, i * 10)
        }
        if (scores!!.isEmpty()) {
            return
        }
        val entrys = scores!!.entries
        loop1@ for (entry in entrys) {
            sum += entry.value
            if (sum > 100) {
                break@loop1
            }
        }
        DebugLog.Logger2.logValue(sum)
    }

    override fun resetConditionCounter() {
        updateFlags()
        // The SSID is looked up on each reset, so the score follows the network that is current
        // when the card is refreshed.
        val info = WifiHelper.instance.getSsid(activity4.context, true)
        setTriggerValue(getCounterState().readWifiScore(info).toLong())
        fillScoreMap()
    }

    override fun refreshRandomSeed() {
        fillScoreMap()
        val content: FunctionPopup.PopupContent = PopupContent()
        fillScoreMap()
        resetConditionCounter()
        updateFlags()
        // Only a score of exactly 0 selects kp; any other value, negative ones included, selects
        // kq.
        if (getTriggerValue() == 0L) {
            fillScoreMap()
            content.setTitle(activity4.context.getString(R.string.kp))
        } else {
            fillScoreMap()
            val title = activity4.context.getString(R.string.kq)
            fillScoreMap()
            content.setTitle(title)
        }
        updateFlags()
        content.setSubtitle(activity4.context.getString(R.string.j1))
        updateFlags()
        content.setNumber(R.mipmap.am)
        setContent(content)
    }

    override fun getName(): String {
        updateFlags()
        return WifiSecurityCard::class.simpleName ?: ""
    }

}
