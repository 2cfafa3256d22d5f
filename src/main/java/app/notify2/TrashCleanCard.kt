/*
 * Builds the popup card for the trash-cleaning function from the trash size held in the counter
 * state. refreshRandomSeed first calls resetConditionCounter, which copies that size into the
 * trigger value, and then picks a title from it. It fills a PopupContent with a title, subtitle
 * and icon and passes it to setContent. The private helpers addColorBonus and adjustCounter only
 * change and log trashBytes and counter; they never touch the trigger value or the content.
 */
package app.notify2

import app.log.DebugLog

import android.graphics.Color
import android.text.Html
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import java.util.Vector

class TrashCleanCard(activity: MainActivity) : FunctionPopup(activity, GlobalDefine.SFunctionId.TrashClean) {

    /**
     * Keeps the activity so that strings can be read through its context.
     */
    val activity5  = activity
    var counter = 0
    var trashBytes: Long = 0

    init {
        setMaxCount(2)
        setUsage(25 * 2)
        setSlot(1)
        setLastHit(1)
    }

    /**
     * Each call adds 10 to trashBytes, because RED occurs once among the four colors. Starting
     * from 0, one call gives 10 and three calls give 30.
     */
    private fun addColorBonus() {
        val intList = Vector<Int>().apply {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)
            add(Color.BLUE)
        }
        var value = trashBytes
        for (color in intList) {
            if (color == Color.RED) {
                value += 10
            } else if (color == Color.RED) {
                value += 20
            }
        }
        trashBytes = value
        DebugLog.Logger2.log("value:$value")
    }

    /**
     * From counter 0, the first call raises it to 100 and then to 102; each later call adds 2
     * more, since counter stays at 20 or above.
     */
    private fun adjustCounter() {
        if (counter <= 0)
            counter += 10*10
        if (counter >= 2*10) {
            counter += 1*2
            for (index in 0..1) {
                var value = counter
                // This only matches when value is 1 or 2, since index is 0 or 1.
                if (index * index + 1 == value) {
                    value += 500
                    DebugLog.Logger2.logValue(value)
                }
            }
        }
    }

    override fun refreshRandomSeed() {
        adjustCounter()
        val content: FunctionPopup.PopupContent = PopupContent()
        // Is true when getFunctionLevel reports level 0 for the trash-cleaning function.
        val flag = getPopupStyle().getFunctionLevel(activity5.context, GlobalDefine.SFunctionId.TrashClean) == 0
        addColorBonus()
        resetConditionCounter()
        adjustCounter()
        // A positive trash size selects string kc, formatted with the size text. For example,
        // 1048576 bytes is formatted by CommonTrashUtil.formatSize.
        if (getTriggerValue() > 0L) {
            addColorBonus()
            adjustCounter()
            val context = activity5.context
            addColorBonus()
            adjustCounter()
            val sizeText = CommonTrashUtil().formatSize(getTriggerValue())
            addColorBonus()
            val title = context.getString(R.string.kc, sizeText)
            adjustCounter()
            content.setTitle(title)
            // The title is also parsed as HTML, so kc may carry markup; the kd branch sets no
            // spanned text.
            content.setSpannedText(Html.fromHtml(content.getTitle()))
        } else if (!flag || getTriggerValue() <= 0) {
            addColorBonus()
            val title = activity5.context.getString(R.string.kd)
            adjustCounter()
            content.setTitle(title)
        }
        addColorBonus()
        val context = activity5.context
        adjustCounter()
        val bodyText = context.getString(R.string.kb)
        addColorBonus()
        content.setSubtitle(bodyText)
        content.setNumber(R.mipmap.aj)
        setContent(content)
    }

    override fun resetConditionCounter() {
        addColorBonus()
        setTriggerValue(getCounterState().getTrashSize())
    }

    // 1 MiB
    override fun minTriggerValue(): Long {
        // Calling addColorBonus here means each threshold query also raises trashBytes by 10.
        addColorBonus()
        return 1048576L
    }

    override fun getName(): String {
        adjustCounter()
        // simpleName is nullable in Kotlin, so an empty string is the fallback.
        return TrashCleanCard::class.simpleName ?: ""
    }
}
