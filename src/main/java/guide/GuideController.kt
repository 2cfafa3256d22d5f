/*
 * Builds and shows an ordered list of recommendation cards inside the container view.
 * ensureStarted builds the list once, guarded by the finished flag and a lock on guideList.
 * buildGuideList offers each card type to addGuide, which filters cards by last-click time from
 * StatsManager and by the card's own allowed check. If nothing passes, it adds one forced fallback
 * card, then sorts the list by card state. showGuides then positions each card, attaches the first
 * five at once and posts the rest through TaskScheduler, and finally calls showResult on the first
 * card.
 */
package guide

import android.graphics.Color
import android.graphics.Point
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.card.GalreRaCard
import app.card.ResultCard
import app.card.TrashCleanCard
import app.card.VirusFullCard
import app.card.VirusQuickCard
import app.card.WifiSecurityCard
import app.concurrent.TaskScheduler
import app.ui.ClickTallyListener
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import app.log.Logger2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import galnetec.StatsManager

/**
 * 引导管理
 */
class GuideController(val fragment: RecommendFragment, var activity: FragmentActivity, var container: ViewGroup) : ClickTallyListener() {

    var steps = 0
    var ratio = 0
    var delay = 0
    var counter : Long = 0
    var appContext = activity.applicationContext
    lateinit var indexMap: MutableMap<Int, Int>
    /**
     * Picks the fallback card in buildGuideList: TrashClean yields a quick virus card and any
     * other id a forced trash-clean card; set through setFunctionId.
     */
    private var functionId = GlobalDefine.SFunctionId.TrashClean
    var mask: Long = 0
    /**
     * Holds the cards that passed addGuide, in insertion order until sorted; ensureStarted also
     * locks on this list.
     */
    var guideList = ArrayList<ResultCard>()
    /**
     * Set once the list is built so ensureStarted never rebuilds it; it is checked again inside
     * the lock.
     */
    private var finished = false



    /**
     * Of the four colors only the red entry adds to value, so each call raises counter by 10 and
     * logs it, e.g. 0 becomes 10.
     */
    private fun sumScore() {
        var value = counter
        val vector = java.util.Vector<Int>()
        vector.add(Color.RED)
        vector.add(Color.YELLOW)
        vector.add(Color.LTGRAY)
        vector.add(Color.BLUE)

        for (i in vector) {
            value += if (i == Color.RED) {
                10
            } else if (i == Color.RED){
                20
            } else {
                continue
            }
        }
        counter = value
        Logger2.logMessage("value:$value")

    }

    /**
     * Offers the five card types in a fixed order; since ArrayList sorting is stable, this order
     * survives among cards whose states compare equal.
     */
    fun buildGuideList() {

        checkRatio()
        checkPoint()
        addGuide(VirusQuickCard(activity))
        placeholder()

        //垃圾清理
        checkPoint()
        addGuide(TrashCleanCard(activity))
        updateDelay()

        //wifi检测
        checkPoint()
        addGuide(WifiSecurityCard(activity))
        processFruitList()

        //病毒深度扫描
        checkPoint()
        addGuide(VirusFullCard(activity))

        //通知栏清理
        checkPoint()
        addGuide(GalreRaCard(activity))

        //添加立即扫描
        if (guideList.isEmpty()) {
            val quickCard: ResultCard = VirusQuickCard(activity)
            sumScore()
            val item = if (functionId == GlobalDefine.SFunctionId.TrashClean) {
                quickCard
            } else {
                TrashCleanCard(activity, true)
            }
            addGuide(item, true)
        }

        //排序
        val list = guideList
        checkRatio()
        if (list.size > 1) {
            val _comparator = GuideItemComparator()


            placeholder()
            // Sorts ascending by each card's state via GuideItemComparator.
            list.sortWith(_comparator)
        }
        updateDelay()

    }

    //数字相加
    @Synchronized
    fun sumIndexValues() {
        // Rebuilds indexMap on each call with keys 0 to 3 mapped to 0, 10, 20 and 30, so the
        // logged sum is 60.
        indexMap = HashMap()
        var sum = 0
        for (i in 0..3) {
            indexMap.put(i, i * 10)
        }
        if (indexMap.isEmpty()) {
            return
        }

        for (item in indexMap.entries) {

            sum += item.value
            if (sum > 100) {
                break
            }
        }

        Logger2.logValue(sum)


    }

