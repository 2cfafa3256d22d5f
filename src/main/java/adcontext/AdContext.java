package adcontext;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.scanner.basic.remoteconfig.IConfigProcessor;

import java.util.Locale;

import ad.report.AdInfocReporter;
import ad.report.AdReportSink;
import ads.ecpm.EcpmManager;
import manager.ConfigManager;
import source.ConfigSource;

/**
 * What the ad system shares: the main-thread handler all ad work runs on, the ad config and its
 * settings, the placements, the storage, the report sink and the eCPM monitor.
 */
public class AdContext {
    @NonNull
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConfigSource config;
    private final AdSettings settings;
    private final AdStorage storage;
    private final AdReportSink reportSink = new AdInfocReporter();
    private final EcpmManager ecpmManager;
    private AdUnitRegistry units;

    public AdContext(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.config = ConfigManager.getInstance(this.context).getProcessor(IConfigProcessor.CPConfigId.Ad);
        this.settings = new AdSettings(config);
        this.storage = new AdStorage(this.context);
        this.ecpmManager = new EcpmManager(this);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    /** Runs task on the main thread once the remote config is set up. */
    public void addInitTask(@NonNull Runnable task) {
        ConfigManager.getInstance(context).addInitCallback(() -> post(task));
    }

    public void post(@NonNull Runnable task) {
        handler.post(task);
    }

    public void scheduleDelayed(@NonNull Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    @NonNull
    public synchronized AdUnitRegistry getUnits() {
        if (units == null) {
            units = new AdUnitRegistry(this);
        }
        return units;
    }

    @NonNull
    public ConfigSource getConfig() {
        return config;
    }

    @NonNull
    public AdSettings getSettings() {
        return settings;
    }

    @NonNull
    public AdStorage getStorage() {
        return storage;
    }

    @NonNull
    public AdReportSink getReportSink() {
        return reportSink;
    }

    /** The eCPM monitor: started by AdManager, fed by full-screen ads' paid and shown events. */
    @NonNull
    public EcpmManager getFullScreenStats() {
        return ecpmManager;
    }

    /** The user's country (ISO code, upper case): the SIM's, else the locale's. */
    @NonNull
    public String getCountry() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /** Whether the app runs on an emulator, where no ads are loaded. */
    public boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_gphone");
    }
}
