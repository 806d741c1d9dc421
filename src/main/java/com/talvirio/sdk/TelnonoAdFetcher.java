package com.talvirio.sdk;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.show.TelnonoAdManager;

/**
 * Starts caching an ad for a placement on request of the host (the Unity bridge), from the
 * placement's own ad units, where the rewarded-interstitial show looks for it. The listener hears
 * the load's outcome; the cached ad is also announced to the placement's wait listener
 * (Telnono.waitAdCacheForSuccess).
 */
public class TelnonoAdFetcher {

    public static TelnonoAdFetcher build() {
        return new TelnonoAdFetcher();
    }

    public void startRewardedInterstitialAdFetch(String placementId, OnAdCacheStartListener listener) {
        // The same id mapping as the wait and show calls, so the finished load wakes their listener.
        String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        PlacementEntity placement = AdPlacementManager.getInstance().getPlacement(realPlacementId);
        if (placement == null) {
            listener.startFailed(-1, "placement not configured");
            return;
        }
        TelnonoAdManager.getInstance().fetch(realPlacementId, listener);
    }
}
