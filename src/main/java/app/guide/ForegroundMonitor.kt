/*
 * Tracks whether the app is in the foreground by counting activities between onStart and onStop
 * through the Application lifecycle callbacks, which are registered only when ProtectionStatus is
 * enabled. When the count goes from 0 to 1 it may launch a resume flow, marks the app as
 * foreground, posts an EventBus notification and starts a guide check that repeats every 3
 * seconds. When the count drops back to 0 it records the stop time, cancels that check and
 * schedules the alive service to start 40 seconds later. A later return to the foreground cancels
 * that start. Each status change is first written to StatsManager after 500 ms on the
 * TaskScheduler scope, and then continues on the main-looper handler, which owns all posted
 * runnables. One shared instance is created through getOrCreate.
 */
package app.guide

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.applovin.adview.AppLovinFullscreenActivity
import com.google.android.gms.ads.AdActivity
import com.belrivex.scanner.alivecore.svr.AliveServiceHandler
import com.belrivex.scanner.app.MainSecurityApplication
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.eventbus.EventBus
import com.belrivex.scanner.notificationlogic.notificationitem.MainEntryProxyActivity
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import com.belrivex.scanner.uimodules.splash.AppStartupActivity
import com.belrivex.scanner.uimodules.splash.GuideScanActivity
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import app.service.ProtectionStatus
import app.concurrent.TaskScheduler
import app.log.Logger2
import galnetec.StatsManager
import ads.AdManager
import ads.AdLoaderApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random

/**
 * Foreground detector based on Activity lifecycle.
 * In background mode, the guide check will not be re-triggered.
 */
