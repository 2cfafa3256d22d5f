/*
 * Declares string comparison, a readiness check and tagged recording with threshold and interval.
 */
package regexcache

interface EventRecorder {
    fun compare(s1: String, s2: String, ignoreCase: Boolean): Boolean
    fun isReady(): Boolean

    fun record(tag: String, threshold: Long, intervalMs: Long)
}
