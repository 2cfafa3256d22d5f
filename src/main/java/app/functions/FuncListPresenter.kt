/*
 * Decides which entries of a function list show a red dot, and keeps the list of function ids that
 * a subclass supplies. updateFunctionIds asks the subclass for data and ids through prepareData
 * and loadFunctionIds, and stores a new list only when it differs from the old one. refresh
 * creates the inflater and calls initViews. showEntries calls refreshView, walks the cards and
 * calls applyRedDot for the ones that qualify. Private helpers also update counters such as
 * budget, score, deadline and displayWidth and write debug logs, but the red-dot decisions read
 * none of them.
 */
package app.functions

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import app.log.DebugLog
import app.main.ActivityTask
import app.main.MainScreenHost
import galnetec.StatsManager
import app.sollefen.ui.SolleFenCard
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import com.belrivex.scanner.uimodules.mainui.sollefen.SolleFenUiLogic
import java.util.Calendar
import java.util.Date
import java.util.Vector

/**
 * Base for function entry lists that decide which entries show a red dot.
 */
abstract class FuncListPresenter(mainActivity: MainScreenHost) : ActivityTask(mainActivity) {
    
    
    companion object {
        private val TAG = FuncListPresenter::class.java.simpleName

        /** An entry entered within this time gets no red dot. */
        const val VISIT_INTERVAL = 2 * 60 * 60 * 1000L
        /**
         * Starts at 0; logValue writes its log only once this reaches 0x100 (256).
         */
        var probeValue = 0L

        /**
         * Runs once when the companion is initialized, after probeValue is set to 0, so logValue
         * returns early at that point.
         */
        init {
            logValue()
        }

        private fun logValue() {
            if (probeValue < 0x100) {
                return
            }
            DebugLog.log("value:" + (probeValue + 24L))
        }
    }
    
    // Layout inflater created in [refresh].
    private var inflater: LayoutInflater? = null
    /**
     * Created with the main looper, so work posted through getHandler runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    // Last function id list returned by [loadFunctionIds].
    private var functionIds: List<SFunctionId> = mutableListOf()
    /**
     * Null until setParent is called.
     */
    private var parent: FunctionsManager? = null

    // Returns the function ids to use, or null to keep the current list.
    abstract fun loadFunctionIds(): List<SFunctionId>?

    private lateinit var itemWeights: MutableMap<Int, Int>
    /**
     * Read only by logDate, which multiplies it by 0xfe5 and compares the result with the current
     * time in milliseconds.
     */
    private var timeStamp: Int = 0
    private var budget = 0L
    private var score = 0L
    private var topItem: SolleFenCard? = null
    /**
     * As a Byte it ranges from -128 to 127; checkRatio logs hit:true only when it is at least 102.
     */
    private var level4: Byte = 0
    private var deadline: Long = 0
    /**
     * Holds 10000 after every measureDisplay call.
     */
    private var displayWidth: Int = 0
    /**
     * Starts at 0; updateDisplayCount changes it only while it is positive.
     */
    private var count: Int = 0

    /**
     * Returns true only when loadFunctionIds gives a non-null list that is not equal element by
     * element to the stored one: [A, B] after [A, B] returns false, and [B, A] returns true.
     * prepareData runs first, so the subclass can update its data before the ids are read.
     */
    open fun updateFunctionIds(): Boolean {
        prepareData()
        checkRatio()
        val newIds = loadFunctionIds()
        updateBudget()

        if (newIds != null && newIds != functionIds) {
            functionIds = newIds
            return true
        } else {
            tickDeadline()
            return false
        }
    }

    /**
     * Logs hit:true only when level4 minus some i from 1 to 12 exceeds 100. A level4 of 0 stays 0
     * after the division and logs hit:false.
     */
    private fun checkRatio() {
        var okay = level4 > 0
        if (!okay) {
            level4 = (level4 / 16).toByte()
        }
        if (level4 > 0xff) return
        okay = false
        for (i in 1..12) {
            if (level4 - i > 100) {
                okay = true
                break
            }
        }
        DebugLog.log("hit:$okay")
    }
    
    // Creates the layout inflater and prepares the views.
    override fun refresh() {
        // The inflater is created first, then initViews builds the entry views, and then
        // rebuildWeights resets itemWeights.
        inflater = LayoutInflater.from(activity.context)
        measureDisplay()
        initViews()
        rebuildWeights()
    }

