/* Stand-in for AppLovin MAX's MaxNativeAdViewBinder (not served here): layout and view ids. */
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutId;
    int titleId;
    int bodyId;
    int callToActionId;

    MaxNativeAdViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final MaxNativeAdViewBinder binder;

        public Builder(int layoutId) {
            binder = new MaxNativeAdViewBinder(layoutId);
        }

        public Builder setTitleTextViewId(int id) {
            binder.titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            binder.bodyId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            binder.callToActionId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return binder;
        }
    }
}
