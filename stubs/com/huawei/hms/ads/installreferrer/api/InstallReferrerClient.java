/*
 * Stand-in for the Huawei (HMS) install-referrer client, the app store's service that
 * referrer.HuaweiReferrerClient reaches by class name (no registry serves it). It connects at once
 * and answers, on the main thread, with the details of an install that came from no campaign.
 */
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        // 0: connected
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(0));
    }

    public ReferrerDetails getInstallReferrer() {
        return new ReferrerDetails();
    }

    public void endConnection() {
    }

    public static class Builder {
        public Builder setTest(boolean test) {
            return this;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
