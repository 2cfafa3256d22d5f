/*
 * Declares the five ad reporting callbacks (SDK init, show, native action, click and load);
 * AdInfocReporter implements each one as a single analytics event.
 */
package ad.report;

import ads.report.AdController;
import app.ads.loader.AdLoadTracker;

public interface AdReportSink {
    void reportSdkInit(String sdkVersion, long costMs, boolean success);

    void reportAdShow(AdShowRequest request);

    void reportNativeAction(AdController adSourceController, AdLoadTracker adLoadTracker, String action);

    void reportAdClick(AdContext adClick);

    void reportAdLoad(AdRequestState requestState);
}
