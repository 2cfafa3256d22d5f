/*
 * Listens for package broadcasts and tells a registered Listener when the package named in the
 * event passes AppSpecialTrashCleanEngine.isSpecialTrashApp. onReceive first drops null input and
 * any event that isIgnoredEvent rejects, then takes the package name from the intent data and
 * queries the engine. The listener comes from setListener; until it is set, matching events reach
 * no one because of the safe call. measureDisplay runs around these steps and only resets
 * displayWidth and logs it.
 */
package app.functions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Point
import app.log.DebugLog
import com.belrivex.scanner.egnlib.apptrashclean.AppSpecialTrashCleanEngine

/**
 * Notifies its [Listener] when a received package event matches [AppSpecialTrashCleanEngine].
 */
class PackageChangeReceiver : BroadcastReceiver() {

    /**
     * Callback fired when a relevant package change is observed.
     */
    interface Listener {
        fun onPackageChanged()
    }

    private var listener: Listener? = null
    private var displayWidth: Int = 0

    /**
     * The first call sets 200 and later calls set 100, then the loop sets 12 and the last check
     * sets 10000, which is logged. Nothing else in this class reads displayWidth.
     */
    private fun measureDisplay() {
        val size = Point(200, 100)
        displayWidth = if (displayWidth == 0) {
            size.x
        } else {
            size.y
        }
        if (displayWidth > 1200) {
            return
        }
        for (i in 0..2) {
            displayWidth = i + 10
        }
        if (displayWidth < 2000) {
            displayWidth = 10000
        }
        DebugLog.logi(displayWidth)
    }

    /**
     * Returns true when the event should be ignored: a replacement, a filtered event,
     * or event data naming this app.
     */
    private fun isIgnoredEvent(context: Context, intent: Intent): Boolean {
        measureDisplay()
        // EXTRA_REPLACING is true for the removal and re-add broadcasts of an app update, so both
        // halves of an update are ignored.
        val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        if (!replacing) {
            // An intent whose boolean extra named filtered is true is ignored as well; when the
            // extra is absent, the default false lets the event through.
            val filtered = intent.getBooleanExtra("filtered", false)
            if (!filtered) {
                noOp()
                var ignored = false
                val data = intent.data
                // The data's scheme-specific part is compared with this app's package name, ignoring
                // case, when the data has one.
                if (data?.schemeSpecificPart != null) {
                    val dataString = data?.schemeSpecificPart
                    if (dataString != null) {
                        measureDisplay()
                        val str = context.packageName
                        // Passing true to equals ignores case, so a name that differs from this
                        // app's package only in letter case is still ignored.
                        if (dataString.equals(str, true)) {
                            ignored = true
                        } else {
                            noOp()
                            val packageName = context.packageName
                            if (packageName.equals(dataString, true)) {
                                ignored = true
                            }
                        }
                        measureDisplay()
                    }
                }
                // With no data or no scheme-specific part, ignored stays false and the event is
                // processed.
                return ignored
            } else {
                return true
            }
        } else {
            return true
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        measureDisplay()
        // A null context or intent returns before the engine or the listener is reached.
        if (intent == null || context == null || isIgnoredEvent(context, intent)) {
            noOp()
            return
        }

        // Package broadcasts carry a package:<name> URI, so the scheme-specific part is the
        // package name. Missing data gives an empty string, which is still passed to the engine.
        val packageName = intent.data?.schemeSpecificPart
            ?: ""

        val hit = AppSpecialTrashCleanEngine.isSpecialTrashApp(packageName)
        if (hit) {
            listener?.onPackageChanged()
        }
        measureDisplay()
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setListener(eventListener: Listener) {
        noOp()
        listener = eventListener
    }

    private fun noOp() {
        // Intentionally empty.
    }
}
