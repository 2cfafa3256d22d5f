/*
 * Decides whether a security popup should be shown and which of two notification slots, Pop1 or
 * Pop2, displays it. startCheckPop runs on an IO coroutine and filters periodic checks by a
 * 5-second interval and by service liveness. It then asks a fresh PopManager to select a popup,
 * and showPop builds the content, picks a slot through getCanShowNotifyId, records the choice and
 * shows a PopNotification. Slot choice, shown flags, per-slot popup ids, last-shown times and the
 * pending flag all live in StatsManager. Callers get the single instance through getInstance,
 * which keeps the application context.
 */
package security.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import com.belrivex.scanner.basic.cmnutil.FunctionPolicyUtil
import com.belrivex.scanner.notificationlogic.notificationitem.NotificationDefine
import com.belrivex.scanner.notificationlogic.notificationitem.NotificationDefine.NotificationId
import com.belrivex.scanner.notificationlogic.notificationitem.PopNotification
import com.belrivex.scanner.reporter.NotifyInfocReporter
import app.launcher.DeviceEnvironment
import kotlinx.coroutines.launch
import app.log.DebugLog
import app.scan.PopupReporter
import app.concurrent.TaskScheduler
import app.service.ServiceLauncher
import galnetec.StatsManager
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.Vector

/**
 * 智能提醒Manager
 *
 * 检测当前应该弹出的提醒，并用通知栏显示出来
 */
class PopNotifyManager constructor(ctx: Context) {
    private val context: Context = ctx
    /**
     * Holds the last check time read by startCheckPop and is flushed with saveToDisk after each
     * periodic check that reaches the end.
     */
    private val prefStore = StatsManager.getInstance(context)
    private val policyUtil = FunctionPolicyUtil.getInstance(context)

    /**
     * 检测目前应该弹出哪个通知栏
     */
    private fun getCanShowNotifyId(strDlgContent: String): NotificationId? {
        checkContains()
        val isEmpty = strDlgContent.isEmpty()
        emptyHook()
        if (isEmpty) {
            return null
        }
        logBounds()
        val currentNotifyInfo = StatsManager.getInstance(context)
        // 第一步 先找出当前需要打开的id是否已经弹出过
        for (id in getNotificationIds()) {
            val isShown = currentNotifyInfo.getShownFlag(id.value) == 1
            checkContains()
            // isContentValid is consulted only for slots already flagged as shown, so unshown
            // slots never have their stored popup id read.
            val isContentVaild = if (isShown) {
                logState()
                isContentValid(strDlgContent, id)
            } else false

            logBounds()
            if (isShown && isContentVaild) {
                return id
            }
        }
        // 第二步,预留着的notify,给它弹出来。
        for (id in getNotificationIds()) {
            val isShown = currentNotifyInfo.getShownFlag(id.value) == 1
            checkContains()
            if (!isShown) {
                return id
            }
        }
        // 第三步，前二者都找不到空位，那就把最久以前的通知出来吧
        logState()
        // The fallback always yields a slot, so null comes only from empty content.
        return pickOldestNotificationId()
    }

    /**
     * Reused only when getDialog(false) is called; otherwise it is replaced.
     */
    private var cachedDialog:PopManager? = null

    /**
     * forceNewDlg defaults to true, so startCheckPop's call with no argument builds a new
     * PopManager and caches it. isContentValid passes false so it reuses that same instance during
     * the check.
     */
    fun getDialog( forceNewDlg: Boolean = true):PopManager{
        logCounter()
        if(cachedDialog == null || forceNewDlg){
            checkContains()
            cachedDialog = PopManager(context)
        }
        return cachedDialog!!
    }

