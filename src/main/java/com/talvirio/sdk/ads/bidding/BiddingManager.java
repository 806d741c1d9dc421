package com.talvirio.sdk.ads.bidding;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.AdRevenueTracker;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.bidding.dsp.BidResult;
import com.talvirio.sdk.ads.bidding.dsp.DspBidStore;
import com.talvirio.sdk.ads.bidding.model.BidAd;
import com.talvirio.sdk.ads.bidding.model.BidRequest;
import com.talvirio.sdk.ads.cache.DownloadCallback;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;
import com.talvirio.sdk.ads.dsp.DspRewardShowActivity;
import com.talvirio.sdk.ads.dsp.DspWebViewClient;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.web.WebAdListener;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKDeviceEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.http.Downloader;
import com.talvirio.sdk.net.util.DensityUtils2;
import com.talvirio.sdk.net.util.HashUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPools;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.KeyValueStore;
import com.talvirio.sdk.setting.server.ServerUrls;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BiddingManager {
    private static BiddingManager instance;
    private Map<String, Integer> preloadCounts = new HashMap<>();
    private Map<String, Boolean> requestingStates = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Runnable> timeoutTasks = new HashMap<>();
    private Handler handler = new Handler();
    private Map<String, BidAd> bidAds = new HashMap<>();
    public Map<String, OnInterstitialShowListener> interstitialListeners = new HashMap<>();
    public Map<String, OnRewardedVideoShowListener> rewardedListeners = new HashMap<>();
    private Map<String, BidRequest> bidRequests = Collections.synchronizedMap(new HashMap<>());

    public static BiddingManager getInstance() {
        if (instance == null) {
            instance = new BiddingManager();
        }
        return instance;
    }

    public BidAd getBidAd(String str) {
        if (bidAds.containsKey(str)) {
            return bidAds.get(str);
        }
        return null;
    }

    public BidRequest getBidRequest(String str) {
        if (bidRequests.containsKey(str)) {
            return bidRequests.get(str);
        }
        return null;
    }

    public AdSize getBidSize(String str) {
        BidRequest bidRequest = getBidRequest(str);
        if (bidRequest != null) {
            return bidRequest.getAdSize();
        }
        // Before the first request, the placement's configured size.
        ConfigRequestTempEntity request = CacheConfigManager.getInstance().getConfigRequestTemp(str);
        return request != null ? request.getAdSize() : null;
    }

    private boolean isNoxBiddingEnabled(String str) {
        return RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(str);
    }

    /**
     * Builds the bid record and stores it per placement. The f arguments are the Telnono, DSP and
     * third-party prices, and f4 is the winning price. getWinningBid passes the same BidResult as
     * both bidResult and bidResult2.
     */
    private BidAd buildBiddingAd(BidResult bidResult, String str, NoxAd noxAd, float f, float f2, BidResult bidResult2, NoxAd noxAd2, float f3, String str2, String str3, float f4, Object obj) {
        String str4;
        if (bidResult != null) {
            str4 = bidResult.getBidId();
        } else {
            str4 = "";
        }
        // A fresh dash-free UUID is used as the bid id when the DSP gave none or Nox bidding is
        // disabled. The DSP bid id is consumed only when it is actually reused.
        if (TextUtils.isEmpty(str4) || !RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(str)) {
            str4 = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(str4)) {
                str4 = str4.replace("-", "");
            }
        } else {
            DspBidStore.getInstance().consumeBidId(str);
        }
        BidAd bidAd = new BidAd();
        bidAd.setBidType(1);
        bidAd.setBidId(str4);
        bidAd.setPlacementId(str);
        bidAd.setWinSource(str2);
        bidAd.setWinRealSource(str3);
        bidAd.setWinPrice(f4);
        bidAd.setWinAd(obj);
        if (bidResult2 != null) {
            bidAd.setDspSourceName(bidResult2.getSourceName());
            bidAd.setDspPrice(f2);
        }
        if (noxAd != null) {
            bidAd.setNoxSourceName(noxAd.getNetworkSourceName());
            bidAd.setNoxSourceId(noxAd.getSourceId());
        }
        bidAd.setNoxPrice(f);
        if (noxAd2 != null) {
            bidAd.setThirdSourceName(noxAd2.getRealSourceName());
            bidAd.setThirdSourceId(noxAd2.getRealSourceId());
        }
        bidAd.setThirdPrice(f3);
        // The ad is stored before the TradPlus check below. The stored object is the same
        // reference, so clearing the win source also clears it in the map.
        putBidAd(str, bidAd);
        String rCConfigSource = RCConfigManager.getInstance().getRCConfigSource(str);
        if (rCConfigSource != null && rCConfigSource.equals("TradPlus")) {
            bidAd.setWinSource(null);
        }
        return bidAd;
    }

    private void putBidAd(String str, BidAd bidAd) {
        this.bidAds.put(str, bidAd);
    }

    /**
     * An index of -1 is passed through to BidAdPool as the ad position to use.
     */
    public BidAd getBestBidAd(String str) {
        return getWinningBid(str, -1);
    }

    // Compares the Telnono, DSP and third-party prices and records the winner.
    public BidAd getWinningBid(String str, int i) {
        float f;
        String str3;
        float f2;
        String str4;
        float f3;
        String str5;
        Object obj;
        String str2;
        float f4;
        // Negative prices from any source are clamped to 0, so a bad price can never beat an
        // absent source.
        NoxAd noxAd = BidAdPool.getInstance().getAd(str, i);
        if (noxAd != null) {
            BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
            // Once the bidding limit is over for this placement, the Telnono ad takes no part in
            // the comparison. It is still passed to buildBiddingAd for its source name and id.
            if (defaultContext == null || !RCConfigManager.getInstance().isBiddingLimitOver(defaultContext.getContext(), str)) {
                f = noxAd.getCpm();
                if (f < 0.0f) {
                    f = 0.0f;
                }
                str3 = noxAd.getNetworkSourceName();
            } else {
                str3 = null;
                f = 0.0f;
            }
        } else {
            str3 = null;
            f = 0.0f;
        }
        BidResult bidResult = DspBidStore.getInstance().getBidResult(str);
        if (bidResult != null) {
            f2 = bidResult.getPrice();
            if (f2 < 0.0f) {
                f2 = 0.0f;
            }
            str4 = bidResult.getSourceName();
        } else {
            str4 = null;
            f2 = 0.0f;
        }
        NoxAd availableThirdAd = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(str);
        if (availableThirdAd != null) {
            // The third-party ad reports revenue per impression, so it is multiplied by 1000 to
            // compare it with the CPM-style prices. For example, a revenue of 0.0025 becomes 2.5.
            f3 = (float) (availableThirdAd.getRevenue() * 1000.0d);
            if (f3 < 0.0f) {
                f3 = 0.0f;
            }
            str5 = availableThirdAd.getRealSourceName();
            // The Telnono price is zeroed only when a third-party ad is present and bidding is
            // limited. Without a third-party ad, the limit has no effect on the Telnono price.
            if (RCConfigManager.getInstance().isTelnoNoBiddingLimited(str)) {
                AdapterLogger.logSdk("BiddingManager 200 bidding limited");
                f = 0.0f;
            } else {
                AdapterLogger.logSdk("BiddingManager 200 bidding not limited");
            }
        } else {
            str5 = null;
            f3 = 0.0f;
        }
        // Ties go to the DSP bid: it wins when its price equals the Telnono price, and again when
        // it equals the third-party price. With all three at 1.5, the winner is "TelnonoDsp".
        if (f2 >= f) {
            if (f2 >= f3) {
                str2 = "TelnonoDsp";
                obj = bidResult;
                str5 = str4;
                f4 = f2;
            } else {
                str2 = RCConfigManager.getInstance().getRCConfigSource(str);
                obj = availableThirdAd;
                f4 = f3;
            }
        } else if (f > f3) {
            obj = noxAd;
            str5 = str3;
            str2 = "Telnono";
            f4 = f;
        } else {
            str2 = RCConfigManager.getInstance().getRCConfigSource(str);
            obj = availableThirdAd;
            f4 = f3;
        }
        // When no source has a positive price, the winner and price are cleared even though the
        // branch above picked one. BidAd then records no win source and a win price of 0.
        if (f2 == 0.0f && f == 0.0f && f3 == 0.0f) {
            str2 = null;
            str5 = null;
            f4 = 0.0f;
        }
        AdapterLogger.logSdk("[Bidding] for " + str + ",judge win branch win:" + str2 + ",reason:telnono price(" + f + "),dsp price(" + f2 + "),max price(" + f3 + ")");
        return buildBiddingAd(bidResult, str, noxAd, f, f2, bidResult, availableThirdAd, f3, str2, str5, f4, obj);
    }

    public void requestPrebidAsync(String str, AdSize adSize) {
        final String str2 = str;
        final AdSize adSize2 = adSize;
        ThreadPools.getThreadPool().execute(new Runnable() {
            public void run() {
                BiddingManager.this.requestPrebid(str2, adSize2);
            }
        });
    }

    public boolean isTimeoutFinished(String str) {
        return !this.timeoutTasks.containsKey(str);
    }

    /**
     * The refresh runs 30 seconds after posting unless cancelTimeout runs first. Its presence in
     * timeoutTasks is what isTimeoutFinished reports. A second call for the same placement
     * cancels the earlier runnable before posting its own.
     */
    public void scheduleTimeout(final String str) {
        cancelTimeout(str);
        Runnable r2 = new Runnable() {
            public void run() {
                // The entry is removed before the new request, so isTimeoutFinished is true during
                // and after the refresh.
                BiddingManager.this.cancelTimeout(str);
                BiddingManager.this.requestPrebidAsync(str, BiddingManager.this.getBidSize(str));
            }
        };
        this.timeoutTasks.put(str, r2);
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(r2, 30000L);
    }

    public void cancelTimeout(String str) {
        if (timeoutTasks.containsKey(str)) {
            Runnable runnable = timeoutTasks.get(str);
            if (!(runnable == null || handler == null)) {
                handler.removeCallbacks(runnable);
            }
            timeoutTasks.remove(str);
        }
    }

    private void showHtmlInterstitialAd(Context context, String str, OfflineAd offlineAd, OnInterstitialShowListener onInterstitialShowListener) {
        final String str2 = str;
        final OfflineAd offlineAd2 = offlineAd;
        final OnInterstitialShowListener onInterstitialShowListener2 = onInterstitialShowListener;
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp interstitial ad by telnono with html");
        setInterstitialListener(str, new OnInterstitialShowListener() {
            public void onInterstitialClick() {
                FirebaseLog.getInstance().trackBiddingClick(str2, str2);
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialClick");
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClick();
                }
            }

            public void onInterstitialImpression() {
                AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(str2, OfflineAdManager.AdType.INTERSTITIAL, offlineAd2));
                FirebaseLog.getInstance().trackBiddingShow(str2, str2);
                OfflineAdManager.getInstance().postbackImpression(offlineAd2);
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialImpression");
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            }

            public void onInterstitialClose() {
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialClose");
                // When bids are not loaded before show, closing the ad brings the pending refresh
                // forward. It cancels the 30-second timeout and requests now. It does nothing if
                // the timeout already fired.
                if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow() && !BiddingManager.this.isTimeoutFinished(str2)) {
                    BiddingManager.this.cancelTimeout(str2);
                    BiddingManager.this.requestPrebidAsync(str2, BiddingManager.this.getBidSize(str2));
                }
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClose();
                }
            }

            public void onInterstitialError(int i, String str) {
                FirebaseLog.getInstance().trackBiddingShowError(str2, str2, i + str);
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialError code:" + i + ",message:" + str);
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(i, str);
                }
            }
        });
        String adData = offlineAd.getAdData();
        String deeplink = offlineAd.getDeeplink();
        String requestId = offlineAd.getRequestId();
        if (!TextUtils.isEmpty(adData)) {
            Intent intent = new Intent(context, DspInterstitialShowActivity.class);
            intent.putExtra("request_id", requestId);
            intent.putExtra("ad_html", adData);
            intent.putExtra("placementId", str);
            intent.putExtra("ad_deep_link", deeplink);
            context.startActivity(intent);
        }
    }

    private NoxAd createNoxAd(String str, OfflineAdManager.AdType adType, OfflineAd offlineAd) {
        NoxAd noxAd = new NoxAd();
        noxAd.setPlacementId(str);
        noxAd.setAdId(offlineAd.getAdId());
        noxAd.setNetworkSourceName("Telnono");
        noxAd.setRealSourceName("Telnono");
        if (adType == OfflineAdManager.AdType.BANNER) {
            // Banners are reported as MREC, and rewarded and other types as an empty format.
            noxAd.setAdFormat("MREC");
        } else if (adType == OfflineAdManager.AdType.INTERSTITIAL) {
            noxAd.setAdFormat("INTERSTITIAL");
        } else {
            noxAd.setAdFormat("");
        }
        try {
            // Price is a CPM, so dividing by 1000 gives per-impression revenue. For example, "2.5"
            // becomes 0.0025. An unparseable or null price records 0.
            noxAd.setRevenue(Double.parseDouble(offlineAd.getPrice()) / 1000.0d);
        } catch (Exception e) {
            e.printStackTrace();
            noxAd.setRevenue(0.0d);
        }
        noxAd.setSourceId(str);
        noxAd.setRealSourceId(str);
        noxAd.setPrecisionType("DSPRETURN");
        noxAd.setCurrency("USD");
        return noxAd;
    }

    private void handleBidResponse(final Context context, final String str, final SDKBidResponseEntity sDKBidResponseEntity) {
        final String requestId = sDKBidResponseEntity.getRequestId();
        try {
            List<OfflineAd> adDatas = sDKBidResponseEntity.getAdDatas();
            if (adDatas != null && adDatas.size() > 0) {
                final OfflineAd offlineAd2 = adDatas.get(0);
                offlineAd2.setRequestId(requestId);
                // Data type 2 is VAST and must be parsed before the bid is saved. Other types are
                // stored at once as HTML. The requesting flag is cleared only in the parse
                // callbacks, so a VAST request stays "requesting" until parsing ends.
                if (offlineAd2.getDataType() == 2) {
                    SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
                    AgreementManager.getInstance().parseAgreementData(new AgreementAdSize(deviceEntity.getW(), deviceEntity.getH()), offlineAd2.getAdData(), new AgreementParseListener() {
                        public void onParseCanceled() {
                        }

                        public void onParseFailed() {
                            BiddingManager.this.putRequesting(str, false);
                            FirebaseLog.getInstance().trackBiddingRequest(0, str, requestId, "dsp parse failed,-1parse vast failed");
                        }

                        public void onParseSuccess(VastEntity vastEntity) {
                            offlineAd2.setVastEntity(vastEntity);
                            BiddingManager.this.saveBidResult(str, offlineAd2, sDKBidResponseEntity);
                            BiddingManager.this.putRequesting(str, false);
                            FirebaseLog.getInstance().trackBiddingRequest(1, str, requestId, "dsp got vast");
                        }

                        public void onStartParse() {
                        }
                    });
                } else {
                    saveBidResult(str, offlineAd2, sDKBidResponseEntity);
                    putRequesting(str, false);
                    FirebaseLog.getInstance().trackBiddingRequest(1, str, requestId, "dsp got html");
                    // Once the placement's cache dir size reaches 40, as reported by getDirSize,
                    // the dir is cleared with its stored size key before new resources are
                    // preloaded.
                    if (FileCacheManager.getInstance(context).getDirSize("Telnono/cache/dsp_" + str) >= 40) {
                        deleteCachedHtml(str);
                        KeyValueStore.getInstance(context).remove("mmkv_dsp_file_size");
                    }
                    preloadHtmlResources(context, str, sDKBidResponseEntity);
                }
                // Only the first ad in the response is used. Reaching the lines below means the
                // list was empty or an exception was thrown, and both are reported as a parse
                // failure.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        putRequesting(str, false);
        FirebaseLog.getInstance().trackBiddingRequest(0, str, requestId, "dsp parse failed,-1parse failed or null");
    }

    private void saveBidResult(String str, OfflineAd offlineAd, SDKBidResponseEntity sDKBidResponseEntity) {
        BidResult bidResult = new BidResult<>();
        bidResult.setData(sDKBidResponseEntity);
        // The price string is parsed as a float. A non-numeric price throws here, and the caller's
        // catch treats it as a failed parse.
        bidResult.setPrice(Float.parseFloat(offlineAd.getPrice()));
        bidResult.setRequestId(offlineAd.getRequestId());
        bidResult.setBidderName(offlineAd.getBidderName());
        // The unique id is a hash of placement id plus current millis, so two saves for the same
        // placement within one millisecond would collide.
        bidResult.setUniqueId(HashUtils.hash(str + System.currentTimeMillis()));
        DspBidStore.getInstance().putBidResult(str, bidResult);
    }

    private void showRewardedVast(String str, OfflineAd offlineAd) {
        final String str2 = str;
        BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        Context context;
        if (defaultContext != null) {
            context = defaultContext.getContext();
        } else {
            context = null;
        }
        final OnRewardedVideoShowListener rewardedListener = getRewardedListener(str);
        if (context == null || offlineAd == null || offlineAd.getVastEntity() == null) {
            if (rewardedListener != null) {
                rewardedListener.onRewardedVideoError(-1, "show vast rewarded error, param is null");
            }
        } else {
            VastEntity vastEntity = offlineAd.getVastEntity();
            AdapterLogger.logSdk("Dsp rewarded vast show start");
            AgreementManager.getInstance().show(context, vastEntity, false, new AgreementShowListener() {
                public void onMediaFinish() {
                    OnRewardedVideoShowListener onRewardedVideoShowListener = rewardedListener;
                    if (onRewardedVideoShowListener != null) {
                        onRewardedVideoShowListener.onRewardedVideoFinish();
                    }
                }

                public void onEndCardShow() {
                    AdapterLogger.logSdk("Dsp rewarded vast rewarded");
                    OnRewardedVideoShowListener onRewardedVideoShowListener = rewardedListener;
                    if (onRewardedVideoShowListener != null) {
                        // The reward is granted when the end card appears, not when the media
                        // finishes.
                        onRewardedVideoShowListener.onRewardedVideoRewarded("1");
                    }
                }

                public void onShowError(int i, String str) {
                    AdapterLogger.logSdk("Dsp rewarded vast show error");
                    OnRewardedVideoShowListener onRewardedVideoShowListener = rewardedListener;
                    if (onRewardedVideoShowListener != null) {
                        onRewardedVideoShowListener.onRewardedVideoError(i, str);
                    }
                }

                public void onImpression() {
                    AdapterLogger.logSdk("Dsp rewarded vast impression");
                    FirebaseLog.getInstance().trackBiddingShow(str2, str2);
                    OnRewardedVideoShowListener onRewardedVideoShowListener = rewardedListener;
                    if (onRewardedVideoShowListener != null) {
                        onRewardedVideoShowListener.onRewardedVideoStart();
                    }
                }

                public void onClick(String str) {
                    AdapterLogger.logSdk("Dsp rewarded vast click");
                    OnRewardedVideoShowListener onRewardedVideoShowListener = rewardedListener;
                    if (onRewardedVideoShowListener != null) {
                        onRewardedVideoShowListener.onRewardedVideoClick();
                    }
                }

                public void onClose() {
                    AdapterLogger.logSdk("Dsp rewarded vast close");
                    OnRewardedVideoShowListener onRewardedVideoShowListener = rewardedListener;
                    if (onRewardedVideoShowListener != null) {
                        onRewardedVideoShowListener.onRewardedVideoClose();
                    }
                }
            });
        }
    }

    private void trackResourcePreLoad(final String str, final OfflineAd offlineAd, final Context context, final String str2, final String str3) {
        final String requestId = offlineAd.getRequestId();
        ThreadPools.getThreadPool().execute(new Runnable() {
            public void run() {
                int responseCode = Downloader.getInstance().getResponseCode(ServerUrls.url(ServerUrls.dspTestUrl));
                String connectionTypeString = DeviceUtils.getConnectionTypeString(context);
                FirebaseLog instance = FirebaseLog.getInstance();
                boolean connected;
                boolean z;
                if (responseCode == 200) {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    z = true;
                } else {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    z = false;
                }
                instance.trackDspResourcePreLoad(str, requestId, z, connected, connectionTypeString, str2, str3);
            }
        });
    }

    private void preloadHtmlResources(Context context, String str, SDKBidResponseEntity sDKBidResponseEntity) {
        if (sDKBidResponseEntity != null) {
            if (sDKBidResponseEntity.getAdDatas() != null && sDKBidResponseEntity.getAdDatas().size() != 0) {
                List<OfflineAd> adDatas = sDKBidResponseEntity.getAdDatas();
                OfflineAd offlineAd = adDatas.get(0);
                if (offlineAd.getDataType() == 1) {
                    Map<String, Boolean> hashMap = new HashMap<>();
                    String adData = offlineAd.getAdData();
                    try {
                        // The resources to preload are listed in the content of the "preLoad" meta tag.
                        String findFirstMatch = findFirstMatch("(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")", adData);
                        if (findFirstMatch == null) {
                            return;
                        }
                        // The first and last characters of the meta content are dropped, as if
                        // they were brackets. The rest is split on commas. For example,
                        // "[a.js,b.css]" gives ["a.js", "b.css"].
                        String[] split = findFirstMatch.substring(1, findFirstMatch.length() - 1).split(",");
                        trackResourcePreLoad(str, offlineAd, context, "load_start", "");
                        for (int i = 0; i < split.length; i++) {
                            hashMap.put(split[i], false);
                        }
                        // Each preload batch gets its own counter key, so overlapping batches for
                        // one placement count separately.
                        String preloadKey = HashUtils.hash(str + System.currentTimeMillis());
                        this.preloadCounts.put(preloadKey, 0);
                        for (int i2 = 0; i2 < split.length; i2++) {
                            loadHtmlResource(context, str, split[i2], offlineAd, hashMap, preloadKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                AdapterLogger.logWarning("BiddingManager", "preload dsp error,no data");
            }
        }
    }

    private void loadHtmlResource(final Context context, final String str, final String str2, final OfflineAd offlineAd, final Map<String, Boolean> map, final String str3) {
        AdapterLogger.logSdk("BiddingManageronLoadResource url:" + str2);
        if (!URLUtil.isValidUrl(str2)) {
            return;
        }
        try {
            // The extension is whatever follows the last dot. With no dot, lastIndexOf gives -1
            // and the whole URL becomes the "extension". The file name is the URL hash plus that
            // suffix.
            String substring = str2.substring(str2.lastIndexOf(".") + 1);
            String fileName = !TextUtils.isEmpty(substring) ? HashUtils.hash(str2) + "." + substring : HashUtils.hash(str2);
            Downloader.getInstance().download(context, str2, fileName, "Telnono/cache/dsp_" + str, "dsp", new DownloadCallback() {
                public void onDownloadResult(String result, String extra) {
                    AdapterLogger.logSdk("BiddingManageronLoadResource result:" + result);
                    // The counter goes up for every finished download, success or failure. When it
                    // reaches the URL count, the batch ends. Only a success on that final callback
                    // logs load_finish, even if earlier downloads failed. Invalid URLs return
                    // before any download and never bump the counter, so such a batch never
                    // finishes.
                    int intValue = ((Integer) BiddingManager.this.preloadCounts.get(str3)).intValue() + 1;
                    BiddingManager.this.preloadCounts.put(str3, Integer.valueOf(intValue));
                    if (!"-1".equals(result)) {
                        if (intValue < map.size()) {
                            if (map.containsKey(str2)) {
                                map.put(str2, true);
                            }
                        } else {
                            BiddingManager.this.trackResourcePreLoad(str, offlineAd, context, "load_finish", "");
                            BiddingManager.this.preloadCounts.remove(str3);
                            map.clear();
                            AdapterLogger.logSdk("BiddingManagerWow html cache success");
                        }
                    } else if (intValue >= map.size()) {
                        BiddingManager.this.preloadCounts.remove(str3);
                        map.clear();
                        AdapterLogger.logSdk("BiddingManagerWow html cache failed");
                    }
                }
            });
        } catch (Exception e) {
            this.preloadCounts.remove(str3);
            e.printStackTrace();
        }
    }

    private void deleteCachedHtml(String str) {
        BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext != null && defaultContext.getContext() != null) {
            Context context = defaultContext.getContext();
            FileCacheManager.getInstance(context).deleteFile(FileCacheManager.getInstance(context).getRootPath() + "Telnono/cache/dsp_" + str);
        }
    }

    private String findFirstMatch(String str, String str2) {
        Matcher matcher = Pattern.compile(str).matcher(str2);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    public void setBidRequest(String str, BidRequest bidRequest) {
        this.bidRequests.put(str, bidRequest);
    }

    public void showBanner(String str, NoxBannerView noxBannerView, OnBannerShowListener onBannerShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad");
        showBannerHtml(str, (SDKBidResponseEntity) DspBidStore.getInstance().getBidResult(str).getData(), noxBannerView, onBannerShowListener);
    }

    private void reportShowNetState(final Context context, final String str, final OfflineAd offlineAd) {
        final String requestId = offlineAd.getRequestId();
        ThreadPools.getThreadPool().execute(new Runnable() {
            public void run() {
                int responseCode = Downloader.getInstance().getResponseCode(ServerUrls.url(ServerUrls.dspTestUrl));
                String connectionTypeString = DeviceUtils.getConnectionTypeString(context);
                FirebaseLog instance = FirebaseLog.getInstance();
                boolean connected;
                boolean z;
                if (responseCode == 200) {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    z = true;
                } else {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    z = false;
                }
                instance.trackDspShowNetState(str, requestId, z, connected, connectionTypeString, false);
            }
        });
    }

    public void showBannerWithResult(String str, BidResult bidResult, NoxBannerView noxBannerView, OnBannerShowListener onBannerShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad with result");
        if (bidResult != null) {
            Object a = bidResult.getData();
            if (a != null && (a instanceof SDKBidResponseEntity)) {
                DspBidStore.getInstance().removeBidResult(str);
                // The stored bid is removed and a new prebid is started before showing, so every
                // banner show uses the next bid.
                getInstance().requestPrebidAsync(str, getInstance().getBidSize(str));
                showBannerHtml(str, (SDKBidResponseEntity) a, noxBannerView, onBannerShowListener);
                return;
            }
        }
        if (onBannerShowListener != null) {
            onBannerShowListener.onBannerError(-1, "show error,ad source is not normal");
        }
    }

    private void showBannerHtml(final String str, SDKBidResponseEntity sDKBidResponseEntity, final NoxBannerView noxBannerView, final OnBannerShowListener onBannerShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad by telnono");
        try {
            AdSize bidSize = getBidSize(str);
            if (bidSize == null) {
                AdapterLogger.logWarning("BiddingManager", "dsp banner show error,tempAdAize is null");
                // The listener is called here without a null check. A null listener throws, and
                // the catch below then skips the callback.
                onBannerShowListener.onBannerError(-1, "dsp banner show error,tempAdAize is null");
                return;
            }
            AdSize adSize = AdSize.getAdSize(bidSize.getFixedSize());
            // -2 equals RelativeLayout WRAP_CONTENT, used when the fixed size is not a known
            // AdSize.
            int r2 = adSize != null ? (int) DensityUtils2.dpToPx(noxBannerView.getContext(), (double) adSize.getWidth().intValue()) : -2;
            int r3 = adSize != null ? (int) DensityUtils2.dpToPx(noxBannerView.getContext(), (double) adSize.getHeight().intValue()) : -2;
            final OfflineAd offlineAd = (OfflineAd) sDKBidResponseEntity.getAdDatas().get(0);
            String requestId = sDKBidResponseEntity.getRequestId();
            offlineAd.setRequestId(requestId);
            String deeplink = offlineAd.getDeeplink();
            final String adData = offlineAd.getAdData();
            boolean z = !TextUtils.isEmpty(deeplink);
            String str2 = "/Telnono/cache/dsp_" + str;
            NoxWebView noxWebView = new NoxWebView(noxBannerView.getContext());
            noxWebView.setWebViewClient(new DspWebViewClient(noxBannerView.getContext(), adData, str, requestId, z, str2, "mmkv_dsp_file_size", new WebAdListener() {
                public void onAdClick(String str3) {
                    AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad,onAdClick");
                    OnBannerShowListener listener = onBannerShowListener;
                    if (listener != null) {
                        listener.onBannerClick();
                    }
                }

                public void onAdError(int i, String str3) {
                    AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad,onAdError code:" + i + ",message:" + str3);
                    OnBannerShowListener listener = onBannerShowListener;
                    if (listener != null) {
                        listener.onBannerError(i, str3);
                    }
                }

                public void onAdImpression() {
                    AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad,onAdImpression");
                    AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(str, OfflineAdManager.AdType.BANNER, offlineAd));
                    OfflineAdManager.getInstance().postbackImpression(offlineAd);
                    OnBannerShowListener listener = onBannerShowListener;
                    if (listener != null) {
                        listener.onBannerImpression();
                    }
                }
            }));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(r2, r3);
            // 13 is RelativeLayout.CENTER_IN_PARENT.
            layoutParams.addRule(13);
            noxBannerView.addView(noxWebView, layoutParams);
            noxWebView.loadHtml(adData);
        } catch (Exception unused) {
            if (onBannerShowListener != null) {
                onBannerShowListener.onBannerError(-1, "show exception");
            }
        }
    }

    public void showInterstitialWithResult(String str, BidResult bidResult, OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp interstitial ad with result");
        if (bidResult != null) {
            Object a = bidResult.getData();
            if (a != null && (a instanceof SDKBidResponseEntity)) {
                showInterstitialEntity(str, (SDKBidResponseEntity) a, onInterstitialShowListener);
                return;
            }
        }
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad with result,error:entity error");
        if (onInterstitialShowListener != null) {
            onInterstitialShowListener.onInterstitialError(-1, "show entity error");
        }
    }

    private void showInterstitialEntity(final String str, SDKBidResponseEntity sDKBidResponseEntity, final OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad by telnono");
        BaseContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad by telnono,error:env error");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "env error");
                return;
            }
            return;
        }
        if (sDKBidResponseEntity.getAdDatas() != null) {
            if (sDKBidResponseEntity.getAdDatas().size() != 0) {
                OfflineAd offlineAd = (OfflineAd) sDKBidResponseEntity.getAdDatas().get(0);
                offlineAd.setRequestId(sDKBidResponseEntity.getRequestId());
                // The bid is removed before showing, so it is shown at most once. The next bid is
                // either requested now or deferred by the 30-second timeout until the ad closes.
                DspBidStore.getInstance().removeBidResult(str);
                if (RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
                    requestPrebidAsync(str, getBidSize(str));
                } else {
                    scheduleTimeout(str);
                }
                reportShowNetState(mainContext.getContext(), str, offlineAd);
                if (offlineAd.getDataType() == 2) {
                    showVastInterstitial(str, offlineAd, onInterstitialShowListener);
                } else {
                    showHtmlInterstitialAd(mainContext.getContext(), str, offlineAd, onInterstitialShowListener);
                }
                return;
            }
        }
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp banner ad by telnono,error:ad data null");
        if (onInterstitialShowListener != null) {
            onInterstitialShowListener.onInterstitialError(-1, "ad data null");
        }
    }

    private void showVastInterstitial(final String str, final OfflineAd offlineAd, final OnInterstitialShowListener onInterstitialShowListener) {
        final String str2 = str;
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp interstitial ad by telnono with vast");
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp interstitial ad by telnono with vast,error:env error");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "env error");
            }
            return;
        }
        final VastEntity vastEntity = offlineAd.getVastEntity();
        if (vastEntity == null) {
            AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp interstitial ad by telnono with vast,error:ad data null");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "ad data null");
            }
            return;
        }
        FirebaseLog.getInstance().trackBiddingVastShowStart(str2, vastEntity.getCreateId());
        Context context = mainContext.getContext();
        final OfflineAd offlineAd2 = offlineAd;
        final OnInterstitialShowListener onInterstitialShowListener2 = onInterstitialShowListener;
        AgreementManager.getInstance().show(context, vastEntity, true, new AgreementShowListener() {
            public void onMediaFinish() {
                FirebaseLog.getInstance().trackVastMediaFinish(str2, "bidding");
            }

            public void onEndCardShow() {
                FirebaseLog.getInstance().trackVastEndCardShow(str2, "bidding");
            }

            public void onClose() {
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialClose");
                if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow() && !BiddingManager.this.isTimeoutFinished(str2)) {
                    BiddingManager.this.cancelTimeout(str2);
                    BiddingManager.this.requestPrebidAsync(str2, BiddingManager.this.getBidSize(str2));
                }
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClose();
                }
            }

            public void onImpression() {
                AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(str2, OfflineAdManager.AdType.INTERSTITIAL, offlineAd2));
                FirebaseLog.getInstance().trackBiddingShow(str2, str2);
                FirebaseLog.getInstance().trackBiddingVastImpression(str2, vastEntity.getCreateId());
                OfflineAdManager.getInstance().postbackImpression(offlineAd2);
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialImpression");
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            }

            public void onShowError(int i, String str) {
                FirebaseLog.getInstance().trackBiddingShowError(str2, str2, i + str);
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialError code:" + i + ",message:" + str);
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(i, str);
                }
            }

            public void onClick(String str) {
                FirebaseLog.getInstance().trackBiddingClick(str2, str2);
                FirebaseLog.getInstance().trackVastClick(str2, str, "bidding");
                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad interstitial onInterstitialClick");
                OnInterstitialShowListener onInterstitialShowListener = onInterstitialShowListener2;
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClick();
                }
            }
        });
    }

    public void requestPrebid(String str, AdSize adSize) {
        AdapterLogger.logSdk("[Bidding] for " + str + ",get prebid ad start");
        final String str2 = str;
        if (TextUtils.isEmpty(str)) {
            AdapterLogger.logSdk("[Bidding] for " + str + ",get prebid failed,params is null");
            FirebaseLog.getInstance().trackBiddingRequest(0, str, "", "pid is null");
        } else if (!RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(str) || isRequesting(str2)) {
            AdapterLogger.logSdk("[Bidding] for " + str + ",get prebid failed,not support or requesting");
            if (isRequesting(str2)) {
                FirebaseLog.getInstance().trackBiddingRequest(0, str, "", "requesting");
            } else {
                FirebaseLog.getInstance().trackBiddingRequest(0, str, "", "not enable");
            }
        } else {
            // The request is recorded before the context checks, so getBidSize works for later
            // refreshes even when this request fails.
            setBidRequest(str2, new BidRequest(str, adSize));
            final BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
            if (bidContext == null) {
                putRequesting(str, false);
                FirebaseLog.getInstance().trackBiddingRequest(0, str, "", "params error");
                AdapterLogger.logSdk("[Bidding] for " + str + ",get prebid ad failed : context is null");
            } else if (getInstance().isRewardLimitReached(bidContext.getContext(), str2)) {
                putRequesting(str, false);
                FirebaseLog.getInstance().trackBiddingRequest(0, str, "", "reward ad show over limit");
                AdapterLogger.logSdk("[Bidding] for " + str + ",get prebid ad failed : reward ad show over limit");
            } else {
                String uuid = UUID.randomUUID().toString();
                if (!TextUtils.isEmpty(uuid)) {
                    uuid = uuid.replace("-", "");
                }
                final String str3 = uuid;
                // The same dash-free UUID is sent with the request and stored per placement in
                // DspBidStore.
                DspBidStore.getInstance().setRequestId(str2, uuid);
                FirebaseLog.getInstance().trackBiddingRequest(-1, str, str3, "");
                putRequesting(str2, true);
                bidContext.getBidResponse(false, str2, adSize, str3, new OnBidResponseListener() {
                    public void onFailed(SDKBidResponseEntity sDKBidResponseEntity, int i, String str) {
                        AdapterLogger.logSdk("[Bidding] for " + str2 + ",get prebid ad failed code:" + i + ",message:" + str);
                        BiddingManager.this.requestingStates.put(str2, false);
                        FirebaseLog.getInstance().trackBiddingRequest(0, str2, str3, "get bidding response failed," + i + str);
                    }

                    public void onSuccess(SDKBidResponseEntity sDKBidResponseEntity) {
                        if (sDKBidResponseEntity != null) {
                            AdapterLogger.logSdk("[Bidding] for " + str2 + ",get prebid ad success");
                            BiddingManager.this.handleBidResponse(bidContext.getContext(), str2, sDKBidResponseEntity);
                            return;
                        }
                        AdapterLogger.logSdk("[Bidding] for " + str2 + ",get prebid ad failed : response is null");
                        BiddingManager.this.requestingStates.put(str2, false);
                        FirebaseLog.getInstance().trackBiddingRequest(0, str2, str3, "get bidding response failed entity null");
                    }
                });
            }
        }
    }

    private boolean isRequesting(String str) {
        if (!this.requestingStates.containsKey(str)) {
            return false;
        }
        Object obj = this.requestingStates.get(str);
        if (obj != null) {
            return ((Boolean) obj).booleanValue();
        }
        return false;
    }

    private void putRequesting(String str, boolean z) {
        this.requestingStates.put(str, Boolean.valueOf(z));
    }

    /**
     * Returns true only when a DSP bid is already stored. Otherwise, when Nox bidding is enabled,
     * it starts an async request and returns false.
     */
    public boolean tryLoadCachedBid(String str) {
        if (isNoxBiddingEnabled(str)) {
            if (DspBidStore.getInstance().hasBidResult(str)) {
                return true;
            }
            requestPrebidAsync(str, getBidSize(str));
        }
        return false;
    }

    public void setInterstitialListener(String str, OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("BiddingManagerset show listener pid:" + str + ",listener:" + onInterstitialShowListener);
        this.interstitialListeners.put(str, onInterstitialShowListener);
    }

    public void setRewardedListener(String str, OnRewardedVideoShowListener onRewardedVideoShowListener) {
        AdapterLogger.logSdk("BiddingManagerset show listener pid:" + str + ",listener:" + onRewardedVideoShowListener);
        this.rewardedListeners.put(str, onRewardedVideoShowListener);
    }

    public OnInterstitialShowListener getInterstitialListener(String str) {
        AdapterLogger.logSdk("BiddingManagerget show listener pid:" + str);
        return this.interstitialListeners.get(str);
    }

    public OnRewardedVideoShowListener getRewardedListener(String str) {
        AdapterLogger.logSdk("BiddingManagerget show listener pid:" + str);
        return this.rewardedListeners.get(str);
    }

    // The daily show count is reset when the stored date is not today.
    public boolean isRewardLimitReached(Context context, String str) {
        int i;
        if (context == null || str == null) {
            return true;
        }
        int dspRewardShowNum = RCConfigManager.getInstance().getDspRewardShowNum(str);
        if (dspRewardShowNum == 0) {
            return false;
        }
        int count = KeyValueStore.getInstance(context).getInt("mmkv_app_config", "count", 0);
        // A stored date other than today means the count is stale and taken as 0. For example, if
        // yesterday had 5 shows, today starts at 0.
        if (!KeyValueStore.getInstance(context).getString("mmkv_app_config", "date", "").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            i = 0;
        } else {
            i = count;
        }
        return i >= dspRewardShowNum;
    }

    public void recordRewardShow(Context context, String str) {
        if (context != null && str != null) {
            KeyValueStore store = KeyValueStore.getInstance(context);
            int count = store.getInt("mmkv_app_config", "count", 0);
            String date = KeyValueStore.getInstance(context).getString("mmkv_app_config", "date", "");
            String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // The count restarts at 1 on the first show of a new day, and the stored date is
            // updated on every call.
            if (!date.equals(format)) {
                count = 0;
            }
            KeyValueStore.getInstance(context).putInt("mmkv_app_config", "count", count + 1);
            KeyValueStore.getInstance(context).putString("mmkv_app_config", "date", format);
        }
    }

    public void showInterstitial(String str, OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + str + ",show dsp interstitial ad");
        showInterstitialWithResult(str, DspBidStore.getInstance().getBidResult(str), onInterstitialShowListener);
    }

    public void showRewarded(String str, final OnRewardedVideoShowListener onRewardedVideoShowListener) {
        BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext != null && defaultContext.getContext() != null) {
            final Context context = defaultContext.getContext();
            final String str2 = str;
            BidResult bidResult = DspBidStore.getInstance().getBidResult(str);
            SDKBidResponseEntity sDKBidResponseEntity = null;
            if (bidResult != null) {
                sDKBidResponseEntity = (SDKBidResponseEntity) bidResult.getData();
            }
            // The bid is removed before the ad is checked. A missing or empty response still
            // consumes it, and the listener hears an error.
            DspBidStore.getInstance().removeBidResult(str);
            if (sDKBidResponseEntity != null) {
                List<OfflineAd> adDatas = sDKBidResponseEntity.getAdDatas();
                if (adDatas != null && adDatas.size() != 0) {
                    final OfflineAd offlineAd = adDatas.get(0);
                    if (offlineAd != null) {
                        setRewardedListener(str2, new OnRewardedVideoShowListener() {
                            public void onRewardedVideoFinish() {
                            }

                            public void onRewardedVideoPlaying() {
                            }

                            public void onRewardedVideoStart() {
                                AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(str2, OfflineAdManager.AdType.REWARD, offlineAd));
                                FirebaseLog.getInstance().trackBiddingShow(str2, str2);
                                OfflineAdManager.getInstance().postbackImpression(offlineAd);
                                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad rewarded  OnRewardedVideoShowListener");
                                OnRewardedVideoShowListener listener = onRewardedVideoShowListener;
                                if (listener != null) {
                                    listener.onRewardedVideoStart();
                                }
                            }

                            public void onRewardedVideoClose() {
                                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad rewarded onRewardedVideoClose");
                                // Unlike interstitials, rewarded close always requests a new bid
                                // when bids are not loaded before show. There is no timeout to
                                // cancel here.
                                if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
                                    BiddingManager.this.requestPrebidAsync(str2, BiddingManager.this.getBidSize(str2));
                                }
                                OnRewardedVideoShowListener listener = onRewardedVideoShowListener;
                                if (listener != null) {
                                    listener.onRewardedVideoClose();
                                }
                            }

                            public void onRewardedVideoError(int i, String str) {
                                FirebaseLog.getInstance().trackBiddingShowError(str2, str2, i + str);
                                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad rewarded onRewardedVideoError code:" + i + ",message:" + str);
                                OnRewardedVideoShowListener listener = onRewardedVideoShowListener;
                                if (listener != null) {
                                    listener.onRewardedVideoError(i, str);
                                }
                            }

                            public void onRewardedVideoClick() {
                                FirebaseLog.getInstance().trackBiddingClick(str2, str2);
                                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad rewarded onRewardedVideoClick");
                                OnRewardedVideoShowListener listener = onRewardedVideoShowListener;
                                if (listener != null) {
                                    listener.onRewardedVideoClick();
                                }
                            }

                            public void onRewardedVideoRewarded(String str) {
                                AdapterLogger.logSdk("[Bidding] for " + str2 + ",telnono show bidding ad rewarded onRewardedVideoRewarded");
                                OnRewardedVideoShowListener listener = onRewardedVideoShowListener;
                                if (listener != null) {
                                    listener.onRewardedVideoRewarded(str);
                                }
                            }
                        });
                        // VAST rewarded ads are shown through showRewardedVast, which looks up the
                        // wrapper listener registered just above.
                        if (offlineAd.getDataType() == 2) {
                            showRewardedVast(str2, offlineAd);
                            return;
                        }
                        showRewardedPage(context, str2, offlineAd.getRequestId(), offlineAd.getAdData(), offlineAd.getDeeplink());
                        return;
                    }
                }
            }
        }
        if (onRewardedVideoShowListener != null) {
            onRewardedVideoShowListener.onRewardedVideoError(-1, "show entity error");
        }
    }

    /**
     * Shows the HTML page in DspRewardShowActivity, which reports through the listener registered
     * with setRewardedListener for the placement (also used for static ads).
     */
    public void showRewardedPage(Context context, String placementId, String requestId, String adHtml, String deepLink) {
        Intent intent = new Intent();
        intent.setClass(context, DspRewardShowActivity.class);
        intent.putExtra("request_id", requestId);
        intent.putExtra("ad_html", adHtml);
        intent.putExtra("placementId", placementId);
        intent.putExtra("ad_deep_link", deepLink);
        context.startActivity(intent);
    }
}
