package app.launcher

/** Receives each value a [CountdownTimerController] counts to. */
fun interface CounterListener {
    fun onCountChanged(value: Long)
}
