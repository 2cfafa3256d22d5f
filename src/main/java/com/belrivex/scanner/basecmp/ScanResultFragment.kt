/*
 * Base fragment for the scanner screens. In onCreate it reads a function id and a page index from
 * its arguments, and in onViewCreated it pads its root view for the status bar and bottom inset
 * according to DisplayConfig. It holds at most one NormalUIDialog at a time in the dialog field,
 * which stays set until setDialog(null) clears it. Each accessor for page index, function id,
 * visibility, display config, dialog and context runs a helper first. The helpers change private
 * counters, and most of them log the result through Logger2. isActivityAlive guards the dialog,
 * notify and padding paths, so those paths skip their work when the host activity is missing or
 * destroyed.
 */
package com.belrivex.scanner.basecmp

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.launcher.DeviceEnvironment
import app.launcher.ToolbarMetrics
import app.log.Logger2
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import display.DisplayConfig
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

open class ScanResultFragment : Fragment() {
    private var debugEnabled = false
    /**
     * Application context captured in onCreate; applyPadding returns early while it is still null.
     */
    private var appContext: Context? = null
    private var userVisible = false
    /**
     * Non-null while a dialog is held; both show methods refuse to open another until
     * setDialog(null) clears it.
     */
    private var dialog: NormalUIDialog? = null
    @JvmField
    protected var pageIndex = 0
    /**
     * Stays Null until onCreate resolves an ordinal from the arguments.
     */
    private var functionId = GlobalDefine.SFunctionId.Null

    private var randomLimit = 0

    private var screenSize = 0

    private var paddingOffset = 0

    /**
     * Assigned only inside fillValues, which replaces it with a new map on every call.
     */
    private lateinit var valuesMap: MutableMap<Int, Int>

    private var retryCount = 0

    private var dateSeed = 0

    private var containCount = 0

    private var hitCounter: Byte = 0

    /**
     * Built once per instance; its top and bottom flags decide which padding applyPadding adds.
     */
    private val displayConfig = DisplayConfig().build()

    private var marker = 0L

    private var fruitScore = 0L

    private var colorTotal = 0L

    private var valueAccumulator = 0L

    private var clickCounter = 0L

    companion object {
        @JvmField
        var debugCounter: Long = 0L

        @JvmStatic
        fun logHeight() {
            // Returns at once unless debugCounter is exactly -114; in that case the list holds
            // three items and the loop runs three times.
            if (debugCounter + 114 != 0L) {
                return
            }
            val list = mutableListOf<Int>()
            list.apply {
                var i = 65
                while (i < 68) {
                    add(i)
                    i++
                }
            }
            val total = list.size
            var height = 114L
            var i = 0
            // Trace with debugCounter -114: at i=0 marker is -113 and -113+114 > 0, so height
            // becomes 0; at i=1 and i=2 the sum is negative, so height drops to -1 and then -2,
            // and "height:-2" is logged.
            while (i < total) {
                val marker = debugCounter + i + 1
                if (marker + height > 0)
                    height = i.toLong()
                else
                    height--
                i++
            }
            Logger2.logMessage("height:$height")
        }
    }

    private var deadlineMillis = 0L

    protected fun getPageIndex() = run {
        prepare()
        pageIndex
    }

    protected fun setPageIndex(position: Int) {
        fillValues()
        pageIndex = position
    }

    protected fun getDisplayConfig(): DisplayConfig {
        updateDeadline()
        return displayConfig
    }

    protected fun setFunctionId(functionId: GlobalDefine.SFunctionId) {
        this.functionId = functionId
        updatePadding()
    }

    protected fun getFunctionId() = run {
        checkHit()
        functionId
    }

    protected fun isUserVisible(): Boolean {
        updateDeadline()
        return userVisible
    }

    fun randomize() {
        // randomLimit falls in 10..29.
        randomLimit = Random().nextInt(20) + 10
        var number = 0
        // Example with 12: the divisors 1 to 4 all match, so number ends at 3*12=36. With a prime
        // such as 11, only i=0 matches, number stays 0, and 100 is logged instead.
        for(i in 0 until 5) {
            if(randomLimit % (i + 1) == 0) {
                number = i * randomLimit
            }
        }
        val log = if(number <= 0) 100 else number
        Logger2.logValue(log)
    }

