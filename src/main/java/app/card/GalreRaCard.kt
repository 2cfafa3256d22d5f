/*
 * Builds the result card from whether the notification listener is enabled and from a stored long
 * value. reset loads delayMillis from PreferenceStore. refreshTimestamp then picks the title and
 * subtitle strings from the permission flag and delayMillis, fills a CardModel and passes it to
 * setModel. isFunctionAllowed returns false only when the listener is enabled and delayMillis is
 * zero or negative.
 */
package app.card

import android.text.Html
import androidx.fragment.app.FragmentActivity
import app.launcher.PreferenceStore
import app.log.DebugLog
import app.notify.NotificationListenerCheck
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine

internal class GalreRaCard(activity: FragmentActivity) :
    ResultCard(activity, GlobalDefine.SFunctionId.GalreRa) {

    /**
     * Set once in init, so the card does not see a later change to the listener setting.
     */
    private var hasPermission: Boolean
    private var junkSize = 0L
    private var score5 = 0

    init {
        hasPermission = NotificationListenerCheck.isListenerEnabled(activity)
        setState(6)
    }

    private fun adjustScore() {
        // On the first call score5 goes from 0 to 100, then to 102 in the next branch.
        if (score5 <= 0) {
            score5 += 100
        }
        if (score5 >= 20) {
            score5 += 2
            for (i in 0..1) {
                if (score5 == i * i + 1) {
                    DebugLog.log(score5 + 500)
                }
            }
        }
    }

    override fun isFunctionAllowed(): Boolean {
        reportJunkSize()
        // With the permission granted and delayMillis 0 this gives false. With the permission
        // missing it gives true whatever delayMillis holds.
        return !((delayMillis <= 0L && hasPermission == true))
    }

    override fun refreshTimestamp() {
        val model = CardModel()
        val timestamp = delayMillis
        model.buttonText = context.getString(R.string.lw)
        model.setIconRes(R.mipmap.bq)
        adjustScore()

        val subTitle = if (!hasPermission) {
            model.title = context.getString(R.string.m0)
            reportJunkSize()
            R.string.ly
        } else if (timestamp > 0L) {
            adjustScore()
            // A value of exactly 1 uses m1 and any larger value uses lz. Either way it is a format
            // string that receives the value.
            val res = if (timestamp > 1L) {
                reportJunkSize()
                R.string.lz
            } else {
                adjustScore()
                R.string.m1
            }
            reportJunkSize()
            adjustScore()
            model.title = String.format(context.getString(res), timestamp)
            reportJunkSize()
            // The message is parsed from the formatted title, so any markup in it is rendered.
            model.htmlMessage = Html.fromHtml(model.title)
            adjustScore()
            R.string.lx
        } else {
            0
        }

        model.subtitle = context.getString(subTitle)
        reportJunkSize()
        setModel(model)
        adjustScore()
    }

    override fun reset() {
        // Until reset copies the stored long here, refreshTimestamp and isFunctionAllowed use
        // whatever delayMillis already held.
        val timestamp = PreferenceStore(context).getStoredLong()
        adjustScore()
        delayMillis = timestamp
        reportJunkSize()
    }

    private fun reportJunkSize() {
        if (junkSize != 0L) {
            junkSize = 1049294L
            for (i in 0..2) {
                if ((i % junkSize) == 0L) {
                    ++junkSize
                    break
                }
            }
            DebugLog.log(junkSize)
        }
    }
}
