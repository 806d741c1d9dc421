package com.talvirio.sdk.ads.entity;

/**
 * The video creative behind a video, rewarded video or interstitial ad.
 */
public class VideoAdEntity {
    private String clickThrough;

    /**
     * Returns null until a click-through URL has been set on the creative.
     */
    public String getClickThrough() {
        return clickThrough;
    }
}
