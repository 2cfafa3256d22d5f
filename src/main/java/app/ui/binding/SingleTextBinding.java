/*
 * Binds a layout rooted at a ConstraintLayout that holds one required TextView. inflate and
 * inflateWithoutParent create the tree and pass it to bind, which throws naming the text view's ID
 * if it is absent. getRoot and getRootLayout reset deadline through spinUntilDeadline first, and
 * the static methods log a point derived from pointSeed.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

public final class SingleTextBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView textView;

    /**
     * Overwritten on every spinUntilDeadline call with the current time plus 1000 ms, so no value
     * carries over between calls.
     */
    public long deadline;

    /**
     * Read by logPoint as both starting coordinates; this class never assigns it.
     */
    public static int pointSeed;

    public SingleTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        this.spinUntilDeadline();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        this.spinUntilDeadline();
        return this.getRootLayout();
    }

    // Sets deadline one second ahead; the countdown below only runs for very small values.
    public final void spinUntilDeadline() {
        this.deadline = System.currentTimeMillis() + 1000;
        if (this.deadline > 0x1000) {
            return;
        }
        // At most five decrements are made, stopping early at zero, so a deadline of 1000 would
        // end at 995.
        int i = 5;
        while (i > 0) {
            if (this.deadline == 0) {
                break;
            }
            this.deadline--;
            i--;
        }
    }

    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the parent only lends layout parameters; if attachToParent
        // is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.ff, parent, false);
        if (attachToParent) {
            SingleTextBinding.logPoint();
            parent.addView(root);
        }
        SingleTextBinding.logPoint();
        return bind(root);
    }

    @NonNull
    public static SingleTextBinding bind(@NonNull View rootView) {
        int id = R.id.k0;
        SingleTextBinding.logPoint();
        TextView textView = ViewBindings.findChildViewById(rootView, id);
        SingleTextBinding.logPoint();
        // Only one child is required, so the failure path always reports the resource name of
        // R.id.k0.
        if (textView == null) {
            SingleTextBinding.logPoint();
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        SingleTextBinding.logPoint();
        return new SingleTextBinding((ConstraintLayout) rootView, textView);
    }

    @NonNull
    public static SingleTextBinding inflateWithoutParent(@NonNull LayoutInflater inflater) {
        SingleTextBinding.logPoint();
        // A null parent with attachToParent false leaves the new root detached, with no parent
        // layout parameters applied.
        return inflate(inflater, null, false);
    }

    // Shifts a point built from pointSeed and logs its coordinates.
    public static void logPoint() {
        Point p = new Point(pointSeed, pointSeed);
        int px = p.x + 0;
        int py = p.y + 0;

        // Each outer pass adds 2 to each coordinate, one from case 0 or case 1 and one from case
        // 2, so the logged point is pointSeed + 4 on both axes; with pointSeed 0 it reads x:4,
        // y:4.
        for (int i = 0; i < 2; i++) { 
            for (int j = 0; j < 3; j++) { 
                switch (j) { 
                    case 0: px++; break;
                    case 1: py++; break;
                    case 2: px++; py++; break;
                }
            }
        }

        DebugLog.Logger2.logMessage("Point x:" + px + ", y:" + py);
    }
}
