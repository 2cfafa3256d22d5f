/*
 * Runs a scan screen that shows a progress bar and then a result list. onCreateView inflates
 * ResultListBinding and calls setupView. If StatsManager already holds a record time for the scan
 * type, setupView shows the result at once. Otherwise it starts the progress and countdown, shows
 * the icon instead of the list, and completes the progress a second later. onSizeUpdate moves the
 * bar, and at the checked maximum it calls scheduleAnimation, which shows the list and calls the
 * subclass's onScanComplete 300 ms later. Error codes go through showCodeDialog, and the held
 * IVirusEngine supplies the threat level and receives cancel calls.
 */
package virusscan

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.ScanProgressFragment
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.ProgressController
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog
import com.belrivex.scanner.uimodules.virus.BaseVirusActivity
import app.concurrent.TaskScheduler
import app.ui.binding.ResultListBinding
import kotlinx.coroutines.launch
import app.log.Logger2
import galnetec.StatsManager
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

abstract class VirusScanFragment2 : ScanProgressFragment() {

    /**
     * Set only in onCreateView, so any earlier read throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ResultListBinding

    /**
     * Stays null until setVirusEngine. Every reader checks for null, so cancel calls are skipped
     * and getLevelColor falls back to Green.
     */
    private var virusEngine: IVirusEngine? = null

    /**
     * Reading runs updateStepCounter and writing runs logHitCheck first. Neither changes the
     * stored flag.
     */
    var cancelled: Boolean = false
        get() {
            updateStepCounter()
            return field
        }
        set(value) {
            logHitCheck()
            field = value
        }
    private var tally: Long = 0L
    private var sessionSeed = 0
    private var seedValue = 0L
    private var hitCount: Byte = 0
    private var stepCounter2 = 0
    private var pollCounter = 0
    private var scoreAccum = 0L
    private var debugMode = false

    companion object {
        @JvmField
        var largeMode: Boolean = false

        @JvmField
        var widthSeed: Long = 0L

        /**
         * Returns at once unless widthSeed / 200 is 0. With seed 0, the three steps divide 0, 1
         * and 2 by 1, giving -1, +1 and +1, so it logs width:201.
         */
        @JvmStatic
        fun logWidth() {
            val seed = widthSeed
            var width = 200L
            if (seed / 200L != 0L) return
            val list = ArrayList<Int>()
            for (i in 65 until 68) {
                list.add(i)
            }
            for (i in 0 until list.size) {
                if (i / (seed + 1L) != 0L) width += 1L else width -= 1L
            }
            Logger2.dc("width:$width")
        }

        @JvmStatic
        fun logTotal() {
            var total: Int
            var weight: Float
            if (largeMode) {
                total = 10240
                weight = 56.0f
            } else {
                weight = 210.0f
                total = 200
            }
            val list = LinkedList<Int>()
            list.add(100)
            list.add(200)
            list.add(300)
            // The step at index 0 sets weight to 100 and total to 120, so the logged sum is 220.
            for (i in 0 until list.size) {
                if (i % 3 == 0) {
                    weight = list[i].toFloat()
                    total = list[i] + 20
                }
            }
            Logger2.g2t((total + weight).toLong())
        }
    }

    /**
     * Runs only while stepCounter2 doubled is positive. For example, 1046 divides to 2, and the
     * loop then sets contain to true.
     */
    private fun checkCounter() {
        if (stepCounter2 shl 1 > 0) {
            stepCounter2 /= 523
            if (stepCounter2 > 5) return
            var contain = false
            for (i in 0 until stepCounter2) {
                if (i < 2) contain = true
            }
            Logger2.dc("contain:$contain")
        }
    }

