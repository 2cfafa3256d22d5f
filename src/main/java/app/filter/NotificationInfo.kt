/*
 * Turns a posted status-bar notification into a small record (package, id, tag, post time,
 * summary, title, body text) and can open the app behind it. Construction does all the parsing:
 * fields are copied from the StatusBarNotification, then title and body are read from the
 * notification extras. Only when either is still empty is the content RemoteViews inflated, its
 * TextView texts joined with semicolons and split back into segments. Launching prefers the
 * notification's own PendingIntent and falls back to the package's launcher activity through the
 * companion's launchPackage and AppLauncher. Getters and parsing steps also call small helpers
 * whose only effects are on their own private fields and DebugLog.
 */
package app.filter

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import app.log.DebugLog
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * A null context makes launchApp do nothing; parsing still reads the extras, and the context is
 * passed on as is when the content view is inflated.
 */
class NotificationInfo(private val sbn: StatusBarNotification, private val context: Context?) {

    private var notificationId = 0
    private var packageName: String? = null
    private var title: CharSequence? = null
    private var bigText: CharSequence? = null
    private var summary: String? = null
    private var postTime: Long = 0
    /**
     * Readable from outside but only assigned during construction from the notification's tag.
     */
    var tag: String? = null
        private set
    /**
     * The notification's tap action, kept so launchApp can fire it before falling back to the
     * launcher activity.
     */
    private var contentIntent: PendingIntent? = null

    private var timestamp = 0L
    private var pointValue = 0
    private var counter = 0L
    private var fruitScore = 0L
    private var divisorValue = 0
    private var byteValue: Byte = 0
    private var randomValue = 0
    private var colorWeight = 0L
    private lateinit var valueMap: MutableMap<Int, Int>
    private var dateFactor = 0
    private var pointEnabled = false
    private var countdown = 0
    private var colorTotal = 0L


    /**
     * All fields are filled here, so every getter below returns values fixed at construction time.
     */
    init {
        initFields()
    }

    /**
     * Each getter first runs one private helper, then returns the stored field unchanged.
     */
    fun getTitle(): CharSequence? {
        checkFruits()
        return title
    }

    fun getBigText(): CharSequence? {
        computeRandomProduct()
        return bigText
    }

    fun getSummary(): String? {
        applyColorOps()
        return summary
    }

    fun getPostTime(): Long {
        countDown()
        return postTime
    }

    fun getNotificationId(): Int {
        logDate()
        return notificationId
    }

    fun getPackageName(): String? {
        adjustCounter()
        return packageName
    }

    /**
     * check whether notification title and text are both set
     *
     * @return true if neither title nor text is empty
     */
    fun hasTitleAndText(): Boolean {
        updateTimestamp()

        // TextUtils.isEmpty treats both null and zero-length text as empty, so a missing extra
        // counts as unset.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(bigText)
    }

