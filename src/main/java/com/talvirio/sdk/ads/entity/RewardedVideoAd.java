/*
 * Adds the video creative to NoxAd. clone shares that VideoAdEntity with the original, because
 * copy is shallow.
 */
package com.talvirio.sdk.ads.entity;

/**
 * A cached rewarded video (type 3).
 */
public class RewardedVideoAd extends NoxAd {
    private VideoAdEntity entity;

    public VideoAdEntity getEntity() {
        return entity;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
