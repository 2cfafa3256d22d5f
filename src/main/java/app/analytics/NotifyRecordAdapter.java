package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.RemoteConfigReader;
import kotlinx.coroutines.CoroutineScope;
import source.ConfigSource;

/**
 * The cloud config store: the values Firebase Remote Config holds, one JSON document per config
 * id (keyed by the id's name). AnalyticsManager attaches Remote Config once Firebase is set up;
 * until then the store is empty. A fetch that activates new values tells the update listeners.
 */
public class NotifyRecordAdapter {
    private volatile FirebaseRemoteConfig remoteConfig;
    private final List<Runnable> initCallbacks = new ArrayList<>();
    private final Map<IConfigProcessor.CPConfigId, List<Runnable>> updateListeners = new HashMap<>();

    public NotifyRecordAdapter(@NonNull Context context, @NonNull CoroutineScope scope) {
    }

    public boolean isConfigured() {
        return remoteConfig != null;
    }

    public void attachRemoteConfig(@NonNull FirebaseRemoteConfig config) {
        List<Runnable> callbacks;
        synchronized (this) {
            remoteConfig = config;
            callbacks = new ArrayList<>(initCallbacks);
            initCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
        fetch();
    }

    /** Fetches Remote Config; values it activates are announced to the update listeners. */
    public void fetch() {
        FirebaseRemoteConfig config = remoteConfig;
        if (config == null) {
            return;
        }
        config.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
                notifyUpdated();
            }
        });
    }

    /** Runs callback once Remote Config is attached (at once if it already is). */
    public void addInitCallback(@NonNull Runnable callback) {
        synchronized (this) {
            if (remoteConfig == null) {
                initCallbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    /** The cloud copy of id, or null when Remote Config has none (or is not attached yet). */
    public ConfigSource getSource(@NonNull IConfigProcessor.CPConfigId id) {
        FirebaseRemoteConfig config = remoteConfig;
        if (config == null) {
            return null;
        }
        String json = config.getString(id.name());
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        RemoteConfigReader reader = new RemoteConfigReader(id).parseJson(json);
        return reader.hasJsonData() ? reader : null;
    }

    public synchronized void addUpdateListener(@NonNull IConfigProcessor.CPConfigId id, @NonNull Runnable listener) {
        List<Runnable> list = updateListeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            updateListeners.put(id, list);
        }
        list.add(listener);
    }

    private void notifyUpdated() {
        List<Runnable> all = new ArrayList<>();
        synchronized (this) {
            for (List<Runnable> list : updateListeners.values()) {
                all.addAll(list);
            }
        }
        for (Runnable listener : all) {
            listener.run();
        }
    }
}
