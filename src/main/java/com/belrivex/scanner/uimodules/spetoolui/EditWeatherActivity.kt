/*
 * Shows an edit form with two text inputs, a spinner, and save and cancel buttons, all taken from
 * layout e6. Between its lookup steps, onCreate calls updateCounter, which adds to a per-instance
 * counter and logs it. Both button handlers call the shared advanceDelay, which logs a count, and
 * only cancel then closes the screen.
 */
package com.belrivex.scanner.uimodules.spetoolui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import java.util.Random
import java.util.Vector

class EditWeatherActivity : AppCustomActivity() {
    lateinit var inputField: EditText
    lateinit var spinner: Spinner
    lateinit var contentInput: EditText
    lateinit var saveButton: Button
    lateinit var cancelButton: Button

    private var counter = 0L

    companion object {
        private var delayCount = 0
        private fun advanceDelay() {
            var base = delayCount
            val quiet = Random()
            // The bound is drawn again on every pass
            var i = 0
            // The bound is at least 1, so the loop runs at least once. By the fourth pass i has
            // reached every possible bound, so it runs at most four times. With delayCount at 0,
            // base ends between 1 and 4.
            while (i < quiet.nextInt(4) + 1) {
                base++
                i++
            }
            // Since base cannot pass 100 while delayCount is 0, value is 500 here.
            val value = if (base > 100) base else 500
            Logger2.logCount(value)
        }
    }

    private fun updateCounter() {
        var total = counter
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        // Only the RED entry matches a branch, so each call raises counter by 10.
        for (color in colors) {
            total += when (color) {
                Color.RED -> 10L
                Color.RED -> 20L
                else -> continue
            }
        }
        counter = total
        Logger2.logText("value:$total")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateCounter()
        // The views must be looked up after setContentView, or findViewById finds nothing to put
        // in the lateinit fields.
        setContentView(R.layout.e6)
        updateCounter()
        inputField = this.findViewById(R.id.z8)
        spinner = this.findViewById(R.id.fz)
        updateCounter()
        contentInput = this.findViewById(R.id.g1)

        updateCounter()
        saveButton = this.findViewById(R.id.er)
        cancelButton = this.findViewById(R.id.en)
        saveButton.setOnClickListener{ onSaveClicked(it) }
        cancelButton.setOnClickListener{ onCancelClicked(it) }
        updateCounter()
    }

    fun onCancelClicked(view: View) {
        advanceDelay()
        finish()
    }

    fun onSaveClicked(view: View) {
        advanceDelay()
    }
}
