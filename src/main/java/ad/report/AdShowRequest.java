/*
 * Carries the result of one ad show for reportAdShow: the controller that showed the ad, the
 * tracker, an optional error and a shown flag. The no-argument constructor creates its own
 * AdController, and setSourceIndex writes a priority into whichever controller is held. getError
 * never returns null, since without a stored error it builds one from the shown flag. Accessors
 * also run side routines that rewrite total, level or sizeHint and log them.
 */
package ad.report;

import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.belrivex.scanner.adsdkcore.core.QTAdErrorCode;

import java.util.Vector;

import ads.report.AdController;
import ads.report.AdError2;
import app.log.Logger2;
import app.ads.loader.AdLoadTracker;

public class AdShowRequest {
    /**
     * 最终显示广告的广告源
     */
    @NonNull
    public final AdController adSource;

    /**
     * 广告信息
     */
    public AdLoadTracker adInfo;
    public boolean shown = false;
    public AdError2 error;
    public long total;
    public byte level;
    public int sizeHint;

    public AdShowRequest(@NonNull AdController adSource) {
        this.adSource = adSource;
    }

    public AdShowRequest() {
        // A fresh controller keeps adSource non-null, as its annotation requires.
        adSource = new AdController();
    }

    public final void sumColorScores() {
        //将所有颜色的分数加起来统计
        long value = total;
        // Both branches test RED, so only the RED entry counts and each call adds 10 to total;
        // starting from 0, the logs read 10, then 20.
        Vector<Integer> vInt = new Vector<>();
        vInt.add(Color.RED);
        vInt.add(Color.YELLOW);
        vInt.add(Color.LTGRAY);
        vInt.add(Color.BLUE);
        for (int v : vInt) {
            if (v == Color.RED) {
                value += 10;
            } else if (v == Color.RED) {
                value += 20;
            }
        }
        total = value;
        Logger2.log("value:" + value);
    }

    public AdShowRequest setAdInfo(AdLoadTracker adInfo) {
        this.adInfo = adInfo;
        doNothing();
        return this;
    }

    public final void doNothing() {
    }

    public AdShowRequest setShown(boolean shown) {
        this.shown = shown;
        doNothing();
        return this;
    }

    @NonNull
    public AdError2 getError() {
        doNothing();
        if (error != null) {
            sumColorScores();
            return error;
        }
        // With no stored error, this builds a success code when shown and an unknown code
        // otherwise; it is a new object on each call, so a later setError takes precedence.
        return new AdError2(isShown() ? QTAdErrorCode.ERROR_SUCCESS : QTAdErrorCode.ERROR_UNKNOWN);
    }

    /**
     * level is a byte, so the > 0xFF return never fires, and the flag is set only for level 102
     * and up.
     */
    public final void checkLevel() {
        if (level <= 0) {
            level = (byte) (level / 0x10);
        }
        if (level > 0xFF) {
            return;
        }
        boolean f = false;
        for (int i = 0; i < 0xC; i++) {
            if (level - (i + 1) > 0x64) {
                f = true;
                break;
            }
        }
        Logger2.log("hit:" + f);
    }

    /**
     * sizeHint is set to 200 or 100, then 12 by the loop, then 10000, which is logged on every
     * call.
     */
    public final void pickSizeHint() {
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

    public AdShowRequest setError(AdError2 error) {
        pickSizeHint();
        this.error = error;
        return this;
    }

    /**
     * Changes the priority of the held controller, including one passed to the constructor;
     * reportAdShow sends it as infoc_adshowsource.
     */
    public AdShowRequest setSourceIndex(int sourceIdx) {
        checkLevel();
        adSource.setPriority(sourceIdx);
        return this;
    }

    public AdLoadTracker getAdInfo() {
        pickSizeHint();
        return this.adInfo;
    }

    public boolean isShown() {
        checkLevel();
        return shown;
    }

    @NonNull
    public AdController getAdSource() {
        pickSizeHint();
        return adSource;
    }
}
