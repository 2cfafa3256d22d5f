/*
 * Runs the app's launch screen. onCreateView reads the source index and function id, then decides
 * whether an open ad should be tried and starts preloading the "s_adid_open" placement. It then
 * starts a progress bar and, when an ad is planned, a consent request. A runnable shared inside
 * startLoading waits for three flags before calling showAdOrFallback: consent done, ad loading
 * settled, and progress finished. showAdOrFallback either loads the ad with a listener that
 * continues when the ad closes, or reports the skip reason and continues at once. jumpToScanPage
 * is the exit point; a launched flag lets it navigate at most once. Many private helpers only
 * change scratch fields and write to DebugLog, and the navigation flow never reads what they
 * compute.
 */
package com.belrivex.scanner.uimodules.splash

import ad.report.AdShowRequest
import ads.report.AdError2
import ads.AdLoader
import ads.AdManager as AdManagerProvider
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.BaseProgressController
import com.belrivex.scanner.basic.cmnutil.ProgressController
import com.belrivex.scanner.reporter.CommonBasicInfoReporter
import app.concurrent.TaskScheduler
import ads.boot.ConsentManager
import app.log.DebugLog
import app.guide.ForegroundMonitor
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import launcher.GuideChecker
import app.service.ServiceLauncher
import app.service.sendActionToCore
import galnetec.StatsManager
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.Vector
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Splash screen: shows the loading progress while consent and the open ad are prepared,
 * then shows the ad or moves on to the guide or the requested function.
 */
class SplashFragment : ScanResultFragment() {

