package com.talvirio.sdk.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last reported eCPM of each user-layered placement and picks the placement's
 * AppLovin ad unit (user layer) whose cpm floor that eCPM reaches.
 */
public class EcpmReporter {

    private static final String PREFS_NAME = "talvirio_ecpm";

    private static final EcpmReporter instance = new EcpmReporter();

    private final Map<String, Double> ecpms = new ConcurrentHashMap<String, Double>();

    /**
     * Each placement's layers, kept once read from the configuration: the caller writes the
     * picked id back onto the cached ad unit, which would otherwise change the layers themselves.
     */
    private final Map<String, List<Layer>> layers = new ConcurrentHashMap<String, List<Layer>>();

    public static EcpmReporter getInstance() {
        return instance;
    }

    /**
     * Stored in memory and in SharedPreferences, so the layer survives a restart.
     */
    public void report(Context context, String placementId, double ecpm) {
        ecpms.put(placementId, ecpm);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(placementId, String.valueOf(ecpm)).apply();
    }

    /**
     * The layer with the highest cpm floor at or below the reported eCPM; the lowest layer when
     * no eCPM is known yet or it is below every floor. With no layers in the configuration the
     * cached AppLovin unit keeps its own id.
     */
    public String getUserLayerAdUnitId(String placementId) {
        List<Layer> placementLayers = layers.get(placementId);
        if (placementLayers == null) {
            placementLayers = readLayers(placementId);
            if (!placementLayers.isEmpty()) {
                layers.put(placementId, placementLayers);
            }
        }
        Double ecpm = getEcpm(placementId);
        Layer picked = null;
        if (ecpm != null) {
            for (Layer layer : placementLayers) {
                if (layer.cpm <= ecpm && (picked == null || layer.cpm > picked.cpm)) {
                    picked = layer;
                }
            }
        }
        if (picked == null) {
            for (Layer layer : placementLayers) {
                if (picked == null || layer.cpm < picked.cpm) {
                    picked = layer;
                }
            }
        }
        if (picked != null) {
            return picked.adUnitId;
        }
        AdUnitEntity adUnitEntity = CacheConfigManager.getInstance().getAdUnitEntity(placementId, "AppLovin");
        return adUnitEntity == null ? null : adUnitEntity.getAdUnitId();
    }

    private Double getEcpm(String placementId) {
        Double ecpm = ecpms.get(placementId);
        if (ecpm != null) {
            return ecpm;
        }
        BaseContext mainContext = ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            return null;
        }
        SharedPreferences preferences = mainContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(placementId, null);
        if (stored == null) {
            return null;
        }
        ecpm = Double.valueOf(stored);
        ecpms.put(placementId, ecpm);
        return ecpm;
    }

    /**
     * The layers are the placement's ad units of the same network source as its AppLovin unit.
     */
    private List<Layer> readLayers(String placementId) {
        List<Layer> result = new ArrayList<Layer>();
        AdUnitEntity appLovinUnit = CacheConfigManager.getInstance().getAdUnitEntity(placementId, "AppLovin");
        PlacementEntity placement = CacheConfigManager.getInstance().getPlacementEntity(placementId);
        if (appLovinUnit == null || placement == null) {
            return result;
        }
        for (AdUnitEntity unit : placement.getAdNetWorkUnits()) {
            if (TextUtils.equals(appLovinUnit.getAdSource(), unit.getAdSource()) && unit.getAdUnitId() != null) {
                result.add(new Layer(unit.getCpm(), unit.getAdUnitId()));
            }
        }
        return result;
    }

    private static class Layer {

        private final float cpm;

        private final String adUnitId;

        private Layer(float cpm, String adUnitId) {
            this.cpm = cpm;
            this.adUnitId = adUnitId;
        }
    }
}
