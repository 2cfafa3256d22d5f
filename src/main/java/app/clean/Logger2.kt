/*
 * Declares a logging contract with a tag, a limit, three severity methods and a read-only level.
 */
package app.clean

interface Logger2 {
    fun setTag(tag: String)

    fun setLimit(limit: Long)

    fun isTagged(tag: String): Boolean

    fun logInfo(message: String)

    fun logWarning(message: String)

    fun logError(message: String)

    val level: Int
}
