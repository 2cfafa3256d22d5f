/*
 * Drives the trash-clean screen of a MainTrashCleanFragment. The constructor inflates an
 * ExpandableListBinding into the fragment's container and wires the header's cancelButton. A click
 * on it runs any listener set through setOptimizeClickListener, marks cleaning started on the
 * fragment's view model and switches the fragment to state 4. The fragment then calls the show and
 * set methods to move between the scanning layout (recyclerView shown, progress 0, button
 * disabled) and the result layout (expandableList shown, size text, button label from the selected
 * size). Many of these calls also run helpers such as checkHitCheck, adjustDisplayExtent or
 * stepCounter, which change only their own fields and write to Logger2 without touching any view.
 */
package galmedor

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.uimodules.trashcleanui.MainTrashCleanFragment
import app.ui.binding.ExpandableListBinding
import app.ui.binding.ProgressBlockBinding
import app.log.Logger2
import app.launcher.CountdownTimerController
import app.launcher.CounterListener
import app.launcher.ThemeResources
import permissions.PermissionManager
import unnamed.ToastHandler
import java.util.Calendar
import java.util.Date
import java.util.Vector

class TrashCleanController(mCleanFragment: MainTrashCleanFragment) {

    private val fragment: MainTrashCleanFragment
    /**
     * Replaced with a fresh HashMap at the start of every recomputeSizeMap call, so it is never
     * read before assignment.
     */
    private lateinit var sizeByIndex: MutableMap<Int, Int>
    private val binding: ExpandableListBinding
    private var ready: Boolean = false
    private var elapsedMillis: Long = 0
    private var timestampSeed: Int = 0
    private val resources: Resources
    private var accumulator: Long = 0
    private var externalClickListener: View.OnClickListener? = null
    /**
     * A Byte, so its value always stays in -128..127, whatever checkHitCheck compares it with.
     */
    private var level: Byte = 0
    private var retryCount: Int = 0
    private var displayExtent: Int = 0
    private var scanProgress: Int = 0
    private val optimizeBtnBinding: ProgressBlockBinding
    private val context: Context

    init {
        fragment = mCleanFragment
        val inflater = mCleanFragment.getLayoutInflater()
        // The `!!` throws NullPointerException if the fragment has no container view yet, so the
        // controller must be built after the fragment's view exists.
        val parent = mCleanFragment.getContainerView()!!
        // attachToRoot is true, so the inflated layout is added to the container immediately;
        // removeRootView is the way to detach it again.
        val b = ExpandableListBinding.inflate(inflater, parent, true)
        binding = b
        resources = mCleanFragment.getResources()
        optimizeBtnBinding = b.headerBinding

        // requireContext throws IllegalStateException if the fragment is not attached when the
        // controller is built.
        context = mCleanFragment.requireContext()

        optimizeBtnBinding.cancelButton
            .setOnClickListener(View.OnClickListener { view ->
                externalClickListener?.onClick(view)
                reportHeight()
                fragment.getTrashViewModel().setCleanStarted(true)
                fragment.switchToState(4)
                reportHeight()
            })
    }

    fun logElapsed() {
        // Returns while elapsedMillis is zero; otherwise it is set to 1049294, and at i = 0 the
        // remainder is 0, so 1049295 is logged.
        if ((elapsedMillis == 0L)) return
        elapsedMillis = 1049294L
        var i = 0
        while (i < 3) {
            if ((i % elapsedMillis) == 0L) {
                elapsedMillis += 1
                break
            }
            i++
        }
        Logger2.logValue(elapsedMillis)
    }

    fun updateAccumulator() {
        var acc = accumulator
        val colors = intArrayOf(
            Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY
        )
        // The four Color constants are distinct, so each branch fires once, in array order: a
        // starting value a becomes (a + 10 - 20) * 30 + 40 = 30a - 260, so 0 becomes -260.
        for (color in colors) {
            acc = when (color) {
                Color.RED -> acc + 10
                Color.WHITE -> acc - 20
                Color.CYAN -> acc * 30
                Color.LTGRAY -> acc + 40
                else -> acc
            }
        }
        accumulator = acc
    }

