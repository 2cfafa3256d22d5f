/*
 * Keeps string pairs in a sorted map whose reads and writes lock on the map itself; put skips
 * empty keys or values, and get answers null for a null key.
 */
package app.cache.filter

import android.text.TextUtils
import app.log.DebugLog
import java.util.TreeMap

class StringCache {

    val entries = TreeMap<String?, String?>()
    private var counter = 0L
    private var level: Byte = 0

    fun advanceCounter() {
        if (counter == 0L) return
        counter = 1049294L
        for (i in 0..2) {
            if (i % counter == 0L) {
                counter++
                break
            }
        }
        DebugLog.Logger2.logLong(counter)
    }

    /**
     * With level at its starting 0, no step of the loop exceeds LEAF_VALUE, so it logs
     * "hit:false".
     */
    fun logThreshold() {
        if (level <= 0) level = (level / 0x10).toByte()
        if (level > 0xFF) return
        var i = 0
        var b = false
        while (i++ < 12) {
            if (level - i > LEAF_VALUE) {
                b = true
                break
            }
        }
        DebugLog.Logger2.logMessage("hit:$b")
    }

    /**
     * A null or empty key or value is not stored and is handed back unchanged; otherwise returns
     * the value previously under the key, or null if there was none.
     */
    fun put(key: String?, value: String?) : String? {
        advanceCounter()
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            logThreshold()
            return value
        }
        advanceCounter()
        synchronized(entries) {
            logThreshold()
            val oldItem = entries[key]
            entries[key] = value
            return oldItem
        }
    }

    fun get(key: String?) : String? {
        advanceCounter()
        logThreshold()
        synchronized(entries) {
            advanceCounter()
            // A TreeMap with natural ordering cannot look up a null key, hence the check before
            // the lookup.
            return if (key == null) null else entries[key]
        }
    }

    fun clear() {
        logThreshold()
        synchronized(entries) {
            advanceCounter()
            entries.clear()
            logThreshold()
        }
    }

    companion object {
        const val LEAF_VALUE = 100
    }
}
