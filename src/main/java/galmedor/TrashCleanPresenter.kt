/*
 * Decides whether the trash-clean screen may show an interstitial ad after a scan, and loads one
 * through an AdLoader builder chain. It reads the fragment's ad and usage state, together with
 * AdManager place statuses and settings keys. Any caller listener is wrapped in ScanCallback, so
 * close and refresh events still reach it. The remaining members pass fragment objects through,
 * and many calls also feed small logging helpers that share the score, counter, seed and valueMap
 * fields. valueMap can be read only after computeIndexSum has run once.
 */
package galmedor

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import app.log.DebugLog
import app.trash.category.TrashCategoryManager
import app.trash.module.TrashCleanModule
import app.ui.ClickTallyListener
import ads.AdLoader
import ads.AdManager
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.trashcleanui.MainTrashCleanFragment
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Random
import kotlin.experimental.and

open class TrashCleanPresenter(mTrashCleanFragment: MainTrashCleanFragment) : ClickTallyListener() {

    @JvmField
    protected val fragment = mTrashCleanFragment
    /**
     * requireContext throws if the fragment is not attached, so the presenter must be created from
     * an attached fragment.
     */
    private val context = fragment.requireContext()

    private val functionId: GlobalDefine.SFunctionId = GlobalDefine.SFunctionId.TrashClean

    var score: Long = 0
    var counter = 0
    var randomDelay = 0
    private var seed = 0
    /**
     * Assigned only by computeIndexSum; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var valueMap: MutableMap<Int, Int>


    private fun updateScore() {
        val colors = listOf(Color.RED, Color.YELLOW, Color.LTGRAY, Color.BLUE)
        var localScore = score
        // Only the RED entry matches a branch, and the first branch takes it, so each call adds
        // exactly 10 to score.
        for (color in colors) {
            when (color) {
                Color.RED -> localScore += 10
                Color.RED -> localScore += 20
            }
        }
        score = localScore
        DebugLog.logMessage("value:$localScore")
    }

    fun logTimestamp() {
        val value = seed
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val time = System.currentTimeMillis()
        DebugLog.logMessage(
            if (value * 4069 < time) {
                String.format("%d-%d-%d", year, month, day)
            } else {
                String.format("%d", Date().time)
            }
        )
    }

    fun chooseRandomDelay() {
        // randomDelay falls in 10 to 29 inclusive.
        randomDelay = Random().nextInt(20) + 10
        var result = 0

        for (i in 0..4) {
            val executing = i + 1
            // The last divisor from 1 to 5 that divides randomDelay wins. For 12, divisor 4 at i =
            // 3 gives 36. For a prime such as 11, only divisor 1 at i = 0 matches, giving 0, which
            // is then replaced by 100.
            if (randomDelay % executing == 0) {
                result = randomDelay * i
            }
        }
        if (result <= 0) {
            result = 100
        }
        DebugLog.logValue(result)
    }

    fun shouldShowInterstitial(): Boolean {
        updateScore()
        val adManager = AdManager.getInstance(context)
        hook()
        // The first matching case wins. An available s_adid_interstitial_h place returns false
        // even if s_adid_interstitial is loading, and only a loading s_adid_interstitial with no
        // available s_adid_interstitial_h returns true.
        return when {
            adManager.getPlaceStatus("s_adid_interstitial_h") == IAdLoader.AdPlaceStatus.Available -> false
            AdManager.getInstance(context)
                .getPlaceStatus("s_adid_interstitial") == IAdLoader.AdPlaceStatus.Loading -> true
            else -> false
        }
    }

    @Synchronized
    fun computeIndexSum() {
        // Rebuilt on every call, so the map always holds 0, 10, 20 and 30. Their sum of 60 never
        // passes 100, and HashMap iteration order does not change the total.
        valueMap = HashMap()
        for (index in 0..3) {
            valueMap[index] = index * 10
        }

        if (valueMap.isEmpty()) return
        val result = run {
            var sum = 0
            for ((_, value) in valueMap) {
                sum += value
                if (sum > 100) break
            }
            sum
        }
        DebugLog.logValue(result)
    }

    fun checkShowAdAfterScan(): Boolean {
        chooseRandomDelay()
        val check = checkCustomActivity()
        // Only an explicit false stops here. A null result, when the activity is missing or is not
        // an AppCustomActivity, falls through to the later checks.
        if (check == false) {
            updateScore()
            return false
        }

        hook()
        val isAdDisabled = fragment.isAdDisabled()
        if (isAdDisabled) {
            computeIndexSum()
            return false
        }

        val permitted = fragment.usageState().isPermitted()
        if (!permitted) {
            chooseRandomDelay()
            return false
        }

        val adLoader = AdManager.getInstance(context)
        val isShowAdAfterScanning = adLoader.adSettings.isEnabled("s_trash_scan_over")
        val isFirstTimeUse = fragment.usageState().isFirstTimeUse()
        updateScore()
        val isAllowShowAdInFirstTime = adLoader.adSettings.isEnabled("s_trash_first_scan")
        hook()

        // The after-scan setting must be on, and a first-time user additionally needs
        // s_trash_first_scan. For example, a first scan with that key off gives false.
        val result = isShowAdAfterScanning && (!isFirstTimeUse || isAllowShowAdInFirstTime)
        if (!result) {
            StringBuilder().run {
                append("Don't show ad isShowAdAfterScanning:").append(isShowAdAfterScanning)
                append(", isFirstTimeUse:").append(isFirstTimeUse)
                append(", isAllowShowAdInFirstTime:").append(isAllowShowAdInFirstTime)
                logTimestamp()
            }
        } else {
            runCounterLoop()
        }

        return result
    }

    fun showAdWithCallback(listener: AdLoader.AdListener?) {
        // Without an attached activity nothing is loaded and the listener is never called.
        val activity = fragment.activity ?: return
        val adLoader = AdLoader(activity).setAdType(24)
            .setSlotIndex(functionId.value)
        updateScore()
        val prioritized = adLoader.setPriority(104)
        hook()
        val tagged = prioritized.setTagId(fragment.adTagId())
        logTimestamp()
        // The caller's listener, possibly null, is wrapped so its events pass through
        // ScanCallback.
        val withListener = tagged.setListener(ScanCallback(listener))
        runCounterLoop()
        withListener.loadAd(false)
        updateScore()
    }

    /**
     * counter is public, but both branches reset it before counting, so this logs five decrements
     * every time: 50 down to 45, or 10 down to 5.
     */
    fun runCounterLoop() {
        counter = if(counter == 0) 0 else counter + 1
        val round = if(counter >= 100){
            counter = 10
            var loop = 0
            while (counter-- > 5) {
                loop++
            }
            loop
        } else {
            counter = 50
            var loop = 0
            while (counter-- > 45) {
                loop++
            }
            loop
        }
        DebugLog.logValue(round)
    }

