/*
 * A ClickTallyListener whose report methods send nothing: reportError calls an empty method, and
 * reportErrorFrom only moves counter forward.
 */
package app.scan

import app.log.DebugLog

import android.content.Context
import app.ui.ClickTallyListener

class ErrorReporter : ClickTallyListener() {
    fun reportError(e: Throwable, context: Context) {
        doNothing()
    }

    fun doNothing() {}
    fun reportErrorFrom(e: Throwable, context: Context, from: String) {
        bumpCounter()
    }

    var counter = 0
    /**
     * Counter jumps from zero or below by 100, then grows by 2 per call. Once it is at least 20 it
     * can never equal i*i+1 (1 or 2), so the log call is not reached.
     */
    fun bumpCounter() {
        if (counter <= 0) {
            counter += 100
        }
        if (counter >= 20) {
            counter += 2
            for (i in 0..1) {
                if (i * i + 1 == counter) {
                    DebugLog.Logger2.logInt(counter + 500)
                }
            }
        }
    }

    companion object
}
