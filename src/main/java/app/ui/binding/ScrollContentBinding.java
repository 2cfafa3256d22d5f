/*
 * Binds a scrolling content screen whose STLinearLayout root holds a Lottie loading animation, a
 * row container, a summary bar, an empty-state frame, a ScrollView and two text labels. inflate
 * builds the layout and passes it to bind, which checks each child in a fixed order inside nested
 * ifs and throws with the name of the first missing ID. The root is reused as scrollHeader.
 * getRoot and getContainer each call randomize, which draws a new randomToken and logs a value
 * derived from it, and logName writes a fixed log line between steps.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

import app.log.Logger2;

import java.util.Random;

public final class ScrollContentBinding implements ViewBinding {
    /** Loop count for logName, capped at 3. */
    public static int loopLimit;

    @NonNull
    public final STLinearLayout rootView;

    @NonNull
    public final LottieAnimationView loadingAnim;

    @NonNull
    public final LinearLayout rowsContainer;

    @NonNull
    public final STLinearLayout summaryBar;

    @NonNull
    public final STBlockFrameLayout emptyState;

    @NonNull
    public final STLinearLayout scrollHeader;

    @NonNull
    public final ScrollView scrollContent;

    @NonNull
    public final TextView contentName;

    @NonNull
    public final TextView contentRisk;

    /**
     * Set by randomize to a value from 10 to 29 inclusive; it is overwritten on every call.
     */
    public int randomToken;

    public ScrollContentBinding(@NonNull STLinearLayout rootView,
            @NonNull LottieAnimationView loadingAnim, @NonNull LinearLayout rowsContainer,
            @NonNull STLinearLayout summaryBar, @NonNull STBlockFrameLayout emptyState,
            @NonNull STLinearLayout scrollHeader, @NonNull ScrollView scrollContent,
            @NonNull TextView contentName, @NonNull TextView contentRisk) {
        this.rootView = rootView;
        this.loadingAnim = loadingAnim;
        this.rowsContainer = rowsContainer;
        this.summaryBar = summaryBar;
        this.emptyState = emptyState;
        this.scrollHeader = scrollHeader;
        this.scrollContent = scrollContent;
        this.contentName = contentName;
        this.contentRisk = contentRisk;
    }

    @Override
    @NonNull
    public View getRoot() {
        // randomize runs here and again in getContainer, so randomToken after getRoot comes from
        // the second draw.
        randomize(); return getContainer();
    }

    @NonNull
    public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added to parent only when attachToParent is true;
        // bind runs in both cases.
        View root = inflater.inflate(R.layout.g2, parent, false);
        logName();
        if (attachToParent) {
            parent.addView(root);
        }
        logName();
        return bind(root);
    }

    @NonNull
    public static ScrollContentBinding bind(@NonNull View rootView) {
        // Each branch sets id before its lookup, so if any lookup returns null control drops to
        // the shared throw at the end with id naming that view.
        int id = R.id.jt;
        LottieAnimationView loadingAnim = ViewBindings.findChildViewById(rootView, R.id.jt);
        logName();
        if (loadingAnim == null) {
            // no-op
        } else {
            logName();
            id = R.id.k4;
            logName();
            LinearLayout rowsContainer = ViewBindings.findChildViewById(rootView, R.id.k4);
            if (rowsContainer == null) {
                logName();
            } else {
                logName();
                id = R.id.n5;
                STLinearLayout summaryBar = ViewBindings.findChildViewById(rootView, R.id.n5);
                if (summaryBar == null) {
                    logName();
                } else {
                    logName();
                    id = R.id.ne;
                    STBlockFrameLayout emptyState = ViewBindings.findChildViewById(rootView, R.id.ne);
                    if (emptyState == null) {
                        // no-op
                    } else {
                        logName();
                        // The root is cast only after four children are found, so with any of
                        // those missing the missing-ID exception comes first; with all four
                        // present, a root of the wrong type throws ClassCastException here.
                        STLinearLayout root = (STLinearLayout) rootView;
                        logName();
                        id = R.id.tl;
                        logName();
                        ScrollView scrollContent = ViewBindings.findChildViewById(rootView, R.id.tl);
                        logName();
                        if (scrollContent == null) {
                            logName();
                        } else {
                            id = R.id.y6;
                            logName();
                            TextView contentName = ViewBindings.findChildViewById(rootView, R.id.y6);
                            logName();
                            if (contentName == null) {
                                // no-op
                            } else {
                                logName();
                                id = R.id.y7;
                                TextView contentRisk = ViewBindings.findChildViewById(rootView, R.id.y7);
                                if (contentRisk == null) {
                                    logName();
                                } else {
                                    // root is passed twice, filling both rootView and
                                    // scrollHeader.
                                    return new ScrollContentBinding(root, loadingAnim, rowsContainer, summaryBar,
                                            emptyState, root, scrollContent, contentName, contentRisk);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public final void randomize() {
        Random random = new Random();
        // nextInt(20) yields 0 to 19, so randomToken lands in 10 to 29.
        int next = random.nextInt(20);
        this.randomToken = next + 10;
        int result = 0;

        // The last divisor from 1 to 5 that divides randomToken sets result to randomToken times
        // its index; i = 0 always matches and gives 0. For 12, divisors 2, 3 and 4 match in turn
        // and result ends at 36; for 11 only i = 0 matches, leaving 0.
        for (int i = 0; i < 5; i++) {
            if (randomToken % (i + 1) == 0) {
                result = randomToken * i;
            }
        }

        // A result of 0, as with a prime token such as 11 or 13, is replaced by 100 before
        // logging.
        if (result <= 0) {
            result = 100;
        }

        Logger2.logValue(result);
    }

    @NonNull
    public STLinearLayout getContainer() {
        randomize();
        return rootView;
    }

    public static void logName() {
        int loops = loopLimit;
        // loopLimit is clamped to at most 3; zero or negative values skip the loop, and the log
        // line is written regardless.
        if (loops > 3) {
            loops = 3;
        }
        for (int i = 0; i < loops; i++) {
            String name = "name is good";
            name.replace('a', 'X');
        }
        Logger2.log("name is good");
    }
}
