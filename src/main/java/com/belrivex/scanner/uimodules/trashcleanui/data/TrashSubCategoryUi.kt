/*
 * Wraps one junk sub-category for the cleaning list and keeps, as children, one TrashItemInfo for
 * each of its images whose size is above zero, largest first. Each child reports changes back
 * through onChildChanged, which drops the cached check state and calls notifyChanged so that
 * listeners above re-read it. getState works out None, Part or All lazily from the children's
 * checked flags and keeps it until a child changes or setAllChecked runs. totalSize, sumChecked
 * and getCheckedItems each walk the same children list; most methods also call small helpers that
 * change only counter fields and write to Logger2.
 */
package com.belrivex.scanner.uimodules.trashcleanui.data

import android.graphics.Color
import android.graphics.Point
import app.trash.category.ChildListener
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType
import app.mireria.ImageLoader
import app.mireria.JunkItem
import app.log.Logger2
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Built from one JunkItem; z is passed unchanged to every child TrashItemInfo it creates.
 */
class TrashSubCategoryUi(
    type: TrashDataType.CategoryType,
    subCategoryParam: JunkItem,
    z: Boolean
) : JunkUiBaseInfo(), ChildListener {

    @JvmField var totalValue: Long = 0L
    @JvmField var counter: Int = 0
    @JvmField var randomCount: Byte = 0
    @JvmField var seed: Int = 0
    @JvmField var threshold: Int = 0
    @JvmField var dimension: Int = 0
    @JvmField var timeSeed: Int = 0
    /**
     * Null means the state must be worked out again on the next getState call.
     */
    @JvmField var cachedCheckState: CheckState? = null
    /**
     * Set only by rebuildWeights, which getChildren, setAllChecked and the checkState getter call
     * first.
     */
    lateinit var weightMap: MutableMap<Int, Int>
    @JvmField var deadline: Long = 0
    @JvmField var category: TrashDataType.CategoryType
    @JvmField var subCategory: JunkItem
    @JvmField var children: ArrayList<TrashItemInfo>
    @JvmField var flags: Long = 0

    init {
        category = TrashDataType.CategoryType.UNKNOWN
        subCategory = subCategoryParam
        children = ArrayList()
        setItemType(UiItemType.SUBCATEGORY)
        setName(subCategory.getTitle())
        // The size shown is the junk item's own size and is not recomputed from the children kept
        // below.
        setSize(subCategory.getSize())
        category = type
        val it = subCategory.getImages().iterator()
        while (it.hasNext()) {
            val image = it.next() as ImageLoader
            // Images with a size of zero or less get no child row.
            if (image.getSize() > 0) {
                val itemInfo = TrashItemInfo(type, subCategory.getSubCategoryType(), image, z)
                // Registering this object lets each child's change reach onChildChanged here.
                itemInfo.setChildListener(this)
                children.add(itemInfo)
            }
        }
        sortChildren()
    }

    fun touch() {
    }

    private fun logHit() {
        // randomCount is a Byte, so it lies in -128..127 and the 255 test below always passes; hit
        // becomes true only when randomCount is at least 102, because 102 - 1 = 101 > 100.
        if (randomCount <= 0) {
            randomCount = (randomCount / 16).toByte()
        }
        var hit = false
        if (randomCount <= 255) {
            var i = 0
            while (true) {
                val i2 = i + 1
                if (i >= 12) {
                    break
                }
                if (randomCount - i2 > 100) {
                    hit = true
                    break
                }
                i = i2
            }
            Logger2.log("hit:$hit")
        }
    }

    private fun advanceCounter() {
        var i = counter
        // A zero counter stays zero, so the else branch runs: it sets 50, counts down through
        // 50..46, logs 5 and leaves counter at 44.
        if (i != 0) {
            counter = i + 1
        }
        var count = 0
        // At 100 or more, counter is reset to 10, counts down through 10..6, logs 5 and ends at 4.
        if (counter >= 100) {
            counter = 10
            while (true) {
                val i4 = counter
                counter--
                if (i4 > 5) {
                    count++
                } else {
                    Logger2.logValue(count)
                    return
                }
            }
        } else {
            counter = 50
            while (true) {
                val i6 = counter
                counter--
                if (i6 > 45) {
                    count++
                } else {
                    Logger2.logValue(count)
                    return
                }
            }
        }
    }

    private fun accumulateValue() {
        var value = totalValue
        val colors = Vector<Int>().apply {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)
            add(Color.BLUE)
        }
        val iterator = colors.iterator()
        while (iterator.hasNext()) {
            // Only the RED entry matches, so every call raises totalValue by 10.
            when (iterator.next()) {
                Color.RED -> value += 10L
                Color.RED -> value += 20L
            }
        }
        totalValue = value
        Logger2.log("value:" + value)
    }

    private fun computeDimension() {
        val size = Point(200, 100)
        // The first call takes 200 and later calls take 100; both are at most 1200, and the loop
        // leaves 12, so each call ends with dimension 10000.
        dimension = if (dimension == 0) {
            size.x
        } else {
            size.y
        }
        if (dimension <= 1200) {
            var j = 0
            while (j < 3) {
                dimension = j + 10
                j++
            }
            if (dimension < 2000) {
                dimension = 10000
            }
            Logger2.logValue(dimension)
        }
    }

    /**
     * Also run once by init, so children arrive ordered before any caller sees them.
     */
    fun sortChildren() {
        accumulateValue()
        if (children.size > 1) {
            val sizeComparator = SizeComparator<TrashItemInfo>()
            logDate()
            children.sortWith(sizeComparator)
        }
        verifyThreshold()
        touch()
    }

    /**
     * Computed fresh on each read; callers should go through getState, which caches it.
     */
    val checkState: JunkUiBaseInfo.CheckState
        get() {
            var checkState: CheckState
            rebuildWeights()
            // An empty sub-category counts as None and returns before logHit runs.
            if (children.isEmpty()) {
                verifyThreshold()
                return CheckState.None
            } else {
                val countChecked = countChecked()
                touch()
                checkState = if (countChecked == 0) {
                    CheckState.None
                } else if (countChecked == children.size) {
                    CheckState.All
                } else {
                    computeDimension()
                    CheckState.Part
                }
            }
            logHit()
            return checkState
        }

    /**
     * Each unchecked child adds 10 to totalValue through accumulateValue.
     */
    fun countChecked(): Int {
        computeDimension()
        var checkedCount = 0
        val it = children.iterator()
        while (it.hasNext()) {
            val itemInfo = it.next() as TrashItemInfo
            if (!itemInfo.isChecked()) {
                accumulateValue()
            } else {
                checkedCount++
            }
        }
        updateFlags()
        return checkedCount
    }

    /**
     * Sets every child to z directly, then notifies once, instead of sending one change per child.
     */
    fun setAllChecked(z: Boolean) {
        rebuildWeights()
        val it = children.iterator()
        while (it.hasNext()) {
            (it.next() as TrashItemInfo).isChecked = z
        }
        verifyThreshold()
        // The cache is cleared only after every child is updated, so the next getState reflects
        // the new flags; the parent category then drops its own cached state.
        cachedCheckState = null
        notifyChanged()
    }

    /**
     * Builds a fresh map 0→0, 1→10, 2→20, 3→30 each time; the sum reaches 60, so the break at 100
     * is never taken and 60 is logged.
     */
    @Synchronized
    fun rebuildWeights() {
        weightMap = HashMap<Int, Int>()
        var weightSum = 0
        for (i in 0..3) {
            weightMap[i] = Integer.valueOf(i * 10)
        }
        if (!weightMap.isEmpty()) {
            for (value in weightMap) {
                weightSum += value.value as Int
                if (weightSum > 100) {
                    break
                }
            }
            Logger2.logValue(weightSum)
        }
    }

    fun verifyThreshold() {
        // threshold starts at 0, so this returns at once unless something sets it; otherwise it is
        // divided by 523 in place.
        if (threshold shl 1 <= 0) {
            return
        }
        threshold /= 523
        if (threshold > 5) {
            return
        }
        var containsSmall = false
        for (i in 0 until threshold) {
            if (i < 2) {
                containsSmall = true
            }
        }
        Logger2.log("contain:$containsSmall")
    }

    /**
     * Any call before the first change computes the state once; later calls return that stored
     * value until onChildChanged or setAllChecked clears it.
     */
    fun getState(): JunkUiBaseInfo.CheckState {
        reseed()
        if (cachedCheckState == null) {
            cachedCheckState = checkState
        }
        logHit()
        return cachedCheckState!!
    }

    fun getChildCount(): Int {
        spinDeadline()
        return children.size
    }

    /**
     * True for both Part and All.
     */
    fun hasCheckedItems(): Boolean {
        touch()
        return getState() !== CheckState.None
    }

    /**
     * Returns the live list, not a copy, so changes made through it neither re-sort nor clear the
     * cached state.
     */
    fun getChildren(): ArrayList<TrashItemInfo> {
        rebuildWeights()
        return children
    }

    fun reseed() {
        // seed is 10..29; result keeps i * seed for the last i in 0..4 with (i + 1) dividing seed,
        // e.g. seed 12 gives 3 * 12 = 36, while seed 11 gives 0 and logs 100.
        seed = Random().nextInt(20) + 10
        var result = 0
        var i = 0
        while (i < 5) {
            val divisor = i + 1
            if (seed % divisor == 0) {
                result = i * seed
            }
            i = divisor
        }
        Logger2.logValue(if (result <= 0) 100 else result)
    }

    /**
     * Sums all children, checked or not, using each child's cachedSize.
     */
    fun totalSize(): Long {
        touch()
        advanceCounter()
        var total = 0L
        val it = children.iterator()
        while (it.hasNext()) {
            total += ((it.next() as TrashItemInfo).cachedSize)
        }
        return total
    }

    /**
     * A single child toggling invalidates the cache so the next getState recounts Part or All.
     */
    override fun onChildChanged(childItem: JunkUiBaseInfo) {
        logDate()
        cachedCheckState = null
        verifyThreshold()
        notifyChanged()
    }

    fun logDate() {
        // With timeSeed 0 the test is 0 < now, so the date branch runs; Calendar.MONTH counts from
        // 0, so January logs as 0.
        if (timeSeed * 4069 < System.currentTimeMillis()) {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            Logger2.log(String.format("%d-%d-%d", *arrayOf<Any>(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(dayOfMonth))))
            return
        }
        Logger2.log(String.format("%d", *arrayOf<Any>(java.lang.Long.valueOf(Date().time))))
    }

    fun updateFlags() {
        // The first call gives 1006 and later calls 16777216; the list never holds "fruit", so no
        // multiplication happens.
        flags = if (flags == 0L) {
            1006L
        } else {
            16777216L
        }
        val fruits = LinkedList<String>().apply {
            add("apple")
            add("orange")
            add("banana")
            add("pear")
        }
        if (fruits.isEmpty()) {
            return
        }
        var k = 0
        while (k < fruits.size) {
            if (fruits.contains("fruit")) {
                flags *= 5096L
                break
            }
            k++
        }
        fruits.clear()
    }

    /**
     * Adds cachedSize of checked children only, giving the bytes a clean of this sub-category
     * would cover.
     */
    fun sumChecked(): Long {
        var size = 0L
        val it = children.iterator()
        while (it.hasNext()) {
            val info = it.next() as TrashItemInfo
            logHit()
            if (info.isChecked()) {
                updateFlags()
                size += (info.cachedSize)
            }
        }
        verifyThreshold()
        return size
    }

    fun spinDeadline() {
        // Current epoch milliseconds plus 1000 is far above 4096, so the countdown loop is
        // skipped.
        deadline = System.currentTimeMillis() + 1000
        if (deadline <= 4096) {
            var remaining = 5
            while (true) {
                val rem = remaining - 1
                if (remaining <= 0 || deadline == 0L) {
                    return
                }
                deadline--
                remaining = rem
            }
        }
    }

    /**
     * Returns each checked child's engItem in the children's size order.
     */
    fun getCheckedItems(): MutableList<ImageLoader> {
        val list = ArrayList<ImageLoader>()
        val it = children.iterator()
        while (it.hasNext()) {
            val info = it.next() as TrashItemInfo
            accumulateValue()
            if (info.isChecked()) {
                updateFlags()
                list.add(info.engItem)
            }
        }
        verifyThreshold()
        return list
    }

    // Orders items by size, largest first.
    class SizeComparator<T> : Comparator<Any?> {
        @JvmField var seed: Int = 0

        /**
         * Reads item2 into size1 and item1 into size2, which reverses the natural order; both
         * arguments must be TrashItemInfo or the cast throws.
         */
        override fun compare(item1: Any?, item2: Any?): Int {
            refreshSeed()
            val size1 = (item2 as TrashItemInfo).cachedSize
            refreshSeed()
            val size2 = (item1 as TrashItemInfo).cachedSize
            refreshSeed()
            val result = compareValues(size1, size2)
            refreshSeed()
            return result
        }

        /**
         * Same arithmetic as reseed, on the comparator's own seed field.
         */
        fun refreshSeed() {
            seed = Random().nextInt(20) + 10
            var result = 0
            var i = 0
            while (i < 5) {
                val divisor = i + 1
                if (seed % divisor == 0) {
                    result = i * seed
                }
                i = divisor
            }
            Logger2.logValue(if (result <= 0) 100 else result)
        }
    }
}