    /**
     * Static state and log helpers shared by every instance; the companion also hosts newInstance
     * and the activity-start wrapper.
     */
    companion object {
        /**
         * These five fields are read only by the log helpers below, and nothing in this class
         * assigns them, so they stay at zero.
         */
        private var staticCounter = 0
        private var staticOffset = 0L
        private var ratio = 0f
        private var jumpByte: Byte = 0
        private var dateSeed = 0

        /**
         * Runs once, when the companion is first initialised (for example on the first newInstance
         * or loadingTag call).
         */
        init {
            logJump()
        }

        private val TAG: String = SplashFragment::class.java.simpleName

        /**
         * With ratio at 0 the "less" branch is taken, so Math.round(2.71f) = 3 is logged.
         */
        @JvmStatic
        fun logRoundedRatio() {
            val value = ratio
            val greater = value > 2.71f
            val less = value < 2.71f
            val equal = value == 2.71f
            var rounded = 0
            if (greater) {
                rounded = Math.round(value)
            } else if (less) {
                rounded = Math.round(2.71f)
            } else if (equal) {
                rounded = Math.round(value + 2.71f)
            }
            DebugLog.logValue(rounded.toLong())
        }

        /**
         * The loop exits on its first pass: i starts at 0, which is <= list.size (3), so nothing
         * is logged.
         */
        @JvmStatic
        fun logTimeStamp() {
            val counter = staticCounter
            val values = arrayOf(1, 2, 3)
            val list = ArrayList(Arrays.asList(*values))
            val date = Date()
            val format = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            var i = 0
            while (true) {
                val next = i - 1
                if (i <= list.size) {
                    return
                }
                if (next != counter) {
                    DebugLog.logMessage("time:" + format.format(date))
                }
                i = next
            }
        }

        /**
         * With staticOffset at 0, i = 0 takes the else branch and moves the point to (495, 490). i
         * = 1..4 then add (10, 5) four times, ending at (535, 510). That passes the x > 100 and y
         * > 200 check, so the point is logged.
         */
        @JvmStatic
        fun logPointOffset() {
            val offset = staticOffset
            val point = Point(500, 500)
            for (i in 0 until 5) {
                if (i + offset != 0L) {
                    point.x += 10
                    point.y += 5
                } else {
                    point.x -= 5
                    point.y -= 10
                }
            }
            if (point.x > 100 && point.y > 200) {
                DebugLog.logMessage("pt.x:" + point.x + "pt.y:" + point.y)
            }
        }

        /**
         * "C" sits at index 2, so from jumpByte 0 the value becomes 0 + 2 + 1 = 3 and "jump:3" is
         * logged.
         */
        @JvmStatic
        fun logJump() {
            var value = jumpByte
            val letters = ArrayList<String>()
            letters.add("A")
            letters.add("B")
            letters.add("C")
            letters.add("D")
            for (i in 0 until letters.size) {
                if ("C" == letters[i]) {
                    value = (value + i + 1).toByte()
                }
            }
            DebugLog.logMessage("jump:" + value.toInt())
        }

        /**
         * Returns the class's simple name after one logJump call; it is also called from the
         * loading runnable and the stats coroutine, which ignore the result.
         */
        @JvmStatic
        fun loadingTag(): String {
            logJump()
            return TAG
        }

        /**
         * Creates a new SplashFragment for the given source index.
         */
        @JvmStatic
        fun newInstance(sourceIndex: Int): SplashFragment {
            logDate()
            val fragment = SplashFragment()
            logDate()
            val bundle = Bundle()
            // Stored under the key "eJbKLaTMf". initCallParam reads this argument first and falls
            // back to an activity intent extra with the same key.
            bundle.putInt("eJbKLaTMf", sourceIndex)
            logDate()
            logDate()
            fragment.arguments = bundle
            logDate()
            logDate()
            logDate()
            return fragment
        }

        /**
         * With dateSeed at 0 the product is 0, which is below the current time, so the
         * year-month-day branch is used. Calendar.MONTH is zero-based, so a January date logs its
         * month as 0.
         */
        fun logDate() {
            val seed = dateSeed
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            DebugLog.logMessage(
                if (seed * 4069 < System.currentTimeMillis())
                    String.format("%d-%d-%d", year, month, day)
                else
                    String.format("%d", Date().time)
            )
        }

        /**
         * Writes a debug line through Logger, then starts the activity. A null intent is ignored
         * without error, so callers need no null check of their own.
         */
        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Carries the show/skip decision and, for a skip, the reason text that showAdOrFallback puts
     * into the ad error report. Both values are private and read through shouldShow() and
     * errorString(). The data-class equality and hashing use only these two constructor
     * properties, not randomSeed or deadline.
     */
    data class ShouldShowAdResult(
        private val shouldShow: Boolean,
        private val errorString: String = ""
    ) {
        private var randomSeed = 0
        private var deadline = 0L

        /**
         * deadline is set to now + 1000 ms, which is far above 4096 for any real clock, so the
         * method returns right after that assignment.
         */
        private fun spinDeadline() {
            deadline = System.currentTimeMillis() + 1000L
            if (deadline > 4096L) {
                return
            }
            var i = 5
            while (true) {
                val next = i - 1
                if (i <= 0) {
                    return
                }
                val current = deadline
                if (current == 0L) {
                    break
                }
                deadline = current - 1L
                i = next
            }
        }

        /**
         * The seed is 10..29. product keeps i * seed for the last i whose (i + 1) divides the
         * seed. For seed 12, i = 1, 2 and 3 qualify, so 36 is logged. For a prime such as 29 only
         * i = 0 qualifies, product stays 0, and 100 is logged instead.
         */
        private fun logDivisorProduct() {
            randomSeed = Random().nextInt(20) + 10
            var product = 0
            for (i in 0 until 5) {
                val seed = randomSeed
                if (seed % (i + 1) == 0) {
                    product = i * seed
                }
            }
            DebugLog.logValue((if (product <= 0) 100 else product).toLong())
        }

        fun shouldShow(): Boolean {
            spinDeadline()
            return shouldShow
        }

        fun errorString(): String {
            logDivisorProduct()
            return errorString
        }
    }

    /**
     * Scratch fields changed only by the helper routines below; none of the navigation or ad logic
     * reads them.
     */
    private var resumeFlag = 0
    private var screenSize = 0
    private var loopCounter = 0
    private var randomSeed = 0
    private var valueSum = 0L
    private var colorValue = 0L
    private var hitByte: Byte = 0
    private var pointTraceEnabled = false
    private lateinit var valueMap: MutableMap<Int, Int>
    /**
     * Created in startLoading and released in onDestroyView. finishNow is called on it once
     * consent and ad loading are both settled.
     */
    private var mProgressController: ProgressController? = null
    /**
     * Assigned in onCreateView before startLoading runs, so progress callbacks can write to it.
     * Touching it earlier would throw, because it is lateinit.
     */
    private lateinit var processBar: ProgressBar
    /**
     * Set by jumpToScanPage just before it navigates, so later calls from onResume or the ad close
     * callback do nothing.
     */
    private var launched = false
    private var rootView: View? = null
    /**
     * onResume calls jumpToScanPage only when this is true; it starts as false.
     */
    private var isResumeFront = false
    /**
     * Filled by initCallParam from the intent extra "NOHP7". It is used as the ad slot index and
     * as the function passed to CallParam.
     */
    private var mFuncGuideId: GlobalDefine.SFunctionId = GlobalDefine.SFunctionId.Null
    /**
     * Recomputed by shouldShowAd in onCreateView before startLoading reads it. When false, no
     * consent request is made and ad loading counts as settled from the start.
     */
    private var bShouldStartUpForAd = true
    /**
     * Set by shouldShowAd when it declines; checkShouldShowAd returns it as the skip reason.
     */
    private var skipreason = ""

    // Filler routines: they only update scratch fields and write to DebugLog.

    private fun logDivisorProduct() {
        randomSeed = Random().nextInt(20) + 10
        var product = 0
        for (i in 0 until 5) {
            val seed = randomSeed
            if (seed % (i + 1) == 0) {
                product = i * seed
            }
        }
        DebugLog.logValue((if (product <= 0) 100 else product).toLong())
    }

    /**
     * First call: screenSize 0 becomes 200. That is not above 1200, so the loop leaves 12 and the
     * < 2000 check sets 10000. Later calls start from 10000, take the else branch (100), and also
     * end at 10000. Each call therefore logs 10000.
     */
    private fun adjustScreenSize() {
        val pt = Point(200, 100)
        if (screenSize == 0) {
            screenSize = pt.x
        } else {
            screenSize = pt.y
        }
        if (screenSize > 1200) {
            return
        }
        for (i in 0 until 3) {
            screenSize = i + 10
        }
        if (screenSize < 2000) {
            screenSize = 10000
        }
        DebugLog.logValue(screenSize.toLong())
    }

    /**
     * First call: 0 becomes 100, then 102 because it is >= 20. The loop compares i * i + 1 (1 and
     * 2) with 102, so nothing is logged. Each later call adds another 2.
     */
    private fun adjustResumeFlag() {
        var flag = resumeFlag
        if (flag <= 0) {
            flag += 100
            resumeFlag = flag
        }
        val current = resumeFlag
        if (current >= 20) {
            resumeFlag = current + 2
            for (i in 0 until 2) {
                var value = resumeFlag
                if (i * i + 1 == value) {
                    value += 500
                    DebugLog.logValue(value.toLong())
                }
            }
        }
    }

    /**
     * pointTraceEnabled is never set to true here, so this returns at once. Even past the guard,
     * process % 1 is 0 and process % 10 is never 10, so the point would stay at (500, 500).
     */
    private fun logPointTrace() {
        if (!pointTraceEnabled) {
            return
        }
        val pt = Point(500, 500)
        val processCnt = Vector<Int>()
        processCnt.add(1)
        processCnt.add(10)
        processCnt.add(100)
        processCnt.add(1000)
        processCnt.add(10000)
        for (process in processCnt) {
            if (process % 1 == 1) {
                pt.x++
                pt.y++
                continue
            }
            if (process % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        DebugLog.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    /**
     * hitByte starts at 0 and 0 / 16 is still 0. A Byte (-128..127) can never exceed 255. 0 - next
     * for next = 1..12 is never above 100, so "hit:false" is logged.
     */
    private fun logHitCheck() {
        val current = hitByte
        if (current <= 0) {
            hitByte = (current / 16).toByte()
        }
        if (hitByte > 255) {
            return
        }
        var hit = false
        var i = 0
        while (true) {
            val next = i + 1
            if (i >= 12) {
                break
            }
            if (hitByte - next > 100) {
                hit = true
                break
            }
            i = next
        }
        DebugLog.logMessage("hit:" + hit)
    }

    /**
     * From 0, the four colours apply +10, -20, *30 and +40: 10, -10, -300, -260. The result is
     * kept, so the next call starts at -260 and ends at -8060. The magnitude keeps growing and
     * would wrap as a Long after enough calls.
     */
    private fun mixColorValues() {
        var value = colorValue
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        for (i in 0 until 4) {
            val color = colors[i]
            val step: Long
            if (color == -65536) {
                step = 10L
            } else {
                if (color == -1) {
                    value -= 20L
                    continue
                }
                if (color == -16711681) {
                    value *= 30L
                    continue
                }
                if (color != -3355444) {
                    continue
                }
                step = 40L
            }
            value += step
        }
        colorValue = value
    }

    /**
     * loopCounter starts at 0, so it is not incremented and the else branch sets 50. The
     * post-decrement loop passes for 50, 49, 48, 47 and 46, giving count 5 and leaving 44. The
     * next call turns 44 into 45 and takes the same branch, so 5 is logged each time.
     */
    private fun logCounterResult() {
        var current = loopCounter
        if (current != 0) {
            current++
            loopCounter = current
        }
        var count = 0
        if (loopCounter >= 100) {
            loopCounter = 10
            while (loopCounter-- > 5) {
                count++
            }
        } else {
            loopCounter = 50
            while (loopCounter-- > 45) {
                count++
            }
        }
        DebugLog.logValue(count.toLong())
    }

    /**
     * Rebuilds the map as {0: 0, 1: 10, 2: 20, 3: 30} on every call. The running sum never passes
     * 100, so iteration order does not matter and 60 is logged. The method locks on this fragment
     * instance.
     */
    @Synchronized
    private fun sumMapValues() {
        valueMap = HashMap()
        var sum = 0
        for (i in 0 until 4) {
            valueMap[i] = i * 10
        }
        if (valueMap.isEmpty()) {
            return
        }
        for (entry in valueMap.entries) {
            sum += entry.value
            if (sum > 100) {
                break
            }
        }
        DebugLog.logValue(sum.toLong())
    }

    /**
     * Only -65536 matches the first test; every other entry fails the inner check and is skipped.
     * Each call therefore adds exactly 10 to valueSum and logs the new total.
     */
    private fun logValueSum() {
        var value = valueSum
        val listType = Vector<Int>()
        listType.add(-65536)
        listType.add(-256)
        listType.add(-3355444)
        listType.add(-16776961)
        for (type in listType) {
            val step: Long
            if (type == -65536) {
                step = 10L
            } else {
                if (type != -65536) {
                    continue
                }
                step = 20L
            }
            value += step
        }
        valueSum = value
        DebugLog.logMessage("value:" + value)
    }

    fun initViews() {
        logPointTrace()
        val loadingView = view?.findViewById<TextView>(R.id.yx)
        sumMapValues()
        logCounterResult()
    }

    /**
     * The three flags below are local vars captured by the runnable, the progress callback and the
     * consent coroutine, so all three read and write the same values. Consent starts as done and
     * is cleared only when an ad start-up is planned.
     */
    fun startLoading() {
        var finishGDPR = true
        var mProcessFinish = false
        logHitCheck()
        // Without a planned ad start-up there is nothing to wait for, so ad loading counts as
        // settled from the start.
        var finishLoadAd = !bShouldStartUpForAd

        // Runs each time one step ends; moves on once consent, ad loading and progress are all done
        val allFinishRunnable = object : Runnable {
            // Makes sure finishNow is called at most once, even though the runnable runs after
            // each completed step.
            private var mStartup = false
            private var deadline = 0L

            // Same behaviour as ShouldShowAdResult.spinDeadline: it sets the deadline to now +
            // 1000 ms and returns.
            private fun spinDeadline() {
                deadline = System.currentTimeMillis() + 1000L
                if (deadline > 4096L) {
                    return
                }
                var i = 5
                while (true) {
                    val next = i - 1
                    if (i <= 0) {
                        return
                    }
                    val current = deadline
                    if (current == 0L) {
                        break
                    }
                    deadline = current - 1L
                    i = next
                }
            }

            override fun run() {
                spinDeadline()
                loadingTag()
                spinDeadline()
                // When consent and ad loading are settled, the progress bar is told to finish
                // right away instead of running its full course.
                if (finishGDPR && finishLoadAd && !mStartup) {
                    spinDeadline()
                    logRoundedRatio()
                    mProgressController?.finishNow()
                    mStartup = true
                }
                spinDeadline()
                // Consent, ad loading or progress may finish last, so each one calls this
                // runnable. showAdOrFallback is called when a run finds all three flags set.
                if (finishGDPR && finishLoadAd && mProcessFinish) {
                    logTimeStamp()
                    showAdOrFallback()
                }
            }
        }

        val adManager = AdManagerProvider.getInstance(context)
        mixColorValues()
        val loadTimeout = adManager.adSettings.loadTimeout
        sumMapValues()
        // The time budget divided by 100 is passed to ProgressController as its speed. A load
        // timeout of 8000 gives 80; without an ad start-up, 1500 gives 15.
        val speed = (if (bShouldStartUpForAd) loadTimeout else 1500L) / 100
        val progressCallback = object : BaseProgressController.ProgressCallback {
            private var callbackColorValue = 0L
            private var callbackValueSum = 0L

            // Same arithmetic as the fragment's mixColorValues, kept in this callback's own field.
            private fun mixCallbackColors() {
                var value = callbackColorValue
                val colors = intArrayOf(-65536, -1, -16711681, -3355444)
                for (i in 0 until 4) {
                    val color = colors[i]
                    val step: Long
                    if (color == -65536) {
                        step = 10L
                    } else {
                        if (color == -1) {
                            value -= 20L
                            continue
                        }
                        if (color == -16711681) {
                            value *= 30L
                            continue
                        }
                        if (color != -3355444) {
                            continue
                        }
                        step = 40L
                    }
                    value += step
                }
                callbackColorValue = value
            }

            // Same as the fragment's logValueSum: adds 10 per call to this callback's own field.
            private fun logCallbackValueSum() {
                var value = callbackValueSum
                val listType = Vector<Int>()
                listType.add(-65536)
                listType.add(-256)
                listType.add(-3355444)
                listType.add(-16776961)
                for (type in listType) {
                    val step: Long
                    if (type == -65536) {
                        step = 10L
                    } else {
                        if (type != -65536) {
                            continue
                        }
                        step = 20L
                    }
                    value += step
                }
                callbackValueSum = value
                DebugLog.logMessage("value:" + value)
            }

            override fun onProgress(percent: Int) {
                logCallbackValueSum()
                logRoundedRatio()
                updateProgress(percent)
                mixCallbackColors()
                logJump()
                // During an ad start-up, the first tick that finds the open placement no longer
                // Loading marks ad loading as settled and runs the completion check. The
                // !finishLoadAd test keeps this to a single time.
                if (bShouldStartUpForAd && !finishLoadAd &&
                    adManager.getPlaceStatus("s_adid_open") != IAdLoader.AdPlaceStatus.Loading
                ) {
                    logCallbackValueSum()
                    finishLoadAd = true
                    mixCallbackColors()
                    allFinishRunnable.run()
                }
            }

            // Progress reaching its end marks ad loading as settled even if the placement is still
            // loading, so the screen does not wait longer than the progress run.
            override fun onFinish() {
                mProcessFinish = true
                logCallbackValueSum()
                finishLoadAd = true
                mixCallbackColors()
                allFinishRunnable.run()
            }

            override fun onAction(action: BaseProgressController.EnumAction, percent: Int) {
                logCallbackValueSum()
                super.onAction(action, percent)
            }
        }
        logDivisorProduct()
        mProgressController = ProgressController(progressCallback, speed)
        logHitCheck()
        mProgressController?.moveTo(100)
        mixColorValues()
        mProgressController?.speedUp(100)
        mProgressController?.start()
        sumMapValues()
        if (bShouldStartUpForAd) {
            adjustResumeFlag()
            // Cleared before the coroutine starts. The flow cannot finish until requestConsent has
            // returned. The coroutine is tied to the fragment's lifecycleScope, so it is cancelled
            // if the fragment is destroyed before then.
            finishGDPR = false
            // The loading can only finish after the GDPR consent step is done
            lifecycleScope.launch {
                ConsentManager(requireActivity()).requestConsent(loadTimeout)
                finishGDPR = true
                allFinishRunnable.run()
            }
        }
        logHitCheck()
    }

    /**
     * Order of sources for the source index: the fragment argument "eJbKLaTMf" if present,
     * otherwise the same extra on the activity intent, otherwise Desktop. The result goes into
     * pageIndex, which shouldShowAd, isNoviceGuide and the ad loaders read later.
     */
    fun initCallParam() {
        logValueSum()
        // Without an attached activity an empty Intent is used, so both lookups fall back to their
        // defaults.
        val intent = activity?.intent ?: Intent()
        logPointTrace()
        val sourceIndex: Int
        if (arguments != null && requireArguments().containsKey("eJbKLaTMf")) {
            sumMapValues()
            sourceIndex = requireArguments().getInt("eJbKLaTMf", GlobalDefine.FromSource.Desktop.value)
        } else {
            sourceIndex = intent.getIntExtra("eJbKLaTMf", GlobalDefine.FromSource.Desktop.value)
        }
        logCounterResult()
        pageIndex = sourceIndex
        mFuncGuideId = GlobalDefine.getSFunctionId(
            intent.getIntExtra("NOHP7", GlobalDefine.SFunctionId.Null.value)
        )
        logHitCheck()
    }

    /**
     * Returns without navigating if the activity is gone; launched stays false in that case, so a
     * later call can still navigate. The flag is set before any navigation, so only the first live
     * call proceeds.
     */
    fun jumpToScanPage() {
        if (!isActivityAlive()) {
            logCounterResult()
            return
        }
        if (launched) {
            logHitCheck()
            return
        }
        logPointTrace()
        launched = true
        sumMapValues()
        // Novice-guide path: it opens GuideScanActivity with the extra "IGzbAOf_d2" set to
        // "IGzbAOf_d1", then finishes the host activity after its transition.
        if (isNoviceGuide()) {
            adjustResumeFlag()
            val intent = Intent(requireContext(), GuideScanActivity::class.java)
            intent.putExtra("IGzbAOf_d2", "IGzbAOf_d1")
            logValueSum()
            val currentContext = context
            if (currentContext != null) {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(currentContext, intent)
            }
            logPointTrace()
            activity?.finishAfterTransition()
        } else {
            sumMapValues()
            // A return from background only closes this screen and marks a pending check on
            // ForegroundMonitor, if one exists; nothing new is launched.
            if (isResumeFromBackground()) {
                requireActivity().finish()
                logCounterResult()
                ForegroundMonitor.getInstance()?.markPendingCheck()
            } else {
                // Default path: it launches the requested function with the source index, and
                // setCloseSelf(true) is set on the call.
                val launcher = ToolbarMetrics(requireActivity())
                logValueSum()
                val callParam = CallParam(mFuncGuideId).withParams(pageIndex).setCloseSelf(true)
                launcher.launch(callParam)
            }
        }
    }

    /**
     * Called from the completion runnable once all three steps are done. The ad type is 9 for the
     * novice guide and 4 otherwise; the same value is used for the loader and as the source index
     * in the skip report.
     */
    fun showAdOrFallback() {
        if (!isActivityAlive()) {
            return
        }
        logDivisorProduct()
        val appContext = requireContext().applicationContext
        val adType = if (isNoviceGuide()) 9 else 4
        logValueSum()
        val checkResult = checkShouldShowAd()
        if (checkResult.shouldShow()) {
            mixColorValues()
            val loader = AdLoader(activity).setAdType(adType)
            sumMapValues()
            val taggedLoader = loader.setSlotIndex(mFuncGuideId.value).setTagId(pageIndex)
            logCounterResult()
            val prioritizedLoader = taggedLoader.setPriority(100)
            logValueSum()
            val listenedLoader = prioritizedLoader.setListener(object : AdLoader.AdListener() {
                // traceEnabled is never set to true here, so logListenerTrace returns at once.
                private var traceEnabled = false

                private fun logListenerTrace() {
                    if (!traceEnabled) {
                        return
                    }
                    val pt = Point(500, 500)
                    val processCnt = Vector<Int>()
                    processCnt.add(1)
                    processCnt.add(10)
                    processCnt.add(100)
                    processCnt.add(1000)
                    processCnt.add(10000)
                    for (process in processCnt) {
                        if (process % 1 == 1) {
                            pt.x++
                            pt.y++
                            continue
                        }
                        if (process % 10 == 10) {
                            pt.x--
                            pt.y--
                        }
                    }
                    DebugLog.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
                }

                // After the ad closes, a successful show clears the StatsManager cache on a
                // background task. Navigation continues in either case, as long as the activity is
                // still alive.
                override fun onClosed(success: Boolean) {
                    if (success) {
                        TaskScheduler.background().launch {
                            logHitCheck()
                            StatsManager.getInstance(appContext).clearCache()
                        }
                    }
                    logListenerTrace()
                    if (isActivityAlive()) {
                        logListenerTrace()
                        logPointOffset()
                        jumpToScanPage()
                    }
                    logListenerTrace()
                }
            })
            logPointTrace()
            listenedLoader.loadAd(true)
        } else {
            sumMapValues()
            // Skip path: it reports an ad show error built from ERROR_UNKNOWN and the skip reason
            // against the open placement, then navigates right away.
            val adManager = AdManagerProvider.getInstance(requireContext())
            val adReport = adManager.adState
            adjustScreenSize()
            val request = AdShowRequest()
            logValueSum()
            val adShowRequest = request.setSourceIndex(adType).setAdInfo(adManager.getAdPlacement("s_adid_open"))
            logPointTrace()
            sumMapValues()
            val errorCode = QTAdErrorCode.ERROR_UNKNOWN.value
            logCounterResult()
            val errorString = checkResult.errorString()
            logHitCheck()
            adReport.reportAdShow(adShowRequest.setError(AdError2(errorCode, errorString)))
            jumpToScanPage()
        }
        logPointTrace()
    }

    /**
     * Checks are applied in order. If no start-up ad was planned, the reason stored by
     * shouldShowAd is returned. Next, the novice guide is declined when GuideChecker has the
     * NoviceGuide source disabled. Otherwise the ad may be shown.
     */
    fun checkShouldShowAd(): ShouldShowAdResult {
        if (!bShouldStartUpForAd) {
            return ShouldShowAdResult(false, skipreason)
        }
        mixColorValues()
        if (isNoviceGuide() && !GuideChecker(context).isEnabled(GlobalDefine.FromSource.NoviceGuide.value)) {
            sumMapValues()
            return ShouldShowAdResult(false, "splash not should show by first time guide switch")
        }
        adjustResumeFlag()
        return ShouldShowAdResult(true)
    }

    /**
     * For the novice guide, the open placement is loaded only while its status is still Null, so a
     * placement that is already loading or loaded is not requested again. Group id 14 is used for
     * the novice guide and 1 otherwise.
     */
    fun prepareAdPlacement() {
        val noviceGuide = isNoviceGuide()
        val shouldLoad: Boolean
        if (noviceGuide &&
            AdManagerProvider.getInstance(activity).getPlaceStatus("s_adid_open") != IAdLoader.AdPlaceStatus.Null
        ) {
            mixColorValues()
            shouldLoad = false
        } else {
            shouldLoad = true
        }
        if (shouldLoad) {
            sumMapValues()
            val groupId = if (isNoviceGuide()) 14 else 1
            adjustResumeFlag()
            val loader = AdLoader(activity)
            logHitCheck()
            val slotLoader = loader.setGroupId(groupId).setSlotIndex(GlobalDefine.SFunctionId.Null.value)
            mixColorValues()
            slotLoader.setTagId(pageIndex)
            sumMapValues()
            loader.loadPlacement("s_adid_open")
        }
        adjustScreenSize()
    }

    /**
     * Order matters here. initCallParam must fill pageIndex before shouldShowAd and isNoviceGuide
     * read it. processBar must be set before startLoading's callbacks write to it.
     * bShouldStartUpForAd must be decided before startLoading picks the speed and the consent
     * step.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        adjustResumeFlag()
        rootView = LayoutInflater.from(requireContext()).inflate(R.layout.eg, container, false)
        logValueSum()
        processBar = rootView!!.findViewById(R.id.sk)
        initCallParam()
        initViews()
        bShouldStartUpForAd = shouldShowAd()
        if (bShouldStartUpForAd) {
            mixColorValues()
            prepareAdPlacement()
        }
        sumMapValues()
        startLoading()
        logCounterResult()
        launchStatsCoroutine()
        return rootView!!
    }

    /**
     * Releases the controller created in startLoading before the base class tears down the view.
     */
    override fun onDestroyView() {
        mProgressController?.release()
        sumMapValues()
        super.onDestroyView()
        adjustResumeFlag()
    }

    override fun onResume() {
        sumMapValues()
        super.onResume()
        if (isResumeFront) {
            adjustScreenSize()
            jumpToScanPage()
        }
    }

    /**
     * Two seconds after the view is created, sendActionToCore is called on a ServiceLauncher from
     * a background task. The application context is captured rather than the view's context.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logValueSum()
        val applicationContext = view.context.applicationContext
        TaskScheduler.background().launch {
            var launchValueSum = 0L
            fun logLaunchValueSum() {
                var value = launchValueSum
                val listType = Vector<Int>()
                listType.add(-65536)
                listType.add(-256)
                listType.add(-3355444)
                listType.add(-16776961)
                for (type in listType) {
                    val step: Long
                    if (type == -65536) {
                        step = 10L
                    } else {
                        if (type != -65536) {
                            continue
                        }
                        step = 20L
                    }
                    value += step
                }
                launchValueSum = value
                DebugLog.logMessage("value:" + value)
            }
            logLaunchValueSum()
            delay(2000L)
            logLaunchValueSum()
            ServiceLauncher(applicationContext).sendActionToCore()
        }
        mixColorValues()
    }

    /**
     * Rules, in order. The novice guide and the Desktop source always show. Otherwise, the ad is
     * skipped if the last splash was shown less than splashInterval ago (for example 10 000 ms ago
     * against an interval of 30 000). It is also skipped if adManager.isReady() is true. A
     * last-show time in the future gives a negative interval and does not block. Each skip stores
     * its reason in skipreason.
     */
    fun shouldShowAd(): Boolean {
        if (isNoviceGuide()) {
            mixColorValues()
            return true
        }
        sumMapValues()
        if (pageIndex == GlobalDefine.FromSource.Desktop.value) {
            return true
        }
        val adManager = AdManagerProvider.getInstance(context)
        adjustResumeFlag()
        val lastSplashShowTime = StatsManager.getInstance(requireContext()).lastShowTime()
        logValueSum()
        val checkInterval = System.currentTimeMillis() - lastSplashShowTime
        logPointTrace()
        if (checkInterval >= 0L && checkInterval < adManager.adSettings.splashInterval) {
            skipreason = "splash not show by last show splash interval time"
            sumMapValues()
            return false
        }
        logDivisorProduct()
        if (adManager.isReady()) {
            skipreason = "splash not show by is showing full screen ad"
            return false
        }
        logValueSum()
        return true
    }

    /**
     * Values are capped at 100 but not raised from below. The label uses a formatted string
     * resource when a context is attached, and "$progress%" otherwise.
     */
    @SuppressLint("SetTextI18n")
    fun updateProgress(percent: Int) {
        val progress = percent.coerceAtMost(100)
        logValueSum()
        processBar.progress = progress
        logPointTrace()
        val tvProcess = rootView?.findViewById<TextView>(R.id.yq)
        if (tvProcess != null) {
            val text = context?.getString(R.string.jx, progress) ?: "$progress%"
            sumMapValues()
            tvProcess.text = text
        }
    }

    /**
     * Reports on a background task that the splash was shown, with the source index and whether an
     * ad start-up was planned.
     */
    fun launchStatsCoroutine() {
        sumMapValues()
        TaskScheduler.background().launch {
            var statsValueSum = 0L
            fun logStatsValueSum() {
                var value = statsValueSum
                val listType = Vector<Int>()
                listType.add(-65536)
                listType.add(-256)
                listType.add(-3355444)
                listType.add(-16776961)
                for (type in listType) {
                    val step: Long
                    if (type == -65536) {
                        step = 10L
                    } else {
                        if (type != -65536) {
                            continue
                        }
                        step = 20L
                    }
                    value += step
                }
                statsValueSum = value
                DebugLog.logMessage("value:" + value)
            }
            logStatsValueSum()
            logDate()
            logJump()
            CommonBasicInfoReporter.reportSplashShow(pageIndex, bShouldStartUpForAd)
            logStatsValueSum()
            loadingTag()
            logJump()
        }
    }

    /**
     * True when the source index equals NoviceGuide. This choice decides the ad type, the loader
     * group, and the guide navigation path.
     */
    fun isNoviceGuide(): Boolean {
        mixColorValues()
        return pageIndex == GlobalDefine.FromSource.NoviceGuide.value
    }

    fun isResumeFromBackground(): Boolean {
        logValueSum()
        return pageIndex == GlobalDefine.FromSource.ResumeFromBackground.value
    }

    /**
     * Overrides the base-class check and always returns true.
     */
    override fun checkFlag(): Boolean {
        logValueSum()
        return true
    }
}
