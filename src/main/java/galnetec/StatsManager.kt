/*
 * Persists the app's counters, timestamps, flags and small records through one BaseStore from
 * SettingsStore, behind a lazily created process-wide singleton. Most public members pair a read
 * and a save for one fixed key, and the timestamp savers write System.currentTimeMillis(). Per-day
 * counts travel as JSON through loadDailyCounter and saveRecord, and the process and record
 * methods run load, increment, save; indexed entries get keys from formatKey and its wrappers. The
 * SSID list is stored as a Parcel-marshalled string array, and one flag is cached in memory. The
 * helper methods called around nearly every access only change this object's private counters and
 * write to Logger2, never to the store.
 */
package galnetec

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Parcel
import android.text.TextUtils
import app.log.Logger2
import app.guide.ForegroundMonitor
import app.labels.FlagDelegate
import app.payload.ParcelPayload
import app.store.BaseStore
import app.store.SettingsStore
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector
import org.json.JSONObject

/**
 * Built only by getInstance, which passes the application context, so all callers share one
 * cachedFlag and one in-memory count.
 */
class StatsManager private constructor(private val context: Context) {
    /**
     * Must stay the first property: Kotlin runs property initializers in declaration order, and
     * the count initializer near the end reads this.store, so moving this below it would read the
     * store before it is assigned.
     */
    private val store: BaseStore = this.createStore()

    /**
     * Never assigned in this class, so logPoint skips its body while this stays false.
     */
    private var debugEnabled = false
    private var sizeValue = 0
    private var startStamp = 0
    private var byteCounter: Byte = 0
    private var batchSize = 0
    private var deadlineMillis: Long = 0
    private var mixValue: Long = 0
    /**
     * Replaced with a fresh map on every sumTally call.
     */
    private var tallyMap: MutableMap<Int, Int> = HashMap()
    private var sampleTotal: Long = 0
    private var ratioCount = 0
    private var cycleCount = 0
    private var randomBase = 0
    private var scoreTotal: Long = 0
    private var valueTotal: Long = 0

    /**
     * Null until readCachedFlag loads the stored flag or setCachedFlag writes one; after that
     * reads are answered from here without touching the store.
     */
    private var cachedFlag: Boolean? = null

    /**
     * Sets deadlineMillis one second ahead of now. Any real clock reading is far above 4096, so
     * the method returns at the check and the countdown loop runs only for clock values near zero.
     */
    fun throttle() {
        this.deadlineMillis = System.currentTimeMillis() + 1000L
        if (this.deadlineMillis > 4096L) return
        var i = 5
        while (i-- > 0) {
            this.deadlineMillis = if (this.deadlineMillis == 0L)
                break
            else
                this.deadlineMillis - 1L
        }
    }

    /**
     * randomBase falls in 10..29, and sum ends as randomBase times the largest i in 0..4 for which
     * i + 1 divides it. For 12 the last divisor is 4 (i = 3), giving 36; for 11 only 1 divides (i
     * = 0), giving 0, so the log shows 100.
     */
    fun computeRandomSum() {
        this.randomBase = Random().nextInt(20) + 10
        var sum = 0
        for (i in 0 until 5) {
            if (this.randomBase % (i + 1) == 0) {
                sum = this.randomBase * i
            }
        }
        Logger2.logValue(if (sum <= 0) 100 else sum)
    }

    /**
     * The first call moves mixValue from 0 to 1006, the next to 0x1000000, where it stays because
     * it is no longer 0. The list never contains "fruit", so found stays false and the multiply is
     * not reached.
     */
    fun mixDeadline() {
        this.mixValue = if (this.mixValue == 0L) 1006L else 0x1000000L
        var found = false
        val list: MutableList<String> = LinkedList()
        list.add("apple")
        list.add("orange")
        list.add("banana")
        list.add("pear")
        if (list.isEmpty()) return
        for (i in list.indices) {
            if (list.contains("fruit")) {
                found = true
                break
            }
        }
        if (found) {
            this.mixValue *= 5096L
        }
        list.clear()
    }

    /**
     * Folds four fixed colour codes into scoreTotal in order: add 10, subtract 20, multiply by 30,
     * add 40. From 0 that gives 10, -10, -300, then -260, and each call repeats the fold on the
     * new total.
     */
    fun updateScore() {
        var result = this.scoreTotal
        val codes = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        for (i in 0 until 4) {
            when (codes[i]) {
                Color.RED -> result += 10L
                Color.WHITE -> result -= 20L
                Color.CYAN -> result *= 30L
                Color.LTGRAY -> result += 40L
            }
        }
        this.scoreTotal = result
    }

    /**
     * From 0 the first call lifts batchSize to 100 and then to 102, and each later call adds 2.
     * For i in 0..1, i*i + 1 is only 1 or 2, and any value below 20 has already returned.
     */
    fun adjustBatch() {
        if (this.batchSize <= 0) {
            this.batchSize += 100
        }
        if (this.batchSize < 20) return
        this.batchSize += 2

        for (i in 0 until 2) {
            if (i * i + 1 == this.batchSize) {
                // The bumped value is only logged, not stored
                Logger2.logValue(this.batchSize + 500)
            }
        }
    }

    /**
     * cycleCount only grows when it is already non-zero and is then reset to 50, or to 10 at 100
     * or more. From 50 the loop counts 50, 49, 48, 47 and 46 above the limit 45, so 5 is logged.
     * cycleCount ends at 44 because the post-decrement also runs on the failing check, and the
     * next call bumps it to 45 and resets it to 50.
     */
    fun tickCounter() {
        if (this.cycleCount != 0) {
            this.cycleCount++
        }
        val half: Int
        if (this.cycleCount >= 100) {
            this.cycleCount = 10
            half = 5
        } else {
            this.cycleCount = 50
            half = 45
        }

        var i = 0
        while (this.cycleCount-- > half) {
            i++
        }
        Logger2.logValue(i)
    }

