/*
 * Builds a custom "pop" notification from a PopData record: text, an icon and a value that is
 * passed back when the user clicks or dismisses it. bindPopData stores the record and configures
 * the shared PendingIntentBuilder, so it must run before customizeBuilder, which the base class
 * calls while building. customizeBuilder then picks RemoteViews layouts by Android version and
 * device, and attaches click and delete PendingIntents whose extras carry the click location, the
 * extra value and the notification id. PopData property accessors and many builder steps also
 * update small counters and log values; these do not feed into the notification.
 */
package com.belrivex.scanner.notificationlogic.notificationitem

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap

import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine

import app.launcher.DeviceEnvironment
import app.launcher.RomDetector

import intents.PendingIntentBuilder

import app.log.Logger2

import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Vector

/**
 * Notification item whose content, views and intents all come from currentPopData, so they can be
 * rebuilt by calling bindPopData again.
 */
class PopNotification: BaseNotificationItem {
    constructor(notifyId: NotificationDefine.NotificationId, context: Context) :super(notifyId, context) {
    }

    /**
     * Created once with the app context; bindPopData configures it and createClickIntent copies
     * the intent it builds, so click intents reflect the last bound PopData.
     */
    val pendingIntentBuilder = PendingIntentBuilder(getAppContext())

