package adcontext;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitStatus;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The configured placements: unit configs from section "ad_unit" of the ad config (one object per
 * placement key) and one status per placement. A config change re-reads every unit.
 */
public class AdUnitRegistry {
    public static final String SECTION = "ad_unit";

    @NonNull
    private final AdContext context;
    private final Map<String, AdUnitStatus> statuses = new HashMap<>();

    public AdUnitRegistry(@NonNull AdContext context) {
        this.context = context;
        context.getConfig().addListener(this::reload);
    }

    /** The placement's status, or null when the config has no such placement. */
    public synchronized AdUnitStatus getStatus(String placeId) {
        if (placeId == null) {
            return null;
        }
        AdUnitStatus status = statuses.get(placeId);
        if (status == null) {
            AdUnitConfigItem config = readConfig(placeId);
            if (config == null) {
                return null;
            }
            status = new AdUnitStatus(config, context);
            statuses.put(placeId, status);
        }
        return status;
    }

    public AdUnitConfigItem getUnitConfig(String placeId) {
        AdUnitStatus status = getStatus(placeId);
        return status == null ? null : status.getConfig();
    }

    private AdUnitConfigItem readConfig(String placeId) {
        JSONObject json = context.getConfig().getJsonObject(SECTION, placeId);
        if (json == null) {
            return null;
        }
        AdUnitConfigItem config = new AdUnitConfigItem(placeId);
        config.parseConfig(json);
        return config;
    }

    private synchronized void reload() {
        for (Map.Entry<String, AdUnitStatus> entry : statuses.entrySet()) {
            AdUnitConfigItem config = readConfig(entry.getKey());
            if (config != null) {
                entry.getValue().setConfig(config);
            }
        }
    }
}
