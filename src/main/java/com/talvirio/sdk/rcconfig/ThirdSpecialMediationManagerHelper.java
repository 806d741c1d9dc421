/*
 * Keeps one cached third-party mediation ad per placement for the banner, native, interstitial,
 * rewarded video and app-open formats, and handles loading, availability checks and showing. A
 * load first asks BidRequestManager for a bid, then calls AdLoader with whatever bid entity came
 * back, whether the bid succeeded or failed. A stored ad wakes any wait listener registered for
 * the placement, and a failed load schedules a delayed retry on a main-thread Handler. Per-format
 * HashMaps keyed by placement id hold the cached ad, a loading flag, retry counters and backoff
 * state, all inside one lazily created singleton. A show pulls the ad out of its slot, hands it to
 * the adapter, starts a timeout watcher and starts a new load once the ad closes or fails.
 */
package com.talvirio.sdk.rcconfig;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.EcpmReporter;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.net.util.TimeUtils;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.show.AdLoadCallback;
import com.talvirio.sdk.show.AdLoader;
import com.talvirio.sdk.show.BidRequestManager;
import com.talvirio.sdk.show.WaitListenerRegistry;

import java.util.HashMap;
import java.util.Map;

public class ThirdSpecialMediationManagerHelper {
    /**
     * Created on the first getInstance call; every per-placement map below lives in this one
     * object.
     */
    private static ThirdSpecialMediationManagerHelper instance;
    /**
     * Network name recorded by the public fetch entry points, keyed by placement id. Retries enter
     * through overloads that skip the recording step, so they leave the entry as it was.
     */
    private Map<String,String> requestSource=new HashMap<>();

    //banner
    private Map<String, BannerAd> bannerAdMap = new HashMap<>();
    /**
     * Number of retries run since the last success or give-up. The fixed-delay path stops when
     * this reaches 3, while the doubling path only reports it in tracking.
     */
    private Map<String, Integer> bannerRetryTimeMap = new HashMap<>();
    /**
     * Wall-clock milliseconds between scheduling the latest retry and its runnable firing. The
     * next load reports this value with its tracking events.
     */
    private Map<String, Long> retryBannerIntervalMap=new HashMap<>();
    /**
     * Backoff in seconds for the doubling retry path. With no entry the first delay is 2, and
     * otherwise the stored value is doubled, giving 2, 4, 8 and so on. A successful load stores 1,
     * so the next failure waits 2 seconds again.
     */
    private Map<String, Integer> bannerRetryIntervalMap = new HashMap<>();
    /**
     * Guards against overlapping loads for one placement. It is set before the bid request and
     * cleared on success, when retrying gives up, and just before a retry re-enters the fetch so
     * that the retry passes its own guard.
     */
    private Map<String, Boolean> bannerLoadState = new HashMap<>();//true: loading ad


    //native
    private Map<String, NativeAd> nativeAdMap = new HashMap<>();
    /**
     * Retry count for native placements, with the same role as the banner counter.
     */
    private Map<String, Integer> nativeRetryTimeMap = new HashMap<>();
    /**
     * Measured delay in ms of the latest native retry, reported by the next native load.
     */
    private Map<String, Long> retryNativeIntervalMap=new HashMap<>();
    /**
     * Doubling backoff in seconds for native placements on the doubling path, reset to 1 after a
     * success.
     */
    private Map<String, Integer> nativeRetryIntervalMap = new HashMap<>();
    /**
     * Loading guard for native placements, set and cleared at the same points as the banner flag.
     */
    private Map<String, Boolean> nativeLoadState = new HashMap<>();//true: loading ad

    //interstitial
    private Map<String, InterstitialAd> interstitialAdMap = new HashMap<>();
    /**
     * Loading guard for interstitial placements. It stays true while a retry waits, so outside
     * fetches are turned away until the retry fires.
     */
    private Map<String, Boolean> interstitialLoadState = new HashMap<>();//true: loading ad
    /**
     * Every delayed retry is posted here, so re-fetches run on the main thread. The null checks
     * before each post recreate it if the field is ever null.
     */
    private Handler thirdLoadHandler = new Handler(Looper.getMainLooper());
    /**
     * Interstitial retry count. It stops the fixed-delay path at 3 and is only reported on the
     * doubling path.
     */
    private Map<String, Integer> interstitialRetryTimeMap = new HashMap<>();
    /**
     * Measured delay in ms of the latest interstitial retry.
     */
    private Map<String, Long> retryInterstitialIntervalMap=new HashMap<>();
    /**
     * Interstitial doubling backoff in seconds. A stored 0 is bumped to 1 before doubling.
     */
    private Map<String, Integer> interstitialRetryIntervalMap = new HashMap<>();
    /**
     * True while a doubling-path retry is pending for the placement. A further failure during the
     * wait then only records a tracking event and does not schedule a second retry.
     */
    private Map<String, Boolean> interstitialRetryStateMap = new HashMap<>();

    //reward
    private Map<String, RewardedVideoAd> rewardedVideoAdMap = new HashMap<>();
    /**
     * Loading guard for rewarded placements, handled like the interstitial flag.
     */
    private Map<String, Boolean> rewardedVideoLoadState = new HashMap<>();//true: loading ad
    /**
     * Rewarded retry count, which bounds the fixed-delay path at 3.
     */
    private Map<String, Integer> rewardedVideoRetryTimeMap = new HashMap<>();
    /**
     * Measured delay in ms of the latest rewarded retry.
     */
    private Map<String, Long> retryRewardedVideoIntervalMap=new HashMap<>();
    /**
     * Rewarded doubling backoff in seconds, reset to 1 after a success.
     */
    private Map<String, Integer> rewardedVideoRetryIntervalMap = new HashMap<>();
    /**
     * Pending-retry marker for the rewarded doubling path, so that only one delayed retry waits
     * per placement.
     */
    private Map<String, Boolean> rewardedVideoRetryStateMap = new HashMap<>();

    //appOpen
    private Map<String, AppOpenAd> appOpenAdMap = new HashMap<>();
    /**
     * Loading guard for app-open placements.
     */
    private Map<String, Boolean> appOpenLoadState = new HashMap<>();//true: loading ad
    /**
     * App-open retry count, which bounds the fixed-delay path at 3.
     */
    private Map<String, Integer> appOpenRetryTimeMap = new HashMap<>();
    /**
     * Measured delay in ms of the latest app-open retry.
     */
    private Map<String, Long> retryAppOpenIntervalMap=new HashMap<>();
    /**
     * App-open doubling backoff in seconds, reset to 1 after a success.
     */
    private Map<String, Integer> appOpenRetryIntervalMap = new HashMap<>();
    /**
     * Pending-retry marker for the app-open doubling path.
     */
    private Map<String, Boolean> appOpenRetryStateMap = new HashMap<>();

    /**
     * Format that won the latest bidBannerAndNative comparison for a banner placement: 2 when the
     * native ad won and 4 otherwise. pullWinnerInBannerAndNative reads it to decide which slot to
     * return.
     */
    private Map<String, Integer> winnerAdTypeMap=new HashMap<>();//bannerAndNative

    /**
     * One timeout watcher per full-screen format. Starting a show cancels the earlier timer of
     * that format before replacing it.
     */
    private CountDownTimer interstitialShowCountDownTimer;
    private CountDownTimer rewardShowCountDownTimer;
    private CountDownTimer appOpenShowCountDownTimer;

    /**
     * Per placement, true from the start of a show until its close, error, exception or watcher
     * timeout. getAdShowState consults it only in strict mode.
     */
    private Map<String, Boolean> adShowState=new HashMap<>();

    private static final String TAG = "[ThirdSpecialManagerHelper]";
    /**
     * Suffix that adapterNameWrapper appends when the timeout reset looks up the adapter.
     */
    private static final String MEDIATION_ADAPTER_SUFFIX = "Mediation";

