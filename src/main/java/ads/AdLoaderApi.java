/*
 * Defines the contract for loading ads by placement id: callers register controllers as listeners,
 * submit requests, then query readiness, load state, show eligibility, type, status and tracker
 * for a placement.
 */
package ads;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;

import ads.report.AdController;
import ads.report.AdRequest2;
import ad.report.AdReportSink;
import app.ads.loader.AdLoadTracker;
import adcontext.AdSettings;

public interface AdLoaderApi {
    /**
     * The report sink and the settings are annotated non-null, so implementations must return an
     * object even before any request has been made.
     */
    @NonNull
    AdReportSink getAdState();
    QTAdValueDef.QTAdType getAdType(String placeId);

    @NonNull
    AdSettings getAdSettings();

    AdLoadTracker getAdPlacement(String placeId);
    IAdLoader.AdPlaceStatus getPlaceStatus(String placeId);

    void setAdListener(AdController listener);
    void addAdListener(AdController listener);

    void requestAd(AdRequest2 request);

    boolean isReady();
    boolean isAdLoaded(String placeId);
    boolean canShowAd(String placeId);
}
