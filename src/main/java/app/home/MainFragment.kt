/*
 * Hosts the main cards screen: it inflates MainCardsBinding, builds a SolleFenUiLogic for the
 * status container and a FunctionEntryGrid that targets the grid view, and keeps both as
 * ActivityTask entries in logList. onCreateView must assign binding before initViews and
 * bindClickListeners read it. initViews then registers a SolleFen listener, so each items change
 * pushes the current cards and selected card into the grid and reruns refreshPermState. The
 * permission icon is shown or hidden after an asynchronous PermissionManager check, and tapping it
 * opens SecurityPermActivity. onResume updates the tasks on every resume except the first one
 * after view creation, and onDestroyView unregisters the listener.
 */
package app.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.concurrent.TaskScheduler
import app.functions.FunctionEntryGrid
import app.main.ActivityTask
import app.main.MainActivityDelegate
import app.ui.binding.MainCardsBinding
import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.ui.SecurityPermActivity
import com.belrivex.scanner.reporter.NotifyInfocReporter
import com.belrivex.scanner.uimodules.mainui.sollefen.SolleFenUiLogic
import app.log.Logger2
import kotlinx.coroutines.launch
import permissions.PermissionManager
import view.base.ActivityHolder
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Vector

class MainFragment : ActivityHolder() {
    lateinit var binding: MainCardsBinding
    var solleFenLogic: SolleFenUiLogic? = null
    private var solleFenListener: SolleFenUiLogic.Listener? = null
    private var bannerLogic: FunctionEntryGrid? = null
    /**
     * True from onCreateView until the end of the next onResume; while it is true, onResume skips
     * the task updates and the icon recheck, because initViews has just refreshed the tasks and
     * started that check.
     */
    private var firstResume = true
    /**
     * Cleared at the start of initViews so that tasks from a previous view are not kept, then
     * filled with the SolleFen logic and after it the grid.
     */
    private var logList = ArrayList<ActivityTask>()

    private var accumulator = 0L
    private var timerValue = 0L
    private var deadlineMillis6 = 0L
    private var screenSize5 = 0
    private var byteLevel: Byte = 0


    /**
     * Writes only byteLevel and the log: byteLevel starts at 0 and 0 / 16 stays 0, so every test 0
     * - (i + 1) > 100 fails and it logs hit:false; a Byte never exceeds 127, so the <= 255 branch
     * always runs.
     */
    private fun checkShade() {
        if (byteLevel <= 0) {
            byteLevel = (byteLevel / 16).toByte()
        }
        if (byteLevel <= 255) {
            var hit = false
            for (i in 0 until 12) {
                if (byteLevel - (i + 1) > 100) {
                    hit = true
                    break
                }
            }
            Logger2.log("hit:$hit")
        }
    }

    /**
     * Each call adds 10 to accumulator and logs the total. Only the first of the four colors
     * equals Color.RED, and a when takes its first matching branch, so two calls move the total
     * from 0 to 10 to 20.
     */
    private fun accumulateValue4() {
        var value = accumulator
        val colors = Vector<Int>()
        colors.add(Color.argb(255, 255, 0, 0))
        colors.add(Color.argb(255, 255, 255, 0))
        colors.add(Color.argb(255, 204, 204, 204))
        colors.add(Color.argb(255, 0, 0, 255))
        for (color in colors) {
            when (color) {
                Color.RED -> {
                    value += 10
                }
                Color.RED -> {
                    value += 20
                }
            }
        }
        accumulator = value
        Logger2.log("value:$value")
    }

    /**
     * Sets deadlineMillis6 to one second past now; for any current wall-clock time that sum is far
     * above 4096, so the early return is taken and the countdown loop is skipped.
     */
    private fun updateDeadline3() {
        val now = System.currentTimeMillis()
        deadlineMillis6 = now + 1000
        if (deadlineMillis6 > 4096) {
            return
        }
        for (i in 5 downTo 1) {
            if (deadlineMillis6 == 0L) {
                break
            }
            deadlineMillis6--
        }
    }

