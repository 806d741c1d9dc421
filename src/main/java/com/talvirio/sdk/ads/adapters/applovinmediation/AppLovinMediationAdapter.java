/*
 * Connects the mediation layer's banner, interstitial, rewarded video, rewarded interstitial,
 * native and app-open requests to the AppLovin MAX SDK. A load creates or reuses a MAX object,
 * often cached per placementId, and keeps the ready object in a map keyed by the adId the caller
 * later passes to show and availability checks. MAX callbacks are turned into this SDK's listener
 * calls, most of them posted to a main-looper Handler that init or initForResult creates.
 * Show-time listeners are held in per-adId maps or shared fields, so display, click, close and
 * reward events find the listener of the show that caused them. Revenue reaches callers twice: as
 * a figure on the entity returned at load, and as paid events built with createAdRevenueEntity.
 */
package com.talvirio.sdk.ads.adapters.applovinmediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnPrivacyInitListener;
import com.talvirio.sdk.ads.listener.OnRewardedInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdRevenueEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnRewardedInterstititalShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.ads.MaxRewardedInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves all six formats from one instance, so the handler, the init flags and the shared listener
 * fields are common to every format, while each format keeps its own maps; nothing in the class
 * synchronizes access to those maps.
 */
public class AppLovinMediationAdapter extends AbstractAdapter
        implements MediationBannerAd,
        MediationInterstitialAd,
        MediationRewardedVideoAd,
        MediationRewardedInterstitialAd,
        MediationNativeAd,
        MediationAppOpenAd {

    private static final String TAG = "MediationAppLovinAdapter";
    private AppLovinSdk appLovinSdk;

    /**
     * initForResult sets isIniting when it starts SDK initialization and never clears it; isInited
     * marks a finished start. Together they give three states: not started (start now), started
     * but not finished (report failure at once), finished (report success).
     */
    private boolean isIniting = false;
    private boolean isInited = false;
    private static boolean isFirstLoad = true;
    private static boolean isLoadCallBack = false;
    /**
     * Main-looper handler that most listener callbacks are posted through, so they run on the UI
     * thread whatever thread the SDK callback arrived on. Both init paths create it, and many
     * delivery methods create it lazily; the interstitial load success, the rewarded-interstitial
     * load callbacks and the native click use it without that check, so they rely on an init
     * having run first.
     */
    private Handler appLovinHandler;

    /**
     * One loader serves every native load of this adapter; it is built with the ad unit id of the
     * first native load and reused afterwards.
     */
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * Set by each showNativeAd call; native clicks from any loaded native ad go to whichever
     * listener was stored last.
     */
    private OnNativeShowListener nativeShowListener;

    /**
     * Both maps record, per adId, that a load result has already been delivered, so later
     * callbacks from the same MaxAdView, such as reloads after auto refresh or repeated failures,
     * never reach the load listener again. Entries are not removed in this class, so each adId
     * gets at most one load callback.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();
    private Map<String, Boolean> bannerErrorCallback = new HashMap<>();
    /**
     * Banner views whose first load succeeded, keyed by adId; showBannerAd takes them from here
     * and destroyBannerAd removes them.
     */
    private Map<String, MaxAdView> bannerViews = new HashMap<>();

    /**
     * Ready interstitials keyed by adId, filled on load success and read by showInterstitialAd and
     * isInterstitialAvailable.
     */
    private Map<String, MaxInterstitialAd> interstitialAds = new HashMap<String, MaxInterstitialAd>();
    /**
     * Interstitial objects keyed by placementId, so later loads of the same placement can reuse an
     * object that holds no ad.
     */
    private Map<String, MaxInterstitialAd> interstitialAdObjMap = new HashMap<>();
    /**
     * Show listener per adId, stored by showInterstitialAd before showing and removed when the ad
     * closes.
     */
    private Map<String, OnInterstitialShowListener> interstitialShowListenerMap = new HashMap<>();

    /**
     * True from the start of a rewarded video load until the load fails, the ad closes or fails to
     * display, a show finds no ad, an availability check finds it not ready, or resetAdapter runs.
     * While it is true loadRewardedVideo fails at once with -3, and a loaded but unshown ad keeps
     * it true.
     */
    private boolean rewardedVideoLimit = false;
    /**
     * Ready rewarded objects keyed by adId; rewardedAdObjMap keeps the object per placementId for
     * reuse by later loads.
     */
    private Map<String, MaxRewardedAd> rewardedVideoAds = new HashMap<String, MaxRewardedAd>();
    private Map<String, MaxRewardedAd> rewardedAdObjMap = new HashMap<>();
    /**
     * Same pair for rewarded interstitials: ready objects by adId, reusable objects by
     * placementId.
     */
    private Map<String, MaxRewardedInterstitialAd> rewardedInterstitialAds = new HashMap<>();
    private Map<String, MaxRewardedInterstitialAd> rewardedInterstitialAdObjMap = new HashMap<>();

    /**
     * Native views keyed by adId, filled on load; their presence is all isNativeAdValid checks.
     */
    private Map<String, MaxNativeAdView> nativeAdViews = new HashMap<>();
    /**
     * The MaxAd behind each native view, kept because the loader destroys a native ad through its
     * MaxAd.
     */
    private Map<String, MaxAd> maxAds = new HashMap<String, MaxAd>();

    private static MaxInterstitialAd staticInterstitialAd;

    /**
     * App-open objects keyed by adId; the first load for an adId creates one, and later loads and
     * shows of that adId reuse it.
     */
    private Map<String, MaxAppOpenAd> appOpenAds = new HashMap<>();
    /**
     * Set by every showAppOpenAds call; the display, close, click and display-failure events of
     * every app-open object go to the listener stored last.
     */
    private OnAppOpenAdsShowListener tempAppOpenShowListener = null;

    /**
     * Only one privacy listener is held; registering another replaces it.
     */
    private OnPrivacyInitListener privacyInitListener;

    public AppLovinMediationAdapter(String adapterName) {
        super(adapterName);
    }

    /**
     * Returns null unless the check for the SDK's main class passes, so callers must handle a
     * missing adapter.
     */
    public static AppLovinMediationAdapter setupAdapter(String adapterName) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.applovin.sdk.AppLovinSdk")) {
            return new AppLovinMediationAdapter(adapterName);
        }
        return null;
    }

    @Override
    public String getAdapterVersion() {
        return "12.1.0.6";
    }

    @Override
    protected void init(Context context, AdUnitEntity adUnitConfig, OnVideoPlacementAvailableListener listener) {
        // Uses the default SDK instance and sets the mediation provider on every call, but starts
        // initialization only while the SDK is not yet enabled; no init listener is told of the
        // outcome here, only the privacy listener once initialization completes.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        if (!AppLovinSdk.getInstance(context).isEnabled()) {
            errorLog("adapter init");
            AppLovinSdk.getInstance(context).initializeSdk(configuration -> privacyInitCompleted());
            // Muting is applied to the default instance's settings right after initialization is
            // requested, and only when this call started it.
            AppLovinSdk.getInstance(context).getSettings().setMuted(isMuted());
        }
        // Created after the initialization branch, so it exists on return whether or not the SDK
        // was already enabled.
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    protected void initForResult(Context context, AdUnitEntity adUnitConfig, final OnAdapterInitListener initListener) {
        // A call after a finished start reports success at once, without touching the SDK again.
        if (isInited) {
            if (initListener != null) {
                initListener.onInitSuccess();
            }
        } else {
            // A second caller arriving while a start is still in flight gets onInitFailed
            // immediately; it is not queued for the result.
            if (isIniting) {
                if (initListener != null) {
                    initListener.onInitFailed();
                }
            } else {
                isIniting = true;
                // The settings carry the mute state and, when logable() holds, verbose logging
                // into the instance obtained below. That instance is kept in appLovinSdk, which
                // isAdapterGDPRGeo reads, so the GDPR check only works after this path has run.
                AppLovinSdkSettings settings = new AppLovinSdkSettings(context);
                settings.setMuted(isMuted());
                if (logable()) {
                    settings.setVerboseLogging(true);
                }
                appLovinSdk = AppLovinSdk.getInstance(settings, context);
                appLovinSdk.setMediationProvider("max");
                // If the SDK is already enabled, for example because init ran first, success is
                // reported synchronously without waiting for a callback.
                if (!appLovinSdk.isEnabled()) {
                    errorLog("adapter init");
                    appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            errorLog("adapter init finish, is GDPR:" + configuration.getConsentFlowUserGeography());
                            errorLog("adapter init finish, is test GDPR:" + appLovinSdk.getSettings().getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography());
                            // isIniting stays true from here on; isInited is what later calls test
                            // first.
                            isIniting = true;
                            isInited = true;
                            if (initListener != null) {
                                initListener.onInitSuccess();
                            }
                            // The privacy listener is told after the init listener, so the init
                            // listener's work runs before the privacy callback fires.
                            privacyInitCompleted();
                        }
                    });
                } else {
                    isInited = true;
                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                    privacyInitCompleted();
                }
            }
        }
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void registerPrivacyInitListener(OnPrivacyInitListener privacyInitListener){
        this.privacyInitListener = privacyInitListener;
        if (AppLovinSdk.getInstance(getContext()).isEnabled()) {
            privacyInitCompleted();
        }
    }

    /**
     * Does nothing while no listener has been registered; the completion is not remembered for a
     * listener registered later, which is why registerPrivacyInitListener checks the enabled state
     * itself.
     */
    private void privacyInitCompleted() {
        if (privacyInitListener != null) {
            privacyInitListener.onInitCompleted();
        }
    }

    @Override
    protected boolean isAdapterGDPRGeo() {
        if (appLovinSdk == null) {
            return false;
        }
        return (appLovinSdk.getSettings().getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR ||
                appLovinSdk.getConfiguration().getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
    }

    @Override
    protected void showAdapterConsentFlow(final OnConsentShowListener consentShowListener) {
        // The consent form needs an Activity; any other context fails with -1 before the SDK is
        // asked.
        if (!(getContext() instanceof Activity)) {
            if (consentShowListener != null) {
                consentShowListener.onShowFailed(-1, "context must be activity");
            }
            return;
        }

        Log.e("[AppLovinAdapter]", "showAdapterConsent geo:" + AppLovinSdk.getInstance(getContext()).getConfiguration().getConsentFlowUserGeography());
        AppLovinCmpService cmp = AppLovinSdk.getInstance(getContext()).getCmpService();
        Log.e("[AppLovinAdapter]", "showAdapterConsent support:" + cmp.hasSupportedCmp());

        // Shows the consent flow for an existing user. A null error counts as success; otherwise
        // code and message are folded into one string, for code 3 and message "m" giving "max
        // error code:3,msg:m", reported with -1.
        cmp.showCmpForExistingUser((Activity) getContext(), new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(final AppLovinCmpError error) {
                if (error == null) {
                    if (consentShowListener != null) {
                        consentShowListener.onShowSuccess();
                    }
                } else {
                    if (consentShowListener != null) {
                        consentShowListener.onShowFailed(-1, "max error code:"+error.getCode()+",msg:"+error.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void loadBannerAd(Context context, final String placementId, final String sourceId, final String adId, final AdUnitEntity adUnitEntity, AdSize adSize, final OnBannerAdListener bannerListener) {
        errorLog(placementId,"banner load start  adid:"+ adId );

        final MaxAdView maxAdView;
        // Only an exact 300x250 request gets the MREC format; any other size, such as 320x50, uses
        // the constructor without a format argument.
        if (adSize.getWidth() == 300 && adSize.getHeight() == 250) {
            maxAdView = new MaxAdView(sourceId, MaxAdFormat.MREC, (Activity) context);
            errorLog(placementId,"max banner new mrec");
        } else {
            maxAdView = new MaxAdView(sourceId, (Activity) context);
            errorLog(placementId,"max banner new banner");
        }

        // Revenue is reported only while getTempBannerAd returns an entity for this adId; the raw
        // revenue is passed as a string together with the fixed "USD" and "UNKNOWN" values.
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                errorLog(placementId, "banner onPaidEvent :" + ad.getRevenue() + ",network:" + ad.getNetworkName() + ",network id:" + ad.getNetworkPlacement() + ",placement:" + ad.getPlacement() + ",adUnitId:" + ad.getAdUnitId());
                BannerAd tempBannerAd = getTempBannerAd(adId);
                if (tempBannerAd != null) {
                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(tempBannerAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                    tempBannerAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            }
        });

        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                errorLog(placementId, "banner onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                errorLog(placementId, "banner onAdCollapsed");
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                errorLog("applovin-mediation load banner success callback");
                errorLog(placementId, "banner onAdLoaded bannerView:"+maxAdView.hashCode()+",adId:"+adId);
                // Every load success, including reloads of the same view, goes through
                // deliveryBannerLoaded, which delivers only the first.
                deliveryBannerLoaded(placementId, adId, maxAdView, ad, bannerListener);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                errorLog(placementId, "banner onAdDisplayed"+maxAdView.hashCode()+",adId:"+adId);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                errorLog(placementId, "banner onAdHidden");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                errorLog(placementId, "banner onAdClicked");
                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
                // The click is posted to the main handler and reaches the load listener; banners
                // have no separate click listener at show time.
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerListener != null) {
                            bannerListener.onAdClick();
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, MaxError error) {
                errorLog("applovin-mediation load banner false callback");
                errorLog(placementId, "banner onAdLoadFailed--code:"+error.getCode()+",message:"+error.getMessage()+",bannerView:"+maxAdView.hashCode()+",adId:"+adId);
                // Failures go through deliveryBannerLoadFailed, which drops them once the adId has
                // already had a result.
                deliveryBannerLoadFailed(placementId, adId, maxAdView, error.getCode(), error.getMessage(), bannerListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                errorLog(placementId, "banner onAdDisplayFailed---"+error.getCode()+",message:"+error.getMessage());
            }
        });

        // The placement is set before loadAd so that the request carries it.
        maxAdView.setPlacement(placementId);
        errorLog("aps "+placementId+" enable: false");
        maxAdView.loadAd();
    }

    private void deliveryBannerLoaded(String placementId, String adId, MaxAdView maxAdView, final MaxAd ad, final OnBannerAdListener listener) {
        // Delivers only the first success per adId. Auto refresh is stopped so the view does not
        // reload until showBannerAd restarts it, and the view is saved before the listener is
        // told, so a show triggered from onAdLoaded finds it.
        if (!bannerLoad.containsKey(adId)) {
            maxAdView.stopAutoRefresh();
            errorLog(placementId, "banner onAdLoaded callback");
            bannerLoad.put(adId, true);
            saveAppLovinBannerViewByAdId(adId, maxAdView);
            if (appLovinHandler == null) {
                appLovinHandler = new Handler(Looper.getMainLooper());
            }
            appLovinHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The entity is a new BannerAd filled by createTempAd; it carries no adId
                        // or placement from this adapter.
                        listener.onAdLoaded((BannerAd) createTempAd(ad, new BannerAd()));
                    }
                }
            });
        }
    }

    private void deliveryBannerLoadFailed(String placementId, String adId, MaxAdView maxAdView, final int errorCode, final String errorMsg, final OnBannerAdListener listener) {
        // Delivers a failure only if neither an earlier failure nor a success was recorded for
        // this adId. A failing refresh after a successful load is therefore ignored and the loaded
        // view kept, while a first failure destroys the view.
        if (!bannerErrorCallback.containsKey(adId) && !bannerLoad.containsKey(adId)) {
            errorLog(placementId, "banner onAdLoadFailed callback");
            maxAdView.stopAutoRefresh();
            // The listener is detached before destroy so the destroyed view sends no further
            // callbacks into this adapter.
            maxAdView.setListener(null);
            maxAdView.destroy();
            bannerErrorCallback.put(adId, true);
            if (appLovinHandler == null) {
                appLovinHandler = new Handler(Looper.getMainLooper());
            }
            appLovinHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    private void saveAppLovinBannerViewByAdId(String adId, MaxAdView appLovinAdView) {
        // An empty adId is not stored, so a later show for it finds no view and reports an error.
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        bannerViews.put(adId, appLovinAdView);
    }

    private MaxAdView getAppLovinBannerView(String adId) {
        // Returns null for an empty or unknown adId; showBannerAd turns that into an error
        // callback.
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        if (bannerViews.containsKey(adId)) {
            return bannerViews.get(adId);
        }

        return null;
    }

    private void removeAppLovinBannerView(String adId) {
        // Destroys the stored view if there is one and drops its entry; an empty adId is ignored.
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        MaxAdView appLovinAdView = bannerViews.get(adId);
        if (appLovinAdView != null) {
            appLovinAdView.destroy();
        }
        bannerViews.remove(adId);
    }

    @Override
    public void showBannerAd(final NoxBannerView noxBannerView, final BannerAd bannerAd, final OnBannerShowListener bannerShowListener) {
        String placementId = bannerAd.getPlacementId();
        try {
            final MaxAdView maxAdView = getAppLovinBannerView(bannerAd.getAdId());
            if (maxAdView != null) {
                errorLog(placementId,"banner show start noxBannerView:"+maxAdView.hashCode());
                // Clearing the container first leaves this banner as its only child.
                noxBannerView.removeAllViews();
                // If the view is still attached to another container, addView throws
                // IllegalStateException; the catch below turns that into a "third source
                // exception" error with code -1.
                noxBannerView.addView(maxAdView);

                // Auto refresh was stopped when the load was delivered, so it restarts only when
                // the entity allows third-party refresh; otherwise the banner keeps the ad it
                // loaded with.
                if (bannerAd.isThirdAutoRefreshSupport()) {
                    errorLog(placementId, "start auto refresh");
                    maxAdView.startAutoRefresh();
                }

                if (appLovinHandler == null) {
                    appLovinHandler = new Handler(Looper.getMainLooper());
                }
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerShowListener != null) {
                            bannerShowListener.onBannerImpression();
                        }
                    }
                });
            } else {
                errorLog(placementId, "banner show error,callback error");
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerError(-1, "third source error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorLog(placementId, "banner show exception,callback error");
            if (bannerShowListener != null) {
                bannerShowListener.onBannerError(-1, "third source exception");
            }
        }
    }

    @Override
    public void destroyBannerAd(BannerAd bannerAd) {
        errorLog("destroy banner");
        String adId = bannerAd.getAdId();
        MaxAdView appLovinBannerView = getAppLovinBannerView(adId);
        if (appLovinBannerView != null) {
            appLovinBannerView.destroy();
        }

        removeAppLovinBannerView(adId);
    }

    @Override
    public void loadInterstitialAd(Context context, final String placementId, String sourceId, final String adId, AdUnitEntity adUnitEntity, final OnInterstitialLoadListener loadListener) {
        MaxInterstitialAd maxInterstitialAd = null;
        // Interstitial objects are reused per placementId while they hold no ad: setListener below
        // replaces the previous listener, so one still holding a loaded ad for an earlier adId is
        // left to that adId and a new object is made.
        if (interstitialAdObjMap.containsKey(placementId)) {
            maxInterstitialAd = interstitialAdObjMap.get(placementId);
        }
        if (maxInterstitialAd == null || maxInterstitialAd.isReady()) {
            maxInterstitialAd = new MaxInterstitialAd(sourceId, (Activity) context);
            interstitialAdObjMap.put(placementId, maxInterstitialAd);
        }
        errorLog(placementId,"interstitial load start");
        final MaxInterstitialAd finalMaxInterstitialAd = maxInterstitialAd;
        // Display, click, close and display-failure events look up the show listener that
        // showInterstitialAd registers under this adId; events that arrive before a show find none
        // and are dropped.
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                errorLog(placementId, "interstitial onAdLoaded");
                deliveryInterstitialLoaded(adId, finalMaxInterstitialAd, ad, loadListener);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                errorLog(placementId, "interstitial onAdDisplayed");
                deliveryInterstitialDisplayed(adId);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                errorLog(placementId, "interstitial onAdHidden");
                deliveryInterstitialClose(adId);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                errorLog(placementId, "interstitial onAdClicked");
                deliveryInterstitialClick(adId);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                errorLog(placementId, "interstitial onAdLoadFailed--"+error.getCode()+",message:"+error.getMessage());
                // A failure leaves interstitialAds untouched, so a ready object for another adId
                // remains available.
                deliveryInterstitialLoadFailed(error.getCode(), error.getMessage(), loadListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                errorLog(placementId, "interstitial onAdDisplayFailed code:"+error.getCode()+",message:"+error.getMessage());
                deliveryInterstitialDisplayFailed(adId, error.getCode(), error.getMessage());
            }
        });
        errorLog("aps "+placementId+" enable: false");
        maxInterstitialAd.loadAd();
    }

    private void deliveryInterstitialLoaded(String adId, MaxInterstitialAd maxInterstitialAd, final MaxAd ad, final OnInterstitialLoadListener listener) {
        // Ready interstitials are indexed by adId, each with a MaxInterstitialAd of its own.
        interstitialAds.put(adId, maxInterstitialAd);
        // The handler is used without a null check, so an init must have created it before any
        // interstitial loads successfully.
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialLoadSuccess((InterstitialAd) createTempAd(ad, new InterstitialAd()));
                }
            }
        });
    }

    /**
     * Copies the MaxAd's revenue multiplied by 1000, the network name, the format label and the
     * network placement onto the entity, so a revenue of 0.0025 becomes 2.5. It returns the very
     * instance it was given, so the callers' casts to the subtype they passed in always hold.
     */
    private NoxAd createTempAd(MaxAd maxAd, NoxAd tempNoxAd) {
        double adRevenue = maxAd.getRevenue();
        errorLog("FirebaseLog", "max create temp ad revenue:" + adRevenue);
        String realSourceName = maxAd.getNetworkName();
        String format = maxAd.getFormat().getLabel();
        String realSourceId = maxAd.getNetworkPlacement();
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        tempNoxAd.setRevenue(adRevenue * 1000);
        tempNoxAd.setRealSourceName(realSourceName);
        tempNoxAd.setAdFormat(format);
        tempNoxAd.setRealSourceId(realSourceId);
        return tempNoxAd;
    }

    /**
     * The failure is only posted; no map is changed, so an object reused for this placement keeps
     * its place in interstitialAdObjMap.
     */
    private void deliveryInterstitialLoadFailed(final int errorCode, final String errorMsg, final OnInterstitialLoadListener listener) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialLoadFailed(errorCode, errorMsg);
                }
            }
        });
    }

    private void deliveryInterstitialDisplayed(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is looked up when the runnable runs, not when the event arrives, so
                // it sees any change made in between.
                OnInterstitialShowListener onInterstitialShowListener = interstitialShowListenerMap.get(adId);
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialImpression();
                }
            }
        });
    }

    private void deliveryInterstitialClose(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                // Close is delivered once and the listener removed, so later events for this adId
                // find no listener.
                OnInterstitialShowListener onInterstitialShowListener = interstitialShowListenerMap.get(adId);
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClose();
                    interstitialShowListenerMap.remove(adId);
                }
                clearShowedAppLovinInterstitial(adId);
            }
        });
    }

    private void deliveryInterstitialClick(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener onInterstitialShowListener = interstitialShowListenerMap.get(adId);
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialClick();
                }
            }
        });
    }

    /**
     * A display failure is reported but the listener stays in the map, unlike on close.
     */
    private void deliveryInterstitialDisplayFailed(final String adId, final int errorCode, final String errorMsg) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInterstitialShowListener onInterstitialShowListener = interstitialShowListenerMap.get(adId);
                if (onInterstitialShowListener != null) {
                    onInterstitialShowListener.onInterstitialError(errorCode, errorMsg);
                }
            }
        });
    }

    private MaxInterstitialAd getAppLovinInterstitial(String adId) {
        // Returns null for an empty or unknown adId. Entries are not removed after a show, so
        // isReady on the returned object decides whether an ad is still there.
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        if(interstitialAds.containsKey(adId)){
            return interstitialAds.get(adId);
        }

        return null;
    }

    @Override
    public void loadRewardedVideo(Context context, final String placementId, String sourceId, final String adId, AdUnitEntity adUnitEntity, final OnRewardedVideoLoadListener listener) {
        if (rewardedVideoLimit) {
            if (listener != null) {
                listener.onLoadFailed(-3, "rewarded video has loaded");
            }
        }else {
            rewardedVideoLimit = true;
            errorLog(placementId,"reward load start");
            MaxRewardedAd maxRewardedAd = null;
            if (rewardedAdObjMap.containsKey(placementId)) {
                maxRewardedAd = rewardedAdObjMap.get(placementId);
            }
            if (maxRewardedAd == null) {
                // The object is cached per placementId and, unlike interstitials, reused even when
                // it already holds a ready ad; getInstance is keyed by sourceId.
                maxRewardedAd = MaxRewardedAd.getInstance(sourceId, (Activity) context);
                rewardedAdObjMap.put(placementId,maxRewardedAd);
            }
            final MaxRewardedAd finalMaxRewardedAd = maxRewardedAd;
            // setListener replaces the previous listener, so all later events of this object are
            // routed by the adId of the latest load.
            maxRewardedAd.setListener(new RewardListener(placementId, adId) {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    errorLog(placementId, "reward onAdLoaded");
                    deliveryRewardLoaded(adId, finalMaxRewardedAd, ad, listener);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    errorLog(placementId, "reward onAdLoadFailed code:"+error.getCode()+",message:"+error.getMessage());
                    deliveryRewardLoadFailed(adId, placementId, error.getCode(), error.getMessage(), listener);
                }
            });
            maxRewardedAd.loadAd();
        }
    }

    /**
     * The show events of a rewarded MAX ad (rewarded video or rewarded interstitial), delivered
     * to the video show listener of the adId it was loaded for; the load decides what its
     * outcome does.
     */
    private abstract class RewardListener implements MaxRewardedAdListener {

        final String placementId;
        final String adId;

        RewardListener(String placementId, String adId) {
            this.placementId = placementId;
            this.adId = adId;
        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            errorLog(placementId, "reward onRewardedVideoStarted");
            deliveryRewardStart(adId);
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            errorLog(placementId, "reward onRewardedVideoCompleted");
            deliveryRewardCompleted(adId);
        }

        @Override
        public void onUserRewarded(MaxAd ad, final MaxReward reward) {
            errorLog(placementId, "reward onUserRewarded");
            deliveryRewardRewarded(adId, placementId, reward);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            errorLog(placementId, "reward onAdDisplayFailed code:"+error.getCode()+",message:"+error.getMessage());
            deliveryRewardDisplayFailed(adId, error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            errorLog(placementId, "rewarded  onAdDisplayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            errorLog(placementId, "reward onAdHidden");
            deliveryRewardClose(adId);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            errorLog(placementId, "reward onAdClicked");
            deliveryRewardClick(adId);
        }
    }

    /**
     * Show events reach the listener that showRewardedVideo or showRewardedInterstitialAd stored
     * in videoShowListeners under this adId; without a show there is none and the event is
     * dropped.
     */
    private void deliveryRewardStart(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(adId);
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoStart();
                }
            }
        });
    }

    private void deliveryRewardCompleted(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(adId);
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoFinish();
                }
            }
        });
    }

    private void deliveryRewardRewarded(final String adId, final String placementId, final MaxReward reward) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                // The amount is passed as a string and becomes "0" when the reward is null; an
                // amount of 5 becomes "5". The placement handed on is the one captured at load.
                OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(adId);
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoRewarded(String.valueOf(reward != null ? reward.getAmount() : 0), placementId);
                }
            }
        });
    }

    /**
     * Stores the ready object by adId and leaves rewardedVideoLimit set, so further loads stay
     * blocked until this ad closes, fails to display, or is found not ready.
     */
    private void deliveryRewardLoaded(final String adId, MaxRewardedAd maxRewardedAd, final MaxAd ad, final OnRewardedVideoLoadListener listener) {
        rewardedVideoAds.put(adId, maxRewardedAd);
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadSuccess((RewardedVideoAd) createTempAd(ad, new RewardedVideoAd()));
                }
            }
        });
    }

    /**
     * Clears the flag first so a retry from the failure callback is allowed, tells the
     * availability listener synchronously that the placement has no video, then posts the load
     * failure.
     */
    private void deliveryRewardLoadFailed(final String adId, String placementId, final int errorCode, final String errorMsg, final OnRewardedVideoLoadListener listener) {
        rewardedVideoLimit = false;
        if (availableListener != null) {
            availableListener.onVideoPlacementAvailableListener(placementId, false);
        }
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadFailed(errorCode, errorMsg);
                }
            }
        });
        clearShowedReward(adId);
    }

    /**
     * The flag is cleared synchronously before the close is posted, so a new load started from
     * onVideoClose is not refused with -3.
     */
    private void deliveryRewardClose(final String adId) {
        rewardedVideoLimit = false;
        clearShowedReward(adId);
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(adId);
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoClose();
                }
            }
        });
    }

    private void deliveryRewardClick(final String adId) {
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(adId);
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoClick();
                }
            }
        });
    }

    /**
     * A display failure also frees the flag, so the caller can load again after the error.
     */
    private void deliveryRewardDisplayFailed(final String adId, final int errorCode, final String errorMsg) {
        rewardedVideoLimit = false;
        if (appLovinHandler == null) {
            appLovinHandler = new Handler(Looper.getMainLooper());
        }
        appLovinHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdapterVideoShowListener onAdapterVideoShowListener = videoShowListeners.get(adId);
                if (onAdapterVideoShowListener != null) {
                    onAdapterVideoShowListener.onVideoError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void showRewardedVideo(final Context context, final RewardedVideoAd rewardedVideoAd, OnAdapterVideoShowListener listener) {
        String adId = rewardedVideoAd.getAdId();
        String placementId = rewardedVideoAd.getPlacementId();
        MaxRewardedAd maxRewardedAd = rewardedVideoAds.get(adId);
        if (maxRewardedAd != null) {
            errorLog(placementId, "reward show start");
            videoShowListeners.put(adId, listener);

            maxRewardedAd.setRevenueListener(createRewardRevenueListener(rewardedVideoAd));

            // The placementId is passed to showAd so the SDK reports the show under it.
            maxRewardedAd.showAd(placementId);
        } else {
            // With no ready object for the adId, the flag is cleared, the placement is reported
            // unavailable, and the error is delivered synchronously rather than posted.
            errorLog(placementId, "reward show error,callback error");
            rewardedVideoLimit = false;
            if (availableListener != null) {
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }
            if (listener != null) {
                listener.onVideoError(-1, "third source error");
            }
            clearShowedReward(adId);
        }
    }

    /**
     * Hands a shown rewarded ad's paid revenue to the ad's paid listener.
     */
    private MaxAdRevenueListener createRewardRevenueListener(final NoxAd rewardedAd) {
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                errorLog(rewardedAd.getPlacementId(), "reward onPaidEvent :" + ad.getRevenue() + ",network:" + ad.getNetworkName() + ",network id:" + ad.getNetworkPlacement() + ",placement:" + ad.getPlacement() + ",adUnitId:" + ad.getAdUnitId());
                AdRevenueEntity adRevenueEntity = createAdRevenueEntity(rewardedAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                rewardedAd.getAdPaidListener().onPaid(adRevenueEntity);
            }
        };
    }

    /**
     * Loaded like a rewarded video (one MAX object per placement, the ready one kept per adId, the
     * show events through RewardListener), except that an object still holding an ad for an
     * earlier adId is left to it and a new one made, and that it is not held back by
     * rewardedVideoLimit; its close and display failure still clear that flag, through the shared
     * delivery.
     */
    @Override
    public void loadRewardedInterstitialAd(Context context, final String placementId, String sourceId, final String adId, AdUnitEntity adUnitConfig, final OnRewardedInterstitialLoadListener listener) {
        errorLog(placementId, "rewardedInterstitial load start");
        // A missing entry or an object that is already ready leads to a new object; the context is
        // cast to Activity.
        MaxRewardedInterstitialAd maxRewardedInterstitialAd = rewardedInterstitialAdObjMap.get(placementId);
        if (maxRewardedInterstitialAd == null || maxRewardedInterstitialAd.isReady()) {
            maxRewardedInterstitialAd = new MaxRewardedInterstitialAd(sourceId, (Activity) context);
            rewardedInterstitialAdObjMap.put(placementId, maxRewardedInterstitialAd);
        }
        final MaxRewardedInterstitialAd finalMaxRewardedInterstitialAd = maxRewardedInterstitialAd;
        maxRewardedInterstitialAd.setListener(new RewardListener(placementId, adId) {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                errorLog(placementId, "rewardedInterstitial onAdLoaded");
                rewardedInterstitialAds.put(adId, finalMaxRewardedInterstitialAd);
                // Both load callbacks use the handler without a null check, so an init must have
                // run first.
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadSuccess((NoxRewardedInterstitialAd) createTempAd(ad, new NoxRewardedInterstitialAd()));
                        }
                    }
                });
            }

            @Override
            public void onAdLoadFailed(String adUnitId, final MaxError error) {
                errorLog(placementId, "rewardedInterstitial onAdLoadFailed code:"+error.getCode()+",message:"+error.getMessage());
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadFailed(error.getCode(), error.getMessage());
                        }
                    }
                });
            }
        });
        maxRewardedInterstitialAd.loadAd();
    }

    /**
     * The show events reach the listener through the video show listener held for the ad's adId.
     */
    @Override
    public void showRewardedInterstitialAd(Context context, NoxRewardedInterstitialAd rewardedInterstitialAd, final OnRewardedInterstititalShowListener listener) {
        String placementId = rewardedInterstitialAd.getPlacementId();
        // Looks up the object stored at load by adId; a missing one fails synchronously with -1.
        MaxRewardedInterstitialAd maxRewardedInterstitialAd = rewardedInterstitialAds.get(rewardedInterstitialAd.getAdId());
        if (maxRewardedInterstitialAd == null) {
            errorLog(placementId, "rewardedInterstitial show error,callback error");
            if (listener != null) {
                listener.onRewardedInterstitialError(-1, "third source error");
            }
            return;
        }
        errorLog(placementId, "rewardedInterstitial show start");
        // The wrapper calls the listener without null checks, so a non-null listener is required
        // once an ad is found. The reward's placement argument is dropped; only the amount string
        // is passed on.
        videoShowListeners.put(rewardedInterstitialAd.getAdId(), new OnAdapterVideoShowListener() {
            @Override
            public void onVideoStart() {
                listener.onRewardedInterstitialStart();
            }

            @Override
            public void onVideoPlaying() {
                listener.onRewardedInterstitialPlaying();
            }

            @Override
            public void onVideoClose() {
                listener.onRewardedInterstitialClose();
            }

            @Override
            public void onVideoFinish() {
                listener.onRewardedInterstitialFinish();
            }

            @Override
            public void onVideoError(int code, String message) {
                listener.onRewardedInterstitialError(code, message);
            }

            @Override
            public void onVideoRewarded(String rewardItem, String rewardPlacementId) {
                listener.onRewardedInterstitialRewarded(rewardItem);
            }

            @Override
            public void onVideoClick() {
                listener.onRewardedInterstitialClick();
            }
        });
        // The revenue listener is set before showAd so a paid event from this show reports to this
        // entity.
        maxRewardedInterstitialAd.setRevenueListener(createRewardRevenueListener(rewardedInterstitialAd));
        maxRewardedInterstitialAd.showAd(placementId);
    }

    @Override
    public boolean isRewardedInterstitialAdAvailable(String adId) {
        // True only when an object was stored for the adId and it still reports ready.
        MaxRewardedInterstitialAd maxRewardedInterstitialAd = rewardedInterstitialAds.get(adId);
        return maxRewardedInterstitialAd != null && maxRewardedInterstitialAd.isReady();
    }

    @Override
    public void showInterstitialAd(final Context context, final InterstitialAd interstitialAd, OnInterstitialShowListener listener) {
        String adId = interstitialAd.getAdId();
        String placementId = interstitialAd.getPlacementId();
        MaxInterstitialAd maxInterstitialAd = getAppLovinInterstitial(adId);
        if (maxInterstitialAd == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "third params error");
            }
            clearShowedAppLovinInterstitial(adId);
            return;
        }
        errorLog(placementId, "interstitial maybe show adId:" + adId + ",MaxInterstitial:" + maxInterstitialAd);
        if (maxInterstitialAd.isReady()) {
            errorLog(placementId, "interstitial show start");
            // Registered before showAd because the display event posts a lookup of this adId's
            // listener.
            interstitialShowListenerMap.put(adId, listener);

            // Replaced on each show, so paid events go to the entity of the latest show of this
            // object.
            maxInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    errorLog(interstitialAd.getPlacementId(), "interstitial onPaidEvent :" + ad.getRevenue() + ",network:" + ad.getNetworkName() + ",network id:" + ad.getNetworkPlacement() + ",placement:" + ad.getPlacement() + ",adUnitId:"+ad.getAdUnitId());
                    AdRevenueEntity adRevenueEntity = createAdRevenueEntity(interstitialAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                    interstitialAd.getAdPaidListener().onPaid(adRevenueEntity);
                }
            });

            maxInterstitialAd.showAd(placementId);
        } else {
            errorLog(placementId, "interstitial show error,callback error");
            if (listener != null) {
                listener.onInterstitialError(-1, "ad not ready");
            }
            clearShowedAppLovinInterstitial(adId);
        }
    }

    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        MaxRewardedAd maxRewardedAd = rewardedVideoAds.get(adId);
        if (maxRewardedAd != null) {
            boolean ready = maxRewardedAd.isReady();
            if (!ready) {
                rewardedVideoLimit = false;
            }
            return ready;
        }
        return false;
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // Availability depends on the object's isReady, because entries in interstitialAds are
        // kept after a show.
        MaxInterstitialAd maxInterstitialAd = getAppLovinInterstitial(adId);
        errorLog("isInterstitialAvailable adId:"+adId+",MaxInterstitial:"+maxInterstitialAd);
        if (maxInterstitialAd != null) {
            return maxInterstitialAd.isReady();
        }
        return false;
    }

    @Override
    public void startDebuggerView(Context context, AdUnitEntity adUnitEntity) {
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    @Override
    public String getMediationSDKVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public void resetAdapter() {
        super.resetAdapter();
        rewardedVideoLimit = false;
    }

    @Override
    public void loadNativeAd(Context context, final String placementId, final String sourceId, final String adId, final AdUnitEntity adUnitEntity, AdSize adSize, final OnNativeLoadListener loadListener) {
        errorLog("MediationAppLovinAdaptermax nativeAd load start");
        if (nativeAdLoader == null) {
            nativeAdLoader = new MaxNativeAdLoader(adUnitEntity.getAdUnitId(), context);
        }
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // A callback with a null view or a null ad is reported as failure -1 "nativeAdView
                // null".
                if (nativeAdView != null && ad != null) {
                    // An earlier MaxAd stored for the same adId is destroyed through the loader
                    // before the new one replaces it.
                    if (maxAds.get(adId) != null) {
                        nativeAdLoader.destroy(maxAds.get(adId));
                    }
                    nativeAdViews.put(adId, nativeAdView);
                    if (loadListener != null) {
                        double revenue = ad.getRevenue();
                        String networkName = ad.getNetworkName();
                        // The MaxAd is stored only when a load listener is present, while the view
                        // above is stored either way.
                        maxAds.put(adId, ad);

                        NativeAd nativeAdEntity = new NativeAd();
                        // The raw revenue is stored here, without the factor 1000 that
                        // createTempAd applies to other formats.
                        nativeAdEntity.setRevenue(revenue);
                        nativeAdEntity.setAdFormat("NATIVE");
                        nativeAdEntity.setRealSourceName(networkName);
                        // The source id falls back from the sourceId argument to the unit's source
                        // id and then to the empty string, so it is never null.
                        if (sourceId != null) {
                            nativeAdEntity.setSourceId(sourceId);
                        } else if (adUnitEntity.getSourceId() != null) {
                            nativeAdEntity.setSourceId(adUnitEntity.getSourceId());
                        } else {
                            nativeAdEntity.setSourceId("");
                        }

                        List<NativeAd> nativeAdList = new ArrayList<>();
                        nativeAdList.add(nativeAdEntity);
                        loadListener.onNativeLoadSuccess(nativeAdList);
                    }
                    errorLog("MediationAppLovinAdapter max nativeAd load success");
                } else {
                    if (loadListener != null) {
                        loadListener.onNativeLoadFailed(-1, "nativeAdView null");
                    }
                    errorLog("MediationAppLovinAdapter max nativeAd load false,nativeAdView is null");
                }
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (loadListener != null) {
                    // Always reports code -1 and folds the SDK's code into the message: code 5 and
                    // message "m" give "code:5errorMsg: m".
                    loadListener.onNativeLoadFailed(-1, "code:" + error.getCode() + "errorMsg: " + error.getMessage());
                }
                errorLog("MediationAppLovinAdapter max nativeAd load false" + "code:" + error.getCode() + "errorMsg: " + error.getMessage());
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                errorLog("MediationAppLovinAdapter max nativeAd clicked");
                // Clicks go to the listener stored by the latest showNativeAd; the handler is used
                // without a null check, so an init must have run.
                appLovinHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateClick();
                        }
                    }
                });
            }
        });
        nativeAdLoader.loadAd();
    }

    private MaxNativeAdView createNativeAdView() {
        // Binds the layout's title, body, advertiser, icon, media, options and call-to-action
        // views into a MAX view, built with getContext().
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder( R.layout.temp_test_layout )
                .setTitleTextViewId( R.id.title_text_view )
                .setBodyTextViewId( R.id.body_text_view )
                .setAdvertiserTextViewId( R.id.advertiser_textView )
                .setIconImageViewId( R.id.icon_image_view )
                .setMediaContentViewGroupId( R.id.media_view_container )
                .setOptionsContentViewGroupId( R.id.ad_options_view )
                .setCallToActionButtonId( R.id.cta_button )
                .build();
        return new MaxNativeAdView(binder, getContext());
    }

    @Override
    public void showNativeAd(final NoxNativeView noxNativeView, final NativeAd nativeAd, final OnNativeShowListener nativeShowListener) {
        this.nativeShowListener = nativeShowListener;
        errorLog("MediationAppLovinAdapter NativeAd show start");
        MaxNativeAdView maxNativeAdView = nativeAdViews.get(nativeAd.getAdId());
        // nativeAdLoader is dereferenced here, so a native load must have created it before any
        // show.
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                errorLog(nativeAd.getPlacementId(), "native onPaidEvent :" + ad.getRevenue() + ",network:" + ad.getNetworkName() + ",network id:" + ad.getNetworkPlacement() + ",placement:" + ad.getPlacement() + ",adUnitId:" + ad.getAdUnitId());
                AdRevenueEntity adRevenueEntity = createAdRevenueEntity(nativeAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                nativeAd.getAdPaidListener().onPaid(adRevenueEntity);
            }
        });
        // The impression is reported synchronously as soon as the view is attached; a missing view
        // gives -1 instead.
        if (maxNativeAdView != null) {
            noxNativeView.removeAllViews();
            noxNativeView.addView(maxNativeAdView);

            errorLog(nativeAd.getPlacementId(), "third native impression");
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateImpression();
            }
        } else {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "maxNativeView is null");
            }
        }
    }

    @Override
    public void destroyNativeAd(String adId) {
        if(maxAds.get(adId) != null && nativeAdLoader != null) {
            nativeAdLoader.destroy(maxAds.get(adId));
            maxAds.remove(adId);
        }
        if(nativeAdLoader != null) {
            nativeAdViews.remove(adId);
        }
        errorLog("MediationAppLovinAdapterNativeAd destoryed");
    }

    @Override
    public boolean isNativeAdValid(String adId) {
        return nativeAdViews.containsKey(adId);
    }

    @Override
    public void loadAppOpenAds(final Context context, final String placementId, final String sourceId, final String adId, final AdUnitEntity adUnitEntity, AdSize adSize, final OnAppOpenAdsLoadListener loadListener) {
        if (adUnitEntity != null && adUnitEntity.getAdUnitId() != null) {
            MaxAppOpenAd maxAppOpenAd;
            if (appOpenAds.containsKey(adId)) {
                maxAppOpenAd = appOpenAds.get(adId);
            } else {
                maxAppOpenAd = new MaxAppOpenAd(adUnitEntity.getAdUnitId(), context);
                appOpenAds.put(adId, maxAppOpenAd);
            }
            // Each load replaces the listener on the adId's object. Display, close, click and
            // display-failure events are sent to tempAppOpenShowListener, the listener of the
            // latest show of any app-open ad.
            maxAppOpenAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if (loadListener != null) {
                        AppOpenAd appOpenAdEntity = new AppOpenAd();
                        // The raw revenue is stored, without the factor 1000 used by createTempAd.
                        appOpenAdEntity.setRevenue(ad.getRevenue());
                        appOpenAdEntity.setAdFormat("APP_OPEN");
                        appOpenAdEntity.setRealSourceName(ad.getNetworkName());
                        appOpenAdEntity.setRealSourceId(sourceId);
                        loadListener.onAppOpenAdsLoadSuccess(appOpenAdEntity);
                    }
                    errorLog("MediationAppLovinAdapter", "max AppOpenAd load success");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    errorLog("MediationAppLovinAdapter", "max AppOpenAd impression success");
                    if (tempAppOpenShowListener != null) {
                        tempAppOpenShowListener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    errorLog("MediationAppLovinAdapter", "max AppOpenAd Hidden");
                    if (tempAppOpenShowListener != null) {
                        tempAppOpenShowListener.onAppOpenAdsClose();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    errorLog("MediationAppLovinAdapter", "max AppOpenAd clicked");
                    if (tempAppOpenShowListener != null) {
                        tempAppOpenShowListener.onAppOpenAdsClick();
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (loadListener != null) {
                        loadListener.onAppOpenAdsLoadFailed(error.getCode(), error.getMessage());
                    }
                    errorLog("MediationAppLovinAdapter", "max AppOpenAd load failed");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    errorLog("MediationAppLovinAdapter", "max AppOpenAd show failed");
                    if (tempAppOpenShowListener != null) {
                        tempAppOpenShowListener.onAppOpenAdsError(error.getCode(), error.getMessage());
                    }
                }
            });
            errorLog("MediationAppLovinAdapter", "max AppOpenAd load start");
            maxAppOpenAd.loadAd();
        } else {
            errorLog("MediationAppLovinAdapter", "max AppOpenAd load failed, adUnitEntity or unitId is null");
            if (loadListener != null) {
                loadListener.onAppOpenAdsLoadFailed(-1, "adUnitEntity or unitId is null");
            }
        }
    }

    @Override
    public void showAppOpenAds(final Context context, final AppOpenAd appOpenAd, OnAppOpenAdsShowListener showListener) {
        tempAppOpenShowListener = showListener;
        if (appOpenAds.containsKey(appOpenAd.getAdId())) {
            MaxAppOpenAd maxAppOpenAd = appOpenAds.get(appOpenAd.getAdId());
            if (maxAppOpenAd.isReady()) {
                // A fresh revenue listener is set before showAd so paid events report to this
                // entity.
                maxAppOpenAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd ad) {
                        errorLog(appOpenAd.getPlacementId(), "appOpenAd onPaidEvent :" + ad.getRevenue() + ",network:" + ad.getNetworkName() + ",network id:" + ad.getNetworkPlacement() + ",placement:" + ad.getPlacement() + ",adUnitId:" + ad.getAdUnitId());
                        AdRevenueEntity adRevenueEntity = createAdRevenueEntity(appOpenAd, String.valueOf(ad.getRevenue()), "USD", "UNKNOWN", ad.getNetworkName(), ad.getNetworkPlacement());
                        appOpenAd.getAdPaidListener().onPaid(adRevenueEntity);
                    }
                });

                // Unlike the other formats, the show passes no placement.
                maxAppOpenAd.showAd();
            } else {
                if (showListener != null) {
                    showListener.onAppOpenAdsError(-2, "maxAppOpenAd not ready");
                }
            }
        } else {
            errorLog("MediationAppLovinAdapter", "max AppOpenAd show error,appOpenAd is null");
            if(showListener != null) {
                showListener.onAppOpenAdsError(-1, "appOpenAd is null");
            }
        }
    }

    @Override
    public boolean isAppOpenAdAvailable(String adId) {
        // Testing containsKey first keeps get from returning null into isReady.
        return appOpenAds.containsKey(adId) && appOpenAds.get(adId).isReady();
    }

    @Override
    public void initAppOpenAds(Application application, String placementId, OnAppOpenAdsInitListener initListener) {
    }

    private void clearShowedAppLovinInterstitial(String adId) {
    }

    public void clearShowedReward(String adId) {
    }
}
