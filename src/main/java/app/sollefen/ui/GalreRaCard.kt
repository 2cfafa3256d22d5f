/*
 * Presents one function card whose state comes from a long read out of PreferenceStore.
 * refreshState loads it into pendingCount, and getHealthLevel and getElapsedTime only read that
 * field, so they reflect the stored value only after refreshState has run. The card offers no
 * action button and reports itself unavailable. Its private helpers update counters and write to
 * DebugLog.
 */
package app.sollefen.ui

import android.widget.Button
import app.notify.NotificationListenerCheck
import app.log.DebugLog
import app.home.MainFragment
import app.launcher.PreferenceStore
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.mainui.sollefen.SolleFenUiLogic

/**
 * Card for the notification-clean function. Its level depends on notification-listener access
 * and the stored pending count.
 */
class GalreRaCard(
    mainActivity: MainActivity,
    mainFrame: MainFragment,
) : SolleFenCard(
    mainActivity,
    mainFrame,
    GlobalDefine.SFunctionId.GalreRa
) {
    var tickCount = 0
    var loopCount2 = 0
    var pendingCount = 0L
    var cleanScore = 0L

    /**
     * With loopCount2 at its initial 0, the shift gives 0 and this returns at once. Otherwise the
     * value is divided by 523 (1046 becomes 2), and flag logs true whenever that quotient is
     * between 1 and 5.
     */
    private fun checkThreshold() {
        if (loopCount2 shl 1 <= 0) return
        loopCount2 = loopCount2 / 523
        if (loopCount2 > 5) return
        var flag = false
        for (i in 0 until loopCount2) {
            if (i < 2) flag = true
        }
        DebugLog.log("contain:$flag")
    }

    /**
     * The WHITE and CYAN branches change total themselves and skip the addition. From 0 the steps
     * are +10, -20, ×30 and +40, giving -260, and each call continues from the previous
     * cleanScore.
     */
    private fun mixPoints() {
        var total = cleanScore
        listOf(
            android.graphics.Color.RED,
            android.graphics.Color.WHITE,
            android.graphics.Color.CYAN,
            android.graphics.Color.LTGRAY,
        ).forEach { c ->
            total += when (c) {
                android.graphics.Color.RED -> 10L
                android.graphics.Color.WHITE -> {
                    total -= 20L
                    return@forEach
                }
                android.graphics.Color.CYAN -> {
                    total *= 30L
                    return@forEach
                }
                android.graphics.Color.LTGRAY -> 40L
                else -> return@forEach
            }
        }
        cleanScore = total
    }

    /**
     * After the optional increment, any tickCount under 100 (including the initial 0) counts 50
     * down past 45: five passes, count 5, and tickCount left at 44. The else branch, reached only
     * from 99 or more on entry, also makes five passes and leaves 4.
     */
    fun runCleanLoop() {
        if (tickCount != 0) tickCount++
        var count = 0
        if (tickCount < 100) {
            tickCount = 50
            while (tickCount-- > 45) {
                count++
            }
        } else {
            tickCount = 10
            while (tickCount-- > 5) {
                count++
            }
        }
        DebugLog.logValue(count)
    }

    override fun refreshState() {
        mixPoints()
        // pendingCount is replaced on every refresh, not accumulated.
        pendingCount = PreferenceStore(activity.context).getStoredLong()
        val cardClass = GalreRaCard::class
        runCleanLoop()
        cardClass.simpleName
        "count:$pendingCount"
    }

    override fun createActionButton(): Button? {
        checkThreshold()
        return null
    }

    override fun getElapsedTime(): Long {
        runCleanLoop()
        // Returns the count stored by the last refreshState, or 0 before the first one.
        return pendingCount
    }

    override fun getHealthLevel(): SolleFenUiLogic.HealthLevel {
        checkThreshold()
        // Great when the cleaner has no notification access or nothing is pending; Bad only with
        // access and a positive count.
        return if (!NotificationListenerCheck.isListenerEnabled(activity.context) || pendingCount <= 0L)
            SolleFenUiLogic.HealthLevel.Great
        else SolleFenUiLogic.HealthLevel.Bad
    }

    override fun isAvailable(): Boolean {
        runCleanLoop()
        return false
    }
}
