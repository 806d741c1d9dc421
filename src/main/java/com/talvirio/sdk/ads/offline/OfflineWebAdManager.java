package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.ads.entity.NoxAd;

/**
 * Preloaded offline web ads, one per placement, that NoxBannerView asks for when no bid winner,
 * third-party ad or cached Telnono ad is there. No code of the SDK preloads an ad into it, so it
 * holds none: hasAd answers false and getAd null.
 */
public class OfflineWebAdManager {

    private static OfflineWebAdManager instance;

    public static OfflineWebAdManager getInstance() {
        if (instance == null) {
            instance = new OfflineWebAdManager();
        }
        return instance;
    }

    /**
     * Ignores placementId and always answers false.
     */
    public boolean hasAd(String placementId) {
        return false;
    }

    /**
     * Always returns null, so callers must check hasAd first or handle null.
     */
    public NoxAd getAd(String placementId) {
        return null;
    }
}
