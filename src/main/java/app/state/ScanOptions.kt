package app.state

import app.doccache.DiskFile
import regexcache.FileMatcher

/**
 * Options of a match scan: file names are matched against the given name patterns (lowercase
 * "contains"); matched names are collected.
 */
open class ScanOptions : BaseState() {
    private var abortFlag = false
    private var seedIndex = 0
    private var deep = false
    private var patterns: List<String>? = null
    private val matchedList: MutableList<String> = ArrayList()
    private var lastModifiedValue = 0L
    private var hiddenIncluded = false

    fun setAbortFlag(flag: Boolean) { abortFlag = flag }
    fun setIndex(index: Int) { seedIndex = index }
    fun setDeep(deep: Boolean) { this.deep = deep }
    fun setPaths(paths: List<String>?) { patterns = paths }
    fun getMatchedList(): MutableList<String> = matchedList
    /** Newest modification time among matched files. */
    fun getLastModifiedValue(): Long = lastModifiedValue
    /** Whether a matched file was a hidden (dot) file. */
    fun isHiddenIncluded(): Boolean = hiddenIncluded

    override fun maxDepth(): Int = if (deep) 64 else 8

    /** With the abort flag set, hidden folders are not walked. */
    open fun isSkipped(path: String?): Boolean {
        if (!abortFlag || path == null) return false
        return path.trimEnd('/').substringAfterLast('/').startsWith(".")
    }

    open fun directoryLimit(): Int = 0

    open fun maxUnmatchedFiles(): Int = 0

    open fun matcherFor(path: String?): FileMatcher {
        val matcher = FileMatcher()
        matcher.allowPatterns = patterns
        matcher.name = path
        return matcher
    }

    /** No patterns accepts every file. */
    open fun matches(file: DiskFile, matcher: FileMatcher): Boolean {
        val name = file.getName() ?: return false
        val ok = matcher.allowPatterns.isNullOrEmpty() || matcher.allowPatterns!!.any { name.lowercase().contains(it.lowercase()) }
        if (ok) {
            file.getPath()?.let { matchedList.add(it) }
            if (file.lastModified() > lastModifiedValue) lastModifiedValue = file.lastModified()
            if (name.startsWith(".")) hiddenIncluded = true
        }
        return ok
    }
}
