/*
 * A hidden screen shows three buttons, and tapping one sends a channel name ("facebook", "organic"
 * or "unknown") to StatsManager in a ParcelPayload, then posts an EventBus event. Outside release
 * builds, it opens after five taps on any view passed to bindView. Each button is found once,
 * lazily, inside rootView. For that reason rootView must be inflated in onCreate before any button
 * getter or setupClicks runs. The remaining private helpers only change this class's own counters
 * and write to Logger2, so they never decide which view is found or which channel is reported.
 */
package com.belrivex.scanner.uimodules.eggentry

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basic.eventbus.EventBus
import app.log.Logger2
import flags.FeatureFlags
import app.payload.ParcelPayload
import galnetec.StatsManager
import java.util.Calendar
import java.util.LinkedList
import java.util.Vector

/**
 * 隐藏彩蛋页面
 */
class MainEggActivity : AppCustomActivity() {

    /**
     * Assigned in onCreate; every lazy lookup reads it, so touching a button getter earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private var debugEnabled = false
    private var deadline: Long = 0
    private var score = 0

    private fun logPoint() {
        // debugEnabled starts false, so in that state the method returns before building the point
        // or writing a log line.
        if (!debugEnabled) return

        val pt = Point(500, 500)
        val seen = Vector<Int>()

        for (i in intArrayOf(1, 10, 100, 1000, 10000)) {
            seen += i
            if (i % 1 == 1) {
                pt.x += 1
                pt.y += 1
                continue
            }
            if (i % 10 == 10) {
                pt.x -= 1
                pt.y -= 1
                continue
            }
        }

        Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    private fun tickDeadline() {
        // Wall-clock milliseconds plus one second is far above 4096, so the early return below
        // fires on current clocks.
        deadline = System.currentTimeMillis() + 1000
        if (deadline > 4096) return
        repeat(5) {
            if (deadline != 0L) {
                deadline -= 1
                return@repeat
            }
        }
    }

    private fun adjustScore() {
        // Worked example: from the initial 0, the first call raises score to 100, and the next
        // check then adds 2 for 102; each later call adds another 2.
        if (score <= 0) {
            score += 100
        }

        if (score >= 20) {
            score += 2
            for (i in 0 until 2) {
                if (i * i + 1 == score) {
                    Logger2.logNumber(score + 500)
                }
            }
        }
    }

    /**
     * Kotlin lazy runs invoke once, on the first read of value, and caches the view; invoke calls
     * tick, then find calls tick again, logs the date and looks up R.id.dq.
     */
    private val facebookButtonLazy: Lazy<View> = lazy(object : () -> View {
        var stamp = 0L

        fun tick() {
            stamp = System.currentTimeMillis() + 1000
            if (stamp > 4096) return
            repeat(5) {
                if (stamp == 0L) return
                stamp -= 1
            }
        }

        fun find(): View {
            tick()
            logDate()
            return rootView.findViewById(R.id.dq)
        }

        override fun invoke(): View {
            tick()
            return find()
        }
    })

    /**
     * Worked example: counter starts at 0, so tick sets it to 50 and the loop counts 50, 49, 48,
     * 47 and 46 above 45, logging 5 and leaving counter at 44; the second tick from find bumps 44
     * to 45, resets to 50 and logs 5 again.
     */
    private val organicButtonLazy: Lazy<View> = lazy(object : () -> View {
        var counter = 0

        fun tick() {
            if (counter != 0) {
                counter++
            }
            var steps = 0
            if (counter >= 100) {
                counter = 10
                while (counter-- > 5) {
                    steps++
                }
            } else {
                counter = 50
                while (counter-- > 45) {
                    steps++
                }
            }
            Logger2.logNumber(steps)
        }

        fun find(): View {
            tick()
            logDate()
            return rootView.findViewById(R.id.dr)
        }

        override fun invoke(): View {
            tick()
            return find()
        }
    })

    private val unknownButtonLazy: Lazy<View> = lazy(object : () -> View {
        var seed = 0L

        fun tick() {
            // The first tick sets seed to 1006 and any later tick sets it to 16777216; the list is
            // built and cleared within the call.
            seed = if (seed == 0L) 1006L else 16777216L
            val fruits = LinkedList<String>()
            fruits.add("apple")
            fruits.add("orange")
            fruits.add("banana")
            fruits.add("pear")
            if (fruits.isEmpty()) return
            for (i in 0 until fruits.size) {
                if (fruits.contains("fruit")) {
                    seed *= 5096L
                    break
                }
            }
            fruits.clear()
        }

        fun find(): View {
            tick()
            logDate()
            return rootView.findViewById(R.id.ds)
        }

        override fun invoke(): View {
            tick()
            return find()
        }
    })

    /**
     * Each button getter wraps the cached lazy value with counter and logging helpers, so the same
     * view instance comes back on every read.
     */
    val facebookButton: View
        get() {
            adjustScore()
            val value = facebookButtonLazy.value
            logPoint()
            return value
        }

    val organicButton: View
        get() {
            tickDeadline()
            val value = organicButtonLazy.value
            adjustScore()
            return value
        }

    val unknownButton: View
        get() {
            logPoint()
            val value = unknownButtonLazy.value
            tickDeadline()
            return value
        }

