/*
 * Holds typed references to the views of one layout rooted at an STBlockFrameLayout: a button, an
 * image, a block-frame sub-binding, two ConstraintLayouts, a RecyclerView, three TextViews and a
 * LinearLayout. inflate creates the tree and delegates to bind, which finds the ten children in a
 * fixed order and throws naming the first missing one; the constructor only stores them. getRoot
 * and getRootLayout run checkHit on hitScore before returning the root, and the static methods
 * call logJumpCount between steps. Neither helper changes which views end up bound.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class ResultPageBinding implements ViewBinding {
    @NonNull
    public final STBlockFrameLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final BlockFrameBinding headerBinding;

    @NonNull
    public final ConstraintLayout topLayout;

    @NonNull
    public final ConstraintLayout secondLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TextView thirdText;

    /**
     * Read as the starting value by logJumpCount; this class never assigns it, so every call
     * starts from the same base.
     */
    public static byte jumpCount;

    /**
     * Changed only by checkHit, which pulls non-positive values toward zero and leaves positive
     * ones alone.
     */
    public byte hitScore;

    public ResultPageBinding(@NonNull STBlockFrameLayout rootView, @NonNull Button button,
            @NonNull ImageView imageView, @NonNull BlockFrameBinding blockFrame, @NonNull ConstraintLayout firstLayout,
            @NonNull ConstraintLayout secondLayout, @NonNull RecyclerView recyclerView, @NonNull TextView firstText,
            @NonNull TextView secondText, @NonNull LinearLayout linearLayout, @NonNull TextView thirdText) {
        this.rootView = rootView;
        this.button = button;
        this.imageView = imageView;
        this.headerBinding = blockFrame;
        this.topLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.recyclerView = recyclerView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.linearLayout = linearLayout;
        this.thirdText = thirdText;
    }

    @NonNull
    public STBlockFrameLayout getRootLayout() {
        this.checkHit();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // checkHit runs here and once more inside getRootLayout, so a single getRoot call applies
        // its update twice; -32 turns into -2 and then 0.
        this.checkHit();
        return this.getRootLayout();
    }

    // Derives a flag from hitScore and logs it; it has no effect on the binding.
    public final void checkHit() {
        // Zero and negative scores are divided by 16, truncating toward zero, so any value from
        // -15 to 0 becomes 0 in one step.
        this. hitScore = (byte)(this.hitScore <= 0 ? (byte)(this.hitScore / 0x10) : this.hitScore);
        if (this.hitScore > 0xFF) {
            return;
        }
        boolean hit = false;
        for (int i = 0; i < 0xC; i++) {
            // With i = 0 the test is hitScore - 1 > 100, the weakest of the twelve, so hit ends
            // true exactly when hitScore is 102 or more; 105 breaks out on the first pass, and 101
            // runs all twelve passes without a match.
            if (this.hitScore - (i + 1) > 100) {
                hit = true;
                break;
            }
        }
        DebugLog.Logger2.logMessage("hit:" + hit);
    }

    @NonNull
    public static ResultPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        ResultPageBinding.logJumpCount();
        // Inflates without attaching so the parent only lends layout parameters; if attachToParent
        // is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.f3, parent, false);
        ResultPageBinding.logJumpCount();
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResultPageBinding bind(@NonNull View rootView) {
        ResultPageBinding.logJumpCount();
        // Each required child is looked up in turn, and id is updated before each lookup, so on
        // failure the shared throw below names the view that was not found and no later lookups
        // are made.
        int id = R.id.f1;
        Button button = ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
            ResultPageBinding.logJumpCount();
            id = R.id.me;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            ResultPageBinding.logJumpCount();
            if (imageView != null) {
                ResultPageBinding.logJumpCount();
                id = R.id.mh;
                View blockFrameView = ViewBindings.findChildViewById(rootView, id);
                if (blockFrameView != null) {
                    // The block-frame child is wrapped in its own binding as soon as it is found,
                    // before the remaining seven views are checked, so that sub-binding is built
                    // even when bind later throws.
                    BlockFrameBinding blockFrame = BlockFrameBinding.bind(blockFrameView);
                    id = R.id.ni;
                    ConstraintLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
                    if (firstLayout != null) {
                        ResultPageBinding.logJumpCount();
                        id = R.id.nr;
                        // The generic lookup is cast to the declared type on assignment, so a view
                        // with this ID that is not a ConstraintLayout throws ClassCastException
                        // here.
                        ConstraintLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
                        if (secondLayout != null) {
                            ResultPageBinding.logJumpCount();
                            id = R.id.rb;
                            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                            ResultPageBinding.logJumpCount();
                            if (recyclerView != null) {
                                ResultPageBinding.logJumpCount();
                                id = R.id.yc;
                                TextView firstText = ViewBindings.findChildViewById(rootView, id);
                                ResultPageBinding.logJumpCount();
                                if (firstText != null) {
                                    ResultPageBinding.logJumpCount();
                                    id = R.id.yd;
                                    ResultPageBinding.logJumpCount();
                                    TextView secondText = ViewBindings.findChildViewById(rootView, id);
                                    if (secondText != null) {
                                        id = R.id.yl;
                                        ResultPageBinding.logJumpCount();
                                        LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
                                        ResultPageBinding.logJumpCount();
                                        if (linearLayout != null) {
                                            id = R.id.yn;
                                            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
                                            if (thirdText != null) {
                                                ResultPageBinding.logJumpCount();
                                                // The root must be an STBlockFrameLayout; any other
                                                // root type makes this cast throw after all ten
                                                // children were found.
                                                return new ResultPageBinding((STBlockFrameLayout) rootView, button, imageView, blockFrame, firstLayout, secondLayout, recyclerView, firstText, secondText, linearLayout, thirdText);
                                            }
                                            ResultPageBinding.logJumpCount();
                                        } else {
                                            ResultPageBinding.logJumpCount();
                                        }
                                    }
                                } else {
                                    ResultPageBinding.logJumpCount();
                                }
                            }
                        } else {
                            ResultPageBinding.logJumpCount();
                        }
                    } else {
                        ResultPageBinding.logJumpCount();
                    }
                } else {
                    ResultPageBinding.logJumpCount();
                }
            } else {
                ResultPageBinding.logJumpCount();
            }
        }
        ResultPageBinding.logJumpCount();
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Computes a throwaway counter from jumpCount and logs it.
    public static void logJumpCount() {
        byte tempCount = jumpCount;

        List<String> list = new ArrayList<String>();
        list.add("A");
        list.add("B");
        list.add("C");
        list.add("D");

        // Only index 2 holds "C", so the loop adds 3 once; with jumpCount 0 the log reads jump:3.
        for (int i = 0; i < list.size(); i++) {
            if ("C".equals(list.get(i))) { 
                // The byte cast wraps on overflow, so a jumpCount of 126 plus 3 gives -127; the
                // sum stays local and jumpCount is unchanged.
                tempCount = (byte)(tempCount + (i + 1)); 
            }
        }
        DebugLog.Logger2.logMessage("jump:" + tempCount);
    }
}
