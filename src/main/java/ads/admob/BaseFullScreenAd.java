/*
 * Base for AdMob full-screen ad wrappers, holding the AdContext whose full-screen stats the shared
 * hooks update. handleResponseInfo copies the serving adapter's source and instance names into
 * subtitle and ad tag, and subclasses call it from their load callbacks. onPaidEvent passes the
 * paid value in micros to the stats, and onAdShown refreshes eCPM, both only when isFullScreenAd
 * finds an interstitial or app-open type. Subclasses supply loading and showing.
 */
package ads.admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.belrivex.scanner.adsdkcore.core.QTAdValueDef;
import com.belrivex.scanner.adsdkcore.core.model.AdUnitConfigItem;
import com.belrivex.scanner.adsdkcore.core.model.TimeHolder;

import java.util.Calendar;
import java.util.Date;

import app.log.Logger2;
import app.ads.loader.AdLoaderBase;
import adcontext.AdContext;
import ads.report.AdController;
import ads.report.AdRequest2;
import com.belrivex.scanner.adsdkcore.core.loader.AdLoaderImpl;

public abstract class BaseFullScreenAd<T> extends AdLoaderBase<T> {

    /**
     * Read only by logCurrentDate; at its default 0 that method always takes the date branch.
     */
    public int seed;

    @NonNull
    public final AdContext adManager;

    public BaseFullScreenAd(@NonNull AdContext adManager, @NonNull AdUnitConfigItem adUnitConfigItem) {
        super(adUnitConfigItem);
        this.adManager = adManager;
    }
    /** Shows the loaded ad through controller; false when there is nothing to show. */
    public abstract boolean showAd(@NonNull AdController controller);

    /** Starts loading for request into loader's queue; false when no SDK load was started. */
    public abstract boolean loadAd(@NonNull AdLoaderImpl loader, @NonNull AdRequest2 request);

    public long score4; // 用于计分的变量

    /**
     * Traced from 0: +10 gives 10, -20 gives -10, *30 gives -300, +40 gives -260, which is stored
     * back into score4.
     */
    private void updateScore() {
        long score = this.score4;
        int[] colors = {0xffff0000, 0xffffffff, 0xff00ffff, 0xffcccccc};
        for (int color : colors) {
            switch (color) {
                case 0xffff0000: // 红色
                    score += 10;
                    break;
                case 0xffffffff: // 白色
                    score -= 20;
                    break;
                case 0xff00ffff: // 青色
                    score *= 30;
                    break;
                case 0xffcccccc: // 灰色
                    score += 40;
                    break;
            }
        }
        this.score4 = score;
    }

    public void handleResponseInfo(ResponseInfo info) {
        updateScore();
        // With null info nothing is copied and only the date is logged.
        if (info == null) {
            logCurrentDate();
            return;
        }

        AdapterResponseInfo adapterResponseInfo = info.getLoadedAdapterResponseInfo();
        // Without loaded adapter info, subtitle and ad tag keep their previous values.
        if (adapterResponseInfo == null) {
            return;
        }
        updateScore();
        setSubtitle(adapterResponseInfo.getAdSourceName());
        setAdTag(adapterResponseInfo.getAdSourceInstanceName());
        logCurrentDate();
    }

    public void onPaidEvent(AdValue adValue) {

        if (isFullScreenAd()) {
            updateScore();
           // The value in micros is wrapped in a TimeHolder and handed to the stats' onAdLoaded.
           TimeHolder timeHolder = new TimeHolder(adValue.getValueMicros());
           logCurrentDate();
            adManager.getFullScreenStats().onAdLoaded(timeHolder);
        }
    }

    public void onAdShown() {
        if (isFullScreenAd()) {
            updateScore();
            adManager.getFullScreenStats().refreshEcpm();
        }
        logCurrentDate();
    }

    public final boolean isFullScreenAd() {
        updateScore();
        // Only these two ad types count as full-screen for revenue and eCPM tracking.
        return QTAdValueDef.QTAdType.InterstitialAd == getAdType() || QTAdValueDef.QTAdType.AppOpenAd == getAdType();
    }


    private void logCurrentDate() {
        int localSeed = seed;
        long millis = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        String formattedDate;
        // With seed 0 the product 0 is below any current epoch time, so year-month-day is logged;
        // Calendar.MONTH is zero-based, so January prints as 0.
        if (localSeed * 4069 < millis) {
            formattedDate = String.format("%d-%d-%d", year, month, dayOfMonth);
        } else {
            Date date = new Date();
            formattedDate = String.format("%d", date.getTime());
        }
        Logger2.log(formattedDate);
    }
}
