/*
 * Shows the activity_fast_action layout and, on creation, runs small arithmetic routines whose
 * only output is Logger2. sumColorWeights runs on the main thread before and after a coroutine is
 * launched on TaskScheduler's scope. That coroutine calls randomNumber and then logPoint. total is
 * the only state kept between calls.
 */
package com.belrivex.scanner.uimodules.event

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import app.concurrent.TaskScheduler
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import java.util.Random
import java.util.Vector
import kotlinx.coroutines.launch

class  FastDeleteEventActivity :
    AppCustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fast_action)
        sumColorWeights()
        TaskScheduler.scope.get().launch {
            randomNumber()
          isDestroyed
            logPoint()

        }
        // Starts from the total left by the first call, so total goes from 10 to 20.
        sumColorWeights()
    }

    var total = 0L

    private fun randomNumber() {
        // Random.nextInt(20) returns 0 to 19, so value lies between 10 and 29 inclusive.
        var value = Random().nextInt(20) + 10
        var result : Int = 0
        0.until(5).forEach {
            // result keeps the last index whose it + 1 divides value, multiplied by value. For
            // example, 12 is divisible by 1 to 4, so result is 3 * 12 = 36.
            if (value % (it + 1) == 0) {
                result = it * value
            }
        }
        // When only 1 divides value, as with 11, result stays at 0 from index 0 and is logged as
        // 100 instead.
        if (result <= 0)result = 100
        Logger2.logNumber(result)
    }

    private fun logPoint() {
        if (100 > 10) {
            return
        }
        val pt = Point(500, 500)

        val vector = Vector<Int>()
        vector.add(1)
        vector.add(10)
        vector.add(100)
        vector.add(1000)
        vector.add(10000)
        for (i in vector) {
            if (i % 1 == 1) {
                pt.x++
                pt.y++
            } else if (i % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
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
