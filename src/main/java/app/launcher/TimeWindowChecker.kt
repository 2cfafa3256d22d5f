package app.launcher

import java.util.Calendar

/**
 * The time window that daily caps and reports count in: one local calendar day.
 */
class TimeWindowChecker {
    /** True when both times (ms) fall on the same local calendar day. */
    fun isSameWindow(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = first }
        val b = Calendar.getInstance().apply { timeInMillis = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }
}
