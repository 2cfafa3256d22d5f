/*
 * Binds a ConstraintLayout root to a progress bar and a button found by id, keeping the root in
 * both rootView and clContent. It throws with the name of the first missing id. bind calls
 * logTimestamps around each lookup, and logTimestamps compares map keys against the shared
 * threshold. getRoot and getRootView run the empty prepareRoot before returning the root.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProgressDialogBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clContent;

    @NonNull
    public final ProgressBar scanProgress;

    @NonNull
    public final Button cleanButton;

    /**
     * Shared by all instances. logTimestamps logs only for keys whose remainder mod 3 is greater
     * than this value.
     */
    public static int threshold;

    public final void prepareRoot() {
    }

    public ProgressDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clContent,
                                  @NonNull ProgressBar progressBar, @NonNull Button retryButton) {
        this.rootView = rootView;
        this.clContent = clContent;
        this.scanProgress = progressBar;
        this.cleanButton = retryButton;
    }

    /**
     * Keys 0, 1 and 2 map to 0, 10 and 20, and only the keys are checked. With threshold 0, keys 1
     * and 2 pass, so the current time is logged twice. A threshold of 2 or more logs nothing. The
     * pattern uses hh, which is a 12-hour clock.
     */
    public static void logTimestamps() {
        int i = ProgressDialogBinding.threshold;
        List<Integer> List = Arrays.asList(1, 2, 3);
        List<Integer> nums = new ArrayList<>(List);
        Map<Integer, Integer> numsMap = new HashMap<>();
        for (int i1 = 0; i1 < nums.size(); i1++) {
            numsMap.put(i1, i1 * 10);
        }

        Date now = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");

        Set<Integer> keys = numsMap.keySet();
        Iterator<Integer> it = keys.iterator();

        while (it.hasNext()) {
            int key = it.next();
            if (key % 3 > i) DebugLog.Logger2.log("time:" + dateFormat.format(now));
        }

    }


    @NonNull
    public ConstraintLayout getRootView() {
        prepareRoot();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        prepareRoot();
        return getRootView();
    }

    @NonNull
    public static ProgressDialogBinding bind(@NonNull View rootView) {
        int id;
        // This is the same object as rootView. The cast throws ClassCastException before any
        // lookup when the root is not a ConstraintLayout.
        ConstraintLayout clContent = (ConstraintLayout) rootView;
        logTimestamps();

        // Leaves the block with the id of the first missing child view.
        missingId: {
            id = R.id.ev;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.f2;
            logTimestamps();
            Button retryButton = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();
            if (retryButton == null) {
                logTimestamps();
                break missingId;
            }

            return new ProgressDialogBinding((ConstraintLayout) rootView, clContent, progressBar, retryButton);
        }
        // id still holds the lookup that came back null, so the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        logTimestamps();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
