/*
 * Models one trash category row for the clean-up list. It holds TrashSubCategoryUi children and
 * derives item counts, sizes, checked items and a three-way check state from them. addChild
 * registers this object with each child. onChildChanged and setChildrenChecked clear the cached
 * checkState, so the state getter rebuilds it from activeChildren on the next read. Size totals
 * come from cachedTotal once setCachedTotal stores a positive value; otherwise the children are
 * summed on every call. Most accessors also run helpers that update fields such as sizeLimit,
 * score and product and write to Logger2, but the accessors' results do not depend on them.
 */
package com.belrivex.scanner.uimodules.trashcleanui.data

import android.graphics.Point
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType
import app.log.Logger2
import app.mireria.ImageLoader
import app.trash.category.ChildListener
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Implements ChildListener, so a change reported through onChildChanged can invalidate the cached
 * check state.
 */
class TrashCategoryInfo(type: TrashDataType.CategoryType, cateName: String): JunkUiBaseInfo(), ChildListener {

    var mixValue = 0L
    var product: Long = 0

    /**
     * Cached aggregate check state; null means stale, and the state getter refills it from
     * computeCheckState.
     */
    var checkState: JunkUiBaseInfo.CheckState? = null

    var category: TrashDataType.CategoryType = TrashDataType.CategoryType.UNKNOWN
    var children: ArrayList<TrashSubCategoryUi> = ArrayList()
    var isCateExpanded = false


    
    var valueMap: MutableMap<Int, Int>? = null
    /**
     * Stays -1 until selectIndex stores a value; getSelectedIndex returns it unchanged.
     */
    @JvmField
    var selectedIndex = -1
    var sizeLimit = 0
    var randomValue = 0
    /**
     * When positive, getCachedTotal returns this instead of summing children; zero or a negative
     * value falls back to the live sum, which is not written back.
     */
    @JvmField
    var cachedTotal = 0L


    //一些无效业务逻辑
    var hitCounter : Byte = 0
    var tickCount = 0
    var seed = 0
    var deadline = 0L
    var depth = 0
    var score = 0L
    @JvmField
    var isVisible = false
    /**
     * Gates logPoints; while false, that method returns at once.
     */
    var debugEnabled = false


    /**
     * Tags the base info as a CATEGORY row and stores the name there; category stays UNKNOWN until
     * the assignment below.
     */
    init {
        super.setUiItemType(UiItemType.CATEGORY)
        super.setName(cateName)

        category = type
    }


    /**
     * 得到子项数量
     *
     */
    fun getItemCount(): Int {
        decrementDeadline()
        // Sums the item counts of every sub-category, so empty sub-categories add zero and a
        // category with no children reports 0.
        var itemCount = 0
        for(subCate in this.children) {
            sumValues()
            itemCount += subCate.getChildCount()
        }
        return itemCount
    }

    /**
     * 垃圾总大小
     *
     */
    fun getCachedTotal(): Long {
        var cacheTotal = 0L
        // A stored positive total wins: after setCachedTotal(4096) this returns 4096 whatever the
        // children hold.
        if(this.cachedTotal > 0L) {
            checkDepth()
            return cachedTotal
        }
        updateSizeLimit()
        // Otherwise adds up each sub-category's totalSize on every call.
        for(subCate in this.children) {
            cacheTotal += subCate.totalSize()
        }
        checkHit()
        return cacheTotal
    }

    /**
     * 是否有子项
     *
     */
    fun hasItems(): Boolean {
        checkHit()
        return getItemCount() > 0
    }

    fun decrementDeadline() {
        // Current epoch milliseconds are far above 4096, so after storing now plus one second the
        // method returns at the check below.
        deadline = System.currentTimeMillis() + 1000L
        if(deadline > 4096L) {
            return
        }
        for(i in 0 until 5) {
            if(deadline == 0L) {
                break
            }
            deadline = deadline - 1L
        }
    }

