/*
 * Shows a guide screen whose title, description and animation choice come from intent extras, then
 * dismisses it by sliding its container off to the right and finishing. onCreate inflates the
 * binding, reads the extras, binds the views, wires the icon click and finally calls
 * scheduleDismiss. The back key, an icon click, an unconsumed down or outside touch, and the base
 * class timeout all reach onTimeout. onTimeout runs a 2000 ms ValueAnimator from 0 to the
 * container width and finishes the activity when it ends. The interleaved counter, sequence and
 * date helpers only write to Logger2 and never touch the views.
 */
package com.belrivex.scanner.permission.ui.guide

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import app.base.TimedActivity
import app.ui.binding.ScanItemBinding
import app.log.Logger2
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Vector

/**
 * Extends TimedActivity and overrides its onTimeout, which cancels the pending dismissal before
 * starting the exit animation.
 */
class SecurityWindowPermGuideActivity : TimedActivity() {

    /**
     * Assigned in onCreate before any method reads a view, so calling a view method before
     * onCreate throws.
     */
    lateinit var binding: ScanItemBinding
    /**
     * Read from the "title1" extra. A null or empty value hides the label.
     */
    private var title: CharSequence? = null
    /**
     * Read from the "title2" extra and bound to the description view under the same null-or-empty
     * rule.
     */
    var subtitle: CharSequence? = null
    /**
     * True swaps the loading animation for the success animation. False keeps the layout's own
     * visibility.
     */
    var showCheckAnim = false
    /**
     * Counter that updateCounter increments and resets.
     */
    var counter3 = 0
    /**
     * Stays 0 unless set from outside. While it is 0, advanceSequence returns without logging.
     */
    var sequence = 0L
    /**
     * With the default 0, the check in logCurrentDate compares 0 with the current time.
     */
    var timeFactor = 0

