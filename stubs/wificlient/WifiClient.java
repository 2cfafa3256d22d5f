/*
 * Stand-in for an outside Wi-Fi security checking client that the code imports as wificlient.*
 * (no registry serves it). It checks the connected network from Android's own state: the
 * security type (WifiInfo on API 31+, else the matching scan result's capabilities), a captive
 * portal and metering (ConnectivityManager's capabilities of the Wi-Fi network). Adding a
 * callback starts a check run whose results reach the callback on the main thread.
 */
package wificlient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class WifiClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WifiClientCallback> callbacks = new ArrayList<>();

    private WifiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class WifiClientBuilder {
        private final Context context;

        public WifiClientBuilder(Context context) {
            this.context = context;
        }

        public WifiClient build() {
            return new WifiClient(context);
        }
    }

    /** Registers the callback and starts a check run of the connected network for it. */
    public void addCallback(WifiClientCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        handler.post(() -> run(callback));
    }

    /** Stops reporting to every callback. */
    public void disconnect() {
        callbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("deprecation")
    private void run(WifiClientCallback callback) {
        if (!callbacks.contains(callback)) {
            return;
        }
        callback.onScanStart();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        NetworkCapabilities caps = wifiCapabilities(cm);
        if (wifi == null || !wifi.isWifiEnabled() || info == null || caps == null) {
            callback.onError("not connected");
            callback.onScanEnd();
            return;
        }
        String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        WifiConnection.Security security = securityOf(wifi, info, ssid);
        boolean weak = security == WifiConnection.Security.Open || security == WifiConnection.Security.Wep;
        boolean portal = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        boolean metered = !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        List<WifiConnection> findings = new ArrayList<>();
        findings.add(new WifiConnection(WifiConnection.Check.Encryption, weak, !weak, security));
        findings.add(new WifiConnection(WifiConnection.Check.CaptivePortal, portal, !portal, security));
        findings.add(new WifiConnection(WifiConnection.Check.Metered, metered, true, security));
        for (int i = 0; i < findings.size(); i++) {
            if (!callbacks.contains(callback)) {
                return;
            }
            int percent = (i + 1) * 100 / findings.size();
            callback.onProgress(percent);
            callback.onConnectResult(percent, info.getRssi(), findings.get(i));
        }
        callback.onScanFound(new ScanResult(ssid, info.getBSSID(), security));
        callback.onScanEnd();
    }

    /** The capabilities of the Wi-Fi network in use, or null when none is connected. */
    private static NetworkCapabilities wifiCapabilities(ConnectivityManager cm) {
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return null;
        }
        return caps;
    }

    private static WifiConnection.Security securityOf(WifiManager wifi, WifiInfo info, String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            switch (info.getCurrentSecurityType()) {
                case WifiInfo.SECURITY_TYPE_OPEN:
                case WifiInfo.SECURITY_TYPE_OWE:
                    return WifiConnection.Security.Open;
                case WifiInfo.SECURITY_TYPE_WEP:
                    return WifiConnection.Security.Wep;
                case WifiInfo.SECURITY_TYPE_PSK:
                case WifiInfo.SECURITY_TYPE_EAP:
                    return WifiConnection.Security.Wpa2;
                case WifiInfo.SECURITY_TYPE_SAE:
                case WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE:
                case WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT:
                    return WifiConnection.Security.Wpa3;
                default:
                    break;
            }
        }
        List<android.net.wifi.ScanResult> results;
        try {
            results = wifi.getScanResults();
        } catch (SecurityException e) {
            results = null;
        }
        if (results != null) {
            for (android.net.wifi.ScanResult r : results) {
                boolean same = info.getBSSID() != null && info.getBSSID().equalsIgnoreCase(r.BSSID);
                if (same || ssid.equals(r.SSID)) {
                    return fromCapabilities(r.capabilities);
                }
            }
        }
        return WifiConnection.Security.Unknown;
    }

    private static WifiConnection.Security fromCapabilities(String capabilities) {
        String c = capabilities == null ? "" : capabilities;
        if (c.contains("SAE") || c.contains("WPA3")) {
            return WifiConnection.Security.Wpa3;
        }
        if (c.contains("WPA2") || c.contains("RSN")) {
            return WifiConnection.Security.Wpa2;
        }
        if (c.contains("WPA")) {
            return WifiConnection.Security.Wpa;
        }
        if (c.contains("WEP")) {
            return WifiConnection.Security.Wep;
        }
        return WifiConnection.Security.Open;
    }
}
