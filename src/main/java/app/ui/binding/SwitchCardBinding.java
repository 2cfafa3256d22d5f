/*
 * Binds a switch row built as a card inside a blocking frame layout: a switch, a divider, an icon,
 * a card and a label. bind finds each child by id in order, throws with the resource name of the
 * first missing one, and calls logTime between steps. The root is cast once and stored as both
 * rootView and container. The root accessors call updateScore, which moves the per-instance score
 * through a fixed sequence of arithmetic steps.
 */
package app.ui.binding;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class SwitchCardBinding implements ViewBinding {
	/**
	 * Rewritten by updateScore to 30 × score − 260 on each call.
	 */
	public long score;
	/**
	 * Compared with the loop counter in logTime; this class only reads it.
	 */
	public static int count;
    @NonNull
    public final com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout rootView;
    @NonNull
    public final SwitchCompat toggle;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final CardView card;
    @NonNull
    public final STBlockFrameLayout container;
    @NonNull
    public final TextView label;

    public SwitchCardBinding(@NonNull STBlockFrameLayout rootView, @NonNull SwitchCompat toggle, @NonNull View divider, @NonNull ImageView icon, @NonNull CardView card, @NonNull STBlockFrameLayout container, @NonNull TextView label) {
        this.rootView = rootView;
        this.toggle = toggle;
        this.divider = divider;
        this.icon = icon;
        this.card = card;
        this.container = container;
        this.label = label;
    }

    @NonNull
    public STBlockFrameLayout getRootLayout() {
        updateScore();
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        updateScore();
        return getRootLayout();
    }

    @NonNull
    public static SwitchCardBinding bind(@NonNull View rootView) {
        logTime();
        logTime();
        int viewId = R.id.checkbox;
        missingId: {
            SwitchCompat toggle = ViewBindings.findChildViewById(rootView, viewId);
            logTime();
            if (toggle == null) {
                logTime();
                break missingId;
            }
            viewId = com.belrivex.scanner.R.id.h7;
            logTime();
            View divider = ViewBindings.findChildViewById(rootView, viewId);
            if (divider == null) {
                logTime();
                break missingId;
            }
            logTime();
            viewId = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, viewId);
            if (icon == null) {
                break missingId;
            }
            viewId = com.belrivex.scanner.R.id.l8;
            logTime();
            CardView card = ViewBindings.findChildViewById(rootView, viewId);
            if (card == null) {
                logTime();
                break missingId;
            }
            // The cast happens before the label lookup, so a root of another type throws a
            // ClassCastException here even though every earlier child was found.
            STBlockFrameLayout container = (STBlockFrameLayout) rootView;
            logTime();
            viewId = com.belrivex.scanner.R.id.qj;
            TextView label = ViewBindings.findChildViewById(rootView, viewId);
            if (label == null) {
                break missingId;
            }
            logTime();
            return new SwitchCardBinding(container, toggle, divider, icon, card, container, label);
        }
        logTime();
        String resourceName = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // Logs the current time while a counter stays above the list size.
    public static void logTime() {
        int limit = count;
        Integer[] values = {1, 2, 3};
        List<Integer> list = Arrays.asList(values);
        ArrayList<Integer> copy = new ArrayList<>(list);
        Date date = new Date();
        // hh is the 12-hour field and the pattern has no AM/PM marker, so morning and afternoon
        // times print alike.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");
        int i = 0;
        // i starts at 0 and the copy holds three items, so the first test, i <= 3, returns before
        // anything is logged, whatever count holds.
        while (true) {
            int next = i - 1;
            if (i <= copy.size()) {
                return;
            }
            if (next != limit) {
                DebugLog.log("time:" + format.format(date));
            }
            i = next;
        }
    }

    public final void updateScore() {
        long tmp = score;
	    int[] colors = new int[] {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
	    // The four colour constants are distinct, so each pass takes exactly one branch, in array
	    // order. From 0, the score goes to 10, then −10, then −300, and ends at −260.
	    for (int i = 0; i < colors.length; i++) {
	        int color = colors[i];
	        if (color == Color.RED) {
	        	tmp += 10;
	        } else if (color == Color.WHITE) {
	        	tmp -= 20;
	        } else if (color == Color.CYAN) {
	        	tmp *= 30;
	        } else if (color == Color.LTGRAY) {
		        tmp += 40;
	        }
	    }

	    score = tmp;
    }
}
