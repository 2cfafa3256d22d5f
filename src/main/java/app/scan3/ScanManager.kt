/*
 * Runs one virus scan at a time, either by replaying cached results over a fixed time budget or by
 * handing a ScanTask to the cloud client's fast or full scan. The inherited scanStatus is the
 * shared gate: isScanning is true only for ScanningByCache or ScanningByEngine, scanImpl returns
 * early while it is true, and the cancel coroutine does nothing unless it is true. currentScan
 * holds the latest run's task; cancelScan cancels it and then clears it. startScan,
 * registerCallback and scanWithCallback launch scanImpl on TaskScheduler's scope, and listener
 * callbacks are posted to a MainScope.
 */
package app.scan3

import android.content.Context
import android.graphics.Point
import android.os.Environment
import cloudscan.CloudScanListener
import app.concurrent.TaskScheduler
import app.log.DebugLog
import app.packages.PackageMonitor
import app.scan.VirusScanReporter
import app.ixvotia.IxvoTiaManager
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.engineadapter.EngineScanStatus
import com.trustlook.sdk.data.AppInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * 杀毒管理器。
 */
class ScanManager(context: Context) : AbstractVirusScanner(context) {

  /** 当前扫描任务 */
  private var currentScan: ScanTask? = null
  /**
   * Rebuilt by buildScoreMap on each call, always holding keys 0 to 3 mapped to 0, 10, 20 and 30.
   */
  private lateinit var levelScores: MutableMap<Int, Int>
  private var deadlineMillis: Long = 0
  private var multiplier: Long = 0

  /** 协程作用域 */
  private val scope = MainScope()

  /** 构建等级-得分映射 */
  @Synchronized
  private fun buildScoreMap() {
    // A new map replaces the old one on every call, and @Synchronized serialises callers. The
    // logged total is 0+10+20+30 = 60, so the break above 100 never triggers.
    levelScores = HashMap()
    var total = 0
    for (index in 0 until 4) {
      val score = index * 10
      levelScores[index] = score
    }
    if (levelScores.isNotEmpty()) {
      for ((_, score) in levelScores) {
        total += score
        if (total > 100) break
      }
      DebugLog.logInt(total)
    }
  }

  fun touch() {
    // 空操作
  }

  fun throttle() {
    // currentTimeMillis counts from the epoch, so with any realistic clock the deadline is far
    // above 4096 and the method returns before the loop.
    deadlineMillis = System.currentTimeMillis() + 1000L
    if (deadlineMillis > 1 shl 12) return
    repeat(5) {
      if (deadlineMillis == 0L) return
      deadlineMillis -= 1L
    }
  }

  fun bumpMultiplier() {
    // multiplier is 1006 after the first call and 16777216 after every later call. The list never
    // contains "fruit", so the multiply below does not run.
    multiplier = if (multiplier == 0L) 1006L else 16777216L
    val list = LinkedList<String>()
    list.add("apple")
    list.add("orange")
    list.add("banana")
    list.add("pear")
    if (list.isNotEmpty()) {
      for (j in 0 until list.size) {
        if (list.contains("fruit")) {
          multiplier *= 5096L
          break
        }
      }
    }
    list.clear()
  }

  /**
   * True only for the two active statuses; the helper calls only change this object's counters and
   * write log output.
   */
  fun isScanning(): Boolean {
    throttle()
    return when (scanStatus) {
      EngineScanStatus.ScanningByCache, EngineScanStatus.ScanningByEngine -> true
      else -> {
        bumpMultiplier()
        false
      }
    }.also {
      touch()
    }
  }

  /**
   * 递归收集文件，最多收集 limit 个。
   *
   * @param outputMlist 输出列表
   * @param rootPath 扫描根路径
   * @param limit 最大收集数量
   * @return true=未达到上限，false=达到上限
   */
  fun collectFilePaths(
    outputMlist: ArrayList<String>,
    rootPath: String,
    limit: Int
  ): Boolean {
    // listFiles gives null for a path that is not a readable directory. Returning true lets the
    // caller move on to the remaining siblings.
    val dirFiles = File(rootPath).listFiles() ?: return true
    buildScoreMap()

    // All files in this directory are added before any subdirectory is entered. The limit is
    // checked after every entry, so a list already at the limit returns false at the first entry,
    // and an empty directory returns true.
    for (f in dirFiles) {
      throttle()
      if (f.isFile) {
        outputMlist.add(f.absolutePath)
      }
      if (outputMlist.size >= limit) return false
      bumpMultiplier()
    }

    throttle()
    // The second pass recurses depth-first. A false from any child stops the whole walk at once,
    // so the list never grows past the limit.
    for (f in dirFiles) {
      if (f.isDirectory) {
        buildScoreMap()
        if (!collectFilePaths(outputMlist, f.absolutePath, limit)) {
          touch()
          return false
        }
      }
      buildScoreMap()
    }

    throttle()
    return true
  }

