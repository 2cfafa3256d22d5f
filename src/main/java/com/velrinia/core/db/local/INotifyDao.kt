package com.velrinia.core.db.local

import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow

/**
 * Storage of the notification cleaner: blocked-notification records and per-app switches.
 */
interface INotifyDao {
    /** Stores the row and returns its new id (also written into the row). */
    fun insertRecord(row: LocalNotificationRow): Long

    fun deleteRecord(id: Long): Int

    fun deleteAllRecords(): Int

    /** Newest first. */
    fun queryRecords(): ArrayList<LocalNotificationRow>

    /** Drops records posted before [oldestTime] and all but the newest [maxCount]. */
    fun trimRecords(maxCount: Int, oldestTime: Long): Int

    fun querySwitches(): HashMap<String, Boolean>

    fun saveSwitch(packageName: String, enabled: Boolean)
}
