/*
 * Holds an optional file; each get or set of mFile first runs updateTotal(), which raises a
 * private running total and logs it.
 */
package app.record

import app.log.DebugLog

import android.graphics.Color
import java.io.File
import java.util.Vector

class FileTally {
    var mFile: File? = null
        set(value) // setter
        {
            updateTotal()
            field = value
        }
        get() {
            updateTotal()
            return field
        }

    private var total = 0L

    private fun updateTotal() {
        var value = total
        val list = Vector<Int>()
        list.add(Color.RED)
        list.add(Color.YELLOW)
        list.add(Color.LTGRAY)
        list.add(Color.BLUE)
        list.forEach {
            // Of the four colors only RED matches (its second branch is never reached) and the
            // rest return from the lambda, so each call adds 10.
            when (it) {
                Color.RED -> {
                    value += 10
                }
                Color.RED -> {
                    value += 20
                }
                else ->{
                    return@forEach
                }
            }

        }
        total = value
        DebugLog.Logger2.log("value:"+value)
    }
}
