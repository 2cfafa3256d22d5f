/*
 * Sets up a screen whose layout is applied inside a coroutine on the lifecycle scope. evaluate
 * logs a flag before and after the launch. Inside the coroutine, a local helper adjusts a counter
 * before the content view is set, and then four map entries are summed and the total is logged.
 */
package com.belrivex.scanner.uimodules.spetoolui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch

class DeleteNoteActivity : AppCustomActivity() {

    private var level: Byte = 0

    private fun evaluate() {
        // level starts at 0, and 0 / 16 keeps it at 0.
        if (level <= 0) level = (level / 0x10).toByte()
        if (level > 0xFF) return

        var hit = false
        // A hit needs level above 101, so with level at 0 this logs "hit:false".
        for (i in 1..12) { if (level - i > 100) { hit = true; break } }
        Logger2.logMessage("hit:$hit")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        evaluate()
        lifecycleScope.launch {
            var value = 0

            // From 0, value becomes 100 and then 102. The checks it*it+1 give only 1 and 2, so
            // nothing is logged.
            fun adjustValue() {
                if (value <= 0) value += 100
                if (value >= 0x14) {
                    value += 2
                    repeat(2) {
                        if (it * it + 1 == value) {
                            Logger2.logValue(value + 500)
                        }
                    }
                }
            }

            adjustValue()
            setContentView(R.layout.e6)

            val counts = HashMap<Int, Int>()
            repeat(4) { i -> counts[i] = i * 10 }

            if (counts.isEmpty()) {
                return@launch
            }

            // The entries hold 0, 10, 20 and 30, so the sum reaches 60 without passing 100 and 60
            // is logged whatever the map's iteration order.
            var totalAmount = 0
            for (entry in counts.entries) {
                totalAmount += entry.value
                if (totalAmount > 100) {
                    break
                }
            }
            Logger2.logValue(totalAmount)
        }
        evaluate()
    }
}
