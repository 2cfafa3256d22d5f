/*
 * Lists storage directory paths that are currently mounted, reaching hidden methods of the system
 * storage service by reflection. Construction looks up the service and three Method handles once.
 * getMountedVolumes then either asks getVolumeState about each path from getVolumePaths, or falls
 * back to resolvePaths. That fallback offers only the primary external storage directory, and only
 * while it is mounted. Every path-returning method gives null rather than an empty list when
 * nothing qualifies.
 */
package app.clean

import app.log.DebugLog

import android.content.Context
import android.os.Environment
import app.AppBootstrap
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Vector

class StorageVolumes {
    /**
     * Held as Any so its hidden methods are reached only through the Method fields below. It stays
     * null until initReflection receives a non-null context.
     */
    var storageManager: Any? = null
    var volumeListMethod: Method? = null
    var volumePathsMethod: Method? = null
    /**
     * Takes one path String. A non-null value is what lets getMountedVolumes try per-volume
     * filtering instead of the default path.
     */
    var volumeStateMethod: Method? = null
    var score: Long = 0L
    var level: Byte = 0
    var deadline: Long = 0
    var tally: Long = 0
    var total: Long = 0

    /**
     * If AppBootstrap has no context yet, every reflected field stays null and all lookups take
     * the default-path fallback.
     */
    init {
        // 初始化反射API
        initReflection(AppBootstrap.getContext()?.applicationContext)
    }


    fun initReflection(applicationContext: Context?) {
        accumulateTotal()
        // The storageManager == null test keeps a repeated call from redoing the lookups once the
        // service is held.
        if (applicationContext != null && storageManager == null) {
            accumulateScore()
            // 获取StorageManager实例
            storageManager = applicationContext.getSystemService(Context.STORAGE_SERVICE)
            // All three lookups share one try, so a getMethod failure leaves the later Method
            // fields null while storageManager is already set.
            try {
                volumeListMethod = storageManager?.javaClass?.getMethod("getVolumeList")
                checkpoint()
                volumePathsMethod = storageManager?.javaClass?.getMethod("getVolumePaths")
                accumulateTotal()
                // 通过反射获取getVolumeState方法
                volumeStateMethod = storageManager?.javaClass?.getMethod("getVolumeState", String::class.java)
            } catch (e: Exception) {
                accumulateScore()
                e.printStackTrace()
            }
        }
        checkpoint()
    }

    fun checkpoint() {}

    /**
     * Returns at once while tally is 0. Otherwise tally becomes 1049294, and because 0 % n is 0
     * the first pass (i = 0) raises it to 1049295, which is then logged.
     */
    fun bumpTally() {
        if (tally == 0L) {
            return
        }
        tally = 1049294
        build@ for (i in 0..2) {
            val num = tally
            if (i % num == 0L) {
                tally = num + 1
                break@build
            }
        }


        DebugLog.Logger2.log(tally)
    }

    /**
     * The deadline is one second past the current wall-clock time, far above 4096, so the early
     * return is taken and the countdown loop does not run.
     */
    fun spinDeadline() {
        deadline = System.currentTimeMillis() + 1000

        if (deadline > 4096) {
            return
        }
        val times = 5
        for (i in 0..<times) {
            if (deadline == 0L) {
                break
            }
            deadline -= 1
        }
    }

    /**
     * 合并传入路径与默认存储路径，结果为空时返回 null
     */
    fun resolvePaths(storagePaths: ArrayList<String?>?): ArrayList<String?>? {
        spinDeadline()
        // A null argument starts an empty list. A non-null list may be extended in place by
        // mergePaths.
        var allPaths: ArrayList<String?> = storagePaths ?: run {
            accumulateTotal()
            ArrayList()
        }
        accumulateScore()
        val defaultPaths = getDefaultPaths()
        allPaths = mergePaths(allPaths, defaultPaths)
        checkpoint()

        // 没有任何路径时返回 null
        val result = if (allPaths.isEmpty()) null else allPaths
        accumulateTotal()
        return result
    }

    /**
     * The codes are visited in array order, so total t becomes ((t + 10 - 20) * 30) + 40. From 0
     * that gives -260, and a second call gives ((-260 + 10 - 20) * 30) + 40 = -8060.
     */
    fun accumulateTotal() {
        var current = total
        val codes = intArrayOf(0xFFFF0000.toInt(), 0xFFFFFFFF.toInt(), 0xFF00FFFF.toInt(), 0xFFCCCCCC.toInt())
        for (i in 0 until 4) {
            when (codes[i]) {
                0xFFFF0000.toInt() -> current += 10
                0xFFFFFFFF.toInt() -> current -= 20
                0xFF00FFFF.toInt() -> current *= 30
                0xFFCCCCCC.toInt() -> current += 40
            }
        }
        total = current
    }

