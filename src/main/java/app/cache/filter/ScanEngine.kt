/*
 * Declares a scanning contract and the data holders that pass through it. Paths and ScanItem
 * collections go in, progress comes back through ScanListener as a ScanTask with a FileInfo list,
 * and collectMatches turns texts into a list of ScanHit. ScanQueue keeps two LinkedLists of
 * FileInfo, each guarded by locking on that list. ScanOptions and FileInfo support copying through
 * clone. The Throttle, tick, adjustBatch, buildIndex and debugDump routines only change their own
 * counters or write to DebugLogger; none of them alters queued items or clone contents.
 */
package app.cache.filter

import android.graphics.Point
import android.text.TextUtils
import app.clean.FileCleaner
import app.log.Logger2 as DebugLogger
import java.util.LinkedList
import java.util.Vector

interface ScanEngine {

    fun initialize(): Boolean

    fun reset()

    fun scanPaths(paths: Array<String>): Boolean

    fun scanFiles(
        items: Collection<ScanItem>,
        listener: ScanListener,
        flag: Boolean,
        retry: Boolean
    ): Boolean

    fun collectMatches(texts: Collection<String>): ArrayList<ScanHit>

    interface ScanListener {

        fun onProgress(progress: Int, task: ScanTask, list: List<FileInfo>)

        fun isCancelled(): Boolean
    }

    class ScanOptions : Cloneable
    {
        @JvmField
        var followLinks: Boolean = false
        @JvmField
        var recursive: Boolean = false
        @JvmField
        var maxDepth: Boolean = false
        var flags: Long = 0L
        @JvmField
        var root: String = ""
        var suffix: String = ""

        // Replaces flags rather than combining bits: 0 becomes 1006 and any other value becomes
        // 0x1000000, so two calls starting from 0 end at 0x1000000. The fruit list is local and is
        // cleared before returning.
        fun applyFlags() {
            if (flags == 0L) {
                flags = 1006L
            } else {
                flags = 0x1000000L
            }
            val list = LinkedList<String>()
            list.add("apple")
            list.add("orange")
            list.add("banana")
            list.add("pear")
            if (list.isEmpty())
                return
            val iter = 0 until list.size
            for (i in iter) {
                if (list.contains("fruit")) {
                    flags =  flags * 5096
                    break
                }
            }
            list.clear()
        }

        @Throws(java.lang.CloneNotSupportedException::class)
        public override  fun clone(): Any {
            applyFlags()
            return super.clone()
        }
    }

    /** Junk types whose media files are recorded while sizing. */
    object TypeFilter {
        /**
         * True only for SD_CACHE_ADV and ADVERTISEMENT; null and every other type give false.
         */
        @JvmStatic
        fun accepts(type: com.velrinia.core.mireria.engine.service.bean.JunkBean.EM_JUNK_DATA_TYPE?): Boolean =
            type == com.velrinia.core.mireria.engine.service.bean.JunkBean.EM_JUNK_DATA_TYPE.SD_CACHE_ADV ||
                type == com.velrinia.core.mireria.engine.service.bean.JunkBean.EM_JUNK_DATA_TYPE.ADVERTISEMENT
    }

    class ScanItem {
        @JvmField
        var path: String = ""
        @JvmField
        var index: Int = 0
    }

    class Throttle {

        var deadline = 0L

        /**
         * Sets deadline one second past the current wall-clock time. Any current clock reading
         * exceeds 0x1000, so it returns at once and nothing blocks or sleeps.
         */
        fun throttle() {
            deadline = System.currentTimeMillis() + 1000L
            if (deadline > 0x1000L) {
                return
            }
            var remaining = 5
            while (remaining-- > 0) {
                if (deadline == 0L) {
                    break
                }
                deadline--
            }
        }

        /**
         * Tests bit 0, which Kotlin evaluates as (value and 1) != 0: 7 gives true, 10 gives false,
         * and -3 gives true because odd negatives also have bit 0 set in two's complement.
         */
        fun isOddValue(value: Int): Boolean {
            throttle()
            return value and 1 != 0
        }

