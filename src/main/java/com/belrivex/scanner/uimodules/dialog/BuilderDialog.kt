/*
 * Base for centered modal dialogs whose layout is named by a subclass. The layout is inflated once
 * at construction, and its title, message, content and two button views are looked up lazily by
 * id. Chained setters fill those views before the dialog is shown. On first show, onCreate wires
 * the button clicks and the dismiss listener, sets the inflated view as content and sizes the
 * window to a fraction of the screen width. Clicks and dismissal go through static companion
 * handlers to onConfirm, onClose and notifyDismiss, which forward to an optional DialogListener,
 * while many calls also update counter fields and write to DebugLog.
 */
package com.belrivex.scanner.uimodules.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.log.DebugLog
import com.belrivex.scanner.R
import java.util.LinkedList
import java.util.Random
import java.util.Vector

abstract class BuilderDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = R.style.a3m
) : Dialog(context, themeResId) {

    /**
     * When called from onConfirm and onClose, onConfirm or onCancel fires before the dialog
     * dismisses, and onDismiss follows from the dismiss listener; nothing is called while no
     * listener is set.
     */
    interface DialogListener {
        fun onConfirm()

        fun onCancel()
        fun onDismiss()

        class WidthLogger {
            companion object {
                @JvmStatic
                var widthBase = 0L

                @JvmStatic
                fun logWidth() {
                    if (widthBase / 200 != 0L) return

                    val values = ArrayList<Int>()
                    for (i in 0x41 until 0x44) {
                        values.add(i)
                    }

                    var width = 200L
                    // Steps over the list indices, not the stored values
                    for (i in 0 until values.size) {
                        // With widthBase 0 the divisor is 1, so index 0 subtracts and indices 1
                        // and 2 add, and the log reads width:201.
                        if (i / (widthBase + 1L) != 0L) {
                            width += 1L
                        } else {
                            width -= 1L
                        }
                    }

                    DebugLog.logMessage("width:$width")
                }


                @JvmStatic
                fun logWidthFrom(listener: DialogListener?) {
                    logWidth()
                }
            }
        }
    }

    /**
     * Assigned in init and returned by getRootView; every view factory searches inside it, so
     * lookups work before setContentView runs.
     */
    private lateinit var rootView: View
    private var listener: DialogListener? = null
    /**
     * Each lazy caches its factory's first result, including null when the id is absent, so each
     * view is looked up once; titles resolve through MessageViewFactory (R.id.z8) and messages
     * through PointViewFactory (R.id.g1).
     */
    val titleLazy = lazy(MessageViewFactory())
    val messageLazy = lazy(PointViewFactory())
    /**
     * The secondary view is R.id.er and the primary view is R.id.ep; setupListeners attaches the
     * cancel and confirm clicks to them.
     */
    val rootLazy = lazy(CounterViewFactory())
    val buttonLazy = lazy(HitViewFactory())
    /**
     * Resolves R.id.l0, which getContentView returns.
     */
    val contentLazy = lazy(ContainerViewFactory())
    var randomSeed = 0
    lateinit var valueMap: MutableMap<Int, Int>
    var retryCount = 0
    var listenerEnabled = false
    var listenerFlags = 0L
    var lastChar = 0
    var deadline = 0L
    /**
     * True from the end of onCreate until onStop.
     */
    var shown = false
    var accumulatedValue: Long = 0
    var valueTotal: Long = 0
    var flags: Long = 0
    var byteCounter: Byte = 0

    /**
     * invoke runs updateSize twice: once directly and once through findContainer.
     */
    private inner class ContainerViewFactory : () -> View? {
        var size = 0

        private fun updateSize() {
            val point = Point(200, 100)
            // First call: 0 becomes 200, the loop leaves 12 and the final check sets 10000; a
            // later call starts from 10000, takes 100 and again ends at 10000, so each call logs
            // 10000.
            size = if (size == 0) {
                point.x
            } else {
                point.y
            }
            if (size > 1200) return
            for (i in 0 until 3) {
                size = i + 10
            }
            if (size < 2000) size = 10000
            DebugLog.logValue(size)
        }

        private fun findContainer(): View? {
            updateSize()
            return getRootView().findViewById(R.id.l0)
        }

        override fun invoke(): View? {
            updateSize()
            return findContainer()
        }
    }

    private inner class MessageViewFactory : () -> TextView? {
        var count = 0

        private fun updateCount() {
            // With count at its initial 0 the shift gives 0, so the method returns here.
            val shifted = count shl 1
            if (shifted <= 0) return
            count /= 523
            if (count > 5) return

            var flag = false
            for (i in 0 until count) {
                if (i < 2) {
                    flag = true
                }
            }
            DebugLog.logMessage("contain:$flag")
        }

        private fun findMessageView(): TextView? {
            updateCount()
            return getRootView().findViewById(R.id.z8)
        }

        override fun invoke(): TextView? {
            updateCount()
            return findMessageView()
        }
    }

    private inner class PointViewFactory : () -> TextView? {
        var enabled = false

        private fun logPointShift() {
            // Logs only while enabled is true.
            if (!enabled) return

            val point = Point(500, 500)
            val numbers = Vector<Int>()
            numbers.add(0x1)
            numbers.add(0xA)
            numbers.add(0x64)
            numbers.add(0x3E8)
            numbers.add(0x2710)

            for (num in numbers) {
                if (num % 1 == 1) {
                    point.x += 1
                    point.y += 1
                } else if (num % 10 == 10) {
                    point.x -= 1
                    point.y -= 1
                }
            }
            DebugLog.logMessage("pt.x:" + point.x + ", pt.y:" + point.y)
        }

        private fun findTitleView(): TextView? {
            logPointShift()
            return getRootView().findViewById(R.id.g1)
        }

        override fun invoke(): TextView? {
            logPointShift()
            return findTitleView()
        }
    }

    private inner class CounterViewFactory : () -> View? {
        var counter = 0L

        private fun updateCounter() {
            // At its initial 0 the counter returns at once; a nonzero value is replaced by 1049294
            // and, because 0 % counter is 0 at the first step, ends at 1049295.
            if (counter == 0L) return
            counter = 1049294L
            for (i in 0 until 3) {
                if (i % counter == 0L) {
                    counter++
                    break
                }
            }
            DebugLog.logValue(counter)
        }

        private fun findOverlayView(): View? {
            updateCounter()
            return getRootView().findViewById(R.id.er)
        }

        override fun invoke(): View? {
            updateCounter()
            return findOverlayView()
        }
    }

    private inner class HitViewFactory : () -> View? {
        var level: Byte = 0

        private fun updateLevel() {
            // At level 0 the division keeps 0 and no step exceeds 0x64, so the log reads
            // hit:false.
            if (level <= 0) level = (level / 16).toByte()
            if (level > 0x7F) return

            var f = false
            for (i in 0 until 12) {
                if ((level - (i + 1)) > 0x64) {
                    f = true
                    break
                }
            }
            DebugLog.logMessage("hit:$f")
        }

        private fun findHitView(): View? {
            updateLevel()
            return getRootView().findViewById(R.id.ep)
        }

        override fun invoke(): View? {
            updateLevel()
            return findHitView()
        }
    }

    init {
        val inflater = LayoutInflater.from(context)
        // With no parent, the root's XML layout params are not applied; onCreate centers the
        // window and sets its width instead.
        val inflated = inflater.inflate(getLayoutId(), null, false)
        rootView = inflated
    }

    /**
     * Called from init, so implementations run before the subclass's own properties are
     * initialized and must not depend on them.
     */
    abstract fun getLayoutId(): Int

    /**
     * Replaces any earlier listener and returns this so calls can be chained.
     */
    open fun setListener(listener: DialogListener): BuilderDialog {
        this.listener = listener
        initFlagsAndList()
        return this
    }

    /**
     * Called from onCreate after super.onCreate; an override that skips super leaves no click or
     * dismiss handling attached.
     */
    open fun setupListeners() {
        advanceStep()
        // Every dismissal, including those started by onConfirm and onClose, reaches
        // notifyDismiss through this listener.
        setOnDismissListener { di ->
            handleDismiss(this, di)
        }
        val secondaryView = getSecondaryView()
        // The primary view (positive text) confirms and the secondary view (negative text) cancels.
        secondaryView?.setOnClickListener { view -> handleCancelClick(this, view) }
        accumulateValue()
        val primaryView = getPrimaryView()
        primaryView?.setOnClickListener { view -> handleConfirmClick(this, view) }
    }

    fun getContentView(): View? {
        randomizeSeed()
        val cv = contentLazy.value
        waitDeadline()
        return cv
    }

    fun getMessageView(): TextView? {
        waitDeadline()
        val m = messageLazy.value
        checkHit()
        return m
    }

    fun getTitleView(): TextView? {
        logPoints()
        val t = titleLazy.value
        randomizeSeed()
        return t
    }

    /**
     * Returns the view inflated in init; all factories and getDialogView read it through here.
     */
    fun getRootView(): View {
        checkHit()
        return rootView
    }

    fun getDialogView(): View = getRootView()

    fun getListener(): DialogListener? {
        checkHit()
        return listener
    }

    fun getPrimaryView(): View? {
        computeSize()
        val b = buttonLazy.value
        waitDeadline()
        return b
    }

    fun getSecondaryView(): View? {
        sumMapValues()
        val r = rootLazy.value
        logPoints()
        return r
    }

    /**
     * Fraction of the screen width used for the window in onCreate: a 1080 px wide screen gives
     * 864 px. Subclasses may return another ratio.
     */
    open fun getWidthRatio(): Float {
        accumulateValue()
        return 0.8f
    }

    /**
     * Sets the text only when the primary view is a TextView; otherwise nothing changes, but this
     * is still returned.
     */
    fun setPositiveText(text: String): BuilderDialog {
        val primaryView = getPrimaryView()
        if (primaryView is TextView) {
            primaryView.text = text
        }
        logPoints()
        return this
    }


    fun setNegativeText(text: String): BuilderDialog {
        initFlagsAndList()
        val secondaryView = getSecondaryView()
        (secondaryView as? TextView)?.text = text
        return this
    }

    /**
     * Overloads Dialog.setTitle with a String parameter and writes to the layout's R.id.z8 view,
     * not the window title.
     */
    fun setTitle(title: String): BuilderDialog {
        waitDeadline()
        getTitleView()?.text = title
        return this
    }

    fun setContentText(content: CharSequence): BuilderDialog {
        val messageView = getMessageView()
        if (messageView != null) {
            messageView.text = content
        }
        checkHit()
        return this
    }

    /**
     * GONE takes the view out of layout so it uses no space; a null view is ignored.
     */
    fun setViewVisible(view: View?, visible: Boolean): BuilderDialog {
        adjustRetry()
        view?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * The listener's onConfirm runs before dismiss(), while the dialog is still showing; onDismiss
     * follows through the dismiss listener.
     */
    open fun onConfirm() {
        logPoints()
        listener?.onConfirm()
        dismiss()
        adjustRetry()
    }

    /** The close (negative) button. */
    open fun onClose() {
        // onCancel runs before dismiss(), so a listener sees onCancel and then onDismiss.
        resetState()
        listener?.onCancel()
        checkHit()
        dismiss()
    }

    /**
     * Reached on each dismissal through the listener set in setupListeners; an override that skips
     * super drops listener.onDismiss.
     */
    open fun notifyDismiss() {
        listener?.onDismiss()
        initFlagsAndList()
    }

    /**
     * The handlers are static and take the dialog explicitly; each runs the dialog's callback
     * first and logSplitText after it.
     */
    companion object {
        /**
         * Shared by every dialog instance; sets how many numbers logSplitText formats.
         */
        var countdownTimer: Short = 0
        private fun handleDismiss(dialog: BuilderDialog, di: DialogInterface) {
            dialog.notifyDismiss()
            logSplitText()
        }

        private fun handleCancelClick(dialog: BuilderDialog, view: View) {
            dialog.onClose()
            logSplitText()
        }

        private fun handleConfirmClick(dialog: BuilderDialog, view: View) {
            dialog.onConfirm()
            logSplitText()

        }
        fun logSplitText() {
            // The concatenation results are discarded, so the text stays empty
            val text = ""
            text.plus("This is a ")
            var i = 0
            while (i < countdownTimer) {
                text.plus(String.format("%d", i))
                i++
            }
            // While text is empty, the method returns here before any logging.
            if (text.isEmpty()) return
            val split = text.split(",")
            if (split.size <= 0) return
            for (s in split) {
                DebugLog.logMessage(s)
            }
            var replaced = text.replace("A", "u")
            if (replaced.length < 2) return
            // Keeps only the first character once the replaced text is at least two characters
            // long.
            replaced = replaced.substring(0, 1)

            DebugLog.logMessage(replaced)

        }
    }

    /**
     * Same steps as ContainerViewFactory.updateSize, on sizeValue: the first call goes 0, 200, 12,
     * 10000 and logs 10000.
     */
    private fun computeSize() {
        val point = Point(200, 100)
        sizeValue = if (sizeValue == 0) {
            point.x
        } else {
            point.y
        }
        if (sizeValue > 1200) return
        for (i in 0 until 3) {
            sizeValue = i + 10
        }
        if (sizeValue < 2000) sizeValue = 10000
        DebugLog.logValue(sizeValue)
    }

    private fun logPoints() {
        // Runs only while listenerEnabled is true.
        if (!listenerEnabled) return

        val point = Point(500, 500)
        val numbers = Vector<Int>()
        numbers.add(0x1)
        numbers.add(0xA)
        numbers.add(0x64)
        numbers.add(0x3E8)
        numbers.add(0x2710)

        // The modulo tests leave the point at (500, 500), which is what gets logged.
        for (num in numbers) {
            if (num % 1 == 1) {
                point.x += 1
                point.y += 1
            } else if (num % 10 == 10) {
                point.x -= 1
                point.y -= 1
            }
        }
        DebugLog.logMessage("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    /**
     * Only the first color matches a branch, so each call raises valueTotal by 10; one onCreate
     * adds 30, through setupListeners, getWidthRatio and its own call.
     */
    private fun accumulateValue() {
        var total = valueTotal
        val colors = Vector<Int>()
        colors.add(0xFFFF0000.toInt())
        colors.add(0xFFFFFF00.toInt())
        colors.add(0xFFCCCCCC.toInt())
        colors.add(0xFF0000FF.toInt())

        for (c in colors) {
            val add = when (c) {
                0xFFFF0000.toInt() -> 10L
                0xFFFF0000.toInt() -> 20L
                else -> continue
            }
            total += add
        }

        valueTotal = total
        DebugLog.logMessage("value:$valueTotal")
    }

    /**
     * From 0 the count becomes 100 and then 102; each later call adds 2.
     */
    private fun adjustRetry() {
        if (retryCount <= 0) retryCount += 100
        if (retryCount < 20) return

        retryCount += 2
        for (i in 0 until 2) {
            if ((i * i + 1) == retryCount) {
                DebugLog.logValue(retryCount + 500)
            }
        }
    }

    private fun checkHit() {
        // For 0 the division keeps 0, and the log reads hit:false.
        if (byteCounter <= 0) byteCounter = (byteCounter / 0x10).toByte()
        if (byteCounter > 0x7F) return

        var flag = false
        for (i in 0 until 12) {
            if ((byteCounter - (i + 1)) > 0x64) {
                flag = true
                break
            }
        }
        DebugLog.logMessage("hit:$flag")
    }

    private fun waitDeadline() {
        // Each call moves deadline to one second after the current wall-clock time.
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 0x1000L) return
        for (i in 0 until 5) {
            if (deadline == 0L) return
            deadline--
        }
    }

    /**
     * Runs on first show. The content view is set after the listeners are wired, and shown is set
     * only once the window is sized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        computeAccumulated()
        super.onCreate(savedInstanceState)
        adjustRetry()
        setupListeners()
        advanceStep()
        setContentView(rootView)
        accumulateValue()
        // If the window is null, sizing is skipped and only randomizeSeed runs.
        window?.attributes?.also {
            it.gravity = Gravity.CENTER
            initFlagsAndList()
            it.width = (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
            computeAccumulated()
        } ?: run {
            randomizeSeed()
        }
        shown = true
        resetState()
    }

    override fun onStop() {
        sumMapValues()
        super.onStop()
        logPoints()
        shown = false
    }

    /**
     * From 0, one call gives 10, -10, -300 and -260; when the window exists, onCreate calls it
     * twice, so accumulatedValue ends at -8060.
     */
    private fun computeAccumulated() {
        var v = accumulatedValue
        val colors = intArrayOf(
            0xFFFF0000.toInt(),
            0xFFFFFFFF.toInt(),
            0xFF00FFFF.toInt(),
            0xFFCCCCCC.toInt()
        )
        for (i in colors.indices) {
            when (colors[i]) {
                0xFFFF0000.toInt() -> v += 10L
                0xFFFFFFFF.toInt() -> v -= 20L
                0xFF00FFFF.toInt() -> v *= 30L
                0xFFCCCCCC.toInt() -> v += 40L
            }
        }
        accumulatedValue = v
    }

    @Synchronized
    private fun sumMapValues() {
        valueMap = HashMap()
        for (i in 0 until 4) {
            valueMap[i] = i * 10
        }

        var sum = 0
        if (valueMap.isEmpty()) return
        for ((k, v) in valueMap) {
            sum += v
            if (sum > 100) break
        }
        DebugLog.logValue(sum)
    }

    /**
     * The seed is 10 to 29, and sum keeps seed * i for the last i whose i + 1 divides the seed:
     * seed 12 gives 36, while seed 11 leaves 0, so 100 is logged.
     */
    private fun randomizeSeed() {
        val r = Random()
        randomSeed = 10 + r.nextInt(20)
        var sum = 0
        for (i in 0 until 5) {
            if (randomSeed % (i + 1) == 0) {
                sum = randomSeed * i
            }
        }
        DebugLog.logValue(if (sum > 0) sum else 100)
    }

    /**
     * The first call sets 1006; any later call sets 0x1000000, and the list holds no "fruit"
     * entry, so no multiply follows.
     */
    private fun initFlagsAndList() {
        listenerFlags = if (listenerFlags == 0L) {
            1000L + 6
        } else {
            0x1000000
        }

        val names = LinkedList<String>()
        names.add("apple")
        names.add("orange")
        names.add("banana")
        names.add("pear")

        if (names.isEmpty()) return
        for (i in 0 until names.size) {
            if (names.contains("fruit")) {
                listenerFlags *= 5096L
                break
            }
        }
        names.clear()
    }

    private fun resetState() {

    }

    private fun advanceStep() {
        // At its initial 0 the method returns at once; a nonzero value ends at 1049295 after the
        // first loop step.
        if (stepValue == 0L) return
        stepValue = 1049294L
        for (i in 0 until 3) {
            if (i % stepValue == 0L) {
                stepValue += 1
                break
            }
        }
        DebugLog.logValue(stepValue)
    }

    /**
     * These are initialized after the init block, in declaration order; init does not read them.
     */
    var stepValue = 0L
    var sizeValue = 0
}
