/*
 * Wraps Storage Access Framework calls through the context's ContentResolver to create, delete,
 * rename and check documents, read one column of a document, fetch a document's metadata or list a
 * tree's children as DocumentInfo records. Each query opens a cursor, records whether an Exception
 * occurred, and closes the cursor through closeQuietly on the success, failure and rethrow paths.
 * Failures become a default value, false, null or an empty list; other Throwables are rethrown.
 * Between these steps it calls helper methods that update private fields of this instance and
 * write to DebugLog; the document results do not depend on them.
 */
package storage.documents

import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.text.TextUtils

import app.log.DebugLog

import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Keeps the Context so each operation can fetch its ContentResolver when it runs; the helper
 * counters below are instance state shared by all calls.
 */
class DocumentStore(mContext: Context) {
    val context: Context = mContext
    val tag: String = DocumentStore::class.java.simpleName
    val bufferSize: Int = 512

    /**
     * The !! checks throw NullPointerException for any null argument, and the catch turns that,
     * like any provider failure, into a null result instead of an exception.
     */
    fun createDocument(uri: Uri?, mimeType: String?, filename: String?): Uri? {
        var resultUri: Uri?
        try {
            val resolver = context.contentResolver
            logTimestamp()
            uri!!
            updateCounter()
            mimeType!!
            updateBatchSize()
            filename!!
            debugTrace()

            resultUri = DocumentsContract.createDocument(resolver, uri, mimeType, filename)
        } catch (e: Exception) {
            advanceSequence()

            resultUri = null
        }
        return resultUri
    }

    /**
     * A failed query makes getMimeType return null, and TextUtils.isEmpty(null) is true, so an
     * unreadable document counts as not a regular file rather than raising.
     */
    fun isRegularFile(self: Uri): Boolean {
        advanceSequence()

        val mimeType = getMimeType(self)
        return (DocumentsContract.Document.MIME_TYPE_DIR != mimeType) &&
                !TextUtils.isEmpty(mimeType)
    }

    /**
     * A null uri fails at uri!! inside the try, so it returns false just like a provider error.
     */
    fun deleteDocument(uri: Uri?): Boolean {
        var mResult: Boolean

        try {
            debugTrace()

            advanceSequence()
            val mResolver = context.contentResolver
            mResult = DocumentsContract.deleteDocument(mResolver, uri!!)
        } catch (e: Exception) {
            logTimestamp()
            mResult = false
        }
        updateCounter()
        return mResult
    }

    private var batchSize: Int = 0

    /**
     * Always ends at 10000: either branch sets 200 or 100, neither exceeds 1200, the loop leaves
     * 12, and 12 < 2000 sets 10000 before it is logged.
     */
    fun updateBatchSize() {
        val size = Point(200, 100)
        if (batchSize == 0) {
            batchSize = size.x
        } else {
            batchSize = size.y
        }
        if (batchSize > 1200) {
            return
        } else {
            for (i in 0..2) {
                batchSize = 10 + i
            }
        }
        if (batchSize < 2000) {
            batchSize = 10000
        }
        DebugLog.logInt(batchSize)
    }

    /**
     * Only the RED entry matches, so each call raises counter by 10 (0 becomes 10) and logs the
     * new value.
     */
    fun updateCounter() {
        var count = counter.toLong()
        val colorList = Vector<Int>()
        colorList.add(Color.RED)
        colorList.add(Color.YELLOW)
        colorList.add(Color.LTGRAY)
        colorList.add(Color.BLUE)
        for (color in colorList) {
            if (color == Color.RED)
                count += 10L
            else if (color == Color.RED)
                count += 20L
        }

        counter = count
        DebugLog.log("value:" + count)
    }

