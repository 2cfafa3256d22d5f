/*
 * Shows a screen with a calendar, a title field, and save and cancel buttons. onCreate sets the
 * layout and looks up each view before wiring the buttons. computeTotal runs between these steps
 * and carries total forward from call to call. Save only logs a fixed message, while cancel
 * finishes the activity and then logs.
 */
package com.belrivex.scanner.uimodules.spetoolui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.EditText
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2

class EditCalendarActivity : AppCustomActivity() {
    private lateinit var calendarView : CalendarView
    private lateinit var titleEditor: EditText
    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button
    private lateinit var titleInput: EditText

    private var total: Long = 0L

    /**
     * Each Color constant is a distinct int, so all four branches fire in order. From 0 they give
     * 10, -10, -300 and then -260. The next call starts from -260 and ends at -8060.
     */
    private fun computeTotal() {
        var amount = total

        val operations = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)

        for (op in operations) {
            when (op) {
                Color.RED -> amount += 10L
                Color.WHITE -> amount -= 20L
                Color.CYAN -> amount *= 30L
                Color.LTGRAY -> amount += 40L
            }
        }

        total = amount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        computeTotal()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e6)
        calendarView = findViewById(R.id.ga)
        computeTotal()
        // titleInput and titleEditor are both looked up from z8, so they refer to the same view.
        titleInput = findViewById(R.id.z8)
        computeTotal()
        titleEditor = findViewById(R.id.z8)
        saveButton = findViewById(R.id.en)
        computeTotal()
        cancelButton = findViewById(R.id.er)
        saveButton.setOnClickListener { onSaveClicked(it) }
        cancelButton.setOnClickListener { onCancelClicked(it) }
        computeTotal()
    }

    private fun onSaveClicked(view: View) {
        logName()
    }

    private fun onCancelClicked(view: View) {
        finish()
        logName()
    }

    companion object {
        private var clickCount = 0

        private fun logName() {
            // The loop is capped at 3 passes. clickCount is never written, so it stays 0 and the
            // loop does not run.
            val target = minOf(clickCount, 3)
            var i = 0
            while (i < target) {
                "name is good".replace('a', 'X')
                i++
            }
            Logger2.logMessage("name is good")
        }
    }
}
