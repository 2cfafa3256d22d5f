/*
 * Binds a layout that is a single STBlockFrameLayout, exposing the same view as both rootView and
 * container. getRoot and getContainer each run computeSize before returning the root, and bind
 * calls logSizes before its null check, so each bind logs at least one sizing value.
 */
package app.ui.binding;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import app.log.Logger2;

import java.util.LinkedList;
import java.util.List;

public final class SimpleRootBinding implements ViewBinding {
    /** 选择 logSizes 的初始尺寸 */
    public static boolean verboseLogging = false;

    @NonNull
    public final STBlockFrameLayout rootView;

    @NonNull
    public final STBlockFrameLayout container;

    public int _computedSize;

    public SimpleRootBinding(@NonNull STBlockFrameLayout rootView,
            @NonNull STBlockFrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    public final void computeSize() {
        Point p = new Point(200, 100);
        // Starting from 200 on the first call or 100 later, the value passes the cutoff check, the
        // loop leaves 12 and the final check raises it to 10000, so each call stores and logs
        // 10000.
        if (_computedSize == 0) {
            _computedSize = p.x;
        } else {
            _computedSize = p.y;
        }

        if (_computedSize > 1200) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            _computedSize = i + 10;
        }

        if (_computedSize < 2000) {
            _computedSize = 10000;
        }

        Logger2.logValue(_computedSize);
    }

    @Override
    @NonNull
    public View getRoot() {
        computeSize();
        return getContainer();
    }

    @NonNull
    public STBlockFrameLayout getContainer() {
        computeSize();
        return rootView;
    }

    @NonNull
    public static SimpleRootBinding bind(@NonNull View rootView) {
        logSizes();
        // The view is checked for null before the casts, so a null argument fails with a
        // NullPointerException carrying the message rootView, after logSizes has run twice.
        if (rootView == null) {
            logSizes();
            throw new NullPointerException("rootView");
        }

        // A root that is not an STBlockFrameLayout throws ClassCastException here.
        STBlockFrameLayout container = (STBlockFrameLayout) rootView;
        return new SimpleRootBinding((STBlockFrameLayout) rootView, container);
    }

    /**
     * Emits a short sizing trace.
     */
    public static void logSizes() {
        int width;
        float height;
        if (verboseLogging) {
            width = 10240;
            height = 56f;
        } else {
            height = 210f;
            width = 200;
        }

        List<Integer> samples = new LinkedList<>();
        samples.add(100);
        samples.add(200);
        samples.add(300);

        // Only index 0 satisfies i % 3 == 0 among the three samples, so height becomes 100 and
        // width 120 whichever branch ran above, and the logged value is 220.
        for (int i = 0; i < samples.size(); i++) {
            int s = samples.get(i);
            if (i % 3 == 0) {
                height = s;
                width = s + 20;
            }
        }

        Logger2.logValue((long) (width + height));
    }
}
