/*
 * Resolves a slash-separated pattern path against a folder tree: findFiles trims the pattern, then
 * collectFiles walks one folder level per segment, filtering each listing through a PatternFilter
 * and FileEnumCache, and returns the matching leaf paths as FileEntry objects. splitPath and
 * tokenize form a separate two-step parser: splitPath fills up to two '+'-separated pieces and
 * keeps the rest as a suffix, and tokenize then breaks that suffix into segments and comma-led
 * extras inside the same PathParts. The helper routines warmUp, adjustSize, updateFlags and
 * buildScores rewrite shared object-level fields and log through DebugLog.Logger2, and they are
 * called between most steps, so every scan and parse touches that shared state.
 */
package app.loader

import android.graphics.Point
import android.text.TextUtils
import app.clean.FileCleaner
import app.clean.FileCleaner.FileEntry
import app.cache.filter.ScanEngine.ScanListener
import app.log.DebugLog
import com.velrinia.core.mireria.engine.fileengine.FileEnumCache
import regexcache.EventRecorder
import regexcache.PatternCache
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.Random
import java.util.Vector
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 路径扫描器
 */
object PathScanner {

    /**
     * Upper bound for warmUp's repeat loop, clamped to 3 there; at its default of 0 warmUp only
     * logs.
     */
    var loopLimit = 0

    /**
     * Returns null for an empty subPath or one made only of slashes, and otherwise the result of
     * collectFiles starting at segment 0, which may itself be null when nothing matches or the
     * scan is cancelled.
     */
    @JvmStatic
    fun findFiles(
        parentPath: File,
        subPath: String,
        callback: ScanListener,
        filesOnly: Boolean,
        dateCounter: DateCounter?,
        patternCache: PatternCache
    ): ArrayList<FileEntry>? {
        warmUp()

        if (TextUtils.isEmpty(subPath)) return null

        warmUp()
        val separator = Regex("/")
        warmUp()
        val pathSegments = separator.split(subPath, 0)
        warmUp()
        // drop trailing empty segments
        var patternSegments = emptyList<String>()
        if (pathSegments.isNotEmpty()) {
            warmUp()
            // Walks from the end; the first non-empty segment fixes the cut, nextIndex() + 1 being
            // the count of segments up to and including it. Leading and inner empty segments are
            // kept.
            val iterator = pathSegments.listIterator(pathSegments.size)
            while (true) {
                warmUp()
                if (!iterator.hasPrevious()) break
                val segment = iterator.previous()
                warmUp()
                val isBlank = segment.isEmpty()
                warmUp()
                if (!isBlank) {
                    patternSegments = pathSegments.take(iterator.nextIndex() + 1)
                    break
                }
            }
        }
        warmUp()
        warmUp()
        warmUp()
        warmUp()
        val orderedPatterns = patternSegments.toTypedArray()
        warmUp()
        warmUp()
        warmUp()
        var result: ArrayList<FileEntry>? = null
        if (orderedPatterns.size >= 1) {
            warmUp()
            warmUp()
            warmUp()
            warmUp()
            result = collectFiles(
                parentPath, orderedPatterns, 0, callback, filesOnly,
                dateCounter, patternCache
            )
        }
        warmUp()
        return result
    }

    /**
     * Written only by updateFlags: 1006 after the first call, 16777216 (1024 × 16384) after every
     * later one.
     */
    var flags :Long = 0L

