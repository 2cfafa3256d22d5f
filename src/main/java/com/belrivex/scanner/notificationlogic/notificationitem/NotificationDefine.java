package com.belrivex.scanner.notificationlogic.notificationitem;

import androidx.annotation.Nullable;

/**
 * The app's notification slots and their channels. A slot's value is its notification id (also
 * sent as the "ZspNd" extra); the channel id's name is the channel id and its visible name.
 */
public final class NotificationDefine {

    private NotificationDefine() {
    }

    public enum NotificationChannelId {
        Toolbar,
        NotificationClean,
        Pop
    }

    public enum NotificationId {
        Toolbar(1001, NotificationChannelId.Toolbar),
        NotificationCleanToolbar(1002, NotificationChannelId.NotificationClean),
        Pop1(1003, NotificationChannelId.Pop),
        Pop2(1004, NotificationChannelId.Pop);

        private final int value;
        private final NotificationChannelId channelId;

        NotificationId(int value, NotificationChannelId channelId) {
            this.value = value;
            this.channelId = channelId;
        }

        public int getValue() {
            return value;
        }

        public NotificationChannelId getChannelId() {
            return channelId;
        }
    }

    /** The slot whose value is id, or null for an unknown id. */
    @Nullable
    public static NotificationId fromId(int id) {
        for (NotificationId notificationId : NotificationId.values()) {
            if (notificationId.value == id) {
                return notificationId;
            }
        }
        return null;
    }
}
