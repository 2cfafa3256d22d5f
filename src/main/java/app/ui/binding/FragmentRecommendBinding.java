/*
 * Inflates or wraps the recommend page and keeps typed references to its animation, two texts,
 * card list container and ad body frame. Both inflate overloads end in bind, so one bind path
 * serves freshly inflated and existing views alike. bind checks the five children in declaration
 * order and throws on the first absent one. The root must be a ScrollView, because the constructor
 * field is typed that way and bind casts to it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;

/**
 * Binding for R.layout.fragment_recommend, the page RecommendFragment shows after a function
 * finishes: an animation, a title and text, the guide card list and the native ad body.
 */
public final class FragmentRecommendBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final TextView primaryText;

    @NonNull
    public final TextView secondaryText;

    @NonNull
    public final LinearLayout layoutCardList;

    @NonNull
    public final FrameLayout bodyLayout;

    public FragmentRecommendBinding(@NonNull ScrollView root,
            @NonNull LottieAnimationView animationView, @NonNull TextView primaryText,
            @NonNull TextView secondaryText, @NonNull LinearLayout layoutCardList,
            @NonNull FrameLayout bodyLayout) {
        this.root = root;
        this.animationView = animationView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.layoutCardList = layoutCardList;
        this.bodyLayout = bodyLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static FragmentRecommendBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecommendBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is always passed to the inflater as false, so parent only supplies layout
        // parameters and the returned View is the layout's own root, not the parent.
        View root = inflater.inflate(R.layout.fragment_recommend, parent, false);
        // parent must not be null when attachToParent is true.
        if (attachToParent) {
            // The root is attached here instead, after inflation, so bind below always receives
            // the layout root, whichever way attachToParent was set.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecommendBinding bind(@NonNull View rootView) {
        // id names the lookup in progress, so the exception reports the first missing view.
        int id;
        // The labeled block lets any failed lookup jump past the return to the shared throw.
        missingId: {
            id = R.id.animation_view;
            // findChildViewById is generic, so the assignment target alone picks the
            // LottieAnimationView type; a view of another class under this id fails with
            // ClassCastException, not with the null check.
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }
            id = R.id.primary_text;
            TextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }
            id = R.id.secondary_text;
            TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }
            id = R.id.layout_card_list;
            LinearLayout layoutCardList = ViewBindings.findChildViewById(rootView, id);
            if (layoutCardList == null) {
                break missingId;
            }
            id = R.id.body_layout;
            FrameLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout == null) {
                break missingId;
            }
            // Casting to ScrollView matches the type of the root field; a different root class
            // throws ClassCastException.
            return new FragmentRecommendBinding((ScrollView) rootView, animationView, primaryText,
                    secondaryText, layoutCardList, bodyLayout);
        }
        // id still holds the lookup that failed, so a missing body frame reports body_layout.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
