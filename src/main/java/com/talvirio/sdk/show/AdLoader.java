/*
 * Turns a mediation adapter's type-specific load listener into a single AdLoadCallback answer. The
 * five public load methods go through loadFromNetwork, which finds the network's adapter and the
 * placement's ad unit in the cached configuration before running the typed load. loadUnit instead
 * takes an adapter and unit already chosen and picks the typed load by the placement's ad type.
 * Each private load*Unit method gives the adapter an anonymous listener whose success and failure
 * go through answerSuccess and answerFailed. Those two share the answered flag, so only the first
 * outcome reaches the callback, and because the flag is never reset an instance can serve only one
 * load.
 */
package com.talvirio.sdk.show;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

import java.util.List;

/**
 * Loads one ad through a mediation adapter's loadAdapter* call and answers its callback exactly
 * once: onExecutorSuccess with the ad, or onExecutorFailed. A new instance is used per load.
 */
public class AdLoader {

    /**
     * Read and written only inside the synchronized takeAnswer, so two reports arriving on
     * different threads cannot both get through.
     */
    private boolean answered = false;

    public void loadBanner(String network, AdSize adSize, String placementId, SDKBidResponseEntity bidResponse, boolean isRetry, AdLoadCallback<BannerAd> callback) {
        // The lambda captures adSize and callback; loadFromNetwork calls it only after both the
        // adapter and the ad unit have been found.
        loadFromNetwork(network, placementId, callback, (adapter, unit, placement) -> loadBannerUnit(adapter, unit, adSize, placement, callback));
    }

    public void loadInterstitial(String network, String placementId, SDKBidResponseEntity bidResponse, boolean isRetry, AdLoadCallback<InterstitialAd> callback) {
        loadFromNetwork(network, placementId, callback, (adapter, unit, placement) -> loadInterstitialUnit(adapter, unit, placement, callback));
    }

    public void loadNative(String network, int nativeType, AdSize adSize, String placementId, SDKBidResponseEntity bidResponse, boolean isRetry, AdLoadCallback<NativeAd> callback) {
        // nativeType and adSize are captured unchanged and reach the adapter's native load as
        // given.
        loadFromNetwork(network, placementId, callback, (adapter, unit, placement) -> loadNativeUnit(adapter, unit, adSize, placement, nativeType, callback));
    }

    public void loadRewardedVideo(String network, String placementId, SDKBidResponseEntity bidResponse, boolean isRetry, AdLoadCallback<RewardedVideoAd> callback) {
        loadFromNetwork(network, placementId, callback, (adapter, unit, placement) -> loadRewardedVideoUnit(adapter, unit, placement, callback));
    }

    public void loadAppOpen(String network, String placementId, SDKBidResponseEntity bidResponse, boolean isRetry, AdLoadCallback<AppOpenAd> callback) {
        loadFromNetwork(network, placementId, callback, (adapter, unit, placement) -> loadAppOpenUnit(adapter, unit, placement, callback));
    }

    /**
     * Loads one ad of the given unit through the given adapter, by the placement's ad type (2
     * native, 3 rewarded video, 4 banner, 5 interstitial, 6 audio, 9 rewarded interstitial). Used
     * by the own-network path, which walks a placement's units itself.
     */
    public void loadUnit(AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement, AdSize adSize, int nativeType, AdLoadCallback<NoxAd> callback) {
        // The switch picks the listener matching the placement. Because callback is typed on
        // NoxAd, each typed load*Unit accepts it through its ? super bound; for example,
        // loadBannerUnit sees it as AdLoadCallback<? super BannerAd>.
        switch (placement.getAdType()) {
            case 2:
                loadNativeUnit(adapter, unit, adSize, placement, nativeType, callback);
                break;
            case 3:
                loadRewardedVideoUnit(adapter, unit, placement, callback);
                break;
            case 4:
                loadBannerUnit(adapter, unit, adSize, placement, callback);
                break;
            case 5:
                loadInterstitialUnit(adapter, unit, placement, callback);
                break;
            case 6:
                loadAudioUnit(adapter, unit, placement, callback);
                break;
            case 9:
                loadRewardedInterstitialUnit(adapter, unit, placement, callback);
                break;
            default:
                // An ad type outside the six cases, say 7, fails at once with code -1 without
                // calling the adapter, and it still uses up this loader's single answer.
                answerFailed(callback, -1, "ad type not supported");
                break;
        }
    }