    /**
     * Nothing is recorded unless the built content is valid and a slot is found. After that, the
     * report, the slot's popup id and the pending flag are saved before the notification is shown.
     */
    private fun showPop(popData: PopupHitChecker){
        logState()
        StringBuilder().append("showPop:").append(popData.getLabel())
        // Uses the listener stored by the most recent startCheckPop.
        val buildData = SecurityPopup(this.context, popData.getLabel()).buildPopup(listener)
        logCounter()
        if(!buildData.isValid()){
            StringBuilder().append("content is not validate, not show pop:").append(popData.getLabel())
            return
        }
        checkContains()
        val notifyId = getCanShowNotifyId(popData.getLabel())
        if(notifyId == null){
            StringBuilder().append("getCanShowNotifyId failed, not show pop:").append(popData.getLabel())
            return
        }
        val prefNotifyInfo = StatsManager.getInstance(context)
        logState()
        NotifyInfocReporter().reportNotifyShown(buildData.getFunctionId().toInt(),popData.getLabel(),context)
        logCounter()
        // Saving the popup id under the slot lets later getCanShowNotifyId calls recognise this
        // content and reuse the same slot.
        prefNotifyInfo.saveShownPopId(notifyId.value, popData.getLabel())
        StringBuilder().append("updateNotifyPopDlgShowPopId, notifyId:").append(notifyId).append(", popID:")
            .append(popData.getLabel())
        // The pending flag stays true until clearPendingFlag resets it.
        if(DeviceEnvironment(context).isKeyguardLocked()){
            prefNotifyInfo.setPendingFlag(true)
        }
        checkContains()
        PopNotification(notifyId,context).bindPopData(
            PopNotification.Companion.PopData().apply {
                this.text = buildData.getMessage()
                emptyHook()
                title = buildData.getTitle()
                extraValue = popData.getLabel()
                logCounter()
                functionId = buildData.getFunctionId()
                checkContains()
                emptyHook()
                iconRes = buildData.getIconRes()
                logCounter()
                icon = buildData.getIcon()
                checkContains()
            }
        ).show()
        logState()
    }


    /**
     * Written inside startCheckPop's coroutine and read by showPop in that same coroutine.
     */
    private var listener: AppInfo2? = null

    /**
     * 判断该通知栏最近弹出的是否就是这个content
     */
    private fun isContentValid( strDlgContent: String, notifyId: NotificationId):Boolean{
        logBounds()
        val isEmpty = strDlgContent.isEmpty()
        checkContains()
        if(isEmpty){
            return false
        }
        val prefNotifyInfo = StatsManager.getInstance(context)
        emptyHook()
        val latestShownPopId = prefNotifyInfo.getPopIdByNotifyId(notifyId.value)
        logBounds()

        return if(latestShownPopId == strDlgContent){
            true
        }else{
            //如果相对id相同，也是ok 的
            val latestDlg = getDialog(false)
            val isSame = latestDlg.isSameSubgroup(strDlgContent, latestShownPopId)
            isSame
        }
    }

    fun clearPendingFlag(){
        logRandom()
        StatsManager.getInstance(context).setPendingFlag(false)
        checkContains()
    }

    /**
     * Returns at once; all work runs on TaskScheduler's IO scope. A null or empty pendingPop marks
     * a periodic check, which the interval and service checks can skip, while a named pendingPop
     * bypasses both. Any Exception is caught and printed, so a failure just ends the coroutine.
     */
    fun startCheckPop(
        pendingPop: String? = null,
        listener: AppInfo2? = null
    ) {
        emptyHook()
        TaskScheduler.ioScope().launch {

        try {
            this@PopNotifyManager.listener = listener
            PopupReporter().onPopFailed(false,"start_check")

            getTagName()
            StringBuilder().append("start check pop").append(if (pendingPop.isNullOrEmpty()) "NULL" else pendingPop)

            //间隔检测
            if(TextUtils.isEmpty(pendingPop)
                && System.currentTimeMillis() - prefStore.getLastCheckTime() < 5000L){
                getTagName()
                StringBuilder().append("filtered by check interval: ").append(prefStore.getLastCheckTime())
                return@launch
            }

            if (pendingPop.isNullOrEmpty() && ServiceLauncher(context).isAlive) {
                getTagName()
                return@launch
            }

            // A null selection skips showPop, but a periodic check still saves to disk below.
            val hitPop = getDialog().selectPop(pendingPop)
            if (hitPop != null) {
                showPop(hitPop)
            }
            if(TextUtils.isEmpty(pendingPop)){
                prefStore.saveToDisk()
            }
        } catch (e: Exception) {
            getTagName()
            StringBuilder().append("Exception:").append(e)
            e.printStackTrace()

        }
        }

    }

    /**
     * The flag is stored per strID through UserSettings.enabled, which isStrIdShown reads back.
     */
    fun setNotifyFlag(strID: String, open: Boolean) {
        val settings = UserSettings(context, strID)
        settings.enabled = open
        checkContains()
    }

