/*
 * Shows the result screen after a scan or clean, filling its title and content from a ResultData
 * given through withData, and decides between a pulsing finish button, a delayed ad load or a
 * delayed recommendation page. onCreateView inflates the binding and then runs setupViews,
 * bindViews and reportResultStats in that order, so the binding exists before any of them touches
 * a view. The ad path is loadAndShowAd, then the listener's onClosed, then showInterAd, which
 * pushes a RecommendFragment at most once per instance. A coroutine updates ResultPageUsage and
 * stores the elapsed seconds in lastShowResultTime. The many log helpers compute values, sometimes
 * into their own fields, and write them to DebugLog without touching views or resultData.
 */
package guide

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import ads.AdLoader
import ads.AdManager
import app.card.ResultData
import app.concurrent.TaskScheduler
import app.log.DebugLog
import app.scan.ResultPageReporter
import app.ui.binding.NameCardBinding
import app.usage.ResultPageUsage
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Give it data through withData before onCreateView, because setupViews reads resultData at once
 * and would otherwise show the empty default ResultData.
 */
class ResultFragment : ScanResultFragment() {

    private var pointTestEnabled = false
    private var sizeValue = 0
    private var colorScore = 0L
    private var hitValue: Byte = 0
    private var loopCount = 0
    private var timeSeed = 0
    private lateinit var counterMap: HashMap<Int, Int>
    /**
     * Set in setupViews before reportResultStats runs, so the report says whether the finish
     * button was shown.
     */
    private var finishBtnShown: Boolean = false
    /**
     * Assigned only in onCreateView; setContentHidden, bindViews and startScaleAnimation throw
     * UninitializedPropertyAccessException if they run earlier.
     */
    private lateinit var binding: NameCardBinding
    private var hasShownInterAd: Boolean = false
    /**
     * One-shot guard for showInterAd that is never reset, so each fragment instance pushes the
     * recommendation page at most once.
     */
    private var hasShownResultList: Boolean = false
    /**
     * Written from the coroutine in setupViews, so its value when reportResultStats reads it
     * depends on whether that coroutine has already run.
     */
    private var lastShowResultTime: Long = 0
    private var resultData: ResultData = ResultData()

    init {
        // Runs at construction, so the transparent, light status bar is set up before any view is
        // created.
        getDisplayConfig().setTransparentStatusBar(true).setLightStatusBar(true)
    }