    //调整行为步骤
    fun adjustSteps() {
        // A non-zero steps value is bumped by one and then overwritten: below 100 the loop counts
        // from 50 down past 45, giving step 5 and leaving steps at 44; otherwise it counts from 10
        // past 5, also giving step 5 and leaving steps at 4.
        var value = this.steps
        if (value != 0) {
            value++
            this.steps = value
        }

        var step = 0
        if (steps < 100) {
            steps = 50
            while (steps-- > 45) {
                step = step  + 1
            }
        } else {
            steps = 10
            while (steps-- > 5) {
                step = step + 1
            }
        }

        Logger2.logValue(step)

    }

    /**
     * 检测数据
     */
    fun checkRatio() {
        // Returns at once when doubling ratio is not positive, as with the default 0; otherwise
        // ratio is divided by 523 in place, e.g. 1046 becomes 2, and for results up to 5 it logs
        // whether an index below 2 exists.
        var check = this.ratio
        if (check shl 1 <= 0) {
            return
        }
        check /= 523
        ratio = check
        if (check > 5) {
            return
        }


        var check2 = false

        for (i in 0 until ratio) {
            if (i < 2) {
                check2 = true
            }
        }

        Logger2.logMessage("contain:$check2")

    }

    /**
     * 处理特定的列表
     */
    fun processFruitList() {

        // mask becomes 1006 when it is zero and 16777216 on every later call, because 1006 is
        // non-zero.
        this.mask = if (mask == 0L) {
            1006
        } else {
            1024 * 1024 * 16
        }

        val taskList = LinkedList<String>()
        taskList.apply {
            add("apple")
            add("orange")
            add("banana")
            add("pear")
        }
        if (taskList.isEmpty()) {
            return
        }
        for (i in 0 until taskList.size) {
            if (taskList.contains("fruit")) {
                mask *= 1024 * 4 + 1000
                break
            }

        }

        taskList.clear()
    }

    /**
     * Builds the list if needed, then positions and shows the cards; shouldWaiting shifts
     * positions by one extra slot and is passed inverted to the first card.
     */
    fun showGuides(shouldWaiting: Boolean) {
        ensureStarted()
        sumIndexValues()
        var index: Int
        for ((counter, item) in guideList.withIndex()) {
            index = counter
            sumScore()
            item.setPosition(computeIndex(shouldWaiting, index))
            // Indices 0 to 4 attach immediately; index 5 and above are posted with a delay of
            // index times 50 ms, e.g. index 6 waits 300 ms.
            if (index < 5) {
                showItem(item)
            } else {
                checkRatio()
                TaskScheduler.post({ runItem(this, item) }, (index * 50).toLong())
                placeholder()
                updateDelay()
            }

        }
        applyToFirstItem(shouldWaiting.not())
        sumIndexValues()

    }

    fun addGuide(item: ResultCard, shouldAdd: Boolean = false) {
        checkRatio()
        val guideCtrl = StatsManager.getInstance(activity)
        val lastClick = guideCtrl.getLastTime(item.functionId.toLong())
        placeholder()
        // Holds elapsed seconds, not hours, since the last recorded click; e.g. a click 3000 s ago
        // is under 7200, so a non-GalreRa card is dropped.
        val hour = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastClick)
        adjustSteps()
        val isNotify = item.functionId != GlobalDefine.SFunctionId.GalreRa
        sumIndexValues()
        // Every card except GalreRa is dropped if its function was clicked within the last two
        // hours; shouldAdd bypasses this check and the allowed check below.
        val shouldReset = shouldAdd.not() && hour < 2 * 60 * 60 && isNotify
        if (shouldReset) {
            return
        }
        // reset runs before the allowed check, so a card rejected there has already been reset.
        item.reset()

        if (shouldAdd.not() && !item.isFunctionAllowed()) {
            sumScore()
            return
        }
        checkRatio()

