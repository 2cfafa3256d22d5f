/*
 * Binds an inflated layout whose root is an STLinearLayout to typed fields for its RecyclerView,
 * block frame, two nested STLinearLayouts, a counter-text sub-binding and a status TextView.
 * inflate builds the tree and passes it to bind, which checks the children one by one in a fixed
 * order and throws naming the first one it cannot find. getRoot and getRootLayout update
 * colorScore through sumColorScores before returning the root. The static methods call
 * logPointOffset, which only reads baseOffset and logs.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

import java.util.Vector;

public final class ListPageBinding2 implements ViewBinding {
    @NonNull
    public final STLinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final STBlockFrameLayout blockFrame;

    @NonNull
    public final STLinearLayout layoutItemContainer;

    @NonNull
    public final STLinearLayout secondLinearLayout;

    @NonNull
    public final CounterTextBinding headerBinding;

    @NonNull
    public final TextView statusText;

    /**
     * Accumulates across calls: each sumColorScores run adds to it and stores the result, and
     * nothing here resets it.
     */
    public long colorScore;

    /**
     * Only read, in logPointOffset, where it decides which loop pass moves the point backwards;
     * this class never assigns it.
     */
    public static long baseOffset;

    public ListPageBinding2(@NonNull STLinearLayout rootView,
            @NonNull RecyclerView recyclerView, @NonNull STBlockFrameLayout blockFrame, @NonNull STLinearLayout firstLinearLayout,
            @NonNull STLinearLayout secondLinearLayout, @NonNull CounterTextBinding counterText, @NonNull TextView textView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.blockFrame = blockFrame;
        this.layoutItemContainer = firstLinearLayout;
        this.secondLinearLayout = secondLinearLayout;
        this.headerBinding = counterText;
        this.statusText = textView;
    }

    @NonNull
    public STLinearLayout getRootLayout() {
        this.sumColorScores();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // sumColorScores runs here and again in getRootLayout, so one getRoot call raises
        // colorScore by 20, for example from 0 to 20.
        this.sumColorScores();
        return this.getRootLayout();
    }

    // Adds 10 to colorScore for each red entry and logs the total.
    public final void sumColorScores() {
        long total = this.colorScore;
        Vector<Integer> scores = new Vector<Integer>();
        scores.add(Color.RED);
        scores.add(Color.YELLOW);
        scores.add(Color.LTGRAY);
        scores.add(Color.BLUE);

        // The list holds Color.RED exactly once, so each run over it adds 10 to the running total.
        for (int color : scores) {
            if (color == Color.RED) {
                total += 10;
            } else if (color == Color.RED) {
                total += 20;
            }
        }

        this.colorScore = total;
        DebugLog.Logger2.logMessage("value:" + total);
    }

    @NonNull
    public static ListPageBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the parent only lends layout parameters; if attachToParent
        // is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.em, parent, false);
        ListPageBinding2.logPointOffset();
        if (attachToParent) {
            ListPageBinding2.logPointOffset();
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListPageBinding2 bind(@NonNull View rootView) {
        ListPageBinding2.logPointOffset();
        ListPageBinding2.logPointOffset();
        // id is reassigned before every lookup so the shared throw at the end reports the missing
        // view; a null at R.id.nt, for example, leaves id at that value and skips the counter-text
        // and status lookups.
        int id = R.id.lf;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        ListPageBinding2.logPointOffset();
        if (recyclerView != null) {

            id = R.id.lh;
            STBlockFrameLayout blockFrame = ViewBindings.findChildViewById(rootView, id);
            if (blockFrame != null) {
                ListPageBinding2.logPointOffset();
                id = R.id.nd;
                STLinearLayout firstLinearLayout = ViewBindings.findChildViewById(rootView, id);
                if (firstLinearLayout != null) {
                    ListPageBinding2.logPointOffset();

                    id = R.id.nt;
                    ListPageBinding2.logPointOffset();
                    STLinearLayout secondLinearLayout = ViewBindings.findChildViewById(rootView, id);
                    if (secondLinearLayout != null) {

                        id = R.id.ys;
                        ListPageBinding2.logPointOffset();
                        View counterTextView = ViewBindings.findChildViewById(rootView, id);
                        ListPageBinding2.logPointOffset();
                        if (counterTextView != null) {
                            // The counter-text view is wrapped in its own binding before the
                            // status TextView is looked up, so that sub-binding is built even if
                            // the status view later turns out to be missing.
                            CounterTextBinding counterText = CounterTextBinding.bind(counterTextView);

                            id = R.id.yx;
                            ListPageBinding2.logPointOffset();
                            TextView textView = ViewBindings.findChildViewById(rootView, id);
                            ListPageBinding2.logPointOffset();
                            if (textView != null) {
                                // The cast fails with a ClassCastException if the layout root is
                                // not an STLinearLayout.
                                return new ListPageBinding2((STLinearLayout) rootView, recyclerView, blockFrame, firstLinearLayout, secondLinearLayout, counterText, textView);
                            }
                            ListPageBinding2.logPointOffset();
                        } else {
                            ListPageBinding2.logPointOffset();
                        }
                    }
                }
            } else {
                ListPageBinding2.logPointOffset();
            }
        }
        ListPageBinding2.logPointOffset();
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Moves a point depending on baseOffset and logs it when it ends up in range.
    public static void logPointOffset() {
        Point p = new Point(500, 500); 

        // At most one pass, the one where i equals -baseOffset, takes the else branch; with
        // baseOffset 0 the point goes to (495, 490) and ends at (535, 510), and with no matching
        // pass it ends at (550, 525).
        for (int i = 0; i < 5; i++) {
            if (i + baseOffset != 0L) {
                p.x += 10; 
                p.y += 5;  
            } else {
                p.x -= 5;  
                p.y -= 10; 
            }
        }

        // x ends at 535 or more and y at 510 or more, so both tests hold and a line is logged on
        // every call.
        if (p.x > 100 && p.y > 200) {
            DebugLog.Logger2.logMessage("pt.x:" + p.x + "pt.y:" + p.y);
        }
    }
}
