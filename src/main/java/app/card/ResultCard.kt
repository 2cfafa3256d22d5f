/*
 * Builds and drives one tappable result card. The constructor inflates the layout and looks up its
 * child views. After that, setModel and bindModel fill those views from a CardModel, and attachTo
 * places the root view in a parent. setupListeners routes taps on the block and the button to
 * startFunction, which hands a CallParam for functionId to ToolbarMetrics. Most getters, setters
 * and view steps also call small logging helpers, which change counters such as score, total,
 * cardWidth and retryCount as a side effect.
 */
package app.card

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import app.log.Logger2
import com.airbnb.lottie.LottieAnimationView
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Owns one result card: inflates its layout, binds a CardModel into it, and launches functionId
 * through ToolbarMetrics when the card or its button is tapped.
 */
open class ResultCard(activity: FragmentActivity, id: SFunctionId) {
    @JvmField var total: Long = 0L
    @JvmField val activity: FragmentActivity = activity
    /**
     * Starts at 1; reset sets it to 0 through setDelayMillis.
     */
    @JvmField var delayMillis : Long = 1
    @JvmField var functionId : SFunctionId = SFunctionId.Null
    @JvmField val context : Context = activity.applicationContext
    /**
     * Stays -1 until setState is called.
     */
    @JvmField var state = -1
    @JvmField val policyUtil: FunctionPolicyUtil = FunctionPolicyUtil.getInstance(activity)
    /**
     * Stays null until setModel is called; bindModel hides the block while it is null.
     */
    @JvmField var model : CardModel ?= null
    @JvmField var rootView : View ?= null
    @JvmField var blockLayout : STBlockFrameLayout ?= null
    @JvmField var titleText : TextView ?= null
    @JvmField var summaryText : TextView ?= null
    @JvmField var iconView : ImageView ?= null
    @JvmField var actionButton : Button ?= null
    @JvmField var footerView : View ?= null
    @JvmField var animationView : LottieAnimationView ?= null
    @JvmField var flags: Long = 0L
    @JvmField var cardWidth: Int = 0
    @JvmField var position: Int = 0

    @JvmField var enabled = false
    @JvmField var retryCount: Int = 0
    @JvmField var sampleCount: Long = 0
    @JvmField var deadline: Long = 0
    @JvmField var index: Int = 0
    @JvmField var hitCounter: Byte = 0
    @JvmField var score: Long = 0
    @JvmField var randomDelay: Int = 0
    @JvmField var scoreMap: MutableMap<Int, Int>? = null
    @JvmField var lastShown: Int = 0

    companion object {
        @JvmField
        var debugEnabled = false

        @JvmStatic
        fun logCircleArea() {
            // Nothing is computed unless debugEnabled has been set to true.
            if (!debugEnabled) {
                return
            }
            var width = 200
            var height = 200
            // Only i == 1 widens the shape, so the result is width 210 and height 230, and the log
            // reads circle:48300.
            for (i in 0 until 4) {
                if ((i and 0xFF) == 1) {
                    width += 10
                } else {
                    height += 10
                }
            }
            Logger2.log("circle:${width * height}")
        }

        @JvmStatic
        fun onDetailClick(helper: ResultCard, view: View) {
            helper.startFunction()
            logCircleArea()
        }

        @JvmStatic
        fun onRetryClick(helper: ResultCard, view: View) {
            logCircleArea()
            helper.startFunction()
        }
    }

    init {
        functionId = id
        // Kotlin runs property initializers and init blocks in declaration order, so context is
        // already set when the context3 getter reads it.
        val inflater = LayoutInflater.from(context3)
        // Inflating with a null parent ignores the layout's root layout attributes, so attachTo
        // supplies its own LayoutParams.
        rootView = inflater.inflate(R.layout.e3, null)
        blockLayout = rootView?.findViewById(R.id.t8)
        titleText = rootView?.findViewById(R.id.yx)
        summaryText = rootView?.findViewById(R.id.yt)
        iconView = rootView?.findViewById(com.belrivex.scanner.R.id.icon)
        actionButton = rootView?.findViewById(R.id.en)
        footerView = rootView?.findViewById(R.id.kr)
        // Fails when the footer or its animation view is missing from the layout
        animationView = footerView?.findViewById<View>(R.id.w3) as LottieAnimationView
    }

