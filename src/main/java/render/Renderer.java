/*
 * createView chooses the view by the ad's class. An AdMob ad inflates a NativeAdView layout,
 * registers its headline, body, action and media views, then attaches the ad. A MAX ad binds the
 * same ids through MaxNativeAdViewBinder and is drawn by the wrapper's loader. The view is kept in
 * a field so that destroy can detach it, destroy an AdMob view and reset the ad tracker.
 */
package render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.belrivex.scanner.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import adapter.max.NativeAdWrapper;
import ads.admob.NativeAdLoader;
import app.ads.loader.AdLoadTracker;

/**
 * Renders one loaded native ad into a container with the network's own native ad view, and
 * releases the view and the ad on destroy.
 */
public class Renderer {
    private final Context context;
    private final AdLoadTracker ad;
    private View view;

    /**
     * Package-private: RendererBuilder creates it only after checking that the ad holds loaded
     * data.
     */
    Renderer(@NonNull Context context, @NonNull AdLoadTracker ad) {
        this.context = context;
        this.ad = ad;
    }

    /** Adds the ad's view to container and returns it, or null if the ad cannot be rendered. */
    @Nullable
    public View createView(@NonNull ViewGroup container) {
        if (ad instanceof NativeAdLoader) {
            // Inflated without attaching, so it is added to the container only once, at the end of
            // createView.
            NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                    .inflate(R.layout.ads_native_ad, container, false);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            // Set after the asset views are registered, so the ad fills those views.
            adView.setNativeAd(((NativeAdLoader) ad).getData());
            view = adView;
        } else if (ad instanceof NativeAdWrapper) {
            NativeAdWrapper maxAd = (NativeAdWrapper) ad;
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.ads_native_ad_body)
                    .setTitleTextViewId(R.id.ad_headline)
                    .setBodyTextViewId(R.id.ad_body)
                    .setCallToActionButtonId(R.id.ad_call_to_action)
                    .build();
            MaxNativeAdView adView = new MaxNativeAdView(binder, context);
            // A failed render returns null before any view is stored or added.
            if (!maxAd.getNativeAdLoader().render(adView, maxAd.getData())) {
                return null;
            }
            view = adView;
        } else {
            // Ad types other than AdMob and MAX native ads give no view.
            return null;
        }
        container.addView(view);
        return view;
    }

    public void destroy() {
        if (view != null) {
            // Detached from its current parent, whichever container that is.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Only the AdMob view is destroyed here; a MAX view is only detached.
            if (view instanceof NativeAdView) {
                ((NativeAdView) view).destroy();
            }
            view = null;
        }
        // The ad is reset even when no view was created.
        ad.reset();
    }
}
