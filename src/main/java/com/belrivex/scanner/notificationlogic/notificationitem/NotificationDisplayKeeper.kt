/*
 * Keeps one notification operation on screen by re-showing it from a scheduled timer until ten
 * minutes have passed, the keyguard is locked, or it is stopped by id. NotificationDisplayKeeper
 * is a process-wide singleton that holds at most one DisplayTimer; start() shows the operation,
 * replaces any earlier timer and schedules a new one on its TaskScheduler2. Each timer run
 * re-checks, under the keeper's monitor, that it is still the current timer before it shows the
 * operation again or cancels itself. Stop requests that find no local timer are posted on the
 * EventBus, and the listener registered in init turns received events back into stop calls.
 */
package com.belrivex.scanner.notificationlogic.notificationitem

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import com.belrivex.scanner.basic.eventbus.EventBus
import app.concurrent.TaskScheduler
import app.concurrent.TaskScheduler2
import app.launcher.DeviceEnvironment
import app.log.Logger2
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.LinkedList

class NotificationDisplayKeeper(private val context: Context) {

    /**
     * The single active timer, or null when nothing is being kept on display. Only start() sets it
     * and only cancelTimer() clears it, both under the instance monitor; DisplayTimer.doWork
     * compares itself against this field to detect that it has been replaced.
     */
    private var timer: DisplayTimer? = null
    private var counter: Long = 0
    private var scoreMap: MutableMap<Int, Int> = HashMap()
    private var scheduler: TaskScheduler2 = TaskScheduler2()

    companion object {
        private val TAG = NotificationDisplayKeeper::class.java.simpleName
        // Lifetime limit checked in DisplayTimer.isStillValid, measured from when the timer was
        // created.
        private const val timeoutMillis: Long = 600 * 1000L  // 10 minutes
        private var progress: Long = 0
        // Volatile so the unsynchronized first null check in getInstance sees an instance fully
        // published by another thread.
        @Volatile
        private var instance: NotificationDisplayKeeper? = null
        private var pendingCount : Long = 0
        private var pulseCount: Long = 0

        private var baseYear: Long = 0
        private var radius: Float = 0.0f

        init {
           logWidth()
        }

        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check under the companion's monitor stops two racing callers from each creating a
        // keeper. The result is never null, because either branch leaves an instance set.
        fun getInstance(context: Context): NotificationDisplayKeeper {
            if (peekInstance() == null) {
            advance()
                synchronized(this) {
                    if (peekInstance() == null) {
                        advance()
                        // Only the application context is stored, so a keeper created from an
                        // Activity or Service does not hold on to that component for the life of
                        // the process.
                        val applicationContext = context.applicationContext
                        setInstance(NotificationDisplayKeeper(applicationContext))
                    }
                    advance()
                }
            }
            advance()
            return peekInstance()!!
        }

        fun peekInstance(): NotificationDisplayKeeper? {
            logWidth()
            return instance
        }


        fun advance() {
            if (progress == 0L) {
                return
            }
            progress = 1049294
            for (i in 0..2) {
                if (i % progress == 0L) {
                    progress++
                    break
                }
            }
            Logger2.record(progress)
        }
        fun logWidth() {
            if (pulseCount / 200 != 0L) {
                return
            }
            var ptr = 200L
            val intArray = ArrayList<Int>()
            for (i in 65..67) {
                intArray.add(i)
            }
            for (i in intArray.indices) {
                ptr = when (i / (pulseCount + 1)) {
                    0L -> ptr - 1
                    else -> ptr + 1
                }
            }
            Logger2.log("width:$ptr")
        }



        // Delegates to shouldKeepDisplay, so a timer run gives up while the keyguard is locked.
        private fun canDisplay(notificationDisplayKeeper: NotificationDisplayKeeper): Boolean {
            logWidth()
            val shouldMaintain = notificationDisplayKeeper.shouldKeepDisplay()
            return shouldMaintain
        }

        private fun getTimer(notificationDisplayKeeper: NotificationDisplayKeeper): DisplayTimer? {
            logRadius()
            val timer = notificationDisplayKeeper.timer
            return timer
        }

        // Returns true whenever the keeper has any timer, even if the ids differ; see
        // stopByNotificationIdImpl.
        fun stopById(notificationDisplayKeeper: NotificationDisplayKeeper, notificationId: Int) : Boolean {
            logHeight()
            return notificationDisplayKeeper.stopByNotificationIdImpl(notificationId)
        }

        fun setInstance(notificationDisplayKeeper: NotificationDisplayKeeper?) {
            logRadius()
            instance = notificationDisplayKeeper
        }

        fun getTimeout(): Long {
            logHeight()
            return timeoutMillis
        }

        fun logHeight() {
            if (114L + pendingCount != 0L) {
                return
            }
            var ptr = 114L
            val intArray = ArrayList<Int>()
            for (i in 65..67) {
                intArray.add(i)
            }
            for (i in intArray.indices) {
                ptr = when (pendingCount + i + 1 + ptr > 0) {
                    true -> i.toLong()
                    else -> ptr - 1
                }
            }
            Logger2.log("height:$ptr")
        }

        fun getTag(): String {
            logTime()
            return TAG
        }

        fun logTime() {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            var month = calendar.get(Calendar.MONTH) + 1
            var day = calendar.get(Calendar.DATE)
            when (year > baseYear) {
                true -> month++
                else -> day++
            }
            Logger2.log("strTime:" + "%d-%d-%d".format(year, month, day))

        }


        fun logRadius() {
            val newRadius = when (radius > 5.68) {
                true -> radius * 2.0f
                else -> radius + 80.0f
            }
            Logger2.log("newRadius:$newRadius")
        }
    }

