package com.talvirio.sdk.crazycache.config;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-placement cache of the fetched configuration (filled by ConfigFetcher): the placement's
 * request parameters, its network branch and its config version; the placement itself is the one
 * in AdPlacementManager. Getters return null for an unknown placement.
 */
public class CacheConfigManager {

    private static CacheConfigManager instance;

    private final Map<String, ConfigRequestTempEntity> requests = new HashMap<>();

    private final Map<String, String> branches = new HashMap<>();

    private final Map<String, String> adVersions = new HashMap<>();

    public static synchronized CacheConfigManager getInstance() {
        if (instance == null) {
            instance = new CacheConfigManager();
        }
        return instance;
    }

    public void putPlacement(String placementId, ConfigRequestTempEntity request, String branch, String adVersion) {
        // The three maps are written together, so a placement is present in all or none. Putting
        // it again replaces all three values.
        requests.put(placementId, request);
        branches.put(placementId, branch);
        adVersions.put(placementId, adVersion);
    }

    public ConfigRequestTempEntity getConfigRequestTemp(String placementId) {
        return requests.get(placementId);
    }

    public String getNetworkBranch(String placementId) {
        return branches.get(placementId);
    }

    public String getAdVersion(String placementId) {
        return adVersions.get(placementId);
    }

    public PlacementEntity getPlacementEntity(String placementId) {
        // Read from AdPlacementManager on every call, so it always reflects that manager's current
        // placement.
        return AdPlacementManager.getInstance().getPlacement(placementId);
    }

    /**
     * The placement's ad unit of a network, named as a branch ("AppLovin") or as its mediation
     * adapter ("AppLovinMediation"). The cached instance itself is returned.
     */
    public AdUnitEntity getAdUnitEntity(String placementId, String network) {
        PlacementEntity placement = getPlacementEntity(placementId);
        if (placement == null) {
            return null;
        }
        // network must not be null. The first unit that matches either name wins, e.g. "AppLovin"
        // matches an adSource of "AppLovin" or "AppLovinMediation".
        for (AdUnitEntity unit : placement.getAdNetWorkUnits()) {
            if (network.equals(unit.getAdSource()) || (network + "Mediation").equals(unit.getAdSource())) {
                return unit;
            }
        }
        return null;
    }
}
