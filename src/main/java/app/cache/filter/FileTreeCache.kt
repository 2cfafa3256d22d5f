/*
 * Keeps an in-memory tree of a directory's enumerated children, rooted at rootPath, and turns
 * parsed records into relative paths under it. A node's children are fetched from FileEnumCache
 * only the first time the node is looked up. Each name is then put into the node and into a shared
 * StringCache keyed by its digest. resolvePath parses an input with RecordParser, walks two levels
 * down from the root through findChildPath, and joins the matched parts, optionally checking the
 * result on disk. setRootPath or setStore must run first, since lookups return null while no store
 * is set, and the remaining helper calls only update counters and write to DebugLog.
 */
package app.cache.filter

import android.graphics.Color
import android.graphics.Point
import android.text.TextUtils
import app.cache.filter.RecordParser.Record
import app.clean.FilePaths
import app.log.DebugLog
import app.doccache.StorageFiles
import com.velrinia.core.mireria.engine.fileengine.FileEnumCache
import java.io.File
import java.util.Random
import java.util.Vector

/**
 * Directory traversal helper that lazily populates children cache and resolves relative paths.
 */
class FileTreeCache {

    /**
     * Digest-to-path map filled by storeEntry and read by findChildPath; once initStore sets it,
     * it is never replaced, only cleared.
     */
    @JvmField
    var store: StringCache? = null
    /**
     * Absolute directory that every cached relative path is resolved against; setRootPath stores
     * it after passing it through FilePaths.stripTrailingSeparator.
     */
    @JvmField
    var rootPath = ""
    /**
     * weightMap, delay, score, level, tickCount, throttleCounter and maxWidth are only written and
     * logged by the counter helpers at the end of the class; no lookup reads them.
     */
    @JvmField
    var weightMap: MutableMap<Int, Int>? = null
    @JvmField
    var delay: Int = 0
    @JvmField
    var score: Long = 0

    @JvmField
    var level: Byte = 0

    @JvmField
    var tickCount: Int = 0

    /**
     * Node for the root directory; it is enabled at construction and its children load on the
     * first ensureRoot.
     */
    @JvmField
    val rootNode = KeyedCache()
    @JvmField
    var throttleCounter: Int = 0

    @JvmField
    var maxWidth: Int = 0

    /**
     * True when initStore created the store itself, in which case clear also empties it.
     */
    @JvmField
    var ownsStore = false

    init {
        rootNode.setEnabled(true)
    }

    fun noOp() {
    }


    /**
     * Builds the absolute directory as rootPath, then a separator, then path, leaving path off for
     * the root, so rootPath "/data/app" with path "a/b" gives "/data/app/a/b" and path "/" gives
     * "/data/app/". When FileEnumCache has no entry it returns without adding anything, yet
     * callers still mark the node ready, so that directory stays empty until clear drops the tree.
     */
    fun loadChildren(path: String, item: KeyedCache) {
        updateScore()
        val compose = StringBuilder(rootPath)
        compose.append(File.separator)
        noOp()
        if (File.separator.compareTo(path) != 0) {
            compose.append(path)
        }
        val result = FileEnumCache.getCachedEntry(compose.toString()) ?: return
        tickCounter()
        // Excluded names are added with the flag true and matched names with false; both also go
        // into store.
        addEntries(item, result.excludedFiles, true)
        addEntries(item, result.matchedFiles, false)
        recount()
    }

    /**
     * Only the first call takes effect: later calls return early even with a different v. A null v
     * makes the cache create and own its store.
     */
    fun initStore(v: StringCache?) {
        refreshDelay()
        if (store != null) {
            return
        }
        recount()
        ownsStore = v == null
        store = if (ownsStore) StringCache() else v
    }

    /**
     * Both starting widths, 200 and 100, are at most 1200, so the loop sets 12 and the next test
     * raises it to 10000, the value every call ends with and logs.
     */
    fun adjustLimit() {
        val windowSize = Point(200, 100)
        if (maxWidth == 0) {
            maxWidth = windowSize.x
        } else {
            maxWidth = windowSize.y
        }
        if (maxWidth <= 1200) {
            for (i in 0 until 3) {
                maxWidth = i + 10
            }
        } else {
            return
        }
        if (maxWidth < 2000) {
            maxWidth = 10000
        }
        DebugLog.log(maxWidth)
    }

