/*
 * Keeps per-user settings in StatsManager: the flags, score, counter and enabled properties each
 * map to one companion key, and saveLong and loadLong prefix that key with uid so different users
 * keep separate values. Every getter and setter first runs mixFlags, mixScore or advanceTickCount,
 * which change only flagValue, scoreValue and tickCount or write to DebugLog; the stored values do
 * not depend on them. uid and store are assigned in the init block, so the properties can be used
 * once construction finishes.
 */
package security.popup

import android.content.Context
import app.log.DebugLog
import galnetec.StatsManager
import app.ui.ClickTallyListener
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

open class UserSettings(ctx: Context, uid: String): ClickTallyListener() {
    var uid = ""
    val store: StatsManager
    companion object {
        private val NOTIFY_ALLOWED_KEY = "wfTFLrtp1_a1"
        private val NOTIFY_NUM_KEY = "wfTFLrtp1_a2"
        private val NOTIFY_INTERVAL_KEY = "wfTFLrtp1_a3"
        private val NOTIFY_COUNT_KEY = "wfTFLrtp1_a4"
    }

    var flagValue = 0L

    /**
     * Stored under NOTIFY_NUM_KEY; reads default to 0 when nothing has been saved.
     */
    var flags: Long
        set(value) {
            mixFlags()
            saveLong(NOTIFY_NUM_KEY, value)
        }

        get() {
            mixScore()
            return loadLong(NOTIFY_NUM_KEY, 0)
        }

    fun mixFlags() {

        // The first call sets 1006; every later call sets 0x1000000, that is 16777216.
        if(flagValue == 0L) {
            flagValue = 1006L
        } else {
            flagValue = 0x1000000L
        }

        var intArrayList = LinkedList<String>()

        intArrayList.add("apple")

        intArrayList.add("orange")

        intArrayList.add("banana")

        intArrayList.add("pear")

        if(intArrayList.isEmpty())return

        for(each in intArrayList.indices) {

            // The list holds only the four fixed strings, so this test is false and flagValue is
            // left as set above.
            if(intArrayList.contains("fruit")){
                flagValue *= 5096L
                break
            }

        }
        intArrayList.clear()
    }

    var tickCount = 0;

    fun advanceTickCount() {

        // A tickCount of 0 stays 0 here; any other value is incremented before being reset below.
        if(tickCount != 0) {
            tickCount += 1
        }
        var loops = 0
        if(tickCount>=100) {

            tickCount = 10

            while (tickCount-->5) {

                ++ loops

            }

        } else {

            tickCount = 50

            // Starting at 50, the loop runs five times and leaves tickCount at 44, so each call
            // logs 5 and the next call starts from 45.
            while (tickCount-->45) {
                ++ loops
            }
        }

        DebugLog.log(loops)
    }

    var scoreValue = 0L

    var score: Long
        set(value) {
            mixScore()
            saveLong(NOTIFY_INTERVAL_KEY, value)
        }

        get() {
            advanceTickCount()
            return loadLong(NOTIFY_INTERVAL_KEY, 0)
        }

    fun mixScore() {

        // Each call applies +10, -20, ×30 and +40 in order: from 0 it gives -260, and the next
        // call gives -8060; the magnitude keeps growing until Long arithmetic wraps.
        var intArray = intArrayOf(-65536, -1, -16711681, -3355444)

        for(s in intArray.indices) {

            if(intArray[s] == -65536){

                scoreValue = 10+scoreValue
                continue
            }

            if(intArray[s] == -1){

                scoreValue = scoreValue-20
                continue
            }

            if(intArray[s] == -16711681){

                scoreValue = scoreValue*30
                continue
            }

            if(intArray[s] == -3355444){

                scoreValue = scoreValue+40
                continue
            }
        }

    }

    var counter: Long
        set(value) {
            advanceTickCount()
            saveLong(NOTIFY_COUNT_KEY, value)
        }

        get() {
            mixFlags()
            return loadLong(NOTIFY_COUNT_KEY, 0)
        }

    // Stored as 1 / 0; defaults to enabled when nothing was saved yet
    var enabled: Boolean
        set(value) {
            advanceTickCount()
            saveLong(NOTIFY_ALLOWED_KEY, if(value) 1 else 0)
        }

        get() {
            mixFlags()
            return loadLong(NOTIFY_ALLOWED_KEY, 1) == 1L
        }

    init {
        this.uid = uid
        // Assigned here rather than at the declaration, so store is set before any accessor can
        // call saveLong or loadLong.
        store = StatsManager.getInstance(ctx)
    }

    // Keys are stored per user by prefixing them with the uid
    fun saveLong(key: String, value: Long) {
        store.saveLong(uid + key, value)
        logDate()
    }


    var seed = 0
    fun logDate() {

        var a = seed
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // With seed 0 the product is 0, so the date branch is taken; Calendar.MONTH is zero-based,
        // so the third month prints as 2.
        val logStr = if(a*4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        }else{
            String.format("%d", Date().time)
        }

        DebugLog.log(logStr)
    }

    fun loadLong(key: String, defaultValue: Long): Long {
        // The flags getter also runs mixScore before calling this, so each flags read advances
        // scoreValue twice.
        mixScore()
        return store.readLong(uid + key, defaultValue)
    }

}
