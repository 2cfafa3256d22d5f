package report;

import androidx.annotation.NonNull;

import ads.report.AdError2;
import ads.report.AdListener;
import app.ads.loader.AdLoadTracker;

/**
 * Show listener for screens: onDisplayed when the ad is on screen, onError when it cannot show,
 * onClosed when it is closed and onClicked when it is clicked.
 */
public abstract class BaseAdListener implements AdListener {
    public abstract void onError(@NonNull AdLoadTracker info, @NonNull AdError2 error);

    public abstract void onClosed(@NonNull AdLoadTracker info);

    public abstract void onClicked(@NonNull AdLoadTracker info);

    @Override
    public void onFailed(@NonNull AdLoadTracker info, @NonNull AdError2 error) {
        onError(info, error);
    }

    @Override
    public void onAdClosed(@NonNull AdLoadTracker info) {
        onClosed(info);
    }

    @Override
    public void onAdClicked(@NonNull AdLoadTracker info) {
        onClicked(info);
    }
}