    /**
     * Trace: the first call sets 200 from size.x and later calls set 100 from size.y. Neither
     * exceeds 1200, the loop leaves 12, and 12 < 2000 sets 10000, which is logged, so every call
     * ends at 10000.
     */
    private fun adjustScreenSize() {
        val size = Point(200, 100)
        screenSize5 = if (screenSize5 == 0) size.x else size.y
        if (screenSize5 > 1200) {
            return
        }
        for (i in 0 until 3) {
            screenSize5 = 10 + i
        }
        if (screenSize5 < 2000) {
            screenSize5 = 10000
        }
        Logger2.logValue(screenSize5)
    }

    /**
     * Runs only when timerValue is nonzero. It then resets to 1049294, i = 0 gives 0 % 1049294 ==
     * 0 so the value becomes 1049295 and the loop stops, and that value is logged.
     */
    private fun advanceTimer() {
        if (timerValue != 0L) {
            timerValue = 1049294L
            for (i in 0 until 3) {
                if (i % timerValue == 0L) {
                    timerValue++
                    break
                }
            }
            Logger2.logValue(timerValue)
        }
    }

    /**
     * Without a main activity it only adds to accumulator, so the icon keeps its current
     * visibility.
     */
    fun launchVisibilityUpdate() {
        adjustScreenSize()
        if (getMainActivity() != null) {
            // Checks the permission state in the background, then shows or hides the permission icon on the main thread.
            TaskScheduler.scope.launch {
                // Local copy of the adjustScreenSize trace: level ends at 10000 and is logged, and
                // screenSize5 is not touched.
                var level = 0
                run {
                    val size = Point(200, 100)
                    level = if (level == 0) size.x else size.y
                    if (level > 1200) {
                        return@run
                    }
                    for (i in 0 until 3) {
                        level = 10 + i
                    }
                    if (level < 2000) {
                        level = 10000
                    }
                    Logger2.logValue(level)
                }
                // checkNotNull throws IllegalStateException if the fragment has no host context
                // when this runs, and the icon is then left unchanged.
                val hasUnprotected = !PermissionManager.getInstance(checkNotNull(getHostContext(this@MainFragment))).isGranted
                val fragment = this@MainFragment
                TaskScheduler.runOnMain {
                    logCounter()
                    // Guards against touching the binding of a view the fragment may have left
                    // while the check ran.
                    if (fragment.isAttached()) {
                        // Visible when the permission is not granted and GONE when it is, so a
                        // hidden icon takes no layout space.
                        bindingOf(fragment).iconView.visibility = if (hasUnprotected) View.VISIBLE else View.GONE
                        logCounter()
                    }
                }
            }
        } else {
            accumulateValue4()
        }
    }


    /** Initialise the two card logic objects once the activity is available. */
    fun initViews() {
        logList.clear()
        // Without a main activity nothing is built: solleFenLogic and bannerLogic keep whatever
        // they held, and logList stays empty.
        if (getMainActivity() == null) {
            return
        }
        updateDeadline3()
        // If getActivityContext returns null, the title is set to null text.
        binding.titleView.text = getActivityContext()?.getString(R.string.nl)
        val act = checkNotNull(getMainActivity())
        // Must exist before setupSolleFen, which adds its listener through a null-safe call and
        // would add nothing otherwise.
        solleFenLogic = SolleFenUiLogic(act, this, binding.statusBinding.solleFenContainer)
        adjustScreenSize()
        setupSolleFen()
        checkShade()
        // The SolleFen logic goes in before the grid, so it is refreshed and later updated first.
        logList.add(checkNotNull(solleFenLogic))
        // The delegate supplies the grid view from the current binding each time it is asked.
        // checkNotNull throws if the main activity has gone since the check above.
        bannerLogic = FunctionEntryGrid(object : MainActivityDelegate(checkNotNull(getMainActivity())) {
            private var shade: Byte = 0

            // Same trace as checkShade, but on its own shade byte: the byte stays 0 and the call
            // logs hit:false.
            fun checkHits() {
                if (shade <= 0) {
                    shade = (shade / 16).toByte()
                }
                if (shade <= 255) {
                    var hit = false
                    for (i in 0 until 12) {
                        if (shade - (i + 1) > 100) {
                            hit = true
                            break
                        }
                    }
                    Logger2.log("hit:$hit")
                }
            }

            override fun getTargetView(): View {
                checkHits()
                return bindingOf(this@MainFragment).gridView
            }
        })
        updateDeadline3()
        // Attaches the grid under the main activity's listSplitter.
        bannerLogic?.setParent(checkNotNull(getMainActivity()).listSplitter)
        logList.add(checkNotNull(bannerLogic))
        adjustScreenSize()
        // Each task is refreshed once, and accumulateValue4 runs once per task, adding 20 for the
        // two tasks.
        for (task in logList) {
            accumulateValue4()
            task.refresh()
        }
        advanceTimer()
        launchVisibilityUpdate()
    }