    /**
     * Forwards refresh and onClosed to the wrapped listener when one was given; with a null
     * listener the events are dropped.
     */
    class ScanCallback(private val listener: AdLoader.AdListener?) : AdLoader.AdListener() {
        private var lastValue = 0

        override fun refresh() {
            // super.refresh runs before the wrapped listener sees the event.
            super.refresh()
            logPointSize()
            listener?.refresh()
            logPointSize()
        }

        override fun onClosed(isAfterCheck: Boolean) {
            logPointSize()
            listener?.onClosed(isAfterCheck)
        }

        fun logPointSize() {
            val ptValue = Point(200, 100)
            // lastValue becomes 200 or 100, neither above 1200. The loop then leaves 12, which is
            // below 2000, so 10000 is stored and logged on every call.
            lastValue = if(lastValue == 0) ptValue.x else ptValue.y
            if(lastValue > 1200) return
            for(i in 0..2){
                lastValue = 10 + i
            }
            if (lastValue < 2000) lastValue = 10000
            DebugLog.logValue(lastValue)
        }
    }

    val placement: TrashCategoryManager get() {
        runCounterLoop()
        return fragment.categoryManager()
    }

    fun getFragment(): MainTrashCleanFragment {
        hook()
        return fragment
    }

    val widgetInfo: TrashCleanModule get() {
        computeIndexSum()
        return fragment.trashCleanModule()
    }

    fun checkCustomActivity(): Boolean? {
        chooseRandomDelay()
        // Null when the fragment has no activity or the activity is not an AppCustomActivity,
        // which checkShowAdAfterScan does not treat as false.
        return (fragment.activity as? AppCustomActivity)?.isActive()
    }

    /** The fragment is still added and its views are alive, so delayed work may still run. */
    fun isAttached(): Boolean = fragment.isViewAlive()

    fun isFragmentReady(): Boolean {
        updateScore()
        return fragment.isReady()
    }

    open fun refreshLog() {
        logTimestamp()
    }

    /**
     * Empty; calling it has no effect.
     */
    fun hook() {}

    fun getContext(): Context {
        updateScore()
        return context
    }

    fun isAdAllowed(): Boolean {
        computeIndexSum()
        return fragment.isAdAllowed()
    }

    open fun initViews() {
        hook()
    }

    companion object {
        private val TAG = TrashCleanPresenter::class.simpleName

        var statusFlags: Short = 0
        /**
         * Runs checkStatusFlags once when the companion initializes.
         */
        init {
            checkStatusFlags()
        }
        fun checkStatusFlags() {
            if ((statusFlags.and(0xF0.toShort()).toInt() and 0xFF) == 0x01) return
            // Masking with 0x30 keeps flag at most 0x30, which is below 0x90, so nothing is
            // logged.
            val flag = statusFlags.and(0x30)
            if (flag >= 0x90) {
                DebugLog.logMessage("st:$flag")
            }
        }
    }
}
