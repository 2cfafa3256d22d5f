package app.renviria

import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType
import com.velrinia.core.db.local.LocalDbTables.AppItem
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow

interface GalreRaListener {
    fun onAppSwitchChanged(packageName: String?, enabled: Boolean)

    fun onAppSwitchItemsCleaned(switchItems: List<AppItem>)

    fun onRecordChanged(refreshType: RefreshFromType?, recordItems: List<LocalNotificationRow?>?)

    fun onRecordsRemoved(recordItems: List<LocalNotificationRow?>?)

    fun onSwitchChanged(enabled: Boolean)

    fun onSwitchItemChanged(switchItem: AppItem?)

    fun onSwitchItemRemoved(switchItem: AppItem?)
}
