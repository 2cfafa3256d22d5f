package com.velrinia.core.NotifyMgr

import com.velrinia.core.db.local.LocalDbTables.AppItem
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow

/**
 * The notification-cleaner engine: the master switch, the per-app switches and the records of
 * the notifications it removed from the status bar.
 */
interface INotifyMgrEngine {

    /** Why the record list changed; sent across processes as the ordinal. */
    enum class RefreshFromType {
        Delete, DeleteAll, BlockOne, TimeExpire_Or_LimitCount;

        companion object {
            @JvmStatic
            fun fromOrdinal(ordinal: Int): RefreshFromType = entries.getOrElse(ordinal) { Delete }
        }
    }

    val isEngineReady: Boolean

    fun isSwitchOn(): Boolean

    fun setEnabled(enabled: Boolean)

    fun hasPackage(packageName: String?): Boolean

    fun setPackageEnabled(packageName: String?, enabled: Boolean)

    fun findAppItem(packageName: String?): AppItem?

    fun insert(row: LocalNotificationRow?)

    fun deleteRecord(row: LocalNotificationRow)

    fun deleteAll()

    fun loadRecords()
}
