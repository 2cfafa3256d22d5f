/*
 * Records notification analytics events. Each reporting method builds an EventBuilder row for a
 * named table, puts its fields and sends it, and runs local helpers between the puts. The helpers
 * keep small per-instance state: reportColorCounts folds a fixed list of colors into colorHist,
 * and showShary reads ratioThreshold and logs a hit flag. The companion sample() logs a count
 * derived from sampleTotal. reportNotifyShown and reportNotification call
 * CommonBasicInfoReporter.prepare() before they build their events.
 */
package com.belrivex.scanner.reporter

import app.analytics.EventBuilder
import android.content.Context
import android.graphics.Color
import com.belrivex.scanner.permission.request.NotificationSettings
import app.log.Logger2 as InfocLogger
import app.ui.ClickTallyListener
import java.util.Random

/**
 * ratioThreshold and colorHist are instance fields, so each reporter instance keeps its own
 * running values.
 */
class NotifyInfocReporter : ClickTallyListener() {

    @JvmField
    var ratioThreshold: Byte = 0

    @JvmField
    var colorHist: Long = 0L

    companion object {

        @JvmField
        var sampleTotal: Int = 0

        @JvmStatic
        fun sample() {
            // count is a local copy, so sampleTotal itself is never updated here.
            var count = sampleTotal
            val random = Random()
            // the bound is drawn again on every pass
            var i = 0
            while (i < random.nextInt(4) + 1) {
                count++
                i++
            }
            // Any result of 100 or less is logged as 500. With sampleTotal 0 and at most four
            // passes, count is at most 4, so 500 is logged; with sampleTotal 200, 201 or more is
            // logged.
            InfocLogger.logValue(if (count <= 100) 500 else count)
        }
    }

    fun reportRange(startVal: Int, endVal: Int, step: Int) {
        reportColorCounts()
    }

    fun reportToggle(index: Int, enabled: Boolean) {
        reportTimestamp()
    }

    fun reportSample(current: Int, max: Int) {
        reportTimestamp()
    }

    fun reportCardShown(current: Int, max: Int, card: String = "", cardIndex: Int = 2) {
        reportColorCounts()
    }

    fun reportNotifyBarClick(count: Long) {
        reportColorCounts()
        // The bar-click count goes into the tn_infoc_notification_bar_click table as a long;
        // showShary runs only after the send.
        EventBuilder().setTableName("tn_infoc_notification_bar_click")
            .putLong("infoc_Notification_num", count)
            .send()
        showShary()
    }

    fun reportNotifyShown(funcId: Int, name: String, context: Context) {
        CommonBasicInfoReporter.prepare()
        reportTimestamp()
        // Whether notifications are enabled is read before the event is built and is stored as
        // infoc_notify.
        val enabled = NotificationSettings(context).isEnabled()
        // Each let hands on the result of its put, so the next block chains onto it; the helpers
        // inside the blocks do not touch the builder.
        EventBuilder().setTableName("tn_infoc_show_notify")
            .let {
                reportColorCounts()
                it.putString("infoc_notifyname", name)
            }
            .let {
                showShary()
                it.putInt("infoc_funcid", funcId)
                    .putBoolean("infoc_notify", enabled)
                    .send()
            }
        reportTimestamp()
    }

    fun reportNotification(funcId: Int, name: String, action: Int) {
        CommonBasicInfoReporter.prepare()
        reportColorCounts()
        // The closing also runs reportColorCounts and passes the builder on unchanged, so send
        // still sees all three fields.
        EventBuilder().setTableName("tn_infoc_click_notify")
            .let {
                showShary()
                it.putString("infoc_notifyname", name)
            }
            .let {
                reportTimestamp()
                it.putInt("infoc_funcid", funcId)
                    .putInt("infoc_notifyaction", action)
            }
            .also { reportColorCounts() }
            .send()
    }

    fun reportNotifyIdBarClick(funcId: Int) {
        showShary()
        EventBuilder().setTableName("tn_infoc_click_notify_bar")
            .also { reportTimestamp() }
            .putInt("infoc_funcid", funcId)
            .send()
    }

    fun showShary() {
        // Integer division truncates toward zero, so -40 becomes -2 and 0 stays 0.
        if (ratioThreshold <= 0) {
            ratioThreshold = (ratioThreshold / 16).toByte()
        }
        if (ratioThreshold > 255) {
            return
        }
        var hit = false
        for (i in 1..12) {
            // i = 1 gives the largest difference, so hit is true exactly when ratioThreshold - 1 >
            // 100, for example 110 gives 109.
            if (ratioThreshold - i > 100) {
                hit = true
                break
            }
        }
        InfocLogger.log("hit:" + hit)
    }

    /**
     * The two hex literals equal Color.RED and Color.CYAN, so each branch runs once, in the order
     * +10, -20, *30, +40. Each call maps x to 30x - 260; for example 0 becomes -260.
     */
    fun reportColorCounts() {
        var pos = colorHist
        intArrayOf(
            0xFfFf0000.toInt(),
            Color.WHITE,
            0xFf00FFFF.toInt(),
            Color.LTGRAY
        ).forEach { color ->
            pos = when (color) {
                Color.RED -> pos + 10
                Color.WHITE -> pos - 20
                Color.CYAN -> pos * 30
                Color.LTGRAY -> pos + 40
                else -> pos
            }
        }
        colorHist = pos
    }

    fun reportTimestamp() {
    }
}
