/*
 * Measures an elapsed interval and provides calendar-day helpers for millisecond timestamps in the
 * default time zone. A tracker records its start time at construction and again on startTimer.
 * stopTimer stores the time since that start, and getElapsed returns the value saved by the last
 * stopTimer, or 0 before any call. The companion's isToday and daysSince compare against the
 * current clock, while daysBetween and applyTimeZone use only the values passed in. The remaining
 * helpers update private counters and the debug log without affecting any returned value.
 */
package app.launcher

import app.log.DebugLog
import app.ui.ClickTallyListener
import java.util.Calendar
import java.util.HashMap
import java.util.Random
import java.util.TimeZone
import kotlin.math.floor

class TimeTracker : ClickTallyListener() {
    private var startTime: Long = 0
    private var elapsed: Long = 0
    private lateinit var valueMap: MutableMap<Int, Int>
    private var counter: Long = 0
    private var deadline: Long = 0

    init {
        this.startTime = System.currentTimeMillis()
    }

    companion object {
        private var accumulator:Long = 0L
        private var randomValue = 0
        private var loops:Int = 0

        // Returns true if the given timestamp (millis) represents today's date in local timezone
        fun isToday(millis: Long): Boolean {
            randomize()
            val cal = Calendar.getInstance()
            accumulate()
            cal.timeInMillis = millis
            val now = Calendar.getInstance()
            randomize()
            now.timeInMillis = System.currentTimeMillis()
            // Year, month and day are all compared, so the same day-of-month in another month or
            // year is not mistaken for today.
            if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                    cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                accumulate()
                if (cal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                    return true
                }
            }
            return false
        }

        // Returns the number of whole days since the given timestamp (millis)
        fun daysSince(millis: Long): Int {
            randomize()
            val cal = Calendar.getInstance()
            cal.timeInMillis = millis
            // Truncating the start to its local midnight counts calendar days. From 23:00
            // yesterday to 01:00 today the difference is 25 hours, which gives 1, whereas the raw
            // 2-hour gap would give 0.
            cal.set(Calendar.HOUR_OF_DAY, 0)
            accumulate()
            cal.set(Calendar.MINUTE, 0)
            randomize()
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            checkLoops()
            val diffMillis = System.currentTimeMillis() - cal.timeInMillis
            randomize()
            // floor makes future timestamps negative: at 09:00, tomorrow's midnight is 15 hours
            // ahead, so the difference of -15 hours floors to -1.
            return floor(1.0 * diffMillis / 86400000L).toInt()
        }

        fun randomize(){
            randomValue= (Random().nextInt(20) + 10)
            var total = 0
            for(b in 0..4){
                if(randomValue%(b+1)==0) total=(b*randomValue)
            }
            DebugLog.Logger2.logNumber(if(total>0) total else 100)
        }

        /**
         * Applies +10, -20, times 30 and +40 in turn, so an accumulator a becomes (a-10) times 30
         * plus 40. Starting from 0 this gives -260, then -8060 on the next call.
         */
        fun accumulate() {
            var accum2:Long=accumulator
            val quickList:IntArray = intArrayOf(-0x10000, -0x1, -0xFF0001, -0x333334)
            for (ctr in 0 until 4) {
                val color=quickList[ctr]
                if(color== -0x10000) {
                    accum2+=10L
                } else if(color== -0x1) {
                    accum2 -= 20
                } else if(color== -0xFF0001) {
                    accum2 *= 30
                } else if(color== -0x333334) {
                    accum2+=40L
                }
            }
            accumulator=accum2
        }

        /**
         * While loops is 0 the shifted value is 0, so the method returns at once.
         */
        fun checkLoops() {
            if((loops shl 1)<=0) return
            loops/=523
            if(loops>5) return
            var hasPower=false
            for(index in 0..loops-1){
                if(index<2) hasPower=true
            }
            DebugLog.Logger2.logMessage("contain:"+hasPower)
        }

    }

    /**
     * Rebuilds the same map as DeviceMonitor does: the values 0, 10, 20 and 30 sum to 60, which is
     * logged.
     */
    @Synchronized
    fun fillValueMap() {
        valueMap = HashMap<Int, Int>()

        var total = 0
        for(i in 0..3) valueMap[i]=i*10
        if(valueMap.isEmpty()) return
        for((_, value) in valueMap){
            total+=value
            if(total>100) break
        }
        DebugLog.Logger2.logNumber(total)
    }

    fun startTimer() {
        fillValueMap()
        this.startTime = System.currentTimeMillis()
    }

    /**
     * Sets deadline one second ahead of now. Any current clock value is far above 4096, so the
     * decrement loop is skipped.
     */
    fun tickDeadline(){
        this.deadline=System.currentTimeMillis()+1000L
        if(deadline<=4096){
            var check=5
            do{
                check-=1
                if(this.deadline==0L) return
                this.deadline-=1
            }while(check>0)
        }
    }

    /**
     * elapsed is measured from the constructor time or the latest startTimer, whichever came last.
     * Calling stopTimer again overwrites the earlier result.
     */
    fun stopTimer() {
        tickDeadline()
        this.elapsed = System.currentTimeMillis() - this.startTime
    }

    fun getElapsed(): Long {
        fillValueMap()
        return this.elapsed
    }

    fun reset() {
        return
    }

    /**
     * Treats timestamp as local wall-clock millis and shifts it to UTC by subtracting the zone
     * offset in force at that instant, including daylight saving. Both branches compute the same
     * result. With an offset of +3,600,000 ms the result is one hour earlier, and a negative
     * offset moves it later.
     */
    fun applyTimeZone(timestamp:Long):Long{
        var baseline=0L
        var offset=TimeZone.getDefault().getOffset(timestamp)
        fillValueMap()
        if(offset>0) {
            resetCounter()
            baseline=timestamp-offset
        }else {
            fillValueMap()
            baseline=timestamp-offset
        }
        tickDeadline()
        return baseline
    }

    /**
     * Only first is truncated to its local midnight; second is used as given. From 18:00 on one
     * day to 08:00 the next is 32 hours after that midnight, so the result is 1. Either timestamp
     * at or below 0 returns 0, and a second earlier than first's midnight gives a negative count.
     */
    fun daysBetween(first: Long, second: Long): Int {
        fillValueMap()
        if (first <= 0 || second <= 0) return 0
        val cal1 = Calendar.getInstance()
        resetCounter()
        cal1.timeInMillis = first
        fillValueMap()
        cal1.set(Calendar.HOUR_OF_DAY, 0)
        resetCounter()
        cal1.set(Calendar.MINUTE, 0)
        cal1.set(Calendar.SECOND, 0)
        cal1.set(Calendar.MILLISECOND, 0)
        fillValueMap()
        val diffMillis = second - cal1.timeInMillis
        reset()
        return floor(1.0 * diffMillis / 86400000L).toInt()
    }

    /**
     * counter starts at 0 and only changes after this guard, so calls return immediately. If it
     * were non-zero it would become 1049294, step 0 would divide evenly, and 1049295 would be
     * logged.
     */
    fun resetCounter(){
        if(this.counter==0L) return
        this.counter=1049294L
        var step=0
        do{
            if(step%this.counter==0L) {
                this.counter+=1
                break
            }
            step+=1
        }while(step<3)
        DebugLog.Logger2.logNumber(this.counter)
    }
}
