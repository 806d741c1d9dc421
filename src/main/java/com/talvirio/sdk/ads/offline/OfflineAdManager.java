/*
 * Keeps one offline ad per placement id: it requests an ad through the bid context, downloads the
 * ad's resources into a per-placement cache folder, stores the ad in OfflineDatabaseManager, and
 * later shows it as an interstitial activity, a VAST player or a WebView inside a banner view.
 * HTML ads list their resources in a "preLoad" meta tag and are first downloaded into a temp
 * folder that replaces the placement folder only after every download succeeded; VAST ads download
 * their video and companion image. Impressions and clicks seen without network are counted in the
 * database, and postbackPendingTracks sends them later. A failed request is retried with a
 * doubling delay while the network is up. State is shared through maps keyed by placement id:
 * startOfflineAd saves each request for retryPendingRequests, isReady sets the ready flag, and the
 * show methods clear it.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.WebClickHandler;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.cache.DownloadCallback;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.ads.dsp.DspWebViewClient;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.ads.web.PreloadCallback;
import com.talvirio.sdk.ads.web.PreloadResult;
import com.talvirio.sdk.ads.web.WebAdListener;
import com.talvirio.sdk.ads.web.offline.CachedAdEntity;
import com.talvirio.sdk.ads.web.offline.OfflineDatabaseManager;
import com.talvirio.sdk.agreement.AgreementAdSize;
import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementParseListener;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VideoAdCompanionAdEntity;
import com.talvirio.sdk.agreement.vast.VideoAdMediaFileEntity;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.BaseOfflineAd;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.entity.SDKDeviceEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.http.Downloader;
import com.talvirio.sdk.net.util.DensityUtils2;
import com.talvirio.sdk.net.util.HashUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPools;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.CollectionUtils;
import com.talvirio.sdk.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * getInstance creates a single shared instance on first call. The maps below are keyed by
 * placement id, except pendingCounts and cachedPaths, which are keyed by a download batch key.
 */
public class OfflineAdManager {
    private static final String TAG = "[OfflineAdManager] ";
    private static OfflineAdManager instance;
    private Map<String, String> urlToPath;
    private List<String> downloadedUrls;
    private List<String> downloadedPaths;
    /**
     * Last request parameters per placement, written by startOfflineAd and replayed by
     * retryPendingRequests; prepareOfflineAd only starts a request for a placement with no entry
     * here.
     */
    private Map<String, OfflineAdInfo> adRequests;

    /**
     * Runs delayed retries on the main looper.
     */
    private Handler retryHandler;
    /**
     * Seconds of the last scheduled retry per placement; scheduleRequest doubles it and
     * resetLoading removes it, so the next failure starts at 2 seconds again.
     */
    private Map<String, Integer> retryDelays;

    /**
     * Set to true by isReady, removed when showInterstitial or showBanner starts, set to false by
     * markNotReady, and read by isMarkedReady.
     */
    private Map<String, Boolean> readyFlags;
    /**
     * True while an ad's resources are preloading for a placement, so preloadHtml returns at once
     * instead of starting a second batch; onFinish and the early exits set it back to false.
     */
    private Map<String, Boolean> preloadingFlags;
    /**
     * Wrapped show listener per placement; the VAST show callbacks look it up at event time
     * instead of holding the caller's listener.
     */
    private Map<String, OnInterstitialShowListener> interstitialListeners;
    /**
     * Number of download results received so far for one HTML batch; the entry is removed once the
     * batch has an outcome.
     */
    private Map<String, Integer> pendingCounts;
    /**
     * Keyed by batch key, not placement id: final-folder paths of a batch's resources, joined by
     * notifyHtmlCacheSuccess.
     */
    private Map<String, List<String>> cachedPaths; // 已缓存的资源路径
    private Handler mainHandler;
    private final int limit;

    /**
     * True from the start of requestOfflineAd until resetLoading, including the wait for a
     * scheduled retry; retryPendingRequests skips placements marked true.
     */
    private Map<String, Boolean> loadingStatus;

    /**
     * startOfflineAd maps each value to a show count saved with the request.
     */
    public enum AdType {
        BANNER,
        NATIVE,
        INTERSTITIAL,
        REWARD,
    }

    /**
     * Both handlers are bound to the main looper, so scheduled retries run on the main thread.
     */
    public OfflineAdManager() {
        pendingCounts = new HashMap<>();
        cachedPaths = new HashMap<>();
        urlToPath = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        limit = 10;
        downloadedUrls = new ArrayList<>();
        downloadedPaths = new ArrayList<>();
        adRequests = new HashMap<>();
        retryHandler = new Handler(Looper.getMainLooper());
        retryDelays = new HashMap<>();
        loadingStatus = new HashMap<>();
        readyFlags = new HashMap<>();
        preloadingFlags = new HashMap<>();
        interstitialListeners = new HashMap<>();
    }

    public static OfflineAdManager getInstance() {
        if (null == instance) {
            instance = new OfflineAdManager();
        }
        return instance;
    }