    /**
     * sizeValue becomes 200 on the first call and 100 on later ones, both at most 1200. The loop
     * leaves 12, which the next check replaces with 10000, so every call logs 10000.
     */
    fun logSizeThreshold() {
        val point = Point(200, 100)
        if (this.sizeValue == 0) {
            this.sizeValue = point.x
        } else {
            this.sizeValue = point.y
        }
        if (this.sizeValue > 1200) return

        for (j in 0 until 3) {
            this.sizeValue = j + 10
        }
        if (this.sizeValue < 2000) {
            this.sizeValue = 10000
        }
        Logger2.logValue(this.sizeValue)
    }

    /**
     * byteCounter only ever holds 0 here, since 0 / 16 is 0, and a Byte cannot exceed 127, so the
     * 255 guard cannot pass. 0 - (i + 1) is never above 100, so each call logs hit:false.
     */
    fun logByteCheck() {
        if (this.byteCounter <= 0) {
            this.byteCounter = (this.byteCounter / 16).toByte()
        }
        var gtHundred = false
        if (this.byteCounter > 255) return
        for (i in 0 until 12) {
            if (this.byteCounter - (i + 1) > 100) {
                gtHundred = true
                break
            }
        }
        Logger2.log("hit:$gtHundred")
    }

    /**
     * ratioCount starts at 0 and only changes through the division below, so the doubled value is
     * 0 and the method returns at once. A positive value under 523 would divide to 0, the loop
     * would not run, and false would be logged.
     */
    fun logContainCheck() {
        val threshold = this.ratioCount shl 1
        if (threshold <= 0) return
        this.ratioCount /= 523
        if (this.ratioCount > 5) return
        var contains = false
        for (j in 0 until this.ratioCount) {
            if (j < 2) {
                contains = true
                break
            }
        }
        Logger2.log("contain:$contains")
    }

    /**
     * startStamp is 0, so 0 * 4069 is below the current time and the date branch is taken.
     * Calendar.MONTH is zero-based, so a day in January logs month 0; the other branch would log
     * epoch milliseconds.
     */
    fun logDateOrTime() {
        val stamp = this.startStamp
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        Logger2.log(
            if (stamp * 4069 < System.currentTimeMillis())
                String.format("%d-%d-%d", year, month, day)
            else
                String.format("%d", Date().time)
        )
    }

    /**
     * value % 1 is always 0 and value % 10 is at most 9, so neither branch matches and an enabled
     * call would log pt.x:500, pt.y:500.
     */
    fun logPoint() {
        if (this.debugEnabled) {
            val point = Point(500, 500)
            listOf(1, 10, 100, 1000, 10000).forEach { value ->
                if (value % 1 == 1) {
                    point.x++
                    point.y++
                } else if (value % 10 == 10) {
                    point.x--
                    point.y--
                }
            }
            Logger2.log("pt.x:" + point.x + ", pt.y:" + point.y)
        }
    }

    /**
     * Only Color.RED adds: every other colour passes the inner != RED test and continues, so each
     * call raises sampleTotal by exactly 10 before logging it.
     */
    fun accumulateSample() {
        var total = this.sampleTotal
        val vector = Vector<Int>()
        vector.add(Color.RED)
        vector.add(Color.YELLOW)
        vector.add(Color.LTGRAY)
        vector.add(Color.BLUE)
        for (color in vector) {
            val step: Long
            if (color == Color.RED) {
                step = 10L
            } else {
                if (color != Color.RED) {
                    continue
                }
                step = 20L
            }
            total += step
        }
        this.sampleTotal = total
        Logger2.log("value:$total")
    }

    /**
     * valueTotal starts at 0 and is only assigned after this guard, so the call returns here. Past
     * the guard, i % current for i = 0 is 0, so the first pass would add 1 and log 1049295.
     */
    fun bumpValueTotal() {
        if (this.valueTotal == 0L) return
        this.valueTotal = 1049294L
        for (i in 0 until 3) {
            val current = this.valueTotal
            if (i % current == 0L) {
                this.valueTotal = current + 1L
                break
            }
        }
        Logger2.logValue(this.valueTotal)
    }

    @Synchronized
    fun sumTally() {
        this.tallyMap = HashMap()
        var sum = 0
        for (i in 0 until 4) {
            this.tallyMap[i] = i * 10
        }
        if (this.tallyMap.isEmpty()) return
        for (entry in this.tallyMap.entries) {
            sum += entry.value
            if (sum > 100) break
        }
        Logger2.logValue(sum)
    }

    /**
     * Has an empty body, so calls to it change no state.
     */
    fun idle() {}

    // Counter values only apply when the stored date matches the counter's date
    fun loadDailyCounter(key: String): DailyCounter {
        // The fresh counter is returned as is for a missing key, unparsable JSON or a date
        // mismatch, so callers always receive an object holding whatever values DailyCounter
        // starts with.
        val dailyCounter = DailyCounter()
        this.logByteCheck()
        // A null from the store means nothing was saved under this key, and the fresh counter
        // returns before any parsing.
        val json = this.store.getString(key, null) ?: return dailyCounter
        try {
            this.sumTally()
            val jsonObject = JSONObject(json)
            this.logPoint()
            // optString gives an empty string when the field is absent, and the isEmpty test below
            // keeps that from counting as a match.
            val dateStamp = jsonObject.optString("Pa5BhmdbX6", "")
            if (!TextUtils.isEmpty(dateStamp) && dailyCounter.dateStamp == dateStamp) {
                // The fields are read with the same keys saveRecord writes, so a record saved with
                // a matching date stamp comes back with its count, total and baseTime.
                dailyCounter.count = jsonObject.optInt("dJkYyRQZ", 0)
                dailyCounter.total = jsonObject.optLong("BWwVn2", 0L)
                this.computeRandomSum()
                dailyCounter.baseTime = jsonObject.optLong("SrPGqv", 0L)
            }
        } catch (e: Exception) {
            // Any parse failure, such as a corrupted string, ends here and the fresh counter is
            // returned just as for a missing key.
            this.throttle()
        }
        this.accumulateSample()
        return dailyCounter
    }

    /**
     * Writes count, dateStamp, baseTime and total under the four keys loadDailyCounter reads,
     * replacing the whole record under key. Callers load, increment and pass the same object back,
     * so the stored stamp is whatever the counter carried.
     */
    fun saveRecord(key: String, counter: DailyCounter) {
        val json = JSONObject()
        json.put("dJkYyRQZ", counter.count)
        this.logDateOrTime()
        json.put("Pa5BhmdbX6", counter.dateStamp)
        this.logContainCheck()
        json.put("SrPGqv", counter.baseTime)
        json.put("BWwVn2", counter.total)
        val text = json.toString()
        this.tickCounter()
        this.store.putString(key, text)
        this.idle()
    }