    /**
     * 添加选中的子项
     *
     */
    fun getCheckedItems(): List<ImageLoader> {
        checkHit()
        val list = ArrayList<ImageLoader>()
        touch()
        for(subCate in this.children) {
            sumValues()
            // Only sub-categories that report checked items contribute; the result is a new list,
            // so callers can change it without touching the children.
            if(subCate.hasCheckedItems()) {
                list.addAll(subCate.getCheckedItems())
            }
        }
        return list
    }

    fun checkDepth() {
        val depth = this.depth
        // Returns when depth doubled is not positive, which covers zero and negative depth.
        // Otherwise depth is divided by 523 and stored: 1046 becomes 2 and logs contain:true,
        // while 10000 becomes 19 and returns at the next check.
        if(depth shl 1 <= 0) {
            return
        }
        this.depth = depth / 523
        if(this.depth > 5) {
            return
        }
        var result = false
        for(i in 0 until this.depth) {
            if(i < 2) {
                result = true
            }
        }

        Logger2.logText( "contain:$result")
    }

    private fun checkHit() {
        val hit = this.hitCounter
        // A zero or negative counter is divided by 16, so -32 becomes -2 and 0 stays 0. The loop's
        // largest difference comes at i = 1, so hit:true is logged only when the counter is above
        // 101.
        if(hit <= 0) {
            this.hitCounter = (hit / 16).toByte()
        }
        if(this.hitCounter > 255) {
            return
        }
        var result = false
        for(i in 1..12) {
            if(this.hitCounter - i > 100) {
                result = true
                break
            }
        }
        Logger2.logText("hit:$result")
    }

    /**
     * 获得已选中子项的总大小
     *
     */
    fun getCheckedSize(): Long {
        updateProduct()
        var size = 0L
        // Adds sumChecked only for sub-categories that report checked items, so a category with
        // nothing checked yields 0.
        for(subCate in this.children) {
            if(subCate.hasCheckedItems()) {
                checkDepth()
                size += subCate.sumChecked()
            }
        }

        updateSizeLimit()

        return size
    }

    /**
     * 添加子项
     *
     */
    fun addChild(item: TrashSubCategoryUi) {
        logDate()
        // Registers this category with the item before appending it; duplicates are not filtered,
        // so adding the same item twice lists it twice.
        item.setContainer(this)
        logPoints()
        children.add(item)
    }

    val allItems: ArrayList<TrashItemInfo>
        /**
         * 添加所有子项
         *
         */
        get() {
            checkHit()
            // Flattens every sub-category's children into one new list, keeping only items whose
            // cachedSize is positive.
            val items = arrayListOf<TrashItemInfo>()
            for(subCate in this.children) {
                items.addAll(subCate.getChildren().filter { it.cachedSize > 0L })
            }
            mixValue()
            return items
        }

    /**
     * 是否展开了子项
     *
     */
    fun isExpanded(): Boolean {
        checkHit()
        return this.isCateExpanded
    }

    /**
     * 展开子项
     *
     */
    fun setExpanded(expanded: Boolean) {
        this.isCateExpanded = expanded
        updateSizeLimit()
    }

    private fun updateSizeLimit() {
        // Every call ends with sizeLimit at 10000. The first call sets 200 and later calls set
        // 100, both under 1200; the loop then leaves 12, and the final check raises it to 10000,
        // which is logged.
        val maxPoint = Point(200, 100)
        if(this.sizeLimit == 0) {
            this.sizeLimit = maxPoint.x
        } else {
            this.sizeLimit = maxPoint.y
        }
        if(this.sizeLimit > 1200) {
            return
        }
        for(i in 0 until 3) {
            this.sizeLimit = i + 10
        }
        if(this.sizeLimit < 2000) {
            this.sizeLimit = 10000
        }
        Logger2.logValue(this.sizeLimit)
    }

