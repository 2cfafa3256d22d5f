/*
 * Binds an inflated layout with a ConstraintLayout root to fifteen required child views held in
 * final fields. Control flows from inflate to bind, which looks each child up by id in a fixed
 * order and either builds the binding or throws an exception naming the first missing id. Most
 * steps also call logTimestamps, which compares against the static limit. getRoot and getContainer
 * each call reportLevel, which reads and may rewrite the instance field level, so a single getRoot
 * call runs it twice.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;

public final class ResultListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Guideline summaryItem6;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final LottieAnimationView lottie;

    @NonNull
    public final LinearLayout itemLayout;

    @NonNull
    public final RelativeLayout summaryItem2;

    @NonNull
    public final ImageView secondaryIcon;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView summaryItem5;

    @NonNull
    public final TextView tvScanItem;

    @NonNull
    public final TextView tvScanTitle;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView ivScanIcon;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageView summaryItem11;

    @NonNull
    public final ImageView summaryItem12;
    public static int limit;
    public byte level;

    /**
     * Parameter names differ from the fields they fill: summaryItem goes to itemLayout,
     * summaryItem4 to valueText, summaryItem3 to secondaryIcon, summaryItem7 to tvScanItem,
     * summaryText to tvScanTitle, summaryItem8 to contentLayout, summaryItem9 to ivScanIcon and
     * summaryItem10 to progressBar. bind passes its arguments in this parameter order, so
     * reordering either side quietly swaps views of the same type.
     */
    public ResultListBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline summaryItem6,
                             @NonNull Guideline guideline, @NonNull LottieAnimationView lottie,
                             @NonNull LinearLayout summaryItem, @NonNull TextView summaryItem4,
                             @NonNull TextView summaryItem5, @NonNull ImageView summaryItem3,
                             @NonNull ImageView summaryItem11, @NonNull ImageView summaryItem12,
                             @NonNull RelativeLayout summaryItem2, @NonNull TextView summaryItem7,
                             @NonNull TextView summaryText, @NonNull LinearLayout summaryItem8,
                             @NonNull ImageView summaryItem9, @NonNull ProgressBar summaryItem10) {
        this.rootView = rootView;
        this.summaryItem6 = summaryItem6;
        this.guideline = guideline;
        this.lottie = lottie;
        this.itemLayout = summaryItem;
        this.valueText = summaryItem4;
        this.summaryItem5 = summaryItem5;
        this.secondaryIcon = summaryItem3;
        this.summaryItem11 = summaryItem11;
        this.summaryItem12 = summaryItem12;
        this.summaryItem2 = summaryItem2;
        this.tvScanItem = summaryItem7;
        this.tvScanTitle = summaryText;
        this.contentLayout = summaryItem8;
        this.ivScanIcon = summaryItem9;
        this.progressBar = summaryItem10;
    }

    @Override
    @NonNull
    public View getRoot() {
        // reportLevel runs here and again inside getContainer, so each getRoot call logs two hit
        // messages.
        this.reportLevel();
        return getContainer();
    }

    @NonNull
    public static ResultListBinding inflate(@NonNull LayoutInflater inflater) {
        logTimestamps();

        // Inflates with no parent and no attaching, so the root gets no layout params from a
        // parent.
        return ResultListBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ResultListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        logTimestamps();

        // attachToRoot is always false here. When parent is given, it only supplies layout params.
        // Attaching is done by hand below, so bind always receives the inflated layout root rather
        // than the parent.
        View root = inflater.inflate(R.layout.gj, parent, false);
        logTimestamps();

        // parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return ResultListBinding.bind(root);
    }

    @NonNull
    public static ResultListBinding bind(@NonNull View rootView) {
        int id;
        logTimestamps();

        logTimestamps();

        // id always holds the id being looked up, so breaking out of this block lets the code
        // below report exactly which required view was missing. The lookups run in a fixed order
        // and stop at the first null.
        missingId: {
            id = R.id.ko;
            Guideline summaryItem6 = ViewBindings.findChildViewById(rootView, id);
            if (summaryItem6 == null) {
                logTimestamps();

                break missingId;
            }

            logTimestamps();

            id = R.id.kp;
            logTimestamps();

            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();

            if (guideline == null) {
                break missingId;
            }

            id = R.id.u2;
            logTimestamps();

            LottieAnimationView lottie = ViewBindings.findChildViewById(rootView, id);
            if (lottie == null) {
                break missingId;
            }

            id = R.id.u3;
            LinearLayout summaryItem = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();

            if (summaryItem == null) {
                break missingId;
            }

            logTimestamps();

            id = R.id.u4;
            logTimestamps();

            TextView summaryItem4 = ViewBindings.findChildViewById(rootView, id);
            if (summaryItem4 == null) {
                logTimestamps();

                break missingId;
            }

            id = R.id.u5;
            logTimestamps();

            TextView summaryItem5 = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();

            if (summaryItem5 == null) {
                break missingId;
            }

            logTimestamps();

            id = R.id.u6;
            logTimestamps();

            ImageView summaryItem3 = ViewBindings.findChildViewById(rootView, id);
            if (summaryItem3 == null) {
                break missingId;
            }

            logTimestamps();

            id = R.id.uf;
            logTimestamps();

            ImageView summaryItem11 = ViewBindings.findChildViewById(rootView, id);
            if (summaryItem11 == null) {
                break missingId;
            }

            logTimestamps();

            id = R.id.ut;
            ImageView summaryItem12 = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();

            if (summaryItem12 == null) {
                logTimestamps();

                break missingId;
            }

            logTimestamps();

            id = R.id.uu;
            RelativeLayout summaryItem2 = ViewBindings.findChildViewById(rootView, id);
            if (summaryItem2 == null) {
                break missingId;
            }

            logTimestamps();

            id = R.id.uv;
            logTimestamps();

            TextView summaryItem7 = ViewBindings.findChildViewById(rootView, id);
            if (summaryItem7 == null) {
                logTimestamps();

                break missingId;
            }

            logTimestamps();

            id = R.id.uw;
            logTimestamps();

            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();

            if (summaryText == null) {
                break missingId;
            }

            id = R.id.ux;
            LinearLayout summaryItem8 = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();

            if (summaryItem8 == null) {
                break missingId;
            }

            id = R.id.uy;
            ImageView summaryItem9 = ViewBindings.findChildViewById(rootView, id);
            logTimestamps();

            if (summaryItem9 == null) {
                logTimestamps();

                break missingId;
            }

            logTimestamps();

            id = R.id.uz;
            ProgressBar summaryItem10 = ViewBindings.findChildViewById(rootView, id);
            if (summaryItem10 == null) {
                break missingId;
            }

            // The root itself is cast to ConstraintLayout, so a root of another type throws
            // ClassCastException even after all fifteen lookups succeed.
            return new ResultListBinding((ConstraintLayout) rootView, summaryItem6, guideline, lottie,
                summaryItem, summaryItem4, summaryItem5, summaryItem3, summaryItem11, summaryItem12,
                summaryItem2, summaryItem7, summaryText, summaryItem8, summaryItem9, summaryItem10);
        }
        logTimestamps();
        // getResourceName turns the failing id into its package:type/entry name for the exception
        // message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public ConstraintLayout getContainer() {
        this.reportLevel();
        return rootView;
    }

    public final void reportLevel() {
        // level is a byte, so level / 16 truncates toward zero: -50 becomes -3, 0 stays 0, and
        // positive values are left as they are.
        if (level <= 0) {
            level = (byte) (level / 16);
        }
        if (level > 0xff) {
            return;
        }

        int normalNum = 0;
        boolean found = false;
        for (int counter = 0; counter < 12; counter++) {
            normalNum++;
            // This can only be true on the first pass, when level is at least 102. For example,
            // level 120 gives 119 > 100, while level 101 gives 100, and later passes only shrink
            // the difference, so found stays false.
            if (level - normalNum > 100) {
                found = true;
                break;
            }
        }

        // Each call logs either hit:true or hit:false through Logger2.
        String debugStr = "hit:" + found;
        app.log.Logger2.logMessage(debugStr);
    }

    // Logs the current time for each step while the index is above the list size.
    public static void logTimestamps() {
        java.util.Date timeValue = new java.util.Date();
        java.util.List<Integer> arrayList = java.util.Arrays.asList(1, 2, 3);
        java.util.ArrayList<Integer> performanceList = new java.util.ArrayList<Integer>(arrayList);

        // hh is the 12-hour clock field in SimpleDateFormat, and the pattern has no AM/PM marker.
        java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd :hh:mm:ss");
        int index = 0;

        // index starts at 0 and the list holds three elements, so 0 > 3 is false on entry and no
        // time message is logged. The Date and the formatter are still built on every call.
        while (index > performanceList.size()) {
            index = index - 1;
            // A message is skipped when the decremented index equals the shared static limit.
            if (index != limit) {
                app.log.Logger2.logMessage("time:" + dateFormat.format(timeValue));
            }
        }
    }
}
