/*
 * Binds a card layout whose root is a ConstraintLayout to seven typed child views. inflate builds
 * the layout from R.layout.eq, optionally attaches it, and hands it to bind. bind looks the
 * children up one after another and fails with the resource name of the first one it cannot find.
 * logWidth is a static logging routine called between the lookups and driven by the shared
 * widthOffset. Each getRoot call runs updateCounter twice, once directly and once through
 * getRootLayout.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import java.util.ArrayList;
import java.util.List;

public final class ButtonCardBinding implements ViewBinding {
    /**
     * From the default 0, updateCounter leaves 44; a later call bumps it to 45, which is below
     * 100, so it returns to 44 each time. A value of 99 or more instead ends at 4.
     */
    public int counter;

    /**
     * Static, so it is shared by every ButtonCardBinding; it is a separate field from
     * LottieLayoutBinding's widthOffset.
     */
    public static long widthOffset;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final FrameLayout iconFrame;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView badgeText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView descriptionText;

    /**
     * The parameters come in a different order from the field declarations; callers must pass them
     * in the order listed here, as bind does.
     */
    public ButtonCardBinding(
            @NonNull ConstraintLayout root,
            @NonNull Button actionButton,
            @NonNull TextView descriptionText,
            @NonNull LinearLayout container,
            @NonNull TextView subtitleText,
            @NonNull FrameLayout iconFrame,
            @NonNull TextView badgeText,
            @NonNull ImageView iconImage) {

        this.root = root;
        this.actionButton = actionButton;
        this.descriptionText = descriptionText;
        this.container = container;
        this.subtitleText = subtitleText;
        this.iconFrame = iconFrame;
        this.badgeText = badgeText;
        this.iconImage = iconImage;
    }

    @NonNull
    public static ButtonCardBinding bind(@NonNull View view) {
        // id always holds the child being looked up at that moment, so when a lookup returns null,
        // the throw below names exactly that child.
        int id = R.id.et;
        Button actionButton = ViewBindings.findChildViewById(view, R.id.et);

        logWidth();
        if (actionButton != null) {
            logWidth();
            id = R.id.gf;
            logWidth();
            TextView descriptionText = ViewBindings.findChildViewById(view, R.id.gf);

            logWidth();
            if (descriptionText != null) {
                id = R.id.gg;
                logWidth();
                LinearLayout container = ViewBindings.findChildViewById(view, R.id.gg);

                if (container != null) {
                    id = R.id.gh;
                    logWidth();
                    TextView subtitleText = ViewBindings.findChildViewById(view, R.id.gh);
                    if (subtitleText != null) {
                        logWidth();
                        id = R.id.me;
                        FrameLayout iconFrame = ViewBindings.findChildViewById(view, R.id.me);
                        if (iconFrame != null) {
                            logWidth();
                            id = R.id.y1;
                            logWidth();
                            TextView badgeText = ViewBindings.findChildViewById(view, R.id.y1);
                            logWidth();
                            if (badgeText != null) {
                                id = R.id.zs;
                                ImageView iconImage = ViewBindings.findChildViewById(view, R.id.zs);
                                if (iconImage != null) {
                                    return new ButtonCardBinding(
                                            (ConstraintLayout) view,
                                            actionButton,
                                            descriptionText,
                                            container,
                                            subtitleText,
                                            iconFrame,
                                            badgeText,
                                            iconImage);
                                }

                                logWidth();
                            }
                        }

                        else {
                            logWidth();
                        }
                    }

                    else {
                        logWidth();
                    }
                }
            }

            else {
                logWidth();
            }
        }

        else {
            logWidth();
        }

        // Any of the seven null lookups falls through to here. getResourceName turns the last
        // assigned id into the full resource name used in the message.
        String resName = view.getResources().getResourceName(id);
        logWidth();
        throw new NullPointerException("Missing required view with ID: " + resName);
    }

    @NonNull
    public static ButtonCardBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {

        // Passing the parent with attach false lets the parent supply layout params for the root,
        // while attaching is left to the flag below.
        View root = inflater.inflate(R.layout.eq, parent, false);
        logWidth();

        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }

        logWidth();
        return bind(root);
    }

    // Logs a width value derived from widthOffset, only while widthOffset / 200 is zero.
    public static void logWidth() {
        // Long division truncates toward zero, so this holds for widthOffset from -199 to 199.
        if (widthOffset / +200 == 0) {
            final List<Integer> codePoints = new ArrayList<>();

            for (int codePoint = 0x41; codePoint < 0x44 ; codePoint++) {
                codePoints.add(codePoint);
            }

            long width = 200;
            for (int index = 0; index < codePoints.size(); index++) {
                // With widthOffset 0 the divisor is 1: index 0 subtracts one and indexes 1 and 2
                // add one, so 201 is logged. With widthOffset 2 every index divided by 3 is 0,
                // giving 197.
                width = width + (index / (widthOffset + 1) == 0 ? -1 : +1);
            }

            DebugLog.Logger2.logMessage("width:" + width);
        }
    }

    public final void updateCounter() {
        // Zero stays zero; any other value is bumped by one before the range check below.
        counter = (counter == 0 ? counter : counter + 1);
        int value = 0;

        if (counter < 100) {
            counter = 50;
            while (true) {
                // The post-decrement compares before it decrements, so 50, 49, 48, 47 and 46 each
                // add one and 45 breaks. That leaves value at 5 and counter at 44. The else branch
                // counts from 10 down to 5 the same way, also giving 5 and leaving 4.
                if (counter-- <= 45)
                    break;

                value = value + 1;
            }
        }

        else {
            counter = 10;
            while (true) {
                if (counter-- <= 5)
                    break;

                value = value + 1;
            }
        }

        DebugLog.Logger2.logValue(value);
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        updateCounter();
        return root;
    }

    @NonNull
    @Override
    public View getRoot() {
        updateCounter();
        return getRootLayout();
    }
}
