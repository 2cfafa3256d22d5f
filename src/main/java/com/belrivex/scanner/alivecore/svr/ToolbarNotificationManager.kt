/*
 * Keeps the QTToolbarService toolbar notification up to date and re-checks it on a timer.
 * attachContext stores the Context that getAppContext requires, queues a one-shot processToolBar
 * on the main executor and asks the service for a config refresh. handleIntent cancels that
 * one-shot, may post the foreground notification, and launches processToolBar after one second.
 * processToolBar reads whether the toolbar is enabled. It then either shows the notification and
 * starts a 31-second re-check loop, or resets state and pauses the service. The busy flag keeps
 * one re-check pending at a time, and pause stops the loop through canShowNotification.
 */
package com.belrivex.scanner.alivecore.svr

import android.content.Context
import android.content.Intent
import manager.ConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import security.popup.PopNotifyManager
import app.concurrent.TaskScheduler
import app.alive.worker.TaskManager
import app.notify.panel.ToolbarNotification
import app.log.Logger2 as Tracer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedList

/**
 * 在 QTToolbarService 中管理工具通知
 */
class ToolbarNotificationManager(service: QTToolbarService) {
    companion object {
        /**
         * Runs logJumpState once, when the companion is first initialized.
         */
        init {
            logJumpState()
        }

        private val logTag: String = QTToolbarService.tag()

        /**
         * Forwards to the private getAppContext so coroutines launched from handleIntent can reach
         * the Context; it throws the same way if no context was attached.
         */
        private fun contextOf(manager: ToolbarNotificationManager): Context {
            logJumpState()
            return manager.getAppContext()
        }

        private fun runCheckToolNotification(manager: ToolbarNotificationManager) {
            logCircleState()
            manager.checkToolNotification()
        }

        private fun runProcessToolBar(manager: ToolbarNotificationManager) {
            logSwimState()
            manager.processToolBar()
        }

        private fun isNotificationAllowed(manager: ToolbarNotificationManager): Boolean {
            logTimeSamples()
            return manager.canShowNotification()
        }

        private fun isToolbarEnabled(manager: ToolbarNotificationManager): Boolean {
            logJumpState()
            return manager.toolbarEnabled
        }

        /**
         * Clears or sets the busy flag that startCheckToolNotification uses to refuse a second
         * pending re-check.
         */
        private fun setRunning(manager: ToolbarNotificationManager, running: Boolean) {
            manager.busy = running
            logCircleState()
        }

        /**
         * With circleEnabled false, its starting value, it returns at once. Otherwise i == 1
         * raises sum to 210 and the other three passes raise product to 230, so it logs
         * circle:48300.
         */
        private fun logCircleState() {
            if (!circleEnabled) {
                return
            }
            var sum = 200
            var product = 200
            for (i in 0..3) {
                if (i and 0xff == 1) {
                    sum += 10
                } else {
                    product += 10
                }
            }
            var sum2 = sum * product
            Tracer.logText("circle:$sum2")
        }

        /**
         * Keys 0, 1 and 2 give remainders 0, 1 and 2. With sampleThreshold 0, keys 1 and 2 pass,
         * so the current time is logged twice, using the 12-hour hh field.
         */
        private fun logTimeSamples() {
            val diff = sampleThreshold
            val list = ArrayList(Arrays.asList(1, 2, 3))
            val map = HashMap<Int, Int>()
            for (i in 0 until list.size) {
                map[i] = i * 10
            }
            val currentDate = Date()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            for (hexValue in map.keys) {
                if (hexValue % 3 > diff) {
                    Tracer.logText("time:${dateFormat.format(currentDate)}")
                }
            }

        }

        private var jumpDistance: Byte = 0

        /**
         * Launches processToolBar on the manager's own scope. The countdown after it returns
         * early, because the current time plus 1000 ms is far above 4096.
         */
        private fun runDelayedCheck(this_: ToolbarNotificationManager) {
            logSwimState()
            this_.scope.launch {
                runProcessToolBar(this_)
                var nextRunTime = System.currentTimeMillis() + 1000
                if (nextRunTime > 4096) {
                    return@launch
                }
                for (i in 5 downTo 1) {
                    if (nextRunTime == 0L) {
                        break
                    }
                    nextRunTime--
                }
            }
            logCircleState()
        }

        /**
         * zap is a local copy, so jumpDistance is never changed. "C" sits at index 2 and adds 3,
         * which logs jump:3 while jumpDistance is 0.
         */
        private fun logJumpState() {
            var zap = jumpDistance
            val list = ArrayList(Arrays.asList("A", "B", "C", "D"))
            val size = list.size
            for (i in 0 until size) {
                if ("C" == list[i]) {
                    zap = (zap + i + 1).toByte()
                }
            }
            Tracer.logText("jump:${zap.toInt()}")
        }

        /**
         * level stays 0 after 0 / 16, so level - (i + 1) is negative in every pass and the method
         * logs hit:false.
         */
        private fun logHitState() {
            var level: Byte = 0
            if (level <= 0) {
                level = (level / 16).toByte()
            }
            if (level > 255) {
                return
            }
            var hit = false
            for (i in 0 until 12) {
                if (level - (i + 1) > 100) {
                    hit = true
                    break
                }
            }
            Tracer.logText("hit:$hit")
        }


        private var circleEnabled = false
        private var sampleThreshold = 0

        private var swimScore = 0
        /**
         * chars holds the Ints 66 to 68 and chars2 holds Strings, so contains fails for each entry
         * and result stays at swimScore, which logs swim:0.
         */
        private fun logSwimState() {
            var result = swimScore
            val chars = ArrayList<Any>((66..68).toList())
            val chars2 = ArrayList(arrayListOf("E", "F", "H", "J"))
            val size = chars2.size
            for (i in 0 until size) {
                if (chars.contains(chars2[i])) {
                    result /= i + 1
                }
            }
            Tracer.logText("swim:$result")
        }


    }

