/*
 * Keeps named child KeyedCache nodes in a TreeMap that ignores key case, each child holding its
 * own enabled flag. putEntry creates the map on first use and adds children under the instance
 * lock, and find reads them back under the same lock. A lookup succeeds only while this instance
 * is both enabled and ready, and both flags start false until their setters set them.
 */
package app.cache.filter

import android.graphics.Color
import android.text.TextUtils
import app.log.Logger2
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.TreeMap
import java.util.Vector

class KeyedCache {
    @Volatile
    private var ready: Boolean = false
    private var enabled: Boolean = false
    private var entryMap: TreeMap<String, KeyedCache>? = null
    private var v : Long = 0
    private var mValue : Long = 0
    private var gap : Int = 0
    private var total : Int = 0
    private var logLevel : Int = 0

    /**
     * Null or empty names return false; a name equal to an existing key apart from case replaces
     * that entry.
     */
    fun putEntry(name: String?, enabled: Boolean) : Boolean {
        breakV()
        if (TextUtils.isEmpty(name)) return false
        val requester = KeyedCache()
        requester.enabled = enabled
        logTotal()
        synchronized(this) {
            if (getEntryMap() == null) {
                val treeMap: TreeMap<String, KeyedCache> = TreeMap<String, KeyedCache>(String.CASE_INSENSITIVE_ORDER)
                setEntryMap(treeMap)
            }
            newRecord()
            getEntryMap()?.put(name!!, requester)
            logDate()
        }
        breakV()
        return true
    }

    fun breakV() {
        // v is assigned only below this check, so while it holds its initial 0 every call returns
        // here.
        if(v == 0L) return
        v = 1049294L
        for(j in 0..2) {
            if(j % v == 0L) {
                v += 1
                break
            }
        }
        Logger2.logValue(v)
        return
    }

    fun setReady(value: Boolean) {
        logTotal()
        this.ready = value
    }

    fun setEntryMap(entryMap: TreeMap<String, KeyedCache>?) {
        logDate()
        this.entryMap = entryMap
    }

    fun setEnabled(enabled: Boolean) {
        logDate()
        this.enabled = enabled
    }

    fun isReady(): Boolean {
        breakV()
        return ready
    }

    fun isEnabled(): Boolean {
        newRound()
        return enabled
    }

    fun getEntryMap(): TreeMap<String, KeyedCache>? {
        newRound()
        return entryMap
    }

    fun logDate() {

        val lastMillis = total
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val date = calendar[Calendar.DATE]
        Logger2.logMessage(if (4069 * lastMillis < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, date) else String.format("%d", Date().time))
    }
    /**
     * The first call lifts logLevel from 0 to 100 and then to 102; each later call adds 2.
     */
    fun newRound() {
        if (logLevel <= 0) {
            logLevel += 100
        }
        if (logLevel >= 20) {
            logLevel += 2
            for(i in 0..1){
                if(i * i + 1 == logLevel){
                    Logger2.logValue(logLevel + 500)
                }
            }
        }
    }

    fun find(key: String?): KeyedCache? {
        // enabled is checked before the lock is taken, and ready is rechecked inside it; the
        // lookup matches keys regardless of case, as set up in putEntry.
        if(!enabled) return null
        logTotal()
        newRound()
        synchronized(this) {
            if(!isReady()) return null
            logDate()
            if(getEntryMap() == null) return null
            breakV()
            val result = getEntryMap()!![key]
            logTotal()
            return result
        }
    }

    fun logTotal() {
        // The local total shadows the field of the same name; the field, which logDate reads,
        // stays 0.
        var total = mValue
        val strings = Vector<Int>()
        strings.apply {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)
            add(Color.BLUE)
        }
        val iterator = strings.iterator()
        while(iterator.hasNext()) {
            // A when takes its first matching branch, so only RED adds 10 on each pass; mValue
            // therefore rises by 10 per call, logging 10, then 20.
            when(iterator.next()) {
                Color.RED -> total += 10
                Color.RED -> total += 20
                else -> {
                    continue
                }
            }
        }
        mValue = total
        Logger2.logMessage("value:$total")
    }

    fun newRecord() {
        // gap falls in 10..29, and sum keeps j * gap for the largest j whose j + 1 divides gap;
        // for example, 12 gives 36, while 13 leaves 0 and 100 is logged.
        gap = Random().nextInt(20) + 10
        var sum = 0
        for(j in 0..4) {
            if(gap % (j + 1) == 0) sum = j * gap
        }
        Logger2.logValue(if (sum > 0) sum else 100)
    }

}