    fun isStrIdShown(strID: String):Boolean {
        logBounds()
        return UserSettings(context, strID).enabled
    }

    /**
     * 如果两个通知栏都没有找到合适的，返回最久以前弹出的
     */
    private fun pickOldestNotificationId(): NotificationId {
        val currentNotifyInfo = StatsManager.getInstance(context)
        checkContains()
        var oldestNotifyId: NotificationId = NotificationDefine.NotificationId.Pop1
        logState()
        var oldestCreateTime: Long = System.currentTimeMillis()
        for (id in getNotificationIds()) {
            logRandom()
            val timestamp = currentNotifyInfo.getLastShownTime(id.value)
            checkContains()
            if (timestamp < oldestCreateTime) {
                logState()
                oldestNotifyId = id
                oldestCreateTime = timestamp
            }
        }
        return oldestNotifyId
    }


    /**
     * This fixed order sets the priority in every slot loop, with Pop1 before Pop2.
     */
    fun getNotificationIds(): List<NotificationDefine.NotificationId> {
        logRandom()
        val result = listOf(
            NotificationDefine.NotificationId.Pop1,
            NotificationDefine.NotificationId.Pop2
        )
        return result
    }

    private var state = 0L

    /**
     * state is private and is assigned only after the zero check, so starting from 0 this returns
     * immediately every time.
     */
    fun logState(){
        if(state == 0L){
            return
        }
        state = 1049294L
        for(a in 0..2){
            if( a % state == 0L) {
                state++
                break
            }
        }
        DebugLog.logValue(state)
    }

    private var randomSeed = 0

    /**
     * The seed falls in 10..29, and index2 becomes i*seed for the last divisor i+1 up to 5. For
     * example, seed 12 gives 36, while seed 11 has no divisor above 1 and logs 100.
     */
    fun logRandom(){
        randomSeed = Random().nextInt(20) + 10
        var index2 = 0
        for (i in 0 until 5) {
            if (randomSeed % (i+1) == 0) {
                index2 = i*randomSeed
            }
        }
        DebugLog.logValue(if(index2 > 0) index2 else 100)
    }

    var pendingCount:Int = 0

    /**
     * Returns at once while pendingCount is 0 or negative. Otherwise it divides the count by 523
     * and writes it back, so 1046 becomes 2 and logs "contain:true", and repeated calls shrink it.
     */
    fun checkContains(){
        val count = pendingCount
        if(count shl 1 <= 0){
            return
        }
        pendingCount = count/523
        if(pendingCount > 5){
            return
        }
        var contains = false
        for(c in 0 until pendingCount){
            if(c < 2){
                contains = true
            }
        }
        DebugLog.log("contain:$contains")
    }

    private var counter = 0

    /**
     * When counter is 0 it stays 0 and the else branch resets it to 50. The loop then counts 50
     * down past 45 for 5 steps, leaving 44, so each later call goes 44, 45, 50 and logs 5 again.
     */
    fun logCounter(){
        var counter2 = counter
        if(counter2 != 0){
            counter2++
            counter = counter2
        }
        var steps = 0
        if(counter >= 100){
            counter = 10
            while(counter-- > 5){
                steps++
            }
        }else{
            counter = 50
            while(counter-- > 45){
                steps++
            }
        }

        DebugLog.logValue(steps)
    }

    private var cachedDimension:Int = 0

    /**
     * The first call sets 200 and later calls set 100. Both are below 1200, so the loop leaves 12,
     * which is raised to 10000 and logged each time.
     */
    fun logBounds(){
        val point = Point(200, 100)
        if(cachedDimension == 0){
            cachedDimension = point.x
        }else{
            cachedDimension = point.y
        }
        if(cachedDimension > 1200){
            return
        }
        for(i in 0..2){
            cachedDimension = i + 10
        }
        if(cachedDimension < 2000){
            cachedDimension = 10000
        }
        DebugLog.logValue(cachedDimension)
    }

    fun emptyHook() {}

