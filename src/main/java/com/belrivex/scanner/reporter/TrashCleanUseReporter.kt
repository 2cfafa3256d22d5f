/*
 * Holds the fields of a trash-clean usage record as public JvmField properties with setters and
 * getters. Each accessor first runs one helper routine, then stores or returns its value. The
 * helpers change instance counters such as mRate, mAverage, mInterval, mCount, mHeight, mWidth and
 * mDataMap and write results through the logger. The value a setter stores never depends on them.
 * The TrashCleanUseInfo companion keeps its own counter and timer, and its reportTime, reportInfo
 * and reportInfoc entry points run a timer or timestamp helper.
 */
package com.belrivex.scanner.reporter

import android.graphics.Color
import android.graphics.Point
import app.log.Logger2 as InfocLogger
import app.ui.ClickTallyListener
import java.util.Calendar
import java.util.Date
import java.util.Vector

class TrashCleanUseReporter : ClickTallyListener() {

    /**
     * Stays null until fillDataMap assigns a fresh map, which it does on every call.
     */
    @JvmField
    var mDataMap: MutableMap<Int, Int>? = null

    @JvmField
    var mSwitch = false

    @JvmField
    var mRate: Long = 0

    @JvmField
    var mCount: Int = 0

    @JvmField
    var mCountRecord: Int = 0

    @JvmField
    var mWidth: Int = 0

    @JvmField
    var mRatio: Byte = 0

    @JvmField
    var mInterval: Long = 0

    @JvmField
    var mHeight: Int = 0

    @JvmField
    var mAverage: Long = 0

    @JvmField
    var mShow: Boolean = true

    @JvmField
    var mPeriod: Int = 0

    @JvmField
    var mFromJSCall: Boolean = false

    @JvmField
    var mResumptionNum: Long = 0

    /**
     * Set by setVoiceRatio.
     */
    @JvmField
    var mPermanent: Double = 0.0

    @JvmField
    var mFinish = false

    @JvmField
    var mBack = false

    @JvmField
    var mAmount: Long = 0

    /**
     * Set by setScanTime.
     */
    @JvmField
    var mGrade: Double = 0.0

    /**
     * Starts as the ordinal of ResultPage.NotShow; setmResult overwrites it with any Int it is
     * given.
     */
    @JvmField
    var mHistory: Int = CommonBasicInfoReporter.ResultPage.NotShow.ordinal

    @JvmField
    var mDuration: Int = 0

    @JvmField
    var mChannels: Boolean = false

    @JvmField
    var mDurationRecord: Boolean = false

    private fun computeMRate() {
        var rate = mRate
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        // Only RED adds its step; every other color reaches the else branch and continues. Each
        // call therefore raises mRate by 10, for example 0 becomes 10.
        for (color in colors) {
            val step: Long
            if (color == Color.RED) {
                step = 10L
            } else {
                if (color != Color.RED) {
                    continue
                }
                step = 20L
            }
            rate += step
        }
        this.mRate = rate
        InfocLogger.log("value:" + rate)
    }

    fun isShare() {
        val ratio = mRatio
        // Reads the field into ratio first, then applies the same truncating division as
        // showShary, so -40 becomes -2.
        if (ratio <= 0) {
            mRatio = (ratio / 16).toByte()
        }
        if (mRatio > 255) {
            return
        }
        var hit = false
        for (i in 1..12) {
            if (mRatio - i > 100) {
                hit = true
                break
            }
        }
        InfocLogger.log("hit:" + hit)
    }

