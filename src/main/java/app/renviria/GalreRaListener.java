package app.renviria;

import com.velrinia.core.NotifyMgr.INotifyMgrEngine.RefreshFromType;
import com.velrinia.core.db.local.LocalDbTables.AppItem;
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow;

import java.util.List;

/**
 * Events of the notification-cleaner engine. Every method has an empty default, so a listener
 * overrides only what it needs; the parameter types stay open to the nullability each listener
 * declares.
 */
public interface GalreRaListener {
    default void onAppSwitchChanged(String packageName, boolean enabled) {
    }

    default void onAppSwitchItemsCleaned(List<AppItem> switchItems) {
    }

    default void onRecordChanged(RefreshFromType refreshType, List<LocalNotificationRow> recordItems) {
    }

    default void onRecordsRemoved(List<LocalNotificationRow> recordItems) {
    }

    default void onSwitchChanged(boolean enabled) {
    }

    default void onSwitchItemChanged(AppItem switchItem) {
    }

    default void onSwitchItemRemoved(AppItem switchItem) {
    }
}
