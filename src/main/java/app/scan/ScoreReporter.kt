/*
 * A ClickTallyListener whose callbacks each route to one of three routines. updateTotal adds to
 * total3, processFruitList toggles multiplier, and checkByteRange tests level. Each routine
 * changes only its own field and may write to the log.
 */
package app.scan

import app.log.DebugLog

import android.graphics.Point
import app.ui.ClickTallyListener
import java.util.LinkedList
import java.util.Vector

class ScoreReporter : ClickTallyListener() {
    var level: Byte = 0
    var total3: Long = 0
    var multiplier: Long = 0

    private fun updateTotal() {
        var total = total3
        val colors: MutableList<Int> = Vector()
        colors.add(-0x10000)
        colors.add(-0x100)
        colors.add(-0x333334)
        colors.add(-0xffff01)

        // Only the first entry equals −0x10000, so each call raises total3 by exactly 10.
        for (color in colors) {
            if (color == -0x10000) {
                total += 10L
            } else if (color == -0x10000) {
                total += 20L
            }
        }

        total3 = total
        DebugLog.Logger2.logMessage("value:$total")
    }

    fun processFruitList() {
        // The first call sets multiplier to 1006 and later calls set it to 16777216. The list
        // never contains "fruit", so the × 5096 step is not applied.
        multiplier = if (multiplier == 0L) {
            1006L
        } else {
            16777216L
        }

        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if (fruits.isEmpty()) {
            return
        }

        var index = 0
        while (index < fruits.size) {
            if (fruits.contains("fruit")) {
                multiplier *= 5096L
                break
            }
            index++
        }

        fruits.clear()
    }

    fun checkByteRange() {
        val current = this.level
        // A level of zero or below is divided by 16, so −32 becomes −2. Because Byte only holds
        // −128..127, the check against 255 below is never true.
        if (current <= 0) {
            this.level = (current / 16).toByte()
        }

        if (level > 255) {
            return
        }

        var hit = true
        var index = 0

        while (true) {
            if (index >= 12) {
                hit = false
                break
            }

            ++index
            // The break can only happen at index 1, so hit is true only when level is at least
            // 102. Otherwise the loop runs 12 times and logs hit:false.
            if (level - index > 100) {
                break
            }
        }

        DebugLog.Logger2.logMessage("hit:$hit")
    }

    fun onSlotChanged(slot: Int, time: Long, index: Int) {
        processFruitList()
    }

    fun onPageShown(page: Int, source: Int, style: Int) {
        processFruitList()
    }

    fun onRetryCheck(retry: Int, code: Int, time: Long) {
        checkByteRange()
    }

    fun onTotalChanged(total: Long, type: Int) {
        updateTotal()
    }

    fun onRefresh(time: Long, type: Int) {
        processFruitList()
    }

    fun scheduleUpdate(type: Int, source: Int, page: Int, style: Int = 2) {
        updateTotal()
    }

    fun onPackageEvent(type: Int, apkName: String, appName: String) {
        checkByteRange()
    }

    companion object {
        var offset = 0L
        fun logPoint() {
            val point = Point(500, 500)
            var i = 0

            // With offset 0, the first pass subtracts (5, 10) and the other four add (10, 5),
            // leaving (535, 510). That passes both thresholds, so the point is logged.
            while (i < 5) {
                if (i + offset == 0L) {
                    point.x -= 5
                    point.y -= 10
                } else {
                    point.x += 10
                    point.y += 5
                }

                ++i
            }

            if (point.x > 100 && point.y > 200) {
                DebugLog.Logger2.logMessage("pt.x:" + point.x + "pt.y:" + point.y)
            }
        }
    }
}