    /**
     * Suffix that wrapMediationNetwork appends for availability checks and shows. It holds the
     * same text as the adapter suffix.
     */
    private static final String MEDIATION_NETWORK_WRAP_SUFFIX = "Mediation";

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static ThirdSpecialMediationManagerHelper getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManagerHelper();
        }
        return instance;
    }// end getInstance

    /****************************start fetchAd********************************************/

    public void fetchBanner(String placementId, String network, AdSize adSize, int nativeType, OnAdCacheStartListener onAdCacheStartListener){
        // Records the network before the first attempt. Retries call the six-argument overload
        // directly and skip this step.
        setRequestSource(placementId,network);
        fetchBanner(placementId,network,adSize,nativeType,onAdCacheStartListener,false);
    }

    /**
     * Used for first loads and for retries. It returns at once while a banner load is marked in
     * progress for the placement, and otherwise marks the placement loading and requests a bid
     * with the banner size.
     */
    public void fetchBanner(String placementId, String network, AdSize adSize, int nativeType,OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        if(isBannerAdLoading(placementId)){
            AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third banner loading,return");
            return;
        }//end if
        setBannerLoadState(placementId,true);

        //valid bid success-> third load; valid bid failed->affirm third load
        BidRequestManager.getInstance().requestBid(1, network, placementId,adSize , new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                fetchBanner(placementId, network, adSize, sdkBidResponseEntity, nativeType, onAdCacheStartListener, isRetry);
            }

            @Override
            public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int errorCode, String errorMsg) {
                fetchBanner(placementId, network, adSize, sdkBidResponseEntity, nativeType, onAdCacheStartListener, isRetry);
            }
        });
    }

    /**
     * Runs the actual banner load after the bid step and reports the start, success or failure of
     * every attempt through FirebaseLog.
     */
    public void fetchBanner(String placementId, String network, AdSize adSize, SDKBidResponseEntity sdkBidResponseEntity, int nativeType,OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third banner load start");
        // Retry numbers are read only when isRetry is true, so a first attempt always reports zero
        // retries and a zero interval.
        int retryTime = 0;
        long retryInterval = 0;
        if (isRetry) {
            retryTime = getBannerRetryTime(placementId);
            retryInterval = getBannerRetryInterval(placementId);
        }//end if

        // The configured ad unit id, or an empty string when no entity is found, serves only as
        // the source id in tracking.
        AdUnitEntity adUnitEntity = CacheConfigManager.getInstance().getAdUnitEntity(placementId, network);
        String sourceId = adUnitEntity != null ? adUnitEntity.getAdUnitId() : "";
        // The third tracking argument is -1 here at request start, and the callbacks below pass 1
        // on success and 0 on failure.
        FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, -1, isRetry, retryTime, retryInterval, 0,"");
        long startLoadTime = System.currentTimeMillis();

        // Effectively final copies, so the anonymous callback can capture values that were
        // reassigned above.
        int finalRetryTime = retryTime;
        long finalRetryInterval = retryInterval;
        new AdLoader().loadBanner(network, adSize, placementId, sdkBidResponseEntity, isRetry, new AdLoadCallback<BannerAd>() {
            @Override
            public void onExecutorSuccess(BannerAd bannerAd) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load success -- banner:"+bannerAd);
                if(bannerAd != null){
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 1, isRetry, finalRetryTime, finalRetryInterval,costTime,"");

                    // The requested size is attached to the ad before it is cached, so whoever
                    // pulls the ad later gets the size with it.
                    bannerAd.setAdSize(adSize);
                    // On success the ad is stored, the retry count goes to 0, the loading flag is
                    // cleared and the doubling backoff is set back to 1, all before any wait
                    // listener runs.
                    bannerAdMap.put(placementId,bannerAd);
                    bannerRetryTimeMap.put(placementId,0);
                    setBannerLoadState(placementId,false);
                    resetMaxBannerAdRetryInterval(placementId);
                    waitingAdCallback(placementId);
                }else{ //bannerAd null also need retry failed
                    // A null ad is tracked as a failure with a fixed message and sent to the same
                    // retry routing. Unlike a loader failure, it does not notify the banner show
                    // listener.
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,"-1"+"adEntity is null");

                    loadBannerRetry(placementId,network,adSize,nativeType);
                } //end if
            }//end onExecutorSuccess

            @Override
            public void onExecutorFailed(int errCode, String errMessage) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load banner error, code:"+errCode+",message:"+errMessage);
                long costTime = System.currentTimeMillis() - startLoadTime;
                FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,errCode+errMessage);

                // Each failed load is first reported to the banner show listener registered for
                // the placement in the default context, if there is one, and a retry is scheduled
                // after that.
                MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                if (mainContext != null) {
                    OnBannerShowListener onBannerShowListener = mainContext.getBannerShowListener(placementId);
                    if (onBannerShowListener != null) {
                        onBannerShowListener.onBannerError(errCode, errMessage);
                    }
                }
                loadBannerRetry(placementId,network,adSize,nativeType);
            }//end onExecutorFailed
        });
    }//end fetchBanner

    /**
     * The three network names checked here use the doubling backoff with no retry limit. Any other
     * network gets at most three retries spaced three seconds apart.
     */
    private void loadBannerRetry(String placementId, String network, AdSize adSize, int nativeType){
        if("AppLovin".equals(network) || "MoPub".equals(network) || "TradPlus".equals(network)){
            maxBannerRetry(placementId, network, adSize, nativeType);
        }else{
            mediationBannerRetry(placementId, network, adSize, nativeType);
        }
    }//end loadBannerRetry

    /**
     * Doubling retry. Example: the first failure with no stored backoff waits 2 s, the next reads
     * 2 and waits 4 s, and the one after waits 8 s. After a success stores 1, the next failure
     * waits 2 s again. The loading flag stays true for the whole wait.
     */
    private void maxBannerRetry(String placementId, String network, AdSize adSize, int nativeType){
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 2;
        if(bannerRetryIntervalMap.containsKey(placementId)){
            retryInterval = bannerRetryIntervalMap.get(placementId) * 2;
        }//end if
        bannerRetryIntervalMap.put(placementId, retryInterval);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On this path the counter only feeds tracking, and nothing here ever stops
                // retrying.
                int retryTime = getBannerRetryTime(placementId);
                bannerRetryTimeMap.put(placementId, retryTime+1);
                // Measured delay, which can be longer than the posted one when the main thread is
                // busy.
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryBannerIntervalMap.put(placementId,retryInterval);

                // Cleared just before re-entering fetchBanner, whose guard would otherwise drop
                // this retry as a duplicate. The retry passes a null cache listener.
                setBannerLoadState(placementId,false);
                fetchBanner(placementId, network, adSize, nativeType, null, true);
            }
        }, retryInterval * 1000);
    }//end maxBannerRetry

    /**
     * Fixed-delay retry with a cap. Trace: the first failure reads 0 and schedules retry 1, and
     * the failures after retries 1 and 2 schedule retries 2 and 3. The failure after retry 3 reads
     * 3, resets the counter and the loading flag, and stops. That makes one request plus three
     * retries.
     */
    private void mediationBannerRetry(String placementId, String network, AdSize adSize, int nativeType){
        final long startRetryTime = System.currentTimeMillis();
        int retryFrequency = getBannerRetryTime(placementId);
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load retry ready,retry time:"+retryFrequency);
        if(retryFrequency == 3){//mediation retry 3
            bannerRetryTimeMap.put(placementId,0);
            setBannerLoadState(placementId,false);
            return;
        }//end if
        // Counted before the delay, unlike the doubling path, which counts inside the runnable.
        bannerRetryTimeMap.put(placementId,retryFrequency+1);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stores how long the three-second post actually took, for the retry's tracking.
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryBannerIntervalMap.put(placementId,retryInterval);

                setBannerLoadState(placementId,false);
                fetchBanner(placementId, network, adSize, nativeType, null, true);
            }
        }, 3 * 1000);
    }//end mediationBannerRetry

    /**
     * Returns the stored retry count and inserts 0 for a placement seen for the first time.
     */
    private int getBannerRetryTime(String placementId){
        boolean hasKey = bannerRetryTimeMap.containsKey(placementId);
        int retryTime = 0;
        if(hasKey){
            retryTime = bannerRetryTimeMap.get(placementId);
        }else{
            bannerRetryTimeMap.put(placementId,retryTime);
        }//end if

        return retryTime;
    }//end getBannerRetryTime

    /**
     * Returns the latest measured retry delay in ms and inserts 0 the first time.
     */
    private long getBannerRetryInterval(String placementId){
        boolean hasKey = retryBannerIntervalMap.containsKey(placementId);
        long retryInterval = 0;
        if(hasKey){
            retryInterval = retryBannerIntervalMap.get(placementId);
        }else{
            retryBannerIntervalMap.put(placementId,retryInterval);
        }//end if

        return retryInterval;
    }//end getBannerRetryInterval

    /**
     * Only touches placements that have already used the doubling path. Storing 1 makes the next
     * doubled delay 2 seconds.
     */
    private void resetMaxBannerAdRetryInterval(String pid){
        if(bannerRetryIntervalMap.containsKey(pid)){
            bannerRetryIntervalMap.put(pid, 1);
        }//end if
    }//end resetMaxBannerAdRetryInterval

    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public void fetchInterstitial(String placementId, String network, OnAdCacheStartListener onAdCacheStartListener){
        // Records the network and starts a first, non-retry attempt.
        setRequestSource(placementId,network);
        fetchInterstitial(placementId,network,onAdCacheStartListener,false);
    }//end fetchInterstitial

    /**
     * Interstitial counterpart of the banner entry, with the same loading guard and bid-then-load
     * order. The bid request gets no size.
     */
    public void fetchInterstitial(String placementId, String network,OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        if(isInterstitialAdLoading(placementId)){
            AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third interstitial loading,return");
            return;
        }//end if
        setInterstitialLoadState(placementId,true);

        //valid bid success-> third load; valid bid failed->affirm third load
        BidRequestManager.getInstance().requestBid(3, network, placementId,null , new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                fetchInterstitial(placementId, network, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }

            @Override
            public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int errorCode, String errorMsg) {
                fetchInterstitial(placementId, network, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }
        });
    }//end fetchInterstitial

    /**
     * Runs the interstitial load. Unlike banner and native, a failed load here notifies no show
     * listener and only tracks the failure and retries.
     */
    private void fetchInterstitial(String placementId, String network, SDKBidResponseEntity sdkBidResponseEntity, OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third interstitial load start");
        int retryTime = 0;
        long retryInterval = 0;
        if (isRetry) {
            retryTime = getInterstitialRetryTime(placementId);
            retryInterval = getInterstitialRetryInterval(placementId);
        }//end if

        AdUnitEntity adUnitEntity = CacheConfigManager.getInstance().getAdUnitEntity(placementId, network);
        String sourceId = adUnitEntity != null ? adUnitEntity.getAdUnitId() : "";
        FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, -1, isRetry, retryTime, retryInterval, 0,"");
        long startLoadTime = System.currentTimeMillis();

        int finalRetryTime = retryTime;
        long finalRetryInterval = retryInterval;
        // The loader receives the bid entity, which is null on every retry because retries skip
        // the bid step.
        new AdLoader().loadInterstitial(network, placementId, sdkBidResponseEntity, isRetry, new AdLoadCallback<InterstitialAd>() {
            @Override
            public void onExecutorFailed(int code, String message) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load interstitial fail -- code:"+code+",message:"+message);
                long costTime = System.currentTimeMillis() - startLoadTime;
                FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,code+message);

                loadInterstitialRetry(placementId,network);
            }

            @Override
            public void onExecutorSuccess(InterstitialAd interstitialAd) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load success -- interstitial:"+interstitialAd);
                if(interstitialAd != null){
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 1, isRetry, finalRetryTime, finalRetryInterval,costTime,"");

                    // The ad is stored and the loading flag cleared before the wait listener is
                    // called, so the stored ad is already in place when that listener runs.
                    interstitialAdMap.put(placementId,interstitialAd);
                    setInterstitialLoadState(placementId,false);
                    interstitialRetryTimeMap.put(placementId,0);
                    resetMaxInterstitialAdRetryInterval(placementId);
                    waitingAdCallback(placementId);
                }else{
                    // A null ad counts as a failed load for tracking and retry purposes.
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,"-1"+"adEntity is null");

                    loadInterstitialRetry(placementId,network);
                }//end if
            }
        });
    }//end fetchInterstitial

    /**
     * Routes by network name exactly as the banner routing does.
     */
    private void loadInterstitialRetry(String placementId, String network){
        if("AppLovin".equals(network) || "MoPub".equals(network) || "TradPlus".equals(network)){
            maxInterstitialAdRetry(placementId, network);
        }else{
            mediationInterstitialAdRetry(placementId, network);
        }
    }//end loadInterstitialRetry

    /**
     * Doubling retry with a single pending retry per placement. Example: a stored 0 becomes 1 and
     * then waits 2 s, a stored 1 left by a success waits 2 s, and a stored 4 waits 8 s.
     */
    private void maxInterstitialAdRetry(String placementId, String network){
        // A failure while a retry is already pending is only tracked, and the pending retry
        // remains the only one.
        if(interstitialRetryStateMap.containsKey(placementId) && interstitialRetryStateMap.get(placementId)){
            FirebaseLog.getInstance().trackIsTrying(placementId, network);
            return;
        }//end if
        interstitialRetryStateMap.put(placementId, true);
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 2;
        if(interstitialRetryIntervalMap.containsKey(placementId)){
            retryInterval = interstitialRetryIntervalMap.get(placementId);
            if(retryInterval == 0){
                interstitialRetryIntervalMap.put(placementId, 1);
                retryInterval = 1;
            }//end if
            retryInterval = retryInterval * 2;
        }//end if
        interstitialRetryIntervalMap.put(placementId, retryInterval);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryTime = getInterstitialRetryTime(placementId);
                interstitialRetryTimeMap.put(placementId, retryTime+1);
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryInterstitialIntervalMap.put(placementId,retryInterval);

                setInterstitialLoadState(placementId,false);
                // Clearing the pending marker before the fetch lets a failure of this retry
                // schedule the next one.
                interstitialRetryStateMap.put(placementId, false);
                fetchInterstitial(placementId, network, null, true);
            }
        }, retryInterval * 1000);
    }//end maxInterstitialAdRetry

    /**
     * Same three-retry cap as the banner version, but here the log line is written only when a
     * retry is actually scheduled.
     */
    private void mediationInterstitialAdRetry(String placementId, String network){
        final long startRetryTime = System.currentTimeMillis();
        int retryFrequency = getInterstitialRetryTime(placementId);
        if(retryFrequency == 3){//mediation retry 3
            interstitialRetryTimeMap.put(placementId,0);
            setInterstitialLoadState(placementId,false);
            return;
        }//end if
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load retry ready,retry time:"+retryFrequency);
        interstitialRetryTimeMap.put(placementId,retryFrequency+1);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryInterstitialIntervalMap.put(placementId,retryInterval);

                setInterstitialLoadState(placementId,false);
                fetchInterstitial(placementId, network, null, true);
            }
        }, 3 * 1000);
    }//end mediationInterstitialAdRetry

    /**
     * Returns the interstitial retry count and inserts 0 on first use.
     */
    private int getInterstitialRetryTime(String placementId){
        boolean hasKey = interstitialRetryTimeMap.containsKey(placementId);
        int retryTime = 0;
        if(hasKey){
            retryTime = interstitialRetryTimeMap.get(placementId);
        }else{
            interstitialRetryTimeMap.put(placementId,retryTime);
        }//end if
        return retryTime;
    }//end getInterstitialRetryTime

    /**
     * Returns the latest measured interstitial retry delay, inserting 0 on first use.
     */
    private long getInterstitialRetryInterval(String pid){
        boolean hasKey = retryInterstitialIntervalMap.containsKey(pid);
        long retryInterval = 0;
        if(hasKey){
            retryInterval = retryInterstitialIntervalMap.get(pid);
        }else{
            retryInterstitialIntervalMap.put(pid, retryInterval);
        }//end if
        return retryInterval;
    }//end getInterstitialRetryInterval

    /**
     * Sets the interstitial backoff back to 1 only for placements that already have an entry.
     */
    private void resetMaxInterstitialAdRetryInterval(String pid){
        if(interstitialRetryIntervalMap.containsKey(pid)){
            interstitialRetryIntervalMap.put(pid, 1);
        }//end if
    }//end resetMaxInterstitialAdRetryInterval

    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public void fetchNative(String placementId, String network, AdSize nativeSize, int nativeType, OnAdCacheStartListener onAdCacheStartListener){
        // Records the network and starts a first, non-retry native attempt.
        setRequestSource(placementId,network);
        fetchNative(placementId,network,nativeSize,nativeType,onAdCacheStartListener,false);
    }

    /**
     * The native size goes to both the bid request and the loader, while nativeType goes only to
     * the loader.
     */
    private void fetchNative(String placementId,String network, AdSize nativeSize, int nativeType,OnAdCacheStartListener onAdCacheStartListener,boolean isRetry){
        if(isNativeAdLoading(placementId)){
            AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third native loading,return");
            return;
        }//end if
        setNativeLoadState(placementId,true);

        //valid bid success-> third load; valid bid failed->affirm third load
        BidRequestManager.getInstance().requestBid(4, network, placementId,nativeSize , new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                fetchNative(placementId, network, nativeSize, nativeType, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }

            @Override
            public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int errorCode, String errorMsg) {
                fetchNative(placementId, network, nativeSize, nativeType, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }
        });
    }//end fetchNative

    /**
     * Runs the native load. Its success path mirrors the banner one except that no size is
     * attached to the ad.
     */
    private void fetchNative(String placementId, String network, AdSize adSize, int nativeType, SDKBidResponseEntity sdkBidResponseEntity,OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third native load start");
        int retryTime = 0;
        long retryInterval = 0;
        if (isRetry) {
            retryTime = getNativeRetryTime(placementId);
            retryInterval = getNativeRetryInterval(placementId);
        }//end if

        AdUnitEntity adUnitEntity = CacheConfigManager.getInstance().getAdUnitEntity(placementId, network);
        String sourceId = adUnitEntity != null ? adUnitEntity.getAdUnitId() : "";
        FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, -1, isRetry, retryTime, retryInterval, 0,"");
        long startLoadTime = System.currentTimeMillis();

        int finalRetryTime = retryTime;
        long finalRetryInterval = retryInterval;
        new AdLoader().loadNative(network, nativeType, adSize, placementId, sdkBidResponseEntity, isRetry, new AdLoadCallback<NativeAd>() {
            @Override
            public void onExecutorSuccess(NativeAd nativeAd) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load success -- native:"+nativeAd);
                if(nativeAd != null){
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 1, isRetry, finalRetryTime, finalRetryInterval,costTime,"");

                    nativeAdMap.put(placementId,nativeAd);
                    nativeRetryTimeMap.put(placementId,0);
                    setNativeLoadState(placementId,false);
                    resetMaxNativeAdRetryInterval(placementId);
                    waitingAdCallback(placementId);
                }else{
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,"-1"+"adEntity is null");

                    loadNativeRetry(placementId,network,adSize,nativeType);
                }//end if
            }

            @Override
            public void onExecutorFailed(int errCode, String errMessage) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load native error, code:"+errCode+",message:"+errMessage);
                long costTime = System.currentTimeMillis() - startLoadTime;
                FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,errCode+errMessage);

                // A failed native load is reported to the template native listener registered for
                // the placement, and the retry is scheduled after that.
                MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
                if (mainContext != null) {
                    OnNativeShowListener onNativeShowListener = mainContext.getTemplateNativeListener(placementId);
                    if (onNativeShowListener != null) {
                        onNativeShowListener.onTemplateError(errCode, errMessage);
                    }
                }
                loadNativeRetry(placementId,network,adSize,nativeType);
            }
        });
    }//end fetchNative

    /**
     * Routes by network name in the same way as the other formats.
     */
    private void loadNativeRetry(String placementId, String network, AdSize adSize, int nativeType){
        if("AppLovin".equals(network) || "MoPub".equals(network) || "TradPlus".equals(network)){
            maxNativeRetry(placementId, network, adSize, nativeType);
        }else{
            mediationNativeRetry(placementId, network, adSize, nativeType);
        }
    }//end loadNativeRetry

    /**
     * Same doubling schedule as the banner path (2, 4, 8 s), with no pending-retry marker.
     */
    private void maxNativeRetry(String placementId, String network, AdSize adSize, int nativeType){
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 2;
        if(nativeRetryIntervalMap.containsKey(placementId)){
            retryInterval = nativeRetryIntervalMap.get(placementId) * 2;
        }//end if
        nativeRetryIntervalMap.put(placementId, retryInterval);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryTime = getNativeRetryTime(placementId);
                nativeRetryTimeMap.put(placementId, retryTime+1);
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryNativeIntervalMap.put(placementId,retryInterval);

                setNativeLoadState(placementId,false);
                fetchNative(placementId, network, adSize, nativeType, null, true);
            }
        }, retryInterval * 1000);
    }//end maxNativeRetry

    /**
     * Native fixed-delay retry: at most three retries, three seconds apart, after which the
     * counter and the loading flag are reset.
     */
    private void mediationNativeRetry(String placementId, String network, AdSize adSize, int nativeType){
        final long startRetryTime = System.currentTimeMillis();
        int retryFrequency = getNativeRetryTime(placementId);
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load retry ready,retry time:"+retryFrequency);
        if(retryFrequency == 3){//mediation retry 3
            nativeRetryTimeMap.put(placementId,0);
            setNativeLoadState(placementId,false);
            return;
        }//end if
        nativeRetryTimeMap.put(placementId,retryFrequency+1);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryNativeIntervalMap.put(placementId,retryInterval);

                setNativeLoadState(placementId,false);
                fetchNative(placementId, network, adSize, nativeType, null, true);
            }
        }, 3 * 1000);
    }//end mediationNativeRetry

    /**
     * Returns the native retry count and inserts 0 on first use.
     */
    private int getNativeRetryTime(String placementId){
        boolean hasKey = nativeRetryTimeMap.containsKey(placementId);
        int retryTime = 0;
        if(hasKey){
            retryTime = nativeRetryTimeMap.get(placementId);
        }else{
            nativeRetryTimeMap.put(placementId,retryTime);
        }//end if

        return retryTime;
    }//end getNativeRetryTime

    /**
     * Returns the latest measured native retry delay, inserting 0 on first use.
     */
    private long getNativeRetryInterval(String placementId){
        boolean hasKey = retryNativeIntervalMap.containsKey(placementId);
        long retryInterval = 0;
        if(hasKey){
            retryInterval = retryNativeIntervalMap.get(placementId);
        }else{
            retryNativeIntervalMap.put(placementId,retryInterval);
        }//end if

        return retryInterval;
    }//end getNativeRetryInterval

    /**
     * Sets the native backoff back to 1 when an entry exists.
     */
    private void resetMaxNativeAdRetryInterval(String pid){
        if(nativeRetryIntervalMap.containsKey(pid)){
            nativeRetryIntervalMap.put(pid, 1);
        }//end if
    }//end resetMaxNativeAdRetryInterval

    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public void fetchRewardedVideo(String placementId, String network, OnAdCacheStartListener onAdCacheStartListener){
        // Records the network and starts a first, non-retry rewarded attempt.
        setRequestSource(placementId,network);
        fetchRewardedVideo(placementId,network,onAdCacheStartListener,false);
    }

    /**
     * Rewarded entry for first loads and retries, with the same guard and bid-then-load order as
     * interstitial.
     */
    private void fetchRewardedVideo(String placementId, String network,OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        if(isRewardedVideoAdLoading(placementId)){
            AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third reward loading,return");
            return;
        }//end if
        setRewardedVideoLoadState(placementId,true);

        //valid bid success-> third load; valid bid failed->affirm third load
        BidRequestManager.getInstance().requestBid(5, network, placementId,null , new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                fetchRewardedVideo(placementId, network, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }

            @Override
            public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int errorCode, String errorMsg) {
                fetchRewardedVideo(placementId, network, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }
        });
    }

    /**
     * Runs the rewarded load. It is the only format that can change the ad unit id before loading.
     */
    private void fetchRewardedVideo(String placementId, String network, SDKBidResponseEntity sdkBidResponseEntity, OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third reward load start");
        int retryTime = 0;
        long retryInterval = 0;
        if (isRetry) {
            retryTime = getRewardedVideoRetryTime(placementId);
            retryInterval = getRewardedVideoRetryInterval(placementId);
        }//end if

        AdUnitEntity adUnitEntity = CacheConfigManager.getInstance().getAdUnitEntity(placementId, network);
        // For the one network name checked below, and only when the user-layer switch is on for
        // the placement, the entity's ad unit id is replaced by the id from EcpmReporter. The
        // replaced id then becomes the source id in all tracking for this load.
        String sourceId = "";
        if(adUnitEntity != null){
            if(network.equals("AppLovin") && RCConfigManager.getInstance().isUserLayerEnable(placementId)){
                AdapterLogger.logSdk(TAG+"word for pid:"+placementId+", user layer: true");
                adUnitEntity.setAdUnitId(EcpmReporter.getInstance().getUserLayerAdUnitId(placementId));
                AdapterLogger.logSdk("reward third fetch adUnitId:");
            }
            sourceId = adUnitEntity.getAdUnitId();
        }//end if
        FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, -1, isRetry, retryTime, retryInterval, 0,"");
        long startLoadTime = System.currentTimeMillis();

        // The possibly replaced unit id is captured for the callbacks, so success and failure
        // events report the same source id as the start event.
        String finalUnitId = sourceId;
        int finalRetryTime = retryTime;
        long finalRetryInterval = retryInterval;
        new AdLoader().loadRewardedVideo(network, placementId, sdkBidResponseEntity, isRetry, new AdLoadCallback<RewardedVideoAd>() {
            @Override
            public void onExecutorFailed(int code, String message) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load rewardedVideo fail -- code:"+code+",message:"+message);
                long costTime = System.currentTimeMillis() - startLoadTime;
                FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, finalUnitId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,code+message);

                loadRewardedVideoRetry(placementId,network);
            }

            @Override
            public void onExecutorSuccess(RewardedVideoAd rewardedVideoAd) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load success -- rewardedVideo:"+rewardedVideoAd);
                if(rewardedVideoAd != null){
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, finalUnitId, 1, isRetry, finalRetryTime, finalRetryInterval,costTime,"");

                    // Stores the ad, clears the loading flag, zeroes the retry count and resets
                    // the backoff before waking any wait listener.
                    rewardedVideoAdMap.put(placementId,rewardedVideoAd);
                    setRewardedVideoLoadState(placementId, false);
                    rewardedVideoRetryTimeMap.put(placementId,0);
                    resetMaxRewardedVideoAdRetryInterval(placementId);
                    waitingAdCallback(placementId);
                }else{
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, finalUnitId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,"-1"+"adEntity is null");

                    loadRewardedVideoRetry(placementId,network);
                }//end if
            }
        });
    }//end fetchRewardedVideo

    /**
     * Routes by network name in the same way as the other formats.
     */
    private void loadRewardedVideoRetry(String placementId, String network){
        if("AppLovin".equals(network) || "MoPub".equals(network) || "TradPlus".equals(network)){
            maxRewardedVideoAdRetry(placementId, network);
        }else{
            mediationRewardedVideoAdRetry(placementId, network);
        }
    }//end loadRewardedVideoRetry

    /**
     * Rewarded doubling retry: the same pending marker and the same rule that bumps 0 to 1 as the
     * interstitial path.
     */
    private void maxRewardedVideoAdRetry(String placementId, String network){
        if(rewardedVideoRetryStateMap.containsKey(placementId) && rewardedVideoRetryStateMap.get(placementId)){
            FirebaseLog.getInstance().trackIsTrying(placementId, network);
            return;
        }//end if
        rewardedVideoRetryStateMap.put(placementId, true);
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 2;
        if(rewardedVideoRetryIntervalMap.containsKey(placementId)){
            retryInterval = rewardedVideoRetryIntervalMap.get(placementId);
            if(retryInterval == 0){
                rewardedVideoRetryIntervalMap.put(placementId, 1);
                retryInterval = 1;
            }//end if
            retryInterval = retryInterval * 2;
        }//end if
        rewardedVideoRetryIntervalMap.put(placementId, retryInterval);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryTime = getRewardedVideoRetryTime(placementId);
                rewardedVideoRetryTimeMap.put(placementId, retryTime+1);
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryRewardedVideoIntervalMap.put(placementId,retryInterval);

                setRewardedVideoLoadState(placementId, false);
                // Clearing the pending marker first lets a failure of this retry schedule another
                // one.
                rewardedVideoRetryStateMap.put(placementId, false);
                fetchRewardedVideo(placementId, network, null, true);
            }
        }, retryInterval * 1000);
    }//end maxRewardedVideoAdRetry

    /**
     * Rewarded fixed-delay retry, capped at three retries three seconds apart.
     */
    private void mediationRewardedVideoAdRetry(String placementId, String network){
        final long startRetryTime = System.currentTimeMillis();
        int retryFrequency = getRewardedVideoRetryTime(placementId);
        if(retryFrequency == 3){//mediation retry 3
            rewardedVideoRetryTimeMap.put(placementId, 0);
            setRewardedVideoLoadState(placementId, false);
            return;
        }//end if
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load retry ready,retry time:"+retryFrequency);
        rewardedVideoRetryTimeMap.put(placementId,retryFrequency+1);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryRewardedVideoIntervalMap.put(placementId,retryInterval);

                setRewardedVideoLoadState(placementId, false);
                fetchRewardedVideo(placementId, network, null, true);
            }
        }, 3 * 1000);
    }//end mediationRewardedVideoAdRetry

    /**
     * Returns the rewarded retry count and inserts 0 on first use.
     */
    private int getRewardedVideoRetryTime(String placementId){
        boolean hasKey = rewardedVideoRetryTimeMap.containsKey(placementId);
        int retryTime = 0;
        if(hasKey){
            retryTime = rewardedVideoRetryTimeMap.get(placementId);
        }else{
            rewardedVideoRetryTimeMap.put(placementId, retryTime);
        }//end if
        return retryTime;
    }//end getRewardedVideoRetryTime

    /**
     * Returns the latest measured rewarded retry delay, inserting 0 on first use.
     */
    private long getRewardedVideoRetryInterval(String pid){
        boolean hasKey = retryRewardedVideoIntervalMap.containsKey(pid);
        long retryInterval = 0;
        if(hasKey){
            retryInterval = retryRewardedVideoIntervalMap.get(pid);
        }else{
            retryRewardedVideoIntervalMap.put(pid, retryInterval);
        }//end if
        return retryInterval;
    }//end getRewardedVideoRetryInterval

    /**
     * Sets the rewarded backoff back to 1 when an entry exists.
     */
    private void resetMaxRewardedVideoAdRetryInterval(String pid){
        if(rewardedVideoRetryIntervalMap.containsKey(pid)){
            rewardedVideoRetryIntervalMap.put(pid, 1);
        }//end if
    }//end resetMaxRewardedVideoAdRetryInterval

    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public void fetchAppOpen(String placementId, String network, OnAdCacheStartListener onAdCacheStartListener){
        // Records the network and starts a first, non-retry app-open attempt.
        setRequestSource(placementId,network);
        fetchAppOpen(placementId,network,onAdCacheStartListener,false);
    }

    /**
     * App-open entry for first loads and retries. It returns while a load is marked in progress,
     * and a listener passed to a call that returns this way is never notified.
     */
    public void fetchAppOpen(String placementId, String network, OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        if(isAppOpenAdLoading(placementId)){
            AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third appOpen loading,return");
            return;
        }//end if
        setAppOpenLoadState(placementId,true);

        //valid bid success-> third load; valid bid failed->affirm third load
        BidRequestManager.getInstance().requestBid(3, network, placementId,null , new OnBidResponseListener() {
            @Override
            public void onSuccess(SDKBidResponseEntity sdkBidResponseEntity) {
                fetchAppOpen(placementId, network, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }

            @Override
            public void onFailed(SDKBidResponseEntity sdkBidResponseEntity, int errorCode, String errorMsg) {
                fetchAppOpen(placementId, network, sdkBidResponseEntity, onAdCacheStartListener, isRetry);
            }
        });
    }

    /**
     * App-open is the only format that reports the outcome to OnAdCacheStartListener. Retries pass
     * null, so only the attempt that received the listener can report.
     */
    private void fetchAppOpen(String placementId, String network, SDKBidResponseEntity sdkBidResponseEntity, OnAdCacheStartListener onAdCacheStartListener, boolean isRetry){
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third appOpen load start");
        int retryTime = 0;
        long retryInterval = 0;
        if (isRetry) {
            retryTime = getAppOpenRetryTime(placementId);
            retryInterval = getAppOpenRetryInterval(placementId);
        }//end if

        AdUnitEntity adUnitEntity = CacheConfigManager.getInstance().getAdUnitEntity(placementId, network);
        String sourceId = adUnitEntity != null ? adUnitEntity.getAdUnitId() : "";
        FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, -1, isRetry, retryTime, retryInterval, 0,"");
        long startLoadTime = System.currentTimeMillis();

        int finalRetryTime = retryTime;
        long finalRetryInterval = retryInterval;
        new AdLoader().loadAppOpen(network, placementId, sdkBidResponseEntity, isRetry, new AdLoadCallback<AppOpenAd>() {
            @Override
            public void onExecutorFailed(int code, String message) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load appOpen fail -- code:"+code+",message:"+message);
                long costTime = System.currentTimeMillis() - startLoadTime;
                // Called before tracking and retry scheduling. A null ad on the success path does
                // not call startFailed.
                if (onAdCacheStartListener != null) {
                    onAdCacheStartListener.startFailed(code, message);
                }//end if
                FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,code+message);

                loadAppOpenRetry(placementId,network);
            }

            @Override
            public void onExecutorSuccess(AppOpenAd appOpenAd) {
                AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load success -- appOpen:"+appOpenAd);
                if(appOpenAd != null){
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 1, isRetry, finalRetryTime, finalRetryInterval,costTime,"");

                    appOpenAdMap.put(placementId,appOpenAd);
                    setAppOpenLoadState(placementId,false);
                    appOpenRetryTimeMap.put(placementId,0);
                    resetMaxAppOpenAdRetryInterval(placementId);
                    // startSuccess runs after the ad is stored and the loading flag is cleared,
                    // and before the wait listener.
                    if (onAdCacheStartListener != null) {
                        onAdCacheStartListener.startSuccess();
                    }
                    waitingAdCallback(placementId);
                }else{
                    long costTime = System.currentTimeMillis() - startLoadTime;
                    FirebaseLog.getInstance().trackRCThirdMediationRequest(placementId, sourceId, 0, isRetry, finalRetryTime, finalRetryInterval,costTime,"-1"+"adEntity is null");

                    loadAppOpenRetry(placementId,network);
                }//end if
            }
        });
    }

    /**
     * Routes by network name in the same way as the other formats.
     */
    private void loadAppOpenRetry(String placementId, String network){
        if("AppLovin".equals(network) || "MoPub".equals(network) || "TradPlus".equals(network)){
            maxAppOpenAdRetry(placementId, network);
        }else{
            mediationAppOpenAdRetry(placementId, network);
        }
    }//end loadAppOpenRetry

    /**
     * App-open doubling retry, with the same pending marker and the same rule that bumps 0 to 1 as
     * interstitial and rewarded.
     */
    private void maxAppOpenAdRetry(String placementId, String network){
        if(appOpenRetryStateMap.containsKey(placementId) && appOpenRetryStateMap.get(placementId)){
            FirebaseLog.getInstance().trackIsTrying(placementId, network);
            return;
        }//end if
        appOpenRetryStateMap.put(placementId, true);
        final long startRetryTime = System.currentTimeMillis();
        int retryInterval = 2;
        if(appOpenRetryIntervalMap.containsKey(placementId)){
            retryInterval = appOpenRetryIntervalMap.get(placementId);
            if(retryInterval == 0){
                appOpenRetryIntervalMap.put(placementId, 1);
                retryInterval = 1;
            }//end if
            retryInterval = retryInterval * 2;
        }//end if
        appOpenRetryIntervalMap.put(placementId, retryInterval);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int retryTime = getAppOpenRetryTime(placementId);
                appOpenRetryTimeMap.put(placementId, retryTime+1);
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryAppOpenIntervalMap.put(placementId,retryInterval);

                setAppOpenLoadState(placementId, false);
                appOpenRetryStateMap.put(placementId, false);
                fetchAppOpen(placementId, network, null, true);
            }
        }, retryInterval * 1000);
    }//end maxAppOpenAdRetry

    /**
     * App-open fixed-delay retry, capped at three retries three seconds apart.
     */
    private void mediationAppOpenAdRetry(String placementId, String network){
        final long startRetryTime = System.currentTimeMillis();
        int retryFrequency = getAppOpenRetryTime(placementId);
        if(retryFrequency == 3){//mediation retry 3
            appOpenRetryTimeMap.put(placementId, 0);
            setAppOpenLoadState(placementId, false);
            return;
        }//end if
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",third load retry ready,retry time:"+retryFrequency);
        appOpenRetryTimeMap.put(placementId,retryFrequency+1);

        if(thirdLoadHandler == null){
            thirdLoadHandler = new Handler(Looper.getMainLooper());
        }//end if
        thirdLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long retryInterval = System.currentTimeMillis() - startRetryTime;
                retryAppOpenIntervalMap.put(placementId,retryInterval);

                setAppOpenLoadState(placementId, false);
                fetchAppOpen(placementId, network, null, true);
            }
        }, 3 * 1000);
    }//end mediationAppOpenAdRetry

    /**
     * Returns the app-open retry count and inserts 0 on first use.
     */
    private int getAppOpenRetryTime(String placementId){
        boolean hasKey = appOpenRetryTimeMap.containsKey(placementId);
        int retryTime = 0;
        if(hasKey){
            retryTime = appOpenRetryTimeMap.get(placementId);
        }else{
            appOpenRetryTimeMap.put(placementId, retryTime);
        }//end if
        return retryTime;
    }//end getAppOpenRetryTime

    /**
     * Returns the latest measured app-open retry delay, inserting 0 on first use.
     */
    private long getAppOpenRetryInterval(String pid){
        boolean hasKey = retryAppOpenIntervalMap.containsKey(pid);
        long retryInterval = 0;
        if(hasKey){
            retryInterval = retryAppOpenIntervalMap.get(pid);
        }else{
            retryAppOpenIntervalMap.put(pid, retryInterval);
        }//end if
        return retryInterval;
    }//end getAppOpenRetryInterval

    /**
     * Sets the app-open backoff back to 1 when an entry exists.
     */
    private void resetMaxAppOpenAdRetryInterval(String pid){
        if(appOpenRetryIntervalMap.containsKey(pid)){
            appOpenRetryIntervalMap.put(pid, 1);
        }//end if
    }//end resetMaxAppOpenAdRetryInterval

    /****************************end fetchAd********************************************/


    /****************************start availableAd**********************************************/


    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public boolean hasAvailableAd(String network, String placementId) {
        // Returns false for an empty network or placement id and for a placement the config cache
        // does not know. Otherwise the placement's ad type picks which cache is checked.
        boolean result = false;
        if(TextUtils.isEmpty(placementId) || TextUtils.isEmpty(network)){
            return result;
        }
        PlacementEntity placementEntity = CacheConfigManager.getInstance().getPlacementEntity(placementId);
        if (placementEntity == null) {
            return result;
        }
        int adType = placementEntity.getAdType();
        AbstractAdapter abstractAdapter = null;
        // Any miss or failed check empties the slot and starts a reload, so an availability query
        // also keeps the cache filled. Types not listed leave the result false and start no
        // reload.
        switch (adType) {
            case 5: {
                // The type 5 branch works on the interstitial cache. It needs a non-empty ad id
                // and a yes from the adapter found under the wrapped network name.
                InterstitialAd interstitialAd = getInterstitialAd(placementId);
                if(interstitialAd != null){
                    String adId = interstitialAd.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        // Without an adapter for the wrapped name the result stays false, so the
                        // cached ad is dropped and a reload starts.
                        abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(wrapMediationNetwork(network));
                        if(abstractAdapter != null){
                            result = abstractAdapter.isAdapterInterstitialAvailable(adId,placementId);
                        }//end if
                        if(!result){//reset fetch to get ads
                            // Storing null keeps the key, and the getters treat an emptied slot
                            // and a missing key alike.
                            interstitialAdMap.put(placementId, null);
                            reloadInterstitialAd(network, placementId);
                        }//end if
                    }else{
                        interstitialAdMap.put(placementId, null);
                        reloadInterstitialAd(network, placementId);
                    }//end if
                }else{
                    // With nothing cached, the reload starts only if no show is marked and a
                    // request config was saved for the placement.
                    reloadInterstitialAd(network, placementId);
                }//end if
            }//end case interstitial
            break;
            case 3: {
                // The type 3 branch does the same checks against the rewarded cache and the
                // adapter's rewarded check.
                RewardedVideoAd rewardedVideoAd = getRewardedVideoAd(placementId);
                if(rewardedVideoAd != null){
                    String adId = rewardedVideoAd.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(wrapMediationNetwork(network));
                        if(abstractAdapter != null){
                            result = abstractAdapter.isAdapterRewardedVideoAvailable(adId,placementId);
                        }//end if
                        if(!result){//reset fetch to get ads
                            rewardedVideoAdMap.put(placementId, null);
                            reloadRewardedVideoAd(network, placementId);
                        }//end if
                    }else{
                        rewardedVideoAdMap.put(placementId, null);
                        reloadRewardedVideoAd(network, placementId);
                    }//end if
                }else{
                    reloadRewardedVideoAd(network, placementId);
                }//end if
            }//end case rewarded
            break;
            case 2: {
                // The type 2 branch asks the adapter to validate the native ad object itself, with
                // no ad id check.
                NativeAd nativeAd = getNativeAd(placementId);
                if(nativeAd != null){
                    abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(wrapMediationNetwork(network));
                    if(abstractAdapter != null){
                        result = abstractAdapter.isAdapterNativeAdValid(nativeAd);
                    }//end if
                    if(!result){
                        nativeAdMap.put(placementId, null);
                        reloadNativeAd(network, placementId);
                    }//end if
                }else{
                    reloadNativeAd(network, placementId);
                }//end if
            }//end case native
            break;
            case 7: {
                // The type 7 branch reads the app-open cache through a NoxAd reference and needs a
                // non-empty ad id before asking the adapter.
                NoxAd ad = getAppOpenAd(placementId);
                if(ad != null){
                    String adId = ad.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(wrapMediationNetwork(network));
                        if(abstractAdapter != null){
                            // The app-open availability check passes only the ad id, not the
                            // placement.
                            result = abstractAdapter.isAdapterAppOpenAdAvailable(adId);
                        }//end if
                        if(!result){
                            appOpenAdMap.put(placementId, null);
                            reloadAppOpenAd(network, placementId);
                        }//end if
                    }else{
                        appOpenAdMap.put(placementId, null);
                        reloadAppOpenAd(network, placementId);
                    }//end if
                }else{
                    reloadAppOpenAd(network, placementId);
                }//end if
            }//end case appOpen
            break;
            case 4: {
                // The type 4 branch needs no adapter: a non-empty ad id is enough, unless expiry
                // is enabled for the placement, in which case the banner must also still be fresh.
                BannerAd bannerAd = getBannerAd(placementId);
                if(bannerAd != null){
                    String adId = bannerAd.getAdId();
                    if (!TextUtils.isEmpty(adId)) {
                        result = true;
                        // isBannerFresh returns true while the banner is still fresh, so a false
                        // result here means expired.
                        if(RCConfigManager.getInstance().isAdExpireEnable(placementId)){
                            // A stale banner is dropped and reloaded. Banner reloads ignore the
                            // show flag.
                            result = isBannerFresh(bannerAd);
                            if(!result) { //ad is expire
                                bannerAdMap.put(placementId, null);
                                reloadBannerAd(network, placementId);
                            }//end if
                        }//end if
                    }else{
                        bannerAdMap.put(placementId, null);
                        reloadBannerAd(network, placementId);
                    }//end if
                }else{
                    reloadBannerAd(network, placementId);
                }//end if
            }//end case banner
            break;
        }//end switch

        // Every path reaches this log with the final result, including the types the switch does
        // not handle.
        AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",has available,adType:"+adType+",result:"+result);
        return result;
    }//end hasAvailableAd

    // true while the banner is still within its one-hour validity period
    private boolean isBannerFresh(BannerAd bannerAd) {
        // Freshness is judged from the creation time stored on the ad, with a period of 3600
        // passed to TimeUtils.
        return TimeUtils.isInPeriod(bannerAd.getCreateTime(), 3600L);
    }//end isBannerFresh

    /**
     * get placement available banner ad
     */
    private BannerAd getBannerAd(String placementId) {
        // Peeks without consuming, and returns null both for an unknown placement and for a slot
        // emptied by a pull or a failed check.
        if (bannerAdMap.containsKey(placementId)) {
            return bannerAdMap.get(placementId);
        }//end if
        return null;
    }//end getBannerAd

    /**
     * get placement available native ad
     */
    private NativeAd getNativeAd(String placementId) {
        // Peeks at the native slot without consuming it.
        if (nativeAdMap.containsKey(placementId)) {
            return nativeAdMap.get(placementId);
        }//end if
        return null;
    }//end getNativeAd

    /**
     * get placement available RewardedVideoAd ad
     */
    private RewardedVideoAd getRewardedVideoAd(String placementId) {
        // Peeks at the rewarded slot without consuming it.
        if (rewardedVideoAdMap.containsKey(placementId)) {
            return rewardedVideoAdMap.get(placementId);
        }//end if
        return null;
    }//end getRewardedVideoAd

    /**
     * get placement available InterstitialAd ad
     */
    private InterstitialAd getInterstitialAd(String placementId) {
        // Peeks at the interstitial slot without consuming it.
        if (interstitialAdMap.containsKey(placementId)) {
            return interstitialAdMap.get(placementId);
        }//end if
        return null;
    }//end getInterstitialAd

    /**
     * get placement available AppOpenAd ad
     */
    private AppOpenAd getAppOpenAd(String placementId) {
        // Peeks at the app-open slot without consuming it.
        if (appOpenAdMap.containsKey(placementId)) {
            return appOpenAdMap.get(placementId);
        }//end if
        return null;
    }//end getAppOpenAd

    /****************************end availableAd**********************************************/


    /****************************start showAd CallBack**********************************************/


    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public void showInterstitialAd(String network, String placementId, OnInterstitialShowListener onInterstitialShowListener){
        // The show flag is raised before the ad is pulled, so in strict mode an availability check
        // made during the show does not start a reload. Each early exit below lowers the flag
        // again.
        setAdShowState(placementId,true);
        AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",showInterstitialAd state:"+getAdShowState(placementId));

        // Pulling consumes the cached ad, so a second show without a new load ends with "ad source
        // is null".
        InterstitialAd interstitialAd = pullInterstitialAd(placementId);
        if(interstitialAd == null){
            setAdShowState(placementId,false);
            if(onInterstitialShowListener != null){
                onInterstitialShowListener.onInterstitialError(-1, "ad source is null");
            }//end if
            return;
        }//end if
        // The adapter is looked up under the same wrapped network name used by the availability
        // check.
        AbstractAdapter abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(wrapMediationNetwork(network));
        if(abstractAdapter == null){
            setAdShowState(placementId,false);
            if(onInterstitialShowListener != null){
                onInterstitialShowListener.onInterstitialError(-1, "network not support");
            }//end if
            return;
        }//end if
        try{
            // The watcher starts before the adapter call, and the catch block below cancels it if
            // the call throws.
            startInterstitialShowWatcher(placementId,network);
            abstractAdapter.showAdapterInterstitialAd(interstitialAd, new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {
                @Override
                public void onInterstitialClick() {
                    // Click tracking uses the source id and ad id of the pulled copy.
                    FirebaseLog.getInstance().trackRCThirdMediationClick(placementId, interstitialAd.getSourceId(), interstitialAd.getAdId());
                    AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",interstitial onInterstitialClick");
                    if(onInterstitialShowListener != null){
                        onInterstitialShowListener.onInterstitialClick();
                    }
                }

                @Override
                public void onInterstitialClose() {
                    setAdShowState(placementId,false);
                    cancelInterstitialShowWatcher();

                    // Unless bidding is configured to run before show, closing the ad requests a
                    // prebid for the next show asynchronously.
                    if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
                        BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getBidSize(placementId));
                    }

                    FirebaseLog.getInstance().trackRCThirdMediationClose(placementId, interstitialAd.getSourceId(), interstitialAd.getAdId());
                    // A new load starts right after close through the public entry point, which
                    // also records the request source again.
                    fetchInterstitial(placementId, network, null);
                    AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",interstitial onInterstitialClose");
                    if(onInterstitialShowListener != null){
                        onInterstitialShowListener.onInterstitialClose();
                    }
                }

                @Override
                public void onInterstitialError(int code, String message) {
                    // On a show error the flag is cleared and a new fetch starts, but the watcher
                    // keeps running until the next show starts, or fires and resets the adapter.
                    setAdShowState(placementId,false);
                    // Refetching also goes through the loading guard, so it does nothing if a load
                    // for this placement is already running.
                    fetchInterstitial(placementId, network, null);

                    FirebaseLog.getInstance().trackRCThirdMediationShowError(placementId, interstitialAd.getSourceId(), code+message, interstitialAd.getAdId());
                    AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",interstitial onInterstitialError code:"+code+",message:"+message);
                    if(onInterstitialShowListener != null){
                        onInterstitialShowListener.onInterstitialError(code,message);
                    }
                }

                @Override
                public void onInterstitialImpression() {
                    // The impression is tracked with the network, source and real-source names and
                    // ids from the pulled copy.
                    FirebaseLog.getInstance().trackRCThirdMediationShow(placementId, interstitialAd.getNetworkSourceName(),
                            interstitialAd.getSourceId(), interstitialAd.getRealSourceName(), interstitialAd.getRealSourceId(), interstitialAd.getAdId());
                    AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",interstitial onInterstitialImpression");
                    if(onInterstitialShowListener != null){
                        onInterstitialShowListener.onInterstitialImpression();
                    }
                }
            });
        }catch (Exception | Error e){
            // Catching Error as well as Exception keeps an adapter crash from escaping the show
            // call. The flag and watcher are rolled back, a new load starts, and the listener gets
            // code -1.
            e.printStackTrace();
            setAdShowState(placementId,false);
            cancelInterstitialShowWatcher();
            fetchInterstitial(placementId, network, null);
            if(onInterstitialShowListener != null){
                onInterstitialShowListener.onInterstitialError(-1, "Adapter Exception");
            }//end if
        }
    }//end showInterstitialAd

    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public void showAppOpenAd(String network, String placementId, OnAppOpenAdsShowListener onAppOpenAdsShowListener) {
        // Same flow as the interstitial show, but click and impression are only forwarded with no
        // tracking, and close requests no prebid.
        setAdShowState(placementId,true);
        AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",showAppOpenAd state:"+getAdShowState(placementId));

        // Pulling empties the app-open slot, and the pull returns null if cloning fails.
        AppOpenAd appOpenAd = pullAppOpenAd(placementId);
        if (appOpenAd == null) {
            setAdShowState(placementId,false);
            if (onAppOpenAdsShowListener != null) {
                onAppOpenAdsShowListener.onAppOpenAdsError(-1, "ad source is null");
            }//end if
            return;
        }//end if
        AbstractAdapter abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(wrapMediationNetwork(network));
        if (abstractAdapter == null) {
            setAdShowState(placementId,false);
            if (onAppOpenAdsShowListener != null) {
                onAppOpenAdsShowListener.onAppOpenAdsError(-1, "network not support");
            }//end if
            return;
        }//end if
        try {
            startAppOpenShowWatcher(placementId,network);
            abstractAdapter.showAdapterAppOpenAd(appOpenAd, new OnAppOpenAdsShowListener() {

                @Override
                public void onAppOpenAdsClick() {
                    if (onAppOpenAdsShowListener != null) {
                        onAppOpenAdsShowListener.onAppOpenAdsClick();
                    }
                }

                @Override
                public void onAppOpenAdsClose() {
                    setAdShowState(placementId,false);
                    cancelAppOpenShowWatcher();
                    // Closing reloads with a null cache listener, so startSuccess and startFailed
                    // are not called for this load.
                    fetchAppOpen(placementId, network,null);
                    AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",appOpen onAppOpenAdClose");
                    if (onAppOpenAdsShowListener != null) {
                        onAppOpenAdsShowListener.onAppOpenAdsClose();
                    }//end if
                }

                @Override
                public void onAppOpenAdsError(int code, String message) {
                    // An error lowers the flag and reloads but leaves the watcher running until it
                    // fires or the next app-open show replaces it.
                    setAdShowState(placementId,false);
                    fetchAppOpen(placementId, network,null);

                    AdapterLogger.logSdk(TAG+" work for pid:"+placementId+",appOpen onAppOpenAdsError code:"+code+",message:"+message);
                    if (onAppOpenAdsShowListener != null) {
                        onAppOpenAdsShowListener.onAppOpenAdsError(code, message);
                    }//end if
                }

                @Override
                public void onAppOpenAdsImpression() {
                    if (onAppOpenAdsShowListener != null) {
                        onAppOpenAdsShowListener.onAppOpenAdsImpression();
                    }//end if
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            setAdShowState(placementId,false);
            cancelAppOpenShowWatcher();
            fetchAppOpen(placementId, network,null);
            if (onAppOpenAdsShowListener != null) {
                onAppOpenAdsShowListener.onAppOpenAdsError(-1, "Adapter Exception");
            }//end if
        }
    }//end showAppOpenAd

    /**
     * Third party support
     * Max
     * moPub
     * TradPlus
     * **/
    public void showRewardedVideoAd(final String network, final String placementId, final OnRewardedVideoShowListener listener) {
        // Same flow as the interstitial show, with video-specific callbacks and an extra server
        // callback when the reward is granted.
        setAdShowState(placementId, true);
        AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",showRewardedVideoAd state:"+getAdShowState(placementId));

        // The pulled copy is final so every callback below can read its ids for tracking.
        final RewardedVideoAd rewardedVideoAd = pullRewardedVideoAd(placementId);
        if (rewardedVideoAd == null) {
            setAdShowState(placementId,false);
            if (listener != null) {
                listener.onRewardedVideoError(-1, "ad source is null");
            }//end if
            return;
        }//end if

        AbstractAdapter abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(wrapMediationNetwork(network));
        if (abstractAdapter == null) {
            setAdShowState(placementId,false);
            if (listener != null) {
                listener.onRewardedVideoError(-1, "network not support");
            }//end if
            return;
        }//end if

        try {
            startRewardShowWatcher(placementId,network);
            abstractAdapter.showAdapterRewardedVideo(rewardedVideoAd, new OnAdapterVideoShowListener() {
                @Override
                public void onVideoClick() {
                    AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",mediation reward click");
                    FirebaseLog.getInstance().trackRCThirdMediationClick(placementId, rewardedVideoAd.getSourceId(), rewardedVideoAd.getAdId());
                    if (listener != null) {
                        listener.onRewardedVideoClick();
                    }
                }

                @Override
                public void onVideoClose() {
                    // Close lowers the flag, tracks, cancels the watcher, optionally requests a
                    // prebid and then reloads, in that order.
                    setAdShowState(placementId, false);
                    FirebaseLog.getInstance().trackRCThirdMediationClose(placementId, rewardedVideoAd.getSourceId(), rewardedVideoAd.getAdId());
                    cancelRewardShowWatcher();

                    if (!RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
                        BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getBidSize(placementId));
                    }

                    fetchRewardedVideo(placementId, network, null);
                    AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",mediation reward close");
                    if (listener != null) {
                        listener.onRewardedVideoClose();
                    }
                }

                @Override
                public void onVideoError(int code, String message) {
                    setAdShowState(placementId, false);
                    // A show error reloads at once but does not cancel the watcher.
                    fetchRewardedVideo(placementId, network, null);

                    FirebaseLog.getInstance().trackRCThirdMediationShowError(placementId, rewardedVideoAd.getSourceId(), code+message, rewardedVideoAd.getAdId());
                    AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",mediation reward error,code:"+code+",message:"+message);
                    if (listener != null) {
                        listener.onRewardedVideoError(code, message);
                    }
                }

                @Override
                public void onVideoFinish() {
                    // Finish and playing events are only logged and forwarded. They change no
                    // state.
                    AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",mediation reward finish");
                    if (listener != null) {
                        listener.onRewardedVideoFinish();
                    }
                }

                @Override
                public void onVideoPlaying() {
                    AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",mediation reward playing");
                    if (listener != null) {
                        listener.onRewardedVideoPlaying();
                    }
                }

                @Override
                public void onVideoRewarded(String rewardItem, String rewardPlacementId) {
                    // The log shows the adapter's rewardPlacementId, not placementId. That id
                    // is also handed to the server callback.
                    AdapterLogger.logSdk(TAG+"work for pid:"+rewardPlacementId+",mediation reward rewarded");
                    // The rewarded context is looked up by name through ContextProxy and, when
                    // present, receives the server callback before the app listener hears of the
                    // reward.
                    RewardedContext rewardedContext = (RewardedContext) ContextProxy.getNoxContext("aiad_rewarded_context");
                    if (rewardedContext != null) {
                        rewardedContext.invokeServerCallback(rewardPlacementId);
                    }//end if
                    if (listener != null) {
                        listener.onRewardedVideoRewarded(rewardItem);
                    }//end if
                }

                @Override
                public void onVideoStart() {
                    AdapterLogger.logSdk(TAG+"work for pid:"+placementId+",mediation reward start");
                    // Show tracking for rewarded ads starts on video start, and only the source
                    // and ad ids are passed.
                    FirebaseLog.getInstance().trackRCThirdMediationShow(placementId, rewardedVideoAd.getSourceId(), rewardedVideoAd.getAdId());
                    if (listener != null) {
                        listener.onRewardedVideoStart();
                    }//end if
                }
            });
        } catch (Exception | Error e) {
            // Same rollback as the other shows: flag lowered, watcher cancelled, reload started
            // and code -1 reported.
            e.printStackTrace();
            setAdShowState(placementId, false);
            cancelRewardShowWatcher();
            fetchRewardedVideo(placementId, network, null);
            if (listener != null) {
                listener.onRewardedVideoError(-1, "Adapter Exception");
            }//end if
        }
    }//end showRewardedVideoAd


    /****************************end showAd CallBack**********************************************/


    /****************************start utils**********************************************/


    public String getRequestSource(String placementId){
        // Returns the network recorded by the latest public fetch call for the placement, or null
        // if none was made.
        if(requestSource.containsKey(placementId)){
            return requestSource.get(placementId);
        }
        return null;
    }

    /**
     * Builds the adapter key for availability checks and shows; for example, a network named X
     * becomes XMediation.
     */
    private String wrapMediationNetwork(String network) {
        return network + MEDIATION_NETWORK_WRAP_SUFFIX;
    }

    /**
     * Used only by the timeout reset. It maps the one prefixed name checked here to its base name
     * before appending the suffix, so both names reach the same adapter.
     */
    private String adapterNameWrapper(String networkName) {
        return ("PrebidMoPub".equals(networkName) ? "MoPub" : networkName) + MEDIATION_ADAPTER_SUFFIX;
    }

    /**
     * Takes a clone and empties the slot. If cloning is not supported, the exception is printed,
     * null is returned and the slot is still emptied.
     */
    private AppOpenAd pullAppOpenAd(String placementId){
        AppOpenAd appOpenAd = null;
        if(appOpenAdMap.containsKey(placementId)){
            AppOpenAd value = appOpenAdMap.get(placementId);
            if(value != null){
                try {
                    appOpenAd = (AppOpenAd) value.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }//end try
                appOpenAdMap.put(placementId, null);
            }//end if
        }//end if
        return appOpenAd;
    }//end pullAppOpenAd

    /**
     * Consumes the cached banner and, if one was taken, starts the next banner load from the saved
     * request config, unless the network branch is null or equals the excluded literal.
     */
    public BannerAd pullBannerAd(String placementId){
        BannerAd bannerAd = null;
        if(bannerAdMap.containsKey(placementId)){
            BannerAd value = bannerAdMap.get(placementId);
            if(value != null){
                bannerAd = (BannerAd) value.clone();
                bannerAdMap.put(placementId, null);

                // The branch comes from the config cache, not from the network used to load the
                // pulled ad.
                String network = CacheConfigManager.getInstance().getNetworkBranch(placementId);
                Log.e("test","pullBannerAd branch:"+network);
                if(network != null && !network.equals("TradPlus")){
                    ConfigRequestTempEntity configRequestTempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(placementId);
                    if(configRequestTempEntity != null){
                        // The reload uses the placement id, size and native type stored in the
                        // request config rather than the pulled ad.
                        fetchBanner(configRequestTempEntity.getPlacementId(), network, configRequestTempEntity.getAdSize(), configRequestTempEntity.getNativeType(), null);

                        // When native ads may show on this banner placement, the paired native
                        // placement is refilled too, with native type -1.
                        if(RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)){
                            String nativePlacementId = AdPlacementManager.getInstance().assembleNativeBannerPlacementId(placementId);
                            fetchNative(nativePlacementId,network,configRequestTempEntity.getAdSize(),-1,null);
                        }
                    }//end if
                }
            }//end if
        }//end if
        return bannerAd;
    }//end pullBannerAd

    /**
     * Consumes the cached native ad and refills from the saved request config. The network branch
     * is passed even when null, unlike in pullBannerAd.
     */
    public NativeAd pullNativeAd(String placementId){
        NativeAd nativeAd = null;
        if(nativeAdMap.containsKey(placementId)){
            NativeAd value = nativeAdMap.get(placementId);
            if(value != null){
                nativeAd = (NativeAd) value.clone();
                nativeAdMap.put(placementId, null);

                ConfigRequestTempEntity configRequestTempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(placementId);
                String network = CacheConfigManager.getInstance().getNetworkBranch(placementId);
                if(configRequestTempEntity != null){
                    fetchNative(configRequestTempEntity.getPlacementId(), network, configRequestTempEntity.getAdSize(), -1, null);

                    if(RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)){
                        // With native-on-banner enabled, a banner fetch also starts for the id
                        // produced by substring(14) of this placement id.
                        fetchBanner(placementId.substring(14),network,configRequestTempEntity.getAdSize(),-1,null);
                    }
                }
            }//end if
        }//end if
        return nativeAd;
    }//end pullNativeAd

    /**
     * Clones and empties the rewarded slot, so each cached ad can be shown only once. It does not
     * trigger a reload itself.
     */
    private RewardedVideoAd pullRewardedVideoAd(String placementId){
        RewardedVideoAd rewardedVideoAd = null;
        if(rewardedVideoAdMap.containsKey(placementId)){
            RewardedVideoAd value = rewardedVideoAdMap.get(placementId);
            if(value != null){
                rewardedVideoAd = (RewardedVideoAd) value.clone();
                rewardedVideoAdMap.put(placementId, null);
            }//end if
        }//end if
        return rewardedVideoAd;
    }//end pullRewardedVideoAd

    /**
     * Clones and empties the interstitial slot. Reloading is left to the show callbacks and
     * availability checks.
     */
    private InterstitialAd pullInterstitialAd(String placementId){
        InterstitialAd interstitialAd = null;
        if(interstitialAdMap.containsKey(placementId)){
            InterstitialAd value = interstitialAdMap.get(placementId);
            if(value != null){
                interstitialAd = (InterstitialAd) value.clone();
                interstitialAdMap.put(placementId, null);
            }//end if
        }//end if
        return interstitialAd;
    }//end pullInterstitialAd


    /****************************end utils**********************************************/


    /****************************start append**********************************************/


    private void setRequestSource(String placementId, String requestSourceName){
        // Overwrites any earlier network for the placement.
        requestSource.put(placementId,requestSourceName);
    }

    /**
     * True means a load is in progress.
     */
    private void setBannerLoadState(String placementId, Boolean loading) {
        // Stores the flag per placement, and the matching getter treats a missing entry as not
        // loading.
        bannerLoadState.put(placementId, loading);
    }

    /**
     * Returns false for a placement that has never been loaded.
     */
    private boolean isBannerAdLoading(String placementId) {
        if (bannerLoadState.containsKey(placementId)) {
            return bannerLoadState.get(placementId);
        }//end if
        return false;
    }//end isBannerAdLoading

    private void setNativeLoadState(String placementId, Boolean loading) {
        nativeLoadState.put(placementId, loading);
    }//end setNativeLoadState

    /**
     * Returns false for a native placement with no entry.
     */
    private boolean isNativeAdLoading(String placementId) {
        if (nativeLoadState.containsKey(placementId)) {
            return nativeLoadState.get(placementId);
        }//end if
        return false;
    }//end isNativeAdLoading

    private void setInterstitialLoadState(String placementId, Boolean loading) {
        interstitialLoadState.put(placementId, loading);
    }//end setInterstitialLoadState

    /**
     * Returns false for an interstitial placement with no entry.
     */
    private boolean isInterstitialAdLoading(String placementId) {
        if (interstitialLoadState.containsKey(placementId)) {
            return interstitialLoadState.get(placementId);
        }//end if
        return false;
    }//end isInterstitialAdLoading

    private void setRewardedVideoLoadState(String placementId, Boolean loading) {
        rewardedVideoLoadState.put(placementId, loading);
    }//end setRewardedVideoLoadState

    /**
     * Returns false for a rewarded placement with no entry.
     */
    private boolean isRewardedVideoAdLoading(String placementId) {
        if (rewardedVideoLoadState.containsKey(placementId)) {
            return rewardedVideoLoadState.get(placementId);
        }//end if
        return false;
    }//end isRewardedVideoAdLoading

    private void setAppOpenLoadState(String placementId, Boolean loading) {
        appOpenLoadState.put(placementId, loading);
    }//end setAppOpenLoadState

    /**
     * Returns false for an app-open placement with no entry.
     */
    private boolean isAppOpenAdLoading(String placementId) {
        if (appOpenLoadState.containsKey(placementId)) {
            return appOpenLoadState.get(placementId);
        }//end if
        return false;
    }//end isAppOpenAdLoading

    /**
     * Skipped while a show is marked for the placement in strict mode, and when no request config
     * was saved for it, so availability checks never start a load for an unconfigured placement.
     */
    private void reloadInterstitialAd(String network, String pid){
        if(getAdShowState(pid)){return;}

        ConfigRequestTempEntity tempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(pid);
        if(tempEntity != null){
            fetchInterstitial(pid, network, null);
        }//end if
    }//end reloadInterstitialAd

    /**
     * Rewarded reload, with the same two conditions as the interstitial reload.
     */
    private void reloadRewardedVideoAd(String network, String pid) {
        if(getAdShowState(pid)){return;}

        ConfigRequestTempEntity tempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(pid);
        if (tempEntity != null) {
            fetchRewardedVideo(pid, network,null);
        }//end if
    }//end reloadRewardedVideoAd

    /**
     * App-open reload, with the same two conditions, and it passes no cache listener.
     */
    private void reloadAppOpenAd(String network, String pid){
        if(getAdShowState(pid)){return;}

        ConfigRequestTempEntity tempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(pid);
        if(tempEntity != null){
            fetchAppOpen(pid, network,null);
        }//end if
    }//end reloadAppOpenAd

    /**
     * Banner and native reloads ignore the show flag and take their size and native type from the
     * saved config.
     */
    private void reloadBannerAd(String network, String pid) {
        ConfigRequestTempEntity tempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(pid);
        if (tempEntity != null) {
            fetchBanner(pid, network, tempEntity.getAdSize(), tempEntity.getNativeType(), null);
        }//end if
    }//end reloadBannerAd

    /**
     * Native reload, using the saved config's size and native type.
     */
    private void reloadNativeAd(String network, String pid) {
        ConfigRequestTempEntity tempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(pid);
        if (tempEntity != null) {
            fetchNative(pid, network, tempEntity.getAdSize(), tempEntity.getNativeType(), null);
        }//end if
    }//end reloadNativeAd

    private void registerApplicationLifecycle(){
        BaseContext mainContext = ContextProxy.getDefaultContext();
        if (mainContext == null) {
            return;
        }//end if
        mainContext.getContext();
    }//end registerApplicationLifecycle

    /**
     * Outside strict mode this always returns false, so the show flag never blocks reloads even
     * though it is still recorded.
     */
    private boolean getAdShowState(String placementId){
        boolean result=false;
        if(Telnono.getInstance().getTelnonoOptions().isStrictMode()){
            if(adShowState.containsKey(placementId)){
                result=adShowState.get(placementId);
            }
        }//end if
        return result;
    }//end getAdShowState

    /**
     * Written on every show start and end whatever the mode; only the read is gated by strict
     * mode.
     */
    private void setAdShowState(String placementId, boolean showState){
        adShowState.put(placementId,showState);
    }

    public void startInterstitialShowWatcher(String pid, String network){
        // Timeout of 125000 ms, which is 2 minutes plus 5 seconds. Ticks every minute do nothing.
        // Starting again cancels the previous timer before replacing the field.
        cancelInterstitialShowWatcher();
        interstitialShowCountDownTimer=new ShowCountDownTimer(2*60*1000+5*1000, 60*1000, pid, network);
        interstitialShowCountDownTimer.start();
    }//end startInterstitialShowWatcher

    /**
     * Cancelling an already finished or cancelled timer has no effect, so close and exception
     * paths can call this unconditionally.
     */
    public void cancelInterstitialShowWatcher(){
        if(interstitialShowCountDownTimer!=null){
            interstitialShowCountDownTimer.cancel();
        }//end if
    }//end cancelInterstitialShowWatcher

    /**
     * Rewarded counterpart of the interstitial watcher. Starting again cancels the running
     * rewarded timer before replacing it.
     */
    public void startRewardShowWatcher(String pid, String network){
        cancelRewardShowWatcher();
        rewardShowCountDownTimer=new ShowCountDownTimer(2*60*1000+5*1000, 60*1000, pid, network);
        rewardShowCountDownTimer.start();
    }

    /**
     * Stops the rewarded timeout if one was started.
     */
    public void cancelRewardShowWatcher(){
        if(rewardShowCountDownTimer!=null){
            rewardShowCountDownTimer.cancel();
        }
    }

    /**
     * App-open counterpart of the interstitial watcher, with the same timeout and tick period.
     */
    public void startAppOpenShowWatcher(String pid, String network){
        cancelAppOpenShowWatcher();
        appOpenShowCountDownTimer=new ShowCountDownTimer(2*60*1000+5*1000, 60*1000, pid, network);
        appOpenShowCountDownTimer.start();
    }

    /**
     * Stops the app-open timeout if one was started.
     */
    public void cancelAppOpenShowWatcher(){
        if(appOpenShowCountDownTimer!=null){
            appOpenShowCountDownTimer.cancel();
        }
    }

    /**
     * Runs when a show watcher expires and treats the show as closed by resetting the adapter and
     * lowering the show flag. It starts no reload and notifies no app listener.
     */
    private void resetAdapterState(String pid, String network){
        AdapterLogger.logSdk(TAG+" work for pid:"+pid+",show timeout,thinking close,reset state.");
        AbstractAdapter abstractAdapter = AdUnitManager.getInstance().getAvailableAdapter(adapterNameWrapper(network));
        if(abstractAdapter != null){
            abstractAdapter.resetAdapter();
        }//end if
        setAdShowState(pid,false);
    }//end resetAdapterState

    /**
     * Carries the placement and network so that expiry resets the right adapter. Ticks are
     * ignored.
     */
    class ShowCountDownTimer extends CountDownTimer {
        private String placementId;
        private String branch;

        public ShowCountDownTimer(long millisInFuture, long countDownInterval, String pid, String network) {
            super(millisInFuture, countDownInterval);
            placementId=pid;
            branch=network;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Fires only if the matching cancel call never came, that is, when no close, exception
            // or newer show of the same format cancelled the timer first.
            resetAdapterState(placementId,branch);
        }
    }

    /**
     * The listener is removed even when none was registered, so each wait is answered at most once
     * per stored ad.
     */
    private void waitingAdCallback(String pid) {
        if(!TextUtils.isEmpty(pid)){
            OnWaitListener onWaitListener = WaitListenerRegistry.getInstance().getListener(pid);
            if(onWaitListener != null){
                onWaitListener.waitBack(pid);
            }//end if
            WaitListenerRegistry.getInstance().removeListener(pid);
        }//end if
    }//end waitingAdCallback

    /**
     * Peeks at the cached ad without consuming it, taking the placement from AdPlacementManager
     * rather than the config cache used by hasAvailableAd. For type 4 with native-on-banner
     * enabled it runs the revenue comparison, which also records the winner.
     */
    public NoxAd getAvailableThirdAd(String pid){
        NoxAd noxAd=null;
        PlacementEntity placementEntity = AdPlacementManager.getInstance().getPlacement(pid);
        if (placementEntity != null) {
            int adType = placementEntity.getAdType();
            switch (adType) {
                case 5:
                    noxAd=getInterstitialAd(pid);
                    break;
                case 3:
                    noxAd=getRewardedVideoAd(pid);
                    break;
                case 2:
                    noxAd=getNativeAd(pid);
                    break;
                case 7:
                    noxAd=getAppOpenAd(pid);
                    break;
                case 4:
                    if(RCConfigManager.getInstance().isNativeShowOnBannerPlacement(pid)){
                        noxAd=bidBannerAndNative(pid);
                    }else {
                        noxAd=getBannerAd(pid);
                    }
                    break;
            }
        }
        return noxAd;
    }

    /**
     * Precondition: bidBannerAndNative must have recorded a winner for this id, because the stored
     * Integer is unboxed to int. Both slots are pulled, so the losing ad is discarded and both
     * formats start refilling, and only the winner is returned.
     */
    public NoxAd pullWinnerInBannerAndNative(String placementId){
        NoxAd noxAd=null;
        if(RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)){
            int type = winnerAdTypeMap.get(placementId);
            String nativePlacementId = AdPlacementManager.getInstance().assembleNativeBannerPlacementId(placementId);
            if (2 == type) {
                pullBannerAd(placementId);
                noxAd = pullNativeAd(nativePlacementId);
            } else {
                pullNativeAd(nativePlacementId);
                noxAd = pullBannerAd(placementId);
            }
        }else{
            // Without native-on-banner this is a plain banner pull, including its reload.
            noxAd = pullBannerAd(placementId);
        }

        return noxAd;
    }

    /**
     * Multiplies each ad's revenue by 1000 and uses -1 for a missing ad. Native wins only when
     * strictly higher, so ties and the case with neither ad go to the banner slot, which then
     * returns null. Example: native revenue 0.003 gives 3.0 and banner revenue 0.002 gives 2.0, so
     * the native ad is returned and 2 is recorded.
     */
    private NoxAd bidBannerAndNative(String pid){
        double bannerCpm = -1.0;
        double nativeCpm = -1.0;

        NoxAd ad = null;
        String nativePlacementId = AdPlacementManager.getInstance().assembleNativeBannerPlacementId(pid);
        NoxAd nativeAd = getNativeAd(nativePlacementId);
        if(nativeAd != null){
            nativeCpm=nativeAd.getRevenue()*1000;
        }
        //banner has same cpm or bigger
        NoxAd bannerAd = getBannerAd(pid);
        if(bannerAd != null){
            bannerCpm=bannerAd.getRevenue()*1000;
        }
        if(nativeCpm > bannerCpm){
            ad = getNativeAd(nativePlacementId);
            winnerAdTypeMap.put(pid,2);
        }else{
            ad = getBannerAd(pid);
            winnerAdTypeMap.put(pid,4);
        }

        return ad;
    }


    /****************************end append**********************************************/

}//end ThirdSpecialMediationManagerHelper
