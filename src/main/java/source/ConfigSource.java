package source;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Read access to one remote-config document (a JSON object of sections). Two-key getters read
 * key "subKey" of section "key" and fall back to the default or null.
 */
public interface ConfigSource {
    /** Told when the document behind a source has changed. */
    interface ConfigListener {
        void onDataChanged();
    }

    JSONObject getConfigJson();

    /** The document's text as delivered, which identifies its version. */
    String getVersion();

    JSONObject getSection(String key);

    JSONObject getJsonObject(String key, String subKey);

    JSONArray getJsonArray(String key, String subKey);

    List<String> getStringList(String key, String subKey);

    List<Integer> getIntList(String key, String subKey);

    boolean hasSection(String key);

    long getLong(String key, String subKey, long defaultValue);

    int getInt(String key, String subKey, int defaultValue);

    boolean getBoolean(String key, String subKey, boolean defaultValue);

    void addListener(ConfigListener listener);
}