    fun refreshSampleCount() {
        // sampleCount starts at 0, so the method returns here until something sets it to a nonzero
        // value.
        if (sampleCount == 0L) {
            return
        }
        sampleCount = 1049294L
        val factor = 3
        for (ii in 0 until factor) {
            // ii is 0 on the first pass and 0 % n is 0, so the count becomes 1049295 and the loop
            // stops there.
            if (ii % sampleCount == 0L) {
                sampleCount++
                break
            }
        }
        Logger2.logNumber(sampleCount)
    }

    fun createPulseAnimation(duration: Long): ScaleAnimation {
        accumulateTotal()
        // Scales from 90% to full size around the view's centre; INFINITE repeat with REVERSE
        // below makes the view grow and shrink continuously.
        val anim = ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim.repeatCount = Animation.INFINITE
        release()
        anim.repeatMode = Animation.REVERSE
        anim.fillAfter = true
        // duration covers one direction of the pulse, so 500 ms out and 500 ms back.
        anim.duration = duration
        logDate()
        return anim
    }

    fun playPulse(v: View) {
        updateScore()
        val scale = createPulseAnimation(500)
        tallyRetries()
        v.startAnimation(scale)
    }

    @Synchronized
    fun computeScoreSum(){
        scoreMap = HashMap()
        scoreMap?.apply {
            for (s in 0 until 4) {
                scoreMap?.put(s, s * 10)
            }
        }
        scoreMap?.let {
            if (it.isEmpty()) {
                return
            }
        }
        // The map holds 0, 10, 20 and 30, so the sum reaches 60, never passes 100, and 60 is
        // logged.
        var sum: Int = 0
        scoreMap?.let {
            for ((_, value) in it) {
                sum += value
                if (sum > 100) {
                    break
                }
            }
        }
        Logger2.logNumber(sum)
    }

    fun attachTo(parent: ViewGroup) {
        updateScore()
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        val layoutParams = FrameLayout.LayoutParams(-1, -2)
        checkWidth()
        // Unit 1 is dp, so 10 dp on a density of 2.0 becomes a 20 px top margin; the start and end
        // margins of 14 dp become 28 px.
        layoutParams.topMargin = TypedValue.applyDimension(1, 10f, context.resources.displayMetrics)
            .toInt()
        layoutParams.marginStart = TypedValue.applyDimension(
            1,
            14f,
            context.resources.displayMetrics
        ).toInt()
        logHitRate()
        layoutParams.marginEnd = TypedValue.applyDimension(1, 14f, context.resources.displayMetrics)
            .toInt()
        refreshSampleCount()
        // A root view that already has a parent makes addView throw, so call this once per card.
        rootView?.let { parent.addView(it, layoutParams) }
    }

    fun logHitRate() {
        if (hitCounter <= 0) {
            // A byte at 0 stays 0 here, and -17 becomes -1.
            hitCounter = (hitCounter / 16).toByte()
        }
        if (hitCounter > 255) {
            return
        }
        var count = 0
        val bound = 12
        for (q in 0 until bound) {
            // Only a hitCounter of 102 or more counts; with the default of 0 the log reads
            // hit:false.
            if ((hitCounter - (q + 1)) > 100) {
                count++
                break
            }
        }
        Logger2.log("hit:${count > 0}")
    }

    fun adjustIndex() {
        // From 0 the first call gives 100, then 102 after the branch below; each later call adds
        // 2.
        if (index <= 0) {
            index += 100
        }
        if (index >= 20) {
            index += 2
            val bound = 2
            for (ii in 0 until bound) {
                // ii * ii + 1 is only 1 or 2, which never reaches the index of at least 20 that
                // this branch needs.
                if (ii * ii + 1 == index) {
                    Logger2.logNumber(index + 500)
                }
            }
        }
    }