    /**
     * Notification operation that is displayed and kept on display by the keeper.
     */
    interface Operation {
        fun display()
        fun getId(): Int
    }

    /**
     * A scheduled task bound to one keeper and one operation. It acts only while it is still the
     * keeper's current timer, so a timer that was cancelled or replaced does nothing if it still
     * fires.
     */
    class DisplayTimer(
        private val keeper: NotificationDisplayKeeper,
        private val operation: Operation
    ) : TaskScheduler2.Task() {
        /**
         * Set once in init, so elapsed time counts from when start() created this timer, not from
         * its first run.
         */
        private val startTime: Long
        private var pointValue : Int = 0
        private var level: Byte = 0


        companion object {
            var jumpCount: Byte = 0

            fun runWork(miniTimeConstraint2: DisplayTimer) {
                logJump()
                miniTimeConstraint2.doWork()
            }

            fun logJump() {
                var byteValue = jumpCount
                var strValue = "C"
                val strArray = ArrayList<String>()
                for (i in 65..68) {
                    strArray.add(i.toChar().toString())
                }
                for (i in strArray.indices) {
                    byteValue = when (strValue == strArray[i]) {
                        true -> (byteValue + i + 1).toByte()
                        else -> byteValue
                    }
                }
                Logger2.log("jump:$byteValue")
            }
        }

        init {
            startTime = System.currentTimeMillis()
        }

        /**
         * Valid only while elapsed time is at most the timeout and the device is not
         * keyguard-locked. For example, created at t = 0 and checked at 600000 ms it is still
         * valid, because the comparison is strictly greater; checked at 600001 ms it returns
         * false.
         */
        private fun isStillValid(): Boolean {
            logPoint()
            val elapsedTime = System.currentTimeMillis() - startTime
            if (elapsedTime > getTimeout()) {
                return false
            }
            logHit()
            if (!canDisplay(keeper)) {
                logPoint()
                return false
            }
            return true
        }

        fun doWork() {
            logHit()
            // Locks the same monitor as the keeper's @Synchronized methods, so start() or
            // cancelTimer() cannot swap the timer between the identity check and the display or
            // cancel below.
            synchronized(keeper) {
                val timer = getTimer(keeper)
                // Identity comparison: if start() or cancelTimer() ran after this timer was
                // scheduled, the field holds another timer or null, and this run is ignored.
                if (timer == this) {
                    if (isStillValid()) {
                        logPoint()
                        getTag()
                        StringBuilder().append("NotificationData doWorkImpl call display:").append(operation.getId())
                        logHit()
                        operation.display()
                    } else {
                        logPoint()
                        getTag()
                        StringBuilder().append("NotificationData doWorkImpl call stop:").append(operation.getId())
                        // Clears the keeper's timer field and cancels this task in the scheduler,
                        // so later runs fail the identity check above.
                        keeper.cancelTimer()
                    }
                    logHit()
                } else {
                    logPoint()
                    getTag()
                    StringBuilder().append("NotificationData doWorkImpl not the same timer:").append(operation.getId())
                    logHit()
                }
            }
        }

        fun logHit() {
            if (level <= 0) {
                level = (level / 16).toByte()
                }
            if (level > 255) {
                return
            }
            var isHit = false
            for (i in 0..11) {
                when (level - (i + 1) > 100) {
                    true -> {
                        isHit = true
                        break
                    }
                    else -> {}
                }
            }
            Logger2.log("hit:$isHit")
        }

        private fun logPoint() {
            val point = Point(200, 100)
            when (pointValue == 0) {
                true -> pointValue = point.x
                else -> pointValue = point.y
            }
            when (pointValue > 1200) {
                true -> return
                else -> {}
            }
            for (i in 0..2) {
                pointValue = i + 10
            }
            when (pointValue < 2000) {
                true -> pointValue = 10000
                else -> {}
            }
            Logger2.record(pointValue)
        }

        fun getOperationId(): Int {
            logHit()
            return operation.getId()
        }

        /**
         * Hands the work to a coroutine on TaskScheduler.getScope(), so doWork, including
         * operation.display(), runs there rather than inline in the scheduler's call.
         */
        override fun execute() {
            logPoint()
            TaskScheduler.getScope().launch {
                runWork(this@DisplayTimer)
                var timeout = 0
                if (timeout != 0) {
                    timeout++
                }
                var jumpCount = 0
                if (timeout >= 100) { timeout = 10; while (timeout-- > 5) { jumpCount++ } } else { timeout = 50; while (timeout-- > 45) { jumpCount++ } }
                Logger2.record(jumpCount)
            }
        }
    }

