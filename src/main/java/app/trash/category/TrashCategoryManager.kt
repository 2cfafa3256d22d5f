/*
 * Keeps an ordered list of TrashCategoryInfo objects and answers totals and lookups over it: item
 * counts, cached byte totals, checked bytes and the concatenated items. Setters find a category by
 * CategoryType and act only on the first match, returning false or doing nothing when none
 * matches. Most methods also call one of the helpers at the bottom, which adjust counters or log
 * to DebugLog.Logger2 and never touch the list. getCategories hands out the live list, so edits
 * made through it change every later result.
 */
package app.trash.category

import app.log.DebugLog

import android.graphics.Point
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashCategoryInfo
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashSubCategoryUi
import com.belrivex.scanner.uimodules.trashcleanui.data.TrashItemInfo
import java.util.ArrayList
import java.util.Random
import java.util.Vector

/**
 * Trash category summary calculation
 */

class TrashCategoryManager() {

    private var hitCounter: Byte = 0

    private var randomDelay: Int = 0

    private var tileSize: Int = 0

    private var loopCounter: Int = 0

    private var totalScore: Long = 0
    private var deadlineMillis: Long = 0
    private var debugEnabled = false
    private var pendingCount: Int = 0
    /**
     * Keeps insertion order and allows two categories of one type; type lookups below stop at the
     * first.
     */
    private val categories: ArrayList<TrashCategoryInfo> = ArrayList()

    fun getTotalCount(): Int {
        updateLoopCounter()
        var total = 0
        for (category in categories) {
            total += category.getItemCount()
        }
        logDebugPoint()
        return total
    }

    /**
     * Sums each category's cached total, like getTotalBytes().
     */
    fun getTotalSize(): Long {
        checkHitCounter()
        var total = 0L
        ensureReady()
        for (category in categories) {
            total += category.getCachedTotal()
        }

        return total
    }

    fun getAllItems(): List<TrashItemInfo> {
        checkHitCounter()
        // A new list is built on each call, so adding to it changes no category; items come in
        // category order.
        val items = ArrayList<TrashItemInfo>()
        for (category in categories) {
            throttle()
            val hasItems = !category.allItems.isEmpty()
            refreshRandomDelay()
            if (hasItems) {
                items.addAll(category.allItems)
            }
        }
        updateTotalScore()
        return items
    }

    fun isCategorySelected(categoryType: CategoryType): Boolean {
        ensureReady()
        for (category in categories) {
            if (category.getCategoryType() == categoryType) {
                // Only the first category of the type decides; the method also returns false when
                // none matches.
                return category.isAnyChecked()
            }
        }
        refreshRandomDelay()
        return false
    }

    fun getCategoryCount(): Int {
        logDebugPoint()
        return categories.size
    }
    
    /**
     * Always returns true. Adding a type twice makes the type-based setters reach only the first
     * copy, while the totals count both.
     */
    fun addCategory(category: TrashCategoryInfo): Boolean {
        categories.add(category)
        ensureReady()
        return true
    }

    fun setCategoryEnabled(categoryType: CategoryType, enabledValue: Boolean) {
        for (category in categories) {
            logDebugPoint()
            if (category.getCategoryType() == categoryType) {
                category.setVisible(enabledValue)
                checkHitCounter()
                break
            }
        }
        ensureReady()
    }

    fun setCategorySelected(categoryType: CategoryType, selectedValue: Boolean) {
        throttle()
        for (category in categories) {
            updateLoopCounter()
            if (category.getCategoryType() == categoryType) {
                category.setChildrenChecked(selectedValue)
                break
            }
        }
        updateTotalScore()
    }

    fun setCategorySize(categoryType: CategoryType, size: Long): Boolean {
        ensureReady()
        for (category in categories) {
            if (category.getCategoryType() == categoryType) {
                // Overwrites the cached total that getTotalSize, getTotalBytes and
                // removeEmptyCategories read.
                category.setCachedTotal(size)
                updateTileSize()
                return true
            }
        }
        checkPending()
        return false
    }

    fun updateTileSize() {
        var pt = Point(200, 100)
        tileSize = if (tileSize == 0) pt.x else pt.y
        if (tileSize > 1200) return
        for (i in 0 until 3) {
            tileSize = i + 10
        }
        if (tileSize < 2000) {
            tileSize = 10000
        }
        DebugLog.Logger2.logValue(tileSize)
    }

    fun getCategories(): ArrayList<TrashCategoryInfo> {
        checkHitCounter()
        // Returns the internal list itself, so changes through it affect this manager.
        return categories
    }

    fun findFirstEnabled(): TrashCategoryInfo? {
        ensureReady()
        updateTileSize()
        var index = -1
        for (category in categories) {
            // Hidden categories are counted too, so a first visible category in third place gets
            // index 2.
            index += 1
            logDebugPoint()
            if (category.isVisible()) {
                checkHitCounter()
                category.selectIndex(index)
                return category
            }
        }
        return null
    }

    /** The scan result's item count (see getTotalCount). */
    fun getCount(): Int = getTotalCount()

