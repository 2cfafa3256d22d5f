/*
 * Decides whether a notification-panel entry's red flag should appear, and sets the flag's
 * visibility in a RemoteViews. Counts, install time, last-use time and dismissal time are read
 * from a StatsManager, and hides and dismissals are written back to it. shouldShow checks the
 * daily cap, then a recent dismissal, then the time since install or last use, and finally the
 * subclass's hitCondition. updateView applies the state through setRedFlagStatus, whose views come
 * from the subclass's applyCustomVisibility. When the flag is shown, dismissIfRecent hides it
 * again and records a dismissal if the function was used in the last 34 seconds, and that
 * dismissal then keeps shouldShow false for 30 minutes.
 */
package app.notify.panel

import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.widget.RemoteViews
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import app.log.Logger2
import intents.PendingIntentBuilder
import java.util.Vector
import galnetec.StatsManager

/** Base class for the red flags shown on the notification panel entries. */
abstract class RedFlagPolicy(context: Context, @JvmField val funcId: Int) {
    @JvmField
    val appContext: Context
    @JvmField
    val usageStore: StatsManager
    /**
     * pointSize, counter, accumulator and deadline are written only by the helper methods further
     * down; shouldShow's decision reads none of them.
     */
    var pointSize: Int = 0
    var counter: Long = 0
    var accumulator: Long = 0
    var deadline: Long = 0
    /**
     * False by default, so logDebugPoint returns at once unless a caller sets it.
     */
    var debugEnabled: Boolean = false

    init {
        this.appContext = context
        this.usageStore =
            StatsManager.getInstance(context)
    }

    /**
     * Last test in shouldShow, reached only when the daily cap, the dismissal window and both
     * two-hour checks have not decided the result.
     */
    abstract fun hitCondition(): Boolean

    /**
     * The visibility is applied first. Only a hide (not VISIBLE) with refreshLastShowTime set
     * calls recordHidden, so the default false used by updateView records nothing.
     */
    open fun setRedFlagStatus(
        remoteView: RemoteViews,
        visibility: Int,
        refreshLastShowTime: Boolean = false
    ) {
        applyCustomVisibility(remoteView, visibility)
        if (visibility != View.VISIBLE && refreshLastShowTime) {
            checkScreenSize()
            this.usageStore.recordHidden(this.funcId)
        }
        accumulateColors()
    }

    /** Decides whether the red flag for this function should be shown. */
    fun shouldShow(): Boolean {
        // Daily cap: two or more shows already counted today means no flag, before any time check
        // runs.
        if (this.usageStore.getTodayShowCount(this.funcId) >= 2) {
            logDebugPoint()
            StringBuilder().append("should be show flag, more than everyday max num, funcId:")
                .append(this.funcId)
            return false
        }
        countDown()
        val lastDismissTime = this.usageStore.getLastDismissTime(this.funcId)
        checkScreenSize()
        // No flag for 30 minutes (1,800,000 ms) after a dismissal; e.g. a dismissal 20 minutes ago
        // gives 1,200,000 ms, inside the window, so false. A stored time of 0 or less skips this
        // check.
        if (lastDismissTime > 0 && System.currentTimeMillis() - lastDismissTime <= 1800000) {
            StringBuilder().append("should be not show flag, more than last dismiss time , funcId:")
                .append(this.funcId)
            logDebugPoint()
            return false
        }
        val now2 = System.currentTimeMillis()
        advanceCounter()
        val installTime = this.usageStore.getInstallTime()
        val lastUseTime = this.usageStore.getLastTime(this.funcId.toLong())
        // Two hours (7,200,000 ms) after install with no recorded use shows the flag; e.g.
        // installed 3 hours ago and never used gives 10,800,000 ms, so true.
        if (installTime > 0 && now2 - installTime >= 7200000 && lastUseTime == 0L) {
            checkScreenSize()
            StringBuilder().append("should be show flag, because of more than install time, funcId:")
                .append(this.funcId).append(", interval:").append(now2 - installTime)
            accumulateColors()
            return true
        }
        // A function unused for at least two hours shows the flag; one used 1 hour ago (3,600,000
        // ms) falls through to hitCondition.
        if (lastUseTime > 0 && now2 - lastUseTime >= 7200000) {
            StringBuilder().append("should be show flag, because of more than lastUseTime, funcId:")
                .append(this.funcId).append(", interval:").append(now2 - lastUseTime)
            return true
        }
        if (this.hitCondition()) {
            countDown()
            StringBuilder().append("should be show flag, hit func condition, funcId:")
                .append(this.funcId)
            checkScreenSize()
            return true
        }
        logDebugPoint()
        StringBuilder().append("should be not show  flag, funcId:").append(this.funcId)
        advanceCounter()
        return false
    }

    fun getFunctionId(): Int {
        checkScreenSize()
        return this.funcId
    }

    fun getUsageStore(): StatsManager {
        accumulateColors()
        return this.usageStore
    }

    /**
     * Called by updateView after the flag is shown. A use less than 34,000 ms ago hides the flag
     * with recordHidden and then records a dismissal, which starts shouldShow's 30-minute
     * suppression.
     */
    fun dismissIfRecent(remoteView: RemoteViews) {
        checkScreenSize()
        val lastUse: Long = getUsageStore().getLastTime(this.funcId.toLong())
        accumulateColors()
        StringBuilder().append("lastUseTime:").append(lastUse).append(", funcId:")
            .append(this.funcId).append(", System.currentTimeMillis(): ")
            .append(System.currentTimeMillis())
        // A stored use of 0 or less, or one 34 s or more ago, leaves the flag as it is; a use 10 s
        // ago goes on to the hide.
        if (lastUse <= 0 || System.currentTimeMillis() - lastUse >= 34000) return
        countDown()
        StringBuilder().append("red point dismiss, funcId:").append(this.funcId)
        this.setRedFlagStatus(remoteView, View.INVISIBLE, true)
        checkScreenSize()
        markDismissed()
    }

