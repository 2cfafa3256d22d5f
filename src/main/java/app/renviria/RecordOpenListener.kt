/*
 * Single callback through which a process opens a notification record.
 */
package app.renviria

import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow

interface RecordOpenListener {
    fun onRecordOpened(recordItem: LocalNotificationRow?)
}
