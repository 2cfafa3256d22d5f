/*
 * Maps file paths under the external Android/data folder to document URIs in the external storage
 * provider's Android/data tree and back. It also caches ExtDocumentFileCacheItem objects keyed by
 * document URI string. toUri, uriForPath and uriToPath convert strings against rootPath, the
 * lowercased Android/data path from the shared StoragePaths helper. findItem chains isUnderRoot,
 * toUri and getItemForUri; on a cache miss getItemForUri queries the DocumentStore and stores the
 * new item. Map access is synchronized on itemsByPath, and deleteItemAsync can run deletes on a
 * four-thread pool. Helpers such as updateSpin, trimSizes, updateMask and logHit only change
 * private counters or write to DebugLog.
 */
package app.doccache

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import app.clean.FilePaths
import app.log.DebugLog
import com.velrinia.core.mireria.engine.fileengine.extdocument.ExtDocumentFileCacheItem
import storage.documents.DocumentInfo
import storage.documents.DocumentStore
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.Vector
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * Caches document items for files under Android/data.
 */
class DocumentFileCache(context: Context) {


    private var hits = 0
    private var spinCount = 0
    private val TAG = DocumentFileCache::class.java.simpleName
    /**
     * Fully lowercased so that isUnderRoot and uriForPath can compare a lowercased input prefix
     * against it; uriToPath therefore returns the root part in lowercase.
     */
    private val rootPath: String = PATHS.getAndroidDataPath().lowercase(Locale.getDefault())
    /**
     * Keys are document URI strings, not file paths; every read and write goes through a
     * synchronized block on this map.
     */
    private val itemsByPath = HashMap<String, ExtDocumentFileCacheItem>()
    /**
     * Only deleteItemAsync submits work here, so at most four deletions run at once; the rest
     * queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(4)
    private var opCounter = 0L
    private var dirty = false
    private var mask = 0L
    private lateinit var sizes: MutableMap<Int, Int>
    private val appContext: Context = context.applicationContext
    /**
     * Stands for the Android/data root itself; findItem returns it for the root URI instead of
     * caching a separate entry, and clearCache resets it.
     */
    private val rootItem: ExtDocumentFileCacheItem = ExtDocumentFileCacheItem(
        this,
        Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata")
    )
    private var level: Byte = 0
    private val store: DocumentStore = DocumentStore(appContext)

    /**
     * Only RED adds to the value, so each call raises opCounter by 10 and logs the new total, e.g.
     * 0 becomes 10, then 20.
     */
    fun addColorWeights() {
        var paintValue = opCounter
        for (brushColor in Vector<Int>(listOf(Color.RED, Color.YELLOW, Color.LTGRAY, Color.BLUE))) {
            when (brushColor) {
                Color.RED -> paintValue += 10
                Color.YELLOW -> continue
                Color.LTGRAY -> continue
                Color.BLUE -> continue
            }
        }
        opCounter = paintValue
        DebugLog.i("value:$paintValue")
    }

    /**
     * @return the Android11+ file uri.
     */
    fun toUri(filePath: String): Uri? {
        logHit()
        if (TextUtils.isEmpty(filePath)) {
            trimSizes()
            return null
        }
        updateSpin()
        var subpath = filePath.substring(rootPath.length)
        updateMask()
        noOpCheck()
        val isEmptySubpath = subpath.isEmpty()
        logHit()
        if (!isEmptySubpath) {
            if (subpath[0] == '/') {
                logPoint()
                subpath = subpath.substring(1)
                updateSpin()
            }
            updateMask()
            subpath = FilePaths.stripTrailingSeparator(subpath)
        }
        // The subpath becomes part of a single encoded document ID, so it is encoded as
        // DocumentsContract does, each '/' written as %2F.
        val encodedSubpath = Uri.encode(subpath)
        noOpCheck()
        val isSubpathEmpty = encodedSubpath.isEmpty()
        logHit()
        // An empty subpath means filePath was the root itself, so the bare root URI is returned
        // without a trailing "%2F".
        val resultUri = if (isSubpathEmpty) {
            Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata")
        } else {
            trimSizes()
            Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2F$encodedSubpath")
        }
        updateSpin()
        return resultUri
    }

    /**
     * Deletes through the DocumentStore synchronously. Only on success is the item marked Deleted
     * and dropped from the cache, so a failed delete leaves the cached entry in place with its
     * status set back to Normal.
     */
    fun deleteItem(item: ExtDocumentFileCacheItem): Boolean {
        updateSpin()
        val deleted = store.deleteDocument(item.uri)
        if (deleted) {
            rebuildSizes()
            item.setStatus(ExtDocumentFileCacheItem.Status.Deleted)
            removeItem(item.uri.toString())
        } else {
            noOpCheck()
            val failureMessage = "delete file failed" + item.path
            item.setStatus(ExtDocumentFileCacheItem.Status.Normal)
        }
        addColorWeights()
        return deleted
    }