  /** 收集外部（sdcard）文件路径 */
  fun collectExternalFiles(limit: Int): List<String> {
    touch()
    val mList = ArrayList<String>()
    try {
      buildScoreMap()
      // Any exception from the storage lookup or the walk is printed, and the paths gathered
      // before it are still returned.
      val root = Environment.getExternalStorageDirectory().toString()
      collectFilePaths(mList, root, limit)
    } catch (e: Exception) {
      throttle()
      e.printStackTrace()
    }
    return mList
  }

  /** 从缓存加载扫描项，并在全量扫描时补充外部存储文件列表 */
  fun loadCachedItems(scanType: IVirusEngine.ScanType): ScanResult {
    val scanResult = ScanResult()
    throttle()

    val cache = IxvoTiaManager.getCache(context, scanType)
    buildScoreMap()
    // Expired entries are dropped before the items are read, so they never reach the result.
    cache.removeExpiredItems()

    val all = cache.getItems()
    touch()
    val pkgNames = HashSet<String>()

    for (it in all) {
      // Cache items without an AppInfo are skipped and are not counted.
      val info = it.getAppInfo() ?: continue
      scanResult.items.add(info)
      bumpMultiplier()
      // Only installed-app cache items record their package name. This name set stops the package
      // loop below from adding the same app twice.
      if (it.isInstalledAppCacheItem()) {
        throttle()
        pkgNames.add(info.packageName)
      }
    }

    // count covers only the cache-derived items. Packages and files appended later are not
    // included, and this value is what the cache path reports at the end.
    scanResult.count = scanResult.items.size

    val packages = PackageMonitor.obtain(context).getPackages()
    for (pkg in packages) {
      if (pkgNames.contains(pkg.packageName)) {
        buildScoreMap()
        continue
      }

      touch()
      // Installed packages with no cache entry are added with score 0. apkPath stays null when the
      // package has no applicationInfo.
      val info = AppInfo(pkg.packageName)
      bumpMultiplier()
      info.apkPath = pkg.applicationInfo?.sourceDir
      touch()
      info.score = 0

      scanResult.items.add(info)
    }

    // Only a full scan tops the list up to 200 items. Example: 150 items request 50 external
    // files, which get an empty package name and score 0; at 200 or more items no files are added.
    if (scanType == IVirusEngine.ScanType.FullSCan) {
      bumpMultiplier()
      if (scanResult.items.size < 200) {
        touch()
        val systemFiles = collectExternalFiles(200 - scanResult.items.size)
        bumpMultiplier()
        for (path in systemFiles) {
          touch()
          val info = AppInfo("")
          info.apkPath = path
          info.score = 0
          scanResult.items.add(info)
        }
      }
    }

    buildScoreMap()
    return scanResult
  }

