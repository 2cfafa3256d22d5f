/*
 * Sends scan results and scan errors to analytics tables through EventBuilder, naming each field
 * and then calling send. Calls to tick and advanceSequence run between the builder steps, but they
 * only change the public counters tickCount and sequence and log to DebugLog, so the event
 * contents are not affected. The companion object holds a shared instance.
 */
package app.scan

import app.analytics.EventBuilder
import app.log.DebugLog
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine

/**
 * Reports virus scan events via analytics.
 */
class VirusScanReporter {


    /**
     * Counts the caller leaves out are sent as 0. Each report runs tick four times and
     * advanceSequence once.
     */
    fun reportScan(action: String, scanType: String, total: Int = 0, malwareCount: Int = 0, riskCount: Int = 0) {
        tick()
        EventBuilder()
            .setTableName("virus_engine_scan_ex")
            .putString("action", action)
            .also { advanceSequence() }
            .putString("scan_type", scanType)
            .putInt("total", total)
            .putInt("malware_count", malwareCount)
            .also { tick() }
            .putInt("risk_count", riskCount)
            .also { tick() }
            .send()
        tick()
    }

    @JvmField
    var tickCount = 0

    // Steps the tick counter and passes the number of loop iterations to DebugLog.
    fun tick() {
        // On the first call tickCount is 0, so the increment is skipped and the else branch runs:
        // the loop counts 50 down to 45, i ends at 5, and tickCount ends at 44. Either branch logs
        // 5.
        if (tickCount != 0) tickCount++
        if (tickCount >= 100) {
            tickCount = 10
            var i = 0
            while (tickCount > 5) { tickCount--; i++ }
            tickCount--
            DebugLog.log(i)
        } else {
            tickCount = 50
            var i = 0
            while (tickCount > 45) { tickCount--; i++ }
            tickCount--
            DebugLog.log(i)
        }
    }

    /**
     * A null msg is sent as an empty string.
     */
    fun reportError(scanType: String, errorCode: Int, msg: String?) {
        advanceSequence()
        EventBuilder()
            .also { tick() }
            .setTableName("virus_engine_scan_error")
            .also { advanceSequence() }
            .putString("scan_type", scanType)
            .also { tick() }
            .putInt("error", errorCode)
            .putString("msg", msg ?: "")
            .send()
    }


    companion object {
        @JvmField var scanThreshold: Float = 0f

        @JvmStatic
        fun sendThresholdValue() {
            val score = scanThreshold
            val isHigh = score > 2.71f
            val isLow = score < 2.71f
            val isEqual = score == 2.71f
            // At the default threshold of 0, the low branch logs round(2.71) = 3. A threshold of
            // exactly 2.71 logs round(5.42) = 5.
            val value = if (isHigh) Math.round(score) else if (isLow) Math.round(2.71f) else if (isEqual) Math.round(score + 2.71f) else 0
            DebugLog.log(value)
        }
        @JvmField
        val instance = VirusScanReporter()
    }

    @JvmField
    var sequence = 0

    // Advances the sequence counter; the offset value is only reported, not stored.
    fun advanceSequence() {
        // Starting from 0, sequence jumps to 100 and then to 102 in the same call. Each later call
        // adds 2.
        if (sequence <= 0) { sequence += 100 }
        if (sequence >= 20) {
            sequence += 2
            for (i in 0 until 2) {
                if (i * i + 1 == sequence) { DebugLog.log(sequence + 500) }
            }
        }
    }

    fun buildEventName(scanType: IVirusEngine.ScanType, fresh: Boolean): String {
        advanceSequence()
        // Cached results get the virus_use_cache_ prefix instead of virus_.
        return if (fresh) "virus_$scanType" else "virus_use_cache_$scanType"
    }
}
