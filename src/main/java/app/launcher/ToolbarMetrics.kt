/*
 * Routes requests to open app screens from a host Activity: launch picks the startup screen, the
 * main screen or a function screen from the CallParam's source and function id. For a function
 * screen, checkFragmentAndRun first passes guardFunction's privacy-consent step. handleCall then
 * either starts the screen at once or goes through checkPermissionThen, whose callback fires a
 * ResultListener that finally calls launchActivity. getActivityClass and getActivityClassById map
 * a function id to an Activity class, and a null class ends the path with nothing started. The log
 * helpers keep small counters in instance and companion fields and write computed values through
 * Logger2; no routing decision reads them.
 */
package app.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine.FromSource
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId
import com.belrivex.scanner.uimodules.dialog.BuilderDialog
import com.belrivex.scanner.uimodules.dialog.PrivacyConsentDialog
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import com.belrivex.scanner.uimodules.splash.AppStartupActivity

import app.concurrent.TaskScheduler
import app.guide.ForegroundMonitor
import app.log.Logger2
import permissions.PermissionManager
import galnetec.StatsManager

import kotlinx.coroutines.launch

import java.util.Vector

/**
 * Each instance is bound to one Activity; the consent and permission paths need a FragmentActivity
 * and return without action otherwise, while launchActivity and startMainActivity work with any
 * Activity.
 */
class ToolbarMetrics(val mActivity: Activity) {
    companion object {
        /**
         * Shared across all instances; logJumpTrace starts from this value but never writes it
         * back.
         */
        var sLevel: Byte = 0
        /**
         * logHeight only gets past its first check when this equals -114; at its initial 0 it
         * returns at once.
         */
        var sOffset = 0L

        /**
         * Runs logHeight once when the companion is first loaded; with sOffset still 0 this exits
         * immediately.
         */
        init {
            logHeight()
        }

        val TAG: String = ToolbarMetrics::class.java.simpleName

        /**
         * Starts the screen at once when no permission is needed or the call comes from the novice
         * guide; otherwise, except for GalreRa, the launch waits until checkPermissionThen reports
         * the function allowed. The cast on the first line throws ClassCastException for a plain
         * Activity, so callers must arrive through checkFragmentAndRun, which returns early in
         * that case. logJumpTrace runs after either branch, even while the launch is still
         * pending.
         */
        @JvmStatic
        fun handleCall(metrics: ToolbarMetrics, callParam: CallParam) {
            val activity = metrics.mActivity as FragmentActivity
            if (callParam.needPermission && callParam.fromSource != FromSource.NoviceGuide.value) {
                // GalreRa launches directly even when needPermission is set.
                if (callParam.funcId == SFunctionId.GalreRa) {
                    logHeight()
                    metrics.launchActivity(callParam)
                } else {
                    logHeight()
                    logHeight()
                    // The listener ignores the value it receives and launches the captured
                    // callParam, so the request that asked for permission is the one that opens.
                    val listener = object : ResultListener {
                        var mTick: Byte = 0

                        // mTick starts at 0 and stays 0 through the division; the loop needs mTick
                        // minus n above 100 for some n from 1 to 12, i.e. mTick of at least 102,
                        // so this logs hit:false.
                        fun logTick() {
                            val mark = mTick
                            if (mark <= 0) {
                                mTick = (mark / 16).toByte()
                            }
                            if (mTick > 255) {
                                return
                            }
                            var result = false
                            var ignoredCount = 0
                            while (ignoredCount++ < 12) {
                                if (mTick - ignoredCount > 100) {
                                    result = true
                                    break
                                }
                            }
                            Logger2.logMessage("hit:$result")
                        }

                        override fun onResult(value: Int) {
                            metrics.launchActivity(callParam)
                            logTick()
                        }
                    }

                    logHeight()
                    metrics.checkPermissionThen(callParam, listener)
                }
            } else {
                metrics.launchActivity(callParam)
            }
            logJumpTrace()
        }

        /**
         * Adds the index of "C" plus one (2 + 1 = 3) to a local copy of sLevel, so with sLevel at
         * 0 every call logs jump:3.
         */
        @JvmStatic
        fun logJumpTrace() {
            var level = sLevel
            val list = arrayOf("A", "B", "C", "D").toList()
            var i = 0
            while (i < list.size) {
                if ("C" == list[i])
                    level = (level + i + 1).toByte()
                i++
            }
            Logger2.logMessage("jump:$level")
        }

        /**
         * A null intent returns without starting anything, though the log line is written first.
         * Exceptions from startActivity, such as no matching activity, reach the caller; only
         * openUrl catches them.
         */
        @JvmStatic
        fun startActivitySafely(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            (intent ?: return).let { activity.startActivity(it) }
        }

        /**
         * Traced with sOffset = -114: height starts at 114; i=0 gives 1 > 0 so height becomes 0;
         * i=1 gives -112 so height -1; i=2 gives -112 so height -2, logged as height:-2. Any other
         * offset returns before logging.
         */
        @JvmStatic
        fun logHeight() {
            val offset = sOffset
            var height = 114L
            if (offset + 114L != 0L) {
                return
            }
            val codes = ArrayList<Int>()
            for (counter in 65 until 68) {
                codes.add(counter)
            }
            for (i in 0 until codes.size) {
                val index = i.toLong()
                if (offset + index + 1L + height > 0L) {
                    height = index
                } else {
                    height -= 1L
                }
            }
            Logger2.logMessage("height:$height")
        }

        /**
         * Accessors used by the consent dialog listener; each runs a log helper before returning.
         */
        @JvmStatic
        fun getActivityOf(metrics: ToolbarMetrics): Activity {
            logJumpTrace()
            return metrics.mActivity
        }

        @JvmStatic
        fun getContextOf(metrics: ToolbarMetrics): Context {
            logHeight()
            return metrics.mContext
        }
    }