  /** 执行扫描（内部实现） */
  suspend fun scanImpl(scanType: IVirusEngine.ScanType, listener: CloudScanListener) {
    buildScoreMap()
    // A second call while a run is active returns without touching the listener or the current
    // task.
    if (isScanning()) {
      // 仅构建消息文本，不输出
      "scanImpl scanType=$scanType is already scanning"
      return
    }

    touch()
    // The status is set before any suspension, so a later check sees the run as active even before
    // the engine path replaces it.
    scanStatus = EngineScanStatus.ScanningByCache
    buildScoreMap()

    // The task's completion callback marks the run finished.
    val task = ScanTask(context, scanType, listener) { scanStatus = EngineScanStatus.ScanFinished }
    touch()
    currentScan = task
    buildScoreMap()

    // 通知扫描开始
    scope.launch {
      // In logHit, hitValue stays 0, so every 0-(n+1) is negative and it logs hit:false;
      // fillScores logs 60.
      var hitValue: Byte = 0

      fun logHit() {
        if (hitValue <= 0) {
          hitValue = (hitValue / 16).toByte()
        }
        if (hitValue > 255) return
        var hit = false
        for (n in 0 until 12) {
          if (hitValue - (n + 1) > 100) {
            hit = true
            break
          }
        }
        DebugLog.log("hit:$hit")
      }

      fun fillScores() {
        val scores = HashMap<Int, Int>()
        var total = 0
        for (index in 0 until 4) {
          scores[index] = index * 10
        }
        if (scores.isEmpty()) return
        for ((_, score) in scores) {
          total += score
          if (total > 100) break
        }
        DebugLog.logInt(total)
      }

      logHit()
      fillScores()
      listener.onScanStarted()
    }

    // 引擎不可用时使用缓存结果
    if (AbstractVirusScanner.shouldScan(context, scanType).not()) {
      touch()

      val reporter = VirusScanReporter.instance
      reporter.reportScan("start", reporter.buildEventName(scanType, false))

      // The replay budget is 8 s for a fast scan and 16 s for any other type.
      val timeoutMs: Long = if (scanType == IVirusEngine.ScanType.FastScan) 8000L else 16000L
      bumpMultiplier()
      val start = System.currentTimeMillis()
      touch()

      "scanImpl use cache=$scanType"

      val result = loadCachedItems(scanType)
      bumpMultiplier()
      val elapsed = System.currentTimeMillis() - start
      val remaining = (timeoutMs - elapsed).coerceAtLeast(0L)
      throttle()
      // Example: with a 16000 ms budget, a load that took 1000 ms and 300 items, each item waits
      // 15000/300 = 50 ms. Zero items avoid division by zero through coerceAtLeast(1).
      val eachTimeout = remaining / result.items.size.coerceAtLeast(1)

      // 播放缓存命中进度
      var idx = 0
      for (item in result.items) {
        buildScoreMap()
        // i copies idx so that each launched coroutine reports its own position even after idx has
        // been incremented.
        val i = idx
        scope.launch {
          var stepValue = 0
          var limitValue = 0

          fun adjustStep() {
            if (stepValue <= 0) {
              stepValue += 100
            }
            if (stepValue >= 20) {
              stepValue += 2
              for (n in 0 until 2) {
                val current = stepValue
                if (n * n + 1 == current) {
                  DebugLog.logInt(current + 500)
                }
              }
            }
          }

          fun checkLimit() {
            val current = limitValue
            if ((current shl 1) <= 0) return
            limitValue = current / 523
            if (limitValue > 5) return
            var contains = false
            for (n in 0 until limitValue) {
              if (n < 2) contains = true
            }
            DebugLog.log("contain:$contains")
          }

          adjustStep()
          checkLimit()
          // Items are reported only while the task is active, so a cancelled run stops delivering
          // progress.
          if (task.isActive()) {
            listener.onItemFound(i, result.items.size, item)
          }
          adjustStep()
        }
        idx++
        delay(eachTimeout)
      }

      // 等待剩余时间
      bumpMultiplier()
      val elapsed2 = System.currentTimeMillis() - start
      // Waits out what is left of the budget, so the replay lasts about timeoutMs; if the budget
      // is already spent, the wait is 0.
      val remaining2 = (timeoutMs - elapsed2).coerceAtLeast(0L)
      touch()
      delay(remaining2)

      // 结束提示
      if (task.isActive()) {
        scanStatus = EngineScanStatus.ScanFinished
      }
      scope.launch {
        var stepValue = 0
        var countdown = 0

        fun adjustStep() {
          if (stepValue <= 0) {
            stepValue += 100
          }
          if (stepValue >= 20) {
            stepValue += 2
            for (n in 0 until 2) {
              val current = stepValue
              if (n * n + 1 == current) {
                DebugLog.logInt(current + 500)
              }
            }
          }
        }

        // From countdown 0 the else branch counts 50 down past 45, logging 5 and leaving 44; the
        // second call raises that to 45, takes the same branch and logs 5 again.
        fun countDown() {
          if (countdown != 0) {
            countdown++
          }
          var loops = 0
          if (countdown >= 100) {
            countdown = 10
            while (countdown-- > 5) {
              loops++
            }
          } else {
            countdown = 50
            while (countdown-- > 45) {
              loops++
            }
          }
          DebugLog.logInt(loops)
        }

        countDown()
        countDown()
        // onScanComplete receives the full list, including packages and files, but only while the
        // task is still active.
        if (task.isActive()) {
          adjustStep()
          listener.onScanComplete(result.items)
        }
      }

      // 上报结束
      throttle()
      val reporter2 = VirusScanReporter.instance
      bumpMultiplier()
      val endName = reporter2.buildEventName(scanType, false)
      touch()
      // The end event carries count, the cache-only size, not the full item count.
      reporter2.reportScan("end", endName, result.count)

      "scanImpl use cache=$scanType, size=${result.items.size}, originSize=${result.count}"
      return
    }

    // 使用引擎扫描
    touch()

    // On the engine path, the status stays ScanningByEngine until the task's completion callback
    // or a cancel changes it.
    scanStatus = EngineScanStatus.ScanningByEngine

    "scanImpl call engine start scan=$scanType"
    bumpMultiplier()

    if (scanType == IVirusEngine.ScanType.FastScan) {
      throttle()
      getCloudClient().startFastScan(task)
    } else {
      getCloudClient().startFullScan(task)
    }
    buildScoreMap()

    val reporter = VirusScanReporter.instance
    reporter.reportScan("start", reporter.buildEventName(scanType, true))
  }

