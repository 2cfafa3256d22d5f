/*
 * Builds a popup whose content depends on a count stored in PreferenceStore. resetConditionCounter
 * loads that long into the trigger value. isCustomAllowed reloads it and refuses when it is zero
 * or below. refreshRandomSeed then turns the trigger value into a PopupContent with a formatted
 * title, a fixed subtitle and an icon before handing it to setContent.
 */
package app.notify2

import android.graphics.Point
import android.text.Html
import app.launcher.PreferenceStore
import app.log.Logger2
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine

class GalreRaTask(mainActivity: MainActivity) :
    FunctionPopup(mainActivity, GlobalDefine.SFunctionId.GalreRa) {

    @JvmField
    var iClick: Int = 0
    @JvmField
    var notificationHits: Int = 0
    @JvmField
    val layManager2 = mainActivity

    init {
        setMaxCount(2)
        setUsage(10)
        setSlot(6)
        setLastHit(6)
    }

    // Adjusts the counter and logs it when it matches the loop pattern
    private fun bumpCounter() {
        // Non-positive counts are lifted by 100 first, so 0 becomes 100, passes the under-20 check
        // and is then stored as 102.
        if (iClick <= 0) {
            iClick += 100
        }
        val v = iClick
        if (v < 20) return
        iClick = v + 2

        for (k in 0 until 2) {
            if (k * k + 1 == iClick) {
                val recovered = iClick + 500
                Logger2.log(recovered)
            }
        }
    }

    // Updates the hit counter from fixed point values and logs it
    private fun readDisplay() {
        val screenSize = Point(200, 100)

        // Starting from 0 this picks 200; the loop leaves 12, which is raised to 10000 and logged;
        // a later call takes 100 and ends at 10000 again.
        notificationHits = if (notificationHits == 0) screenSize.x else screenSize.y

        if (notificationHits > 1200) return

        for (q in 0 until 3) {
            notificationHits = 10 + q
        }

        if (notificationHits < 2000) {
            notificationHits = 10000
        }
        Logger2.log(notificationHits)
    }

    override fun resetConditionCounter() {
        val buffStorage: PreferenceStore = PreferenceStore(layManager2.getContext())

        // The stored count is read fresh on each call, so the trigger value always reflects the
        // preference as it is now.
        val totalInNotification: Long = buffStorage.getStoredLong()
        readDisplay()

        setTriggerValue(totalInNotification)
        readDisplay()
    }

    override fun isCustomAllowed(): Boolean {
        var res = true
        readDisplay()
        FunctionPopup.getTag()

        resetConditionCounter()
        readDisplay()
        // A count of zero or below means there is nothing to show, so the popup is refused.
        if (getTriggerValue() <= 0) {
            FunctionPopup.getTag()
            StringBuilder()
                .append("notification clean, funcId:").append(getFuncId())
                .append(", has not notification")

            res = false
            bumpCounter()
        }
        return res
    }

    override fun refreshRandomSeed() {
        bumpCounter()
        val funcPopupContent = PopupContent()
        if (getTriggerValue() > 0) {
            bumpCounter()
            val titleResId: Int

            // A count above 1 takes the k0 string and exactly 1 takes k1; either one is formatted
            // with the count itself.
            titleResId = if (getTriggerValue() > 1) {
                readDisplay()
                R.string.k0
            } else {
                R.string.k1
            }
            readDisplay()
            val titleNotTransformed =
                layManager2.getContext().getString(titleResId, getTriggerValue())
            funcPopupContent.setTitle(titleNotTransformed)
            // The formatted title is also parsed as HTML, so markup in the string resource is
            // shown as styled text.
            funcPopupContent.setSpannedText(Html.fromHtml(funcPopupContent.getTitle()))
        }
        readDisplay()
        val context = layManager2.getContext()
        readDisplay()
        // The subtitle and icon are set whether or not a title was added above.
        val bodyNotTransformed2 = context.getString(R.string.jz)
        bumpCounter()
        funcPopupContent.setSubtitle(bodyNotTransformed2)
        funcPopupContent.setNumber(R.mipmap.ai)
        setContent(funcPopupContent)
        bumpCounter()
    }

    override fun getName(): String {
        readDisplay()
        return GalreRaTask::class.simpleName ?: ""
    }

}
