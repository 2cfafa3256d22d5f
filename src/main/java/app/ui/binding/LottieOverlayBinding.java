/*
 * Binds a layout with a RelativeLayout root, a LottieAnimationView and a TextView into one holder
 * object. inflate builds the view tree and passes it to bind, which looks up each required child
 * by id and throws a NullPointerException naming the first id it cannot find. getRoot and
 * getRootLayout also run advanceCounter on the public counter field. Most inflate and bind steps
 * log a number derived from the static ratio field through logRatio.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.log.DebugLog;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;

public final class LottieOverlayBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Holds the same object as rootLayout, because bind passes the cast root view for both.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final TextView messageView;

    public LottieOverlayBinding(@NonNull RelativeLayout rootLayout,
            @NonNull RelativeLayout contentLayout, @NonNull LottieAnimationView animationView,
            @NonNull TextView messageView) {
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.animationView = animationView;
        this.messageView = messageView;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        // getRoot calls advanceCounter and then this method, which calls it again, so each getRoot
        // call runs it twice and logs twice.
        advanceCounter();
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        advanceCounter();
        return getRootLayout();
    }

    /**
     * After any call to advanceCounter this holds 44 or 4. It is public, so other code can write
     * any value into it between calls.
     */
    public int counter;
    public final void advanceCounter() {
        int current = counter;

        // A nonzero counter is incremented first, and zero stays zero. For example, 44 becomes 45,
        // which is still under 100, so the first branch runs.
        if(current != 0) {
            current++;

            counter = current;
        }
        // Each branch counts five loop passes. From 50, the post-decrement test passes for 50
        // through 46, fails at 45 and leaves counter at 44. From 10, it passes for 10 through 6
        // and leaves 4. The logged index is 5 either way.
        if (counter < 100) {
            counter = 50;
            int index = 0;
            while (counter-- > 45) {
                index++;
            }
            DebugLog.logNumber(index);
        } else {
            counter = 10;
            int index = 0;
            while (counter-- > 5) {
                index++;
            }
            DebugLog.logNumber(index);
        }
    }

    public static float ratio;

    public static void logRatio() {
        float result = ratio;
        // NaN fails all three comparisons and falls to the last branch, which logs 0. A ratio of
        // 4.6 logs 5. Anything below 2.71, including the default 0, logs 3. Exactly 2.71 logs the
        // rounded sum, 5.
        boolean higher = result > 2.71f;
        boolean lower = result < 2.71f;
        boolean equal = result == 2.71f;
        int value;
        if (higher) {
            value = Math.round(result);
        } else if (lower) {
            value = Math.round(2.71f);
        } else if (equal) {
            value = Math.round(result + 2.71f);
        } else {
            value = 0;
        }
        DebugLog.logNumber(value);
    }

    @NonNull
    public static LottieOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        logRatio();
        // Inflating with attachToRoot false still lets the parent supply layout params. The view
        // is added afterwards only when asked, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.f4, parent, false);
        logRatio();
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LottieOverlayBinding bind(@NonNull View rootView) {
        logRatio();
        int id;
        // The cast runs before any lookup, so a root that is not a RelativeLayout throws
        // ClassCastException before any child is checked.
        RelativeLayout contentLayout = (RelativeLayout) rootView;
        // Leaving this block means a required child view is missing.
        missing_id: {
            logRatio();
            // id always holds the id of the lookup in progress, so after a break it names the
            // child that was missing.
            id = R.id.oe;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                logRatio();
                break missing_id;
            }
            id = R.id.og;
            logRatio();
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                logRatio();
                break missing_id;
            }
            return new LottieOverlayBinding((RelativeLayout) rootView, contentLayout, animationView, messageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        logRatio();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
