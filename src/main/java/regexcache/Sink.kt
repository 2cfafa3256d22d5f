package regexcache

interface Sink {

    fun write(tag: String, start: Long, end: Long, size: Long, encoding: Long)

    fun check(label: String, bias: Long): Boolean

    fun remove(s: String)

    /**
     * Source comes first, destination second.
     */
    fun rename(source: String, destination: String)

    /**
     * ms is a duration in milliseconds.
     */
    fun pause(ms: Long)

    fun delete(tag: String?)

}
