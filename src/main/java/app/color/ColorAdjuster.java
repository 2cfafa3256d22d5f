/*
 * Recolors one specific color toward a theme primary color by an amount that grows with a size
 * value, and keeps the input's own alpha. The Context constructor reads an enabled flag, three
 * colors and the display density from theme attributes. adjustColor sends only colors that match
 * targetColor, with alpha ignored, to blendColor, and computeFactor sets how strong that blend is.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.ids.ResourceIdsSetD;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

public class ColorAdjuster {
    public static final int alphaLevel;

    public final boolean enabled;

    public final int primaryColor;

    public final int secondaryColor;

    public final int targetColor;

    public final float density;

    static {
        // Math.round gives 5 here. blendColor uses it as the alpha, 5 out of 255, when layering
        // secondaryColor.
        alphaLevel = (int) Math.round(5.1000000000000005);
    }

    /**
     * Missing attributes fall back to false or 0, and a density of 0 or less makes computeFactor
     * return 0.
     */
    public ColorAdjuster(@NonNull Context ctx) {
        this(
                MaterialAttributes.resolveBoolean(ctx, ResourceIdsSetD.enabledAttr, false),
                MaterialColors.getColor(ctx, ResourceIdsSetD.primaryColorAttr, 0),
                MaterialColors.getColor(ctx, ResourceIdsSetD.secondaryColorAttr, 0),
                MaterialColors.getColor(ctx, ResourceIdsSetD.targetColorAttr, 0),
                ctx.getResources().getDisplayMetrics().density
        );
    }

    public ColorAdjuster(boolean On, @ColorInt int i, @ColorInt int i2, @ColorInt int i3, float f) {
        this.enabled = On;
        this.primaryColor = i;
        this.secondaryColor = i2;
        this.targetColor = i3;
        this.density = f;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @ColorInt
    public int adjustColor(@ColorInt int i, float f) {
        return (!this.enabled || !isTargetColor(i)) ? i : blendColor(i, f);
    }

    @ColorInt
    public int blendColor(@ColorInt int i2, float f) {
        float fComputeFactor = computeFactor(f);
        int iAlpha = Color.alpha(i2);
        // The alpha is saved and the color is made opaque for layering, then the alpha is
        // restored, so only RGB changes. The faint secondaryColor layer is added only when some
        // primary blend happened.
        int iBlended = MaterialColors.layer(ColorUtils.setAlphaComponent(i2, 255), this.primaryColor, fComputeFactor);
        return ColorUtils.setAlphaComponent((fComputeFactor > 0.0f && this.secondaryColor != 0) ? MaterialColors.layer(iBlended, ColorUtils.setAlphaComponent(this.secondaryColor, alphaLevel)) : iBlended, iAlpha);
    }

    public float computeFactor(float f) {
        if (this.density <= 0.0f || f <= 0.0f) {
            return 0.0f;
        }
        // Example: f = 2 and density = 2 give log1p(1) ≈ 0.693, which times 4.5 plus 2 is about
        // 5.12, so the factor is about 0.051. Results for positive f lie above 0.02 and are capped
        // at 1.
        return Math.min((((float) Math.log1p(f / this.density)) * 4.5f) + 2.0f, 100.0f) / 100.0f;
    }

    public final boolean isTargetColor(@ColorInt int i) {
        // This matches only when targetColor is itself fully opaque, because the input is forced
        // to alpha 255 first. The fallback targetColor of 0 therefore never matches.
        return ColorUtils.setAlphaComponent(i, 255) == this.targetColor;
    }
}
