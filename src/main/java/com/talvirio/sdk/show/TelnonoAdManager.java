/*
 * Keeps at most one loaded ad per placement from the SDK's own ad units and drives its load, show
 * and reload cycle. loadPlacement guards each placement with the loading set. loadUnit then walks
 * the placement's units with a fresh AdLoader per unit, moving to the next index on failure, a
 * missing adapter or a null ad. A fill stores the ad in AdPlacementManager through putAd, records
 * its id in adIds, sets the show level, and wakes the waiting fetch listener and the wait
 * registry. The show methods take the ad out with takeAd and register the app's listener by
 * placement. They wrap it so that close and error call loadPlacement before the event is relayed.
 */
package com.talvirio.sdk.show;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's own mediation ("Telnono"). A placement's ad units are tried in order through their
 * adapters until one fills; the ad is kept in AdPlacementManager under the ad id the adapter gave
 * it (the id the adapter answers availability for), one ad per placement. A finished load wakes
 * the placement's wait listener. Shows go through AdShowDispatcher, and a shown ad's close or
 * error starts the next load. A show finding no ad of its type reaches the dispatcher with null,
 * which it reports as an error.
 */
public class TelnonoAdManager {

    private static TelnonoAdManager instance;

    /**
     * Ad id of each placement's current ad in AdPlacementManager.
     */
    private final Map<String, String> adIds = new ConcurrentHashMap<>();

    /**
     * Placements with a unit walk in progress. add returns false for one already present, which is
     * how loadPlacement refuses a second load. The entry is removed when the walk ends, whether or
     * not a unit filled.
     */
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    /**
     * Listeners of fetch waiting for the end of their placement's load.
     */
    private final Map<String, OnAdCacheStartListener> fetchListeners = new ConcurrentHashMap<>();

    /**
     * The app's show listeners per placement; events go to the one held when they arrive, so a
     * removed listener hears nothing more.
     */
    private final Map<String, OnInterstitialShowListener> interstitialListeners = new HashMap<>();
    /**
     * Like the interstitial map, these are plain HashMaps keyed by placement id. A second show on
     * the same placement replaces the listener, so later events of the earlier show go to the
     * newer listener.
     */
    private final Map<String, OnRewardedVideoShowListener> rewardedVideoListeners = new HashMap<>();
    private final Map<String, OnRewardedInterstititalShowListener> rewardedInterstitialListeners = new HashMap<>();
    private final Map<String, OnAudioShowListener> audioListeners = new HashMap<>();

    /**
     * Lazy singleton created under the class lock; every later call returns the same instance.
     */
    public static synchronized TelnonoAdManager getInstance() {
        if (instance == null) {
            instance = new TelnonoAdManager();
        }
        return instance;
    }