    /**
     * The deferred load step for loadFromNetwork. The lambdas passed by the public methods
     * implement it and receive the adapter, unit and placement resolved there.
     */
    private interface UnitLoad {
        void load(AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement);
    }

    /**
     * Runs a network-first load with the adapter registered as network + "Mediation" and the
     * placement's ad unit of that network in the cached configuration; without either it fails.
     */
    private void loadFromNetwork(String network, String placementId, AdLoadCallback<?> callback, UnitLoad load) {
        // The adapter is registered under the network name plus "Mediation", so a network "Foo" is
        // looked up as "FooMediation".
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(network + "Mediation");
        AdUnitEntity unit = CacheConfigManager.getInstance().getAdUnitEntity(placementId, network);
        // If either lookup fails, the load ends with code -1 and the network named in the message,
        // and the load step never runs.
        if (adapter == null || unit == null) {
            answerFailed(callback, -1, "no adapter or ad unit for " + network);
            return;
        }
        // The placement entity is looked up only after both checks pass, then handed to the step
        // with the adapter and unit.
        load.load(adapter, unit, CacheConfigManager.getInstance().getPlacementEntity(placementId));
    }

    /**
     * Only onAdLoaded and onAdError reach the callback. Clicks go to the app's banner show
     * listener instead, because they can come long after the load has been answered.
     */
    private void loadBannerUnit(AbstractAdapter adapter, AdUnitEntity unit, AdSize adSize, PlacementEntity placement, final AdLoadCallback<? super BannerAd> callback) {
        // The banner is loaded without a view; the view is given when it is shown.
        adapter.loadAdapterBannerAd(unit, adSize, placement, null, new OnBannerAdListener() {
            @Override
            public void onAdLoaded(BannerAd banner) {
                answerSuccess(callback, banner);
            }

            @Override
            public void onAdClick() {
                // The view that shows the banner registers its listener for the placement.
                OnBannerShowListener listener = ((MainContext) ContextProxy.getDefaultContext()).getBannerShowListener(placement.getPlacementId());
                // The listener is looked up on every click, so one registered after the load still
                // hears it. With none registered, the click is dropped.
                if (listener != null) {
                    listener.onBannerClick();
                }
            }

            @Override
            public void onAdError(int errorCode, String msg) {
                // An error reported after a successful load is dropped by takeAnswer, because the
                // answer has already been given.
                answerFailed(callback, errorCode, msg);
            }

            @Override
            public void onAdImpression() {
                // The impression reaches the app through the show listener of showAdapterBannerAd.
            }
        });
    }