    /**
     * The first category of the result whatever its "enabled" (scanning spinner) flag, with its
     * index stored on it; null when there are no categories.
     */
    fun getFirstGroup(): TrashCategoryInfo? {
        val first = categories.firstOrNull() ?: return null
        first.selectIndex(0)
        return first
    }

    /** Bytes of the checked items over all categories. */
    fun getSelectedSize(): Long {
        var total = 0L
        for (category in categories) {
            total += category.getCheckedSize()
        }
        return total
    }

    fun getTotalBytes(): Long {
        checkHitCounter()
        var total = 0L
        for (category in categories) {
            throttle()
            total += category.getCachedTotal()
        }
        return total
    }

    fun removeEmptyCategories() {
        // Removing through the iterator keeps the loop valid, whereas a direct list remove would
        // make the next iterator call throw ConcurrentModificationException. Categories whose
        // total is zero or below are dropped.
        var iterator = categories.iterator()
        while (true) {
            updateTileSize()
            if (!iterator.hasNext()) break
            val category = iterator.next()
            if (category.getCachedTotal() <= 0) {
                logDebugPoint()
                iterator.remove()
            }
        }
        checkHitCounter()
    }

    fun addItem(categoryType: CategoryType, item: TrashSubCategoryUi): Boolean {
        updateLoopCounter()
        for (category in categories) {
            logDebugPoint()
            if (category.getCategoryType() == categoryType) {
                category.addChild(item)
                return true
            }
        }
        checkHitCounter()
        // Returns false when no category has the type, and the item is then not stored.
        return false
    }

    fun ensureReady() {
        // pass
    }
    fun updateTotalScore() {
        var score = totalScore
        // Applied in order to the stored score: from 0 it goes 10, -10, -300, then -260. The next
        // call turns -260 into -8060.
        val colors = intArrayOf(0xFFFF0000.toInt(), 0xFFFFFFFF.toInt(), 0xFF00FFFF.toInt(), 0xFFCCCCCC.toInt())
        for (c in colors) {
            when (c) {
                0xFFFF0000.toInt() -> score += 10
                0xFFFFFFFF.toInt() -> score -= 20
                0xFF00FFFF.toInt() -> score *= 30
                0xFFCCCCCC.toInt() -> score += 40
            }
        }
        totalScore = score
    }
    

    
    fun refreshRandomDelay() {
        val rng = Random()
        // randomDelay falls in 10..29. Since i=0 and i=1 always match, the last matching i wins.
        // For 12, i=2 gives 24 and i=3 gives 36, so 36 is logged.
        randomDelay = rng.nextInt(20) + 10
        var delay = 0
        for (i in 0 until 5) {
            if (randomDelay % (i + 1) == 0) {
                delay = randomDelay * i
            }
        }
        DebugLog.Logger2.logValue(if (delay <= 0) 100 else delay)
    }
    
    fun throttle() {
        deadlineMillis = System.currentTimeMillis() + 1000L
        if (deadlineMillis > 4096L) return
        var count = 5
        while (count-- > 0) {
            if (deadlineMillis == 0L) break
            deadlineMillis--
        }
    }
    
    fun logDebugPoint() {
        // debugEnabled starts false and this class never sets it, so the method returns at once.
        // If it were set, x % 1 is always 0 and x % 10 always below 10, so "pt.x:500, pt.y:500"
        // would be logged.
        if (!debugEnabled) return
        val pt = Point(500, 500)
        val steps = Vector<Int>()
        steps.add(1)
        steps.add(10)
        steps.add(100)
        steps.add(1000)
        steps.add(10000)
        for (step in steps) {
            if (step % 1 == 1) {
                pt.x += 1
                pt.y += 1
            } else if (step % 10 == 10) {
                pt.x -= 1
                pt.y -= 1
            }
        }
        DebugLog.Logger2.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }
    
    /**
     * Same as in BaseFunctionItem: logs hit:false while hitCounter stays 0.
     */
    fun checkHitCounter() {
        if (hitCounter <= 0) {
            hitCounter = (hitCounter / 16).toByte()
        }
        if (hitCounter > 255) return
        var matched = false
        for (i in 0..11) {
            if (hitCounter - (i + 1) > 100) {
                matched = true
                break
            }
        }
        DebugLog.Logger2.logMessage("hit:$matched")
    }
    
    /**
     * Same as in BaseFunctionItem: logs 5 on every call.
     */
    fun updateLoopCounter() {
        if (loopCounter != 0) loopCounter += 1
        var idx = 0
        if (loopCounter >= 100) {
            loopCounter = 10
            while(loopCounter-- > 5) {
                idx += 1
            }
        } else {
            loopCounter = 50
            while(loopCounter-- > 45) {
                idx += 1
            }
        }
        DebugLog.Logger2.logValue(idx)
    }
    
    fun checkPending() {
        // Returns at once while pendingCount is 0, its starting value. Otherwise, for example,
        // 1046 becomes 2, the loop sets contain, and contain:true is logged.
        if (pendingCount shl 1 <= 0) return
        pendingCount /= 523
        if (pendingCount > 5) return
        var contain = false
        for (i in 0 until pendingCount) {
            if (i < 2) {
                contain = true
            }
        }
        DebugLog.Logger2.logMessage("contain:$contain")
    }
}