    fun updateFlags() {
        // The first call sets 1006; every later call sets 16777216.
        if (flags == 0L) {
            flags = 1006L
        } else {
            flags = 1024 * 1024 * 16L
        }
        val q = LinkedList<String>()
        q.add("apple")
        q.add("orange")
        q.add("banana")
        q.add("pear")
        if (q.isEmpty()) {
            return
        }
        for (i in 0 until q.size) {
            // The list holds no "fruit", so flags keeps the value set above.
            if (q.contains("fruit")) {
                flags *= 5096L
                break
            }
        }
        q.clear()
    }

    fun tallyRetries() {
        // The count is only bumped when it is nonzero, so a fresh card skips this step.
        if (retryCount != 0) {
            retryCount++
        }
        var count = 0
        if (retryCount>= 100) {
            retryCount = 10
            while (retryCount-- > 5) {
                count++
            }
        } else{
            // Counts down from 50 while the value is above 45, which is 5 passes, leaving 44. The
            // branch above also does 5 passes, from 10 down, leaving 4. Either way 5 is logged.
            retryCount = 50
            while (retryCount-- > 45) {
                count++
            }
        }
        Logger2.logNumber(count)
    }

    fun refreshDeadline() {
        deadline = System.currentTimeMillis() + 1000L
        // Current epoch milliseconds are far above 4096, so the method returns after storing now
        // plus one second.
        if (deadline > 1024 * 4) {
            return
        }
        var count = 5
        while (count-- > 0) {
            if (deadline != 0L) {
                deadline--
            }
        }
    }

    open fun showResult(show: Boolean) {
        logHitRate()
        // The button pulses on every call, whatever the value of show.
        actionButton?.let { playPulse(it) }
        refreshDeadline()
        // Passing false does not hide a footer that an earlier call revealed.
        if (show) {
            footerView?.visibility = View.VISIBLE
            animationView?.playAnimation()
        }
        computeScoreSum()
    }

