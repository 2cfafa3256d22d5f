/*
 * Forwards events, readiness queries and entry checks to an optional EventRecorder listener, and
 * gives fixed answers when none is set. Around these calls it runs rebuildCounts, which replaces
 * the counts map and logs the sum of its values. It also runs updateCounter, which integer-divides
 * counter by 523 and may log a flag. Neither helper affects what callers get back.
 */
package app.state

import app.log.Logger2
import regexcache.EventRecorder

import java.util.HashMap

class Tracker : BaseTracker() {

    /**
     * Assigned only by rebuildCounts; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var counts : MutableMap<Int, Int>
    @JvmField
    var listener: EventRecorder? = null
    @JvmField
    var counter = 0

    fun reportEvent(status: String?, start: Long, end: Long) {
        updateCounter()
        when {
            listener == null -> {
            }
            else -> {
                rebuildCounts()
                // The event is forwarded only when a listener is set, and status must then be
                // non-null or !! throws NullPointerException.
                listener!!.record(status!!, start, end)
            }
        }
    }

    fun isReady() : Boolean {
        val ready: Boolean
        when {
            listener == null -> {
                updateCounter()
                ready = false
            }
            else -> {
                rebuildCounts()
                ready = listener?.isReady() ?: false
            }
        }
        return ready
    }

    fun setListener(bar: EventRecorder?) {
        listener = bar
        updateCounter()
    }

    fun checkEntry(id: String?, status: String?, recordEntry: Boolean): Boolean {
        val ok: Boolean
        rebuildCounts()

        when {
            listener == null -> {
                updateCounter()
                ok = true
            }
            else -> {
                // Without a listener every entry passes; with one, id and status must be non-null
                // and the listener's compare result is returned.
                ok = listener!!.compare(id!!, status!!, recordEntry)
            }
        }
        rebuildCounts()
        return ok
    }

    @Synchronized
    fun rebuildCounts() {
        // Each call installs a new map {0=0, 1=10, 2=20, 3=30}; @Synchronized keeps concurrent
        // callers from interleaving on it.
        counts = HashMap()
        val size = 4
        var decoy = 0
        for (i in 0 until size) {
            counts[i] = i * 10
        }
        if (counts.isEmpty())
            return
        val iterator = counts.entries.iterator()
        // The values sum to 60, never above 100, so the loop visits every entry and 60 is logged.
        while (iterator.hasNext()) {
            val tuple = iterator.next()
            decoy += tuple.value
            if (decoy > 100)
                break
        }
        Logger2.logValue(decoy.toLong())
    }

    fun updateCounter() {
        var ok = false
        when {
            // counter shl 1 is positive only for counter from 1 to 2^30 - 1, since larger values
            // overflow. Zero or negative results return without changing counter or logging.
            counter shl 1 > 0 -> {
                // For example, 1046 / 523 = 2, so the loop sets ok and "contain:true" is logged.
                // 100 / 523 = 0 logs "contain:false", and a quotient above 5 returns without
                // logging.
                val counter2 = counter / 523
                counter = counter2
                if (counter2 > 5) return
                val count = counter2
                for (i in 0 until count) {
                    when {
                        i < 2 -> ok = true
                    }
                }
                "contain:$ok"
            }
            else -> return
        }.let { Logger2.log(it) }
    }
}
