package com.velrinia.core.mireria.engine.fileengine.core

/**
 * Accumulates one directory walk: bytes, file and folder counts, paths left unscanned (to continue
 * later), matched folder and file names, and the outcome.
 */
open class EnumFileResult {
    enum class ResultCode { Success, Failed }

    private var totalSize = 0L
    private var fileCount = 0L
    private var folderCount = 0L
    private var empty = false
    private var code = ResultCode.Success
    private val unscanned: MutableList<String> = ArrayList()
    private val matchedFolders: MutableList<String> = ArrayList()
    private val matchedFiles: MutableList<String> = ArrayList()

    fun addTotalSize(size: Long) { totalSize += size }
    fun addFileCount(count: Long) { fileCount += count }
    fun addFolderCount(count: Long) { folderCount += count }
    fun addDirectoryCount(count: Long) { folderCount += count }
    fun addUnscannedFolder(path: String?) { if (path != null) unscanned.add(path) }
    fun addUnscannedPath(path: String?) { if (path != null) unscanned.add(path) }
    fun addMatchedFolderName(name: String) { matchedFolders.add(name) }
    fun addMatchedFileName(name: String) { matchedFiles.add(name) }
    fun markEmpty(empty: Boolean) { this.empty = empty }
    fun isEmpty(): Boolean = empty
    fun updateResultCode(code: ResultCode) { this.code = code }

    fun getSizeValue(): Long = totalSize
    fun getSizeTotalValue(): Long = totalSize
    fun getCountValue(): Long = fileCount
    fun getFileCount(): Long = fileCount
    /** Folders walked. */
    fun getDepthValue(): Long = folderCount
    /** Paths left unscanned (too deep, or failed), to continue from. */
    fun getBonusList(): MutableList<String> = unscanned
    /** Matched folder names. */
    fun getExcludedList(): MutableList<String> = matchedFolders
    /** Matched file names. */
    fun getStatsValue(): MutableList<String> = matchedFiles
    fun getCode(): ResultCode = code
    fun isOk(): Boolean = code == ResultCode.Success
}