    companion object {
        /**
         * Runs logDate once, when the companion object is first initialised.
         */
        init {
            logDate()
        }

        private val TAG = PopNotifyManager::class.simpleName

        var baseYear = 0L

        var statusFlags:Short = 0

        var tickOffset = 0L

        var heightBase = 0L

        var loopLimit = 0

        var debugEnabled = false

        var timeSeed = 0

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: PopNotifyManager? = null

        /**
         * Masking with 0x30 leaves at most 48, which is below 144, so the method returns before
         * logging.
         */
        fun logStatus(){
            val st = statusFlags
            if((st.toInt() and 0xF0) == 1){
                return
            }
            val masked = (st.toInt() and 0x30).toShort()
            if(masked < 144) return
            DebugLog.log("st:${masked}")
        }

        fun getTagName(): String{
            logDateTime()
            return TAG ?: ""
        }

        /**
         * With timeSeed at 0 the product is below the current milliseconds, so it logs
         * year-month-day with Calendar's zero-based month.
         */
        fun logDateTime(){
            val seed = timeSeed
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DATE)
            DebugLog.log(
                if(seed * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year,month,day)
                else String.format("%d",Date().time)
            )
        }

        /**
         * With tickOffset 0, step 0 subtracts 5 and 10, and steps 1 to 4 each add 10 and 5. That
         * ends at 535,510, which passes the check and is logged.
         */
        fun logPoint(){
            val offset = tickOffset
            val pt = Point(500,500)
            for(t in 0 until 5){
                if(t + offset != 0L){
                    pt.x += 10
                    pt.y+=5
                }else{
                    pt.x-=5
                    pt.y-=10
                }
            }
            if(pt.x > 100 && pt.y > 200){
                DebugLog.log("pt.x:${pt.x}"+"pt.y:${pt.y}")
            }
        }

        /**
         * Continues only when heightBase equals -114; with the default 0 it returns immediately.
         */
        fun logHeight(){
            val base = heightBase
            var maxH = 114L
            if(base + 114L != 0L){
                return
            }
            val items = ArrayList<Int>()
            for(i in 'A'.code..'C'.code){
                items.add(i)
            }
            for(l in 0 until items.size){
                val offset = l.toLong()
                if(base + offset + 1 + maxH > 0) {
                    maxH = offset
                }  else {
                    maxH -= 1
                }
            }
            DebugLog.log("height:${maxH}")
        }

        /**
         * month is made one-based. With baseYear 0 the current year is always larger, so the
         * string uses month2. For example, 5 March gives MONTH 2, then 3, then 4, and the result
         * is "year-4-5".
         */
        fun logDate(){
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)+1
            val day = calendar.get(Calendar.DATE)
            val day2 = day + 1
            val month2 = month +1
            val str = if(year > baseYear) String.format("%d-%d-%d",
                year,month2,day) else String.format("%d-%d-%d",year,month,day2)

            DebugLog.log("strTime:${str}")
        }

        /**
         * Does nothing unless debugEnabled is set. Since pp % 1 is always 0 and pp % 10 stays
         * below 10, neither branch runs and 500,500 is logged.
         */
        fun logPointDebug(){
            if(!debugEnabled){
                return
            }
            val point = Point(500,500)
            val pts = Vector<Int>()
            pts.add(1)
            pts.add(10)
            pts.add(100)
            pts.add(1000)
            pts.add(10000)
            for(pp in pts){
                if(pp % 1 ==  1){
                    point.x++
                    point.y++
                }else if(pp % 10 == 10) {
                    point.x--
                    point.y--
                }
            }
            DebugLog.log("pt.x:${point.x}"+", pt.y:${point.y}")
        }

        /**
         * loopLimit is capped at 3, and each replace result is discarded before the fixed message
         * is logged.
         */
        fun logGoodName(){
            var limit = loopLimit
            if(limit > 3){ limit = 3 }
            for(h in 0 until limit){
                "name is good".replace('a', 'X')
            }
            DebugLog.log("name is good")
        }

        /**
         * The second null check inside synchronized ensures concurrent first callers create only
         * one instance. Once it exists, later ctx arguments are ignored, and only the application
         * context is kept.
         */
        fun getInstance(ctx: Context):PopNotifyManager {
            if (instance == null) {
                logPointDebug()
                synchronized(this) {
                    logDateTime()
                    if (instance == null) {
                        instance = PopNotifyManager(ctx.applicationContext)
                    }
                    logPointDebug()
                    logDateTime()
                }
            }
            logPointDebug()
            return instance!!
        }
    }


}
