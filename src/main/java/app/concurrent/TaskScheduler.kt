package app.concurrent

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's threads. An instance is a background scheduler of its own (the alive tasks share one):
 * a looper thread whose delayed and periodic runs follow the system's uptime clock. The companion
 * holds the app-wide parts: the main-thread executor, the IO/background coroutine scopes and a
 * plain thread pool.
 */
class TaskScheduler @JvmOverloads constructor(threads: Int = 1) {

    /** Work for [scheduleAtFixedRate]. */
    fun interface Tick {
        fun run()
    }

    // One looper thread; every caller asks for a single thread.
    private val handler: Handler =
        HandlerThread("task-scheduler").apply { start() }.let { Handler(it.looper) }

    /** Runs r on this scheduler's thread after delay ms. */
    @JvmOverloads
    fun post(r: Runnable, delay: Long = 0L) {
        handler.postDelayed(r, delay)
    }

    /** Runs r after first ms, then every period ms counted from each planned start. */
    fun schedulePeriodic(r: Runnable, first: Long, period: Long) {
        var next = SystemClock.uptimeMillis() + first
        handler.postAtTime(object : Runnable {
            override fun run() {
                next += period
                handler.postAtTime(this, next)
                r.run()
            }
        }, next)
    }

    /** Runs r every period ms, the first time one period from now, the next one period after each end. */
    fun scheduleRepeating(r: Runnable, period: Long) {
        handler.postDelayed(object : Runnable {
            override fun run() {
                r.run()
                handler.postDelayed(this, period)
            }
        }, period)
    }

    fun scheduleAtFixedRate(tick: Tick, first: Long, period: Long) =
        schedulePeriodic(Runnable { tick.run() }, first, period)

    /** A coroutine scope whose coroutines run on this scheduler's thread. */
    fun newScope(): CoroutineScope = CoroutineScope(SupervisorJob() + handler.asCoroutineDispatcher())

    /** Posts to the main looper. */
    class MainExecutor internal constructor() {
        private val handler = Handler(Looper.getMainLooper())
        private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        fun post(r: Runnable) {
            handler.post(r)
        }

        /** Runs r at once when called on the main thread, else posts it. */
        fun postNow(r: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
        }

        fun postDelayed(r: Runnable, delay: Long) {
            handler.postDelayed(r, delay)
        }

        fun schedule(r: Runnable, delay: Long) = postDelayed(r, delay)

        fun remove(r: Runnable) {
            handler.removeCallbacks(r)
        }

        /** Coroutines on the main thread. */
        fun scope(): CoroutineScope = mainScope

        /** The app-wide background scope. */
        fun appScope(): CoroutineScope = appScope
    }

    /** A scope reached as `scope`, `scope()` or `scope.get()`. */
    class ScopeHolder internal constructor(private val delegate: CoroutineScope) : CoroutineScope by delegate {
        fun get(): CoroutineScope = delegate
        operator fun invoke(): CoroutineScope = delegate
        fun ioContext(): CoroutineScope = delegate
        fun dispatcher(): CoroutineScope = delegate
    }

    companion object {
        private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @JvmField
        val mainExecutor = MainExecutor()

        /** A plain pool for fire-and-forget work. */
        @JvmField
        val executor: ExecutorService = Executors.newCachedThreadPool()

        /** The companion itself, for callers that reach it through a field. */
        @JvmField
        val instance = this

        /** App-wide background scope (IO threads). */
        @get:JvmName("scopeHolder")
        val scope = ScopeHolder(appScope)

        /** IO scope reached as `io.ioContext()` and `ioPool.dispatcher()`. */
        val io = scope
        val ioPool = scope

        fun getScope(): CoroutineScope = appScope

        fun ioScope(): CoroutineScope = appScope

        fun background(): CoroutineScope = appScope

        fun mainScope(): CoroutineScope = mainExecutor.scope()

        /** Runs r on the main thread after delay ms. */
        @JvmOverloads
        fun post(r: Runnable, delay: Long = 0L) = mainExecutor.postDelayed(r, delay)

        fun post(block: () -> Unit) = post(Runnable(block))

        fun postDelayed(r: Runnable, delay: Long) = mainExecutor.postDelayed(r, delay)

        /** Runs block on the main thread: at once when already there, else posted. */
        fun runOnMain(block: () -> Unit) = mainExecutor.postNow(Runnable(block))

        fun execute(r: Runnable) = mainExecutor.postNow(r)
    }
}
