package com.talvirio.sdk.crazycache.entity;

import com.talvirio.sdk.export.entity.AdSize;

/**
 * The request parameters saved when a placement was first fetched (adType 4 banner, 5
 * interstitial).
 */
public class ConfigRequestTempEntity {
    private String placementId;
    private AdSize adSize;
    /**
     * Boxed, so it can be null when no native type was saved; unboxing it into an int then throws
     * a NullPointerException.
     */
    private Integer nativeType;
    private int adType;

    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public Integer getNativeType() {
        return nativeType;
    }

    public int getAdType() {
        return adType;
    }
}
