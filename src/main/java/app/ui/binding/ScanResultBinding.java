/*
 * Gives typed access to a scan result screen: a ConstraintLayout root with two buttons, three
 * texts, a progress bar, a list, an image, an STLinearLayout and two inner ConstraintLayouts. bind
 * looks up eleven children by ID in a fixed order, throws NullPointerException naming the first
 * one not found, and only then casts the root to ConstraintLayout. The inflate overloads inflate
 * without attaching, optionally add the root to the parent, and bind it. The static logText,
 * called between steps, and updateCounter, run on each root access, only log or change their own
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;
import com.belrivex.scanner.uimodules.viewcontrol.STLinearLayout;

import app.log.Logger2;

/**
 * View binding for layout {@code R.layout.gn}.
 */
public final class ScanResultBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final TextView message;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final STLinearLayout btnWifiTools;

    @NonNull
    public final ConstraintLayout cardDeep;

    @NonNull
    public final ListView list;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ConstraintLayout panel;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final TextView hint;

    @NonNull
    public final TextView caption;


    /**
     * Read only by logText, as the number of loop passes; zero or a negative value skips the loop.
     */
    public static short loopLimit;

    public ScanResultBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnCancel,
            @NonNull TextView btnDeviceSpeed,
            @NonNull ProgressBar btnFullScan,
            @NonNull STLinearLayout btnWifiTools,
            @NonNull ConstraintLayout cardDeep,
            @NonNull ListView cardSpeedLayout,
            @NonNull ImageView clSpeedContentContain,
            @NonNull ConstraintLayout clickBtn,
            @NonNull Button clickIntro,
            @NonNull TextView clickTextNum1,
            @NonNull TextView clickTextNum2) {
        this.rootView = rootView;
        // Parameters are matched by position, not by name. btnCancel becomes secondaryButton,
        // btnDeviceSpeed becomes message, btnFullScan becomes progress, cardSpeedLayout becomes
        // list, clSpeedContentContain becomes image, clickBtn becomes panel, clickIntro becomes
        // primaryButton, and the two clickTextNum values become hint and caption.
        this.secondaryButton = btnCancel;
        this.message = btnDeviceSpeed;
        this.progress = btnFullScan;
        this.btnWifiTools = btnWifiTools;
        this.cardDeep = cardDeep;
        this.list = cardSpeedLayout;
        this.image = clSpeedContentContain;
        this.panel = clickBtn;
        this.primaryButton = clickIntro;
        this.hint = clickTextNum1;
        this.caption = clickTextNum2;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        updateCounter();
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootLayout runs updateCounter again, so one getRoot call runs it twice.
        updateCounter();
        return getRootLayout();
    }

    @NonNull
    public static ScanResultBinding inflate(@NonNull LayoutInflater inflater) {
        logText();
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScanResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false, so bind gets the layout root itself.
        // Passing true then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.gn, parent, false);
        logText();
        if (attachToParent) {
            parent.addView(root);
        }
        logText();
        return bind(root);
    }

    @NonNull
    public static ScanResultBinding bind(@NonNull View rootView) {
        logText();
        // Each lookup sets id first, so the exception message names the ID whose lookup returned
        // null.
        int id;
        missingId: {
            id = R.id.vf;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            logText();
            if (btnCancel == null) break missingId;

            id = R.id.vg;
            logText();
            TextView btnDeviceSpeed = ViewBindings.findChildViewById(rootView, id);
            if (btnDeviceSpeed == null) break missingId;

            logText();
            id = R.id.vh;
            logText();
            ProgressBar btnFullScan = ViewBindings.findChildViewById(rootView, id);
            logText();
            if (btnFullScan == null) {
                logText();
                break missingId;
            }

            id = R.id.vi;
            logText();
            STLinearLayout btnWifiTools = ViewBindings.findChildViewById(rootView, id);
            logText();
            if (btnWifiTools == null) break missingId;

            id = R.id.vj;
            ConstraintLayout cardDeep = ViewBindings.findChildViewById(rootView, id);
            logText();
            if (cardDeep == null) {
                logText();
                break missingId;
            }

            id = R.id.vk;
            logText();
            ListView cardSpeedLayout = ViewBindings.findChildViewById(rootView, id);
            logText();
            if (cardSpeedLayout == null) {
                logText();
                break missingId;
            }

            logText();
            id = R.id.vl;
            ImageView clSpeedContentContain = ViewBindings.findChildViewById(rootView, id);
            if (clSpeedContentContain == null) {
                logText();
                break missingId;
            }

            logText();
            id = R.id.vm;
            ConstraintLayout clickBtn = ViewBindings.findChildViewById(rootView, id);
            if (clickBtn == null) break missingId;

            id = R.id.vn;
            logText();
            Button clickIntro = ViewBindings.findChildViewById(rootView, id);
            if (clickIntro == null) {
                logText();
                break missingId;
            }

            logText();
            id = R.id.vo;
            TextView clickTextNum1 = ViewBindings.findChildViewById(rootView, id);
            logText();
            if (clickTextNum1 == null) {
                logText();
                break missingId;
            }

            id = R.id.vp;
            TextView clickTextNum2 = ViewBindings.findChildViewById(rootView, id);
            if (clickTextNum2 == null) {
                logText();
                break missingId;
            }

            // The cast happens only after all eleven lookups, so a root that is not a
            // ConstraintLayout fails with ClassCastException rather than the missing-view
            // exception.
            return new ScanResultBinding((ConstraintLayout) rootView, btnCancel, btnDeviceSpeed,
                btnFullScan, btnWifiTools, cardDeep, cardSpeedLayout, clSpeedContentContain,
                clickBtn, clickIntro, clickTextNum1, clickTextNum2);
        }

        // getResourceName turns the int ID into its package:type/entry name for the message.
        String missingIdName = rootView.getResources().getResourceName(id);
        logText();
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    // Builds a text (concat results are discarded) and logs its comma-separated parts.
    public static void logText() {
        String text = new String();
        text.concat("This is a ");
        // String.format with %d gives each index as decimal text, for example 0, 1 and 2 for a
        // loopLimit of 3.
        for (int l = 0; l < loopLimit; l++) {
            text.concat(String.format("%d", l));
        }
        // An empty text ends the method here without logging anything.
        if (text.isEmpty()) {
            return;
        }
        // split drops trailing empty strings, so a text made only of commas yields an empty array
        // and returns here. A text with no comma yields one element, the whole text.
        String[] temp = text.split(",");
        if (temp.length <= 0) {
            return;
        }
        for (String s : temp) {
            Logger2.log(s);
        }
        // Every A becomes u. Texts shorter than two characters stop here; otherwise only the first
        // character is logged, so Ab becomes ub and logs u.
        String argsPositive = text.replace("A", "u");
        if (argsPositive.length() < 2) {
            return;
        }
        argsPositive = argsPositive.substring(0, 1);
        Logger2.log(argsPositive);
    }

    /**
     * Whatever it held before, updateCounter leaves this at 4 or 44.
     */
    public int counter;

    public final void updateCounter() {
        // A counter of 0 is not incremented. Both branches make exactly five passes, so the logged
        // count is always 5. counter ends at 4 if it reached 100 and at 44 otherwise: 99 becomes
        // 100 and ends at 4, while 0 ends at 44.
        if (counter != 0) counter++;
        int count = 0;
        if (counter >= 100) {
            counter = 10;
            while (counter-- > 5) count++;
        } else {
            counter = 50;
            while (counter-- > 45) count++;
        }
        Logger2.logValue(count);
    }

}
