package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.ads.entity.NoxAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Preloaded offline web ads, one per placement, that NoxBannerView asks for when no bid winner,
 * third-party ad or cached Telnono ad is there. No code of the SDK preloads an ad into it, so it
 * holds none and hasAd answers false.
 */
public class OfflineWebAdManager {

    private static OfflineWebAdManager instance;

    private final Map<String, NoxAd> ads = new HashMap<>();

    public static OfflineWebAdManager getInstance() {
        if (instance == null) {
            instance = new OfflineWebAdManager();
        }
        return instance;
    }

    public boolean hasAd(String placementId) {
        return ads.containsKey(placementId);
    }

    public NoxAd getAd(String placementId) {
        return ads.get(placementId);
    }
}
