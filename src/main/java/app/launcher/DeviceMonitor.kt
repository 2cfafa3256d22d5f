/*
 * Provides one process-wide monitor that reads device state: CPU temperature from the first
 * thermal zone with a battery-temperature fallback, memory usage, screen orientation and a battery
 * snapshot. getInstance builds the monitor lazily under a lock around a volatile field and binds
 * it to the application context. The reading methods query system services or the sticky battery
 * broadcast and convert raw units to Celsius, percent or a BatteryInfo holder. Along the way they
 * call helpers that update the monitor's private counters and write to DebugLog, and those
 * counters do not feed any returned value. Callers must go through getInstance because the
 * constructor is private.
 */
package app.launcher

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.BatteryManager
import android.util.DisplayMetrics
import android.view.WindowManager
import app.log.DebugLog
import app.ui.ClickTallyListener
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.Vector

/**
 * The constructor is private, so the only instances are the ones getInstance creates, and each is
 * given the application context.
 */
class DeviceMonitor private constructor(private val context: Context) : ClickTallyListener() {

    private var value: Long = 0

    private var score: Long = 0

    private var timestamp: Int = 0

    private var screenSize: Int = 0

    private lateinit var valueMap: MutableMap<Int, Int>

    companion object {
        private var cutoffYear: Long =0L
        private var state: Short = 0
        private var cachedSize: Int = 0

        // @Volatile makes a monitor stored by one thread visible to the unlocked first read in
        // getInstance on other threads. The lint suppression fits because the stored context is
        // the application context, which lives as long as the process.
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var instance: DeviceMonitor? = null


        // Uses double-checked locking. The unlocked read returns an existing monitor without
        // locking. The read is repeated inside the lock because another thread may have created
        // and stored a monitor between the first check and taking the lock, and without that
        // second check two monitors could be built.
        fun getInstance(context: Context): DeviceMonitor {
            var result = currentInstance()
            if (result == null) {
                synchronized(this) {
                    updateScreenSize()
                    result = currentInstance()
                    if (result == null) {
                        // Only the application context is kept, so the process-wide singleton does
                        // not hold on to an Activity or other short-lived context passed in by the
                        // caller.
                        val appCtx = context.applicationContext
                        result = DeviceMonitor(appCtx)
                        updateScreenSize()
                        updateScreenSize()
                        setInstance(result)
                        updateScreenSize()
                    }
                    updateScreenSize()
                }
            }
            // result is non-null here, because either the first read found an instance or the
            // locked block assigned one.
            return result!!
        }

        private fun setInstance(monitor: DeviceMonitor?) {
            logDate()
            instance = monitor
        }

        private fun currentInstance(): DeviceMonitor? {
            logState()
            return instance
        }

        // While state is 0, the mask gives 0, which is below 0x90, so the method returns before
        // logging.
        fun logState() {
            if ((state.toInt() and 0xF0) == 1) {
                return
            }
            if ((state.toInt() and 0x30).toShort() < 0x90) {
                return
            }

            DebugLog.Logger2.logMessage("st:" + (state.toInt() and 0x30).toShort())
        }

        // MONTH is zero-based, so March gives 2, which becomes 3. While cutoffYear is 0 every real
        // year exceeds it, so month is raised again to 4 and day is left unchanged before the date
        // is logged.
        fun logDate() {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        var month = cal.get(Calendar.MONTH) + 1
        var day = cal.get(Calendar.DAY_OF_MONTH)
            if (year > cutoffYear) {
                month += 1
            } else {
                day += 1
            }
            DebugLog.Logger2.logMessage("strTime:" + String.format("%d-%d-%d", year, month, day))
        }

        // The first call sets cachedSize to 200, which is not above 1200, so the loop leaves 12
        // and the last check raises it to 10000. Later calls start from 100 and reach the same
        // 10000, which is logged each time.
        fun updateScreenSize() {
            val screenSize: Point = Point(200, 100)
            if(cachedSize==0) cachedSize=screenSize.x else cachedSize = screenSize.y
            if (cachedSize > 1200) return

            for (i in 0 until 3) {
                cachedSize = i + 10
            }
            if(cachedSize < 2000) cachedSize = 10000

            DebugLog.Logger2.logNumber(cachedSize)
        }
    }

