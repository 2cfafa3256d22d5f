/*
 * Adapts the trash scan results for an expandable list: groups are the categories copied once from
 * the host fragment's category manager, and each group's children are either its non-empty
 * subcategories, when it has more than one child, or its file items directly. Views are inflated
 * from two layouts and keep a view holder in their tag, and each bind installs check-box
 * listeners. Those listeners update the model only for user presses, tell the host fragment that
 * check state changed, and redraw the list. expandGroups flags rows, and binding a flagged row
 * schedules a slide-out animation; each later row is delayed 100 ms more, and an animation starts
 * only while the host fragment reports an active UI.
 */
package galmedor

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.belrivex.scanner.uimodules.trashcleanui.MainTrashCleanFragment
import com.belrivex.scanner.uimodules.trashcleanui.data.JunkUiBaseInfo
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashCategoryInfo
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashItemInfo
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashSubCategoryUi

import app.log.DebugLog
import app.mireria.ImageLoader
import app.concurrent.TaskScheduler
import app.trash.category.TrashCategoryManager
import app.launcher.ScaleHelper

import java.util.HashMap
import java.util.Random
import java.util.Vector

import kotlin.math.roundToInt

/**
 * Every callback reaches the host through the fragment passed in here, and the category list and
 * context are both taken from it when the adapter is built.
 */