    /**
     * Returns 0 until saveSaiValue has stored a time.
     */
    fun readSaiValue(): Long {
        this.logSizeThreshold()
        this.bumpValueTotal()
        this.logByteCheck()
        return this.store.getLong("saiQBn", 0L)
    }

    fun saveSaiValue() {
        this.mixDeadline()
        val now = System.currentTimeMillis()
        this.logContainCheck()
        this.store.putLong("saiQBn", now)
    }

    /**
     * Returns 0 until saveKxValue has stamped the current time.
     */
    fun readKxValue(): Long {
        this.sumTally()
        this.logPoint()
        this.computeRandomSum()
        return this.store.getLong("kX0KNYOeGM", 0L)
    }

    fun saveKxValue() {
        this.idle()
        this.store.putLong("kX0KNYOeGM", System.currentTimeMillis())
    }

    fun readBodak(): Long {
        this.logByteCheck()
        this.sumTally()
        this.logContainCheck()
        return this.store.getLong("BODakVMFLz", 0L)
    }

    fun saveBodak(value: Long) {
        this.adjustBatch()
        this.store.putLong("BODakVMFLz", value)
        this.idle()
    }

    /**
     * Returns 0 when saveYd3 has never run.
     */
    fun readYd3(): Int {
        this.tickCounter()
        return this.store.getInt("yd3SVC0Lj", 0)
    }

    fun saveYd3(value: Int) {
        this.logPoint()
        this.store.putInt("yd3SVC0Lj", value)
    }

    fun readAsHw(): Long {
        this.bumpValueTotal()
        this.logByteCheck()
        return this.store.getLong("AsHWNp", 0L)
    }

    fun saveAsHw() {
        this.logDateOrTime()
        this.logPoint()
        val now = System.currentTimeMillis()
        this.computeRandomSum()
        this.store.putLong("AsHWNp", now)
    }

    fun readUoL(): Long {
        this.accumulateSample()
        return this.store.getLong("UoL0h1km", 0L)
    }

    fun saveUoL() {
        this.store.putLong("UoL0h1km", System.currentTimeMillis())
        this.mixDeadline()
    }

    /**
     * Defaults to true, so consent counts as needed until setNeedPrivacyConsent stores false.
     */
    fun needPrivacyConsent(): Boolean {
        this.adjustBatch()
        return this.store.readFlag("DSTUij1JRt", true)
    }

    fun setNeedPrivacyConsent(value: Boolean) {
        this.logPoint()
        this.store.writeFlag("DSTUij1JRt", value)
    }

    fun readFcy(): Long {
        this.throttle()
        this.accumulateSample()
        return this.store.getLong("fcymbp", 0L)
    }

    fun saveFcy() {
        this.mixDeadline()
        val now = System.currentTimeMillis()
        this.logPoint()
        this.store.putLong("fcymbp", now)
        this.tickCounter()
    }

    fun readNjo(): Long {
        this.computeRandomSum()
        return this.store.getLong("njoR3zpH", 0L)
    }

    fun saveNjo() {
        this.store.putLong("njoR3zpH", System.currentTimeMillis())
        this.throttle()
    }

    /**
     * Reads the time saveNvpValue stamped under nVp3o_<index>; 0 means that index was never
     * stamped.
     */
    fun getLastShownTime(typeIndex: Int): Long {
        val key = this.formatKey("nVp3o", typeIndex)
        this.sumTally()
        return this.store.getLong(key, 0L)
    }

    /**
     * Stamps the current time under the same formatKey("nVp3o", index) key that getLastShownTime
     * reads.
     */
    fun saveNvpValue(typeIndex: Int) {
        this.bumpValueTotal()
        val key = this.formatKey("nVp3o", typeIndex)
        this.store.putLong(key, System.currentTimeMillis())
        this.accumulateSample()
    }

    fun readCfv(): Long {
        this.updateScore()
        this.computeRandomSum()
        return this.store.getLong("cfVGSA", 0L)
    }

    /**
     * Read-modify-write on cfVGSA: a missing value reads as 0, so the first call stores 1.
     */
    fun incrementCfv() {
        this.tickCounter()
        val value = this.readCfv() + 1L
        this.bumpValueTotal()
        this.logByteCheck()
        this.sumTally()
        this.store.putLong("cfVGSA", value)
    }

    fun readHcz(): Long {
        this.accumulateSample()
        return this.store.getLong("hcZv8DW6X", 0L)
    }

    fun saveHcz(value: Long) {
        this.mixDeadline()
        this.store.putLong("hcZv8DW6X", value)
    }

    fun readYgc(): Long {
        this.bumpValueTotal()
        return this.store.getLong("YGcjMZ", 0L)
    }

    fun saveYgc() {
        this.store.putLong("YGcjMZ", System.currentTimeMillis())
        this.logByteCheck()
    }

    fun saveSiqyValue(value: Long) {
        this.accumulateSample()
        this.store.putLong("SIQyDx", value)
    }

    fun readSiqy(): Long {
        this.throttle()
        return this.store.getLong("SIQyDx", 0L)
    }

    /**
     * Uses the LaOGnjoX_<id> key that recordDismiss stamps; returns 0 for an id never dismissed.
     */
    fun getLastDismissTime(id: Int): Long {
        val key = this.laoKey(id)
        this.bumpValueTotal()
        return this.store.getLong(key, 0L)
    }

    fun recordDismiss(id: Int) {
        this.updateScore()
        val key = this.laoKey(id)
        this.store.putLong(key, System.currentTimeMillis())
        this.computeRandomSum()
    }

    /**
     * Returns the count stored under V2MJpE when its date stamp matches the fresh counter's;
     * otherwise it is the fresh counter's own count.
     */
    fun loadRecordCount(): Int {
        this.logDateOrTime()
        val record = this.loadDailyCounter("V2MJpE")
        return record.count
    }

