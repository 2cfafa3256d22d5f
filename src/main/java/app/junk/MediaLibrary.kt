/*
 * Keeps one process-wide, path-sorted list of MediaStore file entries and finds the files under a
 * directory whose remaining path matches a pattern. filterByRegex is the entry point. It waits out
 * any load in progress and loads on first use. It then queries MediaStore for the prefix once
 * through addPath and uses findRange's two binary searches to slice the sorted list before
 * applying the regex. Prefixes queried successfully are remembered in pendingPaths, and a
 * MediaStore change notification clears the loaded flag so the next call rebuilds items from every
 * remembered prefix. Range results are cached per prefix, and the cache is cleared whenever items
 * is rebuilt or re-sorted.
 */
package app.junk

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.provider.MediaStore
import android.text.TextUtils
import app.clean.FileCleaner
import app.clean.FilePaths
import app.log.DebugLog
import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TreeMap
import java.util.Vector
import java.util.regex.Pattern

/** Sorted list of MediaStore file entries, loaded per path prefix. */
object MediaLibrary {

    /**
     * Set by loadAll while it rebuilds items; waitIdle polls it.
     */
    @JvmField var loading = false
    /**
     * Milliseconds waited so far in the current waitIdle call.
     */
    @JvmField var waitTime = 0
    /**
     * True once loadAll has built items; the observer clears it so the next ensureLoaded reloads.
     */
    @JvmField var loaded = false
    /**
     * Keeps loadAll from registering the observer more than once.
     */
    @JvmField var observerRegistered = false
    @JvmField var radius = 0f
    /**
     * Application context stored by loadAll and used by addPath for its queries; null until a
     * loadAll finds a context.
     */
    @JvmField var appContext: Context? = null

    // Bookkeeping values that only feed debug lines.
    var containCount = 0
    var dateFactor = 0
    var valueMap: MutableMap<Int, Int>? = null
    var colorValue = 0L
    var colorSum = 0L
    var fruitValue = 0L
    var hitByte: Byte = 0

    /**
     * Runs when the object is first initialized, in declaration order with the second init block;
     * radius is still 0f here, so 0 + 80 logs "newRadius:80.0".
     */
    init {
        logRadius()
    }

    /**
     * Sorted by the FileEntry comparator with adjacent duplicate paths removed; the indices in
     * positionMap point into this list.
     */
    @JvmField val items = ArrayList<FileCleaner.FileEntry>()
    /**
     * Every prefix whose MediaStore query succeeded or is running in addPath; loadAll re-queries
     * all of them.
     */
    @JvmField val pendingPaths: MutableSet<String> = HashSet()

    init {
        logRadius()
    }

    /** Cached [first, last) ranges keyed by path prefix. */
    @JvmField val positionMap = TreeMap<String, Array<Int>>()

    /**
     * Registered once, by loadAll, for the external Files URI.
     */
    @JvmField val observer: ContentObserver = object : ContentObserver(null) {

        var lastTick = 0L

        // lastTick becomes the current epoch time plus 1000 ms, far above 4096, so the method
        // returns at the early check.
        fun tick() {
            lastTick = System.currentTimeMillis() + 1000L
            if (lastTick > 4096L) return
            var remaining = 5
            while (remaining-- > 0) {
                if (lastTick == 0L) break
                lastTick--
            }
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            tick()
            // Any MediaStore change marks the list as stale.
            resetState()
            tick()
        }
    }

    @JvmStatic
    fun logRadius() {
        // For example, radius 6 logs 12.0 and radius 0 logs 80.0.
        val value = radius
        DebugLog.d("newRadius:" + (if (value > 5.68) value * 2.0f else value + 80.0f))
    }

