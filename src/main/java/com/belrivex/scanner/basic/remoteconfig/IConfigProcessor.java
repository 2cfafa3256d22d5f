package com.belrivex.scanner.basic.remoteconfig;

import androidx.annotation.NonNull;

import app.config.RemoteConfigSource;

/**
 * The app's remote config, one JSON document per config id. manager.ConfigManager is the
 * implementation; each id's source prefers the fetched cloud copy and falls back to the copy
 * shipped with the app.
 */
public interface IConfigProcessor {

    /** Config ids. The name is the Remote Config key and the asset name (remote_config/<name>.json). */
    enum CPConfigId {
        Ad,
        Permission,
        MainPagePopCfg,
        Pop,
        PopOrganic,
        PopUnknown,
        /** Per-function switches read by cmnutil.FunctionPolicyUtil. */
        Function
    }

    /** The config of id; it reloads and tells its listeners when a fetch brings new values. */
    @NonNull
    RemoteConfigSource getProcessor(@NonNull CPConfigId id);
}