    fun markDismissed() {
        countDown()
        this.usageStore.recordDismiss(this.funcId)
    }

    /**
     * The argument picks the target function, while the source tag is always
     * NotificationEntryPermanent.
     */
    fun createPendingIntent(source: GlobalDefine.SFunctionId): PendingIntent {
        checkScreenSize()
        val builder = PendingIntentBuilder(this.appContext)
        logDebugPoint()
        val pendingIntent =
            builder.setFunctionId(source)
                .setSource(GlobalDefine.FromSource.NotificationEntryPermanent).build()
        advanceCounter()
        return pendingIntent
    }

    /**
     * TrashRedFlag attaches its click target here through createPendingIntent.
     */
    abstract fun bindButton(remoteView: RemoteViews)

    /** Hides this entry's flag views before the flags are bound, so an entry over the limit stays hidden. */
    open fun prepareView(remoteView: RemoteViews) {
        applyCustomVisibility(remoteView, View.GONE)
    }

    /** Binds the flag state; a shown flag for a function used moments ago is dismissed at once. */
    open fun updateView(remoteView: RemoteViews, visibility: Int, isRank: Boolean = false) {
        setRedFlagStatus(remoteView, visibility)
        if (visibility == View.VISIBLE) {
            dismissIfRecent(remoteView)
        }
    }
    /**
     * The base version changes no views. setRedFlagStatus calls this before anything else, so a
     * subclass's override is what actually shows or hides the flag.
     */
    open fun applyCustomVisibility(remoteView: RemoteViews, visibility: Int) {
        logDebugPoint()
    }

    /**
     * pointSize ends at 10000 on every call. The first call takes x = 200 and later ones take y =
     * 100; both are at most 1200, so the loop leaves 12, the < 2000 check sets 10000, and that
     * value is logged.
     */
    fun checkScreenSize() {
        var size: Point?
        size = Point(200, 100)
        if (pointSize == 0) {
            this.pointSize = size.x
        } else {
            this.pointSize = size.y
        }
        if (this.pointSize > 1200) return
        var clamp = 0
        while (clamp < 3) {
            pointSize = (10 + clamp)
            clamp++
        }
        if (this.pointSize < 2000) {
            this.pointSize = 10000
        }
        Logger2.logValue(pointSize.toLong())
    }

    /**
     * deadline becomes one second past now; with any current wall-clock time that exceeds 4096, so
     * the method returns right after the assignment.
     */
    fun countDown() {
        deadline = System.currentTimeMillis() + 1000L
        if (deadline > 4096L) return
        for (i in 0..4) {
            if (deadline == 0L) break
            deadline--
        }
    }

    /**
     * While counter is 0 it returns at once. Otherwise it sets 1049294; at i = 0 the remainder is
     * 0, so counter becomes 1049295 and is logged.
     */
    fun advanceCounter() {
        if (counter == 0L) return
        counter = 1049294L
        for (i in 0..2) {
            if (i % counter == 0L) {
                counter++
                break
            }
        }
        Logger2.logValue(counter)
    }

    /**
     * Each call maps accumulator a to (a + 10 - 20) * 30 + 40 = 30a - 260; from 0 it gives -260,
     * then -8060.
     */
    fun accumulateColors() {
        val colors =
            intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (c in colors) {
            if (c == Color.RED) {
                accumulator += 10
            } else if (c == Color.WHITE) {
                accumulator -= 20
            } else if (c == Color.CYAN) {
                accumulator *= 30
            } else if (c == Color.LTGRAY) {
                accumulator += 40
            }
        }
    }

    /**
     * For the five values in v, i % 1 is 0 and i % 10 is below 10, so pt stays at (500, 500) and
     * that is what is logged.
     */
    fun logDebugPoint() {
        if (!debugEnabled) return
        val pt = Point(500, 500)
        val v: MutableCollection<Int> = Vector<Int>()
        v.add(1)
        v.add(10)
        v.add(100)
        v.add(1000)
        v.add(10000)
        for (i in v) {
            if (i % 1 == 1) {
                pt.x++
                pt.y++
                continue
            }
            if (i % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        Logger2.logMessage("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    /**
     * Members run in textual order: loopLimit is still 0 when init calls warmUp, and logTag is
     * assigned after that.
     */
    companion object {
        @JvmField
        var loopLimit: Int = 0

        init {
            warmUp()
        }

        /**
         * Holds the simple name of ToolbarNotification; simpleName is nullable, hence String?.
         */
        @JvmField
        val logTag: String? = ToolbarNotification::class.simpleName

        /**
         * The replace loop runs min(loopLimit, 3) times, zero during class init, and each result
         * is discarded before the single log message.
         */
        @JvmStatic
        fun warmUp() {
            var iters = loopLimit
            if (iters > 3) iters = 3
            val loopIters = iters
            for (i in 0..<loopIters) {
                "name is good".replace('a', 'X')
            }
            Logger2.logMessage("name is good")
        }
    }
}