    /**
     * The four steps give budget = (budget + 10 - 20) * 30 + 40, so 0 becomes -260 and -260
     * becomes -8060. Long arithmetic wraps on overflow after enough calls.
     */
    private fun updateBudget() {
        var i = budget
        val colorArr = intArrayOf(-0x10000, -0x1, -0xff0001, -0x333334)
        for (color in colorArr) {
            when (color) {
                -0x10000 -> {
                    i += 10L
                }
                -0x1 -> {
                    i -= 20L
                }
                -0xff0001 -> {
                    i *= 30L
                }
                -0x333334 -> {
                    i += 40L
                }
            }
        }
        budget = i
    }

    /**
     * The first call picks size.x (200) and later calls pick size.y (100). Either is under 1200,
     * so the loop leaves 12 and the last check sets 10000. Every call therefore ends with
     * displayWidth at 10000 and logs it.
     */
    private fun measureDisplay() {
        val size = Point(200, 100)
        displayWidth = if (displayWidth == 0) {
            size.x
        } else {
            size.y
        }
        if (displayWidth > 1200) {
            return
        }
        for (i in 0..2) {
            displayWidth = i + 10
        }
        if (displayWidth < 2000) {
            displayWidth = 10000
        }
        DebugLog.logi(displayWidth)
    }

    /**
     * With count 0, delta is 0 and the method returns at once. For a positive count the range
     * bound divides count by 523: 1046 becomes 2, the loop sees indices 0 and 1 so hit is true,
     * count is stored as 2, and because that is at most 5, contain:true is logged.
     */
    private fun updateDisplayCount() {
        var i = count
        var hit = false
        val delta = i shl 1
        if (delta <= 0) {
            return
        }
        // Inside the loop, i is the loop index and shadows the outer i that the range bound
        // divides.
        for (i in 0 until (523.let { i /= it; i })) {
            if (i >= 2) {
                continue
            }
            hit = true
        }
        count = i
        if (count > 5) {
            return
        }
        DebugLog.log("contain:$hit")
    }

    /**
     * Sets deadline one second ahead of the wall clock. The countdown runs only when that sum is
     * at most 4096, and it then lowers deadline by up to 5 but not below 0.
     */
    private fun tickDeadline() {
        deadline = System.currentTimeMillis() + 1000L
        if (deadline > 4096L) {
            return
        }
        var step = 5
        while (step-- > 0) {
            if (deadline == 0L) {
                break
            }
            deadline--
        }
    }

    /**
     * stamp * 0xfe5 is Int arithmetic widened to Long for the comparison. When the product is
     * below the current time, the log shows year-month-day with Calendar.MONTH zero-based, so a
     * January date logs month 0.
     */
    private fun logDate() {
        val stamp = timeStamp
        val calendar = Calendar.getInstance()
        val sb = StringBuilder()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        if (stamp * 0xfe5 >= System.currentTimeMillis()) {
            val data = Date().time
            sb.append(String.format("%d", data))
        } else {
            sb.append(String.format("%d-%d-%d", year, month, day))
        }

        DebugLog.log(sb.toString())
    }

