/*
 * Gives typed access to a card layout made of a FrameLayout root, a CardView, an icon, a content
 * ConstraintLayout and a title. Both inflate overloads end in bind, which looks up the four
 * children by ID in order and throws NullPointerException naming the first one missing. The root
 * is cast to FrameLayout only after every lookup succeeds. The static logJump is called between
 * steps, and waitDeadline runs on root access; both only log or update their own fields and do not
 * affect which views are bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivex.scanner.R;

import java.util.ArrayList;

import app.log.Logger2;

/**
 * View binding for layout {@code R.layout.en}.
 */
public final class CardItemBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final CardView card;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;


    /**
     * Starting value for logJump. The sum there is stored in a byte, so it wraps: a value of 126
     * plus 3 gives -127.
     */
    public static byte jumpTotal;

    public CardItemBinding(@NonNull FrameLayout rootView,
            @NonNull CardView card,
            @NonNull ImageView icon,
            @NonNull ConstraintLayout content,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.card = card;
        this.icon = icon;
        this.content = content;
        this.title = title;
    }

    @NonNull
    public FrameLayout getRootLayout() {
        waitDeadline();
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootLayout calls waitDeadline again, so each getRoot recomputes deadline twice.
        waitDeadline();
        return getRootLayout();
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater) {
        logJump();
        // Delegates with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToParent false and then added by addView, so
        // bind receives the layout's own root rather than the parent. Passing true therefore needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.en, parent, false);
        logJump();
        if (attachToParent) {
            logJump();
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a break it holds the ID of the view that
        // was not found, and the exception message names it.
        int id;
        missingId: {
            logJump();
            id = R.id.jn;
            CardView card = ViewBindings.findChildViewById(rootView, id);
            logJump();
            if (card == null) {
                logJump();
                break missingId;
            }

            id = com.belrivex.scanner.R.id.icon;
            logJump();
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                logJump();
                break missingId;
            }

            logJump();
            id = R.id.n8;
            logJump();
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            logJump();
            if (content == null) break missingId;

            logJump();
            id = com.belrivex.scanner.R.id.title;
            logJump();
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break missingId;

            // The cast throws ClassCastException if the root is not a FrameLayout, even when all
            // four children were found.
            return new CardItemBinding((FrameLayout) rootView, card, icon, content, title);
        }

        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    // Logs the static jump value plus the position of "C" in a fixed letter list.
    public static void logJump() {
        byte jump = jumpTotal;
        ArrayList<String> extLetter = new ArrayList<>();
        extLetter.add("A");
        extLetter.add("B");
        extLetter.add("C");
        extLetter.add("D");
        for (int j = 0; j < extLetter.size(); j++) {
            String letter = extLetter.get(j);
            // C sits at index 2, so jump grows by 3: a jumpTotal of 0 logs jump:3.
            if ("C".equals(letter)) jump += j + 1;
        }
        Logger2.log("jump:" + jump);
    }

    public long deadline;

    public final void waitDeadline() {
        // The loop runs only when the clock reads below 3097 ms; it then lowers deadline by at
        // most five and stops early if deadline reaches zero.
        deadline = System.currentTimeMillis() + 1000;
        if (deadline > 4096) return;
        int expire = 5;
        while (expire-- > 0) {
            if (deadline == 0) break;
            deadline--;
        }
    }

}
