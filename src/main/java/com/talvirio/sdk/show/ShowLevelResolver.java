package com.talvirio.sdk.show;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The show side of the own-network ("Telnono") cache: the show level of a placement's ad (the
 * 1-based position, among the placement's ad units, of the unit that supplied it; 0 when unknown),
 * the ad taken for a banner show, and its destruction.
 */
public class ShowLevelResolver {

    private static ShowLevelResolver instance;

    /**
     * Guarded by this object's lock, like shownAds; the getters and setters below are synchronized
     * for that reason.
     */
    private final Map<String, Integer> showLevels = new HashMap<>();

    /**
     * The ad last taken for a show, per placement, so destroyBanner can release it.
     */
    private final Map<String, NoxAd> shownAds = new HashMap<>();

    public static synchronized ShowLevelResolver getInstance() {
        if (instance == null) {
            instance = new ShowLevelResolver();
        }
        return instance;
    }

    public synchronized int getShowLevel(String placementId) {
        Integer level = showLevels.get(placementId);
        // A placement that never filled gives 0; a filled one gives its unit index plus 1, so at
        // least 1.
        return level != null ? level : 0;
    }

    /**
     * Set by TelnonoAdManager when a unit's load fills the placement.
     */
    public synchronized void setShowLevel(String placementId, int level) {
        // Overwrites the previous level; a level stays after its ad is taken, until the next fill
        // replaces it.
        showLevels.put(placementId, level);
    }

    /**
     * Takes the placement's cached own-network ad for a show (the next one starts loading), or
     * null. The cache holds one ad per placement, so the position selects nothing further.
     */
    public NoxAd getAd(String placementId, int position) {
        // Called outside the lock, since pullCachedAd also starts the next load and runs adapter
        // code.
        NoxAd ad = TelnonoAdManager.getInstance().pullCachedAd(placementId);
        if (ad != null) {
            synchronized (this) {
                // Only the latest ad per placement is kept; destroyBanner releases just that one.
                shownAds.put(placementId, ad);
            }
        }
        return ad;
    }

    /**
     * Destroys the banner or native ad last taken for the placement, in its adapter and in the
     * placement registry.
     */
    public void destroyBanner(String placementId) {
        NoxAd ad;
        synchronized (this) {
            // Removed under the lock, so two destroy calls for one placement destroy the ad once.
            ad = shownAds.remove(placementId);
        }
        if (ad == null) {
            return;
        }
        // The ad's network source name is the key its adapter is registered under.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(ad.getNetworkSourceName());
        // Ads of other types are only dropped from shownAds.
        if (ad instanceof BannerAd) {
            adapter.destroyAdapterBannerAd((BannerAd) ad);
            AdPlacementManager.getInstance().removeTelnonoBanner(ad.getAdId());
        } else if (ad instanceof NativeAd) {
            adapter.destroyAdapterNativeAd((NativeAd) ad);
            AdPlacementManager.getInstance().removeTelnonoNative(ad.getAdId());
        }
    }
}