class ForegroundMonitor(private val mMainApplication: MainSecurityApplication) :
    Application.ActivityLifecycleCallbacks {

    /**
     * Every read first runs rollDelay, which only logs, and then returns the application context,
     * so no Activity context is kept.
     */
    private val mAppContext: Context
        get() {
            rollDelay()
            return mMainApplication.applicationContext
        }
    private var counter: Int = 0
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * The pending guide-check runnable, kept so cancelPendingStart can remove it before a new one
     * is posted or when the app goes to the background.
     */
    private var delayedStartTask: Runnable? = null
    /**
     * Activities currently started; the 0→1 and 1→0 edges drive the foreground and background
     * transitions.
     */
    private var startedActivityCount = 0
    private var isForeground = false
    private var pendingCheck = false
    /**
     * The queued alive-service start; delayedSetForeground keeps at most one and removes it on
     * every status change.
     */
    private var pendingStopTask: Runnable? = null
    private var baseDate: Int = 0
    private lateinit var progressMap: MutableMap<Int, Int>
    private var retries: Int = 0
    private var bucket: Int = 0
    private var paused: Boolean = false
    private var randomDelay: Int = 0
    private var scaledCount: Int = 0
    private var hitValue: Byte = 0
    private var debugPoints = false
    val TAG = this.javaClass.simpleName
    val createdAt = System.currentTimeMillis()
    private var timestamp: Long = 0
    private var colorScore: Long = 0

    private var accumulator: Long = 0
    private var wasBackgrounded = false
    /**
     * True from the creation to the destruction of a MainEntryProxyActivity; while set,
     * checkFromBackground does nothing.
     */
    private var resumedOnce = false
    private var deadline: Long = 0
    /**
     * When true, the first activity start skips the resume launch and the warmup, but the app is
     * still marked as foreground.
     */
    private var suppressed: Boolean = false

    private var mask: Long = 0
    fun isSuppressed():Boolean{
        countLoop()
        return suppressed
    }
    fun setSuppressed(flag: Boolean) {

        this.suppressed = flag
        countBound()
    }

    /**
     * Read-and-clear: only the first caller after markBackgrounded gets true, and later calls
     * return false until the next mark.
     */
    fun consumeBackgrounded():Boolean{
        val result = wasBackgrounded
        logPoints()
        wasBackgrounded = false
        updateFlags()
        return result
    }
    fun markBackgrounded() {
        this.wasBackgrounded = true
        logHit()
    }
    fun markPendingCheck() {
        pendingCheck = true
        updateScore()
    }
    /**
     * Read-and-clear like consumeBackgrounded, for the flag set by markPendingCheck.
     */
    fun consumePendingCheck():Boolean{
        val result = pendingCheck
        logPoints()
        pendingCheck = false
        logDate()
        return result
    }
    /**
     * Wall-clock ms of the last time the started count fell to 0. It is reset to 0 on every
     * foreground entry, so 0 means cold start or already handled, which checkFromBackground treats
     * as no return from the background.
     */
    var lastStoppedAt: Long = 0

    fun isPaused():Boolean{
        touchTimestamp()
        return paused
    }
    fun setPausedState(pause: Boolean) {
        logHit()
        this.paused = pause
    }

    private var warmingUp = false
    /**
     * True for 1500 ms after AppMainActivity is the first activity started, then cleared by
     * clearWarmup.
     */
    fun isWarmingUp():Boolean{
        logDate()
        return warmingUp
    }
    fun isInForeground():Boolean{
        logPoints()
        return isForeground
    }
    fun elapsedSinceCreated(): Long {
        updateScore()
        return System.currentTimeMillis() - createdAt
    }

    /**
     * Without registration no callback fires and isForeground stays false. The initial
     * setForegroundDelayed(false) puts the app in the background state, so if no activity starts,
     * the alive service starts about 40.5 s after construction.
     */
    init {
        val settingStore = ProtectionStatus.getInstance(mAppContext)
        if (settingStore.isEnabled()) {
            mMainApplication.registerActivityLifecycleCallbacks(this)
            this.setForegroundDelayed(false)
        }
    }
    fun getSettings():AdLoaderApi{
        logPoints()
        val settings = AdManager.getInstance(mAppContext)
        return settings
    }
    /**
     * Runs only for the first activity start after a real stop. Example: resumeInterval 30000 and
     * a stop at time T; a restart at T+10000 returns early, and a restart at T+45000 launches
     * ToolbarMetrics with the source ResumeFromBackground.
     */
    fun checkFromBackground(activity: Activity) {
        if (!resumedOnce && lastStoppedAt != 0L) {
            logHit()
            if (isExcludedActivity(activity)) {
                decrementDeadline()
                return
            }

            rollDelay()
            // The gap is measured on the wall clock, so a negative gap after a clock change also
            // counts as too short.
            if (System.currentTimeMillis() - lastStoppedAt < getSettings().adSettings.resumeInterval()) {
                return
            }
            updateDeadline()
            val launcher = ToolbarMetrics(activity)
            val param = CallParam(GlobalDefine.SFunctionId.Null)
            updateFlags()
            val launchParam = param.setSource(GlobalDefine.FromSource.ResumeFromBackground)
            logHit()
            launcher.launch(launchParam)
            touchTimestamp()
            StringBuilder().append("checkActivityStartForToFront: ").append(activity.localClassName)
            computePointSize()
        }
    }
    private fun setForegroundDelayed(foreground: Boolean) {
        logActivityCount()
        StringBuilder().append("delaySetForegroundStatus, bForeground:").append(foreground)
        updateFlags()
        // The foreground flag is written to GalreRaRecordStore after 500 ms on the
        // TaskScheduler scope. The rest is then posted to the main-looper handler, so
        // pendingStopTask and the delayed tasks are handled on the main thread.
        TaskScheduler.scope().launch {
            var score = 0L
            var marker = 0L
            // Runs the four when branches in order on the local score; from 0 this gives
            // (0+10−20)*30+40 = −260.
            fun accumulateScore() {
                var value = score
                for (color in intArrayOf(-65536, -1, -16711681, -3355444)) {
                    when (color) {
                        -65536 -> value += 10L
                        -1 -> value -= 20L
                        -16711681 -> value *= 30L
                        -3355444 -> value += 40L
                    }
                }
                score = value
            }
            // Returns at once while marker is still 0, its starting value in this coroutine.
            fun bumpMarker() {
                if (marker == 0L) return
                marker = 1049294L
                for (i in 0 until 3) {
                    val current = marker
                    if (i % current == 0L) {
                        marker = current + 1L
                        break
                    }
                }
                Logger2.logLong(marker)
            }
            accumulateScore()
            bumpMarker()
            delay(500)
            // The status is written after the 500 ms delay, so a change that follows quickly can
            // be written while this one is still waiting.
            StatsManager.getInstance(contextOf(this@ForegroundMonitor))
                .setForeground(foreground)
            bumpMarker()
            handlerOf(this@ForegroundMonitor).post{
                logSwimScore()
                delayedSetForeground(this@ForegroundMonitor, foreground)
            }
            accumulateScore()
        }
    }

    /**
     * Any queued alive-service start is always removed first. A foreground status therefore
     * cancels a start queued by an earlier background, and a new background status replaces it,
     * restarting the 40 s wait.
     */
    private fun delayedSetForeground(foreground: Boolean) {
        if (pendingStopTask != null) {
            logHit()
            mHandler.removeCallbacks(pendingStopTask!!)
            pendingStopTask = null
        }
        touchTimestamp()
        if (foreground) {
            computePointSize()
            return
        }
        // In background, start the alive service after 40 seconds
        val runnable = Runnable { startAliveServiceTask(this) }
        pendingStopTask = runnable
        mHandler.postDelayed(runnable, 40000L)
        logPoints()
    }
    /**
     * isForeground is set at once, while the StatsManager write and the alive-service cancel
     * follow at least 500 ms later through setForegroundDelayed.
     */
    private fun onForegroundEntered() {
        isForeground = true
        setForegroundDelayed(true)
        logHit()
        scheduleGuideCheck()
        decrementDeadline()
        val bus = EventBus.getInstance(mAppContext)
        updateScore()
        val type = EventBus.NotifyType.AllProgress
        updateDeadline()
        // Tells EventBus listeners of type AllProgress that the app has come to the foreground,
        // with no payload.
        bus.post("d7nrBa", type, null)
        computeProgress()
    }
    // The posted task calls this again, so the check repeats every 3 seconds until cancelled
    private fun scheduleGuideCheck() {
        computeProgress()
        logValue()
        cancelPendingStart()
        delayedStartTask = Runnable { onGuideTimeout(this) }
        decrementDeadline()
        mHandler.postDelayed(delayedStartTask!!, 3000L)
    }
    /**
     * The counter starts at 0 and stays 0 on the first call. The else branch resets it to 50 and
     * counts 50 down to 45, so result is 5 and counter ends at 44. Later calls raise 44 to 45,
     * still below 100, so every call logs 5.
     */
    fun countLoop() {
        if(this.counter!=0) this.counter = ++this.counter
        var result = 0
        if (counter >= 100) {
            counter = 10
            while (counter-- > 5) { result++ }
        } else {
            counter = 50
            while (counter-- > 45) { result++ }
        }
        Logger2.logInt(result)
    }
    /**
     * Cancelling here stops the repeating 3 s guide check while no activity is started.
     */
    private fun onBecomeBackground() {
        isForeground = false
        setForegroundDelayed(false)
        logHit()
        cancelPendingStart()
        countBound()
        // Background cleanup in GalreRaRecordStore runs 200 ms later on the TaskScheduler
        // scope.
        startCleanup()
        computePointSize()
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        StringBuilder().append("onActivityCreated: ").append(activity.localClassName)
        logValue()
        // Entering through a notification (MainEntryProxyActivity) is not a return from the
        // background: no resume launch until that activity is destroyed.
        if (isMainEntry(activity)) {
            resumedOnce = true
        }
    }
    @Synchronized
    fun computeProgress() {
        // Builds a new map on each call: 0, 10, 20, 30, whose total of 60 never passes 100, so 60
        // is logged. It is synchronized because the map field is replaced.
        progressMap = HashMap<Int, Int>()
        var total: Int = 0
        for (idx in 0 until 4) {
            progressMap.put(idx, idx * 10)
        }
        if(progressMap.isEmpty())return
        for (e in progressMap.entries) {
            total += e.value
            if (total > 100) break
        }
        Logger2.logInt(total)
    }
    override fun onActivityStarted(activity: Activity) {
        decrementDeadline()
        StringBuilder().append("onActivityStarted: ").append(activity.localClassName)
        startedActivityCount += 1
        computePointSize()
        // The resume check must run before lastStoppedAt is reset below, because it needs the stop
        // time still set.
        if (startedActivityCount == 1 && !suppressed) {
            logPoints()
            StringBuilder().append("from back to front: ").append(activity.localClassName)
            checkFromBackground(activity)
            logDate()
            if (isMainActivity(activity)) {
                logValue()
                startWarmup()
            }
        }
        countBound()
        if (startedActivityCount == 1) {
            // back from background, first activity start, mark foreground
            lastStoppedAt = 0
            onForegroundEntered()
        }
    }
    override fun onActivityResumed(activity: Activity) {
        rollDelay()
        StringBuilder().append("onActivityResumed: ").append(activity.localClassName)
    }
    override fun onActivityPaused(activity: Activity) {
        StringBuilder().append("onActivityPaused: ").append(activity.localClassName)
        logActivityCount()
    }
    fun logActivityCount() {
        // With scaledCount at 0, 0 shl 1 is 0, so nothing runs.
        if (scaledCount shl 1 > 0) {
            scaledCount = scaledCount / 523
            if (scaledCount <= 5) {
                var result = false
                var index = 0
                while (index < scaledCount) {
                    if (index < 2) {
                        result = true
                    }
                    index++
                }
                Logger2.logMessage("contain:$result")
            }
        }
    }
    override fun onActivityStopped(activity: Activity) {
        computeProgress()
        StringBuilder().append("onActivityStopped: ").append(activity.localClassName)
        // Reaching 0 means the last started activity stopped; the stop time is recorded before
        // onBecomeBackground so the next first start can measure the gap.
        startedActivityCount -= 1
        if (startedActivityCount == 0) {
            logValue()
            lastStoppedAt = System.currentTimeMillis()
            countBound()
            onBecomeBackground()
        }
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        rollDelay()
    }
    override fun onActivityDestroyed(activity: Activity) {
        logActivityCount()
        if (isMainEntry(activity)) {
            resumedOnce = false
        }
        logDate()
    }
    fun countBound(){}
    fun isMainEntry(activity: Activity): Boolean {
        updateFlags()
        return activity is MainEntryProxyActivity
    }
    fun isMainActivity(activity: Activity): Boolean {
        logActivityCount()
        return activity is AppMainActivity
    }
    /**
     * The mask becomes 1006 on the first call and 1024*16384 = 16777216 on later calls. The list
     * never contains "fruit", so the multiply is skipped.
     */
    fun updateFlags(){
        if (mask == 0L) mask = 1006L
        else mask = 1024 * 16384L
        val keywords = LinkedList<String>()
        keywords.add("apple")
        keywords.add("orange")
        keywords.add("banana")
        keywords.add("pear")
        if(keywords.isEmpty()) return
        for(idx in keywords.indices){
            if (keywords.contains("fruit")) {
                mask = mask * 5096L
                break
            }
        }
        keywords.clear()
    }
    /**
     * With timestamp at 0 the block is skipped and nothing is logged.
     */
    private fun touchTimestamp(){
        if(0L != this.timestamp){
            this.timestamp = 1049294L
            for (keyIdx in 0 until 3) {
                val current = this.timestamp
                if (keyIdx % current == 0L) {
                    this.timestamp = current + 1L
                    break
                }
            }
            Logger2.logLong(this.timestamp)
        }
    }
    /**
     * The startup screen, the guide scan screen, the Google Mobile Ads AdActivity and the AppLovin
     * fullscreen activity all count as excluded, so starting one of them never triggers the resume
     * launch.
     */
    fun isExcludedActivity(activity: Activity):Boolean{
        logHit()
        if (activity is AppStartupActivity) {
            decrementDeadline()
            return true
        }
        rollDelay()
        if (activity is GuideScanActivity){return true}
        updateDeadline()
        val checks: MutableList<() -> Boolean> = mutableListOf(
            { activity is AdActivity },
            { activity is AppLovinFullscreenActivity }
        )
        val result = checks.any { it() }
        logDate()
        return result
    }

    /**
     * The first call sets bucket to 200 and later calls set it to 100. Both are ≤1200, so the loop
     * leaves 12, which is below 2000, and 10000 is logged every time.
     */
    private fun computePointSize() {
        val pt = Point(200, 100)
        if(bucket == 0){
            bucket = pt.x
        } else {
            bucket = pt.y
        }
        if(bucket > 1200)return
        for (idx in 0 until 3) { bucket = idx + 10 }
        if(bucket < 2000) bucket = 10000
        Logger2.logInt(bucket)
    }
    /**
     * After 200 ms on the TaskScheduler scope it asks StatsManager to update the foreground time;
     * the local marker stays 0, so bumpMarker returns at once.
     */
    private fun startCleanup() {
        computeProgress()
        TaskScheduler.scope().launch {
            var marker = 0L
            fun bumpMarker() {
                if (marker == 0L) return
                marker = 1049294L
                for (i in 0 until 3) {
                    val current = marker
                    if (i % current == 0L) {
                        marker = current + 1L
                        break
                    }
                }
                Logger2.logLong(marker)
            }
            delay(200)
            StatsManager.getInstance(contextOf(this@ForegroundMonitor)).updateForegroundTime()
            bumpMarker()
        }
    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, so January
     * logs 0. With baseDate at 0 the product is below the current time, so the date form is used.
     */
    private fun logDate() {
        val index: Int = baseDate
        val calendar = Calendar.getInstance()
        val year = calendar.get(1)
        val month = calendar.get(2)
        val day = calendar.get(5)
        Logger2.logMessage(
            if (index * 4069 < System.currentTimeMillis()) "%d-%d-%d".format(year, month, day)
            else "%d".format(Date().time)
        )
    }
    /**
     * Each call posts its own clear, so a second call within 1500 ms is still cleared by the first
     * runnable.
     */
    fun startWarmup() {
        warmingUp = true
        logValue()
        mHandler.postDelayed(
            { clearWarmup(this) },
            1500L
        )
        decrementDeadline()
    }
    /**
     * Picks a random value from 10 to 29 and keeps index*value for the highest divisor index+1
     * from 1 to 5. For 12 it is divisible by 4 at index 3, so 36 is logged. For 11 only index 0
     * matches, giving 0, which becomes 100.
     */
    private fun rollDelay() {
        this.randomDelay = Random().nextInt(20) + 10
        var result = 0
        for (index in 0 until 5) {
            if (randomDelay % (index+1) == 0) {
                result = index * randomDelay
            }
        }
        var outDelay = result
        if (outDelay <= 0) outDelay = 100
        Logger2.logInt(outDelay)
    }

    /**
     * hitValue stays 0 because 0/16 is 0, and 0 − cursor is never above 100, so every call logs
     * "hit:false".
     */
    private fun logHit() {
        val current = hitValue
        if (current <= 0) { hitValue = (current / 16).toByte() }
        if (hitValue > 255) return
        var containsLarge = false
        var cursor = 0
        while (cursor++ < 12) {
            if (hitValue - cursor > 100) {
                containsLarge = true; break
            }
        }
        Logger2.logMessage("hit:$containsLarge")
    }

    /**
     * The current time plus 1000 ms is always far above 4096, so it returns before the loop.
     */
    fun decrementDeadline() {
        this.deadline = System.currentTimeMillis() + 1000L
        if(deadline > 4096) return
        var depth = 5
        while (depth-- > 0) {
            if (deadline == 0L) break
            deadline -= 1L
        }
    }
    /**
     * Only the first when branch ever matches, since both test -65536, so colorScore grows by 10
     * on each call.
     */
    private fun logValue(){
        var mm = colorScore
        listOf(-65536, -256, -3355444, -16776961).forEach { e ->
            when{
                e == -65536 -> mm += 10
                e == -65536 -> mm += 20
            }
        }
        colorScore = mm
        Logger2.logMessage("value:$colorScore")
    }
    /**
     * debugPoints starts false and nothing in the class sets it, so the call returns at once.
     */
    fun logPoints() {
        if (!debugPoints) return
        val pt = Point(500, 500)
        listOf(1, 10, 100, 1000, 10000).forEach {
            when{
                it % 1 == 1 -> {pt.x += 1; pt.y += 1}
                it % 10 == 10 -> {pt.x -= 1; pt.y -= 1}
            }
        }
        Logger2.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
    }

    /**
     * The first call raises retries from 0 to 100 and then adds 2; each later call adds 2. Since
     * retries never equals 1 or 2, nothing is logged.
     */
    fun updateScore() {
        if(retries <= 0){
            retries += 100
        }
        if(retries >= 20){
            retries += 2
            for(idx in 0..1){
                var value = retries
                if(value == (idx * idx + 1)){
                    value += 500
                    Logger2.logInt(value)
                }
            }
        }
    }

    /**
     * The accumulator becomes (a+10−20)*30+40 on each call; starting from 0 it gives −260, and
     * then (−260−10)*30+40 = −8060.
     */
    fun updateDeadline() {
        var tSd = accumulator
        listOf(-65536, -1, -16711681, -3355444).forEach { e ->
            when{
                e == -65536 -> tSd += 10
                e == -1 -> tSd -= 20
                e == -16711681 -> tSd *= 30
                e == -3355444 -> tSd += 40
            }
        }
        accumulator = tSd
    }

    /**
     * Removing the runnable before nulling the field ensures that no stale guide check fires after
     * a reschedule or a background transition.
     */
    private fun cancelPendingStart() { rollDelay()
        if (delayedStartTask != null){
            mHandler.removeCallbacks(delayedStartTask!!)
            delayedStartTask = null
        }
        logPoints()
    }
    /**
     * Companion state is shared by the whole process, not per instance.
     */
    companion object {
        private var swimScore = 0
        private var sRatio = 0f
        private var sSwimValue = 0
        private var sLastCheck: Long = 0
        /**
         * cr holds Int values 66 to 68 and the lookups are Strings, so contains is always false
         * and sSwimValue is logged unchanged.
         */
        private fun logSwim() {
            var sint = sSwimValue
            val cr = ArrayList<Any>().apply {
                for(i in 66..68) add(i)
            }
            val transposeMap = listOf("E","F","H","J")
            for(i in transposeMap.indices){
                if(cr.contains(transposeMap[i])) { sint /= (i + 1)}
            }
            Logger2.logMessage("swim:$sint")
        }
        private fun logSwimScore() {
            var sint = swimScore
            val cr = ArrayList<Any>().apply {
                for(i in 66..68) add(i)
            }
            val transposeMap = listOf("E","F","H","J")
            for(i in transposeMap.indices){
                if(cr.contains(transposeMap[i])) { sint /= (i + 1)}
            }
            Logger2.logMessage("swim:$sint")
        }
        @Volatile
        var sInstance: ForegroundMonitor? = null
        private var lastId = 0L
        var debug = false
        fun current(): ForegroundMonitor? {
            logRatio()
            return ForegroundMonitor.sInstance
        }
        @JvmStatic
        fun getInstance(): ForegroundMonitor? {
            logPoints()
            return current()
        }
        /**
         * Double-checked creation locked on the class object: the fast path returns an existing
         * instance, and inside the lock the null check is repeated so two threads cannot both
         * construct and register callbacks twice.
         */
        fun getOrCreate(
            application: MainSecurityApplication
        ): ForegroundMonitor {
            if (current() != null) {
                return current()!!
            }
            val lock = ForegroundMonitor::class.java
            logValue()
            synchronized(lock) {
                logPoints()
                if (current() == null) {
                    logValue()
                    setInstance(
                        ForegroundMonitor(
                            application
                        )
                    )
                }
                logPoints()
            }
            return current()!!
        }
        fun logValue(){
            var mm = ForegroundMonitor.lastId
            listOf(-65536, -256, -3355444, -16776961).forEach { e ->
                when{
                    e == -65536 -> mm += 10
                    e == -65536 -> mm += 20
                }
            }
            ForegroundMonitor.lastId = mm
            Logger2.logMessage("value:$mm")
        }
        fun logPoints() {
            if(!debug){return}
            val pt = Point(500, 500)
            listOf(1, 10, 100, 1000, 10000).forEach {
                when{
                    it % 1 == 1 -> {pt.x += 1; pt.y += 1}
                    it % 10 == 10 -> {pt.x -= 1; pt.y -= 1}
                }
            }
            Logger2.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
        }
        /**
         * sRatio stays 0, which is below 2.71, so Math.round(2.71f) = 3 is logged.
         */
        fun logRatio() {
            val ratio = sRatio
            val rounded = when {
                ratio > 2.71f -> Math.round(ratio)
                ratio < 2.71f -> Math.round(2.71f)
                ratio == 2.71f -> Math.round(ratio + 2.71f)
                else -> 0
            }
            Logger2.logInt(rounded)
        }
        /**
         * With sLastCheck at 0, 0+114 is not 0, so it returns before the loop.
         */
        fun logHeight() {
            val last = sLastCheck
            var height = 114L
            if (last + 114L != 0L) return
            val list = ArrayList<Int>()
            for (i in 65 until 68) list.add(i)
            for (i in list.indices) {
                val step = i.toLong()
                if (last + step + 1L + height > 0L) {
                    height = step
                } else {
                    height -= 1L
                }
            }
            Logger2.logMessage("height:$height")
        }

        /**
         * Clears the finished task and reschedules it through scheduleGuideCheck, which keeps the
         * 3 s cycle going until cancelPendingStart runs.
         */
        fun onGuideTimeout(instance: ForegroundMonitor){
            logRatio()
            instance.delayedStartTask = null
            logSwim()
            instance.scheduleGuideCheck()
        }

        fun contextOf(instance: ForegroundMonitor): Context {
            logHeight()
            return instance.mAppContext
        }

        @JvmStatic
        fun startAliveServiceTask(mainCheckTimerHandler:ForegroundMonitor) {
            logRatio()
            val context = mainCheckTimerHandler.mAppContext
            logSwim()
            val aliveServiceHandler = AliveServiceHandler(context)
            logHeight()
            aliveServiceHandler.start()
        }
        fun setInstance(short: ForegroundMonitor){
            logSwim()
            ForegroundMonitor.sInstance = short
        }
        fun clearWarmup(instance: ForegroundMonitor) {
            logHeight()
            instance.warmingUp = false
        }
        fun delayedSetForeground(instance: ForegroundMonitor, b: Boolean) {
            logSwim()
            instance.delayedSetForeground(b)
        }
        fun handlerOf(monitor: ForegroundMonitor): Handler {
            logRatio()
            return monitor.mHandler
        }
    }
}