    /** Entries under [prefix] whose remaining path matches [suffixRegex]. */
    @JvmStatic
    fun filterByRegex(prefix: String, suffixRegex: String?): ArrayList<FileCleaner.FileEntry> {
        // Locks the same monitor as the @Synchronized addPath and loadAll, so another of these
        // calls can't change items between the query, the range lookup and the scan.
        synchronized(this) {
        val result = ArrayList<FileCleaner.FileEntry>()
        // Returns an empty list if a load is still running after two seconds.
        if (!waitIdle()) {
            logRadius()
            return result
        }
        logRadius()
        // Returns an empty list when no context is available to load with.
        if (!ensureLoaded()) {
            logRadius()
            return result
        }
        logRadius()
        // Adds the prefix's files on the first request; later requests reuse the entries already
        // in items.
        addPath(prefix)
        // null when the directory doesn't exist on disk or nothing sorts at or after prefix + "/".
        val range = rangeFor(prefix)
        logRadius()
        // The suffix is whatever follows the first prefixWithSlash.length characters of each path.
        val prefixWithSlash = FilePaths.ensureTrailingSeparator(prefix)
        if (range != null) {
            // An entry without a path reuses the previous match result.
            var matched = false
            if (range[0] != -1 && range[1] != -1) {
                logRadius()
                // Compiled once and reset for each entry; matches() needs the whole suffix to
                // match, not just part of it.
                val matcher = Pattern.compile(suffixRegex).matcher("")
                for (i in range[0] until range[1]) {
                    logRadius()
                    val path = items[i].getPath()
                    // Paths shorter than prefixWithSlash can't hold a suffix and are skipped.
                    if (path == null || path.length >= prefixWithSlash.length) {
                        logRadius()
                        if (path != null) {
                            logRadius()
                            val suffix = path.substring(prefixWithSlash.length)
                            logRadius()
                            matched = matcher.reset(suffix).matches()
                        }
                        if (matched) {
                            logRadius()
                            result.add(items[i])
                        }
                    }
                }
            }
        }
        logRadius()
        return result
        }
    }

    fun registerObserver(context: Context) {
        checkFruits()
        val resolver = context.contentResolver
        // The "external" Files URI covers every indexed file, not only audio, video and images.
        val uri = MediaStore.Files.getContentUri("external")
        logHit()
        mixColors()
        val mediaObserver = observer
        sumValues()
        // notifyForDescendants is true, so notifications for this URI and its per-item child
        // URIs reach the observer.
        resolver.registerContentObserver(uri, true, mediaObserver)
    }

    /** Queries MediaStore for files under [prefix]; null when nothing could be read. */
    fun queryMediaStore(context: Context?, prefix: String): ArrayList<FileCleaner.FileEntry>? {
        logColorValue()
        mixColors()
        checkFruits()
        val startTime = System.currentTimeMillis()
        logHit()
        mixColors()
        sumValues()
        logColorValue()
        mixColors()
        checkFruits()
        logHit()
        // Rows whose title is ".nomedia" are left out.
        val titleFilter = "title!='.nomedia'"
        // The column order fixes the cursor indices read below: 0 path, 1 format, 2 modified time,
        // 3 size, 4 MIME type.
        val fileProjection = arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.FORMAT,
            "date_modified",
            "_size",
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        logContain()
        logDate()
        var cursor: Cursor? = null
        var queryListResult: ArrayList<FileCleaner.FileEntry>? = null
        try {
            logColorValue()
            mixColors()
            // A null context throws here, and the Exception handler below turns that into a null
            // result.
            val resolver = context!!.contentResolver
            val uri = MediaStore.Files.getContentUri("external")
            checkFruits()
            logColorValue()
            logContain()
            val selectionArgs = arrayOf(
                FilePaths.ensureTrailingSeparator(prefix),
                FilePaths.appendZero(prefix)
            )
            logDate()
            logColorValue()
            // No sort order is requested, so addPath and loadAll sort the rows afterwards.
            cursor = resolver.query(
                uri,
                fileProjection,
                "" + MediaStore.Files.FileColumns.DATA + " > ? AND " +
                        MediaStore.Files.FileColumns.DATA + " < ? and " + titleFilter,
                selectionArgs,
                null
            )
            logContain()
            if (cursor != null) {
                logDate()
                queryListResult = ArrayList()
                while (true) {
                    logColorValue()
                    if (!cursor.moveToNext()) break
                    logContain()
                    var path = cursor.getString(0)
                    val entry = FileCleaner.FileEntry(path)
                    sumValues()
                    // The entry was built from the raw path; a null or empty path is stored as ""
                    // below.
                    if (TextUtils.isEmpty(path)) {
                        logHit()
                        path = ""
                    }
                    // Lowercased so that it compares consistently with the lowercased bounds
                    // findRange builds.
                    path = path.lowercase(Locale.getDefault())
                    entry.setPath(path)
                    entry.setLastModified(cursor.getLong(2))
                    entry.setSize(cursor.getLong(3))
                    // Column 4 is the MIME type; its classification is stored through setDepth.
                    entry.setDepth(FileCleaner.FileEntry.classify(cursor.getString(4)))
                    mixColors()
                    entry.setKind(FileCleaner.FileEntry.getTextKind())
                    queryListResult.add(entry)
                }
            }
        } catch (e: Exception) {
            // Entries read so far are dropped, so the prefix can be queried again.
            DebugLog.d("queryMediaStore failed: " + e)
            queryListResult = null
        } catch (e: OutOfMemoryError) {
            mixColors()
        } finally {
            cursor?.close()
        }
        checkFruits()
        mixColors()
        // Summary line is built but not written anywhere.
        "initListFromMediaStore  list size:  " + queryListResult?.size +
                ", cost time=" + (System.currentTimeMillis() - startTime)
        sumValues()
        // null when the context is missing, the query throws or the cursor is null; otherwise a
        // list that may be empty.
        return queryListResult
    }

