/*
 * Holds a progress bar and a cancel button inside a blocking frame layout root. bind finds the two
 * children by id, throws with the resource name of the missing one, and calls logState several
 * times to check the static flagBits. Reading the root through either accessor runs checkLevel,
 * which may shrink the per-instance level and then logs whether it is high.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

public final class ProgressBlockBinding implements ViewBinding {
    public static short flagBits;
    public byte level;
    @NonNull
    public final com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout rootView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final Button cancelButton;

    public ProgressBlockBinding(@NonNull com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout rootView, @NonNull ProgressBar progressBar, @NonNull Button cancelButton) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.cancelButton = cancelButton;
    }

    @NonNull
    public com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout getRootLayout() {
        checkLevel();
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        checkLevel();
        return getRootLayout();
    }

    // Scales down a non-positive level and logs whether it lies more than 100 above a small offset.
    public final void checkLevel() {
        // Only zero or negative levels are divided. Integer division truncates toward zero, so
        // -100 becomes -6 and then 0 on the next call, and -15 becomes 0 at once.
        if (level <= 0) {
            level = (byte) (level / 16);
        }
        if (level > 255) {
            return;
        }

        boolean needRebaseline = false;
        byte watermark = level;
        // If watermark - 1 is not above 100, every larger i gives a smaller difference. The flag
        // is therefore true exactly when level is 102 or more: 110 logs hit:true and 101 logs
        // hit:false.
        for (int i = 1; i <= 12; i++) {
            if (watermark - i > 100) {
                needRebaseline = true;
                break;
            }
        }
        DebugLog.log("hit:" + needRebaseline);
    }

    @NonNull
    public static ProgressBlockBinding bind(@NonNull View rootView) {
        logState();
        logState();
        int viewId = R.id.ev;
        missingId: {
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, viewId);
            if (progressBar == null) {
                logState();
                break missingId;
            }
            viewId = R.id.f2;
            Button cancelButton = ViewBindings.findChildViewById(rootView, viewId);
            logState();
            if (cancelButton == null) {
                break missingId;
            }

            return new ProgressBlockBinding((com.belrivex.scanner.uimodules.viewcontrol.
                STBlockFrameLayout) rootView, progressBar, cancelButton);
        }
        logState();
        String resourceName = rootView.getResources().getResourceName(viewId);
        logState();
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // Logs the masked flag bits when they reach the logging limit.
    public static void logState() {
        short bits = flagBits;
        if ((bits & 0xf0) == 1) {
            return;
        }
        // Only bits 4 and 5 survive the mask, so masked is one of 0, 16, 32 or 48; flagBits of
        // 0x3F gives 48.
        short masked = (short) (bits & 0x30);
        if (masked < 144) {
            return;
        }
        DebugLog.log("st:" + (int) masked);
    }
}
