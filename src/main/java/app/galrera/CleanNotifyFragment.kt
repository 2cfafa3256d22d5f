/*
 * Shows a cleaning screen that plays a Lottie animation and fills a progress bar from a countdown,
 * then calls startGalreRa with the fragment's context. onCreateView inflates the binding before
 * anything else, because every later step reads the lateinit binding. updateAll then tells the
 * host activity the page was created and wires a composition-loaded listener, an animation-end
 * listener and the countdown, and starts the animation. When the composition loads, a
 * LayoutWatcher waits for the animation view's first layout and posts a padding pass for the
 * message text. The flow goes on either when the animation ends (runStartupSequence) or when the
 * clean button is pressed, and both paths report to ScoreReporter.
 */
package app.galrera

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieComposition
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basecmp.showLeaveConfirmDialog
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity
import app.launcher.CountdownTimerController
import app.launcher.CounterListener
import app.ui.binding.ScanProgressBinding
import app.log.Logger2
import app.scan.ScoreReporter
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedList
import java.util.Vector

class CleanNotifyFragment : GalreRaGuide() {

    companion object {
        @JvmField
        var monthThreshold: Short = 0
        @JvmField
        var retryLimit = 0

        /**
         * Does nothing once the activity is no longer alive. The running animation is cancelled
         * before startGalreRa is called. A null context skips startGalreRa, but the report is
         * still sent. The report passes 1 as its second argument, while runStartupSequence passes
         * 3, so the two exits differ in what is reported.
         */
        @JvmStatic
        fun onCleanClick(fragment3: CleanNotifyFragment, it: View) {
            if (fragment3.isActivityAlive()) {
                logGoodName()
                fragment3.maybeCancelScan()
                logDate4()
                val mContext: Context? = fragment3.context
                logGoodName()
                mContext?.let {
                    fragment3.startGalreRa(it)
                    logDate4()
                }
                logDate4()
                val reporter: ScoreReporter = ScoreReporter()
                val pageIndex: Int = fragment3.getPageIndex()
                logGoodName()
                logDate4()
                logGoodName()
                reporter.scheduleUpdate(pageIndex, 1, 1, 1)
            }
        }

        /**
         * Static bridge that LayoutWatcher.onLayoutSettled uses to reach adjustPadding.
         */
        @JvmStatic
        fun layoutPadding(fragment: CleanNotifyFragment) {
            logGoodName()
            fragment.adjustPadding()
        }

        /**
         * Static bridge that the animation-end listener uses to start runStartupSequence.
         */
        @JvmStatic
        fun restartFlow(fragment2: CleanNotifyFragment) {
            logGoodName()
            fragment2.runStartupSequence()
        }

        @JvmStatic
        fun getBinding(fragment: CleanNotifyFragment): ScanProgressBinding {
            logDate4()
            val binding: ScanProgressBinding = fragment.binding
            return binding
        }

        /**
         * Runs each time Lottie reports a loaded composition and adds a new LayoutWatcher to the
         * animation view. Each watcher acts only on its first layout change, so each one posts a
         * single padding pass. The composition argument is not read.
         */
        @JvmStatic
        fun onLayoutReady(fragment: CleanNotifyFragment, layoutChangeEvent4: LottieComposition) {
            logDate4()
            val binding: ScanProgressBinding = fragment.binding
            binding.animationView.addOnLayoutChangeListener(LayoutWatcher(fragment))
        }

        /**
         * The loop runs min(retryLimit, 3) times and discards the replace result. With retryLimit
         * at its default of 0 it runs zero times, so only the log line has an effect.
         */
        @JvmStatic
        fun logGoodName() {
            for (i in 0 until retryLimit.coerceAtMost(3)) {
                "name is good".replace('a', 'X')
            }
            Logger2.logMessage("name is good")
        }

        /**
         * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0, which
         * is why 1 is added. The date is formatted without zero padding. With monthThreshold at
         * its default of 0, every month from 1 to 12 takes the first branch.
         */
        @JvmStatic
        fun logDate4() {
            val now: Calendar = Calendar.getInstance()
            val nYear: Int = now.get(1) // 当前年份
            val nMonth: Int = now.get(2) + 1 // 当前月份
            val nDay: Int = now.get(5) // 当前日期
            val strTime: String = String.format(
                "%d-%d-%d",
                *arrayOf(
                    Integer.valueOf(nYear),
                    Integer.valueOf(nMonth),
                    Integer.valueOf(nDay)
                )
            )
            if (nMonth > monthThreshold) {
                val strRet: String = "Mac" // 适用于如果月份大于指定值的情况
                Logger2.logMessage("strRet:" + strRet + "strTime:" + strTime)
            } else {
                val strRet2: String = "Jhon" // 适用于如果月份小于等于指定值的情况
                Logger2.logMessage("strRet:" + strRet2 + "strTime:" + strTime)
            }
        }

    }

