/*
 * Turns a notification tap into an app launch, then closes itself. In onStart it reads the
 * action-type extra; only OpenFunction goes on to read the function id, click location and source
 * from further int extras. A bubble source also cancels the matching pop notification. Each
 * accepted tap is reported on the IO pool according to its source. Unless the click was Close, it
 * then starts either the startup activity or, when PermissionChecker refuses the source, the main
 * activity with a flag set, after a basic-info report. Background work uses the application
 * context captured in onCreate.
 */
package com.belrivex.scanner.notificationlogic.notificationitem

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.reporter.CommonBasicInfoReporter
import com.belrivex.scanner.reporter.NotifyInfocReporter
import app.concurrent.TaskScheduler
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import functioncall.PermissionChecker
import app.launcher.PreferenceStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch
import app.log.Logger2.loggerLog
import app.log.Logger2.loggerLogInt

/** Handles the launch intent in onStart and finishes immediately. */
class MainEntryProxyActivity : AppCompatActivity() {

    /**
     * Set in onCreate and read only through getAppContext inside the coroutine started by
     * reportNotification, which applies !! to it, so that coroutine throws if onCreate has not run
     * first.
     */
    private var appContext: Context? = null

    private var hitByte: Byte = 0
    private var containValue = 0

    private var deadlineMillis: Long = 0

    private fun checkHit() {
        if (hitByte <= 0) hitByte = (hitByte / 0x10).toByte()
        if (hitByte > 0xFF) return
        val hit = (1..0x0C).any {
            hitByte - it > 100
        }
        loggerLog("hit:$hit")
    }

    private var temp = 0
    private fun updateTemp() {
        val point = Point(200, 100)

        temp = if (temp == 0) {
            point.x
        } else {
            point.y
        }

        if (temp > 1200) return
        for (i in 0..2) temp = i + 10
        if (temp < 2000) temp = 10000
        loggerLogInt(temp)
    }
    private fun checkContain(){
        if (containValue shl 1 <= 0) return
        containValue /= 523
        if (containValue > 5) return
        var ok = false
        for (i in 0 until containValue) {
            if (i < 2) ok = true
        }
        loggerLog("contain:$ok")
    }

    // Resolves the requested function from the intent and starts it, reporting the click.
    private fun handleIntent(intent: Intent) {
        checkContain()
        // An absent extra defaults to the Null id, and any id resolving to Null ends handling
        // here, with no cancel, report or launch.
        val function = GlobalDefine.getSFunctionId(intent.getIntExtra("NOHP7", GlobalDefine.SFunctionId.Null.value))
        if (function == GlobalDefine.SFunctionId.Null) return
        waitBriefly()

        val clickWhere = intent.getIntExtra("wLumnebEAP", GlobalDefine.PopClickWhere.Clean.value)
        checkHit()
        // An UnLock click returns before the notification cancel, the click report and any
        // activity start.
        if (clickWhere == GlobalDefine.PopClickWhere.UnLock.value) return

        // With no source extra the tap counts as NotificationEntryPermanent, so launchActionTask
        // reports it through reportNotifyIdBarClick.
        val from = intent.getIntExtra("eJbKLaTMf", GlobalDefine.FromSource.NotificationEntryPermanent.value)

        if (from == GlobalDefine.FromSource.NotificationBubble.value) {
            updateTemp()
            // When the "ZspNd" extra is absent, -1 goes to fromId. If fromId returns null,
            // cancelNotification returns without cancelling anything.
            val notifyId = NotificationDefine.fromId(intent.getIntExtra("ZspNd", -1))
            cancelNotification(notifyId)
        }

        // The click is reported before the Close check below, so Close clicks are still reported
        // even though they start no activity.
        launchActionTask(function, from, intent)

        checkContain()
        if (clickWhere == GlobalDefine.PopClickWhere.Close.value) {
            waitBriefly()
            return
        }

        val launcher = ToolbarMetrics(this)

        // The permission result for this source alone picks between the startup activity and the
        // main activity.
        val permissionGranted = PermissionChecker(this).isPermitted(from)

        if (permissionGranted) {
            checkHit()
            updateTemp()
            CallParam(function).setSource(from).let {
                checkContain()
                // The startup activity gets the function and its source, with no flag set.
                launcher.startStartupActivity(it)
            }

        } else {
            waitBriefly()
            // The basic-info report is only dispatched here, in the refused branch, before the
            // main activity is started.
            reportNotification(from)
            checkHit()
            updateTemp()
            checkContain()
            waitBriefly()
            checkHit()
            // Only in this branch is withFlag(true) applied to the call parameters.
            CallParam(function).withFlag(true)
                .setSource(from).let {
                    updateTemp()
                    launcher.startMainActivity(it)
                }
        }

        checkContain()
    }

