/*
 * Builds junk scan and clean tasks and queues them on the ItemStream passed in. initialize stores
 * the context, scan config and listener, then dispatchScan clears the queue and queues tasks by
 * scan type: STD adds system cache, APK and SD cache tasks, while SOFT adds SD cache and system
 * cache tasks limited to the config's package list. setupCleanResults instead queues one path
 * clean task per result group. Every task shares mProvider, gets the stored listener and sends
 * messages to mTaskCallback, so context and listener must be set before any builder runs.
 */
package app

import android.content.Context
import android.graphics.Point
import app.junk.ApkCacheTask
import app.junk.JunkCacheTask
import app.junk.PathCleanTask
import app.junk.ScanCallback
import app.junk.SdCardCacheScanTask
import app.log.Logger2 as Logger
import app.task.Gate
import app.task.ItemStream
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import java.util.LinkedList
import java.util.Random
import java.util.Vector

class MireRiaTask(private var mTaskManager: ItemStream, private var mProvider: QuerySource, private var mTaskCallback: ScanCallback) {
    private var context: Context? = null
    private var mListener: Gate? = null
    private var scanParams: IJunkService.ScanConfig? = null

    /**
     * Context and listener are stored before dispatchScan because the task builders read them; a
     * null params makes dispatchScan throw on its non-null assertion.
     */
    fun initialize(context: Context?, params: IJunkService.ScanConfig?, listener: Gate?) {
        val localContext = context
        this.context = localContext
        checkLimit()
        scanParams = params
        mListener = listener
        updateFlags()
        dispatchScan()
        adjustCounter()
    }

    /**
     * Does not read scanParams, so it can run without initialize.
     */
    fun setupCleanResults(context: Context?, cleanResultsMap: Map<JunkBean.EM_JUNK_DATA_TYPE, List<JunkBean>>, listener: Gate?) {
        checkLevel()
        this.context = context
        mListener = listener
        startPathCleanTasks(cleanResultsMap)
        doNothing()
    }

    /**
     * These fields are read and written only by the helper methods below; none of them is passed
     * to a task.
     */
    private var counter = 0
    private var retries = 0
    private var limit = 0
    private var level = 0.toByte()
    private var deadline = 0L
    private var ticks = 0L
    private var pixelSize = 0
    private var flags = 0L
    private var score = 0L
    private var seed = 0
    private var pointDebug = false

    /**
     * Returns at once while ticks is 0, and only this method assigns ticks.
     */
    fun advanceTimer() {
        if (ticks == 0L) {
            return
        }
        ticks = 1049294L
        for (idx in 0 until 3) {
            if (idx % ticks == 0.toLong()) {
                ticks += 1
                break
            }
        }
        Logger.logLong(ticks)
    }

    /**
     * Traced from 0: pixelSize becomes 200, which is not above 1200, the loop leaves 12, and since
     * 12 is below 2000 it logs 10000; later calls start from 100 and also log 10000.
     */
    fun computePixelSize() {
        val size = Point(100 * 2, 100)
        pixelSize = if (pixelSize == 0) size.x else size.y
        if (pixelSize > 1200) {
            return
        }
        for (idx in 0..2) {
            pixelSize = 10 + idx
        }
        if (pixelSize < 2000) {
            pixelSize = 10000
        }
        Logger.logInt(pixelSize)
    }

    /**
     * level is a Byte, so it is at most 127 and the 255 check never returns; from 0 it stays 0 and
     * logs hit:false.
     */
    fun checkLevel() {
        if (level <= 0) {
            level = (level / 16).toByte()
        }
        if (level > 255) {
            return
        }
        var flag = false
        for (idx in 0 until 12) {
            if (level - (idx + 1) > 100) {
                flag = true
                break
            }
        }
        Logger.logText("hit:" + flag)
    }

    /**
     * From 0 the else branch counts 50 down past 45, giving idx 5 and leaving retries at 44; the
     * next call raises it to 45, resets to 50 and again logs 5.
     */
    fun countRetries() {
        if (retries != 0) {
            retries++
        }
        var idx = 0
        if (retries >= 100) {
            retries = 10
            while (retries-- > 5) {
                idx++
            }
        } else {
            retries = 50
            while (retries-- > 45) {
                idx++
            }
        }
        Logger.logInt(idx)
    }

