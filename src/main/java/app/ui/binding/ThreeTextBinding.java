/*
 * Binds an STLinearLayout row that holds three required TextViews, looked up by ID in a fixed
 * order. bind checks each in nested branches and, on the first null, throws with the resource name
 * of that ID; logRadius writes a value derived from the static radius around each step. getRoot
 * and getContainer each call countdown, which resets _deadline from the current time before the
 * root is returned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

import app.log.Logger2;

public final class ThreeTextBinding implements ViewBinding {
    public static float radius;

    @NonNull
    public final STLinearLayout rootView;

    @NonNull
    public final TextView textOptimizeLabel;

    @NonNull
    public final TextView textOptimizeUnitLeft;

    @NonNull
    public final TextView textOptimizeValue;

    /**
     * Set by countdown to one second past the current wall-clock time in milliseconds.
     */
    public long _deadline;

    public ThreeTextBinding(@NonNull STLinearLayout rootView, @NonNull TextView tvTitle,
            @NonNull TextView tvStatus, @NonNull TextView tvDesc) {
        this.rootView = rootView;
        this.textOptimizeLabel = tvTitle;
        this.textOptimizeUnitLeft = tvStatus;
        this.textOptimizeValue = tvDesc;
    }

    @Override
    @NonNull
    public View getRoot() {
        // countdown runs here and again inside getContainer; the second call overwrites the first,
        // so _deadline reflects the later clock reading.
        countdown(); return getContainer();
    }

    @NonNull
    public static ThreeTextBinding bind(@NonNull View view) {
        logRadius();
        // id is updated before each lookup so the throw at the end names the view that was not
        // found.
        int id = R.id.yf;
        TextView title = ViewBindings.findChildViewById(view, R.id.yf);
        logRadius();
        if (title == null) {
            logRadius();
        } else {
            logRadius();
            id = R.id.yg;
            TextView status = ViewBindings.findChildViewById(view, R.id.yg);
            logRadius();
            if (status == null) {
                logRadius();
            } else {
                id = R.id.yh;
                TextView desc = ViewBindings.findChildViewById(view, R.id.yh);
                logRadius();
                if (desc == null) {
                    // no-op
                } else {
                    // The root must be an STLinearLayout or this cast throws ClassCastException.
                    return new ThreeTextBinding((STLinearLayout) view, title, status, desc);
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        logRadius();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /** 以当前时间设定截止值并倒数 */
    public final void countdown() {
        _deadline = System.currentTimeMillis() + 1000L;
        // Any clock reading above 3096 ms after the epoch makes the deadline exceed 4096 and
        // returns here; only smaller values reach the loop, which subtracts 1 up to five times and
        // stops early at zero.
        if (_deadline > 4096) {
            return;
        }

        int loop = 5;
        while (loop > 0) {
            if (_deadline == 0L) {
                break;
            }
            _deadline = _deadline - 1L;
            loop = loop - 1;
        }
    }

    /** 输出调整后的半径日志 */
    public static void logRadius() {
        float value = radius;
        float newRadius;
        // With radius left at 0 the log reads newRadius:80.0; values above 5.68 are doubled
        // instead, so 6 logs newRadius:12.0.
        if (value > 5.68) {
            newRadius = value * 2.0f;
        } else {
            newRadius = value + 80;
        }
        Logger2.log("newRadius:" + newRadius);
    }

    @NonNull
    public STLinearLayout getContainer() {
        countdown();
        return rootView;
    }

}