    /**
     * Application context, so StatsManager and PermissionManager receive a context not tied to the
     * Activity's lifecycle.
     */
    val mContext: Context = mActivity.applicationContext
    /**
     * Running value of logAccumulate; each call maps c to (c + 10 - 20) * 30 + 40, so from 0 it
     * becomes -260, then -8060.
     */
    var mCounter = 0L
    /**
     * Read and written only by logHit; from its initial 0 it stays 0.
     */
    var mTick: Byte = 0
    /**
     * Working value of logCounter, left at 44 after each call.
     */
    var mStep = 0
    /**
     * logPoint does nothing unless this is set to true.
     */
    var mDebug: Boolean = false
    /**
     * Assigned only inside logMapSum; reading it before the first logMapSum call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mMap: MutableMap<Int, Int>
    /**
     * Running total of logValue, raised by 10 per call.
     */
    var mValue: Long = 0L

    /**
     * A return from the background goes through the startup (splash) screen, no function opens the
     * main screen, and a function opens its own screen after the consent and permission checks.
     */
    fun launch(callParam: CallParam) {
        if (callParam.fromSource == FromSource.ResumeFromBackground.value) {
            startStartupActivity(callParam)
        } else if (callParam.funcId == SFunctionId.Null) {
            startMainActivity(callParam)
        } else {
            checkFragmentAndRun(callParam)
        }
    }

    /**
     * Returns silently when the function id maps to no class. The ForegroundMonitor is told the
     * app is going to background before the new screen starts, and overridePendingTransition must
     * follow startActivity for the fade to apply to this switch. With finishCurrent the current
     * screen closes after its transition, so Back does not return to it.
     */
    fun launchActivity(callParam: CallParam) {
        logValue()
        val functionId = callParam.funcId
        val c = getActivityClass(functionId) ?: return
        val activity = mActivity
        logMapSum()
        val intent = Intent(activity, c)
        logCounter()
        // The target screen reads source, extra data and request code back under these three keys;
        // startMainActivity and startStartupActivity use the same keys.
        intent.putExtra("eJbKLaTMf", callParam.fromSource)
        intent.putExtra("dRuq7Gypl", callParam.extraData)
        logPoint()
        intent.putExtra("NOHP7", callParam.requestCode)
        logHit()
        logMapSum()
        val monitor = ForegroundMonitor.getInstance()
        monitor?.markBackgrounded()
        startActivitySafely(activity, intent)
        logCounter()
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        logAccumulate()
        if (callParam.finishCurrent) {
            logHit()
            activity.finishAfterTransition()
        }
        logMapSum()
    }

