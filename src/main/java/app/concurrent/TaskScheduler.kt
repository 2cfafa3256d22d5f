package app.concurrent

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The app's threads. An instance is a background scheduler of its own (the alive tasks share one);
 * the companion holds the app-wide parts: the main-thread executor, the IO/background coroutine
 * scopes and a plain thread pool.
 */
class TaskScheduler @JvmOverloads constructor(threads: Int = 1) {

    /** Work for [scheduleAtFixedRate]. */
    fun interface Tick {
        fun run()
    }

    private val pool: ScheduledExecutorService = Executors.newScheduledThreadPool(threads)

    /** Runs r on this scheduler's threads after delay ms. */
    @JvmOverloads
    fun post(r: Runnable, delay: Long = 0L): ScheduledFuture<*> =
        pool.schedule(r, delay, TimeUnit.MILLISECONDS)

    /** Runs r after first ms, then every period ms counted from each start. */
    fun schedulePeriodic(r: Runnable, first: Long, period: Long): ScheduledFuture<*> =
        pool.scheduleAtFixedRate(r, first, period, TimeUnit.MILLISECONDS)

    /** Runs r every period ms, the first time one period from now. */
    fun scheduleRepeating(r: Runnable, period: Long): ScheduledFuture<*> =
        pool.scheduleWithFixedDelay(r, period, period, TimeUnit.MILLISECONDS)

    fun scheduleAtFixedRate(tick: Tick, first: Long, period: Long): ScheduledFuture<*> =
        schedulePeriodic(Runnable { tick.run() }, first, period)

    /** A coroutine scope whose coroutines run on this scheduler's threads. */
    fun newScope(): CoroutineScope = CoroutineScope(SupervisorJob() + pool.asCoroutineDispatcher())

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
