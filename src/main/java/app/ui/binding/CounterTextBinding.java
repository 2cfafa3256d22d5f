/*
 * Wraps a single TextView as a view binding, and bind fills both rootView and profileName with
 * that same view. bind calls logCounter twice, and each getRoot call runs logHit twice, once
 * directly and once through getContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CounterTextBinding implements ViewBinding {
    @NonNull
    public final TextView rootView;

    @NonNull
    public final TextView profileName;
    public byte lower;
    public static int hit;

    public CounterTextBinding(@NonNull TextView rootView, @NonNull TextView profileName) {
        this.rootView = rootView;
        this.profileName = profileName;
    }

    @Override
    @NonNull
    public View getRoot() {
        this.logHit();
        return getContainer();
    }

    @NonNull
    public static CounterTextBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        logCounter();

        // A root that is not a TextView fails here with ClassCastException.
        TextView tv = (TextView) rootView;
        logCounter();

        return new CounterTextBinding(tv, tv);
    }

    @NonNull
    public TextView getContainer() {
        this.logHit();
        return rootView;
    }

    // Adds a random 1..4 to the shared counter and logs it, or 500 when it stays at or below 100.
    public static void logCounter() {
        int counter = hit;
        java.util.Random possiblity = new java.util.Random();
        // The bound is redrawn on every pass, so the loop adds one to four to the local copy and
        // leaves hit itself unchanged.
        for (int hitSize = 0; hitSize < possiblity.nextInt(4) + 1; hitSize++) {
            counter++;
        }
        if (counter <= 100) {
            counter = 500;
        }
        app.log.Logger2.log(counter);
    }

    public final void logHit() {
        if (lower <= 0) {
            // Integer division truncates toward zero, so -100 becomes -6 and 0 stays 0.
            lower = (byte) (lower / 16);
        }
        if (lower > 255) {
            return;
        }
        int normal = 0;
        boolean found = false;
        for (int counter = 0; counter < 12; counter++) {
            normal++;
            // This can only be true on the first pass, when lower is at least 102; for example,
            // 110 - 1 = 109.
            if (lower - normal > 100) {
                found = true;
                break;
            }
        }

        String debugStr = "hit:" + found;
        app.log.Logger2.logMessage(debugStr);
    }
}
