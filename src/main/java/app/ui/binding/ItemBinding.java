package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for a childless view that MainScreenBinding finds under h7..hb, one beside each
 * permission card; SecurityPermActivity hides it together with its card.
 */
public final class ItemBinding implements ViewBinding {
    @NonNull
    public final View root;

    public ItemBinding(@NonNull View root) {
        this.root = root;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemBinding bind(@NonNull View rootView) {
        return new ItemBinding(rootView);
    }
}
