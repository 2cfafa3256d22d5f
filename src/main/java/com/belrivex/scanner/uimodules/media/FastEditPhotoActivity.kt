/*
 * Builds a small edit screen: onCreate inflates the layout and, inside a lifecycleScope coroutine,
 * looks up a title field, two text inputs and save and cancel buttons, calling one companion
 * logging helper before each lookup. The lateinit view fields hold values only after that block
 * has run, and the getters saveButton2 and cancelButton2 log before returning their button. Both
 * buttons log through logHeightManual, and cancel then finishes the activity. The companion's
 * mutable seeds decide what each helper logs.
 */
package com.belrivex.scanner.uimodules.media

import android.graphics.Point
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch
import java.util.Random
import java.util.Vector

class FastEditPhotoActivity : AppCustomActivity() {
    /**
     * Rewritten by doRandomLoop at the start and end of onCreate; from the default 0 it becomes
     * -260 after the first call and -8060 after the second.
     */
    @JvmField
    var timeoutItr: Long = 0

    lateinit var cancelButton: Button
    lateinit var saveButton: Button

    lateinit var descriptionInput: EditText

    lateinit var contentInput: EditText

    lateinit var binding: EditText

    /**
     * Applies the four cases in array order, +10, -20, *30, +40, so the result is 30 * start -
     * 260; the multiply comes after the subtraction, so the order changes the result.
     */
    private fun doRandomLoop() {
        var itr = timeoutItr
        val colors = intArrayOf(-65536, -1, -16711681, -3355444)
        for (i in 0..3) {
            when (colors[i]) {
                -65536 -> itr += 10
                -1 -> itr -= 20
                -3355444 -> itr += 40
                -16711681 -> itr *= 30
            }
        }
        timeoutItr = itr
    }

    fun cancelButton2(): Button {
        logPointManual()
        return cancelButton
    }

    fun saveButton2(): Button {
        renderButtonsManual()
        return saveButton
    }

    fun initBinding2() {
        logPointManual()
    }

    fun initContentInput2() {
        logSaveButtonManual()
    }

    fun initDescriptionInput2() {
        logPointManual()
    }

    fun initCancelButton2() {
        logPointManual()
    }

    fun initSaveButton2() {
        renderButtonsManual()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        doRandomLoop()
        // Every view lookup and listener is set up in this block, so each lateinit field below is
        // assigned here, and reading one earlier throws UninitializedPropertyAccessException.
        lifecycleScope.launch {
            var pointLogEnabled = false

            // Returns at once while pointLogEnabled is false, and nothing in this block sets it to
            // true.
            fun doRandomLoop1() {
                if (!pointLogEnabled) return
                var x = 500
                var y = 500
                val vec = Vector<Int>()
                vec.add(1); vec.add(10); vec.add(100); vec.add(1000); vec.add(10000)
                for (i in vec) {
                    if (i % 1 == 1) {
                        x++
                        y++
                    } else if (i % 10 == 10) {
                        x--
                        y--
                    }
                }
                Logger2.logMessage("pt.x:$x, pt.y:$y")
            }

            fun doRandomLoop3() {
            }

            doRandomLoop1()
            // The layout has to be set before the findViewById calls below, or the lookups find no
            // views.
            setContentView(R.layout.activity_fast_edit_photo)
            initBinding2()
            binding = findViewById(R.id.title)
            initContentInput2()
            contentInput = findViewById(R.id.container)
            doRandomLoop3()

            initDescriptionInput2()
            descriptionInput = findViewById(R.id.content)
            doRandomLoop1()

            initSaveButton2()
            saveButton = findViewById(R.id.btn_confirm)
            doRandomLoop3()

            initCancelButton2()
            cancelButton = findViewById(R.id.btn_cancel)

            // Both buttons are fetched through the logging getters, so wiring each listener logs
            // once more.
            saveButton2().setOnClickListener {
                logHeightManual()
            }
            doRandomLoop1()
            cancelButton2().setOnClickListener {
                logHeightManual()
                finish()
            }
            doRandomLoop3()
        }
        doRandomLoop()
    }

    companion object {
        @JvmField
        var logCounter: Int = 0

        @JvmField
        var pointSeed: Int = 0

        @JvmField
        var repeatCount: Int = 0

        @JvmField
        var heightSeed: Long = 0L

        @JvmStatic
        fun logSaveButtonManual() {
            // The loop runs between one and four times, so with logCounter at 0 the count ends at
            // 1 to 4 and the fixed 500 is logged; only a logCounter of at least 97 can log the
            // count itself.
            var count = logCounter
            val random = Random()
            // The bound is drawn again on every pass.
            var i = 0
            while (i < random.nextInt(4) + 1) {
                count++
                i++
            }
            Logger2.logValue(if (count <= 100) 500 else count)
        }

        @JvmStatic
        fun logPointManual() {
            val seed = pointSeed
            val point = Point(seed, seed)
            var x = point.x
            var y = point.y
            // Each outer pass adds 2 to both x and y across the three inner cases, so two passes
            // add 4: pointSeed 0 logs Point x:4, y:4.
            for (i in 0 until 2) {
                for (j in 0 until 3) {
                    when (j) {
                        0 -> x++
                        1 -> y++
                        2 -> {
                            x++
                            y++
                        }
                    }
                }
            }
            Logger2.logMessage("Point x:$x, y:$y")
        }

        @JvmStatic
        fun renderButtonsManual() {
            var count = repeatCount
            // Caps the repeats at 3; the logged text is the same whatever repeatCount holds.
            if (count > 3) {
                count = 3
            }
            for (i in 0 until count) {
                "name is good".replace('a', 'X')
            }
            Logger2.logMessage("name is good")
        }

        @JvmStatic
        fun logHeightManual() {
            val seed = heightSeed
            var height = 114L
            // Returns without logging unless heightSeed is exactly -114, so with the default 0
            // nothing is logged.
            if (seed + 114L != 0L) return
            val list = ArrayList<Int>()
            for (i in 65 until 68) {
                list.add(i)
            }
            // Trace with seed -114 over the three list entries: step 0 gives 1 > 0, so height
            // becomes 0; steps 1 and 2 each give -112, so height drops to -1 then -2 and height:-2
            // is logged.
            for (i in 0 until list.size) {
                val step = i.toLong()
                if (seed + step + 1L + height > 0L) {
                    height = step
                } else {
                    height -= 1L
                }
            }
            Logger2.logMessage("height:$height")
        }
    }
}
