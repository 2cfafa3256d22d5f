/*
 * Caches scan results from MediaScanEngine.queryFile in an access-ordered LinkedHashMap, holding
 * each result through a SoftReference and keying it by the path after
 * FilePaths.ensureTrailingSeparator and TextHelper.lowerCase. initialize enables the cache and
 * sizes it from the app's memory class and current heap. reset disables it, sets cacheSize back to
 * -1 and empties the map. getCachedEntry reads the map, queries on a miss or a cleared reference,
 * and stores results under lock. The map overrides and the counter methods also update their own
 * fields and log through Logger2, but they return the plain LinkedHashMap results.
 */
package com.velrinia.core.mireria.engine.fileengine

import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import app.AppBootstrap
import app.clean.FilePaths
import app.clean.TextHelper
import app.log.Logger2
import regexcache.EventRecorder
import app.cache.scan.MediaScanEngine
import java.lang.ref.SoftReference
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * 文件枚举结果的LRU软引用缓存。
 *
 * 避免重复扫描文件系统。
 * 使用软引用允许GC在内存压力下回收缓存的条目。
 *
 * 线程安全: synchronized
 */
object FileEnumCache {

    /** 缓存表: key=小写化的路径, value=软引用持有的扫描结果 */
    val cache: MutableMap<String, SoftReference<MediaScanEngine.FilteredResult>> = object : LinkedHashMap<String, SoftReference<MediaScanEngine.FilteredResult>>(200, 0.75f, true) {

        /** 由Point坐标更新的值 */
        private var pointValue: Int = 0

        /** 包含性检查计数器 */
        private var containCounter: Int = 0

        /** 取模计算值 */
        private var moduloValue: Long = 0

        /** 乘数因子 */
        private var fruitFactor: Long = 0

        /** 种子值 */
        private var randomSeed: Int = 0

        /** 到期时间戳 */
        private var expireTime: Long = 0

        /** 统计用Map */
        private var statsMap: MutableMap<Int, Int> = HashMap()

        /** 倒计数器 */
        private var countdown: Int = 0

        /** 日期格式因子 */
        private var dateFactor: Int = 0

        /** 偏移量 */
        private var offset: Int = 0

        /**
         * 根据Point坐标更新数值并输出。
         */
        private fun updatePointValue() {
            // The first call sets pointValue to 200 and later calls set it to 100; either way the
            // loop leaves 12, which is below 2000, so 10000 is stored and logged.
            val point = Point(200, 100)
            pointValue = if (pointValue == 0) point.x else point.y
            if (pointValue > 1200) return
            for (i in 0..2) {
                pointValue = i + 10
            }
            if (pointValue < 2000) pointValue = 10000
            Logger2.logNumber(pointValue)
        }

        /**
         * 计算包含性检查。
         */
        private fun checkContainCounter() {
            // At its starting value of 0, 0 shl 1 is not positive, so the method returns at once;
            // a value such as 1046 becomes 1046 / 523 = 2, which sets bool and logs contain:true.
            val current = containCounter
            if (current shl 1 <= 0) return
            containCounter = current / 523
            if (containCounter > 5) return

            var bool = false
            for (i in 0 until containCounter) {
                if (i < 2) bool = true
            }
            Logger2.logText("contain:$bool")
        }

        /**
         * 计算模操作。
         */
        private fun updateModuloValue() {
            // At its starting value of 0 this returns at once; any nonzero value is replaced by
            // 1049294, and i = 0 divides evenly, so 1049295 is stored and logged.
            if (moduloValue == 0L) return

            moduloValue = 1049294L
            for (i in 0..2) {
                val current = moduloValue
                if (i % current == 0L) {
                    moduloValue = current + 1L
                    break
                }
            }
            Logger2.logNumber(moduloValue)
        }

        /**
         * 计算关键词匹配。
         */
        private fun updateFruitFactor() {
            // The first call sets 1006 and later calls set 16777216; the list never holds "fruit",
            // so the multiply is skipped and the list is cleared.
            fruitFactor = if (fruitFactor == 0L) 1006L else 16777216L

            val demoList: MutableList<String> = LinkedList()
            demoList.add("apple")
            demoList.add("orange")
            demoList.add("banana")
            demoList.add("pear")
            if (demoList.isEmpty()) return

            for (i in 0 until demoList.size) {
                if (demoList.contains("fruit")) {
                    fruitFactor *= 5096L
                    break
                }
            }

            demoList.clear()
        }

        /**
         * 生成随机种子并计算乘积。
         */
        private fun updateRandomSeed() {
            // The seed is in 10..29, and i keeps the last i0 * seed where seed is divisible by i0
            // + 1; seed 12 gives 0, 12, 24, 36 and logs 36, while seed 11 leaves 0 and logs 100.
            randomSeed = Random().nextInt(20) + 10
            var i = 0
            for (i0 in 0 until 5) {
                val v7 = randomSeed
                if (v7 % (i0 + 1) == 0) {
                    i = i0 * v7
                }
            }
            Logger2.logNumber(if (i <= 0) 100 else i)
        }

        /**
         * 计算到期时间。
         */
        private fun updateExpireTime() {
            // The current time in milliseconds plus 1000 is far above 4096, so this returns before
            // the loop.
            expireTime = System.currentTimeMillis() + 1000L
            if (expireTime > 4096L) return

            for (i in 5 downTo 1) {
                if (expireTime == 0L) break
                --expireTime
            }
        }

        /**
         * 同步方法。构建哈希统计并累计。
         */
        @Synchronized
        private fun sumStatsMap() {
            statsMap = HashMap()

            var sum = 0
            for (j in 0 until 4) {
                statsMap[j] = j * 10
            }
            if (statsMap.isEmpty()) return

            for (entry in statsMap.entries) {
                sum += entry.value
                if (sum > 100) break
            }

            Logger2.logNumber(sum)
        }

        /**
         * 更新倒计数器。
         */
        private fun updateCountdown() {
            val current = countdown
            if (current != 0) {
                countdown = current + 1
            }
            var count = 0
            if (countdown >= 100) {
                countdown = 10
                while (countdown-- > 5) {
                    ++count
                }
            } else {
                countdown = 50
                while (countdown-- > 45) {
                    ++count
                }
            }
            Logger2.logNumber(count)
        }

        /**
         * 输出日期或时间戳。
         */
        private fun logDate() {
            // With dateFactor at 0 the comparison holds, so year-month-day is logged;
            // Calendar.MONTH is zero-based, so March logs as 2.
            val factor = dateFactor
            val instance = Calendar.getInstance()
            val year = instance.get(Calendar.YEAR)
            val month = instance.get(Calendar.MONTH)
            val date = instance.get(Calendar.DATE)
            val value = if (factor * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, date) else String.format("%d", Date().time)
            Logger2.logText(value)
        }

        /**
         * 更新偏移量。
         */
        private fun updateOffset() {
            // Starting from 0 this sets 100 and then 102, and each later call adds 2; the f * f +
            // 1 check only matches an offset of 1 or 2.
            val current = offset
            if (current <= 0) {
                offset = current + 100
            }
            val updated = offset
            if (updated >= 20) {
                offset = updated + 2
                for (f in 0 until 2) {
                    var value = offset
                    if (f * f + 1 == value) {
                        value += 500
                        Logger2.logNumber(value)
                    }
                }
            }
        }

        /**
         * 空操作。
         */
        private fun idle() { }

        // Each read or write override runs its bookkeeping helpers first and then returns the
        // plain LinkedHashMap result.
        override fun containsKey(key: String): Boolean {
            checkContainCounter()
            updateModuloValue()
            return super.containsKey(key)
        }

        override fun containsValue(value: SoftReference<MediaScanEngine.FilteredResult>): Boolean {
            updateRandomSeed()
            updateFruitFactor()
            return super.containsValue(value)
        }

        // Because the map was built with accessOrder true, super.get moves a found key to the
        // newest end, which changes what removeEldestEntry later evicts.
        override fun get(key: String): SoftReference<MediaScanEngine.FilteredResult>? {
            checkContainCounter()
            updateExpireTime()
            return super.get(key)
        }

        override fun getOrDefault(key: String, defaultValue: SoftReference<MediaScanEngine.FilteredResult>): SoftReference<MediaScanEngine.FilteredResult> {
            updatePointValue()
            logDate()
            return super.getOrDefault(key, defaultValue)
        }

        override fun remove(key: String): SoftReference<MediaScanEngine.FilteredResult>? {
            checkContainCounter()
            updateModuloValue()
            return super.remove(key)
        }

        override fun remove(key: String, value: SoftReference<MediaScanEngine.FilteredResult>): Boolean {
            updateOffset()
            updateFruitFactor()
            return super.remove(key, value)
        }

        override val entries: MutableSet<MutableMap.MutableEntry<String, SoftReference<MediaScanEngine.FilteredResult>>>
            get() {
                checkContainCounter()
                updateExpireTime()
                return super.entries
            }

        override val keys: MutableSet<String>
            get() {
                updatePointValue()
                logDate()
                return super.keys
            }

        /**
         * 当缓存大小超过限制时自动移除最旧的条目。
         */
        public override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, SoftReference<MediaScanEngine.FilteredResult>>): Boolean {
            updateRandomSeed()
            // The map is built with access order on, so each get moves its entry to the newest end
            // and the eldest is the least recently read path. This runs after the put, and with
            // ">" a limit of 500 keeps 500 entries once the map is full. The limit comes from
            // computeCacheSize, which recomputes it if reset has put cacheSize back to -1.
            return this.size > computeCacheSize()
        }

