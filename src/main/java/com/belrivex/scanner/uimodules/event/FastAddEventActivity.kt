/*
 * Shows the activity_fast_action layout and, on creation, runs small arithmetic routines whose
 * only output is Logger2. onCreate calls sumScores before and after launching a coroutine on
 * TaskScheduler's scope. That coroutine calls logPoint and then sumColorWeights, so it can overlap
 * the second sumScores call. sumScores is synchronized and rebuilds the scores map on each call,
 * while sumColorWeights reads and writes the total field.
 */
package com.belrivex.scanner.uimodules.event

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import app.concurrent.TaskScheduler
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import java.util.Vector
import kotlinx.coroutines.launch

class  FastAddEventActivity :
    AppCustomActivity() {
    /**
     * Each sumScores call replaces this map rather than clearing it, and reading it before the
     * first call throws because it is lateinit.
     */
    lateinit  var scores: MutableMap<Int, Int>
    override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fast_action)
        sumScores()
        TaskScheduler.scope.get().launch {
            logPoint()
          isDestroyed
            sumColorWeights()

        }
        sumScores()
    }
    @Synchronized
    private fun sumScores() {
        scores = hashMapOf()
        0.until(4).forEach {
            // Fills keys 0 to 3 with the values 0, 10, 20 and 30.
            scores[it] = it * 10
        }
        if (scores.isEmpty())return
        var total = 0
        for ((_, value) in scores){
           total += value
            // With those four values the running total ends at 60, so Logger2.logNumber receives
            // 60.
            if (total > 100)break
        }
        Logger2.logNumber(total)
    }

    var total = 0L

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
        // value is a Long because it starts from total, and the result is written back so that
        // later calls accumulate.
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
        // Only the single RED entry adds anything, 10 per call, so total goes from 0 to 10 after
        // the coroutine's call.
        total = value
        Logger2.log("value:" + value)
    }
}
