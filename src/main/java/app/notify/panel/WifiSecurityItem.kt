/*
 * Provides the panel entry for the WifiSecurity function: it attaches a click intent for that
 * function to R.id.nw, sets the visibility of R.id.s5 when asked, and always answers false to its
 * hit check. Binding, updating and visibility changes run a press counter that logs 5, and the
 * hit, bind and update paths run a check on scaleValue that may log a flag.
 */
package app.notify.panel

import android.content.Context
import android.widget.RemoteViews

import app.log.Logger2

import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId

internal class WifiSecurityItem(context: Context) :
    RedFlagPolicy(context, SFunctionId.WifiSecurity.toInt()) {
    public var pressCount:Int = 0
    public var scaleValue:Int = 0

    override fun hitCondition(): Boolean {
        checkContain();
        return false;
    }



    override fun bindButton(remoteView: RemoteViews) {


        advanceCounter2();
        val event = SFunctionId.WifiSecurity
        checkContain();

        remoteView.setOnClickPendingIntent(
            R.id.nw,
                createPendingIntent(event)
        )
    }

    override fun updateView(remoteView: RemoteViews, visibility: Int, isRank: Boolean) {
        advanceCounter2();

        super.updateView(remoteView, visibility, isRank)
        checkContain();
    }

    private fun checkContain() {
        var contain = false;

        // Zero, negative values and values whose doubling overflows to negative all return without
        // logging, so at the initial 0 nothing is logged.
        if ((scaleValue shl 1) <= 0) return;
        // The quotient is stored, so scaleValue shrinks on each call: 1100 becomes 2 and logs
        // contain:true, and the next call turns 2 into 0 and logs false.
        scaleValue /=523;
        if (scaleValue>5) return;
        for (i in 0 until scaleValue) {
            if (i < 2) {
                contain = true
            }
        }
        Logger2.log("contain:${contain}")
    }
    private fun advanceCounter2(){
        if(pressCount!=0) {
            pressCount++
        }
        var taps = 0;
        // Either branch loops five times (50 down to 46, or 10 down to 6), so 5 is always logged.
        if (pressCount>=100){
            pressCount = 10
            while (pressCount-- > 5){
                taps++
            }
        }else {
            pressCount = 50
            while (pressCount-- > 45){
                taps++
            }
        }
        Logger2.log(taps)
    }

    override fun applyCustomVisibility(remoteView: RemoteViews, visibility: Int) {
        remoteView.setViewVisibility(R.id.s5, visibility)
        advanceCounter2();
    }
}