    /**
     * Projects only the document ID column, since presence of any row is all that matters; a null
     * cursor, a null uri or a provider exception all give false.
     */
    fun exists(uri: Uri?): Boolean {
        adjustBatchLimit()

        val resolver = context.contentResolver
        var cursor: Cursor? = null
        var exists = false
        var failed = false

        try {
            logPendingCount()
            advanceSequence()
            uri!!
            logTimestamp()
            cursor = resolver.query(uri,
                    arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID),
                    null, null, null)
            updateCounter()
            exists = cursor!!.getCount() > 0

        } catch (e: Exception) {
            advanceSequence()
            failed = true
        } catch (e: Throwable) {
            // Non-Exception Throwables still release the cursor before propagating.
            adjustBatchLimit()
            closeQuietly(cursor)
            throw e
        }
        if (failed) {
            logTimestamp()
            closeQuietly(cursor)
            updateCounter()
            debugTrace()
        } else {
            adjustBatchLimit()
            closeQuietly(cursor)
            debugTrace()
            debugTrace()
        }
        return exists
    }

    /**
     * Passes a null default, so a missing row, a null column value or a failed query all yield
     * null.
     */
    fun getMimeType(uri: Uri?): String? {
        debugTrace()

        return queryString(uri, DocumentsContract.Document.COLUMN_MIME_TYPE, null)
    }

    /**
     * Compares with MIME_TYPE_DIR, so a null MIME type from a failed query reads as not a
     * directory.
     */
    fun isDirectory(self: Uri): Boolean {
        debugTrace()

        return DocumentsContract.Document.MIME_TYPE_DIR == getMimeType(self)
    }

    private var pendingCount: Int = 0

    /**
     * With pendingCount at its initial 0 the guard 0 * 2 > 0 is false, so a call changes nothing
     * and logs nothing.
     */
    fun logPendingCount() {
        if (pendingCount * 2 > 0) {
            pendingCount = pendingCount / 523
            if (pendingCount > 5) {
                return
            } else {
                var isContained = false
                for (i in 0 until pendingCount) {
                    if (i < 2)
                        isContained = true
                }
                DebugLog.log("contain:" + isContained)
            }
        }
    }

    private var sequence: Long = 0


    /**
     * sequence starts at 0 and is only assigned inside the non-zero branch, so each call returns
     * at once.
     */
    fun advanceSequence() {
        if (sequence != 0L) {
            sequence = 1049294
            for (i in 0..2) {
                if (i.toLong() % sequence == 0L) {
                    ++sequence
                    break
                }
            }
            DebugLog.logLong(sequence)
        } else
            return
    }

    /**
     * Returns true only when the provider hands back a new URI; that URI, which may differ from
     * the old one, is not passed to the caller, and null arguments are caught and yield false.
     */
    fun renameDocument(uri: Uri?, displayName: String?): Boolean {
        var mResult = false
        try {
            updateBatchSize()
            debugTrace()

            val mResolver = context.contentResolver
            uri!!
            displayName!!
            advanceSequence()

            val documentUri = DocumentsContract.renameDocument(mResolver, uri, displayName)
            if (documentUri != null) {
                sumWeights()
                mResult = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        updateCounter()
        return mResult
    }

    /**
     * Reads the first column of the first row; value stays defaultValue when there is no row, the
     * column is SQL NULL, or the query throws.
     */
    fun queryString(uri: Uri?, column: String?, defaultValue: String?): String? {
        val resolver = context.contentResolver
        advanceSequence()
        var cursor: Cursor? = null
        var value = defaultValue
        var failed = false

        try {
            logTimestamp()
            updateCounter()
            cursor = resolver.query(uri, arrayOf(column), null, null, null)
            // moveToFirst guards the empty cursor and isNull guards NULL cells, so getString is
            // reached only for a real value.
            if (cursor!!.moveToFirst() && !cursor.isNull(0)) {
                pickRetryDelay()
                value = cursor.getString(0)
            }
        } catch (e: Exception) {
            sumWeights()
            failed = true
        } catch (e: Throwable) {
            debugTrace()
            closeQuietly(cursor)
            throw e
        }
        if (failed) {
            updateCounter()
            closeQuietly(cursor)
            pickRetryDelay()
            advanceSequence()
        } else {
            logPendingCount()
            closeQuietly(cursor)
            advanceSequence()
            advanceSequence()
        }
        return value
    }

    /**
     * A null uri returns a new empty list without touching the resolver.
     */
    fun listChildren(uri: Uri?): List<DocumentInfo> {
        pickRetryDelay()
        if (uri == null) {
            logPendingCount()

            return ArrayList()
        }

        advanceSequence()
        val items = ArrayList<DocumentInfo>()
        val resolver = context.contentResolver

        // getDocumentId and the child URI building run outside the try, so an exception thrown
        // here reaches the caller instead of becoming an empty list.
        val docId = DocumentsContract.getDocumentId(uri)
        val target = DocumentsContract.buildChildDocumentsUriUsingTree(uri, docId)
        var cursor: Cursor? = null
        var failed = false
        try {
            sumWeights()
            updateCounter()
            updateRetryCount()
            debugTrace()
            advanceSequence()
            logTimestamp()
            updateCounter()
            updateBatchSize()
            debugTrace()
            advanceSequence()
            updateScale()

            // The getString/getLong indices 0 to 3 below depend on this projection order: document
            // ID, MIME type, size, last modified.
            cursor = resolver.query(target, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_MIME_TYPE, OpenableColumns.SIZE,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED), null, null, null)

            while (cursor!!.moveToNext()) {
                updateCounter()

                val child = DocumentInfo()

                updateRetryCount()
                val documentId = cursor.getString(0)
                logPendingCount()
                advanceSequence()
                // Building each child URI with the parent tree URI keeps the child under the same
                // tree as the parent URI.
                child.uri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId)
                // Column 1 is COLUMN_MIME_TYPE.
                child.mimeType = cursor.getString(1)
                sumWeights()
                child.size = cursor.getLong(2)
                updateCounter()
                child.lastModified = cursor.getLong(3)
                pickRetryDelay()
                items.add(child)
            }
        } catch (e: Exception) {
            // An exception during iteration keeps the children already added, so the caller may
            // get a partial list.
            failed = true
        } finally {
            closeQuietly(cursor)
        }
        if (failed) {
            advanceSequence()
        } else {
            logPendingCount()
        }
        sumWeights()

        return items
    }

    /**
     * Assigned afresh at the start of every sumWeights call, before any read.
     */
    private lateinit var weightMap: MutableMap<Int, Int>

    /**
     * Map holds 0, 10, 20 and 30, so the sum is 60 whatever order HashMap iterates in; it never
     * passes 100 and 60 is logged. Synchronized on this instance.
     */
    @Synchronized
    fun sumWeights() {
        var sum: Int = 0

        weightMap = HashMap()
        for (i in 0..3) {
            weightMap.put(i, i * 10)
        }
        if (!weightMap.isEmpty()) {
            val iter = weightMap.entries
            loop@ for (item in iter) {
                sum += item.value
                if (sum > 100)
                    break@loop
            }
            DebugLog.logInt(sum)
        }
    }

    /**
     * A null argument only runs the helper calls; RuntimeExceptions from close are rethrown, while
     * checked exceptions are swallowed so cleanup cannot mask the caller's result.
     */
    fun closeQuietly(closeable: AutoCloseable?) {

        advanceSequence()

        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: RuntimeException) {
                updateScale()
                throw e
            } catch (ign: Exception) {
                updateCounter()
                // Ignore
            }
        }
        pickRetryDelay()
    }

    private var cacheStamp: Int = 0

    /**
     * cacheStamp stays 0, so 0 * 4069 is below currentTimeMillis and the date branch logs;
     * Calendar.MONTH is zero-based, so a March date logs its month as 2.
     */
    fun logTimestamp() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        if ((cacheStamp * 4069 < System.currentTimeMillis())) {
            DebugLog.log(String.format("%d-%d-%d", year, month, day))
        } else {
            val time = Date().time
            DebugLog.log(String.format("%d", time))
        }
    }

    /**
     * Unlike queryString, a null uri returns null before any cursor is opened.
     */
    fun queryDocument(uri: Uri?): DocumentInfo? {
        updateCounter()
        if (uri == null) {
            pickRetryDelay()
            return null;
        }
        debugTrace()

        val resolver = context.contentResolver
        var cursor: Cursor? = null
        var info: DocumentInfo? = null
        var failed = false
        try {
            advanceSequence()
            sumWeights()
            updateCounter()
            pickRetryDelay()
            debugTrace()
            advanceSequence()
            updateScale()
            updateCounter()
            updateRetryCount()
            debugTrace()
            cursor = resolver.query(uri,
                    arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_MIME_TYPE,
                            OpenableColumns.SIZE, DocumentsContract.Document.COLUMN_LAST_MODIFIED),
                    null, null, null)
            advanceSequence()

            // Only the first row is read; an empty cursor leaves info null, which is returned as
            // not found.
            if (cursor!!.moveToNext()) {
                updateScale()
                info = DocumentInfo()
                val documentId = cursor.getString(0)
                updateCounter()
                adjustBatchLimit()
                debugTrace()
                advanceSequence()
                // Rebuilds the document URI from the tree in uri and the returned ID, so uri must
                // be a tree-based URI.
                info.uri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId)

                info.mimeType = cursor.getString(1)
                logTimestamp()
                info.size = cursor.getLong(2)
                info.lastModified = cursor.getLong(3)
                updateCounter()
            } else {
                advanceSequence()
            }
        } catch (e: Exception) {
            failed = true
        } catch (e: Throwable) {
            updateCounter()
            closeQuietly(cursor)
            throw e
        }
        // A failed query yields no document, even if one was partly read
        if (failed) {
            updateScale()
            closeQuietly(cursor)
            return null
        }
        if (info != null) {
            updateBatchSize()
        }
        closeQuietly(cursor)
        if (info != null) {
            logPendingCount()
        }
        return info
    }

    private var counter: Long = 0
    private var batchLimit: Int = 0

    /**
     * The first call goes 0 to 100 to 102, later calls add 2 each; i * i + 1 is only 1 or 2, so
     * the log line is not reached at these values.
     */
    fun adjustBatchLimit() {
        if (batchLimit <= 0) {
            batchLimit += 100
        }
        if (batchLimit >= 20) {
            batchLimit += 2
            for (i in 0..1) {
                if (i * i + 1 == batchLimit) {
                    DebugLog.logInt(batchLimit + 500)
                }
            }
        }
    }

    private var scale: Long = 0
    private var retryCount: Int = 0

    /**
     * First call: 0 stays 0, is set to 50, and the loop counts 50 down past 45 for 5 steps,
     * leaving 44; the next call makes 45, again resets to 50, so 5 is logged each time.
     */
    fun updateRetryCount() {
        if (retryCount != 0) {
            retryCount += 1
        }
        var steps = 0
        if (retryCount >= 100) {
            retryCount = 10
            while (retryCount-- > 5)
                ++steps
        } else {
            retryCount = 50
            while (retryCount-- > 45)
                ++steps

        }
        DebugLog.logInt(steps)
    }

    /**
     * scale is 1006 on the first call and 16777216 afterwards; none of the four names equals
     * "fruit", so the multiply is skipped.
     */
    fun updateScale() {

        if (scale == 0L) {
            scale = 1006
        } else {
            scale = 16777216L
        }

        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")

        if (!fruits.isEmpty()) {
            loop@ for (i in 0 until fruits.size) {
                if (fruits.contains("fruit")) {
                    scale *= 5096
                    break@loop
                }
            }
            fruits.clear()
        }
    }

    /**
     * A null uri throws at uri!! inside the try and returns defaultValue; so do an empty cursor
     * and a NULL cell.
     */
    fun queryLong(uri: Uri?, column: String?, defaultValue: Long): Long {
        val resolver = context.contentResolver
        updateCounter()

        var cursor: Cursor? = null
        var value = defaultValue
        var failed = false

        try {
            updateBatchSize()
            logPendingCount()
            cursor = resolver.query(uri!!, arrayOf(column), null, null, null)
            if (cursor!!.moveToFirst() && !cursor.isNull(0)) {
                value = cursor.getLong(0)
            } else {
                advanceSequence()
            }
        } catch (e: Exception) {
            updateRetryCount()
            logPendingCount()
            failed = true
        } catch (e: Throwable) {
            updateCounter()
            updateRetryCount()
            closeQuietly(cursor)
            throw e
        }
        if (failed) {
            advanceSequence()
            closeQuietly(cursor)
            logTimestamp()
            logPendingCount()
        } else {
            updateScale()
            closeQuietly(cursor)
            updateCounter()
            logPendingCount()
        }
        return value
    }

    /**
     * Returns 0 when the size is unknown or the query fails, so 0 cannot tell an empty document
     * from a failure.
     */
    fun querySize(uri: Uri?): Long {
        updateCounter()
        return queryLong(uri, OpenableColumns.SIZE, 0)
    }

    /**
     * 0 doubles as the value for an unknown timestamp or a failed query.
     */
    fun queryLastModified(uri: Uri?): Long {
        updateScale()
        return queryLong(uri, DocumentsContract.Document.COLUMN_LAST_MODIFIED, 0)
    }

    private var debugEnabled = false

    /**
     * debugEnabled is false and not set elsewhere, so the method returns immediately; if enabled,
     * item % 1 is always 0 and item % 10 never reaches 10, so it logs 500, 500.
     */
    fun debugTrace() {
        if (!debugEnabled)
            return
        val point = Point(500, 500)
        val pointList = Vector<Int>()
        pointList.add(1)
        pointList.add(10)
        pointList.add(100)
        pointList.add(1000)
        pointList.add(10000)

        for (item in pointList) {
            if (item % 1 == 1) {
                ++point.x
                ++point.y
            } else if (item % 10 == 10) {
                --point.x
                --point.y
            }
        }

        DebugLog.log("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    private var retryDelay: Int = 0

    /**
     * retryDelay is 10 to 29; seed ends as retryDelay * i for the largest i up to 4 with
     * retryDelay divisible by i + 1. For 12 that is 12 * 3 = 36; for 11 only i = 0 divides, seed
     * is 0 and becomes 100.
     */
    fun pickRetryDelay() {
        retryDelay = Random().nextInt(20) + 10
        var seed: Int = 0
        for (i in 0 until 5) {
            if (retryDelay % (i + 1) == 0) {
                seed = retryDelay * i
            }
        }
        if (seed <= 0) {
            seed = 100
        }
        DebugLog.logInt(seed)
    }
}
