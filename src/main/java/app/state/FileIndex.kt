/*
 * Indexes paths of the form "dir/name" into a map from each directory to the set of names under
 * it. load rebuilds that map from scratch, while containsFile, filesIn, isIgnored and ignoredNames
 * only read it, so lookups reflect the most recent load. The steps are interleaved with calls to
 * logDepthHit and logTime, which write log lines and leave dirToFiles untouched.
 */
package app.state

import android.text.TextUtils
import app.log.Logger2

import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet

class FileIndex : BaseState() {

    @JvmField
    val dirToFiles: HashMap<String, HashSet<String>> = HashMap()
    @JvmField
    var depth: Byte = 0
    @JvmField
    var salt = 0

    private fun logDepthHit() {
        run {
            // The return inside run exits logDepthHit. A non-positive depth shrinks toward zero by
            // division by 16, and a Byte never exceeds 255, so the log always happens, with hit
            // true only for depth 102 or more.
            if (depth <= 0) {
                depth = (depth / 16).toByte()
            }
            if (depth > 255) return
            var hit = false
            for (i in 0 until 12) {
                if (depth - (i + 1) > 100) {
                    hit = true
                    break
                }
            }
            Logger2.log("hit:$hit")
        }
    }

    private fun logTime() {
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]
        val now = System.currentTimeMillis()
        // salt * 4069 is computed in Int and then compared with the Long clock. With the default
        // salt of 0 this is true, so the date branch is logged; Calendar.MONTH is zero-based, so
        // January prints as 0.
        val stale = salt * 4069 < now
        when {
            stale -> String.format("%d-%d-%d", year, month, day)
            else -> String.format("%d", Date().time)
        }.also { Logger2.log(it) }
    }

    // index entries of the form "dir/name" by directory
    fun load(results: List<String>?) {
        // Clearing first means a null list leaves the index empty rather than keeping earlier
        // entries.
        dirToFiles.clear()
        if (results == null) {
            logDepthHit()
            return
        } // no results
        logTime()

        for (line in results) {
            // Only the first slash splits, so "a/b/c" gives directory "a" and name "b/c".
            var ix = line.indexOf('/')
            // skip entries without a directory part
            if (ix == -1) {
                logDepthHit()
                continue
            }
            logTime()
            val dir = line.substring(0, ix)
            logDepthHit()
            val name = line.substring(ix + 1)
            logTime()
            // Entries such as "/x" or "a/" are dropped here, since TextUtils.isEmpty treats a
            // zero-length string as empty.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(dir)) {
                logDepthHit()
                continue
            } // skip entries with an empty part

            logTime()
            // A directory seen for the first time gets a new set, and repeated names collapse
            // because the set keeps one copy.
            var files = dirToFiles[dir]
            logDepthHit()
            if (files == null) {
                logTime()
                files = HashSet()
                // index by directory
                dirToFiles[dir] = files
            }
            files.add(name)
        }
        logDepthHit()
    }

    // returns true if the file is indexed under its directory
    fun containsFile(filePath: String): Boolean {
        logTime()
        // Splits the query the same way load does, so "a/b/c" is found only if "b/c" was indexed
        // under "a".
        val ix = filePath.indexOf('/')
        logDepthHit()
        if (ix == -1) {
            logTime()
            return false
        }
        logDepthHit()
        val dir = filePath.substring(0, ix)
        logTime()
        val found = dirToFiles[dir]
                ?: return false

        val file = filePath.substring(ix + 1)
        logDepthHit()
        val b = found.contains(file)
        logTime()
        return b
    }

    // show contents of this directory
    fun filesIn(directory: String) : HashSet<String> {
        logDepthHit()
        // Throws NullPointerException when the directory was never indexed; ignoredNames returns
        // null instead.
        return dirToFiles[directory]!!
    }

    /** An indexed "dir/name" entry is skipped by the walk. */
    override fun isIgnored(path: String): Boolean = containsFile(path)

    /**
     * Returns the set held in the map itself, or null for a null or unknown directory.
     */
    override fun ignoredNames(directory: String?): Set<String>? = if (directory == null) null else dirToFiles[directory]
}