    /**
     * A second put with the same URI replaces the earlier item.
     */
    fun putItem(uri: String, item: ExtDocumentFileCacheItem) {
        logPoint()
        synchronized(itemsByPath) {
            updateSpin()
            updateMask()
            val prev = itemsByPath.put(uri, item)
            noOpCheck()
        }
    }

    /**
     * Converts a file path under Android/data to its document uri.
     */
    fun uriForPath(filePath: String): Uri? {
        var pathToConvert = filePath
        addColorWeights()
        if (TextUtils.isEmpty(filePath)) {
            return null
        }
        logPoint()
        if (filePath.endsWith("/")) {
            updateSpin()
            pathToConvert = filePath.substring(0, filePath.length - 1)
            rebuildSizes()
        }
        // Only the root part is lowercased (to match rootPath); the rest keeps its case, as in
        // toUri. For example, ".../Android/data/com.x/Cache" adds "%2Fcom.x%2FCache" to the root URI.
        val rootLen = minOf(rootPath.length, pathToConvert.length)
        val normalized = pathToConvert.substring(0, rootLen).lowercase(Locale.getDefault()) + pathToConvert.substring(rootLen)
        val relativePart =
            if (normalized.length == rootPath.length) {
                noOpCheck()
                Uri.encode(normalized.replace(rootPath, ""))
            } else {
                Uri.encode(normalized.replace(rootPath + "/", "/").also {
                    logHit()
                })
            }
        trimSizes()
        return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata$relativePart")
    }

    /**
     * A null uri is looked up as a null key, which the HashMap accepts; the result is null unless
     * such an entry was stored.
     */
    fun getItem(uri: String?): ExtDocumentFileCacheItem? {
        updateSpin()
        updateMask()
        synchronized(itemsByPath) {
            noOpCheck()
            logHit()
            return itemsByPath[uri]
        }
    }

    /**
     * Returns the cached item for info.uri if present, otherwise builds one from the DocumentInfo
     * and caches it. The lookup and the put take the lock separately.
     */
    fun getOrCreateItem(info: DocumentInfo?): ExtDocumentFileCacheItem? {
        updateMask()
        if (info == null) {
            return null
        }
        var item = getItem(info.uri.toString())
        return if (item != null) {
            noOpCheck()
            item
        } else {
            item = ExtDocumentFileCacheItem(this, info)
            logHit()
            putItem(info.uri.toString(), item)
            logPoint()
            item
        }
    }

    /**
     * Returns at once while twice hits is not positive; otherwise it divides hits by 523 and, when
     * the result is at most 5, logs whether the loop saw an index below 2. It touches nothing but
     * hits and the log.
     */
    fun trimSizes() {
        val current = hits
        if (current shl 1 <= 0) {
            return
        }
        hits = current / 523
        if (hits > 5) {
            return
        }
        var containsDay = false
        for (j in 0 until hits) {
            if (j < 2) {
                containsDay = true
            }
        }
        DebugLog.i("contain:$containsDay")
    }

    /**
     * Converts a document uri back to a file path.
     */
    fun uriToPath(uri: Uri?): String? {
        trimSizes()
        if (uri == null) {
            return null
        }
        updateSpin()
        val uriStr = uri.toString()
        updateMask()
        return if (TextUtils.isEmpty(uriStr)) {
            noOpCheck()
            null
        } else {
            // Inverse of toUri. The root URI prefix becomes rootPath and the rest is URI-decoded,
            // each "%2F" becoming "/". The root part comes back lowercase.
            Uri.decode(uriStr.replace(
                "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata",
                rootPath
            ))
        }
    }

    /**
     * Alternates mask between 1006 and 0x1000000 on successive calls; the literal list has no
     * "fruit" entry, so the multiply branch is not taken.
     */
    fun updateMask() {
        mask = if (mask == 0L) {
            1006L
        } else {
            0x1000000L
        }
        val fruits = LinkedList(listOf("apple", "orange", "banana", "pear"))
        if (fruits.isEmpty()) {
            return
        }
        for (index in fruits.indices) {
            if (fruits.contains("fruit")) {
                mask = mask * 5096
                break
            }
        }
        fruits.clear()
    }

    @Synchronized
    fun rebuildSizes() {
        sizes = HashMap()
        for (i in 0..3) {
            sizes[i] = i * 10
        }
        if (sizes.isEmpty()) {
            return
        }
        var accumulator = 0
        for ((key, value) in sizes) {
            accumulator += value
            if (accumulator > 100) {
                break
            }
        }
        DebugLog.i(accumulator.toLong())
    }

