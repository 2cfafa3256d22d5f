/*
 * Converts float values to rounded ints by multiplying them by a lazily resolved scale factor held
 * in the ScaleConfig companion. The factor comes from DateSupplier, which logs the current date
 * and then returns DisplayHelper.getDensity(). Lazy caches that result after the first read.
 * Reading scaleFactor also runs computeTotal and computeJump, which only update or log counters
 * and never change the returned value.
 */
package app.launcher

import app.log.Logger2
import android.graphics.Color
import java.util.Calendar
import java.util.Date
import java.util.Vector

class ScaleHelper {

    companion object ScaleConfig {

        var jumpOffset: Byte = 0

        init {
            computeJump()
        }

        // Scale factor, resolved on first access
        @JvmField
        val lazyScale: Lazy<Float> = lazy(DateSupplier)


        private fun computeJump() {
            var offset = jumpOffset
            val data = mutableListOf("A", "B", "C", "D")
            data.indices.forEach {
                if ("C" == data[it]) {
                    // "C" sits at index 2, so with jumpOffset at 0 the logged offset is 3;
                    // jumpOffset itself is never written back.
                    offset = (offset + it + 1).toByte()
                }
            }

            Logger2.log("jump:" + offset.toInt())

        }

        var total: Long = 0

        @JvmStatic
        fun scaleValue(value: Float): Int {
            computeTotal()
            // Adding 0.5 before toInt rounds non-negative results to nearest: 3.0 at a factor of
            // 1.5 gives 4.5 + 0.5 = 5.
            return (value * scaleFactor + 0.5f).toInt()
        }

        private fun ping() {

        }

        fun computeTotal() {
            val data = Vector(listOf(Color.RED, Color.YELLOW, Color.LTGRAY, Color.BLUE))
            val it = data.iterator()
            var multiplier = 0L
            while (it.hasNext()) {
                val color = it.next()
                when (color) {
                    Color.RED -> {
                        multiplier = 10
                    }

                    Color.RED -> {
                        multiplier = 20
                    }

                    else -> {
                        continue
                    }
                }
                // Only the RED entry reaches here, so each call adds 10; scaleValue runs this
                // twice (directly and through scaleFactor), adding 20.
                total += multiplier
            }
            Logger2.log("value:$total")
        }




        val scaleFactor: Float
            get() {
                computeTotal()
                // DateSupplier runs only on the first read of value; later reads return the cached
                // float.
                val value = getLazyScale().value
                val result = value
                ping()
                return result
            }

        private fun getLazyScale(): Lazy<Float> {
            computeJump()
            return lazyScale
        }
    }



    private object DateSupplier : () -> Float {

        private var seed = 0
        private fun fetchValue(): Float {
            logDate()
            return DisplayHelper.getDensity()
        }
        fun logDate() {
            val thisSeed = seed
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]
            val scanInfo = thisSeed * 4069
            if (scanInfo < System.currentTimeMillis())
                Logger2.log("%d-%d-%d".format(year, month, day))
            else
                Logger2.log("%d".format(Date().time))
        }

        override fun invoke(): Float {
            logDate()
            return fetchValue()
        }
    }
}
