package app.state

import regexcache.Sink

/**
 * Parameters of one walk and the sink its file records go to.
 */
open class BaseState {
    /** Called for folders with at least minFileCount files and older than minAgeSeconds. */
    interface FolderCallback {
        fun onFolder(path: String?, lastModified: Long, entryCount: Int)
    }

    private var walkMode = 0
    private var sink: Sink? = null

    open fun setMode(mode: Int) { walkMode = mode }

    open fun getMode(): Int = walkMode

    open fun setListener(listener: Sink?) { sink = listener }

    open fun getListener(): Sink? = sink

    open fun maxDepth(): Int = 64

    open fun acceptFile(path: String?, lastModified: Long): Boolean = true

    /** Hands one file to the sink: path, size, access, modify and change times. */
    open fun onFile(path: String, length: Long, accessTime: Long, modifiedTime: Long, createTime: Long) {
        sink?.write(path, length, accessTime, modifiedTime, createTime)
    }

    open fun folderCallback(): FolderCallback? = null

    open fun minFileCount(): Int = 0

    open fun minAgeSeconds(): Long = 0L

    open fun isIgnored(path: String): Boolean = false

    open fun ignoredNames(directory: String?): Set<String>? = null
}