    /**
     * launch app package
     */
    fun launchApp() {
        sumColorWeights()
        // Without a context or a non-empty package name there is nothing to launch, and the call
        // returns silently.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                updateTimestamp()
                sumMapValues()

                val intent = contentIntent
                // Sending the PendingIntent replays whatever the posting app set as its tap
                // action.
                if (intent != null) {
                    intent.send()
                } else {
                    applyColorOps()
                    ViewTextHelper.launchPackage(packageName, context)
                }
            } catch (e: PendingIntent.CanceledException) {
                " CanceledException packageName " + packageName
                // A cancelled PendingIntent can no longer be sent, so the package's launcher
                // activity is opened instead.
                updatePointValue()
                ViewTextHelper.launchPackage(packageName, context)
            }

        }
    }

    /**
     * parse the notification info
     *
     * @param notification
     */
    private fun parseNotification(notification: Notification) {
        updatePointValue()
        contentIntent = notification.contentIntent
        // The big-content title wins; the plain title is read only when it is null or empty.
        title = notification.extras.getCharSequence("android.title.big")
        if (TextUtils.isEmpty(title)) {
            checkByteValue()
            title = notification.extras.getCharSequence("android.title")
        }

        adjustCounter()
        // Body text falls back in order: big text, then normal text, then sub text, each tried
        // only if the previous one is empty.
        bigText = notification.extras.getCharSequence("android.bigText")
        if (TextUtils.isEmpty(bigText)) {
            sumMapValues()
            bigText = notification.extras.getCharSequence("android.text")
        }

        if (TextUtils.isEmpty(bigText)) {
            movePoint()
            bigText = notification.extras.getCharSequence("android.subText")
        }

        // Inflating the content view is costlier, so it runs only when the extras left the title
        // or the body empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(bigText)) {
            parseContentView(notification)
        }

        countDown()

        if (!TextUtils.isEmpty(title)) {
            TextUtils.isEmpty(bigText)
        }

        sumColorWeights()
    }

    private fun parseContentView(notification: Notification) {
        sumMapValues()
        // Only notifications that carry a content RemoteViews are parsed here; otherwise title and
        // body stay as the extras left them.
        if (notification.contentView != null) {
            movePoint()
            computeRandomProduct()
            ViewTextHelper.roundThreshold()
            val notificationView = ViewTextHelper.inflateContentView(
                    context, notification)

            ViewTextHelper.roundThreshold()
            // Every TextView text is followed by ";", so "Alice" and "Hi" come back as
            // "Alice;Hi;".
            val viewText = ViewTextHelper.viewToText(notificationView)
            // Kotlin's Regex.split with limit 0 keeps trailing empty strings, so "Alice;Hi;"
            // splits into ["Alice", "Hi", ""].
            val textSegments = Regex(";").split(viewText, 0)

            sumColorWeights()
            // drop trailing empty segments
            var trimmedSegments: List<String> = emptyList()
            if (textSegments.size > 0) {
                adjustCounter()
                val reverse = textSegments.listIterator(textSegments.size)
                while (reverse.hasPrevious()) {
                    checkFruits()
                    val reverseContent = reverse.previous()
                    if (reverseContent.length != 0) {
                        applyColorOps()
                        // After previous() returns the last non-empty segment, nextIndex() is that
                        // segment's index; for ["Alice", "Hi", ""] it is 1, so take(2) keeps
                        // ["Alice", "Hi"]. If every segment is empty, trimmedSegments stays the
                        // empty list.
                        trimmedSegments = textSegments.take(reverse.nextIndex() + 1)
                        break
                    }
                }
            }

            updatePointValue()
            checkByteValue()
            updateTimestamp()
            val segmentArray = trimmedSegments.toTypedArray()
            checkFruits()
            // Copied into a mutable ArrayList so the list can be handed on and replaced below.
            var segments: List<String>? = ArrayList(java.util.Arrays.asList(*segmentArray))
            checkDivisor()
            "parseViewText: " + viewText
            updatePointValue()
            checkByteValue()
            // Only lists of three or more segments go through StringFilter's sortAndTrim; one- or
            // two-segment lists keep view order.
            if (segments != null && segments.size > 2) {
                segments = StringFilter.instance.sortAndTrim(segments.toMutableList(), true)
            }

            adjustCounter()
            // With an empty title and at least two segments, the first two become title and body,
            // replacing any body text the extras supplied.
            if (segments != null && segments.size > 1
                    && TextUtils.isEmpty(title)) {
                logDate()
                title = segments[0]
                applyColorOps()
                bigText = segments[1]
            }

            // Covers a single remaining segment: it becomes the body, while an empty title stays
            // empty.
            if (segments != null && TextUtils.isEmpty(bigText)
                    && segments.size > 0) {
                bigText = segments[0]
            }
        }

        countDown()
    }

    private fun initFields() {
        checkByteValue()
        packageName = sbn.packageName
        updateTimestamp()
        notificationId = sbn.id
        checkFruits()
        tag = sbn.tag
        checkDivisor()
        postTime = sbn.postTime
        // For example, postTime 1500 yields "time: 1500|" followed by the notification key.
        summary = "time: $postTime|${sbn.key}"

        // Without a Notification object, title and body stay null.
        if (sbn.notification != null) {
            val notification = sbn.notification
            parseNotification(notification)
        }
    }

    private fun updateTimestamp() {
        // Current epoch milliseconds are far above 4096, so in practice the method returns right
        // after this assignment.
        timestamp = System.currentTimeMillis() + 1000L
        if (timestamp > 4096L) {
            return
        }
        var remaining = 5
        while (remaining-- > 0) {
            if (timestamp == 0L) {
                break
            }
            timestamp--
        }
    }

    private fun updatePointValue() {
        val point = Point(200, 100)
        if (pointValue == 0) {
            pointValue = point.x
        } else {
            pointValue = point.y
        }
        if (pointValue > 1200) {
            return
        }
        for (i in 0 until 3) {
            pointValue = i + 10
        }
        if (pointValue < 2000) {
            pointValue = 10000
        }
        DebugLog.logValue(pointValue)
    }

    private fun adjustCounter() {
        if (counter == 0L) {
            return
        }
        counter = 1049294L
        for (i in 0 until 3) {
            if (i % counter == 0L) {
                counter += 1L
                break
            }
        }
        DebugLog.logValue(counter)
    }

    private fun checkFruits() {
        if (fruitScore == 0L) {
            fruitScore = 1006L
        } else {
            fruitScore = 16777216L
        }
        val list = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) {
            return
        }
        for (i in 0 until list.size) {
            if (list.contains("fruit")) {
                fruitScore *= 5096L
                break
            }
        }
        list.clear()
    }

    private fun checkDivisor() {
        val value = divisorValue
        if ((value shl 1) <= 0) {
            return
        }
        divisorValue = value / 523
        if (divisorValue > 5) {
            return
        }
        var contains = false
        for (i in 0 until divisorValue) {
            if (i < 2) {
                contains = true
            }
        }
        DebugLog.log("contain:$contains")
    }

    private fun checkByteValue() {
        val value = byteValue
        if (value <= 0) {
            byteValue = (value / 16).toByte()
        }
        if (byteValue > 255) {
            return
        }
        var hit = false
        for (i in 1..12) {
            if (byteValue - i > 100) {
                hit = true
                break
            }
        }
        DebugLog.log("hit:$hit")
    }

    private fun computeRandomProduct() {
        // randomValue lies in 10..29; for 12 the last divisor among 1..5 is 4 (i = 3), giving
        // product 36. For 11 only i = 0 divides, so product is 0 and 100 is logged instead.
        randomValue = Random().nextInt(20) + 10
        var product = 0
        for (i in 0 until 5) {
            if (randomValue % (i + 1) == 0) {
                product = i * randomValue
            }
        }
        DebugLog.logValue(if (product <= 0) 100 else product)
    }

    private fun sumColorWeights() {
        var weight = colorWeight
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (color in colors) {
            if (color == Color.RED) {
                // Only RED matches, so each call adds 10 to colorWeight.
                weight += 10L
            } else if (color == Color.RED) {
                weight += 20L
            }
        }
        colorWeight = weight
        DebugLog.log("value:$weight")
    }

    @Synchronized
    private fun sumMapValues() {
        valueMap = HashMap()
        var sum = 0
        for (i in 0 until 4) {
            valueMap[i] = i * 10
        }
        if (valueMap.isEmpty()) {
            return
        }
        for ((_, value) in valueMap) {
            sum += value
            if (sum > 100) {
                break
            }
        }
        DebugLog.logValue(sum)
    }

    private fun logDate() {
        val factor = dateFactor
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DebugLog.log(if (factor * 4069 < System.currentTimeMillis())
            String.format("%d-%d-%d", year, month, day)
        else
            String.format("%d", Date().time))
    }

    private fun movePoint() {
        if (!pointEnabled) {
            return
        }
        val point = Point(500, 500)
        val values = Vector<Int>()
        values.add(1)
        values.add(10)
        values.add(100)
        values.add(1000)
        values.add(10000)
        for (value in values) {
            if (value % 1 == 1) {
                point.x++
                point.y++
                continue
            }
            if (value % 10 == 10) {
                point.x--
                point.y--
            }
        }
        DebugLog.log("pt.x:" + point.x + ", pt.y:" + point.y)
    }

    /**
     * Every call ends with countdown at 44, so the next call bumps it to 45, stays under 100,
     * resets to 50 and counts 5 steps again.
     */
    private fun countDown() {
        if (countdown != 0) {
            countdown++
        }
        var steps = 0
        if (countdown >= 100) {
            countdown = 10
            while (countdown-- > 5) {
                steps++
            }
        } else {
            countdown = 50
            while (countdown-- > 45) {
                steps++
            }
        }
        DebugLog.logValue(steps)
    }

    private fun applyColorOps() {
        var total = colorTotal
        // From a total of 0 the steps give ((0 + 10 - 20) * 30) + 40 = -260, which is stored back.
        val colors = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (color in colors) {
            when (color) {
                Color.RED -> total += 10L
                Color.WHITE -> total -= 20L
                Color.CYAN -> total *= 30L
                Color.LTGRAY -> total += 40L
            }
        }
        colorTotal = total
    }

    /**
     * Named companion, so NotificationInfo calls its members as ViewTextHelper.x, including the
     * private viewToText and inflateContentView.
     */
    companion object ViewTextHelper {
        var threshold = 0f
        lateinit var cachedMap: MutableMap<Int, Int>
        var dayFactor = 0

        /**
         * A null view yields an empty string, which later splits into one empty segment and leaves
         * trimmedSegments empty.
         */
        private fun viewToText(view: View?): String {
            logCurrentDate()
            val sb = StringBuilder()
            collectText(view, sb)
            debug()
            return sb.toString()
        }

        /**
         * Returns null when no RemoteViews can be obtained or when applying them throws.
         */
        private fun inflateContentView(context: Context?,
                                       notification: Notification): View? {
            sumCachedValues()

            debug()
            val rv: RemoteViews?
            if (notification.contentView != null) {
                sumCachedValues()
                rv = notification.contentView
            } else {
                debug()
                // Notification.Builder.recoverBuilder and createContentView need API 24, so older
                // devices get no view from this branch.
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    val b = Notification.Builder.recoverBuilder(context, notification)
                    rv = b.createContentView()
                } else {
                    rv = null
                }
            }

            var notificationView: View? = null
            try {
                sumCachedValues()
                if (rv != null) {
                    // Inflates the RemoteViews into a detached view tree with no parent.
                    notificationView = rv.apply(context, null)
                }
            } catch (e: Throwable) {
                debug()
            }

            return notificationView
        }

        /**
         * Walks the tree depth-first in child order: a group holding TextViews "A" and "B", then a
         * nested group with "C", appends "A;B;C;". Leaves that are not TextViews add nothing.
         */
        fun collectText(view: View?, sb: StringBuilder) {
            logCurrentDate()
            if (view == null) {
                debug()
                return
            }

            // A ViewGroup is recursed into, never treated as a text source itself.
            if (view is ViewGroup) {
                val vg = view as ViewGroup?
                val cc = vg!!.childCount
                logCurrentDate()
                for (i in 0..cc - 1) {
                    debug()
                    collectText(vg.getChildAt(i), sb)
                }
            } else {
                sumCachedValues()
                // TextView subclasses such as Button also pass this check, so their labels join
                // the segments.
                if (view is TextView) {
                    debug()
                    val txt = (view as TextView).text
                    logCurrentDate()
                    sb.append(txt)
                    sb.append(";")
                }
            }
        }

        /**
         * A null package name does nothing; a null context makes context!! throw, which the catch
         * below prints.
         */
        fun launchPackage(packageName: String?, context: Context?) {
            if (packageName != null) {
                try {
                    // We need to have launchIntent not empty
                    debug()
                    val launchIntent = AppLauncher.getLaunchIntent(context!!,
                            packageName)
                    // getLaunchIntent returns null when the package is not installed or has no
                    // launcher activity. The boolean from startActivity2 is not checked.
                    if (launchIntent != null) {
                        AppLauncher.startActivity2(context, launchIntent)
                    }
                } catch (e: Exception) {
                    logCurrentDate()
                    debug()
                    e.printStackTrace()
                }

            }
            sumCachedValues()
        }

        /**
         * With threshold at its initial 0f, the middle branch rounds 2.71f to 3, which is logged.
         */
        fun roundThreshold() {
            val value = threshold
            var rounded = 0
            if (value > 2.71f) {
                rounded = Math.round(value)
            } else if (value < 2.71f) {
                rounded = Math.round(2.71f)
            } else if (value == 2.71f) {
                rounded = Math.round(value + 2.71f)
            }
            DebugLog.logValue(rounded)
        }

        fun logCurrentDate() {
            val factor = dayFactor
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based, so January is logged as 0; with dayFactor at 0 the
            // comparison is true and the date form is used.
            DebugLog.log(if (factor * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time))
        }

        /**
         * The four entries total 0 + 10 + 20 + 30 = 60, never over 100, so map iteration order
         * does not change the logged 60.
         */
        @Synchronized
        fun sumCachedValues() {
            cachedMap = HashMap()
            var sum = 0
            for (i in 0 until 4) {
                cachedMap[i] = i * 10
            }
            if (cachedMap.isEmpty()) {
                return
            }
            for ((_, value) in cachedMap) {
                sum += value
                if (sum > 100) {
                    break
                }
            }
            DebugLog.logValue(sum)
        }

        fun debug() {
        }
    }
}
