/* Stand-in for Google Mobile Ads' AdapterResponseInfo (not served here): ad source names. */
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String sourceName;
    private final String instanceName;

    public AdapterResponseInfo(String sourceName, String instanceName) {
        this.sourceName = sourceName;
        this.instanceName = instanceName;
    }

    public String getAdSourceName() {
        return sourceName;
    }

    public String getAdSourceInstanceName() {
        return instanceName;
    }
}
