/*
 * Stand-in for Firebase Remote Config (not served here). There is no server: values are the
 * defaults the app sets, and a fetch completes at once without activating anything new.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (values) {
            for (Map.Entry<String, Object> e : defaults.entrySet()) {
                values.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /** Completes with false: nothing newer than the active values was fetched. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The value for key, or "" when it has none (as the real SDK answers). */
    public String getString(String key) {
        synchronized (values) {
            String v = values.get(key);
            return v == null ? "" : v;
        }
    }
}
