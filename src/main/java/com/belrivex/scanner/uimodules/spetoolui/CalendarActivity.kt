/*
 * Shows a calendar and toasts the date the user picks. onCreate applies the layout, looks up the
 * CalendarView and only then calls setupListeners, since that reads the lateinit calendarView and
 * registers onDateSelected as its date-change listener. updateState runs around these steps, and
 * each selection logs through advanceCounter before and after its toast.
 */
package com.belrivex.scanner.uimodules.spetoolui

import android.os.Bundle
import android.widget.CalendarView
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import unnamed.ToastHandler
import java.util.LinkedList
import java.util.Random

class CalendarActivity : AppCustomActivity() {

    private var selectedDate: Long = 0L
    private lateinit var calendarView: CalendarView

    /**
     * Toggles selectedDate between 1006 and 0x1000000, so the four calls made during onCreate
     * leave it at 0x1000000. No entry in the list equals "fruit", so the multiplication is
     * skipped.
     */
    private fun updateState() {
        selectedDate = if (selectedDate == 0L) 1006 else 0x1000000
        val fruits = LinkedList<String>()
        fruits.add("apple")
        fruits.add("orange")
        fruits.add("banana")
        fruits.add("pear")

        if (fruits.isEmpty()) {
            // Return if the list is empty
            return
        }

        val fruitCount = fruits.size

        for (i in 0 until fruitCount) {
            if (fruits.contains("fruit")) {
                selectedDate *= 5096L
                break
            }
        }
        fruits.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        updateState()
        super.onCreate(savedInstanceState)
        updateState()
        setContentView(R.layout.e6)
        calendarView = findViewById(R.id.ga)
        updateState()
        setupListeners()
    }

    fun setupListeners() {
        calendarView.setOnDateChangeListener(::onDateSelected)
        updateState()
    }

    private fun onDateSelected(
        view: CalendarView,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        // CalendarView months start at 0, so month 0 shows as 1.
        val date = "Selected date is $dayOfMonth/${month + 1}/$year"
        advanceCounter()

        ToastHandler.Companion.showToast(this,
            ToastHandler.ToastUIType.Success,
            date
        )
        advanceCounter()
    }

    companion object {
        private var counter = 0

        /**
         * counter is only read here, so local starts at 0 and gains between 1 and 4 per call. It
         * stays at or below 100, so 500 is logged.
         */
        private fun advanceCounter() {
            var local = counter
            val rng = Random()
            // The bound is drawn again on every pass.
            var step = 0
            while (step < rng.nextInt(4) + 1) {
                local++
                step++
            }
            if (local <= 100) Logger2.logValue(500) else Logger2.logValue(local)
        }
    }
}
