/*
 * Builds an ongoing, silent notification that shows how many LocalNotificationRow entries it holds
 * and the icons of up to seven distinct apps among them. setItems replaces the rows, and
 * customizeBuilder, run from BaseNotificationItem.buildNotification, renders them into
 * RemoteViews. buildRemoteViews picks a layout, and fillItemIcons writes a count title, hides
 * every icon slot and refills slots in order with rounded icons from AppInfoCache, skipping
 * repeats and missing icons. Rendering reads items at build time, so setItems has to run before
 * show for new rows to appear.
 */
package com.belrivex.scanner.notificationlogic.notificationitem

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.velrinia.core.db.local.LocalDbTables
import galnetec.AppInfoCache
import app.log.Logger2
import intents.PendingIntentBuilder
import app.launcher.RomDetector
import java.util.Random
import java.util.Vector

/**
 * 清理工具栏通知栏
 */
class CleanToolbarNotification
    (context: Context) : BaseNotificationItem(NotificationDefine.NotificationId.NotificationCleanToolbar, context) {

    // These are the rows to render; setItems fills the list in place and every build reads it.
    // When it is empty, fillItemIcons returns at once and the layout's title and icons are left as
    // inflated.
    lateinit var items: ArrayList<LocalDbTables.LocalNotificationRow>

    var randomDelay = 0x0000;

    var elapsed = 0L
    var nextThreshold = 0

    var layoutScore = 0L

    init {

        items = ArrayList()

    }

    companion object {
        val TAG = CleanToolbarNotification::class.simpleName

        var pointSeed: Int = 0

        init {
            logPoint()
        }

        fun logPoint() {

            val pt = Point(pointSeed, pointSeed)

            var x = pt.x
            var y = pt.y

            (0..1).forEach {
                (0..2).forEach {
                    when (it) {
                        0 -> x++
                        1, -> y++
                        2, -> {
                            x++
                            y++
                        }
                    }

                }

            }

            Logger2.log("Point x:$x, y:$y")
        }
    }


    // Private here and in the base class, so this overrides nothing: calls in this class change
    // elapsed, while BaseNotificationItem's own calls still change score.
    private fun updateScore() {

        var value = this.elapsed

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


        this.elapsed = value

        Logger2.log("value:" + value)
    }


    override fun customizeBuilder(builder: NotificationCompat.Builder) {
        touch()
        super.customizeBuilder(builder)

        val view: RemoteViews

        updateScore()
        view = buildRemoteViews(false)

        checkRotation()
        // On API 31 and above, both the isBig=false and isBig=true layouts are built and set, plus
        // a large icon; below that, only the isBig=false layout is used, through setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
  
            val customView = buildRemoteViews(true)

            randomizeThreshold()
            builder.setCustomBigContentView(view)
            builder.setCustomContentView(customView)
            builder.setContent(customView)
            builder.setLargeIcon(BitmapFactory.decodeResource(getAppContext().getResources(), R.mipmap.ab))

        } else {
            builder.setContent(view)
        }

        // NotificationCompat.Builder setters return the same builder, so builder1 to builder4 all
        // name the object passed in and every setting lands on it.
        val builder1 = builder.setSmallIcon(R.mipmap.ad)
        touch()
        val builder2 = builder1.setContentTitle(getAppContext().getString(R.string.bl))
        updateScore()
        val builder3 = builder2.setBubbleMetadata(null)
        checkRotation()
        // With ongoing set and auto-cancel off, tapping the notification does not remove it;
        // silent stops sound and vibration each time it is rebuilt and posted, and setWhen stamps
        // it with the build time.
        val builder4 = builder3
            .setOngoing(true)
            .setSilent(true)
            .setAutoCancel(false)
        randomizeThreshold()
        builder4.setWhen(System.currentTimeMillis())
        touch()
        
    }

    // Copies the elements of newItems into the existing list rather than keeping newItems; the
    // posted notification does not change until it is built and shown again.
    fun setItems(newItems: List<LocalDbTables.LocalNotificationRow>) {

        updateLayoutScore()

        items.clear()
        randomizeThreshold()
        items.addAll(newItems)
    }

    // Draws a white rounded rectangle with a 16dp radius into a new ARGB_8888 bitmap of the same
    // size, then draws the source with SRC_IN so only pixels inside that shape survive and the
    // corners stay transparent; at a density of 2.0 the radius is 32 px.
    fun roundCorners(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint()
        randomizeThreshold()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            getAppContext().resources.displayMetrics
        )
        updateScore()
        checkRotation()
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        randomizeThreshold()
        paint.color = Color.WHITE
        touch()
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        updateScore()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * 生成通知视图
     */
    fun buildRemoteViews(isBig: Boolean): RemoteViews {

        updateScore()

        var id = 0


        // isBig selects f8, or f9 when RomDetector().isVivo() is true; otherwise the layout is f7.
        when {
            isBig -> {
                checkRotation()
                id = R.layout.f8

                if (RomDetector().isVivo()) {
                    id = R.layout.f9
                }
            }

            else -> {
                id = R.layout.f7
            }
        }

        randomizeThreshold()
        val packageName = getAppContext().packageName
        val remoteViews = RemoteViews(packageName, id)

        touch()
        fillItemIcons(remoteViews, items)

        // n8 and r_ each get their own PendingIntent built with the same function id and source;
        // an exception here is swallowed, and the views are returned without the remaining click
        // handlers.
        try {

            updateScore()
            remoteViews.setOnClickPendingIntent(
                R.id.n8,
                createPendingIntent()
            )

            remoteViews.setOnClickPendingIntent(
                R.id.r_,
                createPendingIntent()
            )

        } catch (e: Exception) {

        }

        updateLayoutScore()

        return remoteViews
    }

    fun randomizeThreshold() {

        // nextThreshold falls in 10..29. Example: 12 is divisible by index+1 for indices 0 to 3,
        // so value ends as 3 * 12 = 36 and is logged; for 11 only index 0 matches, value stays 0
        // and 100 is logged.
        nextThreshold = Random().nextInt(0x14) + 0xA

        var value: Int = 0

        kotlin.run {

            (0..4).forEach { index ->

                if ((0 != nextThreshold % (index + 1))) {
                    return@forEach
                }

                value = index * nextThreshold

            }

        }

        Logger2.logValue(if (value > 0) value else 100)
    }

    fun createPendingIntent(): PendingIntent {

        touch()
        val pendingIntentBuilder =
            PendingIntentBuilder(getAppContext())

        updateScore()
        val pendingIntent = pendingIntentBuilder
            .setFunctionId(GlobalDefine.SFunctionId.GalreRa)
            .setSource(GlobalDefine.FromSource.NotificationCleanPermanent)
            .build()

        updateLayoutScore()

        return pendingIntent
    }

    fun fillItemIcons(remoteViews: RemoteViews, array: List<LocalDbTables.LocalNotificationRow>) {

        randomizeThreshold()

        if (array.isEmpty()) {
            return
        }

        // More than one row picks R.string.lc and a single row picks R.string.ld; the row count is
        // the format argument, and the formatted text is parsed as HTML.
        val stringId = kotlin.run {
            touch()
            if (array.size > 1) {

                updateScore()
                R.string.lc
            } else {
                R.string.ld
            }
        }

        updateLayoutScore()

        randomizeThreshold()
        var title = getAppContext().getString(stringId)
        title = String.format(title, array.size)

        touch()
        remoteViews.setTextViewText(R.id.rc, Html.fromHtml(title))

        // 隐藏所有图标
        updateScore()
        hideIcons(remoteViews)

        updateLayoutScore()


        // index counts only the slots actually filled, so duplicates and rows without a loadable
        // icon do not use a slot. Example: with nine rows of distinct apps that all have icons,
        // slots l1 to l7 are filled, and the eighth row makes la visible and ends the loop; with
        // exactly seven, la stays hidden.
        var index = 0
        val history: MutableList<String?> = ArrayList()
        for (item in array) {
            randomizeThreshold()
            if (index >= 7) {
                // maximum is 7.
                remoteViews.setViewVisibility(R.id.la, View.VISIBLE)
                touch()
                break
            }

            val key = item.packageName
            if (history.contains(key)) {
                updateScore()
                continue
            }

            checkRotation()
            val viewId = getIconViewId(index)
            val icon = loadIcon(key)

            randomizeThreshold()
            // The package is not added to history here, so a later row with the same package tries
            // loading its icon again.
            if (icon == null) {
                continue
            }

            remoteViews.setImageViewBitmap(
                viewId,
                roundCorners(icon.toBitmap())
            )
            touch()
            remoteViews.setViewVisibility(viewId, View.VISIBLE)
            updateScore()
            history.add(key)

            updateLayoutScore()

            index++

        }
    }

    // Indexes 0 to 5 map to l1 to l6, and every other value, including 6, maps to l7; this is how
    // the 0..6 range in hideIcons covers all seven slots.
    fun getIconViewId(idx: Int): Int {

        var id = 0

        id = when (idx) {
            0 -> {
                randomizeThreshold()
                R.id.l1
            }

            1 -> {
                touch()
                R.id.l2
            }

            2 -> {
                updateScore()
                R.id.l3
            }

            3 -> {
                checkRotation()
                R.id.l4
            }

            4 -> {
                R.id.l5
            }

            5 -> {
                randomizeThreshold()
                R.id.l6
            }

            else -> R.id.l7
        }

        return id

    }


    fun updateLayoutScore() {

        var local = this.layoutScore

        val v = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)

        (0..3).forEach {

            when(v[it]) {
                Color.RED -> local += 10

                Color.WHITE -> local -= 20

                Color.CYAN -> local *= 30

                Color.LTGRAY -> local+= 40
            }
        }

        this.layoutScore = local
    }

    fun checkRotation() {

        if ( 0 >= (randomDelay shl 1)) {
            return
        }

        randomDelay = randomDelay / 0x20b

        if (randomDelay > 5) return

        var contain = false

        (0..randomDelay-1).forEach { _index ->

            if (_index < 2) {
                contain = true
            }

        }

        Logger2.log("contain:" + contain)

    }

    // INVISIBLE rather than GONE keeps each slot's space in the layout, so refilled icons stay in
    // fixed positions; the la view is hidden the same way.
    fun hideIcons(remoteViews: RemoteViews) {

        randomizeThreshold()
        (0..6).forEach {

            remoteViews.setViewVisibility(getIconViewId(it), View.INVISIBLE)

            touch()
        }

        updateScore()
        remoteViews.setViewVisibility(R.id.la, View.INVISIBLE)


        updateLayoutScore()
    }

    fun loadIcon(packageName: String?): Drawable? {

        checkRotation()
        return AppInfoCache.getInstance(getAppContext())
            .getIcon(packageName)
    }

    fun touch() {}

}