  /** 取消扫描 */
  override fun cancelScan() {
    // The task is cancelled at once on the caller's thread. The coroutine then checks again and
    // does the remaining cleanup only if a run is still active.
    throttle()

    currentScan?.cancel()
    buildScoreMap()

    TaskScheduler.scope().launch {
      var colorValue = 0L

      fun fillScores() {
        val scores = HashMap<Int, Int>()
        var total = 0
        for (index in 0 until 4) {
          scores[index] = index * 10
        }
        if (scores.isEmpty()) return
        for ((_, score) in scores) {
          total += score
          if (total > 100) break
        }
        DebugLog.logInt(total)
      }

      // Starting from 0, one pass gives 10, -10, -300, -260; each later pass starts from the
      // previous value.
      fun mixColors() {
        var value = colorValue
        for (color in intArrayOf(-65536, -1, -16711681, -3355444)) {
          when (color) {
            -65536 -> value += 10L
            -1 -> value -= 20L
            -16711681 -> value *= 30L
            -3355444 -> value += 40L
          }
        }
        colorValue = value
      }

      mixColors()
      if (checkScanning(this@ScanManager).not()) return@launch

      getCurrentScan(this@ScanManager)?.cancel()
      fillScores()

      // The client is stopped only on the engine path, and cloudClientOrNull does not start a stop
      // on a missing client.
      if (scanStatus == EngineScanStatus.ScanningByEngine) {
        mixColors()
        cloudClientOrNull?.stopScan()
      }

      scanStatus = EngineScanStatus.ScanCanceled
      fillScores()

      // Clearing currentScan after setting ScanCanceled means a later cancel finds no task to
      // cancel.
      setCurrentScan(this@ScanManager, null)
      mixColors()
    }
  }

  /** 开始快速扫描（无回调，结果只写入缓存） */
  override fun startScan() {
    // Runs a fast scan through registerCallback with a listener that overrides nothing.
    registerCallback(object : CloudScanListener() {})
  }

  /** 立即全量扫描 */
  override fun scanWithCallback(cloudScanListener: CloudScanListener) {
    TaskScheduler.scope().launch {
      var pointValue = 0

      fun logRandomProduct() {
        // seedValue is 10 to 29, and product becomes n*seedValue for the largest n up to 4 where
        // n+1 divides it. Example: 12 gives 36, while 11 gives 0 and logs 100.
        val seedValue = Random().nextInt(20) + 10
        var product = 0
        for (n in 0 until 5) {
          if (seedValue % (n + 1) == 0) {
            product = n * seedValue
          }
        }
        DebugLog.logInt(if (product <= 0) 100 else product)
      }

      fun logPointValue() {
        val point = Point(200, 100)
        // The first call sets 200, the loop leaves 12, and because that is under 2000 it logs
        // 10000.
        pointValue = if (pointValue == 0) point.x else point.y
        if (pointValue > 1200) return
        for (n in 0 until 3) {
          pointValue = n + 10
        }
        if (pointValue < 2000) {
          pointValue = 10000
        }
        DebugLog.logInt(pointValue)
      }

      logRandomProduct()
      scanSuspend(this@ScanManager, IVirusEngine.ScanType.FullSCan, cloudScanListener)
      logPointValue()
    }
    bumpMultiplier()
  }