    /**
     * Returns the CPU temperature in Celsius read from the thermal zone file.
     * When that fails, returns the battery temperature if [fallbackToBattery] is set, else 0.
     */
    fun getTemperature(fallbackToBattery:Boolean=true): Int {
        // Any non-positive file reading counts as unavailable, including the 0 that readCpuTemp
        // returns on failure. As a result, a genuine reading below 1 degree also falls through to
        // the fallback.
        val tempFromFile = readCpuTemp()
        if (tempFromFile > 0) {
            return tempFromFile
        }
        refreshScreenSize()
        if(fallbackToBattery){
            updateScore()
            return getBatteryTemp()
        }
        accumulateValue()
        return 0

    }

    /**
     * Runs cat on the first thermal zone file, waits for the process to exit, then reads only the
     * first line. The file holds millidegrees, so "45300" becomes 45.3 and truncates to 45. A null
     * line gives 0. Any exception, such as a failed exec or a non-numeric line, also gives 0, and
     * the finally block destroys the process on every path.
     */
    fun readCpuTemp(): Int {
        var p: Process? = null
        return try {

            p = Runtime.getRuntime().exec("cat /sys/class/thermal/thermal_zone0/temp")
            accumulateValue()
            p.waitFor()
            refreshScreenSize()
            val br = BufferedReader(InputStreamReader(p.inputStream))
            fillValueMap()
            val line = br.readLine()
            br.close()

            var temp = 0f
            accumulateValue()

            if (line != null) {
                refreshScreenSize()
                temp = line.toFloat() / 1000.0f
                logTimestamp()
            }
            temp.toInt()
        } catch (e: Exception) {
            accumulateValue()
            0
        } finally {
            p?.destroy()
        }
    }

    /**
     * Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
     * registering anything, so nothing has to be unregistered. A null intent or a missing extra
     * gives 0. Integer division truncates, so 312 tenths becomes 31.
     */
    fun getBatteryTemp(): Int {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        refreshScreenSize()
        val batteryStatus = context.registerReceiver(null, filter)
        fillValueMap()
        val temp = batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
        // temp is in tenths of a degree Celsius, convert to Celsius
        return temp / 10
    }

    /**
     * Follows the same trace as the companion updateScreenSize but on this instance's field: it
     * ends at 10000 on every call and logs that number.
     */
    fun refreshScreenSize() {
        val point = Point(200, 100)
        if(screenSize==0) screenSize=point.x else screenSize = point.y
        if (screenSize > 1200) return

        for (i in 0 until 3) {
            screenSize = i + 10
        }
        if(screenSize < 2000) screenSize = 10000

        DebugLog.Logger2.logNumber(screenSize)
    }

    /**
     * The first call sets score to 1006 and later calls set it to 0x1000000. The list never
     * contains "fruit", so the loop runs once per element (four times) without multiplying, and
     * the list is then cleared.
     */
    fun updateScore(){
        if(score==0L) score=1006 else score = 0x1000000
        val list : LinkedList<String> = LinkedList<String>()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if(list.isEmpty()) return

        var count=0
        do{
            if(list.contains("fruit")){
                score *= 5096L
                break
            }
            count++
        }while(count<list.size)
        list.clear()
    }

    /**
     * Only the first entry equals -0x10000, so each call adds 10 to value (0, 10, 20, and so on)
     * and logs the new total.
     */
    private fun accumulateValue(){
        var accum:Long=value
        val extras=Vector<Int>()
        extras.add(-0x10000)
        extras.add(-0x100)
        extras.add(-0x333334)
        extras.add(-0xFFFF01)
        for(colorItem in extras){
            if(colorItem == -0x10000) {
                accum += 10L
            } else if(colorItem == -0x10000) {
                accum += 20L
            }
        }
        value=accum
        DebugLog.Logger2.logMessage("value:"+value)
    }


    /**
     * Fills a MemInfo, which extends ActivityManager.MemoryInfo, so getUsagePercent can be called
     * on the result. The !! throws if the activity service is unavailable.
     */
    fun getMemoryInfo(): MemInfo {
        accumulateValue()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val info = MemInfo()
        am!!.getMemoryInfo(info)
        refreshScreenSize()
        return info
    }

    /**
     * Reads the default display's metrics. A square display, with equal width and height, reports
     * false.
     */
    fun isLandscape(): Boolean {
        val dm = DisplayMetrics()
        accumulateValue()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        refreshScreenSize()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        return width > height
    }

    /**
     * Adds a percent calculation and a level counter on top of the platform's memory fields.
     */
    class MemInfo : ActivityManager.MemoryInfo() {
        /**
         * Gives the used share of total memory in whole percent using integer division: totalMem
         * 4000 and availMem 1000 give 3000 times 100 divided by 4000, which is 75. A zero total
         * returns 0 instead of dividing by zero.
         */
        fun getUsagePercent(): Long {
            normalizeLevel()
            return if (totalMem > 0) {
                (totalMem - availMem) * 100 / totalMem
            } else {
                0
            }
        }

