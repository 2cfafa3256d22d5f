/*
 * Wraps one SAF document URI and caches what the provider reports about it: DocumentInfo is
 * queried through the cache's document store on first use and kept until reset. The child list is
 * cached the same way. Status marks the item as read (Normal), not yet read or not found
 * (Unknown), or Deleted; Deleted blocks further queries. create and mkdirs find the parent item
 * through the cache by path, create the document under the parent's URI, then reset the parent so
 * its children are read again.
 */
package com.velrinia.core.mireria.engine.fileengine.extdocument

import android.net.Uri
import android.provider.DocumentsContract
import app.doccache.DocumentFileCache
import storage.documents.DocumentInfo
import java.io.InputStream
import java.io.OutputStream

/**
 * One SAF document under the Android/data tree, cached by DocumentFileCache. Its name comes from
 * the document id, because DocumentInfo carries the MIME type, not a display name.
 */
class ExtDocumentFileCacheItem(
    private val cache: DocumentFileCache,
    @JvmField var uri: Uri
) {
    /**
     * Deleted persists: reset keeps it, and only setStatus replaces it.
     */
    enum class Status { Normal, Deleted, Unknown }

    /** Read from the URI on first use (the cache may still be under construction). */
    var path: String? = null
        get() {
            // A null result is not kept, so uriToPath is asked again on the next read.
            if (field == null) field = cache.uriToPath(uri)
            return field
        }
    private var status = Status.Unknown
    private var info: DocumentInfo? = null
    private var childItems: List<ExtDocumentFileCacheItem>? = null
    private var writable = true

    /**
     * Starts Normal with the given info, so the first load() makes no query; info.uri must be
     * non-null or !! throws.
     */
    constructor(cache: DocumentFileCache, info: DocumentInfo) : this(cache, info.uri!!) {
        this.info = info
        this.status = Status.Normal
    }

    fun uri(): Uri = uri

    fun setStatus(status: Status) {
        this.status = status
        // Cached info and children are dropped so a deleted item returns nothing stale.
        if (status == Status.Deleted) {
            info = null
            childItems = null
        }
    }

    private fun store() = cache.getDocumentStore()

    private fun load(): DocumentInfo? {
        // A Deleted item never queries the provider again.
        if (status == Status.Deleted) return null
        if (info == null) {
            info = store().queryDocument(uri)
            // A failed query leaves the status Unknown, so the next load asks again.
            status = if (info != null) Status.Normal else Status.Unknown
        }
        return info
    }

    /** Forgets what was read, so the next call asks the provider again. */
    fun reset() {
        info = null
        childItems = null
        if (status != Status.Deleted) status = Status.Unknown
    }

    fun clear() = reset()

    /**
     * Without info from the query, the store's own exists check decides.
     */
    fun exists(): Boolean = status != Status.Deleted && (load() != null || store().exists(uri))

    fun isDirectory(): Boolean = exists() && store().isDirectory(uri)

    fun isFile(): Boolean = exists() && store().isRegularFile(uri)

    /**
     * Zero when no info could be read; length() does the same.
     */
    fun lastModified(): Long = load()?.lastModified ?: 0L

    fun length(): Long = load()?.size ?: 0L

    /** The last part of the document id ("primary:Android/data/x/y" gives "y"). */
    fun name(): String {
        val id = try {
            DocumentsContract.getDocumentId(uri)
        } catch (e: Exception) {
            // Taken when the URI is not a document URI.
            uri.lastPathSegment ?: ""
        }
        val slash = id.lastIndexOf('/')
        if (slash >= 0) return id.substring(slash + 1)
        // An id with no slash keeps what follows the last colon, e.g. "primary:Download" gives
        // "Download"; with neither, the whole id is returned.
        val colon = id.lastIndexOf(':')
        return if (colon >= 0) id.substring(colon + 1) else id
    }

    fun children(): List<ExtDocumentFileCacheItem>? {
        // Non-directories give null, not an empty list.
        if (!isDirectory()) return null
        childItems?.let { return it }
        val list = ArrayList<ExtDocumentFileCacheItem>()
        for (child in store().listChildren(uri)) {
            // Children the cache returns no item for are left out.
            cache.getOrCreateItem(child)?.let { list.add(it) }
        }
        childItems = list
        return list
    }

    fun create(): Boolean {
        if (exists()) return false
        // For the path "a/b/c", the parent path is "a/b" and the new document is named "c".
        val parentPath = path?.substringBeforeLast('/') ?: return false
        val parent = cache.findItem(parentPath) ?: return false
        val created = store().createDocument(parent.uri, "application/octet-stream", path!!.substringAfterLast('/'))
        // The parent's cached child list would otherwise miss the new document.
        parent.reset()
        return created != null
    }

    fun mkdirs(): Boolean {
        // An existing item counts as success only if it is already a directory.
        if (exists()) return isDirectory()
        val parentPath = path?.substringBeforeLast('/') ?: return false
        val parent = cache.findItem(parentPath) ?: return false
        // Missing ancestors are created first, recursing until one exists or the cache has no item
        // for it.
        if (!parent.exists() && !parent.mkdirs()) return false
        val created = store().createDocument(parent.uri, DocumentsContract.Document.MIME_TYPE_DIR, path!!.substringAfterLast('/'))
        parent.reset()
        // This item is reset as well, so the next exists() queries afresh.
        reset()
        return created != null
    }

    fun delete(): Boolean {
        if (!writable) return false
        return cache.deleteItemAsync(this, true)
    }

    fun openInputStream(): InputStream? = try {
        cache.getContext().contentResolver.openInputStream(uri)
    } catch (e: Exception) {
        null
    }

    fun openOutputStream(): OutputStream? = if (!writable) null else try {
        cache.getContext().contentResolver.openOutputStream(uri)
    } catch (e: Exception) {
        null
    }

    fun renameTo(name: String): Boolean {
        if (!writable) return false
        val ok = store().renameDocument(uri, name)
        // After a successful rename, the item under the old URI is marked Deleted and drops its
        // cached info.
        if (ok) setStatus(Status.Deleted)
        return ok
    }

    fun setWritable(writable: Boolean) {
        this.writable = writable
    }

    /** True when the document is still present; a missing one is marked deleted. */
    fun validate(): Boolean {
        reset()
        val ok = exists()
        // Once marked, exists() stays false until setStatus changes the status.
        if (!ok) status = Status.Deleted
        return ok
    }
}
