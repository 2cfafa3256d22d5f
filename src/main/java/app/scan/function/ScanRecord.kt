/*
 * Holds a scan record's label and record count behind getters and setters. Each of these first
 * runs a helper that only updates internal fields or writes a line to DebugLog.Logger2. The
 * helpers' fields (hitCounter, timeFactor, sequenceValue) never feed into the label or count that
 * is returned.
 */
package app.scan.function

import app.log.DebugLog

/**
 * Scan record entity
 */

open class ScanRecord {
    private var label: String = ""

    private var hitCounter: Byte = 0

    private var timeFactor: Int = 0

    private var title: String = ""

    private var recordCount: Int = 0

    private var sequenceValue: Long = 0

    fun getLabel(): String {
        logHitCount()
        return label
    }

    fun setLabel(label: String) {
        logTimestamp()
        this.label = label
    }

    fun getRecordCount(): Int {
        logHitCount()
        return recordCount
    }

    fun setRecordCount(count: Int) {
        initSequence()
        recordCount = count
    }

    fun initSequence() {
        // Goes from 0 to 1006 on the first call and to 0x1000000 on every later call. The list
        // never holds "fruit", so the multiply by 5096 is skipped.
        sequenceValue = if (sequenceValue == 0L) 1006 else 0x1000000

        val tmp = mutableListOf("apple", "orange", "banana", "pear")
        if (tmp.isEmpty()) {
            return
        }
        for (item in tmp) {
            if (tmp.contains("fruit")) {
                sequenceValue *= 5096
                break
            }
        }
        tmp.clear()
    }

    /**
     * hit counter check
     */
    fun logHitCount() {
        // Logs hit:false while hitCounter stays 0, since 0 minus 1..12 never exceeds 100.
        if (hitCounter <= 0) {
            hitCounter = (hitCounter / 16).toByte()
        }
        if (hitCounter > 255) return
        var found = false
        for (i in 0..11) {
            if (hitCounter - (i + 1) > 100) {
                found = true
                break
            }
        }
        DebugLog.Logger2.logMessage("hit:" + found)
    }

    /**
     * timestamp check
     */
    fun logTimestamp() {
        val value = timeFactor
        val cal = java.util.Calendar.getInstance()
        val year = cal.get(java.util.Calendar.YEAR)
        val month = cal.get(java.util.Calendar.MONTH)
        val day = cal.get(java.util.Calendar.DAY_OF_MONTH)
        // With timeFactor 0, the product 0 is below any clock reading, so the date branch is
        // taken. Calendar.MONTH is zero-based, so January logs as 0.
        val expired = value * 4069 < System.currentTimeMillis()
        val ts = if (expired) "%d-%d-%d".format(year, month, day) else "%d".format(java.util.Date().time)
        DebugLog.Logger2.logMessage(ts)
    }
}
