/*
 * Stand-in for the checked-network result of an outside Wi-Fi security checking client that the
 * code imports as wificlient.* (no registry serves it).
 */
package wificlient;

public class ScanResult {
    public final String ssid;
    public final String bssid;
    public final WifiConnection.Security security;

    public ScanResult(String ssid, String bssid, WifiConnection.Security security) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
    }
}
