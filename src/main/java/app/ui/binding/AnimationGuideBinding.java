/*
 * Binds a ConstraintLayout root to its guideline, two Lottie animation views, a text view and a
 * nested TextRowBinding, looking each child up by id and stopping at the first one that is
 * missing. Callers can pass an existing view to bind, or call inflate to create the layout and
 * bind it. The instance counter and the static offset feed only logging helpers. getRoot and
 * getRootView run process before returning the root, and bind and inflate call logPointOffset
 * around each step.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.belrivex.scanner.R;

public final class AnimationGuideBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final LottieAnimationView firstAnimation;

    @NonNull
    public final LottieAnimationView secondAnimation;

    @NonNull
    public final TextView yiText;

    /**
     * Built by TextRowBinding.bind on the child found under R.id.yj, so it wraps that child and
     * not the root.
     */
    @NonNull
    public final TextRowBinding headerBinding;

    public long counter;


    /**
     * Shared by all instances, and read by logPointOffset each time it runs.
     */
    public static long offset;


    public AnimationGuideBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
                          @NonNull LottieAnimationView rjAnimationView,
                          @NonNull LottieAnimationView rkAnimationView, @NonNull TextView yiText,
                          @NonNull TextRowBinding yjTextRowLayout) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.firstAnimation = rjAnimationView;
        this.secondAnimation = rkAnimationView;
        this.yiText = yiText;
        this.headerBinding = yjTextRowLayout;
    }

    /**
     * Returns at once while counter is 0, which is its default and is never changed outside this
     * method. Otherwise counter is reset to 1049294, and the first loop pass has ss 0, where 0 %
     * 1049294 == 0, so counter becomes 1049295 before the break and that value is logged.
     */
    public final void process() {
        if(this.counter == 0 ) return;
        this.counter=1049294L;
        for (int ss = 0; ss<3; ss++) {
            if (ss%this.counter==0) {
                this.counter+=1;
                break;
            }
        }
        DebugLog.Logger2.logValue(counter);
    }

    @NonNull
    public ConstraintLayout getRootView() {
        process();
        return this.rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // getRootView also calls process, so each getRoot call runs it twice before returning the
        // root.
        process();
        return getRootView();
    }

    @NonNull
    public static AnimationGuideBinding bind(@NonNull View rootView) {
        int id;
        logPointOffset();
        // Leaves the block with the id of the first missing child view.
        missingId: {
            id = R.id.kn;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            logPointOffset();
            if (guideline == null) {
                break missingId;
            }

            logPointOffset();
            id = R.id.rj;
            logPointOffset();
            LottieAnimationView rjAnimationView = ViewBindings.findChildViewById(rootView, id);
            if (rjAnimationView == null) {
                logPointOffset();
                break missingId;
            }

            id = R.id.rk;
            LottieAnimationView rkAnimationView = ViewBindings.findChildViewById(rootView, id);
            logPointOffset();

            if (rkAnimationView == null) {
                break missingId;
            }

            logPointOffset();
            id = R.id.yi;
            logPointOffset();
            TextView yiText = ViewBindings.findChildViewById(rootView, id);
            if (yiText == null) {
                break missingId;
            }
            id = R.id.yj;
            logPointOffset();
            View yjTextRowLayout = ViewBindings.findChildViewById(rootView, id);
            logPointOffset();
            if (yjTextRowLayout == null) {
                logPointOffset();
                break missingId;
            }
            TextRowBinding binding = TextRowBinding.bind(yjTextRowLayout);


            // The cast throws ClassCastException when the view passed in is not a
            // ConstraintLayout.
            return new AnimationGuideBinding((ConstraintLayout) rootView, guideline, rjAnimationView, rkAnimationView,
                    yiText, binding);
        }
        // This line is reached only through a break, so id holds the first lookup that returned
        // null, and getResourceName turns it into the name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        logPointOffset();
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @NonNull
    public static AnimationGuideBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching, so the parent only supplies layout params. When
        // attachToParent is true the view is added by hand, and parent must then be non-null or
        // addView throws.
        View root = inflater.inflate(R.layout.f5, parent, false);
        if (attachToParent) {
            logPointOffset();
            parent.addView(root);
        }
        logPointOffset();
        return bind(root);
    }

    /**
     * Starts from (500, 500), and each of five passes adds (10, 5) unless i + offset is 0, in
     * which case it subtracts (5, 10). With offset 0 only pass 0 subtracts, giving (495, 490) and
     * then (535, 510), which passes the x > 100 and y > 200 test and is logged.
     */
    public static void logPointOffset() {
        long k = AnimationGuideBinding.offset;
        Point p = new Point(500, 500);
        for (int i=0; i<5; i++) {
            if (i+k != 0 ) {
                p.x+=10;
                p.y+=5;
            } else {
                p.x-=5;
                p.y-=10;
            }

        }
        if (p.x>100&&p.y>200) {
            DebugLog.Logger2.log("pt.x:"+p.x+"pt.y:"+p.y);
        }

    }

}
