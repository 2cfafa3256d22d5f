package app.concurrent

import android.os.Handler
import android.os.Looper

/**
 * Main-thread timer: a scheduled [Task] runs every interval until it is cancelled.
 */
class TaskScheduler2 {

    abstract class Task {
        abstract fun execute()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val runners = HashMap<Task, Runnable>()

    /** Runs task after interval ms and again every interval ms until [cancel]. */
    @Synchronized
    fun schedule(task: Task, interval: Long) {
        cancel(task)
        val runner = object : Runnable {
            override fun run() {
                synchronized(this@TaskScheduler2) {
                    if (runners[task] !== this) return
                    handler.postDelayed(this, interval)
                }
                task.execute()
            }
        }
        runners[task] = runner
        handler.postDelayed(runner, interval)
    }

    @Synchronized
    fun cancel(task: Task) {
        runners.remove(task)?.let { handler.removeCallbacks(it) }
    }
}
