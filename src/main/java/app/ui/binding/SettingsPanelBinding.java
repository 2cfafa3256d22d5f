/*
 * Binds a layout with a ConstraintLayout root to a custom STLinearLayout, an included header
 * wrapped as a nested BlockLayoutBinding, two Lottie animation views, a Guideline and a TextView,
 * all required. inflate passes the root to bind, which resolves each id in a fixed order and
 * throws an exception naming the first id not found. reportSizes is called around the steps and
 * logs a size total. getRoot and getContainer each run updateState on the instance field
 * stateFlags.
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

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

public final class SettingsPanelBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final STLinearLayout contentArea;

    @NonNull
    public final BlockLayoutBinding headerPanel;

    @NonNull
    public final LottieAnimationView firstAnimation;

    @NonNull
    public final LottieAnimationView secondAnimation;

    @NonNull
    public final Guideline middleLine;

    @NonNull
    public final TextView messageText;
    public long stateFlags;
    public static boolean isCompact;

    /**
     * headerArea fills headerPanel, icon1 and icon2 fill firstAnimation and secondAnimation, and
     * titleText fills messageText. The two animation views share a type, so their argument order
     * matters.
     */
    public SettingsPanelBinding(@NonNull ConstraintLayout rootView, @NonNull STLinearLayout contentArea,
                                @NonNull BlockLayoutBinding headerArea, @NonNull LottieAnimationView icon1,
                                @NonNull LottieAnimationView icon2, @NonNull Guideline middleLine,
                                @NonNull TextView titleText) {
        this.rootView = rootView;
        this.contentArea = contentArea;
        this.headerPanel = headerArea;
        this.firstAnimation = icon1;
        this.secondAnimation = icon2;
        this.middleLine = middleLine;
        this.messageText = titleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        this.updateState();
        return getContainer();
    }

    @NonNull
    public static SettingsPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // attachToRoot is false so that the layout root reaches bind. A non-null parent is
        // required when attachToParent is true.
        View root = inflater.inflate(R.layout.f1, parent, false);
        reportSizes();
        if (attachToParent) {
            parent.addView(root);
        }
        reportSizes();
        return bind(root);
    }

    @NonNull
    public static SettingsPanelBinding bind(@NonNull View rootView) {
        int id;
        reportSizes();
        // Each break leaves id at the lookup that failed, and the code after the block turns it
        // into the exception message.
        missingId: {
            id = R.id.cz;
            STLinearLayout contentArea = ViewBindings.findChildViewById(rootView, id);
            reportSizes();
            if (contentArea == null) {
                reportSizes();
                break missingId;
            }

            reportSizes();

            id = R.id.ed;
            reportSizes();

            // The header is fetched as a plain View because BlockLayoutBinding.bind wraps it next.
            // Anything that call throws is not caught here.
            View headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            BlockLayoutBinding headerArea = BlockLayoutBinding.bind(headerView);
            reportSizes();

            id = R.id.kh;
            reportSizes();

            LottieAnimationView icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                reportSizes();
                break missingId;
            }

            id = R.id.ki;
            LottieAnimationView icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }

            id = R.id.ko;
            Guideline middleLine = ViewBindings.findChildViewById(rootView, id);
            reportSizes();
            if (middleLine == null) {
                reportSizes();
                break missingId;
            }

            reportSizes();

            id = R.id.ra;
            reportSizes();

            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            reportSizes();
            if (titleText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, which throws ClassCastException for any other
            // root type.
            return new SettingsPanelBinding((ConstraintLayout) rootView, contentArea, headerArea, icon1,
                icon2, middleLine, titleText);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        reportSizes();
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public ConstraintLayout getContainer() {
        this.updateState();
        return rootView;
    }

    // Sums a width and height picked from fixed values and passes the total to the debug logger.
    public static void reportSizes() {
        int width = 0;
        float height = 0f;

        // isCompact picks either 10240 and 56 or 200 and 210, but the loop below overwrites both.
        if (isCompact) {
            width = 10240;
            height = 56f;
        } else {
            width = 200;
            height = 210f;
        }

        java.util.LinkedList<Integer> numbers = new java.util.LinkedList<Integer>();
        numbers.add(100);
        numbers.add(200);
        numbers.add(300);

        for (int idx = 0; idx < numbers.size(); idx++){
            // Of the indexes 0, 1 and 2, only 0 passes idx % 3 == 0, so height becomes 100 and
            // width 120 whatever isCompact was.
            if (idx % 3 == 0) {
                height = numbers.get(idx);
                width = numbers.get(idx) + 20;
            }
        }

        // 100f + 120 is 220.0, which is cast to the long 220 and logged on every call.
        long totalSize = (long) (height + width);
        app.log.Logger2.log(totalSize);
    }

    public final void updateState() {
        // 0 becomes 1006 on the first call, and anything else becomes 16777216. getRoot runs this
        // twice, once directly and once through getContainer, so it ends at 16777216.
        if (stateFlags == 0) {
            stateFlags = 1006;
        } else {
            stateFlags = 16777216;
        }
        java.util.LinkedList<String> checks = new java.util.LinkedList<String>();
        checks.add("apple");
        checks.add("orange");
        checks.add("banana");
        checks.add("pear");
        if (checks.isEmpty()) {
            return;
        }
        for (int counter = 0; counter < checks.size(); counter++) {
            // contains("fruit") is false for apple, orange, banana and pear, so the multiply by
            // 5096 is skipped and the local list is then cleared.
            if (checks.contains("fruit")) {
                stateFlags *= 5096L;
                break;
            }
        }
        checks.clear();
    }
}
