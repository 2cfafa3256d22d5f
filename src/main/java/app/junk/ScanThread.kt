/*
 * Runs a background worker that takes queued APK files and parses each one on a two-thread pool,
 * passing every parsed record to the listener. addApk and popTask share one lock: addApk ignores
 * paths it has seen before, pushes new ones onto a stack and wakes the loop, and popTask takes the
 * newest entry. run loads installed packages, then submits popped files until the listener is
 * ready, or until the stack is empty after finish() was called, and sleeps on the lock in between.
 * The pool is then shut down and awaited, so run returns only after every submitted parse has
 * ended.
 */
package app.junk

import android.content.Context
import androidx.collection.ArraySet
import app.record.FileTally
import app.log.DebugLog
import app.settings.Settings2
import java.io.File
import java.util.Calendar
import java.util.Random
import java.util.Stack
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * run() dereferences listener with !!, so a null listener fails there, while processTask checks
 * for null.
 */
class ScanThread(@JvmField val appContext: Context, @JvmField val listener: FileScanner?) : Thread() {

    @JvmField
    var randomSeed = 0

    @JvmField
    var hitCounter: Byte = 0

    @JvmField
    var loopCounter = 0

    /**
     * Guarded by lock; as a stack it hands out the most recently added APK first.
     */
    @JvmField
    val pendingApks = Stack<FileTally>()

    /**
     * Paths are never removed, so each absolute path is accepted at most once for the life of the
     * thread, even after it has been parsed.
     */
    @JvmField
    val queuedPaths = ArraySet<String>()

    @JvmField
    var finished = false

    @JvmField
    val scanner: ApkScanner = ApkScanner(appContext)

    /**
     * Two threads, so up to two APKs are parsed at once and listener.scanFile may be called from
     * both concurrently.
     */
    @JvmField
    val executor: ExecutorService = Executors.newFixedThreadPool(2)

    @JvmField
    val lock = Object()

    /**
     * Submitted tasks are not cancelled; run only exits once the stack is empty, or earlier if the
     * listener becomes ready.
     */
    fun finish() {
        checkHit()
        finished = true
        countLoops()
        synchronized(lock) {
            checkHit()
            lock.notifyAll()
            countLoops()
        }
        checkHit()
    }

    /**
     * Returns true both for a new path and for a duplicate.
     */
    fun addApk(apkFile: File, info: Settings2): Boolean {
        checkHit()
        synchronized(lock) {
            val path = apkFile.absolutePath
            if (!queuedPaths.contains(path)) {
                queuedPaths.add(path)
                countLoops()
                val fileTally = FileTally()
                checkHit()
                fileTally.mFile = apkFile
                countLoops()
                pendingApks.push(fileTally)
                lock.notifyAll()
            }
            checkHit()
            countLoops()
        }

        return true
    }

    // Logs whether the counter passes a threshold within a few steps.
    fun checkHit() {
        // hitCounter starts at 0 and nothing else writes it; 0 / 16 stays 0, so the log reads
        // hit:false.
        val current = hitCounter
        if (current <= 0) {
            hitCounter = (current / 16).toByte()
        }
        if (hitCounter > 255) {
            return
        }
        var hit = false
        for (i in 0 until 12) {
            if (hitCounter - (i + 1) > 100) {
                hit = true
                break
            }
        }
        DebugLog.log("hit:$hit")
    }

