/*
 * Takes an ad that has already loaded, finds the mediation adapter registered for its network
 * source name, and shows the ad through that adapter. It also wraps the caller's listener so that
 * impressions, clicks and closes are logged before they are passed on. The five show methods that
 * take an ad and a listener share one order of steps. First, a null ad, an empty source name or a
 * missing adapter ends the call with an error callback carrying -1. Next, the placement's show
 * level is resolved and a show-start event is recorded. Last, the adapter is called inside a try
 * block, which turns anything thrown into an "Adapter Exception" error. Closing an interstitial or
 * a rewarded video can also restart bidding for its placement, and closing an interstitial raises
 * the placement's frequency count.
 */
package com.talvirio.sdk.show;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ShowClickRecorder;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.net.util.AdTypeConverter;

/**
 * Holds no state except its own lazily created instance; all counters, logs and bidding state live
 * in the other singletons it calls.
 */
public class AdShowDispatcher {
    private static AdShowDispatcher instance;

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static AdShowDispatcher getInstance() {
        if (instance == null) {
            instance = new AdShowDispatcher();
        }
        return instance;
    }

    /**
     * Shows an app-open ad. The listener may be null; in that case each outcome is still logged,
     * but nobody is told about it.
     */
    public void showAppOpenAd(AppOpenAd appOpenAd, OnAppOpenAdsShowListener showListener) {
        // Each rejection reports code -1 with its own message and returns before any event is
        // logged, so a failed check leaves no show-start record.
        if (appOpenAd == null) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "ad source error");
            }
            return;
        }

        String sourceName = appOpenAd.getNetworkSourceName();
        if (TextUtils.isEmpty(sourceName)) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "ad params error");
            }
            return;
        }
        // The network source name is the only key used to pick the adapter; a null result stops
        // the show with "not found adapter".
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(sourceName);
        if (adapter == null) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "not found adapter");
            }
            return;
        }

        // These ids are read once here and captured by the callback object below, so the
        // impression and close handlers report the values the ad held when the show started.
        String placementId = appOpenAd.getPlacementId();
        String networkPlacementId = appOpenAd.getSourceId();
        final String networkAppId = appOpenAd.getAppId();
        final String bidRequestId = appOpenAd.getBidRequestId();
        final String sessionId = appOpenAd.getSessionId();

        // The show level is resolved once per show and reused by both the show-start event and the
        // later impression event, so the two always agree.
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);

        String adId = appOpenAd.getAdId();

        // The show-start event is recorded before the adapter is called, so it appears even when
        // the adapter then throws or reports an error.
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId,
                        sourceName, showLevel, adId);

        try {
            // The try block covers only the synchronous adapter call; the callbacks on this
            // wrapper may run later, and anything they throw is not caught here.
            adapter.showAdapterAppOpenAd(appOpenAd, new OnAppOpenAdsShowListener() {
                @Override
                public void onAppOpenAdsImpression() {
                    // The impression is logged three ways before the caller hears of it: the
                    // action log with code 3002 and the bid request and session ids,
                    // trackSDKShowEvent with the show level, and trackSDKShowNew.
                    MediationActionLog.getInstance().mediationActionLog(3002,
                            AdSource.getAdSourceFlag(sourceName), placementId,
                            networkPlacementId, networkAppId, bidRequestId, sessionId);
                    FirebaseLog.getInstance()
                            .trackSDKShowEvent(placementId,
                                    networkPlacementId, networkAppId, sourceName,
                                    showLevel, adId);
                    FirebaseLog.getInstance().trackSDKShowNew(placementId, sourceName, networkAppId, networkPlacementId);
                    if (showListener != null) {
                        showListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAppOpenAdsClick() {
                    // The action log with code 3003 and trackSDKClickNew use the ids captured at
                    // show time. Unlike the other formats, this click is not passed to
                    // ShowClickRecorder.
                    MediationActionLog.getInstance().mediationActionLog(3003,
                            AdSource.getAdSourceFlag(sourceName), placementId,
                            networkPlacementId, networkAppId, bidRequestId, sessionId);
                    FirebaseLog.getInstance().trackSDKClickNew(placementId, sourceName, networkAppId, networkPlacementId);
                    // These locals hide the captured values, so trackSDKClickEvent below receives
                    // whatever the ad's getters return when the click happens.
                    String placementId = appOpenAd.getPlacementId();
                    String networkPlacementId = appOpenAd.getSourceId();
                    String networkAppId = appOpenAd.getAppId();
                    String sourceName = appOpenAd.getNetworkSourceName();
                    FirebaseLog.getInstance()
                            .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                    sourceName, adId);
                    if (showListener != null) {
                        showListener.onAppOpenAdsClick();
                    }
                }

                @Override
                public void onAppOpenAdsClose() {
                    // A close is logged without the show level and without an action-log entry,
                    // and then the caller is told.
                    FirebaseLog.getInstance()
                            .trackSDKCloseEvent(placementId, networkPlacementId,
                                    networkAppId, sourceName, adId);
                    if (showListener != null) {
                        showListener.onAppOpenAdsClose();
                    }
                }

                @Override
                public void onAppOpenAdsError(int code, String message) {
                    if (showListener != null) {
                        showListener.onAppOpenAdsError(code, message);
                    }
                }
            });
        } catch (Exception | Error e) {
            // Catching Error as well as Exception means a failure inside the adapter's show call,
            // such as a missing class, becomes an error callback instead of crashing the caller.
            e.printStackTrace();
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * Shows an audio ad with the same checks and logging as the app-open path; it adds a reward
     * callback that is passed straight through.
     */
    public void showAudioAd(AudioAd audioAd, OnAudioShowListener showListener) {


        if (audioAd == null) {
            if (showListener != null) {
                showListener.onAudioError(-1, "ad source error");
            }
            return;
        }
        String sourceName = audioAd.getNetworkSourceName();
        if (TextUtils.isEmpty(sourceName)) {
            if (showListener != null) {
                showListener.onAudioError(-1, "ad params error");
            }
            return;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(sourceName);
        if (adapter == null) {
            if (showListener != null) {
                showListener.onAudioError(-1, "not found adapter");
            }
            return;
        }
        String placementId = audioAd.getPlacementId();
        String networkPlacementId = audioAd.getSourceId();
        final String networkAppId = audioAd.getAppId();
        final String bidRequestId = audioAd.getBidRequestId();
        final String sessionId = audioAd.getSessionId();
        // As in every format, a show level is resolved for the placement even when the placement
        // id is null or empty; only the rewarded formats reject an empty id earlier.
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = audioAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);
        try {
            adapter.showAdapterAudioAd(audioAd, new OnAudioShowListener() {
                @Override
                public void onAudioImpression() {
                    MediationActionLog.getInstance().mediationActionLog(3002,
                            AdSource.getAdSourceFlag(sourceName), placementId,
                            networkPlacementId, networkAppId, bidRequestId, sessionId);
                    FirebaseLog.getInstance()
                            .trackSDKShowEvent(placementId,
                                    networkPlacementId, networkAppId, sourceName,
                                    showLevel, adId);
                    FirebaseLog.getInstance().trackSDKShowNew(placementId, sourceName, networkAppId, networkPlacementId);
                    if (showListener != null) {
                        showListener.onAudioImpression();
                    }
                }

                @Override
                public void onAudioClick() {
                    // Here the caller is notified in the middle of click handling: after the
                    // action log and trackSDKClickNew, but before ShowClickRecorder and
                    // trackSDKClickEvent run. The interstitial and video handlers notify the
                    // caller last.
                    MediationActionLog.getInstance().mediationActionLog(3003,
                            AdSource.getAdSourceFlag(sourceName), placementId,
                            networkPlacementId, networkAppId, bidRequestId, sessionId);
                    FirebaseLog.getInstance().trackSDKClickNew(placementId, sourceName, networkAppId, networkPlacementId);
                    if (showListener != null) {
                        showListener.onAudioClick();
                    }
                    String placementId = audioAd.getPlacementId();
                    String networkPlacementId = audioAd.getSourceId();
                    String networkAppId = audioAd.getAppId();
                    String sourceName = audioAd.getNetworkSourceName();
                    // The click is recorded under the placement id and source name read from the
                    // ad at click time, not the ones captured when the show started.
                    ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                    FirebaseLog.getInstance()
                            .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                    sourceName, adId);
                }

                @Override
                public void onAudioClose() {
                    FirebaseLog.getInstance()
                            .trackSDKCloseEvent(placementId, networkPlacementId,
                                    networkAppId, sourceName, adId);
                    if (showListener != null) {
                        showListener.onAudioClose();
                    }
                }

                @Override
                public void onAudioError(int code, String message) {
                    if (showListener != null) {
                        showListener.onAudioError(code, message);
                    }
                }

                @Override
                public void onAudioReward() {
                    if (showListener != null) {
                        showListener.onAudioReward();
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (showListener != null) {
                showListener.onAudioError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * Builds one wrapper listener, then picks which adapter call receives it. Both paths therefore
     * share the same logging, the same bidding restart and the same frequency counting.
     */
    public void showInterstitialAd(InterstitialAd interstitialAd,
                                   OnInterstitialShowListener showListener) {


        if (interstitialAd == null) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "ad source error");
            }
            return;
        }
        String sourceName = interstitialAd.getNetworkSourceName();
        if (TextUtils.isEmpty(sourceName)) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "ad params error");
            }
            return;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(sourceName);
        if (adapter == null) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "not found adapter");
            }
            return;
        }
        String placementId = interstitialAd.getPlacementId();
        String networkPlacementId = interstitialAd.getSourceId();
        final String networkAppId = interstitialAd.getAppId();
        final String bidRequestId = interstitialAd.getBidRequestId();
        final String sessionId = interstitialAd.getSessionId();
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = interstitialAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);

        try {
            // The interface is written out in full because the export package's
            // OnInterstitialShowListener, used for the caller, is imported under the same simple
            // name.
            com.talvirio.sdk.ads.listener.OnInterstitialShowListener adapterListener =
                    new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {
                        @Override
                        public void onInterstitialImpression() {
                            MediationActionLog.getInstance().mediationActionLog(3002,
                                    AdSource.getAdSourceFlag(sourceName), placementId,
                                    networkPlacementId, networkAppId, bidRequestId, sessionId);
                            FirebaseLog.getInstance()
                                    .trackSDKShowEvent(placementId,
                                            networkPlacementId, networkAppId, sourceName,
                                            showLevel, adId);
                            FirebaseLog.getInstance().trackSDKShowNew(placementId, sourceName, networkAppId, networkPlacementId);
                            if (showListener != null) {
                                showListener.onInterstitialImpression();
                            }
                        }

                        @Override
                        public void onInterstitialClick() {
                            // A click reads the ids again from the ad, records the click, logs
                            // both click events and the action log with code 3003, and only then
                            // notifies the caller.
                            String placementId = interstitialAd.getPlacementId();
                            String networkPlacementId = interstitialAd.getSourceId();
                            String networkAppId = interstitialAd.getAppId();
                            String sourceName = interstitialAd.getNetworkSourceName();
                            ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                            FirebaseLog.getInstance()
                                    .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                            sourceName, adId);
                            MediationActionLog.getInstance().mediationActionLog(3003,
                                    AdSource.getAdSourceFlag(sourceName), placementId,
                                    networkPlacementId, networkAppId, bidRequestId, sessionId);
                            FirebaseLog.getInstance().trackSDKClickNew(placementId, sourceName, networkAppId, networkPlacementId);
                            if (showListener != null) {
                                showListener.onInterstitialClick();
                            }
                        }

                        @Override
                        public void onInterstitialClose() {
                            // Bidding restarts only when both conditions hold: remote config does
                            // not require a bid to load before showing, and this placement's
                            // bidding timeout has not finished. For example, if load-before-show
                            // is off and a timeout is still running, the close cancels that
                            // timeout and asks for a new prebid at the placement's bid size. If
                            // either check is true, bidding is left alone.
                            if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()
                                    && !BiddingManager.getInstance().isTimeoutFinished(placementId)) {
                                BiddingManager.getInstance().cancelTimeout(placementId);
                                BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getBidSize(placementId));
                            }
                            FirebaseLog.getInstance()
                                    .trackSDKCloseEvent(placementId, networkPlacementId,
                                            networkAppId, sourceName, adId);

                            // The default context is cast to MainContext, so it must be one
                            // whenever it is not null; when it is null, the frequency count is
                            // simply not raised.
                            MainContext mainContext =
                                    (MainContext) ContextProxy.getDefaultContext();
                            if (mainContext != null) {
                                Context context = mainContext.getContext();
                                // Each interstitial close adds to the placement's frequency count
                                // before the caller is told. This path and the converted rewarded
                                // path behave the same here.
                                AdPlacementManager.getInstance().increaseFrequency(context, placementId);
                            }

                            if (showListener != null) {
                                showListener.onInterstitialClose();
                            }
                        }

                        @Override
                        public void onInterstitialError(int code, String message) {
                            if (showListener != null) {
                                showListener.onInterstitialError(code, message);
                            }
                        }
                    };

            // ad type 9 is shown through the adapter's rewarded interstitial call
            if (interstitialAd.getAdType() == 9) {
                // The converted path calls back into the same adapterListener, so impressions,
                // clicks and closes there are logged and counted exactly as on the plain path.
                showInterstitialAsRewarded(adapter, interstitialAd, adapterListener);
            } else {
                adapter.showAdapterInterstitialAd(interstitialAd, adapterListener);
            }

        } catch (Exception | Error e) {
            // showInterstitialAsRewarded runs inside this try, so an Error it does not catch
            // itself still ends up here as an "Adapter Exception".
            e.printStackTrace();
            if (showListener != null) {
                showListener.onInterstitialError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * Shows a rewarded interstitial. Unlike the first three formats, it also rejects an empty
     * placement id as "ad params error", and it reads the placement id and source name before
     * looking up the adapter.
     */
    public void showRewardedInterstitialAd(NoxRewardedInterstitialAd rewardedInterstitialAd,
                                           OnRewardedInterstititalShowListener showListener) {

        if (rewardedInterstitialAd == null) {
            if (showListener != null) {
                showListener.onRewardedInterstitialError(-1, "ad source error");
            }
            return;
        }
        final String placementId = rewardedInterstitialAd.getPlacementId();
        final String sourceName = rewardedInterstitialAd.getNetworkSourceName();
        if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceName)) {
            if (showListener != null) {
                showListener.onRewardedInterstitialError(-1, "ad params error");
            }
            return;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(sourceName);
        if (adapter == null) {
            if (showListener != null) {
                showListener.onRewardedInterstitialError(-1, "not found adapter");
            }
            return;
        }
        String networkPlacementId = rewardedInterstitialAd.getSourceId();
        final String networkAppId = rewardedInterstitialAd.getAppId();
        final String bidRequestId = rewardedInterstitialAd.getBidRequestId();
        final String sessionId = rewardedInterstitialAd.getSessionId();
        // The placement id was checked for emptiness above, so the show level is always looked up
        // with a non-empty id here.
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = rewardedInterstitialAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);

        try {
            adapter.showAdapterRewardedInterstitial(rewardedInterstitialAd,
                    new OnRewardedInterstititalShowListener() {
                        @Override
                        public void onRewardedInterstitialStart() {
                            // For this format, the start callback is where the impression is
                            // logged. The playing, finish and reward callbacks are passed on
                            // without any logging.
                            MediationActionLog.getInstance().mediationActionLog(3002,
                                    AdSource.getAdSourceFlag(sourceName), placementId,
                                    networkPlacementId, networkAppId, bidRequestId, sessionId);
                            FirebaseLog.getInstance()
                                    .trackSDKShowEvent(placementId,
                                            networkPlacementId, networkAppId, sourceName,
                                            showLevel, adId);
                            FirebaseLog.getInstance().trackSDKShowNew(placementId, sourceName, networkAppId, networkPlacementId);
                            if (showListener != null) {
                                showListener.onRewardedInterstitialStart();
                            }
                        }

                        @Override
                        public void onRewardedInterstitialPlaying() {
                            if (showListener != null) {
                                showListener.onRewardedInterstitialPlaying();
                            }
                        }

                        @Override
                        public void onRewardedInterstitialClose() {
                            // A close here is logged and passed on only; there is no bidding
                            // restart and no frequency change, unlike the interstitial close.
                            FirebaseLog.getInstance()
                                    .trackSDKCloseEvent(placementId, networkPlacementId,
                                            networkAppId, sourceName, adId);
                            if (showListener != null) {
                                showListener.onRewardedInterstitialClose();
                            }
                        }

                        @Override
                        public void onRewardedInterstitialFinish() {
                            if (showListener != null) {
                                showListener.onRewardedInterstitialFinish();
                            }
                        }

                        @Override
                        public void onRewardedInterstitialError(int code, String message) {
                            if (showListener != null) {
                                showListener.onRewardedInterstitialError(code, message);
                            }
                        }

                        @Override
                        public void onRewardedInterstitialRewarded(String value) {
                            // The reward value from the adapter reaches the caller unchanged.
                            if (showListener != null) {
                                showListener.onRewardedInterstitialRewarded(value);
                            }
                        }

                        @Override
                        public void onRewardedInterstitialClick() {
                            // As with interstitials, the ids are read again from the ad at click
                            // time, the click is recorded and logged, and the caller is notified
                            // last.
                            String placementId = rewardedInterstitialAd.getPlacementId();
                            String networkPlacementId = rewardedInterstitialAd.getSourceId();
                            String networkAppId = rewardedInterstitialAd.getAppId();
                            String sourceName =
                                    rewardedInterstitialAd.getNetworkSourceName();
                            ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                            FirebaseLog.getInstance()
                                    .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                            sourceName, adId);
                            MediationActionLog.getInstance().mediationActionLog(3003,
                                    AdSource.getAdSourceFlag(sourceName), placementId,
                                    networkPlacementId, networkAppId, bidRequestId, sessionId);
                            FirebaseLog.getInstance().trackSDKClickNew(placementId, sourceName, networkAppId, networkPlacementId);

                            if (showListener != null) {
                                showListener.onRewardedInterstitialClick();
                            }
                        }
                    });
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (showListener != null) {
                showListener.onRewardedInterstitialError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * Shows a rewarded video. Adapters report through OnAdapterVideoShowListener, whose onVideo
     * callbacks are mapped one to one onto the caller's onRewardedVideo callbacks.
     */
    public void showRewardedVideoAd(RewardedVideoAd rewardedVideoAd,
                                    OnRewardedVideoShowListener showListener) {

        if (rewardedVideoAd == null) {
            if (showListener != null) {
                showListener.onRewardedVideoError(-1, "ad source error");
            }
            return;
        }
        final String placementId = rewardedVideoAd.getPlacementId();
        final String sourceName = rewardedVideoAd.getNetworkSourceName();
        if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceName)) {
            if (showListener != null) {
                showListener.onRewardedVideoError(-1, "ad params error");
            }
            return;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(sourceName);
        if (adapter == null) {
            if (showListener != null) {
                showListener.onRewardedVideoError(-1, "not found adapter");
            }
            return;
        }
        String networkPlacementId = rewardedVideoAd.getSourceId();
        final String networkAppId = rewardedVideoAd.getAppId();
        final String bidRequestId = rewardedVideoAd.getBidRequestId();
        final String sessionId = rewardedVideoAd.getSessionId();
        // The placement id is known to be non-empty here because of the check above.
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = rewardedVideoAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);

        try {
            adapter.showAdapterRewardedVideo(rewardedVideoAd, new OnAdapterVideoShowListener() {
                @Override
                public void onVideoStart() {
                    // The video start is treated as the impression, with the same three logging
                    // calls as every other format's impression handler.
                    MediationActionLog.getInstance().mediationActionLog(3002,
                            AdSource.getAdSourceFlag(sourceName), placementId,
                            networkPlacementId, networkAppId, bidRequestId, sessionId);
                    FirebaseLog.getInstance()
                            .trackSDKShowEvent(placementId,
                                    networkPlacementId, networkAppId, sourceName,
                                    showLevel, adId);
                    FirebaseLog.getInstance().trackSDKShowNew(placementId, sourceName, networkAppId, networkPlacementId);
                    if (showListener != null) {
                        showListener.onRewardedVideoStart();
                    }
                }

                @Override
                public void onVideoPlaying() {
                    if (showListener != null) {
                        showListener.onRewardedVideoPlaying();
                    }
                }

                @Override
                public void onVideoClose() {
                    // Same bidding restart rule as the interstitial close: cancel the pending
                    // timeout and request a prebid right away, but only when load-before-show is
                    // off and the timeout is still running. Unlike interstitials, no frequency
                    // count is raised.
                    if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()
                            && !BiddingManager.getInstance().isTimeoutFinished(placementId)) {
                        BiddingManager.getInstance().cancelTimeout(placementId);
                        BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getBidSize(placementId));
                    }
                    FirebaseLog.getInstance()
                            .trackSDKCloseEvent(placementId, networkPlacementId,
                                    networkAppId, sourceName, adId);
                    if (showListener != null) {
                        showListener.onRewardedVideoClose();
                    }
                }

                @Override
                public void onVideoFinish() {
                    if (showListener != null) {
                        showListener.onRewardedVideoFinish();
                    }
                }

                @Override
                public void onVideoError(int code, String message) {
                    if (showListener != null) {
                        showListener.onRewardedVideoError(code, message);
                    }
                }

                @Override
                public void onVideoRewarded(String rewardItem, String rewardPlacementId) {
                    // 服务端回调相关处理
                    RewardedContext rewardedContext =
                            (RewardedContext) ContextProxy.getNoxContext("aiad_rewarded_context");
                    if (rewardedContext != null) {
                        rewardedContext.invokeServerCallback(rewardPlacementId);
                    }
                    if (showListener != null) {
                        // Only the reward item reaches the caller; the adapter's reward placement
                        // id stops here.
                        showListener.onRewardedVideoRewarded(rewardItem);
                    }
                }

                @Override
                public void onVideoClick() {
                    String placementId = rewardedVideoAd.getPlacementId();
                    String networkPlacementId = rewardedVideoAd.getSourceId();
                    String networkAppId = rewardedVideoAd.getAppId();
                    String sourceName = rewardedVideoAd.getNetworkSourceName();
                    // The click is recorded under the ids read again from the ad. The caller is
                    // notified after both click events and the action log.
                    ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                    FirebaseLog.getInstance()
                            .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                    sourceName, adId);
                    MediationActionLog.getInstance().mediationActionLog(3003,
                            AdSource.getAdSourceFlag(sourceName), placementId,
                            networkPlacementId, networkAppId, bidRequestId, sessionId);
                    FirebaseLog.getInstance().trackSDKClickNew(placementId, sourceName, networkAppId, networkPlacementId);
                    if (showListener != null) {
                        showListener.onRewardedVideoClick();
                    }
                }
            });
        } catch (Exception | Error e) {
            // An adapter failure that is thrown synchronously ends the show with code -1. Any
            // events already logged, such as the show start, are left in place.
            e.printStackTrace();
            if (showListener != null) {
                showListener.onRewardedVideoError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * Shows an interstitial through the adapter's rewarded-interstitial call and maps the rewarded
     * callbacks back onto the given interstitial listener. The listener must not be null, because
     * every mapped callback and the catch call it directly.
     */
    public void showInterstitialAsRewarded(AbstractAdapter adapter, InterstitialAd interstitialAd,
                                      com.talvirio.sdk.ads.listener.OnInterstitialShowListener showListener) {
        try {
            // The ad passes through AdTypeConverter twice: once with the one-argument convert, and
            // then that result is converted to NoxRewardedInterstitialAd. Which fields carry over
            // is decided by AdTypeConverter.
            NoxRewardedInterstitialAd rewardedInterstitialAd = AdTypeConverter.convert(AdTypeConverter.convert(interstitialAd), NoxRewardedInterstitialAd.class);
            adapter.showAdapterRewardedInterstitial(rewardedInterstitialAd,
                    new OnRewardedInterstititalShowListener() {
                        @Override
                        public void onRewardedInterstitialStart() {
                            // The rewarded start counts as the interstitial impression, so the
                            // wrapper in showInterstitialAd logs it as a show.
                            showListener.onInterstitialImpression();
                        }

                        @Override
                        public void onRewardedInterstitialPlaying() {

                        }

                        @Override
                        public void onRewardedInterstitialClose() {
                            showListener.onInterstitialClose();
                        }

                        @Override
                        public void onRewardedInterstitialFinish() {

                        }

                        @Override
                        public void onRewardedInterstitialError(int code, String message) {
                            showListener.onInterstitialError(code, message);
                        }

                        @Override
                        public void onRewardedInterstitialRewarded(String value) {

                        }

                        @Override
                        public void onRewardedInterstitialClick() {
                            showListener.onInterstitialClick();
                        }
                    });
        } catch (Exception e) {
            // Only Exception is caught here. When this method is called from showInterstitialAd,
            // an Error falls through to that method's catch instead.
            e.printStackTrace();
            showListener.onInterstitialError(-1, "Adapter Exception");
        }
    }

}
