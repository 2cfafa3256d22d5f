/*
 * Shows junk-cleaning categories as rows in a RecyclerView, one row per category taken from the
 * host fragment's category manager. Binding puts the title, icon and formatted size into each row.
 * A row whose category is visible swaps its checkbox for a spinning badge. The view holder keeps
 * its own scanning flag, so repeated start or stop calls on a recycled holder do no double work.
 * The adapter's item list is the shared state: notifyCategoryChanged and addCategory edit it or
 * look up rows in it, and bind and count read it.
 */
package galmedor

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.belrivex.scanner.uimodules.trashcleanui.MainTrashCleanFragment
import com.belrivex.scanner.uimodules.trashcleanui.data.JunkUiBaseInfo
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashCategoryInfo

import app.trash.category.TrashCategoryManager
import app.ui.binding.CheckableItemBinding
import app.log.DebugLog

import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Vector

/**
 * The category manager is read only once, in init, so categories added to it later reach this list
 * only through addCategory.
 */
class TrashCategoryAdapter(val hostFragment: MainTrashCleanFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val viewModel: TrashCategoryManager
    /**
     * Positions in this list are the adapter positions that RecyclerView passes to bind and
     * view-type lookups.
     */
    private var items: ArrayList<JunkUiBaseInfo> = ArrayList()

    private var debugEnabled = false
    private var flagBits = 0L
    /**
     * This map is assigned on every sumSizes call, and only sumSizes reads it.
     */
    private lateinit var sizeByIndex: MutableMap<Int, Int>

    init {
        viewModel = hostFragment.getCategoryManager()
        viewModel.getCategories().forEach {
            items.add(it)
        }

    }

    /**
     * Scans the rows in order and stops at the first CATEGORY row whose type matches, so only that
     * row is rebound. For example, with rows [SYSTEM_CACHE, APK_FILE] and APK_FILE changed,
     * notifyItemChanged(1) runs. If nothing matches, nothing is notified.
     */
    fun notifyCategoryChanged(changed: CategoryType) {
        markStep()

        var notifyRowIndex = -1
        var changedCategory: TrashCategoryInfo? = null

        // Only the row of the matching category is refreshed
        for ((index, item) in items.withIndex()) {
            if (item.getItemType() === JunkUiBaseInfo.UiItemType.CATEGORY) {
                sumSizes()
                // The cast depends on every CATEGORY row being a TrashCategoryInfo.
                val category = item as TrashCategoryInfo
                debugPoint()

                if (changed === category.category) {
                    markStep()
                    changedCategory = category
                    notifyRowIndex = index
                    break
                }
            }
        }
        if (changedCategory != null) {
            updateFlags()
            notifyItemChanged(notifyRowIndex)
        }

        debugPoint()
    }

    /**
     * Maps five category types to mipmap icons. Any other type yields 0, which is not a valid
     * resource id.
     */
    fun iconForCategory(type: CategoryType): Int {
        debugPoint()
        val icon = when (type) {
            CategoryType.SYSTEM_CACHE -> R.mipmap.ca
            CategoryType.APP_RESIDUE -> {
                markStep()

                R.mipmap.ci
            }
            CategoryType.DEEPEN -> R.mipmap.cb
            CategoryType.ADVERTISEMENT -> {
                updateFlags()
                R.mipmap.c9
            }
            CategoryType.APK_FILE -> R.mipmap.cd
            else -> 0
        }

        debugPoint()
        return icon
    }

    /**
     * The row goes at the end, so the inserted index is size minus one. For example, a third
     * category is reported at index 2.
     */
    fun addCategory(category: TrashCategoryInfo) {
        updateFlags()
        items.add(category)

        notifyItemInserted(items.size - 1)
        debugPoint()
    }

    override fun getItemViewType(position: Int): Int {
        markStep()

        // Returns the UiItemType ordinal, or -1 for an empty list or an out-of-range position.
        return if (items.isNotEmpty() && position >= 0 && position < items.size) {
            items[position].getItemType().ordinal
        } else {
            sumSizes()
            -1
        }

    }

    /**
     * Rebuilds the map as 0, 10, 20 and 30 and logs their running total, which is 60. Synchronized
     * so that concurrent calls do not swap the map mid-sum.
     */
    @Synchronized
    fun sumSizes() {
        sizeByIndex = HashMap<Int, Int>()

        for (i in 0 until 4) {
            sizeByIndex[i] = i * 10
        }

        if (sizeByIndex.isEmpty()) return

        var totalSum = 0
        for ((index, value) in sizeByIndex) {
            totalSum += value
            if (totalSum > 100) break
        }

        DebugLog.logValue(totalSum)
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        sumSizes()

        // Positions past the end leave the holder as it is.
        if (position >= items.size) return

        debugPoint()
        val item = items[position]

        if (holder is CategoryViewHolder) {
            markStep()
            val category = item as TrashCategoryInfo
            holder.getNameView().text = item.getTitle()

            updateFlags()
            holder.getIconView().setImageResource(iconForCategory(category.category))

            var sizeText: CharSequence = CommonTrashUtil().formatSize(category.cachedTotal)
            // Any state other than None counts as checked, so a partial selection also shows a
            // tick.
            val checked = JunkUiBaseInfo.CheckState.None !== category.state
            holder.getCheckBox().isChecked = checked

            debugPoint()
            // The checkbox only displays state; the user cannot toggle it.
            holder.getCheckBox().isEnabled = false

            markStep()
            // While a category is visible, a total of zero or less shows a blank size instead of a
            // formatted zero. When not visible, the formatted size always shows.
            if (category.isVisible) {
                sumSizes()
                if (category.cachedTotal <= 0) {
                    sizeText = ""
                }
                debugPoint()
                holder.startScanning()
            } else {
                markStep()
                // A recycled holder may still be spinning from an earlier row, so the spinner has
                // to be stopped explicitly here.
                holder.stopScanning()
            }

            updateFlags()
            StringBuilder().append("position: ").append(position).append(", isScanning: ").append(category.isVisible)
            holder.getSizeView().text = sizeText
        }
    }

    /**
     * Every view type gets the same holder. attachToParent is false because RecyclerView attaches
     * the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        markStep()
        sumSizes()
        debugPoint()
        val binding = CheckableItemBinding.inflate(inflater, parent, false)
        markStep()

        return CategoryViewHolder(binding)
    }

    fun markStep() {

    }

    /**
     * The first call, with flagBits at zero, sets 1006. Both assigned values are nonzero, so every
     * later call takes the else branch.
     */
    fun updateFlags() {
        if (flagBits == 0L) {
            flagBits = 1006
        } else {
            flagBits = 0x1000000
        }

        // This local list hides the adapter's items field. The clear at the end empties only this
        // list.
        val items = LinkedList<String>()
        items.add("apple")
        items.add("orange")
        items.add("banana")
        items.add("pear")

        if (items.isEmpty()) return

        for (i in 0 until items.size) {
            val contains = items.contains("fruit")
            if (contains) {
                flagBits *= 5096L
                break
            }
        }

        items.clear()
    }

    fun debugPoint() {
        // Nothing in this class sets debugEnabled to true, so every call returns here.
        if (!debugEnabled) return

        val point = Point(500, 500)
        val num = Vector<Int>()
        num.add(1)
        num.add(10)
        num.add(100)
        num.add(1000)
        num.add(10000)

        for (v in num) {

            if (v % 1 == 1) {
                point.x++
                point.y++
            } else if (v % 10 == 10) {
                point.x--
                point.y--
            }
        }

        DebugLog.logMessage("pt.x:${point.x}, pt.y:${point.y}")
    }

    override fun getItemCount(): Int {
        debugPoint()
        return items.size
    }

    /**
     * Caches the binding's views and keeps the scanning flag plus the animator that the start and
     * stop methods share.
     */
    class CategoryViewHolder(val binding: CheckableItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var score = 0L
        private var progress = 0
        private var scanning = false
        private val iconView: ImageView = binding.iconView
        private val nameView: TextView = binding.titleView
        private val sizeView: TextView = binding.subtitleView
        private val checkBox: CheckBox = binding.checkBox
        private var scanStamp = 0
        private val scanningView: ImageView = binding.badgeView
        private var spinAnimator: ObjectAnimator? = null


        fun logDate() {
            val maxDate = scanStamp
            val cal = Calendar.getInstance()
            val y = cal.get(Calendar.YEAR)
            val m = cal.get(Calendar.MONTH)
            val d = cal.get(Calendar.DAY_OF_MONTH)
            // scanStamp stays 0 in this class, so the first branch runs. Calendar.MONTH is
            // zero-based, so January logs as 0.
            val scores = if (maxDate * 4069 < System.currentTimeMillis()) {
                String.format("%d-%d-%d", y, m, d)
            } else {
                String.format("%d", Date().time)
            }

            DebugLog.logMessage(scores)
        }

        @Synchronized
        fun stopScanning() {
            advanceProgress()
            // Not scanning means no badge or animator exists, so there is nothing to tear down.
            if (!scanning) {
                updateScore()
                return
            }
            scanning = false
            logDate()

            scanningView.visibility = View.GONE
            advanceProgress()
            scanningView.clearAnimation()
            // Cancelling stops the infinite animator from rotating the hidden badge, and clearing
            // the reference lets startScanning build a fresh one.
            spinAnimator?.cancel()
            spinAnimator = null

            checkBox.visibility = View.VISIBLE
            checkBox.setBackgroundResource(R.mipmap.p)
        }

        @Synchronized
        fun startScanning() {
            advanceProgress()

            // The early return stops a rebind of a row that is already spinning from stacking a
            // second animator.
            if (scanning) return
            scanning = true
            updateScore()
            checkBox.visibility = View.GONE
            logDate()

            scanningView.visibility = View.VISIBLE

            // A linear 0 to 360 degree turn every 600 ms, repeated without end, gives a steady
            // spin.
            spinAnimator = ObjectAnimator.ofFloat(scanningView, "rotation", 0f, 360f)
            spinAnimator?.interpolator = LinearInterpolator()
            advanceProgress()
            spinAnimator?.duration = 600
            spinAnimator?.repeatCount = ObjectAnimator.INFINITE
            updateScore()
            spinAnimator?.start()
            logDate()
        }

        fun advanceProgress() {
            // From 0, progress goes to 50 and counts down five times, so progressValue is 5 and
            // progress ends at 44. The next call raises 44 to 45 and repeats the same five steps.
            if (0 != progress) {
                progress++
            }

            var progressValue = 0
            if (progress >= 100) {

                progress = 10
                while (progress-- > 5) progressValue++
            } else {
                progress = 50
                while (progress-- > 45) progressValue++
            }

            DebugLog.logValue(progressValue)
        }

        fun updateScore() {

            var value = this.score
            val items = Vector<Int>()
            items.add(Color.RED)
            items.add(Color.YELLOW)
            items.add(Color.LTGRAY)
            items.add(Color.BLUE)
            // The list holds one red entry, so each call raises score by 10.
            for (item in items) {

                if (item == Color.RED) {
                    value += 10
                } else if (item == Color.RED) run {
                    value += 20
                }
            }

            this.score = value

            DebugLog.logMessage("value:" + value)
        }

        /**
         * These getters log as a side effect, so every bind logs several times.
         */
        fun getIconView(): ImageView {
            logDate()
            return iconView
        }

        fun getCheckBox(): CheckBox {
            logDate()
            return checkBox
        }

        fun getSizeView(): TextView {
            updateScore()
            return sizeView
        }

        fun getNameView(): TextView {
            advanceProgress()
            return nameView
        }
    }


}
