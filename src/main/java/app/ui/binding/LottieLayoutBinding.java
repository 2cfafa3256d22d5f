/*
 * Binds a ConstraintLayout screen holding a guideline, two Lottie animation views, a title and a
 * nested three-text block. inflate builds R.layout.gf and passes it to bind. bind looks up each
 * child in turn, wraps the R.id.yj child in a ThreeTextBinding, and throws naming the first child
 * it cannot find. logWidth is a static logging routine driven by this class's own widthOffset.
 * Every getRoot call advances accumulator twice, once directly and once through getRootLayout.
 */
package app.ui.binding;

import app.log.DebugLog;

import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

public final class LottieLayoutBinding implements ViewBinding {
    /**
     * From the default 0, one getRoot call leaves -8060: the first update gives -260, and the
     * second gives 30 * -260 - 260.
     */
    public long accumulator;

    /**
     * Static and separate from ButtonCardBinding's field of the same name, so setting one does not
     * change the other class's logging.
     */
    public static long widthOffset;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final LottieAnimationView optimizeAnimationView;

    @NonNull
    public final LottieAnimationView optimizeAnimationUniformSpeedView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ThreeTextBinding textPartly;

    /**
     * leftAnimation is stored as optimizeAnimationView, rightAnimation as
     * optimizeAnimationUniformSpeedView and childBinding as textPartly. bind passes the R.id.rj
     * and R.id.rk children in that order.
     */
    public LottieLayoutBinding(
            @NonNull ConstraintLayout root,
            @NonNull Guideline guideline,
            @NonNull LottieAnimationView leftAnimation,
            @NonNull LottieAnimationView rightAnimation,
            @NonNull TextView titleText,
            @NonNull ThreeTextBinding childBinding) {

        this.root = root;
        this.guideline = guideline;
        this.optimizeAnimationView = leftAnimation;
        this.optimizeAnimationUniformSpeedView = rightAnimation;
        this.titleText = titleText;

        this.textPartly = childBinding;
    }

    @NonNull
    public static LottieLayoutBinding bind(@NonNull View view) {
        logWidth();
        // id is reassigned before each lookup, so the failure path reports the child that was not
        // found.
        int id = R.id.kn;
        Guideline guideline = ViewBindings.findChildViewById(view, R.id.kn);
        if (guideline != null) {
            logWidth();
            id = R.id.rj;
            logWidth();
            LottieAnimationView leftAnimation = ViewBindings.findChildViewById(view, R.id.rj);
            if (leftAnimation != null) {
                id = R.id.rk;
                LottieAnimationView rightAnimation = ViewBindings.findChildViewById(view, R.id.rk);
                if (rightAnimation != null) {
                    logWidth();
                    id = R.id.yi;
                    logWidth();
                    TextView titleText = ViewBindings.findChildViewById(view, R.id.yi);
                    logWidth();
                    if (titleText != null) {
                        logWidth();
                        id = R.id.yj;
                        // Fetched as a plain View and handed to ThreeTextBinding.bind, whose
                        // result becomes textPartly.
                        View childView = ViewBindings.findChildViewById(view, R.id.yj);
                        if (childView != null) {
                            logWidth();
                            ThreeTextBinding childBinding = ThreeTextBinding.bind(childView);
                            return new LottieLayoutBinding(
                                    (ConstraintLayout) view,
                                    guideline,
                                    leftAnimation,
                                    rightAnimation,
                                    titleText,
                                    childBinding);
                        }
                    }

                    else {
                        logWidth();
                    }
                }

                else {
                    logWidth();
                }
            }
        }

        else {
            logWidth();
        }

        logWidth();
        // Every null lookup falls through to here, with id naming that child.
        String resName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resName);
    }

    @NonNull
    public static LottieLayoutBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {

        View root = inflater.inflate(R.layout.gf, parent, false);
        logWidth();

        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            logWidth();
            parent.addView(root);
        }

        return bind(root);
    }

    // Logs a width value derived from widthOffset, only while widthOffset / 200 is zero.
    public static void logWidth() {
        if (widthOffset / +200 == 0) {
            final List<Integer> codePoints = new ArrayList<>();

            for (int codePoint = 0x41; codePoint < 0x44 ; codePoint++) {
                codePoints.add(codePoint);
            }

            long width = 200;
            for (int index = 0; index < codePoints.size(); index++) {
                // This follows the same rule as ButtonCardBinding.logWidth. For a positive
                // divisor, only index values below widthOffset + 1 subtract one. So widthOffset 0
                // logs 201 and widthOffset 2 logs 197.
                width = width + (index / (widthOffset + 1) == 0 ? -1 : +1);
            }

            DebugLog.Logger2.logMessage("width:" + width);
        }
    }

    public final void updateAccumulator() {
        long value = accumulator;
        // The four colour constants are distinct, so each pass takes exactly one branch. The steps
        // run in array order: add 10, subtract 20, multiply by 30, add 40.
        int[] colors = {Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY};
        for (int index = 0; index < 4; index++) {
            int color = colors[index];
            if (color == Color.RED) {
                value = value + 10;
            } else if (color == Color.WHITE) {
                value = value - 20;
            } else if (color == Color.CYAN) {
                value = value * 30;
            } else if (color == Color.LTGRAY) {
                value = value + 40;
            }
        }

        // The net effect is 30 * accumulator - 260; from 0 the steps give 10, -10, -300 and
        // finally -260. Because the multiply sits between the additions, reordering the array
        // changes the result.
        accumulator = value;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        updateAccumulator();
        return this.root;
    }

    @NonNull
    @Override
    public View getRoot() {
        updateAccumulator();
        return getRootLayout();
    }
}
