package com.belrivex.scanner.basic.cmnutil;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belrivex.scanner.basic.cmdline.GlobalDefine;
import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor;

import app.payload.ParcelPayload;
import galnetec.StatsManager;
import manager.ConfigManager;

/**
 * Which functions the app offers, and where its install came from. The switches come from the
 * remote config "Function", one section per function name: {"TrashClean": {"enable": false}}.
 * A function the config does not name, or any function while there is no config, is enabled.
 * Install age, source and attribution come from what StatsManager stores.
 */
public class FunctionPolicyUtil {

    /** Install source, from the user type StatsManager keeps once the attribution is known. */
    public enum InstallSourcePolicy {
        Organic,
        Ad,
        Unknown
    }

    private static volatile FunctionPolicyUtil instance;

    @NonNull
    private final Context context;

    private FunctionPolicyUtil(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public static FunctionPolicyUtil getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (FunctionPolicyUtil.class) {
                if (instance == null) {
                    instance = new FunctionPolicyUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean isFunctionEnabled(@NonNull GlobalDefine.SFunctionId id) {
        return ConfigManager.getInstance(context).getProcessor(IConfigProcessor.CPConfigId.Function)
                .getBoolean(id.name(), "enable", true);
    }

    /** Milliseconds since the app first ran. */
    public long getInstalledTime() {
        return System.currentTimeMillis() - StatsManager.Companion.getInstance(context).getInstallTime();
    }

    @NonNull
    public InstallSourcePolicy getInstallSourcePolicy() {
        String userType = StatsManager.Companion.getInstance(context).readUserType();
        if ("organic".equals(userType)) {
            return InstallSourcePolicy.Organic;
        }
        if ("ad".equals(userType)) {
            return InstallSourcePolicy.Ad;
        }
        return InstallSourcePolicy.Unknown;
    }

    /** The stored install attribution (channel, campaign). */
    @NonNull
    public ParcelPayload attributionInfo() {
        return StatsManager.Companion.getInstance(context).loadPayload();
    }
}
