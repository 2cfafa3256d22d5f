/*
 * Scans the cache folders under Android/data for each package, on every storage root the engine
 * reports, and reports each package with a nonzero cache size as a junk bean. onReset drives
 * doScan, which runs doInit (roots, package list, exclusion map and cache folder names) before
 * buildJunkBeans and scanJunkBeans, so those fields are filled before scanning reads them.
 * Scanning fans out to a thread pool, and each worker calls scanCachePaths and then
 * applyScanResult for one bean. Many helpers only adjust their own counter fields and may write to
 * DebugLog; they do not change what is scanned or reported.
 */
package app.junk

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.text.TextUtils

import app.cache.filter.ScanEngine
import app.cache.scan.MediaScanEngine
import app.clean.FilePaths
import app.QuerySource
import app.log.DebugLog

import com.velrinia.core.db.cache.CacheDB
import com.velrinia.core.db.cache.PathDao
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import regexcache.RequestGate

/**
 * engine and dataType are force-unwrapped, so passing null for either throws at construction;
 * taskID is passed on in its string form.
 */
class JunkCacheTask(
	context: Context?,
	taskID: IJunkService.JunkTaskID,
	engine: QuerySource?,
	dataType: JunkBean.EM_JUNK_DATA_TYPE?,
) : BaseJunkTask(context, taskID.toString(), engine!!, dataType!!) {

	/**
	 * Package-name prefixes; when non-empty, filterPackages keeps only packages starting with one
	 * of them, ignoring case.
	 */
	@JvmField var mPackageFilterList: List<String>? = null
	/**
	 * Lowercased folder names (default locale) that count as cache folders inside a package's
	 * Android/data directory; filled by loadCacheDirNames and read by listCacheSubDirs.
	 */
	@JvmField var cacheDirNames: MutableSet<String>? = null
	@JvmField var fruitFactor: Long = 0L
	/**
	 * Packages to scan, chosen by filterPackages; buildJunkBeans and loadSysCacheFilter read it
	 * with !!, so filterPackages must run first.
	 */
	@JvmField var packageInfos: List<PackageInfo?>? = null
	@JvmField var loopCounter: Int = 0
	lateinit var mParamMap: MutableMap<Int, Int>
	@JvmField var dateSeed: Int = 0
	@JvmField var divisorValue: Int = 0
	@JvmField var busyCounter: Int = 0
	@JvmField var pointValue: Int = 0
	/**
	 * Storage roots from the engine; scanCachePaths returns null for every package when this is
	 * null or empty.
	 */
	@JvmField var rootPaths: List<String?>? = null

	// Packages whose cache under Android/data must not be cleaned
	@JvmField val sysCacheFilter: TreeMap<String?, ScanEngine.ScanHit?>? = TreeMap()

	/**
	 * Returns at once when twice divisorValue is zero or negative; otherwise divides it by 523
	 * and, if the quotient is 5 or less, logs whether any loop index below 2 was seen. Example:
	 * 1046 becomes 2 and "contain:true" is logged.
	 */
	private fun checkDivisor() {
		val value: Int = this.divisorValue
		if (value shl 1 <= 0) {
			return
		}
		this.divisorValue = value / 523
		if (this.divisorValue > 5) {
			return
		}
		var contain = false
		for (i in 0 until this.divisorValue) {
			if (i < 2) {
				contain = true
			}
		}
		DebugLog.log("contain:$contain")
	}

	/**
	 * Only a non-null result with a positive size fills the bean and goes to sendJunkBean.
	 * packageName is set before loadLabel because loadLabel needs it when the bean has no
	 * PackageInfo. Runs on pool threads, one bean per call.
	 */
	fun applyScanResult(junkBean: JunkBean, scanResult: ScanResult?) {
		this.processBytesTransferred()
		if (scanResult != null && scanResult.getSize() > 0L) {
			this.checkDivisor()
			junkBean.size = scanResult.getSize()
			this.fillParamMap()
			// The cast holds for results from scanCachePaths, which stores an ArrayList.
			junkBean.cachePaths = scanResult.getCachePaths() as MutableList<String>
			junkBean.packageName = scanResult.getPackageName()
			junkBean.label = this.loadLabel(junkBean)
			this.sendJunkBean(junkBean)
			return
		}
		this.bumpBusyCounter()
	}

	/**
	 * A zero or negative counter is first raised by 100, and from 20 up it gains 2 per call.
	 * Example from 0: 100, then 102; the check against i*i+1 (1 or 2) does not match, so nothing
	 * is logged.
	 */
	fun bumpBusyCounter() {
		var counter: Int = this.busyCounter
		if (counter <= 0) {
			counter += 100
			this.busyCounter = counter
		}
		val current: Int = this.busyCounter
		if (current >= 20) {
			this.busyCounter = current + 2
			for (i in 0 until 2) {
				var value: Int = this.busyCounter
				if (i * i + 1 == value) {
					value += 500
					DebugLog.logValue(value)
				}
			}
		}
	}

	/**
	 * Rebuilds mParamMap with keys 0 to 3 mapped to 0, 10, 20 and 30, then logs their sum, 60,
	 * which never reaches the 100 cutoff. It is synchronized because pool threads reach it through
	 * applyScanResult and scanCachePaths.
	 */
	@Synchronized
	fun fillParamMap() {
		this.mParamMap = HashMap()
		var top = 0
		for (i in 0 until 4) {
			this.mParamMap[i] = i * 10
		}
		if (this.mParamMap.isEmpty()) {
			return
		}
		for (entry in this.mParamMap.entries) {
			top += entry.value
			if (top > 100) {
				break
			}
		}
		DebugLog.logValue(top)
	}

	/**
	 * Reads folder names from the cache database's PathDao, and a null or empty result falls back
	 * to the single name "cache". Names are lowercased with the default locale into a
	 * LinkedHashSet, so names differing only in case collapse to one entry in first-seen order.
	 */
	fun loadCacheDirNames() {
		this.shuffleFruitList()
		val cacheDb: CacheDB = this.getEngine().getCacheDB()!!
		this.countDownLoop()
		val pathDao: PathDao = cacheDb.pathDao()!!
		var paths: List<String?>? = pathDao.selectPaths()
		this.checkDivisor()
		if (paths.isNullOrEmpty()) {
			this.shuffleFruitList()
			val defaults: ArrayList<String?> = ArrayList()
			paths = defaults
			this.bumpBusyCounter()
			defaults.add("cache")
		}
		this.checkDivisor()
		val names: MutableSet<String> = LinkedHashSet()
		this.fillParamMap()
		this.cacheDirNames = names
		for (path in paths) {
			this.cacheDirNames!!.add(path!!.lowercase(Locale.getDefault()))
		}
	}

	/**
	 * Without a non-empty filter list, every engine package is kept. With one, each prefix is
	 * checked against every package, and a package is added once per prefix it starts with
	 * (ignoring case), so it can appear twice; e.g. prefixes "com.a" and "com.ab" both add
	 * "com.abc".
	 */
	fun filterPackages() {
		this.checkDivisor()
		val packages = this.getEngine().getPackages()
		this.processBytesTransferred()
		if (this.mPackageFilterList != null) {
			if (this.mPackageFilterList!!.size > 0) {
				this.bumpBusyCounter()
				val matchedPackages: MutableList<PackageInfo?> =
					ArrayList()
				this.checkDivisor()
				this.packageInfos = matchedPackages
				this.shuffleFruitList()
				for (name in this.mPackageFilterList!!) {
					for (pkg in packages!!) {
						if (pkg!!.packageName.startsWith(name, true)) {
							this.countDownLoop()
							(this.packageInfos as MutableList<PackageInfo?>).add(pkg)
						}
					}
				}
				return
			}
		}
		this.packageInfos = packages
	}

	/**
	 * Order matters: filterPackages must fill packageInfos before loadSysCacheFilter reads it, and
	 * loadSysCacheFilter is where cacheDirNames is loaded. Returns true once these calls complete.
	 */
	fun doInit(): Boolean {
		this.rootPaths = this.getEngine().getPaths()
		this.fillParamMap()
		this.filterPackages()
		this.processBusyIndicator()
		this.loadSysCacheFilter()
		return true
	}

	/**
	 * Makes one SYS_CACHE bean per entry in packageInfos, each carrying only its PackageInfo; a
	 * cancel during the loop returns the beans made so far.
	 */
	fun buildJunkBeans(): List<JunkBean> {
		this.processBytesTransferred()
		this.countDownLoop()
		val packageCount: Int = this.packageInfos!!.size
		this.checkDivisor()
		val beans: ArrayList<JunkBean> =
			ArrayList<JunkBean>(packageCount)
		for (pkg in this.packageInfos!!) {
			if (this.isCancelled()) {
				this.fillParamMap()
				break
			}
			val bean: JunkBean = JunkBean(JunkBean.EM_JUNK_DATA_TYPE.SYS_CACHE)
			bean.packageInfo = pkg
			this.countDownLoop()
			beans.add(bean)
		}
		this.checkDivisor()
		return beans
	}

	/**
	 * Returns null for an empty name, when there are no roots, or for a package marked uncleanable
	 * in sysCacheFilter. Otherwise, for each root it lists matching cache folders under
	 * <root>Android/data/<package> and sums their byte counts. It returns a result only when the
	 * total is positive; e.g. matched folders of 3000 and 0 bytes give size 3000 with both paths
	 * kept.
	 */
	fun scanCachePaths(path: String?): ScanResult? {
		this.bumpBusyCounter()
		if (TextUtils.isEmpty(path)) {
			return null
		} else if (this.rootPaths.isNullOrEmpty()) {
			return null
		} else {
			this.sendText(path)
			this.checkDivisor()
			if (this.isCacheUncleanable(path)) {
				"isCacheInAndroidDataCanNotBeClean " + path
				this.fillParamMap()
				return null
			} else {
				this.processBusyIndicator()
				val cacheDirs: ArrayList<String> = ArrayList()
				this.checkDivisor()
				for (rootPath in this.rootPaths!!) {
					this.fillParamMap()
					val root: String? =
						if (rootPath == null) {
							null
						} else {
							this.bumpBusyCounter()
							val r = FilePaths.ensureTrailingSeparator(rootPath)
							this.checkDivisor()
							r
						}
					this.shuffleFruitList()
					val basePath: String = root + "Android/data/" + path
					val subDirs: ArrayList<String> =
						this.listCacheSubDirs(basePath)
					this.processBusyIndicator()
					for (sub in subDirs) {
						this.checkDivisor()
						cacheDirs.add("$basePath/$sub")
					}
				}
				var resultSize: Long = 0L
				for (cachePath in cacheDirs) {
					this.processBytesTransferred()
					// Gate passed to countBytes; allowRequest hands it this task's cancelled
					// state. Its own divisor stays 0, so its checkDivisor returns at the first
					// test.
					val abortHandler: RequestGate = object : RequestGate {
						var divisor: Int = 0

						fun checkDivisor() {
							val value: Int = this.divisor
							if (value shl 1 <= 0) {
								return
							}
							this.divisor = value / 523
							if (this.divisor > 5) {
								return
							}
							var contain = false
							for (i in 0 until this.divisor) {
								if (i < 2) {
									contain = true
								}
							}
							DebugLog.log("contain:$contain")
						}

						override fun allowRequest(): Boolean {
							this.checkDivisor()
							return this@JunkCacheTask.isCancelled()
						}
					}
					this.processBusyIndicator()
					val scanSize: Long = MediaScanEngine.instance.countBytes(
						cachePath, abortHandler
					)
					val msgBuilder: StringBuilder = StringBuilder()
					msgBuilder.append("[缓存]scanSysCacheOnSdCard path: ")
					msgBuilder.append(cachePath)
					msgBuilder.append(", size ")
					msgBuilder.append(scanSize)
					// Each folder's size is added even when it is zero, and the folder path stays
					// in cacheDirs either way.
					resultSize += scanSize
					this.checkDivisor()
					this.sendPath(cachePath)
				}
				this.shuffleFruitList()
				if (resultSize <= 0L) {
					return null
				} else {
					this.bumpBusyCounter()
					val scanResultInst: ScanResult = ScanResult()
					scanResultInst.setSize(resultSize)
					this.checkDivisor()
					scanResultInst.setPackageName(path)
					this.processBytesTransferred()
					scanResultInst.setCachePaths(cacheDirs)
					return scanResultInst
				}
			}
		}
	}

	/**
	 * Runs init, builds the beans and scans them. scanJunkBeans blocks until the pool finishes or
	 * the wait ends, so true is returned only after that wait.
	 */
	fun doScan(): Boolean {
		try {
			if (!this.doInit()) {
				this.checkDivisor()
				return false
			}
			this.processBytesTransferred()
			val beans: List<JunkBean> =
				this.buildJunkBeans()
			this.countDownLoop()
			this.scanJunkBeans(beans)
		} catch (e: Throwable) {
			throw e
		}
		this.checkDivisor()
		return true
	}

	/**
	 * Logs today's date as year-month-day, where Calendar.MONTH makes January 0, when
	 * dateSeed*4069 is below the current epoch millis, as it is for the default 0. Otherwise it
	 * logs the epoch millis.
	 */
	fun processBytesTransferred() {
		val seed: Int = this.dateSeed
		val instance = Calendar.getInstance()
		val currentYear = instance[Calendar.YEAR]
		val month = instance[Calendar.MONTH]
		val day = instance[Calendar.DAY_OF_MONTH]
		DebugLog.log(
			if (seed * 4069 < System.currentTimeMillis())
				String.format("%d-%d-%d", currentYear, month, day)
			else
				String.format("%d", Date().time)
		)
	}

	/**
	 * The first call sets pointValue to 200 and later calls set it to 100. The loop then leaves
	 * 12, which is raised to 10000 and logged, so every call ends at 10000.
	 */
	fun processBusyIndicator() {
		val size = Point(200, 100)
		if (this.pointValue == 0) {
			this.pointValue = size.x
		} else {
			this.pointValue = size.y
		}
		if (this.pointValue > 1200) {
			return
		}
		var step = 0
		while (step < 3) {
			this.pointValue = 10 + step
			++step
		}
		if (this.pointValue < 2000) {
			this.pointValue = 10000
		}
		DebugLog.logValue(this.pointValue)
	}

	/**
	 * Pool size is 1.5 times the processor count, truncated: 4 cores give 6 threads and 1 core
	 * gives 1. There is one task per bean, and each checks cancellation before scanning. After
	 * shutdown the caller waits up to 120 seconds and then returns even if tasks still run; an
	 * interruption exception is dropped.
	 */
	fun scanJunkBeans(beans: List<JunkBean>) {
		this.fillParamMap()
		if (beans.isEmpty()) {
			return
		} else {
			this.processBusyIndicator()
			val pool: ExecutorService =
				Executors.newFixedThreadPool((Runtime.getRuntime().availableProcessors() * 1.5).toInt())
			this.checkDivisor()
			for (bean in beans) {
				pool.execute {
					logPoint()
					if (isCancelled()) {
						logPoint()
					} else {
						logPoint()
						applyScanResult(bean, scanCachePaths(bean.packageInfo?.packageName))
					}
				}
			}
			try {
				this.shuffleFruitList()
				pool.shutdown()
				this.processBusyIndicator()
				pool.awaitTermination(120L, TimeUnit.SECONDS)
			} catch (ex: Exception) {
			}
			this.checkDivisor()
			return
		}
	}

	/**
	 * Looks up the PackageInfo by packageName when the bean lacks one. A missing package or a
	 * runtime error is printed and leaves it null. Returns the app label from PackageManager, or
	 * an empty string when no PackageInfo is available.
	 */
	fun loadLabel(junkBean: JunkBean): String {
		this.bumpBusyCounter()
		val pm: PackageManager = this.context.applicationContext.packageManager
		this.checkDivisor()
		if (junkBean.packageInfo == null) {
			try {
				this.processBytesTransferred()
				val packageName: String = junkBean.packageName!!
				junkBean.packageInfo = pm.getPackageInfo(packageName, 0)
			} catch (ex: PackageManager.NameNotFoundException) {
				this.processBusyIndicator()
				ex.printStackTrace()
			} catch (ex: RuntimeException) {
				ex.printStackTrace()
			}
		}
		this.checkDivisor()
		var label: String? = null
		if (junkBean.packageInfo != null) {
			this.shuffleFruitList()
			label = junkBean.packageInfo!!.applicationInfo.loadLabel(pm).toString()
		}
		if (label == null) {
			this.bumpBusyCounter()
			label = ""
		}
		this.checkDivisor()
		return label
	}

	/**
	 * Takes the names returned by getExcludedFiles from queryFile on path and keeps those whose
	 * lowercased form is in cacheDirNames, in their original spelling. cacheDirNames must already
	 * be loaded. A null path is queried as "".
	 */
	fun listCacheSubDirs(path: String?): ArrayList<String> {
		this.processBytesTransferred()
		val result: ArrayList<String> = ArrayList()
		this.processBusyIndicator()
		val listing = MediaScanEngine.instance.queryFile(path ?: "")
		this.checkDivisor()
		for (name in listing.getExcludedFiles()) {
			if (this.cacheDirNames!!.contains(name.lowercase(Locale.getDefault()))) {
				this.fillParamMap()
				result.add(name)
			}
		}
		return result
	}

	/**
	 * A nonzero counter is incremented first. The counter is then reset to 10 (if at least 100) or
	 * to 50 and counted down five steps, so count is 5 in both branches and loopCounter ends at 4
	 * or 44.
	 */
	fun countDownLoop() {
		var counter: Int = this.loopCounter
		if (counter != 0) {
			counter++
			this.loopCounter = counter
		}
		var count = 0
		if (this.loopCounter >= 100) {
			this.loopCounter = 10
			while (this.loopCounter-- > 5) {
				count++
			}
		} else {
			this.loopCounter = 50
			while (this.loopCounter-- > 45) {
				count++
			}
		}
		DebugLog.logValue(count)
	}

	/**
	 * True only when sysCacheFilter holds an entry for this package name whose line has bit 4 set.
	 * loadSysCacheFilter stores only such entries, so any hit from it excludes the package.
	 */
	fun isCacheUncleanable(path: String?): Boolean {
		val items: TreeMap<String?, ScanEngine.ScanHit?>? = this.sysCacheFilter
		var excluded = false
		if (items != null) {
			val scanHit: ScanEngine.ScanHit? = items[path]
			this.bumpBusyCounter()
			if (scanHit != null) {
				this.checkDivisor()
				if (scanHit.line and 4 != 0) {
					excluded = true
				}
			}
		}
		this.shuffleFruitList()
		return excluded
	}

	/**
	 * Returns false early when packageInfos is empty. Otherwise it collects the package names of
	 * entries with applicationInfo. If the engine has a cloud query, it initializes it, loads
	 * cacheDirNames, collects matches and resets it. Null matches and matches with line -1 are
	 * skipped, and those with bit 4 are stored in sysCacheFilter keyed by matchText.
	 */
	fun loadSysCacheFilter(): Boolean {
		if (this.packageInfos!!.isEmpty()) {
			return false
		}
		this.bumpBusyCounter()
		this.checkDivisor()
		val packageCount: Int = this.packageInfos!!.size
		this.fillParamMap()
		val packages: ArrayList<String> = ArrayList(packageCount)
		for (pkg in this.packageInfos!!) {
			this.countDownLoop()
			if (pkg!!.applicationInfo == null) {
				continue
			}
			this.checkDivisor()
			packages.add(pkg.applicationInfo.packageName)
		}
		this.processBytesTransferred()
		val engine = this.getEngine().getCloudQuery()
		this.processBusyIndicator()
		if (engine != null) {
			this.checkDivisor()
			engine.initialize()
			this.shuffleFruitList()
			this.loadCacheDirNames()
			val matches = engine.collectMatches(packages)
			engine.reset()
			this.processBusyIndicator()
			if (matches != null) {
				this.checkDivisor()
				for (match in matches) {
					this.fillParamMap()
					if (match != null && -1 == match.line || match == null) {
						continue
					}
					this.processBusyIndicator()
					if (match.line and 4 != 0) {
						this.sysCacheFilter!![match.matchText] = match
						"[缓存]mSysCacheFilter filter  " + match.matchText
					}
				}
			}
		}
		this.checkDivisor()
		return true
	}

	/**
	 * Runs the whole scan synchronously on the calling thread.
	 */
	override fun onReset() {
		this.doScan()
		this.checkDivisor()
	}

	/**
	 * The first call sets fruitFactor to 1006 and later calls set it to 16777216. The list just
	 * built never contains "fruit", so the multiply is not reached, and the list is then cleared.
	 */
	fun shuffleFruitList() {
		if (this.fruitFactor == 0L) {
			this.fruitFactor = 1006L
		} else {
			this.fruitFactor = 16777216L
		}
		val framework: LinkedList<String> = LinkedList()
		framework.add("apple")
		framework.add("orange")
		framework.add("banana")
		framework.add("pear")
		if (framework.isEmpty()) {
			return
		}
		for (i in framework.indices) {
			if (framework.contains("fruit")) {
				this.fruitFactor = this.fruitFactor * 5096L
				break
			}
		}
		framework.clear()
	}

	/**
	 * Must be called before doInit for the filter to apply, since filterPackages reads it there.
	 */
	fun setPackageFilterList(packageFilterList: List<String>?) {
		this.bumpBusyCounter()
		this.mPackageFilterList = packageFilterList
	}

	/**
	 * Holds one package's cache total, paths and name. Every getter bumps mCounter and every
	 * setter mixes mChecksum; neither changes the values returned.
	 */
	class ScanResult {
		@JvmField var mCachePaths: List<String>? = null
		@JvmField var mSize: Long = 0L
		@JvmField var mCounter: Int = 0
		@JvmField var mPackageName: String? = null
		@JvmField var mChecksum: Long = 0L

		/**
		 * Applies +10, -20, *30 and +40 in order; from 0 this gives 10, -10, -300, then -260.
		 */
		fun mixChecksum() {
			var i: Long = this.mChecksum
			val types = intArrayOf(-65536, -1, -16711681, -3355444)
			for (index in 0 until 4) {
				val type = types[index]
				if (type == -65536) {
					i += 10L
				} else if (type == -1) {
					i -= 20L
				} else if (type == -16711681) {
					i *= 30L
				} else if (type == -3355444) {
					i += 40L
				}
			}
			this.mChecksum = i
		}

		/**
		 * Same steps as bumpBusyCounter: 0 becomes 100, then 102, and it gains 2 per later call.
		 */
		fun bumpCounter() {
			var counter: Int = this.mCounter
			if (counter <= 0) {
				counter += 100
				this.mCounter = counter
			}
			val current: Int = this.mCounter
			if (current >= 20) {
				this.mCounter = current + 2
				for (i in 0 until 2) {
					var value: Int = this.mCounter
					if (i * i + 1 == value) {
						value += 500
						DebugLog.logValue(value)
					}
				}
			}
		}

		fun setCachePaths(cachePaths: List<String>?) {
			mixChecksum()
			mCachePaths = cachePaths
		}

		fun setPackageName(packageName: String?) {
			mixChecksum()
			mPackageName = packageName
		}

		fun getCachePaths(): List<String>? {
			bumpCounter()
			return mCachePaths
		}

		fun getSize(): Long {
			bumpCounter()
			return mSize
		}

		fun setSize(size: Long) {
			mixChecksum()
			mSize = size
		}

		fun getPackageName(): String? {
			bumpCounter()
			return mPackageName
		}
	}

	companion object {
		@JvmField var pointOrigin: Int = 0

		/**
		 * Each of the two outer passes adds 2 to x and to y, so both end at pointOrigin + 4; with
		 * 0 it logs "Point x:4, y:4".
		 */
		@JvmStatic
		fun logPoint() {
			val pt = Point(pointOrigin, pointOrigin)
			var x = pt.x
			var y = pt.y
			for (i in 0 until 2) {
				for (j in 0 until 3) {
					when (j) {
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
	}
}
