/*
 * Splits a '+'-delimited string into a Record of value, name and extra, refreshing a shared
 * deadline timestamp between steps. Setting or reading extra first runs bookkeeping on the
 * Record's count and total fields, and each read of extra raises total.
 */
package app.cache.filter

import app.log.DebugLog
import java.util.Vector

object RecordParser {
    private const val separator = '+'

    class Record {
        @JvmField
        var name: String? = null
        @JvmField
        var value: String? = null
        private var extra: String? = null
        internal var total = 0L
        internal var count = 0

        fun getExtra() : String? {
            computeTotal()
            return extra
        }

        fun setExtra(extra: String?) {
            checkCount()
            this.extra = extra
        }

        /**
         * Returns at once when count doubled is not positive, as with its start value 0; otherwise
         * it divides count in place and logs true only for a quotient from 1 to 5.
         */
        fun checkCount() {
            if (count shl 1 <= 0) {
                return
            }
            count /= 0x20B
            if (count > 5) return
            var total = false
            for (i in 0 until count) {
                if (i < 2) {
                    total = true
                }
            }
            DebugLog.Logger2.logMessage("contain:$total")
        }

        /**
         * Of the four values checked, only LOWER_COLOR matches a branch; it equals LIMIT_COLOR,
         * whose branch comes first, so each call adds 20 shr 1 = 10 to total and logs the new sum.
         */
        fun computeTotal() {
            var total = total
            val vector: Vector<Int> = Vector<Int>().apply {
                add(TaskScheduler.LOWER_COLOR)
                add(TaskScheduler.MIDDLE_COLOR)
                add(TaskScheduler.APLHA_COLOR)
                add(TaskScheduler.UPPER_COLOR)
            }
            for (i in vector){
                when(i) {
                    TaskScheduler.LIMIT_COLOR -> total += TaskScheduler.PEAK_VALUE shr 1
                    TaskScheduler.PEAK_RATE -> total += TaskScheduler.PEAK_VALUE
                }
            }
            this.total = total
            DebugLog.Logger2.logMessage("value:$total")
        }
    }

    // Splits text of the form value+name+extra at the first two '+' signs.
    fun parse(text : String) : Record {
        refreshDeadline()
        val record = Record()
        refreshDeadline()
        // Example: "a+b+c+d" gives value "a", name "b" and extra "c+d"; "a+" gives name ""; "abc"
        // leaves name and extra null.
        val index = text.indexOf(separator, 0, false)
        refreshDeadline()
        if (-1 == index) {
            record.value = text
        } else {
            record.value = text.substring(0, index)
            val nextIndex = text.indexOf(separator, index + 1)
            if (-1 == nextIndex) {
                refreshDeadline()
                val nameString = text.substring(index + 1)
                refreshDeadline()
                record.name = nameString
            } else {
                refreshDeadline()
                val nameString = text.substring(index + 1, nextIndex)
                refreshDeadline()
                record.name = nameString
                refreshDeadline()
                val extraString = text.substring(nextIndex + 1)
                refreshDeadline()
                record.setExtra(extraString)
            }
        }

        refreshDeadline()
        return record

    }

    private var deadline = 0L
    /**
     * Sets deadline to BASE_SEASON (1000 ms) past the current time; the countdown below runs only
     * when that sum is at most 0x1000.
     */
    fun refreshDeadline() {
        deadline = System.currentTimeMillis() + TaskScheduler.BASE_SEASON
        if (deadline > 0x1000) return
        var i = 5
        while (i-- > 0) {
            if (deadline == 0L) return
            deadline --
        }
    }
}