    /**
     * Sets system UI visibility and a window flag, then colours the bars: the navigation bar
     * becomes white (-1 as a colour int) when RomDetector's check returns false, and the status
     * bar transparent (0).
     */
    fun setupWindow() {
        logCounter()
        logAccumulate()
        mActivity.window.decorView.systemUiVisibility = 14096
        mActivity.window.addFlags(0x80000000.toInt())
        logValue()
        if (!RomDetector().isSamsung()) {
            logMapSum()
            mActivity.window.navigationBarColor = -1
        }
        mActivity.window.statusBarColor = 0
    }

    /**
     * Opens the address in any app that handles browsable VIEW intents; parse or start failures,
     * including no handler being installed, are caught and only printed.
     */
    fun openUrl(strUrl: String) {
        try {
            logMapSum()
            logCounter()
            val i = Intent(Intent.ACTION_VIEW)
            i.addCategory(Intent.CATEGORY_BROWSABLE)
            i.data = Uri.parse(strUrl)
            logAccumulate()
            startActivitySafely(mActivity, i)
        } catch (e: Exception) {
            logHit()
            e.printStackTrace()
        }
        logMapSum()
    }

    /**
     * Receives the request code from checkPermissionThen once the function is allowed.
     */
    interface ResultListener {
        fun onResult(value: Int)
    }

    /**
     * Returns the bound activity only when it is a FragmentActivity, else null so callers can bail
     * out.
     */
    fun getFragmentActivity(): FragmentActivity? {
        logAccumulate()
        val activity = mActivity
        if (activity is FragmentActivity) {
            return activity
        }
        logValue()
        return null
    }

    /**
     * Does nothing for a non-FragmentActivity. The Runnable runs only when guardFunction reports
     * true, which may happen before guardFunction returns (no consent needed) or later when the
     * consent dialog is dismissed.
     */
    fun checkFragmentAndRun(callParam: CallParam) {
        logCounter()
        if (mActivity !is FragmentActivity)
            return
        logAccumulate()
        val functionAction = Runnable {
            handleCall(this@ToolbarMetrics, callParam)
        }
        val functionId = callParam.funcId
        // A false result, from a consent dialog closed without confirming, drops the request with
        // nothing launched.
        guardFunction(functionId) { result ->
            logMapSum()
            logMapSum()
            if (result) {
                logMapSum()
                functionAction.run()
            }
        }
        logValue()
    }

    /**
     * Same computation as the listener's logTick: mTick would need to be at least 102 for any of
     * the 12 checks to pass, so at 0 it logs hit:false.
     */
    fun logHit() {
        val mark = mTick
        if (mark <= 0) {
            mTick = (mark / 16).toByte()
        }
        if (mTick > 255) {
            return
        }
        var result = false
        var ignoredCount = 0
        while (ignoredCount++ < 12) {
            if (mTick - ignoredCount > 100) {
                result = true
                break
            }
        }
        Logger2.logMessage("hit:$result")
    }