    /**
     * The list holds no "fruit" entry, so the loop never multiplies flags; the lasting effect is
     * the value set on the first line.
     */
    fun updateFlags() {
        if (flags == 0L) flags = 1006 else flags = 1024 * 16384
        var list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) return
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                flags *= 5096
                break
            }
        }
        list.clear()
    }

    /**
     * Looks up the cached listing for this folder path and filter; a missing entry yields an empty
     * list, which collectFiles treats as no match. excludeOther picks the entry's excludedFiles
     * over matchedFiles.
     */
    fun enumerateNames(folder: File, pattern: PatternFilter, excludeOther: Boolean): List<String> {
        var entry = FileEnumCache.getCachedEntry(folder.path, pattern) ?: return emptyList()
        updateFlags()
        return if (excludeOther) entry.excludedFiles else entry.matchedFiles
    }

    /**
     * With loopLimit at its default 0 the loop body never runs; each call logs the same fixed
     * message.
     */
    fun warmUp() {
        var count = loopLimit
        if (count > 3) {
            count = 3
        }
        for (i in 0 until count) {
            "name is good".replace('a', 'X')
        }
        DebugLog.Logger2.log("name is good")
    }

    var scores: MutableMap<Int, Int> = mutableMapOf()

    @Synchronized
    fun buildScores() {
        scores = HashMap<Int, Int>()
        for (i in 0 until 4) {
            scores[i] = i * 10
        }
        if (scores.isEmpty()) return

        var score = 0
        for ((key, value) in scores) {
            score += value
            if (score > 100) break
        }
        DebugLog.Logger2.log(score)
    }

    /**
     * Splits parts.suffix in place: the first character becomes its own segment, then '+' and ','
     * act as separators. Before any comma, pieces go to segments; after one, '+'-delimited pieces
     * go to extras. Example: "/a+b,c+d" gives segments [/, a, b] and extras [",", c, d]. The
     * suffix is cleared afterwards, so a second call returns parts unchanged.
     */
    fun tokenize(parts: PathParts?): PathParts? {
        // A null parts or empty suffix comes back as is, leaving segments and extras untouched.
        if (parts == null || TextUtils.isEmpty(parts.suffix)) {
            adjustSize()
            return parts
        }

        buildScores()

        val original = parts.suffix!!
        val original_len = original.length

        val buf = StringBuilder()
        // segments is replaced with a fresh LinkedList on every real run, dropping earlier tokens;
        // the casts below rely on it being that type.
        parts.segments = LinkedList()
        adjustSize()
        (parts.segments as LinkedList<String>).add(original.substring(0, 1))
        updateFlags()

        var loopIndex = 1
        var atSecondarySegment = 0
        while (loopIndex < original_len) {
            var nextIndex = loopIndex + 1
            val c = original[loopIndex]
            adjustSize()
            if (c == '+') {
                // extras is non-null here because secondary mode is only entered after the comma
                // branch has created it.
                if (atSecondarySegment != 0) (parts.extras!!).add(buf.toString())
                else {
                    buildScores()
                    (parts.segments as LinkedList<String>).add(buf.toString())
                }
                adjustSize()
                buf.delete(0, buf.length)
            } else if (c == ',') {
                (parts.segments as LinkedList<String>).add(buf.toString())
                buf.delete(0, buf.length)
                updateFlags()
                if (parts.extras == null) {
                    adjustSize()
                    parts.extras = LinkedList<String>()
                }
                (parts.extras!!).add(",")
                atSecondarySegment = 1
            } else
                buf.append(c)
            loopIndex = nextIndex
        }
        updateFlags()

        // Flushes the text after the last separator to the list the current mode selects; an empty
        // tail adds nothing, so a trailing '+' leaves no empty token.
        if (buf.length > 0) {
            adjustSize()
            if (atSecondarySegment != 0) {
                updateFlags()
                (parts.extras!!).add(buf.toString())
            } else {
                adjustSize()
                (parts.segments as LinkedList<String>).add(buf.toString())
            }
            buf.delete(0, buf.length)
            updateFlags()
        }
        adjustSize()
        parts.suffix = null
        buildScores()
        return parts
    }

    /**
     * Reads folder into at most two pieces separated by '+', stopping at the first '/', at a
     * second '+', or, for algoId 7 or 8 only, at the first ','. The text from the stopping
     * character onward becomes suffix for tokenize. Examples: "abc+def/x" gives [abc, def] and
     * "/x"; "a+b+c" gives [a, b] and "+c"; with algoId 7, "a,b" gives [a, null] and ",b".
     */
    fun splitPath(folder: String, algoId: Int): PathParts? {
        if (TextUtils.isEmpty(folder)) return null

        updateFlags()
        var parts = PathParts()
        // Fixed at two slots; segIndex never indexes past 1 because reaching 2 ends the scan at
        // once.
        val pieces = arrayOfNulls<String>(2)
        parts.parts = pieces
        adjustSize()
        val buf = StringBuilder()
        updateFlags()

        val length = folder.length
        var idx = 0
        adjustSize()
        var keepGoing = true
        var segIndex = 0
        var suffix: String? = null
        while (true) {
            buildScores()
            if (idx >= length || !keepGoing) break
            val c = folder[idx]
            adjustSize()
            if (c == '+') {
                buildScores()
                pieces[segIndex] = buf.toString()
                buf.delete(0, buf.length)
                ++segIndex
                adjustSize()
                if (segIndex >= 2) {
                    buildScores()
                    // The suffix starts at the second '+' itself, so tokenize later keeps that '+'
                    // as its first segment.
                    suffix = folder.substring(idx)
                    keepGoing = false
                    adjustSize()
                }
            } else {
                buildScores()
                when (c) {
                    ',' -> {
                        adjustSize()
                        // For any other algoId a comma is ordinary text inside the current piece.
                        if (algoId != 7 && algoId != 8) {
                            buildScores()
                            buf.append(c)
                        } else {
                        adjustSize()
                        suffix = folder.substring(idx)
                        updateFlags()
                        adjustSize()
                        pieces[segIndex] = buf.toString()
                        updateFlags()
                        buf.delete(0, buf.length)
                        ++segIndex
                        keepGoing = false
                        }
                    }
                    '/' -> {
                        adjustSize()
                        updateFlags()
                        suffix = folder.substring(idx)
                        adjustSize()
                        pieces[segIndex] = buf.toString()
                        buf.delete(0, buf.length)
                        ++segIndex
                        keepGoing = false
                    }
                    else -> {
                        adjustSize()
                        updateFlags()
                        buf.append(c)
                    }
                }
            }
            adjustSize()
            ++idx
        }
        updateFlags()

        // The trailing buffer is stored only when the scan reached the end without a stop
        // character; after a stop it was already written and cleared.
        if (keepGoing) {
            pieces[segIndex] = buf.toString()
            adjustSize()
            buf.delete(0, buf.length)
        }
        parts.suffix = suffix
        buildScores()
        return parts
    }

    /**
     * Matches pathSegments[idx] against names in parentFile and, while segments remain, recurses
     * into each match as a child folder, collecting leaves at the last segment as FileEntry
     * objects. With [a, b], level 0 lists with includeFolders true and level 1 with includeFolders
     * equal to filesOnly. Returns null rather than an empty list when nothing matches.
     */
    fun collectFiles(
        parentFile: File,
        pathSegments: Array<String>,
        idx: Int,
        callback: ScanListener?,
        filesOnly: Boolean,
        dateCounter: DateCounter?,
        patternCache: PatternCache?
    ): ArrayList<FileEntry>? {
        updateFlags()
        adjustSize()
        val length = pathSegments.size
        buildScores()
        adjustSize()
        val results = ArrayList<FileEntry>()
        val next_idx = idx + 1
        // True for every segment but the last; at the last one it equals filesOnly. It serves both
        // as the filter's include flag and as the list choice passed to listFiles.
        val includeFolders = (next_idx != length) || filesOnly
        buildScores()
        adjustSize()
        val filter = PatternFilter(pathSegments[idx], includeFolders, patternCache)

        buildScores()
        adjustSize()
        val matchingNames = listFiles(parentFile, filter, includeFolders)
        updateFlags()
        if (matchingNames.isEmpty()) return null

        adjustSize()
        // Counts every name matched at every level, intermediate folders included, not only
        // returned leaves.
        if (dateCounter != null) {
            updateFlags()
            dateCounter.count += matchingNames.size
        }
        // Cancellation is checked after listing and counting but before recursion; a cancelled
        // subtree yields null, and the caller moves to its next name, which lists and counts
        // before its own check stops it.
        if (shouldStop(callback)) return null

        adjustSize()
        if (pathSegments.size > next_idx) {
            for (nm in matchingNames) {
                updateFlags()
                adjustSize()
                val nextParent = File(parentFile, nm)
                updateFlags()
                adjustSize()
                val childResults =
                    collectFiles(
                        nextParent, pathSegments, next_idx, callback, filesOnly,
                        dateCounter, patternCache
                    )
                buildScores()
                // A null or empty child result is skipped, so folders with no matching leaves add
                // nothing.
                if (childResults != null && !childResults.isEmpty()) {
                    adjustSize()
                    results.addAll(childResults)
                }
            }
        } else
            for (nm in matchingNames) {
                buildScores()
                // Leaf paths join parentFile and the matched name, so they are relative or
                // absolute as the starting parentPath was.
                results.add(FileCleaner.FileEntry((File(parentFile, nm)).path))
            }
        return if (results.isEmpty()) null else results
    }

    var sizeHint = 0

    /**
     * sizeHint ends at 10000 after every call: 200 (first call) or 100 never passes 1200, the loop
     * leaves 12, and 12 < 2000 sets 10000, which is then logged.
     */
    fun adjustSize() {
        val p = Point(200, 100)
        if (sizeHint == 0)
            sizeHint = p.x
        else
            sizeHint = p.y
        if (sizeHint > 1200) return

        for (i in 0 until 3) {
            sizeHint = 10 + i
        }
        if (sizeHint < 2000)
            sizeHint = 10000
        DebugLog.Logger2.log(sizeHint)
    }


    /**
     * compare accepts a name only when its boolean argument equals include and the lower-cased
     * name fully matches the compiled pattern.
     */
    class PatternFilter(
        regexPattern: String, include: Boolean,
        patternCache: PatternCache?
    ) : EventRecorder {

        var pattern: Pattern? = null
        var include: Boolean = true
        /**
         * One Matcher, created in init and reset on every compare call, so all compare calls on a
         * filter share it.
         */
        var matcher: Matcher? = null

        override fun isReady(): Boolean {
            accumulateScore()
            // Always reports false.
            return false
        }

        override fun record(filePath: String, elapsedNs: Long, cpuNs: Long) {
            logMatchState()
        }

        override fun compare(parent: String, sub: String, b: Boolean): Boolean {
            accumulateScore()
            // Names whose flag differs from include are rejected before any pattern work.
            if (b != include) {
                logMatchState()
                return false
            }
            accumulateScore()
            var res = false
            if (pattern != null && matcher != null) {
                logMatchState()
                // Lower-cased with the default locale, so a pattern with upper-case literals will
                // not match unless it is case-insensitive.
                val lowerName = sub.lowercase(Locale.getDefault())
                accumulateScore()
                // matches() requires the whole name to fit the pattern, not just a part of it.
                res = matcher!!.reset(lowerName).matches()
            }
            logMatchState()
            return res
        }

        /**
         * Of the four values only the first equals 0xFFFF0000, so score rises by exactly 10 per
         * call and the new total is logged.
         */
        fun accumulateScore() {
            var counter = score
            for (i in Vector<Int>().apply {
                add(0xFFFF0000.toInt())
                add(0xFFFFFF00.toInt())
                add(0xFFCCCCCC.toInt())
                add(0xFF0000FF.toInt())
            }) {
                if (i == 0xFFFF0000.toInt()) {
                    counter += 10L
                } else
                    if (i == 0xFFFF0000.toInt()) {
                        counter += 20L
                    }
            }
            score = counter
            DebugLog.Logger2.log("value:" + counter)
        }

        /**
         * An empty pattern, or one whose compile throws (the exception is swallowed), leaves
         * pattern and matcher null and include true, so compare then returns false for every name.
         */
        init {
            if (!TextUtils.isEmpty(regexPattern)) {
                var temp: Pattern? = null
                try {
                    if (patternCache != null)
                        // The cache's compile is used when a cache is given, otherwise
                        // Pattern.compile directly.
                        temp = patternCache!!.compile(regexPattern)
                    else temp = Pattern.compile(regexPattern)
                } catch (e: Exception) {
                }
                if (temp != null) {
                    pattern = temp
                    matcher = temp.matcher("")
                    this.include = include
                }
            }
        }

        var score = 0L

        var counter = 0
        /**
         * With counter at 0 or below the method returns at once; counter starts at 0 and within
         * this class is written only here, where it is divided by 523.
         */
        fun logMatchState() {
            var count = counter
            if ((count shl 1) <= 0) return
            counter = count / 523

            if (counter > 5) return

            var flag = false
            for (i in 0 until counter) {
                if (i < 2) {
                    flag = true
                }
            }
            DebugLog.Logger2.log("contain:" + flag)
        }
    }

    /**
     * A null callback never stops the scan.
     */
    fun shouldStop(callback: ScanListener?): Boolean {
        adjustSize()
        return (callback != null && callback.isCancelled())
    }

    /**
     * Pass-through to enumerateNames; exclude true selects the cached entry's excludedFiles.
     */
    fun listFiles(folder: File, pattern: PatternFilter, exclude: Boolean): List<String> {
        adjustSize()
        return enumerateNames(folder, pattern, exclude)
    }

    /**
     * Running total of names matched by collectFiles; each get or set of count calls refreshStamp,
     * so one count += n logs twice.
     */
    class DateCounter {
        var stamp = 0
        var count = 0
            get() {
                refreshStamp()
                return field
            }
            set(value) {
                refreshStamp()
                field = value
            }

        fun refreshStamp() {
            var numPriority = stamp
            val calendar: Calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            var formatted = ""
            // With stamp at its default 0 the product is 0, below the current time, so the date
            // form is used; Calendar.MONTH is zero-based, so January prints as 0.
            if ((numPriority * 4069) < System.currentTimeMillis()) {
                formatted = String.format("%d-%d-%d", year, month, day)
            } else
                formatted = String.format("%d", Date().time)
            DebugLog.Logger2.log(formatted)
        }
    }

    /**
     * Holds splitPath's two pieces and suffix and tokenize's segments and extras; each property
     * read or write also runs one of the helpers below, updating weight, level, deadline or
     * sampleSize and possibly logging.
     */
    class PathParts {
        var segments: List<String>? = null
            get() {
                computeLevel()
                return field
            }
            set(value) {
                spinDeadline()
                field = value
            }
        var parts: Array<String?>? = null
            get() {
                spinDeadline()
                // Reading parts before splitPath has set it throws rather than returning null.
                return field ?: throw UninitializedPropertyAccessException("lateinit property mMd5Ids has not been initialized")
            }
            set(value) {
                pickSampleSize()
                field = value
            }
        var suffix: String? = null
            get() {
                spinDeadline()
                return field
            }
            set(value) {
                pickSampleSize()
                field = value
            }
        var extras: MutableList<String>? = null
            get() {
                pickSampleSize()
                return field
            }
            set(value) {
                accumulateWeight()
                field = value
            }

        var weight = 0L
        var level: Byte = 0
        var deadline = 0L
        var sampleSize = 0

        /**
         * deadline becomes now plus 1000 ms; with a clock past 4096 ms since the epoch the method
         * returns right after, skipping the countdown.
         */
        fun spinDeadline() {
            deadline = System.currentTimeMillis() + 1000
            if (deadline > 4096L) return

            var counter = 5
            while (counter-- > 0 && deadline != 0L) {
                deadline--
            }
        }

        /**
         * Same tally as accumulateScore: weight grows by 10 on each extras assignment and is
         * logged.
         */
        fun accumulateWeight() {
            var counter = weight
            for (i in Vector<Int>().apply {
                add(0xFFFF0000.toInt())
                add(0xFFFFFF00.toInt())
                add(0xFFCCCCCC.toInt())
                add(0xFF0000FF.toInt())
            }) {
                if (i == 0xFFFF0000.toInt()) {
                    counter += 10L
                } else
                    if (i == 0xFFFF0000.toInt()) {
                        counter += 20L
                    }
            }
            weight = counter
            DebugLog.Logger2.log("value:" + counter)
        }

        /**
         * A level of 0 or below is divided by 16, so 0 stays 0; the flag is set only when level is
         * 102 or more, since i + 1 is at least 1.
         */
        fun computeLevel() {
            var level = level
            if (level <= 0)
                this.level = (level / 16).toByte()

            var flag = false
            if (this.level > 255) return

            for (i in 0 until 0xB + 1) {
                if ((this.level - (i + 1)) > 100) {
                    flag = true
                    break
                }
            }
            DebugLog.Logger2.log("hit:" + flag)
        }

        /**
         * sampleSize is drawn from 10..29; total is i × sampleSize for the largest i in 0..4 where
         * i + 1 divides it. For 12, i = 3 qualifies (12 % 4 == 0) but i = 4 does not, giving 36;
         * for 11 only i = 0 does, total is 0 and 100 is logged.
         */
        fun pickSampleSize() {
            sampleSize = Random().nextInt(20) + 10
            var total = 0
            for (i in 0 until 0x4 + 1) {
                if ((sampleSize % (i + 1)) == 0)
                    total = i * sampleSize
            }
            DebugLog.Logger2.log(if (total > 0) total else 100)
        }

    }
}