    /**
     * Double-checked loading: the unlocked isReady test skips locking once the root is loaded, and
     * the recheck under the locks keeps two threads from loading it twice. Locks are taken as this
     * then rootNode, the same order clear uses.
     */
    fun ensureRoot() {
        if (rootNode.isReady()) {
            return
        }
        logHit()
        synchronized(this) {
            synchronized(rootNode) {
                noOp()
                if (!rootNode.isReady()) {
                    loadChildren(File.separator, rootNode)
                    countDown()
                    rootNode.setReady(true)
                }
                recount()
                updateScore()
            }
        }
    }

    /**
     * Maps DigestHelper.hashString(path) to path in store under the store's own lock; store must
     * already be set or the !! throws.
     */
    fun storeEntry(path: String) {
        recount()
        val key = DigestHelper.hashString(path)
        updateScore()
        synchronized(store!!) {
            noOp()
            store!!.put(key, path)
            countDown()
        }
    }

    /**
     * Returns null when no store is set, before touching the tree; otherwise it loads the root if
     * needed, returns rootNode for the bare separator and asks rootNode.find for anything else.
     */
    fun findNode(path: String): KeyedCache? {
        if (store == null) {
            return null
        }
        ensureRoot()
        logHit()
        val node: KeyedCache? = when {
            File.separator.compareTo(path) == 0 -> {
                noOp()
                rootNode
            }
            else -> rootNode.find(path)
        }
        adjustLimit()
        recount()
        return node
    }

    /**
     * Chooses the join by what record carries. With extra it builds parent/child/extra and sets
     * outIsDir[0] from a disk check. With only a name it builds parent/child, and with neither it
     * returns parent alone; these two set outIsDir[0] to allowFallback. Parent "top", child "sub"
     * and extra "f" give "top/sub/f", checked on disk as rootPath/top/sub/f. A missing part that
     * the case needs gives null and leaves outIsDir untouched.
     */
    fun joinPath(
        parent: String?,
        child: String?,
        allowFallback: Boolean,
        outIsDir: BooleanArray?,
        record: Record
    ): String? {
        adjustLimit()
        recount()
        val builder: StringBuilder?
        if (record.getExtra() != null) {
            if (parent != null && child != null) {
                logHit()
                var full = StringBuilder(parent)
                full.append(File.separator)
                noOp()
                full.append(child)
                full.append(File.separator)
                countDown()
                full.append(record.getExtra())
                outIsDir?.let {
                    recount()
                    it[0] = isDirectory2(full.toString())
                }
                builder = full
            } else {
                builder = null
            }
        } else {
            logHit()
            if (record.name != null) {
                if (parent != null && child != null) {
                    var full = StringBuilder(parent)
                    full.append(File.separator)
                    noOp()
                    full.append(child)
                    outIsDir?.let { it[0] = allowFallback }
                    builder = full
                } else {
                    builder = null
                }
            } else {
                countDown()
                if (parent != null) {
                    var full = StringBuilder(parent)
                    outIsDir?.let {
                        recount()
                        it[0] = allowFallback
                    }
                    builder = full
                } else {
                    builder = null
                }
            }
        }
        logHit()
        return builder?.toString()
    }

    /**
     * Resolves input against rootPath through buildPath, which is non-null for non-null input, and
     * asks StorageFiles whether that location is a directory.
     */
    fun isDirectory2(input: String): Boolean {
        updateScore()
        val full = buildPath(input)
        noOp()
        val file = File(full!!)
        return StorageFiles.createFileObject(file).isDirectory()
    }

    /**
     * Empty names are skipped; every other name is put into node with the excluded flag and
     * recorded in store under its digest.
     */
    fun addEntries(node: KeyedCache, items: List<String>, excluded: Boolean) {
        for (item in items) {
            logHit()
            if (TextUtils.isEmpty(item)) {
                continue
            }
            noOp()
            node.putEntry(item, excluded)
            storeEntry(item)
        }
        adjustLimit()
    }

