package com.talvirio.sdk.ads.bidding;

import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.show.TelnonoAdManager;

/**
 * The own-network ("Telnono") side of the bid comparison: the ad TelnonoAdManager has cached for
 * the placement.
 */
public class BidAdPool {

    private static BidAdPool instance;

    public static synchronized BidAdPool getInstance() {
        if (instance == null) {
            instance = new BidAdPool();
        }
        return instance;
    }

    /**
     * Returns the placement's cached own-network ad without taking it, or null. The cache holds one
     * ad per placement, so the index (-1 from getBestBidAd) selects nothing further.
     */
    public NoxAd getAd(String placementId, int index) {
        return TelnonoAdManager.getInstance().getCachedAd(placementId);
    }
}
