/*
 * Adds a fixed amount to the process-wide `total` and logs it. Each `invoke` runs the tally twice,
 * so every call raises `total` by 20. Callers pass nothing meaningful, because the argument is
 * ignored.
 */
package com.belrivex.scanner.uimodules.dialog

import android.graphics.Color
import app.log.DebugLog
import java.util.Vector

object ColorTally : Function1<Void?, Unit> {

    var total: Long = 0

    override fun invoke(p1: Void?) {
        calcTotal()
        calcTotal()
    }

    /**
     * Of the four colors added, only the RED entry matches a branch, so each pass adds 10 to
     * `total` before logging it.
     */
    private fun calcTotal() {
        val labels = Vector<Int>()
        labels.add(Color.RED)
        labels.add(Color.YELLOW)
        labels.add(Color.LTGRAY)
        labels.add(Color.BLUE)
        for (label in labels) {
            when (label) {
                Color.RED -> {
                    total += 10
                }
                Color.RED -> {
                    total += 20
                }
            }
        }
        DebugLog.log("value:${total}")
    }
}