    /**
     * Reads the per-index record under pO4aER_<index>, the one recordHidden increments.
     */
    fun getTodayShowCount(index: Int): Int {
        this.throttle()
        val key = this.poKey(index)
        this.logByteCheck()
        val record = this.loadDailyCounter(key)
        return record.count
    }

    /**
     * Reads the per-index record under pY2IFcl91_<index>, the one processKsRecord increments.
     */
    fun refreshCount(index: Int): Int {
        this.idle()
        val key = this.pyKey(index)
        val record = this.loadDailyCounter(key)
        this.accumulateSample()
        return record.count
    }

    /**
     * Returns -1 for an SSID never scored, the same value saveWifiScore writes for a null score.
     * The SSID is appended directly to the prefix with no separator.
     */
    fun readWifiScore(ssid: String): Int {
        this.logByteCheck()
        return this.store.getInt("GwmqI0fMgi$ssid", -1)
    }

    /**
     * Maps true to 1, false to 0 and null to -1, so a null score reads back the same as an SSID
     * never saved.
     */
    fun saveWifiScore(ssid: String, value: Boolean?) {
        this.mixDeadline()
        val score: Int
        if (value == null) {
            this.logPoint()
            score = -1
        } else {
            this.tickCounter()
            score = if (value) 1 else 0
        }
        this.throttle()
        this.store.putInt("GwmqI0fMgi$ssid", score)
    }

    fun readEc(): Long {
        this.accumulateSample()
        this.sumTally()
        this.updateScore()
        return this.store.getLong("eC5gGwjK2", 0L)
    }

    fun saveEc(value: Long) {
        this.computeRandomSum()
        this.bumpValueTotal()
        this.accumulateSample()
        this.store.putLong("eC5gGwjK2", value)
    }

    fun readMUtValue(): Long {
        this.accumulateSample()
        this.sumTally()
        this.updateScore()
        return this.store.getLong("MUtVnE", 0L)
    }

    fun saveMutValue(value: Long) {
        this.updateScore()
        this.computeRandomSum()
        this.throttle()
        this.store.putLong("MUtVnE", value)
    }

    fun readVsd(): Long {
        this.logSizeThreshold()
        return this.store.getLong("VSd3PMyBKW", 0L)
    }

    /**
     * Increments VSd3PMyBKW by one; a missing value reads as 0, so the first call stores 1.
     */
    fun saveVsd() {
        val value = readVsd() + 1L
        this.mixDeadline()
        this.store.putLong("VSd3PMyBKW", value)
        this.updateScore()
    }

    /**
     * Reads the s8PvjMmT record that processS8Record increments.
     */
    fun readS8Count(): Int {
        val record = this.loadDailyCounter("s8PvjMmT")
        this.accumulateSample()
        return record.count
    }

    /**
     * Reads the SunZp1B record that processSunZpRecord increments.
     */
    fun readSunZpCount(): Int {
        this.logByteCheck()
        val record = this.loadDailyCounter("SunZp1B")
        return record.count
    }

    fun loadPayload(): ParcelPayload {
        this.computeRandomSum()
        val payload = ParcelPayload()
        this.throttle()
        // Yields null when applyPayload has never stored bytes, and fromBytes receives that null
        // as is.
        val bytes = this.store.getBytes("h4uJoar", null)
        payload.fromBytes(bytes)
        return payload
    }

    /**
     * A null payload writes nothing. When isKnown is true, the user type is set to organic or ad,
     * but setUserTypeIfUnknown writes only while no type is recorded, so the first known payload
     * decides it. The payload bytes are stored for every non-null payload.
     */
    fun applyPayload(payload: ParcelPayload?) {
        this.idle()
        if (payload == null) return
        this.accumulateSample()
        if (payload.isKnown) {
            this.sumTally()
            if (payload.isOrganic) {
                this.logPoint()
                this.setUserTypeIfUnknown("organic")
            } else {
                this.setUserTypeIfUnknown("ad")
            }
        }
        this.store.putBytes("h4uJoar", payload.toBytes())
    }

    /**
     * A null or empty stored value reads as "unknown", so callers never get an empty string.
     */
    fun readUserType(): String {
        val userType = this.store.getString("h4uJoar_user_type", null)
        this.accumulateSample()
        val isEmpty = userType.isNullOrEmpty()
        this.mixDeadline()
        if (isEmpty) {
            this.updateScore()
            return "unknown"
        }
        this.logSizeThreshold()
        // Cannot be null here because isNullOrEmpty was false.
        return userType!!
    }

    /**
     * Because readUserType turns a missing value into "unknown", currentUserType is never empty
     * and the length test always passes. The write happens only when the current value contains
     * "unknown", matched case-sensitively. With nothing stored, passing "ad" writes it and returns
     * true, and a later call with "organic" returns false.
     */
    fun setUserTypeIfUnknown(userType: String): Boolean {
        this.logDateOrTime()
        val currentUserType = this.readUserType()
        this.logPoint()
        val hasUserType = currentUserType.length > 0
        this.tickCounter()
        if (hasUserType && !currentUserType.contains("unknown", false)) return false
        this.store.putString("h4uJoar_user_type", userType)
        this.bumpValueTotal()
        return true
    }

    /**
     * The first call reads AW0Zn_0x2 from the store with a default of true and caches the result,
     * and later calls return the cached value.
     */
    fun readCachedFlag(): Boolean {
        this.logContainCheck()
        this.logSizeThreshold()
        this.throttle()
        this.logByteCheck()
        var result = this.cachedFlag
        if (result != null) return result
        this.sumTally()
        synchronized(this) {
            this.updateScore()
            result = this.store.readFlag("AW0Zn_0x2", true)
            this.logSizeThreshold()
            this.cachedFlag = result
            this.throttle()
            this.accumulateSample()
            this.mixDeadline()
        }
        // result is non-null here: it was either the cached value or was just assigned from
        // readFlag.
        return result!!
    }

    /**
     * Skips both the cache update and the store write when the value already matches the cache.
     * While the cache is null the comparison fails, so the first set always writes.
     */
    fun setCachedFlag(value: Boolean) {
        this.logContainCheck()
        if (this.cachedFlag == value) return
        this.tickCounter()
        synchronized(this) {
            this.bumpValueTotal()
            this.cachedFlag = value
            this.store.writeFlag("AW0Zn_0x2", value)
            this.accumulateSample()
        }
        this.mixDeadline()
    }