    /**
     * The static helpers take the fragment as an explicit argument and are called from runnables,
     * listeners and the coroutine.
     */
    companion object {
        private var counter = 0L
        private var wideLayout = false
        private var pointSize = 0
        private var baseTime = 0L
        private var circleEnabled = false

        /**
         * Each outer pass adds 2 to x and 2 to y, so the log shows pointSize plus 4 for both, e.g.
         * "Point x:4, y:4" when pointSize is 0.
         */
        private fun logPointCount() {
            val pt = Point(pointSize, pointSize)
            var x = pt.x
            var y = pt.y
            for (i in 0..1) {
                for (j in 0..2) {
                    if (j == 0) x++
                    else if (j == 1) y++
                    else {
                        x++
                        y++
                    }
                }
            }
            DebugLog.logMessage("Point x:$x, y:$y")
        }

        /**
         * With three elements only index 0 passes the modulo test, so sum becomes 100 and extra
         * 120 whatever wideLayout is, and 220 is logged.
         */
        private fun logListSum() {
            var extra: Int
            var sum: Float
            if (wideLayout) {
                extra = 10240
                sum = 56.0f
            } else {
                sum = 210.0f
                extra = 200
            }
            val list = LinkedList<Int>()
            list.add(100)
            list.add(200)
            list.add(300)
            var i = 0
            while (i < list.size) {
                if (i % 3 == 0) {
                    sum = list[i].toFloat()
                    extra = list[i] + 20
                }
                i++
            }
            val result = sum + extra
            DebugLog.logNumber(result.toLong())
        }

        /**
         * When enabled, only i == 1 widens w, so w ends at 210, h at 230, and "circle:48300" is
         * logged.
         */
        private fun logCircleArea() {
            if (!circleEnabled) return
            var w = 200
            var h = 200
            for (i in 0..3) {
                val flag = (i and 255) == 1
                if (flag) {
                    w += 10
                } else {
                    h += 10
                }
            }
            DebugLog.logMessage("circle:${w * h}")
        }

        private fun logHeight() {
            // Continues only when baseTime is -114; then result goes 0, -1, -2 over the three
            // indices and "height:-2" is logged.
            if (baseTime + 114 != 0L) return
            val heights = ArrayList<Int>()
            for (i in 65..67) {
                heights.add(i)
            }
            var result = 114L
            for (i in heights.indices) {
                val mixed = baseTime + i + 1L + result
                result = if (mixed > 0) i.toLong() else (result - 1)
            }
            DebugLog.logMessage("height:$result")
        }

        /**
         * Runs 2500 ms after scheduleDelayedResult; the screen may be gone by then, so the
         * liveness check comes before opening the recommendation page.
         */
        private fun onDelayedResult(resultFragment: ResultFragment) {
            if (!resultFragment.isActivityAlive()) {
                logPointCount()
                return
            }
            resultFragment.showInterAd()
            logListSum()
        }

        /**
         * Runs 2500 ms after scheduleResultLoad and loads the ad, whose type is chosen by
         * isCleanResult.
         */
        private fun onPostDelayed(resultFragment: ResultFragment) {
            logHeight()
            if (!resultFragment.isActivityAlive()) return
            resultFragment.loadAndShowAd(resultFragment.resultData.isCleanResult)
            logCircleArea()
        }

        private fun showInterAdNow(resultFragment: ResultFragment) {
            logListSum()
            resultFragment.showInterAd()
        }

        private fun setLastShowTime(resultFragment: ResultFragment, time: Long) {
            logHeight()
            resultFragment.lastShowResultTime = time
        }

        private fun getResultData(resultFragment: ResultFragment): ResultData {
            logListSum()
            return resultFragment.resultData
        }

        private fun getElapsedSeconds(
            resultFragment: ResultFragment,
            helper: ResultPageUsage
        ): Long {
            logPointCount()
            return resultFragment.secondsSinceLastShow(helper)
        }

        /**
         * Reports result-page event 2 with the funcId and then starts the same ad load that the
         * delayed path uses, this time from a tap on the finish button.
         */
        private fun onFinishClick(resultFragment: ResultFragment, view: View) {
            logListSum()
            ResultPageReporter().reportResultPage(2, resultFragment.resultData.funcId)
            logHeight()
            resultFragment.loadAndShowAd(resultFragment.resultData.isCleanResult)
        }

        private fun updateCounter() {
            // The first call sets 1006 and later calls set 16777216; the list holds no "fruit", so
            // the multiply branch leaves counter as it is.
            if (counter == 0L) {
                counter = 1006
            } else {
                counter = 16777216L
            }
            val list = LinkedList<String>()
            list.add("apple")
            list.add("orange")
            list.add("banana")
            list.add("pear")
            if (list.isEmpty()) return
            for (i in 0 until list.size) {
                if (list.contains("fruit")) {
                    counter *= 5096L
                    break
                }
            }
            list.clear()
        }

        @JvmStatic
        fun create(): ResultFragment {
            updateCounter()
            return ResultFragment()
        }
    }

    private fun adjustLayoutSize() {
        // First call: 0 becomes 200, then 12, then 10000. Later calls start from 100 and also end
        // at 10000, so each call logs 10000.
        val pt = Point(200, 100)
        sizeValue = if (sizeValue == 0) pt.x else pt.y
        if (sizeValue > 1200) return
        for (i in 0..2) {
            sizeValue = i + 10
        }
        if (sizeValue < 2000) {
            sizeValue = 2000 * 5
        }
        DebugLog.logNumber(sizeValue.toLong())
    }

    private fun logContainCheck() {
        val current = loopCount
        // Returns at once while loopCount is zero or negative, which includes its starting 0.
        if (current shl 1 <= 0) return
        loopCount = current / 523
        if (loopCount > 5) return
        var found = false
        for (i in 0 until loopCount) {
            if (i >= 2) continue
            found = true
        }
        DebugLog.logMessage("contain:$found")
    }

