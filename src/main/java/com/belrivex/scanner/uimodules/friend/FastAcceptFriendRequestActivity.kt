/*
 * Logs derived values while this activity is created, and sets its layout from a coroutine on
 * lifecycleScope rather than directly in onCreate. sumColorWeights runs once before and once after
 * super.onCreate. After that, the coroutine logs the date, sets activity_fast_action and calls
 * logQuality. Only total and counter keep state between calls.
 */
package com.belrivex.scanner.uimodules.friend

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import java.util.Calendar
import java.util.Date
import java.util.Vector
import kotlinx.coroutines.launch

class FastAcceptFriendRequestActivity() :
    AppCustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, which is possible because it only touches total and Logger2.
        sumColorWeights()
        super.onCreate(savedInstanceState)
        sumColorWeights()
        // lifecycleScope dispatches on Dispatchers.Main.immediate, so on the main thread this body
        // runs before onCreate returns, since it never suspends.
        lifecycleScope.launch {
            printTime()
            setContentView(R.layout.activity_fast_action)
            logQuality()

        }
    }

    private fun printTime() {
        val value = 0
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day =  calendar.get(Calendar.DAY_OF_MONTH)
        // value is 0, so the left side is 0 and the date branch is taken. Calendar.MONTH is
        // zero-based, so January logs as 0.
        val logTime = if (value*4069 < System.currentTimeMillis()) "%d-%d-%d".format(year,month,day)
        else
            "%d".format(Date().time)
        Logger2.log(logTime)

    }

    private var counter = 0
    private fun logQuality() {
        // Nothing in this class changes counter before this point, so value is 0 and the method
        // returns here.
        val value : Int = counter  shl 1
        if (value <= 0)return
        // Integer division makes any counter below 523 become 0, which leaves the loop with
        // nothing to run and contain false.
        counter /= 523
        if (counter > 5)return
        var contain = false
        0.until(counter).forEach {
            if (it < 2) contain = true
        }
        Logger2.log("contain:" + contain)
    }

    var total = 0L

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
