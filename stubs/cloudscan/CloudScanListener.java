/*
 * Stand-in for the Trustlook cloud-scan SDK's scan listener, which the code imports under this
 * renamed package (the SDK is not served by any registry here). Every callback comes from the
 * scanning thread of cloudscan.CloudScanClient.
 */
package cloudscan;

import com.trustlook.sdk.data.AppInfo;

import java.util.List;

public abstract class CloudScanListener {
    public void onScanStarted() {
    }

    /** One app or file judged: processed of total done so far. */
    public void onItemFound(int processed, int total, AppInfo appInfo) {
    }

    /** The scan ended; the list holds every item judged. */
    public void onScanComplete(List<AppInfo> virusList) {
    }

    public void onCancelled() {
    }

    public void onScanError(int errorCode, String errorInfo) {
    }
}
