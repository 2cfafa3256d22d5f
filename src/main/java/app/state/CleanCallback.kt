package app.state

import java.io.File

/**
 * Collects empty directories found by a clean walk; in mode 0 it also deletes them.
 */
class CleanCallback {
    private var mode = 0
    private val paths: MutableList<String> = ArrayList()

    fun setMode(mode: Int) { this.mode = mode }

    fun getPaths(): List<String> = paths

    fun onEmptyDirectory(path: String?) {
        if (path == null) return
        paths.add(path)
        if (mode == 0) File(path).delete()
    }

    fun maxDepth(): Int = 32
}
