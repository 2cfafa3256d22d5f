/*
 * Inflates or wraps the loading card, whose only required child is a nested counter layout with a
 * binding of its own. Both inflate overloads finish in bind, which finds the counter by id,
 * delegates its inner checks to CounterBinding.bind, and casts the root to ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

/**
 * Binding for R.layout.loading_card, the home top card LoadingDotsCard shows while the cards load;
 * its counter's second text carries the dots.
 */
public final class LoadingCardBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final CounterBinding counter;

    public LoadingCardBinding(@NonNull ConstraintLayout root, @NonNull CounterBinding counter) {
        this.root = root;
        this.counter = counter;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static LoadingCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps parent to layout parameters only; attaching happens separately
        // below.
        View root = inflater.inflate(R.layout.loading_card, parent, false);
        // parent must not be null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingCardBinding bind(@NonNull View rootView) {
        // With a single required child, no labeled block is needed and the error is thrown in
        // place.
        int id = R.id.loading_counter;
        View counterView = ViewBindings.findChildViewById(rootView, id);
        if (counterView == null) {
            String missingName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingName));
        }
        // The counter's own children are checked inside CounterBinding.bind; a failure there
        // reports the inner id, not loading_counter.
        CounterBinding counter = CounterBinding.bind(counterView);
        // A root that is not a ConstraintLayout throws ClassCastException here.
        return new LoadingCardBinding((ConstraintLayout) rootView, counter);
    }
}
