/*
 * Keeps typed references to the five views of the scan summary so callers reach them without
 * searching the hierarchy again. The views must already be inflated: bind only looks each child up
 * by id in a fixed order, casts the root, and hands everything to the constructor, which just
 * stores it. The first missing child ends the lookup with a NullPointerException that names its
 * resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

/**
 * Binding for the junk-scan summary that ExpandableListBinding finds under nr: status image,
 * junk size with its unit, a tip line and the scan progress bar.
 */
public final class ContentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView statusImage;

    @NonNull
    public final TextView idTrashSize;

    @NonNull
    public final TextView trashUnit;

    @NonNull
    public final TextView tipText;

    @NonNull
    public final ProgressBar progressBar;

    public ContentBinding(@NonNull ConstraintLayout root, @NonNull ImageView statusImage,
            @NonNull TextView idTrashSize, @NonNull TextView trashUnit, @NonNull TextView tipText,
            @NonNull ProgressBar progressBar) {
        this.root = root;
        this.statusImage = statusImage;
        this.idTrashSize = idTrashSize;
        this.trashUnit = trashUnit;
        this.tipText = tipText;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ContentBinding bind(@NonNull View rootView) {
        // id names the lookup in progress, so the exception reports the first missing view.
        int id;
        // A break leaves this labeled block and skips the return, so all five missing-view cases
        // share the single throw below.
        missingId: {
            id = R.id.status_image;
            ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
            if (statusImage == null) {
                break missingId;
            }
            id = R.id.id_trash_size;
            TextView idTrashSize = ViewBindings.findChildViewById(rootView, id);
            if (idTrashSize == null) {
                break missingId;
            }
            id = R.id.trash_unit;
            TextView trashUnit = ViewBindings.findChildViewById(rootView, id);
            if (trashUnit == null) {
                break missingId;
            }
            id = R.id.tip_text;
            TextView tipText = ViewBindings.findChildViewById(rootView, id);
            if (tipText == null) {
                break missingId;
            }
            id = R.id.trash_progress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            // The cast assumes the summary root is a ConstraintLayout; any other root fails here
            // with ClassCastException instead of the missing-view error.
            return new ContentBinding((ConstraintLayout) rootView, statusImage, idTrashSize,
                    trashUnit, tipText, progressBar);
        }
        // getResourceName turns the numeric id into its "package:type/name" form, so a missing tip
        // text produces a message ending in id/tip_text.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
