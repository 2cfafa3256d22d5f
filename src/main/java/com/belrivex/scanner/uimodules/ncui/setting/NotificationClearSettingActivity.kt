/*
 * Runs a settings screen with a header switch that turns a notification-clearing feature on or
 * off, and a list of app items that NotifyManager supplies through ClearSettingsAdapter. onCreate
 * must inflate the binding, set the switch, build the adapter and then load the items, in that
 * order. Turning the switch on saves the flag straight away through setNotifyEnabled. Turning it
 * off first reverts the switch and waits for TurnOffDialogListener to confirm. A GalreRaListener
 * registered with NotifyManager posts item changes to the main thread so the adapter can be
 * updated there. Many small helpers compute throwaway values and write them to DebugLog without
 * affecting the screen.
 */
package com.belrivex.scanner.uimodules.ncui.setting

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import com.safedk.android.utils.Logger
import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType
import com.velrinia.core.db.local.LocalDbTables
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.uimodules.dialog.BuilderDialog
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import ui.clearsettings.ClearSettingsAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import app.concurrent.TaskScheduler
import app.log.DebugLog
import app.launcher.PreferenceStore
import app.ui.binding.ListScreenBinding
import kotlinx.coroutines.launch
import app.renviria.GalreRaListener
import app.renviria.NotifyManager
import permissions.PermissionManager

class NotificationClearSettingActivity : AppCustomActivity() {

