/*
 * Wraps an already inflated view without any lookups, so bind accepts any View and cannot fail
 * with a missing-view error.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the childless panel that BlockFrameBinding finds under e9.
 */
public final class PanelBinding implements ViewBinding {
    @NonNull
    public final View root;

    public PanelBinding(@NonNull View root) {
        this.root = root;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static PanelBinding bind(@NonNull View rootView) {
        return new PanelBinding(rootView);
    }
}