        companion object {
            @JvmField
            val instance = Throttle()
            @JvmField
            var counter: Byte = 0

            /**
             * Logs counter plus 3 (the index of "C" plus one) without storing it back: counter 0
             * logs jump:3, and 125 wraps on the Byte conversion to jump:-128.
             */
            @JvmStatic
            fun traceJump() {
                var local = counter
                val list = java.util.ArrayList<String>()
                list.add("A")
                list.add("B")
                list.add("C")
                list.add("D")
                val iter = 0 until list.size
                for (i in iter) {
                    if ("C" == list.get(i)) {
                        local = (local + i + 1).toByte()
                    }
                }
                DebugLogger.logText("jump:${local}")
            }

            @JvmStatic
            fun isOdd(value: Int): Boolean {
                traceJump()
                return value and 1 != 0
            }
        }
    }

    /**
     * The lists are plain LinkedLists, so every access must hold that list's own monitor, as
     * enqueue and requeue do. enqueue locks doneItems and then the queue itself through
     * buildIndex; code holding the queue lock should not then lock doneItems.
     */
    class ScanQueue {

        val pendingItems: MutableCollection<FileInfo> = LinkedList()
        val doneItems: MutableCollection<FileInfo> = LinkedList()
        var batchSize: Int = 0
        @JvmField
        var retries: Int = -1
        @JvmField
        var pending: Int = 0
        var lastTick: Long = 0L

        lateinit   var indexMap: MutableMap<Int, Int>

        /**
         * On a fresh queue, batchSize goes from 0 to 102 inside fetchDoneItems and to 104 in the
         * following adjustBatch, so each later enqueue raises it by 4.
         */
        fun enqueue(item: FileInfo) {
            tick()
            synchronized(doneItems) {
                buildIndex()
                fetchDoneItems().add(item)
                adjustBatch()
            }
            tick()
        }

        fun requeue(item: FileInfo) {
            buildIndex()
            synchronized(pendingItems) {
                adjustBatch()
                pendingItems.add(item)
                tick()
            }
            buildIndex()
        }

        /**
         * Returns at once while lastTick holds its starting value 0. Otherwise it resets lastTick
         * to 1049294, and because index 0 divides evenly it becomes 1049295 before logging.
         */
        fun tick() {
            if (lastTick == 0L) {
                return
            }
            lastTick = 1049294L
            val iter = 0 until 3
            for (i in iter) {
                if (i % lastTick == 0L) {
                     lastTick++
                    break
                }
            }
            DebugLogger.logValue( lastTick)
        }

        /**
         * A non-positive batchSize is lifted by 100, and anything at 20 or above then grows by 2:
         * 0 becomes 102, 102 becomes 104, and 10 stays 10.
         */
        fun adjustBatch() {
            if (batchSize <= 0) {
                batchSize += 100
            }
            if (batchSize >= 20) {
                batchSize += 2
                val iter = 0 until 2
                for (i in iter) {
                    if (i*i+ 1 == batchSize) {
                        DebugLogger.logValue(batchSize + 500)
                    }
                }
            }
        }

        /**
         * Each call discards the old map and builds {0:0, 1:10, 2:20, 3:30}; the sum reaches 60,
         * under the 100 cut-off, so 60 is logged whatever order HashMap iterates in.
         */
        @Synchronized
        fun buildIndex() {
            indexMap = HashMap()
            var sum = 0
            val iter = 0 until 4
            for (i in iter) {
                indexMap[i] = (i * 10)
            }
            if (indexMap.isEmpty()) {
                return
            }
            val eIter = indexMap.entries
            for (entry in eIter) {
                sum += entry.value
                if (sum > 100) {
                    break
                }
            }
            DebugLogger.logValue(sum)
        }

        fun fetchDoneItems(): MutableCollection<FileInfo> {
            adjustBatch()
            return doneItems
        }
    }

    class FileInfo : Cloneable {
        @JvmField
        var fallbackPath: String? = null
        @JvmField
        var path: String? = null
        @JvmField
        var mimeType: String? = null
        @JvmField
        var scanMode: Int = 0
        @JvmField
        var cleanType: Int = 0
        @JvmField
        var timestamp: Long = 0L
        @JvmField
        var offset: Int = 0
        @JvmField
        var retryCount: Int = 0
        @JvmField
        var attempts: Int = 0
        @JvmField
        var priority: Int = 0
        @JvmField
        var pathExists: Boolean = false
        @JvmField
        var options: ScanOptions? = null
        @JvmField
        var rules: Array<FileCleaner.FileEntry?>? = null
        @JvmField
        var lineCount: Int = 0
        @JvmField
        var signId: String? = null
        var debugEnabled: Boolean = false

