package manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.analytics.AnalyticsManager;
import app.analytics.NotifyRecordAdapter;
import app.config.RemoteConfigReader;
import app.config.RemoteConfigSource;
import source.ConfigSource;

/**
 * The app's remote config: per config id, the cloud copy (Firebase Remote Config, held by the
 * analytics manager's config store) and the copy shipped in assets/remote_config/<id>.json.
 * getProcessor gives the source that prefers the cloud copy.
 */
public class ConfigManager implements IConfigProcessor {
    private static ConfigManager instance;

    @NonNull
    private final Context context;
    private final LocalStore localStore = new LocalStore();
    private final Map<IConfigProcessor.CPConfigId, RemoteConfigSource> processors = new HashMap<>();

    private ConfigManager(@NonNull Context context) {
        this.context = context;
    }

    public static synchronized ConfigManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The config of id: the cloud copy when there is one, else the shipped copy. */
    @NonNull
    public synchronized RemoteConfigSource getProcessor(@NonNull IConfigProcessor.CPConfigId id) {
        RemoteConfigSource source = processors.get(id);
        if (source == null) {
            source = new RemoteConfigSource(this, id);
            processors.put(id, source);
        }
        return source;
    }

    @NonNull
    public NotifyRecordAdapter getCloudStore() {
        return AnalyticsManager.Companion.getOrCreate(context).getConfigStoreData();
    }

    @NonNull
    public LocalStore getLocalStore() {
        return localStore;
    }

    /** Fetches the cloud config again. */
    public void refresh() {
        getCloudStore().fetch();
    }

    /** Runs callback once the cloud store is set up (at once if it already is). */
    public void addInitCallback(@NonNull Runnable callback) {
        getCloudStore().addInitCallback(callback);
    }

    /** The config copies shipped with the app, read once per id. */
    public class LocalStore {
        private final Map<IConfigProcessor.CPConfigId, RemoteConfigReader> sources = new HashMap<>();

        /** Null when the app ships no config for id. */
        public synchronized ConfigSource getSource(@NonNull IConfigProcessor.CPConfigId id) {
            if (!sources.containsKey(id)) {
                String json = readAsset("remote_config/" + id.name() + ".json");
                sources.put(id, json == null ? null : new RemoteConfigReader(id).parseJson(json));
            }
            return sources.get(id);
        }

        private String readAsset(String path) {
            try (InputStream in = context.getAssets().open(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