    // Shows the privacy consent dialog first when the function needs it
    fun guardFunction(functionId: SFunctionId, callback: (Boolean) -> Unit) {
        // Only TrashClean, VirusQuick and VirusFull are gated, and only while StatsManager still
        // reports consent as needed; both bypasses call back true synchronously. Otherwise the
        // answer arrives later from the dialog's onDismiss.
        logCounter()
        logAccumulate()
        logHit()
        logMapSum()
        val requiresPrivacyConsent = listOf(
            SFunctionId.TrashClean,
            SFunctionId.VirusQuick,
            SFunctionId.VirusFull
        ).contains(functionId)
        if (!requiresPrivacyConsent) {
            logCounter()
            callback(true)
            return
        }
        logPoint()
        val store = StatsManager
        val isConsentRequired = store.getInstance(mContext).needPrivacyConsent()

        logHit()
        if (!isConsentRequired) {
            logMapSum()
            logCounter()
            callback(true)
            return
        }

        val dialog = PrivacyConsentDialog(mActivity)
        dialog.setListener(object : BuilderDialog.DialogListener {
            // Set by onConfirm and read in onDismiss, which passes it to the callback; onCancel
            // leaves it alone, so a cancelled dialog reports false when dismissed.
            var confirmed = false
            var hitScore: Byte = 0
            var level = 0

            fun logHit() {
                val mark = hitScore
                if (mark <= 0) {
                    hitScore = (mark / 16).toByte()
                }
                if (hitScore > 255) {
                    return
                }
                var result = false
                var ignoredCount = 0
                while (ignoredCount++ < 12) {
                    if (hitScore - ignoredCount > 100) {
                        result = true
                        break
                    }
                }
                Logger2.logMessage("hit:$result")
            }

            // From 0 the level jumps to 100 and then 102; the loop compares it only with 1 and 2,
            // so at these levels nothing is logged.
            fun bumpLevel() {
                if (level <= 0) {
                    level += 100
                }
                if (level < 20) {
                    return
                }
                level += 2
                for (i in 0..1) {
                    if (((i * i) + 1) == level) {
                        Logger2.logNumber(level + 500)
                    }
                }
            }

            // The stored consent flag is cleared on TaskScheduler's coroutine scope, so it may
            // land after onDismiss has already called back; the callback uses the local confirmed
            // flag rather than reading the store.
            override fun onConfirm() {
                logHit()
                confirmed = true
                TaskScheduler.getScope().launch {
                    logCounter()
                    logCounter()
                    StatsManager.getInstance(getContextOf(this@ToolbarMetrics)).setNeedPrivacyConsent(false)
                }
                bumpLevel()
            }

            // The toast is skipped once the activity is destroyed, so it never targets a dead
            // window; the callback still runs in that case.
            override fun onDismiss() {
                bumpLevel()
                if (!confirmed && !getActivityOf(
                        this@ToolbarMetrics
                    ).isDestroyed) {
                    Toast.makeText(getActivityOf(this@ToolbarMetrics), getActivityOf(this@ToolbarMetrics).getString(R.string.f6), Toast.LENGTH_SHORT).show()
                }
                callback(confirmed)
                logHit()
            }

            // Does not call the callback; the caller only hears back through onDismiss.
            override fun onCancel() {
                logHit()
            }
        })
        logAccumulate()
        logValue()
        dialog.show()
        logMapSum()
    }

    @Synchronized
    fun logMapSum() {
        mMap = HashMap()
        with(mMap) {
            put(0, 0)
            put(1, 10)
            put(2, 20)
            put(3, 30)
        }
        if (mMap.isEmpty())
            return
        val iterator = mMap.entries.iterator()
        var count = 0
        while (iterator.hasNext()) {
            count = count + iterator.next().value
            if (count > 100) {
                break
            }
        }
        Logger2.logNumber(count)
    }

    /**
     * Sends a return from background through the startup screen with only the request code and
     * source; extraData and finishCurrent are not applied on this path.
     */
    fun startStartupActivity(param: CallParam) {
        val intent = Intent(mActivity, AppStartupActivity::class.java)
        intent.putExtra("NOHP7", param.requestCode)
        logCounter()
        intent.putExtra("eJbKLaTMf", param.fromSource)
        logPoint()
        startActivitySafely(mActivity, intent)
        logValue()
    }

