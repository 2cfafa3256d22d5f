/*
 * Provides the panel entry for the VirusQuick function: it attaches a click intent for that
 * function to R.id.n2, sets the visibility of R.id.s1 when asked, and always answers false to its
 * hit check. Binding, visibility changes and the hit check add to a running color total, and each
 * view update logs a hit flag before and after the base update.
 */
package app.notify.panel

import android.content.Context
import android.graphics.Color
import android.widget.RemoteViews

import app.log.Logger2

import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId

import java.util.Vector

internal class VirusQuickItem(context: Context) :
    RedFlagPolicy(context, SFunctionId.VirusQuick.toInt()) {
    var hitLevel: Byte = 0;
    public  var colorTotal: Long = 0;

    override fun hitCondition(): Boolean {
        accumulate();
        return false;
    }



    /**
     * This makes three accumulate calls, so each bind adds 30 to colorTotal.
     */
    override fun bindButton(remoteView: RemoteViews) {
        accumulate();
        accumulate();
        val event = SFunctionId.VirusQuick
        accumulate();
        remoteView.setOnClickPendingIntent(
            R.id.n2,
                createPendingIntent(event)
        )
    }

    override fun updateView(remoteView: RemoteViews, visibility: Int, isRank: Boolean) {
        checkHit();
        super.updateView(remoteView, visibility, isRank)
        checkHit();
    }

    private fun checkHit() {
        if (hitLevel <= 0) {
            hitLevel = (hitLevel/16).toByte();
        }
        if (hitLevel>255) return;
        var success = false
        // cur runs from 1 to 12, so success needs a hitLevel of at least 102; at the initial 0 it
        // logs hit:false, while 110 would succeed at cur 1.
        for (i in 0..11) {
            var cur = i;
            cur++;
            if (hitLevel - cur > 100) {
                success = true
                break
            }
        }
        Logger2.log("hit:$success")
    }

    private fun accumulate() {
        val map = Vector<Int>().apply {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)
            add(Color.BLUE)
        }
        var hitValue: Long;
        // Starts from the stored total and writes it back, so RED adds 10 per call and totals
        // build up across calls.
        var total: Long = colorTotal;
        for (color in map) {

            when (color) {
              Color.RED-> hitValue = 10L;
                Color.RED-> hitValue = 20L;
                else -> continue
            }
            total +=hitValue
        }
        colorTotal = total;
        Logger2.log("value:${colorTotal}")
    }

    override fun applyCustomVisibility(remoteView: RemoteViews, visibility: Int) {
        remoteView.setViewVisibility(R.id.s1, visibility)
        accumulate();
    }
}
