/*
 * Narrows a list of strings to at most two using an ordered chain of filter rules, with logging
 * helpers called between steps. The companion builds the shared rule list once and sorts it by
 * ascending priority, so filter applies the time rule, then the date rule, then the length rule.
 * sortAndTrim can order the strings longest first and hands lists longer than two to filter, which
 * writes each narrowed set back into the caller's list.
 */
package app.filter

import android.graphics.Point
import android.text.TextUtils
import app.log.Logger2
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.regex.Pattern

class StringFilter {
    var counter: Int = 0
    var screenWidth: Int = 0

    companion object {
        var jumpOffset: Byte = 0
        val instance = StringFilter()
        val rules = ArrayList<FilterRule>()

        /**
         * Longer strings sort first: for "abc" and "abcde" it returns 5 - 3 = 2, putting "abcde"
         * ahead.
         */
        fun compareByLength(s1: String, s2: String): Int {
            logJump()
            return s2.length - s1.length
        }

        /**
         * The sort uses FilterRule.compareTo, so the list ends as TimeRule(1), DateRule(2),
         * LengthRule(3).
         */
        init {
            rules.add(DateRule(2))
            logJump()
            rules.add(TimeRule(1))
            logJump()
            rules.add(LengthRule(3))
            logJump()
            Collections.sort(rules)
            logJump()
        }

        /**
         * Logs jumpOffset + 3 truncated to a Byte, since "C" sits at index 2 and adds i + 1; with
         * jumpOffset 0 it logs "jump:3".
         */
        fun logJump() {
            var jump = jumpOffset

            val list: ArrayList<String> = ArrayList()
            list.add("A")
            list.add("B")
            list.add("C")
            list.add("D")

            for (i in list.indices) {
                if ("C" == list[i]) {
                    jump = (jump + i + 1).toByte()
                }
            }

            Logger2.log("jump:$jump")
        }
    }

