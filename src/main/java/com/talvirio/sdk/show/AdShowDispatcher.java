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
 * Routes a show request for each ad format to the adapter named by the ad's network source, and
 * wraps the caller's listener so every impression, click and close is logged before the caller
 * hears of it.
 */
public class AdShowDispatcher {
    private static AdShowDispatcher instance;

    /**
     * Lazy singleton without synchronization, so two threads calling this at once can each build
     * their own instance.
     */
    public static AdShowDispatcher getInstance() {
        if (instance == null) {
            instance = new AdShowDispatcher();
        }
        return instance;
    }

    /**
     * Each failed precondition (null ad, empty source name, no adapter) reports error code -1 with
     * its own message and returns before any show-start event is logged.
     */
    public void showAppOpenAd(AppOpenAd appOpenAd, OnAppOpenAdsShowListener showListener) {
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
        // The adapter is looked up by network source name, so an ad whose network has no
        // registered adapter never reaches the show step.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(sourceName);
        if (adapter == null) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "not found adapter");
            }
            return;
        }

        String placementId = appOpenAd.getPlacementId();
        String networkPlacementId = appOpenAd.getSourceId();
        final String networkAppId = appOpenAd.getAppId();
        final String bidID = appOpenAd.getBidRequestId();
        final String sessionId = appOpenAd.getSessionId();

        // The show level is computed once, before showing, and the same value is reused in the
        // impression event, so both events carry a matching level.
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);

        String adId = appOpenAd.getAdId();

        // The show-start event is logged before the adapter is called, so it is recorded even when
        // the adapter then throws.
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId,
                        sourceName, showLevel, adId);

        // These final copies exist so the anonymous listener can capture them; their values are
        // fixed at the moment the show begins.
        try {
            final String finalSourceName = sourceName;
            final int finalShowLevel = showLevel;
            final String finalPlacementId = placementId;
            final String finalNetworkPlacementId = networkPlacementId;
            final String finalAdId = adId;
            adapter.showAdapterAppOpenAd(appOpenAd, new OnAppOpenAdsShowListener() {
                @Override
                public void onAppOpenAdsImpression() {
                    // Action 3002 is logged on impression, and action 3003 is logged on click,
                    // with the same bid and session ids.
                    MediationActionLog.getInstance().mediationActionLog(3002,
                            AdSource.getAdSourceFlag(finalSourceName), finalPlacementId,
                            finalNetworkPlacementId, networkAppId, bidID, sessionId);
                    FirebaseLog.getInstance()
                            .trackSDKShowEvent(finalPlacementId,
                                    finalNetworkPlacementId, networkAppId, finalSourceName,
                                    finalShowLevel, finalAdId);
                    FirebaseLog.getInstance().trackSDKShowNew(placementId, finalSourceName, networkAppId, finalNetworkPlacementId);
                    if (showListener != null) {
                        showListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAppOpenAdsClick() {
                    MediationActionLog.getInstance().mediationActionLog(3003,
                            AdSource.getAdSourceFlag(finalSourceName), finalPlacementId,
                            finalNetworkPlacementId, networkAppId, bidID, sessionId);
                    FirebaseLog.getInstance().trackSDKClickNew(placementId, finalSourceName, networkAppId, finalNetworkPlacementId);
                    // These locals shadow the captured ones and re-read the ad at click time, so
                    // the click event uses whatever the ad holds at that moment.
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
                    FirebaseLog.getInstance()
                            .trackSDKCloseEvent(finalPlacementId, finalNetworkPlacementId,
                                    networkAppId, finalSourceName, finalAdId);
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
            e.printStackTrace();
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "Adapter Exception");
            }
        }
    }

    public void showAudioAd(AudioAd preAudioAd, OnAudioShowListener showListener) {


        if (preAudioAd == null) {
            if (showListener != null) {
                showListener.onAudioError(-1, "ad source error");
            }
            return;
        }
        String sourceName = preAudioAd.getNetworkSourceName();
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
        String placementId = preAudioAd.getPlacementId();
        String networkPlacementId = preAudioAd.getSourceId();
        final String networkAppId = preAudioAd.getAppId();
        final String bidID = preAudioAd.getBidRequestId();
        final String sessionId = preAudioAd.getSessionId();
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = preAudioAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);
        try {
            final String finalSourceName = sourceName;
            final int finalShowLevel = showLevel;
            final String finalPlacementId = placementId;
            final String finalNetworkPlacementId = networkPlacementId;
            final String finalAdId = adId;
            // The audio path also forwards a reward callback, which app-open ads do not have.
            adapter.showAdapterAudioAd(preAudioAd, new OnAudioShowListener() {
                @Override
                public void onAudioImpression() {
                    MediationActionLog.getInstance().mediationActionLog(3002,
                            AdSource.getAdSourceFlag(finalSourceName), finalPlacementId,
                            finalNetworkPlacementId, networkAppId, bidID, sessionId);
                    FirebaseLog.getInstance()
                            .trackSDKShowEvent(finalPlacementId,
                                    finalNetworkPlacementId, networkAppId, finalSourceName,
                                    finalShowLevel, finalAdId);
                    FirebaseLog.getInstance().trackSDKShowNew(placementId, finalSourceName, networkAppId, finalNetworkPlacementId);
                    if (showListener != null) {
                        showListener.onAudioImpression();
                    }
                }

                @Override
                public void onAudioClick() {
                    MediationActionLog.getInstance().mediationActionLog(3003,
                            AdSource.getAdSourceFlag(finalSourceName), finalPlacementId,
                            finalNetworkPlacementId, networkAppId, bidID, sessionId);
                    FirebaseLog.getInstance().trackSDKClickNew(placementId, finalSourceName, networkAppId, finalNetworkPlacementId);
                    // Here the caller is notified before the click is recorded and logged, which
                    // is the reverse of the interstitial and rewarded paths.
                    if (showListener != null) {
                        showListener.onAudioClick();
                    }
                    String placementId = preAudioAd.getPlacementId();
                    String networkPlacementId = preAudioAd.getSourceId();
                    String networkAppId = preAudioAd.getAppId();
                    String sourceName = preAudioAd.getNetworkSourceName();
                    // The click is recorded per placement and source for audio ads too, but
                    // app-open clicks never reach this recorder.
                    ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                    FirebaseLog.getInstance()
                            .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                    sourceName, adId);
                }

                @Override
                public void onAudioClose() {
                    FirebaseLog.getInstance()
                            .trackSDKCloseEvent(finalPlacementId, finalNetworkPlacementId,
                                    networkAppId, finalSourceName, finalAdId);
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

    public void showInterstitialAd(InterstitialAd preInterstitialAd,
                                   OnInterstitialShowListener showListener) {


        if (preInterstitialAd == null) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "ad source error");
            }
            return;
        }
        String sourceName = preInterstitialAd.getNetworkSourceName();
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
        String placementId = preInterstitialAd.getPlacementId();
        String networkPlacementId = preInterstitialAd.getSourceId();
        final String networkAppId = preInterstitialAd.getAppId();
        final String bidID = preInterstitialAd.getBidRequestId();
        final String sessionId = preInterstitialAd.getSessionId();
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = preInterstitialAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);

        try {
            final String finalSourceName = sourceName;
            final int finalShowLevel = showLevel;
            final String finalPlacementId = placementId;
            final String finalNetworkPlacementId = networkPlacementId;
            final String finalAdId = adId;
            com.talvirio.sdk.ads.listener.OnInterstitialShowListener onInterstitialShowListener =
                    new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {
                        @Override
                        public void onInterstitialImpression() {
                            MediationActionLog.getInstance().mediationActionLog(3002,
                                    AdSource.getAdSourceFlag(finalSourceName), finalPlacementId,
                                    finalNetworkPlacementId, networkAppId, bidID, sessionId);
                            FirebaseLog.getInstance()
                                    .trackSDKShowEvent(finalPlacementId,
                                            finalNetworkPlacementId, networkAppId, finalSourceName,
                                            finalShowLevel, finalAdId);
                            FirebaseLog.getInstance().trackSDKShowNew(placementId, finalSourceName, networkAppId, finalNetworkPlacementId);
                            if (showListener != null) {
                                showListener.onInterstitialImpression();
                            }
                        }

                        @Override
                        public void onInterstitialClick() {
                            // In the click handler the values are re-read from the ad, so the 3003
                            // action log is built from them and not from the values captured when
                            // the show began.
                            String placementId = preInterstitialAd.getPlacementId();
                            String networkPlacementId = preInterstitialAd.getSourceId();
                            String networkAppId = preInterstitialAd.getAppId();
                            String sourceName = preInterstitialAd.getNetworkSourceName();
                            ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                            FirebaseLog.getInstance()
                                    .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                            sourceName, adId);
                            MediationActionLog.getInstance().mediationActionLog(3003,
                                    AdSource.getAdSourceFlag(sourceName), placementId,
                                    networkPlacementId, networkAppId, bidID, sessionId);
                            FirebaseLog.getInstance().trackSDKClickNew(placementId, sourceName, networkAppId, networkPlacementId);
                            if (showListener != null) {
                                showListener.onInterstitialClick();
                            }
                        }

                        @Override
                        public void onInterstitialClose() {
                            // On close, when bidding is not loaded before show and the bid timeout
                            // is still pending, the timeout is cancelled and a new prebid is
                            // requested at once for this placement.
                            if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()
                                    && !BiddingManager.getInstance().isTimeoutFinished(placementId)) {
                                BiddingManager.getInstance().cancelTimeout(placementId);
                                BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getBidSize(placementId));
                            }
                            FirebaseLog.getInstance()
                                    .trackSDKCloseEvent(finalPlacementId, finalNetworkPlacementId,
                                            networkAppId, finalSourceName, finalAdId);

                            // The frequency count grows only when a default MainContext exists, so
                            // with no context the close still reaches the caller but is not
                            // counted.
                            MainContext mainContext =
                                    (MainContext) ContextProxy.getDefaultContext();
                            if (mainContext != null) {
                                Context context = mainContext.getContext();
                                // Only interstitial closes raise the placement's frequency count
                                // in this class.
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
            if (preInterstitialAd.getAdType().intValue() == 9) {
                // The ad-type check unboxes getAdType, so a null type throws, and the catch below
                // turns that into an "Adapter Exception" error.
                showInterstitialAsRewarded(adapter, preInterstitialAd, onInterstitialShowListener);
            } else {
                adapter.showAdapterInterstitialAd(preInterstitialAd, onInterstitialShowListener);
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
            if (showListener != null) {
                showListener.onInterstitialError(-1, "Adapter Exception");
            }
        }
    }

    public void showRewardedInterstitialAd(NoxRewardedInterstitialAd noxRewardedInterstitialAd,
                                           OnRewardedInterstititalShowListener showListener) {

        if (noxRewardedInterstitialAd == null) {
            if (showListener != null) {
                showListener.onRewardedInterstitialError(-1, "ad source error");
            }
            return;
        }
        final String placementId = noxRewardedInterstitialAd.getPlacementId();
        final String sourceName = noxRewardedInterstitialAd.getNetworkSourceName();
        // The rewarded and rewarded-video paths also reject an empty placement id, which the other
        // formats accept.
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
        String networkPlacementId = noxRewardedInterstitialAd.getSourceId();
        final String networkAppId = noxRewardedInterstitialAd.getAppId();
        final String bidID = noxRewardedInterstitialAd.getBidRequestId();
        final String sessionId = noxRewardedInterstitialAd.getSessionId();
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = noxRewardedInterstitialAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);

        try {
            final String finalSourceName = sourceName;
            final int finalShowLevel = showLevel;
            final String finalPlacementId = placementId;
            final String finalNetworkPlacementId = networkPlacementId;
            final String finalAdId = adId;
            adapter.showAdapterRewardedInterstitial(noxRewardedInterstitialAd,
                    new OnRewardedInterstititalShowListener() {
                        @Override
                        public void onRewardedInterstitialStart() {
                            MediationActionLog.getInstance().mediationActionLog(3002,
                                    AdSource.getAdSourceFlag(finalSourceName), finalPlacementId,
                                    finalNetworkPlacementId, networkAppId, bidID, sessionId);
                            FirebaseLog.getInstance()
                                    .trackSDKShowEvent(finalPlacementId,
                                            finalNetworkPlacementId, networkAppId, finalSourceName,
                                            finalShowLevel, finalAdId);
                            FirebaseLog.getInstance().trackSDKShowNew(placementId, finalSourceName, networkAppId, finalNetworkPlacementId);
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
                            FirebaseLog.getInstance()
                                    .trackSDKCloseEvent(finalPlacementId, finalNetworkPlacementId,
                                            networkAppId, finalSourceName, finalAdId);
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
                            if (showListener != null) {
                                showListener.onRewardedInterstitialRewarded(value);
                            }
                        }

                        @Override
                        public void onRewardedInterstitialClick() {
                            String placementId = noxRewardedInterstitialAd.getPlacementId();
                            String networkPlacementId = noxRewardedInterstitialAd.getSourceId();
                            String networkAppId = noxRewardedInterstitialAd.getAppId();
                            String sourceName =
                                    noxRewardedInterstitialAd.getNetworkSourceName();
                            ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                            FirebaseLog.getInstance()
                                    .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                            sourceName, adId);
                            MediationActionLog.getInstance().mediationActionLog(3003,
                                    AdSource.getAdSourceFlag(sourceName), placementId,
                                    networkPlacementId, networkAppId, bidID, sessionId);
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

    public void showRewardedVideoAd(RewardedVideoAd preVideoAd,
                                    OnRewardedVideoShowListener showListener) {

        if (preVideoAd == null) {
            if (showListener != null) {
                showListener.onRewardedVideoError(-1, "ad source error");
            }
            return;
        }
        final String placementId = preVideoAd.getPlacementId();
        final String sourceName = preVideoAd.getNetworkSourceName();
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
        String networkPlacementId = preVideoAd.getSourceId();
        final String networkAppId = preVideoAd.getAppId();
        final String bidID = preVideoAd.getBidRequestId();
        final String sessionId = preVideoAd.getSessionId();
        int showLevel = ShowLevelResolver.getInstance().getShowLevel(placementId);
        String adId = preVideoAd.getAdId();
        FirebaseLog.getInstance()
                .trackSDKShowStartEvent(placementId, networkPlacementId, networkAppId, sourceName,
                        showLevel, adId);

        try {
            final String finalSourceName = sourceName;
            final int finalShowLevel = showLevel;
            final String finalPlacementId = placementId;
            final String finalNetworkPlacementId = networkPlacementId;
            final String finalAdId = adId;
            adapter.showAdapterRewardedVideo(preVideoAd, new OnAdapterVideoShowListener() {
                @Override
                public void onVideoStart() {
                    MediationActionLog.getInstance().mediationActionLog(3002,
                            AdSource.getAdSourceFlag(finalSourceName), finalPlacementId,
                            finalNetworkPlacementId, networkAppId, bidID, sessionId);
                    FirebaseLog.getInstance()
                            .trackSDKShowEvent(finalPlacementId,
                                    finalNetworkPlacementId, networkAppId, finalSourceName,
                                    finalShowLevel, finalAdId);
                    FirebaseLog.getInstance().trackSDKShowNew(placementId, finalSourceName, networkAppId, finalNetworkPlacementId);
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
                    // This is the same close-time re-bid rule as for interstitials.
                    if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()
                            && !BiddingManager.getInstance().isTimeoutFinished(placementId)) {
                        BiddingManager.getInstance().cancelTimeout(placementId);
                        BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getBidSize(placementId));
                    }
                    FirebaseLog.getInstance()
                            .trackSDKCloseEvent(finalPlacementId, finalNetworkPlacementId,
                                    networkAppId, finalSourceName, finalAdId);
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
                public void onVideoRewarded(String value, String networkUserId) {
                    // 服务端回调相关处理
                    RewardedContext context =
                            (RewardedContext) ContextProxy.getNoxContext("aiad_rewarded_context");
                    if (context != null) {
                        context.invokeServerCallback(networkUserId);
                    }
                    if (showListener != null) {
                        showListener.onRewardedVideoRewarded(value);
                    }
                }

                @Override
                public void onVideoClick() {
                    String placementId = preVideoAd.getPlacementId();
                    String networkPlacementId = preVideoAd.getSourceId();
                    String networkAppId = preVideoAd.getAppId();
                    String sourceName = preVideoAd.getNetworkSourceName();
                    ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                    FirebaseLog.getInstance()
                            .trackSDKClickEvent(placementId, networkPlacementId, networkAppId,
                                    sourceName, adId);
                    MediationActionLog.getInstance().mediationActionLog(3003,
                            AdSource.getAdSourceFlag(sourceName), placementId,
                            networkPlacementId, networkAppId, bidID, sessionId);
                    FirebaseLog.getInstance().trackSDKClickNew(placementId, sourceName, networkAppId, networkPlacementId);
                    if (showListener != null) {
                        showListener.onRewardedVideoClick();
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (showListener != null) {
                showListener.onRewardedVideoError(-1, "Adapter Exception");
            }
        }
    }

    /**
     * Shows an interstitial through the adapter's rewarded-interstitial call and maps those
     * callbacks back onto the interstitial listener. Playing, finish and reward events are
     * dropped.
     */
    public void showInterstitialAsRewarded(AbstractAdapter adapter, InterstitialAd preInterstitialAd,
                                      com.talvirio.sdk.ads.listener.OnInterstitialShowListener showListener) {
        try {
            // The ad is converted twice, first to an intermediate form and then into a
            // NoxRewardedInterstitialAd, so it can be passed to the rewarded-interstitial call.
            NoxRewardedInterstitialAd rewardedInterstitialAd = AdTypeConverter.convert(AdTypeConverter.convert(preInterstitialAd), NoxRewardedInterstitialAd.class);
            adapter.showAdapterRewardedInterstitial(rewardedInterstitialAd,
                    new OnRewardedInterstititalShowListener() {
                        @Override
                        public void onRewardedInterstitialStart() {
                            // The listener is used without a null check. Callers in this class
                            // always pass a non-null wrapper.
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
            e.printStackTrace();
            showListener.onInterstitialError(-1, "Adapter Exception");
        }
    }

}