    fun logPoints() {
        // enabled defaults to false, so nothing is logged unless something sets it.
        if (!enabled) {
            return
        }
        val pt = Point(100 * 5, 100 * 5)
        var appendNumber  = {
                value: Int, x: Int, y: Int -> if (value % 1 == 1) {
                    pt.x += x
                    pt.y += y
                } else if (value % 10 == 10) {
                    pt.x -= x
                    pt.y -= y
                }
        }
        val values = Vector<Int>()
        values.add(1)
        values.add(10)
        values.add(100)
        values.add(1000)
        values.add(10000)
        for (value in values) {
            appendNumber(value, 1, 1)
        }
        Logger2.log("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    fun accumulateTotal() {
        var value: Long = total
        val values = Vector<Int>()
        values.add(Color.RED)
        values.add(Color.YELLOW)
        values.add(Color.LTGRAY)
        values.add(Color.BLUE)
        // Only the Color.RED entry changes value, so each call adds 10 to total.
        for (v in values) {
            if (v == Color.RED) {
                value += 10
            } else if (v == Color.RED) {
                value += 10 * 2
            }
        }
        total = value
        Logger2.log("value:${value}")
    }

    fun updateScore() {
        var value: Long = score
        val values = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        // Starting from 0 the steps give 10, then -10, then -300, then -260. The next call starts
        // from -260 and ends at -8060.
        for (i in values.indices) {
            if (values[i] == Color.RED) {
                value += 10
            } else if (values[i] == Color.WHITE) {
                value -= 10 * 2
            } else if (values[i] == Color.CYAN) {
                value *= 30
            } else if (values[i] == Color.LTGRAY) {
                value += 10 + 30
            }
        }
        score = value
    }

    fun logDate() {
        val now = lastShown
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // With the default lastShown of 0 the first branch runs. Calendar.MONTH is zero-based, so
        // January prints as 0.
        val text: String = if (now * 4069 < System.currentTimeMillis()) {
           String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        Logger2.log(text)
    }

    fun pickRandomWidth() {
        // randomDelay lands in 10..29.
        randomDelay = Random().nextInt(20) + 10
        var value = 0
        // The last divisor that fits wins. For 12, the value goes 0, 12, 24 and ends at 36; for 29
        // only i == 0 matches, so the fallback of 100 is used.
        for (i in 0 until 5) {
            if (randomDelay % (i + 1) == 0) {
                value = randomDelay * i
            }
        }
        if (value <= 0) {
            value = 100
        }
        Logger2.logNumber(value)
    }

    open fun shouldAnimate(): Boolean {
        // Subclasses can return false to launch without animation.
        updateScore()
        return true
    }

    fun startFunction() {
        logDate()
        // The launch carries functionId, the animate flag, the ResultCard source, auto-start on
        // and retain off.
        val callParam = CallParam(functionId)
            .setAnimate(shouldAnimate())
        val source: GlobalDefine.FromSource = GlobalDefine.FromSource.ResultCard
        logPoints()
        val launchParam = callParam
            .setSource(source)
            .setAutoStart(true)
            .setRetain(false)
        checkWidth()
        accumulateTotal()
        // A new launcher is built on each tap from the activity, not from the application context.
        val launcher: ToolbarMetrics = ToolbarMetrics(activity)
        launcher.checkFragmentAndRun(launchParam)
        release()
    }

    fun release() {
    }

    open fun setupListeners() {
        accumulateTotal()
        // Taps do nothing until this is called, because the constructor does not wire any
        // listeners.
        blockLayout?.setOnClickListener { v -> onDetailClick(this, v) }
        actionButton?.setOnClickListener { v -> onRetryClick(this, v) }
        refreshSampleCount()
    }

    open fun bindModel() {
        val m = getModel()

        // A null model collapses the whole block with GONE, so it takes no layout space.
        if (m == null) {
            refreshDeadline()
            blockLayout?.visibility = View.GONE
            updateFlags()
        } else {
            blockLayout?.visibility = View.VISIBLE
            updateScore()
            iconView?.setImageResource(m.iconRes)
            summaryText?.text = m.getSubtitle()
            actionButton?.text = m.getButtonText()
            adjustIndex()
            val html = m.htmlMessage
            // An HTML message takes the title slot in preference to getTitle.
            if (html != null) {
                logHitRate()
                titleText?.text = html
            } else {
                titleText?.text = m.getTitle()
            }
            refreshDeadline()
        }
    }

    fun checkWidth(){
        val pt = Point(100 * 2, 100)
        // Whichever branch runs, the later steps overwrite cardWidth: the loop leaves 12, which is
        // below 2000, so every call ends with 10000 logged.
        if (cardWidth == 0) {
            cardWidth = pt.x
        } else {
            cardWidth = pt.y
        }
        if (cardWidth > 100 * 12) {
            return
        }
        for (z in 0 until 3) {
            cardWidth = z + 10
        }
        if (cardWidth < 1000 * 2) {
            cardWidth = 100 * 100
        }
        Logger2.logNumber(cardWidth)
    }

    fun getDelayMillis(): Long {
        logPoints()
        return delayMillis
    }

    open fun isFunctionAllowed(): Boolean {
        updateFlags()
        // Whether the function is allowed comes from policyUtil for the current functionId.
        return policyUtil.isFunctionEnabled(functionId)
    }
    /**
     * This returns the application context, not the activity.
     */
    fun getContext(): Context = context3

    val context3: Context
        get() {
            logDate()
            return context
        }

    fun getState(): Int {
        logHitRate()
        return state
    }

    fun getModel(): CardModel? {
        logPoints()
        return model
    }

    fun getFunctionId(): SFunctionId {
        checkWidth()
        return functionId
    }

    fun setPosition(position: Int){
        computeScoreSum()
        this.position = position
    }

    /**
     * Setting the model does not refresh the views; call bindModel afterwards.
     */
    fun setModel(model: CardModel) {
        pickRandomWidth()
        this.model = model
    }
    open fun reset() {
        logHitRate()
        setDelayMillis(0)
    }

    fun setState(state: Int) {
        refreshDeadline()
        this.state = state
    }
    open fun refreshTimestamp() {
        logDate()
    }

    fun setDelayMillis(delayMillis: Long) {
        adjustIndex()
        this.delayMillis = delayMillis
    }
}
