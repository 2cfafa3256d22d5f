/*
 * Binds a ConstraintLayout card with a title TextView, an icon ImageView and an STBlockFrameLayout
 * mask, looked up by ID in that order. bind nests one null check per lookup and falls through to a
 * single throw that names the ID tried last. getRoot and getContainer both call adjustCounter
 * before returning the root, and logRadius writes a value derived from the static radius around
 * each lookup step.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

public final class RadiusCardBinding implements ViewBinding {
    public static float radius;

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView textView;

    @NonNull
    public final ImageView clickView;

    @NonNull
    public final STBlockFrameLayout mask;

    // ---- control state ----

    /** Runtime tweak counter. */
    public int _adjustCounter;

    public RadiusCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cardTitle,
            @NonNull ImageView cardIcon, @NonNull STBlockFrameLayout mask) {
        this.rootView = rootView;
        this.textView = cardTitle;
        this.clickView = cardIcon;
        this.mask = mask;
    }

    @Override
    @NonNull
    public View getRoot() {
        // adjustCounter runs here and again in getContainer, so a fresh binding moves from 0 to
        // 102 to 104 on one getRoot call.
        adjustCounter(); return getContainer();
    }

    public final void adjustCounter() {
        // Non-positive counters are lifted by 100 first, so from 0 the value reaches 100 and the
        // next check adds 2, ending at 102; a start of 5 stays 5 because it is neither
        // non-positive nor at least 20.
        if (_adjustCounter <= 0) {
            _adjustCounter += 100;
        }

        if (_adjustCounter >= 20) {
            _adjustCounter = _adjustCounter + 2;

            for (int i = 0; i < 2; i++) {
                if (_adjustCounter == 1 + (i * i)) {
                    Logger2.logValue(500 + _adjustCounter);
                }
            }
        }
    }

    @NonNull
    public ConstraintLayout getContainer() {
        adjustCounter();
        return rootView;
    }

    @NonNull
    public static RadiusCardBinding bind(@NonNull View view) {
        logRadius();
        // id always holds the ID of the lookup just attempted, so the throw after the nested
        // checks reports the view that came back null.
        int id = R.id.k7;
        TextView title = ViewBindings.findChildViewById(view, R.id.k7);
        logRadius();
        if (title == null) {
            // no-op
        } else {
            logRadius();
            id = com.belrivex.scanner.R.id.icon;
            logRadius();
            ImageView icon = ViewBindings.findChildViewById(view, com.belrivex.scanner.R.id.icon);
            if (icon == null) {
                // no-op
            } else {
                logRadius();
                id = R.id.ns;
                STBlockFrameLayout mask = ViewBindings.findChildViewById(view, R.id.ns);
                if (mask == null) {
                    logRadius();
                } else {
                    logRadius();
                    // The outer view itself must be a ConstraintLayout or this cast throws
                    // ClassCastException.
                    return new RadiusCardBinding((ConstraintLayout) view, title, icon, mask);
                }
            }
        }
        logRadius();
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /** 输出调整后的半径日志 */
    public static void logRadius() {
        float value = radius;
        float newRadius;
        // 5.68 is a double literal, so radius is widened for the comparison; with the default 0
        // the log reads newRadius:80.0, and a radius of 10 gives newRadius:20.0.
        if (value > 5.68) {
            newRadius = value * 2.0f;
        } else {
            newRadius = value + 80;
        }
        Logger2.log("newRadius:" + newRadius);
    }

}
