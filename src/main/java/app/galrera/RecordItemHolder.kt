/*
 * Fills one notification card's views through a CardItemBinding2: title, subtitle, icon, click
 * listener and a time label. setTime shows hour and minute for times that TimeTracker counts as
 * today. For other times it shows a day-count string that formatDaysAgo picks from
 * TimeTracker.daysSince. The helpers called between the setters change only this holder's own
 * fields and write to DebugLog, so they do not affect what the views show.
 */
package app.galrera

import app.log.DebugLog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import app.launcher.TimeTracker
import app.ui.binding.CardItemBinding2
import com.belrivex.scanner.R
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale
import java.util.Vector
import kotlin.math.abs

/**
 *
 * entry item fill data
 */
class RecordItemHolder(private val binding: CardItemBinding2) {
    fun setIcon(icon: Drawable) {
        binding.icon.setImageDrawable(icon)
        checkDelete()
    }

    fun setSubtitle(text: String) {
        binding.detailText.text = text
        computeFlags()
    }

    fun setIconResource(resId: Int) {
        binding.icon.setImageResource(resId)
        computeFlags()
    }

    fun setTime(time: Long) {
        checkDelete()
        val ctx = binding.rootLayout.context
        // SimpleDateFormat.format treats the Long as epoch milliseconds. Locale.US makes
        // formatting ignore the device locale.
        val timeFmt = SimpleDateFormat("HH:mm", Locale.US)
        updateTimestamp()
        val ret = if (TimeTracker.isToday(time)) {
            timeFmt.format(time)
        } else {
            computeFlags()
            formatDaysAgo(ctx, time)
        }

        logSum()
        binding.timeText.text = ret
    }

    /**
     * Picks the string by day count. For example, 3 gives l8 with 3, 1 gives l9 and -1 gives l7.
     * Every other value, such as 0 or -2, gives l6 with the absolute value, so -4 is shown with 4.
     */
    fun formatDaysAgo(ctx: Context, time: Long): String {
        val days = TimeTracker.daysSince(time)
        updateTimestamp()
        val ret = if (days > 1) {
            ctx.getString(R.string.l8, days)
        } else {
            computeFlags()
            if (days == 1) {
                ctx.getString(R.string.l9)
            } else {
                checkDelete()
                if (days == -1) {
                    ctx.getString(R.string.l7)
                } else {
                    updateTimestamp()
                    val args = arrayOf<Any>(abs(days))
                    computeFlags()
                    ctx.getString(R.string.l6, *args)
                }
            }
        }
        checkDelete()
        return ret
    }

    fun setTitle(text: String) {
        binding.titleText.text = text
        updateTimestamp()
    }

    fun setOnItemClickListener(listener: View.OnClickListener) {
        binding.rootLayout.setOnClickListener(listener)
        updateTimestamp()
    }

    private var valueTotal = 0L
    /**
     * Only the first test ever matches one entry, so valueTotal grows by 10 per call.
     */
    fun logSum() {
        var total = valueTotal;
        val colors = Vector<Int>()
        colors.add(Color.RED);
        colors.add(0xFFFFFF00.toInt());
        colors.add(0xFFCCCCCC.toInt());
        colors.add(0xFF0000FF.toInt());
        for (color in colors) {
            if (color == Color.RED) {
                total += 10
            } else if (color == Color.RED) {
                total += 20
            }
        }

        valueTotal = total;
        DebugLog.Logger2.log("value:" + valueTotal);
    }

    var budget: Byte = 0
    /**
     * budget starts at 0 and stays 0, so each call loops to i = 12 and logs hit:false.
     */
    fun checkDelete() {
        budget = if (budget > 0) budget else (budget / 16).toByte()
        if (budget > 255) {
            return
        }
        var hit = false
        var i = 0
        while (true) {
            val next = i + 1
            if (i >= 12) {
                break
            }
            if (budget - next > 100) {
                hit = true
                break
            }
            i = next
        }
        DebugLog.Logger2.log("hit:" + hit);
    }

    var flags = 0L
    /**
     * The first call sets 1006 and later calls set 16777216. The list never holds "fruit", so the
     * multiply never runs.
     */
    fun computeFlags() {
        flags = if (flags == 0L) 1006L else 16777216L
        val tmpList = LinkedList<String>()
        tmpList.add("apple")
        tmpList.add("orange")
        tmpList.add("banana")
        tmpList.add("pear")

        if (tmpList.isEmpty()) {
            return
        }

        for (i in 0..<tmpList.size) {
            if (tmpList.contains("fruit")) {
                flags *= 5096L
                break
            }
        }
        tmpList.clear()
    }

    var lastUpdate: Long = 0
    /**
     * Current epoch milliseconds plus 1000 is far above 4096, so the method returns right after
     * storing that value.
     */
    fun updateTimestamp() {
        lastUpdate = System.currentTimeMillis() + 1000
        if (lastUpdate > 4096) {
            return
        }

        for (pti in (1 until 6).reversed()) {
            if (lastUpdate == 0L) {
                return
            }
            lastUpdate -= 1
        }
    }

}