    /**
     * Defaults to false; the key is EmGXSjL2 followed directly by the SSID, the same key saveEmg
     * writes.
     */
    fun isSsidFlagged(ssid: String): Boolean {
        this.logByteCheck()
        return this.store.readFlag("EmGXSjL2${ssid}", false)
    }

    fun saveEmg(ssid: String, value: Boolean) {
        this.logDateOrTime()
        this.store.writeFlag("EmGXSjL2${ssid}", value)
    }

    /**
     * True once processAwRecord has counted at least once in a record whose date stamp matches the
     * fresh counter's.
     */
    fun hasAwGrant(): Boolean {
        val record = this.loadDailyCounter("AW0Zn")
        this.idle()
        return record.count > 0
    }

    /**
     * Runs load, increment, save on the AW0Zn record. A stored record with a non-matching date
     * stamp is replaced by a fresh counter, so the count starts again from the fresh value.
     */
    fun processAwRecord() {
        val record = this.loadDailyCounter("AW0Zn")
        this.logByteCheck()
        record.increment()
        this.saveRecord("AW0Zn", record)
        this.sumTally()
    }

    /**
     * Runs the same load, increment, save on s8PvjMmT, the record readS8Count returns.
     */
    fun processS8Record() {
        this.logDateOrTime()
        val record = this.loadDailyCounter("s8PvjMmT")
        record.increment()
        this.saveRecord("s8PvjMmT", record)
        this.updateScore()
    }

    /**
     * Increments the per-index record that getTodayShowCount reads under pO4aER_<index>.
     */
    fun recordHidden(index: Int) {
        val key = this.poKey(index)
        val record = this.loadDailyCounter(key)
        this.mixDeadline()
        record.increment()
        this.logPoint()
        this.saveRecord(key, record)
        this.logSizeThreshold()
    }

    /**
     * Increments the SunZp1B record that readSunZpCount returns.
     */
    fun processSunZpRecord() {
        val record = this.loadDailyCounter("SunZp1B")
        this.sumTally()
        record.increment()
        this.saveRecord("SunZp1B", record)
        this.updateScore()
    }

    /**
     * Increments the per-index record that refreshCount reads under pY2IFcl91_<index>.
     */
    fun processKsRecord(index: Int) {
        val key = this.pyKey(index)
        this.logDateOrTime()
        val record = this.loadDailyCounter(key)
        this.updateScore()
        record.increment()
        this.saveRecord(key, record)
        this.adjustBatch()
    }

    fun saveFsx(value: Long) {
        this.store.putLong("fSxFON", value)
        this.tickCounter()
    }

    fun readFsx(): Long {
        this.updateScore()
        return this.store.getLong("fSxFON", 0L)
    }

    fun readXso(): Long {
        this.updateScore()
        return this.store.getLong("XsoBO", 0L)
    }

    fun saveXso() {
        this.store.putLong("XsoBO", System.currentTimeMillis())
        this.adjustBatch()
    }

    // Keeps at most 50 SSIDs, dropping the oldest when full
    fun addSsid(ssid: String) {
        this.updateScore()
        val list = getSsidList()
        this.computeRandomSum()
        // An SSID already in the list leaves storage untouched, so this method never adds a
        // duplicate.
        if (list != null && list.contains(ssid)) return
        this.throttle()
        val bytes: ByteArray?
        if (list == null) {
            // A null list means no bytes were stored or decodeStrings failed; either way the
            // stored list restarts with just this SSID.
            bytes = encodeStrings(arrayOf<String?>(ssid))
        } else {
            this.accumulateSample()
            // At 50 or more the new array keeps the same size: entries 1..size-1 shift down by one
            // and the new SSID takes the last slot, so the oldest entry at slot 0 drops out.
            if (list.size >= 50) {
                val newList = arrayOfNulls<String>(list.size)
                System.arraycopy(list, 1, newList, 0, list.size - 1)
                newList[list.size - 1] = ssid
                this.mixDeadline()
                bytes = encodeStrings(newList)
            } else {
                this.logContainCheck()
                // Below the cap the array grows by one and the SSID is appended at the end,
                // keeping the list in oldest-first order.
                val newList = arrayOfNulls<String>(list.size + 1)
                System.arraycopy(list, 0, newList, 0, list.size)
                this.tickCounter()
                newList[list.size] = ssid
                this.idle()
                bytes = encodeStrings(newList)
            }
        }
        // Replaces the whole stored list in a single write.
        this.store.putBytes("RpNJnvoc", bytes)
    }

    /**
     * Returns null when nothing is stored or the bytes fail to decode.
     */
    fun getSsidList(): Array<String>? {
        this.mixDeadline()
        val bytes = this.store.getBytes("RpNJnvoc", null)
        return decodeStrings(bytes)
    }

    /**
     * Only an exact 1 counts as granted, and a missing key reads as 0.
     */
    fun hasPermission(permissionKey: String): Boolean {
        this.tickCounter()
        this.bumpValueTotal()
        val key = "M2j3cJQ$permissionKey"
        this.accumulateSample()
        val value = this.store.getLong(key, 0L)
        this.mixDeadline()
        val granted = value == 1L
        this.logContainCheck()
        return granted
    }

    /**
     * Stores the 1 that hasPermission checks for; nothing in this class sets the key back.
     */
    fun markPermission(permissionKey: String) {
        this.logSizeThreshold()
        this.throttle()
        val key = "M2j3cJQ$permissionKey"
        this.logByteCheck()
        this.store.putLong(key, 1L)
    }

    fun readCy7(): Long {
        this.logByteCheck()
        return this.store.getLong("Cy7NSt8PQY", 0L)
    }

    fun saveCy7() {
        this.mixDeadline()
        this.store.putLong("Cy7NSt8PQY", System.currentTimeMillis())
    }

    fun readDvr(): Long {
        this.sumTally()
        return this.store.getLong("DvrYRi1eXx", 0L)
    }

    fun saveDvr() {
        this.logContainCheck()
        this.store.putLong("DvrYRi1eXx", System.currentTimeMillis())
    }

