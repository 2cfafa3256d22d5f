/*
 * Keyed store of Long values with key-value lookup, count and listing accessors, and a setter for
 * six limits.
 */
package regexcache

interface Store {

    fun put(key: String, value: Long)
    fun size(): Int
    fun contains(key: String, value: Long): Boolean

    fun getNames(): List<String>
    fun getCount(): Int
    fun getItems(): List<String>


    fun setLimits(
        sampling: Long,
        maxSamples: Long,
        minMatches: Long,
        cooldownBase: Long,
        freqA: Long,
        freqB: Long
    )


}
