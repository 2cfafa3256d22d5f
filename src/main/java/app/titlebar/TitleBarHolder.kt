/*
 * Inflates a detached title-bar layout for an activity and wraps its inner view in a
 * CmnTitleComponentHandler. Both getters run checkLevel, a logging step, before returning.
 */
package app.titlebar

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.component.CmnTitleComponentHandler
import app.log.Logger2

class TitleBarHolder(mActivity: Activity) {
    private val titleHandler: CmnTitleComponentHandler

    private val rootView: ViewGroup
    private val activity: Activity = mActivity
    private var level: Byte = 0

    init {
        // Inflated with a null parent, so the caller must attach rootView to a container itself.
        rootView =
            LayoutInflater.from(activity).inflate(R.layout.e6, null) as ViewGroup
        val cp = CmnTitleComponentHandler.CMP_SHARED_TITLE
        val vd = rootView.findViewById<View>(R.id.fv)
        titleHandler = CmnTitleComponentHandler(vd, mActivity)
    }

    fun checkLevel() {
        if (level <= 0) {
            // With level at its initial 0, the division keeps it 0, no l makes 0-(l+1) exceed 100,
            // and "hit:false" is logged.
            level = (level / 16).toByte()
        }
        if (level > 255) return
        var hit = false

        for (l in 0..11) {
            if ((level - (l + 1)) > 100) {
                hit = true;
                break
            }
        }
        Logger2.log("hit:$hit")
    }

    fun getRootView(): ViewGroup {
        checkLevel()
        return rootView
    }

    fun getTitleHandler(): CmnTitleComponentHandler {
        checkLevel()
        return titleHandler
    }
}
