/*
 * Shows a non-cancelable consent dialog. setupListeners fills four text views from HTML-formatted
 * string resources and makes two of them open web pages through ToolbarMetrics when the context is
 * an Activity. It also wires the refuse button to report and dismiss. Confirm, close and refuse
 * each send one EventBuilder event to the consent table, with the outcome as its action string.
 * Helper counters, the random delay and the screen limit are recomputed between these steps, and
 * each result is written to Logger2.
 */
package com.belrivex.scanner.uimodules.dialog

import app.analytics.EventBuilder
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belrivex.scanner.R
import app.log.Logger2
import app.launcher.ToolbarMetrics
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.Vector

open class PrivacyConsentDialog(context: Context) : BuilderDialog(context) {

    var screenLimit = 0
    var randomDelay = 0
    val resources: Resources
    var counter = 0L
    var installTime = 0

    /**
     * Cached on first access. mixSeed draws a seed in 10..29 and keeps seed*j for the last j in
     * 0..4 where j+1 divides the seed. For example, 12 gives 36, and 11 gives 0, which is logged
     * as 100.
     */
    val iconView: ImageView by lazy {
        var seed = 0
        fun mixSeed() {
            seed = Random().nextInt(20) + 10
            var product = 0
            for (j in 0..4) {
                if (seed % (j + 1) == 0) {
                    product = seed * j
                }
            }
            Logger2.logValue(if (product <= 0) 100 else product)
        }
        mixSeed()
        mixSeed()
        getDialogView().findViewById<ImageView>(R.id.tz)
    }

    init {
        resources = context.resources
    }

    private fun adjustScreenLimit() {
        val point = Point(200, 100)
        screenLimit = if (screenLimit == 0) point.x else point.y
        if (screenLimit > 1200) return
        for (i in 0..2) {
            screenLimit = i + 10
        }
        if (screenLimit < 2000) {
            screenLimit = 10000
        }
        Logger2.logValue(screenLimit)
    }

    /**
     * The first policy string receives the same argument twice. Every view is looked up by id each
     * time, so the ids must exist in the layout. The refuse listener is attached last.
     */
    override fun setupListeners() {
        logDateStamp()
        super.setupListeners()
        this.setCancelable(false)
        val txtPrivacyPolicy = getDialogView().findViewById<TextView>(R.id.gq)
        txtPrivacyPolicy.setText(
            Html.fromHtml(
                resources.getString(
                    R.string.i6,
                    resources.getString(R.string.p1),
                    resources.getString(R.string.p1)
                )
            )
        )
        val bytesString = getDialogView().findViewById<TextView>(R.id.gr)
        computeRandomDelay()
        val firstArg = resources.getString(R.string.pj)
        accumulateCounter()
        val secondArg = resources.getString(R.string.ph)
        logDateStamp()
        bytesString.setText(
            Html.fromHtml(
                resources.getString(
                    R.string.i5,
                    firstArg,
                    secondArg
                )
            )
        )
        adjustScreenLimit()
        val tvAr = getDialogView().findViewById<TextView>(R.id.sg)
        accumulateCounter()
        tvAr.setOnClickListener { onPolicyResourceClick(tvAr, it) }
        logDateStamp()
        tvAr.setText(Html.fromHtml(resources.getString(R.string.im)))
        adjustScreenLimit()
        accumulateCounter()
        val txtPrivacyPolicyAndLink = getDialogView().findViewById<TextView>(R.id.a05)
        logDateStamp()
        txtPrivacyPolicyAndLink.setOnClickListener {
            onPrivacyLinkClick(txtPrivacyPolicyAndLink, it)
        }
        txtPrivacyPolicyAndLink.setText(Html.fromHtml(resources.getString(R.string.r5)))
        adjustScreenLimit()
        accumulateCounter()
        logDateStamp()
        getDialogView().findViewById<TextView>(R.id.ew).setOnClickListener { onRefuseClick(it) }
    }

