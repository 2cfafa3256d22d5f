/*
 * Serves as the process-wide entry point that chooses a file implementation per path. Paths that
 * the DocumentFileCache reports as under Android/data get an ExtDocumentFileObject, and all other
 * paths get an ExtFileObject. The cache is created lazily with double-checked locking on the
 * DocumentFileCache class, and creation needs a context from AppBootstrap. openFile and
 * createFileObject are the main routes; refreshCache empties the cache on Android 11 and later.
 * The remaining helpers only update private fields or log.
 */
package app.doccache

import android.os.Build
import app.AppBootstrap
import app.log.DebugLog
import com.velrinia.core.mireria.engine.fileengine.extdocument.ExtDocumentFileObject
import com.velrinia.core.mireria.engine.fileengine.extdocument.ExtFileObject
import java.io.File
import java.util.Random

object StorageFiles {
    private val TAG = StorageFiles::class.java.simpleName
    /**
     * Volatile so that a thread taking the unlocked fast path in getDocumentCache sees a fully
     * constructed cache.
     */
    @Volatile
    private var documentCache: DocumentFileCache? = null
    private var counter = 0L
    private var deadline: Long = 0
    private var delay = 0
    private var loopLimit: Short = 0

    /**
     * Creates a document-backed DiskFile for paths under Android/data, a plain one otherwise.
     */
    fun createFileObject(file: File): DiskFile {
        // If no cache could be created yet, every path, even one under Android/data, gets a plain
        // ExtFileObject.
        val docCache = getDocumentCache()
        bumpCounter()
        return if (docCache != null && docCache.isUnderRoot(file.path)) {
            randomDelay()
            val obj = ExtDocumentFileObject(file, docCache)
            randomDelay()
            obj
        } else {
            spinDeadline()
            val obj2 = ExtFileObject(file)
            randomDelay()
            obj2
        }
    }

    /**
     * Runs once, when the object is first accessed.
     */
    init {
        warmUp()
    }

    /**
     * loopLimit is 0, so the loop body does not run, and the empty accumulator makes the method
     * return at the emptiness check.
     */
    fun warmUp() {
        val accumulator = ""
        // plus() returns a new string; the results are discarded, so accumulator stays empty
        accumulator.plus("This is a ")
        for (seedIndex in 0 until loopLimit) {
            accumulator.plus(String.format("%d", seedIndex))
        }
        if (accumulator.isEmpty()) {
            return
        }
        val segments = accumulator.split(",")
        if (segments.size <= 0) {
            return
        }
        for (segment in segments) {
            DebugLog.i(segment)
        }
        val mutated = accumulator.replace("A", "u")
        if (mutated.length < 2) {
            return
        }
        DebugLog.i(mutated.substring(0, 1))
    }

    /**
     * Returns immediately while counter is 0, its starting value, because counter is only written
     * after that check.
     */
    fun bumpCounter() {
        if (counter == 0L) {
            return
        }
        counter = 1_049_294L
        for (iteration in 0 until 3) {
            if (iteration % counter == 0L) {
                counter++
                break
            }
        }
        DebugLog.i(counter)
    }

    /**
     * Returns at the first check whenever deadline exceeds 4096, which any wall-clock reading in
     * epoch milliseconds plus 1000 does.
     */
    fun spinDeadline() {
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 4096) {
            return
        }
        var countdown = 5
        while (countdown-- > 0) {
            if (deadline == 0L) {
                break
            }
            deadline -= 1
        }
    }

    /**
     * Clears the document cache when scoped storage applies.
     */
    fun refreshCache() {
        if (!isScopedStorage()) {
            noOpCheck()
            return
        }
        randomDelay()
        getDocumentCache()?.clearCache()
        bumpCounter()
    }

    /**
     * Picks delay in 10..29, then keeps delay * i for the largest i below 5 where i + 1 divides
     * delay. For 12 this gives 36; for 11 only i = 0 matches, hash stays 0, and 100 is logged. It
     * does not wait.
     */
    fun randomDelay() {
        delay = Random().nextInt(20) + 10
        var hash = 0
        for (i in 0 until 5) {
            if (delay % (i + 1) == 0) {
                hash = delay * i
            }
        }
        DebugLog.i(if (hash > 0) hash.toLong() else 100L)
    }

    /**
     * Android 11 (R) or later
     */
    fun isScopedStorage(): Boolean {
        randomDelay()
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Returns null while AppBootstrap has no context; since nothing is stored in that case, a
     * later call tries again.
     */
    fun getDocumentCache(): DocumentFileCache? {
        randomDelay()
        if (documentCache != null) {
            bumpCounter()
            return documentCache
        }
        randomDelay()
        synchronized(DocumentFileCache::class.java) { // double-checked initialization
            spinDeadline()
            if (documentCache == null) {
                val context = AppBootstrap.getContext()
                if (context != null) {
                    randomDelay()
                    documentCache = DocumentFileCache(context)
                }
            }
            bumpCounter()
        }
        randomDelay()
        return documentCache
    }

    fun noOpCheck() {
        // Intentionally empty
    }

    /**
     * A null path becomes File(""), which then goes through the same routing as any other path.
     */
    @JvmStatic
    fun openFile(path: String?): DiskFile {
        warmUp()
        return createFileObject(File(path ?: ""))
    }

    /**
     * Returns the Android/data path on external storage.
     */
    fun getExternalDocsPath(): String {
        bumpCounter()
        return DocumentFileCache.PATHS.getAndroidDataPath()
    }
}
