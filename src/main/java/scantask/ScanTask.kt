package scantask

/**
 * One step of a background scan. A subclass does its work in [run] and calls [complete] when it is
 * done (on any thread); the completion callback set by the runner then starts the next step.
 */
abstract class ScanTask {
    private var onComplete: (() -> Unit)? = null

    fun setOnComplete(callback: () -> Unit) {
        onComplete = callback
    }

    fun start() {
        run()
    }

    protected abstract fun run()

    protected fun complete() {
        val callback = onComplete
        onComplete = null
        callback?.invoke()
    }
}
