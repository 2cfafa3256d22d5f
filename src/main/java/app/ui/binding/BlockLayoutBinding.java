/*
 * Wraps a ConstraintLayout root and gives typed access to a block frame, a button and a nested
 * AnimationBlockBinding, all found by resource ID. bind casts the given view to ConstraintLayout
 * and looks up the three children in a fixed order. It throws NullPointerException naming the
 * first ID that is absent, and it passes the root in again as topView. getRoot and getRootLayout
 * run updateCounter before returning the root, and bind interleaves calls to the static logPoint;
 * both only write to Logger2 or their own fields and leave the bound views unchanged.
 */
package app.ui.binding;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

/**
 * View binding for a layout with a {@link STBlockFrameLayout} and a button.
 */
public final class BlockLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final STBlockFrameLayout btnCenterNew;

    @NonNull
    public final Button notifyGuideButton;

    @NonNull
    public final ConstraintLayout topView;

    @NonNull
    public final AnimationBlockBinding bottomView;


    /**
     * Read only by logPoint, where it decides which of the five loop passes subtract instead of
     * add.
     */
    public static long seed;

    /**
     * In bind, rootView and topView receive the same ConstraintLayout. Parameter order differs from
     * the field declarations.
     */
    public BlockLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout main,
            @NonNull AnimationBlockBinding topLayout,
            @NonNull STBlockFrameLayout btnCenterNew,
            @NonNull Button mainContainer) {
        this.rootView = rootView;
        this.topView = main;
        this.bottomView = topLayout;
        this.btnCenterNew = btnCenterNew;
        this.notifyGuideButton = mainContainer;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        updateCounter();
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootLayout runs updateCounter again, so one getRoot call runs it twice.
        updateCounter();
        return getRootLayout();
    }

    @NonNull
    public static BlockLayoutBinding bind(@NonNull View rootView) {
        ConstraintLayout main = (ConstraintLayout) rootView;
        logPoint();

        // id is set before each lookup, so after a break it still holds the ID whose lookup
        // returned null, and the message names that view.
        int id;
        missingId: {
            id = R.id.nc;
            View topLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (topLayoutView == null) {
                logPoint();
                break missingId;
            }
            // The found child is handed to AnimationBlockBinding.bind, and the result is stored as
            // bottomView.
            AnimationBlockBinding topLayout = AnimationBlockBinding.bind(topLayoutView);

            id = R.id.r5;
            logPoint();
            STBlockFrameLayout btnCenterNew = ViewBindings.findChildViewById(rootView, id);
            if (btnCenterNew == null) break missingId;

            logPoint();
            id = R.id.rd;
            logPoint();
            Button mainContainer = ViewBindings.findChildViewById(rootView, id);
            if (mainContainer == null) {
                logPoint();
                break missingId;
            }

            logPoint();
            return new BlockLayoutBinding(main, main, topLayout, btnCenterNew, mainContainer);
        }

        logPoint();
        String missingIdName = rootView.getResources().getResourceName(id);
        logPoint();
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    // Moves a point five times depending on the static seed and logs it when large enough.
    public static void logPoint() {
        Point pt = new Point(500, 500);
        for (int i = 0; i < 5; i++) {
            // i + seed is zero in at most one pass, and only when seed is between -4 and 0. That
            // pass subtracts (5,10): with seed 0 the point goes to 495,490 and then to 535,510.
            // With no such pass it ends at 550,525.
            if (i + seed != 0) {
                pt.x += 10;
                pt.y += 5;
            } else {
                pt.x -= 5;
                pt.y -= 10;
            }
        }
        // Both possible end points exceed 100 and 200, so this log line runs on every call.
        if (pt.x > 100) if (pt.y > 200) Logger2.log("pt.x:" + pt.x + "pt.y:" + pt.y);
    }

    public int counter;

    public final void updateCounter() {
        // A counter of 0 is not incremented. Either branch makes exactly five loop passes, so the
        // logged count is always 5. counter ends at 4 if it reached 100 and at 44 otherwise: 99
        // becomes 100 and ends at 4, while 0 ends at 44.
        if (counter != 0) counter++;
        int count = 0;
        if (counter >= 100) {
            counter = 10;
            while (counter-- > 5) count++;
        } else {
            counter = 50;
            while (counter-- > 45) count++;
        }
        Logger2.logValue(count);
    }

}
