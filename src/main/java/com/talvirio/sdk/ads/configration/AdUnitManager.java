package com.talvirio.sdk.ads.configration;

import com.talvirio.sdk.ads.adapters.applovinmediation.AppLovinMediationAdapter;
import com.talvirio.sdk.ads.adapters.triton.TritonMediationAdapter;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the mediation adapter instances, keyed by adapter name ("AppLovinMediation",
 * "TritonMediation": the network source name the adapter puts on its ads and the name ad units
 * give as their source).
 */
public class AdUnitManager {

    /**
     * Created lazily on first getInstance; the method is synchronized so concurrent first calls
     * still share one instance.
     */
    private static AdUnitManager instance;

    /**
     * Every read and write goes through synchronized (adapters), because setupAdapters and
     * getAvailableAdapter can run on different threads.
     */
    private final Map<String, AbstractAdapter> adapters = new HashMap<>();

    public static synchronized AdUnitManager getInstance() {
        if (instance == null) {
            instance = new AdUnitManager();
        }
        return instance;
    }

    /**
     * Creates, initialises and registers the adapters the placements' ad units name: the AppLovin
     * mediation adapter (started through initAdapterForResult, which builds its AppLovin SDK) and the
     * Triton audio adapter, each skipped when its SDK is absent. Each adapter is set up once, with
     * the first unit that names it, on the SDK's main context.
     */
    public void setupAdapters(List<PlacementEntity> placements) {
        for (PlacementEntity placement : placements) {
            for (AdUnitEntity unit : placement.getAdNetWorkUnits()) {
                String adapterName = unit.getAdSource();
                // An adapter already registered under this name is kept, so only the first unit
                // naming an adapter sets it up.
                if (getAvailableAdapter(adapterName) != null) {
                    continue;
                }
                // Any other source name gives null. A null from setupAdapter is also skipped
                // without registering anything.
                AbstractAdapter adapter = "AppLovinMediation".equals(adapterName) ? AppLovinMediationAdapter.setupAdapter(adapterName)
                        : "TritonMediation".equals(adapterName) ? TritonMediationAdapter.setupAdapter(adapterName) : null;
                if (adapter == null) {
                    continue;
                }
                // Only the AppLovin adapter is started through initAdapterForResult; every other
                // adapter goes through initAdapter.
                if (adapter instanceof AppLovinMediationAdapter) {
                    adapter.initAdapterForResult(placement.getPlacementId(), ContextProxy.getDefaultContext(), unit, null);
                } else {
                    adapter.initAdapter(placement.getPlacementId(), ContextProxy.getDefaultContext(), unit, null);
                }
                // The adapter is registered only after its init call returns.
                synchronized (adapters) {
                    adapters.put(adapterName, adapter);
                }
            }
        }
    }

    /**
     * Returns null when no adapter has that name.
     */
    public AbstractAdapter getAvailableAdapter(String adapterName) {
        synchronized (adapters) {
            return adapters.get(adapterName);
        }
    }

    /**
     * The placement's ad units, or null for an unknown placement.
     */
    public List<AdUnitEntity> getSupportAdUnit(String placementId) {
        PlacementEntity placement = AdPlacementManager.getInstance().getPlacement(placementId);
        // An unknown placement gives null, not an empty list.
        if (placement == null) {
            return null;
        }
        return placement.getAdNetWorkUnits();
    }
}
