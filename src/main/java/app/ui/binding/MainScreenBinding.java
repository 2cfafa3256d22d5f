/*
 * Binds a RelativeLayout screen: inflate builds the view tree from a layout resource, and bind
 * looks up each required child by id. The item, progress and card children are wrapped in their
 * own binding classes. Lookups run in a fixed order, and the first missing one stops the binding
 * with a NullPointerException that names its resource. Most steps call logCurrentDate, and the
 * root accessors call logTimestamp. Both only write dates to Logger2, reading the static
 * monthThreshold or the instance seedValue.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import app.log.Logger2;

import java.util.Calendar;
import java.util.Date;

public final class MainScreenBinding implements ViewBinding {
    /**
     * Read only by logTimestamp; at its default 0 the computed target is 0, which is below any
     * current time, so the date branch is logged.
     */
    public int seedValue;
    /**
     * Shared by every instance; compared against the one-based month in logCurrentDate, so at its
     * default 0 every month exceeds it.
     */
    public static short monthThreshold;
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final Button actionButton;

    /**
     * First of six item children, each wrapped in ItemBinding during bind in id order.
     */
    @NonNull
    public final ItemBinding firstItem;

    @NonNull
    public final ItemBinding secondItem;

    @NonNull
    public final ItemBinding thirdItem;

    @NonNull
    public final ItemBinding fourthItem;

    @NonNull
    public final ItemBinding fifthItem;

    @NonNull
    public final ItemBinding sixthItem;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final RadiusCardBinding progressItem;

    /**
     * First of seven card children, each wrapped in ActionRowBinding during bind.
     */
    @NonNull
    public final ActionRowBinding cardOne;

    @NonNull
    public final ActionRowBinding cardTwo;

    @NonNull
    public final ActionRowBinding cardThree;

    @NonNull
    public final ActionRowBinding cardFour;

    @NonNull
    public final ActionRowBinding cardFive;

    @NonNull
    public final ActionRowBinding cardSix;

    @NonNull
    public final ActionRowBinding cardSeven;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView footerText;

    /**
     * Takes already found views and nested bindings and does no lookup or null check of its own,
     * so bind is the path that guarantees the non-null fields.
     */
    public MainScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
            @NonNull ItemBinding firstItem, @NonNull ItemBinding secondItem,
            @NonNull ItemBinding thirdItem, @NonNull ItemBinding fourthItem,
            @NonNull ItemBinding fifthItem, @NonNull ItemBinding sixthItem,
            @NonNull ImageView iconImage, @NonNull RadiusCardBinding progressItem,
            @NonNull ActionRowBinding cardOne, @NonNull ActionRowBinding cardTwo,
            @NonNull ActionRowBinding cardThree, @NonNull ActionRowBinding cardFour,
            @NonNull ActionRowBinding cardFive, @NonNull ActionRowBinding cardSix,
            @NonNull ActionRowBinding cardSeven, @NonNull ConstraintLayout contentLayout,
            @NonNull TextView titleText, @NonNull LinearLayout footerLayout,
            @NonNull TextView subtitleText, @NonNull TextView statusText,
            @NonNull TextView footerText) {
        this.root = rootView;
        this.actionButton = actionButton;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
        this.fifthItem = fifthItem;
        this.sixthItem = sixthItem;
        this.iconImage = iconImage;
        this.progressItem = progressItem;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.cardFour = cardFour;
        this.cardFive = cardFive;
        this.cardSix = cardSix;
        this.cardSeven = cardSeven;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.footerLayout = footerLayout;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.footerText = footerText;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        // Logs before returning the root, which is the same object bind received.
        logTimestamp();
        return root;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootLayout logs again, so one getRoot call produces two timestamp entries.
        logTimestamp();
        return getRootLayout();
    }
    public final void logTimestamp() {
        int seed = this.seedValue;
        // A fresh Calendar in the default time zone and locale supplies the date fields.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is not adjusted here, so March is logged as 2, unlike
        // logCurrentDate, which adds 1.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        long systemTime = System.currentTimeMillis();
        // The product is taken in int arithmetic and only then widened to long, so seeds above
        // about 527,767 wrap. Seed 100 gives 406,900, far below the current epoch millis, so the
        // date is logged.
        long targetValue = seed * 4069;

        String timeString;
        if (targetValue < systemTime) {
            timeString = String.format("%d-%d-%d", year, month, day);
        } else {
            // Reached only when the target is at or past the current time; the log then holds raw
            // epoch milliseconds instead of a date.
            timeString = String.format("%d", new Date().getTime());
        }

        Logger2.log(timeString);
    }
    @NonNull
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
        logCurrentDate();
        // Delegates with no parent, so the inflated root is returned detached and the caller must
        // add it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        logCurrentDate();
        // attachToRoot is always false here. parent is passed only so the inflater can build
        // layout parameters for the root; attaching is done separately below.
        View root = inflater.inflate(R.layout.dn, parent, false);
        if (attachToParent) {
            logCurrentDate();
            // Requires a non-null parent whenever attachToParent is true, otherwise this call
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainScreenBinding bind(@NonNull View rootView) {
        // Starts at the first lookup's id. Each later step must assign viewId before its lookup,
        // or a failure would report the previous child.
        int viewId = R.id.f1;
        // A missing view leaves this block; viewId then names it in the exception below.
        missing:
        {
            // Each lookup searches the subtree under rootView through
            // ViewBindings.findChildViewById; a null result means that id is absent from the
            // inflated layout.
            Button actionButton = ViewBindings.findChildViewById(rootView, R.id.f1);
            if (actionButton == null) {
                logCurrentDate();
                break missing;
            }
            logCurrentDate();

            viewId = R.id.h7;
            logCurrentDate();
            View firstItemView = ViewBindings.findChildViewById(rootView, R.id.h7);
            logCurrentDate();
            if (firstItemView == null) {
                break missing;
            }
            // Each nested binding is built right after its view is found, so a failure later in
            // the sequence discards nested bindings already built.
            ItemBinding firstItem = ItemBinding.bind(firstItemView);
            logCurrentDate();

            viewId = R.id.h8;
            View secondItemView = ViewBindings.findChildViewById(rootView, R.id.h8);
            logCurrentDate();
            if (secondItemView == null) {
                logCurrentDate();
                break missing;
            }
            logCurrentDate();
            ItemBinding secondItem = ItemBinding.bind(secondItemView);

            viewId = R.id.h9;
            logCurrentDate();
            View thirdItemView = ViewBindings.findChildViewById(rootView, R.id.h9);
            logCurrentDate();
            if (thirdItemView == null) {
                logCurrentDate();
                break missing;
            }
            ItemBinding thirdItem = ItemBinding.bind(thirdItemView);
            logCurrentDate();

            viewId = R.id.h_;
            View fourthItemView = ViewBindings.findChildViewById(rootView, R.id.h_);
            if (fourthItemView == null) {
                break missing;
            }
            ItemBinding fourthItem = ItemBinding.bind(fourthItemView);
            logCurrentDate();

            viewId = R.id.ha;
            logCurrentDate();
            View fifthItemView = ViewBindings.findChildViewById(rootView, R.id.ha);
            if (fifthItemView == null) {
                logCurrentDate();
                break missing;
            }
            ItemBinding fifthItem = ItemBinding.bind(fifthItemView);
            logCurrentDate();

            viewId = R.id.hb;
            logCurrentDate();
            View sixthItemView = ViewBindings.findChildViewById(rootView, R.id.hb);
            if (sixthItemView == null) {
                break missing;
            }
            logCurrentDate();
            ItemBinding sixthItem = ItemBinding.bind(sixthItemView);

            viewId = R.id.me;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.me);
            logCurrentDate();
            if (iconImage == null) {
                break missing;
            }

            logCurrentDate();
            viewId = R.id.mg;
            View progressView = ViewBindings.findChildViewById(rootView, R.id.mg);
            logCurrentDate();
            if (progressView == null) {
                logCurrentDate();
                break missing;
            }
            RadiusCardBinding progressItem = RadiusCardBinding.bind(progressView);

            viewId = R.id.mi;
            View cardOneView = ViewBindings.findChildViewById(rootView, R.id.mi);
            if (cardOneView == null) {
                logCurrentDate();
                break missing;
            }
            // The card children are looked up in the same pattern as the items above.
            ActionRowBinding cardOne = ActionRowBinding.bind(cardOneView);

            viewId = R.id.mj;
            View cardTwoView = ViewBindings.findChildViewById(rootView, R.id.mj);
            logCurrentDate();
            if (cardTwoView == null) {
                break missing;
            }
            ActionRowBinding cardTwo = ActionRowBinding.bind(cardTwoView);
            logCurrentDate();

            viewId = R.id.mk;
            logCurrentDate();
            View cardThreeView = ViewBindings.findChildViewById(rootView, R.id.mk);
            logCurrentDate();
            if (cardThreeView == null) {
                break missing;
            }
            ActionRowBinding cardThree = ActionRowBinding.bind(cardThreeView);
            logCurrentDate();

            viewId = R.id.ml;
            View cardFourView = ViewBindings.findChildViewById(rootView, R.id.ml);
            if (cardFourView == null) {
                break missing;
            }
            logCurrentDate();
            ActionRowBinding cardFour = ActionRowBinding.bind(cardFourView);
            logCurrentDate();

            viewId = R.id.mm;
            logCurrentDate();
            View cardFiveView = ViewBindings.findChildViewById(rootView, R.id.mm);
            if (cardFiveView == null) {
                break missing;
            }
            ActionRowBinding cardFive = ActionRowBinding.bind(cardFiveView);

            viewId = R.id.mn;
            logCurrentDate();
            View cardSixView = ViewBindings.findChildViewById(rootView, R.id.mn);
            logCurrentDate();
            if (cardSixView == null) {
                logCurrentDate();
                break missing;
            }
            logCurrentDate();
            ActionRowBinding cardSix = ActionRowBinding.bind(cardSixView);
            logCurrentDate();

            viewId = R.id.mo;
            View cardSevenView = ViewBindings.findChildViewById(rootView, R.id.mo);
            logCurrentDate();
            if (cardSevenView == null) {
                break missing;
            }
            ActionRowBinding cardSeven = ActionRowBinding.bind(cardSevenView);
            logCurrentDate();

            // From here on the children are plain views held directly, with no nested binding.
            viewId = R.id.nr;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.nr);
            logCurrentDate();
            if (contentLayout == null) {
                break missing;
            }

            logCurrentDate();
            viewId = R.id.yk;
            logCurrentDate();
            TextView titleText = ViewBindings.findChildViewById(rootView, R.id.yk);
            logCurrentDate();
            if (titleText == null) {
                logCurrentDate();
                break missing;
            }

            logCurrentDate();
            viewId = R.id.yl;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.yl);
            if (footerLayout == null) {
                logCurrentDate();
                break missing;
            }

            viewId = R.id.ym;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.ym);
            logCurrentDate();
            if (subtitleText == null) {
                logCurrentDate();
                break missing;
            }

            logCurrentDate();
            viewId = R.id.yn;
            TextView statusText = ViewBindings.findChildViewById(rootView, R.id.yn);
            if (statusText == null) {
                logCurrentDate();
                break missing;
            }

            viewId = R.id.ys;
            logCurrentDate();
            TextView footerText = ViewBindings.findChildViewById(rootView, R.id.ys);
            logCurrentDate();
            if (footerText == null) {
                break missing;
            }

            logCurrentDate();
            // Reached only when every lookup returned non-null. The root is cast to RelativeLayout
            // here, so a root of another type throws ClassCastException after all lookups have
            // run.
            return new MainScreenBinding((RelativeLayout) rootView, actionButton, firstItem,
                    secondItem, thirdItem, fourthItem, fifthItem, sixthItem, iconImage, progressItem,
                    cardOne, cardTwo, cardThree, cardFour, cardFive, cardSix, cardSeven, contentLayout,
                    titleText, footerLayout, subtitleText, statusText, footerText);
        }

        // Runs only after a break; getResourceName turns viewId into its full resource name for
        // the message.
        String resourceName = rootView.getResources().getResourceName(viewId);
        logCurrentDate();
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static void logCurrentDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for both the comparison and the
        // logged date.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String prefix = "Jhon";

        // With monthThreshold at 6, July (7) switches to the second prefix while May keeps the
        // first; at the default 0 every month switches.
        if (month > MainScreenBinding.monthThreshold) {
            prefix = "Mac";
        }

        String strTime = String.format("%d-%d-%d", year, month,
                day);
        // Prefix and date are joined with no separator between the two labelled parts.
        Logger2.log("strRet:" + prefix + "strTime:" + strTime);
    }
}
