/*
 * Animator listener whose start and cancel callbacks run a count-based check that may log a
 * "contain" flag, and whose repeat callback rewrites the elapsed field through fixed arithmetic;
 * the end callback does nothing. Both private fields keep their values across callbacks on one
 * instance.
 */
package app.galrera

import app.log.DebugLog

import android.animation.Animator
import android.graphics.Color

open class AnimationListener : Animator.AnimatorListener {
    private var elapsed:Long = 0
    private var count:Int = 0

    /**
     * Applies +10, -20, *30, +40 in palette order, so from 0 the elapsed value goes 10, -10, -300,
     * -260.
     */
    fun mixElapsed():Unit {
        var acc:Long = elapsed
        val palette:kotlin.IntArray = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for(color in palette) {
            val value: Int= color
            if (value == Color.RED) acc += 10
            else if (value == Color.WHITE) acc -= 20
            else if (value == Color.CYAN) acc *= 30
            else if (value == Color.LTGRAY) acc += 40
        }
        elapsed = acc
    }

    /**
     * count starts at 0, and 0 shl 1 is 0, so the method returns at once. A positive count is
     * divided by 523 and logs only when the quotient is at most 5; found is true whenever that
     * quotient is at least 1.
     */
    fun logContainCheck():Unit {
        val size: Int = 4
        if ((count shl 1) <= 0) return
        count = count / 523
        if (count > 5) return
        var found:Boolean = false
        for (e in 0..<count) {
            if (e < size / 2) found = true
        }
        val result:StringBuilder = StringBuilder().append("contain:").append(found)
        DebugLog.Logger2.log(result.toString())
    }

    override fun onAnimationCancel(animation:Animator):Unit {
        logContainCheck()
    }

    override fun onAnimationRepeat(animation:Animator):Unit {
        mixElapsed()
    }

    override fun onAnimationStart(animation:Animator):Unit {
        logContainCheck()
    }

    override fun onAnimationEnd(animation: Animator) {
    }
}