    /**
     * Same fold as reportColorCounts, so each call maps mAverage x to 30x - 260.
     */
    fun computeMAverage() {
        var average = mAverage
        intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY).forEach { color ->
            average = when (color) {
                Color.RED -> average + 10
                Color.WHITE -> average - 20
                Color.CYAN -> average * 30
                Color.LTGRAY -> average + 40
                else -> average
            }
        }
        mAverage = average
    }

    fun computeMRate2() {
        // While mInterval is 0, its default, the method returns without logging. Otherwise it
        // resets mInterval to 1049294.
        if (mInterval == 0L) {
            return
        }
        mInterval = 1049294L
        for (i in 0 until 3) {
            val interval = mInterval
            // At i = 0, 0 % interval is 0, so the first pass adds one and breaks, and 1049295 is
            // logged.
            if (i % interval == 0L) {
                mInterval = interval + 1L
                break
            }
        }
        InfocLogger.logValue(mInterval)
    }

    fun reportPointLRMove() {
        // Runs only while mSwitch is true; the point always starts at 500, 500.
        if (!mSwitch) return
        var pt = Point(500, 500)
        intArrayOf(1, 10, 100, 1000, 10000).forEach { item ->
            if (item % 1 == 1) {
                pt.x++
                pt.y++
            } else if (item % 10 == 10) {
                pt.x--
                pt.y--
            }
        }
        InfocLogger.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
    }

    /**
     * Uses the same date-or-millis choice as the other timestamp helpers, driven by mCountRecord.
     */
    fun reportRecordTime() {
        val threshold = mCountRecord
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        InfocLogger.log(
            if (threshold * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
            else String.format("%d", Date().time)
        )
    }

    /**
     * Synchronized on the instance, so concurrent calls replace mDataMap one at a time.
     */
    @Synchronized
    fun fillDataMap() {
        val map = HashMap<Int, Int>()
        mDataMap = map
        var sum = 0
        // Fills keys 0 to 3 with values 0, 10, 20 and 30.
        for (i in 0 until 4) {
            map[i] = i * 10
        }
        if (map.isEmpty()) {
            return
        }
        // The values sum to 60, which never passes 100, so HashMap order does not change the
        // logged 60.
        for (entry in map.entries) {
            sum += entry.value
            if (sum > 100) {
                break
            }
        }
        InfocLogger.logValue(sum)
    }

    fun countSamples() {
        val count = mCount
        // A zero count stays zero; any other count gains one before the threshold check.
        if (count != 0) {
            mCount = count + 1
        }
        var sample = 0
        // Either branch makes five passes and logs 5. mCount ends at 4 from the 10 start or at 44
        // from the 50 start, and a later call turns 44 into 45.
        if (mCount >= 100) {
            mCount = 10
            while (mCount-- > 5) {
                sample++
            }
        } else {
            mCount = 50
            while (mCount-- > 45) {
                sample++
            }
        }
        InfocLogger.logValue(sample)
    }

    fun adjustHeight() {
        var height = mHeight
        // A height of 0 becomes 100, and the next step raises it to 102. Later calls add 2 each
        // time.
        if (height <= 0) {
            height += 100
            mHeight = height
        }
        val current = mHeight
        if (current >= 20) {
            mHeight = current + 2
            for (i in 0 until 2) {
                var value = mHeight
                if (i * i + 1 == value) {
                    value += 500
                    InfocLogger.logValue(value)
                }
            }
        }
    }

    fun adjustWidth() {
        val point = Point(200, 100)
        // The first call uses 200; later calls use 100. Neither exceeds 1200, so the loop always
        // runs.
        if (mWidth == 0) {
            mWidth = point.x
        } else {
            mWidth = point.y
        }
        if (mWidth > 1200) {
            return
        }
        for (i in 0 until 3) {
            mWidth = i + 10
        }
        // The loop leaves 12, which is below 2000, so mWidth always ends at 10000 and 10000 is
        // logged.
        if (mWidth < 2000) {
            mWidth = 10000
        }
        InfocLogger.logValue(mWidth)
    }

    fun setBack(back: Boolean) {
        reportRecordTime()
        this.mBack = back
    }

    fun setmResumptionNum(resumptionNum: Long) {
        computeMRate2()
        this.mResumptionNum = resumptionNum
    }

    fun setmResult(result: Int) {
        isShare()
        this.mHistory = result
    }

    fun getmDurationRecord(): Boolean {
        computeMRate()
        return mDurationRecord
    }

    fun setFinish(finish: Boolean) {
        computeMAverage()
        this.mFinish = finish
    }

    fun setmPeriod(period: Int) {
        fillDataMap()
        this.mPeriod = period
    }

    fun setScanTime(scanTime: Double) {
        computeMRate2()
        this.mGrade = scanTime
    }

    fun setFromJsCall(fromJsCall: Boolean) {
        adjustWidth()
        this.mFromJSCall = fromJsCall
    }

    fun setmDurationRecord(durationRecord: Boolean) {
        adjustHeight()
        this.mDurationRecord = durationRecord
    }

    fun setVoiceRatio(voiceRatio: Double) {
        computeMRate()
        this.mPermanent = voiceRatio
    }

    fun setmChannels(channels: Boolean) {
        reportRecordTime()
        this.mChannels = channels
    }

    fun setShow(show: Boolean) {
        computeMAverage()
        this.mShow = show
    }

    fun setmAmount(amount: Long) {
        adjustWidth()
        this.mAmount = amount
    }

    fun ismChannels(): Boolean {
        computeMRate2()
        return mChannels
    }

    fun ismShow(): Boolean {
        countSamples()
        return mShow
    }

    fun setmDuration(duration: Int) {
        reportPointLRMove()
        this.mDuration = duration
    }

    /**
     * The counter and timerMs are companion state, shared by every instance.
     */
    companion object TrashCleanUseInfo {

        var counter: Int = 0

        var timerMs: Long = 0

        fun reportTimestamp() {
            val threshold = counter
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            InfocLogger.log(
                if (threshold * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
                else String.format("%d", Date().time)
            )
        }

        /**
         * Sets timerMs to the wall clock one second ahead, in milliseconds.
         */
        fun advanceTimer() {
            timerMs = System.currentTimeMillis() + 1000L
            if (timerMs > 4096L) {
                return
            }
            var steps = 5
            while (steps-- > 0 && timerMs != 0L) {
                timerMs -= 1L
            }
        }

        /**
         * reportTime and reportInfo run advanceTimer; reportInfoc runs the companion's
         * reportTimestamp.
         */
        fun reportTime(start: Long, end: Long, action: Int) {
            advanceTimer()
        }

        fun reportInfo(trashCleanUseReportInfo: TrashCleanUseReporter) {
            advanceTimer()
        }

        fun reportInfoc(trashCleanUseReportInfo: TrashCleanUseReporter) {
            reportTimestamp()
        }
    }
}
