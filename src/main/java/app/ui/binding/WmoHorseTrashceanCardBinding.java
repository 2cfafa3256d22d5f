/*
 * Inflates or wraps the junk-cleaning home card and exposes its three level panels, status line
 * and action button. The panels are nested layouts: bind finds each by id and passes it to its own
 * binding's bind, so the shiny and general panels get SimpleRootBinding and the bad panel a
 * TrashAmountBinding with its amount and unit texts. Then the status text and button are looked up
 * directly, in declaration order, before the root is cast to ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

/**
 * Binding for R.layout.trash_clean_card, the home top card of junk cleaning (TrashCleanCard): one
 * panel per health level, a status line and the action button.
 */
public final class WmoHorseTrashceanCardBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final SimpleRootBinding shinyPanel;

    @NonNull
    public final SimpleRootBinding generalPanel;

    @NonNull
    public final TrashAmountBinding badPanel;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final Button actionButton;

    public WmoHorseTrashceanCardBinding(@NonNull ConstraintLayout root,
            @NonNull SimpleRootBinding shinyPanel, @NonNull SimpleRootBinding generalPanel,
            @NonNull TrashAmountBinding badPanel, @NonNull TextView statusText,
            @NonNull Button actionButton) {
        this.root = root;
        this.shinyPanel = shinyPanel;
        this.generalPanel = generalPanel;
        this.badPanel = badPanel;
        this.statusText = statusText;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static WmoHorseTrashceanCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WmoHorseTrashceanCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches itself; parent only supplies layout parameters, and the root is
        // added explicitly below when requested.
        View root = inflater.inflate(R.layout.trash_clean_card, parent, false);
        // parent must not be null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WmoHorseTrashceanCardBinding bind(@NonNull View rootView) {
        // id names the lookup in progress, so the exception reports the first missing view.
        int id;
        missingId: {
            // Each panel lookup happens before its nested bind, so an absent panel reports its own
            // id through the shared throw below.
            id = R.id.shiny_panel;
            View shinyView = ViewBindings.findChildViewById(rootView, id);
            if (shinyView == null) {
                break missingId;
            }
            // SimpleRootBinding.bind runs before id moves on; any error it raises comes from
            // inside it and skips this method's throw.
            SimpleRootBinding shinyPanel = SimpleRootBinding.bind(shinyView);
            id = R.id.general_panel;
            View generalView = ViewBindings.findChildViewById(rootView, id);
            if (generalView == null) {
                break missingId;
            }
            SimpleRootBinding generalPanel = SimpleRootBinding.bind(generalView);
            id = R.id.bad_panel;
            View badView = ViewBindings.findChildViewById(rootView, id);
            if (badView == null) {
                break missingId;
            }
            // TrashAmountBinding.bind needs amount_text and unit_text inside the bad panel and
            // throws its own NullPointerException naming whichever is missing first.
            TrashAmountBinding badPanel = TrashAmountBinding.bind(badView);
            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }
            id = R.id.action_button;
            // findChildViewById is generic, so the Button type comes from this assignment; a
            // non-Button view under this id fails with ClassCastException.
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            // The card root is cast to ConstraintLayout; another root class throws
            // ClassCastException.
            return new WmoHorseTrashceanCardBinding((ConstraintLayout) rootView, shinyPanel,
                    generalPanel, badPanel, statusText, actionButton);
        }
        // Only top-level misses reach here, for example a missing action button reports
        // action_button, while failures in nested panel children were already thrown inside their
        // bind calls.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
