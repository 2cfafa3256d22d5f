package app.trash.module

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.OpenableColumns
import java.io.File

/**
 * Test stand-in for the system's external-storage documents provider: serves the granted
 * "primary:" tree from the shared storage folder (rows, children, delete), as the device would
 * after the user granted the Android/data folder.
 */
class ExternalDocumentsProvider : ContentProvider() {

    override fun onCreate() = true

    private fun fileOf(docId: String) = File(Environment.getExternalStorageDirectory(), docId.removePrefix("primary:"))

    private fun row(c: MatrixCursor, docId: String, f: File) {
        c.addRow(c.columnNames.map {
            when (it) {
                Document.COLUMN_DOCUMENT_ID -> docId
                Document.COLUMN_MIME_TYPE -> if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
                Document.COLUMN_DISPLAY_NAME -> f.name
                OpenableColumns.SIZE -> f.length()
                Document.COLUMN_LAST_MODIFIED -> f.lastModified()
                else -> null
            }
        })
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val docId = DocumentsContract.getDocumentId(uri)
        val c = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID))
        val f = fileOf(docId)
        if (uri.lastPathSegment == "children") {
            f.listFiles()?.forEach { row(c, "$docId/${it.name}", it) }
        } else if (f.exists()) {
            row(c, docId, f)
        }
        return c
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method == "android:deleteDocument") {
            @Suppress("DEPRECATION")
            val uri = extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
            if (!fileOf(DocumentsContract.getDocumentId(uri)).deleteRecursively()) throw IllegalStateException("not deleted")
        }
        return Bundle()
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * Robolectric keeps the engine's static singletons between tests of one JVM: drop those that hold
 * the previous test's context (rule database, document cache, package list).
 */
fun resetEngineSingletons() {
    for ((cls, field) in listOf(
        com.velrinia.core.db.cache.CacheDB::class.java to "instance",
        app.doccache.StorageFiles::class.java to "documentCache",
        app.config.AppConfig::class.java to "instance"
    )) {
        cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}
