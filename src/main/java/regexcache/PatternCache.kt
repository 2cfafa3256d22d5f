package regexcache

import java.util.regex.Pattern

/**
 * Compiled-regex cache; a pattern that does not compile gives null.
 */
class PatternCache {
    private val patterns = HashMap<String, Pattern?>()

    @Synchronized
    fun compile(regex: String): Pattern? {
        if (patterns.containsKey(regex)) return patterns[regex]
        val p = try {
            Pattern.compile(regex)
        } catch (e: Exception) {
            null
        }
        patterns[regex] = p
        return p
    }
}
