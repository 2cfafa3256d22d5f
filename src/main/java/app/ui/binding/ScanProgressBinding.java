/*
 * Binds a ConstraintLayout root into one object holding a header layout, a progress item wrapped
 * by ProgressDialogBinding, a LottieAnimationView, a Guideline and a message TextView. inflate
 * builds the tree and passes it to bind, which looks up the five children in order and throws a
 * NullPointerException naming the first id it cannot find. getRoot and getRootLayout run
 * advanceProgress on the public progressValue field. Most inflate and bind steps log a number
 * derived from the static ratio through logRatio.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

public final class ScanProgressBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final STLinearLayout headerLayout;

    /**
     * Built from the view under R.id.ed through ProgressDialogBinding.bind.
     */
    @NonNull
    public final ProgressDialogBinding itemBinding;

    @NonNull
    public final LottieAnimationView animationView;

    /**
     * The Guideline is a required child like the others, so its absence throws the missing-view
     * exception.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final TextView messageView;

    public ScanProgressBinding(@NonNull ConstraintLayout rootLayout, @NonNull STLinearLayout headerLayout,
            @NonNull ProgressDialogBinding itemBinding, @NonNull LottieAnimationView animationView,
            @NonNull Guideline guideline, @NonNull TextView messageView) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.itemBinding = itemBinding;
        this.animationView = animationView;
        this.guideline = guideline;
        this.messageView = messageView;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        advanceProgress();
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // advanceProgress runs here and again inside getRootLayout, so one getRoot call runs it
        // twice.
        advanceProgress();
        return getRootLayout();
    }

    /**
     * Stays zero, and advanceProgress logs nothing, until other code writes a nonzero value. After
     * that, every call leaves it at 1049295.
     */
    public long progressValue;
    public final void advanceProgress() {
        long result = progressValue;

        // A zero value returns before anything is assigned or logged.
        if (result == 0)
            return;

        result = 1049294;
        int index = 0;
        // index starts at 0, and 0 % 1049294 is 0, so the first pass adds one and breaks. result
        // becomes 1049295 whatever nonzero value came in.
        while (index < 3) {
            if (index % result == 0) {
                result++;
                break;
            }
            index++;
        }
        progressValue = result;
        DebugLog.logNumber(progressValue);
    }

    public static float ratio;

    public static void logRatio() {
        float result = ratio;
        // NaN fails all three tests and logs 0. Values above 2.71 log their rounded value. Values
        // below it, including the default 0, log 3. Exactly 2.71 logs 5.
        boolean higher = result > 2.71f;
        boolean lower = result < 2.71f;
        boolean equal = result == 2.71f;
        int value;
        if (higher) {
            value = Math.round(result);
        } else if (lower) {
            value = Math.round(2.71f);
        } else if (equal) {
            value = Math.round(result + 2.71f);
        } else {
            value = 0;
        }
        DebugLog.logNumber(value);
    }

    @NonNull
    public static ScanProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching. The root is added to parent only when attachToParent is
        // true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.ey, parent, false);
        logRatio();
        if (attachToParent) {
            parent.addView(root);
        }
        logRatio();
        return bind(root);
    }

    @NonNull
    public static ScanProgressBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break leaves it naming the missing child for the
        // message built below.
        int id;
        // Leaving this block means a required child view is missing.
        missing_id: {
            id = R.id.cz;
            STLinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {

                break missing_id;
            }

            logRatio();
            id = R.id.ed;
            // Looked up as a plain View and wrapped by ProgressDialogBinding.bind only after the
            // null check.
            View indicatorView = ViewBindings.findChildViewById(rootView, id);
            if (indicatorView == null) {

                break missing_id;
            }
            ProgressDialogBinding itemBinding = ProgressDialogBinding.bind(indicatorView);

            id = R.id.ki;
            logRatio();
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);

            logRatio();
            if (animationView == null) {
                logRatio();

                break missing_id;
            }

            logRatio();
            id = R.id.ko;
            logRatio();
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);

            logRatio();
            if (guideline == null) {
                logRatio();
                break missing_id;
            }

            id = R.id.ra;
            logRatio();
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {

                logRatio();
                break missing_id;
            }
            // The root is cast only here, after every child is found. A root that is not a
            // ConstraintLayout therefore throws ClassCastException, not the missing-view
            // exception.
            return new ScanProgressBinding((ConstraintLayout) rootView, headerLayout, itemBinding, animationView,
                    guideline, messageView);
        }
        logRatio();
        // getResourceName expands the id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        logRatio();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