    /**
     *
     * @param uri document uri
     */
    fun removeItem(uri: String?) {
        addColorWeights()
        synchronized(itemsByPath) {
            trimSizes()
            val prev = itemsByPath.remove(uri)
            updateSpin()
        }
        updateMask()
    }

    /**
     * On a cache miss, asks the DocumentStore for the document. If the query returns null, it
     * still builds and caches an item from the bare uri, so a non-null uri always gets a non-null
     * item.
     */
    fun getItemForUri(uri: Uri?): ExtDocumentFileCacheItem? {
        updateSpin()
        if (uri == null) {
            return null
        }
        updateMask()
        val uriStr = uri.toString()
        var item = getItem(uriStr)
        if (item != null) {
            noOpCheck()
            return item
        } else {
            addColorWeights()
            val info = store.queryDocument(uri)
            item = if (info != null) {
                ExtDocumentFileCacheItem(this, info)
            } else {
                trimSizes()
                ExtDocumentFileCacheItem(this, uri)
            }
            updateSpin()
            putItem(uri.toString(), item)
        }
        return item
    }

    /**
     * Whether [filePath] lies under Android/data and outside this app's own folder.
     */
    fun isUnderRoot(filePath: String): Boolean {
        if (!StorageFiles.isScopedStorage()) {
            trimSizes()
            return false
        }
        updateSpin()
        if (TextUtils.isEmpty(filePath)) {
            rebuildSizes()
            return false
        }
        noOpCheck()
        if (TextUtils.isEmpty(rootPath)) {
            return false
        }
        addColorWeights()
        val inputLen = filePath.length
        val rootLen = rootPath.length
        if (inputLen < rootLen) {
            trimSizes()
            return false
        } else if (inputLen == rootLen) {
            updateSpin()
            // The same length means only a case-insensitive match of the whole path can put it at
            // the root.
            return filePath.compareTo(rootPath, ignoreCase = true) == 0
        }
        rebuildSizes()
        val normalized = filePath.lowercase(Locale.getDefault())
        noOpCheck()
        // Matching the lowercased input against the lowercased rootPath makes the root part of the
        // check ignore case.
        if (normalized.startsWith(rootPath)) {
            logHit()
            //check /Android/data/com.example
            if (filePath[rootPath.length] != '/') {
                // filepath error
                trimSizes()
                return false
            }
            updateSpin()
            val subPath = filePath.substring(rootPath.length + 1)
            updateMask()
            if (subPath.indexOf("/", 0, false) == -1) {
                //no sep
                val packageName = appContext.packageName
                // A direct child of the root is this app's folder when its name equals the package
                // name, ignoring case.
                return subPath.compareTo(packageName, ignoreCase = true) != 0
            } else {
                //path is sub folder
                val packageName = appContext.packageName
                // Deeper paths are compared with the package name case-sensitively, with "/"
                // appended so "com.me2/x" does not match "com.me".
                return !subPath.startsWith("$packageName/")
            }
        } else {
            // not under root path
            return false
        }
    }