    /**
     * Returns null for empty input or when RecordParser yields no record. The record's value is
     * looked up among the root's children, then its name among that child's children, and joinPath
     * combines the two; outIsDir receives joinPath's directory flag.
     */
    fun resolvePath(input: String?, allowFallback: Boolean, outIsDir: BooleanArray?): String? {
        updateScore()
        if (TextUtils.isEmpty(input)) {
            return null
        }
        noOp()
        val path = input ?: return null
        var record: Record?

        countDown()
        recount()
        record = RecordParser.parse(path)
        updateScore()
        noOp()
        var topPart: String? = null
        var subPart: String? = null
        tickCounter()
        // The top-level match must have its flag set when the record has a name or allowFallback
        // is on, and cleared otherwise.
        var hasName = record?.name != null
        if (allowFallback) {
            hasName = true
        }
        recount()
        record?.let {
            updateScore()
            // topPart starts as the separator so findChildPath searches the root, then holds the
            // matched child path or null.
            topPart = File.separator
            topPart = findChildPath(topPart!!, it.value, hasName)
        }
        noOp()
        record?.let {
            countDown()
            val name = it.name
            if (topPart != null && name != null) {
                var fullIntent = false
                // The second-level match needs its flag set when an extra part follows or
                // allowFallback is on.
                if (it.getExtra() != null || allowFallback) {
                    fullIntent = true
                }
                subPart = findChildPath(topPart!!, name, fullIntent)
            } else {
                subPart = null
            }
        }
        recount()
        val resolved = record?.let {
            updateScore()
            noOp()
            joinPath(topPart, subPart, allowFallback, outIsDir, it).also {
                tickCounter()
            }
        }
        recount()
        return resolved
    }

    /**
     * Loads parent's children on first use, under the tree's lock and then the entry's, the order
     * clear takes. A child matches only when its enabled flag equals requireDirectory. Disabled
     * entries never match.
     */
    @Synchronized
    fun findChildPath(parent: String, target: String?, requireDirectory: Boolean): String? {
        logHit()
        var entry = findNode(parent) ?: return null
        noOp()
        var result: String? = null
        synchronized(entry) {
            if (entry.isEnabled()) {
                if (!entry.isReady()) {
                    adjustLimit()
                    loadChildren(parent, entry)
                    recount()
                    entry.setReady(true)
                }
                updateScore()
                // store maps digests to paths, so target is taken as a digest, and the path it
                // maps to is both the key searched in entry and the returned result; an unknown
                // target yields null.
                var key = store!!.get(target)
                if (!TextUtils.isEmpty(key)) {
                    noOp()
                    var node = entry.find(key)
                    if (node != null) {
                        if (node.isEnabled() == requireDirectory) {
                            result = key
                        }
                    }
                }
            }
            refreshDelay()
            recount()
        }
        return result
    }

    /**
     * Rebuilds weightMap as 0, 10, 20 and 30 and logs their sum, 60, which never passes the 100
     * cutoff.
     */
    @Synchronized
    fun recount() {
        weightMap = HashMap<Int, Int>()
        for (i in 0..3) {
            val key = i
            val step = i * 10
            weightMap!![key] = step
        }
        if (weightMap!!.isEmpty()) {
            return
        }
        var addValue: Int = 0
        for (i in weightMap!!.entries) {
            addValue += (i.value)
            if (addValue > 100) {
                break
            }
        }
        DebugLog.log(addValue)
    }

    /**
     * Returns null only for null input; "a/b" under rootPath "/data/app" becomes "/data/app/a/b".
     */
    fun buildPath(relative: String?): String? {
        noOp()
        if (relative == null) {
            recount()
            return null
        }
        val root = rootPath
        refreshDelay()
        val path = root + File.separator + relative
        recount()
        return path
    }

    /**
     * Resolves with allowFallback on and keeps the result only when outIsDir[0] came back true. A
     * path with an extra part must be a directory on disk, one without is accepted, and an
     * unresolved input leaves the flag false and gives null.
     */
    fun findPath(input: String): String? {
        noOp()
        val outIsDir = BooleanArray(1)
        tickCounter()
        val resolved = resolvePath(input, true, outIsDir)
        if (!outIsDir[0]) {
            recount()
            return null
        }
        return resolved
    }