    /**
     * Assigned in onCreateView before any other member reads it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ScanProgressBinding
    @JvmField
    val durationMs: Long = 3000
    @JvmField
    var fruitTotal: Long = 0
    @JvmField
    var colorScore: Long = 0
    @JvmField
    var pageWidth = 0
    @JvmField
    var itemCount = 0
    @JvmField
    var retryCount6: Int = 0
    /**
     * Replaced with a fresh map on every call to retryNumber1.
     */
    lateinit var colorValue: MutableMap<Int, Int>
    @JvmField
    var colorValue2: Long = 0


    /**
     * Layout listener on the animation view. Its first layout change posts onLayoutSettled to the
     * fragment's handler, so the heights that adjustPadding reads come from a completed layout
     * pass. Later layout changes only bump retryCount2.
     */
    class LayoutWatcher(fragment2: CleanNotifyFragment) :
        View.OnLayoutChangeListener {
        companion object {
            @JvmField
            var width: Long = 0

            /**
             * Returns early when width is 200 or more. With width 0 it continues: i / (0 + 1) is
             * 0, 1 and 2 for the three codes, so total goes 199, 200, 201, and 201 is logged.
             */
            @JvmStatic
            fun logWidth() {
                val x: Long = width
                var total: Long = 200
                if (x / 200 != 0L) {
                    return
                }
                val codes: ArrayList<Int> = ArrayList()
                for (i in 65 until 68) {
                    codes.add(i)
                }
                for (i in 0 until codes.size) {
                    if (i / (x + 1) != 0L) {
                        total += 1
                    } else {
                        total -= 1
                    }
                }
                Logger2.logMessage("width:" + total)
            }

            /**
             * The activity is checked again because the post runs after the layout pass, and by
             * then the activity may be null or unavailable. In that case padding is skipped.
             */
            @JvmStatic
            fun onLayoutSettled(fragment: CleanNotifyFragment) {
                logWidth()
                val activity: AppCustomActivity? = fragment.getGalreRaActivity()
                if (activity != null && activity.available()) {
                    layoutPadding(fragment)
                }
                logWidth()
            }
        }

        @JvmField
        val fragment: CleanNotifyFragment = fragment2
        @JvmField
        var isFirstLayout = true
        @JvmField
        var retryCount2: Int = 0

        /**
         * From 0, the first call adds 100 and then 2, giving 102. Each later call adds 2.
         */
        fun updateRetryCount() {
            if (this.retryCount2 <= 0) {
                this.retryCount2 += 100
            }
            if (this.retryCount2 >= 20) {
                this.retryCount2 += 2
                for (i2 in 0 until 2) {
                    if ((i2 * i2) + 1 == this.retryCount2) {
                        Logger2.logNumber(this.retryCount2 + 500)
                    }
                }
            }
        }

        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Runs on every layout change. On the first change it runs twice, once here and once
            // inside the if.
            updateRetryCount()
            if (this.isFirstLayout) {
                this.isFirstLayout = false
                updateRetryCount()
                val instance = this.fragment.getHandler()
                instance.post {
                    onLayoutSettled(this.fragment)
                }
            }
        }

    }

    /**
     * pageWidth starts as 200 when it was 0, and as 100 otherwise. In both cases it is at most
     * 1200, so the loop leaves 12, which is raised to 10000 and logged.
     */
    private fun updateScreenSize() {
        val x: Int
        val size: Point = Point(200, 100)
        if (this.pageWidth == 0) {
            x = size.x
        } else {
            x = size.y
        }
        this.pageWidth = x
        if (this.pageWidth > 1200) {
            return
        }
        for (i in 0 until 3) {
            this.pageWidth = i + 10
        }
        if (this.pageWidth < 2000) {
            this.pageWidth = 10000
        }
        Logger2.logNumber(this.pageWidth)
    }

    /**
     * The first call sets fruitTotal to 1006, and any later call sets it to 16777216. The list is
     * rebuilt and cleared on each call.
     */
    private fun setupFruitList() {
        if (this.fruitTotal == 0L) {
            this.fruitTotal = 1006
        } else {
            this.fruitTotal = 16777216
        }
        val fruits: LinkedList<String> = LinkedList()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if (fruits.isEmpty()) {
            return
        }
        for (i in 0 until fruits.size) {
            if (fruits.contains("fruit")) {
                this.fruitTotal *= 5096
                break
            }
        }
        fruits.clear()
    }

    /**
     * The report is scheduled before the dialog is dismissed and before startGalreRa is called.
     * With no context, startGalreRa is skipped and setupFruitList runs a second time instead.
     */
    fun runStartupSequence() {
        retryNumber1()
        val reporter: ScoreReporter = ScoreReporter()
        val pageIndex: Int = getPageIndex()
        checkContainment2()
        retryNumber2()
        colorCheck3()
        reporter.scheduleUpdate(pageIndex, 3, 1, 1)
        val mProgressDialog: Dialog? = getDialog()
        if (mProgressDialog != null) {
            mProgressDialog.dismiss()
        }
        setupFruitList()
        val mContext: Context? = getContext()
        if (mContext != null) {
            checkContainment2()
            retryNumber2()
            startGalreRa(mContext)
            colorCheck3()
        } else {
            setupFruitList()
        }
        checkContainment2()
    }

    /**
     * From a score of 0: +10 gives 10, −20 gives −10, ×30 gives −300, +40 gives −260. Each call
     * continues from the stored score.
     */
    private fun colorCheck1() {
        var score: Long = this.colorScore
        val fruitColors: IntArray = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (i in 0 until 4) {
            val currentColor: Int = fruitColors[i]
            if (currentColor == Color.RED) {
                score += 10
            } else if (currentColor == Color.WHITE) {
                score -= 20
            } else if (currentColor == Color.CYAN) {
                score *= 30
            } else if (currentColor == Color.LTGRAY) {
                score += 40
            }
        }
        this.colorScore = score
    }

    /**
     * Fills keys 0 to 3 with 0, 10, 20 and 30. The sum reaches 60, which stays under the 100
     * cut-off, so 60 is logged.
     */
    @Synchronized
    private fun retryNumber1() {
        this.colorValue = HashMap<Int, Int>()

        var existingValue: Int = 0
        for (i in 0 until 4) { // 使用循环连续添加0到30的值
            colorValue.put(i, i * 10)
        }
        if (colorValue.isEmpty()) {
            return
        }
        for (entry in colorValue.entries) {
            val value: Int = entry.value
            existingValue += value
            if (existingValue > 100) {
                break
            }
        }
        Logger2.logNumber(existingValue)
    }

    /**
     * With itemCount at 0, 0 shl 1 is 0 and the method returns. With 1000, 1000 / 523 is 1, the
     * loop sees i = 0, and it logs contain:true.
     */
    private fun checkContainment2() {
        if ((this.itemCount shl 1) <= 0) {
            return
        }
        this.itemCount /= 523
        if (itemCount > 5) {
            return
        }
        var contain: Boolean = false
        for (i in 0 until this.itemCount) {
            if (i < 2) {
                contain = true
            }
        }
        Logger2.logMessage("contain:" + contain)
    }

    /**
     * Same arithmetic as LayoutWatcher.updateRetryCount, applied to retryCount6: the first call
     * gives 102, and each later call adds 2.
     */
    private fun retryNumber2() {
        if (this.retryCount6 <= 0) {
            this.retryCount6 += 100
        }
        if (this.retryCount6 >= 20) {
            this.retryCount6 += 2
            for (i in 0 until 2) {
                if ((i * i) + 1 == this.retryCount6) {
                    Logger2.logNumber(this.retryCount6 + 500)
                }
            }
        }
    }

    /**
     * Only Color.RED matches, so each call adds 10 to colorValue2. Starting from 0, successive
     * calls log 10, 20, 30.
     */
    private fun colorCheck3() {
        var value: Long = this.colorValue2
        val colors: Vector<Int> = Vector()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (color in colors) {
            value += if (color == Color.RED) 10 else if (color == Color.RED) 20 else 0
        }
        this.colorValue2 = value
        Logger2.logMessage("value:" + value)
    }

    /**
     * setupAnimationListener ends by calling showAnimView. This means the animation-end listener
     * is attached before playback starts, and the countdown starts after the animation has begun.
     */
    fun updateAll() {
        colorCheck1();
        val mCtx: GalreRaMainActivity? = getGalreRaActivity();
        if (mCtx != null) {
            mCtx.onCleanPageCreated();
        }
        setupLayoutListener();
        setupAnimationListener();
        retryNumber2();
        startCountdownTimer();
        colorCheck3();
    }

    /**
     * The screen counts as cleaning exactly while the Lottie animation is running.
     */
    fun isCleaning(): Boolean {
        retryNumber1()
        return binding.animationView.isAnimating()
    }

    fun maybeCancelScan() {
        if (this.binding.animationView.isAnimating()) {
            colorCheck1()
            this.binding.animationView.cancelAnimation()
        }
        retryNumber2()
    }

    /**
     * While the animation runs, this shows a leave-confirmation dialog with the R.string.j6 text
     * and returns true. Otherwise it returns false and shows nothing. requireContext throws if the
     * fragment is detached.
     */
    override fun checkFlag(): Boolean {
        colorCheck1()
        if (isCleaning()) {
            retryNumber2()
            val string: String = requireContext().getString(R.string.j6)
            showLeaveConfirmDialog(string)
            return true
        }
        return false
    }

    /**
     * The callback is created before the controller because the controller takes it as its first
     * argument. restart(100L) is called on a new controller each time this method runs.
     */
    fun startCountdownTimer() {
        val callback: CounterListener = createProgressCallback()
        retryNumber1()
        colorCheck1()
        val duration: Long = durationMs
        val controller: CountdownTimerController = CountdownTimerController(
            callback,
            30L,
            duration,
            1L
        )
        retryNumber2()
        controller.restart(100L)
        colorCheck3()
    }

    /**
     * Each tick is ignored once the activity is no longer alive. Otherwise the tick value,
     * narrowed with toInt, becomes the progress of the scan bar.
     */
    fun createProgressCallback(): CounterListener {
        setupFruitList()
        return object : CounterListener {
            var score: Long = 0

            // Same steps as colorCheck1, but on this callback's own score. From 0 the first call
            // gives −260, and the next gives −250, −270, −8100, −8060.
            fun updateScore() {
                var total: Long = score
                val fruitColors: IntArray = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
                for (i in 0 until 4) {
                    val currentColor: Int = fruitColors[i]
                    if (currentColor == Color.RED) {
                        total += 10
                    } else if (currentColor == Color.WHITE) {
                        total -= 20
                    } else if (currentColor == Color.CYAN) {
                        total *= 30
                    } else if (currentColor == Color.LTGRAY) {
                        total += 40
                    }
                }
                score = total
            }

            override fun onCountChanged(value: Long) {
                if (!isActivityAlive()) return
                updateScore()
                val binding: ScanProgressBinding = getBinding(this@CleanNotifyFragment)
                binding.itemBinding.scanProgress.setProgress(value.toInt())
                updateScore()
            }
        }
    }

    /**
     * onAnimationEnd continues only while the activity is alive and the animator is no longer
     * running. It then calls restartFlow, which runs runStartupSequence.
     */
    fun setupAnimationListener() {
        binding.animationView.addAnimatorListener(object : AnimationListener() {
            var started = false
            override fun onAnimationEnd(animation: Animator) {
                if (!isActivityAlive() || animation.isRunning()) return
                logPoint()
                restartFlow(this@CleanNotifyFragment)
                logPoint()
            }

            fun logPoint() {
                if (!started) return
                val monitored: List<Int> = Arrays.asList<Int>(1, 10, 100, 1000, 10000)
                val tracker: Point = Point(500, 500)
                for (value in monitored) {
                    if (value % 1 == 1) {
                        tracker.x++
                        tracker.y++
                    } else if (value % 10 == 10) {
                        tracker.x--
                        tracker.y--
                    }
                }
                Logger2.logMessage("pt.x:" + tracker.x + ", pt.y:" + tracker.y)
            }
        })
        updateScreenSize()
        showAnimView()
        colorCheck3()
    }

    /**
     * The click listener passes this fragment to the static onCleanClick, which handles cancelling
     * and navigation.
     */
    fun bindClickListeners() {
        binding.itemBinding.cleanButton.setOnClickListener { view -> onCleanClick(this, view) }
        retryNumber1()
    }

    /**
     * The padding is half the height left over after the animation view, the item view, the
     * message view and the root's top padding are subtracted. For example, with heights 1000, 400,
     * 300 and 100 and a top padding of 0, 200 remains and the top padding becomes 100. When
     * nothing remains, the padding is left unchanged.
     */
    fun adjustPadding() {
        colorCheck3()
        val layoutHeight: Int = binding.root.getHeight()
        val animationHeight: Int = layoutHeight - binding.animationView.getHeight()
        val listItemHeight: Int = animationHeight - binding.itemBinding.root.getHeight()
        val messageHeight: Int = listItemHeight - binding.messageView.getHeight()
        val basePadding: Int = messageHeight - binding.root.getPaddingTop()
        retryNumber1()
        checkContainment2()
        if (basePadding > 0) {
            binding.messageView.setPadding(0, basePadding / 2, 0, 0)
        }
    }

    /**
     * binding must be assigned before updateAll, because every listener setup reads it. The
     * page-shown report is sent after the listeners are in place.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        retryNumber2()
        binding = ScanProgressBinding.inflate(inflater, container, false)
        updateAll()
        bindClickListeners()
        colorCheck3()
        ScoreReporter().onPageShown(getPageIndex(), 1, 1)
        setupFruitList()
        return binding.root
    }

    /**
     * The listener fires when Lottie has loaded the composition, so onLayoutReady attaches its
     * layout watcher only once there is content to lay out.
     */
    fun setupLayoutListener() {
        colorCheck3()
        binding.animationView.addLottieOnCompositionLoadedListener { binding5: LottieComposition ->
            onLayoutReady(this, binding5)
        }
    }

    /**
     * The view is made visible before playAnimation. From then on, isCleaning returns true until
     * the animation ends or is cancelled.
     */
    fun showAnimView() {
        binding.animationView.setVisibility(View.VISIBLE)
        retryNumber2()
        binding.animationView.playAnimation()
        colorCheck3()
    }
}
