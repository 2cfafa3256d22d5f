/*
 * Holds typed references to the views of one inflated layout: a ConstraintLayout root, two nested
 * sub-bindings, an ExpandableListView and a RecyclerView. inflate creates the view tree and hands
 * it to bind, which looks up each required child in a fixed order and throws if one is missing;
 * the constructor only stores what bind found. getRoot and getRootLayout each run checkHit before
 * returning the root, and the static methods call logRetryCount along the way. Neither helper
 * changes which views are bound.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import java.util.Random;

public final class ExpandableListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ProgressBlockBinding headerBinding;

    @NonNull
    public final ContentBinding contentBinding;

    @NonNull
    public final ExpandableListView expandableList;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Starts at 0 and is changed only by checkHit, which shrinks non-positive values toward zero.
     */
    public byte hitScore;

    /**
     * Read by logRetryCount as its starting value; this class never assigns it.
     */
    public static int retryCount;

    public ExpandableListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBlockBinding progressBlock, @NonNull ContentBinding content,
            @NonNull ExpandableListView expandableListView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.headerBinding = progressBlock;
        this.contentBinding = content;
        this.expandableList = expandableListView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        this.checkHit();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // checkHit runs here and again inside getRootLayout, so each getRoot call applies the
        // hitScore update twice; for example -32 becomes -2 and then 0.
        this.checkHit();
        return this.getRootLayout();
    }

    @NonNull
    public RecyclerView getTrashCleanScanningRecyclerview() {
        return this.recyclerView;
    }

    // Derives a flag from hitScore and logs it; it has no effect on the binding.
    public final void checkHit() {
        // Non-positive scores are divided by 16, truncating toward zero, so 0 stays 0, -32 becomes
        // -2 and -2 becomes 0; positive scores are kept unchanged.
        this. hitScore = (byte)(this.hitScore <= 0 ? (byte)(this.hitScore / 0x10) : this.hitScore);
        if (this.hitScore > 0xFF) {
            return;
        }
        boolean hit = false;
        // The pass with i = 0 tests hitScore - 1 > 100, the weakest test of the twelve, so hit is
        // true exactly when hitScore is at least 102.
        for (int i = 0; i < 0xC; i++) {
            if (this.hitScore - (i + 1) > 100) {
                hit = true;
                break;
            }
        }
        DebugLog.Logger2.logMessage("hit:" + hit);
    }

    @NonNull
    public static ExpandableListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        ExpandableListBinding.logRetryCount();
        // Inflates with attachToParent false so the parent only supplies layout parameters, then
        // attaches by hand; when attachToParent is true, parent must be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.ga, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        ExpandableListBinding.logRetryCount();
        return bind(root);
    }

    @NonNull
    public static ExpandableListBinding bind(@NonNull View rootView) {
        ExpandableListBinding.logRetryCount();
        ExpandableListBinding.logRetryCount();
        // id always holds the ID looked up last, so when a lookup returns null the exception at
        // the end names that first missing view, and no later view is searched.
        int id = R.id.lj;
        View progressBlockView = ViewBindings.findChildViewById(rootView, id);
        if (progressBlockView != null) {
            ProgressBlockBinding progressBlock = ProgressBlockBinding.bind(progressBlockView);

            id = R.id.nr;
            View contentView = ViewBindings.findChildViewById(rootView, id);
            ExpandableListBinding.logRetryCount();
            if (contentView != null) {
                ExpandableListBinding.logRetryCount();
                ContentBinding content = ContentBinding.bind(contentView);

                id = R.id.a02;
                ExpandableListView expandableListView = ViewBindings.findChildViewById(rootView, id);
                ExpandableListBinding.logRetryCount();
                if (expandableListView != null) {
                    ExpandableListBinding.logRetryCount();

                    id = R.id.a03;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                    if (recyclerView != null) {
                        ExpandableListBinding.logRetryCount();
                        // The root is cast to ConstraintLayout, so a layout with another root type
                        // fails here with a ClassCastException even though every child was found.
                        return new ExpandableListBinding((ConstraintLayout) rootView,
                                progressBlock, content, expandableListView, recyclerView);
                    }
                } else {
                    ExpandableListBinding.logRetryCount();
                }
            } else {
                ExpandableListBinding.logRetryCount();
            }
        } else {
            ExpandableListBinding.logRetryCount();
        }
        String missingId = rootView.getResources().getResourceName(id);
        ExpandableListBinding.logRetryCount();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Adds a random amount to retryCount and logs it, using 500 for results up to 100.
    public static void logRetryCount() {
        int tempCount = retryCount;
        Random random = new Random();

        // The bound random.nextInt(4) + 1 is drawn again before each pass, and i = 0 always
        // passes, so between 1 and 4 increments are made.
        for (int i = 0; i < random.nextInt(4) + 1; i++) {
            tempCount+= 1;
        }

        // Only the local copy changes and retryCount keeps its value; with retryCount 0 the total
        // is 1 to 4, so 500 is what gets logged.
        if (tempCount <= 100) {
            tempCount = 500; 
        }
        DebugLog.Logger2.logValue(tempCount);
    }
}
