/*
 * Holds the amount and unit texts of the trash card's size panel. bind finds both by id in that
 * order, then casts the root to LinearLayout; the first missing text aborts with a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

/**
 * Binding for the junk amount panel of the home trash card: the size and its unit.
 */
public final class TrashAmountBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView amountText;

    @NonNull
    public final TextView unitText;

    public TrashAmountBinding(@NonNull LinearLayout root, @NonNull TextView amountText,
            @NonNull TextView unitText) {
        this.root = root;
        this.amountText = amountText;
        this.unitText = unitText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static TrashAmountBinding bind(@NonNull View rootView) {
        // id names the lookup in progress, so the exception reports the first missing view.
        int id;
        // The labeled block routes both failed lookups to the single throw after it.
        missingId: {
            id = R.id.amount_text;
            TextView amountText = ViewBindings.findChildViewById(rootView, id);
            if (amountText == null) {
                break missingId;
            }
            id = R.id.unit_text;
            TextView unitText = ViewBindings.findChildViewById(rootView, id);
            if (unitText == null) {
                break missingId;
            }
            // The root must be a LinearLayout, otherwise ClassCastException here instead of the
            // missing-view error.
            return new TrashAmountBinding((LinearLayout) rootView, amountText, unitText);
        }
        // For example, a missing unit text reports unit_text, since id was set just before that
        // lookup.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
