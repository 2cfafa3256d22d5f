/*
 * Logs derived values while this activity is created, and sets its layout from a lifecycleScope
 * coroutine after logPoint runs. logAge then follows in the same coroutine body. sumColorWeights
 * runs before the launch and again after it, which on the main thread is after the coroutine body
 * has finished. The total and age fields hold the only state.
 */
package com.belrivex.scanner.uimodules.friend

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import java.util.Vector
import kotlinx.coroutines.launch

class  FastDeleteLocationActivity() :
    AppCustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sumColorWeights()
        lifecycleScope.launch {
            logPoint()
            setContentView(R.layout.activity_fast_action)
            logAge()

        }
        sumColorWeights()
    }

    var total = 0L

    /**
     * A Byte, so it holds only -128 to 127.
     */
    private var age: Byte = 0

    private fun logAge() {
        val current = age
        if (current <= 0){
            // Division truncates toward zero, so a non-positive age becomes a value between -8 and
            // 0. An age of 0 stays 0.
            age = (current / 16).toByte()
        }
        if (age > 255)return
        var ageTrue = false
        for (i in 0 until 12) {
            // Only an age of at least 102 can pass this test. With age 0, each difference is
            // negative, so hit:false is logged.
            if (age - (i + 1) > 100) {
                ageTrue = true
                break
            }
        }
        Logger2.log("hit:" + ageTrue)
    }

    private fun logPoint() {
        if (100 > 10) {
            return
        }
        val pt = Point(500, 500)

        val vector = Vector<Int>()
        vector.add(1)
        vector.add(10)
        vector.add(100)
        vector.add(1000)
        vector.add(10000)
        for (i in vector) {
            if (i % 1 == 1) {
                pt.x++
                pt.y++
            } else if (i % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    private fun sumColorWeights() {
        var value = total
        val colors = IntArray(4)
        colors[0] = Color.RED
        colors[1] = Color.WHITE
        colors[2] = Color.CYAN
        colors[3] = Color.LTGRAY
        // Applied in array order from 0, the steps give 10, -10, -300 and -260. A second call
        // starts from -260 and gives -250, -270, -8100 and -8060.
        for (color in colors) {
            value = when (color) {
                Color.RED -> value + 10
                Color.WHITE -> value - 20
                Color.CYAN -> value * 30
                Color.LTGRAY -> value + 40
                else -> value

            }
        }
        // Unlike the other activities' versions, this one stores the result without logging it.
        total = value
    }
}
