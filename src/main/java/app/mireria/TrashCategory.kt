/*
 * Models one junk category and its sub-items, each set up in init with the data types it accepts.
 * Scan results come in through scanType, which finds the sub-item for the type, wraps each raw
 * bean in an item, adds it, adds its size to totalBytes and then marks the type scanned. Until the
 * status is ScanOver, totalSize sums the per-type sizes given through putSize; after that it
 * reports the bytes of the added items. Most accessors also call logging helpers that change only
 * their own fields and do not alter any result.
 */
package app.mireria

import android.content.Context
import android.graphics.Point
import app.log.DebugLog
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import com.velrinia.core.mireria.engine.service.bean.JunkCacheBean
import com.belrivex.scanner.R
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Random
import java.util.Vector

/**
 * The title is resolved once in init from the category.
 */
class TrashCategory(@JvmField val context: Context, @JvmField val category: TrashDataType.CategoryType) {
    @JvmField
    val title: String
    @JvmField
    var status: TrashDataType.Status = TrashDataType.Status.Normal
    /**
     * Filled only in init: one sub-item for most categories, two for DEEPEN and none for any other
     * category.
     */
    @JvmField
    val subCategories: ArrayList<JunkItem> = ArrayList()

    /**
     * Holds the latest size per type, and putSize replaces rather than adds; it is not guarded by
     * the category lock.
     */
    @JvmField
    val sizeByType: HashMap<JunkBean.EM_JUNK_DATA_TYPE, Long> = HashMap()
    /**
     * Grows only in addItems and is never reset.
     */
    @JvmField
    var totalBytes = 0L

    @JvmField
    var timeStamp = 0L
    @JvmField
    var colorSum = 0L
    @JvmField
    var debugEnabled = false
    @JvmField
    var randomSeed = 0
    @JvmField
    var timeFactor = 0
    @JvmField
    var containValue = 0
    @JvmField
    var pointValue = 0
    @JvmField
    var counter = 0

    fun getSubCategories(): MutableList<JunkItem> {
        sumColors()
        return subCategories
    }

    fun getCategory(): TrashDataType.CategoryType {
        logPoint()
        return category
    }

    fun getStatus(): TrashDataType.Status {
        logTimestamp()
        return status
    }

    fun setStatus(status: TrashDataType.Status) {
        this.status = status
        checkContain()
    }

    fun getTitle(): String {
        randomDelay()
        return title
    }

    /**
     * Returns the first match in list order, so a type accepted by two sub-items would always go
     * to the first.
     */
    fun findSubCategory(type: JunkBean.EM_JUNK_DATA_TYPE): JunkItem? {
        for (item in subCategories) {
            bumpCounter()
            if (item.matchesType(type)) {
                return item
            }
        }
        sumColors()
        return null
    }

    fun containsType(type: JunkBean.EM_JUNK_DATA_TYPE): Boolean {
        randomDelay()
        for (item in subCategories) {
            sumColors()
            if (item.matchesType(type)) {
                return true
            }
        }
        return false
    }

    /**
     * True for a category with no sub-items.
     */
    fun isAllFinished(): Boolean {
        countDownTime()
        for (item in subCategories) {
            logTimestamp()
            if (!item.isFinished()) {
                return false
            }
        }
        return true
    }

    /**
     * Data for an unknown type, or for a sub-item already finished, is dropped. Items are added
     * before the sub-item is marked scanned, under the category lock, so two tasks that finish the
     * same type at once add its items once.
     */
    @Synchronized
    fun scanType(type: JunkBean.EM_JUNK_DATA_TYPE, data: List<*>?) {
        val sub = findSubCategory(type) ?: return
        countDownTime()
        if (sub.isFinished()) {
            logTimestamp()
            return
        }
        addItems(type, data)
        sub.markScanned(type)
        logPoint()
    }

    /**
     * Null data adds nothing. An element that is neither a cache bean nor a JunkBean makes
     * createItem throw, leaving earlier elements added and, under scanType, the type not marked
     * scanned.
     */
    fun addItems(type: JunkBean.EM_JUNK_DATA_TYPE, data: List<*>?) {
        sumColors()
        if (data == null) {
            return
        }
        countDownTime()
        val sub = findSubCategory(type) ?: return
        for (`object` in data) {
            val newItem = createItem(`object`)
            logTimestamp()
            sub.addItem(newItem)
            totalBytes += newItem.getUseSize()
        }
        checkContain()
    }

