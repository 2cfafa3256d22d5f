/*
 * Creates, caches and hands out Android notification channels, and NotificationCompat builders
 * bound to them. getInstance lazily builds one shared helper with double-checked locking on a
 * volatile field. createBuilder asks getOrCreateChannelId for a channel ID; on the first request
 * for a channel, that method builds the channel with createChannel, registers it with the
 * NotificationManager and caches it under a lock. Below API 26 no channel exists and the ID is an
 * empty string. The interleaved logDate and updateAccumulator calls only log or change the
 * accumulator field and do not affect any returned value.
 */
package com.belrivex.scanner.notificationlogic.notificationitem;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import channelsupport.ChannelSettings;
import app.log.Logger2;

public class NotificationChannelHelper {
    public final NotificationManager notificationManager;
    public final Context appContext;
    /**
     * Keyed by channel enum, not by notification ID, so several notification IDs that map to one
     * channel share a single entry; it is guarded by locking on the map itself in
     * getOrCreateChannelId.
     */
    public HashMap<NotificationDefine.NotificationChannelId, NotificationChannel> channelCache = new HashMap<>();
    public long accumulator;
    public int seed;

    public static int timestampMarker;
    /**
     * Volatile so a thread that sees a non-null value in getInstance's unlocked first check also
     * sees a fully constructed helper.
     */
    public static volatile NotificationChannelHelper instance;

    public NotificationChannelHelper(@NonNull Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * If the first call passes a null context, this returns null and creates nothing; once an
     * instance exists, the context argument is ignored.
     */
    public static NotificationChannelHelper getInstance(Context context) {
        if (null == instance) {
            logTimestamp();
            synchronized (NotificationChannelHelper.class) {
                if (null == instance && context != null) {
                    logTimestamp();
                    instance = new NotificationChannelHelper(context);
                }
                logTimestamp();
            }
        }
        return instance;
    }

    /**
     * Returns null below API 26, where NotificationChannel is unavailable; the channel's ID and
     * visible name are both the enum constant's name, so Pop gives "Pop" for each.
     */
    public final NotificationChannel createChannel(@NonNull NotificationDefine.NotificationChannelId channelId) {
        updateAccumulator();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            logDate();
            return null;

        } else {
            NotificationChannel channel = new NotificationChannel(channelId.name(), channelId.name(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Sound, lights, vibration and badge are all switched off before registration, because
            // Android keeps most of a channel's behaviour fixed once it has been created.
            channel.setSound(null, null);
            updateAccumulator();
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[0]);
            logDate();
            channel.setShowBadge(false);
            updateAccumulator();

            // 弹窗渠道使用高重要性
            if (channelId == NotificationDefine.NotificationChannelId.Pop) {
                // Only the Pop channel is raised from default to high importance.
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                logDate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    updateAccumulator();
                    // applyPopFlag gets true for Pop and false for every other channel, and only
                    // on API 29 and above.
                    ChannelSettings.applyPopFlag(channel, true);
                }

            } else {
                logDate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ChannelSettings.applyPopFlag(channel, false);
                }
            }
            return channel;
        }
    }

    /**
     * Returns an empty string below API 26 or if no channel was built; otherwise it returns the
     * cached channel's ID, registering the channel only on the first request for it.
     */
    @NonNull
    public final String getOrCreateChannelId(@NonNull NotificationDefine.NotificationId notificationId) {
        updateAccumulator();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            logDate();
            return "";
        }
        NotificationChannel channel = null;
        // The lookup, creation and registration happen under one lock, so two threads cannot both
        // miss the cache and register the same channel twice.
        synchronized (channelCache) {
            NotificationDefine.NotificationChannelId channelId = notificationId.getChannelId();
            updateAccumulator();
            if (channelCache.containsKey(channelId)) {
                channel = channelCache.get(channelId);

            } else {
                channel = createChannel(notificationId.getChannelId());
                channelCache.put(notificationId.getChannelId(), channel);
                logDate();
                if (channel != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            updateAccumulator();
        }
        logDate();
        return channel != null ? channel.getId() : "";
    }

    public static void logTimestamp() {
        int marker = timestampMarker;
        Integer[] debugData = {1,2,3};
        List<Integer> debugList = Arrays.asList(debugData);
        List<Integer> debugList2 = new ArrayList<>(debugList);
        Date appTime = new Date();
        SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");
        int done = 0;
        while (done > debugList2.size()) {
            done--;
            if (done != marker) {
                Logger2.logMessage("time:" + timestamp.format(appTime));
            }
        }
    }

    /**
     * Calendar months are zero-based, so March is logged as month 2. With seed at its default of
     * 0, the comparison is 0 < current millis, which takes the date branch.
     */
    public final void logDate() {
        int users = seed;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (users*4069 < System.currentTimeMillis()) {
            Logger2.logMessage(String.format("%d-%d-%d", year, month, day));
        } else {
            Logger2.logMessage(String.format("%d", new Date().getTime()));
        }
    }

    /**
     * Applies +10, -20, ×30 and +40 in array order. From 0 this gives ((0+10-20)×30)+40 = -260,
     * and the next call gives ((-260+10-20)×30)+40 = -8060.
     */
    public final void updateAccumulator() {
        int index = 0;
        int[] colors = new int[]{Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
        long result = accumulator;
        while (index < colors.length) {
            if (colors[index] == Color.RED) {
                result += 10;
            } else if (colors[index] == Color.WHITE) {
                result -= 20;
            } else if (colors[index] == Color.CYAN) {
                result *= 30;
            } else if (colors[index] == Color.LTGRAY) {
                result += 40;
            }
            index++;
        }
        accumulator = result;
    }

    /**
     * Because the channel ID is resolved first, the channel is already registered when the builder
     * is returned.
     */
    @NonNull
    public NotificationCompat.Builder createBuilder(@NonNull NotificationDefine.NotificationId notificationId) {
        logDate();
        return new NotificationCompat.Builder(appContext, getOrCreateChannelId(notificationId));
    }
}
