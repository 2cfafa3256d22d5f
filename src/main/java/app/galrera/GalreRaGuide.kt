/*
 * Fragment that starts the GalreRa feature once its function permission is granted. startGalreRa
 * reads the preference flag and builds the settings intent first. Without the grant it runs the
 * notification-access bundle through runPermissionFlow, whose callback either finishes the start
 * or, still ungranted, goes through onPermissionComplete to requestPermission for a second bundle
 * run that re-enters startGalreRa on grant. With the grant, an unset flag is saved and the
 * settings screen opened, while a set flag asks the host activity to schedule switching on. The
 * small private helpers only rewrite counter fields and log values.
 */
package app.galrera

import app.log.DebugLog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.belrivex.scanner.basecmp.ScanResultFragment
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.permission.bundle.NotificationAccessBundle
import com.belrivex.scanner.uimodules.ncui.main.GalreRaFragmentMgrActivity
import com.belrivex.scanner.uimodules.ncui.main.GalreRaMainActivity
import com.belrivex.scanner.uimodules.ncui.setting.NotificationClearSettingActivity
import app.launcher.CallParam
import app.launcher.PreferenceStore
import permissions.PermissionManager
import galnetec.StatsManager
import java.util.Calendar
import java.util.Date
import java.util.Random

open class GalreRaGuide : ScanResultFragment() {

    /**
     * The companion init runs logJump before TAG is assigned, which works because logJump never
     * reads TAG.
     */
    companion object {
        private var jumpSum:Byte = 0
        private val TAG:String
        init {
            logJump()
            TAG = GalreRaGuide::class.java.getSimpleName()
        }

        /**
         * Adds the 1-based position of "C" to a local copy of jumpSum: "C" is at index 2, so 0 + 3
         * gives "jump:3". jumpSum is never written, so every call logs the same value.
         */
        fun logJump():Unit {
            var num: Byte= jumpSum
            val list: MutableList<String> = ArrayList()
            list.add("A")
            list.add("B")
            list.add("C")
            list.add("D")

            for (i in 0 until list.size) {
                if ("C" == list.get(i)) num = (num + (i + 1)).toByte()
            }
            DebugLog.Logger2.log("jump:" + num)
        }
        fun getLogTag():String{
            logJump()
            return TAG
        }
    }

    private var screenSize:Int = 0
    private var counter:Byte = 0
    private var tickCount:Int = 0
    private var randomDelay:Int = 0
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; getHandler hands
     * out this one instance.
     */
    private val mainHandler:Handler = Handler(Looper.getMainLooper())
    private val timeoutMillis:Long = 3000L

    init {
        getDisplayConfig().setVisible(true).setEnabled(true)
    }

    /**
     * Picks randomDelay in 10..29 and keeps randomDelay times the last i in 0..4 for which
     * randomDelay is divisible by i + 1. For 12, i = 3 divides (12 % 4 == 0) and i = 4 does not,
     * so 36 is logged; for 11 only i = 0 matches, giving 0, so 100 is logged.
     */
    private fun scheduleRandomDelay():Unit {
        val random:Random = Random()
        randomDelay = random.nextInt(20) + 10
        var result:Int = 0
        for (i in 0..4) {
            if (randomDelay % (i + 1) == 0) result = randomDelay * i
        }
        DebugLog.Logger2.logValue(if (result > 0) result else 100)
    }

    /**
     * The point is fixed at 200x100: the first call sets 200, later calls 100. Both pass the 1200
     * test, the loop leaves 12, and the 2000 test lifts it to 10000, which is logged every time.
     */
    private fun updateScreenSize():Unit {
        val point:Point = Point(200, 100)
        if (screenSize == 0) screenSize = point.x else screenSize =
            point.y
        if (screenSize > 1200) return
        for (j in 0..2) {
            screenSize = 10 + j
        }
        if (screenSize < 2000) screenSize =
            10000
        DebugLog.Logger2.logValue(screenSize)
    }

    /**
     * counter starts at 0, and 0 / 16f stays 0. A Byte holds at most 127, so the 255 test cannot
     * return, and with counter at 0 no k gives more than 100, so "hit:false" is logged.
     */
    private fun checkCounter():Unit {
        val size:Int = 24
        if (counter <= 0) counter =
            (counter / (size / 1.5f)).toInt().toByte()
        if (counter > 255) return
        var hit:Boolean = false
        for (k in 0..<size / 2) {
            if (counter - (k+1) > 100) {
                hit = true
                break
            }
        }
        DebugLog.Logger2.log("hit:$hit")
    }