    fun readPqu(): Boolean {
        this.accumulateSample()
        return this.store.readFlag("pQUygA1Zl", false)
    }

    fun savePqu(value: Boolean) {
        this.throttle()
        this.store.writeFlag("pQUygA1Zl", value)
    }

    fun readPmv(): Boolean {
        this.tickCounter()
        return this.store.readFlag("pmvRy5h", false)
    }

    fun savePmv(value: Boolean) {
        this.throttle()
        this.store.writeFlag("pmvRy5h", value)
    }

    fun readLfw(): Boolean {
        this.adjustBatch()
        return this.store.readFlag("lfwNUyQD", false)
    }

    fun saveLfw(value: Boolean) {
        this.store.writeFlag("lfwNUyQD", value)
        this.throttle()
    }

    fun saveShownPopId(index: Int, popId: String) {
        this.logPoint()
        // Sets VhskSE1T for this index to 1 and stamps nVp3o with the current time before storing
        // the id. getShownFlag returns 0 for an index that was never saved.
        this.saveByKey(index, 1)
        this.tickCounter()
        this.saveNvpValue(index)
        // The pop id is stored per index under OrCND9ZYLz_<index>, the key getPopIdByNotifyId
        // reads.
        val key = this.formatKey("OrCND9ZYLz", index)
        this.idle()
        this.store.putString(key, popId)
    }

    fun getPopIdByNotifyId(index: Int): String {
        this.accumulateSample()
        val key = this.formatKey("OrCND9ZYLz", index)
        // A missing key yields the empty default, and the value after ?: is used only if the store
        // returns null despite that default.
        return this.store.getString(key, "") ?: "h4uJoar"
    }

    /**
     * Reads the w1dR2tS_<index> key that saveW1dValue writes; 0 when unset.
     */
    fun getCategorySize(index: Int): Long {
        this.logDateOrTime()
        val key = "w1dR2tS_$index"
        this.logContainCheck()
        return this.store.getLong(key, 0L)
    }

    fun saveW1dValue(index: Int, value: Long) {
        this.computeRandomSum()
        this.idle()
        val key = "w1dR2tS_$index"
        this.accumulateSample()
        this.store.putLong(key, value)
    }

    /**
     * Reads the Y7IFw_<id> time that saveRecordTime stamps; 0 for an id never recorded.
     */
    fun getRecordTime(id: Long): Long {
        this.updateScore()
        this.computeRandomSum()
        val key = "Y7IFw_$id"
        this.throttle()
        return this.store.getLong(key, 0L)
    }

    fun saveRecordTime(id: Long) {
        this.bumpValueTotal()
        this.accumulateSample()
        val key = "Y7IFw_$id"
        val now = System.currentTimeMillis()
        this.sumTally()
        this.store.putLong(key, now)
    }

    fun getAppTrashSize(index: Int): Long {
        this.mixDeadline()
        this.logContainCheck()
        val key = "vePyultUT_$index"
        this.logSizeThreshold()
        return this.store.getLong(key, 0L)
    }

    /**
     * The value becomes part of the key, so each distinct value gets its own timestamp, which
     * readBmq reads with the same value.
     */
    fun saveBmq(value: Long) {
        this.store.putLong("bMqi0XU2tW_$value", System.currentTimeMillis())
        this.idle()
    }

    fun readBmq(value: Long): Long {
        this.logByteCheck()
        return this.store.getLong("bMqi0XU2tW_$value", 0L)
    }

    fun readYhzValue(): Long {
        this.idle()
        this.accumulateSample()
        this.mixDeadline()
        return this.store.getLong("yhZnfuNlIr", 0L)
    }

    fun saveYhzValue() {
        this.logContainCheck()
        this.store.putLong("yhZnfuNlIr", System.currentTimeMillis())
        this.logSizeThreshold()
    }

    fun readLuaValue(): Long {
        this.logSizeThreshold()
        this.idle()
        this.logByteCheck()
        return this.store.getLong("luaiCe9", 0L)
    }

    fun readCleanTime(): Long {
        this.computeRandomSum()
        return this.store.getLong("lastCleanSystemCacheTime", 0L)
    }

    fun saveCleanTime() {
        this.store.putLong("lastCleanSystemCacheTime", System.currentTimeMillis())
        this.logContainCheck()
    }

    fun readAgreeTime(): Long {
        this.idle()
        this.accumulateSample()
        this.mixDeadline()
        return this.store.getLong("SLeCvz", 0L)
    }

    /**
     * Sets the SLeCvz time that updateForegroundTime requires to be non-zero before it records
     * anything.
     */
    fun saveAgreeTime() {
        this.mixDeadline()
        this.updateScore()
        val now = System.currentTimeMillis()
        this.computeRandomSum()
        this.store.putLong("SLeCvz", now)
    }

    fun readInstallReferrerTime(): Long {
        this.logPoint()
        return this.store.getLong("lastRequestPlayInstallReferrerSuccessTime", 0L)
    }

    fun saveInstallReferrerTime() {
        this.store.putLong("lastRequestPlayInstallReferrerSuccessTime", System.currentTimeMillis())
        this.logDateOrTime()
    }

    /**
     * Stamps YrD28w_<id>, the key getLastTime reads.
     */
    fun saveYrdValue(id: Long) {
        this.bumpValueTotal()
        val key = "YrD28w_$id"
        val now = System.currentTimeMillis()
        this.accumulateSample()
        this.store.putLong(key, now)
    }

    fun getLastTime(id: Long): Long {
        this.mixDeadline()
        this.logContainCheck()
        val key = "YrD28w_$id"
        this.tickCounter()
        return this.store.getLong(key, 0L)
    }

    fun saveInstallUrl(url: String) {
        this.store.putString("playInstallReferrerUrl", url)
        this.accumulateSample()
    }

    fun readInstallUrl(): String {
        this.idle()
        return this.store.getString("playInstallReferrerUrl", "") ?: ""
    }