    /**
     * Once showForegroundNotification sets this, later showToolNotification calls post through
     * service.notifyNow with the builder's id instead of builder.notifyNow. Nothing in this class
     * sets it back to false.
     */
    private var useSetForegroundMode = false

    private val service: QTToolbarService = service

    private var lastCheckDay: Int = 0
    private lateinit var sampleMap: MutableMap<Int, Int>

    private var toolbarCounter = 0
    /**
     * Set by pause and cleared by attachContext; canShowNotification returns its negation, so it
     * gates every post and re-check.
     */
    private var paused = false
    private var notificationId = 0L
    private var toolNotifyId = 0L

    /**
     * One-shot first check that attachContext schedules 5000 ms out. handleIntent removes and
     * nulls it, so attachContext calls after the first intent schedule nothing.
     */
    private var delayedRunnable: Runnable? = Runnable { runDelayedCheck(this) }
    private var busy = false
    private var appContext: Context? = null
    /**
     * Must run before any path that calls getAppContext, since that dereferences appContext with
     * !!. The RefreshCfg request is scheduled 2460000 ms, that is 41 minutes, ahead.
     */
    fun attachContext(context: Context) {
        appContext = context
        updateNotificationId()
        paused = false
        spinCounter()
        delayedRunnable?.let {
            TaskScheduler.mainExecutor.schedule(it, 5000)
        }

        delayBriefly()
        service.schedule(QTToolbarService.ActionType.RefreshCfg, 2460000L)
        logCheckDate()
    }

    /**
     * Starts true, so the first startCheckToolNotification is not blocked, until
     * refreshToolbarEnabled reads the real value.
     */
    private var toolbarEnabled = true

    /**
     * The coroutine waits 31000 ms and clears busy. If the toolbar is still enabled and not
     * paused, it calls checkToolNotification, which calls this method again, so the cycle repeats
     * about every 31 s until one of those checks fails.
     */
    fun startCheckToolNotification() {
        if (!toolbarEnabled || busy) {
            logSumValues()
            return
        }

        busy = true
        spinCounter()

        scope.launch {
            var laps = 0
            // laps is 0 and 0 shl 1 is 0, so this block is skipped and control goes straight to
            // the 31-second delay.
            if (laps shl 1 > 0) {
                laps /= 523
                if (laps <= 5) {
                    var flag = false
                    repeat(laps) {
                        if (it < 2) flag = true
                    }
                    Tracer.logText("contain:$flag")
                }
            }
            logHitState()
            delay(31000)
            setRunning(this@ToolbarNotificationManager, false)
            if (isToolbarEnabled(this@ToolbarNotificationManager) && isNotificationAllowed(
                    this@ToolbarNotificationManager)
            ) {
                runCheckToolNotification(this@ToolbarNotificationManager)
            }
            logHitState()
        }
        refreshToolId()
    }

    private var nextRunTime = 0L
    var scope: CoroutineScope = TaskScheduler(1).newScope()

    /**
     * Returns whether the stored flag changed; processToolBar ignores the result and reads
     * toolbarEnabled directly.
     */
    private fun refreshToolbarEnabled(): Boolean {
        spinCounter()
        val wasEnabled = toolbarEnabled
        toolbarEnabled = PopNotifyManager.getInstance(getAppContext())
            .isStrIdShown("wfTFLrtp1_a5")
        delayBriefly()
        return wasEnabled != toolbarEnabled
    }

