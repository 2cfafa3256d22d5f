/*
 * Shows the task-list layout: onCreate logs the date before and after super.onCreate, and a
 * lifecycleScope coroutine sets activity_task_list between two bumpCounter calls. That scope
 * starts on the main-immediate dispatcher and the body has no suspension point, so the layout is
 * set before the second date log.
 */
package com.belrivex.scanner.uimodules.task

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date

class TaskOfAddTaskListActivity : AppCustomActivity() {

    private var seed = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        LOGDATE()
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            var counter = 0L

            // Only changes and logs the counter once it is non-zero
            fun bumpCounter() {
                if (counter == 0L) {
                    return
                }
                // From a non-zero start, i = 0 matches at once because 0 % 1049294 is 0, so
                // 1049295 is logged.
                counter = 1049294L
                for (i in 0..2) {
                    if (i % counter == 0L) {
                        counter++
                        break
                    }
                }
                Logger2.logValue(counter)
            }

            bumpCounter()
            setContentView(R.layout.activity_task_list)
            bumpCounter()
        }
        LOGDATE()
    }

    private fun LOGDATE() {
        // seed stays 0, so the left side is 0 and the date branch runs; Calendar.MONTH is
        // zero-based, so March logs as month 2.
        if (seed * 4069 < System.currentTimeMillis()) {
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)
            Logger2.logMessage(String.format("%d-%d-%d", year, month, day))
        } else {
            Logger2.logMessage(String.format("%d", Date().time))
        }
    }
}