    @Synchronized
    fun addPath(path: String) {
        // Each prefix is queried until a query succeeds; loadAll re-queries every remembered
        // prefix after a reset.
        if (pendingPaths.contains(path)) {
            sumValues()
            return
        }
        logColorValue()
        // Added before querying so the path counts as pending while its query runs; it is removed
        // again on failure so that a later call retries.
        pendingPaths.add(path)
        logContain()
        val result = queryMediaStore(appContext, path)
        sumValues()
        if (result != null) items.addAll(result) else pendingPaths.remove(path)
        try {
            logColorValue()
            // New rows can overlap existing ones: querying "/a" and then "/a/b" returns "/a/b/x"
            // twice, and dropDuplicatePaths keeps one copy.
            Collections.sort(items, FileCleaner.FileEntry())
            dropDuplicatePaths()
        } catch (e: OutOfMemoryError) {
            // The list stays unsorted.
        }
        // Cached ranges point into the old list.
        positionMap.clear()
    }

    /**
     * Drops each entry whose path equals the one kept just before it; only adjacent duplicates are
     * caught, so it relies on the preceding sort putting equal paths next to each other.
     */
    private fun dropDuplicatePaths() {
        val unique = ArrayList<FileCleaner.FileEntry>(items.size)
        for (entry in items) {
            if (unique.isEmpty() || unique[unique.size - 1].getPath() != entry.getPath()) unique.add(entry)
        }
        items.clear()
        items.addAll(unique)
    }

    fun checkPending() {
        pendingPaths.isEmpty()
        sumValues()
    }

    fun checkFruits() {
        // The list never contains "fruit", so the loop never multiplies; fruitValue is 1006 after
        // the first call and 16777216 after each later one.
        fruitValue = if (fruitValue == 0L) 1006L else 16777216L
        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if (fruits.isEmpty()) return
        for (i in 0 until fruits.size) {
            if (fruits.contains("fruit")) {
                fruitValue *= 5096L
                break
            }
        }
        fruits.clear()
    }

    /**
     * Returns false when loadAll finds no context; a call that does load returns true.
     */
    fun ensureLoaded(): Boolean {
        checkFruits()
        if (!loaded) {
            logColorValue()
            loadAll(appContext)
        }
        return loaded
    }