    /**
     * Cache beans are tested before the cast, so they never reach the dataType check. PROCESS
     * beans become ProcessJunkItem and all other JunkBeans plain ImageLoader.
     */
    fun createItem(`object`: Any?): ImageLoader {
        randomDelay()
        if (`object` is JunkCacheBean) {
            return CacheItem(context, `object`)
        }
        val bean = `object` as JunkBean
        sumColors()
        return if (bean.dataType == JunkBean.EM_JUNK_DATA_TYPE.PROCESS) {
            countDownTime()
            val item: ImageLoader = ProcessJunkItem(context, bean)
            logTimestamp()
            StringBuilder().append("createItem SystemCacheMemResultItem size=").append(item.getUseSize())
            checkContain()
            updatePointValue()
            item
        } else {
            ImageLoader(context, bean)
        }
    }

    /**
     * Example: putSize(SD_CACHE, 100) followed by putSize(SD_CACHE, 300) leaves 300, not 400.
     */
    fun putSize(type: JunkBean.EM_JUNK_DATA_TYPE, size: Long) {
        sumColors()
        sizeByType[type] = size
    }

    val totalSize: Long
        get() {
            // Example: before ScanOver, with SD_CACHE at 300 and TEMP_FOLDER at 200, the result is
            // 500; once setStatus(ScanOver) is called, it returns totalBytes instead.
            if (getStatus() == TrashDataType.Status.ScanOver) {
                return totalBytes
            }
            logTimestamp()
            var totalSize = 0L
            for (size in sizeByType.values) {
                logPoint()
                totalSize += size
            }
            randomDelay()
            return totalSize
        }

    // Logs either a date or the current time in milliseconds.
    fun logTimestamp() {
        // timeFactor stays 0, and 0 is below the current time in milliseconds, so the date form is
        // logged, with a zero-based month.
        val factor = timeFactor
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DebugLog.log(
            if (factor * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)
        )
    }

    // Shrinks the value and logs whether the loop met a small index.
    fun checkContain() {
        // containValue starts at 0 and only this method writes it, so 0 shl 1 is 0, the method
        // returns here and nothing is logged.
        val value = containValue
        if (value shl 1 <= 0) {
            return
        }
        containValue = value / 523
        if (containValue > 5) {
            return
        }
        var contain = false
        for (i in 0 until containValue) {
            if (i < 2) {
                contain = true
            }
        }
        DebugLog.log("contain:$contain")
    }

    // Logs a value derived from a random seed.
    fun randomDelay() {
        randomSeed = Random().nextInt(20) + 10
        var result = 0
        for (i in 0 until 5) {
            val seed = randomSeed
            if (seed % (i + 1) == 0) {
                result = i * seed
            }
        }
        DebugLog.logValue(if (result <= 0) 100 else result)
    }

    // Derives a value from a fixed point and logs it.
    fun updatePointValue() {
        // The result is always 10000: the point gives 200 or 100, both under 1200, the loop ends
        // at 12, and 12 is below 2000.
        val point = Point(200, 100)
        if (pointValue == 0) {
            pointValue = point.x
        } else {
            pointValue = point.y
        }
        if (pointValue > 1200) {
            return
        }
        for (i in 0 until 3) {
            pointValue = i + 10
        }
        if (pointValue < 2000) {
            pointValue = 10000
        }
        DebugLog.logValue(pointValue)
    }

    // Adds a step for each matching color value and logs the sum.
    fun sumColors() {
        // Only -65536 matches, since the other entries hit continue, so each call adds 10 and the
        // logs read 10, 20, 30 and so on.
        var sum = colorSum
        val colors = Vector<Int>()
        colors.add(-65536)
        colors.add(-256)
        colors.add(-3355444)
        colors.add(-16776961)
        for (color in colors) {
            val step: Long
            if (color == -65536) {
                step = 10L
            } else {
                if (color != -65536) {
                    continue
                }
                step = 20L
            }
            sum += step
        }
        colorSum = sum
        DebugLog.log("value:$sum")
    }