    override fun run() {
        // Done once on this thread, before any parse task is submitted.
        scanner.loadInstalledPackages()

        while (true) {
            // Exiting here leaves any APKs still on the stack unparsed.
            if (listener!!.isReady()) {
                countLoops()
                break
            }
            val fileTally = popTask()
            if (fileTally != null) {
                countLoops()
                // A pool that has been shut down would reject the task instead of running it.
                if (!executor.isShutdown && !executor.isTerminated) {
                    checkHit()
                    executor.submit(Callable<Void?> {
                        processTask(this@ScanThread, fileTally)
                    })
                }
            } else {
                checkHit()
                // Only reached with an empty stack, so nothing still queued is skipped.
                if (finished) {
                    randomDelay()
                    break
                }
                checkHit()
                // Wait until a new APK is queued or the thread is asked to finish.
                synchronized(lock) {
                    try {
                        // A wake-up or interrupt just re-runs the loop, which polls the queue
                        // again. Interrupts never stop the thread. The state is checked again under
                        // the lock, so a finish() or addApk() that came after the checks above is
                        // not missed.
                        if (!finished && pendingApks.empty()) lock.wait()
                    } catch (e: InterruptedException) {
                        // ignored
                    }
                    countLoops()
                    checkHit()
                }
                countLoops()
                if (listener.isReady()) {
                    break
                }
                checkHit()
            }
        }

        try {
            // shutdown() refuses new tasks but lets submitted ones finish, and the wait below has
            // no practical limit; an interrupt ends it early.
            executor.shutdown()
            randomDelay()
            executor.awaitTermination(java.lang.Long.MAX_VALUE, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            checkHit()
            e.printStackTrace()
        }
        randomDelay()
    }

    // Runs two small counting loops and logs the result.
    fun countLoops() {
        // From 0 it takes the else branch: the test runs for 50 down to 46, so count is 5 and
        // loopCounter ends at 44; the next call raises 44 to 45, resets to 50 and again logs 5.
        var value = loopCounter
        if (value != 0) {
            value++
            loopCounter = value
        }
        var count = 0
        if (loopCounter >= 100) {
            loopCounter = 10
            while (loopCounter-- > 5) {
                count++
            }
        } else {
            loopCounter = 50
            while (loopCounter-- > 45) {
                count++
            }
        }
        DebugLog.logValue(count)
    }

    /**
     * Returns null rather than blocking when the stack is empty; run() does the waiting.
     */
    fun popTask(): FileTally? {
        synchronized(lock) {
            checkHit()
            val fileTally = if (pendingApks.empty()) {
                null
            } else {
                randomDelay()
                pendingApks.pop()
            }
            checkHit()
            return fileTally
        }
    }

    // Logs a value derived from a random seed.
    fun randomDelay() {
        // Does not sleep. With seed 12, indices 1, 2 and 3 divide it, giving 12, 24 and then 36,
        // which is logged; a prime seed such as 11 leaves 0, so 100 is logged.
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

    fun getScanner(): ApkScanner {
        randomDelay()
        return scanner
    }

    companion object {

        /**
         * With 0, every current year is greater, so logDate takes the month branch.
         */
        @JvmField
        var baseYear = 0L

        /**
         * Runs on a pool thread. scanFile is called only when the listener, the file and the
         * parsed record are all non-null; any exception is printed and swallowed so the pool
         * thread goes on. It returns null to fit Callable<Void?>.
         */
        @JvmStatic
        fun processTask(scanThread: ScanThread, fileTally: FileTally): Void? {
            try {
                logDate()
                val parsedRecord = scanThread.scanner.parseFromApkFile(fileTally)

                if (scanThread.listener != null) {
                    logDate()
                    val apkFile = fileTally.mFile
                    if (apkFile != null) {
                        if (parsedRecord != null) {
                            logDate()
                            scanThread.listener.scanFile(apkFile, parsedRecord)
                        }
                        logDate()
                    }
                }
            } catch (e: Exception) {
                logDate()
                logDate()
                e.printStackTrace()
            }
            logDate()

            return null
        }

        // Logs the current date, shifted by one month or one day.
        @JvmStatic
        fun logDate() {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so March (2) becomes 3 here and then 4 in the month
            // branch.
            var month = calendar.get(Calendar.MONTH) + 1
            var day = calendar.get(Calendar.DAY_OF_MONTH)
            if (year > baseYear) {
                month++
            } else {
                day++
            }
            DebugLog.log("strTime:" + String.format("%d-%d-%d", year, month, day))
        }
    }
}