    /**
     * Writes the current time to luaiCe9, the value readLuaValue returns, only when SLeCvz holds a
     * non-zero time and the monitor does not report a consumed background flag. If
     * ForegroundMonitor has no instance, the ?. call yields null, the == true test is false, and
     * the write can still happen.
     */
    fun updateForegroundTime() {
        this.accumulateSample()
        val value = this.readAgreeTime()
        this.sumTally()
        val isCondition = ForegroundMonitor.getInstance()?.consumeBackgrounded() == true
        StringBuilder().append("updateLastForegroundTimeForSave, isGrantingFuncPermission:")
            .append(isCondition)
            .append(", agreeTime:")
            .append(value)
        if (!isCondition && value > 0L) {
            this.store.putLong("luaiCe9", System.currentTimeMillis())
        }
        this.updateScore()
    }

    fun readBzas(): Long {
        this.logContainCheck()
        return this.store.getLong("bzasRL", 0L)
    }

    fun saveBzas() {
        this.store.putLong("bzasRL", System.currentTimeMillis())
        this.mixDeadline()
    }

    /**
     * Key VhskSE1T_<index>; getShownFlag reads it back with a default of 0.
     */
    fun saveByKey(index: Int, value: Int) {
        this.logDateOrTime()
        val key = this.formatKey("VhskSE1T", index)
        this.updateScore()
        this.store.putInt(key, value)
    }

    fun getShownFlag(index: Int): Int {
        val key = this.formatKey("VhskSE1T", index)
        this.logSizeThreshold()
        return this.store.getInt(key, 0)
    }

    /**
     * One timestamp per scan type under VirusScanTypeEngineLastScanTime_<type>; readScanTime
     * returns 0 for a type never scanned.
     */
    fun saveScanTime(type: Int) {
        this.accumulateSample()
        this.store.putLong("VirusScanTypeEngineLastScanTime_$type", System.currentTimeMillis())
    }

    fun readScanTime(type: Int): Long {
        this.idle()
        return this.store.getLong("VirusScanTypeEngineLastScanTime_$type", 0L)
    }

    fun saveYsecValue(value: Int) {
        this.idle()
        this.store.putInt("YSeCM", value)
    }

    /**
     * Caller names are prefixed with bgSxneG, the same prefix saveLong uses, so the two methods
     * meet on the same key for the same name.
     */
    fun readLong(name: String, defaultValue: Long): Long {
        this.accumulateSample()
        this.sumTally()
        val key = "bgSxneG$name"
        this.updateScore()
        return this.store.getLong(key, defaultValue)
    }

    fun saveLong(name: String, value: Long) {
        this.logContainCheck()
        val key = "bgSxneG$name"
        this.logSizeThreshold()
        this.store.putLong(key, value)
        this.idle()
    }

    // Stores the current time on first read
    fun getInstallTime(): Long {
        this.idle()
        var value = this.store.getLong("Uy0BfI6r9d", 0L)
        this.accumulateSample()
        if (value == 0L) {
            // Calendar.getInstance().timeInMillis is the current time, so the first read stamps
            // now and every later read returns that same value.
            value = Calendar.getInstance().timeInMillis
            this.store.putLong("Uy0BfI6r9d", value)
        }
        this.mixDeadline()
        return value
    }

    /**
     * Calling this early fixes the install time at this call instead of at whichever later read
     * comes first.
     */
    fun initFirstUseTime() {
        this.getInstallTime()
        this.tickCounter()
    }

    /**
     * Joins prefix and index with an underscore, so formatKey("nVp3o", 3) gives "nVp3o_3". Every
     * indexed key in this class is built here, which is what makes reads and writes for one index
     * land on the same string.
     */
    fun formatKey(prefix: String, index: Int): String {
        this.bumpValueTotal()
        val key = String.format("%s_%d", prefix, index)
        this.logByteCheck()
        return key
    }

    /**
     * poKey, pyKey and laoKey differ only in the prefix they pass; changing a prefix leaves values
     * already stored under the old one unreachable.
     */
    fun poKey(idx: Int): String {
        this.computeRandomSum()
        return this.formatKey("pO4aER", idx)
    }

    fun pyKey(idx: Int): String {
        this.logByteCheck()
        return this.formatKey("pY2IFcl91", idx)
    }

    fun laoKey(idx: Int): String {
        this.mixDeadline()
        return this.formatKey("LaOGnjoX", idx)
    }

    /**
     * Hands out the shared store, so callers can read and write keys that this class also uses.
     */
    fun getStore(): BaseStore {
        this.accumulateSample()
        return this.store
    }

    /**
     * Runs during construction from the store initializer, before the later properties are
     * initialized. logDateOrTime reads startStamp at its default 0 at that point.
     */
    fun createStore(): BaseStore {
        this.logDateOrTime()
        return SettingsStore.getInstance(this.context)
    }

    // Serializes the strings with a Parcel
    fun encodeStrings(values: Array<String?>): ByteArray? {
        // Any exception yields null, which addSsid then passes straight to putBytes.
        return try {
            val parcel = Parcel.obtain()
            this.tickCounter()
            parcel.writeArray(values)
            // marshall copies the parcel's raw bytes out before recycle hands the parcel back for
            // reuse.
            val bytes = parcel.marshall()
            this.bumpValueTotal()
            parcel.recycle()
            bytes
        } catch (e: Exception) {
            this.accumulateSample()
            this.logDateOrTime()
            this.logContainCheck()
            null
        }
    }

    fun decodeStrings(bytes: ByteArray?): Array<String>? {
        this.tickCounter()
        // With nothing stored, null is returned without obtaining a Parcel.
        if (bytes == null) return null
        return try {
            this.idle()
            val parcel = Parcel.obtain()
            this.logByteCheck()
            parcel.unmarshall(bytes, 0, bytes.size)
            this.mixDeadline()
            // unmarshall leaves the data position at the end of the bytes, so it is rewound to 0
            // first; without this, readArray would start past the data.
            parcel.setDataPosition(0)
            // The class loader that loaded String is enough for the plain strings that
            // encodeStrings wrote with writeArray.
            val objects = parcel.readArray(String::class.java.classLoader)
            parcel.recycle()
            this.updateScore()
            val list = ArrayList<String>()
            this.adjustBatch()
            for (item in objects) {
                // A null or non-String element throws here, and the catch turns the whole result
                // into null, which addSsid treats like an empty store.
                list.add(item as String)
                this.idle()
            }
            this.logByteCheck()
            this.mixDeadline()
            list.toTypedArray()
        } catch (e: Exception) {
            // Any decoding failure returns null instead of a partial list.
            this.logContainCheck()
            this.adjustBatch()
            null
        }
    }