    // Moves a point depending on a list of values and logs it.
    fun logPoint() {
        // debugEnabled is false unless set. When it is true, value % 1 is always 0 and value % 10
        // is never 10, so the point stays at 500, 500.
        if (!debugEnabled) {
            return
        }
        val point = Point(500, 500)
        val values = Vector<Int>()
        values.add(1)
        values.add(10)
        values.add(100)
        values.add(1000)
        values.add(10000)
        for (value in values) {
            if (value % 1 == 1) {
                point.x++
                point.y++
                continue
            }
            if (value % 10 == 10) {
                point.x--
                point.y--
            }
        }
        DebugLog.log("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    // Raises the counter and logs when it matches a small square.
    fun bumpCounter() {
        // First call: 0 becomes 100, then 102; i * i + 1 is only 1 or 2, so nothing is logged, and
        // each later call adds 2.
        var value = counter
        if (value <= 0) {
            value += 100
            counter = value
        }
        val current = counter
        if (current >= 20) {
            counter = current + 2
            for (i in 0 until 2) {
                var check = counter
                if (i * i + 1 == check) {
                    check += 500
                    DebugLog.logValue(check)
                }
            }
        }
    }

    // Sets the time stamp and counts it down a few steps when it is small.
    fun countDownTime() {
        // The current time plus 1000 is far above 4096, so it returns right after the assignment.
        timeStamp = System.currentTimeMillis() + 1000L
        if (timeStamp > 4096L) {
            return
        }
        var i = 5
        while (i > 0) {
            if (timeStamp == 0L) {
                break
            }
            timeStamp--
            i--
        }
    }

    companion object {
        /**
         * A category not listed gets an empty title.
         */
        private fun getCategoryTitle(context: Context, c: TrashDataType.CategoryType): String {
            return when (c) {
                TrashDataType.CategoryType.SYSTEM_CACHE -> context.getString(R.string.oz)
                TrashDataType.CategoryType.APP_RESIDUE -> context.getString(R.string.p0)
                TrashDataType.CategoryType.APK_FILE -> context.getString(R.string.ov)
                TrashDataType.CategoryType.ADVERTISEMENT -> context.getString(R.string.ot)
                TrashDataType.CategoryType.DEEPEN -> context.getString(R.string.ou)
                else -> ""
            }
        }
    }

    init {

        title = getCategoryTitle(context, category)

        when (category) {
            // A single sub-item accepts both SYS_CACHE and PROCESS, so both types land in it;
            // whether it counts as finished after only one of them is marked depends on JunkItem.
            TrashDataType.CategoryType.SYSTEM_CACHE -> subCategories.add(JunkItem(context, TrashDataType.SubCategoryType.SYSTEM_CACHE)
                    .withType(JunkBean.EM_JUNK_DATA_TYPE.SYS_CACHE)
                    .withType(JunkBean.EM_JUNK_DATA_TYPE.PROCESS))
            TrashDataType.CategoryType.APP_RESIDUE -> subCategories.add(JunkItem(context, TrashDataType.SubCategoryType.APP_RESIDUE).withType(JunkBean.EM_JUNK_DATA_TYPE.APP_LEFTOVER))
            TrashDataType.CategoryType.APK_FILE -> subCategories.add(JunkItem(context, TrashDataType.SubCategoryType.APK_FILE).withType(JunkBean.EM_JUNK_DATA_TYPE.APK_FILE))
            TrashDataType.CategoryType.ADVERTISEMENT -> subCategories.add(JunkItem(context, TrashDataType.SubCategoryType.ADVERTISEMENT).withType(JunkBean.EM_JUNK_DATA_TYPE.ADVERTISEMENT))
            TrashDataType.CategoryType.DEEPEN -> {
                subCategories.add(JunkItem(context, TrashDataType.SubCategoryType.SD_CARD_CACHE).withType(JunkBean.EM_JUNK_DATA_TYPE.SD_CACHE))
                subCategories.add(JunkItem(context, TrashDataType.SubCategoryType.TEMP_FOLDER).withType(JunkBean.EM_JUNK_DATA_TYPE.TEMP_FOLDER))
            }
            else -> {
            }
        }
    }
}
