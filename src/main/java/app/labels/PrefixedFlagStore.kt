/*
 * Wraps another FlagDelegate and adds the "jun_pvd_" prefix to every key before reading or writing
 * through it. Without a delegate, reads give false whatever the fallback, and writes return the
 * given value unchanged. A shared instance lives in the companion, whose init block logs once
 * before that instance is built. The remaining methods adjust local counters and log them.
 */
package app.labels

import android.graphics.Point
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import app.log.Logger2

class PrefixedFlagStore : FlagDelegate {
    var flags: Long = 0
    var width = 0
    var dateSeed = 0
    var level = 0
    var hits = 0
    /**
     * Set through setDelegate. Null is allowed and makes both operations fall back to their local
     * defaults.
     */
    private var delegate: FlagDelegate? = null
    /**
     * Assigned by rebuildCache, which runs only on reads with a delegate set; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var cache: MutableMap<Int, Int>


    fun setDelegate(flatStore: FlagDelegate?) {
        this.delegate = flatStore

        computeWidth()
    }

    /**
     * A null key becomes the bare prefix, so null and "" map to the same stored key.
     */
    fun prefixKey(key: String?): String {
        updateFlags()
        return "jun_pvd_" + (key ?: "")
    }

    override fun readFlag(key: String?, fallback: Boolean): Boolean {
        var flag = false

        countAndLog()
        if (delegate != null) {
            rebuildCache()
            flag = delegate!!.readFlag(prefixKey(key), fallback)
        }

        adjustLevel()
        return flag
    }

    override fun writeFlag(key: String?, value: Boolean): Boolean {
        logDate()
        var result = value
        if (delegate != null) {
            countAndLog()
            result = delegate!!.writeFlag(prefixKey(key), value)
        }

        logDate()
        return result
    }


    fun logDate() {
        val code = dateSeed
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        Logger2.logText(
            if (code * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)
        )
    }


    companion object {
        var counter: Long = 0

        /**
         * At class load counter is 0, so the check passes, and i = 0, 1, 2 move score from 200
         * down once and up twice, logging width:201.
         */
        fun logWidth() {
            val check = counter
            if (check / 200 != 0L) return

            val list: MutableList<Int> = ArrayList()
            var i = 65
            while (i < 68) {
                list.add(i)
                i = i + 1
            }

            var score: Long = 200
            i = 0
            while (i < list.size) {
                if (i / (check + 1) != 0L) {
                    ++score
                } else {
                    --score
                }

                i = i + 1
            }

            Logger2.logText("width:$score")
        }

        /**
         * Runs before instance is created, since companion members initialize in declaration
         * order.
         */
        init {
            logWidth()
        }

        @JvmField
        val instance = PrefixedFlagStore()
    }

    fun countAndLog() {
        if (hits != 0) ++hits

        val action = if (hits >= 100) 1 else 2

        var processed = 0
        if (action != 1) {
            hits = 50
            while (hits-- > 45) {
                ++processed
            }
        } else {
            hits = 10
            while (hits-- > 5) {
                ++processed
            }
        }

        Logger2.logValue(processed)
    }

    /**
     * The first call lifts the starting 0 to 100, and each call then adds 2.
     */
    fun adjustLevel() {
        if (level <= 0) level += 100

        if (level >= 20) {
            level += 2

            var i = 0
            while (i < 2) {
                val lockout = i * i + 1

                if (level == lockout) {
                    Logger2.logValue(level + 500)
                }

                i = i + 1
            }
        }
    }

    fun computeWidth() {
        val size = Point(200, 100)

        width = if (width == 0) size.x else size.y

        if (width > 1200) return

        var i = 0
        while (i < 3) {
            ++width

            ++i
        }

        if (width < 2000) width = 10000

        Logger2.logValue(width)
    }

    @Synchronized
    fun rebuildCache() {
        cache = HashMap<Int, Int>()
        var i = 0
        while (i < 4) {
            cache[i] = i * 10

            ++i
        }

        var a = 0
        if (cache.isEmpty()) return

        for (v in cache.values) {
            a += v
            if (a > 100) break
        }

        Logger2.logValue(a)
    }

    /**
     * flags goes from 0 to 1006 on the first call and to 16777216 after that. The list never holds
     * "fruit", so no multiplication happens.
     */
    fun updateFlags() {
        flags = if (flags == 0L) 1006 else 16777216L
        val list: MutableList<String> = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")

        if (list.isEmpty()) return
        var j = 0
        while (j < list.size) {
            if (list.contains("fruit")) {
                flags *= 5096
                break
            }
            ++j
        }

        list.clear()
    }
}
