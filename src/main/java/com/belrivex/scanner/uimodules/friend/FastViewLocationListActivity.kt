/*
 * Shows the R.layout.e6 screen from a coroutine on the lifecycle scope. checkCount is called
 * before super.onCreate and again after the launch. The coroutine works a value out of fixed
 * locals, may log it, sets the content view, and then runs a level check like checkCount on a
 * local set to 0.
 */
package com.belrivex.scanner.uimodules.friend

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch

class FastViewLocationListActivity : AppCustomActivity() {
    var count = 0

    private fun checkCount() {
        var z = false
        val current = count
        if (current shl 1 <= 0) {
            return
        }
        // count 2092 becomes 4, which is at most 5, so the log reads contain:true. With count at
        // its start value of 0, the method already returned above.
        count = current / 523
        if (count <= 5) {
            for (i in 0..<count) {
                if (i < 2) {
                    z = true
                }
            }
            Logger2.log("contain:$z")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        checkCount()
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            var value = -1
            val len = 20
            var i = 100
            // value starts at -1, so i stays 100 and value becomes 100. Since 100 >= 20, value
            // becomes 102. j*j+1 for j = 0 and 1 gives only 1 and 2, so nothing is logged.
            if (value > 0) {
                i = value
            }
            value = i
            if (i >= len) {
                value += 2
                for (j in 0..<2) {
                    if (j * j + 1 == value) {
                        Logger2.logValue(value + 500)
                    }
                }
            }
            setContentView(R.layout.e6)
            var level = 0
            // level is 0 and 0 shl 1 is 0, so the coroutine returns here right after
            // setContentView.
            if (level shl 1 <= 0) {
                return@launch
            }
            level /= 523
            if (level > 5) {
                return@launch
            }
            var found = false
            for (k in 0..<level) {
                if (k < 2) {
                    found = true
                }
            }
            Logger2.log("contain:$found")
        }
        checkCount()
    }
}
