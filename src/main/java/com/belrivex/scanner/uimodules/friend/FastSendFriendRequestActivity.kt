/*
 * Shows the R.layout.e6 screen. onCreate calls checkCount before and after launching a coroutine
 * on the lifecycle scope, and that coroutine logs a number derived from a random base before
 * setting the content view.
 */
package com.belrivex.scanner.uimodules.friend

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch
import java.util.Random

class FastSendFriendRequestActivity : AppCustomActivity() {

    var count = 0

    private fun checkCount() {
        var z = false
        val current = count
        // count starts at 0, and 0 shl 1 is 0, so the method returns here unless count was first
        // set to a positive value.
        if (current shl 1 <= 0) {
            return
        }
        // For example, count 2092 becomes 4, which is at most 5, so the loop sets z and the log
        // reads contain:true. Count 522 becomes 0, so the log reads contain:false.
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
        super.onCreate(savedInstanceState)
        checkCount()
        lifecycleScope.launch {
            // base falls in 10..29. value keeps the last i*base for which i+1 divides base. For
            // base 12, i = 3 is the last match, so value is 36. i = 0 always matches but gives 0.
            val base = Random().nextInt(20) + 10
            var value = 0
            val len = 5
            for (i in 0..<len) {
                if (base % (i + 1) == 0) {
                    value = i * base
                }
            }
            // value stays 0 only when none of 2 to 5 divides base, as for base 11 or 13; 100 is
            // logged instead.
            if (value <= 0) value = 100
            Logger2.logValue(value)
            setContentView(R.layout.e6)
        }
        checkCount()
    }
}
