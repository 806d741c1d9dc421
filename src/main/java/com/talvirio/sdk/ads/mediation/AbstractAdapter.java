package com.talvirio.sdk.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.AdRevenueTracker;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.listener.OnAdPaidListener;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnAudioShowListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnNativeTemplateStateListener;
import com.talvirio.sdk.ads.listener.OnPrivacyInitListener;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationAudioAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.AppOpenAdsManager;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKRequestEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.net.util.AdTypeConverter;
import com.talvirio.sdk.net.util.HashUtils;
import com.talvirio.sdk.net.util.TimeUtils;
import com.talvirio.sdk.rcconfig.RCConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAdapter {

    /**
     * Used both as the logcat tag and as the opening of every AdapterLogger line, so log lines
     * from all adapters share one searchable prefix.
     */
    private static final String TAG="[AbstractAdapter] ";

    /**
     * Replaced on every initAdapter call, including calls where the adapter is already initialised
     * and init is skipped, so the most recent caller's listener is the one kept.
     */
    protected OnVideoPlacementAvailableListener availableListener;
    /**
     * Written by registerNativeStateListener and keyed by ad id; registering a second listener for
     * the same id replaces the first rather than adding to it.
     */
    protected Map<String, OnNativeTemplateStateListener> templateListeners = new HashMap<>();
    protected Map<String, OnAdapterVideoShowListener> videoShowListeners = new HashMap<>();
    protected Map<String, OnInterstitialShowListener> interstitialShowListeners = new HashMap<>();



    /**
     * Set once in the constructor. getSourceName strips it to the source name stamped on every
     * wrapped ad, errorLog puts it in brackets, and loadAdapterNativeAd compares it to pick how
     * the native result is wrapped.
     */
    private String adapterName;
    /**
     * Only setDebugMode changes this; logable() lets adapter logs through when either this flag or
     * the global adapter-log switch is on.
     */
    private boolean isDebug = false;
    /**
     * isInit becomes true once initForResult reports success, or, with initAdapter, as soon as
     * init is attempted; setInit lets a subclass change it directly.
     */
    private boolean isInit = false;
    /**
     * True only while an initForResult call is waiting for its callback; overlapping
     * initAdapterForResult calls are answered with onInitFailed while it is set.
     */
    private boolean isIniting = false;
    /**
     * Null until one of the two init entry points stores it; getBaseRequestString dereferences it
     * without a check, so it depends on an earlier init call.
     */
    private BaseContext noxContext;


    //Record Ad loaded time for calculate adexpired
    protected Map<String, Long> interstitialLoadedMomentMap = new HashMap<>();

    /**
     * Load moments in milliseconds from System.currentTimeMillis, keyed by ad id; written by a
     * successful rewarded video load and read by isAdExpired with module 3.
     */
    protected Map<String, Long> rewardedLoadedMomentMap = new HashMap<>();

    /**
     * Same as above for rewarded interstitial loads, read by isAdExpired with module 9.
     */
    protected Map<String, Long> rewardedInterstitialMomentMap = new HashMap<>();


    /**
     * The temp map is keyed by adId and holds banners from load until a failed load or destroy. The
     * showing map is keyed by placementId, so there is at most one showing banner per placement.
     */
    private Map<String, BannerAd> tempBannerMap = new HashMap<>();
    /**
     * One slot per placement id; showAdapterBannerAd writes it, destroyAdapterBannerAd clears it,
     * and the load impression handler reads it to choose which banner to track.
     */
    private Map<String, BannerAd> showingBannerMap = new HashMap<>();

    /**
     * Only records the name; nothing touches the network until initAdapter or initAdapterForResult
     * runs.
     */
    public AbstractAdapter(String adapterName) {
        this.adapterName = adapterName;

    }

    /**
     * Resolves the app label by reading the labelRes of the application and loading that string
     * resource. When the label is a literal rather than a resource, labelRes is 0 and getString
     * throws, which, like a failed package lookup, is caught and turned into a null result.
     */
    protected static synchronized String getAppName(Context context) {
        try {
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the process-wide default context and casts it to MainContext. Its own context is
     * preferred, its application context is the fallback, and null comes back when no default
     * context is registered. Load and show methods hand this result to the subclass, and several
     * of them refuse to continue when it is null or not an Activity.
     */
    protected Context getContext() {
        Context contextResult = null;
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        if (mainContext != null) {
            contextResult = mainContext.getContext();
            if (contextResult == null) {
                contextResult = mainContext.getApplicationContext();
            }
        }
        return contextResult;
    }

    /**
     * Major version no.
     */
    protected final String getDefaultMediationSDKVersion() {
        String adapterVersion = this.getAdapterVersion();
        int index = adapterVersion.lastIndexOf(".");
        return adapterVersion.substring(0, index);
    }

    /**
     * Called at most once through initAdapter, with the Android context taken from the BaseContext
     * and the same listener that initAdapter stores in availableListener; any exception it throws
     * is logged and swallowed by the caller.
     */
    protected abstract void init(Context context, AdUnitEntity adUnitConfig, OnVideoPlacementAvailableListener availableInitListener);

    /**
     * Base answer returned by isGDPRGeo; false unless a subclass overrides it.
     */
    protected boolean isAdapterGDPRGeo(){
        return false;
    }

    /**
     * This uses the BaseContext saved by initAdapter or initAdapterForResult, so calling it before
     * init throws.
     */
    protected String getBaseRequestString(String adModule) {
        // Builds a request entity from the saved context's Android context, app key and token plus
        // the given module, then serialises it with AdTypeConverter.toJson and returns the JSON
        // text.
        SDKRequestEntity entity = new SDKRequestEntity();
        entity.initRequestEntity(this.noxContext.getContext(),
                noxContext.getAppInfo().getAppkey(),
                adModule, noxContext.getAppInfo().getToken());
        return AdTypeConverter.toJson(entity);
    }


    /**
     * Fire-and-forget init. The flag is set before the subclass init runs, so only the first call
     * ever reaches init, whether that init succeeds, fails or throws; later calls only swap
     * availableListener. A throw from init is logged and leaves isInit true.
     */
    public final void initAdapter(String placementId, BaseContext context, AdUnitEntity adUnitConfig, OnVideoPlacementAvailableListener listener) {
        availableListener = listener;
        if (!isInit) {
            isInit = true;
            // adUnitConfig may be null here; the null check guards only the log line, and the
            // value is passed on to init unchanged.
            if (adUnitConfig != null) {
                AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+adUnitConfig.getAdSource()+",adapter init start");
            }
            try {
                // Stored before init is called, so getBaseRequestString already works from inside
                // init.
                this.noxContext = context;
                this.init(context.getContext(), adUnitConfig, listener);

            } catch (Exception e) {
                Log.w(TAG, "init exception");
            }
        }
    }

    /**
     * Callback-based init with three outcomes. Already initialised answers onInitSuccess at once;
     * an init still pending answers onInitFailed at once and leaves the pending one alone;
     * otherwise isIniting is set and initForResult runs. A failed result clears both flags so the
     * next call starts over, and a success sets isInit so later calls return at once.
     */
    public final void initAdapterForResult(String placementId,BaseContext context, AdUnitEntity adUnitConfig,final OnAdapterInitListener initListener){
        if (isInit) {
            if (initListener != null) {
                initListener.onInitSuccess();
            }
            return;
        }

        if (isIniting) {
            if (initListener != null) {
                initListener.onInitFailed();
            }
            return;
        }
        // Set before any subclass work so that a second call arriving while the callback is
        // outstanding takes the in-flight branch above.
        isIniting = true;

        // adUnitConfig is dereferenced here, outside the try, so this entry point requires a
        // non-null config, unlike initAdapter which checks for null.
        AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+adUnitConfig.getAdSource()+",adapter init");

        try {
            this.noxContext = context;
            // The wrapper updates the flags before notifying the caller, so a caller that retries
            // from inside onInitFailed finds isIniting false and reaches initForResult again
            // instead of the in-flight branch.
            this.initForResult(context.getContext(), adUnitConfig, new OnAdapterInitListener() {
                @Override
                public void onInitFailed() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+adUnitConfig.getAdSource()+",adapter init failed");

                    // isInit is also cleared, in case a subclass had set it through setInit during
                    // the attempt.
                    isInit = false;
                    isIniting = false;
                    if(initListener!=null){
                        initListener.onInitFailed();
                    }
                }

                @Override
                public void onInitSuccess() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+adUnitConfig.getAdSource()+",adapter init success");

                    isInit = true;
                    isIniting = false;
                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                }
            });

        } catch (Exception e) {
            // A synchronous throw from initForResult lands here; the outcome depends on whether
            // the subclass already called back before throwing.
            Log.w(TAG, "init exception");
            // A throw before initForResult reported counts as a failure, so the next call retries.
            if (isIniting) {
                isIniting = false;
                if (initListener != null) {
                    initListener.onInitFailed();
                }
            }
        }
    }


    /**
     * Subclasses reached through initAdapterForResult must override this and call the listener
     * once; this default never calls it, which leaves isIniting set so every later
     * initAdapterForResult call answers onInitFailed.
     */
    protected void initForResult(Context context, AdUnitEntity adUnitConfig, final OnAdapterInitListener initListener){

    }

    /**
     * This returns false at once when remote config turns expiry off for this placementId. Only
     * module 5 (interstitial), module 3 (rewarded video) and module 9 (rewarded interstitial) are
     * checked; any other module value is never treated as expired. Expiry is one hour (3600) after
     * the load moment recorded under the adId.
     */
    protected boolean isAdExpired(int adModule, String adId, String placementId) {
        boolean isExpired = false;

        // Remote config is checked first, so with expiry turned off for the placement no map
        // lookup and no resetAdapter call happen.
        if (!RCConfigManager.getInstance().isAdExpireEnable(placementId)) {
            return false;
        }

        // 5: interstitial, 3: rewarded video, 9: rewarded interstitial
        switch (adModule) {
            case 5:
                // An ad id with no recorded moment leaves isExpired false, so ids the maps never
                // saw are treated as fresh.
                if (interstitialLoadedMomentMap.containsKey(adId)) {
                    Long loadedMoment = interstitialLoadedMomentMap.get(adId);
                    // isInPeriodTime is true while the ad is still inside the period, so expiry is
                    // its negation.
                    isExpired = !isInPeriodTime(loadedMoment, 3600);
                }
                break;
            case 3:
                if (rewardedLoadedMomentMap.containsKey(adId)) {
                    Long loadedMoment = rewardedLoadedMomentMap.get(adId);
                    isExpired = !isInPeriodTime(loadedMoment, 3600);
                }
                break;
            case 9:
                if (rewardedInterstitialMomentMap.containsKey(adId)) {
                    Long loadedMoment = rewardedInterstitialMomentMap.get(adId);
                    isExpired = !isInPeriodTime(loadedMoment, 3600);
                }
                break;
        }

        //Expired, reset the adapter
        if (isExpired) {
            // resetAdapter is a no-op in this class. The recorded moment is not removed, so later
            // checks for the same ad id keep reporting it as expired.
            resetAdapter();
        }

        return isExpired;
    }

    /**
     * Overridable hook around TimeUtils.isInPeriod, taking the millisecond moment and the period
     * 3600; both isAdExpired and isAdapterNativeAdValid measure age through it.
     */
    protected boolean isInPeriodTime(long timeStamp, long period) {
        return TimeUtils.isInPeriod(timeStamp, period);
    }

    protected final boolean isInit() {
        return isInit;
    }

    protected final boolean logable() {
        // Either switch is enough; the debug flag lets one adapter log even while global adapter
        // logging is off.
        return AdapterLogger.isAdapterLogEnabled() || isDebug;
    }

    /**
     * Changing the flag changes whether initAdapter calls init again and whether
     * initAdapterForResult answers onInitSuccess at once.
     */
    protected void setInit(boolean init) {
        isInit = init;
    }

    protected final boolean isMuted() {
        // Read from the global SDK options on each call, so a change takes effect on the next call
        // that asks.
        return Telnono.getInstance().getTelnonoOptions().isMuted();
    }

    protected final String generateAdId(String placementId) {
        // The id depends only on the placement id and the current millisecond, so two loads for
        // one placement within the same millisecond get the same id and share entries in the
        // load-moment and temp banner maps.
        return HashUtils.hash(placementId + System.currentTimeMillis());
    }

    //banner
    private MediationBannerAd getBannerAgent() {
        // A cast to an interface the adapter does not implement throws ClassCastException, which
        // is caught and turned into null; the public methods test the result together with the
        // matching instanceof check.
        try {
            return (MediationBannerAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return null;
    }

    /**
     * Same cast-or-null pattern for the audio interface.
     */
    private MediationAudioAd getAudioAdAgent() {
        try {
            return (MediationAudioAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return null;
    }

    /**
     * Same cast-or-null pattern for the app open interface.
     */
    private MediationAppOpenAd getAppOpenAdAgent(){
        try{
            return (MediationAppOpenAd) this;
        }catch (Exception e){
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return null;
    }

    //banner temp
    private void removeTempBannerAd(String adId) {
        // Called on a banner load error, a load exception and destroy; a successful load keeps the
        // entry, so it lives until the banner is destroyed.
        tempBannerMap.remove(adId);
    }

    /**
     * Showing another banner for the same placement replaces the earlier entry, so the load
     * impression handler always finds the banner shown last.
     */
    private void recordShowingBanner(String placementId, BannerAd bannerAd) {
        showingBannerMap.put(placementId, bannerAd);
    }

    /**
     * Removes whatever banner the placement holds, even if it is not the one being destroyed.
     */
    private void clearShowingBanner(String placementId) {
        showingBannerMap.remove(placementId);
    }

    /**
     * Lets subclasses find the wrapper created for an ad id while the banner is loading or live;
     * null once the id was never stored or has been removed.
     */
    protected BannerAd getTempBannerAd(String adId) {
        return tempBannerMap.containsKey(adId) ? tempBannerMap.get(adId) : null;
    }


    private void setTempBannerAd(String adId, BannerAd bannerAd) {
        tempBannerMap.put(adId, bannerAd);
    }

    /**
     * Null when nothing has been shown for the placement yet, in which case the load impression
     * handler tracks nothing.
     */
    private BannerAd getShowingBanner(String placementId) {
        return showingBannerMap.containsKey(placementId) ? showingBannerMap.get(placementId) : null;
    }

    /**
     * Format support is decided by instanceof, so an adapter takes part in a format by
     * implementing the matching Mediation interface.
     */
    private boolean isBannerSupport() {
        return this instanceof MediationBannerAd;
    }



    // interstitial
    private boolean isInterstitialSupport() {
        // Checked before getInterstitialAgent in every public interstitial method, so the cast
        // never fails on that path.
        return this instanceof MediationInterstitialAd;
    }

    private MediationInterstitialAd getInterstitialAgent() {
        try {
            return (MediationInterstitialAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return null;
    }

    // rewardVideo
    private boolean isRewardedVideoSupport() {
        // Same instanceof test for rewarded video.
        return this instanceof MediationRewardedVideoAd;
    }



    private MediationRewardedVideoAd getRewardAgent() {
        try {
            return (MediationRewardedVideoAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return null;
    }

    // native
    private boolean isNativeSupport() {
        // Same instanceof test for native ads.
        return this instanceof MediationNativeAd;
    }

    private MediationNativeAd getNativeAgent() {
        try {
            return (MediationNativeAd) this;
        } catch (Exception e) {
            Log.w(TAG, "class cast error:" + e.toString());
        }
        return null;
    }

    /**
     * Same cast-or-null pattern, but logged as an error with a stack trace instead of a warning.
     */
    private MediationRewardedInterstitialAd getRewardedInterstitialAgent() {
        try {
            return (MediationRewardedInterstitialAd) this;
        } catch (Exception e) {
            Log.e(TAG, "class case error");
            e.printStackTrace();
        }
        return null;
    }

    private boolean isRewardedInterstitialSupport() {
        // Same instanceof test for rewarded interstitial.
        return this instanceof MediationRewardedInterstitialAd;
    }

    // media sync
    private void setAdPaidListener(final NoxAd ad) {
        // Only ads whose network source name matches one of five fixed mediation source names get
        // a paid listener. For every other ad getAdPaidListener stays null, and the impression or
        // start handlers in the show and load methods then report revenue themselves, so each ad
        // goes through one of the two reporting paths.
        if ("AdMobMediation".equals(ad.getNetworkSourceName()) || "MoPubMediation".equals(ad.getNetworkSourceName())
                || "IronSourceMediation".equals(ad.getNetworkSourceName()) || "AppLovinMediation".equals(ad.getNetworkSourceName())
                || "TradPlusMediation".equals(ad.getNetworkSourceName())) {
            ad.setAdPaidListener(new OnAdPaidListener() {
                @Override
                public void onPaid(AdRevenueEntity adRevenueEntity) {
                    // The reported values are copied into the ad before tracking, so the tracker
                    // sees the network's revenue rather than the estimate set when the ad was
                    // wrapped.
                    syncAdData(ad, adRevenueEntity);
                    AdRevenueTracker.getInstance().trackAdRevenue(ad);
                }
            });
        }
    }

    /**
     * A null entity leaves the ad untouched. An empty currency keeps the ad's current currency,
     * while format, precision type and real source name and id are overwritten even when the
     * entity holds null.
     */
    private void syncAdData(final NoxAd ad, AdRevenueEntity revenueEntity) {
        if (revenueEntity == null) {
            return;
        }

        if (!TextUtils.isEmpty(revenueEntity.getCurrency())) {
            ad.setCurrency(revenueEntity.getCurrency());
        }

        // Revenue is set in its own try so that a failure there does not stop the remaining fields
        // from being copied.
        try {
            ad.setRevenue(revenueEntity.getRevenue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ad.setAdFormat(revenueEntity.getFormat());
        ad.setPrecisionType(revenueEntity.getPrecisionType());
        ad.setRealSourceName(revenueEntity.getNetwork());
        ad.setRealSourceId(revenueEntity.getNetworkId());
    }

    /**
     * Builds the entity that a subclass hands to the paid listener, copying placement and source
     * id from the ad and the given currency, precision and network fields as they are.
     */
    protected AdRevenueEntity createAdRevenueEntity(NoxAd ad, String revenue, String currency, String precisionType, String network, String networkId) {
        AdRevenueEntity revenueEntity = new AdRevenueEntity();
        revenueEntity.setPlacementId(ad.getPlacementId());
        try {
            // Revenue text is parsed and clamped at zero: "-0.4" stores 0, "0.0031" stores 0.0031,
            // and empty or unparseable text leaves revenue unset because the parse failure is
            // caught.
            if (!TextUtils.isEmpty(revenue)) {
                double revenueValue = Double.parseDouble(revenue);
                revenueEntity.setRevenue(revenueValue < 0 ? 0 : revenueValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int adType = ad.getAdType();
        // Any ad type outside the six listed gets an empty format, and syncAdData later copies
        // that empty value onto the ad.
        revenueEntity.setFormat(adType == 4 ? "BANNER"
                : adType == 5 ? "INTER"
                : adType == 2 ? "NATIVE"
                : adType == 3 ? "REWARD"
                : adType == 6 ? "AUDIO"
                : adType == 7 ? "APPOPEN" : "");
        revenueEntity.setCurrency(currency);
        revenueEntity.setPrecisionType(precisionType);
        revenueEntity.setSourceId(ad.getSourceId());
        revenueEntity.setNetwork(network);
        revenueEntity.setNetworkId(networkId);
        return revenueEntity;
    }

    /**
     * Both overloads write nothing unless logable() is true; the adapter name in brackets tells
     * which adapter produced the line.
     */
    protected final void errorLog(String msg) {
        if (logable()) {
            AdapterLogger.logAdapter("[" + getAdapterName() + "] " + msg);
        }
    }

    protected final void errorLog(String action, String content) {
        if (logable()) {
            AdapterLogger.logAdapter("[" + getAdapterName() + "]work for " + action + "," + content);
        }
    }

    /**
     * Called by isAdExpired each time an ad is found expired; this base version does nothing.
     */
    public void resetAdapter() {

    }

    /**
     * Does nothing here, so a listener registered through registerPrivacyInitListener is never
     * called unless a subclass overrides this.
     */
    protected void registerAdapterPrivacyInitListener(final OnPrivacyInitListener initListener) {

    }

    /**
     * Does nothing here; showConsentFlow leaves the listener uncalled unless a subclass overrides
     * this.
     */
    protected void showAdapterConsentFlow(final OnConsentShowListener consentListener) {

    }

    public void showConsentFlow(OnConsentShowListener consentListener) {
        showAdapterConsentFlow(consentListener);
    }

    /**
     * Unlike most methods here this has no support check, so any adapter can hold template
     * listeners.
     */
    public final void registerNativeStateListener(String adId, OnNativeTemplateStateListener listener) {
        templateListeners.put(adId, listener);
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getNativeAdTitle(NativeAd nativeAd) {
        return null;
    }

    public void fillNoxMediaView(NoxMediaView noxMediaView, NativeAd nativeAd, NoxMediaListener noxMediaListener) {

    }

    /**
     * Only the flag is stored in this version; the context and config arguments are ignored.
     */
    public void setDebugMode(Context context, AdUnitEntity adUnitConfig, boolean status) {
        this.isDebug = status;
    }

    public void startDebuggerView(Context context, AdUnitEntity adUnitConfig) {

    }

    /**
     * Must contain at least one dot for the default getMediationSDKVersion to work.
     */
    public abstract String getAdapterVersion();

    public String getMediationSDKVersion() {
        // Overridable; the default is the adapter version minus its last segment.
        return getDefaultMediationSDKVersion();
    }

    protected BaseContext getNoxContext() {
        return noxContext;
    }

    public String getAdapterName() {
        return adapterName;
    }

    protected final boolean isDebug() {
        return isDebug;
    }

    public final boolean isAdapterBannerAvailable() {
        // Banner availability ignores any ad id and only reports that the adapter implements the
        // banner interface.
        return isBannerSupport() && getBannerAgent() != null;

    }

    /**
     * Checks run in order: an unsupported format or empty ad id returns false without touching the
     * network; then expiry for module 5 may return false and reset the adapter; only then is the
     * subclass asked. An exception from either step reads as unavailable.
     */
    public final boolean isAdapterInterstitialAvailable(String adId, String placementId) {
        if (isInterstitialSupport() && !TextUtils.isEmpty(adId) && getInterstitialAgent() != null) {
            try {
                if (isAdExpired(5, adId, placementId)) {
                    return false;
                }
                return getInterstitialAgent().isInterstitialAvailable(adId);
            } catch (Exception e) {
                Log.w(TAG, "interstitial available exception");
            }
        }
        return false;
    }

    public final boolean isAdapterAudioAdAvailable(String adId){
        // Audio availability has no expiry step, since audio loads record no load moment.
        if(isAudioAdSupport() && !TextUtils.isEmpty(adId) && getAudioAdAgent() != null){
            try{
                return getAudioAdAgent().isAudioAdAvailable(adId);
            }catch (Exception e){
                Log.w(TAG,"audio available exception");
            }
        }
        return false;
    }

    private boolean isAudioAdSupport(){
        return this instanceof MediationAudioAd;
    }

    public final boolean isAdapterAppOpenAdAvailable(String adId){
        // App open availability likewise has no expiry step, since app open loads record no load
        // moment.
        if(isAppOpenAdSupport() && !TextUtils.isEmpty(adId) && getAppOpenAdAgent() != null){
            try{
                return getAppOpenAdAgent().isAppOpenAdAvailable(adId);
            }catch (Exception e){
                Log.w(TAG,"app open ad available exception");
            }
        }
        return false;
    }

    private boolean isAppOpenAdSupport(){
        return this instanceof MediationAppOpenAd;
    }

    /**
     * Native ads expire by their own createTime, set by createNoxNativeAd when the load succeeds,
     * not by a load-moment map or remote config.
     */
    public final boolean isAdapterNativeAdValid(NativeAd nativeAd) {
        if (isNativeSupport() && getNativeAgent() != null) {
            if (nativeAd == null) {
                return false;
            }
            String adId = nativeAd.getAdId();
            if (TextUtils.isEmpty(adId)) {
                return false;
            }

            // An ad older than the period is rejected before the subclass is asked, so the network
            // is never queried for stale native ads.
            if (!isInPeriodTime(nativeAd.getCreateTime(), 3600)) {
                return false;
            }

            try {
                return getNativeAgent().isNativeAdValid(adId);
            } catch (Exception e) {
                Log.w(TAG, "native valid exception");
            }
        }

        return false;
    }

    /**
     * Both the ad id and the placement id must be non-empty.
     */
    public boolean isAdapterRewardedInterstitialAvailable(String adId, String placementId) {
        if (isRewardedInterstitialSupport() && !TextUtils.isEmpty(adId) && !TextUtils.isEmpty(placementId)
                && getRewardedInterstitialAgent() != null) {
            try {
                if (isAdExpired(9, adId, placementId)) {
                    return false;
                }
                return getRewardedInterstitialAgent().isRewardedInterstitialAdAvailable(adId);
            } catch (Exception e) {
                AdapterLogger.logSdk(TAG + "rewardedInterstitial available exception");
            }
        }
        return false;
    }

    /**
     * Same order as the interstitial check, using module 3 and the rewarded load moments.
     */
    public final boolean isAdapterRewardedVideoAvailable(String adId, final String placementId) {
        if (isRewardedVideoSupport() && !TextUtils.isEmpty(adId) && getRewardAgent() != null) {
            try {
                // Expiry resets the adapter through isAdExpired before false is returned.
                if (isAdExpired(3, adId, placementId)) {
                    return false;
                }
                return getRewardAgent().isRewardedVideoAvailable(adId);
            } catch (Exception e) {
                Log.w(TAG, "reward available exception");
            }
        }
        return false;
    }

    /**
     * Public face of isAdapterGDPRGeo.
     */
    public boolean isGDPRGeo() {
        return isAdapterGDPRGeo();
    }

    /**
     * Public face of registerAdapterPrivacyInitListener.
     */
    public void registerPrivacyInitListener(final OnPrivacyInitListener initListener) {
        this.registerAdapterPrivacyInitListener(initListener);
    }

    public final void loadAdapterRewardedInterstitial(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity, final OnRewardedInterstitialLoadListener loadListener){
        // Besides support, only a non-null source id is required here; an empty string passes,
        // whereas the other loads reject empty source ids.
        if (isRewardedInterstitialSupport() && (getRewardedInterstitialAgent() != null || adUnitConfig != null) && adUnitConfig.getSourceId() != null) {
            final String mediationPlacementId = placementEntity.getPlacementId();
            // The id is generated before the network call so the success callback, the moment map
            // and the wrapper share it.
            final String adId = generateAdId(mediationPlacementId);

            AdapterLogger.logSdk(TAG + ",pid:" + mediationPlacementId + ",source:" + adUnitConfig.getAdSource() + ",sourceId:" + adUnitConfig.getSourceId()
                    + ",rewardInterstitial load start");
            try {
                // The network's own ad only seeds revenue and real-source fields of the wrapper;
                // the listener receives the wrapper, not the network's object.
                getRewardedInterstitialAgent().loadRewardedInterstitialAd(getContext(), mediationPlacementId, adUnitConfig.getSourceId(), adId, adUnitConfig, new OnRewardedInterstitialLoadListener() {
                    @Override
                    public void onLoadSuccess(NoxRewardedInterstitialAd rewardedInterstitialAd) {
                        // Recorded before wrapping and notifying, so the ad handed to the listener
                        // is already covered by the expiry check.
                        rewardedInterstitialMomentMap.put(adId, System.currentTimeMillis());
                        AdapterLogger.logSdk(TAG + ",pid:" + mediationPlacementId + "rewardedInterstitial load success");
                        NoxRewardedInterstitialAd newAd = createNoxRewardedInterstitialAd(adId,placementEntity,adUnitConfig,rewardedInterstitialAd);
                        if(loadListener != null){
                            loadListener.onLoadSuccess(newAd);
                        }
                    }

                    @Override
                    public void onLoadFailed(int errorCode,String msg) {
                        AdapterLogger.logSdk(TAG + ",pid:" + mediationPlacementId + "rewardedInterstitial load failed");
                        if(loadListener != null){
                            loadListener.onLoadFailed(errorCode,msg);
                        }
                    }
                });
            }catch (Exception e){
                // A throw from the subclass call becomes a failure with code -1.
                AdapterLogger.logSdk(TAG + ",pid:" + mediationPlacementId + "rewardedIntersititial load error");
                if (loadListener != null) {
                    loadListener.onLoadFailed(-1, "adbstractAdapter load error");
                }
            }
        }else{
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "loadAdapterRewardedInterstitial param error");
            }
        }

    }



    /**
     * Support is checked first, then a non-empty source id, both before any log line or ad id, so
     * rejected requests leave no start log. placementEntity and adUnitConfig are dereferenced
     * without null checks.
     */
    public final void loadAdapterRewardedVideo(final AdUnitEntity adUnitConfig, final AdSize adSize,final PlacementEntity placementEntity ,final OnRewardedVideoLoadListener loadListener) {
        if (isRewardedVideoSupport() && getRewardAgent() != null) {
            final String mediationPlacementId = placementEntity.getPlacementId();
            final String sourceId = adUnitConfig.getSourceId();

            if (TextUtils.isEmpty(sourceId)) {
                if (loadListener != null) {
                    loadListener.onLoadFailed(-1, "params error");
                }
                return;
            }

            AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",reward load start");

            try {
                // Generated inside the try, after validation, so rejected requests never compute
                // an id.
                final String adId = generateAdId(mediationPlacementId);
                getRewardAgent().loadRewardedVideo(getContext(), mediationPlacementId, sourceId, adId, adUnitConfig, new OnRewardedVideoLoadListener() {
                    @Override
                    public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                        // The moment is stored under the wrapper's id, which is the id
                        // isAdapterRewardedVideoAvailable must later be given for the expiry check
                        // to find it.
                        rewardedLoadedMomentMap.put(adId, System.currentTimeMillis());
                        AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",reward load success");
                        // The wrapper replaces the network's object, which only supplies revenue
                        // and real-source fields.
                        RewardedVideoAd newAd = createNoxRewardedVideoAd(adId,placementEntity,adUnitConfig,rewardedVideoAd);

                        if (loadListener != null) {
                            loadListener.onLoadSuccess(newAd);
                        }
                    }

                    @Override
                    public void onLoadFailed(int errorCode, String msg) {
                        AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",reward load failed,code:"+errorCode+",message:"+msg);
                        if (loadListener != null) {
                            loadListener.onLoadFailed(errorCode, msg);
                        }
                    }
                });
            } catch (Exception e) {
                AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",reward load exception");
                if (loadListener != null) {
                    // A throw from the subclass call becomes a -1 failure with a fixed message.
                    loadListener.onLoadFailed(-1, "load exception");
                }
            }
        } else {
            if (loadListener != null) {
                // Reached when the adapter does not implement the rewarded video interface.
                loadListener.onLoadFailed(-1, "not support");
            }
        }
    }




    /**
     * Checks run in this order: support, a non-null placement entity, non-empty placement and
     * source ids with a non-null context, then a non-null size. Each failure reports -1 through
     * onAdError and returns before any id is generated or any map is touched.
     */
    public final void loadAdapterBannerAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity, final NoxBannerView bannerView, final OnBannerAdListener loadListener) {
        if (!isBannerSupport() || getBannerAgent() == null) {
            if (loadListener != null) {
                loadListener.onAdError(-1, "not support");
            }
            return;
        }

        if (placementEntity == null) {
            if (loadListener != null) {
                loadListener.onAdError(-1, "params error");
            }
            return;
        }

        final String mediationPlacementId = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        // getContext is evaluated here and again in the load call; each call reads the current
        // default context.
        if (TextUtils.isEmpty(mediationPlacementId) || TextUtils.isEmpty(sourceId) || getContext() == null) {
            if (loadListener != null) {
                loadListener.onAdError(-1, "params error");
            }
            return;
        }

        if (adSize == null) {
            if (loadListener != null) {
                loadListener.onAdError(-1, "size error");
            }
            return;
        }


        AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",banner load start");

        // Generated after validation; this id keys the temp banner map and is set on the wrapper.
        final String adId = generateAdId(mediationPlacementId);
        try {
            // The wrapper is created before the network call without a source ad, so it holds only
            // placement and ad unit data until fillNoxBannerAd adds the network's values on load.
            final BannerAd bannerAd = createNoxBannerAd(adId,placementEntity,adUnitConfig,null);
            // Next, the paid listener and temp map entry are set before loading, so a paid
            // callback and getTempBannerAd already see the same wrapper the caller will receive.
            bannerAd.setThirdAutoRefreshSupport(adUnitConfig.isThirdBannerAutoRefreshSupport());//是否支持三方自动刷新
            //set paidlistener
            setAdPaidListener(bannerAd);
            //set temp banner
            setTempBannerAd(adId, bannerAd);
            //load banner
            getBannerAgent().loadBannerAd(getContext(), mediationPlacementId, sourceId, adId, adUnitConfig, adSize, new OnBannerAdListener() {

                @Override
                public void onAdLoaded(BannerAd banner) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",banner load success");
                    // The wrapper created above is filled and passed on, not the network's object,
                    // so references already held through the temp map stay valid.
                    fillNoxBannerAd(bannerAd,banner);
                    if (loadListener != null) {
                        loadListener.onAdLoaded(bannerAd);
                    }
                }

                @Override
                public void onAdClick() {
                    // Clicks are only logged and forwarded; no map changes.
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",banner click");
                    if (loadListener != null) {
                        loadListener.onAdClick();
                    }
                }

                @Override
                public void onAdError(int errorCode, String msg) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",banner load failed,code:"+errorCode+",message:"+msg);
                    // A failed load drops the temp entry, so getTempBannerAd returns null for this
                    // id afterwards.
                    removeTempBannerAd(adId);
                    if (loadListener != null) {
                        loadListener.onAdError(errorCode, msg);
                    }
                }

                @Override
                public void onAdImpression() {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",banner impression");
                    //Track revenue of the banner currently showing when no paid listener is set
                    NoxAd tempAd = getShowingBanner(mediationPlacementId);
                    // The banner charged is the one shown last for this placement, which may be a
                    // different wrapper than this load's bannerAd. Nothing is tracked when no
                    // banner was shown for the placement yet or when the showing banner has a paid
                    // listener.
                    if (tempAd != null && tempAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(tempAd);
                    }

                    if (loadListener != null) {
                        loadListener.onAdImpression();
                    }
                }
            });
        } catch (Exception e) {
            AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",banner load exception");
            // The temp entry stored before the call is dropped again, so a thrown load leaves no
            // trace in the map.
            removeTempBannerAd(adId);
            if (loadListener != null) {
                loadListener.onAdError(-1, "load exception");
            }
        }
    }

    /**
     * Same shape as the rewarded video load, except that adSize is passed to the subclass and no
     * load moment is recorded.
     */
    public void loadAdapterAudioAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity,final OnAudioLoadListener loadListener){
        if (!isAudioAdSupport() || getAudioAdAgent() == null) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "not support");
            }
            return;
        }

        final String mediationPlacementId = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        // An empty source id is rejected before any id is generated or log line written.
        if (TextUtils.isEmpty(sourceId)) {
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",audio load start");

        try{
            final String adId = generateAdId(mediationPlacementId);
            getAudioAdAgent().loadAudioAd(getContext(), mediationPlacementId, sourceId, adId, adUnitConfig, adSize, new OnAudioLoadListener() {
                @Override
                public void onLoadSuccess(AudioAd audioAd) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",audio load success");
                    // createNoxAudioAd stamps createTime when the wrapper is built here, on load
                    // success.
                    AudioAd newAd = createNoxAudioAd(adId,placementEntity,adUnitConfig,audioAd);
                    if (loadListener != null) {
                        loadListener.onLoadSuccess(newAd);
                    }
                }

                @Override
                public void onLoadFailed(int errorCode, String msg) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",audio load failed,code:"+errorCode+",message:"+msg);
                    if (loadListener != null) {
                        loadListener.onLoadFailed(errorCode, msg);
                    }
                }
            });
        } catch(Exception e){
            AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",audio load exception");
            if (loadListener != null) {
                loadListener.onLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Mirrors the audio load with the app open listener methods; no load moment is recorded, so
     * availability has no expiry.
     */
    public void loadAdapterAppOpenAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity,final OnAppOpenAdsLoadListener loadListener){
        if (!isAppOpenAdSupport() || getAppOpenAdAgent() == null) {
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "not support");
            }
            return;
        }

        final String mediationPlacementId = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        if (TextUtils.isEmpty(sourceId)) {
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",appopen load start");

        try{
            final String adId = generateAdId(mediationPlacementId);
            getAppOpenAdAgent().loadAppOpenAds(getContext(), mediationPlacementId, sourceId, adId, adUnitConfig, adSize, new OnAppOpenAdsLoadListener() {
                @Override
                public void onAppOpenAdsLoadSuccess(AppOpenAd appOpenAd) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",appopen load success");
                    // Wrapping happens on success only, so failures pass the network's code and
                    // message straight through.
                    AppOpenAd newAd = createNoxAppOpenAd(adId,placementEntity,adUnitConfig,appOpenAd);
                    if (loadListener != null) {
                        loadListener.onAppOpenAdsLoadSuccess(newAd);
                    }
                }

                @Override
                public void onAppOpenAdsLoadFailed(int errorCode, String msg) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",appopen load failed,code:"+errorCode+",message:"+msg);
                    if (loadListener != null) {
                        loadListener.onAppOpenAdsLoadFailed(errorCode, msg);
                    }
                }
            });
        } catch(Exception e){
            AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",appopen load exception");
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * Same validation as the other loads, but the ad id is generated before the source-id check,
     * so a rejected request still computes an id and discards it.
     */
    public final void loadAdapterInterstitialAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity, final OnInterstitialLoadListener loadListener) {
        if (!isInterstitialSupport() || getInterstitialAgent() == null) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "not support");
            }
            return;
        }

        final String mediationPlacementId = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();
        final String adId = generateAdId(mediationPlacementId);

        if (TextUtils.isEmpty(sourceId)) {
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",interstitial load start");

        try {
            getInterstitialAgent().loadInterstitialAd(getContext(), mediationPlacementId, sourceId, adId, adUnitConfig, new OnInterstitialLoadListener() {
                @Override
                public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                    // The stamp read by isAdExpired with module 5 is stored before wrapping and
                    // notifying.
                    interstitialLoadedMomentMap.put(adId, System.currentTimeMillis());
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",interstitial load success");
                    // The listener gets the wrapper, which carries the id just stamped.
                    InterstitialAd newAd = createNoxInterstitialAd(adId,placementEntity,adUnitConfig,interstitialAd);
                    if (loadListener != null) {
                        loadListener.onInterstitialLoadSuccess(newAd);
                    }
                }

                @Override
                public void onInterstitialLoadFailed(int errorCode, String msg) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",interstitial load failed,code:"+errorCode+",message:"+msg);
                    if (loadListener != null) {
                        loadListener.onInterstitialLoadFailed(errorCode, msg);
                    }
                }
            });
        } catch (Exception e) {
            AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",interstitial load exception");
            if (loadListener != null) {
                loadListener.onInterstitialLoadFailed(-1, "load exception");
            }
        }
    }

    //原生
    public final void loadAdapterNativeAd(final AdUnitEntity adUnitConfig, final AdSize adSize, final PlacementEntity placementEntity, final int nativeType, final OnNativeLoadListener loadListener) {
        // Native loads require a non-null context as well as a non-empty source id.
        if (!isNativeSupport() || getNativeAgent() == null) {
            if (loadListener != null) {
                loadListener.onNativeLoadFailed(-1, "not support");
            }
            return;
        }

        final String mediationPlacementId = placementEntity.getPlacementId();
        final String sourceId = adUnitConfig.getSourceId();

        if (TextUtils.isEmpty(sourceId) || getContext() == null) {
            if (loadListener != null) {
                loadListener.onNativeLoadFailed(-1, "params error");
            }
            return;
        }
        // This id becomes the native ad's id, used later by isAdapterNativeAdValid and
        // destroyAdapterNativeAd.
        final String adId = generateAdId(mediationPlacementId);
        AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",native load start");

        try {
            // nativeType is not sent to the subclass; it is only stored as the template type on
            // the wrapper.
            getNativeAgent().loadNativeAd(getContext(), mediationPlacementId, sourceId, adId, adUnitConfig, adSize, new OnNativeLoadListener() {
                @Override
                public void onNativeLoadSuccess(List<NativeAd> list) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",native load success");
                    // The caller always receives a list with exactly one wrapper, whatever the
                    // length of the network's list.
                    List<NativeAd> nativeAds = new ArrayList<>();
                    NativeAd nativeAd;
                    // For one specific adapter name the first element of the network's list seeds
                    // revenue and real-source fields, so that list must be non-empty; for every
                    // other adapter no source ad is used and those fields take their fallbacks.
                    if(getAdapterName().equals("AppLovinMediation")){
                        nativeAd = createNoxNativeAd(adId,placementEntity,adUnitConfig,nativeType,list.get(0));
                    }else {
                        nativeAd = createNoxNativeAd(adId, placementEntity, adUnitConfig, nativeType, null);
                    }
                    nativeAds.add(nativeAd);
                    if (loadListener != null) {
                        loadListener.onNativeLoadSuccess(nativeAds);
                    }
                }

                @Override
                public void onNativeLoadFailed(int errorCode, String msg) {
                    AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",native load failed,code:"+errorCode+",message:"+msg);
                    if (loadListener != null) {
                        // The network's code and message only reach the log; the listener always
                        // gets -1 with a fixed message.
                        loadListener.onNativeLoadFailed(-1, "success but null");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AdapterLogger.logSdk(TAG+",pid:"+mediationPlacementId+",source:"+adUnitConfig.getAdSource()+",sourceId:"+sourceId+",native load exception");

            if (loadListener != null) {
                // A synchronous throw from the subclass call is reported as a -1 failure after the
                // stack trace is printed.
                loadListener.onNativeLoadFailed(-1, "load exception");
            }
        }
    }

    /**
     * loadAdapterxxx 方法创建Nox广告对象
     *
     * @param adId                 广告adId
     * @param placementEntity 广告位配置，填充placementId bidRequestId等
     * @param adUnitConfig         配置参数，填充sourceType SourceId 等
     * @param sourceAd             三方广告，填充revenue 网络源等
     */
    protected final AppOpenAd createNoxAppOpenAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, AppOpenAd sourceAd) {
        // Unlike the audio, banner and native builders, no createTime is set on app open wrappers.
        AppOpenAd appOpenAd = new AppOpenAd();
        appOpenAd.setAdId(adId);
        // Placement data is optional; with a null entity the placement, bid request, session and
        // ad type fields keep their defaults.
        if (placementEntity != null) {
            appOpenAd.setPlacementId(placementEntity.getPlacementId());
            appOpenAd.setBidRequestId(placementEntity.getBidRequestId());
            appOpenAd.setSessionId(placementEntity.getConfigSessionId());
            appOpenAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitConfig != null) {
            // Both network source name and source type come from getSourceName, so an adapter
            // named "FooAdapter" stamps "Foo"; they are set only when adUnitConfig is present.
            appOpenAd.setNetworkSourceName(getSourceName());
            appOpenAd.setSourceType(getSourceName());

            appOpenAd.setAppId(adUnitConfig.getNetworkAppId());
            appOpenAd.setSourceId(adUnitConfig.getSourceId());
            appOpenAd.setCpm(adUnitConfig.getCpm());
        }
        if (sourceAd != null) {
            // Network results carry revenue scaled by 1000, as createTempAd stores it, so dividing
            // restores the value first given: 0.002 stored as 2.0 comes back as 0.002.
            appOpenAd.setRevenue(sourceAd.getRevenue() / 1000);
            appOpenAd.setAdFormat(sourceAd.getAdFormat());
            appOpenAd.setRealSourceName(sourceAd.getRealSourceName());
            appOpenAd.setRealSourceId(sourceAd.getRealSourceId());
        }

        // Without a network-reported source, the real source name falls back to this adapter's
        // source name and the real source id to the configured source id.
        if (appOpenAd.getRealSourceName() == null) {
            appOpenAd.setRealSourceName(appOpenAd.getNetworkSourceName());
        }

        if (appOpenAd.getRealSourceId() == null) {
            appOpenAd.setRealSourceId(appOpenAd.getSourceId());
        }

        // Only a negative revenue is replaced, with the configured cpm divided by 1000 and
        // converted through its string form; a cpm of 2.5 gives 0.0025. A revenue of zero is kept.
        if (appOpenAd.getRevenue() < 0) {
            appOpenAd.setRevenue(Double.valueOf(appOpenAd.getCpm() / 1000f + ""));
        }

        // A format missing from the source defaults to the fixed label for this ad kind.
        if (TextUtils.isEmpty(appOpenAd.getAdFormat())) {
            appOpenAd.setAdFormat("APPOPEN");
        }

        return appOpenAd;
    }


    protected final AudioAd createNoxAudioAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, AudioAd sourceAd) {
        AudioAd audioAd = new AudioAd();
        // createTime records when the audio wrapper was built, which in loadAdapterAudioAd is on
        // load success.
        audioAd.setCreateTime(System.currentTimeMillis());
        audioAd.setAdId(adId);
        if (placementEntity != null) {
            audioAd.setPlacementId(placementEntity.getPlacementId());
            audioAd.setBidRequestId(placementEntity.getBidRequestId());
            audioAd.setSessionId(placementEntity.getConfigSessionId());
            audioAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitConfig != null) {
            audioAd.setNetworkSourceName(getSourceName());
            audioAd.setSourceType(getSourceName());

            audioAd.setAppId(adUnitConfig.getNetworkAppId());
            audioAd.setSourceId(adUnitConfig.getSourceId());
            audioAd.setCpm(adUnitConfig.getCpm());
        }
        // Same source handling as the app open builder: revenue divided by 1000, format and real
        // source copied as given.
        if (sourceAd != null) {
            audioAd.setRevenue(sourceAd.getRevenue() / 1000);
            audioAd.setAdFormat(sourceAd.getAdFormat());
            audioAd.setRealSourceName(sourceAd.getRealSourceName());
            audioAd.setRealSourceId(sourceAd.getRealSourceId());
        }

        if (audioAd.getRealSourceName() == null) {
            audioAd.setRealSourceName(audioAd.getNetworkSourceName());
        }

        if (audioAd.getRealSourceId() == null) {
            audioAd.setRealSourceId(audioAd.getSourceId());
        }

        if (audioAd.getRevenue() < 0) {
            audioAd.setRevenue(Double.valueOf(audioAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(audioAd.getAdFormat())) {
            audioAd.setAdFormat("AUDIO");
        }

        return audioAd;
    }

    /**
     * loadAdapterxxx 方法创建Nox广告对象
     *
     * @param adId                 广告adId
     * @param placementEntity 广告位配置，填充placementId bidRequestId等
     * @param adUnitConfig         配置参数，填充sourceType SourceId 等
     * @param sourceAd             三方广告，填充revenue 网络源等
     */
    protected final BannerAd createNoxBannerAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, BannerAd sourceAd) {
        BannerAd bannerAd = new BannerAd();
        // For banners, createTime is taken when the wrapper is built, which loadAdapterBannerAd
        // does before the network load starts.
        bannerAd.setCreateTime(System.currentTimeMillis());
        bannerAd.setAdId(adId);
        if (placementEntity != null) {
            bannerAd.setPlacementId(placementEntity.getPlacementId());
            bannerAd.setBidRequestId(placementEntity.getBidRequestId());
            bannerAd.setSessionId(placementEntity.getConfigSessionId());
            bannerAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitConfig != null) {
            bannerAd.setNetworkSourceName(getSourceName());
            bannerAd.setSourceType(getSourceName());

            bannerAd.setAppId(adUnitConfig.getNetworkAppId());
            bannerAd.setSourceId(adUnitConfig.getSourceId());
            bannerAd.setCpm(adUnitConfig.getCpm());
        }
        if (sourceAd != null) {
            bannerAd.setRevenue(sourceAd.getRevenue() / 1000);
            bannerAd.setAdFormat(sourceAd.getAdFormat());
            bannerAd.setRealSourceName(sourceAd.getRealSourceName());
            bannerAd.setRealSourceId(sourceAd.getRealSourceId());
        }

        if (bannerAd.getRealSourceName() == null) {
            bannerAd.setRealSourceName(bannerAd.getNetworkSourceName());
        }

        if (bannerAd.getRealSourceId() == null) {
            bannerAd.setRealSourceId(bannerAd.getSourceId());
        }

        // Same cpm fallback as the other builders, applied only when revenue is negative.
        if (bannerAd.getRevenue() < 0) {
            bannerAd.setRevenue(Double.valueOf(bannerAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(bannerAd.getAdFormat())) {
            bannerAd.setAdFormat("BANNER");
        }

        return bannerAd;
    }

    /**
     * Copies network values after a successful banner load. No fallbacks are applied, so null
     * real-source fields or an empty format from the network replace the values set at creation,
     * and a revenue of 3.0 becomes 0.003. A null source changes nothing.
     */
    private void fillNoxBannerAd(BannerAd noxBannerAd, BannerAd sourceBannerAd) {
        if (sourceBannerAd != null) {
            noxBannerAd.setRevenue(sourceBannerAd.getRevenue() / 1000);
            noxBannerAd.setAdFormat(sourceBannerAd.getAdFormat());
            noxBannerAd.setRealSourceName(sourceBannerAd.getRealSourceName());
            noxBannerAd.setRealSourceId(sourceBannerAd.getRealSourceId());
        }
    }

    protected final InterstitialAd createNoxInterstitialAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, InterstitialAd sourceAd) {
        // Interstitial wrappers get no createTime; their age is tracked in
        // interstitialLoadedMomentMap instead.
        InterstitialAd interstitialAd = new InterstitialAd();
        interstitialAd.setAdId(adId);
        if (placementEntity != null) {
            interstitialAd.setPlacementId(placementEntity.getPlacementId());
            interstitialAd.setBidRequestId(placementEntity.getBidRequestId());
            interstitialAd.setSessionId(placementEntity.getConfigSessionId());
            interstitialAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitConfig != null) {
            interstitialAd.setNetworkSourceName(getSourceName());
            interstitialAd.setSourceType(getSourceName());

            interstitialAd.setSourceId(adUnitConfig.getSourceId());
            interstitialAd.setAppId(adUnitConfig.getNetworkAppId());
            interstitialAd.setCpm(adUnitConfig.getCpm());
        }
        if (sourceAd != null) {
            interstitialAd.setRevenue(sourceAd.getRevenue() / 1000);
            interstitialAd.setAdFormat(sourceAd.getAdFormat());
            interstitialAd.setRealSourceName(sourceAd.getRealSourceName());
            interstitialAd.setRealSourceId(sourceAd.getRealSourceId());
        }

        if (interstitialAd.getRealSourceName() == null) {
            interstitialAd.setRealSourceName(interstitialAd.getNetworkSourceName());
        }

        if (interstitialAd.getRealSourceId() == null) {
            interstitialAd.setRealSourceId(interstitialAd.getSourceId());
        }

        if (interstitialAd.getRevenue() < 0) {
            interstitialAd.setRevenue(Double.valueOf(interstitialAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(interstitialAd.getAdFormat())) {
            interstitialAd.setAdFormat("INTER");
        }

        return interstitialAd;
    }

    protected final NativeAd createNoxNativeAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, int nativeType, NativeAd sourceAd) {
        NativeAd nativeAd = new NativeAd();
        // The template type is the nativeType passed to loadAdapterNativeAd, stored for whatever
        // renders the ad.
        nativeAd.setTemplateType(nativeType);
        // isAdapterNativeAdValid compares this stamp with the period, so a native ad's age counts
        // from wrapping in the load success callback.
        nativeAd.setCreateTime(System.currentTimeMillis());
        nativeAd.setAdId(adId);
        if (placementEntity != null) {
            nativeAd.setPlacementId(placementEntity.getPlacementId());
            nativeAd.setBidRequestId(placementEntity.getBidRequestId());
            nativeAd.setSessionId(placementEntity.getConfigSessionId());
            nativeAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitConfig != null) {
            nativeAd.setNetworkSourceName(getSourceName());
            nativeAd.setSourceType(getSourceName());

            nativeAd.setSourceId(adUnitConfig.getSourceId());
            nativeAd.setAppId(adUnitConfig.getNetworkAppId());
            nativeAd.setCpm(adUnitConfig.getCpm());
        }
        if (sourceAd != null) {
            // Only the single native source ad, when given, contributes revenue and real-source
            // fields.
            nativeAd.setRevenue(sourceAd.getRevenue() / 1000);
            nativeAd.setAdFormat(sourceAd.getAdFormat());
            nativeAd.setRealSourceName(sourceAd.getRealSourceName());
            nativeAd.setRealSourceId(sourceAd.getRealSourceId());
        }

        if (nativeAd.getRealSourceName() == null) {
            nativeAd.setRealSourceName(nativeAd.getNetworkSourceName());
        }

        if (nativeAd.getRealSourceId() == null) {
            nativeAd.setRealSourceId(nativeAd.getSourceId());
        }

        if (nativeAd.getRevenue() < 0) {
            nativeAd.setRevenue(Double.valueOf(nativeAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(nativeAd.getAdFormat())) {
            nativeAd.setAdFormat("NATIVE");
        }

        return nativeAd;
    }

    protected final RewardedVideoAd createNoxRewardedVideoAd(String adId, PlacementEntity placementEntity, AdUnitEntity adUnitConfig, RewardedVideoAd sourceAd) {
        // Rewarded video wrappers also get no createTime; their age lives in
        // rewardedLoadedMomentMap.
        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();

        rewardedVideoAd.setAdId(adId);
        if (placementEntity != null) {
            rewardedVideoAd.setPlacementId(placementEntity.getPlacementId());
            rewardedVideoAd.setBidRequestId(placementEntity.getBidRequestId());
            rewardedVideoAd.setSessionId(placementEntity.getConfigSessionId());
            rewardedVideoAd.setAdType(placementEntity.getAdType());
        }
        if (adUnitConfig != null) {
            rewardedVideoAd.setSourceType(getSourceName());
            rewardedVideoAd.setNetworkSourceName(getSourceName());

            rewardedVideoAd.setSourceId(adUnitConfig.getSourceId());
            rewardedVideoAd.setAppId(adUnitConfig.getNetworkAppId());
            rewardedVideoAd.setCpm(adUnitConfig.getCpm());
        }
        if (sourceAd != null) {
            rewardedVideoAd.setRevenue(sourceAd.getRevenue() / 1000);
            rewardedVideoAd.setAdFormat(sourceAd.getAdFormat());
            rewardedVideoAd.setRealSourceName(sourceAd.getRealSourceName());
            rewardedVideoAd.setRealSourceId(sourceAd.getRealSourceId());
        }

        if (rewardedVideoAd.getRealSourceName() == null) {
            rewardedVideoAd.setRealSourceName(rewardedVideoAd.getNetworkSourceName());
        }
        if (rewardedVideoAd.getRealSourceId() == null) {
            rewardedVideoAd.setRealSourceId(rewardedVideoAd.getSourceId());
        }
        // Same negative-only cpm fallback, e.g. cpm 4.0 gives 0.004.
        if (rewardedVideoAd.getRevenue() < 0) {
            rewardedVideoAd.setRevenue(Double.valueOf(rewardedVideoAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(rewardedVideoAd.getAdFormat())) {
            rewardedVideoAd.setAdFormat("REWARDED");
        }

        return rewardedVideoAd;
    }

    protected final NoxRewardedInterstitialAd createNoxRewardedInterstitialAd(String adId, PlacementEntity placementEntity,AdUnitEntity adUnitConfig,NoxRewardedInterstitialAd sourceAd){
        // Built the same way as the other wrappers; age for expiry lives in
        // rewardedInterstitialMomentMap, not on the object.
        NoxRewardedInterstitialAd noxRewardedInterstitialAd = new NoxRewardedInterstitialAd();
        noxRewardedInterstitialAd.setAdId(adId);
        if (placementEntity != null) {
            noxRewardedInterstitialAd.setPlacementId(placementEntity.getPlacementId());
            noxRewardedInterstitialAd.setBidRequestId(placementEntity.getBidRequestId());
            noxRewardedInterstitialAd.setSessionId(placementEntity.getConfigSessionId());
            noxRewardedInterstitialAd.setAdType(placementEntity.getAdType());
        }

        if(adUnitConfig !=null){
            noxRewardedInterstitialAd.setSourceType(getSourceName());
            noxRewardedInterstitialAd.setNetworkSourceName(getSourceName());
            noxRewardedInterstitialAd.setSourceId(adUnitConfig.getSourceId());
            noxRewardedInterstitialAd.setAppId(adUnitConfig.getNetworkAppId());
            noxRewardedInterstitialAd.setCpm(adUnitConfig.getCpm());
        }

        if(sourceAd !=null){
            noxRewardedInterstitialAd.setRevenue(sourceAd.getRevenue() / 1000);
            noxRewardedInterstitialAd.setAdFormat(sourceAd.getAdFormat());
            noxRewardedInterstitialAd.setRealSourceName(sourceAd.getRealSourceName());
            noxRewardedInterstitialAd.setRealSourceId(sourceAd.getRealSourceId());
        }

        if (noxRewardedInterstitialAd.getRealSourceName() == null) {
            noxRewardedInterstitialAd.setRealSourceName(noxRewardedInterstitialAd.getNetworkSourceName());
        }

        if (noxRewardedInterstitialAd.getRealSourceId() == null) {
            noxRewardedInterstitialAd.setRealSourceId(noxRewardedInterstitialAd.getSourceId());
        }

        if (noxRewardedInterstitialAd.getRevenue() < 0) {
            // Uses parseDouble where the other builders use Double.valueOf; both yield the same
            // value from this text.
            noxRewardedInterstitialAd.setRevenue(Double.parseDouble(noxRewardedInterstitialAd.getCpm() / 1000f + ""));
        }

        if (TextUtils.isEmpty(noxRewardedInterstitialAd.getAdFormat())) {
            noxRewardedInterstitialAd.setAdFormat("REWARDED_INTERSTITIAL");
        }

        return noxRewardedInterstitialAd;
    }

    /**
     * Changes rootAd itself and returns it, without a copy. Revenue is multiplied by 1000 so that
     * passing the result as sourceAd to a builder divides it back: 0.0015 becomes 1.5 here and
     * 0.0015 again there. The log line is written only when logable() is true.
     */
    protected NoxAd createTempAd(String networkSourceName, String networkSourceId, String format, double revenue, NoxAd rootAd) {
        errorLog("FirebaseLog", "create temp ad" + networkSourceName + " revenue:" + revenue);
        rootAd.setRevenue(revenue * 1000);
        rootAd.setRealSourceName(networkSourceName);
        rootAd.setAdFormat(format);
        rootAd.setRealSourceId(networkSourceId);
        return rootAd;
    }

    /**
     * Requires support, a non-null ad with non-empty ad, placement and source ids, and a current
     * context that is an Activity; otherwise onAudioError(-1) is reported and nothing is shown.
     */
    public final void showAdapterAudioAd(final AudioAd audioAd,final OnAudioShowListener showListener){
        if(!isAudioAdSupport() || getAudioAdAgent() == null){
            if(showListener != null){
                showListener.onAudioError(-1,"not support");
            }
            return;
        }
        if(audioAd == null){
            if(showListener != null){
                showListener.onAudioError(-1,"third params error");
            }
            return;
        }

        final String adId = audioAd.getAdId();
        final String placementId = audioAd.getPlacementId();
        final String sourceId = audioAd.getSourceId();

        // The Activity requirement means shows fail with a parameter error when the default
        // context currently holds only an application context.
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
            if (showListener != null) {
                showListener.onAudioError(-1, "third params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+audioAd.getNetworkSourceName()+",sourceId:"+sourceId+",audio show start");

        try{
            // Attached before the show so a paid callback during playback updates this same ad.
            setAdPaidListener(audioAd);
            getAudioAdAgent().showAudioAd(getContext(), audioAd, new OnAudioShowListener() {
                @Override
                public void onAudioClose() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+audioAd.getNetworkSourceName()+",sourceId:"+sourceId+",audio close");

                    if(showListener != null){
                        showListener.onAudioClose();
                    }
                }

                @Override
                public void onAudioError(int errorCode, String msg) {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+audioAd.getNetworkSourceName()+",sourceId:"+sourceId+",audio error,code:"+errorCode+",message:"+msg);
                    if(showListener != null){
                        showListener.onAudioError(errorCode,msg);
                    }
                }

                @Override
                public void onAudioClick() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+audioAd.getNetworkSourceName()+",sourceId:"+sourceId+",audio click");
                    if(showListener != null){
                        showListener.onAudioClick();
                    }
                }

                @Override
                public void onAudioImpression() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+audioAd.getNetworkSourceName()+",sourceId:"+sourceId+",audio impression");
                    // Revenue is tracked here only when no paid listener was attached, so ads from
                    // other sources are still reported once shown.
                    if (audioAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(audioAd);
                    }
                    if(showListener != null){
                        showListener.onAudioImpression();
                    }
                }

                @Override
                public void onAudioReward() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+audioAd.getNetworkSourceName()+",sourceId:"+sourceId+",audio rewarded");
                    if(showListener != null){
                        showListener.onAudioReward();
                    }
                }
            });
        }catch (Exception e){
            // A throw from setAdPaidListener or the subclass call becomes a -1 show error.
            AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+audioAd.getNetworkSourceName()+",sourceId:"+sourceId+",audio exception");
            if(showListener != null){
                showListener.onAudioError(-1,"show exception");
            }
        }
    }

    /**
     * Same checks as the audio show, including the Activity requirement; it also sets the app-open
     * manager's full-screen flag around the show.
     */
    public final void showAdapterAppOpenAd(final AppOpenAd appOpenAd,final OnAppOpenAdsShowListener showListener){
        if(!isAppOpenAdSupport() || getAppOpenAdAgent() == null){
            if(showListener != null){
                showListener.onAppOpenAdsError(-1,"not support");
            }
            return;
        }
        if(appOpenAd == null){
            if(showListener != null){
                showListener.onAppOpenAdsError(-1,"third params error");
            }
            return;
        }

        final String adId = appOpenAd.getAdId();
        final String placementId = appOpenAd.getPlacementId();
        final String sourceId = appOpenAd.getSourceId();

        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
            if (showListener != null) {
                showListener.onAppOpenAdsError(-1, "third params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+appOpenAd.getNetworkSourceName()+",sourceId:"+sourceId+",appopen show start");

        try{
            setAdPaidListener(appOpenAd);
            // The flag is set before the show and cleared on close, error or a thrown exception;
            // impression and click callbacks leave it set.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getAppOpenAdAgent().showAppOpenAds(getContext(), appOpenAd, new OnAppOpenAdsShowListener() {
                @Override
                public void onAppOpenAdsClose() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+appOpenAd.getNetworkSourceName()+",sourceId:"+sourceId+",appopen close");
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if(showListener != null){
                        showListener.onAppOpenAdsClose();
                    }
                }

                @Override
                public void onAppOpenAdsError(int errorCode, String msg) {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+appOpenAd.getNetworkSourceName()+",sourceId:"+sourceId+",appopen error,code:"+errorCode+",message:"+msg);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if(showListener != null){
                        showListener.onAppOpenAdsError(errorCode,msg);
                    }
                }

                @Override
                public void onAppOpenAdsImpression() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+appOpenAd.getNetworkSourceName()+",sourceId:"+sourceId+",appopen impression");
                    // Same impression-time fallback as the other formats when no paid listener is
                    // attached.
                    if (appOpenAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(appOpenAd);
                    }
                    if(showListener != null){
                        showListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAppOpenAdsClick() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+appOpenAd.getNetworkSourceName()+",sourceId:"+sourceId+",appopen click");
                    if(showListener != null){
                        showListener.onAppOpenAdsClick();
                    }
                }
            });
        }catch (Exception e){
            AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+appOpenAd.getNetworkSourceName()+",sourceId:"+sourceId+",appopen exception");
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if(showListener != null){
                showListener.onAppOpenAdsError(-1,"show exception");
            }
        }
    }

    /**
     * Same validation as the audio and app open shows, including the Activity requirement.
     */
    public final void showAdapterRewardedVideo(final RewardedVideoAd rewardedVideoAd, final OnAdapterVideoShowListener showListener) {
        if (!isRewardedVideoSupport() || getRewardAgent() == null) {
            if (showListener != null) {
                showListener.onVideoError(-1, "not support");
            }
            return;
        }

        if (rewardedVideoAd == null) {
            if (showListener != null) {
                showListener.onVideoError(-1, "third params error");
            }
            return;
        }

        final String adId = rewardedVideoAd.getAdId();
        final String placementId = rewardedVideoAd.getPlacementId();
        final String sourceId = rewardedVideoAd.getSourceId();

        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId) || getContext() == null || !(getContext() instanceof Activity)) {
            if (showListener != null) {
                showListener.onVideoError(-1, "third params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward show start");

        try {
            setAdPaidListener(rewardedVideoAd);
            // The full-screen flag follows the same rule as for app open ads: set here, cleared on
            // close, error or exception.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getRewardAgent().showRewardedVideo(getContext(), rewardedVideoAd, new OnAdapterVideoShowListener() {
                @Override
                public void onVideoStart() {
                    // For rewarded video the start callback counts as the impression, so revenue
                    // without a paid listener is tracked here rather than at finish.
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward impression");
                    if (rewardedVideoAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(rewardedVideoAd);
                    }

                    if (showListener != null) {
                        showListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPlaying() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward playing");
                    if (showListener != null) {
                        showListener.onVideoPlaying();
                    }
                }

                @Override
                public void onVideoFinish() {

                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward finish");
                    if (showListener != null) {
                        showListener.onVideoFinish();
                    }
                }

                @Override
                public void onVideoClose() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward close");
                    // Close clears the full-screen flag before the caller is told, so the caller's
                    // close handling already sees it cleared.
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onVideoClose();
                    }
                }

                @Override
                public void onVideoError(int errorCode, String errorMessage) {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward error,code:"+errorCode+",message:"+errorMessage);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onVideoError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onVideoClick() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward click");
                    if (showListener != null) {
                        showListener.onVideoClick();
                    }
                }

                @Override
                public void onVideoRewarded(String rewardItem, String rewardPlacementId) {
                    // This log line uses the placement id reported with the reward, not the ad's
                    // own placement id.
                    AdapterLogger.logSdk(TAG+",pid:"+rewardPlacementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward rewarded");
                    if (showListener != null) {
                        showListener.onVideoRewarded(rewardItem, rewardPlacementId);
                    }
                }
            });
        } catch (Exception e) {
            AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+rewardedVideoAd.getNetworkSourceName()+",sourceId:"+sourceId+",reward show exception");
            // The stack trace is printed after the caller has been notified.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (showListener != null) {
                showListener.onVideoError(-1, "show exception");
            }
            e.printStackTrace();
        }
    }


    /**
     * Only support and a non-null ad are checked; ids and the context type are passed to the
     * subclass as they are.
     */
    public void showAdapterRewardedInterstitial(final NoxRewardedInterstitialAd noxRewardedInterstitialAd ,final OnRewardedInterstititalShowListener showListener){
        if(!isRewardedInterstitialSupport() || noxRewardedInterstitialAd == null || getRewardedInterstitialAgent() == null){
            AdapterLogger.logSdk(TAG +"error,rewardedInterstitial is error or not support");
            if(showListener != null){
                showListener.onRewardedInterstitialError(-1,"rewardedInterstitial is null");
            }
            return;
        }

        final String placementId = noxRewardedInterstitialAd.getPlacementId();
        final String sourceId = noxRewardedInterstitialAd.getSourceId();
        // Attached outside the try, so an exception here reaches the caller instead of becoming
        // onRewardedInterstitialError.
        setAdPaidListener(noxRewardedInterstitialAd);
        try{
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getRewardedInterstitialAgent().showRewardedInterstitialAd(getContext(), noxRewardedInterstitialAd, new OnRewardedInterstititalShowListener() {
                @Override
                public void onRewardedInterstitialStart() {
                    // As with rewarded video, the start callback counts as the impression for
                    // revenue tracking.
                    AdapterLogger.logSdk(TAG + ",pid:" + placementId + ",source:" + noxRewardedInterstitialAd + ",sourceId:" + sourceId + ",reward impression");
                    if (noxRewardedInterstitialAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(noxRewardedInterstitialAd);
                    }
                    if(showListener != null){
                        showListener.onRewardedInterstitialStart();
                    }
                }

                @Override
                public void onRewardedInterstitialPlaying() {
                    if(showListener !=null){
                        showListener.onRewardedInterstitialPlaying();
                    }
                }

                @Override
                public void onRewardedInterstitialFinish() {
                    if(showListener !=null){
                        showListener.onRewardedInterstitialFinish();
                    }
                }

                @Override
                public void onRewardedInterstitialClose() {
                    // Close and error clear the full-screen flag set before the show; playing,
                    // finish, click and reward callbacks are only forwarded.
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if(showListener != null){
                        showListener.onRewardedInterstitialClose();
                    }
                }

                @Override
                public void onRewardedInterstitialError(int code, String message) {
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if(showListener != null){
                        showListener.onRewardedInterstitialError(code,message);
                    }
                }

                @Override
                public void onRewardedInterstitialClick() {
                    if(showListener !=null){
                        showListener.onRewardedInterstitialClick();
                    }
                }

                @Override
                public void onRewardedInterstitialRewarded(String value) {
                    if(showListener !=null){
                        showListener.onRewardedInterstitialRewarded(value);
                    }
                }
            });
        }catch (Exception e){
            AdapterLogger.logSdk(TAG + ",pid:" + placementId + " rewardedInterstitial show error");
            // A throw from the subclass call also clears the flag, so a failed show does not leave
            // it set.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if(showListener!= null){
                showListener.onRewardedInterstitialError(-1,"rewardedInterstitial show error");
            }
        }
    }



    /**
     * Native shows need the target view but no context; validation stops at non-null ad and view.
     */
    public final void showAdapterNativeAd(NoxNativeView noxNativeView, NativeAd nativeAd, final OnNativeShowListener nativeShowListener) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "not support");
            }
            return;
        }

        if (nativeAd == null || noxNativeView == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "third params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+nativeAd.getPlacementId()+",source:"+nativeAd.getNetworkSourceName()+",sourceId:"+nativeAd.getSourceId()+",native show start");

        try {
            // Attached before the subclass renders the view, so a paid callback fired during
            // rendering updates this ad.
            setAdPaidListener(nativeAd);
            getNativeAgent().showNativeAd(noxNativeView, nativeAd, new OnNativeShowListener() {
                @Override
                public void onTemplateClick() {
                    AdapterLogger.logSdk(TAG+",pid:"+nativeAd.getPlacementId()+",source:"+nativeAd.getNetworkSourceName()+",sourceId:"+nativeAd.getSourceId()+",native click");
                    if (nativeShowListener != null) {
                        nativeShowListener.onTemplateClick();
                    }
                }

                @Override
                public void onTemplateError(int errorCode, String errorMessage) {
                    AdapterLogger.logSdk(TAG+",pid:"+nativeAd.getPlacementId()+",source:"+nativeAd.getNetworkSourceName()+",sourceId:"+nativeAd.getSourceId()+",native error,code:"+errorCode+",message:"+errorMessage);
                    if (nativeShowListener != null) {
                        nativeShowListener.onTemplateError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onTemplateImpression() {
                    AdapterLogger.logSdk(TAG+",pid:"+nativeAd.getPlacementId()+",source:"+nativeAd.getNetworkSourceName()+",sourceId:"+nativeAd.getSourceId()+",native impression");
                    // Revenue is tracked at impression only when no paid listener was attached.
                    if (nativeAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(nativeAd);
                    }
                    if (nativeShowListener != null) {
                        nativeShowListener.onTemplateImpression();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AdapterLogger.logSdk(TAG+",pid:"+nativeAd.getPlacementId()+",source:"+nativeAd.getNetworkSourceName()+",sourceId:"+nativeAd.getSourceId()+",native show exception");

            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "show exception");
            }
        }
    }

    /**
     * Checks support, a non-null ad and non-empty placement, ad and source ids; unlike the audio,
     * app open and rewarded video shows, the context is passed on without an Activity check.
     */
    public final void showAdapterInterstitialAd(final InterstitialAd interstitialAd, final OnInterstitialShowListener showListener) {
        if (!isInterstitialSupport() || getInterstitialAgent() == null) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "not support");
            }
            return;
        }

        if (interstitialAd == null) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third params error");
            }
            return;
        }

        final String placementId = interstitialAd.getPlacementId();
        final String adId = interstitialAd.getAdId();
        final String sourceId = interstitialAd.getSourceId();

        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(sourceId)) {
            if (showListener != null) {
                showListener.onInterstitialError(-1, "third params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+interstitialAd.getNetworkSourceName()+",sourceId:"+sourceId+",interstitial show start");

        try {
            //set third paidlistener
            setAdPaidListener(interstitialAd);
            // The flag is set only after validation passes, so rejected requests never set it and
            // need no clearing.
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(true);
            getInterstitialAgent().showInterstitialAd(getContext(), interstitialAd, new OnInterstitialShowListener() {
                @Override
                public void onInterstitialClose() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+interstitialAd.getNetworkSourceName()+",sourceId:"+sourceId+",interstitial close");
                    // Cleared before notifying the caller on close, and likewise on error and
                    // exception below.
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onInterstitialClose();
                    }
                }

                @Override
                public void onInterstitialError(int errorCode, String errorMessage) {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+interstitialAd.getNetworkSourceName()+",sourceId:"+sourceId+",interstitial error,code:"+errorCode+",message:"+errorMessage);
                    AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
                    if (showListener != null) {
                        showListener.onInterstitialError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onInterstitialClick() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+interstitialAd.getNetworkSourceName()+",sourceId:"+sourceId+",interstitial click");
                    if (showListener != null) {
                        showListener.onInterstitialClick();
                    }
                }

                @Override
                public void onInterstitialImpression() {
                    AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+interstitialAd.getNetworkSourceName()+",sourceId:"+sourceId+",interstitial impression");
                    // Impression-time revenue fallback, used only when no paid listener was
                    // attached.
                    if (interstitialAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(interstitialAd);
                    }
                    if (showListener != null) {
                        showListener.onInterstitialImpression();
                    }
                }
            });
        } catch (Exception e) {
            AdapterLogger.logSdk(TAG+",pid:"+placementId+",source:"+interstitialAd.getNetworkSourceName()+",sourceId:"+sourceId+",interstitial show exception");
            AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            if (showListener != null) {
                showListener.onInterstitialError(-1, "show exception");
            }
        }
    }


    /**
     * Runs in order: the showing slot for the ad's placement is cleared first, whatever banner it
     * holds, then the subclass destroys the ad, then the temp entry is removed. A throw from the
     * subclass leaves the temp entry in place, and exceptions are only logged.
     */
    public final void destroyAdapterBannerAd(BannerAd bannerAd) {
        if (isBannerSupport() && bannerAd != null && getBannerAgent() != null) {
            try {
                //clear status
                clearShowingBanner(bannerAd.getPlacementId());
                getBannerAgent().destroyBannerAd(bannerAd);
                removeTempBannerAd(bannerAd.getAdId());
            } catch (Exception e) {
                Log.w(TAG, "banner destroy exception");
            }
        }
    }

    /**
     * Silent when unsupported or given null; an empty ad id is still passed to the subclass, and
     * exceptions are only logged.
     */
    public final void destroyAdapterNativeAd(NativeAd nativeAd) {
        if (!isNativeSupport() || getNativeAgent() == null) {
            return;
        }

        if (nativeAd == null) {
            return;
        }

        String adId = nativeAd.getAdId();

        try {
            getNativeAgent().destroyNativeAd(adId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "native destroy exception");
        }
    }

    /**
     * Checks support and a non-null ad and view; no ids or context type are checked before the
     * subclass is called.
     */
    public final void showAdapterBannerAd(NoxBannerView bannerView, final BannerAd bannerAd, final OnBannerShowListener bannerShowListener) {
        if (!isBannerSupport() || getBannerAgent() == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "not support");
            }
            return;
        }

        if (bannerAd == null || bannerView == null) {
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third params error");
            }
            return;
        }

        AdapterLogger.logSdk(TAG + ",show banner pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner show start");
        try {
            //记录当前展示的banner 使用当前展示的banner收益回传
            recordShowingBanner(bannerAd.getPlacementId(), bannerAd);
            // The ad is recorded as showing before the subclass call, so the load impression
            // handler finds it even if an impression fires during showBannerAd; it stays recorded
            // if that call throws.
            getBannerAgent().showBannerAd(bannerView, bannerAd, new OnBannerShowListener() {
                @Override
                public void onBannerError(int errorCode, String errorMessage) {
                    AdapterLogger.logSdk(TAG + ",show banner pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner error,code:" + errorCode + ",message:" + errorMessage);
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onBannerClick() {
                    AdapterLogger.logSdk(TAG + ",show banner pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner click");
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerClick();
                    }
                }

                @Override
                public void onBannerImpression() {
                    AdapterLogger.logSdk(TAG + ",show banner pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner impression");
                    // Impression-time revenue fallback for banners without a paid listener.
                    if (bannerAd.getAdPaidListener() == null) {
                        AdRevenueTracker.getInstance().trackAdRevenue(bannerAd);
                    }
                    if (bannerShowListener != null) {
                        bannerShowListener.onBannerImpression();
                    }
                }
            });
        } catch (Exception e) {
            AdapterLogger.logSdk(TAG + ",show banner pid:" + bannerAd.getPlacementId() + ",source:" + bannerAd.getNetworkSourceName() + ",sourceId:" + bannerAd.getSourceId() + ",banner show exception");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "show exception");
            }
        }
    }

    /**
     * Removes every occurrence of "Adapter" from the adapter name and trims, so "FooAdapter" gives
     * "Foo" and "AdapterXAdapter" gives "X". A null name gives null, and on any failure the raw
     * name is returned.
     */
    private String getSourceName() {
        String result = "";
        try {
            if (adapterName == null) {
                return null;
            }

            result = adapterName;

            result = result.replace("Adapter", "").trim();

        } catch (Exception | Error e) {
            e.printStackTrace();
            result = adapterName;
        }

        return result;
    }

    /**
     * Does nothing when the format is unsupported, the ad is null or its id is empty; a failure
     * from the subclass is only logged.
     */
    public final void pauseAdapterAudioAd(AudioAd audioAd){
        if(!isAudioAdSupport() || getAudioAdAgent() == null || audioAd == null){
            return;
        }

       String adId = audioAd.getAdId();
        if(!TextUtils.isEmpty(adId)){
            try{
                getAudioAdAgent().pauseAd(adId);
            }catch (Exception e){
                Log.w(TAG,"audio pause exception");
            }
        }
    }

    /**
     * Same silent guards as pauseAdapterAudioAd, forwarding to the subclass resume.
     */
    public final void resumeAdapterAudioAd(AudioAd audioAd){
        if(!isAudioAdSupport() || getAudioAdAgent() == null || audioAd == null){
            return;
        }

        String adId = audioAd.getAdId();
        if(!TextUtils.isEmpty(adId)){
            try{
                getAudioAdAgent().resumeAd(adId);
            }catch (Exception e){
                Log.w(TAG,"audio resume exception");
            }
        }
    }
}
