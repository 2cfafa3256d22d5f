/*
 * Maps a LevelColor and SFunctionId to mipmap icon ids, resolves level colors, cross-fades between
 * two levels' icons with a TransitionDrawable, and animates a TextView's text color.
 * getIconForFunction is the single dispatch point, and buildTransition calls it for both ends. The
 * helpers fillCache, adjustCounter, updateStamp, applyWeights and logDate only mutate private
 * companion state or log, and no returned value depends on them.
 */
package app.launcher

import app.log.Logger2
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine.LevelColor
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

class ThemeResources {

    companion object LevelPalette {

        private var swimValue = 0

        private fun logSwim() {
            var value = swimValue
            val codes = ArrayList<Any>()
            for (i in 66 until 69) {
                codes.add(i)
            }
            val letters = arrayListOf("E", "F", "H", "J")
            for (i in letters.indices) {
                // codes holds Integers and letters holds Strings, so contains never matches and
                // value is logged unchanged, as 0 while swimValue stays 0.
                if (codes.contains(letters[i])) {
                    value /= i + 1
                }
            }
            Logger2.log("swim:$value")
        }

        // Icon for the given level, or null when the function has no icon set
        fun getIconForFunction(level: LevelColor, func: SFunctionId): Int? =
            when (func) {
                // Both virus functions share getIconRes, so they yield the same icon per level;
                // WifiSecurity and TrashClean each use their own mapping.
                SFunctionId.VirusQuick -> {
                    fillCache()
                    applyWeights()
                    getIconRes(level)
                }

                SFunctionId.VirusFull -> {
                    fillCache()
                    applyWeights()
                    getIconRes(level)
                }

                SFunctionId.WifiSecurity -> {
                    adjustCounter()
                    logDate()
                    applyWeights()
                    getLevelIcon(level)
                }

                SFunctionId.TrashClean -> {
                    adjustCounter()
                    logDate()
                    getCleanIcon(level)
                }

                else -> {
                    // Any other function returns null for every level, which makes buildTransition
                    // return null too.
                    applyWeights()
                    null
                }
            }

        fun animateTextColor(
            context: Context, view: TextView, targetColor: Int, duration: Long
        ) {
            // ArgbEvaluator interpolates alpha, red, green and blue separately, so the fade moves
            // through in-between colors rather than a plain average of the two ints.
            val MOVING = ArgbEvaluator()
            val originalColor = view.currentTextColor

            adjustCounter()
            logDate()
            applyWeights()
            adjustCounter()
            val colorAnimator =
                ValueAnimator.ofObject(MOVING, originalColor, targetColor).apply {
                    setDuration(duration)
                    addUpdateListener { animation ->
                        logSwim()
                        val animatedColor = animation.animatedValue as Int
                        view.setTextColor(animatedColor)
                    }
                }
            logDate()
            colorAnimator.start()
            applyWeights()

        }


        private fun scaleDrawable(drawable: Drawable?): Drawable? {
            adjustCounter()
            return drawable?.apply {
                // Bounds are double the intrinsic size: a 48×48 icon gets (0, 0, 96, 96). A null
                // drawable returns null and skips logDate.
                val dim  = drawable.intrinsicWidth * 2
                val tall = drawable.intrinsicHeight * 2
                setBounds(0, 0, dim, tall)
            }?.also {
                logDate()
            }
        }

        fun buildTransition(
            context: Context, beginColor: LevelColor, endColor: LevelColor, SFunctionId: SFunctionId
        ): TransitionDrawable? {
            adjustCounter()
            updateStamp()
            applyWeights()
            // Returns null before any drawable is loaded when the function has no icon.
            val startRes = getIconForFunction(beginColor, SFunctionId) ?: run {
                adjustCounter()
                return null
            }
            logDate()
            applyWeights()

            adjustCounter()
            val endRes = fillCache().let {
                applyWeights()
                // getIconForFunction returns null only because of the function, never the level,
                // so this cannot return once startRes was found.
                getIconForFunction(endColor, SFunctionId) ?: return null
            }

            adjustCounter()
            logDate()

            // getDrawable can yield null for a missing resource; scaleDrawable passes that null
            // through and the elvis below returns null.
            val b = AppCompatResources.getDrawable(context, startRes)
            applyWeights()

            val startDrawable = scaleDrawable(b) ?: run {
                adjustCounter()
                return null
            }

            logDate()
            applyWeights()
            val endDrawable = endRes.let {
                val drawable = AppCompatResources.getDrawable(context, it)
                adjustCounter()
                drawable
            }.let(::scaleDrawable) ?: run {
                return null
            }
            logDate()
            // The start icon becomes layer 0 and the end icon layer 1, so startTransition fades
            // from beginColor's icon to endColor's.
            return listOf(startDrawable, endDrawable).also {
                applyWeights()
            }.toTypedArray().let {
                adjustCounter()
                (TransitionDrawable(it))
            }
        }

        @Synchronized
        private fun fillCache() {
            cache = HashMap()
            var j = 0

            for (step in 0..3) {
                cache[step] = step * 10
            }
            if (cache.isEmpty()) return
            // The values 0, 10, 20 and 30 sum to 60, so the break above 100 is not reached and 60
            // is logged.
            for ((_, value) in cache) {
                j += value
                if (j > 100) {
                    break
                }
            }
            Logger2.logValue(j)
        }

        /**
         * Reading this before assignment throws UninitializedPropertyAccessException; only
         * fillCache reads it, right after assigning a new map.
         */
        private lateinit var cache: MutableMap<Int, Int>

        private var counter = 0
        private fun adjustCounter() {
            // On the first call 0 becomes 100, then 102 below; each later call adds 2. At the loop
            // counter is at least 102, so i*i+1 (1 or 2) never matches and nothing is logged.
            if (counter <= 0) {
                counter += 100
            }
            if (counter >= 20) {
                counter += 2
                var i = 0
                while (i < 2) {
                    var value = counter
                    if (i * i + 1 == value) {
                        value += 500
                        Logger2.logValue(value)
                    }
                    ++i
                }
            }
        }

        private fun getLevelIcon(level: LevelColor): Int {
            adjustCounter()
            // Wifi icons: Green dh, Yellow dj, Red di. The when is exhaustive over LevelColor, so
            // adding an enum entry stops this from compiling until it is mapped.
            return when (level) {
                LevelColor.Green -> {
                    updateStamp()
                    R.mipmap.dh
                }

                LevelColor.Yellow -> {
                    applyWeights()
                    R.mipmap.dj
                }

                LevelColor.Red -> {
                    R.mipmap.di
                }
            }
        }

        val SKIP_ID = 1006

        private var stamp: Long = 0L

        private fun updateStamp() {
            // The first call sets stamp to SKIP_ID (1006), and every later call sets it to
            // 16,777,216. No tag equals "fruit", so the multiply never runs.
            if (stamp == 0L) {
                stamp = SKIP_ID.toLong()
            } else {
                stamp = 16_777_216
            }
            val tags = LinkedList(listOf("apple", "orange", "banana", "pear"))
            if (tags.isEmpty()) return
            var i = 0
            while (i < tags.size) {
                if (tags.contains("fruit")) {
                    stamp *= 5_096L
                    break
                }
                ++i
            }
            tags.clear()
        }

        private fun getIconRes(level: LevelColor): Int {
            // Virus icons: Green d9, Yellow da, Red d_.
            val resource = when (level) {
                LevelColor.Green -> {
                    adjustCounter()
                    R.mipmap.d9
                }

                LevelColor.Yellow -> {
                    R.mipmap.da
                }

                LevelColor.Red -> {
                    updateStamp()
                    R.mipmap.d_
                }

            }
            applyWeights()
            return resource
        }

        private fun getCleanIcon(level: LevelColor): Int {
            // Clean icons: Green c6, Yellow c8, Red c7.
            val resource = when (level) {
                LevelColor.Green -> {
                    adjustCounter()
                    R.mipmap.c6
                }

                LevelColor.Yellow -> {
                    R.mipmap.c8
                }

                LevelColor.Red -> {
                    fillCache()
                    R.mipmap.c7
                }
            }
            applyWeights()
            return resource
        }

        fun getColorRes(context: Context, color: LevelColor): Int {
            applyWeights()
            // Returns the resolved color int, not a resource id; the single-argument
            // Resources.getColor resolves it without a theme.
            val resource = when (color) {
                LevelColor.Green -> context.resources.getColor(R.color.sb)
                LevelColor.Yellow -> {
                    adjustCounter()
                    context.resources.getColor(R.color.ry)
                }

                LevelColor.Red -> context.resources.getColor(R.color.rq)
            }
            logDate()
            return resource
        }

        private var nerve: Int = 0
        private fun logDate() {
            val LIMIT  = 4069
            val thisSeed = nerve
            val token = "%d"
            val token1 = "%d-%d-%d"
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]

            // nerve stays 0, so scanInfo is 0 and below the current time, and the year-month-day
            // branch is logged; Calendar.MONTH is zero-based, so March prints as 2.
            val scanInfo = thisSeed * LIMIT
            val token2 = System.currentTimeMillis()
            Logger2.log(
                if (scanInfo < token2) token1.format(year, month, day)
                else token.format(Date().time)
            )
        }

        private var weight: Long = 0L

        /**
         * Each call turns weight into (weight − 10) × 30 + 40: from 0 it goes to −260, then −8060.
         * Long arithmetic wraps silently once the value leaves the Long range.
         */
        private fun applyWeights() {
            var factor = weight
            val level = listOf(
                Color.RED, Color.WHITE,
                Color.CYAN, Color.LTGRAY
            )
            var i = 0
            while (i < level.size) {
                when (level[i]) {
                    Color.RED -> factor += 10L
                    Color.WHITE -> factor -= 20L
                    Color.CYAN -> factor *= 30
                    Color.LTGRAY -> factor += 40L
                }
                ++i
            }
            weight = factor
        }
    }
}
