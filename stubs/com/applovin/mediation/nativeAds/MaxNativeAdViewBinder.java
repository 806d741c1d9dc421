// Stand-in for the AppLovin MAX SDK: MaxNativeAdViewBinder, the layout and view ids of a native ad.
// The stand-in view only inflates the layout, so the view ids are not kept.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {

    final int layoutResId;

    private MaxNativeAdViewBinder(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public static class Builder {

        private final int layoutResId;

        public Builder(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public Builder setTitleTextViewId(int id) {
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            return this;
        }

        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(layoutResId);
        }
    }
}
