/*
 * Binds a ConstraintLayout root to nine child views found by id, stopping at the first one that is
 * missing and throwing with its resource name. inflate creates the layout from R.layout.gh and
 * hands it to bind, and the one-argument inflate uses no parent. inflate and bind call logJump
 * around their steps, and logJump reads the shared jumpValue. getRoot and getRootView move
 * scoreValue along through updateScore.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public final class ListPageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final STBlockFrameLayout centerLayout;

    @NonNull
    public final ConstraintLayout clHeader;

    @NonNull
    public final Guideline guideline9;

    @NonNull
    public final ListView itemList;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ConstraintLayout treeLayout;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView tvIntr;


    /**
     * Begins at 0 and is set only by updateScore.
     */
    public long scoreValue;

    /**
     * Shared by all instances, and read but never written by logJump.
     */
    public static byte jumpValue;

    public ListPageBinding(@NonNull ConstraintLayout rootView, @NonNull Button btNext,
                            @NonNull STBlockFrameLayout centerLayout, @NonNull ConstraintLayout clHeader,
                            @NonNull Guideline guideline9,
                            @NonNull ListView listView, @NonNull ImageView logo,
                            @NonNull ConstraintLayout treeLayout,
                            @NonNull TextView tvHeader, @NonNull TextView tvIntr) {
        this.rootLayout = rootView;
        this.submitButton = btNext;
        this.centerLayout = centerLayout;
        this.clHeader = clHeader;
        this.guideline9 = guideline9;
        this.itemList = listView;
        this.coverImage = logo;
        this.treeLayout = treeLayout;
        this.labelText = tvHeader;
        this.tvIntr = tvIntr;
    }


    @NonNull
    public ConstraintLayout getRootView() {
        updateScore();
        return this.rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Together with the call inside getRootView, one getRoot on a fresh binding takes
        // scoreValue from 0 to 1006 and then to 16777216.
        updateScore();
        return getRootView();
    }

    /**
     * A zero score becomes 1006 and any other score becomes 16777216, so the first call gives 1006
     * and every later call gives 16777216. The queue holds no "fruit" entry, so the multiply step
     * is skipped, and the queue is cleared before returning.
     */
    public final void updateScore() {
        if(this.scoreValue == 0 ) {
            this.scoreValue = 1006L;
        } else {
            this.scoreValue = 16777216L;
        }

        Queue<String> fruits = new LinkedList<String>();
        fruits.add("apple");
        fruits.add("orange");
        fruits.add("banana");
        fruits.add("pear");

        if(fruits.isEmpty()) return;

        int childrenCount = fruits.size();


        for(int i = 0; i<childrenCount; i++) {
            if (fruits.contains("fruit")) {
                this.scoreValue = 5096L * this.scoreValue;
                break;
            }
        }
        fruits.clear();

    }

    /**
     * "C" sits at index 2, so jump ends as jumpValue plus 3. The compound add narrows back to
     * byte, so a jumpValue of 126 wraps to -127.
     */
    public static void logJump() {
        byte jump = ListPageBinding.jumpValue;

        ArrayList<String> list = new ArrayList<String>();
        list.add("A");
        list.add("B");
        list.add("C");
        list.add("D");

        for (int i = 0; i< list.size(); i++) {
            if ("C".equals(list.get(i))) {
                jump += (i+1);
            }
        }

        DebugLog.Logger2.log("jump:"+jump);
    }

    /**
     * Passes a null parent with attachToParent false, which is the only combination where a null
     * parent is allowed.
     */
    @NonNull
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater) {
        logJump();
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching, so the parent only supplies layout params. A
        // true attachToParent then adds the view by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.gh, parent, false);
        if (attachToParent) {
            logJump();
            parent.addView(root);
        }
        logJump();
        return bind(root);
    }

    @NonNull
    public static ListPageBinding bind(@NonNull View rootView) {
        int id;
        logJump();
        logJump();

        // Leaves the block with the id of the first missing child view.
        missingId: {
            // Each lookup sets id before searching, so a break leaves id on the view that was not
            // found.
            id = R.id.ey;
            Button btNext = ViewBindings.findChildViewById(rootView, id);
            logJump();
            if (btNext == null) {
                logJump();
                break missingId;
            }

            id = R.id.v0;
            logJump();
            STBlockFrameLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
            logJump();
            if (centerLayout == null) {
                logJump();
                break missingId;
            }

            id = R.id.v1;
            ConstraintLayout clHeader = ViewBindings.findChildViewById(rootView, id);
            if (clHeader == null) {
                break missingId;
            }

            id = R.id.v2;
            logJump();
            Guideline guideline9 = ViewBindings.findChildViewById(rootView, id);
            logJump();
            if (guideline9 == null) {
                logJump();
                break missingId;
            }

            id = R.id.v3;
            logJump();
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                logJump();
                break missingId;
            }

            id = R.id.v4;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }
            logJump();

            id = R.id.v5;
            logJump();
            ConstraintLayout treeLayout = ViewBindings.findChildViewById(rootView, id);
            logJump();
            if (treeLayout == null) {
                break missingId;
            }

            logJump();
            id = R.id.v6;
            TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
            logJump();
            if (tvHeader == null) {
                logJump();
                break missingId;
            }
            logJump();
            id = R.id.v7;
            logJump();
            TextView tvIntr = ViewBindings.findChildViewById(rootView, id);
            if (tvIntr == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the root is not a ConstraintLayout, and
            // it runs only after all nine children have been found.
            return new ListPageBinding((ConstraintLayout) rootView, btNext, centerLayout, clHeader, guideline9,
                    listView, logo, treeLayout, tvHeader, tvIntr);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
