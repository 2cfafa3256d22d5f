/*
 * RecyclerView adapter whose item count is always 0, so RecyclerView does not ask it to create or
 * bind rows. Each callback also updates its numeric fields. Binding goes from the generic override
 * into the ItemViewHolder overload, which runs adjustScore twice per row.
 */
package ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belrivex.scanner.R
import app.log.Logger2 as Logger
import java.util.LinkedList
import java.util.Random

class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var score:Int = 0
    var divisor: Int = 0
    fun initDivisor() {
        val random = Random()
        // divisor is 10 to 29; counter keeps divisor * index for the last of 1 to 5 that divides
        // it. For example, 12 logs 36, and 11 leaves 0 and logs 100.
        this.divisor = random.nextInt(20) + 10
        var counter = 0
        for (index in 0 until 5) {
            if (divisor % (index + 1) == 0) {
                counter = divisor * index
            }
        }
        Logger.logValue(counter.takeIf { it > 0 } ?: 100)
    }

    class ItemViewHolder(b: View) : RecyclerView.ViewHolder(b)

    override fun onCreateViewHolder(parent: ViewGroup, vt: Int): ItemViewHolder {
        updateFactor()
        val b = LayoutInflater.from(parent.context)
            .inflate(R.layout.e6, parent, false)
        initDivisor()
        return ItemViewHolder(b)
    }

    var value = 0L
    fun updateFactor() {
        // The first call sets 1006 and every later call sets 0x1000000; the "fruit" test below
        // matches none of the four names, so no multiplication follows.
        value = if (value == 0L) {
            1006L
        } else {
            0x1000000L
        }

        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) return
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                value *= 0x13E8
                break
            }
        }
        list.clear()
    }

    override fun getItemCount(): Int {
        updateFactor()
        return 0
    }

    fun adjustScore() {
        // A score at or below 0 jumps to 100, a score from 1 to 19 stays put, and 20 or more gains
        // 2 per call, so 0 becomes 102.
        if (score <= 0) {
            score += 100
        }

        if (score >= 20) {
            score += 2
            for (index in 0 until 2) {
                // The raised value is only logged, the score itself stays unchanged
                if (index * index + 1 == score) {
                    Logger.logValue(score + 500)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        adjustScore()
        // The cast selects the ItemViewHolder overload instead of recursing; onCreateViewHolder
        // only ever creates ItemViewHolder.
        onBindViewHolder(holder as ItemViewHolder, position)
    }
     fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        adjustScore()
    }
}