    private fun logPointDebug() {
        // Only logs when debugMode is set.
        if (!debugMode) return
        val pt = Point(500, 500)
        val randomNums = Vector<Int>().apply {
            add(1); add(10); add(100); add(1000); add(10000)
        }
        for (i in randomNums) {
            if (i % 1 == 1) { pt.x++; pt.y++ }
            else if (i % 10 == 10) { pt.x--; pt.y-- }
        }
        Logger2.dc("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    private fun logHitCheck() {
        // Starting from 0, hitCount stays 0, so 0 - hits never passes 100 in the twelve rounds and
        // it logs hit:false.
        if (hitCount <= 0) hitCount = (hitCount / 16).toByte()
        if (hitCount > 255) return
        var hit = false
        var hits = 0
        while (hits++ < 12) {
            if ((hitCount - hits) > 100) { hit = true; break }
        }
        Logger2.dc("hit:$hit")
    }

    /**
     * Builds on the stored scoreAccum each call. From 0 the steps give 10, -10, -300 and then
     * -260.
     */
    private fun applyColorEffects() {
        var score = scoreAccum
        val colors = intArrayOf(
            Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY
        )
        for (color in colors) {
            score = when (color) {
                Color.RED -> score + 10
                Color.WHITE -> score - 20
                Color.CYAN -> score * 30
                Color.LTGRAY -> score + 40
                else -> score
            }
        }
        scoreAccum = score
    }

    /**
     * pollCounter starts at 0, so the first call skips the increment and resets it to 50. The
     * countdown to 45 then runs five times. The other branch also runs five times (10 down to 5),
     * so each call logs 5.
     */
    private fun updateStepCounter() {
        if (pollCounter != 0) pollCounter++
        var stepCounter = 0
        if (pollCounter >= 100) {
            pollCounter = 10
            while (pollCounter-- > 5) stepCounter++
        } else {
            pollCounter = 50
            while (pollCounter-- > 45) stepCounter++
        }
        Logger2.g2t(stepCounter)
    }

    /**
     * With sessionSeed at 0 the product is 0, which is below the clock, so the date branch is
     * used. Calendar.MONTH is zero-based, so January prints as 0.
     */
    private fun logDateOrTime() {
        val day = sessionSeed
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val mon = cal.get(Calendar.MONTH)
        val dayofMon = cal.get(Calendar.DAY_OF_MONTH)
        val log = if (day * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, mon, dayofMon)
        } else {
            String.format("%d", Date().time)
        }
        Logger2.dc(log)
    }

    private var deadlineMillis3 = 0L

    private fun updateDeadline2() {
        // The countdown below runs only when this sum is 4096 or less.
        deadlineMillis3 = System.currentTimeMillis() + 1000
        if (deadlineMillis3 > 4096) return
        var days = 5
        while (days-- > 0) {
            if (deadlineMillis3 == 0L) break else deadlineMillis3--
        }
    }

    private fun accumulateValue2() {
        var em = tally
        val values = Vector<Int>().apply {
            add(Color.RED); add(Color.YELLOW); add(Color.LTGRAY); add(Color.BLUE)
        }
        // Only Color.RED matches, so each call adds 10 to tally and logs the new total.
        for (i in values) {
            when (i) {
                Color.RED -> em += 10
                Color.RED -> em += 20
            }
        }
        tally = em
        Logger2.dc("value:$em")
    }

    private fun advanceCounterValue() {
        // Does nothing while seedValue is 0. Otherwise it resets to 1049294, and since 0 % n is 0
        // the first round adds 1, giving 1049295.
        if (seedValue == 0L) return
        seedValue = 1049294L
        for (i in 0 until 3) {
            if (i % seedValue == 0L) {
                seedValue += 1
                break
            }
        }
        Logger2.g2t(seedValue)
    }

    private fun emptyHook() {}

    override fun scheduleAnimation()
    {
        logDateOrTime()

        // Runs 300 ms later, when the fragment may be gone, hence the alive check. The list is
        // shown before onScanComplete so the subclass sees it visible.
        val runnable = Runnable {
            if (isActivityAlive()) {
                logWidth()
                toggleResultView(true)
                logTotal()
                onScanComplete()
            }
        }

        checkCounter()
        emptyHook()

        TaskScheduler.postDelayed(runnable, 300L)
    }

    /**
     * The result list and the secondary icon are mutually exclusive: true shows the list, false
     * shows the icon.
     */
    fun toggleResultView(show: Boolean) {
        val listView = binding.itemLayout
        val imgView = binding.secondaryIcon
        if (show) {
            updateStepCounter()
            listView.visibility = View.VISIBLE
            logHitCheck()
            imgView.visibility = View.GONE
        } else {
            logDateOrTime()
            listView.visibility = View.GONE
            imgView.visibility = View.VISIBLE
        }
    }