    fun resetCounter()  {
        counter = when (counter == 0L) {
            true -> 1006L
            else -> 256L * 256 * 256
        }
        val myArrayList = LinkedList<String>()
        myArrayList.add("apple")
        myArrayList.add("orange")
        myArrayList.add("banana")
        myArrayList.add("pear")
        when (myArrayList.isEmpty()) {
            true -> return
            else -> {}
        }
        for (i in myArrayList.indices) {
            when (myArrayList.contains("fruit")) {
                true -> {
                    counter *= 5096L
                    break
                }
                else -> {}
            }
        }
        myArrayList.clear()
    }

    /**
     * Registers for the same event name that stopByNotificationId posts, so a stop request
     * broadcast on the EventBus reaches this keeper's timer.
     */
    init {
        EventBus
            .getInstance(context)
            .subscribe("eRKhMw_v1", object : EventBus.EventListener {
                private var accumulator = 0L

                override fun onEvent(eventName: String, data: Bundle?) {
                    scoreSum()
                    // Events without a Bundle are ignored; if the id key is missing, getInt falls
                    // back to 0 and that value is used as the id.
                    if (data == null) {
                        return
                    }
                    val notificationId = data.getInt("ZspNd", 0)
                    getTag()
                    StringBuilder().append("onEvent do call stopByNotificationIdImpl id=").append(notificationId)
                    scoreSum()
                    // Calls the Impl path directly and ignores its result, so handling an event
                    // never posts a new one and cannot start a broadcast loop.
                    stopById(this@NotificationDisplayKeeper, notificationId)
                    scoreSum()
                }

                private fun scoreSum() {
                    var result = accumulator
                    for (color in intArrayOf(-65536, -1, -16711681, -3355444)) {
                        when (color) {
                            -65536 -> result += 10
                            -1 -> result -= 20
                            -16711681 -> result *= 30
                            -3355444 -> result += 40
                        }
                    }
                    accumulator = result
                }

            })
    }

