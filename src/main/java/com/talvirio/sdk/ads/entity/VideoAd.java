package com.talvirio.sdk.ads.entity;

/**
 * A video placement source (type 1).
 */
public class VideoAd {
    /**
     * This class does not extend NoxAd, so it has no placement, revenue or clone.
     */
    private VideoAdEntity entity;

    public VideoAdEntity getEntity() {
        return entity;
    }
}