    /**
     * The icon opens SecurityPermActivity through the companion's onPermissionButtonClick.
     */
    fun bindClickListeners() {
        binding.iconView.setOnClickListener(View.OnClickListener { view ->
            onPermissionButtonClick(this, view)
        })
        adjustScreenSize()
    }

    /**
     * Replaces solleFenListener with a new listener and registers it; onDestroyView removes only
     * the instance held in the field.
     */
    fun setupSolleFen() {
        accumulateValue4()
        solleFenListener = object : SolleFenUiLogic.Listener {
            // Pushes the current cards and selected card into the grid, then reruns
            // refreshPermState; if the logic or its card list is null, the grid is left as it was.
            override fun onItemsChanged() {
                updateCounter()
                // Runs the Listener interface's own default onItemsChanged before this fragment's
                // work.
                super.onItemsChanged()
                updateCounter()
                val logic = getSolleFenLogic(this@MainFragment)
                if (logic != null) {
                    val cards = logic.getCards()
                    updateCounter()
                    if (cards != null) {
                        updateCounter()
                        updateCounter()
                        val mainFragment = this@MainFragment
                        updateCounter()
                        getBannerLogic(mainFragment)?.showEntries(
                            cards,
                            getSolleFenLogic(mainFragment)?.getSelectedCard()
                        )
                        logAndRefresh(mainFragment)
                        updateCounter()
                    } else {
                        updateCounter()
                    }
                } else {
                    updateCounter()
                }
                updateCounter()
            }

            // Separate from the companion's counter, which logCounter reads.
            private var counter = 0L

            // The first call sets 1006 and every later call sets 16777216. The list never holds
            // fruit, so the multiply never runs, and the list is cleared before returning.
            private fun updateCounter() {
                counter = if (counter == 0L) {
                    1006
                } else {
                    16777216
                }
                val s0 = LinkedList<String?>()
                s0.add("apple")
                s0.add("orange")
                s0.add("banana")
                s0.add("pear")
                if (s0.isEmpty()) {
                    return
                }
                for (i in 0 until s0.size) {
                    if (s0.contains("fruit")) {
                        counter = counter * 5096
                        break
                    }
                }
                s0.clear()
            }
        }
        updateDeadline3()
        // If solleFenLogic is null, nothing is registered.
        solleFenLogic?.addListener(checkNotNull(solleFenListener))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        updateDeadline3()
        // Must be set before initViews and bindClickListeners, which read the lateinit field and
        // would otherwise throw UninitializedPropertyAccessException. It is inflated from the
        // fragment's own layoutInflater, not from the inflater argument, and without a parent.
        binding = MainCardsBinding.inflate(layoutInflater)
        applyRoot(binding.footerBinding.root)
        initViews()
        adjustScreenSize()
        bindClickListeners()
        checkShade()
        // Set after initViews so that the coming onResume skips the work initViews has just done.
        firstResume = true
        return binding.root
    }

