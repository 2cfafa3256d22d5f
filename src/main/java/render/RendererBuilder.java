package render;

import android.content.Context;

import androidx.annotation.Nullable;

import adapter.max.NativeAdWrapper;
import ads.admob.NativeAdLoader;
import app.ads.loader.AdLoadTracker;

/**
 * Picks the renderer for a loaded native ad: AdMob and MAX native ads can be rendered.
 */
public class RendererBuilder {
    private final Context context;
    private final AdLoadTracker ad;

    public RendererBuilder(Context context, AdLoadTracker ad) {
        this.context = context;
        this.ad = ad;
    }

    /** Null when there is no context or the ad is not a loaded native ad. */
    @Nullable
    public Renderer build() {
        if (context == null) {
            return null;
        }
        if (ad instanceof NativeAdLoader && ((NativeAdLoader) ad).getData() != null) {
            return new Renderer(context, ad);
        }
        if (ad instanceof NativeAdWrapper && ((NativeAdWrapper) ad).getData() != null
                && ((NativeAdWrapper) ad).getNativeAdLoader() != null) {
            return new Renderer(context, ad);
        }
        return null;
    }
}
