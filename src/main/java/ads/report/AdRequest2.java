package ads.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;
import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;
import com.belrivex.scanner.adsdkcore.core.loader.IAdLoader;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitStatus;

import java.lang.ref.WeakReference;

import ad.report.AdReportSink;
import ad.report.AdRequestState;
import app.ads.loader.AdLoadTracker;

/**
 * One load request for a placement. AdManager gives it the placement's status (and so its unit
 * config) and the loader; the loader reports the outcome here, and each outcome of a real load is
 * reported to the sink as a load row.
 */
public class AdRequest2 {
    @NonNull
    private final String placeId;
    private final int loadScene;
    private final int funcId;
    private final int funcSource;
    private final WeakReference<Activity> activityRef;

    private AdUnitStatus status;
    private AdReportSink sink;
    private IAdLoader loader;
    private boolean loading;

    /**
     * @param loadScene  why the load was asked for ("infoc_adloadsource")
     * @param funcId     function id of the asking screen ("infoc_funcid")
     * @param funcSource where that function was opened from ("infoc_funcsource")
     */
    public AdRequest2(String placeId, int loadScene, int funcId, int funcSource, Activity activity) {
        this.placeId = placeId == null ? "" : placeId;
        this.loadScene = loadScene;
        this.funcId = funcId;
        this.funcSource = funcSource;
        this.activityRef = new WeakReference<>(activity);
    }

    @NonNull
    public String getPlaceId() {
        return placeId;
    }

    public int getLoadScene() {
        return loadScene;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public Context getContext() {
        return activityRef.get();
    }

    public void setStatus(AdUnitStatus status) {
        this.status = status;
    }

    public AdUnitStatus getStatus() {
        return status;
    }

    /** The unit config of the placement, known once AdManager has set the status. */
    public AdUnitConfigItem getConfig() {
        return status == null ? null : status.getConfig();
    }

    @NonNull
    public QTAdValueDef.QTAdType getAdType() {
        AdUnitConfigItem config = getConfig();
        return config == null ? QTAdValueDef.QTAdType.Null : config.getAdType();
    }

    /** A placement id, its status and a complete unit config. */
    public boolean isValid() {
        return !TextUtils.isEmpty(placeId) && status != null && status.getConfig().checkConfigValid();
    }

    public void setSink(AdReportSink sink) {
        this.sink = sink;
    }

    public void setLoader(IAdLoader loader) {
        this.loader = loader;
    }

    public IAdLoader getLoader() {
        return loader;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** A load went out to the SDK ("tn_infoc_isusesdk"). */
    public boolean getPlacement() {
        return loading;
    }

    /** The load scene ("infoc_adloadsource"). */
    public int getPageIndex() {
        return loadScene;
    }

    /** The function id ("infoc_funcid"). */
    public int getListener() {
        return funcId;
    }

    /** The function source ("infoc_funcsource"). */
    public int getSlot() {
        return funcSource;
    }

    /** The loader starts an SDK load for this request. */
    public void startLoading() {
        loading = true;
    }

    /** An ad loaded for this request is already waiting in the queue. */
    public void finish(@NonNull AdLoadTracker ad) {
        loading = false;
    }

    /** The SDK loaded an ad. */
    public void complete(@NonNull AdLoadTracker ad) {
        report(ad, true, new AdError2(QTAdErrorCode.ERROR_SUCCESS));
        loading = false;
    }

    /** The load failed or was refused before the SDK. */
    public void fail(@NonNull AdLoadTracker ad, @NonNull QTAdErrorCode code) {
        fail(ad, new AdError2(code));
    }

    /** The SDK failed the load with its own code and message. */
    public void fail(@NonNull AdLoadTracker ad, int code, String message) {
        fail(ad, new AdError2(code, message));
    }

    private void fail(AdLoadTracker ad, AdError2 error) {
        report(ad, false, error);
        loading = false;
    }

    private void report(AdLoadTracker ad, boolean loaded, AdError2 error) {
        if (sink == null) {
            return;
        }
        AdRequestState state = new AdRequestState().setSdkInfo(this).setShown(loaded).setError(error);
        state.setAdInfo(ad);
        sink.reportAdLoad(state);
    }

    @Override
    public String toString() {
        return "AdRequest2{" + placeId + ",scene=" + loadScene + "}";
    }
}