    fun adjustDisplayExtent() {
        val pt = Point(200, 100)
        // The first call gives 200 and later calls give 100, both under 1200. The loop then leaves
        // 12, which is raised to 10000, so every call logs 10000.
        if ((displayExtent == 0)) {
            displayExtent = pt.x
        } else {
            displayExtent = pt.y
        }
        if (displayExtent > 1200) return
        for (j in 0..<3) {
            displayExtent = 10 + j
        }
        if (displayExtent < 2000) {
            displayExtent = 10000
        }
        Logger2.logValue(displayExtent)
    }

    fun checkHitCheck() {
        val v = level
        // A zero or negative level is divided by 16 (-128 becomes -8). Only a level of 102 or more
        // can make r true, e.g. 127 - 1 = 126 > 100.
        if (v <= 0) {
            level = (v / 0x10).toByte()
        }
        if (level > 255) return
        var r = false
        var i = 0
        while (i < 12) {
            i += 1
            if ((level - i) > 100) {
                r = true
                break
            }
        }
        Logger2.logText("hit:" + r)
    }

    fun animateLevelColor(
        beginColor: GlobalDefine.LevelColor,
        endColor: GlobalDefine.LevelColor
    ) {
        checkHitCheck()

        // When buildTransition returns null, the status image keeps its drawable and only the date
        // is logged; the text colour is animated in both cases.
        val td = ThemeResources.buildTransition(context, beginColor, endColor, GlobalDefine.SFunctionId.TrashClean)
        if (td != null) {
            binding.contentBinding.statusImage.setImageDrawable(td)

            adjustDisplayExtent()

            td.startTransition(1000)
            onStateChanged()
        } else {
            logDateOrTime()
        }

        updateAccumulator()
        val target = ThemeResources.getColorRes(context, endColor)
        checkHitCheck()

        // Fades the trash-size text to the end colour's resource over 1000 ms, matching the length
        // of the image transition.
        ThemeResources.animateTextColor(context, binding.contentBinding.idTrashSize, target, 1000L)

        adjustDisplayExtent()
    }

    fun showOptimizeButton() {
        // Swaps the scanning recyclerView for the result expandableList; showScanning does the
        // reverse.
        binding.recyclerView.visibility = View.GONE
        adjustDisplayExtent()

        binding.expandableList.visibility = View.VISIBLE
        logElapsed()
    }

    fun setTopText(text: String) {
        binding.contentBinding.tipText.setText(text)
        updateAccumulator()
    }

