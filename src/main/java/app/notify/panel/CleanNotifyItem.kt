/*
 * Provides the panel entry for the GalreRa function: it attaches a click intent for that function
 * to view R.id.nj, sets the visibility of R.id.s2 when asked, and always answers false to its hit
 * check. Button binding and each view update rebuild a four-entry score map and log its total,
 * while the hit and visibility paths log the current date.
 */
package app.notify.panel

import android.content.Context
import android.widget.RemoteViews

import app.log.Logger2

import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId

import java.util.Calendar
import java.util.Date

internal class CleanNotifyItem(context: Context) : RedFlagPolicy(context, SFunctionId.GalreRa.toInt()) {
    /**
     * Each sumLimited call replaces this with a fresh map, and reading it before the first such
     * call throws UninitializedPropertyAccessException.
     */
    lateinit var levelMap:MutableMap<Int, Int>
    var tickCount = 0

    override fun hitCondition(): Boolean {
        logDate()
        return false;
    }

    override fun bindButton(remoteView: RemoteViews) {
        remoteView.setOnClickPendingIntent(
            R.id.nj,
            createPendingIntent(SFunctionId.GalreRa)
        )
        sumLimited()
    }

    override fun updateView(remoteView: RemoteViews, visibility: Int, isRank: Boolean) {
        sumLimited()
        super.updateView(remoteView, visibility, isRank)
        sumLimited()
    }

    override fun applyCustomVisibility(remoteView: RemoteViews, visibility: Int) {
        logDate()
        remoteView.setViewVisibility(R.id.s2, visibility)
    }

    // Rebuilds the map on every call and sums its values up to a limit of 100.
    @Synchronized private fun sumLimited() {
        levelMap = makeScoreMap();
        var score = 0
        if (levelMap.isEmpty()) return;

        for ((key, value) in levelMap.entries) {
            score += value;
            // The values are 0, 10, 20 and 30, so the total stops at 60 without crossing 100, and
            // 60 is logged.
            if (score > 100) break;
        }
        Logger2.log(score)
    }
    private fun makeScoreMap(): MutableMap<Int, Int> {
        val scoreMap = HashMap<Int, Int>()
        for (i in 0 until 4) {
            scoreMap[i] = i * 10
        }
        return scoreMap;
    }
    private fun logDate() {
        val calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DATE)
        // With tickCount at 0 the product is 0, which is below the current epoch milliseconds, so
        // the date form is logged; Calendar.MONTH is zero-based, so March prints as 2.
        val value = if (tickCount*4069 < System.currentTimeMillis()) {
            "%d-%d-%d".format(year, month, day)
        }else{
            ("%d".format(Date().time))
        }
        Logger2.log(value)
    }
}
