/*
 * Shows a non-cancellable dialog that plays the R.anim.z animation on the view R.id.es and puts a
 * caller-chosen drawable into the ImageView R.id.me. The animation and the image are each applied
 * at once if the root view is already laid out and has no pending layout request. Otherwise a
 * one-shot layout listener applies them after the next layout pass. setImageIndex stores the index
 * before reading it back through the companion's getImageIndex, so the deferred listener sees the
 * value from that call. Back presses and outside touches never dismiss the dialog.
 */
package com.belrivex.scanner.uimodules.dialog

import app.log.DebugLog

import android.content.Context
import android.graphics.Point
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.belrivex.scanner.R
import java.util.Random
import java.util.Vector

class ScanDialog(context: Context) : BuilderDialog(context) {
    /**
     * Zero makes updateSeed return at once; any other value becomes 1049295 on its next call.
     */
    var seed: Long = 0
    var level: Byte = 0
    override fun getLayoutId(): Int {
        checkLevel()
        return  R.layout.dx
    }

    /**
     * Runs the entrance animation, then turns off both kinds of cancellation so that only code can
     * dismiss the dialog.
     */
    override fun setupListeners() {
        super.setupListeners()
        animateWhenLaidOut()
        prepareView()
        setCancelable(false)
        checkLevel()
        setCanceledOnTouchOutside(false)
        updateSeed()
    }

    private fun prepareView() {

    }

    /**
     * Consumes the back key's down event by returning true, so the dialog stays open; every other
     * key goes to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        updateSeed()
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            checkLevel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The laid-out check avoids reading a view tree that is not measured yet; when it fails, the
     * animation waits for the next layout change instead.
     */
    fun animateWhenLaidOut() {
        val root = getRootView()

        if (ViewCompat.isLaidOut(root) && root.isLayoutRequested == false) {
            updateSeed()
            val animation = AnimationUtils.loadAnimation(context, R.anim.z)
            root.findViewById<View>(R.id.es).startAnimation(animation)
            checkLevel()
            prepareView()
        } else {
            checkLevel()
            updateSeed()
            root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                fun logPoint() {
                    if (firedOnce) {
                        val pt = Point(500, 500)
                        val vals = Vector<Int>()
                        vals.add(1)
                        vals.add(10)
                        vals.add(100)
                        vals.add(1000)
                        vals.add(10000)
                        for (i in vals) {
                            if (i % 1 == 1) {
                                ++pt.x
                                ++pt.y
                            } else if (i  % 10 == 10) {
                                --pt.x
                                --pt.y
                            }
                        }
                        DebugLog.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
                    }
                }
                private var firedOnce = false
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes the animation start only on the first
                    // layout change, not on later relayouts.
                    v.removeOnLayoutChangeListener(this)
                    logPoint()
                    val animation = AnimationUtils.loadAnimation(context, R.anim.z)
                    v.findViewById<View>(R.id.es).startAnimation(animation)
                    logPoint()
                    logPoint()
                    logPoint()
                    logPoint()
                }
            })

            checkLevel()
        }
        updateSeed()
    }

    /**
     * The dialog asks for 80 percent of the available width.
     */
    override fun getWidthRatio(): Float {
        checkLevel()
        return 0.8f
    }

    /**
     * Integer division sends a negative level toward zero, for example -17 becomes -1, while 0
     * stays 0.
     */
    private fun checkLevel() {
        if (level <= 0) {
            level = ((level / 16).toByte())
        }
        if (level > 255) {
            return
        }
        var hitConfigLevel = false
        // With i = 1 the difference is largest, so hit is logged true exactly when level is at
        // least 102.
        for (i in 1..12) {
            if (level - i > 100) {
                hitConfigLevel = true
                break
            }
        }
        DebugLog.logMessage("hit:$hitConfigLevel")
    }

    companion object {
        /**
         * Works on a local copy of counter, adding 1 to 4 steps; the bound is drawn again on each
         * loop check. It logs the count only above 100 and logs 500 otherwise.
         */
        fun advanceCounter() {
            var count = counter
            val rand = Random()
            var i = 0
            while (i < rand.nextInt(4) + 1) {
                ++count
                ++i
            }
            DebugLog.logValue(if (count > 100) count else 500)
        }
        var counter = 0

        /**
         * Reads the private imageIndex for the listeners, which pass it to setImageResource as a
         * drawable id.
         */
        fun getImageIndex(dc: ScanDialog): Int {
            advanceCounter()
            return dc.imageIndex
        }
    }

    private var imageIndex: Int = 0

    /**
     * From any nonzero seed the loop matches at i = 0, since 0 % seed is 0, so seed becomes
     * 1049294 + 1 = 1049295 and is logged.
     */
    private fun updateSeed() {
        if (seed == 0L) {
            return
        }
        seed = 1049294L
        var i = 0
        while (i < 3) {
            if (i % seed == 0L) {
                seed += 0x1
                break
            }
            i++
        }
        DebugLog.logValue(seed)
    }
    /**
     * Returns this so the call can be chained after construction.
     */
    fun setImageIndex(index: Int): ScanDialog {
        imageIndex = index
        val root: View = getRootView()
        updateSeed()
        if (ViewCompat.isLaidOut(root) && root.isLayoutRequested == false) {
            checkLevel()
            updateSeed()
            getRootView().findViewById<ImageView>(R.id.me)?.setImageResource(getImageIndex(this))
            checkLevel()
        } else {
            updateSeed()
            var finalCount = 0L
            root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                // Only the first colour matches, so each call adds 10 to the shared finalCount:
                // five calls in one layout change log 10, 20, 30, 40 and 50.
                fun sumValues() {
                    val vals = Vector<Int>()
                    vals.add(0xFFFF0000.toInt())
                    vals.add(0xFFFFFF00.toInt())
                    vals.add(0xFFCCCCCC.toInt())
                    vals.add(0xFF0000FF.toInt())
                    for (v in vals) {
                        if (v == 0xFFFF0000.toInt()) {
                            finalCount += 10
                            continue
                        }
                        if (v == 0xFFFF0000.toInt()) {
                            finalCount += 20
                            continue
                        }
                    }
                    DebugLog.logMessage("value:$finalCount")
                }
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    sumValues()
                    // Removed before the image is set, so a later relayout never applies a stale
                    // index again.
                    v.removeOnLayoutChangeListener(this)
                    sumValues()
                    sumValues()
                    getRootView().findViewById<ImageView>(R.id.me)?.setImageResource(getImageIndex(this@ScanDialog))

                    sumValues()
                    sumValues()
                }
            })
        }
        checkLevel()

        return this
    }
}