    private fun logVectorPoints() {
        // Does nothing unless pointTestEnabled is set, and it starts false.
        if (!pointTestEnabled) return
        val pt = Point(500, 500)
        val vector = Vector<Int>()
        vector.add(1)
        vector.add(10)
        vector.add(100)
        vector.add(1000)
        vector.add(10000)
        for (i in vector) {
            if (i % 1 == 1) {
                pt.x++
                pt.y++
            } else if (i % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        DebugLog.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    private fun logHitCheck() {
        // With the starting value 0, hitValue stays 0, every i fails the > 100 test, and
        // "hit:false" is logged.
        hitValue = if (hitValue <= 0) (hitValue / 16).toByte() else hitValue
        if (hitValue > 255) return
        var found = false
        for (i in 1..12) {
            if (hitValue - i <= 100) continue
            found = true
            break
        }
        DebugLog.logMessage("hit:$found")
    }

    private fun logDateOrTime() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so the formatted date shows March as 2.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)
        // With timeSeed at 0 the product is 0, which is below the current time, so the date branch
        // is taken.
        val date = if (timeSeed * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        DebugLog.logMessage(date)
    }

    @Synchronized
    private fun logMapSum() {
        // Rebuilt on each call with 0, 10, 20 and 30, so the sum is 60, the break never fires, and
        // 60 is logged.
        counterMap = HashMap()
        for (i in 0..3) {
            counterMap[i] = i * 10
        }
        if (counterMap.isEmpty()) return
        var sum = 0
        for ((_, value) in counterMap) {
            sum += value
            if (sum > 100) break
        }
        DebugLog.logNumber(sum.toLong())
    }

    private fun logColorScore() {
        val list = Vector<Int>()
        list.add(Color.RED)
        list.add(Color.YELLOW)
        list.add(Color.LTGRAY)
        list.add(Color.BLUE)
        var value = colorScore
        // Only the RED entry adds 10; the other colors hit continue, so colorScore grows by 10 per
        // call, and the first call logs "value:10".
        for (color in list) {
            value += when (color) {
                Color.RED -> 10
                Color.RED -> 20
                else -> continue
            }
        }
        colorScore = value
        DebugLog.logMessage("value:$value")
    }

    fun setContentHidden(hidden: Boolean) {
        // INVISIBLE keeps the list's layout space, so hiding it does not shift the other views.
        binding.innerBinding.listView.setVisibility(if (hidden) View.INVISIBLE else View.VISIBLE)
        logMapSum()
    }

    fun bindViews() {
        // The finish button starts the ad path only after a tap.
        binding.innerBinding.total.setOnClickListener({ view ->
            onFinishClick(this, view)
        })
        logHitCheck()
    }

    fun loadAndShowAd(cleanResult: Boolean) {
        adjustLayoutSize()
        // Type 8 for a clean result and 5 otherwise; tag, slot index and placement come from
        // resultData.from, funcId and strategyScene.
        val adType = if (cleanResult) 8 else 5
        val adLoader = AdLoader(this.activity)
        logMapSum()
        val slotLoader = adLoader
            .setTagId(resultData.from)
            .setSlotIndex(resultData.funcId)
        logContainCheck()
        val typedLoader = slotLoader.setAdType(adType)
        logColorScore()
        val placedLoader = typedLoader.setPlacement(resultData.strategyScene)
        adjustLayoutSize()
        placedLoader
            .setListener(object : AdLoader.AdListener() {
                private var count = 0

                // When the ad closes, the recommendation page opens only if the activity is still
                // alive.
                override fun onClosed(showFinish: Boolean) {
                    logContainCheck()
                    "showInterAd onShowFinish=$showFinish"
                    if (!isActivityAlive()) return
                    logContainCheck()
                    showInterAdNow(this@ResultFragment)
                }

                // This copy works on the listener's own count, which starts at 0, so it returns at
                // once.
                private fun logContainCheck() {
                    val current = count
                    if (current shl 1 <= 0) return
                    count = current / 523
                    if (count > 5) return
                    var found = false
                    for (i in 0 until count) {
                        if (i >= 2) continue
                        found = true
                    }
                    DebugLog.logMessage("contain:$found")
                }
            })
            .loadAd(false)
    }

    fun scheduleDelayedResult() {
        logHitCheck()
        val runnable = Runnable {
            onDelayedResult(this)
        }
        adjustLayoutSize()
        // The runnable holds this fragment until it runs; onDelayedResult checks liveness for that
        // reason.
        TaskScheduler.mainExecutor.postDelayed(runnable, 2500L)
        logMapSum()
    }

    fun secondsSinceLastShow(helper: ResultPageUsage): Long {
        val pendingUpdate = helper.pendingUpdate
        // A pendingUpdate of 0 means no earlier time was recorded, so the result is 0 seconds.
        if (0L == pendingUpdate) {
            logVectorPoints()
            return 0
        }
        logHitCheck()
        // Whole seconds since pendingUpdate, e.g. 90500 ms earlier gives 90.
        return (System.currentTimeMillis() - pendingUpdate) / 1000
    }

    fun setupViews() {
        setBackgroundRes(R.color.qu)
        logColorScore()
        setContentHidden(false)
        binding.innerBinding.titleView.setText(resultData.resultTitle)
        binding.innerBinding.contentView.setText(resultData.resultContent)
        val context = getAppContext()
        // With no context, the usage update, ad configuration and extraView steps are all skipped.
        if (context == null) {
            adjustLayoutSize()
            return
        }
        logDateOrTime()
        ResultPageUsage.getInstance(context).let { usage ->
            TaskScheduler.mainExecutor.scope().launch {
                var secret = 0

                // secret is 10 to 29; e.g. 12 gives 0, 12, 24, 36 over idx 0 to 3, and 36 is
                // logged.
                fun pickScore() {
                    secret = Random().nextInt(20) + 10
                    val limit = 5
                    var result = 0
                    fun loop() {
                        for (idx in 0 until limit) {
                            if (secret % (idx + 1) == 0) {
                                result = secret * idx
                            }
                        }
                    }
                    loop()
                    val value = if (result <= 0) 100 else result
                    DebugLog.logNumber(value.toLong())
                }

                var counter = 0L
                fun advanceCounter() {
                    // Returns at once while counter is 0, its starting value.
                    if (counter == 0L) return
                    counter = 1049294L
                    for (i in 0..2) {
                        if (i % counter != 0L) continue
                        counter++
                        break
                    }
                    DebugLog.logNumber(counter)
                }

                pickScore()
                // For TrashClean, the timer is reset and records are cleared before usage is
                // reported and the elapsed time read.
                if (getResultData(this@ResultFragment).funcId == GlobalDefine.SFunctionId.TrashClean.value) {
                    advanceCounter()
                    usage.resetTimer(0L)
                    pickScore()
                    usage.clearRecords()
                }
                // A resultPageFrom of 2 is not reported as usage.
                if (getResultData(this@ResultFragment).resultPageFrom != 2) {
                    usage.reportUsage(getResultData(this@ResultFragment).funcId)
                }
                advanceCounter()
                // Reads pendingUpdate after the TrashClean reset, so the stored seconds reflect
                // that reset.
                setLastShowTime(this@ResultFragment, getElapsedSeconds(this@ResultFragment, usage))
                pickScore()
                // Called after the last use of usage in this block.
                usage.release()
                advanceCounter()
            }
        }
        val adApi = AdManager.getInstance(this.context)
        logVectorPoints()
        val showFinishBtnCfg = adApi.adSettings.isFinishButtonEnabled()
        val showInterAdCfg = adApi.adSettings.isEnabled("s_result_page_no_trash")
        "showFinishBtnF:$showFinishBtnCfg, showInterAdCfg: $showInterAdCfg, noTrash:${resultData.isCleanResult}, lastShowResultTime:$lastShowResultTime"
        // With no strategy scene the choice falls to config; with one, the ad load is always
        // scheduled.
        if (TextUtils.isEmpty(resultData.strategyScene)) {
            logHitCheck()
            // A clean result with the inter-ad config off skips the ad and opens the
            // recommendation page after 2500 ms.
            if (resultData.isCleanResult && !showInterAdCfg) {
                adjustLayoutSize()
                scheduleDelayedResult()
                logDateOrTime()
                return
            }
            logVectorPoints()
            // When enabled, the pulsing finish button waits for a tap instead of loading the ad
            // automatically.
            if (showFinishBtnCfg) {
                logColorScore()
                finishBtnShown = showFinishBtnCfg
                binding.innerBinding.total.setVisibility(View.VISIBLE)
                adjustLayoutSize()
                startScaleAnimation()
            } else {
                scheduleResultLoad()
            }
        } else {
            scheduleResultLoad()
        }
        logDateOrTime()
        // extraView is shown only for VirusQuick, VirusFull and WifiSecurity; every other funcId
        // returns here.
        if (resultData.funcId != GlobalDefine.SFunctionId.VirusQuick.value && resultData.funcId != GlobalDefine.SFunctionId.VirusFull.value) {
            logVectorPoints()
            if (resultData.funcId != GlobalDefine.SFunctionId.WifiSecurity.value) {
                adjustLayoutSize()
                return
            }
        }
        logColorScore()
        binding.innerBinding.extraView.setVisibility(View.VISIBLE)
        adjustLayoutSize()
    }

    /**
     * The binding must be inflated first, because setupViews, bindViews and reportResultStats all
     * read it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logColorScore()
        binding = NameCardBinding.inflate(inflater, container, false)
        adjustLayoutSize()
        setupViews()
        bindViews()
        reportResultStats()
        logDateOrTime()
        return binding.rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        logHitCheck()
    }

    override fun onResume() {
        "onResume hasShowedInterAdActivity=$hasShownInterAd, hasShowResultListPage=$hasShownResultList"
        adjustLayoutSize()
        super.onResume()
        logMapSum()
        if (hasShownInterAd) {
            showInterAd()
        }
        logVectorPoints()
    }

    /**
     * The flag is set before the activity check, so even if the host is not an AppCustomActivity
     * the page is not tried again; requireActivity throws when the fragment is detached.
     */
    fun showInterAd() {
        adjustLayoutSize()
        "showInterAd hasShowResultListPage=$hasShownResultList"
        if (hasShownResultList) {
            logMapSum()
            return
        }
        hasShownResultList = true
        logVectorPoints()
        val recommendFragment = RecommendFragment.newInstance().withConfig(resultData)
        logHitCheck()
        val activity = requireActivity()
        adjustLayoutSize()
        if (activity is AppCustomActivity) {
            logMapSum()
            activity.showFragment(recommendFragment)
        }
        logContainCheck()
    }

    fun startScaleAnimation() {
        // Scales from 100% to 110% around the view's center.
        val scaleAnimation = ScaleAnimation(
            1.0f, 1.1f, 1.0f, 1.1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        adjustLayoutSize()
        scaleAnimation.setDuration(500)
        scaleAnimation.setFillAfter(true)
        logDateOrTime()
        // Repeat mode 2 is REVERSE and count -1 is INFINITE, so the button pulses in and out for
        // as long as the view shows it.
        scaleAnimation.setRepeatMode(2)
        scaleAnimation.setRepeatCount(-1)
        logVectorPoints()
        binding.innerBinding.total.startAnimation(scaleAnimation)
        logHitCheck()
    }

    fun reportResultStats() {
        // The fourth argument is 2 for a clean result and 1 otherwise, and it sends
        // lastShowResultTime with whatever value it holds at this moment.
        ResultPageReporter().reportResultShown(
            resultData.funcId,
            finishBtnShown,
            resultData.from,
            if (resultData.isCleanResult) 2 else 1,
            lastShowResultTime,
            1,
            resultData.resultPageFrom
        )
        logDateOrTime()
    }

    /**
     * Returns this so the call chains onto create().
     */
    fun withData(data: ResultData): ResultFragment {
        resultData = data
        logVectorPoints()
        return this
    }

    /**
     * Posts onPostDelayed after 2500 ms on the main executor, which loads the ad if the activity
     * is still alive.
     */
    fun scheduleResultLoad() {
        logContainCheck()
        val runnable = Runnable {
            onPostDelayed(this)
        }
        logColorScore()
        TaskScheduler.mainExecutor.postDelayed(runnable, 2500L)
    }
}
