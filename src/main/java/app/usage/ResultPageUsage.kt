package app.usage

import android.content.Context
import android.content.SharedPreferences
import galnetec.StatsManager

/**
 * Result-page bookkeeping: when a result page was last shown, and when each function was last
 * used (by function id).
 */
class ResultPageUsage private constructor(context: Context) {
    private val appContext: Context = context.applicationContext
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Time of the last result page shown before this one; 0 when none was. */
    var pendingUpdate: Long = prefs.getLong(KEY_LAST_RESULT, 0L)
        private set

    fun resetTimer(time: Long) {
        pendingUpdate = time
        prefs.edit().putLong(KEY_LAST_RESULT, time).apply()
    }

    /** Forgets every function's last-use time. */
    fun clearRecords() {
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith(KEY_USAGE) }.forEach { editor.remove(it) }
        editor.apply()
    }

    fun reportUsage(funcId: Int) {
        prefs.edit().putLong(KEY_USAGE + funcId, System.currentTimeMillis()).apply()
        StatsManager.getInstance(appContext).saveYrdValue(funcId.toLong())
    }

    /** The page that read pendingUpdate is done with it: its own time is stored for the next. */
    fun release() {
        prefs.edit().putLong(KEY_LAST_RESULT, System.currentTimeMillis()).apply()
    }

    companion object {
        private const val PREFS = "result_usage"
        private const val KEY_LAST_RESULT = "last_result_time"
        private const val KEY_USAGE = "usage_"

        @JvmStatic
        fun getInstance(context: Context): ResultPageUsage = ResultPageUsage(context)
    }
}