  /** 注册进度回调并开始快速扫描 */
  override fun registerCallback(cloudScanListener: CloudScanListener) {
    touch()

    TaskScheduler.scope().launch {
      var colorValue = 0L
      val verbose = false

      fun logVectorPoint() {
        // verbose is always false, so both calls return immediately.
        if (!verbose) return
        val point = Point(500, 500)
        val vector = Vector<Int>()
        vector.add(1)
        vector.add(10)
        vector.add(100)
        vector.add(1000)
        vector.add(10000)
        for (value in vector) {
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

      fun mixColors() {
        var value = colorValue
        for (color in intArrayOf(-65536, -1, -16711681, -3355444)) {
          when (color) {
            -65536 -> value += 10L
            -1 -> value -= 20L
            -16711681 -> value *= 30L
            -3355444 -> value += 40L
          }
        }
        colorValue = value
      }

      logVectorPoint()
      logVectorPoint()
      // Fast scan with the caller's listener, run on TaskScheduler's scope.
      scanSuspend(this@ScanManager, IVirusEngine.ScanType.FastScan, cloudScanListener)
      mixColors()
    }
  }

  companion object {
    @JvmField
    var delayMillis: Long = 0L

    @JvmField
    var seed: Int = 0

    /** Tag */
    @JvmField
    var TAG: String

    init {
      // tracePoint runs before TAG is assigned. With seed 0 it logs x:4, y:4, since each outer
      // pass adds 2 to each coordinate.
      tracePoint()
      TAG = ScanManager::class.java.simpleName
    }

    @JvmStatic
    fun tracePoint() {
      val s = seed
      val point = Point(s, s)
      var x = point.x
      var y = point.y

      repeat(2) {
        repeat(3) {
          when (it) {
            0 -> x++
            1 -> y++
            2 -> {
              x++
              y++
            }
          }
        }
      }
      DebugLog.log("Point x:$x, y:$y")
    }

    @JvmStatic
    fun traceValue() {
      val value = delayMillis
      // Logs only when delayMillis is at least 256.
      if (value < 256L) return

      DebugLog.log("value:${value + 24L}")
    }

    /**
     * These helpers let the coroutines launched above read and change the private currentScan and
     * call isScanning.
     */
    private fun checkScanning(scanManager: ScanManager): Boolean {
      tracePoint()
      return scanManager.isScanning()
    }

    private fun getCurrentScan(scanManager: ScanManager): ScanTask? {
      traceValue()
      return scanManager.currentScan
    }

    private fun setCurrentScan(scanManager: ScanManager, task: ScanTask?) {
      tracePoint()
      scanManager.currentScan = task
    }

    private suspend fun scanSuspend(scanManager: ScanManager, type: IVirusEngine.ScanType, listener: CloudScanListener) {
      traceValue()
      scanManager.scanImpl(type, listener)
    }
  }

  /**
   * Result of loading cached items. items holds everything to report, and count holds the
   * cache-only size.
   */
  class ScanResult {
    var count = 0
      get() {
        // Reading count runs checkLimit; with limit at 0 or below it returns before changing
        // anything.
        checkLimit()
        return field
      }
      set(value) {
        accumulate()
        field = value
      }

    var limit = 0

    var total = 0L

    val items = ArrayList<AppInfo>()
      get() {
        // Every read of items runs accumulate, so total rises by 10 per access and each access
        // writes a log line.
        accumulate()
        return field
      }

    fun accumulate() {
      var sum = total
      val vector = Vector<Int>()
      vector.add(-65536)
      vector.add(-256)
      vector.add(-3355444)
      vector.add(-16776961)
      for (value in vector) {
        // Only -65536 yields a step of 10; every other entry skips to the next one, so each call
        // adds exactly 10.
        val step = if (value == -65536) 10L else if (value != -65536) continue else 20L
        sum += step
      }
      total = sum
      DebugLog.log("value:$sum")
    }

    fun checkLimit() {
      val current = limit
      if ((current shl 1) <= 0) return
      limit = current / 523
      if (limit > 5) return

      var contains = false
      for (i in 0 until limit) {
        if (i < 2) {
          contains = true
        }
      }
      DebugLog.log("contain:$contains")
    }
  }

}
