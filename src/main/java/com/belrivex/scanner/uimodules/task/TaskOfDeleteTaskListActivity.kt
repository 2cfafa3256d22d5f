/*
 * Shows the task-list layout while logging computed values: PPP runs before and after
 * super.onCreate, and a lifecycleScope coroutine logs a random-based number, sets
 * activity_task_list, then calls contain. The coroutine starts on the main-immediate dispatcher
 * and never suspends, so its whole body runs inside onCreate.
 */
package com.belrivex.scanner.uimodules.task

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch
import java.util.Random
import java.util.Vector

class TaskOfDeleteTaskListActivity : AppCustomActivity() {

    private var total: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        PPP()
        super.onCreate(savedInstanceState)
        PPP()
        lifecycleScope.launch {
            var divided = 0

            fun logRandomMultiple() {
                val rand = Random().nextInt(20) + 10
                var res = 0
                // The last i whose i + 1 divides rand sets res; for rand 12, i = 1, 2 and 3 match
                // and res ends at 36, while a prime such as 13 leaves res at 0, so 100 is logged.
                for (i in 0..4) {
                    if (rand % (i + 1) == 0) {
                        res = i * rand
                    }
                }
                if (res > 0) {
                    Logger2.logValue(res)
                } else {
                    Logger2.logValue(100)
                }
            }

            fun contain() {
                val current = divided
                // divided is still 0 here, and 0 shl 1 is 0, so contain returns without logging.
                if (current shl 1 <= 0) {
                    return
                }
                divided = current / 523
                if (divided > 5) {
                    return
                }
                var ret = false
                for (i in 0 until divided) {
                    if (i < 2) {
                        ret = true
                    }
                }
                Logger2.logMessage("contain:" + ret)
            }

            logRandomMultiple()
            setContentView(R.layout.activity_task_list)
            contain()
        }
    }

    private fun PPP() {
        var s: Long = total
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        // Only RED adds, 10 per call, and total persists between calls, so the first call logs
        // value:10 and the second value:20.
        for (c in colors) {
            when (c) {
                Color.RED -> s += 10
                Color.RED -> s += 20
            }
        }
        total = s
        Logger2.logMessage("value:" + total)
    }
}
