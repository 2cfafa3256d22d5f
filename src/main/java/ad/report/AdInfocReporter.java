/*
 * Turns ad lifecycle events into analytics rows: each report method creates an EventBuilder for
 * one table, copies fields from the request object, its AdController and its AdLoadTracker, and
 * sends it. The show, click and load reports return without sending when the tracker is null, and
 * the native-action report also needs a controller and a non-empty action. addAdInfoFields appends
 * the tracker columns that those four tables share. Between steps the methods call fillScores,
 * adjustSize and pickRandomDelay, which rewrite scoreMap, sizeHint and randomDelay and log values
 * but add nothing to any event.
 */
package ad.report;

import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ads.report.AdController;
import ads.report.AdError2;
import ads.report.AdRequest2;
import app.analytics.EventBuilder;
import app.log.Logger2;
import app.ads.loader.AdLoadTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdInfocReporter implements AdReportSink {
    public Map<Integer, Integer> scoreMap;
    public int randomDelay;
    public int sizeHint;

    /**
     * sizeHint becomes 200 on the first call (from 0) and 100 after that. Both are at most 1200,
     * so the loop leaves 12 and the last test raises it to 10000 before it is logged.
     */
    public final void adjustSize() {
        Point pt = new Point(200, 100);
        if (sizeHint == 0) {
            sizeHint = pt.x;
        } else {
            sizeHint = pt.y;
        }
        if (sizeHint > 1200) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            sizeHint = (i + 10);
        }
        if (sizeHint < 2000) {
            sizeHint = 10000;
        }
        Logger2.logValue(sizeHint);
    }

    /**
     * Synchronized because it replaces the shared scoreMap. The map holds 0→0, 1→10, 2→20, 3→30,
     * so the sum never passes 100 and 60 is logged on every call.
     */
    public final synchronized void fillScores() {
        scoreMap = new HashMap<>();
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            scoreMap.put(i, i * 10);
        }
        if (scoreMap.isEmpty())
            return;
        for (Map.Entry<Integer, Integer> score : scoreMap.entrySet()) {
            sum += score.getValue();
            if (sum > 100)
                break;
        }
        Logger2.logValue(sum);
    }

    /**
     * randomDelay falls in 10..29. ret keeps i times randomDelay for the last i whose i+1 divides
     * it; i=0 always divides but gives 0. So 13 logs 100, and 20 (divisible by 5) logs 4*20 = 80.
     */
    public final void pickRandomDelay() {
        Random random = new Random();
        randomDelay = random.nextInt(20) + 10;
        int ret = 0;
        for (int i = 0; i < 5; i++) {
            if (randomDelay % (i+1) == 0) {
                ret = i*randomDelay;
            }
        }
        if (ret <= 0)ret = 100;
        Logger2.logValue(ret);
    }

    @Override
    public void reportSdkInit(String sdkVersion, long costMs, boolean success) {
        // Unlike the other reports, nothing is checked here before the row is sent.
        EventBuilder builder = new EventBuilder().setTableName("infoc_sdkinit");
        fillScores();
        builder = builder.putString("infoc_sdkName", sdkVersion);
        adjustSize();
        builder.putLong("infoc_useTime", costMs).putBoolean("infoc_success", success).send();
        fillScores();
    }

    @Override
    public void reportAdShow(AdShowRequest request) {
        fillScores();
        AdLoadTracker adInfo = request.getAdInfo();
        adjustSize();
        if (adInfo == null) {
            fillScores();
            return;
        }
        // error is dereferenced without a check; AdShowRequest.getError is declared non-null and
        // builds a code from the shown flag when none was set.
        AdError2 error = request.getError();
        AdController adSource = request.getAdSource();
        EventBuilder builder = new EventBuilder().setTableName("tn_infoc_show_ad");
        pickRandomDelay();
        // Shown is encoded as 2 and not shown as 1, while the load table stores a boolean.
        builder = builder.putInt("infoc_isadshow", request.isShown() ? 2 : 1).putInt("infoc_errcode", error.getCode());
        fillScores();
        builder = builder.putString("infoc_errdetail", error.getMessage());
        adjustSize();
        // Controller priority goes to infoc_adshowsource, slot to infoc_funcid and page index to
        // infoc_funcsource; the native-action and click tables use the same mapping.
        builder = builder.putInt("infoc_adshowsource", adSource.getPriority())
                .putInt("infoc_funcid", adSource.getSlot())
                .putInt("infoc_funcsource", adSource.getPageIndex())
                .putInt("infoc_adloadsource", adInfo.getAdTypeCode());
        fillScores();
        addAdInfoFields(builder, adInfo);
        builder.send();
        adjustSize();
    }

    @Override
    public void reportNativeAction(AdController adSourceController, AdLoadTracker adLoadTracker, String action) {
        fillScores();
        // Any missing input, including an empty action string, ends the call with no event.
        if (adSourceController == null || adLoadTracker == null || TextUtils.isEmpty(action)) {
            return;
        }
        adjustSize();
        EventBuilder builder = new EventBuilder().setTableName("tn_infoc_native_ad_action");
        fillScores();
        builder = builder.putInt("infoc_adshowsource", adSourceController.getPriority())
                .putInt("infoc_funcid", adSourceController.getSlot())
                .putInt("infoc_funcsource", adSourceController.getPageIndex())
                .putString("infoc_action", action);
        addAdInfoFields(builder, adLoadTracker);
        adjustSize();
        builder.send();
        fillScores();
    }

    /**
     * A null tracker adds no columns; otherwise six tracker columns are written, and getAdType()
     * is dereferenced, so it must be non-null.
     */
    public final void addAdInfoFields(@NonNull EventBuilder builder, AdLoadTracker adInfo) {
        if (adInfo != null) {
            adjustSize();
            builder.putString("infoc_adsdkname", adInfo.getSdkType());
            builder.putInt("infoc_adtype", adInfo.getAdType().getValue());
            fillScores();
            builder.putString("infoc_placementid", adInfo.getUnitId());
            adjustSize();
            builder.putString("infoc_adnetworkname", adInfo.getDisplayName());
            builder.putString("infoc_adSourceInstanceName", adInfo.getSubtitle());
            builder.putString("infoc_adunitid", adInfo.getRequestTag());
        }
        fillScores();
    }

    @Override
    public void reportAdClick(AdContext adClick) {

        // adClick itself is not null-checked; only its tracker decides whether a row is sent.
        AdLoadTracker adInfo = adClick.getAdInfo();
        fillScores();
        if (adInfo == null) {
            pickRandomDelay();
            return;
        }
        AdController adSource = adClick.getAdSource();
        EventBuilder builder = new EventBuilder().setTableName("tn_infoc_click_ad");
        fillScores();
        builder = builder.putInt("infoc_adshowsource", adSource.getPriority())
                .putInt("infoc_funcid", adSource.getSlot())
                .putInt("infoc_funcsource", adSource.getPageIndex())
                .putInt("infoc_click_count_index", adClick.getClickCount());
        adjustSize();
        addAdInfoFields(builder, adInfo);
        fillScores();
        builder.send();
        adjustSize();
    }

    @Override
    public void reportAdLoad(AdRequestState requestState) {
        adjustSize();
        AdLoadTracker adInfo = requestState.getAdInfo();
        if (adInfo == null) {
            fillScores();
            return;
        }
        // error is dereferenced below, so the request state must carry an error before it is
        // reported.
        AdError2 error = requestState.getError();
        AdRequest2 sdkInfo = requestState.getSdkInfo();
        pickRandomDelay();
        EventBuilder builder = new EventBuilder().setTableName("tn_infoc_load_ad");
        builder = builder.putBoolean("infoc_isadload", requestState.isShown())
                .putInt("infoc_errcode", error.getCode())
                .putString("infoc_errdetail", error.getMessage());
        fillScores();
        builder = builder.putLong("infoc_loadtime", adInfo.getElapsedTime());
        // SDK columns are written only when sdkInfo is present: page index to infoc_adloadsource,
        // listener to infoc_funcid, slot to infoc_funcsource.
        if (sdkInfo != null) {
            pickRandomDelay();
            EventBuilder sdkBuilder = builder.putBoolean("tn_infoc_isusesdk", sdkInfo.getPlacement());
            fillScores();
            sdkBuilder = sdkBuilder.putInt("infoc_adloadsource", sdkInfo.getPageIndex())
                    .putInt("infoc_funcid", sdkInfo.getListener());
            adjustSize();
            sdkBuilder.putInt("infoc_funcsource", sdkInfo.getSlot());
        }
        addAdInfoFields(builder, adInfo);
        fillScores();
        builder.send();
        pickRandomDelay();
    }
}
