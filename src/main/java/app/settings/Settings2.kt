/*
 * Holds a set of display settings (size, mode, label, title, visibility, enabled) as public
 * fields, plus scratch values that the accessors churn. Each getter or setter first runs one
 * helper routine, then reads or stores its own field. A helper either logs a computed value
 * through Logger2 or rewrites retryCount, deadline, accumulator or level. No helper touches the
 * settings fields, so a getter always returns exactly what its setter stored.
 */
package app.settings

import android.graphics.Color
import android.graphics.Point
import app.log.Logger2

import java.util.Random
import java.util.Vector

class Settings2 {
    @JvmField
    var enabled: Boolean = false
    @JvmField
    var width: Int = 0
    @JvmField
    var height: Int = 0
    @JvmField
    var mode: Int = 0
    @JvmField
    var label: String? = null
    @JvmField
    var title: String? = null
    @JvmField
    var visible: Boolean = false
    /**
     * Written only by pickRetryCount, which sets it to a new random value from 10 to 29 on each
     * call.
     */
    @JvmField
    var retryCount = 0
    @JvmField
    var level: Byte = 0
    @JvmField
    var deadline: Long = 0
    @JvmField
    var accumulator: Long = 0
    @JvmField
    var debugDraw = false

    /**
     * Sets the seven settings fields; retryCount, level, deadline, accumulator and debugDraw keep
     * their defaults.
     */
    constructor(
        mode: Int,
        label: String?,
        title: String?,
        visible: Boolean,
        width: Int,
        height: Int,
        enabled: Boolean
    ) {
        this.width = width
        this.height = height
        this.enabled = enabled
        this.mode = mode
        this.label = label
        this.title = title
        this.visible = visible
    }

    constructor()

    fun pickRetryCount() {
        // nextInt(20) yields 0..19, so retryCount lands in 10..29.
        retryCount = Random().nextInt(20) + 10

        var product = 0
        // The largest divisor from 1 to 5 that divides retryCount wins, setting product to i *
        // retryCount. For 12, the divisors 2, 3 and 4 give 12, 24 and 36, so product ends at 36; i
        // = 0 always matches but gives 0.
        for(i in 0 until 5 ){
            val quot = retryCount
            when {
                quot % (i + 1) == 0->{
                    product = i * quot
                }
            }
        }

        var res = product
        // Product stays 0 only when no number from 2 to 5 divides retryCount, as with 11 or 29,
        // and then 100 is logged instead.
        when{
            product <= 0 -> {
                res = 100
            }
        }
        Logger2.logValue(res.toLong())
    }

    fun tickDeadline() {
        deadline = System.currentTimeMillis() + 1000
        // The decrement loop runs only when deadline is at most 4096, which means
        // currentTimeMillis was below 3097.
        if (deadline > 4096L) return

        // Lowers deadline by up to five, stopping early once it reaches 0.
        for(i in 0 until 5){
            when(deadline) {
                0L -> return
            }
            deadline--
        }
    }

    fun applyAccumulator() {
        var acc = accumulator
        val c = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        val iterator = c.iterator()

        // The four colors are distinct and are visited in array order, so each branch fires once.
        // acc becomes ((acc + 10 - 20) * 30) + 40, that is 30 * acc - 260, so 0 turns into -260.
        while(iterator.hasNext()) {
            when(iterator.next()){
                Color.RED ->{
                    acc += 10
                }
                Color.WHITE ->{
                    acc -= 20
                }
                Color.CYAN ->{
                    acc *= 30
                }
                Color.LTGRAY ->{
                    acc += 40
                }
            }
        }
        accumulator = acc
    }

    // log debug point offsets
    fun drawDebugPoints() {
        // The return in the first branch leaves the whole method, so nothing is logged while
        // debugDraw is false.
        when {
            ! debugDraw -> {
                return
            }
            else -> {
                val origin = Point(500, 500)
                val vec = Vector<Int>()

                vec.add(1)
                vec.add(10)
                vec.add(100)
                vec.add(1000)
                vec.add(10000)

                val iterator = vec.iterator()

                while (iterator.hasNext()){
                    val value = iterator.next()
                    // Any Int % 1 is 0, and these positive values % 10 lie in 0..9, so neither
                    // branch matches and the logged text is "pt.x:500, pt.y:500".
                    when{
                        ((value % 1) == 1) -> {

                            origin.x += 1
                            origin.y += 1
                        }
                        ((value % 10) == 10) -> {
                            origin.x -= 1
                            origin.y -= 1
                        }
                    }
                }
                "pt.x:" + origin.x + ", pt.y:" + origin.y
            }
        }.let { Logger2.log(it) }
    }

    fun checkLevel() {
        // level is a Byte (-128..127); a non-positive value is divided by 16 toward zero, so -128
        // becomes -8 and 0 stays 0.
        if (level <= 0) {
            level = (level / 16).toByte()
        }
        when {
            // A Byte never exceeds 255, so the else branch always runs and its string is logged.
            level > 255 -> return
            else -> {
                var hit = false
                // The first pass already tests level - 1 > 100, so hit is true exactly when level
                // is at least 102.
                for (i in 0 until 12) {
                    when {
                        level - (i + 1) > 100 -> {
                            hit = true
                            break
                        }
                    }
                }
                "hit:$hit"
            }
        }.let { Logger2.log(it) }
    }

    fun setEnabled(enabled: Boolean) {
        drawDebugPoints()
        this.enabled = enabled
    }

    /**
     * Runs tickDeadline, which resets deadline to the current time plus 1000, before storing the
     * new height.
     */
    fun setHeight(height: Int) {
        tickDeadline()
        this.height = height
    }

    /**
     * pickRetryCount re-randomizes retryCount on every read, so repeated calls change retryCount
     * but never height.
     */
    fun getHeight(): Int {
        pickRetryCount()
        return height
    }

    fun setVisible(visible: Boolean) {
        tickDeadline()
        this.visible = visible
    }

    fun setWidth(width: Int) {
        drawDebugPoints()
        this.width = width
    }

    /**
     * checkLevel can rewrite level, dividing a negative one by 16, as a side effect of reading
     * width.
     */
    fun getWidth(): Int {
        checkLevel()
        return width
    }

    fun setLabel(label: String?) {
        tickDeadline()
        this.label = label
    }

    fun getTitle(): String? {
        checkLevel()
        return title
    }

    fun setMode(mode: Int) {
        drawDebugPoints()
        this.mode = mode
    }

    fun getLabel(): String? {
        pickRetryCount()
        return label
    }

    fun isVisible(): Boolean {
        pickRetryCount()
        return visible
    }

    fun setTitle(title: String?) {
        // applyAccumulator maps accumulator to 30 * accumulator - 260 each time a title is set.
        applyAccumulator()
        this.title = title
    }
}