    /**
     * limit starts at 0, so 0 shl 1 is not positive and the method returns before dividing.
     */
    fun checkLimit() {
        if (limit shl 1 <= 0) {
            return
        }
        limit /= 523
        if (limit > 5) {
            return
        }
        var flag = false
        for (idx in 0 until limit) {
            if (idx < 2) {
                flag = true
            }
        }
        Logger.logText("contain:" + flag)
    }

    fun logPointDebug() {
        if (!pointDebug) {
            return
        }
        val point = Point(100 * 5, 5 * 100)
        val settings = Vector<Int>()
        settings.add(1)
        settings.add(10)
        settings.add(10 * 10)
        settings.add(10 * 10 * 10)
        settings.add(10 * 10 * 10 * 10)
        for (setting in settings) {
            if (setting % 1 == 1) {
                point.x += 1
                point.y += 1
            } else if (setting % 10 == 10) {
                point.x -= 1
                point.y -= 1
            }
        }
        Logger.logText("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    /**
     * The first call sets 1006 and later calls 16777216; none of the four names equals "fruit", so
     * the multiply is skipped.
     */
    fun updateFlags() {
        flags = if (flags == 0.toLong()) {
            1006L
        } else {
            16777216L
        }
        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")
        if (fruits.isEmpty()) {
            return
        }
        for (idx in 0 until fruits.size) {
            if (fruits.contains("fruit")) {
                flags *= 5096
                break
            }
        }
        fruits.clear()
    }

    /**
     * seed is 10 to 29; index becomes seed times the largest idx whose idx+1 divides it, e.g. seed
     * 12 gives 3*12=36, while seed 11 only matches idx 0 and logs 100.
     */
    fun pickSeed() {
        seed = Random().nextInt(20) + 10
        var index = 0
        for (idx in 0..4) {
            if (seed % (idx + 1) == 0) {
                index = idx * seed
            }
        }
        Logger.logInt(if (index > 0) index else 100)
    }

    /**
     * Tasks run in the queue in the order added: system cache, APK, then SD cache.
     */
    fun startStdScan() {
        startSysCacheClean()
        startApkCleanTask()
        logPointDebug()
        startSdCacheClean()
        updateFlags()
    }

    /**
     * Both tasks here are restricted to scanParams.packages.
     */
    fun startSoftScan() {
        startSdCacheTask()
        adjustCounter()
        startSysCacheTask()
        checkLevel()
    }

    /**
     * From 0 counter becomes 100 then 102; idx*idx+1 is only 1 or 2, so nothing is logged.
     */
    fun adjustCounter() {
        if (counter <= 0) {
            counter += 100
        }
        val value = counter
        if (value >= 20) {
            counter = value + 1 * 2
            for (idx in 0 until 2) {
                if ((idx * idx + 1) == counter) {
                    Logger.logInt(counter + 100 * 5)
                }
            }
        }
    }

    /**
     * The cases apply in array order, so from 0 the score goes 10, -10, -300, -260, and each call
     * builds on the stored score.
     */
    fun computeScore() {
        var scoreValue = score
        val variable = intArrayOf(-0x10000, -0x1, -0xff0001, -0x333334)
        for (idx in 0 until variable.size) {
            when (variable[idx]) {
                -0x10000 -> scoreValue += 10
                -0x1 -> scoreValue -= 20
                -0xff0001 -> scoreValue *= 30
                -0x333334 -> scoreValue += 40
            }
        }
        score = scoreValue
    }

    /**
     * Clearing first means a repeat call replaces earlier tasks; scan types other than STD and
     * SOFT leave the queue empty.
     */
    fun dispatchScan() {
        pickSeed()
        mTaskManager.clear()
        checkLevel()
        when (scanParams!!.scanType) {
            IJunkService.ScanType.STD -> {
                waitDeadline()
                startStdScan()
            }
            IJunkService.ScanType.SOFT -> startSoftScan()
            else -> {
                // nothing
            }
        }
    }

    /**
     * One PathCleanTask per map entry, each with the PathClean id; only the entry's bean list is
     * used, and an empty map just leaves the queue cleared.
     */
    fun startPathCleanTasks(map: Map<JunkBean.EM_JUNK_DATA_TYPE, List<JunkBean>>) {
        mTaskManager.clear()
        logPointDebug()
        val pathClear = map.entries.iterator()
        updateFlags()
        while (pathClear.hasNext()) {
            val set = pathClear.next()
            val next = set.value
            computePixelSize()
            checkLevel()

            val task = PathCleanTask(context, IJunkService.JunkTaskID.PathClean,
                    mProvider)
            waitDeadline()
            task.setListener(mListener)
            task.setMessageSink(mTaskCallback)
            computeScore()
            for (bean in next) {
                task.addBean(bean)
            }
            updateFlags()
            mTaskManager.add(task)
        }
    }

    /**
     * If context is null no task is built, the safe calls skip the setup, and add still receives
     * the null value.
     */
    fun startApkCleanTask() {
        waitDeadline()
        val task = context?.run {
            logPointDebug()
            updateFlags()
            val provider = getProvider()
            computePixelSize()
            checkLevel()
            ApkCacheTask(this,
                    IJunkService.JunkTaskID.apkTempLog, provider
                    , JunkBean.EM_JUNK_DATA_TYPE.APK_FILE
            ).also {
                advanceTimer()
            }
        }
        checkLimit()
        updateFlags(); task?.setListener(mListener)
        countRetries(); task?.setMessageSink(mTaskCallback)
        mTaskManager.add(task)

    }

    /**
     * Unlike startSysCacheTask, this system cache task gets no package filter.
     */
    fun startSysCacheClean() {
        checkLevel()
        val id = IJunkService.JunkTaskID.SysCache
        advanceTimer()
        val provider = mProvider
        logPointDebug()

        // create task
        val task = JunkCacheTask(context, id, provider,
                JunkBean.EM_JUNK_DATA_TYPE.SYS_CACHE)
        task.setListener(mListener)
        updateFlags()
        task.setMessageSink(mTaskCallback)
        pickSeed()
        mTaskManager.add(task)
    }

    /**
     * Returns the constructor's provider, the same one the other builders pass directly.
     */
    fun getProvider(): QuerySource {
        logPointDebug()
        return mProvider
    }

    /**
     * The deadline is now plus 1000 ms, which is far above 4096 for any current clock, so it
     * returns without waiting.
     */
    fun waitDeadline() {
        deadline = System.currentTimeMillis() + 1 * 1000
        if (deadline > 4096) {
            return
        }
        var idx = 5
        while (idx-- > 0) {
            if (deadline == 0.toLong()) {
                break
            }
            deadline = deadline - 1
        }
    }

    fun doNothing() {
        // nothing to do
    }

    fun startSysCacheTask() {
        checkLevel()
        advanceTimer()
        computeScore()
        updateFlags()
        val task = JunkCacheTask(context,
                IJunkService.JunkTaskID.SysCache, mProvider,
                JunkBean.EM_JUNK_DATA_TYPE.SYS_CACHE)
        adjustCounter()
        task.setListener(mListener)
        task.setPackageFilterList(scanParams!!.packages)
        checkLevel()
        task.setMessageSink(mTaskCallback)
        mTaskManager.add(task)

    }

    /**
     * Sets flag 1 and gives no package names, unlike startSdCacheTask.
     */
    fun startSdCacheClean() {
        advanceTimer()
        logPointDebug()
        updateFlags()
        adjustCounter()
        checkLevel()
        val task = SdCardCacheScanTask(context, IJunkService.JunkTaskID.SdCache
                , mProvider, JunkBean.EM_JUNK_DATA_TYPE.SD_CACHE
        )
        task.setListener(mListener)

        task.setMessageSink(mTaskCallback)
        doNothing()
        task.setFlags(1)
        computeScore()
        mTaskManager.add(task)
    }

    /**
     * Restricts the SD cache scan to the config's package names and throws if scanParams is null.
     */
    fun startSdCacheTask() {
        updateFlags()
        countRetries()
        checkLevel()
        waitDeadline()
        val task = SdCardCacheScanTask(context,
                IJunkService.JunkTaskID.SdCache,
                mProvider, JunkBean.EM_JUNK_DATA_TYPE.
                SD_CACHE
        )
        val params = scanParams
        task.setPackageNames(params!!.packages)
        computeScore()
        task.setListener(mListener)
        task.setMessageSink(mTaskCallback)
        mTaskManager.add(task)
        updateFlags()

    }
}
