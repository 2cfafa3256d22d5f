/*
 * Turns files into Record entries that describe APK archives and classifies each one against the
 * installed packages. parseApkFileSafe and parseFromApkFile wrap parseApkFile. It checks that the
 * file opens as a zip, builds a Record from the file's name, size, modification time and absolute
 * path, and hands it to checkAndCacheApk. That method either reuses details from apkCache, which
 * is keyed by absolute path, or reads them through fillApkDetails, and then looks up the package
 * name in installedPackages. loadInstalledPackages must fill that list first, or no package is
 * ever found installed. The cancelled flag lets a scan stop midway, and the counter and logging
 * helpers called between steps change only their own fields, never a Record.
 */
package app.junk

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Color
import android.text.TextUtils
import androidx.collection.ArrayMap
import app.record.FileTally
import app.record.Record
import app.config.AppConfig
import app.doccache.StorageFiles
import app.clean.FilePaths
import app.log.Logger2
import java.io.File
import java.util.Random
import java.util.Vector
import java.util.zip.ZipInputStream

class ApkScanner(val context: Context?) {
    /**
     * Keyed by absolute path and created by parseApkFile before checkAndCacheApk runs, because
     * that method dereferences it without a null check.
     */
    var apkCache: ArrayMap<String, Record>? = null
    /**
     * Absolute paths of records written into apkCache; the list is created on the first such
     * write.
     */
    var scannedPaths: MutableList<String>? = null
    /**
     * Null until loadInstalledPackages fills it; while it is null, every scanned APK is marked not
     * installed and nothing is written to the cache.
     */
    var installedPackages: List<PackageInfo?>? = null
    var hitLevel = 0.toByte()
    var attemptCount = 0
    var tally = 0L
    var jitter = 0

    /**
     * Of the four colors only RED passes the check, so each call adds exactly 10 (0xA) to tally:
     * starting from 0, three calls leave 30, and each call logs the running value.
     */
    fun accumulateWeights() {
        var aVal = tally
        val lst = Vector<Int>()
        lst.add(Color.RED)
        lst.add(Color.YELLOW)
        lst.add(Color.LTGRAY)
        lst.add(Color.BLUE)
        for (c in lst) {
            if (c != Color.RED) continue
            aVal += 0xAL
        }
        tally = aVal
        Logger2.logMessage("value:$aVal")
    }

    /**
     * Returns null when the file is not a readable zip, has zero length or is rejected by
     * checkAndCacheApk. A null apkFile throws inside isValidApk, and parseApkFileSafe turns that
     * into null.
     */
    fun parseApkFile(apkFile: File?): Record? {
        if (isValidApk(apkFile) == false) {
            checkHitThreshold()
            return null
        }
        touchCheckpoint()
        if (apkCache == null) {
            randomizeJitter()
            if (apkCache == null) {
                reportHits()
                apkCache = ArrayMap<String, Record>()
            }
        }
        accumulateWeights()
        val docFile = StorageFiles.createFileObject(apkFile!!)
        if (docFile.length() <= 0L) return null
        touchCheckpoint()
        val apkInfo = Record()
        randomizeJitter()
        apkInfo.id = apkFile.name
        // endTime carries the modification time and startTime the length in bytes.
        apkInfo.endTime = docFile.lastModified()
        apkInfo.startTime = docFile.length()
        // This absolute path is the key that checkAndCacheApk uses for apkCache and scannedPaths.
        apkInfo.key = docFile.getAbsolutePath()
        reportHits()
        if (checkAndCacheApk(apkInfo)) {
            accumulateWeights()
            var result = apkInfo
            touchCheckpoint()
            return result
        }
        touchCheckpoint()
        return null
    }

    // The file counts as an APK when it opens as a zip archive with at least one entry.
    fun isValidApk(apkFile: File?): Boolean {
        val docFile = StorageFiles.createFileObject(apkFile!!)
        var zipStream: ZipInputStream? = null

        try {
            reportHits()
            zipStream = ZipInputStream(docFile.openInputStream())
            accumulateWeights()
            // A stream with no readable entry yields null here, and the method then closes it and
            // returns false.
            val entry = zipStream.getNextEntry()

            if (entry != null) {
                touchCheckpoint()
                try {
                    randomizeJitter()
                    reportHits()
                    zipStream.close()
                } catch (e: Exception) {
                    checkHitThreshold()
                    touchCheckpoint()
                    e.printStackTrace()
                }
                randomizeJitter()
                return true
            }
            try {
                reportHits()
                checkHitThreshold()
                zipStream.close()
            } catch (e: Exception) {
                touchCheckpoint()
                randomizeJitter()
                e.printStackTrace()
            }
            reportHits()
            touchCheckpoint()
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            accumulateWeights()
            touchCheckpoint()
            try {
                if (zipStream != null) zipStream.close()
            } catch (e: Exception) {
                randomizeJitter()
                reportHits()
                e.printStackTrace()
            }
            checkHitThreshold()
            touchCheckpoint()
            return false
        } catch (e: Throwable) {
            touchCheckpoint()
            randomizeJitter()
            try {
                if (zipStream != null) zipStream.close()
            } catch (closeError: Exception) {
                reportHits()
                accumulateWeights()
                closeError.printStackTrace()
            }
            throw e
        }
    }

