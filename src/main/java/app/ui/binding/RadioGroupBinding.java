/*
 * Binds a radio group root to its two radio buttons, and the root itself serves as both rootView
 * and group. bind looks both buttons up by id and throws with the resource name of the first one
 * missing. computeLayout, called around each lookup, logs a number built from a fixed list. The
 * root accessors call refresh, which does nothing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.belrivex.scanner.R;

import java.util.LinkedList;
import java.util.List;

public final class RadioGroupBinding implements ViewBinding {
	/**
	 * Chooses the starting values in computeLayout, though the list loop then replaces both of
	 * them.
	 */
	public static boolean enabled;
    @NonNull
    public final RadioGroup rootView;
    @NonNull
    public final RadioButton firstOption;
    @NonNull
    public final RadioButton secondOption;
    @NonNull
    public final RadioGroup group;

    public RadioGroupBinding(@NonNull RadioGroup rootView, @NonNull RadioButton firstOption, @NonNull RadioButton secondOption, @NonNull RadioGroup group) {
        this.rootView = rootView;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.group = group;
    }

    @NonNull
    public RadioGroup getRootLayout() {
        refresh();
        return rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
    	// Both refresh calls leave all state unchanged, so getRoot returns the same root as
    	// getRootLayout.
    	refresh();
        return getRootLayout();
    }

    @NonNull
    public static RadioGroupBinding bind(@NonNull View rootView) {
    	computeLayout();
        int viewId = R.id.sq;
        missingId: {
            RadioButton firstOption = ViewBindings.findChildViewById(rootView, viewId);
            if (firstOption == null) {
                break missingId;
            }
            computeLayout();
            viewId = R.id.sr;
            computeLayout();
            RadioButton secondOption = ViewBindings.findChildViewById(rootView, viewId);
            computeLayout();
            if (secondOption == null) {
                break missingId;
            }
            computeLayout();
            // The root is the group itself, so a root that is not a RadioGroup fails this cast
            // with a ClassCastException.
            RadioGroup group = (RadioGroup) rootView;
            return new RadioGroupBinding(group, firstOption, secondOption, group);
        }
        computeLayout();
        String resourceName = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // Picks size values by the enabled flag, overrides them from a fixed list and logs their sum.
    public static void computeLayout() {
        int m1 = 0;
        float f1 = 0;
        if (enabled) {
        	m1 = 2048*5;
        	f1 = 56;
        } else {
			m1 = 200;
        	f1 = 210;
		}
        List<Integer> list = new LinkedList<Integer>();
        list.add(100);
        list.add(200);
        list.add(300);
    	// Among the three entries, only index 0 satisfies i % 3 == 0. f1 therefore becomes 100 and
    	// m1 becomes 120 whatever enabled chose, and the logged sum is always 220.
    	for (int i = 0; i < list.size(); i++) {
    		if (i % 3 == 0) {
    			f1 = list.get(i);
    			m1 = list.get(i) + 20;
    		}
		}
        DebugLog.logValue((long) (m1 + f1));
    }

    public final void refresh() {
    }
}
