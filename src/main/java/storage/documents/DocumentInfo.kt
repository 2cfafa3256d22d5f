package storage.documents

import android.net.Uri

import kotlin.jvm.JvmField

/**
 * Filled from one query row; fields stay zero or null until set.
 */
class DocumentInfo {
    @JvmField
    var size: Long = 0
    @JvmField
    var uri: Uri? = null
    @JvmField
    var lastModified: Long = 0
    // MIME type reported by the provider
    @JvmField
    var mimeType: String = ""
}