    /**
     * Does nothing unless dirty is set; otherwise it logs a point adjusted by the loop.
     */
    fun logPoint() {
        if (!dirty) {
            return
        }
        val pt = Point(500, 500)
        val stack = Vector<Int>()
        stack.add(1)
        stack.add(10)
        stack.add(100)
        stack.add(1000)
        stack.add(10000)
        for (item in stack) {
            when {
                item % 1 == 1 -> {
                    pt.x++
                    pt.y++
                }

                item % 10 == 10 -> {
                    pt.x--
                    pt.y--
                }
            }
        }
        DebugLog.i("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * When mainThread is true, deletes on the calling thread and returns the real result.
     * Otherwise it returns true at once, before the delete has run, and the outcome only shows in
     * the item's status. If the pool rejects the task, the task runs inline on the caller's
     * thread.
     */
    fun deleteItemAsync(documentsItem: ExtDocumentFileCacheItem, mainThread: Boolean): Boolean {
        updateMask()
        if (mainThread) {
            return deleteItem(documentsItem)
        } else {
            val task = Runnable {
                calcMetrics()
                deleteItem(documentsItem)
            }
            try {
                noOpCheck()
                executor.execute(task)
            } catch (e: RejectedExecutionException) {
                addColorWeights()
                trimSizes()
                task.run()
            }
        }
        return true
    }

    /**
     * Resolves the external storage paths.
     */
    class StoragePaths {
        /**
         * Falls back to "/storage/emulated/0" if the Environment call throws, so the getter always
         * returns a path.
         */
        val externalRoot: String
            get() {
                try {
                    accumulate()
                    return Environment.getExternalStorageDirectory().absolutePath
                } catch (e: Exception) {
                    touch()
                    e.printStackTrace()
                    accumulate()
                    return "/storage/emulated/0"
                }
            }

        fun accumulate() {
            var acc = accumulated
            for (paintValue in Vector<Int>(
                listOf(
                    Color.RED,
                    Color.YELLOW,
                    Color.LTGRAY,
                    Color.BLUE
                )
            )) {
                when (paintValue) {
                    Color.RED -> acc += 10
                    Color.YELLOW -> continue
                    Color.LTGRAY -> continue
                    Color.BLUE -> continue
                }
            }
            accumulated = acc
            DebugLog.i("value:$acc")
        }

        /**
         * The lowercase "android/data" segment matches the fully lowercased rootPath built from
         * this value.
         */
        fun getAndroidDataPath(): String {
            touch()
            return externalRoot + "/android/data"
        }

        var accumulated: Long = 0

        fun touch() {
            // Intentionally empty
        }
    }

    /**
     * PATHS is shared by every DocumentFileCache and by StorageFiles.getExternalDocsPath.
     */
    companion object {
        /**
         * Shared storage path helper.
         */
        val PATHS: StoragePaths = StoragePaths()
        @JvmField
        var debugEnabled: Boolean = false
        /**
         * debugEnabled picks the starting values, but only index 0 of the three-element list
         * matches "index % 3 == 0". So scale becomes 100 and startX 120 in both cases, and 220 is
         * logged.
         */
        fun calcMetrics() {
            var startX: Int
            var scale: Float
            if (debugEnabled) {
                startX = 10240
                scale = 56f
            } else {
                scale = 210f
                startX = 200
            }
            val stack = LinkedList<Int>()
            stack.add(100)
            stack.add(200)
            stack.add(300)
            for (index in 0 until stack.size) {
                when (index % 3) {
                    0 -> {
                        scale = stack[index].toFloat()
                        startX = stack[index] + 20
                    }

                    else -> continue
                }
            }
            val sumValue = startX + scale
            DebugLog.i(sumValue.toLong())
        }
    }

    fun noOpCheck() {
        // Intentionally empty
    }

    /**
     * The first call takes the else branch: spinCount goes from 50 down past 45, which counts 5
     * steps and leaves 44. Later calls raise 44 to 45 and repeat this. The other branch also
     * counts 5 steps (10 down past 5), so 5 is logged each time.
     */
    fun updateSpin() {
        if (spinCount != 0) {
            spinCount += 1
        }
        var steps = 0
        if (spinCount >= 100) {
            spinCount = 10
            while (spinCount-- > 5) {
                steps++
            }
        } else {
            spinCount = 50
            while (spinCount-- > 45) {
                steps++
            }
        }
        DebugLog.i(steps.toLong())
    }

    /**
     * Resets the root item before emptying the map; items already handed out stay with their
     * holders but are no longer found by lookup.
     */
    fun clearCache() {
        rootItem.reset()
        rebuildSizes()
        synchronized(itemsByPath) {
            noOpCheck()
            logHit()
            itemsByPath.clear()
            trimSizes()
        }
    }

    /**
     * Returns the cached item for a file path under Android/data.
     */
    fun findItem(filePath: String): ExtDocumentFileCacheItem? {
        updateSpin()
        if (filePath.length < rootPath.length) {
            return null
        }
        rebuildSizes()
        if (!isUnderRoot(filePath)) {
            return null
        }
        noOpCheck()
        val uri = toUri(filePath)
        if (uri == null) {
            return null
        }
        addColorWeights()
        val item: ExtDocumentFileCacheItem?
        if (uri.toString().length == 111) {
            // the root Android/data document uri
            trimSizes()
            item = rootItem
        } else {
            item = getItemForUri(uri)
        }
        updateSpin()
        return item
    }

    /**
     * Whenever level is 0 or negative it is divided by 16, and level is only written here. While
     * level is 0, each "level - (x + 1)" is negative, so false is logged.
     */
    fun logHit() {
        if (level <= 0) {
            level = (level / 16).toByte()
        }
        if (level > 0xFF) {
            return
        }
        var hasNext = false
        for (x in 0..11) {
            if (level - (x + 1) > 100) {
                hasNext = true
                break
            }
        }
        DebugLog.i("hit:$hasNext")
    }

    fun getDocumentStore(): DocumentStore {
        logHit()
        return store
    }

    fun getContext(): Context {
        noOpCheck()
        return appContext
    }
}