    /**
     * Starts loading each placement on its branch: third-party mediation for the placements with a
     * network branch, the own units otherwise.
     */
    public void startLoading(List<PlacementEntity> placements) {
        for (PlacementEntity placement : placements) {
            // The branch is checked per placement id, so one list may mix third-party and own-unit
            // placements.
            if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placement.getPlacementId())) {
                ThirdSpecialMediationManager.getInstance().startFetch(placement);
            } else {
                // loadPlacement skips placements that are already loading or already hold a valid
                // ad, so a repeated startLoading starts no second load for them.
                loadPlacement(placement.getPlacementId());
            }
        }
    }

    /**
     * Whether the placement's current ad is still valid, as AdPlacementManager and the adapter
     * judge it.
     */
    public boolean hasCachedAd(String placementId) {
        // A missing ad id means nothing was loaded, or the ad was already taken, so the placement
        // manager is not asked.
        String adId = adIds.get(placementId);
        if (adId == null) {
            return false;
        }
        AdPlacementManager placementManager = AdPlacementManager.getInstance();
        // The placement type picks the availability check. A banner counts as cached as long as
        // its entry exists, with no further validity test, and an unknown type such as 7 reports
        // no ad.
        switch (placementManager.getPlacementType(placementId)) {
            case 5:
                return placementManager.isInterstitialAdAvailable(adId);
            case 3:
                return placementManager.isRewardedVideoAdAvailable(adId);
            case 9:
                return placementManager.isRewardedInterstitialAdAvailable(adId);
            case 2:
                return placementManager.isNativeAdValid(adId);
            case 4:
                return placementManager.getBannerCachedPlacementSource(adId) != null;
            case 6:
                return placementManager.isAudioAdAvailable(adId);
            default:
                return false;
        }
    }

    /**
     * The placement's valid cached ad, left in the cache, or null.
     */
    public NoxAd getCachedAd(String placementId) {
        // Validity is checked first, so an expired entry gives null even though adIds still names
        // it. A valid ad stays in both adIds and AdPlacementManager.
        if (!hasCachedAd(placementId)) {
            return null;
        }
        return currentAd(placementId, adIds.get(placementId));
    }

    /**
     * Takes the placement's valid cached ad out of the cache, or null, and starts the next load.
     */
    public NoxAd pullCachedAd(String placementId) {
        // takeAd runs only for a valid ad. An invalid one stays recorded, and loadPlacement then
        // finds hasCachedAd false and loads a replacement, whose putAd overwrites the id.
        NoxAd ad = hasCachedAd(placementId) ? takeAd(placementId) : null;
        // The reload comes after the take, so hasCachedAd is already false for the taken ad and
        // loadPlacement goes ahead unless a walk is already running.
        loadPlacement(placementId);
        return ad;
    }

    /**
     * Loads the placement from its own ad units; the listener hears the outcome: startSuccess once
     * an ad is cached (at once when one is), startFailed when no unit filled.
     */
    public void fetch(String placementId, OnAdCacheStartListener listener) {
        // A valid cached ad answers startSuccess synchronously and starts no load.
        if (hasCachedAd(placementId)) {
            listener.startSuccess();
            return;
        }
        // Only one waiting listener is kept per placement; a second fetch before the walk ends
        // replaces the first, which then hears nothing.
        fetchListeners.put(placementId, listener);
        // If a walk is already running, this returns at once, and the stored listener is answered
        // when that walk finishes.
        loadPlacement(placementId);
    }

    public void showInterstitial(final String placementId, OnInterstitialShowListener listener) {
        // The listener is stored before the show so that events fired by the dispatcher right away
        // already find it.
        interstitialListeners.put(placementId, listener);
        // The ad id leaves adIds here, so the reload requested later on close or error is not
        // blocked by hasCachedAd.
        NoxAd ad = takeAd(placementId);
        AdShowDispatcher.getInstance().showInterstitialAd(ad instanceof InterstitialAd ? (InterstitialAd) ad : null, new OnInterstitialShowListener() {
            @Override
            public void onInterstitialClose() {
                // The reload is requested before the close is relayed, so the app's handler runs
                // with the next load already started.
                loadPlacement(placementId);
                // The listener is read from the map when the event arrives, not captured at show
                // time, so clearAdListener between show and close silences the remaining events.
                OnInterstitialShowListener showListener = interstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialClick() {
                OnInterstitialShowListener showListener = interstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialImpression() {
                OnInterstitialShowListener showListener = interstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String message) {
                // Errors reload as well, so a show that found no ad and was reported as an error
                // still leads to a fresh load.
                loadPlacement(placementId);
                OnInterstitialShowListener showListener = interstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onInterstitialError(errorCode, message);
                }
            }
        });
    }

    public void showRewardedVideo(final String placementId, OnRewardedVideoShowListener listener) {
        // Same pattern as showInterstitial: the app's listener is stored first, then the ad is
        // taken and an ad of another type becomes null.
        rewardedVideoListeners.put(placementId, listener);
        NoxAd ad = takeAd(placementId);
        AdShowDispatcher.getInstance().showRewardedVideoAd(ad instanceof RewardedVideoAd ? (RewardedVideoAd) ad : null, new OnRewardedVideoShowListener() {
            @Override
            public void onRewardedVideoStart() {
                OnRewardedVideoShowListener showListener = rewardedVideoListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedVideoStart();
                }
            }

            @Override
            public void onRewardedVideoPlaying() {
                OnRewardedVideoShowListener showListener = rewardedVideoListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedVideoPlaying();
                }
            }

            // Only close and error reload the placement; start, playing, reward, finish and click
            // only relay to the current listener.
            @Override
            public void onRewardedVideoRewarded(String msg) {
                OnRewardedVideoShowListener showListener = rewardedVideoListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedVideoRewarded(msg);
                }
            }

            @Override
            public void onRewardedVideoClose() {
                // Reloading before relaying means a show requested from the app's close handler
                // may find the new load still running and get no ad.
                loadPlacement(placementId);
                OnRewardedVideoShowListener showListener = rewardedVideoListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedVideoClose();
                }
            }

            @Override
            public void onRewardedVideoFinish() {
                OnRewardedVideoShowListener showListener = rewardedVideoListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedVideoFinish();
                }
            }

            @Override
            public void onRewardedVideoError(int code, String message) {
                loadPlacement(placementId);
                OnRewardedVideoShowListener showListener = rewardedVideoListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedVideoError(code, message);
                }
            }

            @Override
            public void onRewardedVideoClick() {
                OnRewardedVideoShowListener showListener = rewardedVideoListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedVideoClick();
                }
            }
        });
    }

    /**
     * Same pattern as showRewardedVideo; here too, only close and error reload the placement.
     */
    public void showRewardedInterstitial(final String placementId, OnRewardedInterstititalShowListener listener) {
        rewardedInterstitialListeners.put(placementId, listener);
        NoxAd ad = takeAd(placementId);
        AdShowDispatcher.getInstance().showRewardedInterstitialAd(ad instanceof NoxRewardedInterstitialAd ? (NoxRewardedInterstitialAd) ad : null, new OnRewardedInterstititalShowListener() {
            @Override
            public void onRewardedInterstitialStart() {
                OnRewardedInterstititalShowListener showListener = rewardedInterstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedInterstitialStart();
                }
            }

            @Override
            public void onRewardedInterstitialPlaying() {
                OnRewardedInterstititalShowListener showListener = rewardedInterstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedInterstitialPlaying();
                }
            }

            @Override
            public void onRewardedInterstitialRewarded(String msg) {
                OnRewardedInterstititalShowListener showListener = rewardedInterstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedInterstitialRewarded(msg);
                }
            }

            @Override
            public void onRewardedInterstitialClose() {
                loadPlacement(placementId);
                OnRewardedInterstititalShowListener showListener = rewardedInterstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedInterstitialClose();
                }
            }

            @Override
            public void onRewardedInterstitialFinish() {
                OnRewardedInterstititalShowListener showListener = rewardedInterstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedInterstitialFinish();
                }
            }

            @Override
            public void onRewardedInterstitialError(int code, String message) {
                loadPlacement(placementId);
                OnRewardedInterstititalShowListener showListener = rewardedInterstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedInterstitialError(code, message);
                }
            }

            @Override
            public void onRewardedInterstitialClick() {
                OnRewardedInterstititalShowListener showListener = rewardedInterstitialListeners.get(placementId);
                if (showListener != null) {
                    showListener.onRewardedInterstitialClick();
                }
            }
        });
    }

    public void showAudio(final String placementId, OnAudioShowListener listener) {
        audioListeners.put(placementId, listener);
        // For audio, as for interstitials, takeAd also deletes the AdPlacementManager entry, not
        // just the recorded id.
        NoxAd ad = takeAd(placementId);
        AdShowDispatcher.getInstance().showAudioAd(ad instanceof AudioAd ? (AudioAd) ad : null, new OnAudioShowListener() {
            @Override
            public void onAudioImpression() {
                OnAudioShowListener showListener = audioListeners.get(placementId);
                if (showListener != null) {
                    showListener.onAudioImpression();
                }
            }

            @Override
            public void onAudioClick() {
                OnAudioShowListener showListener = audioListeners.get(placementId);
                if (showListener != null) {
                    showListener.onAudioClick();
                }
            }

            @Override
            public void onAudioClose() {
                // Audio reloads on close and error only; impression, click and reward are relayed
                // without touching the cache.
                loadPlacement(placementId);
                OnAudioShowListener showListener = audioListeners.get(placementId);
                if (showListener != null) {
                    showListener.onAudioClose();
                }
            }

            @Override
            public void onAudioError(int code, String message) {
                loadPlacement(placementId);
                OnAudioShowListener showListener = audioListeners.get(placementId);
                if (showListener != null) {
                    showListener.onAudioError(code, message);
                }
            }

            @Override
            public void onAudioReward() {
                OnAudioShowListener showListener = audioListeners.get(placementId);
                if (showListener != null) {
                    showListener.onAudioReward();
                }
            }
        });
    }

    public void removeAudioListener(String placementId) {
        // Only the audio listener is dropped, so later audio events for the placement are lost
        // while the other types' listeners stay.
        audioListeners.remove(placementId);
    }

    /**
     * Drops every show listener held for the placement.
     */
    public void clearAdListener(String placementId) {
        // The caches and any running load are untouched; only the app's listeners are dropped.
        interstitialListeners.remove(placementId);
        rewardedVideoListeners.remove(placementId);
        rewardedInterstitialListeners.remove(placementId);
        audioListeners.remove(placementId);
    }

    /**
     * Loads the placement from its first ad unit on, unless it has a valid ad, is loading or is
     * unknown.
     */
    private void loadPlacement(String placementId) {
        PlacementEntity placement = AdPlacementManager.getInstance().getPlacement(placementId);
        // An unknown placement is ignored. hasCachedAd is checked before loading.add, so a
        // placement that holds a valid ad is never marked as loading.
        if (placement == null || hasCachedAd(placementId) || !loading.add(placementId)) {
            return;
        }
        // The walk starts at index 0 of the unit list from getSupportAdUnit, and units are tried
        // in that order.
        loadUnit(placement, AdUnitManager.getInstance().getSupportAdUnit(placementId), 0);
    }

    /**
     * Loads the unit at index; a failure, a missing adapter or an empty answer moves on to the
     * next unit, and the load ends after the last.
     */
    private void loadUnit(final PlacementEntity placement, final List<AdUnitEntity> units, final int index) {
        final String placementId = placement.getPlacementId();
        // Past the last unit, or with an empty list, the walk ends. The loading mark is cleared
        // first so a new load can start, then any waiting fetch listener gets code -1. Wait
        // listeners are not woken on this path.
        if (index >= units.size()) {
            loading.remove(placementId);
            OnAdCacheStartListener fetchListener = fetchListeners.remove(placementId);
            if (fetchListener != null) {
                fetchListener.startFailed(-1, "no ad unit filled");
            }
            return;
        }
        AdUnitEntity unit = units.get(index);
        // A unit with no available adapter is skipped at once; with units A, B and C and no
        // adapter for A, index 0 goes straight to 1.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(unit.getAdSource());
        if (adapter == null) {
            loadUnit(placement, units, index + 1);
            return;
        }
        // The placement's recorded config request gives the size and native type for this unit's
        // load.
        ConfigRequestTempEntity request = CacheConfigManager.getInstance().getConfigRequestTemp(placementId);
        final AdSize adSize = request.getAdSize();
        // A missing native type becomes -1 before it reaches the adapter.
        int nativeType = request.getNativeType() != null ? request.getNativeType() : -1;
        // Each unit gets a new AdLoader because a loader answers only once; its callback decides
        // whether to stop here or move on.
        new AdLoader().loadUnit(adapter, unit, placement, adSize, nativeType, new AdLoadCallback<NoxAd>() {
            @Override
            public void onExecutorSuccess(NoxAd ad) {
                // A success that carries no ad counts as a miss and moves on to the next unit.
                if (ad == null) {
                    loadUnit(placement, units, index + 1);
                    return;
                }
                // A banner is given the requested size before it is cached.
                if (ad instanceof BannerAd) {
                    ((BannerAd) ad).setAdSize(adSize);
                }
                putAd(placementId, ad);
                // The level is 1-based: with units A, B and C where B fills at index 1, the show
                // level becomes 2.
                ShowLevelResolver.getInstance().setShowLevel(placementId, index + 1);
                // loading is cleared before the listeners run, so a load requested from inside one
                // is not refused as already running.
                loading.remove(placementId);
                OnAdCacheStartListener fetchListener = fetchListeners.remove(placementId);
                if (fetchListener != null) {
                    fetchListener.startSuccess();
                }
                // Wait listeners are woken only on a fill, after the fetch listener has been
                // answered.
                WaitListenerRegistry.getInstance().invokeWaitBack(placementId);
            }

            @Override
            public void onExecutorFailed(int code, String message) {
                // Any failure, whatever its code, moves on to the next unit; the code itself is
                // not passed anywhere.
                loadUnit(placement, units, index + 1);
            }
        });
    }

    private void putAd(String placementId, NoxAd ad) {
        // The adapter-assigned ad id keys the entry in AdPlacementManager and is what adIds
        // records.
        String adId = ad.getAdId();
        AdPlacementManager placementManager = AdPlacementManager.getInstance();
        // The placement's type code picks the typed add method. For a type outside the six cases,
        // the ad is neither stored nor recorded, so hasCachedAd keeps reporting false.
        switch (placementManager.getPlacementType(placementId)) {
            case 5:
                placementManager.addInterstitialPlacementSourceByAdId(adId, (InterstitialAd) ad);
                break;
            case 3:
                placementManager.addRewardedVideoPlacementSource(adId, (RewardedVideoAd) ad);
                break;
            case 9:
                placementManager.addRewardedInterstitialPlacementSource(adId, (NoxRewardedInterstitialAd) ad);
                break;
            case 2:
                placementManager.addNativePlacementSourceByAdId(adId, (NativeAd) ad);
                break;
            case 4:
                placementManager.addBannerPlacementSourceByAdId(adId, (BannerAd) ad);
                break;
            case 6:
                placementManager.addAudioAdPlacementSourceByAdId(adId, (AudioAd) ad);
                break;
            default:
                return;
        }
        // The id is recorded only after the store, so an id found in adIds already has its entry
        // in AdPlacementManager.
        adIds.put(placementId, adId);
    }

    /**
     * Reads the entry without removing it; an unknown type gives null.
     */
    private NoxAd currentAd(String placementId, String adId) {
        AdPlacementManager placementManager = AdPlacementManager.getInstance();
        switch (placementManager.getPlacementType(placementId)) {
            case 5:
                return placementManager.getCurrentInterstitialPlacementSource(adId);
            case 3:
                return placementManager.getCurrentRewardVideoPlacementSource(adId);
            case 9:
                return placementManager.getCurrentRewardInterstitialPlacementSource(adId);
            case 2:
                return placementManager.getCurrentNativePlacementSource(adId);
            case 4:
                return placementManager.getCurrentBannerPlacementSource(adId);
            case 6:
                return placementManager.getCurrentAudioAdPlacementSource(adId);
            default:
                return null;
        }
    }

    /**
     * Takes the placement's current ad, valid or not, out of the cache; null when there is none.
     * Banner and native entries stay in AdPlacementManager for their shown state until the banner
     * is destroyed.
     */
    private NoxAd takeAd(String placementId) {
        // Removing the id first makes the placement count as empty at once, whatever then happens
        // to the entry.
        String adId = adIds.remove(placementId);
        if (adId == null) {
            return null;
        }
        NoxAd ad = currentAd(placementId, adId);
        // Only interstitial (5) and audio (6) entries are deleted. Rewarded video and rewarded
        // interstitial entries also stay in AdPlacementManager, though adIds no longer names them.
        switch (AdPlacementManager.getInstance().getPlacementType(placementId)) {
            case 5:
                AdPlacementManager.getInstance().removeInterstitialPlacementSource(adId);
                break;
            case 6:
                AdPlacementManager.getInstance().removeAudioAdPlacementSource(adId);
                break;
            default:
                break;
        }
        return ad;
    }
}
