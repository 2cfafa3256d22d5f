/*
 * Reads and writes boolean flags by string key, with a fallback for reads.
 */
package app.labels

interface FlagDelegate {
    fun readFlag(key: String?, fallback: Boolean): Boolean
    fun writeFlag(key: String?, value: Boolean): Boolean
}
