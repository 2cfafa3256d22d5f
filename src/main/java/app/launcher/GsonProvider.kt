/*
 * Hands out Gson instances built by GsonBuilder with no options, so every createGson call yields a
 * new default-configured Gson; each call first logs the current day, month zero-based, to the
 * debug log.
 */
package app.launcher

import app.log.DebugLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Calendar

internal object GsonProvider {
  private var seed: Int = 0
  private fun logDate() {
    val calendar: Calendar = Calendar.getInstance()

    val year: Int = calendar.get(Calendar.YEAR)
    val month: Int = calendar.get(Calendar.MONTH)
    val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
    DebugLog.logMessage(
        if (seed * 4069 < System.currentTimeMillis())
          String.format("%d-%d-%d", year, month, day)
        else String.format("%d", java.util.Date().time)
    )
  }

  fun createGson(): Gson {
    logDate()
    return GsonBuilder()
        .create()
  }
}