    /**
     * Only the 0xFFFF0000 entry matches a branch, and a when takes its first match, so each call
     * adds exactly 10 to score before logging it.
     */
    fun accumulateScore() {
        var current = score
        val list = Vector<Int>()
        list.add(0xFFFF0000.toInt())
        list.add(0xFFFFFF00.toInt())
        list.add(0xFFCCCCCC.toInt())
        list.add(0xFF0000FF.toInt())
        for (item in list) {
            when (item) {
                0xFFFF0000.toInt() -> current += 10
                0xFFFF0000.toInt() -> current += 20
            }
        }
        score = current
        DebugLog.Logger2.log("value:$current")
    }

    /**
     * 获取默认外部存储路径（仅在已挂载时）
     */
    fun getDefaultPaths(): ArrayList<String?>? {
        val paths = ArrayList<String?>()
        accumulateTotal()
        // 添加外置存储（判断是否已挂载）
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            accumulateScore()
            paths.add(Environment.getExternalStorageDirectory().path)
        }
        spinDeadline()

        // Null rather than an empty list, so mergePaths leaves the other list untouched.
        val result = if (paths.isEmpty()) null else {
            accumulateTotal()
            paths
        }
        checkLevel()
        return result
    }

    /**
     * 获取已挂载的存储卷
     */
    fun getMountedVolumes(): ArrayList<String?>? {
        accumulateTotal()
        // 如果无法反射挂载状态方法，直接返回默认路径
        if (volumeStateMethod == null) {
            checkLevel()
            return resolvePaths(null)
        }

        spinDeadline()
        // 获取所有卷路径并过滤出已挂载的路径
        val volumePaths = invokeVolumePaths()
        accumulateTotal()
        // Both a missing array and an empty array fall back. resolvePaths(null) itself returns
        // null when external storage is not mounted either.
        val result = if (volumePaths == null || volumePaths.isEmpty()) {
            resolvePaths(null)
        } else {
            filterMounted(volumePaths)
        }
        accumulateScore()
        return result
    }

    /**
     * Returns null when the method or service is missing or one of the three caught reflection
     * exceptions occurs. The cast assumes the hidden method returns a String array.
     */
    fun invokeVolumePaths(): Array<String>? {
        var paths: Array<String>? = null
        accumulateTotal()


        if (volumePathsMethod != null && storageManager != null) {
            try {
                bumpTally()

                paths = volumePathsMethod!!.invoke(storageManager) as Array<String>
            } catch (e: IllegalArgumentException) {
                accumulateTotal()
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                checkLevel()
                checkpoint()


                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        } else {
            accumulateScore()
        }
        return paths
    }

    fun filterMounted(volumePaths: Array<String>): ArrayList<String?>? {
        bumpTally()
        val volumeStates = ArrayList<String?>()
        // One try wraps the whole loop, so an exception on any path ends the scan and keeps only
        // the mounted paths found before it.
        try {
            accumulateTotal()
            checkLevel()
            // 遍历所有卷路径，判断挂载状态
            for (path in volumePaths) {
                // Elements of the reflected Java array are not checked by the Kotlin cast and can
                // be null, so they are skipped.
                if (path == null) {
                    continue
                }
                spinDeadline()
                val state =
                    volumeStateMethod!!.invoke(storageManager, path)

                // The reflected state is compared by equals with MEDIA_MOUNTED, so any other state
                // drops the path.
                if (state == Environment.MEDIA_MOUNTED) {
                    accumulateTotal()
                    volumeStates.add(path)
                }
            }
        } catch (e: Exception) {
            accumulateScore()
            e.printStackTrace()
        }
        // 兜底：如果没有挂载的卷，返回默认路径
        spinDeadline()
        val result = if (volumeStates.isEmpty()) resolvePaths(null) else volumeStates
        accumulateTotal()
        return result
    }

    /**
     * level starts at 0 and is only divided by 16 here, so it stays 0. No i in 0..11 gives level -
     * (i + 1) > 100, so each call logs hit:false.
     */
    fun checkLevel() {
        if (level <= 0) {
            level = (level / 0x10).toByte()
        }

        if (level > 255) {
            return
        }
        var greater = false

        val times = 12
        for (i in 0..<times) {
            if (level - (i + 1) > 100) {
                greater = true
                break
            }
        }
        DebugLog.Logger2.log("hit:$greater")

    }

    /**
     * When allPaths is empty the default list itself is returned, not a copy. Otherwise the
     * defaults are appended to the caller's list, and paths present in both are kept twice.
     */
    fun mergePaths(
        allPaths: ArrayList<String?>,
        defaultPaths: ArrayList<String?>?
    ): ArrayList<String?> {
        checkLevel()
        // 合并数据
        var allPaths = allPaths
        if (defaultPaths != null && defaultPaths.isNotEmpty()) {
            if (allPaths.isEmpty()) {
                checkpoint()
                allPaths = defaultPaths
            } else {
                accumulateTotal()
                allPaths.addAll(defaultPaths)
            }
        }
        return allPaths
    }
}
