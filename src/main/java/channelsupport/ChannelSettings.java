package channelsupport;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Channel options that exist only on newer Android versions.
 */
public final class ChannelSettings {

    private ChannelSettings() {
    }

    /** Whether notifications of this channel may appear as bubbles (API 29+). */
    @RequiresApi(Build.VERSION_CODES.Q)
    public static void applyPopFlag(NotificationChannel channel, boolean allow) {
        channel.setAllowBubbles(allow);
    }
}
