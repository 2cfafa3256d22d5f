/*
 * Decides whether a main-page bubble for one function id may be shown, and opens that function
 * when it is. Each shouldDisplayFor check first asks isCustomAllowed and then shouldPop, which
 * compares the per-day figure from StatsManager with a cap taken from the PopupConfigManager item
 * for the id, or from maxCount. The three checks differ only in their last test: a trigger value
 * against a threshold, no further test, or whether the function was used today. showPopup then
 * passes a CallParam to ToolbarMetrics. Most accessors first run a helper that updates a private
 * counter or writes to DebugLog, so a getter call has side effects.
 */
package app.notify2

import android.graphics.Color
import android.graphics.Point
import android.text.Spanned
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import app.launcher.TimeTracker
import app.log.DebugLog
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import app.ui.ClickTallyListener
import com.belrivex.scanner.basic.cmdline.GlobalDefine.FromSource
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import permissions.PermissionManager
import popup.config.PopupConfigManager
import galnetec.StatsManager
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * Open so that subclasses can override the hooks hasUsedToday, isCustomAllowed, isPolicyAllowed,
 * getName, getPressWindow, minTriggerValue, resetConditionCounter and refreshRandomSeed. The
 * activity supplies the context for the singleton managers and the host for showPopup.
 */
open class FunctionPopup(
    private val activity: MainActivity,
    private val funcId: SFunctionId,
) : ClickTallyListener() {

    /**
     * The init block runs logStartup once, when the class is initialized, so first use of the
     * class writes a date line to DebugLog.
     */
    companion object Companion2 {
        /**
         * Evaluates to "FunctionPopup FuncPop".
         */
        private val TAG: String = FunctionPopup::class.simpleName + " FuncPop"
        private var value: Int = 0
        private var shortValue: Short = 0

        init {
            logStartup()
        }

        /**
         * Returns at once unless twice value is positive, so with value at its starting 0 it logs
         * nothing. For a positive value it divides by 523. A quotient of 1 to 5 logs contain:true,
         * a quotient of 0 logs contain:false, and anything above 5 returns without logging.
         */
        fun clampValue() {
            val value10: Int = value.shl(1)
            if (value10 <= 0) {
                return
            }
            value = (value / 523)
            var contain = false
            if (value > 5) {
                return
            }
            for (i in 0 until value) {
                if (i < 2) {
                    contain = true
                }
            }
            DebugLog.log("contain:$contain")
        }

        /**
         * Runs clampValue before returning the tag, so one call can write to DebugLog from both
         * clampValue and the logStartup inside tag.
         */
        fun getTag(): String {
            clampValue()
            return tag()
        }

        @JvmStatic
        fun tag(): String {
            logStartup()
            return TAG
        }

        @JvmStatic
        fun logStartup() {
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH] + 1 // Note: add 1 to month as it's zero-based
            val day = calendar[Calendar.DAY_OF_MONTH]
            val strRet:String = if(month > shortValue){
                "Mac"
            }else{
                "Jhon"
            }
            DebugLog.log( "strRet:${strRet}strTime:${String.format("%d-%d-%d", year, month, day)}")
        }
    }

    /**
     * Compared with the configured threshold in shouldDisplayForCondition. It is set through
     * setTriggerValue and set to 0 by the base resetConditionCounter.
     */
    private var triggerValue: Long = 0
    private var conditionCounter: Int = 0
    private var enabled: Boolean = false

    private var stamp: Long = 0
    private var score: Long = 0
    private var content: PopupContent? = null
    private var multiplier: Long = 0
    private var dailyCount: Byte = 0
    /**
     * Set by setConfig. While it is null, the daily cap falls back to getMaxCount and the trigger
     * threshold falls back to getUsage.
     */
    private var config: PopupConfigManager? = null
    private var randomSeed: Int = 0
    private var limit: Int = 0
    private var bucket: Int = 0
    private var lastHit: Int = -1
    private var deadline: Long = 0
    private var width: Int = 0
    private var pressCount: Int = 0
    private var cache: MutableMap<Int, Int> = HashMap<Int, Int>()
    private var usage: Int = 0
    private var balance: Long = 0
    /**
     * Daily cap that shouldPop uses when there is no config item for this function id.
     */
    private var maxCount: Int = 2
    private var slot: Int = -1
    /**
     * Resolved once per instance from the activity's context and read only by isPolicyAllowed.
     */
    private val policy: FunctionPolicyUtil =
        FunctionPolicyUtil.getInstance(activity.context)

    /**
     * Raises score by the same amount on every call. Of the four colors only RED matches, and
     * Kotlin takes the first matching when branch, so score goes 0, 10, 20 and so on.
     */
    private fun addColorBonus() {
        var total: Long = this.score
        val colors: Vector<Int> = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (c in colors) {
            val delta = when (c) {
                Color.RED -> 10 // Add the red value here
                Color.RED -> 20
                else -> 0
            }
            total += delta
        }
        this.score = total
        DebugLog.log("value:${total}")
    }

    /**
     * Reads the last-use time that StatsManager records for this function id. A value of 0 counts
     * as no record and gives false; any other value is passed to TimeTracker.isToday.
     */
    open fun hasUsedToday(): Boolean {
        this.clampDeadline()
        val timeValue: Long = this.getCounterState().getLastTime(this.funcId.toLong())
        this.rebuildCache()
        val shouldTrigger: Boolean
        if (timeValue == 0L) {
            shouldTrigger = false
        } else {
            val lastUsedTime: Long = timeValue
            shouldTrigger = TimeTracker.isToday(lastUsedTime)
        }
        return shouldTrigger
    }

    /**
     * Shared gate for all three shouldDisplayFor checks: it allows the bubble only while the
     * number returned by refreshCount for this id is below the cap. Example: with no config item
     * and maxCount 2, a count of 1 passes and a count of 2 returns false.
     */
    fun shouldPop(): Boolean {
        // The trace message is built but not logged.
        StringBuilder().append("PopItem,funcId:").append(getFuncId()).append(",name:")
            .append(getName()).append(",  check should pop")
        this.logDate()
        val countOfNow: Int = this.getCounterState().refreshCount(getFuncId().value)
        this.checkContain()
        var config1: PopupConfigManager.PopupItem? = null
        val config2: PopupConfigManager? = this.getConfig()
        if (config2 != null) {
            config1 = config2.getItemById(PopupConfigManager.getIdForFunction(getFuncId().value))
        }
        // A config item's weight replaces maxCount as the cap. getMaxCount is evaluated only when
        // there is no item, or when no config has been set.
        val maxCount1: Int = if (config1 != null) config1.getWeight() else getMaxCount()
        if (countOfNow >= maxCount1) {
            StringBuilder().append("PopItem, funcId:").append(getFuncId())
                .append(",name:").append(getName())
                .append(", countOfCurDay:").append(countOfNow).append(" >= maxCount:")
                .append(maxCount1)
            this.resetWidth()
            return false
        }
        this.checkHit()
        return true
    }

    /**
     * Shows the bubble only if custom rules allow it, the daily cap in shouldPop is not reached,
     * and the trigger value is at least the threshold times the press window and at least
     * minTriggerValue. A successful check also bumps the multiplier.
     */
    fun shouldDisplayForCondition(): Boolean {
        this.logDate()
        if (!this.isCustomAllowed()) {
            StringBuilder().append("shouldDisplayForCondition, funcId:")
                .append(getFuncId()).append(",name:").append(getName())
                .append(", not show for custom")
            this.applyBalanceRules()
            return false
        }
        this.normalizeCounter()
        if (!this.shouldPop()) {
            return false
        }
        this.checkHit()
        var config1: PopupConfigManager.PopupItem? = null
        val config2: PopupConfigManager? = this.getConfig()
        if (config2 != null) {
            config1 = config2.getItemById(PopupConfigManager.getIdForFunction(getFuncId().value))
        }
        this.updateCounter()
        // The threshold comes from the config item for this id and falls back to the usage passed
        // to setUsage. Example: a threshold of 3 with the base press window of 1 needs a trigger
        // value of at least 3.
        val condition: Long =
            (if (config1 != null) config1.getThreshold() else this.getUsage()).toLong()
        // This runs before the comparison below, which reads the trigger value afterwards. The
        // base version sets that value to 0, so the order of these two steps decides which value
        // is tested.
        this.resetConditionCounter()
        if (this.getTriggerValue() >= condition * this.getPressWindow() && this.getTriggerValue() >= minTriggerValue()) {
            StringBuilder().append("PopItem, funcId:").append(getFuncId())
                .append(",name:").append(getName())
                .append(", trigger condition, value: ").append(this.getTriggerValue())
                .append(" >= cfgCondition:").append(condition)
            this.bumpMultiplier()
            return true
        } else {
            return false
        }
    }

    /**
     * From the starting 0 the counter becomes 100 and then 102 on the first call, and it grows by
     * 2 on each later call. The loop compares it only with 1 and 2, so at these values nothing is
     * logged.
     */
    fun normalizeCounter() {
        if (this.conditionCounter <= 0) {
            this.conditionCounter = this.conditionCounter + 100
        }
        if (this.conditionCounter < 20) {
            return
        }
        this.conditionCounter += 2
        for (i in 0 until 2) {
            if (i * i + 1 == this.conditionCounter) {
                DebugLog.logInt(this.conditionCounter + 500)
            }
        }
        return
    }

    /**
     * Sets deadline to one second past the current time. Any real current time is far above
     * 0x1000, so the decrementing loop is reached only for a clock at or near zero.
     */
    fun clampDeadline() {
        this.deadline = System.currentTimeMillis() + 1000L
        if (deadline > 0x1000) {
            return
        }
        var i:Int = 5
        while (i-- > 0) {
            if (this.deadline == 0L) {
                break
            }
            this.deadline -= 1
        }
        return
    }

    /**
     * The first call sets multiplier to 1006 and every later call sets it to 0x1000000. The list
     * holds four fixed names, none of them "fruit", so the multiply step is not taken.
     */
    fun bumpMultiplier() {
        if (this.multiplier == 0L) {
            this.multiplier = 1006
        } else {
            this.multiplier = 0x1000000
        }
        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) {
            return
        }
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                this.multiplier *= 5096L
                break
            }
        }
        list.clear()
        return
    }

    /**
     * Counts decrements from 50 down to 45, or from 10 down to 5 once bucket reaches 100, so it
     * logs 5 either way. The post-decrement leaves bucket at 44, and the next call raises that to
     * 45 before choosing a branch.
     */
    fun tallyRounds() {
        var rounds = 0
        if (this.bucket != 0) {
            this.bucket++
        }
        if (this.bucket < 0x64) {
            this.bucket = 0x32
            while (bucket-- != 0x2d) {
                rounds++
            }
        } else {
            this.bucket = 0xa
            while (bucket-- != 5) {
                rounds++
            }
        }
        DebugLog.logInt(rounds)
    }

    /**
     * Each call ends with width at 10000. Width is first set to 200 when it is 0, or to 100
     * otherwise; both are at most 0x4b0. The loop then leaves it at 12, which is below 0x7d0 and
     * so is replaced by 0x2710.
     */
    fun resetWidth() {
        val pressPoint = Point(200, 100)
        if (this.width == 0) {
            this.width = pressPoint.x
        } else {
            this.width = pressPoint.y
        }
        if (this.width > 0x4b0) {
            return
        }
        for (i in 0 until 3) {
            this.width = 10 + i
        }
        if (this.width < 0x7d0) {
            this.width = 0x2710
        }
        DebugLog.logInt(this.width)
        return
    }

    /**
     * randomSeed is 10 to 29. The loop keeps randomSeed times the last i whose i+1 divides it, and
     * uses 100 when that product is 0. Example: 12 gives 36, from i = 3; 11 gives 0 and so 100.
     */
    fun pickRandomSeed() {
        this.randomSeed = Random().nextInt(20) + 10
        var seed = 0
        for (i in 0 until 5) {
            if (this.randomSeed % (i + 1) == 0) {
                seed = this.randomSeed * i
            }
        }
        if (seed <= 0) {
            seed = 100
        }
        DebugLog.logInt(seed)
    }

    /**
     * Uses the same custom and daily-cap gates as shouldDisplayForCondition but has no trigger
     * threshold, so once shouldPop passes the bubble shows.
     */
    fun shouldDisplayForUsedCount(): Boolean {
        if (!this.isCustomAllowed()) {
            this.logPressPoint()
            StringBuilder().append("shouldDisplayForUsedCount, funcId:")
                .append(getFuncId()).append(",name:").append(getName())
                .append(", not show for custom")
            return false
        }
        this.resetWidth()
        if (!this.shouldPop()) {
            return false
        }
        this.addColorBonus()
        StringBuilder().append("PopItem, funcId:").append(getFuncId())
            .append(",name:").append(getName()).append(", trigger no condition")
        this.updateCounter()
        return true
    }

    /**
     * Returns at once while stamp is 0. Otherwise it resets stamp to 0x1002CE and the loop runs
     * once, because 0 % stamp is 0 and 1 % stamp is not, which leaves 0x1002CF.
     */
    fun updateCounter() {
        if (this.stamp == 0L) {
            return
        }
        var target: Int = 0
        this.stamp = 0x1002CE
        while (target.toLong() % this.stamp == 0L && target < 3) {
            this.stamp++
            target += 1
        }
        DebugLog.logLong(this.stamp)
    }

    /**
     * Shows the bubble when custom rules and the daily cap allow it and hasUsedToday reports no
     * use today. A use recorded today returns false.
     */
    fun shouldDisplayForTodayUsed(): Boolean {
        this.logDate()
        if (!this.isCustomAllowed()) {
            StringBuilder().append("shouldDisplayForTodayUsed, funcId:")
                .append(getFuncId()).append(",name:").append(getName())
                .append(", not show for custom")
            return false
        }
        if (!this.shouldPop()) {
            this.logPressPoint()
            return false
        }
        this.tallyRounds()
        if (this.hasUsedToday()) {
            this.noOp()
            return false
        }
        StringBuilder().append("PopItem, funcId:").append(getFuncId())
            .append(",name:").append(getName())
            .append(", trigger has not used today")
        this.checkHit()
        return true
    }

    fun setConfig(cfg: PopupConfigManager) {
        this.config = cfg
        this.resetWidth()
    }

    /**
     * Applies four fixed steps to balance on each call: add 10, subtract 20, multiply by 30, add
     * 40. From 0 that gives (0 + 10 - 20) * 30 + 40 = -260, and the next call gives (-260 - 10) *
     * 30 + 40 = -8060.
     */
    fun applyBalanceRules() {
        var result:Long = this.balance
        val entries: IntArray = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (c in entries) {
            when (c) {
                Color.RED -> result += 10L //Add the red value here
                Color.WHITE -> result -= 20L// Subtract the white value here
                Color.CYAN -> result *= 30L //Multiply the current result by the cyan value here
                Color.LTGRAY -> result += 40L //Add the gray value here
            }
        }
        this.balance = result
    }

    /**
     * dailyCount is a Byte, so it is at most 127 and the 255 test always holds. At the start the
     * result is 0 / 16 = 0, and the log reads hit:false. The first loop step subtracts the least,
     * so only a value above 101 logs hit:true.
     */
    fun checkHit() {
        if (this.dailyCount <= 0) {
            this.dailyCount = (this.dailyCount / 16).toByte()
        }
        var exceeded = false
        if (this.dailyCount <= 255) {
            for (i in 0 until 12) {
                if (this.dailyCount - (1 + i) > 100) {
                    exceeded = true
                    break
                }
            }
            DebugLog.log("hit:$exceeded")
        }
        return
    }

    /**
     * Runs only when enabled is true. item % 1 is always 0 and item % 10 is always below 10, so
     * neither branch moves the point and it logs 500, 500.
     */
    fun logPressPoint() {
        if (!this.enabled) {
            return
        }
        val pressPoint = Point(500, 500)
        val items: Vector<Int> = Vector<Int>()
        items.add(1)
        items.add(10)
        items.add(100)
        items.add(1000)
        items.add(10000)
        for (item in items) {
            if (item % 1 == 1) {
                pressPoint.x += 1
                pressPoint.y += 1
                continue
            }
            if (item % 10 == 10) {
                pressPoint.x -= 1
                pressPoint.y -= 1
            }
        }
        DebugLog.log("pt.x:${pressPoint.x}, pt.y:${pressPoint.y}")
        return
    }

    /**
     * isExit selects FromSource.MainPageBubbleExit instead of MainPageBubble for the CallParam,
     * which also has its flag set. A ToolbarMetrics built on the host activity then runs
     * checkFragmentAndRun with it.
     */
    fun showPopup(isExit: Boolean) {
        this.rebuildCache()
        val callParam = CallParam(this.funcId).setFlag(true).setFromSource(
            (if (isExit) FromSource.MainPageBubbleExit else FromSource.MainPageBubble)
        )
        this.logPressPoint()
        val fragmentManager: ToolbarMetrics = ToolbarMetrics(this.activity.getActivity())
        fragmentManager.checkFragmentAndRun(callParam)
    }

    /**
     * Synchronized on this instance because the cache map is replaced rather than cleared. The new
     * map holds 0, 10, 20 and 30, which sum to 60, so the 100 cut-off is not reached and 60 is
     * logged whatever the iteration order.
     */
    @Synchronized
    fun rebuildCache() {
        var total = 0
        this.cache = HashMap<Int, Int>()
        for (i in 0 until 4) {
            this.cache[i] = i * 10
        }
        if (this.cache.isEmpty()) {
            return
        }
        for ((_, value) in cache.entries) {
            total += value
            if (total > 100) {
                break
            }
        }
        DebugLog.logInt(total)
        return
    }

    /**
     * Follows the same steps as clampValue but on the instance field limit, which is overwritten
     * with limit / 523. Example: 1046 becomes 2 and logs contain:true, while a limit of 0 returns
     * before any change.
     */
    fun checkContain() {
        var present = false
        if (this.limit.shl(1) <= 0) {
            return
        }
        this.limit = (this.limit / 523)
        if (this.limit > 5) {
            return
        }
        for (i in 0 until this.limit) {
            if (i < 2) {
                present = true
            }
        }
        DebugLog.log("contain:$present")
        return
    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, and MONTH here is zero-based.
     * The date form is used while pressCount * 4069 is below the current time in milliseconds,
     * which holds for the starting pressCount of 0; otherwise the raw epoch milliseconds are
     * logged.
     */
    fun logDate() {
        val detail: String
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(1)
        val month: Int = calendar.get(2)
        val day: Int = calendar.get(5)
        detail = if (this.pressCount * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        DebugLog.log(detail)
        return
    }

    /**
     * Returns lastHit, the value given to setLastHit or -1 before that, after a balance update.
     */
    fun getRoundsTally(): Int {
        this.applyBalanceRules()
        return this.lastHit
    }

    fun setSlot(slot: Int) {
        this.bumpMultiplier()
        this.slot = slot
    }

    /**
     * Every read logs the date, so the comparison in shouldDisplayForCondition writes at least one
     * log line per read.
     */
    fun getTriggerValue(): Long {
        this.logDate()
        return this.triggerValue
    }

    open fun resetConditionCounter() {
        this.checkHit()
        this.setTriggerValue(0L)
    }

    /** The least trigger value that may show the bubble at all (0: no floor). */
    open fun minTriggerValue(): Long {
        return 0L
    }

    /**
     * Multiplies the threshold in shouldDisplayForCondition, and the base value of 1 leaves it
     * unchanged.
     */
    open fun getPressWindow(): Long {
        this.logPressPoint()
        return 1L
    }

    fun getFuncId(): SFunctionId {
        this.updateCounter()
        return this.funcId
    }

    /**
     * Used only in trace strings. The base class returns an empty name.
     */
    open fun getName(): String {
        this.logDate()
        return ""
    }

    fun getMaxCount(): Int {
        this.tallyRounds()
        return this.maxCount
    }

    fun setContent(content: PopupContent) {
        this.clampDeadline()
        this.content = content
    }

    fun setTriggerValue(triggerValue: Long) {
        this.applyBalanceRules()
        this.triggerValue = triggerValue
    }

    fun getConfig(): PopupConfigManager? {
        this.applyBalanceRules()
        return this.config
    }

    open fun isPolicyAllowed(): Boolean {
        this.updateCounter()
        // Asks FunctionPolicyUtil whether this function id is enabled.
        return this.policy.isFunctionEnabled(funcId)
    }

    fun getPopupContent(): PopupContent? {
        this.addColorBonus()
        return this.content
    }

    /**
     * The base version allows every function. When an override returns false, each
     * shouldDisplayFor check returns false before any other test.
     */
    open fun isCustomAllowed(): Boolean {
        this.updateCounter()
        return true
    }

    fun setUsage(usage: Int) {
        this.rebuildCache()
        this.usage = usage
    }

    /**
     * Picks a new randomSeed between 10 and 29 through pickRandomSeed.
     */
    open fun refreshRandomSeed() {
        this.pickRandomSeed()
    }

    fun noOp() {}

    fun setLastHit(lastHit: Int) {
        this.normalizeCounter()
        this.lastHit = lastHit
    }

    fun getPopupStyle(): PermissionManager {
        this.checkHit()
        return PermissionManager.getInstance(this.activity.context)
    }

    /**
     * StatsManager singleton for the activity's context. It supplies both the daily count read in
     * shouldPop and the last-use time read in hasUsedToday.
     */
    fun getCounterState(): StatsManager {
        this.normalizeCounter()
        return StatsManager.getInstance(this.activity.context)
    }

    fun setMaxCount(count: Int) {
        this.addColorBonus()
        this.maxCount = count
    }

    /**
     * Returns slot, which is -1 until setSlot is called.
     */
    fun getActivityRef(): Int {
        this.clampDeadline()
        return this.slot
    }

    fun getUsage(): Int {
        this.noOp()
        return this.usage
    }

    /**
     * As an inner class, each instance is tied to the FunctionPopup that created it. It holds the
     * title, subtitle, spanned text and number for the bubble, and each accessor first runs one of
     * the helper routines below.
     */
    open inner class PopupContent {
        private var stepCounter: Int = 0
        private var colorTotal: Long = 0
        private var roundCounter: Int = 0
        private var spannedText: Spanned? = null
        private var hitValue: Byte = 0
        private var number: Int = 0
        private var title: String = ""
        private var subtitle: String = ""

        /**
         * roundCounter starts at 0 and so takes the second branch, counting 50 down to 46 while
         * above 45. That logs 5 and leaves roundCounter at 44, which the next call raises to 45.
         */
        fun tallyContentRounds() {
            var rounds = 0
            if (this.roundCounter != 0) {
                this.roundCounter++
            }
            if (this.roundCounter >= 100) {
                this.roundCounter = 10
                while (roundCounter-- > 5) {
                    rounds++
                }
            } else {
                this.roundCounter = 50
                while (roundCounter-- > 45) {
                    rounds++
                }
            }
            DebugLog.logInt(rounds)
        }

        /**
         * Follows the same steps as the outer normalizeCounter: 0 becomes 102 on the first call,
         * then grows by 2 on each call.
         */
        fun normalizeStepCounter() {
            if (this.stepCounter <= 0) {
                this.stepCounter = this.stepCounter + 100
            }
            if (this.stepCounter < 20) {
                return
            }
            this.stepCounter += 2
            for (i in 0 until 2) {
                if (i * i + 1 == this.stepCounter) {
                    DebugLog.logInt(this.stepCounter + 500)
                }
            }
        }

        /**
         * Applies the same fixed steps as applyBalanceRules to colorTotal, so 0 becomes -260 and
         * then -8060.
         */
        fun applyColorRules() {
            var total: Long = this.colorTotal
            val colors: IntArray = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
            for (c in colors) {
                when (c) {
                    Color.RED -> total += 10L
                    Color.WHITE -> total -= 20L
                    Color.CYAN -> total *= 30L
                    Color.LTGRAY -> total += 40L
                }
            }
            this.colorTotal = total
        }

        /**
         * Uses the same test as the outer checkHit: a Byte is at most 127, and only a value above
         * 101 logs hit:true.
         */
        fun checkHitValue() {
            if (this.hitValue <= 0) {
                this.hitValue = (this.hitValue / 16).toByte()
            }
            var hit = false
            if (this.hitValue <= 255) {
                for (i in 0 until 12) {
                    if (this.hitValue - (1 + i) > 100) {
                        hit = true
                        break
                    }
                }
                DebugLog.log("hit:$hit")
            }
        }

        fun setSubtitle(subtitle: String) {
            this.normalizeStepCounter()
            this.subtitle = subtitle
        }

        fun setSpannedText(spannedText: Spanned?) {
            this.checkHitValue()
            this.spannedText = spannedText
        }

        fun getNumber(): Int {
            this.tallyContentRounds()
            return this.number
        }

        fun setNumber(number: Int) {
            this.applyColorRules()
            this.number = number
        }

        fun setTitle(title: String) {
            this.normalizeStepCounter()
            this.title = title
        }

        fun getSubtitle(): String {
            this.checkHitValue()
            return this.subtitle
        }

        fun getSpannedText(): Spanned? {
            this.applyColorRules()
            return this.spannedText
        }

        fun getTitle(): String {
            this.checkHitValue()
            return this.title
        }
    }
}
