/*
 * Drives a switch card through its binding. The setters pass the icon, title, checked state,
 * enabled state and change listener to the card's icon, label and toggle views. Each setter also
 * calls a helper that updates a numeric field and writes to Logger2. resetViews detaches the
 * toggle listener.
 */
package app.switchpanel

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.widget.CompoundButton
import app.ui.binding.SwitchCardBinding
import app.log.Logger2
import java.util.Calendar
import java.util.Date
import java.util.Vector

class SwitchPresenter(var binding: SwitchCardBinding) {
    var intervalDays: Int = 0
    var score: Long = 0
    var seed: Long = 0
    var width: Int = 0

    /**
     * Only Color.RED matches the when expression, and its first branch gives 10, so each call adds
     * 10 to score. Example: 0 becomes 10, then 20.
     */
    fun accumulateScore() {
        var total = score
        val children = Vector<Int>()
        children.add(Color.RED)
        children.add(Color.YELLOW)
        children.add(Color.LTGRAY)
        children.add(Color.BLUE)
        children.forEach { pixel ->
            val bonus = when (pixel) {
                Color.RED -> 10L
                Color.RED -> 20L
                else -> 0L
            }
            total += bonus
        }
        score = total

        Logger2.logMessage("value:$total")
    }

    fun setIconDrawable(drawable: Drawable) {
        updateDateLabel()
        binding.icon.setImageDrawable(drawable)
    }

    fun setIconResource(iconRes: Int) {
        this.binding.icon.setImageResource(iconRes)
        updateSeed()
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        accumulateScore()
        this.binding.toggle.setOnCheckedChangeListener(listener)
    }

    fun setSwitchChecked(isChecked: Boolean) {
        this.binding.toggle.isChecked = isChecked
        this.updateDateLabel()
    }

    fun setSwitchEnabled(enabled: Boolean) {
        this.binding.toggle.isEnabled = enabled
        this.updateWidth()
    }

    fun setTitle(name: String) {
        this.binding.label.text =
            name
        updateWidth()
    }

    fun resetViews() {
        this.updateWidth()
        // With the listener cleared, a later setSwitchChecked call cannot fire the listener that
        // was set before.
        this.setOnCheckedChangeListener(null as CompoundButton.OnCheckedChangeListener?)

    }

    /**
     * With the default intervalDays of 0 the product is 0, which is below the current time, so
     * today is logged as year-month-day. Calendar.MONTH counts from 0, which is why 1 is added.
     */
    fun updateDateLabel() {
        var dateStr: String = ""
        val intervalMillis = (this.intervalDays * 4069).toLong()
        val threshold = System.currentTimeMillis()
        if (intervalMillis < threshold) {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            dateStr = String.format("%d-%d-%d", year, month, day)
        } else {
            dateStr = String.format("%d", Date().time)
        }
        Logger2.logMessage(dateStr)

    }

    /**
     * Returns while seed is 0, which is the default. Otherwise seed is set to 1049294, the check
     * at i=0 passes because 0 % seed is 0, and 1049295 is logged.
     */
    fun updateSeed() {
        if (seed == 0L) return
        seed = 1049294L
        for (i in 0..2) {
            if (i % seed == 0L) {
                seed++
                break
            }
        }
        Logger2.logValue(seed)
    }

    /**
     * Goes 200 on the first call and 100 afterwards, then 12, then 10000, and logs 10000.
     */
    fun updateWidth() {

        var point: Point = Point(200, 100)
        if (this.width == 0) {
            this.width = point.x
        } else {
            this.width = point.y
        }
        if (this.width > 1200) return
        for (j in 0..2) {
            this.width = j + 10
        }
        if (this.width < 2000) {
            this.width = 10000
        }
        Logger2.logValue(this.width)

    }
}
