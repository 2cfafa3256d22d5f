package com.belrivex.scanner.egnlib.viruskill.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.trustlook.sdk.data.AppInfo;

import java.util.Locale;

/** One scanned app or file with the verdict the scan gave it. */
public class VirusItem {

    public enum ItemType {
        InstalledApp,
        ApkFile,
        /** Any other file on storage. */
        EICARFile
    }

    /** Declared from the lowest to the highest risk. */
    public enum RiskDegree {
        Safe,
        PUA,
        Malware
    }

    /** Lowest scan scores of a PUA and of malware. */
    public static final int SCORE_PUA = 6;
    public static final int SCORE_MALWARE = 8;

    private final Context appContext;
    private final ItemType type;
    private final String packageName;
    private final String path;
    private final String name;
    private final String virusName;
    private final String summary;
    private final RiskDegree riskDegree;

    public VirusItem(Context context, AppInfo info) {
        appContext = context.getApplicationContext();
        packageName = info.getPackageName() == null ? "" : info.getPackageName();
        path = info.getApkPath() == null ? "" : info.getApkPath();
        if (isInstalledApp(info)) {
            type = ItemType.InstalledApp;
        } else if (path.toLowerCase(Locale.US).endsWith(".apk")) {
            type = ItemType.ApkFile;
        } else {
            type = ItemType.EICARFile;
        }
        String label = info.getAppName();
        if (TextUtils.isEmpty(label)) {
            label = type == ItemType.InstalledApp ? packageName : new java.io.File(path).getName();
        }
        name = label;
        virusName = info.getVirusNameInCloud() == null ? "" : info.getVirusNameInCloud();
        summary = info.getSummary() == null ? "" : info.getSummary();
        int score = info.getScore();
        riskDegree = score >= SCORE_MALWARE ? RiskDegree.Malware
                : score >= SCORE_PUA ? RiskDegree.PUA : RiskDegree.Safe;
    }

    /** Items with a package name stand for installed apps, the others for files. */
    public static boolean isInstalledApp(AppInfo info) {
        return info != null && !TextUtils.isEmpty(info.getPackageName());
    }

    public ItemType getType() {
        return type;
    }

    public ItemType getItemType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getVirusName() {
        return virusName;
    }

    public String getSummary() {
        return summary;
    }

    public RiskDegree getRiskDegree() {
        return riskDegree;
    }

    public boolean isThreat() {
        return riskDegree != RiskDegree.Safe;
    }

    /** Package name for apps, path for files: what the ignore list keeps. */
    public String getKey() {
        return type == ItemType.InstalledApp ? packageName : path;
    }

    /** For an app: whether it is still installed; for a file: whether it still exists. */
    public boolean isInstalled() {
        if (type != ItemType.InstalledApp) {
            return new java.io.File(path).exists();
        }
        try {
            appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