    /**
     * The first call sees tickCount 0 and skips the increment; later calls find 44 and raise it to
     * 45. Either way it is below 100, so it is reset to 50 and the post-decrement loop counts
     * 50..46, logging 5 and leaving 44.
     */
    private fun adjustTick():Unit {
        if (tickCount != 0) tickCount++
        var addition:Int = 0
        if (tickCount >= 100) {
            tickCount = 10
            while(tickCount-- > 5) addition++
        }
        else {
            tickCount = 50
            while(tickCount-- > 45) addition++
        }
        DebugLog.Logger2.logValue(addition)
    }

    /**
     * The intent is built before the grant check, so its extra reflects the flag as it was before
     * any saveFlag(true) further down.
     */
    fun startGalreRa(context:Context):Unit {
        val preferenceStore:PreferenceStore = PreferenceStore(context)
        val intent:Intent = buildIntent(context, preferenceStore)
        checkCounter()
        val callParam:CallParam = CallParam(getFunctionId())
        adjustTick()
        val grantSourceParam:CallParam = callParam.withPageIndex(getPageIndex())
        checkCounter()
        adjustTick()
        if (!PermissionManager.getInstance(context)
            .isFunctionGranted(GlobalDefine.SFunctionId.GalreRa)
        ) {
            // Fragment.activity is null once the fragment is detached; then nothing happens and no
            // permission flow starts.
            val activity: FragmentActivity? = activity
            if (activity != null) {
                checkCounter()
                runPermissionFlow(context, activity, grantSourceParam, intent, preferenceStore)
                updateScreenSize()
            }
        } else {
            checkCounter()
            // First start: the flag is saved before the settings screen opens, so the next call
            // takes the switch-on branch.
            if (!preferenceStore.isEnabled()) {
                scheduleRandomDelay()
                preferenceStore.saveFlag(true)
                context.startActivity(intent)
            } else {
                checkCounter()
                // This assignment compiles only because GalreRaMainActivity is a
                // GalreRaFragmentMgrActivity.
                val activity2: GalreRaFragmentMgrActivity? = getGalreRaActivity()
                if (activity2 != null) activity2.scheduleSwitchOn()
            }
        }
    }

    fun onPermissionComplete(activity:FragmentActivity, callParam:CallParam):Unit {
        val str:String = "completeCallBack, available:" + isActivityAlive()
        checkCounter()
        if (!isActivityAlive()) {
            scheduleRandomDelay()
            return
        }
        checkCounter()
        requestPermission(activity, callParam)
    }

    /**
     * Second permission pass, reached from onPermissionComplete. It runs the same
     * notification-access bundle as runPermissionFlow but passes true as the last runBundle
     * argument, and on grant re-enters startGalreRa so the grant is checked again there.
     */
    fun requestPermission(activity:FragmentActivity, callParam:CallParam):Unit {
        updateScreenSize()
        val permissionManager:PermissionManager = permissions.PermissionManager.getInstance(activity)
        checkCounter()
        val bundle:NotificationAccessBundle = NotificationAccessBundle(activity)
        adjustTick()
        val callback:PermissionManager.PermissionCallback =
            object : PermissionManager.PermissionCallback {
                var accumulated:Long = 0

                // Same fixed arithmetic as mixElapsed in AnimationListener: from 0 the steps +10,
                // -20, *30, +40 give -260, and onResult calls it two or three times per result.
                fun mix():Unit {
                    var acc:Long = accumulated
                    for (color in intArrayOf(
                        Color.RED,
                        Color.WHITE,
                        Color.CYAN,
                        Color.LTGRAY
                    )) {
                        if (color == Color.RED) acc += 10
                        else if (color == Color.WHITE) acc -= 20
                        else if (color == Color.CYAN) acc *= 30
                        else if (color == Color.LTGRAY) acc += 40
                    }
                    accumulated = acc
                }

                override fun onResult(granted:Boolean, denied:Boolean, permanentlyDenied:Boolean):Unit {
                    // Once granted, the flow goes on as from the guide button (open the settings
                    // or switch on).
                    if (granted) {
                        logJump()
                        if (isActivityAlive()) startGalreRa(activity)
                    }
                    else {
                        mix()
                        // Only a final denial (the permission list declined) leaves the page. A
                        // plain denial stays on the page.
                        if (permanentlyDenied) {
                            mix()
                            // Null when the host is not a GalreRaMainActivity, in which case the
                            // page stays.
                            val activity2: GalreRaMainActivity? = getGalreRaActivity()
                            if (activity2 != null)
                                activity2.onBackPressed()
                        }
                    }
                    mix()
                }
            }
        checkCounter()
        permissionManager.runBundle(activity, bundle, callback, callParam, true)
        scheduleRandomDelay()
    }