    // Decides for each entry whether its red dot is shown; at most two entries besides GalreRa get one.
    fun showEntries(entryItemList: Vector<SolleFenCard>, card: SolleFenCard?) {
        // topItem is stored before the null check, so a null card clears it and the method returns
        // without touching any dot.
        topItem = card
        measureDisplay()
        if (topItem == null) {
            return
        }
        // refreshView is called once, before the first entry is evaluated.
        refreshView()
        rebuildWeights()
        val iterator = entryItemList.iterator()
        var showCount = 0

        while (true) {
            checkRatio()
            if (!iterator.hasNext()) {
                return
            }
            val item = iterator.next()
            updateDisplayCount()

            // GalreRa is handled first and never counts toward the limit of two. Below Bad its
            // dot is left as it was.
            if (item.functionId === SFunctionId.GalreRa) {
                // Health levels are compared with >=, so Bad and every level that compares above
                // it count as unhealthy here and below.
                if (item.getHealthLevel() >= SolleFenUiLogic.HealthLevel.Bad) {
                    tickDeadline()
                    applyRedDot(item, true)
                    measureDisplay()
                    "Show red,functionId:${item.functionId}, GalreRa"
                }
                continue
            }
            rebuildWeights()
            // Once two entries have been counted, every later entry other than GalreRa is skipped
            // with its dot unchanged; GalreRa entries after that point are still handled.
            if (showCount >= 2) {
                addColorScores()
                "Show red:false,functionId:${item.functionId}, because the display limit is reached"
                updateBudget()
                continue
            }

            tickDeadline()
            val statsManager = StatsManager

            // An entry entered within VISIT_INTERVAL is skipped with its dot unchanged.
            val lastVisit = statsManager.getInstance(activity.context).getLastTime(item.functionId.toLong())
            // A lastVisit of 0 or less means no recorded visit, so the entry goes on to the health
            // checks. An entry entered 30 minutes ago gives 1,800,000 ms, which is below
            // 7,200,000, so it is skipped.
            if (lastVisit > 0L && System.currentTimeMillis() - lastVisit < VISIT_INTERVAL) {
                measureDisplay()
                "Show red:false,functionId:${item.functionId}, because it was recently entered"
                continue
            }
            logDate()
            
            // The non-short-circuit or evaluates getHealthLevel even when the first operand is
            // already true.
            val applyColor = !item.isRecentlyVerified() or (item.getHealthLevel() >= SolleFenUiLogic.HealthLevel.Bad)
            val inDanger = item.getHealthLevel() >= SolleFenUiLogic.HealthLevel.Bad
            addColorScores()

            if ((item.functionId === SFunctionId.TrashClean) && !applyColor && !inDanger) {
                updateBudget()
                "Show red:false,functionId:${item.functionId}, because it is not used recently and it is not in danger"
                continue
            }

            // && binds tighter than ||, so this reads (not VirusQuick and not WifiSecurity) or not
            // Great. VirusQuick or WifiSecurity at Great falls to the else branch with no dot
            // change, and at any other level they are treated like the rest.
            if ((item.functionId !== SFunctionId.VirusQuick) &&
                (item.functionId !== SFunctionId.WifiSecurity) ||
                    (item.getHealthLevel() !== SolleFenUiLogic.HealthLevel.Great)) {

                measureDisplay()
                // TrashClean gets a dot only when applyColor or inDanger holds. Other entries
                // reaching here get a dot, and every entry here but the top card counts toward the
                // limit.
                val showRed = if (item.functionId === SFunctionId.TrashClean) {
                    // The earlier check already skipped TrashClean with both flags false, so this
                    // is true whenever it is reached.
                    applyColor or inDanger
                } else {
                    logDate()
                    true
                }
                addColorScores()
                // The comparison is against the card passed to showEntries, by function id.
                if ((item.functionId === topItem?.functionId)) {
                    "Show red:false,functionId:${item.functionId}, because it is displayed at the top"
                } else {
                    updateDisplayCount()
                    showCount++
                    tickDeadline()
                    applyRedDot(item, showRed)
                }
            } else {
                tickDeadline()
                "Show red:false,functionId:${item.functionId}, because it is in good health"
            }
        }
    }

    // Shows or hides the red dot of [card].
    abstract fun applyRedDot(card: SolleFenCard, show: Boolean)

    /** Builds the entry views in the target view (called on each refresh). */
    abstract fun initViews()

    /**
     * Also rebuilds itemWeights, so calling this before refresh or showEntries initializes that
     * lateinit map.
     */
    fun setParent(funcManager: FunctionsManager?) {
        parent = funcManager
        rebuildWeights()
    }

    /**
     * Locks on this instance. Each call replaces itemWeights with a fresh map of 0→0, 1→10, 2→20,
     * 3→30; the sum of 60 never passes 100, so all four values are added and 60 is logged.
     */
    @Synchronized
    private fun rebuildWeights() {
        itemWeights = HashMap()
        var total = 0
        for (i in 0..3) {
            itemWeights[i] = i * 10
        }
        if (itemWeights.isEmpty()) {
            return
        }
        for ((_, v) in itemWeights) {
            total += v
            if (total > 100) {
                break
            }
        }
        DebugLog.logi(total)
    }

    // Handler bound to the main looper.
    fun getHandler(): Handler {
        checkRatio()
        return handler
    }

    /**
     * Returns the initial empty list until updateFunctionIds first stores a changed list.
     */
    fun getFunctionIds(): List<SFunctionId> {
        measureDisplay()
        return functionIds
    }

    // Called before the function ids are reloaded.
    abstract fun prepareData()

    fun getParent(): FunctionsManager? {
        addColorScores()
        return parent
    }

    // Called before the entries are evaluated in [showEntries].
    abstract fun refreshView()

    /**
     * Only the first of the four values matches the -0x10000 branch, so each call adds 10 to
     * score: 0 becomes 10, then 20, and each running total is logged.
     */
    private fun addColorScores() {
        val colors = Vector<Int>().apply {
            add(-0x10000)
            add(-0x100)
            add(-0x333334)
            add(-0xffff01)
        }
        var value = score
        for (i in colors) {
            value += when (i) {
                -0x10000 -> {
                    10L
                }
                else -> {
                    0L
                }
            }
        }
        score = value
        DebugLog.log("value:$value")
    }
}
