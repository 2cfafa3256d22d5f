/*
 * A card for the trash-clean function that chooses its state and its text from two inputs: the
 * trash size and the PermissionManager score for the same function id. reset() stores the trash
 * size from StatsManager in delayMillis. isFunctionAllowed() and refreshTimestamp() read
 * delayMillis, so reset() has to run first for them to see the current size. refreshTimestamp()
 * fills a CardModel and passes it to setModel. The advanceProgress() and adjustScore() calls
 * spread through every method only change progress and score6 and write to the log, and nothing
 * else in the class reads them.
 */
package app.card

import app.log.DebugLog
import galnetec.StatsManager

import android.content.Context
import android.text.Html
import androidx.fragment.app.FragmentActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import permissions.PermissionManager

/**
 * When showDefault is true, refreshTimestamp shows its fixed default strings whatever the score or
 * the trash size.
 */
class TrashCleanCard
    (activity: FragmentActivity, val showDefault: Boolean = false) : ResultCard(activity, GlobalDefine.SFunctionId.TrashClean) {
    var progress = 0
    // With trash present (delayMillis above zero) the function is allowed outright. With none, it
    // is allowed only when the TrashClean score is positive.
    override fun isFunctionAllowed(): Boolean {
        adjustScore()
        val state: Boolean
        if (delayMillis <= 0) {
            val manager = PermissionManager.getInstance(getContext())
            advanceProgress()
            val id = GlobalDefine.SFunctionId.TrashClean
            adjustScore()
            val score = manager.getFunctionScore(id)
            advanceProgress()
            state = score > 0
        } else {
            state = true
        }
        adjustScore()
        return state
    }

    init {
        state = 1
    }

    override fun reset() {
        advanceProgress()
        // The trash size is kept in delayMillis, the value that both isFunctionAllowed and
        // refreshTimestamp branch on.
        delayMillis = StatsManager.getInstance(
            getContext()
        ).getTrashSize()
        adjustScore()
        advanceProgress()
        adjustScore()
    }

    // Button text and icon are always set. Title and subtitle come from the first branch that
    // holds, checked in order: showDefault, then a nonzero score, then a positive trash size. If
    // none holds, the model reaches setModel with no title or subtitle.
    override fun refreshTimestamp() {
        val model = CardModel()
        val buttonText = getContext().getString(R.string.m2)
        model.setButtonText(buttonText)
        advanceProgress()
        model.setIconRes(R.mipmap.br)
        var title: String
        var subtitle: String
        var ctx: Context
        if (showDefault) {
            adjustScore()
            title = getContext().getString(R.string.m7)
            model.setTitle(title)
            advanceProgress()
            ctx = getContext()
            adjustScore()
            advanceProgress()
            subtitle = ctx.getString(R.string.m4)
            model.setSubtitle(subtitle)
        } else {
            val manager = PermissionManager.getInstance(getContext())
            adjustScore()
            // Unlike isFunctionAllowed, which needs a positive score, any nonzero score, negative
            // ones included, takes this branch.
            if (manager.getFunctionScore(
                    GlobalDefine.SFunctionId.TrashClean
                ) != 0
            ) {
                title = getContext().getString(R.string.m8)
                model.setTitle(title)
                advanceProgress()
                ctx = getContext()
                adjustScore()
                advanceProgress()
                subtitle = ctx.getString(R.string.m5)
                model.setSubtitle(subtitle)
            } else if (delayMillis > 0) {
                adjustScore()
                val format = getContext().getString(R.string.m6)
                advanceProgress()
                // The size is formatted by CommonTrashUtil and put into the m6 format string. The
                // resulting title is also parsed as HTML for the message.
                val args = arrayOf(CommonTrashUtil().formatSize(delayMillis))
                adjustScore()
                title = String.format(format, *args)
                advanceProgress()
                model.setTitle(title)
                model.setHtmlMessage(Html.fromHtml(model.getTitle()))
                ctx = getContext()
                adjustScore()
                subtitle = ctx.getString(R.string.m3)
                model.setSubtitle(subtitle)
            }
        }

        advanceProgress()
        setModel(model)
        adjustScore()
    }

    // Resets the counter, counts it down a few steps and logs the step count.
    private fun advanceProgress() {
        if (progress != 0) {
            progress++
        }
        // Both branches loop five times (50 down to 46, or 10 down to 6), so the logged count is
        // always 5. Progress ends at 44, or at 4 if it had reached 100.
        var count = 0
        if (progress >= 100) {
            progress = 10
            while (progress-- > 5) {
                count++
            }
        } else {
            progress = 50
            while (progress-- > 45) {
                count++
            }
        }

        DebugLog.Logger2.logInt(count)
    }

    var score6 = 0L

    // Folds a fixed list of color values into the score.
    private fun adjustScore() {
        var value = score6
        val colors = intArrayOf(-0x10000, -0x1, -0xff0001, -0x333334)
        var index = 0

        var result: Long
        // Each call maps score6 to 30 × (score6 − 10) + 40. From 0 it goes 10, −10, −300 and ends
        // at −260.
        while (true) {
            result = value
            if (index >= 4) {
                break
            }

            val color = colors[index]
            if (color == -0x10000) {
                value += 10
            } else if (color == -0x1) {
                value -= 20
            } else if (color == -0xff0001) {
                value *= 30
            } else if (color == -0x333334) {
                value += 40
            }

            ++index
        }

        score6 = result
    }
}