    /**
     * Only the first entry equals -0x10000, and the first matching branch wins, so counter grows
     * by 10 on each call.
     */
    private fun accumulateCounter() {
        var value = counter
        Vector<Int>()
            .apply {
                add(-0x10000)
                add(-0x100)
                add(-0x333334)
                add(-0xffff01)
            }.forEach {
                when {
                    it == -0x10000 -> value += 10
                    it == -0x10000 -> value += 20
                }
            }
        counter = value
        Logger2.log("value:$value")
    }

    /**
     * randomDelay keeps the drawn value in 10..29. Only the derived number is logged. For example,
     * 11 is divisible only by 1, so i stays 0 and 100 is logged.
     */
    private fun computeRandomDelay() {
        randomDelay = Random().nextInt(20) + 10
        var i = 0
        for (j in 0..4) {
            if (randomDelay % (j + 1) == 0) {
                i = randomDelay * j
            }
        }
        val j = if (i <= 0) 100 else i
        Logger2.logValue(j)
    }

    /**
     * The page opens only when the view's context is an Activity. Otherwise the click only runs
     * the count helper.
     */
    private fun onPolicyResourceClick(view: TextView, it: View?) {
        Companion.incrementClickCount()
        val activity = view.context as? Activity
        activity?.run { ToolbarMetrics(this)
            .openUrl(view.context.getString(R.string.n2))
        }
        Companion.incrementClickCount()
        Companion.incrementClickCount()
    }

    /**
     * Opens a fixed privacy page address in the same way, again only from an Activity context.
     */
    private fun onPrivacyLinkClick(view: TextView, it: View?) {
        Companion.incrementClickCount()
        val activity = view.context as? Activity
        activity?.run { ToolbarMetrics(this)
            .openUrl("https://www.trustlook.com/privacy-policy")
        }
        Companion.incrementClickCount()
        Companion.incrementClickCount()
    }

    /**
     * Calendar.MONTH is zero-based, so January prints as 0. When installTime is 0, scaled is 0,
     * which is below the clock, so the dated form is logged. The raw millisecond time is logged
     * only once installTime*4069 reaches the current time.
     */
    fun logDateStamp() {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)
        val scaled = installTime * 4069
        Logger2.log(
            if (scaled < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
            else String.format("%d", Date().time)
        )
    }

    /**
     * 点击不同意按钮
     */
    private fun onRefuseClick(it: View?) {
        // The refuse event is reported before dismiss runs.
        Companion.incrementClickCount()
        reportConsent("refuse")
        Companion.incrementClickCount()
        dismiss()
    }

    /**
     * Builds one event on the tn_infoc_consent table, carrying the action string, and sends it
     * after a counter step.
     */
    fun reportConsent(action: String) {
        EventBuilder().setTableName("tn_infoc_consent")
            .putString("action", action)
            .let { accumulateCounter().run { it.send() } }
        logDateStamp()
    }

    /**
     * Runs the superclass confirm handling first and then reports confirm.
     */
    override fun onConfirm() {
        adjustScreenLimit()
        super.onConfirm()
        reportConsent("confirm")
        accumulateCounter()
    }

    override fun getLayoutId(): Int {
        accumulateCounter()
        return R.layout.e2
    }

    override fun getWidthRatio(): Float {
        return accumulateCounter().let { 0.86F }
    }

    /**
     * limit is exposed to Java as a static field and is shared by every instance.
     */
    companion object {
        @JvmField
        var limit = 0

        // Works on a local copy; the shared value itself is never changed.
        @JvmStatic
        fun incrementClickCount() {
            // The loop bound is drawn again on each pass, but it never exceeds 4, so count ends at
            // most 4 above limit. With a limit of 0, count is at most 4, which is at or below 100,
            // so 500 is logged.
            var count = limit
            val random = Random()
            var i = 0
            while (i < random.nextInt(4) + 1) {
                count++
                i++
            }
            val result = if (count <= 100) 500 else count
            Logger2.logValue(result)
        }
    }

    /**
     * Runs the superclass close handling before reporting close.
     */
    override fun onClose() {
        super.onClose()
        logDateStamp()
        reportConsent("close")
        adjustScreenLimit()
    }
}