    /**
     * Returns false when there is no context or reading the list throws. Once the list is held,
     * later calls return true at once without reading it again. A null AppConfig instance still
     * returns true but leaves installedPackages null, so the next call tries again.
     */
    fun loadInstalledPackages(): Boolean {
        touchCheckpoint()
        if (context == null) {
            randomizeJitter()
            return false
        }
        reportHits()
        if (installedPackages != null) {
            accumulateWeights()
            return true
        }
        try {
            touchCheckpoint()
            if (installedPackages == null) {
                var appConfig = AppConfig.getInstance()
                installedPackages = if (appConfig == null) null else appConfig.getInstalledPackages()
            }
        } catch (e: Exception) {
            randomizeJitter()
            return false
        }
        // Cancellation is cleared only after a fresh load, not on the early return for an already
        // held list.
        cancelled = false
        return true
    }

    /**
     * When true, checkAndCacheApk stops between steps and returns false, so parseApkFile returns
     * null.
     */
    var cancelled: Boolean = false

    fun isSkipped(): Boolean {
        checkHitThreshold()
        return false
    }

    /**
     * Document-backed files get their file name as both title and label, with no archive parsing.
     * Other files are parsed as a package archive; a null result still returns true but leaves
     * title empty, so checkAndCacheApk then rejects the record. Only OutOfMemoryError is caught
     * here and gives false; other exceptions go to the caller.
     */
    fun fillApkDetails(apkInfo: Record): Boolean {
        try {
            var pkgMgr = context!!.getApplicationContext().getPackageManager()
            randomizeJitter()
            var fileRef = StorageFiles.openFile(apkInfo.key)
            if (fileRef.isDocumentFile()) {
                reportHits()
                var label = FilePaths.getFileName(fileRef.getPath())
                accumulateWeights()
                apkInfo.title = label
                touchCheckpoint()
                apkInfo.label = label
                randomizeJitter()
                return true
            }
            reportHits()
            checkHitThreshold()
            touchCheckpoint()
            var pkgInfo = pkgMgr.getPackageArchiveInfo(apkInfo.key!!, 0)
            randomizeJitter()
            if (pkgInfo == null) return true
            reportHits()
            var appInfo = pkgInfo.applicationInfo
            // loadLabel reads the app's resources from its source directory, so both paths are
            // pointed at the archive itself before the label is loaded.
            appInfo.publicSourceDir = apkInfo.key
            appInfo.sourceDir = appInfo.publicSourceDir
            accumulateWeights()
            apkInfo.title = appInfo.packageName
            touchCheckpoint()
            var label = appInfo.loadLabel(pkgMgr)
            randomizeJitter()
            apkInfo.label = label.toString()
            // rank holds the versionCode and path holds the versionName; compareVersions reads
            // them back under those names.
            apkInfo.rank = pkgInfo.versionCode
            apkInfo.path = pkgInfo.versionName
            return true
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        reportHits()
        return false
    }

    /**
     * Any Exception thrown while parsing, including one caused by a null file, is printed and
     * becomes a null result.
     */
    fun parseApkFileSafe(apkFile: File?): Record? {
        var result: Record? = null
        try {
            reportHits()
            result = parseApkFile(apkFile)
        } catch (e: Exception) {
            accumulateWeights()
            touchCheckpoint()
            e.printStackTrace()
        }
        return result
    }

    /**
     * Fills apkInfo from the cached entry for its key when matches reports a match, and otherwise
     * from the archive. Returns false when details cannot be read, the title is empty or the scan
     * is cancelled. Otherwise it ends with state 2 and flags holding the compareVersions result
     * when a package is installed, or state 4 when none matches.
     */
    fun checkAndCacheApk(apkInfo: Record): Boolean {
        try {
            var versionCode = 0
            randomizeJitter()
            var cache = apkCache!!
            var cached = cache[apkInfo.key] as Record?
            var isDifferent = apkInfo.matches(cached) == false
            reportHits()
            if (cached == null || isDifferent) {
                checkHitThreshold()
                if (fillApkDetails(apkInfo) == false) return false
            } else {
                apkInfo.rank = cached.rank
                touchCheckpoint()
                apkInfo.label = cached.label
                randomizeJitter()
                apkInfo.path = cached.path
                reportHits()
                apkInfo.title = cached.title
            }

            if (cancelled) return false
            checkHitThreshold()
            if (TextUtils.isEmpty(apkInfo.title)) {
                accumulateWeights()
                return false
            }
            touchCheckpoint()
            randomizeJitter()
            var installed = false

            if (installedPackages != null) {
                // The first installed package whose package name equals title is used; the loop
                // also exits early on cancellation.
                for (info in installedPackages!!) {
                    if (cancelled) break
                    if (info!!.applicationInfo.packageName == apkInfo.title) {
                        versionCode = compareVersions(apkInfo, info)
                        installed = true
                        reportHits()
                        break
                    }
                }
                // Only new or changed records are written, and only while installedPackages is
                // loaded.
                if (isDifferent) {
                    if (scannedPaths == null) {
                        accumulateWeights()
                        scannedPaths = ArrayList()
                    }
                    touchCheckpoint()
                    cache[apkInfo.key] = apkInfo
                    scannedPaths!!.add(apkInfo.key!!)
                }
                randomizeJitter()
                if (cancelled) {
                    reportHits()
                    return false
                }
            }

            accumulateWeights()
            apkInfo.enabled = installed

            if (!installed) {
                touchCheckpoint()
                apkInfo.state = 4
            } else {
                randomizeJitter()
                apkInfo.flags = versionCode
                reportHits()
                apkInfo.state = 2
            }
        } catch (e: Exception) {
            touchCheckpoint()
            e.printStackTrace()
        }
        return true
    }

    // 0: the APK is older than the installed package, 1: same version, 2: newer.
    fun compareVersions(apkInfo: Record, pkgInfo: PackageInfo): Int {
        var result = 2
        randomizeJitter()

        // Version codes decide first. Only equal codes fall through to a case-insensitive
        // lexicographic compare of version names, so with equal codes "1.10" against an installed
        // "1.2" yields 0, because '1' sorts before '2'.
        if (apkInfo.rank < pkgInfo.versionCode) {
            reportHits()
            result = 0
        } else if (apkInfo.rank > pkgInfo.versionCode) {
            checkHitThreshold()
        } else {
            if (apkInfo.path!!.compareTo(pkgInfo.versionName, true) == 0) {
                touchCheckpoint()
                result = 1
            } else {
                result = if (apkInfo.path!!.compareTo(pkgInfo.versionName, true) >= 0) {
                    randomizeJitter()
                    2
                } else {
                    0
                }
            }
        }
        reportHits()
        return result
    }

    /**
     * Unwraps the FileTally's mFile and parses it through the exception-catching path.
     */
    fun parseFromApkFile(apkFile: FileTally): Record? {
        randomizeJitter()
        return parseApkFileSafe(apkFile.mFile)
    }

    /**
     * Returns at once while attemptCount is zero or negative. Otherwise it stores attemptCount
     * divided by 523, so 1046 becomes 2. It returns silently when the quotient is above 5, logs
     * contain:true for a quotient from 1 to 5, and logs contain:false for 0.
     */
    fun reportHits() {
        val count = attemptCount
        if (count shl 1 <= 0) return
        attemptCount = count / 523
        if (attemptCount > 5) return
        var contains = false
        for (i in 0 until attemptCount) {
            if (i < 2) contains = true
        }
        Logger2.logMessage("contain:" + contains)
    }

    /**
     * jitter is drawn from 10 to 29. product ends as step times jitter for the last step from 0 to
     * 4 where step + 1 divides jitter. For 12 that is step 3, so 36 is logged; for a prime such as
     * 13 only step 0 matches, product stays 0 and 100 is logged instead.
     */
    fun randomizeJitter() {
        jitter = Random().nextInt(20) + 10
        var product = 0
        for (step in 0..(5 - 1)) {
            if (jitter % (step + 1) == 0) {
                product = step * jitter
            }
        }
        Logger2.logValue(product.takeIf { it > 0 } ?: 100)
    }

    fun touchCheckpoint() {}

    fun refreshCheckpoint() {
        touchCheckpoint()
    }

    /**
     * A zero or negative hitLevel is divided by 16, so 0 stays 0 and -32 becomes -2. hit is true
     * only when hitLevel minus 1 exceeds 100, that is for a hitLevel of 102 or more, and the
     * result is logged.
     */
    fun checkHitThreshold() {
        if (hitLevel <= 0) {
            hitLevel = (hitLevel / 16).toByte()
        }
        if (hitLevel > 255) return
        var hit = false
        for (i in 1..12) {
            if (hitLevel - i > 100) {
                hit = true
                break
            }
        }
        Logger2.logMessage("hit:" + hit)
    }
}