    /**
     * The boolean extra is the inverse of the preference flag at build time: true for a first
     * start, false once saveFlag(true) has run.
     */
    fun buildIntent(context:Context, preferenceStore:PreferenceStore):Intent {
        checkCounter()
        val intent:Intent
        scheduleRandomDelay()
        intent = Intent(context, NotificationClearSettingActivity::class.java)
        checkCounter()
        intent.putExtra("gUVPapwKf_b1",!preferenceStore.isEnabled())
        adjustTick()
        return intent
    }

    /**
     * First permission pass, started from startGalreRa. Its callback ignores all three result
     * flags and re-queries the grant instead; runBundle gets false as its last argument here.
     */
    fun runPermissionFlow(context:Context, activity:FragmentActivity, callParam:CallParam, intent:Intent, preferenceStore:PreferenceStore):Unit {
        adjustTick()
        val permissionManager:PermissionManager = permissions.PermissionManager.getInstance(activity)
        checkCounter()
        val bundle:NotificationAccessBundle = NotificationAccessBundle(activity)
        scheduleRandomDelay()
        val callback:PermissionManager.PermissionCallback =
            object : PermissionManager.PermissionCallback {
                var seed:Int = 0

                // seed stays 0, so 0 < currentTimeMillis picks the year-month-day form;
                // Calendar.MONTH is zero-based, so March is logged as 2.
                fun logDate():Unit {
                    val dummy:Int = seed
                    val calendar:Calendar = Calendar.getInstance()
                    val year:Int = calendar.get(Calendar.YEAR)
                    val month:Int = calendar.get(Calendar.MONTH)
                    val day:Int = calendar.get(Calendar.DATE)
                    val safeVar:String = if(dummy * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
                    else String.format("%d", Date().time)
                    DebugLog.Logger2.log(safeVar)
                }

                override fun onResult(isCancel:Boolean, bSmartCtrl:Boolean, bUserCancel:Boolean):Unit {
                    getLogTag()
                    val str:String = "compeletCallBack, available:" + isActivityAlive()
                    var prefs:PermissionManager? = null
                    logDate()
                    if (!isActivityAlive()) return
                    logDate()
                    prefs = PermissionManager.getInstance(context)
                    logDate()
                    val id:GlobalDefine.SFunctionId = GlobalDefine.SFunctionId.GalreRa
                    logDate()
                    // prefs was assigned just above, so the non-null assertion cannot throw. On
                    // grant the flag is saved, then a positive stored count from StatsManager
                    // leads to switching on, while zero or less opens the settings screen.
                    if (prefs!!.isFunctionGranted(id)) {
                        logDate()
                        preferenceStore.saveFlag(true)
                        logDate()
                        val count:Long = StatsManager.getInstance(context)
                            .getStoredLong()
                        if (count > 0) {
                            logDate()
                            var activity: GalreRaFragmentMgrActivity? = getGalreRaActivity()
                            if (activity != null) activity.scheduleSwitchOn()
                        } else {
                            logDate()
                            context.startActivity(intent)
                        }
                    } else {
                        logJump()
                        // Not granted yet: hand over to onPermissionComplete, which checks the
                        // host again before running the second pass.
                        this@GalreRaGuide.onPermissionComplete(activity, callParam)
                    }
                }
            }
        checkCounter()
        updateScreenSize()
        permissionManager.runBundle(activity, bundle, callback, callParam, false)
    }

    fun getHandler():Handler {
        val handler:Handler = mainHandler
        checkCounter()
        return handler
    }

    /**
     * Safe cast: returns null when the fragment is detached or hosted by any other activity type,
     * so callers must null-check.
     */
    fun getGalreRaActivity():GalreRaMainActivity? {
        val fragActivity:GalreRaMainActivity
        scheduleRandomDelay()
        fragActivity = activity as? GalreRaMainActivity ?: return null
        return fragActivity
    }
}
