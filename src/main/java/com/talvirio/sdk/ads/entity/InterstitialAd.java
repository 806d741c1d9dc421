package com.talvirio.sdk.ads.entity;

/**
 * A cached interstitial (type 5, or 9 for a rewarded interstitial kept among interstitials). It
 * holds either a video source or a native source.
 */
public class InterstitialAd extends NoxAd {
    private VideoAdEntity videoSource;
    private NativeAd nativeSource;

    public VideoAdEntity getVideoSource() {
        return videoSource;
    }

    public NativeAd getNativeSource() {
        return nativeSource;
    }

    /**
     * The copy is shallow: the clone shares the original's videoSource and nativeSource objects.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
