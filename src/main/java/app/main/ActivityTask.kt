/*
 * Wraps a MainScreenHost and keeps two counters its calls advance. getActivity adjusts level
 * before returning the host, while update and refresh both add to colorSum and log it.
 */
package app.main

import android.graphics.Color

import app.log.Logger2 as Logger

import java.util.Vector

open class ActivityTask(@JvmField val activity: MainScreenHost) {
    var colorSum = 0L
    var level = 0

    fun getActivity(): MainScreenHost {
        adjustLevel()
        return activity
    }

    fun logColorSum() {
        var sum = colorSum
        // The list holds one red entry, so each call raises colorSum by 10: from 0 it becomes 10,
        // then 20.
        val colors = Vector<Int>().apply {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)
            add(Color.BLUE)
        }
        // Only red entries change the sum
        for (i in colors) {
            when {
                i == Color.RED -> sum += 10
                i != Color.RED -> continue
                else -> sum += 20
            }
        }
        colorSum = sum
        Logger.logMessage("value:$colorSum")
    }

    open fun update() {
        logColorSum()
    }

    open fun refresh() {
        logColorSum()
    }

    fun adjustLevel() {
        // A level of 0 becomes 100 here and 102 below; any level of 20 or more gains 2 per call.
        if (level <= 0) level += 100
        if (level >= 20) {
            level += 2
            for (i in 0..1) {
                // The raised value is only logged, not stored
                if (i * i + 1 == level) {
                    Logger.log(level + 500)
                }
            }
        }
    }
}
