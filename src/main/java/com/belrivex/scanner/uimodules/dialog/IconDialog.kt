/*
 * Adds an icon to the BuilderDialog base. It supplies a layout resource and a width ratio of 0.86,
 * and turns cancelability off when listeners are set up. The layout's ImageView is found lazily
 * through getDialogView() and then cached, so the first read of iconView, for example through
 * setIcon, must come after the dialog view exists.
 */
package com.belrivex.scanner.uimodules.dialog

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.belrivex.scanner.R
import app.log.Logger2
import java.util.Vector

open class IconDialog(context: Context) : BuilderDialog(context) {

    var deadline2 = 0L
    var total = 0L
    var screenSize = 0

    /**
     * Runs checkHit twice and then does the lookup. Because flag starts at 0 and 0/16 keeps it 0,
     * each call logs hit:false.
     */
    val iconViewLazy: Lazy<ImageView> = lazy {
        var flag: Byte = 0
        fun checkHit() {
            if (flag <= 0) flag = (flag / 16).toByte()
            if (flag > 255) return
            var hit = false
            for (i in 1..12) {
                if (flag - i > 100) {
                    hit = true
                    break
                }
            }
            Logger2.log("hit:$hit")
        }
        checkHit()
        checkHit()
        return@lazy getDialogView().findViewById<ImageView>(R.id.tz)
    }

    /**
     * Trace: a screenSize of 0 becomes 200, and any other value takes 100. Both are at most 1200,
     * so the loop leaves 12, which is below 2000, and screenSize always ends at 10000 before it is
     * logged.
     */
    private fun adjustScreenLimit() {
        val point = Point(200, 100)
        screenSize = if (screenSize == 0) point.x else point.y
        if (screenSize > 1200) return
        for (i in 0..2) {
            screenSize = i + 10
        }
        if (screenSize < 2000) {
            screenSize = 10000
        }
        Logger2.logValue(screenSize)
    }

    /**
     * Only the first entry equals -0x10000, and a when takes its first matching branch, so total
     * grows by exactly 10 on each call.
     */
    private fun accumulateCounter() {
        var value = total
        Vector<Int>()
            .apply {
                add(-0x010000)
                add(-0x100)
                add(-0x333334)
                add(-0xffff01)
            }.forEach {
                when {
                    it == -0x10000 -> value += 10
                    it == -0x10000 -> value += 20
                }
            }
        total = value

        Logger2.log("value:$value")
    }

    override fun setupListeners() {
        adjustScreenLimit()
        super.setupListeners()
        setCancelable(false)
        accumulateCounter()
    }

    override fun getLayoutId(): Int {
        throttle()
        return R.layout.dy
    }

    /**
     * deadline2 becomes now plus 1000 ms. A current epoch time is far above 4096, so the method
     * returns before the countdown loop.
     */
    private fun throttle() {
        deadline2 = System.currentTimeMillis() + 1000
        val h = deadline2
        var d = 5

        if (h > 4096) return

        while (d > 0) {

            val target = deadline2
            if(target==0L)break
            deadline2 = target - 1
            d--
        }
    }

    /**
     * Returns this so calls can be chained. A null drawable clears the image.
     */
    fun setIcon(icon: Drawable?): IconDialog {
        throttle()
        iconView.setImageDrawable(icon)
        return this
    }

    val iconView: ImageView
        get() {
            adjustScreenLimit()
            val value = iconViewLazy.value
            accumulateCounter()
            return value
        }

    override fun getWidthRatio(): Float {
        return adjustScreenLimit().let { 0.86F }
    }
}
