/* Stand-in for AppLovin MAX's MaxAd (not served here): the unit it was loaded for. */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String placement;

    public MaxAd(String adUnitId, String placement) {
        this.adUnitId = adUnitId;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return placement == null ? adUnitId : placement;
    }
}
