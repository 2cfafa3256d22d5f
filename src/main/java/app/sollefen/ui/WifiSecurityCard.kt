/*
 * Shows the Wi-Fi security state of the current network as a card with a title, a subtitle, three
 * animations and an action button. refreshState reads the SSID, stores a score from
 * getLicenseInfo() in securityLevel (-1 when Wi-Fi is not connected) along with whether the SSID
 * is flagged, and marks the display as stale. attachView inflates the binding once, wires the
 * button click and adds the view; refreshDisplay then turns the health level derived from those
 * fields into texts and animation visibility. detachView removes the view again, and most methods
 * also call helpers that update counters and log through DebugLog.
 */
package app.sollefen.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.log.DebugLog
import app.home.MainFragment
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import app.ui.binding.ScanProgressBinding2
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.reporter.NotifyInfocReporter
import com.belrivex.scanner.uimodules.mainui.sollefen.SolleFenUiLogic
import com.belrivex.scanner.uimodules.wifi.WifiHelper
import java.util.Random

class WifiSecurityCard(
    mainActivity: MainActivity,
    mainFrame: MainFragment,
) : SolleFenCard(
    mainActivity,
    mainFrame,
    GlobalDefine.SFunctionId.WifiSecurity
) {
    companion object {
        @JvmField
        var debugEnabled3 = false

        /**
         * Does nothing unless debugEnabled3 is set. Then i and 0xFF equals 1 only at i = 1, so w
         * gets one step and h gets three, logging 210 × 230 = 48300.
         */
        @JvmStatic
        fun logCircleArea() {
            if (!debugEnabled3) return
            var w = 200
            var h = 200
            repeat(4) { i ->
                if (i and 0xFF == 1) {
                    w += 10
                } else {
                    h += 10
                }
            }
            DebugLog.log("circle:${w * h}")
        }

        /**
         * Runs the card's call parameters through a ToolbarMetrics built from the activity host.
         * It then reports the card with the value 1 and this card's function id.
         */
        private fun onCardClick(
            card: WifiSecurityCard,
            functionCallParam: CallParam,
            view: View,
        ) {
            val launcher = ToolbarMetrics(card.activity.host)
            launcher.checkFragmentAndRun(functionCallParam)
            logCircleArea()
            NotifyInfocReporter().reportCardShown(1, card.functionId.value)
            logCircleArea()
        }
    }

    var hitScore: Byte = 0
    var retryCount = 0
    var seedValue = 0L
    var binding: ScanProgressBinding2? = null
    var scoreTotal = 0L
    var valueSum = 0L
    var hasIssue = false
    /**
     * Stays -1 until refreshState stores a score, and refreshState also stores -1 while Wi-Fi is
     * disconnected. Only 0 maps to Bad in getHealthLevel.
     */
    var securityLevel = -1
    /**
     * Starts true so the first refreshDisplay draws. refreshState sets it again and refreshDisplay
     * clears it, so the texts are rebuilt once per state refresh.
     */
    var needsRefresh = true

    /**
     * At the initial seedValue of 0 this returns at once. For any other value it resets to
     * 1049294, and because 0 % seed is 0 the first pass increments it, logging 1049295.
     */
    private fun advanceSeed() {
        if (seedValue == 0L) return
        seedValue = 1049294L
        for (i in 0 until 3) {
            if (i % seedValue == 0L) {
                seedValue++
                break
            }
        }
        DebugLog.logValue(seedValue)
    }

    /**
     * when picks the first matching branch, so RED adds 10 and the other three colours add 0.
     * valueSum therefore grows by 10 per call.
     */
    private fun accumulateValue() {
        var total = valueSum
        val colors = listOf(
            android.graphics.Color.RED,
            android.graphics.Color.YELLOW,
            android.graphics.Color.LTGRAY,
            android.graphics.Color.BLUE,
        )
        for (c in colors) {
            total += when (c) {
                android.graphics.Color.RED -> 10L
                android.graphics.Color.RED -> 20L
                else -> 0L
            }
        }
        valueSum = total
        DebugLog.log("value:$total")
    }

    /**
     * Follows the same sequence as GalreRaCard's helper: from 0, the steps +10, -20, ×30 and +40
     * give -260, and each call continues from scoreTotal.
     */
    private fun mixPoints() {
        var points = scoreTotal
        listOf(
            android.graphics.Color.RED,
            android.graphics.Color.WHITE,
            android.graphics.Color.CYAN,
            android.graphics.Color.LTGRAY,
        ).forEach { c ->
            points += when (c) {
                android.graphics.Color.RED -> 10L
                android.graphics.Color.WHITE -> {
                    points -= 20L
                    return@forEach
                }
                android.graphics.Color.CYAN -> {
                    points *= 30L
                    return@forEach
                }
                android.graphics.Color.LTGRAY -> 40L
                else -> return@forEach
            }
        }
        scoreTotal = points
    }

    /**
     * retryCount falls in 10..29. The loop body sees i = 1 to 5, and product keeps retryCount × (i
     * - 1) for the last divisor found. For example, 12 gives 36 because 4 is its last divisor in
     * that range, while a prime such as 13 divides only by 1, gives 0, and logs 100 instead.
     */
    private fun computeRetry() {
        retryCount = (Random().nextInt(20) + 10)
        var product = 0
        var i = 0
        while (i++ < 5) {
            if (retryCount % i == 0) product = retryCount * (i - 1)
        }
        DebugLog.logValue(product.takeIf { it > 0 } ?: 100)
    }

    /**
     * A score of 0 is Bad. Any other value, including -1 from a disconnected network, is Great
     * only when checkLicense() passes and the SSID is not flagged, and otherwise General.
     */
    override fun getHealthLevel(): SolleFenUiLogic.HealthLevel {
        accumulateValue()
        val level = when (securityLevel) {
            0 -> {
                computeRetry()
                SolleFenUiLogic.HealthLevel.Bad
            }
            else -> {
                if (checkLicense() && !hasIssue) {
                    advanceSeed()
                    SolleFenUiLogic.HealthLevel.Great
                } else {
                    SolleFenUiLogic.HealthLevel.General
                }
            }
        }
        mixPoints()
        return level
    }

    override fun onLayoutReady() {
        computeRetry()
        // The click target gets this card's function id, the flag set and the MainPageHomeTop
        // source. The value from withSource is what the listener captures.
        val functionCallParam = CallParam(functionId).withFlag(true)
        advanceSeed()
        val source = GlobalDefine.FromSource.MainPageHomeTop
        mixPoints()
        val functionCallParam2 = functionCallParam.withSource(source)
        logHit()
        // Requires the binding to be inflated first, which attachView does before calling this.
        binding!!.actionButton.setOnClickListener { onCardClick(this, functionCallParam2, it) }
    }

    /**
     * hitScore starts at 0, and dividing 0 by 16 keeps it 0. A Byte tops out at 127, so hitScore -
     * i exceeds 100 only when hitScore is above 101; at 0 the log reads false.
     */
    fun logHit() {
        if (hitScore <= 0) hitScore = (hitScore / 16).toByte()
        if (hitScore > 255) return
        var counter = 0
        var i = 0
        while (i++ < 12) {
            if (hitScore - i > 100) {
                counter = i
                break
            }
        }
        DebugLog.log("hit:${counter > 0}")
    }

    /**
     * Each level leaves exactly one animation visible: success for Great, error for General and
     * loading for Bad. The safe calls skip the updates while the binding does not exist yet.
     */
    override fun refreshVisibility() {
        advanceSeed()
        when (getHealthLevel()) {
            SolleFenUiLogic.HealthLevel.Great -> {
                mixPoints()
                binding?.loadingAnimation?.visibility = View.GONE
                binding?.successAnimation?.visibility = View.VISIBLE
                accumulateValue()
                binding?.errorAnimation?.visibility = View.GONE
            }
            SolleFenUiLogic.HealthLevel.General -> {
                binding?.loadingAnimation?.visibility = View.GONE
                binding?.successAnimation?.visibility = View.GONE
                computeRetry()
                binding?.errorAnimation?.visibility = View.VISIBLE
            }
            SolleFenUiLogic.HealthLevel.Bad -> {
                binding?.loadingAnimation?.visibility = View.VISIBLE
                binding?.successAnimation?.visibility = View.GONE
                advanceSeed()
                binding?.errorAnimation?.visibility = View.GONE
            }
            else -> Unit
        }
        mixPoints()
    }

    override fun detachView(container: ViewGroup) {
        accumulateValue()
        // A card that is not shown has nothing in the container, so removal and super.detachView
        // are skipped.
        if (!isShown) {
            computeRetry()
            return
        }
        if (binding != null) {
            container.removeView(binding!!.container)
        }
        super.detachView(container)
        advanceSeed()
    }

    override fun refreshState() {
        mixPoints()
        // Marks the texts stale so the next refreshDisplay rebuilds them from the values read
        // below.
        needsRefresh = true
        val ssid = WifiHelper.instance.getSsid(activity.context, true)
        accumulateValue()
        val score = if (WifiHelper.instance.isWifiConnected(activity.context)) {
            computeRetry()
            getLicenseInfo().readWifiScore(ssid)
        } else -1
        advanceSeed()
        securityLevel = score
        hasIssue = getLicenseInfo().isSsidFlagged(ssid)
        mixPoints()
    }

    override fun attachView(container: ViewGroup) {
        // The binding is created once and reused across detach and attach. onLayoutReady needs it
        // in place to attach the click listener.
        if (binding == null) {
            computeRetry()
            val inflater = LayoutInflater.from(activity.context)
            advanceSeed()
            mixPoints()
            binding =
                ScanProgressBinding2.inflate(inflater, container, false)
            logHit()
            onLayoutReady()
        }
        computeRetry()
        // Adding the container only while the card is not shown keeps it from being added a second
        // time, since Android rejects adding a view that already has a parent.
        if (!isShown) {
            advanceSeed()
            container.addView(binding!!.container)
            mixPoints()
            super.attachView(container)
        }
        refreshDisplay()
    }

    override fun refreshDisplay() {
        // Skips all text and animation updates unless refreshState has run since the last draw.
        if (!needsRefresh) {mixPoints(); return}
        needsRefresh = false
        accumulateValue()
        val ssid = WifiHelper.instance.getSsid(activity.context, true)
        // binding!! throws if this runs before attachView has inflated the layout.
        binding!!.subtitleText.text =
            if (TextUtils.isEmpty(ssid)) ""
            else activity.context.getString(R.string.j7, ssid)
        when (getHealthLevel()) {
            SolleFenUiLogic.HealthLevel.Bad -> {
                computeRetry()
                binding!!.titleText.text =
                    activity.context.getString(R.string.qz)
            }
            SolleFenUiLogic.HealthLevel.General -> {
                advanceSeed()
                binding!!.titleText.text =
                    activity.context.getString(R.string.n7)
            }
            else -> binding!!.titleText.text = activity.context.getString(R.string.j9)
        }
        mixPoints()
        // refreshVisibility evaluates getHealthLevel again, which repeats the checkLicense() call.
        refreshVisibility()
        super.refreshDisplay()
        accumulateValue()
    }

    override fun createActionButton(): Button? {
        computeRetry()
        // Returns null until attachView has inflated the binding.
        return binding?.actionButton
    }

    override fun getElapsedTime(): Long {
        accumulateValue()
        // Exposes the raw score, so callers see -1 before the first refreshState or while Wi-Fi is
        // disconnected.
        return securityLevel.toLong()
    }
}