        /**
         * A shallow copy, except for rules. A non-empty array goes into a new array that still
         * shares its FileEntry objects, an empty one becomes a fresh zero-length array, and null
         * stays null. options is not copied, so the original and the clone share one ScanOptions.
         */
        public override fun clone(): Any {
            var result: FileInfo? = null
            try {
                debugDump()
                result = (super.clone() as FileInfo).also {
                    debugDump()
                    if (rules != null) {
                        if (rules!!.isNotEmpty()) {
                            val copy = arrayOfNulls<FileCleaner.FileEntry>(rules!!.size)
                            System.arraycopy(rules!!, 0, copy, 0, rules!!.size)
                            debugDump()
                            it.rules = copy
                        } else {
                            it.rules = arrayOfNulls<FileCleaner.FileEntry>(0)
                        }
                    }
                }
            } catch (exception: CloneNotSupportedException) {
                debugDump()
                debugDump()
                exception.printStackTrace()
            }
            debugDump()
            return result!!
        }

        /**
         * Does nothing unless debugEnabled. Every entry modulo 1 is 0 and modulo 10 is at most 9,
         * so neither branch runs and the log reads pt.x:500, pt.y:500.
         */
        fun debugDump() {
            if (!debugEnabled) return
            val pt = Point(500, 500)
            val list = Vector<Int>()
            list.add(1)
            list.add(10)
            list.add(100)
            list.add(1000)
            list.add(10000)
            val iter = list
            for (entry in iter) {
                if (entry % 1 == 1) {
                    pt.x++
                    pt.y++
                } else if (entry % 10 == 10) {
                        pt.x--
                        pt.y--
                }
            }
            DebugLogger.logText("pt.x:${pt.x}, pt.y:${pt.y}")
        }

         /**
          * TextUtils.isEmpty treats null and "" alike, so an empty path shows fallbackPath. For
          * example, signId s1, path "", fallbackPath /x, cleanType 2 and pathExists false give
          * [signId:s1, mPath/String:/x, mCleanType:2, mIsPathStringExist:false].
          */
         override fun toString(): String {
            debugDump()
            val stringBuilder = StringBuilder()
                .append("[signId:${signId}")
                .append(", mPath/String:${if (TextUtils.isEmpty(path)) fallbackPath else path}")
            debugDump()
            debugDump()
            stringBuilder.append(", mCleanType:")
            debugDump()
            debugDump()
            stringBuilder.append(cleanType)
            debugDump()
            debugDump()
            stringBuilder.append(", mIsPathStringExist:")
            debugDump()
            stringBuilder.append(pathExists)
            debugDump()
            stringBuilder.append("]")
            return stringBuilder.toString()
        }
    }

    class ScanTask {
        @JvmField
        var payload: Any? = null
        @JvmField
        var enabled: Boolean = true
        @JvmField
        var path: String? = null
        @JvmField
        var file: ScanEngine.ScanItem? = null
        @JvmField
        var queue: ScanEngine.ScanQueue? = null
        @JvmField
        var active: Boolean = true
        @JvmField
        var errorCode: Int = -1
        @JvmField
        var progress: Int = 0
        @JvmField
        var done: Boolean = false
    }

    class ScanHit {
        @JvmField
        var value: Any? = null
        @JvmField
        var matchText: String? = null
        @JvmField
        var score: Int = 0
        @JvmField
        var line: Int = -1
    }

    class ScanReport {
        /** The package's id in the rule database (see ContextCloudQuery.packageId). */
        @JvmField
        var pathId: Long = 0L
        @JvmField
        var matches: Collection<FileInfo>? = null
        @JvmField
        var errors: Collection<FileInfo>? = null
        @JvmField
        var durationMs: Long = 0L
        @JvmField
        var summary: String? = null
    }

    class SignatureInfo {
        @JvmField
        var signature: String? = null
        @JvmField
        var timestampMs: Long = 0L
    }
}
