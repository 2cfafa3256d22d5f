package ads.report;

import androidx.annotation.NonNull;

import app.ads.loader.AdLoadTracker;

/**
 * Only the failure and click callbacks declare non-null arguments.
 */
public interface AdStateCallback {
    void onFailed(@NonNull AdLoadTracker info, @NonNull AdError2 error);
    void onDisplayed(AdLoadTracker info);
    void onAdClicked(@NonNull AdLoadTracker info);
}