    /**
     * The ForegroundMonitor is suppressed while the permission request is shown and released in
     * the callback; a non-FragmentActivity returns before suppressing. In the callback, a failed
     * TrashClean request whose function level is 0 ends with no launch, as does any function
     * PermissionManager does not report as allowed; only otherwise is the listener called.
     */
    fun checkPermissionThen(callParam: CallParam, listener: ResultListener) {
        logAccumulate()
        val activity = getFragmentActivity() ?: return

        val monitor = ForegroundMonitor.getInstance()
        monitor?.setSuppressed(true)

        val applicationContext = activity.applicationContext
        logValue()
        val manager = PermissionManager.getInstance(applicationContext)
        logMapSum()
        val callback = object : PermissionManager.PermissionCallback {
            var timestamp: Long = 0
            // Sets timestamp to one second ahead; any current time in milliseconds is far above
            // 4096, so it returns at that check.
            fun waitBriefly() {
                timestamp = System.currentTimeMillis() + 1000L
                if (timestamp > 4096L) {
                    return
                }
                var i = 5
                while (i-- > 0) {
                    if (timestamp == 0L)
                        break
                    timestamp -= 1
                }
            }
            override fun onResult(
                successful: Boolean,
                dismissedPermanently: Boolean,
                warningRead: Boolean
            ) {
                waitBriefly()
                val currentMonitor = ForegroundMonitor.getInstance()
                currentMonitor?.setSuppressed(false)
                waitBriefly()
                if (!successful && callParam.funcId == SFunctionId.TrashClean && manager.getFunctionLevel(
                        applicationContext,
                        callParam.funcId
                    ) == 0
                ) {
                    return
                }
                if (!PermissionManager.getInstance(
                        applicationContext
                    ).isFunctionAllowed(callParam.funcId)
                ) {
                    waitBriefly()
                    return
                }
                listener.onResult(callParam.requestCode)
                waitBriefly()
            }
        }

        logCounter()
        manager.requestForFunction(activity, callParam, callback)
    }

    /**
     * Five functions map directly; any other id with value 1 or more goes to the numeric table,
     * and when that yields nothing the result is null and launchActivity starts nothing.
     */
    fun getActivityClass(functionId: SFunctionId): Class<out Activity>? {
        when (functionId) {
            SFunctionId.TrashClean -> {
                return com.belrivex.scanner.uimodules.trashcleanui.MainTrashCleanActivity::class.java
            }
            SFunctionId.GalreRa -> {
                logMapSum()
                return com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity::class.java
            }
            SFunctionId.VirusQuick -> {
                logCounter()
                return com.belrivex.scanner.uimodules.virus.VirusQuickActivity::class.java
            }
            SFunctionId.VirusFull -> {
                return com.belrivex.scanner.uimodules.virus.VirusFullActivity::class.java
            }
            SFunctionId.WifiSecurity -> {
                logAccumulate()
                return com.belrivex.scanner.uimodules.wifi.WifiActivity::class.java
            }
            else -> {
                logHit()
                // Ids from 1 up are looked up in getActivityClassById; Null (0) falls through to
                // null.
                if (functionId.value >= 1) {
                    val c = getActivityClassById(functionId.value)
                    logCounter()
                    return c
                }
            }
        }
        logMapSum()
        logCounter()
        return null
    }

