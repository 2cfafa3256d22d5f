/*
 * Holds the views of an overlay layout whose root frame wraps a content block with an image and
 * two text lines. bind looks the four children up by id in order, throws with the resource name of
 * the first one missing, and calls updatePending around most steps to log a value based on the
 * static pendingCount. The root accessors call sumColors, which adds to the per-instance total and
 * logs it, so total grows every time the root is read.
 */
package app.ui.binding;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.belrivex.scanner.R;

import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public final class OverlayFrameBinding implements ViewBinding {
	/**
	 * This class only reads this value, so updatePending starts from the same base on every call.
	 */
	public static int pendingCount;
	/**
	 * Running sum kept by sumColors, which adds 10 on each call.
	 */
	public long total;
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout content;
    @NonNull
    public final ImageView image;
    @NonNull
    public final TextView primaryText;
    @NonNull
    public final TextView secondaryText;

    public OverlayFrameBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout content, @NonNull ImageView image, @NonNull TextView primaryText, @NonNull TextView secondaryText) {
        this.rootView = rootView;
        this.content = content;
        this.image = image;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @NonNull
    public FrameLayout getRootLayout() {
        sumColors();
        return rootView;
    }

    /**
     * sumColors runs here and again inside getRootLayout, so each getRoot adds 20 to total: from 0
     * it logs value:10 and then value:20.
     */
    @NonNull
    @Override
    public View getRoot() {
        sumColors();
        return getRootLayout();
	}

    @NonNull
    public static OverlayFrameBinding bind(@NonNull View rootView) {
        updatePending();
        int viewId = R.id.hy;
        missingId: {
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, viewId);
            if (content == null) {
                updatePending();
                break missingId;
            }
            viewId = R.id.hz;
            updatePending();
            ImageView image = ViewBindings.findChildViewById(rootView, viewId);
            updatePending();
            if (image == null) {
                break missingId;
            }
            viewId = R.id.i0;
            updatePending();
            TextView primaryText = ViewBindings.findChildViewById(rootView, viewId);
            updatePending();
            if (primaryText == null) {
                updatePending();
                break missingId;
            }
            viewId = R.id.i1;
            updatePending();
            TextView secondaryText = ViewBindings.findChildViewById(rootView, viewId);
            updatePending();
            if (secondaryText == null) {
                break missingId;
            }
            updatePending();
            return new OverlayFrameBinding((FrameLayout) rootView, content, image, primaryText, secondaryText);
        }
        // Names the id held in viewId, which is the first child that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName
            (viewId)));
    }

    // Adds a random small amount to a copy of the pending count and logs it, at least 500.
    public static void updatePending() {
        int pending = pendingCount;
        Random random = new Random();
        // The bound random.nextInt(4) + 1 is drawn again on every test. The loop therefore runs at
        // least once, because the first bound is at least 1, and at most four times, because no
        // bound exceeds 4.
        for (int i = 0; i < random.nextInt(4) + 1; i++) {
            pending++;
        }
        // Small counts are replaced by 500: a pendingCount of 0 logs 500, while 200 logs a value
        // from 201 to 204.
        DebugLog.logValue(pending <= 100 ? 500 : pending);
    }

    public final void sumColors() {
    	long tmp = total;
    	Vector<Integer> vector = new Vector<Integer>();
    	vector.add(Color.RED);
    	vector.add(Color.YELLOW);
    	vector.add(Color.LTGRAY);
    	vector.add(Color.BLUE);

    	// Of the four colours, only RED matches the first test and adds 10; the other three take
    	// the continue branch.
    	for (Iterator<Integer> iterator = vector.iterator(); iterator.hasNext();) {
    	    Integer integer = iterator.next();
    	    if (integer.intValue() == Color.RED) {
    	        tmp += 10;
    	    } else if (integer.intValue() != Color.RED) {
    	        continue;
    	    } else {
    	        tmp += 20;
    	    }
		}

        // The sum is written back, so it keeps growing across calls.
        total = tmp;
        DebugLog.log("value:" + tmp);
    }
}
