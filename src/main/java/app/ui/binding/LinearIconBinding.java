/*
 * Binds a LinearLayout root that has one required ImageView child, using the root for both
 * rootView and contentRoot. bind looks up the icon, throws with the resource name if it is absent,
 * and otherwise builds the binding; getRoot and getContainer each run updateState first, so
 * reading the root also rewrites _hashSeed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import app.log.Logger2;

import java.util.LinkedList;
import java.util.List;

public final class LinearIconBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentRoot;

    @NonNull
    public final ImageView titleIcon;

    /**
     * Set only by updateState: 1006 when it was zero, 0x01000000 otherwise; one getRoot call on a
     * fresh binding leaves it at 0x01000000.
     */
    public long _hashSeed;

    public static long debugCounter = 0;

    public LinearIconBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentRoot,
            @NonNull ImageView titleIcon) {
        this.rootView = rootView;
        this.contentRoot = contentRoot;
        this.titleIcon = titleIcon;
    }

    @Override
    @NonNull
    public View getRoot() {
        updateState(); return getContainer();
    }

    @NonNull
    public static LinearIconBinding bind(@NonNull View view) {
        // The cast runs before the lookup, so a root that is not a LinearLayout fails with
        // ClassCastException even if the icon exists.
        LinearLayout root = (LinearLayout) view;
        ImageView icon = ViewBindings.findChildViewById(view, R.id.lz);
        logCounter();
        if (icon == null) {
            logCounter();
            String name = view.getResources().getResourceName(R.id.lz);
            logCounter();
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(name));
        }
        logCounter();
        // The same LinearLayout fills both rootView and contentRoot.
        return new LinearIconBinding(root, root, icon);
    }

    public final void updateState() {
        long current = _hashSeed;
        if (current == 0) {
            _hashSeed = 1006;
        } else {
            _hashSeed = 0x01000000L;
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
                _hashSeed = _hashSeed * 5096L;
                break;
            }
        }
        tokens.clear();
    }

    @NonNull
    public LinearLayout getContainer() {
        updateState();
        return rootView;
    }

    public static void logCounter() {
        // Logs only once debugCounter reaches 256; for example a counter of 300 writes value:324.
        if (debugCounter < 256) {
            return;
        }
        Logger2.log("value:" + (debugCounter + 24L));
    }

}