    /**
     * The table is sparse: ids with no entry, such as 8 or 10, return null.
     */
    fun getActivityClassById(i: Int): Class<out Activity>? {
        logPoint()
        val c: Class<out Activity>? = when (i) {
            1 -> com.belrivex.scanner.uimodules.splash.AppSplashActivity::class.java
            2 -> com.belrivex.scanner.uimodules.account.LoginCloudActivity::class.java
            3 -> com.belrivex.scanner.uimodules.account.AppDoSignUpActivity::class.java
            4 -> com.belrivex.scanner.uimodules.account.AppForgotPasswordActivity::class.java
            5 -> com.belrivex.scanner.uimodules.splash.AppHomeActivity::class.java
            6 -> com.belrivex.scanner.uimodules.account.MyAppProfileActivity::class.java
            7 -> com.belrivex.scanner.uimodules.settingui.SetupConfigActivity::class.java
            9 -> com.belrivex.scanner.uimodules.cocation.AskMessagesActivity::class.java
            13 -> com.belrivex.scanner.uimodules.cocation.AskChatActivity::class.java
            14 -> com.belrivex.scanner.uimodules.spetoolui.CalendarActivity::class.java
            16 -> com.belrivex.scanner.uimodules.spetoolui.NewsActivity::class.java
            19 -> com.belrivex.scanner.uimodules.media.FastVideoActivity::class.java
            21 -> com.belrivex.scanner.uimodules.media.FastCameraActivity::class.java
            23 -> com.belrivex.scanner.uimodules.account.AppEditProfileActivity::class.java
            24 -> com.belrivex.scanner.uimodules.settingui.SecurityEditSettingsActivity::class.java
            28 -> com.belrivex.scanner.uimodules.spetoolui.EditSearchActivity::class.java
            30 -> com.belrivex.scanner.uimodules.cocation.AskEditChatActivity::class.java
            31 -> com.belrivex.scanner.uimodules.spetoolui.EditCalendarActivity::class.java
            32 -> com.belrivex.scanner.uimodules.spetoolui.EditWeatherActivity::class.java
            33 -> com.belrivex.scanner.uimodules.spetoolui.EditNewsActivity::class.java
            35 -> com.belrivex.scanner.uimodules.media.FastEditMusicActivity::class.java
            37 -> com.belrivex.scanner.uimodules.media.FastEditPhotoActivity::class.java
            38 -> com.belrivex.scanner.uimodules.media.FastEditCameraActivity::class.java
            39 -> com.belrivex.scanner.uimodules.media.FastEditGalleryActivity::class.java
            44 -> com.belrivex.scanner.uimodules.friend.FastAcceptFriendRequestActivity::class.java
            46 -> com.belrivex.scanner.uimodules.friend.FastSendFriendRequestActivity::class.java
            47 -> com.belrivex.scanner.uimodules.friend.FastCancelFriendRequestActivity::class.java
            49 -> com.belrivex.scanner.uimodules.event.FastAddEventActivity::class.java
            50 -> com.belrivex.scanner.uimodules.event.FastDeleteEventActivity::class.java
            51 -> com.belrivex.scanner.uimodules.event.FastEditEventActivity::class.java
            52 -> com.belrivex.scanner.uimodules.event.FastViewEventActivity::class.java
            53 -> com.belrivex.scanner.uimodules.task.TaskOfAddTaskActivity::class.java
            54 -> com.belrivex.scanner.uimodules.task.TaskOfDeleteTaskActivity::class.java
            57 -> com.belrivex.scanner.uimodules.spetoolui.AddNoteActivity::class.java
            58 -> com.belrivex.scanner.uimodules.spetoolui.DeleteNoteActivity::class.java
            61 -> com.belrivex.scanner.uimodules.calculate.QuestAddReminderActivity::class.java
            63 -> com.belrivex.scanner.uimodules.calculate.QuestEditReminderActivity::class.java
            64 -> com.belrivex.scanner.uimodules.calculate.QuestViewReminderActivity::class.java
            65 -> com.belrivex.scanner.uimodules.alarm.QuestAddAlarmActivity::class.java
            73 -> com.belrivex.scanner.uimodules.cocation.AskAddSampleActivity::class.java
            74 -> com.belrivex.scanner.uimodules.cocation.AskDeleteSampleActivity::class.java
            75 -> com.belrivex.scanner.uimodules.cocation.AskEditSampleActivity::class.java
            76 -> com.belrivex.scanner.uimodules.cocation.AskViewSampleActivity::class.java
            77 -> com.belrivex.scanner.uimodules.task.TaskOfAddTaskListActivity::class.java
            78 -> com.belrivex.scanner.uimodules.task.TaskOfDeleteTaskListActivity::class.java
            80 -> com.belrivex.scanner.uimodules.task.TaskOfViewTaskListActivity::class.java
            81 -> com.belrivex.scanner.uimodules.spetoolui.AddNotebookActivity::class.java
            85 -> com.belrivex.scanner.uimodules.calculate.QuestAddReminderListActivity::class.java
            86 -> com.belrivex.scanner.uimodules.calculate.QuestDeleteReminderListActivity::class.java
            88 -> com.belrivex.scanner.uimodules.calculate.QuestViewReminderListActivity::class.java
            89 -> com.belrivex.scanner.uimodules.alarm.QuestAddAlarmListActivity::class.java
            92 -> com.belrivex.scanner.uimodules.alarm.QuestViewAlarmListActivity::class.java
            95 -> com.belrivex.scanner.uimodules.friend.FastEditLocationListActivity::class.java
            96 -> com.belrivex.scanner.uimodules.friend.FastViewLocationListActivity::class.java
            97 -> com.belrivex.scanner.uimodules.cocation.AskContactListActivity::class.java
            99 -> com.belrivex.scanner.uimodules.cocation.AskEditContactListActivity::class.java
            else -> {
                logHit()
                null
            }
        }
        logMapSum()
        return c
    }

