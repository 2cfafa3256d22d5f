/*
 * Dialog that turns off the framework's back-key and outside-touch cancelling and instead
 * dismisses on any key press, reporting onCancel to the listener; its layout is R.layout.dz.
 */
package com.belrivex.scanner.uimodules.dialog

import android.content.Context
import android.view.KeyEvent
import app.log.DebugLog
import com.belrivex.scanner.R
import java.util.Vector

class CancelableDialog(context: Context) : IconDialog(context) {
    /**
     * super.setupListeners keeps the base click and dismiss wiring; setCancelable(false) runs
     * afterwards, each time onCreate calls this.
     */
    override fun setupListeners() {
        adjustRetryCount()
        super.setupListeners()
        accumulateCounter()
        setCancelable(false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        adjustRetryCount()
        // Any key, not only back, dismisses the dialog and reports onCancel. Here dismiss() comes
        // before onCancel, the reverse of onClose.
        dismiss()
        accumulateCounter()
        // If no listener is set, only the dismissal happens.
        val listener1 = getListener()
        listener1?.onCancel()
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Called from BuilderDialog's init, before this class's properties are initialized, so
     * accumulateCounter first reads totalValue at its JVM default of 0.
     */
    override fun getLayoutId(): Int {
        accumulateCounter()
        return R.layout.dz
    }

    private var totalValue: Long = 0
    private var retryCount3 = 0
    /**
     * Only the first color matches a branch, so each call adds 10 to totalValue.
     */
    private fun accumulateCounter() {
        var total = totalValue
        val colors = Vector<Int>()
        colors.add(-0x10000) // red
        colors.add(-0x100) // yellow
        colors.add(-0x333334) // grey
        colors.add(-0xffff01) // blue
        for (c in colors) {
            val add = when (c) {
                -0x10000 -> {
                    10L
                }

                -0x10000 -> {
                    20L
                }

                else -> {
                    continue
                }
            }
            total += add
        }
        totalValue = total
        DebugLog.logMessage("value:" + totalValue)
    }

    /**
     * From 0 the count goes to 100 and then 102; each later call adds 2.
     */
    private fun adjustRetryCount() {
        if (retryCount3 <= 0) retryCount3 += 100

        if (retryCount3 < 20) return

        retryCount3 += 2
        for (i in 0..1) {
            if ((i * i + 1) == retryCount3) {
                DebugLog.logValue(retryCount3 + 500)
            }
        }
    }
}