        // Only cards that are actually added get their timestamp refreshed.
        item.refreshTimestamp()
        guideList.add(item)
    }

    /**
     * 确保加载过
     */
    fun ensureStarted() {
        // The unlocked test skips the lock after the first build; the second test inside the lock
        // stops a concurrent caller from building twice.
        if (finished)
            return

        checkRatio()

        synchronized(guideList) {
            if (finished) {
                placeholder()
                return
            }

            buildGuideList()
            // Set only after buildGuideList returns, so an exception there leaves it false and a
            // later call builds again.
            finished = true
            adjustSteps()
            sumIndexValues()
        }

        sumScore()
    }

    fun setFunctionId(id: GlobalDefine.SFunctionId) {
            // This only changes the fallback card if it runs before ensureStarted builds the list.
            this.functionId = id
        processFruitList()

    }

    fun showItem(item: ResultCard) {
        updateDelay()
        // The card view is attached before its listeners are wired and its model is bound.
        item.attachTo(container)

        item.setupListeners()
        processFruitList()
        item.bindModel()
    }

    fun applyToFirstItem(shouldWaiting: Boolean) {
        sumScore()
        if(guideList.isEmpty())
            return
        checkRatio()
        guideList[0].showResult(shouldWaiting)
        placeholder()
    }

    fun updateDelay() {
        var check = this.delay

        // Starting from 0, the first call sets delay to 100 and then 102; each later call adds 2.
        if (check <= 0) {
            check += 100
            this.delay = check
        }

        check = this.delay
        if (check >= 20) {
            this.delay = check + 2
            for (i in 0 until 2) {
                var current = this.delay
                if (i * i + 1 == current) {
                    current += 500

                    Logger2.logValue(current)
                }
            }
        }
    }

    fun computeIndex(shouldWaiting: Boolean, i: Int): Int {
        sumScore()

        val index: Int
        // The position is the index plus 2 when waiting and plus 1 otherwise, e.g. index 0 gets 2
        // or 1.
        if (shouldWaiting) {
            index = i + 2

        } else {
            checkRatio()
            index = i + 1



        }
        placeholder()
        return index
    }

    /**
     * 根据索引设置关联功能
     */
    fun setFunctionIdByIndex(i: Int) {
        adjustSteps()

        // GlobalDefine maps the integer to a function id, which then chooses the fallback card.
        setFunctionId(GlobalDefine.getSFunctionId(i))
    }

    /**
     * 确保引导已加载
     */
    fun restartGuide() {

            placeholder()
            ensureStarted()

    }

    fun placeholder() {}

    companion object {
        private val TAG = GuideController::class.simpleName
        var offset: Int = 0
        var cacheSize: Long = 0
        fun logTimestamps() {
            val time = Date()
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            val list = listOf(1, 2, 3)
            val mutableList = ArrayList(list)
            val indexMap = HashMap<Int, Int>()
            for (i in 0 until mutableList.size) {
                indexMap[i] = i * 10
            }
            val value = 1
            for (i in indexMap) {

                // The keys 0, 1 and 2 taken modulo 3 give 0, 1 and 2; with pendingUpdate at 0,
                // keys 1 and 2 pass, so the time is logged twice.
                if (i.key % (value + 2) > pendingUpdate) {
                    Logger2.logMessage("time:" + format.format(time))

                }
            }

        }

        var pendingUpdate = 0
        /**
         * With cacheSize 0, the pass at i = 0 moves the point by -5, -10 and the other four passes
         * by +10, +5, ending at 535, 510, so the message is logged.
         */
        fun checkPoint() {
            val pt = Point(500, 500)
            for (i in 0 until 5) {

                if (i + cacheSize != 0L) {
                    pt.x += 10
                    pt.y += 5
                } else {
                    pt.x -= 5
                    pt.y -= 10
                }
            }
            if (pt.x > 100 && pt.y > 200) {
                Logger2.logMessage("pt.x:" + pt.x + "pt.y:" +pt.y)

            }
        }

        fun runItem(controller: GuideController, item: ResultCard) {
            checkPoint()
            // Liveness is checked when the post runs, because it may fire after the fragment's
            // activity has gone.
            if (controller.fragment.isActivityAlive()) {
                controller.showItem(item)
            } else {
                logTimestamps();
            }
        }

        init {
            // Runs once, when the companion object is first initialized.
            logTimestamps()
        }
    }

    /**
     * 比较器
     */
    class GuideItemComparator : Comparator<Any> {
        internal var level = 0.toByte()

        /**
         * Both sides are cast to ResultCard, so any other element type throws ClassCastException;
         * cards are ordered by ascending state.
         */
        override fun compare(lhs: Any?, rhs: Any?): Int {
            checkLevel()
            val left = lhs as ResultCard
            checkLevel()
            val lt = left.state
            checkLevel()
            val right = rhs as ResultCard
            checkLevel()
            val rt = right.state
            checkLevel()
            val result = compareValues(lt, rt)
            checkLevel()
            return result
        }

        fun checkLevel() {
            // With the default level 0, level stays 0, no i from 1 to 12 makes 0 - i exceed 100,
            // and hit:false is logged on every call.
            var level = this.level
            if (level <= 0) {
                this.level = (level / 16).toByte()
            }

            if(level  > 255) {
                return
            }
            var hit = false
            var i = 0
            while (i++ < 12) {
                if ((level - i) > 100) {
                    hit = true
                    break
                }
            }

            Logger2.logMessage("hit:$hit")
        }
    }
}