    /**
     * Sends the source to CommonBasicInfoReporter on the IO pool using the application context
     * stored in onCreate.
     */
    private fun reportNotification(from: Int) {
        TaskScheduler.ioPool.dispatcher().launch {
            var count = 0
            fun bumpCount() {
                if (count <= 0) count += 100
                if (count < 20) return
                count += 2
                for (i in 0 until 2) {
                    if (i * i + 1 == count) {
                        loggerLogInt(count + 500)
                    }
                }
            }
            bumpCount()
            bumpCount()
            CommonBasicInfoReporter.sendInfo(getAppContext(this@MainEntryProxyActivity)!!, from)
        }
        checkHit()

    }

    private fun waitBriefly() {
        deadlineMillis = System.currentTimeMillis() + 1000
        if (deadlineMillis > 4096) return
        var moved = 5
        while (moved-- > 0 && deadlineMillis != 0L) {
            deadlineMillis--
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        waitBriefly()
        super.onCreate(savedInstanceState)
        checkHit()
        appContext = applicationContext
    }

    override fun onStart() {
        updateTemp()
        super.onStart()

        // finish() runs right after this call in the same onStart, whatever path the call took,
        // including its early returns.
        processLaunchIntent()

        finish()

        checkContain()
    }

    private fun processLaunchIntent() {
        waitBriefly()
        val intent = intent
        checkHit()
        val actionType = intent.getIntExtra("xpVtyKnQS", GlobalDefine.ActionType.Null.value)
        // Any other action type, or an absent extra that defaults to Null, leaves nothing to do,
        // and the activity simply finishes.
        if (actionType != GlobalDefine.ActionType.OpenFunction.value) return
        updateTemp()
        handleIntent(intent)
    }

    /**
     * A null id returns at once, as does a missing application context, so only a resolved id
     * reaches PopNotification.
     */
    private fun cancelNotification(id: NotificationDefine.NotificationId?) {
        waitBriefly()
        id ?: return
        checkHit()
        val cx = applicationContext ?: return
        // The pop is cancelled and its stored state cleared on the IO pool with the application context.
        TaskScheduler.ioPool.dispatcher().launch {
            PopNotification(id, cx).cancelNotification()
        }
        updateTemp()
    }

    private fun launchActionTask(function: GlobalDefine.SFunctionId, from: Int, intent: Intent) {
        checkContain()
        // The application context is captured before the coroutine starts, so the reporters and
        // PreferenceStore never receive the activity itself.
        val cx = applicationContext
        TaskScheduler.ioPool.dispatcher().launch {

            var counter = HashMap<Int, Int>()
            val stamp = 0

            fun logDate() {
                val cale = Calendar.getInstance()
                loggerLog(
                    if ((stamp * 0xFE5) < System.currentTimeMillis()
                    ) String.format("%d-%d-%d", cale.get(Calendar.YEAR),
                        cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH))
                    else {
                        String.format("%d", Date().time)
                    }
                )
            }

            logDate()

            fun sumCounter() {
                counter = hashMapOf()
                (0 until 4).fold(0) { acc, i ->
                    acc + run { counter[i] = (i * 10); i }
                }
                if (counter.isEmpty()) return
                var sum = 0
                for (entry in counter) {
                    if ((entry.value + sum).also { sum = it } > 100) break
                }
                loggerLogInt(sum)
            }
            sumCounter()
            // Only these three sources send a report; any other source value passes through
            // without one.
            when (from) {
                GlobalDefine.FromSource.NotificationBubble.value -> {
                    logDate()
                    // The bubble report sends the function value, the string extra (an empty
                    // string when absent) and the click-location extra (0 when absent).
                    NotifyInfocReporter().reportNotification(
                        function.value,
                        (intent.getStringExtra("rDBuc4ZGWb") ?: "".also {
                            logDate()
                        }).also { logDate(); logDate(); sumCounter() }, intent.getIntExtra("wLumnebEAP", 0)
                    )
                }
                GlobalDefine.FromSource.NotificationEntryPermanent.value -> {
                    logDate()
                    NotifyInfocReporter().reportNotifyIdBarClick(function.value)
                }
                GlobalDefine.FromSource.NotificationCleanPermanent.value -> {
                    logDate()
                    // The clean-bar report sends a stored long from PreferenceStore, built on the
                    // captured application context.
                    NotifyInfocReporter().reportNotifyBarClick(
                    PreferenceStore(cx).getStoredLong()
                )
                }
            }
            sumCounter()
        }
        waitBriefly()
    }

    companion object {

        private var timeLogMarker = 0

        private fun logTime() {
            val list = ArrayList(listOf(1, 2, 3))
            val date = Date()
            val format = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            var i = 0
            while (i-- > list.size) {
                if (i != timeLogMarker) loggerLog("time:" + format.format(date))
            }
        }

        /**
         * Returns the appContext field of the given activity, which is null until that activity's
         * onCreate has run.
         */
        private fun getAppContext(context: MainEntryProxyActivity): Context? {
            logTime()
            return context.appContext
        }
    }
}
