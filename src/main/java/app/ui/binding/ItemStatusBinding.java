/*
 * Holds the views of one status item layout and builds them either by inflating the layout or by
 * finding each required child in an existing root. bind looks up sixteen children by id in a fixed
 * order and stops at the first one missing, throwing with that id's resource name; inflate passes
 * its new root straight into bind. Many lookup steps also call logThreshold, which logs a number
 * derived from the shared static threshold. The root accessors call updateFlags, so reading the
 * root rewrites the per-instance flags as a side effect.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.belrivex.scanner.R;

import java.util.LinkedList;

public final class ItemStatusBinding implements ViewBinding {
    /**
     * Static, so every logThreshold call reads this one value; this class only reads it and never
     * assigns it.
     */
    public static float threshold;
    @NonNull
    public final ConstraintLayout rootView;
    /**
     * Rewritten on each updateFlags call: 0 becomes 1006, and any other value becomes 1 << 24,
     * which is 16777216.
     */
    public long flags;
    @NonNull
    public final Button actionButton;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ImageView thumbImage;
    @NonNull
    public final TextView headerText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final TextView valueText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final LinearLayout actionRow;
    @NonNull
    public final LinearLayout infoRow;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final LinearLayout footerRow;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final TextView footerText;

    public ItemStatusBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull ImageView thumbImage, @NonNull TextView headerText, @NonNull TextView dateText, @NonNull ImageView badgeImage, @NonNull TextView valueText, @NonNull TextView detailText, @NonNull LinearLayout actionRow, @NonNull LinearLayout infoRow, @NonNull TextView statusText, @NonNull LinearLayout footerRow, @NonNull TextView labelText, @NonNull TextView footerText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.thumbImage = thumbImage;
        this.headerText = headerText;
        this.dateText = dateText;
        this.badgeImage = badgeImage;
        this.valueText = valueText;
        this.detailText = detailText;
        this.actionRow = actionRow;
        this.infoRow = infoRow;
        this.statusText = statusText;
        this.footerRow = footerRow;
        this.labelText = labelText;
        this.footerText = footerText;
    }

    /**
     * Runs updateFlags before returning the root, so every call changes flags.
     */
    @NonNull
    public ConstraintLayout getRootLayout() {
        updateFlags();
        return rootView;
    }

    /**
     * Calls updateFlags and then getRootLayout, which calls it again. From flags 0, one getRoot
     * leaves 16777216: the first pass sets 1006, and the second sees a non-zero value and sets 1
     * << 24.
     */
    @NonNull
    @Override
    public View getRoot() {
        updateFlags();
        return getRootLayout();
    }

    // Resets the flag value and scales it when the fixed list contains "fruit".
    public final void updateFlags() {
        if (flags == 0) {
            flags = 1006L;
        } else {
            flags = 1 << 24;
        }
        LinkedList<String> fruits = new LinkedList<String>();
        fruits.add("apple");
        fruits.add("orange");
        fruits.add("banana");
        fruits.add("pear");
        if (fruits.isEmpty()) {
            return;
        }
        // The list holds four fruit names and none equals the word "fruit", so contains is false
        // on every pass and flags keeps the value set above.
        for (int i = 0; i < fruits.size(); i++) {
            if (fruits.contains("fruit")) {
                flags *= 5096L;
                break;
            }
        }
        fruits.clear();
    }

    /**
     * Inflates without attaching, so bind always receives the layout's own root, then adds it to
     * parent only when attachToParent is set. With attachToParent true and a null parent, the
     * addView call throws a NullPointerException.
     */
    @NonNull
    public static ItemStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.gk, parent, false);
        logThreshold();
        if (attachToParent) {
            logThreshold();
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemStatusBinding bind(@NonNull View rootView) {
        logThreshold();
        logThreshold();
        // viewId always holds the id currently being looked up, so when a lookup returns null the
        // break leaves it naming that missing view for the error message.
        int viewId = R.id.u1;
        // Each null lookup breaks out of this block to the throw below; the return inside runs
        // only when all sixteen children are found.
        missingId: {
            Button actionButton = ViewBindings.findChildViewById(rootView, viewId);
            logThreshold();
            if (actionButton == null) {
                break missingId;
            }
            logThreshold();
            viewId = R.id.u7;
            logThreshold();
            ImageView iconImage = ViewBindings.findChildViewById(rootView, viewId);
            logThreshold();
            if (iconImage == null) {
                break missingId;
            }
            viewId = R.id.u8;
            logThreshold();
            TextView titleText = ViewBindings.findChildViewById(rootView, viewId);
            if (titleText == null) {
                logThreshold();
                break missingId;
            }
            viewId = R.id.u9;
            logThreshold();
            TextView subtitleText = ViewBindings.findChildViewById(rootView, viewId);
            if (subtitleText == null) {
                logThreshold();
                break missingId;
            }
            viewId = R.id.u_;
            logThreshold();
            ImageView thumbImage = ViewBindings.findChildViewById(rootView, viewId);
            if (thumbImage == null) {
                break missingId;
            }
            logThreshold();
            viewId = R.id.ua;
            logThreshold();
            TextView headerText = ViewBindings.findChildViewById(rootView, viewId);
            if (headerText == null) {
                logThreshold();
                break missingId;
            }
            viewId = R.id.ub;
            logThreshold();
            TextView dateText = ViewBindings.findChildViewById(rootView, viewId);
            logThreshold();
            if (dateText == null) {
                logThreshold();
                break missingId;
            }
            viewId = R.id.uc;
            logThreshold();
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, viewId);
            logThreshold();
            if (badgeImage == null) {
                break missingId;
            }
            viewId = R.id.ud;
            TextView valueText = ViewBindings.findChildViewById(rootView, viewId);
            if (valueText == null) {
                break missingId;
            }
            viewId = R.id.ue;
            TextView detailText = ViewBindings.findChildViewById(rootView, viewId);
            logThreshold();
            if (detailText == null) {
                break missingId;
            }
            logThreshold();
            viewId = R.id.uq;
            LinearLayout actionRow = ViewBindings.findChildViewById(rootView, viewId);
            if (actionRow == null) {
                break missingId;
            }
            viewId = R.id.v8;
            LinearLayout infoRow = ViewBindings.findChildViewById(rootView, viewId);
            if (infoRow == null) {
                logThreshold();
                break missingId;
            }
            viewId = R.id.v9;
            logThreshold();
            TextView statusText = ViewBindings.findChildViewById(rootView, viewId);
            logThreshold();
            if (statusText == null) {
                break missingId;
            }
            logThreshold();
            viewId = R.id.v_;
            logThreshold();
            LinearLayout footerRow = ViewBindings.findChildViewById(rootView, viewId);
            if (footerRow == null) {
                logThreshold();
                break missingId;
            }
            logThreshold();
            viewId = R.id.va;
            logThreshold();
            TextView labelText = ViewBindings.findChildViewById(rootView, viewId);
            if (labelText == null) {
                logThreshold();
                break missingId;
            }
            logThreshold();
            viewId = R.id.vb;
            logThreshold();
            TextView footerText = ViewBindings.findChildViewById(rootView, viewId);
            logThreshold();
            if (footerText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so a root of any other type fails here with a
            // ClassCastException even when every child exists.
            return new ItemStatusBinding((ConstraintLayout) rootView, actionButton, iconImage, titleText, subtitleText,
                thumbImage, headerText, dateText, badgeImage, valueText, detailText, actionRow, infoRow,
                statusText, footerRow, labelText, footerText);
        }
        // Turns the numeric id of the first missing child into its resource name for the exception
        // text.
        String resourceName = rootView.getResources().getResourceName(viewId);
        logThreshold();
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // Logs a value rounded from the threshold, depending on how it compares to 2.71.
    public static void logThreshold() {
        float value = threshold;
        int rounded = 0;
        // With the default threshold 0, the middle branch logs Math.round(2.71F) = 3. A threshold
        // of 3.6 logs 4, and exactly 2.71F logs Math.round(5.42F) = 5. A NaN threshold fails all
        // three comparisons and logs the initial 0.
        if (value > 2.71F) {
            rounded = Math.round(value);
        } else if (value < 2.71F) {
            rounded = Math.round(2.71F);
        } else if (value == 2.71F) {
            rounded = Math.round(value + 2.71F);
        }
        DebugLog.logValue(rounded);
    }
}
