package com.talvirio.sdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last reported eCPM of each user-layered placement and picks the placement's
 * AppLovin ad unit (user layer) whose cpm floor that eCPM reaches.
 */
public class EcpmReporter {

    private static final EcpmReporter instance = new EcpmReporter();

    private final Map<String, Double> ecpms = new ConcurrentHashMap<String, Double>();

    /**
     * Each placement's layers (cpm floor to ad-unit id), kept once read from the configuration:
     * the caller writes the picked id back onto the cached ad unit, which would otherwise change
     * the layers themselves.
     */
    private final Map<String, TreeMap<Double, String>> layers = new ConcurrentHashMap<String, TreeMap<Double, String>>();

    public static EcpmReporter getInstance() {
        return instance;
    }

    public void report(Context context, String placementId, double ecpm) {
        ecpms.put(placementId, ecpm);
    }

    /**
     * The layer with the highest cpm floor at or below the reported eCPM; the lowest layer when
     * no eCPM is known yet or it is below every floor; null when the placement has no AppLovin
     * unit.
     */
    public String getUserLayerAdUnitId(String placementId) {
        TreeMap<Double, String> placementLayers = layers.get(placementId);
        if (placementLayers == null) {
            placementLayers = readLayers(placementId);
            layers.put(placementId, placementLayers);
        }
        Double ecpm = ecpms.get(placementId);
        Map.Entry<Double, String> layer = ecpm == null ? null : placementLayers.floorEntry(ecpm);
        if (layer == null) {
            layer = placementLayers.firstEntry();
        }
        return layer == null ? null : layer.getValue();
    }

    /**
     * The layers are the placement's ad units of the same network source as its AppLovin unit.
     */
    private static TreeMap<Double, String> readLayers(String placementId) {
        TreeMap<Double, String> result = new TreeMap<Double, String>();
        AdUnitEntity appLovinUnit = CacheConfigManager.getInstance().getAdUnitEntity(placementId, "AppLovin");
        if (appLovinUnit != null) {
            for (AdUnitEntity unit : CacheConfigManager.getInstance().getPlacementEntity(placementId).getAdNetWorkUnits()) {
                if (TextUtils.equals(appLovinUnit.getAdSource(), unit.getAdSource())) {
                    result.put((double) unit.getCpm(), unit.getAdUnitId());
                }
            }
        }
        return result;
    }
}
