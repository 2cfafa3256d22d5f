package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the frame that MainCardsBinding finds under li. The root itself is the container
 * the home top cards add their views to.
 */
public final class LevelColorMapper implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout solleFenContainer;

    public LevelColorMapper(@NonNull FrameLayout rootView, @NonNull FrameLayout solleFenContainer) {
        this.rootView = rootView;
        this.solleFenContainer = solleFenContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LevelColorMapper bind(@NonNull View rootView) {
        // A root that is not a FrameLayout throws ClassCastException here.
        FrameLayout solleFenContainer = (FrameLayout) rootView;
        return new LevelColorMapper(solleFenContainer, solleFenContainer);
    }
}
