package com.talvirio.sdk.ads.bidding.model;

import com.talvirio.sdk.export.entity.AdSize;

/**
 * The last bid request of a placement, kept so its AdSize can be reused.
 */
public class BidRequest {
    private String placementId;
    private AdSize adSize;

    public BidRequest(String placementId, AdSize adSize) {
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