    private void loadInterstitialUnit(AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement, final AdLoadCallback<? super InterstitialAd> callback) {
        // Like the other non-banner loads, this passes null in the adapter's second argument and
        // forwards success and failure unchanged.
        adapter.loadAdapterInterstitialAd(unit, null, placement, new OnInterstitialLoadListener() {
            @Override
            public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                answerSuccess(callback, interstitialAd);
            }

            @Override
            public void onInterstitialLoadFailed(int errorCode, String msg) {
                // The adapter's own error code and message reach the caller untouched; only this
                // class's own failures use -1.
                answerFailed(callback, errorCode, msg);
            }
        });
    }

    private void loadNativeUnit(AbstractAdapter adapter, AdUnitEntity unit, AdSize adSize, PlacementEntity placement, int nativeType, final AdLoadCallback<? super NativeAd> callback) {
        // nativeType is forwarded as given; TelnonoAdManager.loadUnit passes -1 when the
        // placement's config request has none.
        adapter.loadAdapterNativeAd(unit, adSize, placement, nativeType, new OnNativeLoadListener() {
            // Only the first element of the list is answered; any further ads in it are not kept.
            @Override
            public void onNativeLoadSuccess(List<NativeAd> list) {
                // The adapter delivers a list of one ad.
                answerSuccess(callback, list.get(0));
            }

            @Override
            public void onNativeLoadFailed(int errorCode, String msg) {
                answerFailed(callback, errorCode, msg);
            }
        });
    }

    private void loadRewardedVideoUnit(AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement, final AdLoadCallback<? super RewardedVideoAd> callback) {
        adapter.loadAdapterRewardedVideo(unit, null, placement, new OnRewardedVideoLoadListener() {
            @Override
            public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                answerSuccess(callback, rewardedVideoAd);
            }

            @Override
            public void onLoadFailed(int errorCode, String msg) {
                answerFailed(callback, errorCode, msg);
            }
        });
    }

    private void loadAppOpenUnit(AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement, final AdLoadCallback<? super AppOpenAd> callback) {
        // App-open loads are reached only through loadAppOpen, because loadUnit has no case for
        // them.
        adapter.loadAdapterAppOpenAd(unit, null, placement, new OnAppOpenAdsLoadListener() {
            @Override
            public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                answerSuccess(callback, appOpenAd);
            }

            @Override
            public void onAppOpenAdsLoadFailed(int errorCode, String msg) {
                answerFailed(callback, errorCode, msg);
            }
        });
    }

    private void loadAudioUnit(AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement, final AdLoadCallback<? super AudioAd> callback) {
        // Audio loads (type 6) and rewarded interstitial loads (type 9) are reached only through
        // loadUnit; no public network-first method leads to them.
        adapter.loadAdapterAudioAd(unit, null, placement, new OnAudioLoadListener() {
            @Override
            public void onLoadSuccess(AudioAd audioAd) {
                answerSuccess(callback, audioAd);
            }

            @Override
            public void onLoadFailed(int errorCode, String msg) {
                answerFailed(callback, errorCode, msg);
            }
        });
    }

    private void loadRewardedInterstitialUnit(AbstractAdapter adapter, AdUnitEntity unit, PlacementEntity placement, final AdLoadCallback<? super NoxRewardedInterstitialAd> callback) {
        adapter.loadAdapterRewardedInterstitial(unit, null, placement, new OnRewardedInterstitialLoadListener() {
            @Override
            public void onLoadSuccess(NoxRewardedInterstitialAd rewardedInterstitialAd) {
                answerSuccess(callback, rewardedInterstitialAd);
            }

            @Override
            public void onLoadFailed(int errorCode, String msg) {
                answerFailed(callback, errorCode, msg);
            }
        });
    }

    /**
     * True only for the first answer; adapters may report again (a later error, a refresh), which
     * is dropped.
     */
    private synchronized boolean takeAnswer() {
        // The check and the set happen under one lock, so when two reports race, exactly one gets
        // true.
        if (answered) {
            return false;
        }
        answered = true;
        return true;
    }

    /**
     * The ? super T bound lets a NoxAd callback receive a BannerAd or any other subtype. An answer
     * after the first is ignored without notice.
     */
    private <T> void answerSuccess(AdLoadCallback<? super T> callback, T ad) {
        if (takeAnswer()) {
            callback.onExecutorSuccess(ad);
        }
    }

    /**
     * Also used for early failures (no adapter, no unit, unsupported type), which close the loader
     * to any later adapter report as well.
     */
    private void answerFailed(AdLoadCallback<?> callback, int code, String message) {
        if (takeAnswer()) {
            callback.onExecutorFailed(code, message);
        }
    }
}