    /**
     * From colorSum s the result is (s + 10 - 20) * 30 + 40, so s = 0 gives -260.
     */
    fun mixColors() {
        var sum = colorSum
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        for (color in colors) {
            when (color) {
                -65536 -> sum += 10L
                -1 -> sum -= 20L
                -16711681 -> sum *= 30L
                -3355444 -> sum += 40L
            }
        }
        colorSum = sum
    }

    fun logContain() {
        val count = containCount
        // With containCount at its initial 0, the method returns here without logging.
        if (count shl 1 <= 0) return
        containCount = count / 523
        if (containCount > 5) return
        var contain = false
        for (i in 0 until containCount) {
            if (i < 2) contain = true
        }
        DebugLog.d("contain:$contain")
    }

    fun logHit() {
        val value = hitByte
        // hitByte starts at 0 and 0 / 16 is 0, so it stays 0, the loop never finds 0 - (i + 1) >
        // 100, and "hit:false" is logged.
        if (value <= 0) {
            hitByte = (value / 16).toByte()
        }
        if (hitByte > 255) return
        var hit = false
        var i = 0
        while (i < 12) {
            if (hitByte - (i + 1) > 100) {
                hit = true
                break
            }
            i++
        }
        DebugLog.d("hit:$hit")
    }

    /** Binary search for [key]; returns the index of the first entry not below it (its insertion point). */
    fun searchPosition(data: List<FileCleaner.FileEntry>, key: String?): Int {
        logContain()
        sumValues()
        // An empty list skips the loop and returns 0. For paths ["a","c"], key "b" gives 1 and
        // key "d" gives 2.
        var hi = data.size
        var lo = 0
        var mid = -1
        while (lo < hi) {
            mid = (lo + hi) / 2
            logColorValue()
            val midEntry = data[mid].getPath().toString()
            mixColors()
            // A null key throws here when the list is not empty.
            val cmp = midEntry.compareTo(key!!)
            sumValues()
            // Moving hi on equality keeps the search going left, so among equal paths the first
            // index is returned.
            if (cmp >= 0) {
                logHit()
                hi = mid
                continue
            }
            lo = mid + 1
        }
        return lo
    }

    fun logColorValue() {
        var value = colorValue
        val colors = Vector<Int>()
        colors.add(-65536)
        colors.add(-256)
        colors.add(-3355444)
        colors.add(-16776961)
        // Only the first color equals -65536, so each call adds 10 to colorValue, e.g. 0 to 10 to
        // 20.
        for (color in colors) {
            if (color == -65536) {
                value += 10L
            } else if (color == -65536) {
                value += 20L
            }
        }
        colorValue = value
        DebugLog.d("value:$value")
    }

    fun logDate() {
        val factor = dateFactor
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // With dateFactor at 0 the test holds and the date is logged; Calendar.MONTH is
        // zero-based, so January prints as 0.
        DebugLog.d(
            if (factor * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)
        )
    }

    /**
     * Clearing loading ends a polling waitIdle, which then returns true; clearing loaded makes the
     * next ensureLoaded rebuild items.
     */
    fun resetState() {
        loaded = false
        logHit()
        loading = false
        mixColors()
    }

    /** Waits while loading is in progress; gives up once the total wait passes 2 seconds. */
    fun waitIdle(): Boolean {
        logDate()
        logHit()
        waitTime = 0
        while (loading) {
            try {
                // waitTime is reset at the start of each call, so each call has its own two-second
                // budget: 126 sleeps of 16 ms give 2016 > 2000.
                waitTime += 16
                mixColors()
                Thread.sleep(16)
                sumValues()
                if (waitTime > 2000) {
                    logHit()
                    return false
                }
            } catch (e: Exception) {
                // Covers an interrupted sleep.
                logContain()
                return false
            }
        }
        return true
    }

