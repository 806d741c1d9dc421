package com.talvirio.sdk.export.entity;

/**
 * A public video / rewarded interstitial descriptor carrying its placement id.
 */
public class AiadVideo {
    private String placementId;

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Stored as given; null or an unknown id is not checked here.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