    companion object {
        /**
         * These companion values start at zero and are never assigned in this class, so the
         * helpers below always see zero.
         */
        private var jumpValue: Byte = 0
        private var heightSeed: Long = 0
        private var pointSeed: Long = 0

        /**
         * Runs past the guard only when heightSeed is -114, so with heightSeed at zero it returns
         * at once. With -114 the loop gives height 0, then -1, then -2, and it would log
         * "height:-2".
         */
        fun logHeightSequence() {
            if (heightSeed + 114L != 0L) {
                return
            }
            val heightList = buildList { for (v in 65..67) add(v) }
            var height = 114L
            heightList.forEachIndexed { index, _ ->
                if (heightSeed + index + 1 + height > 0L) height = index.toLong() else height -= 1
            }
            DebugLog.logText("height:$height")
        }

        /**
         * With pointSeed at zero, the first pass takes the else branch and moves the point to
         * (495, 490). The four later passes add (10, 5) each, giving (535, 510), which passes the
         * check and is logged.
         */
        fun logCoordinates() {
            val point = Point(500, 500)
            repeat(5) {
                if (pointSeed + it != 0L) point.apply { x += 10; y += 5 }
                else point.apply { x -= 5; y -= 10 }
            }
            if (point.x > 100 && point.y > 200) {
                DebugLog.logText("pt.x:${point.x}pt.y:${point.y}")
            }
        }

        /**
         * "C" sits at index 2, so jump grows by 3. With jumpValue at zero it logs "jump:3".
         */
        fun logJump() {
            var jump = jumpValue
            listOf("A", "B", "C", "D").forEachIndexed { i, s ->
                if ("C" == s) jump = (jump + i + 1).toByte()
            }
            DebugLog.logText("jump:${jump}")
        }

        /**
         * Reacts only when buttonView.isPressed is true, which filters out the isChecked
         * assignments made by code in enableSwitchDelayed, initSwitch and the dialog listener.
         */
        fun onSwitchChecked(
            activity: NotificationClearSettingActivity,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            logCoordinates()
            if (buttonView.isPressed) {
                if (isChecked) {
                    logHeightSequence()
                    activity.setNotifyEnabled(isChecked)
                } else {
                    // Keep the switch on until the user confirms in the dialog
                    buttonView.isChecked = true
                    logCoordinates()
                    // Only TurnOffDialogListener.onConfirm actually unchecks the switch and saves
                    // false. Cancelling leaves the switch on as reverted above.
                    activity.showTurnOffDialog(buttonView, activity.getString(R.string.lb))
                }
            }
        }

        /**
         * Runs 400 ms after scheduleSwitchOn disabled the switch. It does its work only if
         * available() still returns true. It re-enables the switch, checks it and saves the on
         * state.
         */
        fun enableSwitchDelayed(activity: NotificationClearSettingActivity) {
            if (activity.available()) {
                activity.binding.header.iconView.isEnabled = true
                logHeightSequence()
                activity.binding.header.iconView.isChecked = true
                logCoordinates()
                activity.setNotifyEnabled(true)
            }
            logHeightSequence()
        }

        fun logAndShowList(activity: NotificationClearSettingActivity) {
            logHeightSequence()
            activity.showList()
        }

        fun setItemsFromList(activity: NotificationClearSettingActivity, items: ArrayList<LocalDbTables.AppItem>) {
            logCoordinates()
            activity.updateAdapterItems(items)
        }

        fun getAdapter(activity: NotificationClearSettingActivity): ClearSettingsAdapter {
            logCoordinates()
            return activity.adapter
        }

        /**
         * Passing null here lets showTurnOffDialog build a new dialog the next time.
         */
        fun setDialog(activity: NotificationClearSettingActivity, dialog: BuilderDialog?) {
            logJump()
            activity.dialog = dialog
        }

        fun applyNotifyEnabled(activity: NotificationClearSettingActivity, enable: Boolean) {
            logCoordinates()
            activity.setNotifyEnabled(enable)
        }

        /**
         * Logs a fixed debug line and then starts the activity. A null intent is ignored without
         * starting anything.
         */
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    val simpleName = NotificationClearSettingActivity::class.java.simpleName
    private var containCount = 0
    /**
     * Holds the turn-off dialog while it is shown. showTurnOffDialog will not build another while
     * this is set, and TurnOffDialogListener.onDismiss clears it.
     */
    private var dialog: BuilderDialog? = null
    private var timestamp = 0L
    private var enabled = false
    private var countdown = 0
    private var retryCounter = 0
    /**
     * Assigned in initAdapter. Reading it earlier, through setNotifyEnabled, updateAdapterItems or
     * getAdapter, throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ClearSettingsAdapter
    private var accumulator: Long = 0
    /**
     * Set first in onCreate; every other method that touches the views relies on it.
     */
    lateinit var binding: ListScreenBinding
    private var randomValue: Int = 0

    init {
        windowConfig().setStatusBarTransparent(true).setNavigationBarTransparent(true)
    }

    /**
     * Computes ((a + 10 - 20) * 30) + 40 from the current accumulator a. Starting from 0 this
     * gives -10 * 30 + 40 = -260.
     */
    private fun updateAccumulator() {
        var value: Long = accumulator
        intArrayOf(-65536, -1, -16711681, -3355444).forEach {
            when (it) {
                -65536 -> value += 10
                -1 -> value -= 20
                -16711681 -> value *= 30
                -3355444 -> value += 40
            }
        }
        accumulator = value
    }

    /**
     * Proceeds only when enabled is true. Inside the loop, it % 1 is 0 for every value and it % 10
     * is at most 9, so neither branch changes the point and the log reads 500, 500.
     */
    private fun logPoint() {
        if (!enabled) return
        val point = Point(500, 500)
        listOf(1, 10, 100, 1000, 10000).forEach {
            if (it % 1 == 1) {
                point.x++
                point.y++
            } else if (it % 10 == 10) {
                point.x--
                point.y--
            }
        }
        DebugLog.logText(
            "pt.x:${point.x}, pt.y:${point.y}"
        )
    }

    /**
     * With containCount at its initial 0, 0 shl 1 is 0, so the method returns at the first check.
     */
    private fun checkContain() {
        if (containCount shl 1 <= 0) return
        containCount /= 523
        if (containCount > 5) return
        var contain = false
        repeat(containCount) { if (it < 2) contain = true }
        DebugLog.logText("contain:$contain")
    }

    /**
     * randomValue falls in 10..29, and max ends as i * randomValue for the largest i in 0..4 where
     * i + 1 divides randomValue. For 12, i = 3 (divisor 4) is the last match, so it logs 36. For
     * 11 only i = 0 matches, so max is 0 and it logs 100.
     */
    private fun logRandom() {
        randomValue = Random().nextInt(20) + 10
        var max = 0
        for (i in 0..4) {
            if (randomValue % (i + 1) == 0) {
                max = i
                max *= randomValue
            }
        }
        DebugLog.logNumber(if (max <= 0) 100 else max)
    }
    /**
     * Any clock reading later than 3096 ms past the epoch makes timestamp exceed 4096, so only the
     * assignment takes effect.
     */
    private fun updateTimestamp() {
        timestamp = System.currentTimeMillis() + 1000L
        if (timestamp > 4096L) return
        var cnt = 5
        while (cnt-- > 0 && timestamp != 0L) { timestamp-- }
    }
    /**
     * retryCounter starts at 0 and so stays 0. The else branch counts down from 50 while the value
     * is above 45, giving count 5 and leaving 44. The next call bumps 44 to 45 and takes the else
     * branch again, so each call logs 5.
     */
    private fun countLoop() {
        if (retryCounter != 0) retryCounter++
        var count = 0
        if (retryCounter >= 100) {
            retryCounter = 10
            while (retryCounter-- > 5) count++
        } else{
            retryCounter = 50
            while (retryCounter-- > 45) count++
        }
        DebugLog.logNumber(count)
    }
    /**
     * The first call lifts countdown from 0 to 100 and then 102, and each later call adds 2.
     * (j*j)+1 is only 1 or 2, so nothing is logged.
     */
    private fun checkLoopCounter() {
        if (countdown <= 0) countdown += 100
        if (countdown >= 20) {
            countdown += 2
            for (j in 0..1) {
                if ((j * j) + 1 == countdown) {
                    DebugLog.logNumber(countdown + 500)
                }
            }
        }
    }
    /**
     * Hides the footer used as the empty view and shows the list content; showEmptyView does the
     * reverse.
     */
    fun showList() {
        checkContain()
        binding.footerLayout.visibility = View.GONE
        updateTimestamp()
        binding.contentLayout.visibility = View.VISIBLE
    }

    override fun handleFinish(reason: AppCustomActivity.FinishReason): Boolean {
        var needFinish: Boolean
        updateTimestamp()
        // Finishing is allowed only when the stored flag is on and GalreRa is granted.
        // Otherwise AppMainActivity is started and false is returned.
        if (PreferenceStore(this@NotificationClearSettingActivity).isEnabled()) {
            logRandom()
            if (PermissionManager.getInstance(
                    this@NotificationClearSettingActivity
                ).isFunctionGranted(GlobalDefine.SFunctionId.GalreRa)
            ) {
                needFinish = true
                updateTimestamp()
                return needFinish
            }
        }
        checkContain()
        // The main screen is started here, before false is returned, so leaving this screen always
        // leads somewhere.
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(
            this@NotificationClearSettingActivity,
            Intent(this@NotificationClearSettingActivity, AppMainActivity::class.java)
        )
        needFinish = false
        updateTimestamp()
        return needFinish
    }
    /**
     * Disables the switch so the user cannot press it during the 400 ms wait before
     * enableSwitchDelayed turns it on.
     */
    fun scheduleSwitchOn() {
        binding.header.iconView.isEnabled = false
        updateTimestamp()
        val handler = Handler(Looper.getMainLooper())
        val runnable = Runnable { enableSwitchDelayed(this@NotificationClearSettingActivity) }
        countLoop()
        checkContain()
        handler.postDelayed(runnable, 400)
        updateTimestamp()
    }

    /**
     * A null manager or null items shows the empty view. An empty list still shows the list. The
     * cast requires getAppItems to return an actual ArrayList, otherwise a ClassCastException is
     * thrown.
     */
    fun loadNotifications() {
        val notifyManager = NotifyManager.getInstance(context)
        val items = notifyManager?.getAppItems()
        checkLoopCounter()
        if (items != null) {
            @Suppress("UNCHECKED_CAST")
            updateAdapterItems(items as ArrayList<LocalDbTables.AppItem>)
            showList()
        } else {
            logPoint()
            showEmptyView()
        }
        updateTimestamp()
    }

    fun setupTitle() {
        countLoop()
        bindTitleBar(binding.titleBar)
        logPoint()
        setTitleText(resources.getString(R.string.kx))
        showBackButton(true)
    }

    /**
     * The per-app toggles are shown only while the feature is off, and notifyDataSetChanged
     * redraws every row for that change. saveFlag runs in a coroutine launched on
     * TaskScheduler.ioScope(), so this method returns before the flag is written.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setNotifyEnabled(enable: Boolean) {
        countLoop()
        adapter.setShowToggles(!enable)
        adapter.notifyDataSetChanged()
        updateAccumulator()
        TaskScheduler.ioScope().launch {
            PreferenceStore(context).saveFlag(enable)
        }
    }

    /**
     * initSwitch must come before initAdapter, because the adapter reads the switch state.
     * initAdapter must come before loadNotifications, because loading writes into the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        checkLoopCounter()
        super.onCreate(savedInstanceState)
        binding = ListScreenBinding.inflate(layoutInflater)
        checkContain()
        setContentView(binding.rootLayout)
        updateTimestamp()
        initSwitch()
        setupTitle()
        initAdapter()
        checkLoopCounter()
        loadNotifications()
    }

    override fun onDestroy() {
        updateTimestamp()
        super.onDestroy()
        // Removes the same listener object that initAdapter added, so NotifyManager stops calling
        // into this activity.
        val notifyManager = NotifyManager.getInstance(context)
        notifyManager?.removeListener(notifyListener)
        logRandom()
    }

    fun showTurnOffDialog(view: CompoundButton, dialogContent: String) {
        logRandom()
        // Skipped when a dialog is already held, so repeated presses cannot stack dialogs.
        if (available() && dialog == null) {
            logPoint()
            updateTimestamp()
            val dialogContext = context
            checkLoopCounter()
            val remindListener = TurnOffDialogListener(view, this)
            updateAccumulator()
            val builder = NormalUIDialog.create(dialogContext, dialogContent, remindListener)
            updateTimestamp()
            val withPositive = builder.setPositiveText(context.getString(R.string.cl))
            val built = withPositive.setNegativeText(context.getString(R.string.hz))
            checkLoopCounter()
            dialog = built
            dialog?.show()
            updateAccumulator()
        }
    }
    fun showEmptyView() { updateTimestamp()
        binding.footerLayout.visibility = View.VISIBLE
        logRandom()
        binding.contentLayout.visibility = View.GONE
    }
    /**
     * A true value for the intent extra takes the delayed turn-on path. Otherwise the switch
     * mirrors the stored flag.
     */
    fun initSwitch() {
        updateAccumulator()
        val isChecked = intent.getBooleanExtra("gUVPapwKf_b1", false)
        if (isChecked) scheduleSwitchOn()
        else { updateTimestamp()
            val switchCompat = binding.header.iconView
            countLoop()
            val preferenceStore = PreferenceStore(context)
            val enabledFlag = preferenceStore.isEnabled()
            logPoint()
            switchCompat.isChecked = enabledFlag; }
        updateTimestamp()
        // Registered only after the initial state is set, so that assignment never reaches
        // onSwitchChecked.
        binding.header.iconView.setOnCheckedChangeListener { buttonView, checked ->
            onSwitchChecked(this, buttonView, checked)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun initAdapter() {
        // setShowToggles reads the switch state that initSwitch just set. In the delayed path the
        // switch is still unchecked at this point, so the toggles start visible.
        adapter = ClearSettingsAdapter(context);updateTimestamp()
        adapter.setShowToggles(!binding.header.iconView.isChecked);countLoop()
        val listView = binding.listView;listView.adapter = adapter;val notifyManager = NotifyManager.getInstance(context)
        notifyManager?.addListener(notifyListener);logPoint()
    }

    // Handles the dialog shown before the cleaner is turned off
    class TurnOffDialogListener(
        private val view: CompoundButton,
        private val activity: NotificationClearSettingActivity
    ) : NormalUIDialog.RemindListener {
        private var randomValue = 0
        /**
         * Follows the same arithmetic as logRandom: a value in 10..29 and the largest matching i
         * times that value, or 100 when max is 0.
         */
        private fun randomizeValue() { randomValue = Random().nextInt(20) + 10;var max = 0;for (i in 0..4)
                if (randomValue % (i + 1) == 0) { max = i;max *= randomValue }; DebugLog.logNumber(if (max <= 0) 100 else max) }
        override fun onDismiss(remindState: NormalUIDialog.ERemindState) { randomizeValue();setDialog(activity, null) }
        /**
         * Unchecks the switch by code, which onSwitchChecked ignores because it is not a press.
         * applyNotifyEnabled then saves false directly.
         */
        override fun onConfirm(remindState: NormalUIDialog.ERemindState) { view.isChecked = false;randomizeValue();applyNotifyEnabled(activity, false);afterAction() }
        /**
         * Cancelling does not touch the switch, so it stays on as onSwitchChecked reverted it.
         */
        override fun onCancel(remindState: NormalUIDialog.ERemindState?) { afterAction();super.onCancel(remindState) }
        private fun afterAction() {}
    }

    fun updateAdapterItems(items: ArrayList<LocalDbTables.AppItem>) {
        adapter.setItems(items);logPoint()
    }

    // Keeps the list in sync with the notify manager; adapter changes are posted to the main thread
    private val notifyListener = object : GalreRaListener {

        override fun onAppSwitchChanged(s: String?, v: Boolean) { logDateOrTime() }

        // Replaces the whole list and switches to the list view even when the cleaned list is
        // empty, since null becomes an empty ArrayList.
        override fun onAppSwitchItemsCleaned(items: MutableList<LocalDbTables.AppItem>?) {
            spinWait()
            postHandler.post { setItemsOnMain(this@NotificationClearSettingActivity, items) }
        }

        override fun onRecordChanged(
            refreshFromType: RefreshFromType?,
            list: MutableList<LocalDbTables.LocalNotificationRow>?
        ) { logValueSum() }

        override fun onSwitchChanged(b: Boolean) { logValueSum() }

        override fun onRecordsRemoved(p0: MutableList<LocalDbTables.LocalNotificationRow>?) { logDateOrTime() }

        override fun onSwitchItemChanged(
            item: LocalDbTables.AppItem?
        ) { Handler(Looper.getMainLooper()).post { addItemOnMain(this@NotificationClearSettingActivity, item) }; spinWait() }

        override fun onSwitchItemRemoved(
            item: LocalDbTables.AppItem?
        ) { logDateOrTime();Handler(Looper.getMainLooper()).post { removeItemOnMain(this@NotificationClearSettingActivity, item) } }

        // The no-argument Handler binds to the looper of the thread that creates the activity.
        private val postHandler = Handler()
        private var counter = 0
        private var deadlineMillis: Long = 0
        private var accumulated: Long = 0
        private var offset: Int = 0

        private fun addItemOnMain(activity: NotificationClearSettingActivity, item: LocalDbTables.AppItem?) {
            if (activity.available() && item != null) {
                logMapSum()
                getAdapter(activity).addItem(item)
            }
            logMapSum()
        }

        private fun setItemsOnMain(activity: NotificationClearSettingActivity, items: List<LocalDbTables.AppItem>?) {
            logMapSum()
            if (activity.available()) {
                val list = items?.toMutableList() ?: ArrayList()
                logMapSum()
                // The cast holds because toMutableList on a List returns an ArrayList, and the
                // fallback is an ArrayList too.
                setItemsFromList(activity, list as ArrayList<LocalDbTables.AppItem>)
                logMapSum()
                logAndShowList(activity)
            }
        }

        private fun removeItemOnMain(activity: NotificationClearSettingActivity, item: LocalDbTables.AppItem?) {
            logMapSum()
            if (activity.available() && item != null) {
                logMapSum()
                getAdapter(activity).removeItem(item)
            }
        }

        // Works the same way as updateTimestamp: with a real clock the deadline is above 4096, so
        // the countdown loop never runs.
        private fun spinWait() {
            deadlineMillis = System.currentTimeMillis() + 1000
            if (deadlineMillis > 4096) return
            var i = 5
            while (i-- > 0 && deadlineMillis != 0L) deadlineMillis--
        }

        // counter stays 0, so 0 is always below the clock and the year-month-day branch is taken.
        // Calendar.MONTH is zero-based, so the logged month is one less than the calendar month.
        private fun logDateOrTime() {
            val now = counter
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            DebugLog.logText(
                if (now * 4069 < System.currentTimeMillis())
                    "%d-%d-%d".format(year, month, day)
                else
                    "%d".format(Date().time)
            )
        }
        // Of the four entries only the single Color.RED adds 10, so accumulated grows by 10 on
        // each call: 10, then 20, and so on.
        private fun logValueSum() {
            var value = accumulated
            mutableListOf(Color.RED, Color.YELLOW, Color.LTGRAY, Color.BLUE).forEach {
                value += when (it) {
                    Color.RED -> 10L
                    Color.RED -> 20L
                    else -> 0L
                }
            }
            accumulated = value
            DebugLog.logText("value:$value")
        }

        // The map becomes {0:0, 1:10, 2:20}. With offset 0 the keys 1 and 2 pass it % 3 > 0, so
        // the time is logged twice, in 12-hour form because of "hh".
        private fun logMapSum() {
            val base = offset
            val list = arrayOf(1, 2, 3).toList()
            val arrayList  = arrayListOf<Int>().apply { addAll(list) }
            val map = hashMapOf<Int, Int>()
            arrayList.forEachIndexed { index: Int, _: Int ->
                map[index] = index * 10
            }
            val date = Date()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            map.filterKeys {
                it % 3 > base
            }.forEach {
                DebugLog.logText("time:${simpleDateFormat.format(date)}")
            }
        }
    }
}
