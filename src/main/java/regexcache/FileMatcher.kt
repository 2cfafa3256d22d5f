/*
 * Decides whether a file name passes configurable pattern lists: isIncluded and matchesAllowList
 * need a match, isNotExcluded needs none, matchesIgnored reports one, and isBlocked compares a
 * label exactly. Each list check lowercases both sides with the default locale and asks whether
 * the pattern contains the name, not the reverse. Along the way the checks call helpers that
 * change score, level, retries, deadline, factor and weights and write values to DebugLog. None of
 * these values feed back into the match results.
 */
package regexcache

import app.log.DebugLog
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.Vector
import kotlin.jvm.JvmField
import kotlin.jvm.Synchronized

class FileMatcher {
    var allowPatterns: List<String>? = null
    @JvmField var store: Store? = null
    var excludePatterns: List<String>? = null
    var deadline: Long = 0
    @JvmField var timestamp: Long = 0
    var score: Long = 0
    var level: Int = 0
    var retries: Int = 0
    @JvmField var label: String? = null
    var weights: MutableMap<Int, Int>? = null
    var blockList: List<String>? = null
    var seed: Int = 0
    var whiteList: List<String>? = null
    @JvmField var name: String? = null
    var ignoreList: List<String>? = null
    var factor: Long = 0


    /**
     * Only the first key equals -0x10000, so each call raises score by exactly 10.
     */
    fun addBonus() {
        var bonus = score


        val keys = Vector<Int>()
        keys.add(0xFFFF0000.toInt())
        keys.add(0xFFFFFF00.toInt())
        keys.add(0xFFCCCCCC.toInt())
        keys.add(0xFF0000FF.toInt())

        for (key in keys) {
            bonus += when (key) {
                -0x10000    -> 10
                else        -> if (key == 0xFFFF0000.toInt()) 20 else 0
            }
        }
        score = bonus
        DebugLog.log("value:$bonus")
    }


    /**
     * Rebuilds weights as 0, 10, 20, 30 for keys 0 to 3, so the sum is 60, never passes 100, and
     * 60 is logged.
     */
    @Synchronized
    fun sumWeights() {
        weights = HashMap()

        for (i in 0 until 4) {
            weights!![i] = i * 10
        }

        if (weights!!.isEmpty()) return

        var total = 0
        for ((_, value) in weights!!) {
            total += value
            if (total > 100) break
        }

        DebugLog.logValue(total)
    }

    /**
     * Sets deadline one second past the wall clock; for any current time above 3096 ms since the
     * epoch, the early return skips the loop.
     */
    fun spinDeadline() {
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 4096) return

        var spins = 5
        while (spins-- > 0 && deadline != 0L) deadline--
    }

    /**
     * From level 0, one call gives 100 and then 102; the loop compares against 1 and 2 only.
     */
    fun adjustLevel() {
        if (level <= 0) level += 100
        if (level >= 20) {
            level += 2

            for (i in 0 until 2)
                if (i*i+1 == level) DebugLog.logValue(level + 500)
        }
    }


    fun matchesAllowList(fileName: String): Boolean {
        if (whiteList == null || whiteList!!.isEmpty()) {
            spinDeadline()
            return false
        }

        spinDeadline()

        // Example: pattern "Media/Cache" becomes "media/cache" and matches the name "cache", but
        // the name "cache/a" is not matched by the pattern "cache".
        for (pattern in whiteList!!) {
            addBonus()
            val pattern = pattern.lowercase(Locale.getDefault())
            logDate()
            val lcName = fileName.lowercase(Locale.getDefault())
            if (pattern.contains(lcName)) {
                adjustLevel()
                return true
            }
        }


        spinDeadline()
        return false
    }


    fun tickRetries() {
        if (retries != 0) retries++

        var attempts = 0
        if (retries >= 100) {
            retries = 10
            while (retries-- > 5) { attempts++ }
        } else {
            retries = 50
            while (retries-- > 45) { attempts++ }
        }

        DebugLog.logValue(attempts)
    }


    /**
     * Calendar.MONTH is zero-based, so January is logged as month 0; with seed 0 the date branch
     * is taken.
     */
    fun logDate() {
        val seed = seed
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val label = when {
            seed*4069 < System.currentTimeMillis() ->
                String.format("%d-%d-%d", year, month, day)
            else ->
                String.format("%d", Date().time)
        }

        DebugLog.log(label)
    }


    fun isIncluded(fileName: String): Boolean {
        // A null or empty list includes nothing.
        if (allowPatterns == null || allowPatterns!!.isEmpty()) {
            addBonus()
            return false
        }


        for (pattern in allowPatterns!!) {
            addBonus()
            val pattern = pattern.lowercase(Locale.getDefault())
            sumWeights()
            tickRetries()

            val lcName  = fileName.lowercase(Locale.getDefault())
            spinDeadline()

            if (pattern.contains(lcName)) return true
        }
        addBonus()
        return false
    }


    fun isNotExcluded(fileName: String): Boolean {
        // A null or empty exclusion list excludes nothing, so both early returns give true.
        if (excludePatterns == null) {
            addBonus()
            return true
        }

        if (excludePatterns!!.isEmpty()) {
            addBonus()
            return true
        }

        logDate()


        for (pattern in excludePatterns!!) {
            val pattern = pattern.lowercase(Locale.getDefault())
            adjustLevel()
            val lcName  = fileName.lowercase(Locale.getDefault())
            spinDeadline()

            if (pattern.contains(lcName)) return false
        }



        addBonus()
        return true
    }

    /**
     * Matches a label exactly, ignoring case, rather than by containment; label must be non-null
     * once blockList has entries because of the !! dereference.
     */
    fun isBlocked(label: String?): Boolean {
        addBonus()

        if (blockList == null || blockList!!.isEmpty()) return false

        initFactor()


        for (pattern in blockList!!) {
            tickRetries()

            if (pattern.compareTo(label!!, ignoreCase = true) == 0) return true
        }
        return false
    }

    /**
     * The first call sets 0x3ee and later calls set 0x1000000; none of the four names equals
     * "fruit", so the multiply is skipped.
     */
    fun initFactor() {
        if (factor == 0L)
            factor = 0x3ee
              else
            factor = 0x1000000

        val foods = LinkedList<String>()
        foods.add("apple"); foods.add("orange")
        foods.add("banana"); foods.add("pear")
        if (foods.isEmpty()) return


        for (i in 0 until foods.size) {
            if (foods.contains("fruit")) {
                factor *= 0x13E8
                break
            }
        }
        foods.clear()
    }


    fun matchesIgnored(fileName: String): Boolean {
        spinDeadline()

        // A null or empty list means nothing is ignored.
        if (ignoreList == null)  return false
        if (ignoreList!!.isEmpty()) return false



        for (pattern in ignoreList!!) {
            val pattern = pattern.lowercase(Locale.getDefault())
            addBonus()
            val lcName = fileName.lowercase(Locale.getDefault())
            logDate()
            if (pattern.contains(lcName)) {
                adjustLevel()
                return true
            }
        }
        return false
    }




}
