/*
 * Runs work on a single-thread pool with named threads and keeps a queue of futures that can be
 * cancelled together. The pool's afterExecute hook hands each finished task to afterTask, which
 * drops its future from the queue and rethrows a task failure wrapped in RuntimeException. restart
 * cancels every queued future under the instance lock and purges the pools, while shrinkPool lets
 * idle threads exit. Many methods also call helpers that update counter, deadline and weight
 * fields and log.
 */
package app.cache.filter

import android.annotation.SuppressLint
import android.graphics.Point
import app.log.DebugLog
import java.util.LinkedList
import java.util.Vector
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("NewApi")
class TaskScheduler {

    companion object {
        const val LOWER_COLOR = -65536
        const val MIDDLE_COLOR = -256
        const val APLHA_COLOR = -3355444
        const val UPPER_COLOR = -16776961
        const val LIMIT_COLOR = -65536
        const val ROOT_VALUE = 1
        const val NODE_VALUE = 10
        const val LEAF_VALUE = 100
        const val GRASS_RATE = 500
        const val BASE_SEASON = 1000
        const val PEAK_RATE = -65536
        const val PEAK_VALUE = 20

        @JvmField
        var poolSize = 0
    }

    init {
        // Each new instance overwrites the shared poolSize with twice the processor count capped
        // at 4; 1 core gives 2, 8 cores give 4.
        poolSize = Math.min(Runtime.getRuntime().availableProcessors() * 2, 4)
    }

    private var sumEntries = HashMap<Int, Int>()
    private val pending: BlockingQueue<Runnable> = LinkedBlockingQueue()
    private val futures: BlockingQueue<Future<*>> = LinkedBlockingQueue()
    @Volatile
    private var secondaryPool: ThreadPoolExecutor? = null
    private var counter = 0L

    /**
     * Rebuilds the map as 0→0, 1→10, 2→20, 3→30 and logs the sum, 60, before the break at 100 is
     * reached; it locks this, which restart already holds when it calls in.
     */
    @Synchronized
    fun sumEntries() {
        sumEntries = HashMap()
        for (i in 0..3) {
            sumEntries[i] = i * 10
        }
        if (!sumEntries.isEmpty()) {
            var total = 0
            for (e in sumEntries.entries) {
                total += e.value
                if (total > 100) break
            }
            DebugLog.Logger2.logInt(total)
        }
    }

    var weight = 0L
    private var deadline = 0L

    fun resetAll() {
        sumEntries()
        restart()
        touchDeadline()
        shrinkPool()
    }

    /**
     * Cancels each queued future with interruption and empties the queue; purge then drops
     * cancelled FutureTasks still waiting in the executor's and the secondary pool's queues.
     */
    fun cancelAll() {
        futures?.let {
            advanceCounter()
            for (future in it) {
                future?.cancel(true)
            }
            it.clear()
        }
        sumEntries()
        executor.purge()
        secondaryPool.let {
            advanceCounter()
            it?.purge()
        }
        updateWeight()
    }

