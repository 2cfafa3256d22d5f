/*
 * Stand-in for the Trustlook cloud-scan SDK's client, which the code imports under this renamed
 * package (the SDK is not served by any registry here). It does the scan's work on the device:
 * lists the installed apps (and, for the full scan, files on external storage), computes each
 * one's MD5 with the project's ScanUtils and judges it against the signature list shipped in the
 * assets (virus_signatures.json: package names and MD5 hashes mapped to a threat family code of
 * ScanUtils.threatFamilyJson()). Results go to the listener from a worker thread.
 */
package cloudscan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.trustlook.sdk.data.AppInfo;
import com.trustlook.sdk.data.Region;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.scan2.ScanUtils;

public class CloudScanClient {
    /** Most files the full scan judges. */
    public static final int MAX_FILES = 200;
    public static final String SIGNATURE_ASSET = "virus_signatures.json";

    private final Context context;
    private final Region region;
    private final int connectTimeout;
    private final int readTimeout;
    private volatile boolean cancelled;

    /**
     * In this stub the region and both timeouts are stored but never read, because all judging
     * happens on the device against the shipped asset; the Trustlook cloud client sends its
     * queries to a server over the network.
     */
    private CloudScanClient(ClientBuilder builder) {
        context = builder.context.getApplicationContext();
        region = builder.region;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public static class ClientBuilder {
        private final Context context;
        private Region region = Region.INTL;
        private int connectTimeout;
        private int readTimeout;

        public ClientBuilder(Context context) {
            this.context = context;
        }

        public ClientBuilder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public ClientBuilder setConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public ClientBuilder setReadTimeout(int millis) {
            readTimeout = millis;
            return this;
        }

        public CloudScanClient build() {
            return new CloudScanClient(this);
        }
    }

    /** Installed apps only. */
    public void startFastScan(CloudScanListener listener) {
        start(listener, false);
    }

    /** Installed apps and up to MAX_FILES files on external storage. */
    public void startFullScan(CloudScanListener listener) {
        start(listener, true);
    }

    public void stopScan() {
        cancelled = true;
    }

    private void start(final CloudScanListener listener, final boolean full) {
        cancelled = false;
        new Thread(() -> scan(listener, full), "cloud-scan").start();
    }

    private void scan(CloudScanListener listener, boolean full) {
        listener.onScanStarted();
        Signatures signatures;
        try {
            signatures = new Signatures(ScanUtils.readAssetText(context, SIGNATURE_ASSET),
                    ScanUtils.threatFamilyJson());
        } catch (Exception e) {
            listener.onScanError(1, e.toString());
            return;
        }

        List<AppInfo> targets = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo pkg : pm.getInstalledPackages(0)) {
            ApplicationInfo app = pkg.applicationInfo;
            // Like the app's own package list: system apps and this app are not scanned.
            if (pkg.packageName.equals(context.getPackageName())
                    || (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                continue;
            }
            AppInfo info = new AppInfo(pkg.packageName);
            if (app != null) {
                info.setApkPath(app.sourceDir);
                info.setAppName(String.valueOf(app.loadLabel(pm)));
            }
            targets.add(info);
        }
        if (full) {
            List<File> files = new ArrayList<>();
            collectFiles(Environment.getExternalStorageDirectory(), files);
            for (File file : files) {
                AppInfo info = new AppInfo("");
                info.setApkPath(file.getAbsolutePath());
                info.setAppName(file.getName());
                targets.add(info);
            }
        }

        List<AppInfo> judged = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++) {
            if (cancelled) {
                listener.onCancelled();
                return;
            }
            AppInfo info = targets.get(i);
            signatures.judge(info);
            judged.add(info);
            listener.onItemFound(i + 1, targets.size(), info);
        }
        if (cancelled) {
            listener.onCancelled();
            return;
        }
        listener.onScanComplete(judged);
    }

    private void collectFiles(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (out.size() >= MAX_FILES || cancelled) {
                return;
            }
            if (child.isFile()) {
                out.add(child);
            } else if (child.isDirectory()) {
                collectFiles(child, out);
            }
        }
    }

    /** The shipped signature list joined with the threat family table. */
    private static final class Signatures {
        private final JSONObject packages;
        private final JSONObject hashes;
        private final JSONObject families;

        Signatures(String signatureJson, String familyJson) throws Exception {
            JSONObject list = new JSONObject(signatureJson);
            packages = list.optJSONObject("packages") != null ? list.optJSONObject("packages") : new JSONObject();
            JSONObject md5 = list.optJSONObject("md5") != null ? list.optJSONObject("md5") : new JSONObject();
            hashes = new JSONObject();
            for (Iterator<String> it = md5.keys(); it.hasNext(); ) {
                String key = it.next();
                hashes.put(key.toUpperCase(Locale.US), md5.get(key));
            }
            families = new JSONObject(familyJson).getJSONObject("desc");
        }

        void judge(AppInfo info) {
            String path = info.getApkPath();
            File file = path == null ? null : new File(path);
            if (file != null && file.isFile()) {
                info.setMd5(ScanUtils.hashFile(file, 8192));
            }
            int family = 0;
            String md5 = info.getMd5();
            if (md5 != null && hashes.has(md5)) {
                family = hashes.optInt(md5);
            } else if (info.getPackageName() != null && packages.has(info.getPackageName())) {
                family = packages.optInt(info.getPackageName());
            }
            JSONObject entry = families.optJSONObject(String.valueOf(family));
            if (family == 0 || entry == null) {
                info.setScore(0);
                return;
            }
            info.setScore(entry.optInt("score"));
            info.setVirusNameInCloud(entry.optString("name"));
            JSONObject desc = entry.optJSONObject("desc");
            info.setSummary(desc == null ? "" : desc.optString("en"));
        }
    }
}
