/*
 * Shows a swipeable list of records in a RecyclerView, switching between an empty header view and
 * the list content, and runs a one-time cleanup 1500 ms after the fragment resumes. onCreateView
 * inflates the binding, builds the list and adapter, fills them from getRecords(), and then runs
 * initData. onResume sets resumed and posts the cleanup runnable on a main-looper handler; onPause
 * clears resumed and removes the runnable. When the runnable fires, performClean sets cleanupDone
 * so it reports only once, and onDestroyView reports the deleted count only when that flag is set.
 * The small private helpers only update their own fields and write debug logs.
 */
package app.galrera

import app.log.DebugLog

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import app.launcher.PreferenceStore
import app.scan.ScoreReporter
import galnetec.StatsManager
import app.ui.binding.ResultPageBinding

import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.uimodules.ncui.main.GalreRaFragmentMgrActivity
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity

import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.Vector

class GalreRaDetailFragment : NotifyRecordFragment() {

    /**
     * Bound to the main looper, so the delayed cleanup runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Set once by performClean; after that, scheduleCleanup and performClean return at once, and
     * onDestroyView sends its report.
     */
    var cleanupDone = false

    /**
     * True only between onResume and onPause; scheduleCleanup needs it to be true.
     */
    var resumed = false
    var lastTick = 0L
    var score = 0L
    var deadlineMillis5 = 0L
    var counter = 0

    /**
     * The runnable that is currently posted, or null; cancelPendingCleanup and runDelayedCleanup
     * clear it.
     */
    var pendingCleanup: Runnable? =null

    /**
     * Assigned in onCreateView before any other code reads it, so every view access has to happen
     * after inflation.
     */
    lateinit var binding: ResultPageBinding

    var level : Byte = 0.toByte()

    var debugEnabled4: Boolean = false

    var total = 0L

    var screenSize4 = 0

    var randomDelay = 0

    var lastRefreshStamp = 0

    init {
        getDisplayConfig()
            .setPrimaryFlag(true)
            .setSecondaryFlag(true)
    }

    private fun reportRandomDelay() {
        // Report current random delay value
        val random: Random = Random()
        // Gives a value from 10 to 29.
        randomDelay=  random.nextInt(20) + 10
        var product = 0
        // The last divisor that matches wins, and i=0 always matches. For 12, i=1, 2 and 3 match,
        // so product ends at 3*12=36; for 11, only i=0 matches, product stays 0, and 100 is
        // logged.
        for (i in 0..4) {
            if (randomDelay % (i + 1) == 0) {
                product = i * randomDelay
            }
        }
        DebugLog.Logger2.logNumber(if (product <= 0) 100 else product)
    }

    private fun updatePixelValue() {
        val point = Point(200,100) // Initialize coordinates
        // The first call sets 200 and later calls set 100; neither is above 1200, so the loop and
        // the check below always end at 10000.
        screenSize4 = if(screenSize4==0) point.x else point.y

        if(screenSize4>1200) return

        for (i in 0..2) {
            screenSize4 =  i + 10
        }

        if (screenSize4 < 2000) {
           screenSize4 = 10000
        }

        DebugLog.Logger2.logNumber(screenSize4)
    }

    private fun updateVisibleCount() {
        // The first call lifts counter from 0 to 100, and the step below makes it 102; each later
        // call adds 2.
        if(counter<=0){
            counter +=100
        }
        if(counter <20) return
        counter += 2
        for (i in 0..1) {
            var value = counter
            if (value == i * i + 1) {
                value += 500
                DebugLog.Logger2.logNumber(value)
            }
        }

    }

    private fun logPointSum() {
        if (!debugEnabled4) return

        val point = Point(500,500)
        val numbers = Vector<Int>()
        numbers.add(1)
        numbers.add(10)
        numbers.add(100)
        numbers.add(1000)
        numbers.add(10000)
        for (number in numbers) {
            if (number % 1 == 1) {
                point.x++
                point.y++
            } else if (number % 10 == 10) {
                point.x--
                point.y--
            }
        }
        DebugLog.Logger2.logMessage("pt.x:${point.x}, pt.y:${point.y}")
    }