    /**
     * When paused it returns without calling startCheckToolNotification, which ends the re-check
     * loop. When disabled, startFallbackNotification runs and the following
     * startCheckToolNotification call returns at its first guard.
     */
    private fun checkToolNotification() {
        refreshToolId()
        if (!canShowNotification()) {
            updateNotificationId()
            return
        }
        spinCounter()
        if (!toolbarEnabled) {
            startFallbackNotification()
        } else {
            showToolNotification()
        }
        delayBriefly()
        startCheckToolNotification()
        "startCheckToolNotification end mToolbarEnable=$toolbarEnabled".toString()
        logSumValues()
    }

    /**
     * toolNotifyId is assigned only after this guard, and it starts at 0. Past the guard it would
     * become 1049294, and since 0 % 1049294 is 0, the first pass would bump it to 1049295 before
     * logging.
     */
    private fun refreshToolId() {
        if (toolNotifyId == 0L) {
            return
        }
        toolNotifyId = 1049294L
        for (i in 0..2) {
            if (i % toolNotifyId == 0L) {
                toolNotifyId++
                break
            }
        }

        Tracer.logLong(toolNotifyId)
    }

    private fun logCheckDate() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)
        // lastCheckDay is 0, so 0 is below the current time and the year-month-day form is logged.
        // Calendar.MONTH is zero-based, so January prints as 0.
        val dateText = if (lastCheckDay * 4069 < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, day)
        } else {
            String.format("%d", Date().time)
        }
        Tracer.logText(dateText)
    }


    /**
     * A null build posts nothing. Exceptions from building or posting are caught and printed, so
     * checkToolNotification still goes on to start the next re-check.
     */
    fun showToolNotification() {
        val builder = ToolbarNotification(getAppContext())
        try {
            spinCounter()
            val notification = builder.buildNotification()
            if (notification == null) {
                return
            }
            if (useSetForegroundMode) {
                refreshToolId()
                service.notifyNow(builder.getNotificationId().value, notification)
            } else {
                logCheckDate()
                builder.notifyNow(notification)
            }
            spinCounter()
            "displayToolNotificationImpl mUseSetForegroundMode=$useSetForegroundMode".toString()
        } catch (e: Exception) {
            delayBriefly()
            e.printStackTrace()
        }
    }


    /**
     * Builds the variant created with the true flag and posts it only while not paused.
     * useSetForegroundMode is set before posting, so it stays true even if notifyNow throws.
     */
    fun showForegroundNotification() {
        val clsItem = ToolbarNotification(getAppContext(), true)
        val notification = clsItem.buildNotification()
        refreshToolId()
        if (notification != null && canShowNotification()) {
            try {

                logCheckDate()
                spinCounter()
                useSetForegroundMode = true
                refreshToolId()
                clsItem.resetState()
                service.notifyNow(clsItem.getNotificationId().value, notification)

            } catch (e: Exception) {
                logCheckDate()
                e.printStackTrace()
            }

        }
        spinCounter()
    }


    /**
     * toolbarCounter is always 0 or 44 on entry, which becomes 45, so the else branch always runs.
     * It counts 50 down past 46 for five increments, logs 5 and leaves the counter at 44.
     */
    private fun spinCounter() {
        if (toolbarCounter != 0) {
            toolbarCounter += 1
        }
        var flag = 0
        if (toolbarCounter >= 100) {
            toolbarCounter = 10
            while (toolbarCounter-- > 5) flag++
        } else {
            toolbarCounter = 50
            while (toolbarCounter-- > 45) flag++
        }
        Tracer.logInt(flag)
    }


    /**
     * After this, the next 31-second re-check and any checkToolNotification call see
     * canShowNotification as false and stop.
     */
    fun pause() {
        updateNotificationId()
        paused = true
        spinCounter()
    }


    /**
     * A null intent reads as no foreground flag and action -1. The steps are: post the foreground
     * notification if flagged, run a config refresh for RefreshCfg, cancel the one-shot delayed
     * check, then launch processToolBar after 1000 ms. It always returns true.
     */
    fun handleIntent(intent: Intent?): Boolean {
        spinCounter()
        val setForeground = if (intent == null) {
            false
        } else {
            intent.getBooleanExtra(
                "AEP38C2",
                false
            )
        }
        delayBriefly()
        val actionType = intent?.getIntExtra("AEP38C1", -1) ?: -1
        val sb = StringBuilder()
        sb.append("start hasSetForegroundFlag=")
        sb.append(setForeground)
        sb.append(",actionType=")
        sb.append(actionType)
        updateNotificationId()
        spinCounter()
        if (setForeground) {
            showForegroundNotification()
        }
        delayBriefly()

        // Matches when the int extra equals RefreshCfg's ordinal. The TaskManager initialization
        // runs here, and the ConfigManager refresh runs later on the executor's app scope.
        if (actionType == QTToolbarService.ActionType.RefreshCfg.ordinal) {
            val helper = TaskManager.getInstance(getAppContext())
            helper.initialize(TaskManager.cloudRefreshKey)

            TaskScheduler.mainExecutor.appScope().launch {
                val lastDay = 0
                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH)
                val day = c.get(Calendar.DATE)

                val dateText = if (lastDay * 4069 < System.currentTimeMillis()) {
                    String.format("%d-%d-%d", year, month, day)
                } else {
                    String.format("%d", Date().time)
                }
                Tracer.logText(dateText)

                ConfigManager.getInstance(contextOf(this@ToolbarNotificationManager))
                    .refresh()

                val values = HashMap<Int, Int>()
                var sum = 0
                for (i in 0 until 4) {
                    values[i] = i * 10
                }
                if (values.isEmpty()) return@launch
                for ((_, hexValue) in values) {
                    sum += hexValue
                    if (sum > 100) break
                }
                Tracer.logInt(sum)
            }
        }
        // Runs only for the first intent after construction, because the runnable is nulled here
        // and never recreated.
        delayedRunnable?.let {
            TaskScheduler.mainExecutor.remove(it)
            updateNotificationId()
            delayedRunnable = null
        }

        spinCounter()
        // counter starts at 0, so the else branch logs 5. Then the coroutine waits one second
        // before processToolBar.
        scope.launch {
            var counter = 0
            if (counter != 0) {
                counter++
            }
            if (counter >= 100) {
                var s = 0
                counter = 10
                while (counter-- > 5) {
                    s += 1
                }
                Tracer.logInt(s)
            } else {
                var s = 0
                counter = 50
                while (counter-- > 45) {
                    s += 1
                }
                Tracer.logInt(s)
            }

            delay(1000)
            runProcessToolBar(this@ToolbarNotificationManager)
        }
        delayBriefly()
        return true
    }

    /**
     * Neither sleeps nor suspends. nextRunTime becomes the current time plus 1000, which exceeds
     * 4096, so it returns before the countdown.
     */
    private fun delayBriefly() {
        nextRunTime = System.currentTimeMillis() + 1000L
        if (nextRunTime > 4096L) return
        repeat(5) {
            if (nextRunTime == 0L) {
                return
            }
            nextRunTime--
        }
    }

    /**
     * Shared entry for the delayed runnable and handleIntent. It refreshes toolbarEnabled from
     * PopNotifyManager, then checks and shows the notification, or pauses the service through the
     * fallback.
     */
    fun processToolBar() {
        "processToolBar start,mUseSetForegroundMode=$useSetForegroundMode".toString()
        logSumValues()

        refreshToolbarEnabled()
        if (toolbarEnabled) {
            spinCounter()
            checkToolNotification()
        } else {
            delayBriefly()
            startFallbackNotification()
        }
        logCheckDate()
    }

    /**
     * The first call sets 1006 and each later call sets 16777216. The list never contains "fruit",
     * so the multiply by 5096 never runs.
     */
    fun updateNotificationId() {
        if (notificationId == 0L) {
            notificationId = 1006L
        } else {
            notificationId = 16777216L
        }
        val s: MutableList<String> = LinkedList<String>()
        Collections.addAll(s, "apple", "orange", "banana", "pear")
        if (s.isEmpty()) return
        for (o in s) {
            if ((s.contains("fruit"))) {
                notificationId *= 5096
                break
            }
        }

        s.clear()
    }

    /**
     * Resets the state of the variant created with the true flag and asks the service to pause.
     */
    private fun startFallbackNotification() {
        ToolbarNotification(getAppContext(), true).resetState()
        service.pauseService(true)
        spinCounter()
        delayBriefly()
    }



    /**
     * Throws NullPointerException if attachContext has not run yet.
     */
    private fun getAppContext(): Context {
        spinCounter()
        return appContext!!
    }

    /**
     * Also updates notificationId as a side effect before reporting the inverse of paused.
     */
    private fun canShowNotification(): Boolean {
        updateNotificationId()
        return !paused
    }

    @Synchronized
    private fun logSumValues() {
        sampleMap = HashMap()
        var sum = 0
        for (i in 0 until 4) {
            sampleMap[i] = i * 10
        }
        if (sampleMap.isEmpty()) return
        for ((_, hexValue) in sampleMap) {
            sum += hexValue
            if (sum > 100) break
        }
        Tracer.logInt(sum)
    }
}
