package ads.report;

import androidx.annotation.NonNull;

import app.ads.loader.AdLoadTracker;

/**
 * Listener of one ad show: AdStateCallback's events and onAdClosed, which AdController fires when
 * the ad is closed.
 */
public interface AdListener extends AdStateCallback {
    void onAdClosed(@NonNull AdLoadTracker info);
}
