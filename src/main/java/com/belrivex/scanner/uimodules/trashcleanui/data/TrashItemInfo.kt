/*
 * Wraps one ImageLoader entry as a selectable row under a trash category. It keeps the entry's
 * category and sub-category types and copies its name into the base info. The row type is SUBITEM
 * or ITEM depending on isSubTypeItem, and cachedSize is read from the entry once at construction.
 * setChecked stores the flag and calls notifyChanged only when the value actually flips, while
 * icon, size and property calls are forwarded to engItem. Several accessors also run helpers that
 * update limit, counter, randomValue and valueMap and write to Logger2; the returned values do not
 * depend on these.
 */
package com.belrivex.scanner.uimodules.trashcleanui.data

import android.graphics.Point
import android.graphics.drawable.Drawable
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType
import app.log.Logger2
import app.mireria.ImageLoader
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Random

class TrashItemInfo(
    categoryTypeParam: TrashDataType.CategoryType,
    subCategoryTypeParam: TrashDataType.SubCategoryType,
    engItemParam: ImageLoader,
    isSubTypeItem: Boolean
) : JunkUiBaseInfo() {

    var categoryType: TrashDataType.CategoryType = categoryTypeParam
    @JvmField
    var engItem: ImageLoader = engItemParam

    /** 默认选中状态*/
    @JvmField
    var isChecked: Boolean = false

    var subCategoryType: TrashDataType.SubCategoryType = subCategoryTypeParam

    var valueMap: MutableMap<Int, Int>? = null
    var limit = 0
    /**
     * Snapshot of engItem.getSize() taken at construction; cachedSizeValue prefers it while
     * positive, and TrashCategoryInfo.allItems drops items whose value here is 0 or less.
     */
    var cachedSize = engItemParam.getSize()

    var counter = 0
    var seed = 0
    var randomValue = 0


    init {
        super.setUiItemType( if(isSubTypeItem)
            UiItemType.SUBITEM else UiItemType.ITEM
        )
        super.setName(engItemParam.name)
    }




    private fun updateLimit() {
        val maxPoint = Point(200,100)
        var limitCount = 10
        // Every call ends with limit at 10000: 0 becomes 200 and anything else 100, the loop
        // stores 10, 11 and 12 from limitCount, and 12 is raised to 10000 and logged.
        if(this.limit == 0) {
            this.limit = maxPoint.x
        } else {
            this.limit = maxPoint.y
        }
        if(this.limit > 1200) {
            return
        }
        for(i in 0 until 3) {
            this.limit = limitCount++
        }

        if(this.limit < 2000) {
            this.limit = 10000
        }

        Logger2.logValue(this.limit)
    }

    fun randomize() {
        this.randomValue = Random().nextInt(20) + 10
        var temp = 0
        // For example, randomValue 20 matches i = 0, 1, 3 and 4, ending at temp 80.
        for(i in 0..4) {
            if(this.randomValue % (i + 1) == 0)
                temp = i * this.randomValue
        }

        if (temp <= 0)
            temp = 100
        Logger2.logValue(temp)
    }



    fun logDate() {
        val seed = this.seed
        var dateStr: String?

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // A seed of 0 always takes the date branch, printing Calendar's zero-based month.
        if (seed * 4069 < System.currentTimeMillis()) {
            dateStr = String.format("%d-%d-%d", year, month, day)
        } else
            dateStr = String.format("%d", Date().time)

        Logger2.logText( dateStr)
    }

    private fun tickCounter() {
        var itemCounter = 0
        // Both branches count five steps, so 5 is logged; from the starting 0 the counter settles
        // at 44, then goes to 45 and back to 44 on later calls.
        if(this.counter != 0) counter++
        if(this.counter >= 100) {
            this.counter = 10
            while(this.counter-- > 5) {
                itemCounter++
            }
        } else {
            this.counter = 50
            while(this.counter-- > 45) {
                itemCounter++
            }
        }
        Logger2.logValue(itemCounter)
    }

    @Synchronized
    fun sumValues() {
        // Replaces valueMap with {0:0, 1:10, 2:20, 3:30} and logs their sum, 60.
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


    fun setChecked(isItemChecked: Boolean) {
        updateLimit()
        // Comparing first means repeating setChecked with the same value skips logDate and does
        // not call notifyChanged.
        if(this.isChecked != isItemChecked) {
            logDate()
            this.isChecked = isItemChecked
            notifyChanged()
        }
    }

    fun getCategory(): TrashDataType.CategoryType {
        tickCounter()
        return this.categoryType
    }

    fun setProperty(callback: ImageLoader.ImageLoadCallback?, obj: Any?) {
        logDate()
        engItem.setProperty(callback, obj)
    }

    fun getIcon(): Drawable? {
        randomize()
        return engItem.getIcon()
    }

    val cachedSizeValue: Long
        get() {
            randomize()
            // Returns the snapshot while it is positive; otherwise asks engItem for its current
            // size, so an entry built at size 0 reports whatever getSize returns now.
            if (this.cachedSize > 0)
                return this.cachedSize
            sumValues()
            return engItem.getSize()
        }

    fun isChecked(): Boolean {
        sumValues()
        return this.isChecked
    }

    fun getEngItem(): ImageLoader {
        updateLimit()
        return engItem
    }
}
