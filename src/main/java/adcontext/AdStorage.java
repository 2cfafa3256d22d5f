package adcontext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

/**
 * Persistent byte values of the ad system (per-placement counters, eCPM state), in their own
 * preferences file.
 */
public class AdStorage {
    private static final String KEY_CREATED = "created_at";
    private final SharedPreferences prefs;

    public AdStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences("ad_storage", Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_CREATED)) {
            prefs.edit().putLong(KEY_CREATED, System.currentTimeMillis()).apply();
        }
    }

    /** The stored bytes, or null. */
    public byte[] getBytes(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores data under key; null removes it. */
    public void putBytes(String key, byte[] data) {
        if (data == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        }
    }

    /** When this store was first set up on the device (ms), i.e. the ad data's starting time. */
    public long getLastUpdate() {
        return prefs.getLong(KEY_CREATED, System.currentTimeMillis());
    }
}
