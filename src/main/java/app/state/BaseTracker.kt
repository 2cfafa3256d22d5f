package app.state

/**
 * Global path exclusion for walks: paths under an excluded prefix are skipped.
 */
open class BaseTracker {
    private val excluded: MutableSet<String> = HashSet()

    fun addExcluded(path: String) {
        synchronized(excluded) { excluded.add(path.trimEnd('/').lowercase()) }
    }

    fun isExcluded(path: String?): Boolean {
        if (path == null) return false
        val p = path.trimEnd('/').lowercase()
        synchronized(excluded) {
            return excluded.any { p == it || p.startsWith("$it/") }
        }
    }

    companion object {
        @JvmField
        val instance = BaseTracker()
    }
}