    /**
     * When the novice guide opens the main screen with a function id ordered after Null, the
     * ForegroundMonitor is put into its paused state first. With finishCurrent the intent flags
     * clear the existing task so the main screen starts a fresh one, and the current screen is
     * also finished after its transition.
     */
    fun startMainActivity(param: CallParam) {
        logMapSum()
        if (param.fromSource == FromSource.NoviceGuide.value && param.funcId.compareTo(
                SFunctionId.Null
            ) > 0
        ) {
            logCounter()
            val monitor = ForegroundMonitor.getInstance()
            monitor?.setPausedState(true)
        }

        val intent = Intent(mActivity, AppMainActivity::class.java)
        logAccumulate()
        intent.putExtra("NOHP7", param.requestCode)
        intent.putExtra("eJbKLaTMf", param.fromSource)
        intent.putExtra("dRuq7Gypl", param.extraData)
        logValue()
        if (param.finishCurrent)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        logMapSum()
        startActivitySafely(mActivity, intent)
        logCounter()
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        if (param.finishCurrent)
            mActivity.finishAfterTransition()
        logAccumulate()
    }

    /**
     * Traced from mStep 0: the increment is skipped, the else branch sets 50 and counts 50 down to
     * 46, so count is 5 and mStep ends at 44. Later calls bump 44 to 45, still below 100, so each
     * call logs 5.
     */
    fun logCounter() {
        var step = mStep
        if (step != 0) {
            step++
            mStep = step
        }
        var count = 0
        if (mStep >= 100) {
            mStep = 10
            while (mStep-- > 5) {
                count++
            }
        } else {
            mStep = 50
            while (mStep-- > 45) {
                count++
            }
        }
        Logger2.logNumber(count)
    }

    /**
     * Walks the four colours in fixed order, so the counter is always changed by add 10, subtract
     * 20, multiply by 30, add 40, in that order.
     */
    fun logAccumulate() {
        var accumulating = mCounter
        val trackedColors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        val iterator = trackedColors.iterator()

        while (iterator.hasNext()) {
            when (iterator.next()) {
                Color.RED -> accumulating += 10
                Color.WHITE -> accumulating -= 20
                Color.CYAN -> accumulating *= 30
                Color.LTGRAY -> accumulating += 40
                else -> continue
            }
        }
        mCounter = accumulating
    }

    /**
     * Returns the status bar height that DeviceEnvironment reports for this activity.
     */
    fun getDisplayCount(): Int {
        logCounter()
        val deviceEnvironment = DeviceEnvironment(mActivity)
        return deviceEnvironment.getStatusBarHeight()
    }

    /**
     * Every listed number leaves remainder 0 modulo 1 and a remainder below 10 modulo 10, so
     * neither branch runs and the point is logged as 500, 500.
     */
    fun logPoint() {
        if (!mDebug) {
            return
        }
        val pt = Point(500, 500)
        val list = arrayOf(1, 10, 100, 1000, 10000).toList()

        var i = 0
        while (i < list.size) {
            if ((list[i] % 1) == 1) {
                pt.x++
                pt.y++
            } else if ((list[i] % 10) == 10) {
                pt.x--
                pt.y--
            }
            i++
        }
        Logger2.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * Only the Color.RED entry adds anything, so each call raises mValue by 10 and logs the new
     * total, e.g. 10 then 20.
     */
    fun logValue() {
        var value = mValue
        val v = Vector<Int>()
        with(v) {
            add(Color.RED)
            add(Color.YELLOW)
            add(Color.LTGRAY)
            add(Color.BLUE)
        }
        val iterator = v.iterator()
        while (iterator.hasNext()) {
            value += when (iterator.next()) {
                Color.RED -> 10L
                else -> continue
            }
        }
        mValue = value
        Logger2.logMessage("value:$value")
    }
}
