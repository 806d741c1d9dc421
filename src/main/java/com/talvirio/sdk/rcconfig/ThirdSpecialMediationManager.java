package com.talvirio.sdk.rcconfig;

import android.text.TextUtils;

import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

/**
 * Per-placement entry to third-party mediation (the "RC third" branch). It looks up the
 * placement's network branch (for example "AppLovin") and calls ThirdSpecialMediationManagerHelper,
 * which takes the network first.
 */
public class ThirdSpecialMediationManager {

    private static ThirdSpecialMediationManager instance;

    /**
     * Created lazily under the class lock on first call.
     */
    public static synchronized ThirdSpecialMediationManager getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManager();
        }
        return instance;
    }

    private String getNetwork(String placementId) {
        return CacheConfigManager.getInstance().getNetworkBranch(placementId);
    }

    /**
     * A placement is on this branch when the configuration names a network branch for it.
     */
    public boolean isThirdSpecialMediationBranch(String placementId) {
        // A null or empty branch means the placement is not on this branch.
        return !TextUtils.isEmpty(getNetwork(placementId));
    }

    /**
     * False when the placement has no network branch. Otherwise the helper's answer, which also
     * starts a reload when nothing valid is cached.
     */
    public boolean hasAvailableAd(String placementId) {
        // The network may be null here; the helper receives it as is.
        return ThirdSpecialMediationManagerHelper.getInstance().hasAvailableAd(getNetwork(placementId), placementId);
    }

    public void showInterstitial(String placementId, OnInterstitialShowListener listener) {
        // The helper receives the network as is, even when the placement has no branch.
        ThirdSpecialMediationManagerHelper.getInstance().showInterstitialAd(getNetwork(placementId), placementId, listener);
    }

    public void showRewardedVideoAd(String placementId, OnRewardedVideoShowListener listener) {
        ThirdSpecialMediationManagerHelper.getInstance().showRewardedVideoAd(getNetwork(placementId), placementId, listener);
    }

    /**
     * Starts the helper's first fetch for a placement of this branch, by ad type (5 interstitial,
     * 3 rewarded video, 4 banner, 2 native). Banner and native use the size and native type of the
     * placement's request parameters.
     */
    public void startFetch(PlacementEntity placement) {
        String placementId = placement.getPlacementId();
        String network = getNetwork(placementId);
        // A request must already be stored for this placement; ConfigFetcher stores it with the
        // placement.
        ConfigRequestTempEntity request = CacheConfigManager.getInstance().getConfigRequestTemp(placementId);
        AdSize adSize = request.getAdSize();
        // A missing native type becomes -1.
        int nativeType = request.getNativeType() != null ? request.getNativeType() : -1;
        ThirdSpecialMediationManagerHelper helper = ThirdSpecialMediationManagerHelper.getInstance();
        switch (placement.getAdType()) {
            case 5:
                // The first fetch passes no listener, so its outcome reaches no caller.
                helper.fetchInterstitial(placementId, network, null);
                break;
            case 3:
                helper.fetchRewardedVideo(placementId, network, null);
                break;
            case 4:
                helper.fetchBanner(placementId, network, adSize, nativeType, null);
                break;
            case 2:
                helper.fetchNative(placementId, network, adSize, nativeType, null);
                break;
            // Any other ad type, such as 6 for audio, starts no fetch here.
            default:
                break;
        }
    }
}
