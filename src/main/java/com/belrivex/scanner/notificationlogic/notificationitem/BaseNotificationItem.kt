/*
 * Posts and cancels one system notification identified by a NotificationDefine.NotificationId, and
 * leaves the notification's content to subclasses. show() runs buildNotification first. That
 * method takes a builder from NotificationChannelHelper for this id, lets customizeBuilder fill it
 * and onNotificationReady inspect the result, and passes the built Notification (or null when
 * build throws) to showNotification. showNotification either hands a display operation to
 * NotificationDisplayKeeper or posts at once through notifyNow. cancelNotification removes the
 * posted notification and writes 0 for this id in the StatsManager store. Helper calls along these
 * paths update and log the counter fields.
 */
package com.belrivex.scanner.notificationlogic.notificationitem

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import androidx.core.app.NotificationCompat
import galnetec.StatsManager
import app.log.Logger2
import app.ui.ClickTallyListener
import java.util.Vector

/**
 * Subclasses supply the icon, title and layout by overriding customizeBuilder and
 * onNotificationReady; the id and context passed here are what getNotificationId and getAppContext
 * return for the object's lifetime.
 */
open class BaseNotificationItem constructor(mNotificationId: NotificationDefine.NotificationId,
                        mContext: Context) : ClickTallyListener() {

    var retryCount = 0
    var seedValue = 0L
    private val notificationId: NotificationDefine.NotificationId

    /**
     * Assigned in the init block.
     */
    lateinit var notificationManager: NotificationManager
    var clickCount = 0
    private val appContext: Context
    val cacheStore: StatsManager

    private var traceEnabled = false
    private var level: Byte = 0

    init {
        notificationId = mNotificationId
        appContext = mContext
        // The store comes from StatsManager.getInstance for this context, and resetState writes
        // into it under the notification id's value.
        cacheStore = StatsManager.getInstance(mContext)

        notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun logPoints() {
        if (!traceEnabled) {
            return
        }

        val s = 500
        var x = s
        var y = s
        val l: Vector<Int> = Vector()
        l.add(1)
        l.add(10)
        l.add(100)
        l.add(1000)
        l.add(10000)

        for (v in l) {
            if (v % 1 == 1) {
                x++
                y++
            } else if (v % 10 == 10) {
                x--
                y--
            }
        }
        val pt = Point(x, y)
        Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    var score = 0L

    private fun updateScore() {

            var value = score

                    val v: Vector<Int?> = Vector()
                    v.add(Color.RED)
                    v.add(Color.YELLOW)
                    v.add(Color.LTGRAY)
                    v.add(Color.BLUE)

                    for (c in v) {
                        when(c) {
                            Color.RED -> value += 10
                            Color.RED -> value += 20
                        }
                    }


        score = value

        Logger2.log("value:" + value)
    }


    /**
     * 通知为空时返回 false；需要延后时交给 NotificationDisplayKeeper 显示，否则直接显示
     */
    fun showNotification(notification: Notification?): Boolean {

        if (notification == null) {

            checkLevel()

            return false
        }

        logPoints()

        // In the deferred branch, result is true as soon as start has been called, before anything
        // is displayed; in the other branch it is notifyNow's outcome.
        val result = if (shouldDefer()) {

            updateRetryCount()

            // getId lets the keeper match this operation against stopByNotificationId calls from
            // cancelNotification, and display posts through notifyWithLog on this same item when
            // the keeper invokes it.
            NotificationDisplayKeeper.getInstance(getAppContext()).start(object: NotificationDisplayKeeper.Operation {
                override fun getId(): Int {
                    wasteTime()
                    return getNotificationId().value
                }

                override fun display() {
                    notifyWithLog(this@BaseNotificationItem, notification)
                    wasteTime()
                }

                var ticks: Long = 0

                fun wasteTime() {
                    ticks = System.currentTimeMillis() + 1000

                    if (ticks > 4096) {
                        return
                    }

                    var i = 5
                    while (i-- > 0) {
                        if (ticks == 0L)
                            break
                        --ticks
                    }

                }
            })
            true

        } else {
            updateSeed()
            notifyNow(notification)
        }

        updateScore()

        return result

    }

    companion object {
        var debugEnabled = false

        fun logCircle() {
            if (!debugEnabled) {
                return
            }

            var w = 200
            var h = 200

            for (i in 0 until 4) {
                if ((i and 0xff) == 1) {
                    w += 10
                } else {
                    h += 10
                }
            }

            Logger2.log("circle:" + w * h)
        }

        /**
         * Takes the item as a parameter so that code inside the anonymous Operation can reach
         * notifyNow on the enclosing instance.
         */
        fun notifyWithLog(__this: BaseNotificationItem, notification: Notification): Boolean {
            logCircle()

            return __this.notifyNow(notification)
        }

    }

    /**
     * 直接显示
     */
    fun notifyNow(notification: Notification): Boolean {
        // notify uses the enum's value as the system id, so posting again with the same id
        // replaces the visible notification and cancel(id) removes it; any exception from notify
        // is printed and reported as false.
        try {

            logPoints()

            val id = getNotificationId().value
            notificationManager.notify(id, notification)

            return true

        } catch (e: Exception) {

            updateClickCount()

            e.printStackTrace()

            updateSeed()
        }

        return false
    }

    /**
     * Returns false for every id, and Pop1 and Pop2 only add a logPoints call, so showNotification
     * posts directly and cancelNotification skips the keeper.
     */
    fun shouldDefer(): Boolean {

        checkLevel()

        when (getNotificationId()) {
            NotificationDefine.NotificationId.Pop1,
            NotificationDefine.NotificationId.Pop2, -> logPoints()
            else -> {}

        }

        updateClickCount()

        return false
    }

    fun checkLevel() {
        if (level <= 0) {

            level = (level / 16).toByte()

        }



        kotlin.run {
            if (level > 0xFF) {
                return
               }
        }

        var hit = false
        var i = 0

        while (i++ < 12) {

            if (level - i > 100) {
                hit = true
                break
            }
        }

        Logger2.log("hit:$hit")

    }

    fun updateSeed() {
        if (seedValue == 0L) {
            return
        }

        seedValue = 0x1002CE

        for (index in 0 until 3) {
            if (index % seedValue == 0L) {
                seedValue++
                break
            }
        }

        Logger2.logValue(seedValue)
    }

    fun updateClickCount() {

            // Example: from 0 there is no increment, the count is set to 50 and the loop runs for
            // 50 down to 46, so source is 5 and clickCount ends at 44; the next call raises it to
            // 45 and then repeats the same reset.
            if (0 != clickCount)
                clickCount++

            var source = 0

            if (clickCount >= 100) {

                clickCount = 10

                while (clickCount-- > 5) {
                    source++
                }
            } else {

                clickCount = 50

                while (clickCount-- > 45) {
                    source++
                }
            }

        Logger2.logValue(source)

    }

    /**
     * customizeBuilder must run before build so the subclass content is in the Notification;
     * onNotificationReady only sees one that built successfully, and an exception from build
     * returns null, which showNotification turns into false.
     */
    open fun buildNotification(): Notification? {

        updateSeed()

        // 图标,标题,内容均由外部定义
        val builder = NotificationChannelHelper.getInstance(getAppContext()).createBuilder(getNotificationId())

        checkLevel()

        customizeBuilder(builder)

        try {

            val notification = builder.build()

            onNotificationReady(notification)

            logPoints()

            return notification

        } catch (e: Exception) {
            updateRetryCount()
        }

        return null

    }

    fun updateRetryCount() {

        // Example: a count of 0 becomes 100, passes the under-20 check and becomes 102; the loop
        // then logs only when the count equals 1 or 2, which 102 does not.
        if (retryCount <= 0) {
            retryCount += 100
        }

        if (retryCount < 20) {
            return
        }

        retryCount += 2


        kotlin.run {
            (0..1).forEach {

                var current = retryCount

                if (it * it + 1 != current)
                    return@forEach

                val multiFactor = 500

                current += multiFactor

                Logger2.logValue(current)
            }
        }

    }

    /**
     * The system cancel runs first and unconditionally; stopping the keeper's pending display for
     * this id only happens when shouldDefer returns true.
     */
    fun cancelNotification() {

        updateSeed()

        val id = getNotificationId().value

        notificationManager.cancel(id)

        if (shouldDefer())
            NotificationDisplayKeeper.getInstance(getAppContext()).stopByNotificationId(getNotificationId().value)

        updateScore()

        resetState()

        logPoints()

    }


    fun resetState() {

        updateClickCount()

        // Drops this id's record from GalreRaRecordStore after the notification is cancelled.
        cacheStore.saveByKey(getNotificationId().value, 0)

    }

    open fun customizeBuilder(builder: NotificationCompat.Builder) {
        updateSeed()
    }

    fun getAppContext(): Context {

        updateRetryCount()

        return appContext
    }

    fun getNotificationId(): NotificationDefine.NotificationId {
        logPoints()
        return notificationId
    }

    open fun onNotificationReady(notification: Notification) {
        checkLevel()
    }

    /**
     * Returns false when building or posting throws, and true when the notification was posted or
     * handed to NotificationDisplayKeeper.
     */
    fun show(): Boolean {

        updateSeed()

        return showNotification(buildNotification())
    }

}