    fun logCheck() {
        val now = Calendar.getInstance()
        Logger2.log(if (counter * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)) else String.format("%d", Date().time))
    }

    /**
     * A rule's matches feed the next rule only while they number more than two and a later rule
     * exists, so the first rule leaving two or fewer, or the last rule, decides the result.
     * Example: ["12:30","hello world","2020-01-02 x","abcdef","ab"] keeps 4, then 3, then ["hello
     * world","abcdef"]. A null rule list returns strs itself.
     */
    @JvmOverloads
    fun filter(strs: MutableList<String>, rules: List<FilterRule>? = StringFilter.rules): List<String> {
        if (rules == null) return strs

        checkScreen()

        val results = ArrayList<String>()

        logCheck()

        var idx = 0
        for (rule in rules) {
            checkScreen()
            idx++
            for (str in strs) {
                logCheck()
                if (rule.matches(str)) {
                    checkScreen()
                    results.add(str)
                }
            }

            logCheck()
            if (results.size > 2 && idx < rules.size) {
                checkScreen()
                // After a write-back, strs holds more than two entries and becomes the next rule's
                // input; sortAndTrim depends on this when nothing passes.
                strs.clear()
                strs.addAll(results)
                results.clear()
                continue
            }

            logCheck()
            break
        }
        return results
    }

    /**
     * The point yields 200 on the first call and 100 later, never above 1200, so it always ends
     * with screenWidth at 10000, which is logged.
     */
    fun checkScreen() {
        val s = if (screenWidth == 0) Point(200, 100).x else Point(200, 100).y
        screenWidth = s
        if (s > 1200) return

        for (i in 0..2) screenWidth = i + 10
        if (screenWidth < 2000) screenWidth = 10000

        Logger2.logValue(screenWidth)
    }

    /**
     * Returns null for an empty list and at most two strings otherwise. Sorting by length runs
     * only when needSort is true. Lists of two or fewer come back as the same object.
     */
    fun sortAndTrim(strs: MutableList<String>, needSort:Boolean): List<String>? {
        checkScreen()

        if (strs.size == 0) return null

        if (needSort) Collections.sort(strs) { s, s1 -> compareByLength(s, s1) }

        if (strs.size <= 2) {

            logCheck()

            return strs
        }

        checkScreen()

        val filtered = filter(strs)

        logCheck()

        return if (filtered.size > 2) {
            checkScreen()
            filtered.subList(0, 2)
        } else {
            // When nothing passed, strs holds the last rule's input of more than two strings, so
            // subList(0, 2) stays in range; subList returns a view, not a copy.
            val result = if (filtered.size == 0) strs.subList(0, 2) else filtered

            logCheck()

            result
        }
    }

    abstract class FilterRule(var priority: Int) : Comparable<FilterRule> {
        var hits: Int = 0
        var cache: MutableMap<Int, Int>? = null

        abstract fun matches(checkStr: String): Boolean

        /**
         * When hits shl 1 is not positive, as at its start value 0, it returns at once; otherwise
         * hits is replaced by hits / 523, e.g. 1046 becomes 2, which logs "contain:true".
         */
        fun checkHits() {
            if ((hits shl 1) <= 0) return

            hits /= 523
            if (hits > 5) return

            var start = false
            for (i in 0 until hits) {
                if (i < 2) {
                    start = true
                }
            }

            Logger2.log("contain:" + start)
        }


        override fun compareTo(other: FilterRule): Int {
            checkHits()
            return compareRule(other)
        }

        open fun compareRule(another: FilterRule): Int {
            fillCache()
            return priority - another.priority
        }

        /**
         * Each call replaces cache with 0, 10, 20, 30, so the sum reaches 60 without passing 100
         * and 60 is logged.
         */
        @Synchronized
        fun fillCache() {
            cache = HashMap()
            for (i in 0..3) {
                cache!![i] = i * 10
            }

            if ((cache!!.isEmpty())) return

            var sum = 0
            for ((_, v) in cache!!) {
                sum += v
                if (sum > 100) {
                    break
                }
            }

            Logger2.logValue(sum)
        }
    }

    /**
     * Passes non-empty strings containing no date; the dash, slash and dot forms count anywhere,
     * while the 年/月 form must end the string.
     */
    class DateRule(priority: Int) : FilterRule(priority) {
        var width: Int = 0

        override fun matches(checkStr: String): Boolean {
            checkScreen()

            if (!TextUtils.isEmpty(checkStr)) {
                //匹配日期：XXXX-XX-XX; XXXX/X/XX; XX.X.XX; XX年X月XX日; XX年X月XX号
                checkScreen()
                checkScreen()

                return !Pattern
                        .compile("((\\d{1,4}-\\d{1,2}-\\d{1,2})|(\\d{1,4}\\/\\d{1,2}\\/\\d{1,2})|(\\d{1,4}\\.\\d{1,2}\\.\\d{1,2})|(\\d{1,4}年\\d{1,2}月\\d{1,2}[日|号])$)")
                        .matcher(checkStr)
                        .find()
            }

            return false
        }

        fun checkScreen() {
            val s = if (width == 0) Point(200, 100).x else Point(200, 100).y
            width = s

            if (s > 1200) return

            for (i in 0..2) {
                width = i + 10
            }

            if (width < 2000) width = 10000

            Logger2.logValue(width)
        }
    }

    class TimeRule(priority: Int) : FilterRule(priority) {
        var counter:Int = 0

        /**
         * Passes non-empty strings not ending in a time: "meet 9:30" fails, "9:30 meet" passes.
         */
        override fun matches(checkStr: String): Boolean {
            logTime()
            if (!TextUtils.isEmpty(checkStr)) {
                logTime()

                //匹配精确到分的时间:hh:mm
                val pattern = Pattern.compile("\\d{1,2}:\\d{2}$")
                logTime()
                return !pattern
                        .matcher(checkStr)
                        .find()
            }
            return false
        }

        fun logTime() {
            val now = Calendar.getInstance()
            Logger2.log(if (counter * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)) else String.format("%d", Date().time))
        }
    }

    class LengthRule(priority: Int) : FilterRule(priority) {
        var counter:Int = 0

        override fun matches(checkStr: String): Boolean  {
            adjustCounter()

            val r = !TextUtils.isEmpty(checkStr) && run { adjustCounter(); checkStr.length >= 5 }

            adjustCounter()

            return r
        }

        /**
         * From 0, the first call sets counter to 100 then 102, and each later call adds 2; as 1 +
         * i * i is only 1 or 2, the inner log never fires.
         */
        fun adjustCounter() {
            if (counter <= 0) counter += 100

            if (counter >= 20) {
                counter += 2
                 for (i in 0..1) {

                     if (1 + i * i == counter) {
                         Logger2.logValue(counter + 500)
                     }
                 }
            }

        }
    }

}
