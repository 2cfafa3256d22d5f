/*
 * Stand-in for the callback of an outside Wi-Fi security checking client that the code imports
 * as wificlient.* (no registry serves it). Every call comes on the main thread.
 */
package wificlient;

public interface WifiClientCallback {
    /** Percent of the checks done. */
    void onProgress(int progress);

    /** One check done: percent so far, signal strength in dBm, and the check's finding. */
    void onConnectResult(int percent, int rssi, WifiConnection connection);

    /** The checked network, once every check is done. */
    void onScanFound(ScanResult scanResult);

    void onScanStart();

    void onScanEnd();

    void onError(String message);
}
