/*
 * Declares file operations: writing a path with size and timestamps, size checks, renames,
 * deletes, removal and pauses.
 */
package regexcache

interface Sink {

    fun write(path: String, size: Long, accessTime: Long, modifiedTime: Long, createTime: Long)

    fun check(path: String, size: Long): Boolean

    fun remove(rootDir: String)

    fun rename(source: String, destination: String)

    fun pause(ms: Long)

    fun delete(path: String?)

}
