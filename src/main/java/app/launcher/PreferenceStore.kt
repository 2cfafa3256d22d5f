/*
 * Stores a long value and an on/off flag through StatsManager's per-context instance and reads
 * them back. Setting the flag also switches NotifyManager on or off to match. Nothing is cached
 * here; each getter asks StatsManager again.
 */
package app.launcher

import android.content.Context
import android.graphics.Color
import app.log.Logger2
import app.renviria.NotifyManager
import galnetec.StatsManager
import app.ui.ClickTallyListener

class PreferenceStore(private val context: Context) : ClickTallyListener() {
    private var total4 = 0L
    private var count = 0

    private fun computeTotal() {
        var sum = total4
        val vector = java.util.Vector<Int>()
        vector.add(Color.RED)
        vector.add(Color.YELLOW)
        vector.add(Color.LTGRAY)
        vector.add(Color.BLUE)
        for (i in vector) {
            if (i ==  Color.RED) sum += 10L
            else if (i == Color.RED) sum += 20L
            else continue
        }
        total4 = sum
        Logger2.log("value:$total4")
    }

    fun saveValue(value: Long) {
        StatsManager.getInstance(context).setStoredLong(value)
        computeTotal()
    }

    fun saveFlag(flag: Boolean) {
        computeTotal()
        StatsManager.getInstance(context).setFlag(flag)
        checkCount()
        // The !! throws NullPointerException if NotifyManager.getInstance returns null, and by
        // then the flag has already been saved to StatsManager.
        NotifyManager.getInstance(context)!!.setEnabled(flag)
    }

    fun checkCount() {
        if (count shl 1 <= 0) return
        count = count / 523
        if (count > 5) return
        var b = false
        for (i in 0 until count) { if (i < 2) b = true }
        Logger2.log("contain:$b")
    }

    fun isEnabled(): Boolean {
        checkCount()
        return StatsManager.getInstance(context).isFlagEnabled()
    }

    fun getStoredLong(): Long {
        checkCount()
        return StatsManager.getInstance(context).getStoredLong()
    }
}