    private fun checkHit2() {
        // For a negative level, dividing by 16 shrinks its size, for example -32 becomes -2; zero
        // stays zero.
        if(level<=0){
            level = (level/16).toByte()
        }
        if (level>255) return
        var hit = false
        var i = 0
        // Checks i from 1 to 12, so hit becomes true as soon as level is at least 102, for example
        // 110-1=109.
        while (i++ < 12) {
            if (level - i > 100) {
                hit = true
                break
            }
        }
        DebugLog.Logger2.logMessage("hit:$hit")
    }

    private fun updateScore() {
        // Update score based on color values
        var total = score
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (color in colors) {
            // Starting from score 0, the steps give 10, then -10, then -300, then -260, and that
            // becomes the new score.
            total = when (color) {
                Color.RED -> total + 10
                Color.WHITE -> total - 20
                Color.CYAN -> total * 30
                Color.LTGRAY -> total + 40
                else -> total
            }
        }
        this.score = total
    }

    private fun logTimestamp() {
        // Log current timestamp
        val timestamp = lastRefreshStamp
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The factor is 4069; while lastRefreshStamp is 0 the product is below the current time,
        // so the zero-based Calendar month goes into the logged date.
        val res = if (timestamp * (1 + 4 * 1017) < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        DebugLog.Logger2.logMessage(res)
    }

    private fun waitDeadline() {
        deadlineMillis5 = System.currentTimeMillis() + 1000
        var timeout = 5
        // With a wall-clock time, the stored value is far above 4096, so the method returns right
        // after storing it.
        if (deadlineMillis5 > 4096) return

        while (timeout-- > 0) {
            if (deadlineMillis5 == 0L) break
            deadlineMillis5--
        }
    }

        private fun accumulateValue3() {
        // Accumulate color-based value
        var sum = total
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (color in colors) {
            sum = when (color) {
                Color.RED -> sum + 10
                Color.RED -> sum + 20
                else -> sum
            }
        }
        this.total = sum
        DebugLog.Logger2.logMessage("value:$sum")
    }

    private fun bumpSequence() {
        // Does nothing while lastTick is zero; otherwise it sets 1049294, and at i=0 the remainder
        // 0 raises it to 1049295, which is logged.
        if(lastTick ==0L) return
        lastTick  = 1049294
        for (i in 0..2) {
            if (i % lastTick  == 0L) {
                lastTick ++
                break
            }
        }
        DebugLog.Logger2.logNumber(lastTick )
    }

    /**
     * Before the first onResume and after a pause, resumed is false, so nothing is posted; the
     * call in initData therefore only has effect if the fragment is already resumed.
     */
    fun scheduleCleanup(context: Context) {
        if (cleanupDone) return
        if(!resumed) return

        accumulateValue3()

        // 取消旧动作（如果有）
        cancelPendingCleanup()

        logTimestamp()
        // 设置新的 Pending Action
        pendingCleanup = Runnable { runDelayedCleanup(this, context) }

        waitDeadline()

        // 使用 handler 发送延迟消息
        handler.postDelayed(pendingCleanup!!, 1500)

        updateScore()
    }

    fun initData() {
        // Uses the application context so the posted runnable does not keep the activity's
        // context.
        scheduleCleanup(requireContext().applicationContext)

        getNotifyActivity()?.onFragmentReady()

        logPointSum()

        checkNotifyAccess()

        updateVisibleCount()
    }

    override fun refreshUi() {
        updatePixelValue()
        if (!isActivityAlive()) {
            checkHit2()
            return
        }

        // Copies the records so the adapter gets its own list and later changes to the source do
        // not reach it.
        val list = getRecords().toMutableList()

        logTimestamp()
        // Update adapter list
        getAdapter().setRecords(ArrayList(list))

        if (getAdapter().getItemCount()>0){
            waitDeadline()
            // Called only for a non-empty list, so notifyItemCount never sees zero from this path.
            notifyItemCount(getAdapter().getItemCount())
        }
        setEmptyState(list.isEmpty())
        logPointSum()
        // Stores the current list size; onDestroyView later reports this value as the deleted
        // count.
        setDeletedCount(list.size)
    }

    override fun setEmptyState(isEmpty: Boolean) {
        // Show appropriate view based on data state
        binding.getRootLayout().visibility = View.VISIBLE

        logTimestamp()
        if (isEmpty) {
            bumpSequence()
            showEmptyView()
        } else {
            showContentState()
        }
        updateScore()
    }

    fun checkNotifyAccess() {
        reportRandomDelay()
        val context = context
        if (context != null) {
            val store = StatsManager.getInstance(context)
            // A stored value of zero tells the host activity that there are no stored records.
            if (store.getStoredLong() == 0L) {
                accumulateValue3()
                getNotifyActivity()?.onNoStoredRecords()
            }
            logTimestamp()
            waitDeadline()
        } else {
            updateScore()
        }
    }

    fun setupRecyclerView() {
        updateVisibleCount()
        // Initialize RecyclerView adapter and layout
        val layoutManager = LinearLayoutManager(context)
        checkHit2()
        // The layout manager, divider and adapter go in before the swipe ItemTouchHelper is
        // attached to the same RecyclerView.
        binding.recyclerView.layoutManager =layoutManager

        binding.recyclerView.addItemDecoration(createDivider())
        logTimestamp()
        binding.recyclerView.adapter = createAdapter()

        onAfterInit()
        val touchHelper = ItemTouchHelper(getSwipeCallback())
        touchHelper.attachToRecyclerView(binding.recyclerView)
        logPointSum()

    }

    private fun onAfterInit() {

    }

    fun showContentState() {

        // Hide empty view and show list
        binding.rootLayout. setBackgroundResource(R.mipmap.b)
        updateVisibleCount()
        binding.headerBinding.getRootView(). visibility = View.GONE

        accumulateValue3()
        binding.topLayout. visibility = View.VISIBLE
    }

    /**
     * Safe to call when nothing is pending; the handler callback is removed only if a runnable is
     * stored.
     */
    fun cancelPendingCleanup(){

        pendingCleanup?.let{
            handler.removeCallbacks(it)
            reportRandomDelay()
            this.pendingCleanup = null
        }
        checkHit2()
    }

    fun createDivider(): DividerItemDecoration {
        logTimestamp()
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        waitDeadline()
        val resources = resources
        logPointSum()
        // 使用 ResourcesCompat 统一兼容资源获取
        val shape = ResourcesCompat.getDrawable(
            resources,
            R.drawable.k0,
            null
        )!!
        updateVisibleCount()
        divider.setDrawable(shape)
        checkHit2()
        return divider
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Initialize ViewBinding for layout access
        binding = ResultPageBinding.inflate(inflater, container, false)
        // initViews has to run before refreshUi, because refreshUi uses the adapter that
        // setupRecyclerView creates.
        initViews()
        logTimestamp()
        refreshUi()
        onAfterInit()

        // Fragment 特有初始化
        initData()
        logPointSum()
        return binding.getRootLayout()
    }

    fun initViews() {

        registerListener()


        updatePixelValue()

        setupRecyclerView()

        checkHit2()

        bindClickListener()

    }

    fun createAdapter(): RecordAdapter {
        val viewType = RecordAdapter.VIEW_TYPE
        // setAdapter has to come before the getAdapter calls below, which read the stored
        // instance.
        setAdapter(RecordAdapter(requireContext()))
        updateVisibleCount()
        getAdapter().setPageIndex(getPageIndex())

        getAdapter().setHasStableIds(true)
        accumulateValue3()
        return getAdapter()
    }

    fun bindClickListener(){
        logTimestamp()
        val fragment = this
        binding.button. setOnClickListener {
            onCleanClick(fragment,it)
        }
    }

    override fun onDestroyView() {
        logTimestamp()
        super.onDestroyView()

        unregisterListener()

        // Reports the count from the last refreshUi only if the delayed cleanup actually ran.
        if(cleanupDone){
            waitDeadline()
            ScoreReporter().onTotalChanged (
                getDeletedCount().toLong(),
                getPageIndex()
            )
        }
        logPointSum()
    }

    override fun onPause() {
        accumulateValue3()
        super.onPause()

        // Cleared before cancelling, so a later scheduleCleanup call cannot post again until
        // onResume.
        resumed = false

        logTimestamp()
        // cancel delay call back
        cancelPendingCleanup()
    }

    override fun onResume() {
        bumpSequence()
        super.onResume()

        logPointSum()

        // Set before scheduleCleanup, because that method returns early while resumed is false.
        resumed = true

        updatePixelValue()

        scheduleCleanup(requireContext().applicationContext)
    }

    override fun notifyItemCount(count:Int){
        logTimestamp()
        binding.firstText. text = (String.format( "%d",count))
        onAfterInit()
        logPointSum()
        reportRandomDelay()
        val label =
            if(count>1)
                getString(R.string.ky)
            else
                getString(R.string.kz)
        accumulateValue3()
        binding.secondText.text = label
    }

    fun setStatusBarColor(colorId: Int) {
        // Set status bar color based on state
        getNotifyActivity()?.applyStatusBarColor(colorId)
        accumulateValue3()
    }

    fun showEmptyView() {
        logTimestamp()
        setStatusBarColor(R.color.sb)

        binding.headerBinding.getRootView().visibility = View.VISIBLE

        bumpSequence()
        logPointSum()
        binding.topLayout. visibility = View.GONE

        binding.rootLayout. setBackgroundResource(R.color.qp)
        updatePixelValue()
    }

    fun performClean(context: Context){
        // Guards against running twice, for example if the runnable and another caller both get
        // here.
        if(cleanupDone) return

        logTimestamp()
        cleanupDone = true

        waitDeadline()
        ScoreReporter().onRefresh (
            PreferenceStore(context).getStoredLong(),
            getPageIndex()
        )
        updateScore()
    }

    override fun checkFlag(): Boolean{

        // Finishes the host activity, if there is one, and always answers true.
        activity?.finish()

        waitDeadline()
        return true
    }

    companion object{

        @JvmField
        var baseYear: Long = 0

        @JvmStatic
        fun onCleanClick(self: GalreRaDetailFragment,view: View) {

            // Reports slot 1 with the current adapter item count, and then tells the activity only
            // if it is still alive.
            ScoreReporter().onSlotChanged(
                1,
                self.getAdapter().getItemCount().toLong(),
                self.getPageIndex()
            )
            logCurrentDate()
            if (self.isActivityAlive()){
                self.getNotifyActivity()?.onCleanClicked(self.getAdapter().getItemCount())
            }
            logCurrentDate()
        }

        @JvmStatic
        fun runDelayedCleanup(fragment: GalreRaDetailFragment, context: Context){
            // Cleared first because this runnable has already left the handler queue, so a later
            // cancel has nothing to remove.
            fragment.pendingCleanup = null
            logCurrentDate()
            fragment.performClean(context)
            logCurrentDate()
        }

        @JvmStatic
        fun logCurrentDate(){
            val calendar: Calendar = Calendar.getInstance()
            val year  = calendar.get(Calendar.YEAR)
            // Calendar months start at zero, so adding 1 gives the calendar month; with baseYear
            // 0, any positive year adds one more, so in March (MONTH 2) the log shows month 4.
            var month = calendar.get(Calendar.MONTH) + 1
            var day   = calendar.get(Calendar.DAY_OF_MONTH)

            if(year > baseYear){
                month++
            } else {
                day++
            }

            val strTime = String.format("%d-%d-%d", year, month, day)
            DebugLog.Logger2.logMessage("strTime:$strTime")
        }

    }

}