class TrashScanResultAdapter(
    private val hostFragment: MainTrashCleanFragment
) : BaseExpandableListAdapter() {
    // 数据源与上下文
    private val dataSource: TrashCategoryManager = hostFragment.getCategoryManager()
    /**
     * Group positions index this list, so it must hold the same categories in the same order that
     * getGroupCount, getGroup and the child lookups assume.
     */
    private val items: ArrayList<TrashCategoryInfo> = ArrayList()
    /**
     * requireContext throws if the fragment is not attached, so the adapter can only be built
     * while the fragment has a context.
     */
    private val context = hostFragment.requireContext()
    /**
     * The static helpers take the adapter as an explicit argument, so the listeners set in the
     * view holders pass the adapter in when they reach the host fragment or the animation code.
     */
    companion object {
        private fun logPointPosition() {
            val pt = Point(pointSize, pointSize)
            for (i in 0..1) {
                for (j in 0..2) {
                    when (j) {
                        0 -> pt.x++
                        1 -> pt.y++
                        2 -> {
                            pt.x++
                            pt.y++
                        }
                        else -> {}
                    }
                }
            }
            DebugLog.log("Point x:" + pt.x + ", y:" + pt.y)
        }

        private var baseValue = 0L
        private var pointSize = 0
        private var gridOrigin = 0
        private var mathConstant = 0f
        private var isDebug = false
        private fun logCircleArea() {
            if (!isDebug) return
            val pt = Point(200, 200)
            val shift = 0xff
            for (idx in 0..3) {
                if ((idx and shift) == 1) {
                    pt.x += 10
                } else {
                    pt.y += 10
                }
            }
            DebugLog.log("circle:" + (pt.x * pt.y))
        }

        private fun logBaseValue() {
            val value = baseValue
            if (value < 256L) return
            DebugLog.log("value:" + (value + 24L))
        }

        fun logFloatRound() {
            val value = mathConstant
            val result = if (value > 2.71f) {
                value.roundToInt()
            } else if (value < 2.71f) {
                2.71f.roundToInt()
            } else if (value == 2.71f) {
                (value + 2.71f).roundToInt()
            } else {
                0
            }
            DebugLog.logValue(result)
        }

        private fun logPointGrid() {
            val pt = Point(gridOrigin, gridOrigin)
            for (i in 0..1) {
                for (j in 0..2) {
                    when (j) {
                        0 -> pt.x++
                        1 -> pt.y++
                        2 -> {
                            pt.x++
                            pt.y++
                        }
                        else -> {}
                    }
                }
            }
            DebugLog.log("Point x:" + pt.x + ", y:" + pt.y)
        }

        // Forwards to the instance method, which matches a subcategory title against localized
        // strings to choose an icon.
        private fun getIconForCategory(
            adapter: TrashScanResultAdapter,
            name: String
        ): Int {
            logCircleArea()
            return adapter.iconForCategory(name)
        }

        // Returns null until setClickCallback has been called.
        private fun getClickCallback(adapter: TrashScanResultAdapter): ((Int) -> Unit)? {
            logCircleArea()
            return adapter.clickCallback
        }

        private fun onFileChecked(
            data: TrashItemInfo,
            adapter: TrashScanResultAdapter,
            view: CompoundButton,
            checked: Boolean
        ) {
            // A recycled row keeps the previous bind's listener until the new one is set, and bind
            // calls setChecked before that. The press check stops that programmatic change from
            // being written into the previously shown item.
            if (!view.isPressed) return
            logFloatRound()
            // Only the single file item changes here, and the parent category's tri-state icon is
            // recomputed on the redraw that follows.
            data.setChecked(checked)
            // The host is notified after the model is updated, so it reads the new check state.
            getHostFragment(adapter).onCheckStateChanged()
            logFloatRound()
            // Redraws every visible row so the group and subcategory check boxes reflect the
            // changed child.
            adapter.notifyDataSetChanged()
            logFloatRound()
        }

        private fun getHostFragment(adapter: TrashScanResultAdapter): MainTrashCleanFragment {
            logPointPosition()
            return adapter.hostFragment
        }

        private fun onCategoryChecked(
            data: TrashCategoryInfo,
            adapter: TrashScanResultAdapter,
            view: CompoundButton,
            checked: Boolean
        ) {
            logPointGrid()
            // Same guard as for file rows: a change made by setChecked during binding is not a
            // user press and is ignored.
            if (!view.isPressed) return
            logPointGrid()
            // Checking a category pushes the new state down to all of its children rather than to
            // the category alone.
            data.setChildrenChecked(checked)
            getHostFragment(adapter).onCheckStateChanged()
            adapter.notifyDataSetChanged()
            logPointGrid()
        }

        private fun onCategoryClick(
            adapter: TrashScanResultAdapter,
            position: Int,
            view: View
        ) {
            // Without a registered callback a group click is silently dropped.
            val callback = getClickCallback(adapter)
            if (callback != null) {
                callback.invoke(position)
            }
            logPointGrid()
        }

        private fun animateRowView(
            adapter: TrashScanResultAdapter,
            targetView: View
        ) {
            logBaseValue()
            // The adapter instance owns the cached row width and the stagger counter, so the work
            // is delegated to it.
            adapter.animateRowRemoval(targetView)
        }

        private fun onAppChecked(
            data: TrashSubCategoryUi,
            adapter: TrashScanResultAdapter,
            view: CompoundButton,
            checked: Boolean
        ) {
            logFloatRound()
            // Ignores programmatic changes from binding a recycled row, as the other check
            // handlers do.
            if (!view.isPressed) return
            logFloatRound()
            // Applies the state to every item inside the subcategory, so one tap checks or
            // unchecks a whole group of files.
            data.setAllChecked(checked)
            getHostFragment(adapter).onCheckStateChanged()
            logFloatRound()
            adapter.notifyDataSetChanged()
        }

        fun startRowAnimation(
            adapter: TrashScanResultAdapter,
            animator: ObjectAnimator
        ) {
            logCircleArea()
            // An animator built while the UI was active is skipped if the delayed task runs after
            // the UI stops being active; the row is then left untranslated.
            if (adapter.hostFragment.isUiActive()) {
                logPointPosition()
                animator.start()
            }
        }
    }
    /**
     * Receives the group position of a clicked category row.
     */
    private var clickCallback: ((Int) -> Unit)? = null
    /**
     * Zero means not yet measured; the first animated row fixes this width for all later removal
     * animations.
     */
    private var itemWidth: Int = 0
    private var rowHeight: Int = 0
    private var counterA: Int = 0
    private var hitA: Byte = 0
    private var tickCount: Int = 0
    private var containCount: Int = 0
    private var seed: Long = 0L
    private var randomDelay: Int = 0
    private var debugPoints: Boolean = false
    /**
     * Multiplied by 100 ms to stagger removal animations, and incremented once per scheduled
     * animation.
     */
    private var animDelayIndex: Long = 0L

    /**
     * Items are copied at construction, so group counts are valid before the first layout.
     */
    init {
        rebuildItems()
    }

    /**
     * Replaces any previous callback; only the latest one receives clicks.
     */
    fun setClickCallback(callback: (Int) -> Unit) {
        clickCallback = callback
        logHit()
    }
    private fun rebuildItems() {
        advanceSeed()
        // Clearing first keeps the list from holding duplicate categories if it is rebuilt.
        items.clear()

        logPoints()

        // Copies the categories in the manager's order, so group position i is the manager's
        // category i.
        val categories = dataSource.getCategories()
        var idx = 0
        val size = categories.size
        while (idx < size) {
            val cat = categories[idx]
            items.add(cat)
            idx++
        }

        updateRowHeight()
    }

    // 根据子分类名称映射图标
    private fun iconForCategory(name: String): Int {
        refreshRandomDelay()
        logHit()

        // Titles are compared with localized strings, so a title only gets a specific icon if it
        // equals one of these resource strings in the current locale; any other title falls back
        // to the default icon.
        val iconRes = if (name == context.getString(R.string.ow)) {
            R.mipmap.ce
        } else if (name == context.getString(R.string.ox)) {
            R.mipmap.cg
        } else if (name == context.getString(R.string.oy)) {
            R.mipmap.ch
        } else {
            R.mipmap.cc
        }
        doNothing()
        return iconRes
    }

    // 一级分类行 ViewHolder
    private inner class CategoryViewHolder(val itemView: View) {
        private var checkA: Byte = 0
        private var valueA: Long = 0
        private var seedA: Int = 0

        /**
         * The views are looked up once per inflated row and reused on every rebind of that row.
         */
        private val titleText: TextView = itemView.findViewById(R.id.qj)
        private val sizeText: TextView = itemView.findViewById(R.id.w4)
        private val iconArrow: ImageView = itemView.findViewById(R.id.m_)
        private val checkBox: CheckBox = itemView.findViewById(R.id.fe)

        /**
         * Called on every getGroupView, so every listener and icon is reset for the category now
         * shown in the recycled row.
         */
        fun bind(
            data: TrashCategoryInfo,
            isExpanded: Boolean,
            groupPosition: Int
        ) {
            titleText.setText(data.getTitle())
            // Shows the category's cached total, formatted for reading, rather than summing its
            // items on each bind.
            sizeText.setText(CommonTrashUtil().formatSize(data.getCachedTotal()))

            // The box counts as checked when any child is checked, and the drawable set next shows
            // whether that is partial or full.
            checkBox.setChecked(data.isAnyChecked())
            // The button drawable is chosen from the three-way state so a partly checked category
            // looks different from a fully checked one.
            val iconRes = getCheckIcon(data.state)
            checkBox.setButtonDrawable(iconRes)
            colorLoop()

            // The listener is replaced on each bind so it refers to the category now shown, not
            // the one the row showed before.
            checkBox.setOnCheckedChangeListener { compoundButton, checked ->
                onCategoryChecked(data, this@TrashScanResultAdapter, compoundButton, checked)
            }

            logRandomSeed()

            // The arrow icon follows the expansion state the list passes in on each bind.
            iconArrow.setImageResource(if (isExpanded) R.mipmap.n else R.mipmap.m)

            // The group position is captured at bind time; because every getGroupView rebinds, the
            // captured value stays current for the row.
            itemView.setOnClickListener { clickedView ->
                onCategoryClick(this@TrashScanResultAdapter, groupPosition, clickedView)
            }

            logCheck()

            // The flag is set by expandGroups; each bind of a flagged row schedules another
            // animation.
            if (data.shouldAnimate()) {
                logRandomSeed()
                animateRowView(this@TrashScanResultAdapter, itemView)
            }

            colorLoop()
        }

        private fun logCheck() {
            checkA = if (checkA > 0) {
                checkA
            } else {
                (checkA / 16).toByte()
            }
            if (checkA > 255) return
            var isHit = false
            var loop = 0
            while (loop < 12) {
                if (checkA - (loop + 1) > 100) {
                    isHit = true
                    break
                }
                loop++
            }

            DebugLog.log("hit:$isHit")
        }

        private fun colorLoop() {
            val colors = Vector<Int>()
            colors.add(Color.RED)
            colors.add(Color.YELLOW)
            colors.add(Color.LTGRAY)
            colors.add(Color.BLUE)

            var tmp = valueA
            for (color in colors) {
                when (color) {
                    Color.RED -> tmp += 10
                    Color.YELLOW -> continue
                    Color.RED -> tmp += 20
                }
            }

            valueA = tmp
            DebugLog.log("value:$valueA")
        }

        private fun logRandomSeed() {
            val which = Random()
            seedA = which.nextInt(20) + 10

            var maxVal = 0
            for (i in 0..4) {
                if (seedA % (i + 1) == 0) {
                    maxVal = seedA * i
                }
            }

            val out = if (maxVal > 0) maxVal else 100
            DebugLog.logValue(out)
        }

        /**
         * Maps the exhaustive three-way state: None, All and Part each get their own drawable.
         */
        private fun getCheckIcon(state: JunkUiBaseInfo.CheckState): Int {
            logRandomSeed()

            val icon = when (state) {
                JunkUiBaseInfo.CheckState.None -> R.mipmap.o
                JunkUiBaseInfo.CheckState.All -> {
                    logCheck()
                    R.mipmap.p
                }
                JunkUiBaseInfo.CheckState.Part -> R.mipmap.q
            }
            logRandomSeed()
            return icon
        }
    }

    // 内部类：二级行（文件/APP）ViewHolder
    private inner class ItemViewHolder(val itemView: View) {
        /**
         * One holder type serves both file rows and subcategory rows, since both use the same
         * child layout.
         */
        private val iconImage: ImageView = itemView.findViewById(com.belrivex.scanner.R.id.icon)
        private val titleText: TextView = itemView.findViewById(R.id.qj)
        private val sizeText: TextView = itemView.findViewById(R.id.w4)
        private val checkBox: CheckBox = itemView.findViewById(R.id.fe)
        private val divider: View = itemView.findViewById(R.id.n7)

        private var debugEnabled: Boolean = false
        private var tickCounter: Int = 0

        private var containLimit: Int = 0
        /**
         * Captured from the freshly inflated layout, so rebinds can restore the original bottom
         * padding after a row was padded as a non-last child.
         */
        private val basePaddingBottom: Int = itemView.paddingBottom
        /**
         * Holds the item this row currently displays; the asynchronous icon callback compares
         * against it by identity to drop results for an item the row no longer shows.
         */
        private var boundItem: Any? = null
        fun bindFile(
            data: TrashItemInfo,
            isLast: Boolean
        ) {
            indexWork()
            // Set before the icon request so a callback still pending for the previously shown
            // item sees a mismatch.
            boundItem = data
            // Non-last rows get a scaled extra bottom padding; the last row of a group returns to
            // the layout's own padding.
            itemView.setPadding(
                itemView.paddingLeft,
                itemView.paddingTop,
                itemView.paddingRight,
                if (!isLast) ScaleHelper.scaleValue(10f) else basePaddingBottom
            )

            tickLoop()
            // 标题
            titleText.setText(data.getTitle())
            // 大小（字节 -> 可读）
            sizeText.setText(CommonTrashUtil().formatSize(data.cachedSizeValue))

            // setChecked runs while the previous bind's listener is still attached; the handler's
            // press check keeps that from changing the old item.
            logPoints()
            // 勾选状态
            checkBox.setChecked(data.isChecked())

            indexWork()
            // 图标：优先使用自身图标，其次根据分类
            if (data.getIcon() != null) {
                tickLoop()
                iconImage.setImageDrawable(data.getIcon())
            } else {
                logContain()
                // App residue and advertisement items get their own placeholders, and every other
                // category uses the default one.
                val iconRes = when (data.getCategory()) {
                    CategoryType.APP_RESIDUE -> {
                        indexWork()
                        R.mipmap.cj
                    }
                    CategoryType.ADVERTISEMENT -> {
                        tickLoop()
                        R.mipmap.c_
                    }
                    else -> {
                        logContain()
                        R.mipmap.cc
                    }
                }
                indexWork()
                // The placeholder is set before the load is requested, so the row never shows the
                // icon from its previous bind while waiting.
                iconImage.setImageResource(iconRes)

                tickLoop()
                logContain()
                // Requests the real icon asynchronously. When it arrives while this holder still
                // shows the item, it replaces the placeholder in this holder's icon view, and a
                // null result keeps the placeholder.
                data.setProperty(object : ImageLoader.ImageLoadCallback {
                    var loaded = 0L
                    override fun onIconLoaded(icon: Drawable?, loader: ImageLoader, extra: Any?) {
                        colorLoop()
                        if (icon != null && boundItem === data) {
                            getIconView().setImageDrawable(icon)
                            colorLoop()
                        }

                        colorLoop()

                        colorLoop()
                    }
                    fun colorLoop() {
                        val colors = Vector<Int>()
                        colors.add(Color.RED)
                        colors.add(Color.YELLOW)
                        colors.add(Color.LTGRAY)
                        colors.add(Color.BLUE)

                        var tmp = loaded
                        for (color in colors) {
                            when (color) {
                                Color.RED -> tmp += 10
                                Color.YELLOW -> continue
                                Color.RED -> tmp += 20
                            }
                        }

                        loaded = tmp
                        DebugLog.log("value:$loaded")
                    }
                }, null)

            }

            // 勾选监听
            checkBox.setOnCheckedChangeListener { view, checked ->
                onFileChecked(data, this@TrashScanResultAdapter, view, checked)
            }

            // 移除动画
            if (data.shouldAnimate()) {
                // Flagged file rows slide out the same way as flagged category rows.
                animateRowView(this@TrashScanResultAdapter, itemView)
            }
        }


        fun getIconView(): ImageView {
            logPoints()
            return  iconImage
        }
        @Synchronized
        private fun indexWork() {
            indexMap = HashMap()
            indexMap!![0] = 0
            indexMap!![1] = 10
            indexMap!![2] = 20
            indexMap!![3] = 30
            if (indexMap!!.isEmpty()) {
                return
            }
            // 遍历 Map
            var sum = 0
            for ((_, value) in indexMap!!) {
                sum += value
                if (sum > 100) {
                    break
                }
            }
            DebugLog.logValue(sum)
        }
        /**
         * Binds a subcategory row; its size, check state and icon summarize the items inside it.
         */
        fun bindApp(data: TrashSubCategoryUi, isLast: Boolean) {
            boundItem = data
            // Restores the base padding, since this holder may last have shown a non-last file row
            // with extra bottom padding.
            itemView.setPadding(
                itemView.paddingLeft,
                itemView.paddingTop,
                itemView.paddingRight,
                basePaddingBottom
            )
            titleText.setText(data.getTitle())
            sizeText.setText(CommonTrashUtil().formatSize(data.totalSize()))

            tickLoop()
            // Shows the box as checked when the subcategory has any checked item.
            checkBox.setChecked(data.hasCheckedItems())

            // Subcategories carry no icon of their own, so one is picked by matching the title
            // against known names.
            val iconRes = getIconForCategory(this@TrashScanResultAdapter, data.getTitle())
            iconImage.setImageResource(iconRes)
            logContain()

            // The listener is reset on each bind so a tap always applies to the subcategory now
            // shown.
            checkBox.setOnCheckedChangeListener { view, checked ->
                onAppChecked(data, this@TrashScanResultAdapter, view, checked)
            }

            indexWork()
            // Subcategory rows play the removal animation only if their own flag is set, which
            // expandGroups does not do for them here.
            if (data.shouldAnimate()) {
                tickLoop()
                animateRowView(this@TrashScanResultAdapter, itemView)
            }

            logPoints()
        }

        private var indexMap: MutableMap<Int,Int>? = null
        private fun logPoints() {
            if (!debugEnabled) return

            val pt = Point(500, 500)
            val nums = Vector<Int>()
            nums.add(1)
            nums.add(10)
            nums.add(100)
            nums.add(1000)
            nums.add(10000)

            for (v in nums) {
                if (v % 1 == 1) {
                    pt.x++
                    pt.y++
                    continue
                }
                if (v % 10 == 10) {
                    pt.x--
                    pt.y--
                    continue
                }
            }

            DebugLog.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
        }

        private fun logContain() {
            if (containLimit shl 1 <= 0) return

            containLimit = containLimit / 523
            if (containLimit > 5) return

            var hit = false
            var i = 0
            while (i < containLimit) {
                if (i < 2) hit = true
                i++
            }

            DebugLog.log("contain:$hit")
        }

        private fun tickLoop() {
            if (tickCounter != 0) {
                tickCounter++
            }

            var score = 0
            if (tickCounter >= 100) {
                tickCounter = 10
                while (tickCounter-- > 5) score++
            } else {
                tickCounter = 50
                while (tickCounter-- > 45) score++
            }

            DebugLog.logValue(score)
        }
    }

    // 标记前 limit 个分类及其文件条目，绑定时播放移除动画
    fun expandGroups(limit: Int): Int {
        // An empty adapter returns 0 without redrawing.
        if (items.isEmpty()) return 0
        counterA()
        // The count is clamped to the number of categories: limit 5 with 3 categories flags 3 and
        // returns 3; a negative limit flags nothing but is returned unchanged.
        val n = limit.coerceAtMost(items.size)

        logHit()
        var i = 0
        while (i < n) {
            doNothing()
            // The category row itself is flagged, so its group view animates on the next bind.
            items[i].setShouldAnimate(true)
            logContain()

            // Every file item in the category is flagged too, including items shown only inside
            // subcategories.
            val it = items[i].allItems.iterator()
            while (it.hasNext()) {
                val it2 = it.next()
                logTickLoop()
                it2.setShouldAnimate(true)
            }
            logHit()
            i++
        }

        val expanded = n
        // The redraw is what starts the animations, because rows schedule them during binding.
        notifyDataSetChanged()
        return expanded
    }
    private fun doNothing() {

    }

    private fun logTickLoop() {
        if (tickCount != 0) {
            tickCount++
        }

        var score = 0
        if (tickCount >= 100) {
            tickCount = 10
            while (tickCount-- > 5) score++
        } else {
            tickCount = 50
            while (tickCount-- > 45) score++
        }
        DebugLog.logValue(score)
    }

    private fun logHit() {
        val iterations = hitA

        hitA = if (iterations > 0) iterations else (iterations / 16).toByte()
        if (hitA > 255) return

        var rolled = false
        for (round in 0 until 12) {
            if (hitA - (round + 1) > 100) {
                rolled = true
                break
            }
        }

        DebugLog.log("hit:$rolled")
    }

    private fun logContain() {
        if (containCount shl 1 <= 0) return

        containCount = containCount / 523
        if (containCount > 5) return

        var hit = false
        var i = 0
        while (i < containCount) {
            if (i < 2) hit = true
            i++
        }

        DebugLog.log("contain:$hit")
    }

    private fun refreshRandomDelay() {
        val neverUsed = Random()
        randomDelay = neverUsed.nextInt(20) + 10

        var candidate = 0
        for (i in 0..4) {
            if (randomDelay % (i + 1) == 0) {
                candidate = randomDelay * i
            }
        }

        val delay = if (candidate > 0) candidate else 100
        DebugLog.logValue(delay)
    }

    private fun updateRowHeight() {
        val pt = Point(200, 100)
        rowHeight = if (rowHeight == 0) pt.x else pt.y
        if (rowHeight > 1200) return

        val loops = 0..2
        for (i in loops) {
            rowHeight = i + 10
        }

        if (rowHeight < 2000) rowHeight = 10000

        DebugLog.logValue(rowHeight)
    }

    private fun advanceSeed() {
        if (seed == 0L) return

        seed = 1049294L
        val range = 0..2
        for (i in range) {
            val divider = (i % seed).toInt()
            if (divider == 0) {
                seed++
                break
            }
        }

        DebugLog.logValue(seed)
    }

    private fun logPoints() {
        if (!debugPoints) return

        val pt = Point(500, 500)
        val values = Vector<Int>()
        values.add(1)
        values.add(10)
        values.add(100)
        values.add(1000)
        values.add(10000)

        for (v in values) {
            val mod10 = v % 10
            if (v % 1 == 1) {
                pt.x++
                pt.y++
                continue
            }
            if (mod10 == 10) {
                pt.x--
                pt.y--
                continue
            }
        }

        DebugLog.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    private fun counterA() {
        if (counterA <= 0) {
            counterA += 100
        }

        if (counterA >= 20) {
            counterA++
            counterA++
            val limit = (0..1).count()
            for (i in 0 until limit) {
                var current = counterA
                if (i * i + 1 == current) {
                    current += 500
                    DebugLog.logValue(current)
                }
            }
        }
    }

    /**
     * Reflects the list as copied at construction; later changes in the manager are not seen here.
     */
    override fun getGroupCount(): Int {
        logHit()
        return items.size
    }

    /**
     * Chooses the child list with the same rule as getChildInfo: a category with 3 subcategories,
     * one of them empty, shows 2 rows, and a category with 1 subcategory and 7 files shows 7 file
     * rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val group = items[groupPosition]

        advanceSeed()

        // The rule must stay identical in getChildInfo, or a child position can index past the end
        // of the other list.
        val count = if (group.children.size > 1) {
            // 子分类多于一个时按子分类展示
            group.nonEmptyChildren.size
        } else {
            // 否则直接展示文件条目
            logPoints()
            group.allItems.size
        }

        refreshRandomDelay()
        return count
    }

    override fun getGroup(groupPosition: Int): Any {
        logContain()
        return getGroupItem(groupPosition)
    }

    /**
     * A typed version of getGroup for callers that need the category itself.
     */
    fun getGroupItem(groupPosition: Int): TrashCategoryInfo {
        logHit()
        return items[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        refreshRandomDelay()
        return getChildInfo(groupPosition, childPosition)
    }

    /**
     * Returns a subcategory or a file item depending on the same branch as getChildrenCount.
     */
    fun getChildInfo(groupPosition: Int, childPosition: Int): JunkUiBaseInfo {
        val group = items[groupPosition]
        doNothing()
        // The cast to the common base type lets getChildView tell the two kinds apart with type
        // checks.
        return if (group.children.size > 1) {
            logContain()
            val arr = group.nonEmptyChildren
            val index = childPosition
            val item = arr[index]

            logTickLoop()
            item as JunkUiBaseInfo
        } else {
            logHit()
            val arr = group.allItems
            val index = childPosition
            val item = arr[index]

            advanceSeed()
            item as JunkUiBaseInfo
        }.also { logPoints() }
    }

    /**
     * Every id is 0, which is accepted here because hasStableIds reports false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        logTickLoop()
        return 0
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        logHit()
        return 0
    }

    /**
     * Without stable ids the list cannot match rows to items across data changes by id.
     */
    override fun hasStableIds(): Boolean {
        doNothing()
        return false
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A recycled view is reused as it is; only a new inflation has no holder yet.
        val view = convertView ?: View.inflate(context, R.layout.gc, null)

        logPoints()

        // A null tag marks a freshly inflated view, so each view gets exactly one holder.
        if (view.tag == null) {
            refreshRandomDelay()
            view.tag = CategoryViewHolder(view)
        }

        // Binding on every call resets text, check state and listeners for the category now shown.
        val vh = view.tag as CategoryViewHolder
        val item = items[groupPosition]
        vh.bind(item, isExpanded, groupPosition)
        logHit()
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var view = convertView
        // Child rows of both kinds share one layout, so any recycled child view can show either
        // kind.
        view = view ?: View.inflate(context, R.layout.ge, null)
        advanceSeed()

        // The holder is created once per inflated child view and reused across rebinds.
        if (view.tag == null) {
            logPoints()
            view.tag = ItemViewHolder(view)
        }

        // Marks the last row of a group: with 4 child rows, position 3 is the final one.
        val lastIndex = getChildrenCount(groupPosition) - 1
        val isFinal = if (childPosition == lastIndex) true else false
        logTickLoop()

        // The same branch rule as getChildrenCount decides whether this position is a subcategory
        // or a file.
        val child = getChildInfo(groupPosition, childPosition)
        logHit()

        // A subcategory child gets the summary binding; a file child is bound by the check below.
        if (child is TrashSubCategoryUi) {
            advanceSeed()
            (view.tag as ItemViewHolder).bindApp(child, isFinal)
        }
        // A child that is neither type leaves the recycled view showing its previous content.
        if (child is TrashItemInfo) {
            val holder = view.tag as ItemViewHolder
            holder.bindFile(child, isFinal)
        }

        return view
    }

    /**
     * Child rows accept selection and click events from the list.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        logContain()
        return true
    }

    /**
     * Slides a row left off-screen; the distance is computed once and shared by all later rows.
     */
    fun animateRowRemoval(view: View) {
        var width = view.width
        doNothing()
        // Only the first call measures; later calls reuse the cached width even if view sizes
        // change.
        if (itemWidth == 0) {
            if (width != 0) {
                logContain()
            } else {
                // A zero width means the view has not been laid out yet, so a fixed fallback width
                // is used instead.
                updateRowHeight()
                // 视图尚未测量时使用默认宽度
                width = 1440
            }
            // Cached whichever way it was obtained, so every later animation uses this distance.
            itemWidth = width
        }

        logHit()
        // Animates the translationX property from 0 to minus the cached width, moving the row
        // fully to the left.
        val anim = ObjectAnimator.ofFloat(view, "TranslationX", 0f, -itemWidth.toFloat())
        doNothing()

        // Each slide lasts 400 ms.
        anim.setDuration(400)

        logPoints()
        // The delay uses the counter before it increments, so the first scheduled row starts after
        // 0 ms, the second after 100 ms and the third after 200 ms, staggering the slides.
        TaskScheduler.Companion.postDelayed({
            startRowAnimation(this@TrashScanResultAdapter, anim)
        }, animDelayIndex++ * 100)
    }
}
