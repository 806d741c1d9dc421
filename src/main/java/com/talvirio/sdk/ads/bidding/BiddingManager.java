/*
 * Runs a per-placement auction between a pooled ad, a stored DSP bid and a third-party ad, and
 * shows DSP creatives as banners, interstitials or rewarded ads. requestPrebid marks a placement
 * as requesting and asks BidContext for a bid response. handleBidResponse then either parses VAST
 * data or saves the HTML bid into DspBidStore and preloads the resources the page lists.
 * getWinningBid reads BidAdPool, DspBidStore and the third-party helper and stores a BidAd per
 * placement. The show methods take the stored bid out of DspBidStore and wrap the caller's
 * listener with revenue and event tracking. They then start the next prebid at once, after a
 * 30-second timeout, or on close, depending on isBiddingLoadBeforeShow. All state sits in maps
 * keyed by placement id on one lazily created instance.
 */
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

import java.net.HttpURLConnection;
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
    /**
     * Created on the first getInstance call and shared by every caller afterwards, so all the maps
     * below are shared across placements and threads.
     */
    private static BiddingManager instance;
    /**
     * Counts finished download callbacks for one HTML preload batch. The key is a hash of the
     * placement id plus the current time, so each batch has its own counter; the entry is removed
     * once the count reaches the batch's URL count.
     */
    private Map<String, Integer> preloadCounts = new HashMap<>();
    /**
     * True while a prebid request for the placement is in flight; requestPrebid refuses a new
     * request while it is true. The request callbacks and handleBidResponse set it back to false.
     */
    private Map<String, Boolean> requestingStates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds the pending refresh runnable per placement. isTimeoutFinished treats a missing entry
     * as "no timeout pending", so entries must be removed whenever a runnable is cancelled or has
     * run.
     */
    private Map<String, Runnable> timeoutTasks = new HashMap<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this instance, so
     * timeouts run on that thread, and constructing it on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    /**
     * Last auction record per placement, written by buildBiddingAd and read by getBidAd; each
     * auction replaces the earlier record.
     */
    private Map<String, BidAd> bidAds = new HashMap<>();
    /**
     * Listeners keyed by placement id; setInterstitialListener replaces any earlier one, so only
     * the most recent show's wrapper is reachable through getInterstitialListener.
     */
    public Map<String, OnInterstitialShowListener> interstitialListeners = new HashMap<>();
    /**
     * Same per-placement scheme for rewarded listeners; showRewardedVast reads the wrapper that
     * showRewarded stores here just before it.
     */
    public Map<String, OnRewardedVideoShowListener> rewardedListeners = new HashMap<>();
    /**
     * Last BidRequest per placement, set by requestPrebid before any check that can still fail, so
     * getBidSize returns the size of the latest attempt even if that attempt failed.
     */
    private Map<String, BidRequest> bidRequests = Collections.synchronizedMap(new HashMap<>());

    public static BiddingManager getInstance() {
        if (instance == null) {
            instance = new BiddingManager();
        }
        return instance;
    }

    /**
     * Returns null when no auction has run for the placement yet.
     */
    public BidAd getBidAd(String placementId) {
        if (bidAds.containsKey(placementId)) {
            return bidAds.get(placementId);
        }
        return null;
    }

    public BidRequest getBidRequest(String placementId) {
        if (bidRequests.containsKey(placementId)) {
            return bidRequests.get(placementId);
        }
        return null;
    }

    /**
     * Resolves the size used for refresh requests and banner layout. It returns null when there is
     * neither an earlier request nor cached config, and showBannerHtml reports that as an error.
     */
    public AdSize getBidSize(String placementId) {
        BidRequest bidRequest = getBidRequest(placementId);
        if (bidRequest != null) {
            return bidRequest.getAdSize();
        }
        // Before the first request, the placement's configured size.
        ConfigRequestTempEntity request = CacheConfigManager.getInstance().getConfigRequestTemp(placementId);
        return request != null ? request.getAdSize() : null;
    }

    private boolean isNoxBiddingEnabled(String placementId) {
        return RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(placementId);
    }

    /**
     * Builds the bid record and stores it per placement. noxPrice, dspPrice and thirdPrice are the
     * Telnono, DSP and third-party prices, and winPrice is the winning price. getWinningBid passes
     * the same BidResult as both bidResult and dspBidResult.
     */
    private BidAd buildBiddingAd(BidResult bidResult, String placementId, NoxAd noxAd, float noxPrice, float dspPrice, BidResult dspBidResult, NoxAd thirdAd, float thirdPrice, String winSource, String winRealSource, float winPrice, Object winAd) {
        String bidId;
        if (bidResult != null) {
            bidId = bidResult.getBidId();
        } else {
            bidId = "";
        }
        // A DSP bid id is reused only when it is non-empty and bidding is enabled for the
        // placement. Otherwise a random UUID with its dashes removed is used, so every BidAd
        // carries a non-empty id.
        if (TextUtils.isEmpty(bidId) || !RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(placementId)) {
            bidId = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(bidId)) {
                bidId = bidId.replace("-", "");
            }
        } else {
            // Reports to DspBidStore that its stored bid id is now attached to this BidAd.
            DspBidStore.getInstance().consumeBidId(placementId);
        }
        BidAd bidAd = new BidAd();
        bidAd.setBidType(1);
        bidAd.setBidId(bidId);
        bidAd.setPlacementId(placementId);
        bidAd.setWinSource(winSource);
        bidAd.setWinRealSource(winRealSource);
        bidAd.setWinPrice(winPrice);
        bidAd.setWinAd(winAd);
        // DSP fields are filled only when a DSP result exists, and source fields only when the
        // matching ad exists. The pooled and third-party prices are set in every case, with 0
        // meaning absent or excluded.
        if (dspBidResult != null) {
            bidAd.setDspSourceName(dspBidResult.getSourceName());
            bidAd.setDspPrice(dspPrice);
        }
        if (noxAd != null) {
            bidAd.setNoxSourceName(noxAd.getNetworkSourceName());
            bidAd.setNoxSourceId(noxAd.getSourceId());
        }
        bidAd.setNoxPrice(noxPrice);
        if (thirdAd != null) {
            bidAd.setThirdSourceName(thirdAd.getRealSourceName());
            bidAd.setThirdSourceId(thirdAd.getRealSourceId());
        }
        bidAd.setThirdPrice(thirdPrice);
        // Stored before the source override below. The map holds the same object, so clearing
        // winSource afterwards also shows through getBidAd.
        putBidAd(placementId, bidAd);
        String rCConfigSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
        // For one configured source name, winSource is cleared on the stored and returned record,
        // while winRealSource, winPrice and winAd keep the auction result.
        if (rCConfigSource != null && rCConfigSource.equals("TradPlus")) {
            bidAd.setWinSource(null);
        }
        return bidAd;
    }

    private void putBidAd(String placementId, BidAd bidAd) {
        this.bidAds.put(placementId, bidAd);
    }

    public BidAd getBestBidAd(String placementId) {
        // Index -1 is passed unchanged to BidAdPool.getAd.
        return getWinningBid(placementId, -1);
    }

    // Compares the Telnono, DSP and third-party prices and records the winner.
    public BidAd getWinningBid(String placementId, int index) {
        float noxPrice;
        String noxSourceName;
        float dspPrice;
        String dspSourceName;
        float thirdPrice;
        String winRealSource;
        Object winAd;
        String winSource;
        float winPrice;
        // May be null, in which case the pooled price stays 0 and it cannot win.
        NoxAd noxAd = BidAdPool.getInstance().getAd(placementId, index);
        if (noxAd != null) {
            // Without a default context the limit check is skipped and the pooled CPM counts in
            // full.
            BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
            // Once the bidding limit is over for this placement, the Telnono ad takes no part in
            // the comparison. It is still passed to buildBiddingAd for its source name and id.
            if (defaultContext == null || !RCConfigManager.getInstance().isBiddingLimitOver(defaultContext.getContext(), placementId)) {
                noxPrice = noxAd.getCpm();
                // Negative prices are clamped to 0; for example a CPM of -2.0 compares as 0.0 and
                // can then only tie.
                if (noxPrice < 0.0f) {
                    noxPrice = 0.0f;
                }
                noxSourceName = noxAd.getNetworkSourceName();
            } else {
                noxSourceName = null;
                noxPrice = 0.0f;
            }
        } else {
            noxSourceName = null;
            noxPrice = 0.0f;
        }
        // This is the result saved by saveBidResult, whose price is parsed from the response's
        // first ad.
        BidResult bidResult = DspBidStore.getInstance().getBidResult(placementId);
        if (bidResult != null) {
            dspPrice = bidResult.getPrice();
            if (dspPrice < 0.0f) {
                dspPrice = 0.0f;
            }
            dspSourceName = bidResult.getSourceName();
        } else {
            dspSourceName = null;
            dspPrice = 0.0f;
        }
        NoxAd availableThirdAd = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(placementId);
        if (availableThirdAd != null) {
            // createNoxAd divides a price by 1000 to get revenue, and this multiplies by 1000 to
            // get back to the same scale; for example a revenue of 0.0025 becomes a price of 2.5.
            thirdPrice = (float) (availableThirdAd.getRevenue() * 1000.0d);
            if (thirdPrice < 0.0f) {
                thirdPrice = 0.0f;
            }
            // Preset to the third-party source name, which survives only if the third-party ad
            // wins; the DSP and pooled branches overwrite it.
            winRealSource = availableThirdAd.getRealSourceName();
            // The Telnono price is zeroed only when a third-party ad is present and bidding is
            // limited. Without a third-party ad, the limit has no effect on the Telnono price.
            if (RCConfigManager.getInstance().isTelnoNoBiddingLimited(placementId)) {
                AdapterLogger.logSdk("BiddingManager 200 bidding limited");
                noxPrice = 0.0f;
            } else {
                AdapterLogger.logSdk("BiddingManager 200 bidding not limited");
            }
        } else {
            winRealSource = null;
            thirdPrice = 0.0f;
        }
        // Ties go to the DSP bid: it wins when its price equals the Telnono price, and again when
        // it equals the third-party price. With all three at 1.5, the winner is "TelnonoDsp".
        if (dspPrice >= noxPrice) {
            if (dspPrice >= thirdPrice) {
                winSource = "TelnonoDsp";
                winAd = bidResult;
                winRealSource = dspSourceName;
                winPrice = dspPrice;
            } else {
                winSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
                winAd = availableThirdAd;
                winPrice = thirdPrice;
            }
        } else if (noxPrice > thirdPrice) {
            winAd = noxAd;
            winRealSource = noxSourceName;
            winSource = "Telnono";
            winPrice = noxPrice;
        } else {
            // The third-party ad reaches this branch only with a price above 0, because it must
            // beat a non-negative pooled price, so availableThirdAd is non-null here.
            winSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
            winAd = availableThirdAd;
            winPrice = thirdPrice;
        }
        // When every price is 0, the first branch has already chosen the DSP result as winAd,
        // which may be null. That winAd is kept, while the source names and price are cleared.
        if (dspPrice == 0.0f && noxPrice == 0.0f && thirdPrice == 0.0f) {
            winSource = null;
            winRealSource = null;
            winPrice = 0.0f;
        }
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",judge win branch win:" + winSource + ",reason:telnono price(" + noxPrice + "),dsp price(" + dspPrice + "),max price(" + thirdPrice + ")");
        // The same DSP result is passed as both the id source and the DSP price record.
        return buildBiddingAd(bidResult, placementId, noxAd, noxPrice, dspPrice, bidResult, availableThirdAd, thirdPrice, winSource, winRealSource, winPrice, winAd);
    }

    public void requestPrebidAsync(final String placementId, final AdSize adSize) {
        // Moves the request, including its limit checks and the call into BidContext, off the
        // caller's thread onto the shared pool.
        ThreadPools.getThreadPool().execute(new Runnable() {
            public void run() {
                BiddingManager.this.requestPrebid(placementId, adSize);
            }
        });
    }

    public boolean isTimeoutFinished(String placementId) {
        // Also true when no timeout was ever scheduled for the placement.
        return !this.timeoutTasks.containsKey(placementId);
    }

    /**
     * The refresh runs 30 seconds after posting unless cancelTimeout runs first. Its presence in
     * timeoutTasks is what isTimeoutFinished reports. A second call for the same placement
     * cancels the earlier runnable before posting its own.
     */
    public void scheduleTimeout(final String placementId) {
        cancelTimeout(placementId);
        Runnable timeoutTask = new Runnable() {
            public void run() {
                // Removes its own entry first, so isTimeoutFinished is already true when the
                // refresh request starts. Calling removeCallbacks on a runnable that has already
                // run has no effect.
                BiddingManager.this.cancelTimeout(placementId);
                BiddingManager.this.requestPrebidAsync(placementId, BiddingManager.this.getBidSize(placementId));
            }
        };
        this.timeoutTasks.put(placementId, timeoutTask);
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(timeoutTask, 30000L);
    }

    /**
     * A no-op when nothing is pending. Otherwise it removes both the posted callback and the map
     * entry so the two stay in step.
     */
    public void cancelTimeout(String placementId) {
        if (timeoutTasks.containsKey(placementId)) {
            Runnable runnable = timeoutTasks.get(placementId);
            if (!(runnable == null || handler == null)) {
                handler.removeCallbacks(runnable);
            }
            timeoutTasks.remove(placementId);
        }
    }

    /**
     * The wrapping listener is registered under the placement id before the activity starts, so
     * any later lookup through getInterstitialListener gets the tracking wrapper rather than the
     * caller's listener.
     */
    private void showHtmlInterstitialAd(Context context, final String placementId, final OfflineAd offlineAd, final OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp interstitial ad by telnono with html");
        setInterstitialListener(placementId, new OnInterstitialShowListener() {
            public void onInterstitialClick() {
                FirebaseLog.getInstance().trackBiddingClick(placementId, placementId);
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialClick");
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClick();
                }
            }

            public void onInterstitialImpression() {
                // On impression it records revenue from the ad's price, logs the show, sends the
                // impression postback, and then forwards the event to the caller.
                AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(placementId, OfflineAdManager.AdType.INTERSTITIAL, offlineAd));
                FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                OfflineAdManager.getInstance().postbackImpression(offlineAd);
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialImpression");
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            }

            public void onInterstitialClose() {
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialClose");
                // When refresh is deferred and its timeout is still pending, closing pulls the
                // next request forward and cancels the timer. If the timer already fired, its own
                // request has already run, so none is started here.
                if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow() && !BiddingManager.this.isTimeoutFinished(placementId)) {
                    BiddingManager.this.cancelTimeout(placementId);
                    BiddingManager.this.requestPrebidAsync(placementId, BiddingManager.this.getBidSize(placementId));
                }
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClose();
                }
            }

            public void onInterstitialError(int errorCode, String message) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, placementId, errorCode + message);
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialError code:" + errorCode + ",message:" + message);
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(errorCode, message);
                }
            }
        });
        String adData = offlineAd.getAdData();
        String deeplink = offlineAd.getDeeplink();
        String requestId = offlineAd.getRequestId();
        if (!TextUtils.isEmpty(adData)) {
            // The HTML, request id, placement id and deep link are handed to the interstitial
            // activity as intent extras.
            Intent intent = new Intent(context, DspInterstitialShowActivity.class);
            intent.putExtra("request_id", requestId);
            intent.putExtra("ad_html", adData);
            intent.putExtra("placementId", placementId);
            intent.putExtra("ad_deep_link", deeplink);
            context.startActivity(intent);
        }
    }

    /**
     * Builds the revenue record for a shown DSP ad. The price string is per thousand and is
     * divided by 1000, so "2.5" gives 0.0025. A null or non-numeric price throws inside
     * parseDouble and falls back to 0.
     */
    private NoxAd createNoxAd(String placementId, OfflineAdManager.AdType adType, OfflineAd offlineAd) {
        NoxAd noxAd = new NoxAd();
        noxAd.setPlacementId(placementId);
        noxAd.setAdId(offlineAd.getAdId());
        noxAd.setNetworkSourceName("Telnono");
        noxAd.setRealSourceName("Telnono");
        // BANNER maps to "MREC" and INTERSTITIAL to "INTERSTITIAL"; any other type, including
        // REWARD, gets an empty format.
        if (adType == OfflineAdManager.AdType.BANNER) {
            noxAd.setAdFormat("MREC");
        } else if (adType == OfflineAdManager.AdType.INTERSTITIAL) {
            noxAd.setAdFormat("INTERSTITIAL");
        } else {
            noxAd.setAdFormat("");
        }
        try {
            noxAd.setRevenue(Double.parseDouble(offlineAd.getPrice()) / 1000.0d);
        } catch (Exception e) {
            e.printStackTrace();
            noxAd.setRevenue(0.0d);
        }
        noxAd.setSourceId(placementId);
        noxAd.setRealSourceId(placementId);
        noxAd.setPrecisionType("DSPRETURN");
        noxAd.setCurrency("USD");
        return noxAd;
    }

    /**
     * Only the first ad in the response is used. Control reaches the failure tail at the bottom
     * only for an empty or null ad list or for an exception, for example Float.parseFloat in
     * saveBidResult rejecting a bad price; that tail clears the requesting flag.
     */
    private void handleBidResponse(final Context context, final String placementId, final SDKBidResponseEntity bidResponse) {
        final String requestId = bidResponse.getRequestId();
        try {
            List<OfflineAd> adDatas = bidResponse.getAdDatas();
            if (adDatas != null && adDatas.size() > 0) {
                final OfflineAd offlineAd = adDatas.get(0);
                offlineAd.setRequestId(requestId);
                // Data type 2 is parsed asynchronously as VAST, using the device width and height
                // as the ad size. The bid is saved and the requesting flag cleared inside the
                // parse callbacks, not here.
                if (offlineAd.getDataType() == 2) {
                    SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
                    AgreementManager.getInstance().parseAgreementData(new AgreementAdSize(deviceEntity.getW(), deviceEntity.getH()), offlineAd.getAdData(), new AgreementParseListener() {
                        public void onParseCanceled() {
                        }

                        public void onParseFailed() {
                            BiddingManager.this.putRequesting(placementId, false);
                            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, requestId, "dsp parse failed,-1parse vast failed");
                        }

                        public void onParseSuccess(VastEntity vastEntity) {
                            offlineAd.setVastEntity(vastEntity);
                            BiddingManager.this.saveBidResult(placementId, offlineAd, bidResponse);
                            BiddingManager.this.putRequesting(placementId, false);
                            FirebaseLog.getInstance().trackBiddingRequest(1, placementId, requestId, "dsp got vast");
                        }

                        public void onStartParse() {
                        }
                    });
                } else {
                    saveBidResult(placementId, offlineAd, bidResponse);
                    putRequesting(placementId, false);
                    FirebaseLog.getInstance().trackBiddingRequest(1, placementId, requestId, "dsp got html");
                    // Once the placement's cache directory reaches 40 as reported by getDirSize,
                    // the whole directory and the stored size entry are cleared before the new
                    // page's resources are downloaded into it.
                    if (FileCacheManager.getInstance(context).getDirSize("Telnono/cache/dsp_" + placementId) >= 40) {
                        deleteCachedHtml(placementId);
                        KeyValueStore.getInstance(context).remove("mmkv_dsp_file_size");
                    }
                    preloadHtmlResources(context, placementId, bidResponse);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        putRequesting(placementId, false);
        FirebaseLog.getInstance().trackBiddingRequest(0, placementId, requestId, "dsp parse failed,-1parse failed or null");
    }

    /**
     * Stores the parsed bid under the placement id in DspBidStore, where getWinningBid and the
     * show methods read it. The unique id is a hash of the placement id plus the current time in
     * milliseconds.
     */
    private void saveBidResult(String placementId, OfflineAd offlineAd, SDKBidResponseEntity bidResponse) {
        BidResult bidResult = new BidResult<>();
        bidResult.setData(bidResponse);
        // Throws NumberFormatException for a non-numeric price and NullPointerException for a null
        // one; the caller in handleBidResponse catches both.
        bidResult.setPrice(Float.parseFloat(offlineAd.getPrice()));
        bidResult.setRequestId(offlineAd.getRequestId());
        bidResult.setBidderName(offlineAd.getBidderName());
        bidResult.setUniqueId(HashUtils.hash(placementId + System.currentTimeMillis()));
        DspBidStore.getInstance().putBidResult(placementId, bidResult);
    }

    /**
     * Runs after showRewarded has registered its wrapper, so the events below reach that wrapper,
     * which adds tracking and forwards them to the caller.
     */
    private void showRewardedVast(final String placementId, OfflineAd offlineAd) {
        BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        Context context;
        if (defaultContext != null) {
            context = defaultContext.getContext();
        } else {
            context = null;
        }
        final OnRewardedVideoShowListener rewardedListener = getRewardedListener(placementId);
        // With no context, no ad or no parsed VAST data, the registered listener gets error -1 and
        // nothing is shown.
        if (context == null || offlineAd == null || offlineAd.getVastEntity() == null) {
            if (rewardedListener != null) {
                rewardedListener.onRewardedVideoError(-1, "show vast rewarded error, param is null");
            }
        } else {
            VastEntity vastEntity = offlineAd.getVastEntity();
            AdapterLogger.logSdk("Dsp rewarded vast show start");
            AgreementManager.getInstance().show(context, vastEntity, false, new AgreementShowListener() {
                // Forwarded as a finish event, which the wrapper from showRewarded ignores.
                public void onMediaFinish() {
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedVideoFinish();
                    }
                }

                // The end card is where the reward is granted, with the fixed amount "1".
                public void onEndCardShow() {
                    AdapterLogger.logSdk("Dsp rewarded vast rewarded");
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedVideoRewarded("1");
                    }
                }

                public void onShowError(int errorCode, String message) {
                    AdapterLogger.logSdk("Dsp rewarded vast show error");
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedVideoError(errorCode, message);
                    }
                }

                // VAST impression is reported as video start; the wrapper from showRewarded
                // records revenue and the postback at that point.
                public void onImpression() {
                    AdapterLogger.logSdk("Dsp rewarded vast impression");
                    FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedVideoStart();
                    }
                }

                public void onClick(String clickFlag) {
                    AdapterLogger.logSdk("Dsp rewarded vast click");
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedVideoClick();
                    }
                }

                public void onClose() {
                    AdapterLogger.logSdk("Dsp rewarded vast close");
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedVideoClose();
                    }
                }
            });
        }
    }

    /**
     * Runs on the pool because the probe is a blocking network call. probeOk is true only for an
     * HTTP 200 from the test URL, and network availability is read separately in both branches, so
     * the event can tell a failed probe on a live network from no network at all.
     */
    private void trackResourcePreLoad(final String placementId, final OfflineAd offlineAd, final Context context, final String event, final String extra) {
        final String requestId = offlineAd.getRequestId();
        ThreadPools.getThreadPool().execute(new Runnable() {
            public void run() {
                int responseCode = Downloader.getInstance().getResponseCode(ServerUrls.url(ServerUrls.dspTestUrl));
                String connectionTypeString = DeviceUtils.getConnectionTypeString(context);
                FirebaseLog instance = FirebaseLog.getInstance();
                boolean connected;
                boolean probeOk;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    probeOk = true;
                } else {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    probeOk = false;
                }
                instance.trackDspResourcePreLoad(placementId, requestId, probeOk, connected, connectionTypeString, event, extra);
            }
        });
    }

    /**
     * Only data type 1 responses are preloaded. The URL list comes from the page's preLoad meta
     * tag, and each URL is downloaded into the placement's cache directory under a counter shared
     * by the whole batch.
     */
    private void preloadHtmlResources(Context context, String placementId, SDKBidResponseEntity bidResponse) {
        if (bidResponse != null) {
            if (bidResponse.getAdDatas() != null && bidResponse.getAdDatas().size() != 0) {
                List<OfflineAd> adDatas = bidResponse.getAdDatas();
                OfflineAd offlineAd = adDatas.get(0);
                if (offlineAd.getDataType() == 1) {
                    Map<String, Boolean> loadedUrls = new HashMap<>();
                    String adData = offlineAd.getAdData();
                    try {
                        // The resources to preload are listed in the content of the "preLoad" meta tag.
                        String preloadContent = findFirstMatch("(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")", adData);
                        // A page without the tag has nothing to preload, and no load_start event
                        // is sent.
                        if (preloadContent == null) {
                            return;
                        }
                        // Drops the first and last characters before splitting on commas, so
                        // "[u1,u2]" gives u1 and u2. A value shorter than two characters makes
                        // substring throw, and the catch below swallows it.
                        String[] urls = preloadContent.substring(1, preloadContent.length() - 1).split(",");
                        trackResourcePreLoad(placementId, offlineAd, context, "load_start", "");
                        for (int i = 0; i < urls.length; i++) {
                            loadedUrls.put(urls[i], false);
                        }
                        // A fresh key per batch keeps two overlapping preloads for the same
                        // placement from sharing a counter.
                        String preloadKey = HashUtils.hash(placementId + System.currentTimeMillis());
                        this.preloadCounts.put(preloadKey, 0);
                        for (int i = 0; i < urls.length; i++) {
                            loadHtmlResource(context, placementId, urls[i], offlineAd, loadedUrls, preloadKey);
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

    private void loadHtmlResource(final Context context, final String placementId, final String url, final OfflineAd offlineAd, final Map<String, Boolean> loadedUrls, final String preloadKey) {
        AdapterLogger.logSdk("BiddingManageronLoadResource url:" + url);
        // Invalid URLs are skipped without a download, so they add nothing to the batch counter.
        if (!URLUtil.isValidUrl(url)) {
            return;
        }
        try {
            String extension = url.substring(url.lastIndexOf(".") + 1);
            String fileName = !TextUtils.isEmpty(extension) ? HashUtils.hash(url) + "." + extension : HashUtils.hash(url);
            Downloader.getInstance().download(context, url, fileName, "Telnono/cache/dsp_" + placementId, "dsp", new DownloadCallback() {
                public void onDownloadResult(String savedPath, String downloadUrl) {
                    AdapterLogger.logSdk("BiddingManageronLoadResource result:" + savedPath);
                    // Every callback, success or failure, adds one to the batch counter. The batch
                    // ends when the counter reaches the number of distinct URLs.
                    int finishedCount = BiddingManager.this.preloadCounts.get(preloadKey) + 1;
                    BiddingManager.this.preloadCounts.put(preloadKey, finishedCount);
                    // A saved path of "-1" is handled as a failed download. With 3 URLs returning
                    // success, success and then "-1", the count reaches 3 on the failure, so the
                    // counter is dropped without a load_finish event.
                    if (!"-1".equals(savedPath)) {
                        if (finishedCount < loadedUrls.size()) {
                            if (loadedUrls.containsKey(url)) {
                                loadedUrls.put(url, true);
                            }
                        } else {
                            BiddingManager.this.trackResourcePreLoad(placementId, offlineAd, context, "load_finish", "");
                            BiddingManager.this.preloadCounts.remove(preloadKey);
                            loadedUrls.clear();
                            AdapterLogger.logSdk("BiddingManagerWow html cache success");
                        }
                    } else if (finishedCount >= loadedUrls.size()) {
                        BiddingManager.this.preloadCounts.remove(preloadKey);
                        loadedUrls.clear();
                        AdapterLogger.logSdk("BiddingManagerWow html cache failed");
                    }
                }
            });
        } catch (Exception e) {
            // If starting a download throws, the batch counter is removed.
            this.preloadCounts.remove(preloadKey);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the whole per-placement cache directory under the cache root. It does nothing when
     * no default context is available.
     */
    private void deleteCachedHtml(String placementId) {
        BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext != null && defaultContext.getContext() != null) {
            Context context = defaultContext.getContext();
            FileCacheManager.getInstance(context).deleteFile(FileCacheManager.getInstance(context).getRootPath() + "Telnono/cache/dsp_" + placementId);
        }
    }

    /**
     * Compiles the pattern on every call and returns the whole match (group 0), or null when
     * nothing matches.
     */
    private String findFirstMatch(String regex, String input) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    public void setBidRequest(String placementId, BidRequest bidRequest) {
        this.bidRequests.put(placementId, bidRequest);
    }

    /**
     * Calls getData on the stored result directly, so a result must already exist. Unlike
     * showBannerWithResult, this leaves the result in DspBidStore.
     */
    public void showBanner(String placementId, NoxBannerView noxBannerView, OnBannerShowListener onBannerShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad");
        showBannerHtml(placementId, (SDKBidResponseEntity) DspBidStore.getInstance().getBidResult(placementId).getData(), noxBannerView, onBannerShowListener);
    }

    /**
     * Sends the same probe as trackResourcePreLoad, but reports it as the network state at show
     * time.
     */
    private void reportShowNetState(final Context context, final String placementId, final OfflineAd offlineAd) {
        final String requestId = offlineAd.getRequestId();
        ThreadPools.getThreadPool().execute(new Runnable() {
            public void run() {
                int responseCode = Downloader.getInstance().getResponseCode(ServerUrls.url(ServerUrls.dspTestUrl));
                String connectionTypeString = DeviceUtils.getConnectionTypeString(context);
                FirebaseLog instance = FirebaseLog.getInstance();
                boolean connected;
                boolean probeOk;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    probeOk = true;
                } else {
                    connected = NetworkUtils.isNetworkAvailable(context);
                    probeOk = false;
                }
                instance.trackDspShowNetState(placementId, requestId, probeOk, connected, connectionTypeString, false);
            }
        });
    }

    public void showBannerWithResult(String placementId, BidResult bidResult, NoxBannerView noxBannerView, OnBannerShowListener onBannerShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad with result");
        if (bidResult != null) {
            Object data = bidResult.getData();
            if (data != null && (data instanceof SDKBidResponseEntity)) {
                // The bid is removed and the next prebid starts before this one is rendered, so a
                // new bid can load while the banner is on screen.
                DspBidStore.getInstance().removeBidResult(placementId);
                getInstance().requestPrebidAsync(placementId, getInstance().getBidSize(placementId));
                showBannerHtml(placementId, (SDKBidResponseEntity) data, noxBannerView, onBannerShowListener);
                return;
            }
        }
        // Reached for a null result or for data that is not a bid response.
        if (onBannerShowListener != null) {
            onBannerShowListener.onBannerError(-1, "show error,ad source is not normal");
        }
    }

    private void showBannerHtml(final String placementId, SDKBidResponseEntity bidResponse, final NoxBannerView noxBannerView, final OnBannerShowListener onBannerShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad by telnono");
        try {
            AdSize bidSize = getBidSize(placementId);
            if (bidSize == null) {
                AdapterLogger.logWarning("BiddingManager", "dsp banner show error,tempAdAize is null");
                // The listener is called without a null check; a null listener throws here, and
                // the catch below then skips it because of its own null check.
                onBannerShowListener.onBannerError(-1, "dsp banner show error,tempAdAize is null");
                return;
            }
            // The fixed size is mapped to a known AdSize. When it maps to none, both dimensions
            // fall back to WRAP_CONTENT.
            AdSize adSize = AdSize.getAdSize(bidSize.getFixedSize());
            // WRAP_CONTENT is used when the fixed size is not a known AdSize.
            int width = adSize != null ? (int) DensityUtils2.dpToPx(noxBannerView.getContext(), adSize.getWidth().intValue()) : RelativeLayout.LayoutParams.WRAP_CONTENT;
            int height = adSize != null ? (int) DensityUtils2.dpToPx(noxBannerView.getContext(), adSize.getHeight().intValue()) : RelativeLayout.LayoutParams.WRAP_CONTENT;
            // An empty ad list throws here, and the listener gets the generic "show exception"
            // error.
            final OfflineAd offlineAd = bidResponse.getAdDatas().get(0);
            String requestId = bidResponse.getRequestId();
            offlineAd.setRequestId(requestId);
            String deeplink = offlineAd.getDeeplink();
            final String adData = offlineAd.getAdData();
            boolean hasDeepLink = !TextUtils.isEmpty(deeplink);
            String cacheDir = "/Telnono/cache/dsp_" + placementId;
            NoxWebView noxWebView = new NoxWebView(noxBannerView.getContext());
            // The client gets the HTML, the ids, whether a deep link exists, the cache directory
            // name and the stored size key that handleBidResponse clears; the banner events come
            // back through the WebAdListener below.
            noxWebView.setWebViewClient(new DspWebViewClient(noxBannerView.getContext(), adData, placementId, requestId, hasDeepLink, cacheDir, "mmkv_dsp_file_size", new WebAdListener() {
                public void onAdClick(String clickUrl) {
                    AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad,onAdClick");
                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerClick();
                    }
                }

                public void onAdError(int errorCode, String message) {
                    AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad,onAdError code:" + errorCode + ",message:" + message);
                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerError(errorCode, message);
                    }
                }

                public void onAdImpression() {
                    AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad,onAdImpression");
                    // Revenue and the impression postback are sent on web impression rather than
                    // when the view is added.
                    AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(placementId, OfflineAdManager.AdType.BANNER, offlineAd));
                    OfflineAdManager.getInstance().postbackImpression(offlineAd);
                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerImpression();
                    }
                }
            }));
            // The web view is centered in the banner container at the computed pixel size and
            // added before loading, so the HTML loads into a view that is already attached.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            noxBannerView.addView(noxWebView, layoutParams);
            noxWebView.loadHtml(adData);
        } catch (Exception unused) {
            if (onBannerShowListener != null) {
                onBannerShowListener.onBannerError(-1, "show exception");
            }
        }
    }

    public void showInterstitialWithResult(String placementId, BidResult bidResult, OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp interstitial ad with result");
        if (bidResult != null) {
            Object data = bidResult.getData();
            // Only a bid response entity is accepted; anything else, including a null result, gets
            // error -1.
            if (data != null && (data instanceof SDKBidResponseEntity)) {
                showInterstitialEntity(placementId, (SDKBidResponseEntity) data, onInterstitialShowListener);
                return;
            }
        }
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad with result,error:entity error");
        if (onInterstitialShowListener != null) {
            onInterstitialShowListener.onInterstitialError(-1, "show entity error");
        }
    }

    private void showInterstitialEntity(final String placementId, SDKBidResponseEntity bidResponse, final OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad by telnono");
        BaseContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        // Without an application context nothing is shown, and the stored bid stays in
        // DspBidStore.
        if (mainContext == null || mainContext.getContext() == null) {
            AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad by telnono,error:env error");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "env error");
                return;
            }
            return;
        }
        if (bidResponse.getAdDatas() != null) {
            if (bidResponse.getAdDatas().size() != 0) {
                OfflineAd offlineAd = bidResponse.getAdDatas().get(0);
                offlineAd.setRequestId(bidResponse.getRequestId());
                // The bid is consumed before the ad is shown, so a second show call for the same
                // placement finds no result.
                DspBidStore.getInstance().removeBidResult(placementId);
                // Load-before-show requests the next bid at once. Otherwise a 30-second timeout is
                // armed, which the close callback can pull forward.
                if (RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
                    requestPrebidAsync(placementId, getBidSize(placementId));
                } else {
                    scheduleTimeout(placementId);
                }
                // Sent on the pool thread and does not delay the show.
                reportShowNetState(mainContext.getContext(), placementId, offlineAd);
                // Data type 2 carries a parsed VAST entity and uses the native player; other types
                // are shown as HTML in an activity.
                if (offlineAd.getDataType() == 2) {
                    showVastInterstitial(placementId, offlineAd, onInterstitialShowListener);
                } else {
                    showHtmlInterstitialAd(mainContext.getContext(), placementId, offlineAd, onInterstitialShowListener);
                }
                return;
            }
        }
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp banner ad by telnono,error:ad data null");
        if (onInterstitialShowListener != null) {
            onInterstitialShowListener.onInterstitialError(-1, "ad data null");
        }
    }

    private void showVastInterstitial(final String placementId, final OfflineAd offlineAd, final OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp interstitial ad by telnono with vast");
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp interstitial ad by telnono with vast,error:env error");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "env error");
            }
            return;
        }
        // This entity is attached by handleBidResponse only when VAST parsing succeeded; without
        // it the show fails with "ad data null".
        final VastEntity vastEntity = offlineAd.getVastEntity();
        if (vastEntity == null) {
            AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp interstitial ad by telnono with vast,error:ad data null");
            if (onInterstitialShowListener != null) {
                onInterstitialShowListener.onInterstitialError(-1, "ad data null");
            }
            return;
        }
        // The creative id is logged at show start and again at impression, so the two events can
        // be matched.
        FirebaseLog.getInstance().trackBiddingVastShowStart(placementId, vastEntity.getCreateId());
        Context context = mainContext.getContext();
        AgreementManager.getInstance().show(context, vastEntity, true, new AgreementShowListener() {
            public void onMediaFinish() {
                FirebaseLog.getInstance().trackVastMediaFinish(placementId, "bidding");
            }

            public void onEndCardShow() {
                FirebaseLog.getInstance().trackVastEndCardShow(placementId, "bidding");
            }

            public void onClose() {
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialClose");
                // Uses the same refresh rule as the HTML interstitial: it cancels a pending
                // timeout and requests at once.
                if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow() && !BiddingManager.this.isTimeoutFinished(placementId)) {
                    BiddingManager.this.cancelTimeout(placementId);
                    BiddingManager.this.requestPrebidAsync(placementId, BiddingManager.this.getBidSize(placementId));
                }
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClose();
                }
            }

            public void onImpression() {
                // Revenue, the show event and the impression postback are all sent from the VAST
                // impression callback.
                AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(placementId, OfflineAdManager.AdType.INTERSTITIAL, offlineAd));
                FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                FirebaseLog.getInstance().trackBiddingVastImpression(placementId, vastEntity.getCreateId());
                OfflineAdManager.getInstance().postbackImpression(offlineAd);
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialImpression");
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            }

            public void onShowError(int errorCode, String message) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, placementId, errorCode + message);
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialError code:" + errorCode + ",message:" + message);
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(errorCode, message);
                }
            }

            public void onClick(String clickFlag) {
                FirebaseLog.getInstance().trackBiddingClick(placementId, placementId);
                FirebaseLog.getInstance().trackVastClick(placementId, clickFlag, "bidding");
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad interstitial onInterstitialClick");
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClick();
                }
            }
        });
    }

    /**
     * Checks run in order: empty placement id, then bidding disabled or already requesting, then a
     * missing bid context, then the reward limit. Each rejection is logged with a reason, and only
     * the last two clear the requesting flag.
     */
    public void requestPrebid(final String placementId, AdSize adSize) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid ad start");
        if (TextUtils.isEmpty(placementId)) {
            AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid failed,params is null");
            FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "", "pid is null");
        } else if (!RCConfigManager.getInstance().isRCConfigNoxBiddingEnable(placementId) || isRequesting(placementId)) {
            AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid failed,not support or requesting");
            if (isRequesting(placementId)) {
                FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "", "requesting");
            } else {
                FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "", "not enable");
            }
        } else {
            // Stored before the remaining checks, so getBidSize sees this size even when the
            // request is rejected below.
            setBidRequest(placementId, new BidRequest(placementId, adSize));
            final BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
            if (bidContext == null) {
                putRequesting(placementId, false);
                FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "", "params error");
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid ad failed : context is null");
            } else if (getInstance().isRewardLimitReached(bidContext.getContext(), placementId)) {
                putRequesting(placementId, false);
                FirebaseLog.getInstance().trackBiddingRequest(0, placementId, "", "reward ad show over limit");
                AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid ad failed : reward ad show over limit");
            } else {
                // The dash-free UUID serves as the request id for DspBidStore, the request event
                // and the BidContext call, so all three can be matched.
                String uuid = UUID.randomUUID().toString();
                if (!TextUtils.isEmpty(uuid)) {
                    uuid = uuid.replace("-", "");
                }
                final String requestId = uuid;
                DspBidStore.getInstance().setRequestId(placementId, uuid);
                FirebaseLog.getInstance().trackBiddingRequest(-1, placementId, requestId, "");
                // Set just before the network call; from here on, later calls are turned away
                // until a callback resets it.
                putRequesting(placementId, true);
                bidContext.getBidResponse(false, placementId, adSize, requestId, new OnBidResponseListener() {
                    public void onFailed(SDKBidResponseEntity bidResponse, int errorCode, String errorMsg) {
                        AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid ad failed code:" + errorCode + ",message:" + errorMsg);
                        // Writes the map directly, with the same effect as
                        // putRequesting(placementId, false).
                        BiddingManager.this.requestingStates.put(placementId, false);
                        FirebaseLog.getInstance().trackBiddingRequest(0, placementId, requestId, "get bidding response failed," + errorCode + errorMsg);
                    }

                    public void onSuccess(SDKBidResponseEntity bidResponse) {
                        if (bidResponse != null) {
                            AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid ad success");
                            // The requesting flag stays true here, and handleBidResponse clears it
                            // once parsing or saving finishes.
                            BiddingManager.this.handleBidResponse(bidContext.getContext(), placementId, bidResponse);
                            return;
                        }
                        AdapterLogger.logSdk("[Bidding] for " + placementId + ",get prebid ad failed : response is null");
                        BiddingManager.this.requestingStates.put(placementId, false);
                        FirebaseLog.getInstance().trackBiddingRequest(0, placementId, requestId, "get bidding response failed entity null");
                    }
                });
            }
        }
    }

    private boolean isRequesting(String placementId) {
        // Absent and null entries both count as not requesting.
        if (!this.requestingStates.containsKey(placementId)) {
            return false;
        }
        Boolean requesting = this.requestingStates.get(placementId);
        if (requesting != null) {
            return requesting;
        }
        return false;
    }

    private void putRequesting(String placementId, boolean requesting) {
        this.requestingStates.put(placementId, requesting);
    }

    /**
     * Returns true only when a stored bid is ready. Otherwise, if bidding is enabled, it starts an
     * async prebid and returns false, so a caller can retry later; when bidding is disabled no
     * request is started.
     */
    public boolean tryLoadCachedBid(String placementId) {
        if (isNoxBiddingEnabled(placementId)) {
            if (DspBidStore.getInstance().hasBidResult(placementId)) {
                return true;
            }
            requestPrebidAsync(placementId, getBidSize(placementId));
        }
        return false;
    }

    public void setInterstitialListener(String placementId, OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("BiddingManagerset show listener pid:" + placementId + ",listener:" + onInterstitialShowListener);
        this.interstitialListeners.put(placementId, onInterstitialShowListener);
    }

    public void setRewardedListener(String placementId, OnRewardedVideoShowListener onRewardedVideoShowListener) {
        AdapterLogger.logSdk("BiddingManagerset show listener pid:" + placementId + ",listener:" + onRewardedVideoShowListener);
        this.rewardedListeners.put(placementId, onRewardedVideoShowListener);
    }

    public OnInterstitialShowListener getInterstitialListener(String placementId) {
        AdapterLogger.logSdk("BiddingManagerget show listener pid:" + placementId);
        return this.interstitialListeners.get(placementId);
    }

    public OnRewardedVideoShowListener getRewardedListener(String placementId) {
        AdapterLogger.logSdk("BiddingManagerget show listener pid:" + placementId);
        return this.rewardedListeners.get(placementId);
    }

    // The daily show count is reset when the stored date is not today.
    public boolean isRewardLimitReached(Context context, String placementId) {
        int showCount;
        if (context == null || placementId == null) {
            return true;
        }
        int dspRewardShowNum = RCConfigManager.getInstance().getDspRewardShowNum(placementId);
        if (dspRewardShowNum == 0) {
            return false;
        }
        int count = KeyValueStore.getInstance(context).getInt("mmkv_app_config", "count", 0);
        // The date is formatted with the device's default locale and time zone, so a new day
        // starts at local midnight.
        if (!KeyValueStore.getInstance(context).getString("mmkv_app_config", "date", "").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            showCount = 0;
        } else {
            showCount = count;
        }
        return showCount >= dspRewardShowNum;
    }

    /**
     * Adds one to the shared daily counter. On a new day the count restarts, so yesterday's date
     * with a count of 5 writes a count of 1 and today's date.
     */
    public void recordRewardShow(Context context, String placementId) {
        if (context != null && placementId != null) {
            KeyValueStore store = KeyValueStore.getInstance(context);
            int count = store.getInt("mmkv_app_config", "count", 0);
            String date = KeyValueStore.getInstance(context).getString("mmkv_app_config", "date", "");
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (!date.equals(today)) {
                count = 0;
            }
            KeyValueStore.getInstance(context).putInt("mmkv_app_config", "count", count + 1);
            KeyValueStore.getInstance(context).putString("mmkv_app_config", "date", today);
        }
    }

    public void showInterstitial(String placementId, OnInterstitialShowListener onInterstitialShowListener) {
        AdapterLogger.logSdk("[Bidding] for " + placementId + ",show dsp interstitial ad");
        // Passes the stored result without removing it; showInterstitialEntity removes it once it
        // has checked the ad data.
        showInterstitialWithResult(placementId, DspBidStore.getInstance().getBidResult(placementId), onInterstitialShowListener);
    }

    public void showRewarded(final String placementId, final OnRewardedVideoShowListener onRewardedVideoShowListener) {
        BaseContext defaultContext = (MainContext) ContextProxy.getDefaultContext();
        if (defaultContext != null && defaultContext.getContext() != null) {
            final Context context = defaultContext.getContext();
            BidResult bidResult = DspBidStore.getInstance().getBidResult(placementId);
            SDKBidResponseEntity bidResponse = null;
            if (bidResult != null) {
                bidResponse = (SDKBidResponseEntity) bidResult.getData();
            }
            // The bid is removed before the ad is checked. A missing or empty response still
            // consumes it, and the listener hears an error.
            DspBidStore.getInstance().removeBidResult(placementId);
            if (bidResponse != null) {
                List<OfflineAd> adDatas = bidResponse.getAdDatas();
                if (adDatas != null && adDatas.size() != 0) {
                    final OfflineAd offlineAd = adDatas.get(0);
                    if (offlineAd != null) {
                        // The wrapper is registered under the placement id because
                        // showRewardedVast and the reward activity both look it up there rather
                        // than receiving it as an argument.
                        setRewardedListener(placementId, new OnRewardedVideoShowListener() {
                            public void onRewardedVideoFinish() {
                            }

                            public void onRewardedVideoPlaying() {
                            }

                            public void onRewardedVideoStart() {
                                // The impression is handled on video start: revenue is recorded
                                // from the ad's price, then the show event and the postback are
                                // sent before forwarding.
                                AdRevenueTracker.getInstance().trackAdRevenue(BiddingManager.this.createNoxAd(placementId, OfflineAdManager.AdType.REWARD, offlineAd));
                                FirebaseLog.getInstance().trackBiddingShow(placementId, placementId);
                                OfflineAdManager.getInstance().postbackImpression(offlineAd);
                                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad rewarded  OnRewardedVideoShowListener");
                                if (onRewardedVideoShowListener != null) {
                                    onRewardedVideoShowListener.onRewardedVideoStart();
                                }
                            }

                            public void onRewardedVideoClose() {
                                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad rewarded onRewardedVideoClose");
                                // The next prebid starts on close only when load-before-show is
                                // off. With it on, this method starts no prebid itself, and there
                                // is no timeout step as in the interstitial path.
                                if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
                                    BiddingManager.this.requestPrebidAsync(placementId, BiddingManager.this.getBidSize(placementId));
                                }
                                if (onRewardedVideoShowListener != null) {
                                    onRewardedVideoShowListener.onRewardedVideoClose();
                                }
                            }

                            public void onRewardedVideoError(int code, String message) {
                                FirebaseLog.getInstance().trackBiddingShowError(placementId, placementId, code + message);
                                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad rewarded onRewardedVideoError code:" + code + ",message:" + message);
                                if (onRewardedVideoShowListener != null) {
                                    onRewardedVideoShowListener.onRewardedVideoError(code, message);
                                }
                            }

                            public void onRewardedVideoClick() {
                                FirebaseLog.getInstance().trackBiddingClick(placementId, placementId);
                                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad rewarded onRewardedVideoClick");
                                if (onRewardedVideoShowListener != null) {
                                    onRewardedVideoShowListener.onRewardedVideoClick();
                                }
                            }

                            public void onRewardedVideoRewarded(String msg) {
                                AdapterLogger.logSdk("[Bidding] for " + placementId + ",telnono show bidding ad rewarded onRewardedVideoRewarded");
                                if (onRewardedVideoShowListener != null) {
                                    onRewardedVideoShowListener.onRewardedVideoRewarded(msg);
                                }
                            }
                        });
                        // Data type 2 goes through the VAST player using the wrapper just
                        // registered; every other type opens the HTML page.
                        if (offlineAd.getDataType() == 2) {
                            showRewardedVast(placementId, offlineAd);
                            return;
                        }
                        showRewardedPage(context, placementId, offlineAd.getRequestId(), offlineAd.getAdData(), offlineAd.getDeeplink());
                        return;
                    }
                }
            }
        }
        // Reached when there is no context, no stored result, no ad data or a null first ad.
        if (onRewardedVideoShowListener != null) {
            onRewardedVideoShowListener.onRewardedVideoError(-1, "show entity error");
        }
    }

    /**
     * Shows the HTML page in DspRewardShowActivity, which reports through the listener registered
     * with setRewardedListener for the placement (also used for static ads).
     */
    public void showRewardedPage(Context context, String placementId, String requestId, String adHtml, String deepLink) {
        // The same four extras as the HTML interstitial are passed to the reward activity.
        Intent intent = new Intent();
        intent.setClass(context, DspRewardShowActivity.class);
        intent.putExtra("request_id", requestId);
        intent.putExtra("ad_html", adHtml);
        intent.putExtra("placementId", placementId);
        intent.putExtra("ad_deep_link", deepLink);
        context.startActivity(intent);
    }
}
