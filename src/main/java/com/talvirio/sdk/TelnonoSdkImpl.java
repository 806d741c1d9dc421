/*
 * Implements the SDK's public ad API on top of shared singletons. init builds the app entity and
 * the MainContext, then starts statistics, tracking, the network listener, the config fetch and
 * privacy setup, and reports success only when privacy setup calls back. The interstitial,
 * rewarded and rewarded-interstitial show paths first map the caller's slot id through
 * RCConfigManager. A best bid that names a winning network is shown directly; otherwise cached
 * sources are tried in a fixed priority, with wrapped listeners recording bid impressions and
 * clicks. Banner and native calls only register listeners on the MainContext, which stays null
 * until init runs.
 */
package com.talvirio.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.ads.AdRevenueTracker;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.bidding.dsp.BidResult;
import com.talvirio.sdk.ads.bidding.model.BidAd;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;
import com.talvirio.sdk.ads.listener.OnPrivacyInitListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.OfflineShowCounter;
import com.talvirio.sdk.ads.offline.StaticAdManager;
import com.talvirio.sdk.ads.offline.local.LocalOfflineAdManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;
import com.talvirio.sdk.log.BidEventLogger;
import com.talvirio.sdk.log.LogManager;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.ConsoleLog;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.OnConnectChangeListener;
import com.talvirio.sdk.net.util.ThreadPools;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.privacy.PrivacyManager;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.remote.ConfigFetcher;
import com.talvirio.sdk.salog.SAProxyManager;
import com.talvirio.sdk.setting.SdkConstants;
import com.talvirio.sdk.setting.server.ServerUrls;
import com.talvirio.sdk.show.TelnonoAdManager;
import com.talvirio.sdk.show.ShowLevelResolver;
import com.talvirio.sdk.show.WaitListenerRegistry;
import com.talvirio.sdk.stats.report.StatisticsInitializer;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.SdkInitHelper;
import com.talvirio.sdk.utils.SpHelper;
import com.talvirio.sdk.utils.UniqueIdHolder;
import com.noxgroup.utils.viewer.ViewerManager;
import com.noxgroup.utils.viewer.ads.adinfo.AdInfo;

/**
 * 广告sdk抽象实现类，实现了开放给开发者使用的所有接口，为真实的广告接口实体
 */
public class TelnonoSdkImpl implements TelnonoSdk {

    /**
     * Only the constructor assigns this field. Later getInstance calls pass their contexts to
     * mainContext, so this stays the context of the first getInstance call and serves init,
     * consent display, ad opening and offline counters.
     */
    private Context context;
    /**
     * Created by initEntity during init and null before it, which is why the listener and callback
     * methods return early when it is missing.
     */
    private MainContext mainContext;
    /**
     * Private and only ever set to true by stop(), so stopping is permanent for this instance.
     */
    private boolean stopped = false;
    // 0是初始化成功 1003初始化未开始 1004初始化中 1005初始化失败（非主线程调用）
    private volatile int initState = 1003;
    // 最近一次网络监听回调的状态
    private int connectState = 0;
    /**Analytics record：所属的分支 1:第三方聚合 2:telnono 3:dsp 4:离线广告 5:静态广告 6:本地离线广告
    */
    private int showBranch = 0;
    /**
     * Lazily created by getInstance with double-checked locking; volatile so a thread that skips
     * the lock still sees a fully constructed object.
     */
    private static volatile TelnonoSdk instance = null;
    /**
     * Copied into the MainContext by initEntity on every init.
     */
    private String geo = "KR";
    /**
     * Stores the context only; nothing is set up until init is called.
     */
    public TelnonoSdkImpl(Context context){
        this.context = context;
    }

    /**
     * Builds the app entity from the token, app key, app name, package name and MAC, wraps it in a
     * new MainContext and sets the geo. initStatistics and the privacy callback in init read
     * mainContext, so this must run first.
     */
    private void initEntity(final Context context,String token,String appKey){
        LogUtils.info("TelnonoAds",Thread.currentThread().getName());
        KSAppEntity entity = new KSAppEntity();
        entity.setPlatform("android");
        entity.setToken(token);
        entity.setAppkey(appKey);
        entity.setAppName(AppUtils.getAppName(context));
        entity.setPackageName(AppUtils.getPackageName(context));
        entity.setMac(DeviceUtils.getMacAddress(context));
        mainContext = new MainContext(context,entity);
        mainContext.setGeo(geo);

        // The advertising id arrives asynchronously, so the entity's gaid stays unset until the
        // background task writes it.
        fetchGaid(mainContext,context);
        LogUtils.error("TelnonoConcreteSdk","setGeo------->"+geo);

    }

