/*
 * Wraps another AdListener and forwards displayed, failed, closed and clicked events to it when
 * one is set, dropping them when it is null. Around each forward it runs checkCount or
 * accumulateElapsed, which change only this object's count and elapsed fields and the log.
 */
package ads.report;

import androidx.annotation.NonNull;

import app.log.Logger2;
import app.ads.loader.AdLoadTracker;

public class TimedListener implements AdListener {
    public AdListener delegate;

    public TimedListener(AdListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDisplayed(@NonNull AdLoadTracker info) {
        checkCount();
        if (delegate != null) {
            delegate.onDisplayed(info);
        }
        accumulateElapsed();
    }

    @Override
    public void onFailed(@NonNull AdLoadTracker info, @NonNull AdError2 error) {
        checkCount();
        if (delegate != null) {
            delegate.onFailed(info, error);
        }
        accumulateElapsed();
    }

    @Override
    public void onAdClosed(@NonNull AdLoadTracker info) {
        if (delegate != null) {
            checkCount();
            delegate.onAdClosed(info);
        }
        checkCount();
    }

    /**
     * An elapsed value e becomes 30e - 260. onAdClicked with a delegate runs this twice, taking 0
     * to -260 and then to -8060.
     */
    public final void accumulateElapsed() {
        long elapsed = this.elapsed;
        final int[] delays = {0xFFFF0000, 0xFFFFFFFF, 0xFF00FFFF, 0xFFCCCCCC};

        for (int i = 0; i < delays.length; ++i) {
            int d = delays[i];
            switch (d) {
                case 0xFFFF0000:
                    elapsed += 10;
                    break;
                case 0xFFFFFFFF:
                    elapsed -= 20;
                    break;
                case 0xFF00FFFF:
                    elapsed *= 30;
                    break;
                case 0xFFCCCCCC:
                    elapsed += 40;
                    break;
            }
        }
        this.elapsed = elapsed;
    }

    public long elapsed;

    @Override
    public void onAdClicked(@NonNull AdLoadTracker info) {
        if (delegate != null) {
            accumulateElapsed();
            delegate.onAdClicked(info);
        }
        accumulateElapsed();
    }

    /**
     * count starts at 0, so the method returns at once. A positive count is divided by 523: 1000
     * gives 1 and logs contain:true, while 100 gives 0 and logs contain:false.
     */
    public final void checkCount() {
        if (count * 2 <= 0) {
            return;
        }
        count /= 523;
        if (count > 5) {
            return;
        }

        boolean contain = false;
        for (int i = 0; i < count; ++i) {
            if (i < 2) {
                contain = true;
            }
        }

        Logger2.logMessage("contain:" + contain);
    }

    public int count;
}
