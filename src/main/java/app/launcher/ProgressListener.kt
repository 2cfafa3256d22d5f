package app.launcher

/** Receives each value an [AnimatedCounter] counts through, the exact target last. */
abstract class ProgressListener {
    abstract fun onProgress(value: Long)
}