    /**
     * Sends tracking stored while offline, reading every cached entry on the calling thread and
     * posting on the thread pool. Placement ids ending in "_floor" store ';'-separated impression
     * links and click entries "url@times"; other placements store comma-separated links plus
     * impression and click counters. Each link field or counter is cleared in the database before
     * its URLs are posted, so a later call does not send them again. Without a PostBackContext
     * nothing is read or sent.
     */
    public synchronized void postbackPendingTracks() {
        final PostBackContext postBackContext = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBackContext == null) {
            return;
        }
        List<CachedAdEntity> adList = OfflineDatabaseManager.getInstance().findAllOfflineData();
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty list means nothing is pending.
                if (null != adList && adList.size() > 0) {
                    for (CachedAdEntity adEntity : adList) {
                        String pid = adEntity.getPlacementId();
                        if (TextUtils.isEmpty(pid)) {
                            continue;
                        }
                        // Floor entries never use the counters: their impression links are posted
                        // once and their clicks carry their own repeat count.
                        if (pid.endsWith("_floor")) {
                            String impTrackUrl = adEntity.getImpTrackLinks();
                            if (!TextUtils.isEmpty(impTrackUrl)) {
                                // Clearing the stored links first means a second call finds them
                                // empty; for "a;b" both links are posted once, whatever the number
                                // of impressions.
                                OfflineDatabaseManager.getInstance().setImpTrackLinks(adEntity.getPlacementId(), "");
                                String[] impUrls = impTrackUrl.split(";");
                                postBackContext.postbackTracking(Arrays.asList(impUrls));
                            }
                            //点击数据格式是url@times
                            String clickUrl = adEntity.getClickTrackLinks();
                            if (!TextUtils.isEmpty(clickUrl)) {
                                Log.e(TAG, "clicktracks to post back:" + clickUrl);
                                // Emptied before the entries are posted, like the impression links
                                // above.
                                OfflineDatabaseManager.getInstance().setClickTrackLinks(adEntity.getPlacementId(), "");
                                String[] clickEntries = clickUrl.split(";");
                                for (int i = 0; i < clickEntries.length; i++) {
                                    String[] entryParts = clickEntries[i].split("@");
                                    String entryUrl = entryParts[0];
                                    // Each click entry has the form url@times, so entryParts[1] is
                                    // the number of clicks stored while offline; for "u@3" the url
                                    // u is posted three times, each with "&redirect=0" appended.
                                    int callTimes = Integer.parseInt(entryParts[1]);
                                    for (int j = 0; j < callTimes; j++) {
                                        postBackContext.postbackTracking(entryUrl + "&redirect=0");
                                    }
                                }
                            }
                            // Skips the counter-based handling below for floor entries.
                            continue;
                        }
                        int impCallbackTimes = adEntity.getImpCallbackTimes();
                        int clickCallbackTimes = adEntity.getClickCallbackTimes();
                        AdapterLogger.logSdk(TAG + "work for pid:" +
                                adEntity.getPlacementId() + ",checkAndPostbackTracking impTimes:" + impCallbackTimes + ",clickTimes:" + clickCallbackTimes);
                        if (impCallbackTimes > 0) {
                            // The counter is reset before posting, so an impression counted during
                            // the post is sent by the next call.
                            OfflineDatabaseManager.getInstance().resetImpCallbackTimes(adEntity.getPlacementId());
                            String impTrackUrl = adEntity.getImpTrackLinks();
                            String impNoticeUrl = adEntity.getImpNoticeLink();
                            if (!TextUtils.isEmpty(impTrackUrl)) {
                                // Example: with impCallbackTimes 2 and links "x,y", the notice
                                // link is posted twice and x and y twice each. The notice link is
                                // only sent when track links exist.
                                String[] impUrls = impTrackUrl.split(",");
                                for (int j = 0; j < impCallbackTimes; j++) {
                                    postBackContext.postbackTracking(impNoticeUrl);
                                    postBackContext.postbackTracking(Arrays.asList(impUrls));
                                    FirebaseLog.getInstance().trackOfflineImpTracking(adEntity.getPlacementId(), "delaytime");
                                }
                            }
                        }
                        if (clickCallbackTimes > 0) {
                            // Click counters follow the same pattern as impressions, without a
                            // notice link.
                            OfflineDatabaseManager.getInstance().resetClickCallbackTimes(adEntity.getPlacementId());
                            String clickUrl = adEntity.getClickTrackLinks();
                            if (!TextUtils.isEmpty(clickUrl)) {
                                String[] clickUrls = clickUrl.split(",");
                                for (int j = 0; j < clickCallbackTimes; j++) {
                                    postBackContext.postbackTracking(Arrays.asList(clickUrls));
                                    FirebaseLog.getInstance().trackOfflineClickTracking(adEntity.getPlacementId(), "delaytime");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves startOfflineAd off the calling thread onto the shared thread pool.
     */
    public void startOfflineRequest(final AdType adType,
                                    final AdSize adSize,
                                    final String placementId) {
        AdapterLogger.logSdk(TAG + "get offline ad process:" + android.os.Process.myPid());
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                startOfflineAd(adType, adSize, placementId);
            }
        });
    }

    /**
     * Runs on the pool thread. Picks the show count for the ad type, checks the remote switch,
     * saves the request and, when a context and network exist, requests a new ad. It does not
     * check whether a cached ad already exists.
     */
    public void startOfflineAd(final AdType adType, AdSize adSize, final String placementId){
        AdapterLogger.logSdk(TAG + "work for pid:" +
                placementId + ",startOfflineAd");
        AdapterLogger.logSdk(TAG + "startOfflineAd process:" + android.os.Process.myPid());
        // Show counts: INTERSTITIAL 3, BANNER 1, NATIVE 4, REWARD 5.
        int showTimes = 4;
        switch (adType) {
            case INTERSTITIAL:
                showTimes = 3;
                break;
            case BANNER:
                showTimes = 1;
                break;
            case NATIVE:
                showTimes = 4;
                break;
            case REWARD:
                showTimes = 5;
                break;
            default:
                showTimes = 0;
                break;
        }
        // A disabled placement returns before saveAdRequest, so retryPendingRequests never replays
        // it.
        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)) {
            AdapterLogger.logSdk(TAG + "work for pid:" +
                    placementId + ",startOfflineAd rc turn off");
            return;
        }
        // Saved before the context and network checks, so a request made offline can be replayed
        // by retryPendingRequests later.
        saveAdRequest(placementId, showTimes, adSize);
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        AdapterLogger.logSdk(TAG + "work for pid:" +
                placementId + ",startOfflineAd ad not available,load new one");
        requestOfflineAd(showTimes, adSize, placementId);
    }