    /**
     * Runs the advertising-id lookup on the single-thread executor so the main-thread init does
     * not wait for it. The result is written into the MainContext's app info when the task
     * finishes.
     */
    private void fetchGaid(final MainContext mainContext,final Context context){
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.error("TelnonoAds",Thread.currentThread().getName());
                String gaid = DeviceUtils.getGoogleAdvertisingID(context);
                mainContext.getAppInfo().setGaid(gaid);
                Log.i("TelnonoAds","gaid:"+gaid);
            }
        };
        ThreadPools.getSingleExecutor().submit(runnable);
    }

    /**
     * Besides creating the singleton, each call forwards its context unless the SDK is stopped: an
     * Application goes to setApplicationContext, anything else to setContext. Both are no-ops
     * until init has created the MainContext.
     */
    public static TelnonoSdk getInstance(Context context){
        if (instance == null){
            synchronized (TelnonoSdkImpl.class){
                if (instance == null){
                    instance = new TelnonoSdkImpl(context);
                }
            }
        }

        if (instance != null && !instance.isStopped()){
            if (context instanceof Application){
                instance.setApplicationContext(context);
            }else {
                instance.setContext(context);
            }
        }

        return instance;
    }

    /**
     * Starts the analytics logger and the remote-config manager with the SDK context; init calls
     * it before the RTA config read further down.
     */
    private void initTracking() {
        FirebaseLog.getInstance().init(context);
        RCConfigManager.getInstance().init(context);
    }

    /**
     * Also initializes the show/click recorder and logs the debug and test flags before
     * registering the network listener.
     */
    private void initConnectListener() {
        ShowClickRecorder.getInstance().init(context);
        Log.w(SdkConstants.TAG, "DebugMode : " + Telnono.getInstance().getTelnonoOptions().isDebug());
        Log.w(SdkConstants.TAG, "TestMode : " + Telnono.getInstance().getTelnonoOptions().isTestMode());

        NetworkUtils.registerConnectListener(context, new OnConnectChangeListener() {
            @Override
            public void onConnectChange(int status) {
                AdapterLogger.logSdk("TelnonoConcreteSdkconnect change listener status:" + status);

                // 网络变为可用时处理离线期间积压的任务
                if (status == 1 && connectState != 1) {
                    OfflineAdManager.getInstance().postbackPendingTracks();

                    OfflineAdManager.getInstance().retryPendingRequests();
                }
                // Saved after the comparison so the next callback compares against this status.
                connectState = status;
            }
        });
    }

    /**
     * Writes the current time only when no value is stored yet, so the first launch ever is kept
     * across later inits; the preference access runs on the shared thread pool.
     */
    private void saveFirstLaunchTime() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String time = SpHelper.getString(context, SdkConstants.KEY_FIRST_LAUNCH_TIME, "");
                if(TextUtils.isEmpty(time)){
                    long launchTime = System.currentTimeMillis();
                    SpHelper.putString(context, SdkConstants.KEY_FIRST_LAUNCH_TIME, launchTime + "");
                }
            }
        };

        ThreadPools.getThreadPool().submit(runnable);
    }

    /**
     * Delegates to DeviceUtils with the SDK context.
     */
    private void saveInstallReferrer() {
        DeviceUtils.saveInstallReferrer(context);
    }

    /**
     * Reuses the persisted id, or generates one and persists it when none exists, so the same id
     * is reported on later launches as long as the stored preference remains. Unlike the
     * launch-time write, this runs synchronously on the calling thread.
     */
    private void initUniqueId() {
        String localUUID = SpHelper.getString(context, SdkConstants.KEY_UNIQUE_ID, "");
        if (TextUtils.isEmpty(localUUID)) {
            String uuid = DeviceUtils.generateUniqueId();
            SpHelper.putString(context, SdkConstants.KEY_UNIQUE_ID, uuid);
            localUUID = uuid;
        }
        UniqueIdHolder.setUniqueId(localUUID);
    }

    /**
     * Reads mainContext, so it depends on initEntity having run.
     */
    private void initStatistics() {
         StatisticsInitializer.with(mainContext).init();
    }

    /**
     * Also tells the MainContext to stop accepting new contexts. Together with the getInstance
     * check, no later context reaches it.
     */
    @Override
    public void stop() {
        stopped = true;
        if (mainContext != null)
            mainContext.stopSetContext();
    }

    /**
     * Ignored before init because there is no MainContext yet.
     */
    @Override
    public void setContext(Context context) {
        if (mainContext != null){
            mainContext.setContext(context);
        }
    }

    /**
     * Ignores ads with no placement id. The placement lookup uses the ad's own placement id,
     * without the slot mapping used by the show methods.
     */
    @Override
    public void onAdShown(NoxAd noxAd) {
        if (noxAd == null || TextUtils.isEmpty(noxAd.getPlacementId())) {
            return;
        }

        final String placementId = noxAd.getPlacementId();

        // 原生广告同一个广告只记录一次展示
        if(AdPlacementManager.getInstance().getPlacement(placementId).getAdType() == 2){
            // A native ad without an ad id cannot be de-duplicated, so it is not counted at all.
            final String adId = noxAd.getAdId();
            if(TextUtils.isEmpty(adId)){
                return;
            }
            boolean isShowed = AdPlacementManager.getInstance().getNativeShowedState(adId);
            if(isShowed){
                return;
            }

            // Marked before logging, so a repeated call for the same native ad id returns at the
            // check above and logs only once.
            AdPlacementManager.getInstance().changeNativeSourceShowedState(adId,true);
        }

        // Shows are logged under code 2001, while clicks in onAdClicked use 2002.
        LogManager.getInstance().logAdEvent(2001,noxAd);

        SAProxyManager.getInstance().trackShow(placementId);
    }

    /**
     * Logs and tracks the click, then opens the ad asynchronously only when a listener is given.
     */
    @Override
    public void onAdClicked(NoxAd noxAd, OnAdClickOpenListener listener) {
        if (noxAd == null || TextUtils.isEmpty(noxAd.getPlacementId())) {
            return;
        }

        LogManager.getInstance().logAdEvent(2002, noxAd);

        SAProxyManager.getInstance().trackClick(noxAd.getPlacementId());
        if (listener != null) {
            AppUtils.openAdAsync(context, noxAd, listener);
        }
    }

    @Override
    public void onAdClicked(NoxAd noxAd) {
        // Passing null records the click without opening the ad.
        onAdClicked(noxAd, null);
    }

    /**
     * Uses the first context this instance received, not the context most recently passed to
     * getInstance.
     */
    @Override
    public void showConsent(OnConsentShowListener listener) {
        PrivacyManager.getInstance().showPrivacyOptions(context,listener);
    }

    /**
     * If no adapter is available under the given mediation key, the listener is dropped and never
     * called.
     */
    @Override
    public void registerPrivacyInitListener(OnPrivacyInitListener listener) {
        AbstractAdapter adAdapter = AdUnitManager.getInstance().getAvailableAdapter("AppLovinMediation");
        if(adAdapter==null){
            return;
        }

        adAdapter.registerPrivacyInitListener(listener);
    }

    /**
     * Returns whether the privacy manager reports privacy options as required; nothing in this
     * method records whether a consent form was displayed.
     */
    @Override
    public boolean isConsentShowed() {
        return PrivacyManager.getInstance().isPrivacyOptionsRequired();
    }

    /**
     * 初始化sdk，不带回调
     */
    @Override
    public void init(String token, String appKey) {
        // Same as the three-argument form with no callback.
        init(token,appKey,null);
    }

    @Override
    public void release() {

    }

    /**
     * Runs a small state machine on initState: 0 returns success at once, and 1004 reports "init
     * is running". Any other value, either the initial 1003 or 1005 after a call off the main
     * thread, starts a new attempt. A main-thread call after a 1005 failure therefore retries from
     * scratch.
     */
    @Override
    public void init(String token, String appKey, OnInitListener listener) {
        if (initState == 0){
            if (listener != null){
                listener.onSuccessful();
            }
            return;
        }

        if (initState == 1004){
            if (listener != null){
                listener.onFailed(-1, "init is running");
            }
            return;
        }

        // Set before the thread check, so another call arriving during this attempt is rejected as
        // running.
        initState = 1004;
        // Off the main thread the attempt is abandoned with state 1005. The failure message
        // matches the running case, and the console log tells the two apart.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            initState = 1005;
            if (listener != null){
                listener.onFailed(-1, "init is running");
            }
            ConsoleLog.error("You must call init on Main Thread!");
            return;
        }

        // The order matters: initEntity creates the MainContext that initStatistics and the
        // privacy callback below rely on.
        initEntity(context,token,appKey);
        initStatistics();
        initTracking();
        saveFirstLaunchTime();
        saveInstallReferrer();
        initUniqueId();
        // 网络状态监听
        initConnectListener();

        // Runs the helper setup, then the RTA config read and the config fetch. The fetch has no
        // callback, so init success does not wait for it.
        SdkInitHelper.init(context);

        RCConfigManager.getInstance().getRTAConfig();

        ConfigFetcher.getInstance().fetch(context,null);

        // Only this callback sets state 0 and marks the MainContext initialized. Until it fires,
        // isInitialized is false and repeated init calls are rejected as running.
        PrivacyManager.getInstance().init(context, new OnPrivacyInitListener() {
            @Override
            public void onInitCompleted() {
                initState = 0;
                mainContext.setInitSuccess();
                if (listener != null){
                    listener.onSuccessful();
                }
            }
        });
    }

    /**
     * Registers the revenue listener on the shared tracker.
     */
    @Override
    public void setAdRevenueListener(OnAdRevenueListener listener) {
        AdRevenueTracker.getInstance().setRevenueListener(listener);
    }

    /**
     * Overwrites the static config and action-log endpoints for every later request in the
     * process. Passing false changes nothing, so it does not restore earlier values.
     */
    @Override
    public void setDebugServer(boolean debug) {

        if (debug){
            ServerUrls.configUrl = "POST:http://ssp.mediation.example/ssp/ws/sdk/ad/config/info";
            ServerUrls.actionLogUrl = "POST:http://ssp.mediation.example/ssp/ws/sdk/mediation/action/log/v1_3";
        }
    }

    /**
     * Does nothing before init because the rewarded context lives in the MainContext.
     */
    @Override
    public void setCallbackSupport(boolean open, String callbackHost) {
        if(mainContext==null){
            return;
        }
        mainContext.getRewardedContext().setCallbackSupport(open,callbackHost);
    }

    /**
     * Passes the id to the ad manager unmapped, unlike the show methods.
     */
    @Override
    public void removeAudioListener(String placementId) {
        TelnonoAdManager.getInstance().removeAudioListener(placementId);
    }

    /**
     * Like removeAudioListener, the placement id is passed through as given.
     */
    @Override
    public void clearAdListener(String placementId) {
        TelnonoAdManager.getInstance().clearAdListener(placementId);
    }

    /**
     * Ignored before init because there is no MainContext yet.
     */
    @Override
    public void setApplicationContext(Context context) {
        if (mainContext != null){
            mainContext.setApplicationContext(context);
        }
    }



    /**
     * The placement id goes straight to the ad manager without the slot-to-placement mapping.
     */
    @Override
    public void showAudio(String placementId, OnAudioShowListener listener) {
        TelnonoAdManager.getInstance().showAudio(placementId,listener);
    }

    /**注册banner广告展示监听
     */
    @Override
    public void showBanner(String slotId, OnBannerShowListener listener) {
        // Before init the registration is dropped silently; the slot id is stored as given, not
        // mapped.
        if (mainContext == null){
            return;
        }

        mainContext.registerBannerShowListener(slotId,listener);
    }

    @Override
    public void removeBannerListener(String slotId) {
        // Uses the same unmapped slot id as showBanner, so removal matches the registration.
        if (mainContext == null){
            return;
        }

        mainContext.removeBannerShowListener(slotId);
    }

    /**
     * Picks one source to show an interstitial and records which branch was used.
     */
    @Override
    public void showInterstitial (String slotId, OnInterstitialShowListener listener) {
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(slotId);

        // Wraps the caller's listener for the bid-driven sources. Clicks and impressions update
        // the placement's bid record and log it; close and error are forwarded as they are.
        final OnInterstitialShowListener noxListener = new OnInterstitialShowListener() {
            @Override
            public void onInterstitialClose() {
                if (listener != null) {
                    listener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialClick() {
                // Event type 3 marks a click, while the impression callback below uses 2 on the
                // same bid record.
                BidAd ad = BiddingManager.getInstance().getBidAd(realPlacementId);
                ad.setEventType(3);
                FirebaseLog.getInstance().trackBidEvent(ad);
                BidEventLogger.getInstance().log(ad);

                FirebaseLog.getInstance().adjustTrackClick();
                if (listener != null) {
                    listener.onInterstitialClick();
                }
            }
            @Override
            public void onInterstitialImpression() {

                // For placements configured to always request offline ads, each impression starts
                // a new offline interstitial request.
                boolean isRequestOfflineAlways = RCConfigManager.getInstance().isRequestOfflineAlways(realPlacementId);
                if(isRequestOfflineAlways){
                    OfflineAdManager.getInstance().startOfflineRequest(OfflineAdManager.AdType.INTERSTITIAL,null,realPlacementId);
                }

                //bidding real callback report
                BidAd ad = BiddingManager.getInstance().getBidAd(realPlacementId);

                // Copies the package name of the ad currently on screen into the bid record; any
                // exception or error from the viewer is caught so the impression is still logged
                // and forwarded.
                try {
                    AdInfo adInfo = ViewerManager.getShowingAdInfo();
                    if (adInfo != null) {
                        ad.setShowPkgName(adInfo.getPkgName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

                ad.setEventType(2);
                FirebaseLog.getInstance().trackBidEvent(ad);
                BidEventLogger.getInstance().log(ad);

                if (listener != null) {
                    listener.onInterstitialImpression();
                }

            }

            @Override
            public void onInterstitialError(int errorCode, String message) {
                if (listener != null) {
                    listener.onInterstitialError(errorCode,message);
                }
            }
        };

        /*自己的广告展示静态化监听*/
        final OnInterstitialShowListener offlineListener = new OnInterstitialShowListener() {
            @Override
            public void onInterstitialClose() {
                if (listener != null) {
                    listener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialClick() {
                if (listener != null) {
                    listener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialImpression() {
                // Used by the static, offline and local offline branches. Each impression queues a
                // new offline interstitial request for the placement, and no bid events are logged
                // for these sources.
                OfflineAdManager.getInstance().startOfflineRequest(OfflineAdManager.AdType.INTERSTITIAL,null,realPlacementId);
                if (listener != null) {
                    listener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String message) {
                if (listener != null) {
                    listener.onInterstitialError(errorCode,message);
                }
            }
        };

        // A non-empty win source means bidding chose a network; it is logged and shown before any
        // cache is checked.
        BidAd ad = BiddingManager.getInstance().getBestBidAd(realPlacementId);
        final String network = ad.getWinSource();

        if (!TextUtils.isEmpty(network)) {
            FirebaseLog.getInstance().trackBidEvent(ad);
            BidEventLogger.getInstance().log(ad);
            // If the bid kept a BidResult it is shown directly; otherwise BiddingManager looks up
            // its own cached bid for the placement.
            if ("TelnonoDsp".equals(network)) { //dsp cached ad
                showBranch = 3;
                Object result = ad.getWinAd();
                if(result instanceof BidResult){
                    BiddingManager.getInstance().showInterstitialWithResult(realPlacementId, (BidResult)result,noxListener);
                }else{
                    BiddingManager.getInstance().showInterstitial(realPlacementId, noxListener);
                }
            } else if ("Telnono".equals(network)) {
                showBranch = 2; //telnono
                TelnonoAdManager.getInstance().showInterstitial(realPlacementId,noxListener);
            } else {
                // Any other winner name goes to the third-party mediation manager.
                showBranch = 1; //mediation first
                ThirdSpecialMediationManager.getInstance().showInterstitial(realPlacementId, noxListener);
            }
        } else {
            // One counter covers both offline branches below, and each caps shows at 5 by
            // incrementing it. With the stored value 4, an offline show writes 5, and the next
            // call skips both offline branches.
            int showCounter = OfflineShowCounter.getInstance().getShownTimes(this.context,realPlacementId);
            String realNetwork = network;
            // Fallback priority: third-party mediation with a cached ad, own cached ad, cached DSP
            // bid, static ad, marked-ready offline ad, then local offline ad. If none matches,
            // nothing is shown and no listener callback fires.
            if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(realPlacementId) && ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId)) { //cached third network ad(mediation first)
                realNetwork = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(realPlacementId).getNetworkSourceName();
                showBranch = 1;
                ThirdSpecialMediationManager.getInstance().showInterstitial(realPlacementId, noxListener);
            } else if (TelnonoAdManager.getInstance().hasCachedAd(realPlacementId)) { //cached telnono ad
                showBranch = 2;
                TelnonoAdManager.getInstance().showInterstitial(realPlacementId, noxListener);
                realNetwork = "Telnono";
            } else if (BiddingManager.getInstance().tryLoadCachedBid(realPlacementId)) { //dsp cached ad
                showBranch = 3;
                BiddingManager.getInstance().showInterstitial(realPlacementId, noxListener);
                realNetwork = "TelnonoDsp";
            } else if (StaticAdManager.getInstance().canShow(realPlacementId)) {
                // Static, offline and local offline shows use the offline listener and leave
                // realNetwork empty.
                showBranch = 5;
                StaticAdManager.getInstance().showInterstitial(realPlacementId,offlineListener);
            } else if (OfflineAdManager.getInstance().isMarkedReady(realPlacementId) && showCounter < 5){
                showBranch = 4;
                OfflineShowCounter.getInstance().setShownTimes(this.context,realPlacementId,showCounter+1);
                OfflineAdManager.getInstance().showInterstitial(realPlacementId,offlineListener);
            } else if(RCConfigManager.getInstance().isLocalOfflineAdEnable(realPlacementId) && showCounter < 5){
                // The local offline ad uses a separate slot id from remote config and the SDK
                // context.
                showBranch = 6; //local cached ad
                OfflineShowCounter.getInstance().setShownTimes(this.context,realPlacementId,showCounter+1);
                String offlineSlotId = RCConfigManager.getInstance().getLocalOfflinePid(realPlacementId);
                LocalOfflineAdManager.getInstance().showInterstitial(this.context,offlineSlotId,offlineListener);
            }

            //analytics record
            FirebaseLog.getInstance().trackShowBranch(realPlacementId, showBranch);
            // realNetwork began as the empty win source and is filled in only by the first three
            // branches; the bid record is logged after the show call.
            ad.setWinSource(realNetwork);
            FirebaseLog.getInstance().trackBidEvent(ad);
            BidEventLogger.getInstance().log(ad);
        }
    }

    /**
     * Stored under the mapped placement id, and removeWaitListener uses the same mapping so
     * removal finds it.
     */
    @Override
    public void waitForAd(String slotId, OnWaitListener listener) {
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(slotId);

        WaitListenerRegistry.getInstance().putListener(realPlacementId,listener);
    }

    /**注册原生广告展示监听
     */
    @Override
    public void showNative(String slotId, OnNativeShowListener listener) {
        // Without a MainContext the native listener is not registered.
        if (mainContext == null){
            return;
        }

        mainContext.registerTemplateNativeListener(slotId,listener);
    }

    @Override
    public void removeWaitListener(String slotId) {
        // Maps the id the same way as waitForAd.
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(slotId);

        WaitListenerRegistry.getInstance().removeListener(realPlacementId);
    }

    @Override
    public void removeNativeListener(String slotId) {
        // Ignored before init; the slot id is used unmapped, as in showNative.
        if (mainContext == null){
            return;
        }
        mainContext.removeTemplateNativeListener(slotId);
    }

    /**
     * Shows a rewarded video from one source per call.
     */
    @Override
    public void showRewardedVideo(String slotId,OnRewardedVideoShowListener listener) {
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(slotId);

        // Static ads come first here, ahead of bidding and caches, and receive the caller's
        // listener unwrapped, so no bid events are tracked for them.
        if (StaticAdManager.getInstance().canShow(realPlacementId)) {//静态广告的展示
            StaticAdManager.getInstance().showRewardedVideo(realPlacementId,listener);
            return;
        }

        // Start and click update the bid record (event types 2 and 3) and send it to analytics
        // only, with null checks; the other callbacks are forwarded as they are.
        final OnRewardedVideoShowListener noxListener = new OnRewardedVideoShowListener() {
            @Override
            public void onRewardedVideoStart() {
                BidAd ad = BiddingManager.getInstance().getBidAd(realPlacementId);
                if (ad != null) {
                    ad.setEventType(2);
                    FirebaseLog.getInstance().trackBidEvent(ad);
                }
                if (listener != null) {
                    listener.onRewardedVideoStart();
                }
            }

            @Override
            public void onRewardedVideoPlaying() {
                if (listener != null) {
                    listener.onRewardedVideoPlaying();
                }
            }

            @Override
            public void onRewardedVideoRewarded(String msg) {
                if (listener != null) {
                    listener.onRewardedVideoRewarded(msg);
                }
            }

            @Override
            public void onRewardedVideoClose() {
                if (listener != null) {
                    listener.onRewardedVideoClose();
                }
            }

            @Override
            public void onRewardedVideoFinish() {
                if (listener != null) {
                    listener.onRewardedVideoFinish();
                }
            }

            @Override
            public void onRewardedVideoError(int code, String message) {
                if (listener != null) {
                    listener.onRewardedVideoError(code, message);
                }
            }

            @Override
            public void onRewardedVideoClick() {
                BidAd ad = BiddingManager.getInstance().getBidAd(realPlacementId);
                if (ad != null) {
                    ad.setEventType(3);
                    FirebaseLog.getInstance().trackBidEvent(ad);
                }
                FirebaseLog.getInstance().adjustTrackClick();

                if (listener != null) {
                    listener.onRewardedVideoClick();
                }
            }


        };

        // A winning network is shown directly and the method returns. Only the DSP case logs the
        // bid here, and if the placement's reward limit is reached nothing is shown and no
        // callback fires.
        BidAd ad = BiddingManager.getInstance().getBestBidAd(realPlacementId);
        String network = ad.getWinSource();
        if (!TextUtils.isEmpty(network)) {
            if ("TelnonoDsp".equals(network)) {
                FirebaseLog.getInstance().trackBidEvent(ad);
                BidEventLogger.getInstance().log(ad);
                if (!BiddingManager.getInstance().isRewardLimitReached(context,realPlacementId)) {
                    BiddingManager.getInstance().showRewarded(realPlacementId, noxListener);
                }
            } else if ("Telnono".equals(network)) {

                TelnonoAdManager.getInstance().showRewardedVideo(realPlacementId,noxListener);
            } else {
                ThirdSpecialMediationManager.getInstance().showRewardedVideoAd(realPlacementId, noxListener);
            }
            return;
        }

        // Fallback order: third-party mediation, own cache, then a cached DSP bid under the reward
        // limit. No offline sources are tried for rewarded video.
        String realNetwork = network;

        if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(realPlacementId) && ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId)) { //cached third ad
            realNetwork = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(realPlacementId).getNetworkSourceName();
            ThirdSpecialMediationManager.getInstance().showRewardedVideoAd(realPlacementId, noxListener);

        } else if (TelnonoAdManager.getInstance().hasCachedAd(realPlacementId)) {
            TelnonoAdManager.getInstance().showRewardedVideo(realPlacementId,noxListener);
            realNetwork = "Telnono";

        } else if (BiddingManager.getInstance().tryLoadCachedBid(realPlacementId) && !BiddingManager.getInstance().isRewardLimitReached(context,realPlacementId)) {
            BiddingManager.getInstance().showRewarded(realPlacementId, noxListener);
            realNetwork = "TelnonoDsp";
        }

        // The bid record is logged even when no branch matched, with the win source still empty.
        ad.setWinSource(realNetwork);
        FirebaseLog.getInstance().trackBidEvent(ad);
        BidEventLogger.getInstance().log(ad);

    }

    /**
     * Checks readiness with the same mapping and source order as the show methods.
     */
    @Override
    public boolean isAdReady(String placementId) {
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);

        boolean hasAvailableAd = false;

        // With fetch-all or the default flag, either mediation or the own cache counts. Otherwise
        // only the branch the placement is assigned to is checked.
        if (RCConfigManager.getInstance().isFetchAll(realPlacementId) || RCConfigManager.getInstance().isDefaultAdmob(realPlacementId)){
            if (ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId) || TelnonoAdManager.getInstance().hasCachedAd(realPlacementId)){
                hasAvailableAd = true;
            }
        }else {
            if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(realPlacementId)) {
                hasAvailableAd = ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId);
            } else {
                hasAvailableAd = TelnonoAdManager.getInstance().hasCachedAd(realPlacementId);
            }
        }

        if (!hasAvailableAd){
            // A cached DSP bid is the last source checked here.
            hasAvailableAd = BiddingManager.getInstance().tryLoadCachedBid(realPlacementId);
            AdapterLogger.logSdk("[Bidding] has available true,dsp or max already cached.");
        }

        return hasAvailableAd;
    }

    /**
     * 与isAdReady相同，另外检查静态广告、离线广告和本地离线广告
     */
    @Override
    public boolean isAdAvailable(String placementId) {
        // Adds static, offline and local offline sources to the checks in isAdReady.
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        // The show count is looked up under the mapped id, as showInterstitial stores it.
        int showCounter = OfflineShowCounter.getInstance().getShownTimes(context,realPlacementId);
        // Runs at the start of every availability check, before any source is evaluated.
        OfflineAdManager.getInstance().prepareOfflineAd(realPlacementId);

        boolean hasAvailableAd = false;

        if (RCConfigManager.getInstance().isFetchAll(realPlacementId) || RCConfigManager.getInstance().isDefaultAdmob(realPlacementId)){
            if (ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId) || TelnonoAdManager.getInstance().hasCachedAd(realPlacementId)){
                hasAvailableAd = true;
            }
        }else {
            if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(realPlacementId)) {
                hasAvailableAd = ThirdSpecialMediationManager.getInstance().hasAvailableAd(realPlacementId);
            } else {
                hasAvailableAd = TelnonoAdManager.getInstance().hasCachedAd(realPlacementId);
            }
        }

        if (!hasAvailableAd){
            hasAvailableAd = BiddingManager.getInstance().tryLoadCachedBid(realPlacementId);
            AdapterLogger.logSdk("[Bidding] has available true,dsp or max already cached.");
        }

        if (!hasAvailableAd){
            // Static ads are consulted only when no bidding or cached source is available.
            hasAvailableAd = StaticAdManager.getInstance().hasAvailableAd(realPlacementId);
        }

        // An offline ad counts only when nothing else is available and the shared counter is below
        // 5.
        boolean ready = false;
        if (!hasAvailableAd){
            if (OfflineAdManager.getInstance().isReady(realPlacementId) && showCounter < 5){
                ready = true;
            }
        }else {
            ready = hasAvailableAd;
        }

        // 本地离线广告只对特定广告类型直接返回可用
        try {
            // Local offline ads short-circuit to true, whatever the other checks found, for ad
            // type 5, or for type 4 with fixed size 3. For example, type 4 with size 2 falls
            // through to ready. Exceptions from the config lookup are printed and ignored, and the
            // method also falls back to ready.
            if (RCConfigManager.getInstance().isLocalOfflineAdEnable(realPlacementId) && showCounter < 5){
                int adType = CacheConfigManager.getInstance().getConfigRequestTemp(realPlacementId).getAdType();
                if (adType == 5){
                    return true;
                }
                if (adType == 4 && CacheConfigManager.getInstance().getConfigRequestTemp(realPlacementId).getAdSize().getFixedSize() == 3){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ready;
    }

    @Override
    public boolean isInitialized() {
        // Both a MainContext and state 0 are required, so the result stays false while privacy
        // setup is pending.
        if (mainContext == null){
            return false;
        }

        return initState == 0?true:false;
    }

    @Override
    public boolean isStopped() {
        // Becomes true after stop() and never reverts.
        return stopped;
    }

    @Override
    public void checkAdType(String slotId) {
        // Delegates to the public method.
        checkPlacementAdType(slotId);
    }

    /**
     * 根据广告ID读取广告类型
     *
     * @param placementId
     */
    public void checkPlacementAdType(String placementId) {
        // Maps the slot id as the show methods do before reading the placement's ad type.
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);

        AdPlacementManager.getInstance().getPlacement(realPlacementId).getAdType().intValue();
    }

    /**
     * 获取当前Sdk内部版本号
     * @return Sdk内部版本号
     */
    @Override
    public int getSdkCode(){
        // The digits of the version name below, run together; change both together so they keep
        // matching.
        return 4327;
    }

    /**
     * 获取当前Sdk版本名
     * @return Sdk版本名
     */
    @Override
    public String getSdkVersion(){
        return "4.3.2.7";
    }

    @Override
    public void destroyBanner(String placementId) {
        // Passes the placement id through unmapped.
        ShowLevelResolver.getInstance().destroyBanner(placementId);
    }

    /**
     * Shows a rewarded interstitial from a winning network or the own cache only.
     */
    @Override
    public void showRewardedInterstitial(String slotId, OnRewardedInterstititalShowListener listener) {
        final String realPlacementId = RCConfigManager.getInstance().getRealSSPPlacementId(slotId);

        // Only the click callback adds work, a click tracking call; the rest forward to the caller
        // when it is non-null.
        final OnRewardedInterstititalShowListener noxListener = new OnRewardedInterstititalShowListener() {
            @Override
            public void onRewardedInterstitialStart() {
                if (listener != null) {
                    listener.onRewardedInterstitialStart();
                }
            }

            @Override
            public void onRewardedInterstitialPlaying() {
                if (listener != null) {
                    listener.onRewardedInterstitialPlaying();
                }
            }

            @Override
            public void onRewardedInterstitialRewarded(String msg) {
                if (listener != null) {
                    listener.onRewardedInterstitialRewarded(msg);
                }
            }

            @Override
            public void onRewardedInterstitialClose() {
                if (listener != null) {
                    listener.onRewardedInterstitialClose();
                }
            }

            @Override
            public void onRewardedInterstitialFinish() {
                if (listener != null) {
                    listener.onRewardedInterstitialFinish();
                }
            }

            @Override
            public void onRewardedInterstitialError(int code, String message) {
                if (listener != null) {
                    listener.onRewardedInterstitialError(code, message);
                }
            }

            @Override
            public void onRewardedInterstitialClick() {
                FirebaseLog.getInstance().adjustTrackClick();
                if (listener != null) {
                    listener.onRewardedInterstitialClick();
                }
            }
        };

        // With a winner, only the own network is shown. A DSP or any other winner returns without
        // showing or calling the listener, and the bid record is not logged on this path.
        BidAd ad = BiddingManager.getInstance().getBestBidAd(realPlacementId);
        String network = ad.getWinSource();
        if (!TextUtils.isEmpty(network)) {
            if ("TelnonoDsp".equals(network)) {
                // dsp广告在此不展示
            } else if ("Telnono".equals(network)) {
                TelnonoAdManager.getInstance().showRewardedInterstitial(realPlacementId,noxListener);
            }
            return;
        }

        String realNetwork = network;
        // The fallback checks only the own cache, with no mediation, DSP or offline sources.
        if (TelnonoAdManager.getInstance().hasCachedAd(realPlacementId)) {
            TelnonoAdManager.getInstance().showRewardedInterstitial(realPlacementId,noxListener);
            realNetwork = "Telnono";

        }

        // Logged after the fallback even if nothing was shown, with the win source left empty.
        ad.setWinSource(realNetwork);
        FirebaseLog.getInstance().trackBidEvent(ad);
        BidEventLogger.getInstance().log(ad);
    }
}
