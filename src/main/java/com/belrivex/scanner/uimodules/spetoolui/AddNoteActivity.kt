/*
 * Sets up a screen whose content view is applied from a coroutine on the lifecycle scope, after a
 * randomly derived value is logged before and after the base onCreate.
 */
package com.belrivex.scanner.uimodules.spetoolui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch
import java.util.Random

class AddNoteActivity : AppCustomActivity(){
    private var level = 0
    /**
     * Draws level in 10..29 and keeps level*i for the last i in 0..4 where i+1 divides level; i=0
     * always matches and gives 0. For level 12 the last match is i=3, so 36 is logged, while a
     * prime such as 11 leaves 0 and 100 is logged.
     */
    private fun pickValue() {
        level = Random().nextInt(20) + 10
        var result = 0
        for (i in 0..4) {
            if (level % (i + 1) == 0) {
                result = level * i
            }
        }
        if (result > 0) Logger2.logValue(result) else Logger2.logValue(100)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        pickValue()
        super.onCreate(savedInstanceState)
        pickValue()

        lifecycleScope.launch {
            val value = 0
            // value is 0, so 0 shl 1 is 0 and the whole block is skipped; only setContentView
            // runs.
            if (value shl 1 > 0) {
                val half = value / 523
                if (half <= 5) {
                    var contain = false
                    for (i in 0 until half) {
                        if (i < 2) {
                            contain = true
                        }
                    }
                    Logger2.logMessage("contain:$contain")
                }
            }
            setContentView(R.layout.e6)
        }
    }
}