    companion object {
        // Payload for one notification. Every property get or set also calls a helper that
        // rewrites deadline, counter, level, score or points on the same instance, so even reading
        // a field changes that state.
        class PopData {
            var title: String = ""
                get() {
                    tickDeadline()
                    return field
                }
                set(value) {
                    tallyCounter()
                    field = value
                }
            var text: String = ""
                get() {
                    logPoints()
                    return field
                }
                set(value) {
                    tickDeadline()
                    field = value
                }

            var icon: Drawable? = null
                get() {
                    tallyCounter()
                    return field
                }
                set(value) {
                    accumulateScore()
                    field = value
                }

            var iconRes: Int = 0
                get() {
                    logPoints()
                    return field
                }
                set(value) {
                    tickDeadline()
                    field = value
                }

            var extraValue: String =""
                get() {
                    tallyCounter()
                    return field
                }
                set(value) {
                    evaluatePoints()
                    field = value
                }

            var functionId: GlobalDefine.SFunctionId = GlobalDefine.SFunctionId.Null
                get() {
                    tickDeadline()
                    return field
                }
                set(value){
                    adjustLevel()
                    field =value
                }

            /**
             * Counter fields changed only by the helper methods below, never by the notification
             * code.
             */
            var deadline = 0L
            var counter :Int = 0
            var level :Int = 0

            var debugFlag :Boolean =false
            var score :Long = 0L
            var points :Int =0

            /**
             * Returns at once unless debugFlag is set; otherwise it logs a point built from fixed
             * values.
             */
            fun logPoints() {
                if (!debugFlag){
                    return
                }

                val pt = Point(500, 500)
                val vector: Vector<Int> = Vector()
                vector.add(1)
                vector.add(10)
                vector.add(100)
                vector.add(1000)
                vector.add(10000)


                for (vec in vector) {
                    if (vec%1 == 1) {
                        pt.x=pt.x+1
                        pt.y=pt.y+1
                    }else if (vec%10 ==10){
                        pt.x=pt.x-1
                        pt.y=pt.y-1
                    }

                }

                Logger2.logText("pt.x:"+pt.x +", pt.y:"+pt.y)
            }

            /**
             * With the default points of 0, points shl 1 is 0 and the method returns; for example
             * 1046 becomes 2 after the division, and "contain:true" is logged.
             */
            fun evaluatePoints() {
                if (points shl  1 <=0)
                {
                    return
                }

                points /= 523

                if (points  >5)
                    return

                var contain :Boolean = false

                for (i in 0 until points) {
                    if (i < 2) {
                        contain =true
                    }
                }
                Logger2.logText("contain:$contain")
            }

            /**
             * Sets deadline to the current time plus one second and returns once that exceeds
             * 0x1000.
             */
            fun tickDeadline(){

                deadline = System.currentTimeMillis() + 1000L

                if (deadline > 0x1000)
                    return
                    var i = 5
                while (i-- > 0) {
                    if (deadline != 0L)
                        deadline--
                }
            }

            /**
             * Applies +10, -20, *30 and +40 in array order, so score becomes 30*score - 260; from
             * 0 it becomes -260.
             */
            fun accumulateScore(){
                var innerScore=score
                for (color in intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)) {
                    when(color){
                        Color.RED->{
                            innerScore+=10
                        }
                        Color.WHITE->{
                            innerScore-=20
                        }
                        Color.CYAN->{
                            innerScore*=30
                        }
                        Color.LTGRAY->{
                            innerScore+=40
                        }
                    }
                }
                score=innerScore
            }

            /**
             * From the default 0 the level becomes 100 and then 102, since the second check runs
             * after the first raise.
             */
            fun adjustLevel(){
                if (level <=0) {
                    level+=100
                }
                if (level >=20) {
                    level+=2

                    for (index in  0 until 2 ) {
                        if (level == index * index + 1) {
                            val raisedLevel = level + 500
                            Logger2.logValue(raisedLevel)
                        }
                    }
                }
            }

            /**
             * Both branches count down five steps (10 to 5 or 50 to 45), so temp is logged as 5
             * and counter ends at 4 or 44.
             */
            fun tallyCounter(){
                if (counter !=0)
                {
                    counter+=1
                }

                var temp =0

                if (counter >=100){
                    counter = 10
                    while (counter-- > 5){
                        temp++
                    }
                }else{
                    counter = 50
                    while (counter-- >45){
                        temp++
                    }

                }

                Logger2.logValue(temp)
            }

        }
    }



    /**
     * Rebuilt by each refreshBinding call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: MutableMap<Int, Int>

    /**
     * Set by bindPopData; while null the views get empty texts, icon resource 0 and a null extra
     * value.
     */
    var currentPopData: PopData? =null

    val tag = PopNotification::class.simpleName

    /**
     * Overwritten with the current time plus one second by tickCountdown.
     */
    var countdown = 0L

    var pendingUpdate = 0L

    var cacheSize = 0

    /**
     * Flips pendingUpdate from 0 to 1006 on the first call and sets it to 16777216 on each later
     * call; the fixed list is cleared before returning.
     */
    fun checkPendingUpdate(){
        pendingUpdate = if (pendingUpdate ==0L)
        {
            1006L
        } else {
            16777216L
        }
        val name = LinkedList<String>()
        name.add("apple")
        name.add("orange")
        name.add("banana")
        name.add("pear")
        if (name.isEmpty())
            return
        for (i in 0 until name.size) {
            if (name.contains("fruit")) {
                pendingUpdate *= 5096L
                break
            }
        }
        name.clear()
    }

    /**
     * 刷新的 binding
     */
    @Synchronized
    fun refreshBinding(){
        // Synchronized so that concurrent callers do not replace the map while another is
        // iterating it; it always holds 0->0, 1->10, 2->20, 3->30.
        binding = HashMap()

        var offset = 0

        for (i in 0 until 4) {
            binding.put(i, i * 10)
        }
        if (binding.isEmpty()) {
            return
        }

        // Sums the values in map order; 0+10+20+30 = 60 never passes 100, so 60 is logged.
        for ((i, v) in binding) {
            offset += v
            if (offset > 100) {
                break
            }
        }
        Logger2.logValue(offset)
    }

    /**
     * Layout fm with title and text only; customizeBuilder uses it as the collapsed view on non-CN
     * Android 12+ builds and as the Samsung heads-up view.
     */
    fun buildExpandedViews(): RemoteViews {

        tickCountdown()

        refreshBinding()

        val expandedView = RemoteViews(getAppContext().packageName, R.layout.fm).apply {
            // The title is parsed as HTML, so it may carry markup; the text is set as plain text.
            this.setTextViewText(R.id.rc, Html.fromHtml(currentPopData?.title?: ""))
            this.setTextViewText(R.id.r_, currentPopData?.text?:"")
            //内容部分点击事件
            this.setOnClickPendingIntent(R.id.r_, createClickIntent(GlobalDefine.PopClickWhere.Clean))
        }
        tickCountdown()
        return expandedView
    }

    /**
     * Full layout fj: title, text, icon, a content click (Clean) and a close button (Close).
     */
    fun buildMainViews(): RemoteViews {
        tickCountdown()
        val mainView = RemoteViews(getAppContext().packageName, R.layout.fj).apply {
            refreshBinding()
            this.setTextViewText(R.id.rc, Html.fromHtml(currentPopData?.title?:""))
            tickCountdown()
            this.setTextViewText(R.id.r_, currentPopData?.text?: "")
            checkPendingUpdate()
            // A Drawable icon takes precedence and is converted to a bitmap; otherwise iconRes is
            // used, which is 0 when no data is bound.
            if (currentPopData?.icon != null) {
                tickCountdown()
                this.setImageViewBitmap(R.id.me, currentPopData!!.icon!!.toBitmap())
            } else {
                this.setImageViewResource(R.id.me, currentPopData?.iconRes?:0)
            }

            logDate()

            tickCountdown()

            //内容部分点击事件
            this.setOnClickPendingIntent(R.id.r_, createClickIntent(GlobalDefine.PopClickWhere.Clean))

            checkPendingUpdate()
            //关闭按钮事件
            this.setOnClickPendingIntent(R.id.eq, createClickIntent(GlobalDefine.PopClickWhere.Close))

            tickCountdown()

            // On Android 12 and above, views oh, z8 and the close button eq are made invisible,
            // although eq still has the Close intent attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                this.setViewVisibility(R.id.oh, View.INVISIBLE)
                checkPendingUpdate()
                this.setViewVisibility(R.id.z8, View.INVISIBLE)
                this.setViewVisibility(R.id.eq, View.INVISIBLE)

                // Only in a virtual environment, as judged by DeviceEnvironment, is the fz
                // background switched to drawable iz.
                if (DeviceEnvironment(getAppContext()).isVirtualEnvironment()) {
                    this.setInt(
                        R.id.fz,
                        "setBackgroundResource", R.drawable.iz
                    )
                }
            }
        }
        return mainView
    }

    /**
     * Layout fl without icon or close button; used as the collapsed and heads-up view on Android
     * 7.x and below.
     */
    fun buildCompactViews(): RemoteViews{
        checkPendingUpdate()
        val compactView = RemoteViews(
            getAppContext().packageName,
            R.layout.fl
        ).apply {
            this.setTextViewText(R.id.rc, Html.fromHtml(currentPopData?.title?: ""))
            tickCountdown()
            this.setTextViewText(R.id.r_, currentPopData?.text?:"")
            checkPendingUpdate()
            this.setOnClickPendingIntent(R.id.r_, createClickIntent(GlobalDefine.PopClickWhere.Clean))
        }
        return compactView
    }

    /**
     * Opens an activity with the intent of the configured pendingIntentBuilder, adding where the
     * user clicked. Example: notification id value 3 and a click value of 1 give request code 31.
     */
    fun createClickIntent(where: GlobalDefine.PopClickWhere): PendingIntent {
        tickCountdown()
        // Copies the builder's intent so the extras added below stay off the builder's own intent.
        val intent = Intent(pendingIntentBuilder.buildIntent())
        refreshBinding()
        // The three extra keys are the ones createDeleteIntent and bindPopData also use for the
        // extra value and the notification id.
        intent.putExtra("wLumnebEAP", where.value)
        intent.putExtra("rDBuc4ZGWb", currentPopData?.extraValue)
        intent.putExtra("ZspNd", getNotificationId().value)
        tickCountdown()
        checkPendingUpdate()
        // One request code per slot and click location: with a shared code FLAG_UPDATE_CURRENT
        // would give every button the extras of the last one built.
        val reqCode = getNotificationId().value * 10 + where.value
        return PendingIntent.getActivity(
            getAppContext(), reqCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun createDeleteIntent(context: Context): PendingIntent {
        // Sends a broadcast to OnNotificationCancelReceiver when the user dismisses the
        // notification, carrying the notification id and the extra value.
        val intent = Intent(context.applicationContext, OnNotificationCancelReceiver::class.java)

        tickCountdown()

        intent.putExtra("ZspNd", getNotificationId().value)

        intent.putExtra("rDBuc4ZGWb", currentPopData?.extraValue)

        checkPendingUpdate()

        // functionId is non-null, so this test is false only when no PopData is bound, giving 100;
        // otherwise, for example, function value 7 plus notification id 3 gives 10.
        val reqCode =
            if (currentPopData?.functionId != null) {
                currentPopData!!.functionId.value + getNotificationId().value
            } else {
                100
            }

        tickCountdown()

        // Android 12 and above require a mutability flag, so FLAG_IMMUTABLE is added there;
        // earlier versions get FLAG_UPDATE_CURRENT alone, which the SuppressLint covers.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                context, reqCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            checkPendingUpdate()

            PendingIntent.getBroadcast(
                context, reqCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        tickCountdown()

        logDate()
        return pendingIntent
    }

    /**
     * Logs year, month and day when cacheSize*4069 is below the current time, which holds for the
     * default cacheSize 0; otherwise logs the epoch milliseconds.
     */
    fun logDate() {
        val calendar = Calendar.getInstance()
        val index = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so March is logged as 2.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val flag = cacheSize * 4069 < System.currentTimeMillis()

        if (flag) {
            Logger2.logText(String.format("%d-%d-%d", index, month, day))
        } else {
            Logger2.logText(String.format("%d", Date().time))
        }
    }

    /**
     * Same logic as PopData.tickDeadline, applied to this item's countdown field.
     */
    fun tickCountdown(){
        countdown = System.currentTimeMillis() + 1000L

        if (countdown > 0x1000)
            return
        var i = 5
        while (i-- > 0) {
            if (countdown != 0L)
                countdown--
        }
    }

    /**
     * 绑定气泡数据
     */
    fun bindPopData(popData: PopData): PopNotification {
        tickCountdown()

        // Must be set before customizeBuilder runs, since every view and intent reads it.
        this.currentPopData = popData

        checkPendingUpdate()

        // Configures the shared builder with the bubble source, the PopData function id and the
        // new-task flag; createClickIntent later copies the intent it builds.
        pendingIntentBuilder.setSource(GlobalDefine.FromSource.NotificationBubble)
            .also { tickCountdown() }
            .setFunctionId(popData.functionId)
            .setNewTask(true)
            .let {
                refreshBinding()
                it.buildIntent()
                    .apply {
                        tickCountdown()
                        putExtra("rDBuc4ZGWb", popData.extraValue)

                        checkPendingUpdate()

                        putExtra("ZspNd", getNotificationId().value)
                    }


            }

        tickCountdown()
        return this
    }

    /**
     * Called by the base class while building; the base settings are applied first, and the ones
     * below override them.
     */
    override fun customizeBuilder(builder: NotificationCompat.Builder) {

        refreshBinding()
        super.customizeBuilder(builder)

        /**
         * 设置通知的点击事件
         */
        builder.setContentIntent(createClickIntent(GlobalDefine.PopClickWhere.Clean))

        /**
         * 设置小图标，这里必须要设置
         */
        tickCountdown()

        // A small icon is required by the platform; a notification without one is rejected.
        builder.setSmallIcon(R.mipmap.ad)

        logDate()

        /**
         * 设置通知是否可以自动取消
         */
        builder.setAutoCancel(true)

        /**
         * 设置通知被创建的时间
         */
        builder.setWhen(System.currentTimeMillis())

        /**
         * 设置通知是否在顶部一直常驻显示
         * 注：
         * 用于和杀死后台进程区分，当该属性设为true后，只能通过cancel方法（或canceAll方法）才能取消；
         */
        builder.setOngoing(false)

        /**
         * 设置通知的优先级
         */
        builder.setPriority(Notification.PRIORITY_MAX)

        tickCountdown()

        // Built once and reused in whichever branch below applies.
        val mainViews = buildMainViews()

        /**
         * 设置布局
         */
        checkPendingUpdate()

        // Android 12+: non-CN builds get the full layout as the big view and fm as the collapsed
        // view; other builds pass the full layout through setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            tickCountdown()
            if (DeviceEnvironment(getAppContext()).isNonCnBuild()) {
                val expandedViews = buildExpandedViews()

                builder.setCustomBigContentView(mainViews)
                builder.setCustomContentView(expandedViews)

                checkPendingUpdate()

                // Only Samsung ROMs, as detected by RomDetector, get fm as the heads-up view.
                if (RomDetector().isSamsung()) {
                    builder.setCustomHeadsUpContentView(expandedViews)
                }
                tickCountdown()
                builder.setLargeIcon(
                    BitmapFactory.decodeResource(getAppContext().resources, R.mipmap.ab)
                )
            } else {
                checkPendingUpdate()

                builder.setContent(mainViews)
            }



        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {

            //震动 + 提示音 + 灯光
            builder.setDefaults(NotificationCompat.DEFAULT_ALL)

            // Android 7.x and below: sound, vibration and lights are on, fl is the collapsed and
            // heads-up view, and fj is the big view.
            val compactViews = buildCompactViews()
            tickCountdown()
            builder.setCustomContentView(compactViews)
            builder.setCustomBigContentView(mainViews)
            refreshBinding()
            builder.setCustomHeadsUpContentView(compactViews)
        } else {
            // Android 8 to 11 use the full layout as the only custom view.
            tickCountdown()
            builder.setCustomContentView(mainViews)
        }

        /**
         * 设置锁屏界面可见性
         */
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        refreshBinding()
        /**
         * 设置用户删除通知的 PendingIntent
         */
        builder.setDeleteIntent(createDeleteIntent(getAppContext()))

        tickCountdown()
    }

    /**
     * Only updates pendingUpdate; nothing is done with the built notification.
     */
    override fun onNotificationReady(notification: Notification) {
        checkPendingUpdate()
    }


}
