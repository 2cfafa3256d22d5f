/*
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served by any registry here):
 * initialisation completes on the main thread with an empty adapter map.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            MAIN.post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }
}