    /**
     * Checks the remote switch, then asks the database whether the cached ad is usable with its
     * preload check on. A true result also sets the ready flag; a false one leaves any earlier
     * flag as it is.
     */
    public boolean isReady(String placementId) {
        AdapterLogger.logSdk(TAG + "isReady process:" + android.os.Process.myPid());
        boolean ready = false;
        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)) {
            AdapterLogger.logSdk(TAG + "work for pid:" +
                    placementId + ",isReady rc turn off");
            return false;
        }
        ready = isAvailable(placementId, true);
        AdapterLogger.logSdk(TAG + "work for pid:" +
                placementId + ",isReady :" + ready);
        if (ready) {
            readyFlags.put(placementId, true);
        }
        return ready;
    }

    /**
     * Starts the placement's first offline request, with the ad type of its configuration, when no
     * offline ad is cached for it and none has been requested yet.
     */
    public void prepareOfflineAd(String placementId) {
        ConfigRequestTempEntity config = CacheConfigManager.getInstance().getConfigRequestTemp(placementId);
        // isReady runs last and, when it returns true, also sets the ready flag.
        if (config == null || adRequests.containsKey(placementId) || isReady(placementId)) {
            return;
        }
        AdType adType;
        // Maps the config's ad type code: 4 to BANNER, 2 to NATIVE, 1, 3 and 9 to REWARD, and any
        // other value to INTERSTITIAL.
        switch (config.getAdType()) {
            case 4:
                adType = AdType.BANNER;
                break;
            case 2:
                adType = AdType.NATIVE;
                break;
            case 1:
            case 3:
            case 9:
                adType = AdType.REWARD;
                break;
            default:
                adType = AdType.INTERSTITIAL;
                break;
        }
        // With a null size, a VAST ad is sized from the device and an HTML ad keeps the size
        // carried by the ad.
        startOfflineRequest(adType, null, placementId);
    }

    /**
     * Returns the wrapper stored by showInterstitial, or null when none was stored for the
     * placement.
     */
    public OnInterstitialShowListener getInterstitialListener(String placementId) {
        AdapterLogger.logSdk(TAG + "get interstitial show listener pid:" + placementId + ",map:" + interstitialListeners);
        if (interstitialListeners.containsKey(placementId)) {
            return interstitialListeners.get(placementId);
        }
        return null;
    }

    /**
     * Replaces any listener stored earlier for the same placement.
     */
    public void setInterstitialListener(final String placementId, final OnInterstitialShowListener showListener) {
        AdapterLogger.logSdk(TAG + "set show listener pid:" + placementId + ",listener:" + showListener);
        interstitialListeners.put(placementId, showListener);
    }

    /**
     * Wraps the caller's listener: each event is reported to FirebaseLog together with whether the
     * network is up, offline impressions and clicks are counted in the database for
     * postbackPendingTracks, and the event is then forwarded to the caller's listener when there
     * is one.
     */
    private OnInterstitialShowListener createInterstitialListener(final Context context, final String placementId,
                                                                  final CachedAdEntity entity, final OnInterstitialShowListener showListener) {
        return new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                AdapterLogger.logSdk(TAG + "work for pid:" +
                        placementId + ",showOfflineInterstitialAd onInterstitialImpression");
                FirebaseLog.getInstance().trackOfflineShow(placementId,
                        NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0);
                // Offline: the counter is sent later by postbackPendingTracks. Online: only the
                // impression notice link is posted now.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    OfflineDatabaseManager.getInstance().increaseImpCallbackTimes(placementId);
                } else {
                    if (entity.getDataType() == 2) {
                        // VAST impressions are not posted back here
                    } else {
                        postbackImpression(entity);
                    }
                }
                if (showListener != null) {
                    showListener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                AdapterLogger.logSdk(TAG + "work for pid:" +
                        placementId + ",showOfflineInterstitialAd onInterstitialClick");
                FirebaseLog.getInstance().trackOfflineClick(placementId,
                        NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0);
                // Only offline clicks are recorded here; an online click is only forwarded.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    OfflineDatabaseManager.getInstance().increaseClickCallbackTimes(placementId);
                }
                if (showListener != null) {
                    showListener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                AdapterLogger.logSdk(TAG + "work for pid:" +
                        placementId + ",showOfflineInterstitialAd onInterstitialClose");
                if (showListener != null) {
                    showListener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String errorMsg) {
                AdapterLogger.logSdk(TAG + "work for pid:" +
                        placementId + ",showOfflineInterstitialAd onInterstitialError code:" + errorCode + ",message:" + errorMsg);
                FirebaseLog.getInstance().trackOfflineShowError(placementId, errorCode + errorMsg);
                if (showListener != null) {
                    showListener.onInterstitialError(errorCode, errorMsg);
                }
            }
        };
    }

    /**
     * Clears the ready flag, checks the context and the remote switch, then reads the cached entry
     * and its ad file. Data type 2 is parsed as VAST at device size and shown by showVastAd; any
     * other type opens OfflineInterstitialShowActivity with the HTML, placement id and deep link
     * as extras. Each failing check reports an error to the listener and stops.
     */
    public void showInterstitial(final String placementId, final OnInterstitialShowListener showListener) {
        AdapterLogger.logSdk(TAG + "work for pid:" +
                placementId + ",showOfflineInterstitialAd show start");
        FirebaseLog.getInstance().trackOfflineShowStart(placementId);
        // Removed before any check, so isMarkedReady returns false even when the show fails below.
        readyFlags.remove(placementId);
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext == null || mainContext.getContext() == null) {
            FirebaseLog.getInstance().trackOfflineShowError(placementId, "context is null");
            if (showListener != null) {
                showListener.onInterstitialError(-1, "params null");
            }
            return;
        }
        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)) {
            AdapterLogger.logSdk(TAG + "work for pid:" +
                    placementId + ",showOfflineInterstitialAd show rc turn off");
            FirebaseLog.getInstance().trackOfflineShowError(placementId, "offline enable false");
            if (showListener != null) {
                showListener.onInterstitialError(-1, "ad disable");
            }
            return;
        }
        final Context context = mainContext.getContext();
        // A cached entry must exist for the placement, as isReady checks; the entity is used
        // without a null check.
        final CachedAdEntity entity = OfflineDatabaseManager.getInstance().findByPlacementId(placementId);
        String adHtml = FileCacheManager.getInstance(context).readFile(entity.getAdDataCachedPath());
        // Stored before the ad is shown, so the VAST callbacks and the activity can find the
        // wrapper through getInterstitialListener.
        setInterstitialListener(placementId, createInterstitialListener(context, placementId, entity, showListener));
        AdapterLogger.logSdk(TAG + "show offline ad set listener pid:" + placementId + ",listener:" + showListener);
        if (entity.getDataType() == 2) {
            SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
            // VAST data is parsed again at the device's full width and height.
            AgreementAdSize agreementAdSize = new AgreementAdSize(deviceEntity.getW(), deviceEntity.getH());
            AgreementManager.getInstance().parseAgreementData(agreementAdSize, adHtml, new AgreementParseListener() {
                @Override
                public void onParseSuccess(VastEntity vastEntity) {
                    AdapterLogger.logWarning(TAG, "onParseSuccess");
                    // showVastAd gets the raw listener for its own errors; the player's events go
                    // through the stored wrapper.
                    showVastAd(context, entity, vastEntity, showListener);
                }

                @Override
                public void onParseFailed() {
                    AdapterLogger.logWarning(TAG, "onParseFailed");
                    if (showListener != null) {
                        showListener.onInterstitialError(-1, "vast parse failed");
                    }
                }

                @Override
                public void onParseCanceled() {
                    AdapterLogger.logWarning(TAG, "onParseCanceled");
                }

                @Override
                public void onStartParse() {
                    AdapterLogger.logWarning(TAG, "onStartParse");
                }
            });
        } else {
            AdapterLogger.logSdk(TAG + "start to show pid:" + placementId);
            final String deepLink = entity.getDeeplink();
            Intent intent = new Intent(context, OfflineInterstitialShowActivity.class);
            intent.putExtra("ad_html", adHtml);
            intent.putExtra("placementId", placementId);
            intent.putExtra("ad_deep_link", deepLink);
            context.startActivity(intent);
        }
    }

    /**
     * Finds the cached local files of the parsed VAST ad, points the media file and companion
     * image at them, and plays it through AgreementManager. Player events are routed through
     * getInterstitialListener, so the wrapper's counting and logging apply.
     */
    private void showVastAd(Context context, CachedAdEntity entity, VastEntity vastEntity, OnInterstitialShowListener showListener) {
        final String placementId = entity.getPlacementId();
        // Comma-joined paths saved by preloadVast from notifyVastCacheSuccess.
        String[] cachedPathArray = entity.getSourceCachedPaths().split(",");
        String mediaFile = vastEntity.getCurrentMediaFile().getMediaFile();
        VideoAdCompanionAdEntity companionAd = vastEntity.getCurrentCompanionAd();
        String imgUrl = companionAd != null ? companionAd.getImgUrl() : null;
        String mediaPath = null;
        String imgPath = null;
        // pick the cached local files matching the VAST media and companion image
        for (String cachedPath : cachedPathArray) {
            if (cachedPath.contains(HashUtils.hash(mediaFile))) {
                mediaPath = cachedPath;
            }
            if (imgUrl != null && cachedPath.contains(HashUtils.hash(imgUrl))) {
                imgPath = cachedPath;
            }
        }
        // A missing video file is an error. A missing companion image is not: the image URL is
        // then set to null and the ad is shown without it, as is an ad with no companion.
        if (TextUtils.isEmpty(mediaPath)) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "cache file not exist");
            }
            return;
        }
        // The player then reads the downloaded video file instead of the online URL.
        vastEntity.getCurrentMediaFile().setMediaFile(mediaPath);
        if (companionAd != null) {
            companionAd.setImgUrl(imgPath);
        }
        AgreementManager.getInstance().show(context, vastEntity, true, new AgreementShowListener() {
            @Override
            public void onClick(String clickFlag) {
                AdapterLogger.logWarning(TAG, "onClick");
                FirebaseLog.getInstance().trackVastClick(placementId, clickFlag, "offline");
                // Looked up when the event fires, so a later setInterstitialListener for the same
                // placement changes the receiver.
                OnInterstitialShowListener listener = getInterstitialListener(placementId);
                if (listener != null) {
                    listener.onInterstitialClick();
                }
            }

            @Override
            public void onClose() {
                AdapterLogger.logWarning(TAG, "onClose");
                OnInterstitialShowListener listener = getInterstitialListener(placementId);
                if (listener != null) {
                    listener.onInterstitialClose();
                }
            }

            @Override
            public void onEndCardShow() {
                FirebaseLog.getInstance().trackVastEndCardShow(placementId, "offline");
            }

            @Override
            public void onImpression() {
                AdapterLogger.logWarning(TAG, "onImpression");
                OnInterstitialShowListener listener = getInterstitialListener(placementId);
                if (listener != null) {
                    listener.onInterstitialImpression();
                }
            }

            @Override
            public void onMediaFinish() {
                FirebaseLog.getInstance().trackVastMediaFinish(placementId, "offline");
            }

            @Override
            public void onShowError(int errorCode, String errorMsg) {
                AdapterLogger.logWarning(TAG, "onShowError code:" + errorCode + ",message:" + errorMsg);
                OnInterstitialShowListener listener = getInterstitialListener(placementId);
                if (listener != null) {
                    listener.onInterstitialError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Clears the ready flag, checks the view, context and remote switch, then shows the cached
     * HTML in a new NoxWebView centered in the banner view. Any exception while building or
     * loading the view is reported as onBannerError(-1, "show exception").
     */
    public void showBanner(final String placementId, NoxBannerView noxBannerView, final OnBannerShowListener bannerShowListener) {
        AdapterLogger.logSdk(TAG + "work for pid:" +
                placementId + ",showOfflineBannerAd show start");
        readyFlags.remove(placementId);
        if (noxBannerView == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "noxBannerView is null");
            }
            return;
        }
        final Context context = noxBannerView.getContext();
        if (context == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "params null");
            }
            return;
        }
        if (!RCConfigManager.getInstance().isOfflineEnable(placementId)) {
            AdapterLogger.logSdk(TAG + "work for pid:" +
                    placementId + ",showOfflineBannerAd show rc turn off");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "ad disable");
            }
            return;
        }
        // As in showInterstitial, a cached entry is expected to exist for the placement.
        final CachedAdEntity entity = OfflineDatabaseManager.getInstance().findByPlacementId(placementId);
        String adHtml = FileCacheManager.getInstance(context).readFile(entity.getAdDataCachedPath());
        try {
            // The stored size is taken as dp and converted to pixels; for example, 320 by 50 dp at
            // density 2 gives 640 by 100 px.
            int width = (int) DensityUtils2.dpToPx(noxBannerView.getContext(), entity.getRequestAdWidth());
            int height = (int) DensityUtils2.dpToPx(noxBannerView.getContext(), entity.getRequestAdHeight());
            // A zero size, such as that of an HTML ad saved without a request size, falls back to
            // WRAP_CONTENT.
            if (width == 0) {
                width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            if (height == 0) {
                height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            String deepLink = entity.getDeeplink();
            final String sdkCachePath = "/Telnono/cache/" + placementId;
            boolean hasDeepLink = !TextUtils.isEmpty(deepLink);
            final NoxWebView webView = new NoxWebView(context);
            WebAdListener listener = new WebAdListener() {
                @Override
                public void onAdClick(final String url) {
                    AdapterLogger.logSdk(TAG + "work for pid:" +
                            placementId + ",showOfflineBannerAd onAdClick");
                    FirebaseLog.getInstance().trackOfflineInnerClick(placementId);
                    // Offline clicks are counted for a later postback; online ones are only logged
                    // here.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        OfflineDatabaseManager.getInstance().increaseClickCallbackTimes(placementId);
                    } else {
                        FirebaseLog.getInstance().trackOfflineClickTracking(placementId, "realtime");
                    }
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerClick();
                    }
                    // Online: opens the deep link when there is one. Offline: shows the network
                    // dialog, and choosing to connect hands the clicked url to the web view as a
                    // pending click.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        if (!TextUtils.isEmpty(deepLink))
                            WebClickHandler.openDeepLink(context, placementId, deepLink);
                    } else {
                        FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "show");
                        NetworkTips.showNetworkTips(context, new NetworkTips.NetworkTipsListener() {
                            @Override
                            public void onConnect() {
                                FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "connect_click");
                                AdapterLogger.logSdk(TAG + ",network tips Connect network click");
                                webView.setPendingClick(true, url);
                            }

                            @Override
                            public void onContinue() {
                                FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "continue");
                                AdapterLogger.logSdk(TAG + ",network tips continue click");
                            }
                        });
                    }
                }

                @Override
                public void onAdImpression() {
                    AdapterLogger.logSdk(TAG + "work for pid:" +
                            placementId + ",showOfflineBannerAd onAdImpression");
                    FirebaseLog.getInstance().trackOfflineInnerShow(placementId);
                    // Same split as the interstitial impression: counted when offline, notice link
                    // posted when online, except for VAST data.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        OfflineDatabaseManager.getInstance().increaseImpCallbackTimes(placementId);
                    } else {
                        FirebaseLog.getInstance().trackOfflineImpTracking(placementId, "realtime");
                        if (entity.getDataType() == 2) {
                            // VAST impressions are not posted back here
                        } else {
                            postbackImpression(entity);
                        }
                    }
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerImpression();
                    }
                }

                @Override
                public void onAdError(int errorCode, String errorMsg) {
                    AdapterLogger.logSdk(TAG + "work for pid:" +
                            placementId + ",showOfflineBannerAd onAdError code:" + errorCode + ",message:" + errorMsg);
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerError(errorCode, errorMsg);
                    }
                }
            };
            final DspWebViewClient dspWebViewClient = new DspWebViewClient(context, adHtml, placementId, "test", hasDeepLink, sdkCachePath, "mmkv_offline_file_size", listener);
            FirebaseLog.getInstance().trackOfflineWebShow(placementId);
            webView.setWebViewClient(dspWebViewClient);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The view is added to the banner before its HTML is loaded.
            noxBannerView.addView(webView, layoutParams);
            webView.loadHtml(adHtml);
        } catch (Exception e) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "show exception");
            }
        }
    }

    /**
     * Returns the first match of regex in html, or null if there is none.
     */
    private String findRegexMatch(String regex, String html) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        // group(0) is the whole match; with the lookarounds in preloadHtml's pattern that is just
        // the text between the quotes.
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    /**
     * Marks the placement as loading and asks the bid context for an offline ad. A non-empty
     * response is handed to cacheAds; a failed response, or a cacheAds that could not start, goes
     * to loadOrResetStatus. Without a bid context the loading flag is cleared and nothing is
     * retried.
     */
    private void requestOfflineAd(final int showTimes, final AdSize adSize, final String placementId) {
        loadingStatus.put(placementId, true);
        FirebaseLog.getInstance().trackOfflineRequest(-1, placementId, "", NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0);
        final BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");
        if (bidContext != null) {
            AdapterLogger.logSdk(TAG + "work for pid:" +
                    placementId + ",offline start");
            AdapterLogger.logSdk(TAG + "offline process:" + android.os.Process.myPid());
            bidContext.getOfflineResponse(placementId, adSize, new OnBidResponseListener() {

                @Override
                public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                    AdapterLogger.logSdk(TAG + "work for pid:" +
                            placementId + ",offline success");
                    List<OfflineAd> offlineAdList = sdkBidResponseEntity.getAdDatas();
                    if (offlineAdList == null || offlineAdList.size() <= 0) {
                        FirebaseLog.getInstance().trackOfflineRequest(0, placementId, "ads null", NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0);
                    } else {
                        // cacheAds returns true once caching has started, not finished, so loading
                        // is reset here while downloads may still run; a later preload failure
                        // calls loadOrResetStatus itself.
                        if (!cacheAds(placementId, offlineAdList, showTimes, adSize)) {
                            FirebaseLog.getInstance().trackOfflineRequest(0, placementId, "cache failed", NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0);
                            loadOrResetStatus(bidContext.getContext(), showTimes, adSize, placementId);
                        } else {
                            FirebaseLog.getInstance().trackOfflineRequest(1, placementId, "", NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0);
                            AdapterLogger.logWarning(TAG, "reset loading status11111");
                            // Also drops the retry delay, so a later failure starts again at 2
                            // seconds.
                            resetLoading(placementId);
                        }
                    }
                }

                @Override
                public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int code, String msg) {
                    AdapterLogger.logSdk(TAG + "work for pid:" +
                            placementId + ",load offline failed code:" + code + ",message:" + msg);
                    FirebaseLog.getInstance().trackOfflineRequest(0, placementId, code + msg, NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0);
                    loadOrResetStatus(bidContext.getContext(), showTimes, adSize, placementId);
                }
            });
        } else {
            AdapterLogger.logWarning(TAG, "reset loading status2222");
            loadingStatus.put(placementId, false);
        }
    }

    //网络可用时延迟重新请求，否则重置loading状态
    private void loadOrResetStatus(Context context, int showTimes, AdSize adSize, String placementId) {
        // Offline, the retry chain ends with loading cleared, so a later retryPendingRequests call
        // can request the placement again.
        if (NetworkUtils.isNetworkAvailable(context)) {
            scheduleRequest(showTimes, adSize, placementId);
        } else {
            resetLoading(placementId);
        }
    }

    /**
     * Ends an HTML batch with success: the batch's final-folder paths are joined into the result,
     * and onFinish follows onLoadSuccess so the preloading flag is cleared.
     */
    private void notifyHtmlCacheSuccess(String placementId, PreloadCallback callback, String batchKey) {
        if (callback != null) {
            PreloadResult result = new PreloadResult();
            result.setCachedPaths(CollectionUtils.join(cachedPaths.get(batchKey)));
            result.setCached(true);
            callback.onLoadSuccess(result);
            callback.onFinish();
        }
    }

    /**
     * Only the first ad in the list is cached. Data type 2 goes through VAST parsing; any other
     * type goes to preloadHtml. Returns false only when there is no context or no ad.
     */
    private boolean cacheAds(final String placementId, final List<OfflineAd> offlineAdList, final int showTimes, final AdSize requestAdSize) {
        AdapterLogger.logSdk(TAG + "work for pid:" +
                placementId + ",cacheAds start");
        final Context context = getContext();
        if (context == null || offlineAdList == null || offlineAdList.size() == 0) {
            FirebaseLog.getInstance().trackOfflineCacheError(placementId, "context or params null");
            return false;
        }
        OfflineAd offlineAd = offlineAdList.get(0);
        String adData = offlineAd.getAdData();
        if (offlineAd.getDataType() == 2) {
            parseVastAgreement(context, showTimes, placementId, offlineAd, adData, requestAdSize);
        } else {
            preloadHtml(context, placementId, offlineAd, showTimes, requestAdSize);
        }
        return true;
    }

    private void parseVastAgreement(final Context context, final int showTimes, final String placementId, final OfflineAd offlineAd, String adData, final AdSize requestAdSize) {
        int realWidth;
        int realHeight;
        // A missing size, or one with zero width or height, is replaced by the device size.
        if (requestAdSize == null || requestAdSize.getWidth() == 0 || requestAdSize.getHeight() == 0) {
            SDKDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context);
            realWidth = deviceEntity.getW();
            realHeight = deviceEntity.getH();
        } else {
            realWidth = requestAdSize.getWidth();
            realHeight = requestAdSize.getHeight();
        }
        final AgreementAdSize agreementAdSize = new AgreementAdSize(realWidth, realHeight);
        AgreementManager.getInstance().parseAgreementData(agreementAdSize, adData, new AgreementParseListener() {
            @Override
            public void onParseSuccess(VastEntity vastEntity) {
                offlineAd.setVastEntity(vastEntity);
                // The width and height saved with the ad are read back from agreementAdSize after
                // parsing.
                preloadVast(context, showTimes, placementId, offlineAd, requestAdSize, agreementAdSize.getWidth(), agreementAdSize.getHeight());
            }

            @Override
            public void onParseFailed() {
                AdapterLogger.logSdk(TAG + "work for pid:" +
                        placementId + ",parse Vast onAdLoadFailed");
                FirebaseLog.getInstance().trackOfflinePreLoadResult(0, placementId);
                loadOrResetStatus(context, showTimes, requestAdSize, placementId);
            }

            @Override
            public void onStartParse() {
            }

            @Override
            public void onParseCanceled() {

            }
        });
    }

    /**
     * Collects the current media file URL and the companion image URL, downloads them, and on
     * success stores the ad with its local paths and size in the database.
     */
    private void preloadVast(final Context context, final int showTimes, final String placementId, final OfflineAd offlineAd, final AdSize adSize, final int realSdkWidth, final int realSdkHeight) {
        VastEntity vastEntity = offlineAd.getVastEntity();
        VideoAdCompanionAdEntity companionAdEntity = vastEntity.getCurrentCompanionAd();
        List<String> resources = new ArrayList<>();
        VideoAdMediaFileEntity mediaFileEntity = vastEntity.getCurrentMediaFile();
        if (null != mediaFileEntity) {
            resources.add(mediaFileEntity.getMediaFile());
        }
        if (null != companionAdEntity) {
            resources.add(companionAdEntity.getImgUrl());
        }
        cacheVastResources(context, placementId, resources, new PreloadCallback() {
            @Override
            public void onLoadSuccess(PreloadResult result) {
                AdapterLogger.logSdk(TAG + "work for pid:" +
                        placementId + ",preLoadVast onAdLoadSuccess");
                FirebaseLog.getInstance().trackOfflinePreLoadResult(1, placementId);
                offlineAd.setSourceOnlineUrls(result.getOnlineUrls());
                offlineAd.setSourceCachedPaths(result.getCachedPaths());
                offlineAd.setSourceCached(true);
                // Ad data is saved through FileCacheManager.saveFile with the placement id and the
                // placement folder, and the returned path is kept.
                offlineAd.setAdDataCachedPath(FileCacheManager.getInstance(context).saveFile(placementId, "Telnono/cache/" + placementId, offlineAd.getAdData()));
                offlineAd.setRequestAdWidth(realSdkWidth);
                offlineAd.setRequestAdHeight(realSdkHeight);
                // Called before the old entry is deleted; postbackPendingTracks reads all entries
                // on this thread first, so the old entry's pending counts are still read.
                postbackPendingTracks();
                OfflineDatabaseManager.getInstance().deleteOfflineData(placementId);
                OfflineDatabaseManager.getInstance().updateOfflineData(placementId, offlineAd);
                // Track links are written after the entry is replaced, so they belong to the new
                // ad.
                OfflineDatabaseManager.getInstance().setImpTrackLinks(placementId, offlineAd.getImpTrackLinks());
                OfflineDatabaseManager.getInstance().setClickTrackLinks(placementId, offlineAd.getClickTrackLinks());
            }

            @Override
            public void onLoadFailed() {
                AdapterLogger.logSdk(TAG + "work for pid:" +
                        placementId + ",preLoadVast onAdLoadFailed");
                FirebaseLog.getInstance().trackOfflinePreLoadResult(0, placementId);
                loadOrResetStatus(context, showTimes, adSize, placementId);
            }

            @Override
            public void onFinish() {
                preloadingFlags.put(placementId, false);
            }
        });
    }

    /**
     * Downloads one VAST batch into the placement folder under hashed names. Every result raises
     * downloadCount; the result that brings it up to the number of resources ends the batch, with
     * success only if successCount reached that number too. Example with two resources: a first
     * success returns early, and a second failure makes the count 2 and calls onVastCacheFailed.
     */
    private void cacheVastResources(final Context context, final String placementId, List<String> resources, final PreloadCallback callback) {
        // Each batch keeps its own lists and counts, so the batches of two placements can download at once.
        final Map<String, String> urlToPath = new HashMap<>();
        final List<String> downloadedUrls = new ArrayList<>();
        final List<String> downloadedPaths = new ArrayList<>();
        final AtomicInteger downloadCount = new AtomicInteger();
        final AtomicInteger successCount = new AtomicInteger();
        final AtomicBoolean finished = new AtomicBoolean();
        for (int i = 0; i < resources.size(); i++) {
            final String resUrl = resources.get(i);
            if (TextUtils.isEmpty(resUrl)) {
                return;
            }
            final String extName = resUrl.substring(resUrl.lastIndexOf(".") + 1);
            final String targetPath = FileCacheManager.getInstance(context).getRootPath() + "Telnono/cache/" + placementId + File.separator + HashUtils.hash(resUrl) + "." + extName;
            urlToPath.put(resUrl, targetPath);
            if (downloadedUrls.contains(resUrl)) {
                return;
            }
            downloadedUrls.add(resUrl);
            downloadedPaths.add(targetPath);
            String hashFileName = TextUtils.isEmpty(extName) ? HashUtils.hash(resUrl) : HashUtils.hash(resUrl) + "." + extName;
            Downloader.getInstance().download(context, resUrl, hashFileName, "Telnono/cache/" + placementId, "offline", new DownloadCallback() {
                @Override
                public void onDownloadResult(String savedPath, String downloadUrl) {
                    AdapterLogger.logSdk(TAG + "downloadFile result:" + savedPath);
                    // Locks on the manager, like cacheHtmlResource, so the counter checks and the
                    // finished flag change as one step across download callbacks.
                    synchronized (OfflineAdManager.this) {
                        downloadCount.incrementAndGet();
                        if (!"-1".equals(savedPath)) {
                            successCount.incrementAndGet();
                            if (downloadCount.get() < resources.size()) {
                                return;
                            }
                            // The finished flag makes sure a batch reports only one outcome.
                            if (finished.get()) {
                                return;
                            }
                            finished.set(true);
                            if (successCount.get() >= resources.size()) {
                                notifyVastCacheSuccess(callback, urlToPath, downloadedUrls, downloadedPaths);
                            } else {
                                onVastCacheFailed(callback);
                            }
                        } else {
                            if (downloadCount.get() < resources.size()) {
                                return;
                            }
                            if (finished.get()) {
                                return;
                            }
                            finished.set(true);
                            onVastCacheFailed(callback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the URLs and paths collected for the batch, joined into strings, together with the
     * URL-to-path map.
     */
    private void notifyVastCacheSuccess(PreloadCallback callback, Map<String, String> urlToPath, List<String> downloadedUrls, List<String> downloadedPaths) {
        AdapterLogger.logSdk(TAG + "Wow vast cache success");
        if (callback != null) {
            PreloadResult result = new PreloadResult();
            result.setUrlToPath(urlToPath);
            result.setOnlineUrls(CollectionUtils.join(downloadedUrls));
            result.setCachedPaths(CollectionUtils.join(downloadedPaths));
            result.setCached(true);
            callback.onLoadSuccess(result);
        }
    }

    /**
     * Reports failure to the callback without calling onFinish.
     */
    private void onVastCacheFailed(PreloadCallback callback) {
        AdapterLogger.logSdk(TAG + "Wow vast cache failed");
        if (callback != null) {
            callback.onLoadFailed();
        }
    }

    /**
     * Unlike onVastCacheFailed, this also calls onFinish, so the preloading flag of the HTML
     * preload is cleared.
     */
    private void onHtmlCacheFailed(PreloadCallback callback) {
        AdapterLogger.logSdk(TAG + "Wow vast cache failed");
        if (callback != null) {
            callback.onLoadFailed();
            callback.onFinish();
        }
    }

    /**
     * Clears the manager-level URL and path collections after an HTML batch ends.
     */
    private void clearCacheLists() {
        urlToPath.clear();
        downloadedUrls.clear();
        downloadedPaths.clear();
    }

    /**
     * Starts an HTML preload unless one is already running for the placement. Only data type 1 is
     * handled: the preload URLs are read from the "preLoad" meta tag, and each valid one is
     * downloaded into the temp folder as part of one batch. On success the HTML is saved, the ad
     * is stored in the database and the temp folder replaces the placement folder; on failure the
     * request is retried or loading is reset.
     */
    private void preloadHtml(final Context context, final String placementId, final OfflineAd offlineAd, final int showTimes, final AdSize adSize) {
        Boolean preloading = preloadingFlags.get(placementId);
        if (preloading != null && preloading) {
            return;
        }
        preloadingFlags.put(placementId, true);
        if (offlineAd == null || offlineAd.getAdData() == null) {
            AdapterLogger.logSdk(TAG + "work for pid:" +
                    placementId + "parseHtml false ,ad is null");
            return;
        }
        if (offlineAd.getDataType() == 1) {
            final String htmlData = offlineAd.getAdData();
            try {
                // Matches the content attribute of a meta tag named "preLoad", allowing one
                // optional whitespace character where \s? appears; the lazy .*? stops at the first
                // closing quote.
                final String preloadRegex = "(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")";
                String preloadValue = findRegexMatch(preloadRegex, htmlData);
                if (preloadValue == null) {
                    preloadingFlags.put(placementId, false);
                    return;
                }
                // Drops the first and last character of the content; for "[u1,u2]" this leaves
                // "u1,u2". Content shorter than two characters throws and is caught below, which
                // clears the flag.
                preloadValue = preloadValue.substring(1, preloadValue.length() - 1);
                final String[] preloadUrls = preloadValue.split(",");
                final Map<String, Boolean> urlFlags = new HashMap<>();
                // Only valid URLs are counted, since cacheHtmlResource skips the others.
                for (int i = 0; i < preloadUrls.length; i++) {
                    if (URLUtil.isValidUrl(preloadUrls[i]))
                        urlFlags.put(preloadUrls[i], false);
                }
                // With no valid URL nothing is cached and no callback runs; loading was already
                // reset when cacheAds returned true.
                if (urlFlags.isEmpty()) {
                    preloadingFlags.put(placementId, false);
                    return;
                }
                PreloadCallback callback = new PreloadCallback() {
                    @Override
                    public void onLoadSuccess(PreloadResult result) {
                        AdapterLogger.logSdk(TAG + "work for pid:" +
                                placementId + ",preLoadHtml onAdLoadSuccess");
                        AdapterLogger.logSdk(TAG + "preLoadHtml success process:" + android.os.Process.myPid());
                        FirebaseLog.getInstance().trackOfflinePreLoadResult(1, placementId);
                        String adContent = offlineAd.getAdData();
                        // The HTML is saved into the temp folder so it moves with the resources.
                        // On a null path the ad is not stored, and notifyHtmlCacheSuccess still
                        // calls onFinish afterwards.
                        String refPath = FileCacheManager.getInstance(context).saveFile(placementId, "Telnono/cache/temp_" + placementId, adContent);
                        if (refPath == null) {
                            AdapterLogger.logSdk(TAG + "work for pid:" +
                                    placementId + ",cacheAds cached failed file is null");
                            FirebaseLog.getInstance().trackOfflineCacheError(placementId, "cache file null");
                            return;
                        }
                        // The final-folder path is recorded because moveCacheFiles moves the temp
                        // folder there below; the file name matches the placement id passed to
                        // saveFile.
                        String absPath = FileCacheManager.getInstance(getContext()).getRootPath() + "Telnono/cache/" + placementId + "/" + placementId;
                        offlineAd.setAdDataCachedPath(absPath);

                        // Arrays.toString gives "[a, b]", so removing the brackets stores "a, b":
                        // all listed URLs, invalid ones included, separated by comma and space.
                        String urlListText = Arrays.toString(preloadUrls);
                        offlineAd.setSourceOnlineUrls(urlListText.substring(1, urlListText.length() - 1));
                        offlineAd.setSourceCachedPaths(result.getCachedPaths());
                        offlineAd.setSourceCached(true);
                        // Without a request size, the size already carried by the ad is kept.
                        if (adSize != null) {
                            offlineAd.setRequestAdWidth(adSize.getWidth());
                            offlineAd.setRequestAdHeight(adSize.getHeight());
                        }
                        // Pending tracks of the old entry are read before that entry is deleted.
                        postbackPendingTracks();
                        OfflineDatabaseManager.getInstance().deleteOfflineData(placementId);
                        OfflineDatabaseManager.getInstance().updateOfflineData(placementId, offlineAd);
                        OfflineDatabaseManager.getInstance().setImpTrackLinks(placementId, offlineAd.getImpTrackLinks());
                        OfflineDatabaseManager.getInstance().setClickTrackLinks(placementId, offlineAd.getClickTrackLinks());
                        // The old ad's files are removed only now, after the new batch has fully
                        // downloaded.
                        moveCacheFiles(placementId);
                        clearCacheLists();
                    }

                    @Override
                    public void onLoadFailed() {
                        AdapterLogger.logSdk(TAG + "work for pid:" +
                                placementId + ",preLoadHtml onAdLoadFailed");
                        FirebaseLog.getInstance().trackOfflinePreLoadResult(0, placementId);
                        clearCacheLists();
                        loadOrResetStatus(context, showTimes, adSize, placementId);
                    }

                    @Override
                    public void onFinish() {
                        preloadingFlags.put(placementId, false);
                    }
                };

                // Hashing the placement id with the current time gives each batch its own counter
                // and path list.
                String batchKey = HashUtils.hash(placementId + System.currentTimeMillis());
                pendingCounts.put(batchKey, 0);
                cachedPaths.put(batchKey, new ArrayList<>());
                // Every URL is passed on; cacheHtmlResource skips the invalid ones, just as they
                // were left out of urlFlags.
                for (int j = 0; j < preloadUrls.length; j++) {
                    cacheHtmlResource(context, placementId, preloadUrls[j], callback, urlFlags, batchKey);
                }
            } catch (Exception e) {
                // Any parse or setup error clears the preloading flag, so a later request can
                // preload again.
                e.printStackTrace();
                preloadingFlags.put(placementId, false);
            }
        }
    }

    /**
     * Downloads one resource into the temp folder and counts finished downloads for the batch.
     * The download that brings the counter up to the number of URLs ends the batch: it succeeds
     * only when every download succeeded. A URL that is not valid is skipped without being counted.
     */
    private void cacheHtmlResource(final Context context, final String placementId, final String url, final PreloadCallback callback, final Map<String, Boolean> urlFlags, final String batchKey) {
        AdapterLogger.logSdk(TAG + "onLoadResource url:" + url);
        if (!URLUtil.isValidUrl(url)) {
            return;
        }
        try {
            String extName = url.substring(url.lastIndexOf(".") + 1);
            String hashFileName;
            if (!TextUtils.isEmpty(extName)) {
                hashFileName = HashUtils.hash(url) + "." + extName;
            } else {
                hashFileName = HashUtils.hash(url);
            }
            // The recorded path is in the final folder, while the download below goes to the temp
            // folder that moveCacheFiles later moves there.
            String absPath = FileCacheManager.getInstance(context).getRootPath() + "Telnono/cache/" + placementId + File.separator + HashUtils.hash(url) + "." + extName;
            // Added before the download starts, so the batch's paths are listed even if a download
            // fails.
            cachedPaths.get(batchKey).add(absPath);
            Downloader.getInstance().download(context, url, hashFileName, "Telnono/cache/temp_" + placementId, "offline", new DownloadCallback() {
                @Override
                public void onDownloadResult(String savedPath, String downloadUrl) {
                    AdapterLogger.logSdk(TAG + "onLoadResource result:" + savedPath);
                    synchronized (OfflineAdManager.this) {
                        // Counts results, successful or not, for this batch.
                        int answered = pendingCounts.get(batchKey);
                        answered = answered + 1;
                        pendingCounts.put(batchKey, answered);
                        if (!"-1".equals(savedPath)) {
                            if (urlFlags.containsKey(url))
                                urlFlags.put(url, true);
                            // Example with three URLs: the first two results return here and the
                            // third decides the outcome.
                            if (answered < urlFlags.size()) {
                                return;
                            }
                            pendingCounts.remove(batchKey);
                            // A URL still false means an earlier download failed, so the batch
                            // fails even though this one succeeded.
                            if (urlFlags.containsValue(false)) {
                                urlFlags.clear();
                                onHtmlCacheFailed(callback);
                                return;
                            }
                            urlFlags.clear();

                            notifyHtmlCacheSuccess(placementId, callback, batchKey);
                            AdapterLogger.logSdk(TAG + "Wow html cache success");
                        } else {
                            // A failure that is not the last result only leaves its URL false; the
                            // last result then reports the failure.
                            if (answered < urlFlags.size()) {
                                return;
                            }
                            pendingCounts.remove(batchKey);
                            urlFlags.clear();
                            onHtmlCacheFailed(callback);
                            AdapterLogger.logSdk(TAG + "Wow html cache failed");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Setup errors before the download drop the batch counter; no callback is called for
            // this URL.
            pendingCounts.remove(batchKey);
            e.printStackTrace();
        }
    }

    /**
     * Replaces any request saved earlier for the placement.
     */
    private void saveAdRequest(String placementId, int showTimes, AdSize adSize) {
        OfflineAdInfo offlineAdInfo = new OfflineAdInfo();
        offlineAdInfo.setPlacementId(placementId);
        offlineAdInfo.setAdSize(adSize);
        offlineAdInfo.setShowTimes(showTimes);
        adRequests.put(placementId, offlineAdInfo);
    }

    /**
     * Returns null when no MainContext is registered.
     */
    private Context getContext() {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext != null) {
            return mainContext.getContext();
        }
        return null;
    }

    /**
     * The database decides availability; preloadCheck is passed through unchanged.
     */
    private boolean isAvailable(String placementId, boolean preloadCheck) {
        boolean available = OfflineDatabaseManager.getInstance().isOfflineCacheAvailable(placementId, preloadCheck);
        AdapterLogger.logSdk(TAG + "isAvailable process:" + android.os.Process.myPid() + ",available:" + available);
        return available;
    }

    /**
     * The first retry waits 2 seconds and each later one doubles the stored delay: 2, 4, 8, 16
     * seconds and so on, until resetLoading removes it.
     */
    private void scheduleRequest(final int showTimes, final AdSize adSize, final String placementId) {
        int delaySeconds = 2;
        if (retryDelays.containsKey(placementId)) {
            Integer seconds = retryDelays.get(placementId);
            if (seconds != null) {
                delaySeconds = seconds;
                delaySeconds = delaySeconds * 2;
            }
        }
        retryDelays.put(placementId, delaySeconds);

        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper; requestOfflineAd sets loading to true again.
                requestOfflineAd(showTimes, adSize, placementId);
            }
        }, delaySeconds * 1000);
    }

    /**
     * Ends the retry chain for the placement and marks it as not loading.
     */
    private void resetLoading(String placementId) {
        retryDelays.remove(placementId);
        loadingStatus.put(placementId, false);
    }

    /**
     * Deletes the placement folder and moves the temp folder into its place; without a MainContext
     * and its context, nothing changes.
     */
    public void moveCacheFiles(String placementId) {
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext != null && mainContext.getContext() != null) {
            Context context = mainContext.getContext();
            String absPath = FileCacheManager.getInstance(context).getRootPath() + "Telnono/cache/" + placementId;
            FileCacheManager.getInstance(context).deleteFile(absPath);
            FileCacheManager.getInstance(context).moveFile("Telnono/cache/temp_" + placementId, absPath);
        }
    }

    /**
     * 重新发起所有不在加载中的离线广告请求
     */
    public void retryPendingRequests() {
        if (adRequests != null && adRequests.size() > 0) {
            Set<String> keySet = adRequests.keySet();
            for (String key : keySet) {
                OfflineAdInfo info = adRequests.get(key);
                if (info != null) {
                    AdSize adSize = info.getAdSize();
                    int showTimes = info.getShowTimes();
                    String placementId = info.getPlacementId();
                    // A placement that is loading or waiting for a retry is skipped, so it is not
                    // requested twice; requestOfflineAd runs on the calling thread without a
                    // network or remote-switch check.
                    boolean isLoading = isLoading(placementId);
                    if (!isLoading) {
                        requestOfflineAd(showTimes, adSize, placementId);
                    }
                }
            }
        }
    }

    /**
     * isMarkedReady returns false afterwards, until isReady succeeds again.
     */
    public void markNotReady(String placementId) {
        readyFlags.put(placementId, false);
    }

    /**
     * A placement never marked, or marked with null, counts as not ready.
     */
    public boolean isMarkedReady(String placementId) {
        if (readyFlags.containsKey(placementId)) {
            Boolean ready = readyFlags.get(placementId);
            if (ready != null) {
                return ready;
            }
            return false;
        }
        return false;
    }

    /**
     * A placement with no entry counts as not loading.
     */
    private boolean isLoading(String placementId) {
        if (loadingStatus.containsKey(placementId)) {
            Boolean isLoading = loadingStatus.get(placementId);
            if (isLoading != null) {
                return isLoading;
            }
            return false;
        }
        return false;
    }

    /**
     * Posts only the impression notice link, not the impression track links. Nothing is sent
     * without a PostBackContext or when the link is empty.
     */
    public void postbackImpression(BaseOfflineAd ad) {
        final PostBackContext postBackContext = (PostBackContext) ContextProxy.getNoxContext("aiad_postback_context");
        if (postBackContext == null) {
            return;
        }
        String impNotice = ad.getImpNoticeLink();
        if (!TextUtils.isEmpty(impNotice)) {
            postBackContext.postbackTracking(impNotice);
        }
    }
}
