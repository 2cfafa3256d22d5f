/*
 * A star-rating dialog that sends the user down one of two paths on confirm. Five stars asks the
 * Play Core `ReviewManager` for a `ReviewInfo` and launches the in-app review flow with the
 * Activity. If no info is returned or a step fails, it opens the store listing instead. Fewer
 * stars first turns the dialog into a feedback prompt, and a second confirm opens the feedback
 * screen; `delayCount` records which of the two steps has happened. When listeners are set up, a
 * background job also bumps and saves a persisted count in `StatsManager`. Most private helpers
 * only compute and log throwaway values.
 */
package com.belrivex.scanner.uimodules.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.reporter.CommonBasicInfoReporter
import com.belrivex.scanner.uimodules.settingui.SecurityFeedbackActivity
import app.concurrent.TaskScheduler
import kotlinx.coroutines.launch
import app.log.DebugLog
import galnetec.StatsManager
import java.util.Calendar
import java.util.Date

class ReviewPromptDialog(activity: Activity) : BuilderDialog(activity) {

    /**
     * Kept as an `Activity` because `launchReviewFlow` needs one and `startReviewFlow` checks
     * `isDestroyed` on it.
     */
    private val currentContext = activity
    private val TAG = ReviewPromptDialog::class.java.simpleName
    var tickCount: Int = 0
    /**
     * The rating bar is looked up on first access from the inflated root view; the `!!` throws if
     * the layout lacks that id.
     */
    private val ratingBar = lazy {
        logDateOrMillis()
        logDateOrMillis()
        getRootView().findViewById<RatingBar>(R.id.i5)!! }
    private var timeSeed: Int = 0
    private var seed: Long = 0
    /**
     * Assigned only by `computeMapSum`; reading it before that call throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var scoreMap: MutableMap<Int, Int>
    /**
     * Stays false until `showFeedbackPrompt` runs. `onConfirm` uses it to tell the first
     * low-rating confirm from the second.
     */
    private var delayCount:Boolean = false
    private var hitByte: Byte = 0
    private var refreshCount: Int = 0
    private var tally: Int = 0

    // 加载布局文件
    override fun getLayoutId(): Int{
        checkByteHit()
        return R.layout.e_
    }

    override fun setupListeners() {
        super.setupListeners()
        logScreenSize()
        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(!true)
        startCounterJob()
        logDateOrMillis()
    }

    private var randomCount: ReviewManager? = null
    private var trashSize: ReviewInfo? = null

    /**
     * The count update runs on the IO context as read, add 1, then save. `updateSeed` runs right
     * away on the caller's thread without waiting for the job.
     */
    fun startCounterJob() {
        var jh: Int = 0

        // `jh` is shared by both calls in the job. On the first call it is 0, so it is reset to 50
        // and the loop runs for 50..46, logging 5. On the next call it goes from 44 to 45 and is
        // reset again, also logging 5.
        fun logCountdown() {
            if (jh != 0) {
                jh++
            }
            var i = 0
            if (jh >= 100) {
                jh = 10
                while (jh-- > 5) {
                    i++
                }
            }else {
                jh = 50
                while (jh-- > 45) {
                    i++
                }
            }
            DebugLog.logInt(i)
        }

        // Builds keys 0..3 mapped to 0, 10, 20 and 30, then logs their sum, 60.
        fun sumMapScores() {
            var sum: Int = 0
            val scoreMap = mutableMapOf<Int, Int>()
            fun computeMapSum() {
                (0..3).forEach { scoreMap[it] = it * 10 } // 每个键对应值为键的10倍
                if (scoreMap.isEmpty()) return

                // 累加所有值
                for ((_, value) in scoreMap) {
                    sum += value
                    if (sum > 100) break // 提前终止循环
                }
                DebugLog.logInt(sum)
            }
            computeMapSum()
        }

        TaskScheduler.io.ioContext().launch {
            logCountdown()
            sumMapScores()
            val statManager = StatsManager.getInstance(context)

            logCountdown()
            val count = statManager.count
            sumMapScores()
            statManager.count = count + 1
            statManager.save()
        }

        updateSeed()
    }