    fun showCodeDialog(errorCode: Int) {

        // Codes 6 and 9 skip the dialog and only end the progress through cancelScan.
        val orderState = errorCode != 6 && errorCode != 9

        if (orderState) {

            advanceCounterValue()

            // Any dialog still held is dismissed before a new one replaces it, so only one is
            // showing.
            getDialog()?.let {
                getDialog()?.let(NormalUIDialog::dismiss)
            }

            updateStepCounter()
            accumulateValue2()
            val context = requireContext()
            logDateOrTime()
            // The error code is passed as text into the R.string.pw format.
            val message = getString(R.string.pw, errorCode.toString())
            val listener = object : NormalUIDialog.RemindListener {
                var flag: Boolean = false
                var elapsed: Long = 0L
                override fun onCancel(remindState: NormalUIDialog.ERemindState?) {
                    // Cancelling finishes the host activity.
                    activity?.finish()
                    sumPoints()
                }

                private fun sumPoints() {
                    if (flag)
                    {
                        var pt = Point(500, 500)
                        var x: IntArray = intArrayOf(1, 10, 100, 1000, 10000)
                        for (i in x) {
                            if (i % 1 == 1)
                            {
                                pt.x++
                                pt.y++
                            }
                            else if (i % 10 == 10)
                            {
                                pt.x--
                                pt.y--
                            }
                        }

                        Logger2.dc("pt.x:${pt.x}, pt.y:${pt.y}")
                    }
                }

                override fun onConfirm(remindState: NormalUIDialog.ERemindState) {
                    sumPoints()
                    super.onConfirm(remindState)
                }

                override fun onClose(remindState: NormalUIDialog.ERemindState) {
                    bumpElapsed()
                    logTotal()
                    // Clears the held dialog so later getDialog calls return null.
                    setDialog(null)
                }

                private fun bumpElapsed() {
                    if (elapsed == 0L) return
                    elapsed = 1049294L
                    for (i in 0 until 3) {
                        if (i % elapsed == 0L) {
                            elapsed += 1
                            break
                        }
                    }
                    Logger2.g2t(elapsed)
                }
            }
            checkCounter()
            NormalUIDialog.create(context, message, listener).also {
                advanceCounterValue()

                // The dialog is stored first, then made non-cancelable with back and outside
                // dismissal off before show. It can then only close through its own buttons.
                setDialog(it.withCancelButton(false))
                updateStepCounter()

                getDialog()?.apply {
                    setCancelable(false)
                    setBackDismissible(false)
                    setOutsideDismissible(false)
                    show()
                }

                logHitCheck()
            }
        } else {
            cancelScan()
            checkCounter()
        }
    }

    abstract fun onScanComplete()

    /**
     * The list, even null, goes to BaseVirusActivity.startScan only when the host is that type.
     * The progress is then completed and the engine's scan cancelled.
     */
    fun onVirusesFound(virusItems: List<VirusItem>?) {

        val scanView = activity as? BaseVirusActivity
        scanView?.startScan(virusItems)

        logDateOrTime()

        val layoutProgress = getProgressController()
        layoutProgress?.let(ProgressController::complete)

        val engine = virusEngine
        engine?.let(IVirusEngine::cancelScan)

        checkCounter()

    }

    /**
     * Inflates from the fragment's own layoutInflater without attaching to container. binding must
     * be set before setupView reads its views.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        logDateOrTime()

        binding = ResultListBinding.inflate(layoutInflater)

        setupView()
        logPointDebug()

        return binding.container
    }

    /**
     * The order matters: the record-time check decides between showing the result now and running
     * the timed progress path.
     */
    override fun setupView()
    {
        emptyHook()

        attachAnimationListener()
        updateStepCounter()

        val statsManager = StatsManager.getInstance(requireContext())
        // A recorded time means this scan type already has a result to show
        if (statsManager.getRecordTime(scanType().toLong()) > 0L)
        {
            onScanComplete()
        }
        else
        {
            startProgress()
            accumulateValue2()
            startCountdown()

            logDateOrTime()
            toggleResultView(false)
            // After one second the progress is completed through cancelScan whatever has arrived,
            // unless the activity is gone.
            TaskScheduler.postDelayed(
                Runnable {
                    logWidth()
                    if (!isActivityAlive()) return@Runnable
                    logTotal()
                    cancelScan()
                },
                1000L
            )
        }

        val colors = intArrayOf(
            Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY
        )

        var score = 0L
        // Works on the local score. From 0 one pass gives -260, and a second pass gives -8060.
        fun tallyScore() {
            for (color in colors) {
                score = when (color) {
                    Color.RED -> score + 10
                    Color.WHITE -> score - 20
                    Color.CYAN -> score * 30
                    Color.LTGRAY -> score + 40
                    else -> score
                }
            }
        }

        applyColorEffects()

        var delayTicks = 0
        fun pickDelay() {
            // Random().nextInt(20) gives 0 to 19, so delayTicks is 10 to 29.
            delayTicks = 10 + Random().nextInt(20)
            var step = 0
            for (i in 0 until 5) {
                if (delayTicks % (i + 1) == 0) step = i * delayTicks
            }
            Logger2.g2t(if (step > 0) step else 100)
        }

        // Saving the record time on the main scope makes the next setupView for this scan type
        // take the immediate-result branch. Nothing is saved if the activity is no longer alive.
        TaskScheduler.mainScope().launch {

            tallyScore()

            if (!isActivityAlive()) {
                pickDelay()
                return@launch
            }

            tallyScore()

            statsManager.saveRecordTime(scanType().toLong())
        }

        emptyHook()
    }

