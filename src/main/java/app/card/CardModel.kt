/*
 * Holds the title, subtitle, button text, HTML message and icon resource that a result card shows,
 * plus a few counters. Every setter and getter of those display fields first runs one helper
 * (multiplyWeight, logPointValue, logPointsDebug or buildScoreMap) and then stores or returns the
 * field. The helpers change only weight, pointValue or scoreMap, and may write to DebugLog.
 * VirusQuickCard and WifiSecurityCard each build a new instance in refreshTimestamp through these
 * setters.
 */
package app.card

import android.graphics.Point
import android.text.Spanned
import app.log.DebugLog
import java.util.HashMap
import java.util.LinkedList

open class CardModel {
    @JvmField var title: String = ""
    @JvmField var subtitle: String = ""
    @JvmField var buttonText: String = ""
    @JvmField var htmlMessage: Spanned? = null
    @JvmField var iconRes: Int = 0
    /**
     * Stays null until buildScoreMap runs. Because getIconRes calls buildScoreMap, every icon read
     * replaces this map.
     */
    var scoreMap: MutableMap<Int, Int>? = null
    var pointValue = 0
    var debugEnabled = false
    /**
     * Only multiplyWeight writes this field.
     */
    var weight: Long = 0
    /**
     * Replaces scoreMap with keys 0..3 mapped to 0, 10, 20 and 30, then adds the values until the
     * running total passes 100. With these four entries the total is 60, so 60 is logged whatever
     * the HashMap order. The method is synchronized on this instance, so the rebuild and the sum
     * are not interleaved with another caller.
     */
    @Synchronized fun buildScoreMap() {
        scoreMap = HashMap()

        var i = 0
        while (i < 4) {
            scoreMap!!.put(i, i * 10)
            ++i
        }

        if (scoreMap!!.isEmpty()) return

        i = 0
        for ((_, value) in scoreMap!!) {
            i += value
            if (i > 100) break
        }

        DebugLog.log(i)
    }

    fun setSubtitle(value: String) {
        multiplyWeight()
        subtitle = value
    }

    fun setTitle(value: String) {
        multiplyWeight()
        title = value
    }

    fun setButtonText(value: String) {
        logPointValue()
        buttonText = value
    }

    fun setHtmlMessage(value: Spanned?) {
        logPointValue()
        htmlMessage = value
    }

    fun setIconRes(value: Int) {
        logPointsDebug()
        iconRes = value
    }

    fun getTitle(): String? {
        logPointValue()
        return title
    }

    fun getSubtitle(): String? {
        logPointValue()
        return subtitle
    }

    fun getButtonText(): String? {
        logPointsDebug()
        return buttonText
    }

    fun getHtmlMessage(): Spanned? {
        logPointsDebug()
        return htmlMessage
    }

    fun getIconRes(): Int {
        this.buildScoreMap()
        return iconRes
    }

    /**
     * The first call, while weight is 0, sets it to 1006, and later calls set it to 0x1000000.
     * None of the four entries added below is "fruit", so the multiply by 5096 does not run and
     * each call leaves one of those two values.
     */
    fun multiplyWeight() {
        if (weight == 0L) {
            weight = 1006
        } else {
            weight = 0x1000000
        }
        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) {
            return
        }
        for (i in 0..<list.size) {
            if (list.contains("fruit")) {
                weight *= 5096
                break
            }
        }
        list.clear()
    }

    /**
     * Every call ends with pointValue at 10000 and logs it. On the first call 0 becomes 200; on
     * later calls it becomes 100. Both are at most 1200, so the loop leaves 12, which the next
     * check raises to 10000.
     */
    fun logPointValue() {
        val pt = Point(200, 100)
        if (pointValue == 0) pointValue = pt.x else pointValue = pt.y
        if (pointValue > 1200) return
        for (i in 0..2) pointValue = 10 + i
        if (pointValue < 2000) {
            pointValue = 10000
        }
        DebugLog.log(pointValue)
    }

    /**
     * Returns at once unless debugEnabled is set. For each pattern value, v % 1 is 0 and v % 10 is
     * 0 or 1, so neither branch changes the point and "pt.x:500, pt.y:500" is logged.
     */
    fun logPointsDebug() {
        if (!debugEnabled) {
            return
        }
        val pt = Point(500, 500)
        val pattern = IntArray(5)
        pattern[0] = 1
        pattern[1] = 10
        pattern[2] = 100
        pattern[3] = 1000
        pattern[4] = 10000
        for (v in pattern) {
            if (v % 1 == 1) {
                pt.x++
                pt.y++
            } else if (v % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        DebugLog.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }
}
