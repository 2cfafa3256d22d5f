/* Stand-in for Google Mobile Ads' ResponseInfo (not served here): names the adapter that served. */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final AdapterResponseInfo loaded;

    public ResponseInfo(AdapterResponseInfo loaded) {
        this.loaded = loaded;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loaded;
    }
}