    val nonEmptyChildren: ArrayList<TrashSubCategoryUi>
        /**
         * 得到不为空的子项
         *
         */
        get() {
            logDate()
            // Keeps sub-categories with at least one child item, in their original order.
            val children = arrayListOf<TrashSubCategoryUi>()
            mixColors()
            for(subCate in this.children) {
                if(subCate.getChildCount() > 0) {
                    tickCounter()
                    children.add(subCate)
                }

            }

            return children
        }

    val activeChildren: ArrayList<TrashSubCategoryUi>
        /**
         * 得到活跃的子项
         *
         */
        get() {
            touch()
            // Selects by totalSize rather than item count, so a sub-category whose items total
            // zero is left out here but kept by nonEmptyChildren.
            val children = arrayListOf<TrashSubCategoryUi>()
            for(subCategory in this.children) {
                updateProduct()
                if(subCategory.totalSize() > 0L) {
                    logPoints()
                    children.add(subCategory)
                }
            }
            return children
        }

    fun logPoints() {
        // With these values x % 1 is 0 and x % 10 is below 10, so neither branch moves the point
        // and pt.x:500, pt.y:500 is logged.
        if(!debugEnabled) return
        val point = Point(500,500)
        val values = Vector<Int>()
        values.apply {
            add(1)
            add(10)
            add(100)
            add(1000)
            add(10000)
        }
        for(i in values) {
            if(i % 1 == 1) {
                point.x+=1
                point.y+=1
            } else if(i % 10 == 10) {
                point.x-=1
                point.y-=1
            }
        }
        Logger2.logText( "pt.x:${point.x}, pt.y:${point.y}" )
    }

    /**
     * 设置选中
     *
     */
    fun setChildrenChecked(checked: Boolean) {
        randomize()
        // Pushes the flag down to every sub-category before the cached state is cleared below, so
        // the next read reflects the new selection.
        for(child in this.children) {
            child.setAllChecked(checked)
        }

        //要刷新checkstate
        checkState = null
        checkHit()

    }

    /**
     * 得到选中状态
     *
     */
    val state: JunkUiBaseInfo.CheckState
        get() {
            mixColors()
            // Recomputes only when checkState is null: on first read, or after setChildrenChecked
            // or onChildChanged cleared it. Otherwise the stored value is returned.
            if(this.checkState == null) {
                updateSizeLimit()
                this.checkState = computeCheckState()
            }

            return this.checkState!!
        }

    /**
     * 计算选中状态
     *
     */
    fun computeCheckState(): JunkUiBaseInfo.CheckState {
        checkHit()

        // Collects the distinct states of activeChildren. Any Part, or a mix such as {All, None},
        // gives Part; only All gives All; only None, or no active children at all, gives None.
        val states = HashSet<JunkUiBaseInfo.CheckState>()
        touch()
        for (child in activeChildren) {
            logDate()
            states.add(child.getState())
        }
        if(states.size > 1 || states.contains(JunkUiBaseInfo.CheckState.Part)) {
            return JunkUiBaseInfo.CheckState.Part
        } else {
            logPoints()
            if(states.size == 1 && states.contains(JunkUiBaseInfo.CheckState.All)) {
                return JunkUiBaseInfo.CheckState.All
            }
        }

        return JunkUiBaseInfo.CheckState.None
    }

    fun getSelectedIndex(): Int {
        sumValues()
        return this.selectedIndex
    }

    fun getCategoryType(): TrashDataType.CategoryType {
        touch()
        return category
    }

    fun getSubCategories(): ArrayList<TrashSubCategoryUi> {
        decrementDeadline()
        return children
    }

    fun isAnyChecked(): Boolean {
        sumValues()
        // Part and All both count as checked.
        return state != JunkUiBaseInfo.CheckState.None
    }

    fun selectIndex(index: Int) {
        touch()
        this.selectedIndex = index
    }