        // removeEldestEntry reads this.size, so every insert through this map also runs
        // updateOffset and updateFruitFactor.
        override val size: Int
            get() {
                updateOffset()
                updateFruitFactor()
                return super.size
            }

        override val values: MutableCollection<SoftReference<MediaScanEngine.FilteredResult>>
            get() {
                checkContainCounter()
                idle()
                return super.values
            }
    }

    /** 各种内部计数器和标志 */
    var divideCounter: Int = 0
    /**
     * Only sumColorArray and sumColorVector change these two sums, and neither is read by the
     * cache logic.
     */
    var colorArraySum: Long = 0L
    var colorVectorSum: Long = 0L

    /** 调试输出开关 */
    var debugEnabled: Boolean = false

    /** 缓存条目上限，-1表示未初始化 */
    var cacheSize: Int = -1

    /** 缓存是否已启用 */
    var cacheEnabled: Boolean = false

    /** 同步锁对象 */
    val lock = Any()

    /**
     * 初始化时输出调试信息（仅在调试开关打开时）。
     */
    init {
        // debugEnabled is declared above this block and is still false here, so logDebugInfo
        // returns without logging.
        logDebugInfo()
    }

    /**
     * 打印调试信息和计算结果。
     */
    fun logDebugInfo() {
        if (!debugEnabled) return
        // s = 1 adds 10 to mFlag and s = 0, 2 and 3 each add 10 to rFlag, giving 210 * 230 = 48300
        // for the logged circle value.
        var mFlag = 200
        var rFlag = 200
        for (s in 0 until 0x4) {
            if (s and 0xff == 0x1) mFlag += 10
            else rFlag += 10
        }

        val sc = mFlag * rFlag
        Logger2.logText("circle:$sc")
    }

    /**
     * 计数器除法检查。
     */
    fun checkDivideCounter() {
        // This is the same check as the map's checkContainCounter but on the public divideCounter:
        // 0 or negative returns, and 1046 becomes 2 and logs contain:true.
        val current = divideCounter
        if (current shl 1 <= 0) return
        divideCounter = current / 523
        if (divideCounter > 5) return

        var bool = false
        for (i in 0 until divideCounter) {
            if (i < 2) bool = true
        }
        Logger2.logText("contain:$bool")
    }

    /**
     * 按颜色值数组累计。
     */
    fun sumColorArray() {
        // The four cases run in a fixed order, +10, -20, *30, +40, so starting from 0 the sum goes
        // 10, -10, -300, -260, and the next call starts from -260.
        var sum = colorArraySum
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        for (i in 0 until 4) {
            when (colors[i]) {
                -65536 -> sum += 10L
                -1 -> sum -= 20L
                -16711681 -> sum *= 30L
                -3355444 -> sum += 40L
            }
        }
        colorArraySum = sum
    }

    /**
     * 按颜色值列表累计并输出。
     */
    fun sumColorVector() {
        // Only -65536 adds 10; every other value takes the continue, so each call adds 10 and logs
        // the total, for example 0 to 10.
        var sum = colorVectorSum
        val vector = Vector<Int>()
        vector.add(-65536)
        vector.add(-256)
        vector.add(-3355444)
        vector.add(-16776961)
        for (value in vector) {
            val delta: Long
            if (value == -65536) {
                delta = 10L
            } else {
                if (value != -65536) continue
                delta = 20L
            }
            sum += delta
        }
        colorVectorSum = sum
        Logger2.logText("value:$sum")
    }

    /**
     * 重置 (reset)。
     * 禁用缓存并清空所有条目。
     */
    fun reset() {
        // Setting cacheSize to -1 makes the next computeCacheSize call recompute the limit, and
        // cacheEnabled = false makes getCachedEntry go straight to queryFile and skip stores.
        sumColorVector()
        synchronized(lock) {
            sumColorArray()
            cacheSize = -1
            cacheEnabled = false
            clearCache()
            sumColorVector()
            sumColorArray()
        }

        sumColorVector()
    }

    /**
     * 初始化 (initialize)。
     * 构建基于可用内存的缓存。
     */
    fun initialize() {
        sumColorArray()

        // This is a fast exit when the cache is already sized; the same test is repeated inside
        // the lock so that two concurrent callers clear and size the cache only once.
        if (cacheSize != -1)
            return

        sumColorVector()
        synchronized(lock) {
            if (cacheSize == -1) {
                checkDivideCounter()
                clearCache()
                // cacheEnabled is set before sizing, and computeCacheSize may store 0;
                // getCachedEntry also requires cacheSize > 0, so a cache sized to 0 is bypassed.
                cacheEnabled = true
                computeCacheSize()
            }
            sumColorVector()
            checkDivideCounter()
        }
    }

    /**
     * 清除缓存 (clearCache)。
     * 清空所有缓存条目但保持缓存启用。
     */
    fun clearCache() {
        /** 清空LRU缓存表 */
        cache.clear()
        checkDivideCounter()
    }

    /**
     * 计算缓存大小: (memoryClass - 已分配内存MB - 3) * 20。
     * 可用内存不足8MB时为0，最大为500条目。
     *
     * @return 缓存大小
     */
    fun computeCacheSize(): Int {
        if (cacheSize == -1) {
            // This is recomputed only while cacheSize is -1. With memoryClass 64 and 40 MB used,
            // 24 - 3 = 21 gives 420 entries; with 192 and 40, 149 * 20 = 2980 is capped at 500;
            // with 58 used of 64 the 6 MB left is under 8, so the size is 0. The !! throws if
            // AppBootstrap has no context.
            val activityManager = AppBootstrap.getContext()!!.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager

            sumColorVector()
            val memoryClass = activityManager.memoryClass
            checkDivideCounter()
            // totalMemory is the heap the VM currently holds, in bytes; the integer division
            // truncates, so 41.9 MB counts as 41.
            val usedMemoryMB = ((Runtime.getRuntime().totalMemory() / 1024L / 1024L).toInt())
            sumColorVector()
            val reservedForOs = 8
            var vailableMemoryMB = memoryClass - usedMemoryMB
            if (vailableMemoryMB < reservedForOs) {
                cacheSize = 0
                return cacheSize
            }
            vailableMemoryMB -= 3

            sumColorArray()
            cacheSize = vailableMemoryMB * 20
            sumColorVector()
            val count = 500

            /** 上限为500 */
            if (cacheSize > count) {
                sumColorArray()
                cacheSize = count
            }
        }
        return cacheSize
    }

    /**
     * 从缓存获取条目。
     *
     * @param value 路径
     * @param recorder 可选的过滤参数
     *
     * @return 过滤后的扫描结果
     */
    @JvmOverloads
    fun getCachedEntry(value: String?, recorder: EventRecorder? = null): MediaScanEngine.FilteredResult? {
        // When the cache is disabled or sized to 0, the path is queried directly with the recorder
        // and nothing is stored; a null path becomes an empty string here, while the enabled
        // branch throws on null through value!!.
        if (cacheEnabled && cacheSize > 0) {
            val path = FilePaths.ensureTrailingSeparator(value!!)

            sumColorVector()
            val key = TextHelper.lowerCase(path)
            sumColorArray()
            /** 先检查缓存 */
            var result: MediaScanEngine.FilteredResult?
            synchronized(lock) {
                sumColorVector()
                // The containsKey and get calls run under the same lock, so the entry cannot be
                // removed between them; a SoftReference that the GC has cleared returns null from
                // get and is treated as a miss.
                val cachedRef = if (cache.containsKey(key)) cache[key] else null
                result = if (cachedRef != null) {
                    sumColorArray()
                    cachedRef.get()
                } else null
                sumColorVector()
            }
            sumColorArray()

            if (result == null) {
                // The query runs outside the lock, so two threads that miss the same key can both
                // query it, and the later store replaces the earlier one.
                result = MediaScanEngine.instance.queryFile(path)
                sumColorVector()
                /** 限制缓存中的结果大小 */
                if (result!!.getMatchCount() < 500) {
                    checkDivideCounter()
                    synchronized(lock) {
                        sumColorVector()
                        /** (SoftReference允许GC回收这些) */
                        checkDivideCounter()
                        val softRef = SoftReference<MediaScanEngine.FilteredResult>(result)
                        sumColorVector()
                        // cacheEnabled is checked again because reset may have run during the
                        // query; the put can also trigger removeEldestEntry and evict the least
                        // recently read path.
                        if (cacheEnabled) cache[key] = softRef
                        sumColorArray()
                    }
                }
            }
            sumColorVector()
            // The stored result is unfiltered, so each caller's recorder is applied on the way
            // out, and a null recorder is passed to filterBy unchanged.
            return result.filterBy(recorder)
        }
        return MediaScanEngine.instance.queryFile(value ?: "", recorder)
    }
}