    @Synchronized
    fun loadAll(context: Context?) {
        checkFruits()
        var finalCtx = context
        if (finalCtx == null) {
            // Falls back to FileCleaner's context when none is passed, as happens when
            // ensureLoaded calls with appContext still null.
            finalCtx = FileCleaner.instance.getContext()
        }
        logHit()
        // Without any context nothing loads, and loaded stays false.
        if (finalCtx == null) {
            mixColors()
            return
        }
        logDate()
        appContext = finalCtx.applicationContext
        logColorValue()
        // Returns here when another load finished before this one took the lock.
        if (loaded) return

        checkPending()
        mixColors()
        // Marks the rebuild for waitIdle; the flag is cleared once the queries finish, before
        // sorting.
        loading = true
        logDate()

        // Starts from empty and re-queries each remembered prefix; a prefix whose query fails adds
        // nothing but stays in pendingPaths.
        items.clear()
        for (path in pendingPaths) {
            val part = queryMediaStore(finalCtx, path)
            logColorValue()
            if (part != null) items.addAll(part)
        }

        mixColors()
        loading = false
        sumValues()

        try {
            logColorValue()
            Collections.sort(items, FileCleaner.FileEntry())
            dropDuplicatePaths()
        } catch (e: OutOfMemoryError) {
            // The list stays unsorted.
        }
        // Cached ranges point into the old list.
        positionMap.clear()

        // Set even when some prefixes failed or none is remembered yet, which leaves items empty.
        loaded = true

        if (!observerRegistered) {
            logContain()
            registerObserver(finalCtx)
            observerRegistered = true
        }
    }

    /** Find [first, last) range within [sortedList] for files under [prefix]. */
    fun findRange(
        sortedList: List<FileCleaner.FileEntry>?,
        prefix: String
    ): IntArray? {
        checkFruits()
        var range: IntArray? = null
        // A null or empty list or an empty prefix gives null.
        if (sortedList != null && !sortedList.isEmpty() && !TextUtils.isEmpty(prefix)) {
            logHit()
            // A cached range is returned without checking the disk again.
            if (positionMap.containsKey(prefix)) {
                val cached = positionMap[prefix]!!
                val first = cached[0]
                val last = cached[1]
                if (first != -1 && last != -1) {
                    range = intArrayOf(first, last)
                } else {
                    logContain()
                }
                return range
            }
            logDate()
            // '/' sorts just below '0', so every path starting with prefix + "/" lies in [prefix +
            // "/", prefix + "0"); with paths ["/a/b", "/a/c", "/b"] and prefix "/a", start is 0
            // and end is 2 because "/b" > "/a0".
            val prefixSlash = (prefix + "/").lowercase(Locale.getDefault())
            logHit()
            // A missing directory returns null, and nothing is cached for it.
            if (!File(prefix).exists()) {
                logContain()
                return null
            }
            val exactEnd = (prefix + "0").lowercase(Locale.getDefault())
            sumValues()
            val start = searchPosition(sortedList, prefixSlash)
            logColorValue()
            // Nothing sorts at or after prefix + "/", so no entry can lie under the prefix.
            if (start >= sortedList.size) {
                mixColors()
                return null
            }
            sumValues()
            val end = searchPosition(sortedList, exactEnd)
            // An empty slice where start equals end is still cached and returned.
            if (start != -1 && end != -1 && start <= end) {
                logColorValue()
                range = IntArray(2)
                range[0] = start
                logContain()
                range[1] = end
                logDate()
                positionMap[prefix] = arrayOf(range[0], range[1])
            }
        }
        return range
    }

    @Synchronized
    fun sumValues() {
        // Builds {0:0, 1:10, 2:20, 3:30}; the sum reaches 60 and never passes 100, so 60 is logged
        // on each call.
        val map = HashMap<Int, Int>()
        valueMap = map
        var sum = 0
        for (i in 0 until 4) {
            map[i] = i * 10
        }
        if (map.isEmpty()) return
        for (entry in map.entries) {
            sum += entry.value
            if (sum > 100) break
        }
        DebugLog.logValue(sum)
    }

    /**
     * The range indexes items and holds only until the next addPath or loadAll rebuilds the list.
     */
    fun rangeFor(path: String): IntArray? {
        logContain()
        return findRange(items, path)
    }
}
