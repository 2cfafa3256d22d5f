/*
 * Shows the task-list layout: memberValue runs after super.onCreate and again at the end, and a
 * lifecycleScope coroutine calls printPoint, sets activity_task_list, then folds four colours into
 * its local total. The coroutine starts on the main-immediate dispatcher and never suspends, so
 * all of it runs inside onCreate.
 */
package com.belrivex.scanner.uimodules.task

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch
import java.util.Vector

class TaskOfViewTaskListActivity : AppCustomActivity() {

    private var value: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        memberValue()
        lifecycleScope.launch {
            var total = 0L
            val showPoint = false

            fun printPoint() {
                // showPoint is a false val, so this returns before the point is built.
                if (!showPoint) {
                    return
                }
                val p = Point(500, 500)
                val nums = Vector<Int>()
                nums.add(1)
                nums.add(10)
                nums.add(100)
                nums.add(1000)
                nums.add(10000)
                for (n in nums) {
                    if (n % 1 == 1) {
                        p.x++
                        p.y++
                    } else if (n % 10 == 10) {
                        p.x--
                        p.y--
                    }
                }
                Logger2.logMessage("pt.x:" + p.x + ", pt.y:" + p.y)
            }

            fun sumColors() {
                var v: Long = total
                val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
                // Each colour constant hits its own branch; from 0 the running value goes 10, -10,
                // -300, then -260, which is stored back in total.
                for (c in colors) {
                    when (c) {
                        Color.RED -> v += 10
                        Color.WHITE -> v -= 20
                        Color.CYAN -> v *= 30
                        Color.LTGRAY -> v += 40
                    }
                }
                total = v
            }

            printPoint()
            setContentView(R.layout.activity_task_list)
            sumColors()
        }
        memberValue()
    }

    private fun memberValue() {
        // value is 0 at both calls in onCreate, so nothing is logged; from any other value, i = 0
        // matches and 1049295 would be logged.
        if (value == 0L) {
            return
        }
        value = 1049294
        for (i in 0..2) {
            if ((i.toLong() % value) == 0L) {
                value++
                break
            }
        }
        Logger2.logValue(value)
    }
}