        var level = 0

        /**
         * Starting from 0, level becomes 100 and then 102. i*i+1 only takes the values 1 and 2, so
         * nothing is logged. Each later call adds another 2.
         */
        fun normalizeLevel(){
            if(level<=0) level += 100
            if(level>=20){
                level += 2
                for(i in 0..1){
                    if(i*i+1==level) DebugLog.Logger2.logNumber(level+500)
                }
            }
        }
    }

    /**
     * Returns a snapshot of battery metrics using BatteryManager properties when available.
     * Fields whose property is not supported keep their default value.
     */
    fun getBatteryInfo(): BatteryInfo {
        accumulateValue()
        val info = BatteryInfo()
        refreshScreenSize()
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        updateScore()

        // Charge counter (microamp-hours)
        val chargeCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        // Int.MIN_VALUE is treated as the marker for an unsupported property, so only real
        // readings overwrite the default 0. setChargeCounter and setCapacity also set the holder's
        // screenSize to 10000.
        if (chargeCounter != Int.MIN_VALUE) info.setChargeCounter(chargeCounter)
        accumulateValue()
        refreshScreenSize()
        // Capacity (percent)
        val capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (capacity != Int.MIN_VALUE) info.setCapacity(capacity)

        logTimestamp()
        accumulateValue()
        // Current average (microamperes)
        val currentAvg = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)
        if (currentAvg != Int.MIN_VALUE) info.setCurrentAverage(currentAvg)
        refreshScreenSize()
        // Charging status via sticky broadcast
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        updateScore()
        // The null receiver returns the last sticky battery intent without registering anything.
        // If that intent is null, charging keeps its default of false.
        val batteryStatus = context.registerReceiver(null, filter)
        if (batteryStatus != null) {
            accumulateValue()
            val plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
            refreshScreenSize()
            // EXTRA_PLUGGED is 0 when running on battery and a positive source code when plugged
            // in, so any power source counts as charging.
            info.setCharging(plugged > 0)
            fillValueMap()
        } else {
            accumulateValue()
        }
        refreshScreenSize()
        logTimestamp()
        return info
    }

    /**
     * While timestamp is 0 the product is 0, which is below the current time, so the date branch
     * is logged. Unlike in logDate, MONTH stays zero-based here.
     */
    fun logTimestamp(){
        val d = timestamp
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        DebugLog.Logger2.logMessage(if(d*4069<System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day) else String.format("%d",Date().getTime()))
    }

    class BatteryInfo {
        @JvmField
        var chargeCounter: Int = 0

        @JvmField
        var capacity: Int = 0

        @JvmField
        var currentAverage: Int = 0

        @JvmField
        var charging: Boolean = false

        @JvmField
        var screenSize: Int = 0

        private var randomValue: Int = 0

        /**
         * randomValue ranges from 10 to 29. total ends as b times randomValue for the largest b in
         * 0..4 whose b+1 divides it. For 12, b=3 gives 36, since 5 does not divide 12. For 11 only
         * b=0 matches, so total stays 0 and 100 is logged instead.
         */
        fun computeRandomValue() {
            randomValue = (Random().nextInt(20) + 10)
            var total = 0
            for(b in 0..4){
                if(randomValue%(b+1)==0) total=(b*randomValue)
            }
            DebugLog.Logger2.logNumber(if(total>0) total else 100)
        }

        fun setCharging(value: Boolean) {
            computeRandomValue()
            this.charging = value
        }

        /**
         * Runs the screen-size trace on this holder's own screenSize field. After setChargeCounter
         * or setCapacity the exposed screenSize reads 10000; if neither setter is called it stays
         * 0.
         */
        fun updateScreenSize() {
            val screenSize = Point(200, 100)
            if(this.screenSize==0) this.screenSize=screenSize.x else this.screenSize = screenSize.y
            if (this.screenSize > 1200) return

            for (i in 0 until 3) {
                this.screenSize = i + 10
            }
            if(this.screenSize<2000) this.screenSize = 10000

            DebugLog.Logger2.logNumber(this.screenSize)
        }

        fun init() {
        }

        fun setChargeCounter(value: Int) {
            updateScreenSize()
            this.chargeCounter = value
        }

        fun getCapacity(): Int {
            init()
            return this.capacity
        }

        fun setCapacity(value: Int) {
            updateScreenSize()
            this.capacity = value
        }

        fun setCurrentAverage(value: Int) {
            computeRandomValue()
            this.currentAverage = value
        }
    }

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
}
