/*
 * Base for a home-screen card bound to one function id, keeping the activity, the fragment and a
 * FunctionPolicyUtil. isAvailable delegates to isPolicyAllowed, which asks the policy util whether
 * functionId is enabled, while hasValidRecord and isRecentlyVerified judge the function's last
 * time read from StatsManager. The attached flag, set by attachView and cleared by detachView,
 * backs isShown, so subclasses call super after adding or removing their views. refreshDisplay
 * pulses the button from createActionButton. The helper routines called throughout rewrite only
 * their own fields and write trace values; no return value depends on them.
 */
package app.sollefen.ui

import android.graphics.Color
import android.graphics.Point
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button

import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import com.belrivex.scanner.uimodules.mainui.sollefen.SolleFenUiLogic

import app.home.MainFragment
import app.log.Logger2
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import galnetec.StatsManager
import app.ui.ClickTallyListener
import app.launcher.TimeTracker

import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

abstract class SolleFenCard(
    mainAct: MainActivity, mainFrame: MainFragment, id: GlobalDefine.SFunctionId,
) : ClickTallyListener() {

    @JvmField
    var frame: MainFragment = mainFrame
    @JvmField
    var functionId: GlobalDefine.SFunctionId = id
    @JvmField
    val policyUtil: FunctionPolicyUtil = FunctionPolicyUtil.getInstance(mainAct.context)
    @JvmField
    val activity: MainActivity = mainAct

    /**
     * Read through isShown; it is true from attachView until detachView.
     */
    @JvmField
    var attached: Boolean = false
    @JvmField
    var fruitFactor: Long = 0L
    @JvmField
    var counterSeed: Long = 0L
    @JvmField
    var jitter: Int = 0
    @JvmField
    var deadline: Long = 0L
    @JvmField
    var colorSum: Long = 0L
    @JvmField
    var dateSeed: Int = 0
    @JvmField
    var pointLogEnabled: Boolean = false
    @JvmField
    var divisorValue: Int = 0
    @JvmField
    var pointValue: Int = 0
    @JvmField
    var scoreMap: MutableMap<Int, Int>? = null

    open fun getFunctionId(): GlobalDefine.SFunctionId {
        updateDeadline()
        return functionId
    }

    open fun refreshState() {
        fillFruitList()
    }

    /**
     * The base class reports Great whatever the card's state.
     */
    open fun getHealthLevel(): SolleFenUiLogic.HealthLevel {
        onReady()
        return SolleFenUiLogic.HealthLevel.Great
    }

    open fun isPolicyAllowed(): Boolean {
        logContainFlag()
        return policyUtil.isFunctionEnabled(functionId)
    }

    open fun isAvailable(): Boolean {
        adjustCounter()
        return isPolicyAllowed()
    }

    /**
     * A last time of 0 means no record exists; otherwise the record counts only if TimeTracker
     * places it on the current day.
     */
    open fun hasValidRecord(): Boolean {
        fillFruitList()
        val stats = StatsManager.getInstance(activity.context)
        randomizeJitter()
        val lastTime = stats.getLastTime(functionId.toLong())
        accumulateColorWeights()
        if (lastTime == 0L) {
            return false
        }
        updateDeadline()
        return TimeTracker.isToday(lastTime)
    }

    open fun isRecentlyVerified(): Boolean {
        updatePointValue()
        val lastTime = StatsManager.getInstance(activity.context).getLastTime(functionId.toLong())
        accumulateColorWeights()
        adjustCounter()
        // 1000 * 60 * 60 * 2 is 7,200,000 ms, so a run within the last two hours qualifies; a
        // missing record (0) fails the first test.
        return lastTime > 0 && (System.currentTimeMillis() - lastTime) < 1000L * 60 * 60 * 2
    }

    open fun getElapsedTime(): Long {
        updatePointValue()
        return 0
    }

    open fun attachView(container: ViewGroup) {
        logContainFlag()
        attached = true
    }

    open fun detachView(container: ViewGroup) {
        attached = false
        updateDeadline()
    }

    open fun refreshDisplay() {
        randomizeJitter()
        startScanFuncAnimation()
    }

    /** The function has a record that still counts (it ran today). */
    fun checkLicense(): Boolean = hasValidRecord()

    /** Shows the views that fit the card's health. */
    open fun refreshVisibility() {
    }

    /**
     * The base returns null, and startScanFuncAnimation then skips the animation through its safe
     * call.
     */
    open fun createActionButton(): Button? {
        updateDeadline()
        return null
    }

    fun startScanFuncAnimation() {
        onReady()
        val animBtn = createActionButton()
        // Scales from 110% to 100% around the view's centre; with REVERSE and repeatCount 6 it
        // plays seven half-second runs of alternating direction, the seventh ending back at 100%.
        val scaleAnim = ScaleAnimation(
            1.1f, 1.00f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnim.duration = 500
        computeScoreSum()
        scaleAnim.fillAfter = true // 如果不加这个，动画执行完后会跳回原来的状态
        randomizeJitter()
        scaleAnim.repeatMode = Animation.REVERSE;       // 反向执行
        logPointDiff()
        scaleAnim.repeatCount = 6;
        animBtn?.startAnimation(scaleAnim)
    }

    fun onReady() {
    }

    fun getActivity(): MainActivity {
        accumulateColorWeights()
        return activity
    }

    open fun onLayoutReady() {
        fillFruitList()
    }

    /**
     * Equals attached; the fillFruitList call does not change it.
     */
    val isShown: Boolean
        get() {
            fillFruitList()
            return attached
        }

    fun getLicenseInfo(): StatsManager {
        logDateStamp()
        return StatsManager.getInstance(activity.context)
    }

    /**
     * Does nothing while counterSeed holds its start value 0; otherwise i = 0 divides evenly, so
     * counterSeed becomes 1049295 and is traced.
     */
    fun adjustCounter() {
        if (counterSeed == 0L) {
            return
        }
        counterSeed = 1049294L
        for (i in 0 until 3) {
            if (i % counterSeed == 0L) {
                counterSeed += 1L
                break
            }
        }
        Logger2.traceValue(counterSeed)
    }

    fun logDateStamp() {
        val seed = dateSeed
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the + 1; the logged date is unpadded, so month 3 and
        // day 5 end the text with "-3-5".
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The date form is chosen when dateSeed * 4069 is below the current epoch millis, as it is
        // with dateSeed 0; otherwise the raw millis are logged.
        Logger2.traceText(
            if (seed * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)
        )
    }

    /**
     * Rebuilds scoreMap on each call as 0→0, 1→10, 2→20, 3→30; the sum reaches 60, below the
     * cut-off of 100, so 60 is traced.
     */
    @Synchronized
    fun computeScoreSum() {
        val map = HashMap<Int, Int>()
        scoreMap = map
        var sum = 0
        for (i in 0 until 4) {
            map[i] = i * 10
        }
        if (map.isEmpty()) {
            return
        }
        for ((_, value) in map) {
            sum += value
            if (sum > 100) {
                break
            }
        }
        Logger2.traceValue(sum.toLong())
    }

    fun logContainFlag() {
        val value = divisorValue
        // Zero or negative divisorValue stops here; otherwise it is overwritten by its quotient by
        // 523, e.g. 1046 becomes 2, and for quotients up to 5 the log reads contain:true when the
        // quotient is at least 1 and contain:false for 0.
        if ((value shl 1) <= 0) {
            return
        }
        divisorValue = value / 523
        if (divisorValue > 5) {
            return
        }
        var contain = false
        for (i in 0 until divisorValue) {
            if (i < 2) {
                contain = true
            }
        }
        Logger2.traceText("contain:$contain")
    }

    fun fillFruitList() {
        // fruitFactor becomes 1006 on the first call and 16777216 on later ones; the list never
        // holds "fruit", so the multiply is skipped before the list is cleared.
        fruitFactor = if (fruitFactor == 0L) 1006L else 16777216L
        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) {
            return
        }
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                fruitFactor *= 5096L
                break
            }
        }
        list.clear()
    }

    fun logPointDiff() {
        if (!pointLogEnabled) {
            return
        }
        val point = Point(500, 500)
        val vector = Vector<Int>()
        vector.add(1)
        vector.add(10)
        vector.add(100)
        vector.add(1000)
        vector.add(10000)
        // Every value gives value % 1 == 0 and value % 10 == 0, so neither branch moves the point
        // and the trace reads pt.x:500, pt.y:500.
        for (value in vector) {
            if (value % 1 == 1) {
                point.x++
                point.y++
                continue
            }
            if (value % 10 == 10) {
                point.x--
                point.y--
            }
        }
        Logger2.traceText("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    // Sets the deadline one second ahead and counts it down only when it is still small.
    fun updateDeadline() {
        deadline = System.currentTimeMillis() + 1000L
        // Only a clock reading below 3096 ms reaches the countdown, which subtracts at most 5 and
        // stops at 0.
        if (deadline > 4096L) {
            return
        }
        var remaining = 5
        while (remaining-- > 0) {
            if (deadline == 0L) {
                break
            }
            deadline--
        }
    }

    /**
     * Each call maps colorSum s to (s + 10 - 20) * 30 + 40, that is 30s - 260, so 0 becomes -260
     * and then -8060.
     */
    fun accumulateColorWeights() {
        var sum = colorSum
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (color in colors) {
            when (color) {
                Color.RED -> sum += 10L
                Color.WHITE -> sum -= 20L
                Color.CYAN -> sum *= 30L
                Color.LTGRAY -> sum += 40L
            }
        }
        colorSum = sum
    }

    /**
     * jitter lies in 10 to 29; product takes i * jitter for the largest i up to 4 with i + 1
     * dividing jitter, so 12 gives 3 * 12 = 36, while 11 leaves 0 and 100 is traced instead.
     */
    fun randomizeJitter() {
        jitter = Random().nextInt(20) + 10
        var product = 0
        for (i in 0 until 5) {
            if (jitter % (i + 1) == 0) {
                product = i * jitter
            }
        }
        Logger2.traceValue((if (product <= 0) 100 else product).toLong())
    }

    /**
     * The first call picks 200 and later calls pick 100; both are under 1200, the loop leaves 12,
     * and the last check sets pointValue to 10000, which is traced.
     */
    fun updatePointValue() {
        val point = Point(200, 100)
        pointValue = if (pointValue == 0) point.x else point.y
        if (pointValue > 1200) {
            return
        }
        for (i in 0 until 3) {
            pointValue = i + 10
        }
        if (pointValue < 2000) {
            pointValue = 10000
        }
        Logger2.traceValue(pointValue.toLong())
    }

}
