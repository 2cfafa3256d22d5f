/*
 * Binds a FrameLayout root to its child frame R.id.lk, reusing the root itself as content, and
 * throws with the child's resource name if that child is missing. inflate and inflateDefault
 * create the layout and delegate to bind; logPoint is a static logging side routine. getRoot calls
 * refreshDeadline once directly and once more through getRootLayout.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

public final class FrameBinding2 implements ViewBinding {
    /**
     * Set by refreshDeadline to the current epoch time plus 1000 milliseconds.
     */
    public long deadlineMillis;

    public static long offsetSeed;

    @NonNull
    public final FrameLayout root;

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final FrameLayout frame;

    public FrameBinding2(
            @NonNull FrameLayout root,
            @NonNull FrameLayout frame,
            @NonNull FrameLayout content) {
        this.root = root;
        this.frame = frame;
        this.content = content;
    }

    @NonNull
    public static FrameBinding2 bind(@NonNull View view) {
        int id = R.id.lk;
        FrameLayout frame = ViewBindings.findChildViewById(view, R.id.lk);

        if (frame != null) {
            // The same view is cast twice, so content and root hold one object.
            FrameLayout content = (FrameLayout) view;
            logPoint();
            return new FrameBinding2(
                    (FrameLayout) view,
                    frame,
                    content);
        }

        logPoint();
        logPoint();
        String resName = view.getResources().getResourceName(id);
        logPoint();
        throw new NullPointerException("Missing required view with ID: " + resName);
    }

    @NonNull
    public static FrameBinding2 inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater
                .inflate(0x7F0D00A2, parent, false);

        logPoint();
        if (attachToParent) {
            logPoint();
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static FrameBinding2 inflateDefault(@NonNull LayoutInflater inflater) {
        logPoint();
        return inflate(inflater, null, false);
    }

    // Moves a point from (500, 500) depending on offsetSeed and logs it when it stays above (100, 200).
    public static void logPoint() {
        Point pt = new Point(500, 500);
        for (int index = 0; index < 5; index++) {
            // index + offsetSeed equals zero for at most one index. So at most one step moves the
            // point back by (5, 10), and the others move it forward by (10, 5).
            int x = index + offsetSeed == 0 ? pt.x - 5 : pt.x + 10;
            int y = index + offsetSeed == 0 ? pt.y - 10 : pt.y + 5;

            pt.x = x;
            pt.y = y;
        }

        // The point ends at (550, 525) when no step matches, or at (535, 510) when offsetSeed is 0
        // to -4, so this check passes for every offsetSeed.
        if (pt.x > 100 && pt.y > 200) {
            DebugLog.Logger2.logMessage("pt.x:" + pt.x + "pt.y:" + pt.y);
        }
    }

    public final void refreshDeadline() {
        deadlineMillis = System.currentTimeMillis() + 1000L;
        // Epoch time plus 1000 exceeds 4096 unless the clock reads within about three seconds of
        // the epoch. Only in that case does the loop run, subtracting one up to five times and
        // stopping at zero.
        if (deadlineMillis > 4096L) {
            return;
        }

        int rounds = 5;
        while (rounds-- > 0) {
            if (deadlineMillis == 0L) {
                break;
            }

            deadlineMillis = deadlineMillis - 1L;
        }
    }

    @NonNull
    public FrameLayout getRootLayout() {
        refreshDeadline();
        return root;
    }

    @NonNull
    @Override
    public View getRoot() {
        refreshDeadline();
        return getRootLayout();
    }
}