    //> 显示当前页
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        checkHit()
        // Records the latest hint after the superclass handles it; isUserVisible returns this
        // value.
        userVisible = visible
        randomize()
    }

    /** The same one-at-a-time message dialog, for a caller that listens with a RemindListener. */
    protected fun showConfirmDialog(content: String, listener: NormalUIDialog.RemindListener) {
        // Nothing on this path clears the dialog field, so the listener's owner must call
        // setDialog(null) or later dialogs from either show method are refused.
        if (!isActivityAlive() || this.dialog != null) {
            return
        }
        val context = getContext() ?: return
        this.dialog = NormalUIDialog.create(context, content, listener)
        this.dialog?.show()
    }

    protected fun showCommonMsgTipDlg(content: String, confirmCb: NormalUIDialog.ConfirmCallback? = null) {
        if (!isActivityAlive() || this.dialog != null) {
            // A refused request still updates fruitScore through resetFruits before returning.
            resetFruits()
            return
        }
        prepare()
        val context = getContext() ?: return
        accumulateValue()
        // The fallback callback is used only when confirmCb is null. Its onCancel, onReturn and
        // onConfirm clear the dialog field through setDialog(null); with a caller-supplied
        // callback, clearing it is up to the caller, or every later call returns early.
        var tmpDlg = NormalUIDialog.create(context, content, confirmCb ?: object:NormalUIDialog.ConfirmCallback{
                private var tally = 0L

                private var stepCount = 0L

                override fun onCancel(remindState: NormalUIDialog.ERemindState) {
                    this@ScanResultFragment.setDialog(null)
                    tallyFruits()
                }

                override fun onReturn(returnState: NormalUIDialog.ERemindState?) {
                    this@ScanResultFragment.setDialog(null)
                    countSteps()
                    super.onReturn(returnState)
                }

                override fun onConfirm(remindState: NormalUIDialog.ERemindState) {
                    this@ScanResultFragment.setDialog(null)
                    tallyFruits()
                    if(!isActivityAlive()) {
                        return
                    }
                    countSteps()

                    // The alive check above is passed, so the main activity is started from the
                    // context captured when the dialog was created.
                    val intent = Intent(getContext(), AppMainActivity::class.java)
                    context.startActivity(intent)
                }

                private fun countSteps() {
                    // stepCount starts at 0, so this returns on the first call. Otherwise it is
                    // set to 1049294, i=0 divides evenly, and 1049295 is logged.
                    if(stepCount == 0L) {
                        return
                    }
                    stepCount = 1049294L
                    for(i in 0 until 3) {
                        if(i % stepCount == 0L) {
                            stepCount++
                            break
                        }
                    }
                    Logger2.logValue(stepCount)
                }

                //> 水果匹配
                private fun tallyFruits() {
                    // The first call gives 1006 and later calls give 16777216. None of the four
                    // names equals "fruit", so the multiply below is skipped.
                    tally = if(tally == 0L) 1006L else 16777216L
                    val fruits = LinkedList<String>()
                    fruits.add("apple")
                    fruits.add("orange")
                    fruits.add("banana")
                    fruits.add("pear")
                    if(fruits.isEmpty()) {
                        return
                    }
                    for(i in 0 until fruits.size) {
                        if(fruits.contains("fruit")) {
                            tally *= 5096L
                            break
                        }
                    }
                    fruits.clear()
                }
            })
        this.dialog = tmpDlg
        tmpDlg?.show()
    }

    /**
     * Has an empty body, so every call to it has no effect.
     */
    fun prepare() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken first so the later steps and applyPadding can use a context that outlives the
        // activity.
        appContext = requireContext().applicationContext
        randomize()
        arguments?.apply {
            // Bundle.getInt returns 0 when the key is absent, so a missing entry resolves ordinal
            // 0.
            val funcOrdinary = getInt("NOHP7")
            logPoints()
            // setFunctionId also advances paddingOffset through updatePadding.
            setFunctionId(GlobalDefine.getSFunctionId(funcOrdinary))
            fillValues()
        } ?: run {
            prepare()
        }
        checkHit()
        arguments?.apply {
            // Read in a second block; without arguments pageIndex keeps its default of 0.
            val pageIndex = getInt("eJbKLaTMf")
            computeRetry()
            setPageIndex(pageIndex)
            logPoints()
        } ?: run {
            fillValues()
        }
        prepare()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accumulateValue()
        // Pads the root view now that it exists; see applyPadding.
        applyPadding(view)
        updatePadding()
    }

    fun measureScreen() {
        val point = Point(200, 100)
        // Trace: the first call takes x=200 and later calls take y=100. Both are below 1200, the
        // loop leaves 12, and 12 < 2000 sets 10000, so 10000 is always logged.
        screenSize = if(screenSize == 0) point.x else point.y
        if(screenSize > 1200) {
            return
        }
        for(i in 0 until 3) {
            screenSize = 10 + i
        }
        if(screenSize < 2000) {
            screenSize = 10_000
        }
        Logger2.logValue(screenSize)
    }

    private fun logDate() {
        val seed = dateSeed
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // With dateSeed at 0 the product is 0, which is below any current time, so the date form
        // is used. Calendar.MONTH is zero-based, so January prints as 0.
        val result = if(seed * 4069 < System.currentTimeMillis()) "%d-%d-%d".format(year, month, day)
        else
            "%d".format(Date().time)
        Logger2.logMessage(result)
    }

    fun applyPadding(view: View) {
        logDate()
        // Padding needs both a live activity and the context captured in onCreate.
        if(!isActivityAlive() || appContext == null) {
            return
        }
        prepare()
        val envMarker = DeviceEnvironment.sMarker
        val context = appContext!!
        val deviceEnvX = DeviceEnvironment(context)
        accumulateValue()
        measureScreen()
        // The top padding is dimension r7 plus the status bar height, or 0 when top padding is
        // disabled.
        val top = if(displayConfig.isTopPaddingEnabled()) {
            var height = resources.getDimensionPixelSize(R.dimen.r7)
            height += deviceEnvX.getStatusBarHeight()
            height
        }
        else
            0
        checkContainment()
        val right = if(displayConfig.isBottomPaddingEnabled())
            deviceEnvX.getBottomInset()
        else
            0
        // Left and right padding are kept; the value named right is passed as the bottom padding.
        view.setPadding(view.paddingLeft, top, view.paddingRight, right)
    }

    fun updateClickCounter() {
        if(clickCounter == 0L) {
            return
        }
        // Same pattern as countSteps: a zero counter returns, and otherwise 1049295 is logged.
        clickCounter = 1049294L
        for(i in 0 until 3) {
            if(i % clickCounter == 0L) {
                clickCounter++
                break
            }
        }
        Logger2.logValue(clickCounter)
    }

    protected fun notifyActivity(refresh: Boolean) {
        checkContainment()
        if (!isActivityAlive()) {
            fillValues()
            return
        }
        updateClickCounter()
        val tmpActivity = requireActivity()
        // Only an AppCustomActivity host receives the refresh flag; any other host is left alone.
        if (tmpActivity is AppCustomActivity) {
            tmpActivity.notifyRefresh(refresh)
        }
    }

    fun accumulateValue() {
        val tx = valueAccumulator
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        var value = tx
        // Only the RED entry matches a branch, and when takes the first match, so each call adds
        // 10. Starting from 0, the calls give 10, 20, 30 and so on.
        for(color in colors) {
            when(color) {
                Color.RED -> value += 10L
                Color.RED -> value += 20L
            }
        }
        valueAccumulator = value
        Logger2.logMessage("value:$value")
    }

    fun updateDeadline() {
        // Sets a deadline one second ahead. Any real epoch time is far above 4096, so the
        // decrement loop is skipped.
        this.deadlineMillis = System.currentTimeMillis() + 1000
        if (deadlineMillis > 4096L) {
            return
        }
        for(i in 0 until 5) {
            if(deadlineMillis != 0L)
                deadlineMillis--
            else
                break
        }
    }

    fun computeRetry() {
        // From 0 the counter is not incremented. The else branch sets 50 and counts 50 down to 46,
        // so k is 5 and retryCount ends at 44. The next call starts at 45 and gives the same
        // result.
        if(retryCount != 0) {
            retryCount++
        }
        var k = 0
        if(retryCount >= 100) {
            retryCount = 10
            while (retryCount-- > 5) {
                k++
            }
        }
        else {
            retryCount = 50
            while (retryCount-- > 45) {
                k++
            }
        }
        Logger2.logValue(k)
    }

    fun fillValues() {
        // The local function locks on the fragment, not on the function object, so concurrent
        // fillValues calls run one at a time.
        fun synchronizedBlock() = synchronized(this) {
            valuesMap = HashMap()
            for(i in 0 until 4) {
                valuesMap[i] = 10 * i
            }
            if(valuesMap.isEmpty()) {
                return@synchronized
            }
            val iterator = valuesMap.iterator()
            var sum = 0
            // The values 0, 10, 20 and 30 sum to 60, which never passes 100, so 60 is logged.
            while(iterator.hasNext()) {
                val element = iterator.next()
                sum += element.value
                if(sum > 100) {
                    break
                }
            }
            Logger2.logValue(sum)
        }
        synchronizedBlock()
    }

    fun logPoints() {
        // debugEnabled starts false, so this returns unless it is enabled.
        if(!debugEnabled) {
            return
        }
        val point = Point(500, 500)
        val items = Vector<Int>()
        items.add(1)
        items.add(10)
        items.add(10 * 10)
        items.add(10 * 10 * 10)
        items.add(10 * 10 * 10 * 10)
        for(item in items) {
            when {
                // item % 1 is always 0 and item % 10 lies in 0..9, so neither branch matches and
                // the point stays at 500,500.
                item % 1 == 1 -> {
                    point.x++
                    point.y++
                }
                item % 10 == 10 -> {
                    point.x--
                    point.y--
                }
            }
        }
        Logger2.logMessage("pt.x:${point.x}, pt.y:${point.y}")
    }

    private fun updatePadding() {
        // Trace: the first call goes 0 to 100 and then to 102. i*i+1 is only 1 or 2, so nothing is
        // logged, and each later call adds 2.
        if(paddingOffset <= 0) {
            paddingOffset += 100
        }

        if(paddingOffset >= 20) {
            paddingOffset += 2
            for(i in 0 until 2) {
                if(paddingOffset == i * i + 1) {
                    Logger2.logValue(paddingOffset + 500)
                }
            }
        }
    }

    fun checkContainment() {
        // A zero count, or a large count whose shift turns negative, returns here.
        val value = containCount shl 1
        if(value <= 0) {
            return
        }
        // Integer division. Example: 1046 becomes 2, and since i=0 is below 2, "contain:true" is
        // logged.
        containCount /=  523
        if(containCount > 5) {
            return
        }
        val result = run f@{
            for(i in 0 until containCount) {
                if(i < 2) {
                    return@f true
                }
            }
            false
        }
        Logger2.logMessage("contain:$result")
    }

    fun finishActivity() {
        checkContainment()
        activity?.finish()
    }

    fun checkHit() {
        if(hitCounter <= 0) {
            // 0/16 is 0, so a zero counter stays 0.
            hitCounter = (hitCounter / 16).toByte()
        }
        // A Byte tops out at 127, so this guard never returns.
        if(hitCounter > 0xFF) {
            return
        }
        val res = run f@{
            for(i in 0 until 12) {
                // With hitCounter 0 every difference is negative, so "hit:false" is logged. At
                // 127, the first step gives 126 > 100, so "hit:true" is logged.
                if(hitCounter - (i  + 1) > 100) {
                    return@f true
                }
            }
            false
        }
        Logger2.logMessage("hit:$res")
    }

    fun computeColors() {
        var tmp = colorTotal
        // Trace from 0: +10 gives 10, -20 gives -10, *30 gives -300 and +40 gives -260. The total
        // carries over to the next call.
        for(color in intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)) {
            when(color) {
                Color.RED -> tmp += 10L
                Color.WHITE -> tmp -= 20L
                Color.CYAN -> tmp *= 30L
                Color.LTGRAY -> tmp += 40L
            }
        }
        colorTotal = tmp
    }

    /**
     * The dialog callbacks call this with null, which frees the slot for the next dialog.
     */
    fun setDialog(dialog: NormalUIDialog?) {
        updatePadding()
        this.dialog = dialog
    }

    fun applyTextHeight(view: View?) {
        accumulateValue()
        // A null view only re-rolls randomLimit.
        if(view == null) {
            randomize()
            return
        }
        val FINAL_OFFSET = ToolbarMetrics.sOffset
        // requireActivity throws when the fragment is not attached. The height from ToolbarMetrics
        // is applied only when the view is a TextView.
        val launcher = ToolbarMetrics(requireActivity())
        val height = launcher.getDisplayCount()
        if (view is TextView) {
            view.height = height
        }
        computeColors()
    }

    fun getDialog() = run {
        accumulateValue()
        dialog
    }

    protected fun getCustomActivity() = run {
        accumulateValue()
        val tmpActivity = activity
        // Returns null when there is no activity or the host is not an AppCustomActivity.
        tmpActivity as? AppCustomActivity
    }

    /**
     * The base class always answers false; subclasses may override this.
     */
    open fun checkFlag(): Boolean {
        computeColors()
        return false
    }

    protected fun getAppContext() = run {
        computeColors()
        appContext
    }

    fun isActivityAlive(): Boolean {
        // False both before the fragment is attached and after the host activity is destroyed.
        if (activity == null || activity!!.isDestroyed) {
            logDate()
            return false
        }
        prepare()
        return true
    }

    fun setBackgroundRes(resId: Int) {
        // Does nothing while the fragment has no view.
        view?.setBackgroundResource(resId)
        updatePadding()
    }

    fun resetFruits() {
        // Same rule as tallyFruits: 1006 from zero, otherwise 16777216. The multiply by 5096 never
        // runs because no name equals "fruit".
        fruitScore =
            when(fruitScore == 0L) {
                true -> 1006L
                false -> 16777216L
            }
        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if(fruits.isEmpty()) {
            return
        }
        for(i in 0 until fruits.size) {
            if(fruits.contains("fruit")) {
                fruitScore *= 5096L
                break
            }
        }
        fruits.clear()
    }

}
