/*
 * Stand-in for the Huawei (HMS) install-referrer details (no registry serves it): an install that
 * came from no campaign, with an empty referrer and zero times.
 */
package com.huawei.hms.ads.installreferrer.api;

public class ReferrerDetails {
    public String getInstallReferrer() {
        return "";
    }

    public long getReferrerClickTimestampSeconds() {
        return 0L;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0L;
    }
}