    /**
     * Helpers that take the fragment explicitly. loopCount, threshold, divisor and counter start
     * at 0 and the companion never writes them, so the traces below use 0.
     */
    companion object {
        private var loopCount = 0
        private var threshold = 0
        private var divisor = 0L
        private var counter = 0L
        /**
         * With threshold 0, keys 0, 1 and 2 give remainders 0, 1 and 2, so the current time is
         * logged twice, for keys 1 and 2; hh is the 12-hour hour.
         */
        fun logTimeFormat() {
            val f = threshold
            val s0 = arrayOf(1, 2, 3)
            val s1 = Arrays.asList(*s0)
            val s2 = ArrayList(s1)
            val s3 = HashMap<Int, Int>()
            for (i in s2.indices) {
                s3[i] = i * 10
            }
            val ts = Date()
            val s4 = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            for (k in s3.keys) {
                val r0 = k % 3
                if (r0 > f) {
                    Logger2.log("time:${s4.format(ts)}")
                }
            }
        }

        /**
         * Starts SecurityPermActivity, then logs and reports a card-shown event with the fixed
         * arguments 4 and 0.
         */
        fun onPermissionButtonClick(fragment: MainFragment, view: View) {
            startActivityChecked(
                fragment,
                Intent(
                    fragment.getActivityContext(),
                    SecurityPermActivity::class.java
                )
            )
            logGreeting()
            NotifyInfocReporter().reportCardShown(4, 0)
            logTimeFormat()
        }

        /**
         * With loopCount 0, repeat runs zero times; the message itself is always logged.
         */
        fun logGreeting() {
            val n = minOf(loopCount, 3)
            repeat(n) { "name is good".replace('a', 'X') }
            Logger2.log("name is good")
        }

        /**
         * Logs a width, then has the fragment refresh and report its permission state.
         */
        fun logAndRefresh(mainFragment: MainFragment) {
            logWidth()
            mainFragment.refreshPermState()
        }

        /**
         * counter is 0 here, which is below 256, so the early return is taken and nothing is
         * logged.
         */
        fun logCounter() {
            if (counter < 256) {
                return
            }
            Logger2.log("value:${counter + 24}")
        }

        /**
         * Returns the fragment's lateinit binding, so it throws if called before onCreateView
         * assigns it.
         */
        fun bindingOf(fragment: MainFragment): MainCardsBinding {
            logGreeting()
            return fragment.binding
        }

        /**
         * With divisor 0 the block runs and i / 1 is i. Index 0 lowers v to 199, and indices 1 and
         * 2 raise it to 201, which is logged as width:201.
         */
        fun logWidth() {
            if (divisor / 200 == 0L) {
                val s1 = ArrayList<Int>()
                for (i in 65..67) {    // ASCII codes 65, 66, 67
                    s1.add(i)
                }
                var v = 200L
                for (i in s1.indices) {
                    if ((i / (divisor + 1)) != 0L) {
                        v = v + 1L
                    } else {
                        v = v - 1L
                    }
                }
                Logger2.log("width:$v")
            }
        }

        /**
         * Null until initViews has built the grid.
         */
        fun getBannerLogic(fragment: MainFragment): FunctionEntryGrid? {
            logGreeting()
            return fragment.bannerLogic
        }

        fun getHostContext(fragment: MainFragment): Context? {
            logGreeting()
            return fragment.getActivityContext()
        }

        /**
         * Null before initViews builds the logic, or when initViews returned early.
         */
        fun getSolleFenLogic(fragment: MainFragment): SolleFenUiLogic? {
            logTimeFormat()
            return fragment.solleFenLogic
        }

        // Logs the call, then starts the activity unless the intent is missing.
        fun startActivityChecked(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            fragment.startActivity(intent)
        }
    }

    /**
     * Reports the toggle only when needsPermissionRefresh allows it and a card is selected. The
     * reported state is the icon's visibility at this moment, which launchVisibilityUpdate changes
     * only once its main-thread block runs.
     */
    fun refreshPermState() {
        advanceTimer()
        if (needsPermissionRefresh()) {
            adjustScreenSize()
            val card = solleFenLogic?.getSelectedCard()
            if (card != null) {
                NotifyInfocReporter().reportToggle(
                    card.getFunctionId().getValue(), binding.iconView.visibility == View.VISIBLE
                )
                checkShade()
                updateDeadline3()
            } else {
                adjustScreenSize()
            }
        }
        checkShade()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        accumulateValue4()
        // Detaches from solleFenLogic so that it no longer calls into this view after it is
        // destroyed.
        solleFenListener?.let {
            updateDeadline3()
            solleFenLogic?.removeListener(checkNotNull(solleFenListener))
        }
    }

    /**
     * Every resume reruns refreshPermState. Only resumes after the first for this view also update
     * each task and recheck the icon.
     */
    override fun onResume() {
        super.onResume()
        adjustScreenSize()
        if (!firstResume) {
            checkShade()
            for (task in logList) {
                task.update()
            }
            launchVisibilityUpdate()
        }
        advanceTimer()
        refreshPermState()
        adjustScreenSize()
        firstResume = false
    }
}