    companion object {
        /**
         * With the default 0, logTimestamps logs keys 1 and 2 but not key 0.
         */
        var threshold = 0
        /**
         * Builds a map with keys 0, 1 and 2. It logs the same formatted timestamp once for each
         * key whose remainder mod 3 exceeds threshold. The "hh" pattern gives a 12-hour clock.
         */
        fun logTimestamps() {
            val limit = threshold
            val items = arrayOf(1, 2, 3)
            val numbers = items.toList()
            val list = ArrayList(numbers)
            val map = HashMap<Int, Int>()
            for(i in list.indices) {
                map[i] = i * 10
            }

            var dateTime = Date()
            var dateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")

            map.keys.forEach { key ->
                if(key % 3 > limit) {
                    val timestamp = dateFormat.format(dateTime)
                    Logger2.logText("time:" + timestamp)
                }
            }
        }

        /**
         * translationX places the view at the current animated value, so each frame sets the
         * total offset rather than adding to earlier frames.
         */
        fun updateViewOffset(activity: SecurityWindowPermGuideActivity, valueAnimator: ValueAnimator) {
            logTimestamps()
            val animatedValue = valueAnimator.animatedValue
            // The cast holds because onTimeout builds the animator with ValueAnimator.ofInt.
            val intValue = animatedValue as Int
            logTimestamps()
            activity.binding.container.translationX = intValue.toFloat()
        }

        /**
         * Handles an icon click the same way as a timeout, so the screen slides out rather than
         * closing at once.
         */
        fun onDismissClick(activity: SecurityWindowPermGuideActivity, view: View) {
            activity.onTimeout()
            logTimestamps()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        advanceSequence()
        super.onCreate(savedInstanceState)
        logCurrentDate()
        // The binding must exist before bindTitles and setupClickListeners run, because both
        // dereference its views.
        binding = ScanItemBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        // Reads the extras before bindTitles, which depends on title, subtitle and showCheckAnim.
        readIntentExtras()
        updateCounter()
        bindTitles()
        doNothing()
        setupClickListeners()

        // Called last, so the dismissal is scheduled only after the views are bound.
        scheduleDismiss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles only the down event of the back key. It starts the slide-out and returns true,
        // so super never finishes the activity directly.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            onTimeout()
            advanceSequence()
            true
        } else {
            logCurrentDate()
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Either branch counts exactly five decrements before it breaks, so it always logs 5. For
     * example, from 50 it counts the values 50 down to 46, stops at 45 and leaves counter3 at 44.
     * The >=100 branch leaves it at 4 instead.
     */
    fun updateCounter() {
        // A zero counter stays zero here. A nonzero counter gets one increment before the branch
        // check.
        if(counter3 != 0) {
            counter3++
        }

        var count = 0
        if (counter3 >= 100) {
            counter3 = 10
            while (true) {
                val n = counter3--
                if (n <= 5) break
                count++
            }
        } else {
            counter3 = 50
            while (true) {
                val n = counter3--
                if (n <= 45) break
                count++
            }
        }

        Logger2.logNumber(count.toLong())
    }

    fun advanceSequence() {
        if (sequence == 0L) {
            return
        }
        // From any nonzero value this becomes 1049294. At i = 0 the remainder is 0, so the loop
        // adds 1 and the method logs 1049295.
        sequence = 1049294L
        for(i in 0..2) {
            if(i.toLong() % sequence == 0L) {
                sequence += 1
                break
            }
        }


        Logger2.logNumber(sequence)
    }

    fun logCurrentDate() {
        val factor = timeFactor
        with(Calendar.getInstance()) {
            val year = get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so January is logged as 0.
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DAY_OF_MONTH)
            val timeMillis = System.currentTimeMillis()

            // factor * 4069 is an Int product compared with the Long millisecond count. When it is
            // below the time, the method logs year-month-day; otherwise it logs epoch millis.
            val str = if (factor * 4069 < timeMillis) {
                String.format("%d-%d-%d", year, month, day)
            } else {
                String.format("%d", Date().getTime())
            }

            Logger2.logText(str)
        }
    }

    fun readIntentExtras() {
        title = intent.getCharSequenceExtra("title1")
        subtitle = intent.getCharSequenceExtra("title2")
        logCurrentDate()
        showCheckAnim = intent.getBooleanExtra("showCheckAnim", false)
        updateCounter()
    }

    fun bindTitles() {
        val longTitle = title
        if (longTitle == null || longTitle.isEmpty()) {
            advanceSequence()
            binding.label.visibility = View.GONE
        } else {
            binding.label.text = longTitle
            logCurrentDate()
            binding.label.visibility = View.VISIBLE
        }

        updateCounter()
        val desc = subtitle
        // Treats null and empty the same way when deciding visibility. The separate null check
        // below reacts to an empty, non-null subtitle too.
        val isEmpty =  desc == null || desc.isEmpty() ;

        if (subtitle != null) {
            advanceSequence()
        }
        
        if (isEmpty) {
            logCurrentDate()
            binding.description.visibility = View.GONE
        } else {
            updateCounter()
            binding.description.text = desc
            doNothing()
            binding.description.visibility = View.VISIBLE
        }

        if (showCheckAnim) {
            logCurrentDate()
            binding.loadingAnimation.visibility = View.GONE
            binding.successAnimation.visibility = View.VISIBLE
        }
    }



    /**
     * Returns the container's current width, which onTimeout uses as the animation's end offset.
     */
    fun getViewWidth(): Int {
        binding.container?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        doNothing()
        return binding.container?.width ?: 0
    }

    override fun onTimeout() {
        logCurrentDate()
        cancelDismiss()

        getViewWidth()

        updateCounter()
        // Animates from 0 to the container width, so the container ends exactly one width to the
        // right of its start.
        val animator = ValueAnimator.ofInt(0, getViewWidth())
        if(animator != null) {
            doNothing()
            animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
                updateViewOffset(this, it)
            })

            logCurrentDate()
            animator.addListener(object : Animator.AnimatorListener{
                // Always logs 10000. From 0 it picks 200, from any other value it picks 100, then
                // the loop sets the value to 12, and the value below 2000 is raised to 10000.
                fun updatePointValue() {
                    var size = Point(200, 100);
                    if(pointValue == 0) {
                        pointValue = size.x
                    } else {
                        pointValue = size.y
                    }
                     if(pointValue > 1200) {
                        return;
                    }

                    for(i in 0..2) {
                        pointValue = i + 10
                    }

                    if(pointValue < 2000) {
                        pointValue = 10000
                    }
                    Logger2.logNumber(pointValue.toLong())
                }

                // Only the first RED branch matches, so each call adds 10 to colorTotal. It
                // becomes 10 at animation start and 20 more after a cancel.
                fun sumColors() {
                    fun vector(): Long {
                        var value = colorTotal
                        val colors = Vector<Int>()
                        colors.add(Color.RED)
                        colors.add(Color.YELLOW)
                        colors.add(Color.LTGRAY)
                        colors.add(Color.BLUE)

                        for(color in colors) {
                            when(color) {
                                Color.RED -> {
                                    value += 10
                                }
                                Color.RED -> {
                                    value+= 20
                                }
                            }
                        }
                        return value
                    }

                    colorTotal = vector()
                    Logger2.logText("value:" + colorTotal)
                }

                var colorTotal: Long = 0L
                var pointValue = 0

                override fun onAnimationCancel(animation: Animator) {
                    sumColors()
                }
                override fun onAnimationEnd(animation: Animator) {
                    updatePointValue()
                    // onAnimationEnd also runs after a cancel, so a cancelled slide still finishes
                    // the activity.
                    this@SecurityWindowPermGuideActivity.finish()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    updatePointValue()
                }

                override fun onAnimationStart(animation: Animator) {
                    sumColors()
                }
            })
        }

        updateCounter()
        // The duration and start apply to the single animator built above, so each onTimeout call
        // starts its own 2000 ms slide.
        animator?.duration = 2000L
        animator?.start()
    }

    private fun doNothing() {

    }

    /**
     * Touches go to the views first; a down or outside event that no view consumes starts the
     * dismissal, and the event is then consumed here.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        updateCounter()
        if (super.dispatchTouchEvent(event)) {
            return true
        }
        if (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_OUTSIDE) {
            onTimeout()
        }
        // Returns true even for unconsumed moves and ups, so no touch reaches the default activity
        // handling.
        return true
    }

    fun setupClickListeners() {
        updateCounter()
        // An icon click goes through onDismissClick, which starts the slide-out.
        binding.icon.setOnClickListener { view -> onDismissClick(this, view) }
    }
}