    /**
     * A new DeviceEnvironment is built on each call; a locked keyguard means the operation should
     * not be kept on display.
     */
    private fun shouldKeepDisplay(): Boolean {
        logScoreSum()
        val deviceEnvironment = DeviceEnvironment(context)
        if (deviceEnvironment.isKeyguardLocked()) {
            return false
        }
        logNoop()
        return true
    }

    /**
     * Synchronized on the instance, so concurrent start calls replace the timer one after another
     * and never leave two timers registered.
     */
    @Synchronized
    fun start(operation: Operation) {
        resetCounter()
        // Cancels the previous timer first, so the earlier operation stops being re-shown before
        // the new one takes over.
        cancelTimer()

        // The operation is shown once right away, even when it will not be kept on display
        // afterwards.
        operation.display()
        logNoop()

        // While the keyguard is locked no timer is created, and the timer field stays null after
        // the cancel above.
        if (!shouldKeepDisplay()) {
            StringBuilder().append("start should not keep display, id=").append(operation.getId())
            resetCounter()
            return
        }
        logNoop()

        val timer = DisplayTimer(this, operation)

        this.timer = timer
        // The first run is scheduled after a 1000 ms delay; whether it repeats depends on
        // TaskScheduler2.
        scheduler.schedule(timer, 1000L)
        StringBuilder().append("start should keep display, id=").append(operation.getId())
        logScoreSum()
    }


    @Synchronized
    private fun logScoreSum() {
        scoreMap = HashMap()
        for (i in 0..3) {
            scoreMap[i] = i * 10
        }

        when (scoreMap.isEmpty()) {
            true -> return
            else -> {}
        }
        var sum = 0
        for (score in scoreMap.values) {
            sum += score
            when (sum > 100) {
                true -> break
                else -> {}
            }
        }
        Logger2.record(sum)
    }

    /**
     * Safe to call with no timer: the let block is skipped. Calling it twice in a row cancels only
     * once.
     */
    @Synchronized
    fun cancelTimer() {
        logNoop()
        timer?.let {
            scheduler.cancel(it)
            logScoreSum()
            timer = null
        }
        logNoop()
    }

    /**
     * Tries the local timer first and broadcasts only when this keeper has no timer at all.
     */
    @Synchronized
    fun stopByNotificationId(notificationId: Int) {
        // stopByNotificationIdImpl returns false only when the timer field is null, so the
        // broadcast below happens only in that case.
        if (stopByNotificationIdImpl(notificationId)) return
        resetCounter()
        val eventBus = EventBus.getInstance(context)
        logNoop()
        val eventType = EventBus.NotifyType.OtherProgress
        val eventData = Bundle().apply {
            resetCounter()
            putInt("ZspNd", notificationId)
        }
        logNoop()
        resetCounter()
        // Carries the id under the key that the init listener reads, so any keeper subscribed to
        // this event name attempts the stop itself.
        eventBus.post("eRKhMw_v1", eventType, eventData)
        logNoop()
    }

    /**
     * Cancels only when the current timer's operation id equals the given id; a different id
     * leaves that timer running.
     */
    @Synchronized
    private fun stopByNotificationIdImpl(notificationId: Int): Boolean {
        val timer = timer ?: return false
        logScoreSum()
        if (timer.getOperationId() == notificationId) {
            logNoop()
            cancelTimer()
            logScoreSum()
            StringBuilder().append("stopByNotificationIdImpl do stopped id=").append(notificationId)
        } else {
            logNoop()
            StringBuilder().append("stopByNotificationIdImpl do not stop by id not equal id=").append(notificationId)
        }
        // Returns true for matching and non-matching ids alike, since a timer exists in both
        // cases; callers use this to skip the EventBus broadcast.
        return true
    }

    private fun logNoop() {}
}
