/*
 * Binds a ConstraintLayout-rooted screen into one object. The screen holds a grid, header and
 * footer layouts, a frame, an icon, a title and several nested sub-bindings. inflate builds the
 * tree and passes it to bind, which looks children up in a fixed order, wraps some of them through
 * their own bind methods, and throws a NullPointerException naming the first missing id. Almost
 * every step also logs the current date through logTimestamp. getRoot and getRootLayout each run
 * updateState, which rewrites the public stateValue field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STBlockFrameLayout;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

import java.util.Calendar;
import java.util.LinkedList;

public final class MainCardsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final GridLayout gridView;

    /**
     * Same object as rootLayout: bind casts the root view once for this field and again when
     * calling the constructor.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final STLinearLayout headerLayout;

    @NonNull
    public final STBlockFrameLayout frameLayout;

    /**
     * Holds the view found under R.id.li after it is wrapped by LevelColorMapper.bind, not the raw
     * view.
     */
    @NonNull
    public final LevelColorMapper statusBinding;

    @NonNull
    public final ImageView iconView;

    /**
     * The seven item fields come from ids ok through oq, in that order, and each is wrapped by
     * OverlayFrameBinding.bind.
     */
    @NonNull
    public final OverlayFrameBinding firstItem;

    @NonNull
    public final OverlayFrameBinding secondItem;

    @NonNull
    public final OverlayFrameBinding thirdItem;

    @NonNull
    public final OverlayFrameBinding fourthItem;

    @NonNull
    public final OverlayFrameBinding fifthItem;

    @NonNull
    public final OverlayFrameBinding sixthItem;

    @NonNull
    public final OverlayFrameBinding seventhItem;

    /**
     * Holds the view under R.id.ys after it is wrapped by CounterTextBinding.bind.
     */
    @NonNull
    public final CounterTextBinding footerBinding;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final STLinearLayout footerLayout;

    public MainCardsBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull GridLayout gridView, @NonNull ConstraintLayout contentLayout,
            @NonNull STLinearLayout headerLayout, @NonNull STBlockFrameLayout frameLayout,
            @NonNull LevelColorMapper statusBinding, @NonNull ImageView iconView,
            @NonNull OverlayFrameBinding firstItem, @NonNull OverlayFrameBinding secondItem,
            @NonNull OverlayFrameBinding thirdItem, @NonNull OverlayFrameBinding fourthItem,
            @NonNull OverlayFrameBinding fifthItem, @NonNull OverlayFrameBinding sixthItem,
            @NonNull OverlayFrameBinding seventhItem, @NonNull CounterTextBinding footerBinding,
            @NonNull TextView titleView, @NonNull STLinearLayout footerLayout) {
        this.rootLayout = rootLayout;
        this.gridView = gridView;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.frameLayout = frameLayout;
        this.statusBinding = statusBinding;
        this.iconView = iconView;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
        this.fifthItem = fifthItem;
        this.sixthItem = sixthItem;
        this.seventhItem = seventhItem;
        this.footerBinding = footerBinding;
        this.titleView = titleView;
        this.footerLayout = footerLayout;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        updateState();
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // updateState runs here and again inside getRootLayout, so one getRoot call updates
        // stateValue twice. Starting from zero, the first call sets 1006 and the second sets
        // 16777216.
        updateState();
        return getRootLayout();
    }

    /**
     * Compared against a month numbered 1 to 12. At its default of 0, every month exceeds it, so
     * the first label is chosen.
     */
    public static short monthLimit;

    public static void logTimestamp() {
        Calendar calendar = Calendar.getInstance();
        int years = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1, so the logged month runs 1 to 12.
        int months = calendar.get(Calendar.MONTH) + 1;
        int days = calendar.get(Calendar.DAY_OF_MONTH);

        // The %d fields carry no zero padding, so single-digit months and days print as one digit.
        String strTime = String.format("%d-%d-%d", years, months, days);

        String strRet = "";

        if (months > monthLimit)
            strRet = "Mac";
        else
            strRet = "Jhon";

        DebugLog.logText("strRet:" + strRet + "strTime:" + strTime);
    }
    /**
     * Zero until updateState first runs. After that it holds 1006 or 16777216.
     */
    public long stateValue;
    public final void updateState() {
        long result = stateValue;

        // A zero value maps to 1006. Any other value, negatives included, maps to 0x1000000, which
        // is 16777216.
        if(result == 0) {
            result = 1006L;
        }
        else {
            result = 0x1000000L;
        }

        LinkedList<String> stringList = new LinkedList<>();
        stringList.add("apple");
        stringList.add("orange");
        stringList.add("banana");
        stringList.add("pear");

        if (stringList.isEmpty()) {
            stateValue = result;
            return;
        }

        String keyword = "fruit";
        int index = 0;
        // With the four entries added above, contains returns false on each of the four passes, so
        // result leaves the loop unchanged.
        while (index < stringList.size()) {
            if (stringList.contains(keyword)) {
                result *= 5096;
                break;
            }
            index++;
        }
        stringList.clear();
        stateValue = result;
    }

    @NonNull
    public static MainCardsBinding inflate(@NonNull LayoutInflater inflater) {
        // Logs once here and again inside the three-argument inflate. With a null parent and
        // attachToParent false, the root comes back detached.
        logTimestamp();
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainCardsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false, so the returned view is the new root itself and bind can
        // cast it. A true attachToParent then adds it to parent, which must be non-null.
        View root = inflater.inflate(R.layout.ee, parent, false);
        logTimestamp();
        if (attachToParent) {
            logTimestamp();
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainCardsBinding bind(@NonNull View rootView) {

        logTimestamp();
        int id;
        // Leaving this block means a required child view is missing.
        missing_id: {
            // id is reassigned before each lookup, so after a break it carries the id of the child
            // that was not found. getResourceName turns that id into the exception message.
            logTimestamp();
            id = R.id.k8;
            // The grid is looked up before the root is cast. A missing grid is therefore reported
            // before any ClassCastException from a root that is not a ConstraintLayout.
            GridLayout gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                logTimestamp();

                break missing_id;
            }
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            logTimestamp();
            id = R.id.lg;
            STLinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {

                logTimestamp();
                break missing_id;
            }

            logTimestamp();
            id = R.id.lh;
            STBlockFrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {

                break missing_id;
            }

            logTimestamp();
            id = R.id.li;
            // Fetched as a plain View and wrapped by LevelColorMapper.bind only after the null
            // check. A missing view is therefore reported under this id rather than passed to that
            // bind.
            View statusView = ViewBindings.findChildViewById(rootView, id);
            if (statusView == null) {

                break missing_id;
            }
            logTimestamp();
            LevelColorMapper statusBinding = LevelColorMapper.bind(statusView);

            id = R.id.m1;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                logTimestamp();
                break missing_id;
            }
            // The seven item views follow one pattern: look up the view, break on null, then wrap
            // it with OverlayFrameBinding.bind before moving to the next id.
            id = R.id.ok;
            View firstView = ViewBindings.findChildViewById(rootView, id);
            logTimestamp();
            if (firstView == null) {

                logTimestamp();
                break missing_id;
            }

            logTimestamp();
            OverlayFrameBinding firstItem = OverlayFrameBinding.bind(firstView);
            logTimestamp();
            id = R.id.ol;
            logTimestamp();
            View secondView = ViewBindings.findChildViewById(rootView, id);
            logTimestamp();
            if (secondView == null) {

                logTimestamp();
                break missing_id;
            }

            OverlayFrameBinding secondItem = OverlayFrameBinding.bind(secondView);
            logTimestamp();
            id = R.id.om;
            logTimestamp();
            View thirdView = ViewBindings.findChildViewById(rootView, id);
            if (thirdView == null) {
                logTimestamp();

                break missing_id;
            }

            logTimestamp();
            OverlayFrameBinding thirdItem = OverlayFrameBinding.bind(thirdView);
            logTimestamp();
            id = R.id.on;
            logTimestamp();
            View fourthView = ViewBindings.findChildViewById(rootView, id);
            if (fourthView == null) {

                break missing_id;
            }

            OverlayFrameBinding fourthItem = OverlayFrameBinding.bind(fourthView);
            id = R.id.oo;
            View fifthView = ViewBindings.findChildViewById(rootView, id);
            if (fifthView == null) {
                break missing_id;
            }

            OverlayFrameBinding fifthItem = OverlayFrameBinding.bind(fifthView);
            logTimestamp();
            id = R.id.op;
            logTimestamp();
            View sixthView = ViewBindings.findChildViewById(rootView, id);
            if (sixthView == null) {

                break missing_id;
            }

            OverlayFrameBinding sixthItem = OverlayFrameBinding.bind(sixthView);
            logTimestamp();
            id = R.id.oq;
            View seventhView = ViewBindings.findChildViewById(rootView, id);
            if (seventhView == null) {

                break missing_id;
            }
            logTimestamp();
            OverlayFrameBinding seventhItem = OverlayFrameBinding.bind(seventhView);

            logTimestamp();
            id = R.id.ys;
            // Handled like the items, but wrapped by CounterTextBinding.bind.
            View footerView = ViewBindings.findChildViewById(rootView, id);
            logTimestamp();
            if (footerView == null) {

                logTimestamp();
                break missing_id;
            }
            CounterTextBinding footerBinding = CounterTextBinding.bind(footerView);

            id = R.id.yx;
            logTimestamp();
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            logTimestamp();
            if (titleView == null) {

                logTimestamp();
                break missing_id;
            }
            logTimestamp();

            id = R.id.zq;
            logTimestamp();
            STLinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                logTimestamp();

                break missing_id;
            }

            logTimestamp();
            // The root is cast again for rootLayout. It is the same object already held in
            // contentLayout.
            return new MainCardsBinding((ConstraintLayout) rootView, gridView, contentLayout, headerLayout,
                    frameLayout, statusBinding, iconView, firstItem, secondItem, thirdItem, fourthItem,
                    fifthItem, sixthItem, seventhItem, footerBinding, titleView, footerLayout);
        }
        // getResourceName expands the id into its full resource name, which is appended to the
        // message. One more timestamp is logged before the throw.
        String missingId = rootView.getResources().getResourceName(id);
        logTimestamp();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
