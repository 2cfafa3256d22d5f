package com.belrivex.scanner.permission.ui.guide;

/**
 * What the remote Permission config says for one permission: whether to open the listener's own
 * settings page, and when to show the floating tip over the settings page and for how long.
 */
public class PermissionActionConfig {

    /** Permission ids of the remote config (the ordinal), one per permission type. */
    public enum PermissionConfigId {
        PostNotification,
        AllFilesAccess,
        AndroidData,
        Media,
        QueryAllPackage,
        NotificationAccess,
        Location
    }

    /** Action types of the remote config (the ordinal). */
    public enum ConfigAction {
        NotificationListenerPage,
        TipPop
    }

    public static class NotificationListener {
        public boolean enabled;
    }

    public static class TipPop {
        public long delayMs;
        public boolean hasDelay;
        public long timeoutMs;
        public boolean hasTimeout;
    }

    public final NotificationListener notificationListener = new NotificationListener();
    public final TipPop tipPop = new TipPop();
}
