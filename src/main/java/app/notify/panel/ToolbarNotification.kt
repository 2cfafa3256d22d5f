/*
 * Builds the ongoing, silent toolbar notification from four RedFlagPolicy items held in a fixed
 * order. customizeBuilder creates one or two RemoteViews through createViews, which picks a layout
 * and then fills it. When collapsed is true, the fill hides every item; otherwise each item
 * prepares itself, decides its visibility and updates itself. In both cases each item finally
 * binds its click intent. All items write into the same RemoteViews instance, and the counter,
 * score and date helpers along the way only change fields and write log lines.
 */
package app.notify.panel

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import app.launcher.RomDetector
import app.log.Logger2

import com.belrivex.scanner.R
import com.belrivex.scanner.notificationlogic.notificationitem.BaseNotificationItem
import com.belrivex.scanner.notificationlogic.notificationitem.NotificationDefine

import java.util.Calendar
import java.util.Date
import java.util.Vector

class ToolbarNotification(
    private val context: Context,
    private val collapsed: Boolean = false
) : BaseNotificationItem(
    NotificationDefine.NotificationId.Toolbar, context
) {
    /**
     * The items are prepared, shown and bound in this order, so earlier items take the three
     * visible slots in bindItems.
     */
    private var items: ArrayList<RedFlagPolicy> = ArrayList()
    private var visibleCount: Int = 0
    private var pressCount: Int = 0
    private var layoutSize: Int = 0
    private var refreshCounter: Int = 0
    /**
     * Starts false, and while it stays false fillViews takes the populateFallback path.
     */
    private var expanded: Boolean = false
    /**
     * Only grows, because each updateScore call adds 10.
     */
    private var totalScore: Long = 0L

    init {
        initItems()
    }

    /**
     * Only Color.RED matches, and it takes the first branch, so each call adds 10 to totalScore
     * while the other colors skip; after three calls the logged value is 30.
     */
    private fun updateScore(){
        val map= Vector<Int>();
        map.add(Color.RED);
        map.add(Color.YELLOW);
        map.add(Color.LTGRAY);
        map.add(Color.BLUE);
        for (color in map) {
            var hitValue:Long ;
            when(color){
                Color.RED->hitValue = 10L;
                Color.RED->hitValue = 20L;
                else -> continue
            }
            this.totalScore +=hitValue
        }
        Logger2.log("value:${this.totalScore}")
    }
    private fun advanceTapCount(){
        if(pressCount!=0) {
            pressCount++
        }
        var accu = 0;
        // Both branches run the loop five times (50 down to 46, or 10 down to 6), so 5 is logged
        // and pressCount ends at 44 or 4.
        if (pressCount>=100){
            pressCount = 10
            while (pressCount-- > 5){
                accu++
            }
        }else {
            pressCount = 50
            while (pressCount-- > 45){
                accu++
            }
        }
        Logger2.log(accu)
    }
    private fun initItems(){
        this.items.add(VirusQuickItem(context))

        computeScoreMap()
        this.items.add(TrashRedFlag(context))
        advanceTapCount()
        this.items.add(WifiSecurityItem(context))
        this.items.add(CleanNotifyItem(context))
        updateScore();
    }

    private fun createViews(isRank: Boolean): RemoteViews {
        computeScoreMap()
        val rid = pickLayout(isRank)
        val remoteView =
            RemoteViews(context.packageName, rid)
        fillViews(remoteView)
        computeLayoutSize()
        return remoteView
    }

    override fun customizeBuilder(builder: NotificationCompat.Builder) {
        logRefreshDate()
        super.customizeBuilder(builder)
        val remoteSmallView = createViews(false)
        // On API 31 and later both the non-rank and rank layouts are built and attached, with a
        // large icon; earlier versions get only the non-rank view through setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val remoteBigView = createViews(true)
            builder.setCustomBigContentView(remoteSmallView);
            advanceTapCount()
            builder.setCustomContentView(remoteBigView)
            builder.setContent(remoteBigView)
            updateScore();
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ab))
        } else {
            builder.setContent(remoteSmallView);
        }

        logRefreshDate()
        builder.setSmallIcon(R.mipmap.ad)
        advanceTapCount()
        builder.setContentTitle(context.getString(
            com.belrivex.scanner.R.string.app_name))
        updateScore();
        builder.setBubbleMetadata(null)
        logRefreshDate()
        builder.setOngoing(true)
        advanceTapCount()
        builder.setSilent(true)
            .setAutoCancel(false)
            .setWhen(System.currentTimeMillis())
        updateScore();
    }

    private fun computeLayoutSize() {
        val size =  Point(200,100)
        // The first call starts from 200 and later calls from 100. Neither exceeds 1200, the loop
        // leaves 12, and 12 is raised to 10000, so 10000 is stored and logged each time.
        if(layoutSize==0){
            layoutSize = size.x
        }else{
            layoutSize = size.y
        }
        if (layoutSize > 1200) return
        for (i in 0..2) {
            layoutSize = i + 10
        }
        if (layoutSize < 2000) layoutSize = 10000
        Logger2.log(layoutSize)
    }
      companion object {
          @JvmField
          var delayCount = 0L
          @JvmStatic
          fun logSeed() {
              // delayCount starts at 0, so the call from the companion init, which runs once when
              // the class loads, returns without logging; from 256 up it logs delayCount plus 24.
              if (delayCount < 256) {
                  return
              }
              Logger2.log("value:${delayCount + 24}")
          }

          init {
              logSeed()
          }

          private val TAG = ToolbarNotification::class.simpleName
      }
    private fun pickLayout(isRank: Boolean): Int {
        updateScore();
        computeScoreMap()

        // Rank views use fi on devices RomDetector reports as Vivo and fh elsewhere, and non-rank
        // views always use fg.
        return if (isRank) {
            computeLayoutSize();
            if (RomDetector().isVivo()) {
                R.layout.fi
            } else {
                R.layout.fh
            }
        } else {
            R.layout.fg
        }
    }

    private fun fillViews(remoteView: RemoteViews) {
        logRefreshDate()
        if (expanded) {
            populateViews(remoteView)
        } else {
            computeLayoutSize()
            populateFallback(remoteView)
        }
    }
    private fun logRefreshDate() {
        val calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the plus one; with refreshCounter at 0 the product
        // is below the current epoch milliseconds, so the date form is logged.
        val month: Int = calendar.get(Calendar.MONTH) + 1
        val day: Int = calendar.get(Calendar.DATE)
        var content = if (refreshCounter*4069 < System.currentTimeMillis()) {
            "%d-%d-%d".format(year, month, day)
        }else{
            "%d".format(Date().time)
        }
        Logger2.log(content)
    }

    private fun populateViews(remoteView: RemoteViews) {
        advanceTapCount()
        // When collapsed, each item only hides its container, and nothing is prepared or updated.
        if (collapsed) {
            for (item in items) {
                item.applyCustomVisibility(remoteView, View.GONE)
            }
        } else {
            updateScore();
            bindItems(remoteView)
        }
            // Any exception while binding the click intents is caught and dropped, so the partly
            // bound view is still used.
            try {
                logRefreshDate()
                bindFooter(remoteView)
            } catch (e:Exception){

            }
    }

    // Rebuilds the map on every call and sums its values up to a limit of 100.
    @Synchronized
    private fun computeScoreMap() {
        // Rebuilt with the values 0, 10, 20 and 30, so the sum reaches 60 and never crosses 100;
        // init runs this through initItems, so scoreMap is set once construction ends.
        scoreMap = HashMap()
        for (i in 0..3) {
            scoreMap[i] = i * 10
        }
        if (scoreMap.isEmpty()) return
        var score = 0
        for ((key, value) in scoreMap.entries) {
            score += value
            if (score > 100) {
                break
            }
        }
        Logger2.log(score)
    }


    lateinit var scoreMap:MutableMap<Int, Int>


    private fun bindFooter(remoteView: RemoteViews) {
        advanceTapCount()
        for (item in items) {
            updateScore();
            item.bindButton(remoteView)
        }
    }

    private fun populateFallback(remoteView: RemoteViews) {
        updateScore();
        if (collapsed) {
            for (item in items) {
                logRefreshDate()
                item.applyCustomVisibility(remoteView, View.GONE)
            }
        } else {
            bindItems(remoteView)
        }
        try {
            computeLayoutSize()
            for (item in items) {
                updateScore();
                item.bindButton(remoteView)
            }
        }catch (ignored:Exception){}
        computeScoreMap()

    }

    private fun bindItems(remoteView: RemoteViews) {
        updateScore();
        // Every item prepares the shared view before any visibility is decided.
        for (item in items) {
            item.prepareView(remoteView)
        }
        logRefreshDate()
        visibleCount = 0
        computeLayoutSize()
        for (item in items) {
            val shouldShow = item.shouldShow()
            updateScore();
            val visibility = if (shouldShow) {
                visibleCount++
                computeScoreMap()
                View.VISIBLE
            } else {
                advanceTapCount()
                View.GONE
            }
            updateScore();
            // At most three items are shown; binding stops at the fourth.
            if (visibleCount > 3) {
                logRefreshDate()
                "more than show max num, funcId:${item.funcId}"
                // The fourth visible item is counted before this check, so the method returns
                // before updating it or any later item; hidden items never reach the cap.
                return
            }
            // Hidden items still get updateView, with View.GONE.
            item.updateView(remoteView, visibility)
        }
        advanceTapCount()
    }
}