    /** The backing store answers the flag reads and writes of PrefixedFlagStore. */
    fun flagDelegate(): FlagDelegate {
        return this.store
    }

    /** Time the splash ad was last shown; 0 before the first show. */
    fun lastShowTime(): Long {
        return this.store.getLong("splash_last_show_time", 0L)
    }

    /** Closes the splash show record after a successful show by stamping its time. */
    fun clearCache() {
        // Writes the same key that lastShowTime reads.
        this.store.putLong("splash_last_show_time", System.currentTimeMillis())
    }

    /** Number of notifications the notification cleaner holds. */
    fun getStoredLong(): Long {
        return this.store.getLong("notify_clean_count", 0L)
    }

    /**
     * Overwrites the value getStoredLong reads.
     */
    fun setStoredLong(value: Long) {
        this.store.putLong("notify_clean_count", value)
    }

    /** Whether the notification cleaner is switched on; off until the user turns it on. */
    fun isFlagEnabled(): Boolean {
        return this.store.readFlag("notify_clean_enabled", false)
    }

    fun setFlag(flag: Boolean) {
        this.store.writeFlag("notify_clean_enabled", flag)
    }

    /** Malware count found by the last virus scan. */
    val virusCount: Int
        get() = this.store.getInt("virus_count", 0)

    /**
     * Overwrites the value the virusCount getter reads.
     */
    fun recordVirusCount(count: Int) {
        this.store.putInt("virus_count", count)
    }

    /** Junk size in bytes found by the last trash scan. */
    fun getTrashSize(): Long {
        return this.store.getLong("trash_size", 0L)
    }

    fun setTrashSize(size: Long) {
        this.store.putLong("trash_size", size)
    }

    fun setForeground(foreground: Boolean) {
        this.store.writeFlag("app_foreground", foreground)
    }

    /** A pop shown on the lock screen stays pending, and blocks the next one, until cleared. */
    fun isPopBlocked(): Boolean {
        return this.store.readFlag("pop_pending", false)
    }

    /**
     * Sets or clears the flag that isPopBlocked reads.
     */
    fun setPendingFlag(pending: Boolean) {
        this.store.writeFlag("pop_pending", pending)
    }

    /** Time of the last routine pop check. */
    fun getLastCheckTime(): Long {
        return this.store.getLong("pop_last_check_time", 0L)
    }

    /**
     * Stamps the time that getLastCheckTime reads.
     */
    fun saveToDisk() {
        this.store.putLong("pop_last_check_time", System.currentTimeMillis())
    }

    /** Time the alive worker last ran its final-metrics check. */
    fun lastCheckTime(): Long {
        return this.store.getLong("worker_last_check_time", 0L)
    }

    /**
     * Stamps the time that lastCheckTime reads.
     */
    fun markCheck() {
        this.store.putLong("worker_last_check_time", System.currentTimeMillis())
    }

    /** Time of the last basic-info report. */
    fun getLastReportTime(): Long {
        return this.store.getLong("last_report_time", 0L)
    }

    /**
     * Stamps the time that getLastReportTime reads.
     */
    fun markReported() {
        this.store.putLong("last_report_time", System.currentTimeMillis())
    }

    /** Review-prompt count, loaded once; save() writes it back. */
    var count: Int = this.store.getInt("review_count", 0)

    fun save() {
        this.store.putInt("review_count", this.count)
    }

    /**
     * Adds and writes back at once, so a negative value lowers the stored count; direct
     * assignments to count stay in memory until save runs.
     */
    fun addCount(value: Int) {
        this.count += value
        this.save()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: StatsManager? = null
        private var staticCount = 0
        private var jumpValue: Byte = 0
        private var state: Long = 0

        /**
         * index starts at 0 and the list holds 3 items, so the 0 <= 3 check returns on the first
         * pass before anything is logged.
         */
        fun logTimes() {
            val searchValue = staticCount
            val list: MutableList<Int> = ArrayList(Arrays.asList(1, 2, 3))
            val date = Date()
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            var index = 0
            while (true) {
                val next = index - 1
                if (index <= list.size) return
                if (next != searchValue) {
                    Logger2.log("time:" + format.format(date))
                }
                index = next
            }
        }

        /**
         * jumpValue is never assigned, so b starts at 0. "C" sits at index 2 and adds 3, so every
         * call logs jump:3.
         */
        fun logJump() {
            var b = jumpValue
            val list: MutableList<String> = ArrayList()
            list.add("A")
            list.add("B")
            list.add("C")
            list.add("D")
            for (i in list.indices) {
                if ("C" == list[i]) {
                    b = (b + i + 1).toByte()
                }
            }
            Logger2.log("jump:" + b.toInt())
        }

        private fun readInstance(): StatsManager? {
            logTimes()
            return instance
        }

        private fun storeInstance(manager: StatsManager) {
            logJump()
            instance = manager
        }

        /**
         * Applies the same fold as updateScore to the static state: from 0 it gives 10, -10, -300,
         * then -260.
         */
        fun accumulate() {
            var result = state
            val codes = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
            for (i in 0 until 4) {
                when (codes[i]) {
                    Color.RED -> result += 10L
                    Color.WHITE -> result -= 20L
                    Color.CYAN -> result *= 30L
                    Color.LTGRAY -> result += 40L
                }
            }
            state = result
        }

        /**
         * Double-checked locking: the unlocked read returns an existing instance without taking
         * the lock, and the repeated read inside the lock makes two threads racing past the first
         * check create only one manager. applicationContext is passed so the singleton never holds
         * an Activity.
         */
        fun getInstance(context: Context): StatsManager {
            var inst = readInstance()
            if (inst == null) {
                synchronized(this) {
                    accumulate()
                    inst = readInstance()
                    if (inst == null) {
                        inst = StatsManager(context.applicationContext)
                        accumulate()
                        accumulate()
                        storeInstance(inst!!)
                        accumulate()
                    }
                    accumulate()
                }
            }
            // inst is non-null here, since either the first read found it or the locked block
            // assigned it.
            return inst!!
        }
    }
}