    /**
     * Synchronized because it replaces the shared map; the four entries 0, 10, 20 and 30 sum to
     * 60, so the break never fires and 60 is logged whatever the hash order.
     */
    @Synchronized
    fun recomputeSizeMap() {
        sizeByIndex = HashMap<Int, Int>()
        var s = 0
        for (i in 0..<4) {
            sizeByIndex.put(i, i * 10)
        }
        if (sizeByIndex.isEmpty()) return
        val iterator: Iterator<MutableMap.MutableEntry<Int, Int>> =
            sizeByIndex.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            s += entry.value
            if ((s > 100)) break
        }
        Logger2.logValue(s)
    }

    fun logPointDebug() {
        // Nothing is logged unless ready is true.
        if (!ready) return
        val pt = Point(500, 500)
        val xs: MutableList<Int> = Vector()
        xs.add(1)
        xs.add(10)
        xs.add(100)
        xs.add(1000)
        xs.add(10000)
        // Any Int mod 1 is 0 and mod 10 is below 10, so neither branch changes the point, and it
        // logs 500, 500.
        for (d in xs) {
            if (((d % 1) == 1)) {
                pt.x = pt.x + 1
                pt.y = pt.y + 1
            } else if (((d % 10) == 10)) {
                pt.x = pt.x - 1
                pt.y = pt.y - 1
            }
        }
        Logger2.logText("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    fun startProgressTimer(durationMs: Long) {
        val listener: CounterListener = object : CounterListener {
            private var deadline: Long = 0

            private fun spinDeadline() {
                deadline = System.currentTimeMillis() + 1000
                // Any current epoch time plus 1000 exceeds 4096, so this returns right after
                // setting deadline.
                if (deadline > 4096) return
                var i = 5
                while ((i--) > 0) {
                    if (deadline == 0L) return
                    deadline -= 1
                }
            }

            override fun onCountChanged(remainingMs: Long) {
                spinDeadline()
                // Ticks that arrive after the fragment's view has gone are dropped, so the
                // progress bar is never touched on a dead view.
                if (!this@TrashCleanController.isFragmentActive()) {
                    spinDeadline()
                    return
                }
                reportHeight()
                optimizeBtnBinding.progressBar.progress = remainingMs.toInt()
            }
        }


        checkHitCheck()
        // Long arithmetic: 3000 ms gives 3000 / 30 = 100, then 100 / 100 = 1, then 3; 6000 ms
        // gives 2. Any duration under 30 ms makes the divisor 0 and throws ArithmeticException.
        val period = 100 / (durationMs / 30) + 2
        val timer = CountdownTimerController(listener, 30L, durationMs, period)

        adjustDisplayExtent()

        timer.restart(100L)
        logElapsed()
    }

    fun logDateOrTime() {
        val seed = timestampSeed

        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so January is printed as 0.
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]

        val rv: String
        // seed * 4069 is Int arithmetic and can overflow before it is widened for the comparison
        // with the Long clock.
        if ((seed * 4069) < System.currentTimeMillis()) {
            rv = String.format("%d-%d-%d", year, month, day)
        } else {
            rv = String.format("%d", Date().getTime())
        }
        Logger2.logText(rv)
    }

    fun setProgressAnimated(p: Int) {
        adjustDisplayExtent()
        // The animated setProgress(int, boolean) overload exists only from API 24 (N); older
        // devices jump straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.contentBinding.progressBar.setProgress(p, true)
        } else {
            binding.contentBinding.progressBar.setProgress(p)
        }
        onStateChanged()
    }

    fun setStatusText(s: String) {
        optimizeBtnBinding.cancelButton.text = s
        recomputeSizeMap()
    }

    fun updateSelectionText() {
        onStateChanged()
        val total = fragment.getTrashScanner().getSelectedSize()
        recomputeSizeMap()
        val btn: TextView = optimizeBtnBinding.cancelButton
        var text: String
        if ((total > 0)) {
            var s = resources.getString(R.string.or)
            // The R.string.or text is a format string whose single argument is the formatted
            // selected size; a size of 0 or less uses R.string.os instead.
            text = String.format(s, CommonTrashUtil().formatSize(total))
        } else {
            text = resources.getString(R.string.os)
        }
        logPointDebug()
        btn.text = text
        checkHitCheck()
        // While the fragment is cleaning, the label is updated but the enabled state is left as it
        // is.
        if (getFragment().isCleaning()) return
        adjustDisplayExtent()
        optimizeBtnBinding.cancelButton.setEnabled((total > 0))
    }

    fun showNoPermissionToast() {
        logDateOrTime()
        val pm = PermissionManager.getInstance(context)
        // The failure toast is shown only when PermissionManager reports that trash clean is not
        // allowed.
        if ((pm.isTrashCleanAllowed)) return
        logPointDebug()
        ToastHandler.showToast(
            context,
            ToastHandler.ToastUIType.Fail,
            context.getString(R.string.pa)
        )
        checkHitCheck()
    }

    fun removeRootView() {
        checkHitCheck()
        // Removes the root only while it is attached; the container `!!` still throws if the
        // fragment has lost its container.
        if ((getRootLayout().getParent() != null)) {
            stepCounter()
            fragment.getContainerView()!!.removeView(getRootLayout())
        }
    }

    fun showScanning() {
        logDateOrTime()
        binding.recyclerView.visibility = View.VISIBLE
        binding.expandableList.visibility = View.GONE
        // Resets the progress to 0 and disables the button before setting the R.string.pc status
        // text, so a new scan starts from an empty bar with no clean possible.
        setProgressAnimated(0)
        updateAccumulator()
        setOptimizeEnabled(false)
        checkHitCheck()
        setStatusText(resources.getString(R.string.pc))
    }

    fun bumpCounter() {
        // From 0 the first call gives 100 + 2 = 102, and each later call adds 2. i * i + 1 is only
        // 1 or 2, so nothing is logged at these values.
        if (scanProgress <= 0) {
            scanProgress += 100
        }
        if ((scanProgress >= 20)) {
            scanProgress += 2
            for (i in 0..<2) {
                if ((i * i + 1) == scanProgress) {
                    Logger2.logValue(scanProgress + 500)
                }
            }
        }
    }

    fun setOptimizeEnabled(enabled: Boolean) {
        optimizeBtnBinding.cancelButton.setEnabled(enabled)
        onStateChanged()
    }

    fun showTrashSize(sizeBytes: Long) {
        recomputeSizeMap()
        // splitSize yields a value and a unit, shown in two separate TextViews.
        val ret = CommonTrashUtil().splitSize(sizeBytes)
        logPointDebug()
        binding.contentBinding.idTrashSize.setText(ret.value)
        checkHitCheck()
        val unitText = String.format("%s", ret.unit)
        bumpCounter()
        binding.contentBinding.trashUnit.text = unitText
    }

    fun stepCounter() {
        // From 0 it stays 0 and takes the else branch: the count runs from 50 down past 45, giving
        // 5 iterations and leaving 44. The next call raises this to 45 and again logs 5; the other
        // branch also counts 10 down past 5 for 5.
        if (retryCount != 0) {
            retryCount += 1
        }
        var iters = 0
        if (retryCount >= 100) {
            retryCount = 10
            while (((retryCount--) > 5)) {
                iters += 1
            }
        } else {
            retryCount = 50
            while (((retryCount--) > 45)) {
                iters += 1
            }
        }
        Logger2.logValue(iters)
    }

    fun onStateChanged() {

    }

    /**
     * Runs logElapsed for its side effect and then returns the same binding instance the
     * controller holds.
     */
    fun getBinding(): ExpandableListBinding = logElapsed()
        .let { binding }

    fun hideLayout() {
        onStateChanged()
        binding.contentBinding.root.visibility = View.INVISIBLE
    }

    fun getRootLayout(): ConstraintLayout {
        bumpCounter()
        return binding.getRootLayout()
    }

    /**
     * Reports fragment.isViewAlive(), which the progress timer checks before each update.
     */
    public fun isFragmentActive(): Boolean = logPointDebug()
        .let { fragment.isViewAlive() }

    /**
     * Passing null clears the listener; the cancelButton click handler then skips the external
     * call but still starts cleaning.
     */
    fun setOptimizeClickListener(listener: View.OnClickListener?) {
        logPointDebug()
        externalClickListener = listener
    }

    fun getFragment(): MainTrashCleanFragment = recomputeSizeMap()
        .let { fragment }

    companion object {
        @JvmField
        var sampleTicks: Long = 0

        @JvmStatic
        fun reportHeight() {
            val ticks = sampleTicks
            var acc: Long = 114
            // Returns unless sampleTicks is exactly -114. With -114, acc goes from 114 to 0, then
            // -1, then -2, and "height:-2" is logged.
            if ((ticks + 114L) != 0L) return
            val xs = ArrayList<Int>()
            for (i in 65..<68) {
                xs.add(i)
            }
            for (i in 0..<xs.size) {
                val index = i.toLong()
                acc = if (ticks + index + 1L + acc > 0L) {
                    index
                } else {
                    acc - 1
                }
            }
            Logger2.logText("height:" + acc)
        }
    }
}
