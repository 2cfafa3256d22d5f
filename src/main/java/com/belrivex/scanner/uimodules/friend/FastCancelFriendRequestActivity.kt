/*
 * Logs and updates small counters while this activity is created, and sets its layout from a
 * lifecycleScope coroutine. On the main thread, the order is: sumColorWeights, super.onCreate,
 * then the coroutine body (logStatus, setContentView, setProgressValue), then sumColorWeights
 * again. This order holds because Main.immediate runs the non-suspending body at launch. total,
 * statusValue and progressValue each accumulate across calls.
 */
package com.belrivex.scanner.uimodules.friend

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import java.util.Vector
import kotlinx.coroutines.launch

class FastCancelFriendRequestActivity() :
    AppCustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        sumColorWeights()
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            logStatus()
            setContentView(R.layout.activity_fast_action)
            setProgressValue()

        }
        // Starts from the first call's total, so total goes from 10 to 20.
        sumColorWeights()
    }

    var total = 0L

    private var statusValue = 0L

    private var progressValue = 0L

    /**
     * The colours apply in array order, so from 0 the steps are 0+10=10, 10-20=-10, -10*30=-300
     * and -300+40=-260. That makes progressValue -260 after the first call.
     */
    private fun setProgressValue() {
        var value = progressValue
        val colors = IntArray(4)
        colors[0] = Color.RED
        colors[1] = Color.WHITE
        colors[2] = Color.CYAN
        colors[3] = Color.LTGRAY
        for (color in colors) {
            value = when (color){
                Color.RED -> value + 10
                Color.WHITE ->  value - 20
                Color.CYAN -> value *30
                Color.LTGRAY -> value + 40
                else -> value

            }

        }
        progressValue = value

    }

    /**
     * Each call adds 10 for the one RED entry to statusValue and logs the new sum, for example 10
     * after the first call.
     */
    private fun logStatus() {
        var value = statusValue
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (color in colors) {
            when (color) {
                Color.RED -> value += 10
                Color.RED -> value += 20
            }
        }
        Logger2.log("value:" + value)
        statusValue = value
    }

    private fun sumColorWeights() {
        var value = total
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (color in colors) {
            when (color) {
                Color.RED -> value += 10
                Color.RED -> value += 20
            }
        }
        total = value
        Logger2.log("value:" + value)
    }
}