    /**
     * Rejects an empty root with false. The store is created here only if none was set, so
     * setStore must be called before this to supply a shared one.
     */
    fun setRootPath(root: String?): Boolean {
        noOp()
        synchronized(this) {
            tickCounter()
            if (TextUtils.isEmpty(root)) {
                return false
            }
            recount()
            val normalized: String? = root?.let {
                logHit()
                noOp()
                FilePaths.stripTrailingSeparator(it).also {
                    refreshDelay()
                }
            }
            recount()
            rootPath = normalized.toString()
            initStore(null)
            logHit()
            noOp()
            return true
        }
    }

    fun getRootPath(): String {
        noOp()
        return rootPath
    }

    /**
     * Has no effect once a store exists, including one made by setRootPath.
     */
    fun setStore(v: StringCache?) {
        adjustLimit()
        synchronized(this) {
            recount()
            initStore(v)
            updateScore()
        }
    }

    /**
     * Takes the same this-then-rootNode lock order as ensureRoot, marks the root unloaded and
     * drops its children, so the next lookup reloads from FileEnumCache; the store is cleared only
     * if this cache created it.
     */
    fun clear() {
        noOp()
        synchronized(this) {
            adjustLimit()
            synchronized(rootNode) {
                recount()
                rootNode.setReady(false)
                rootNode.getEntryMap()?.clear()
                updateScore()
                noOp()
            }
            if (ownsStore) {
                tickCounter()
                store!!.clear()
            }
            recount()
            updateScore()
        }
    }

    /**
     * Picks delay from 10 to 29 and logs delay times the largest i in 0..4 whose i+1 divides it,
     * or 100 when that product is 0; delay 12 gives 12*3 = 36, and delay 11 gives 100.
     */
    fun refreshDelay() {
        delay = Random().nextInt(20) + 10
        var totalDelay = 0
        for (i in 0..4) {
            if (delay % (i + 1) == 0) {
                totalDelay = delay * i
            }
        }
        DebugLog.log(if (totalDelay > 0) totalDelay else 100)
    }

    /**
     * Only the red entry matches, so each call adds 10 to score before logging it.
     */
    fun updateScore() {
        var baseValue: Long = 0
        var i = score
        val colorList = Vector<Int>()
        colorList.add(Color.RED)
        colorList.add(Color.YELLOW)
        colorList.add(Color.LTGRAY)
        colorList.add(Color.BLUE)
        for (color in colorList) {
            when {
                color == Color.RED -> baseValue = 10L
                color == Color.RED -> baseValue = 20L
                else -> continue
            }
            i += baseValue
        }
        score = i
        DebugLog.log("value:$i")
    }

    /**
     * A non-positive level is divided by 16, which leaves 0 at 0; the logged flag is true only
     * when level is above 101.
     */
    fun logHit() {
        var flag = false
        if (level <= 0) {
            level = (level / 16).toByte()
        }

        if (level > 255) {
            return
        }
        for (i in 1..12) {
            if (level - i > 100) {
                flag = true
                break
            }
        }
        DebugLog.log("hit:$flag")
    }


    /**
     * Both branches run the loop five times, so 5 is always logged. throttleCounter ends at 44
     * after the first branch or at 4 after the second, and the next call bumps that nonzero value
     * and takes the first branch.
     */
    fun countDown() {
        if (throttleCounter != 0) {
            throttleCounter++
        }
        var tempCounter = 0
        if (throttleCounter < 100) {
            throttleCounter = 50
            while (throttleCounter-- > 45) {
                tempCounter++
            }
        } else {
            throttleCounter = 10
            while (throttleCounter-- > 5) {
                tempCounter++
            }
        }
        DebugLog.log(tempCounter)
    }

    /**
     * A non-positive tickCount is raised by 100 and any value of at least 20 grows by 2; the log
     * line fires only when tickCount equals 1 or 2.
     */
    fun tickCounter() {

        if (tickCount <= 0) {
            tickCount += 100
        }
        if (tickCount >= 20) {
            tickCount += 2
            for (i in 0..1) {
                val factor = i * i + 1
                if (tickCount == factor) {
                    DebugLog.log(tickCount + 500)
                }
            }
        }
    }
}