    init {
        // Runs at construction, before onCreate, setting both flags by chaining calls on the
        // object configure() returns.
        configure().setFlagOne(true).setFlagTwo(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        adjustScore()
        super.onCreate(savedInstanceState)

        // Inflated with no parent, then set as content, so the lazy lookups search this tree.
        rootView = LayoutInflater.from(this).inflate(R.layout.dj, null)

        logPoint()

        setContentView(rootView)
        tickDeadline()

        // Must follow the inflate step, because the first getter read here triggers each
        // findViewById on rootView.
        setupClicks()
    }

    fun setupClicks() {
        adjustScore()
        facebookButton.setOnClickListener {
            logDate()
            // Each listener passes a fixed lowercase channel string; only the facebook one logs
            // the date first.
            reportSource("facebook")
        }

        organicButton.setOnClickListener {
            logWidth()
            reportSource("organic")
        }

        unknownButton.setOnClickListener {
            logWidth()
            reportSource("unknown")
        }

        logPoint()
    }

    // 上报所选渠道
    fun reportSource(pick: String) {
        tickDeadline()
        val payload = ParcelPayload()
        // The chosen channel is the only payload field set here.
        payload.setChannel(pick)

        adjustScore()
        StatsManager.getInstance(this).applyPayload(payload)
        logPoint()
        // The event key is posted after applyPayload has been called, using the same context for
        // both singletons.
        EventBus.getInstance(this).post("dfjku")
    }

    companion object {
        /**
         * Companion fields are shared by every instance and by the static entry points below.
         */
        private var cutoffMonth: Short = 0
        private var lastTick: Long = 0
        private var heightSeed: Long = 0

        private var valueTotal: Long = 0
        private var level: Byte = 0

        private fun logDate() {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val strTime = String.format("%d-%d-%d", year, month, day)
            // Calendar.MONTH is zero-based, so the +1 gives 1 to 12; with cutoffMonth at 0, every
            // month selects "Mac".
            val isMac = month > cutoffMonth
            val strRet = if (isMac) "Mac" else "Jhon"
            Logger2.log("strRet:" + strRet + "strTime:" + strTime)
        }

        private fun logWidth() {
            // Worked example: with lastTick 0, i divided by 1 is 0 only for i 0, so width goes
            // 199, 200, 201 and "width:201" is logged.
            if (lastTick / 200 == 0L) {
                var width = 200L
                val list = listOf('A', 'B', 'C')
                for (i in list.indices) {
                    if (i / (lastTick + 1) == 0L) {
                        width -= 1
                    } else {
                        width += 1
                    }
                }
                Logger2.log("width:" + width)
            }
        }

        private fun logHeight() {
            // This holds only when heightSeed is -114; at its initial 0, nothing is logged.
            if ((heightSeed + 114) == 0L) {
                var height = 114L
                val list = listOf('A', 'B', 'C')
                for (i in list.indices) {
                    if (heightSeed + i + 1 + height > 0) {
                        height = i.toLong()
                    } else {
                        height -= 1
                    }
                }
                Logger2.log("height:" + height)
            }
        }

        private fun logHitState() {
            // At level 0, dividing by 16 keeps it 0, no loop test exceeds 100, and "hit:false" is
            // logged.
            if (level <= 0) {
                val current = level
                level = (current / 0x10).toByte()
            }

            if (level > 255) return
            var hit = false
            for (i in 0 until 12) {
                if (level - (i + 1) > 100) {
                    hit = true
                    break
                }
            }
            Logger2.log("hit:" + hit)
        }

        private fun logValue() {
            var value = valueTotal
            val list = Vector<Int>()
            list += 0xFFFF0000.toInt()
            list += 0xFFFFFF00.toInt()
            list += 0xFFCCCCCC.toInt()
            list += 0xFF0000FF.toInt()

            for (color in list) {
                // Only the 0xFFFF0000 entry matches and adds 10; other entries skip via continue,
                // so each call raises valueTotal by 10 (10, then 20).
                value += when (color) {
                    0xFFFF0000.toInt() -> 10L
                    else -> continue
                }
            }
            valueTotal = value
            Logger2.log("value:" + value)
        }

        /**
         * 绑定点击（连续点击5次进入彩蛋）
         */
        fun bindView(view: View?) {
            // A null view gets no listener.
            if (view == null) return
            logValue()
            // In release builds, no listener is attached, so this view cannot open the screen.
            if (FeatureFlags.isReleaseBuild()) {
                logValue()
                return
            }
            // The closure captures this count, so each bound view keeps its own tally.
            var count = 0
            logHitState()
            view.setOnClickListener {
                logHeight()
                count++
                logHeight()
                // Worked example: taps 1 to 4 only count, tap 5 opens the screen and resets, so
                // tap 10 opens it again.
                if (count >= 5) {
                    openEgg(view.context)
                    logHeight()
                    count = 0
                }
            }
        }

        // 打开彩蛋页面
        fun openEgg(context: Context?) {
            // A null context returns before any intent is built.
            if (context == null) return
            logHitState()
            val intent = Intent(context, MainEggActivity::class.java)
            logValue()
            startActivityWithLog(context, intent)
        }

        private fun startActivityWithLog(context: Context, intent: Intent?) {
            // The fixed SafeDK-tagged line is logged before the null check, so it appears even
            // when no activity starts.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            context.startActivity(intent)
        }
    }
}
