/*
 * Holds typed references to the eight views of one checkable list row, found by ID under a single
 * STBlockFrameLayout root. inflate builds the row from its layout and hands it to bind, which
 * looks up each child in a fixed order and either returns a binding or throws naming the first
 * missing ID. getRoot and getContainer both run refreshState before returning the root, so every
 * access also rewrites the mutable _state field. logTrace is called throughout lookup and writes a
 * line through Logger2 only when the static loggingEnabled flag is set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

import java.util.LinkedList;
import java.util.List;

public final class CheckableItemBinding implements ViewBinding {
    /** 日志未启用 */
    public static boolean loggingEnabled = false;

    @NonNull
    public final STBlockFrameLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final STBlockFrameLayout container;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final ImageView badgeView;

    @NonNull
    public final ConstraintLayout frontLayer;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    /**
     * Written only by refreshState: it becomes 1006 on the first refreshState from zero and
     * 0x01000000 on every later one.
     */
    public long _state;

    public CheckableItemBinding(@NonNull STBlockFrameLayout rootView, @NonNull CheckBox checkbox,
            @NonNull STBlockFrameLayout container, @NonNull ImageView icon, @NonNull ImageView arrow,
            @NonNull ConstraintLayout frontLayer, @NonNull TextView primaryLabel,
            @NonNull TextView secondaryLabel) {
        this.rootView = rootView;
        this.checkBox = checkbox;
        this.container = container;
        this.iconView = icon;
        this.badgeView = arrow;
        this.frontLayer = frontLayer;
        this.titleView = primaryLabel;
        this.subtitleView = secondaryLabel;
    }

    @Override
    @NonNull
    public View getRoot() {
        // refreshState runs here and again inside getContainer, so a fresh binding goes from 0 to
        // 1006 to 0x01000000 (16777216) in one getRoot call.
        refreshState(); return getContainer();
    }

    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still lets the parent supply layout parameters; the
        // view is added by hand below only when the caller asks, and it is bound either way.
        View root = inflater.inflate(R.layout.g_, parent, false);
        if (attachToParent) {
            logTrace();
            parent.addView(root);
        }
        logTrace();
        return bind(root);
    }

    @NonNull
    public static CheckableItemBinding bind(@NonNull View rootView) {
        logTrace();
        logTrace();
        // id is set before each lookup so that, when a lookup returns null and breaks out of the
        // labelled block, it names exactly the view that was missing.
        int id;
        missingId: {
            id = R.id.fe;
            CheckBox checkbox = ViewBindings.findChildViewById(rootView, R.id.fe);
            if (checkbox == null) {
                break missingId;
            }

            logTrace();
            id = R.id.g0;
            logTrace();
            STBlockFrameLayout container = ViewBindings.findChildViewById(rootView, R.id.g0);
            logTrace();
            if (container == null) {
                break missingId;
            }

            id = com.belrivex.scanner.R.id.icon;
            logTrace();
            ImageView icon = ViewBindings.findChildViewById(rootView, com.belrivex.scanner.R.id.icon);
            logTrace();
            if (icon == null) {
                break missingId;
            }

            logTrace();
            id = R.id.md;
            ImageView arrow = ViewBindings.findChildViewById(rootView, R.id.md);
            if (arrow == null) {
                break missingId;
            }

            id = R.id.o1;
            logTrace();
            ConstraintLayout frontLayer = ViewBindings.findChildViewById(rootView, R.id.o1);
            if (frontLayer == null) {
                break missingId;
            }

            logTrace();
            id = R.id.qj;
            logTrace();
            TextView primaryLabel = ViewBindings.findChildViewById(rootView, R.id.qj);
            if (primaryLabel == null) {
                break missingId;
            }

            logTrace();
            id = R.id.w4;
            logTrace();
            TextView secondaryLabel = ViewBindings.findChildViewById(rootView, R.id.w4);
            if (secondaryLabel == null) {
                break missingId;
            }

            logTrace();
            // Reached only when all seven children exist; the root itself must be an
            // STBlockFrameLayout or this cast throws ClassCastException.
            return new CheckableItemBinding((STBlockFrameLayout) rootView, checkbox, container, icon, arrow,
                    frontLayer, primaryLabel, secondaryLabel);
        }
        logTrace();
        // getResourceName turns the numeric ID into its full resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        logTrace();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /** 状态刷新点 */
    public final void refreshState() {
        // The new value depends only on whether _state was zero: 0 gives 1006, anything else gives
        // 0x01000000.
        long current = _state;
        if (current == 0) {
            _state = 1006;
        } else {
            _state = 0x01000000L;
        }
        List<String> tokens = new LinkedList<>();
        tokens.add("apple");
        tokens.add("orange");
        tokens.add("banana");
        tokens.add("pear");
        if (tokens.isEmpty()) {
            return;
        }
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.contains("fruit")) {
                _state = _state * 5096L;
                break;
            }
        }
        tokens.clear();
    }

    /** 触发状态刷新 */
    @NonNull
    public STBlockFrameLayout getContainer() {
        refreshState();
        return rootView;
    }

    public static void logTrace() {
        if (!loggingEnabled) {
            return;
        }
        // With the flag on, the loop adds 10 to width only at i == 1 and to height at the other
        // three steps, so width is 210, height 230 and the logged value is circle:48300.
        int width = 200;
        int height = 200;
        for (int i = 0; i < 4; i++) {
            int multiplier = (i & 0xFF);
            if (multiplier == 1) {
                width += 10;
            } else {
                height += 10;
            }
        }
        long circumference = (long) (width * height);
        Logger2.log("circle:" + circumference);
    }
}