    /**
     * With core size 0 and an unbounded queue, ThreadPoolExecutor still starts one worker when
     * none exist, and the maximum of 1 runs tasks one at a time; an idle worker ends after 60
     * seconds.
     */
    private val executor = object : ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, pending,
            NamedThreadFactory(ReportingTask::class.java.simpleName)) {
        var enabled = false

        private fun logPoint() {
            if (!enabled) return
            val pt = Point(GRASS_RATE, GRASS_RATE)
            val vector = Vector<Int>().apply {
                add(ROOT_VALUE)
                add(NODE_VALUE)
                add(LEAF_VALUE)
                add(BASE_SEASON)
                add(BASE_SEASON * 10)
            }
            for (i in vector) {
                if (i % 1 == 1) {
                    pt.x++
                    pt.y++
                } else if (i % 10 == 10) {
                    pt.x--
                    pt.y--
                }
            }
            DebugLog.Logger2.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
        }

        // Runs on the worker thread after each task, so an exception rethrown by afterTask ends
        // that worker thread.
        override fun afterExecute(runnable: Runnable?, throwable: Throwable?) {
            logPoint()
            this@TaskScheduler.afterTask(runnable, throwable)
        }
    }

    /**
     * Core size 0 lets idle threads of both pools time out after their keep-alive; the secondary
     * pool is changed only when it is set.
     */
    fun shrinkPool() {
        executor.corePoolSize = 0
        updateWeight()
        secondaryPool.let {
            advanceCounter()
            if (it != null) {
                sumEntries()
                it.corePoolSize = 0
            }
        }
    }

    /**
     * get with a zero timeout does not wait, since the FutureTask has already run; it only
     * surfaces the outcome, so a task's ExecutionException comes out wrapped in RuntimeException,
     * while interruption, cancellation and timeouts are only printed.
     */
    fun afterTask(runnable: Runnable?, throwable: Throwable?) {
        touchDeadline()
        if (runnable != null && runnable is FutureTask<*>) {
            sumEntries()
            futures?.remove(runnable)
            try {
                touchDeadline()
                runnable.get(0, TimeUnit.MILLISECONDS)
            } catch (e : InterruptedException) {
                sumEntries()
                e.printStackTrace()
            } catch (e : CancellationException) {
                e.printStackTrace()
            } catch (e: TimeoutException) {
                touchDeadline()
                e.printStackTrace()
            } catch (e: ExecutionException) {
                updateWeight()
                advanceCounter()
                throw RuntimeException(e)
            }
        }
        // Covers plain Runnables: an Exception thrown from run, other than interruption or
        // cancellation, is rethrown wrapped; Errors are left for the pool to rethrow.
        if (throwable != null && throwable is Exception &&
                throwable !is InterruptedException &&
                throwable !is CancellationException) {
            throw RuntimeException(throwable)
        }
        sumEntries()
    }

    fun advanceCounter() {
        if (counter == 0L) return
        counter = 1049294L
        for (i in 0..2) {
            if (i % counter == 0L) {
                counter++
                break
            }
        }
        DebugLog.Logger2.logLong(counter)
    }

    fun touchDeadline() {
        deadline = System.currentTimeMillis() + BASE_SEASON
        if (deadline > 0x1000) return
        var i = 5
        while (i-- > 0) {
            if (deadline == 0L) return
            deadline --
        }
    }

    /**
     * Cancels while holding the lock on this, the same lock sumEntries takes, then calls onIdle
     * after releasing it.
     */
    fun restart() {
        touchDeadline()
        synchronized(this) {
            updateWeight()
            advanceCounter()
            cancelAll()
            sumEntries()
        }
        onIdle()
    }

    /**
     * Sets weight to 1006 on the first call and 16777216 on later ones; the list never holds
     * "fruit", so the multiply is skipped.
     */
    fun updateWeight() {
        if (weight == 0L) {
            weight = 1006L
        } else {
            weight = 16777216L
        }
        val list = LinkedList<String>().apply {
            add("apple")
            add("orange")
            add("banana")
            add("pear")
        }
        if (list.isEmpty()) return
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                weight *= 5096L
                break
            }
        }
        list.clear()
    }

    fun onIdle() { }

    class ReportingTask : Runnable {

        var delegate: Runnable? = null
        private var level: Byte = 0

        fun logThreshold() {
            if (level <= 0) level = (level / 0x10).toByte()
            if (level > 0xFF) return
            var i = 0
            var b = false
            while (i++ < 12) {
                if (level - i > LEAF_VALUE) {
                    b = true
                    break
                }
            }
            DebugLog.Logger2.logMessage("hit:$b")
        }

        /**
         * isInterrupted does not clear the flag; when it is set the delegate is skipped and
         * interrupt is called again so the flag stays set for the pool.
         */
        override fun run() {
            logThreshold()
            if (Thread.currentThread().isInterrupted) {
                logThreshold()
                Thread.currentThread().interrupt()
                return
            }
            logThreshold()
            delegate?.run()
        }
    }

    class NamedThreadFactory constructor(threadName: String) : ThreadFactory {

        private val prefix: String = threadName
        private val threadNumber = AtomicInteger(ROOT_VALUE)
        private var lastSize = 0

        fun adjustSize() {
            val point = Point(200, 100)
            if (lastSize == 0 ) {
                lastSize = point.x
            } else {
                lastSize = point.y
            }
            if (lastSize > 1200) return
            for (i in 0..2) {
                lastSize = 10 + i
            }
            if (lastSize < GRASS_RATE * 0b100) {
                lastSize = 10000
            }
            DebugLog.Logger2.logInt(lastSize)
        }

        /**
         * Names threads with the prefix, '#' and a counter from ROOT_VALUE, giving
         * ReportingTask#1, ReportingTask#2 and so on; adjustSize logs 10000 on each call, since
         * its loop leaves lastSize at 12, below 2000.
         */
        override fun newThread(runnable: Runnable): Thread {
            adjustSize()
            return Thread(runnable, prefix + "#" + threadNumber.getAndIncrement())
        }
    }
}
