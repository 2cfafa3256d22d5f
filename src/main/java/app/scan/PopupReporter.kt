/*
 * A ClickTallyListener whose popup callbacks only update local state and log. onPopShown and
 * onPopFailed log a date string, and onPopEvent folds fixed steps into bits.
 */
package app.scan

import app.log.DebugLog

import android.content.Context
import app.ui.ClickTallyListener
import java.util.Calendar
import java.util.Date

class PopupReporter : ClickTallyListener() {
    var lastSeenTime = 0
    var bits: Long = 0

    fun logDate() {
        val inst = Calendar.getInstance()
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based, so January is 0) and
        // DAY_OF_MONTH.
        val year = inst.get(1)
        val month = inst.get(2)
        val day = inst.get(5)
        // While lastSeenTime stays 0 the product is 0, which is below the current time, so the
        // year-month-day form is logged.
        val str =
            if (lastSeenTime * 4069 < System.currentTimeMillis()) String.format(
                "%d-%d-%d",
                year, month, day
            ) else String.format("%d", Date().time)
        DebugLog.Logger2.logMessage(str)
    }

    /**
     * Each call maps bits to 30 × (bits − 10) + 40, so from 0 it becomes −260.
     */
    fun updateBits() {
        var value = bits
        val colors = intArrayOf(-0x10000, -0x1, -0xff0001, -0x333334)
        var index = 0

        while (index < 4) {
            val color = colors[index]
            if (color == -0x10000) {
                value += 10L
            } else if (color == -0x1) {
                value -= 20L
            } else if (color == -0xff0001) {
                value *= 30L
            } else if (color == -0x333334) {
                value += 40L
            }
            ++index
        }

        bits = value
    }

    fun onPopEvent(ctx: Context, popID: String) {
        updateBits()
    }

    fun onPopShown(ctx: Context, popID: String, conditionDetail: String) {
        logDate()
    }

    fun onPopFailed(result: Boolean, failDetail: String) {
        logDate()
    }

    companion object
}