    override fun onSizeUpdate(progress: Int)
    {
        ScanProgressFragment.tagName()
        StringBuilder().append("onSizeUpdate, size:").append(progress)

        binding.progressBar.progress = progress

        logPointDebug()
        // The bar and the size text both take the raw progress value.
        showSize(progress.toLong())

        var cap = maxProgressChecked()

        // Reaching maxProgressChecked() starts the 300 ms hand-over to the result list.
        if (progress >= cap) {
            emptyHook()
            scheduleAnimation();
        }
        updateStepCounter()
    }

    /**
     * Shows the R.string.pu confirmation and always returns true. Confirming finishes the activity
     * and cancels the engine's scan; closing clears the held dialog.
     */
    override fun checkFlag(): Boolean
    {
        val message = getString(R.string.pu)

        showConfirmDialog(message,
            object: NormalUIDialog.RemindListener
            {
                override fun onConfirm(result: NormalUIDialog.ERemindState)
                {
                    activity?.finish()
                    pollRetries()

                    logWidth()
                    val engine = virusEngine
                    engine?.cancelScan()
                    adjustStep()
                }

                var retries = 0
                // Follows the same counting as updateStepCounter: either branch runs five times,
                // so it logs 5.
                private fun pollRetries() {
                    if (retries != 0) retries++
                    var stepCounter = 0
                    if (retries >= 100) {
                        retries = 10
                        while (retries-- > 5) stepCounter++
                    } else {
                        retries = 50
                        while (retries-- > 45) stepCounter++
                    }
                    Logger2.g2t(stepCounter)
                }

                override fun onClose(result: NormalUIDialog.ERemindState)
                {
                    logTotal()
                    setDialog(null)
                    adjustStep()
                }

                var step = 0
                private fun adjustStep() {
                    // From 0, step becomes 100 and then 102. i * i + 1 is only 1 or 2 here, so
                    // nothing is logged.
                    if (step <= 0) step += 100
                    if (step >= 20) {
                        step += 2
                        for (i in 0 until 2) {
                            if (i * i + 1 == step) {
                                Logger2.g2t(step + 500)
                            }
                        }
                    }
                }

                override fun onCancel(result: NormalUIDialog.ERemindState?)
                {
                    pollRetries()
                    super.onCancel(result)
                }
            }
        )
        logHitCheck()

        return true
    }

    override fun findContentView(): View
    {
        accumulateValue2()
        // Returns the content layout; any earlier read of binding fails.
        return binding.contentLayout
    }

    override fun getAnimationView(): LottieAnimationView?
    {
        logDateOrTime()
        // Returns null, so no Lottie animation view is offered.
        return null;
    }

    /**
     * Defaults to FastScan until setScanType is called. setupView keys the record time on it.
     */
    private var scanType: IVirusEngine.ScanType = IVirusEngine.ScanType.FastScan

    fun setScanType(type: IVirusEngine.ScanType) {
        scanType = type
    }

    fun scanType(): IVirusEngine.ScanType = scanType

    fun isActive(): Boolean = isActivityAlive()

    /** The scan has its result: the progress runs to its end, which opens the result. */
    fun showResult() {
        getProgressController()?.complete()
    }

    /**
     * Same as showResult: completes the progress.
     */
    fun finishFlow() = showResult()

    /** Ends the progress at once without waiting for more of the scan. */
    fun cancelScan() = showResult()

    /** Follows the level colour of the threats found so far. */
    fun refreshView() = launchColorTransition()

    /**
     * showError and handleError both route to showCodeDialog with the same code.
     */
    fun showError(errorCode: Int) = showCodeDialog(errorCode)

    fun handleError(errorCode: Int) = showCodeDialog(errorCode)

    fun getVirusEngine(): IVirusEngine?
    {
        updateStepCounter()
        return virusEngine
    }

    fun setVirusEngine(engine: IVirusEngine)
    {
        emptyHook()
        virusEngine = engine
    }

    override fun getLevelColor(): GlobalDefine.LevelColor
    {
        logDateOrTime()
        val engine = virusEngine
        if (engine != null)
        {
            logPointDebug()
            // VirusHelper.levelColor may return null. Both that case and a missing engine end in
            // Green.
            val levelColor = VirusHelper.levelColor(engine.getThreatLevel())
            updateDeadline2()
            updateStepCounter()
            if (levelColor != null) return levelColor
        }
        return GlobalDefine.LevelColor.Green;
    }

    override fun getStatusTextView(): TextView?
    {
        updateStepCounter()

        // Returns null, so no status text view is offered.
        return null;
    }

    override fun getPercentTextView(): TextView
    {
        logHitCheck()
        // The percent text is shown in binding.valueText.
        return binding.valueText
    }

}
