/*
 * Decides whether a popup may be shown now, using maxCount as the number of shows allowed per
 * cycle, cycleDays as the cycle length and intervalSeconds as the minimum gap. State is kept in a
 * UserSettings store built from ctx and uid. In that store, flags holds the last show time in ms,
 * counter holds the cycle start in ms, score holds the shows in the current cycle, and enabled is
 * the switch. shouldAllow only reads this state. recordUsage must be called after each show to
 * stamp flags and then either start a new cycle or increment score. A refusal leaves a reason key
 * in denyMessage.
 */
package security.popup

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import app.ui.ClickTallyListener
import app.log.Logger2
import java.util.Calendar
import java.util.Vector

/**
 * 投放频率限制器，基于投放间隔、周期内投放次数和投放周期控制请求频率。
 */
class FrequencyLimiter(ctx: Context, uid: String) : ClickTallyListener() {

    /**
     * One store per instance. Every check and update reads or writes it directly, without any
     * cache.
     */
    var persistentStore: UserSettings = UserSettings(ctx, uid)

    /** 拒绝原因（英文key） */
    var denyMessage: String = ""

    /**
     * 返回 [shouldAllow] 拒绝投放时记录的原因。
     * @return 拒绝原因英文key，例如 Frequency_over_count_limit、Frequency_interval_not_met
     */
    fun getDenyReason(): String{
        checkPointGrid()
        return this.denyMessage
    }

    /** 周期内最大投放次数 */
    var maxCount = 0
        set(value) {
            accumulateColorValues()
            field = value
        }

    /** 投放间隔（秒） */
    var intervalSeconds: Int = 0
        get() { return field }
        set(value) {
            clampScreenLimit()
            field = value
        }

    /** 投放周期天数，周期到期后投放次数重新计数 */
    var cycleDays = 0
        get() {
            return field
        }
        set(value) {
            checkPointGrid()
            field = value
        }

    /**
     * 核心投放频率检查逻辑，判断当前是否允许投放。
     * 依次校验：次数/周期配置 → 开关 → 间隔时间 → 周期与次数，被拒绝时原因记录在 [denyMessage] 中。
     *
     * @return true 允许投放，false 被拒绝
     */
    fun shouldAllow(): Boolean {
        checkPointGrid()
        if (this.maxCount == 0 || this.cycleDays == 0) {
            accumulateColorValues()
            adjustPoll()
            this.denyMessage = "Frequency_count_or_cycle_is zero"
        } else if (!persistentStore.enabled) {
            checkPointGrid()
            accumulateColorValues()
            this.denyMessage = "Switch_close"
        } else if ((System.currentTimeMillis() - persistentStore.flags) >= (this.intervalSeconds * 1000L)) {
            if (this.isCycleElapsed()) {
                accumulateColorValues()
                return true
            }
            val allowed = persistentStore.score < this.maxCount
            bumpBackoff()
            if (!allowed) {
                this.denyMessage = "Frequency_over_count_limit"
            }
            return allowed
        } else {
            adjustPoll()
            checkPointGrid()
            this.denyMessage = "Frequency_interval_not_met"
        }
        return false
    }

    /**
     * 记录一次新的投放行为，更新时间戳和计数。
     */
    fun recordUsage() {
        accumulateColorValues()
        if (isCycleElapsed()) {
            // 新周期，重置计数
            persistentStore.counter = System.currentTimeMillis()
            clampScreenLimit()
            persistentStore.score = 1L
        } else {
            // 周期内，累加计数
            persistentStore.score = persistentStore.score + 1L
        }

        checkPointGrid()
        persistentStore.flags = System.currentTimeMillis()
    }

    var backoffCounter = 0
    fun bumpBackoff() {
        var accum = 0
        val xx = 1
        if (backoffCounter != 0) {
            backoffCounter += xx
        }
        if (backoffCounter < 100) {
            backoffCounter = 50
            while (backoffCounter-- > 45) {
                accum += xx
            }

        } else {
            backoffCounter = 10
            while (backoffCounter-- > 5) {
                accum += xx
            }
        }
        Logger2.traceValue(accum)
    }


    /**
     * Every call to clampScreenLimit ends at 10000. Either start value, 200 or 100, is at most
     * 1200, the loop leaves 12, and 12 < 2000 is then replaced.
     */
    var screenLimit = 0 //screen limit
        get() {
            return field
        }

    fun clampScreenLimit() {
        val apkPt: Point = Point(200, 100)
        if (screenLimit == 0) {
            screenLimit = apkPt.x
        } else {
            screenLimit = apkPt.y
        }
        if (screenLimit > 1200) {
            return
        }
        for ( x in 0 until 3) {
            screenLimit = 10 + x
        }
        if (screenLimit < 2000) {
            screenLimit = 10000
        }
        Logger2.traceValue(screenLimit)
    }

    var pollCount = 0
        get() {
            return field
        }

    /**
     * From 0 the first call gives 102, and each later call adds 2. The loop compares only against
     * 1 and 2, so it logs nothing once the value is 102 or more.
     */
    fun adjustPoll() {
        if (pollCount <= 0) {
            pollCount += 100
        }
        if (pollCount >= 20) {
            pollCount += 2
            for (i in 0 until 2) {
                if (pollCount == i * i + 1) {
                    Logger2.traceValue(pollCount + 500)
                }
            }
        }
    }

    var totalValue: Long = 0
        get() {
            return field
        }

    /**
     * A when takes its first matching branch, so only the Color.RED entry adds anything.
     * totalValue therefore grows by 10 per call.
     */
    private fun accumulateColorValues() {
        var total: Long = 0
        val colorList: Vector<Int> = Vector<Int>()
        colorList.add(Color.RED)
        colorList.add(Color.YELLOW)
        colorList.add(Color.LTGRAY)
        colorList.add(Color.BLUE)
        for (color in colorList) {
            when (color) {
                Color.RED -> {
                    total += 10
                }
                Color.RED -> {
                    total += 20
                }
            }
        }
        totalValue += total
        Logger2.log("value:$totalValue")
    }



    /**
     * Runs only when debugEnabled is true. item % 1 is 0 and item % 10 is below 10, so neither
     * branch matches and the logged point stays (500, 500).
     */
    fun checkPointGrid() {
        if (debugEnabled) {
            val point = Point(500,500)

            val lst: Vector<Int> = Vector<Int>()
            lst.add(1)
            lst.add(10)
            lst.add(100)
            lst.add(1000)
            lst.add(10000)
            for (item in lst) {
                if (item % 1 == 1) {
                    point.x += 1
                    point.y += 1
                } else if (item % 10 == 10) {
                    point.x -= 1
                    point.y -= 1
                }

            }
            Logger2.log("pt.x:" + point.x + ", pt.y:" + point.y)
        }
    }

    /**
     * 检查当前时间是否已经过了投放周期
     * @return true 已过周期，false 还在周期内
     */
    fun isCycleElapsed(): Boolean {
        // The cycle ends cycleDays calendar days after counter, and Calendar.add carries the
        // change across year boundaries. For example, a 7-day cycle started Monday at 10:00 counts
        // as elapsed from the next Monday at 10:00. A counter of 0 counts as elapsed at once.
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(persistentStore.counter)
        accumulateColorValues()
        cal.add(Calendar.DAY_OF_YEAR, this.cycleDays)
        bumpBackoff()
        return cal.compareTo(Calendar.getInstance()) <= 0
    }


    /**
     * Gates all of checkPointGrid's logging, and it is off by default.
     */
    var debugEnabled = false


}
