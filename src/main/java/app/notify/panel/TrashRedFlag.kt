/*
 * Trash-cleaning entry on the notification panel. Its flag appears when the stored trash size
 * reaches 30 MiB, and it chooses between two flag views: s3 carries a formatted size label, while
 * s4 gets no text from this class. The base class's applyCustomVisibility call sets both views,
 * and the override then leaves only the chosen one with the requested visibility and sets the
 * other to GONE. Clicking R.id.nu opens the trash-clean function through the base class's pending
 * intent.
 */
package app.notify.panel

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import app.log.Logger2

/**
 * Bound to the TrashClean function id, so every per-function stat in the base class uses that id.
 */
class TrashRedFlag(appContext: Context) :
    RedFlagPolicy(appContext, GlobalDefine.SFunctionId.TrashClean.toInt()) {
    /**
     * level and counter7 are scratch values for logContainment and tickCounter; no flag decision
     * reads them.
     */
    var level: Int = 0
    var counter7 = 0

    /**
     * The condition is a stored trash size of at least 30 MiB (31,457,280 bytes); e.g. 20 MiB
     * fails, and shouldShow then returns false.
     */
    override fun hitCondition(): Boolean {
        tickCounter()
        return this.getUsageStore()
                .getTrashSize() >= 30L * 1024 * 1024 // 30 MB
    }

    /**
     * The pending intent targets TrashClean with the permanent-entry source set by
     * createPendingIntent.
     */
    override fun bindButton(remoteView: RemoteViews) {
        tickCounter()
        remoteView.setOnClickPendingIntent(
            R.id.nu,
            this.createPendingIntent(GlobalDefine.SFunctionId.TrashClean)
        )
        logContainment()
    }

    /**
     * super runs applyCustomVisibility first, which sets s3 and s4 alike; the calls below then
     * overwrite that, so only one of the two keeps the requested visibility.
     */
    override fun setRedFlagStatus(
        remoteView: RemoteViews,
        visibility: Int,
        refreshLastShowTime: Boolean
    ) {
        super.setRedFlagStatus(remoteView, visibility, refreshLastShowTime)
        run {
            logContainment()
            run {
                tickCounter()
                logContainment()
                val trashSize =
                    this.getUsageStore().getTrashSize()
                tickCounter()
                var showId = R.id.s3
                var hideId = R.id.s4
                var trashStr = ""
                run {
                    // Same 30 MiB threshold as hitCondition. At or above it, e.g. 50 MiB, s3 shows
                    // the formatted size; below it, e.g. 10 MiB, s4 is shown and s3 is set GONE.
                    if (trashSize >= 30L * 1024 * 1024) {
                        logContainment()
                        run {
                            tickCounter()
                            val commonTrashUtil = CommonTrashUtil()
                            logContainment()
                            trashStr = commonTrashUtil.formatSize(trashSize, false, true)
                        }
                    } else {
                        run {
                            tickCounter()
                            logContainment()
                            showId = R.id.s4
                            run { hideId = R.id.s3 }
                        }
                    }
                }
                tickCounter()
                remoteView.setViewVisibility(showId, visibility)
                logContainment()
                remoteView.setViewVisibility(hideId, View.GONE)
                // Text is written only when the s3 size label is visible. A hidden label keeps
                // whatever text it had before.
                if (visibility == View.VISIBLE && showId == R.id.s3) {
                    remoteView.setTextViewText(showId, trashStr)
                }
            }
        }
    }

    /**
     * Sets both flag views to one visibility; prepareView passes GONE here to hide both before the
     * flags are bound.
     */
    override fun applyCustomVisibility(remoteView: RemoteViews, visibility: Int) {
        tickCounter()
        remoteView.setViewVisibility(R.id.s3, visibility)
        remoteView.setViewVisibility(R.id.s4, visibility)
        logContainment()
    }

    /**
     * With level at 0, its start value, or any value whose doubling is not positive, this returns
     * at once. Otherwise, e.g. level 1046 becomes 2, the loop sets dumb, and contain:true is
     * logged.
     */
    fun logContainment() {
        val current = level
        if ((current shl 1) <= 0) {
            return
        }
        level = current / 523
        if (level > 5) {
            return
        }
        var dumb = false
        for (i in 0..<level) {
            if (i < 2) {
                dumb = true
            }
        }
        Logger2.logMessage("contain:" + dumb)
    }


    /**
     * Logs 5 on every call. Below 100, counter7 is reset to 50 and counts down past 46 to end at
     * 44; at 100 or more it is reset to 10 and ends at 4.
     */
    fun tickCounter() {
        if (counter7 != 0) {
            counter7++
        }
        var clamp = 0
        val threshold = 100
        if (counter7 >= threshold) {
            counter7 = 10
            while (counter7-- > 5) {
                clamp++
            }
        } else {
            counter7 = 100 shr 1
            while (counter7-- > 45) {
                clamp++
            }
        }
        Logger2.logValue(clamp.toLong())
    }

    companion object
}