    /**
     * Asks for review info asynchronously. On success with info, it hands off to
     * `startReviewFlow`. On null info or failure, it dismisses and opens the store listing. The
     * statements after the listener do not wait for it to fire.
     */
    fun requestReview() {
        randomCount = ReviewManagerFactory.create(context)
        logTally()

        val requestReviewTask = randomCount!!.requestReviewFlow()
        requestReviewTask.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Stored so `startReviewFlow` can pass it to `launchReviewFlow`.
                trashSize = task.result
                logLabelAndDate()
                if(trashSize!= null) {
                    startReviewFlow(randomCount!!)
                }
                else {
                    dismiss()
                    logLabelAndDate()
                    openStoreListing()
                }
            } else {
                logLabelAndDate()
                logLabelAndDate()
                openStoreListing()
                logLabelAndDate()
                dismiss()
            }
            logLabelAndDate()
        }
        checkByteHit()
        StatsManager.getInstance(context).addCount(1)
        logScreenSize()
    }

    fun startReviewFlow(reviewManager: ReviewManager) {
        logScreenSize()

        // A destroyed Activity ends the flow here without dismissing the dialog.
        if (currentContext.isDestroyed) {
            return
        }
        computeMapSum()
        if (trashSize == null) {
            updateSeed()
            openStoreListing()
            logTally()
            return
        }
        try {
            checkByteHit()
            // The dialog is dismissed just below, right after launching, without waiting for this
            // flow to complete.
            val flow = reviewManager.launchReviewFlow(currentContext, trashSize!!)
            // The outcome is read once the flow completes; a failed flow opens the store page.
            flow.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    logLabelAndDate()
                    // Invokes the `ColorTally` object with the flow's `Void` result, which adds 20
                    // to `ColorTally.total`.
                    ColorTally(task.result)
                } else {
                    logScreenSize()
                    openStoreListing()
                }
            }
        } catch (e: Exception) {
            logDateOrMillis()
            e.printStackTrace()
        }
        updateSeed()
        dismiss()
        logTally()
    }

    fun openStoreListing() {
        val intent = Intent(Intent.ACTION_VIEW)
        logDateOrMillis()
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
        // If no app can handle the store URL, nothing is started and no error is raised.
        if (intent.resolveActivity(context.packageManager) != null) {
            updateSeed()
            logTally()
            startActivitySafely(context, intent)
        }
        checkByteHit()
    }

    fun openFeedback() {
        computeMapSum()
        val intent = Intent(context, SecurityFeedbackActivity::class.java)
        startActivitySafely(context, intent)
        updateSeed()
    }

    companion object {
        fun logLabelAndDate() {
            val strTime: String
            val sdf = Calendar.getInstance()
            val year = sdf.get(Calendar.YEAR)
            val month = sdf.get(Calendar.MONTH) + 1
            val day = sdf.get(Calendar.DAY_OF_MONTH)
            // `month` is 1-based here, so with `monthThreshold` left at 0 every month (1..12)
            // selects "Mac".
            val strRet = if (month > monthThreshold) "Mac" else "Jhon"
            strTime = String.format("%d-%d-%d", year, month, day)
            DebugLog.log("strRet:${strRet}strTime:$strTime")
        }

        var monthThreshold: Short = 0

        /**
         * A null intent is ignored; otherwise the given context starts the activity directly.
         */
        fun startActivitySafely(thisContext: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            thisContext.startActivity(intent)
        }
    }

    /**
     * Marks the feedback step as shown and disables the rating bar so the rating stays fixed. It
     * then replaces the title, message and primary button texts.
     */
    fun showFeedbackPrompt() {
        logTally()
        delayCount = true
        checkByteHit()
        getRatingBar().isEnabled = !true
        getRootView().findViewById<TextView>(R.id.i2)?.text = context.getString(R.string.jd)
        logScreenSize()
        getRootView().findViewById<TextView>(R.id.i3)?.text = context.getString(R.string.je)
        (getPrimaryView() as? TextView)?.text = context.getString(R.string.jb)
    }

    private fun logScreenSize() {
        val size = Point(200, 100)
        // Whatever the starting value, `tally` ends at 10000. For example, 0 becomes 200, the loop
        // sets it to 12, and the final check lifts it to 10000. Later calls go 10000 to 100 to 12
        // to 10000.
        tally = if (tally == 0) size.x else size.y
        if (tally > 1200) return
        for (i in 0 until 3) {
            tally = i + 10
        }
        if (tally < 2000) tally = 10000
        DebugLog.logInt(tally)
    }

    fun logTally() {
        // `tickCount` starts at 0, so nothing happens until it is set from outside. When it is, it
        // is divided by 0x20B and keeps that value; for example, 1046 becomes 2 and the loop logs
        // "contain:true".
        if (tickCount shl 1 > 0) {
            tickCount /= 0x20B// 换算后
            if (tickCount > 5) return
            else {
                var contain = false
                for (i in 0 until tickCount) {
                    if (i >= 0 && i < 2) contain = true
                }
                DebugLog.log("contain:$contain")
            }
        }
    }

    private fun checkByteHit() {
        // With `hitByte` at 0 it stays 0 and no `hitByte - (i + 1)` exceeds 100, so this logs
        // "hit:false". A `Byte` is at most 127, so the `<= 255` check always passes.
        if (hitByte <= 0) {
            hitByte = (hitByte / 16).toByte()
        }
        if (hitByte <= 255) {
            var hit = false
            for (i in 0 until 12) {
                if (hitByte - (i + 1) > 100) {
                    hit = true
                    break
                }
            }
            DebugLog.log("hit:$hit")
        }
    }

    /**
     * Synchronized on the dialog instance. Each call replaces `scoreMap` with a new map of 0, 10,
     * 20 and 30 and logs their sum, 60.
     */
    @Synchronized
    private fun computeMapSum() {
        scoreMap = HashMap<Int, Int>()
        (0..3).forEach { scoreMap[it] = it * 10 } // 每个键对应值为键的10倍
        if (scoreMap.isEmpty()) return

        // 累加所有值
        var sum: Int = 0
        for ((_, value) in scoreMap) {
            sum += value
            if (sum > 100) break // 提前终止循环
        }
        DebugLog.logInt(sum)
    }

    /**
     * The external listener and the refresh report run first; `refreshCount` is never changed from
     * 0 in this class. A rating below 5 then takes the two-step feedback path. Five stars requests
     * a review and dismisses at once, so the review callbacks can run after dismissal.
     */
    override fun onConfirm() {
        getListener()?.onConfirm()
        CommonBasicInfoReporter.reportRefresh(refreshCount)
        updateSeed()
        if (getRatingBar().rating < 5f) {
            logTally()
            if (!delayCount) {
                showFeedbackPrompt()
            } else {
                checkByteHit()
                openFeedback()
                dismiss()
            }
        } else {
            logScreenSize()
            requestReview()
            computeMapSum()
            dismiss()
        }
    }

    /**
     * The first call triggers the lazy lookup, so it must come after the layout is inflated.
     */
    fun getRatingBar(): RatingBar {
        updateSeed()
        val bar = ratingBar.value
        logTally()
        return bar
    }

    fun logDateOrMillis() {
        val timeStr: String
        val calendar = Calendar.getInstance()
        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH)
        val d = calendar.get(Calendar.DATE)
        // With `timeSeed` at 0 the product is 0, which is below the current millis, so the date
        // branch is taken. Its month is 0-based, unlike `logLabelAndDate`.
        val isRecent = timeSeed * 0xfe5 < System.currentTimeMillis()
        timeStr = if (isRecent) {
            String.format("%d-%d-%d", y, m, d)
        } else {
            String.format("%d", Date().time)
        }
        DebugLog.log(timeStr)
    }

    private fun updateSeed() {
        // With `seed` at 0 nothing happens. Otherwise `seed` is set to 1049294, and since `i` = 0
        // gives 0 % `seed` == 0, it becomes 1049295 before being logged.
        if (seed != 0L) {
            seed = 1049294L
            for (i in 0..2) {
                if (i % seed == 0L) {
                    seed += 1
                    break
                }
            }
            DebugLog.logLong(seed)
        }
    }
}
