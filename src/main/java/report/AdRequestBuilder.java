package report;

import android.app.Activity;

import java.lang.ref.WeakReference;

import ads.report.AdController;

/**
 * Builder of a show request (AdController) for one placement.
 */
public class AdRequestBuilder {
    private final AdController controller = new AdController();

    /** The show source ("infoc_adshowsource"). */
    public AdRequestBuilder adType(int adType) {
        controller.setPriority(adType);
        return this;
    }

    /** The placement key. */
    public AdRequestBuilder adId(String placeId) {
        controller.setAdId(placeId);
        return this;
    }

    /** Function id of the asking screen. */
    public AdRequestBuilder slot(int funcId) {
        controller.setSlot(funcId);
        return this;
    }

    /** Where that function was opened from. */
    public AdRequestBuilder tag(int funcSource) {
        controller.setPageIndex(funcSource);
        return this;
    }

    /** The scene whose switch decides whether the ad may show. */
    public AdRequestBuilder placement(String scene) {
        controller.setPlacement(scene);
        return this;
    }

    public AdRequestBuilder activity(Activity activity) {
        controller.setActivityRef(new WeakReference<>(activity));
        return this;
    }

    public AdRequestBuilder listener(BaseAdListener listener) {
        controller.setListener(listener);
        return this;
    }

    public AdController build() {
        return controller;
    }
}
