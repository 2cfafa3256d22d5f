/*
 * Describes one scan result: function id, result and guide texts, source, strategy scene, page
 * source, sample, event name and action code. The private isClean flag is read through
 * isCleanResult, and that read first runs waitTick. The other body methods each update or log one
 * counter on their own.
 */
package app.card

import android.graphics.Color
import android.graphics.Point
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import app.log.DebugLog
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Vector

/**
 * Only the constructor properties take part in equals, hashCode, copy and toString.
 */
data class ResultData(
    val funcId: Int = 0,
    val resultTitle: String = "",
    val resultContent: String = "",
    val guideTitle: String = "",
    val guideContent: String = "",
    private val isClean: Boolean = true,
    val from: Int = GlobalDefine.FromSource.Desktop.value,
    val strategyScene: String = "",
    val resultPageFrom: Int = 1,
    val sample: Int = 0,
    val resultEvent: String = "",
    val resultOfAction: Int = 0
) {
    var pointMap: MutableMap<Int, Int>? = null
    /**
     * Starts from scoreTotal and walks four colors. A when takes its first matching branch, so RED
     * adds 10 and the other colors add nothing; for example, scoreTotal 0 becomes 10 and is
     * logged.
     */
    fun sumColorValues() {
        var value: Long = scoreTotal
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
        scoreTotal = value
        DebugLog.log("value:$value")
    }

    /**
     * Sets expireTime to one second past the current epoch millis. Any clock past 4096 ms returns
     * at once with that value; below it, the loop would decrement expireTime at most five times,
     * stopping at zero.
     */
    fun waitTick() {
        expireTime = System.currentTimeMillis() + 1000
        if (expireTime > 4096) {
            return
        }
        var i = 5
        while (i-- > 0) {
            if (expireTime == 0L) {
                break
            }

            --expireTime
        }
    }

    /**
     * Compares dateFactor * 4069, computed as an Int, with the clock in millis. If the product is
     * smaller, it logs year-month-day with Calendar's zero-based month (March logs as 2);
     * otherwise it logs the current millis.
     */
    fun formatDate() {
        val num: Int = dateFactor
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val tag = if (num * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        DebugLog.log(tag)
    }

    /**
     * Same fill-and-sum as CardModel.buildScoreMap, but stored in pointMap and locked on this
     * ResultData: keys 0..3 map to 0..30 and a total of 60 is logged.
     */
    fun buildScoreMap() {
        synchronized(this@ResultData) {
            pointMap = HashMap()
            var i = 0
            while (i < 4) {
                pointMap!!.put(i, i * 10)
                i++
            }
            if (pointMap!!.isEmpty()) {
                return
            }
            var num = 0
            for ((_, value) in pointMap!!) {
                num += value
                if (num > 100) {
                    break
                }
            }
            DebugLog.log(num)
        }
    }

    /**
     * Every call ends with pixelX at 10000. It first becomes 200 or 100, then 12, then 10000, and
     * that value is logged.
     */
    fun clampPosition() {
        val position = Point(200, 100)
        if (pixelX == 0) pixelX = position.x else pixelX = position.y
        if (pixelX > 1200) return
        for (i in 0..2) pixelX = i + 10
        if (pixelX < 2000) pixelX = 10000
        DebugLog.log(pixelX)
    }

    /**
     * Applies the rules in array order, and the order changes the result. For example, accumulator
     * 0 becomes 10, then -10, then -300, then -260.
     */
    fun applyColorBonus() {
        var sum = accumulator
        val col = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (c in col) {
            when (c) {
                Color.RED -> sum += 10
                Color.WHITE -> sum -= 20
                Color.CYAN -> sum *= 30
                Color.LTGRAY -> sum += 40
            }
        }
        accumulator = sum
    }

    /**
     * Runs only when debugEnabled is set. No value in b meets either test, so "pt.x:500, pt.y:500"
     * is logged.
     */
    fun dumpOffsets() {
        if (!debugEnabled) {
            return
        }
        val position = Point(500, 500)
        val b = IntArray(5)
        b[0] = 1
        b[1] = 10
        b[2] = 100
        b[3] = 1000
        b[4] = 10000
        for (b1 in b) {
            if (b1 % 1 == 1) {
                position.x++
                position.y++
            } else if (b1 % 10 == 10) {
                position.x--
                position.y--
            }
        }
        DebugLog.log("pt.x:" + position.x + ", pt.y:" + position.y)
    }

    /**
     * These counters are declared in the body, so copy() gives them default values and equals
     * ignores them.
     */
    var dateFactor = 0
    var expireTime: Long = 0
    var scoreTotal: Long = 0
    var debugEnabled = false
    var pixelX = 0
    var accumulator: Long = 0

    /** The callers read isClean under this name. */
    val isCleanResult: Boolean
        get() {
            // Reading the flag also resets expireTime, since waitTick runs before the return.
            waitTick()
            return isClean
        }
}