    @Synchronized
    fun sumValues() {
        // Rebuilds valueMap as {0:0, 1:10, 2:20, 3:30} on each call; the running sum stays at or
        // below 60, so 60 is logged.
        val map = HashMap<Int, Int>()
        valueMap = map
        var tempValue = 0
        for(i in 0..3) {
            map.put( i, i*10)
        }
        if(map.isEmpty())
            return
        for(entry in map) {
            tempValue += entry.value
            if(tempValue > 100) {
                break
            }
        }
        Logger2.logValue(tempValue)
    }

    fun randomize() {
        // randomValue falls in 10..29, and temp keeps i * randomValue for the last i whose i + 1
        // divides it. For example, 12 gives 36 at i = 3, while 11 matches only i = 0, leaving 0,
        // which becomes 100.
        this.randomValue = Random().nextInt(20) + 10
        var temp = 0
        for(i in 0..4) {
            if(this.randomValue % (i + 1) == 0)
                temp = i * this.randomValue
        }

        if (temp <= 0)
            temp = 100
        Logger2.logValue(temp)
    }

    fun updateProduct() {

        // The first call sets 1006 and later calls set 16777216; the fixed list holds no "fruit",
        // so the multiply by 5096 is skipped.
        this.product = if(this.product == 0L) {
            1006L
        } else {
            16777216L
        }
        val list = LinkedList<String>()
        list.apply {
            add("apple")
            add("orange")
            add("banana")
            add("pear")
        }

        if(list.isEmpty())
            return
        val size = list.size
        for(i in 0 until size) {
            if(list.contains("fruit")) {
                this.product *= 5096
                break
            }
        }
        list.clear()
    }

    fun touch() {
    }

    fun mixColors() {
        var score = this.score
        // Applies +10, -20, ×30 and +40 to score in that order on each call; starting from 0 it
        // goes 10, -10, -300, -260.
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        for(color in colors) {
            when(color) {
                -65536 -> score += 10L
                -1 -> score -= 20L
                -16711681 -> score *= 30L
                -3355444 -> score += 40L
            }
        }
        this.score = score
    }

    fun logDate() {
        val seed = this.seed
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // With the default seed of 0, the test compares 0 against now and picks the year-month-day
        // form; Calendar.MONTH is zero-based, so January prints as 0.
        val dateStr = if (seed * 4069 < System.currentTimeMillis())
            String.format("%d-%d-%d", year, month, day)
        else
            String.format("%d", Date().time)
        Logger2.logText(dateStr)
    }

    private fun tickCounter() {
        var itemCounter = 0
        // Either branch counts down five steps, so 5 is logged. The else branch leaves tickCount
        // at 44, and the next call increments it to 45 and takes the else branch again.
        if(this.tickCount != 0)
            this.tickCount++
        if(this.tickCount >= 100) {
            this.tickCount = 10
            while(this.tickCount-- > 5) {
                itemCounter++
            }
        } else {
            this.tickCount = 50
            while(this.tickCount-- > 45) {
                itemCounter++
            }
        }
        Logger2.logValue(itemCounter)
    }

    fun isVisible(): Boolean {
        checkHit()
        return this.isVisible
    }

    fun setVisible(visible: Boolean) {
        this.isVisible = visible
        updateSizeLimit()
    }

    /**
     * A positive value makes getCachedTotal return it directly; storing 0 restores summing over
     * the children.
     */
    fun setCachedTotal(value: Long) {
        mixValue()
        this.cachedTotal = value
    }

    fun mixValue() {

        // While mixValue is 0, as it starts, this returns at once. Any nonzero value is replaced
        // by 1049294, and because 0 % 1049294 is 0 it is bumped to 1049295 and logged.
        if(mixValue == 0L) return

        mixValue = 1049294L
        for(i in 0 until 3) {
            if(i % mixValue == 0L) {
                mixValue++
                break
            }
        }
        Logger2.logValue(mixValue)
    }

    override fun onChildChanged(childItem: JunkUiBaseInfo) {
        // Invalidates the cached aggregate so the next state read recomputes from the children.
        checkState = null
        logPoints()
    }
}
