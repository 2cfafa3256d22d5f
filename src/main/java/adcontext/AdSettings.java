package adcontext;

import androidx.annotation.NonNull;

import source.ConfigSource;

/**
 * Ad switches and intervals from section "ad_setting" of the ad config; "ad_scene" holds one
 * switch per show scene.
 */
public class AdSettings {
    public static final String SECTION = "ad_setting";
    public static final String SECTION_SCENE = "ad_scene";

    @NonNull
    private final ConfigSource config;

    public AdSettings(@NonNull ConfigSource config) {
        this.config = config;
    }

    /** Least time between two loads of a placement after an impression (ms); 0 is no limit. */
    public long getSceneKey() {
        return config.getLong(SECTION, "load_interval", 0L);
    }

    /** A scene without a switch, or no scene at all, may show ads. */
    public boolean isSceneEnabled(String scene) {
        if (scene == null || scene.isEmpty()) {
            return true;
        }
        return config.getBoolean(SECTION_SCENE, scene, true);
    }

    /** How long the splash waits for its ad (ms). */
    public long getLoadTimeout() {
        return config.getLong(SECTION, "load_timeout", 8000L);
    }

    /** Least time between two splash ads (ms). */
    public long getSplashInterval() {
        return config.getLong(SECTION, "splash_interval", 30000L);
    }

    /** Least time in the background before a return shows the splash again (ms). */
    public long resumeInterval() {
        return config.getLong(SECTION, "resume_interval", 30000L);
    }

    /** A named ad switch, e.g. "s_trash_scan_over"; on unless the config turns it off. */
    public boolean isEnabled(String key) {
        return config.getBoolean(SECTION, key, true);
    }

    /** Whether the result page shows its finish button. */
    public boolean isFinishButtonEnabled() {
        return config.getBoolean(SECTION, "s_result_finish_button", false);
    }
}
