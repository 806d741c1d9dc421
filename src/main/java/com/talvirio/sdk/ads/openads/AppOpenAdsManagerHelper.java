/*
 * Decides when an app-open ad may be shown and starts loading and showing it for one placement.
 * Initialization registers a process-foreground hook and an activity observer, then starts a
 * single fetch. On each foreground event the hook runs a chain of checks (remote switch, user
 * enable, full-screen state, activity scope, frequency, ad availability) and, if all pass, opens a
 * bridge activity. Showing picks the third-party mediation or Telnono source by the recorded bid
 * winner. Events are relayed to a per-placement callback and an optional global one. All state
 * lives in one shared instance, and the frequency counters tie the show path to later checks.
 */
package com.talvirio.sdk.ads.openads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MultiProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.talvirio.sdk.AppOpenAds;
import com.talvirio.sdk.TelnonoSdkImpl;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.PlacementConfigManager;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.config.ConfigUpdateListener;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.listener.AppOpenAdCallback;
import com.talvirio.sdk.export.listener.AppOpenAdShowEnable;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.net.util.AdTypeConverter;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.show.LocalPlacementLoader;
import com.talvirio.sdk.show.TelnonoAdManager;
import com.talvirio.sdk.utils.KeyValueStore;
import com.telnono.utils.lifecycle.AppLifecycleListener;
import com.telnono.utils.lifecycle.AppLifecycleManager;
import com.telnono.utils.process.ProcessUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton whose fields hold the placement, settings, callbacks and frequency
 * counters shared by every check and show.
 */
public class AppOpenAdsManagerHelper {
    private static final String TAG = "AppOpenHelper";
    private AppOpenAds.AppOpenAdsSettings settings;
    /**
     * Set once a fetch starts so later init calls do not fetch again; it is cleared only when a
     * config update fails, so after a successful start, or an early return, further fetch calls
     * return at once.
     */
    private boolean isRequest = false;
    /**
     * Overwritten by each init call, so checks and shows always use the most recently initialized
     * placement.
     */
    private String placementId;
    /**
     * Per-placement callbacks from init; every delivery method notifies the entry for the current
     * placement before the global callback.
     */
    private Map<String, AppOpenAdCallback> callbackMap = new HashMap<>();


    private String currentActivityName;


    /**
     * Created on first getInstance call and never replaced afterwards.
     */
    public static AppOpenAdsManagerHelper instance;
    /**
     * Optional global callback notified after the per-placement one.
     */
    private AppOpenAdCallback appOpenAdCallback = null;
    private AppOpenAdShowEnable showEnableInterface;
    private boolean showEnable = true;

    /**
     * Top activity seen by the last forbidden-activity check, kept only so the failure can be
     * tracked with it.
     */
    private String currentActivityRecord = null;

    /**
     * Wall-clock milliseconds of the last show attempt; the interval rule in shouldShow measures
     * from it.
     */
    private long lastShowTime = 0l;

    /**
     * Number of foreground chances counted since the last show; reset to 0 on each show and
     * compared with the remote times limit in shouldShow.
     */
    private int showTimes = 0;

    /**
     * Stays false until the first show, so no chances are counted before the first ad and
     * shouldShow returns true for it.
     */
    private boolean startRecordChance = false;

    public static AppOpenAdsManagerHelper getInstance() {
        if (instance == null) {
            instance = new AppOpenAdsManagerHelper();
        }
        return instance;
    }


    /**
     * Null settings count as lifecycle on with the single-process observer; the observer calls
     * back into this instance on foreground. The callback is stored before any fetch starts, so
     * load events can already reach it.
     */
    public void initAppOpenAds(Application application, String placementId, AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback callback) {
        if (!FirebaseLog.getInstance().isFirebaseEnable()) {
            FirebaseLog.getInstance().init(application.getApplicationContext());
        }
        this.settings = settings;
        if (settings == null || settings.isLifeCycleOn()) {
            Lifecycle lifecycle;
            LifecycleObserver lifecycleObserver;
            // The multi-process lifecycle follows foreground state across the app's processes,
            // while ProcessLifecycleOwner only follows the current process.
            if (settings != null && settings.isSupportLifecycleMultiProcess()) {
                AdapterLogger.debug(TAG, "initAppOpenAds , multi lifecycle");
                lifecycle = MultiProcessLifecycleOwner.get(application).getLifecycle();
                lifecycleObserver = new TelnoNoMultiLifeCycleObserver(this, application);
            } else {
                AdapterLogger.debug(TAG, "initAppOpenAds , single lifecycle");
                lifecycle = ProcessLifecycleOwner.get().getLifecycle();
                lifecycleObserver = new TelnoNoLifeCycleObserver(this);
            }
            lifecycle.addObserver(lifecycleObserver);
        }
        // Each init call registers another activity callback; they all write the same fields.
        registerActivityObserver(application);
        this.placementId = placementId;
        callbackMap.put(placementId, callback);
        // Fetching runs in the main process, and in other processes only when settings allow
        // multi-process support.
        if (ProcessUtils.isMainProcess(application)) {
            AdapterLogger.debug(TAG, "initAppOpenAds , start fetch");
            startAppOpenAdsFetch(placementId);
        } else if (settings != null && settings.isSupportMultiProcess()) {
            AdapterLogger.debug(TAG, "initAppOpenAds ,multi process start fetch");
            startAppOpenAdsFetch(placementId);
        }
    }

    /**
     * Like initAppOpenAds but uses AppLifecycleManager for foreground events of the current
     * process, and fetches without a main-process check.
     */
    public void initAppOpenAdsSingleProcess(Application application, String placementId, AppOpenAds.AppOpenAdsSettings settings, AppOpenAdCallback callback) {
        if (!FirebaseLog.getInstance().isFirebaseEnable()) {
            FirebaseLog.getInstance().init(application.getApplicationContext());
        }
        this.settings = settings;
        if (settings == null || settings.isLifeCycleOn()) {
            registerAppLifecycleListener(application);
        }

        registerActivityObserver(application);
        this.placementId = placementId;
        callbackMap.put(placementId, callback);
        AdapterLogger.debug(TAG, "initAppOpenAds , start fetch");
        startAppOpenAdsFetch(placementId);
    }


    private void registerAppLifecycleListener(Application application) {

        final String processName = ProcessUtils.getCurrentProcessName(application);
        // settings can be null here only if the caller passed null, because this method is reached
        // when settings is null or when lifecycle is on. Debug logging is then off.
        AppLifecycleManager.getInstance().setLogDebug(settings != null && settings.isLogDebug());
        AppLifecycleManager.getInstance().registerAppLifecycleListener(application, new String[]{processName}, new AppLifecycleListener() {
            @Override
            public void onAppBackground() {
                AdapterLogger.debug(TAG, "app background -process:" + processName);

            }

            @Override
            public void onAppForeground() {
                AdapterLogger.debug(TAG, "app foreground -process:" + processName);
                // Uses the counting variant, so each foreground that passes the base checks counts
                // as one chance toward the remote times limit.
                if (isAppOpenAdsAvailableInner()) {
                    AdapterLogger.debug(TAG, "app open available");
                    showAppOpenAds();
                }


            }
        });
    }

    /**
     * Non-counting check for callers: the same base and availability checks, but showTimes does
     * not change.
     */
    public boolean isAppOpenAdsAvailable() {
        if (!baseCheck()) return false;
        return availableCheck();
    }

    /**
     * Counting check used on foreground: the chance is recorded after the base checks pass and
     * before the frequency rule reads showTimes.
     */
    public boolean isAppOpenAdsAvailableInner() {
        if (!baseCheck()) return false;
        recordShowChance();
        return availableCheck();
    }

    /**
     * Frequency rule first, then SDK-level ad availability; only the availability result is
     * tracked as a chance.
     */
    private boolean availableCheck() {
        if (!shouldShow(placementId)) {
            AdapterLogger.debug(TAG, "isAppOpenAdsAvailable shouldShow:false");
            FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "can not show");
            return false;
        }
        boolean available = TelnonoSdkImpl.getInstance(ContextProxy.getDefaultContext().getContext()).isAdAvailable(placementId);
        FirebaseLog.getInstance().trackAppOpenAdsChance(placementId, available);
        return available;
    }

    /**
     * Runs the cheap gates in order: remote switch, user enable, full-screen state, then activity
     * scope; the first failing gate returns false and tracks its reason.
     */
    private boolean baseCheck() {
        //check rc on/off
        if (!RCConfigManager.getInstance().isAppOpenAdsEnable(placementId)) {
            AdapterLogger.debug(TAG, "shouldShow enable:false");
            return false;
        }
        FirebaseLog.getInstance().trackAppOpenAdsChanceMaybe(placementId);
        //check isVip
        if (!isShowEnable()) {
            AdapterLogger.debug(TAG, "showEnable enable:false");
            FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "can not show,maybe vip");
            return false;
        }
        // check is fullscreen showing, if showing and the top activity is not in the package scope, return false
        if (AppOpenAdsManager.getInstance().isFullScreenAdShowing()) {
            AdapterLogger.debug(TAG, "isAppOpenAdsAvailable isFullScreenAdShowing:true");
            final String topActivity = getTopActivity();
            String activityPackageNameScope = settings != null ? settings.getActivityPackageNameScope() : null;
            // With a full-screen ad flagged, showing is refused unless the top activity name
            // contains the package scope; in that case the flag is cleared and checks go on.
            if (activityPackageNameScope == null || topActivity == null || !topActivity.contains(activityPackageNameScope)) {
                FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "fullscreen showing");
                return false;
            } else {
                //reset showing
                AppOpenAdsManager.getInstance().setFullScreenAdShowing(false);
            }
        }

        //check forbidden activity
        currentActivityRecord = null;
        // The record is cleared first so a null settings path, which does not set it, tracks no
        // stale activity name.
        if (isForbiddenShow()) {
            AdapterLogger.debug(TAG, "isAppOpenAdsAvailable isForbiddenShow:true");
            FirebaseLog.getInstance().trackAppOpenAdsChanceProblem(placementId, "forbidden show", currentActivityRecord);
            return false;
        }
        return true;
    }

    /**
     * Decides from the top activity name and the settings scopes; all matches are substring tests,
     * e.g. allow entry "Main" matches "com.app.MainActivity".
     */
    private boolean isForbiddenShow() {
        boolean isForbiddenShow = false;
        // Without settings no scope is configured, so no activity is forbidden.
        if (settings == null) {
            return isForbiddenShow;
        }
        //get current top activity
        final String topActivity = getTopActivity();
        currentActivityRecord = topActivity;


        String activityPackageNameScope = settings.getActivityPackageNameScope();
        String[] extraActivityAllowScope = settings.getExtraActivityAllowScope();
        String[] extraActivityForbiddenScope = settings.getExtraActivityForbiddenScope();
        Class[] activityAllowScope = settings.getActivityAllowScope();
        Class[] activityForbiddenScope = settings.getActivityForbiddenScope();
        List<String> allowActivityNameList = combineArray(extraActivityAllowScope, activityAllowScope);
        List<String> forbiddenActivityNameList = combineArray(extraActivityForbiddenScope, activityForbiddenScope);


        // A null top activity or null package scope skips this branch and falls through to the
        // list rules.
        if (activityPackageNameScope != null && topActivity != null && !topActivity.contains(activityPackageNameScope)) {
            //outside the package scope: forbidden unless the activity is in the allow list
            if (allowActivityNameList == null || allowActivityNameList.size() == 0) {
                return true;
            }

            boolean canShow = false;
            for (String name : allowActivityNameList) {
                if (name != null && topActivity.contains(name)) {
                    canShow = true;
                    break;
                }
            }
            return !canShow;
        }
        //inside the package scope: the allow list takes priority over the forbidden list
        if (allowActivityNameList != null && allowActivityNameList.size() != 0) {
            boolean canShow = false;
            for (String name : allowActivityNameList) {
                if (name != null && topActivity != null && topActivity.contains(name)) {
                    canShow = true;
                    break;
                }
            }
            return !canShow;
        }
        // Reached only with no allow list; a null top activity then matches no entry and the show
        // is allowed.
        if (forbiddenActivityNameList != null && forbiddenActivityNameList.size() > 0) {
            for (String name : forbiddenActivityNameList) {
                if (name != null && topActivity != null && topActivity.contains(name)) {
                    return true;
                }
            }
        }
        return isForbiddenShow;

    }

    public AppOpenAds.AppOpenAdsSettings getAppOpenAdsSettings() {
        return settings;
    }

    /**
     * Merges string names and class names into one list; returns null when both inputs are null or
     * empty, and callers treat null like an empty list.
     */
    private List<String> combineArray(String[] names, Class[] classes) {

        List<String> combined = new ArrayList<>();
        if (names == null || names.length == 0) {

            return classToString(classes);
        }
        if (classes == null || classes.length == 0) {
            // Arrays.asList returns a fixed-size list backed by the array; callers here only read
            // it.
            return Arrays.asList(names);
        }

        combined.addAll(Arrays.asList(names));
        combined.addAll(classToString(classes));

        return combined;
    }

    /**
     * Converts classes to fully qualified names, skipping null entries; returns null for a null or
     * empty array, but an empty list if every entry is null.
     */
    private List<String> classToString(Class[] classes) {
        if (classes == null || classes.length == 0) return null;

        List<String> names = new ArrayList<>();
        for (Class clazz : classes) {
            if (clazz == null) continue;
            names.add(clazz.getName());
        }
        return names;
    }

    /**
     * Keeps the shared default context pointed at the latest started or resumed activity, which
     * getTopActivity and showAppOpenAds then use.
     */
    private void registerActivityObserver(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Both start and resume write the name, so it follows the activity most recently
                // brought forward.
                currentActivityName = activity.getClass().getName();
                AdapterLogger.debug(TAG, "onActivityStarted :" + currentActivityName);
                setSDKContext(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivityName = activity.getClass().getName();
                AdapterLogger.debug(TAG, "onActivityResumed :" + currentActivityName);
                setSDKContext(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Does nothing when no default context is registered.
     */
    private void setSDKContext(Context context) {
        BaseContext mainContext = ContextProxy.getDefaultContext();
        if (mainContext != null) {
            mainContext.setContext(context);
        }
    }

    /**
     * Returns the class name of the top activity of the most recent task, or null when any step
     * throws, for example when the task list is empty or the context is null.
     */
    public String getTopActivity() {
        try {
            Context context = ContextProxy.getDefaultContext().getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks is deprecated on newer Android and there returns only the caller's
            // own tasks.
            return am.getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the first load for the placement by one of two paths: update the config and load on
     * success, or load from a stored config at once and refresh the config afterwards.
     */
    private void startAppOpenAdsFetch(String placementId) {
        //if fetch , return
        try {
            AdapterLogger.debugMessage("call method startAppOpenAdsFetch");
            // The flag is set before the remote switch check, so a disabled placement also blocks
            // later fetch calls.
            if (isRequest) return;

            isRequest = true;

            //check rc control
            RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId);
            if (!RCConfigManager.getInstance().isAppOpenAdsEnable(placementId)) return;

            ConfigRequestTempEntity entity = new ConfigRequestTempEntity();
            entity.setPlacementId(placementId);
            entity.setAdSize(null);
            entity.setAdType(7);
            entity.setStartListener(null);
            // The request entity is stored for the cache manager before any config update runs, so
            // the update can find it.
            CacheConfigManager.getInstance().putRequestEntity(placementId, entity);


            //track
            FirebaseLog.getInstance().trackAppOpenAdsRequest(-1, placementId);
            // On the third-party mediation branch, the fetch goes through
            // ThirdSpecialMediationManager. The Telnono load below also runs only when isFetchAll
            // is set for the placement.
            if (RCConfigManager.getInstance().isABTestThirdMediationBranch(placementId) && !RCConfigManager.getInstance().isABTestTelnonoBranch(placementId)) { //get control
                ThirdSpecialMediationManager.getInstance().fetchAppOpenByMediationBranch(placementId, new OnAdCacheStartListener() {
                    @Override
                    public void startFailed(int code, String message) {
                        FirebaseLog.getInstance().trackAppOpenAdsRequest(0, placementId);
                    }

                    @Override
                    public void startSuccess() {
                        FirebaseLog.getInstance().trackAppOpenAdsRequest(1, placementId);
                    }
                });
                if (!RCConfigManager.getInstance().isFetchAll(placementId)) return;
            }

            //check common cache policy
            if (AdPlacementManager.getInstance().isPlacementFirstLoad(placementId) || !RCConfigManager.getInstance().isSPConfgiCachePolicy(placementId)) {
                // On a first load, or when the stored-config policy is off, the ad load waits for
                // a fresh config; on failure isRequest is cleared so a later call can retry.
                CacheConfigManager.getInstance().updateConfig(placementId, new ConfigUpdateListener() {
                    @Override
                    public void onUpdateSuccess() {
                        TelnonoAdManager.getInstance().loadAd(null, placementId, null);
                    }

                    @Override
                    public void onUpdateFailed() {
                        isRequest = false;
                    }
                });
            } else {
                // Stored-config path: needs the context registered under this name and returns
                // silently when it or its context is missing.
                BaseContext baseContext = ContextProxy.getNoxContext("aiad_main_context");
                if (baseContext != null) {
                    Context context = baseContext.getContext();
                    if (context == null) return;
                    PlacementEntity placementEntity = null;
                    try {
                        KeyValueStore keyValueStore = KeyValueStore.getInstance(context);
                        // The default "null" string marks a missing stored entry; a present entry
                        // is parsed as JSON.
                        String storedConfig = keyValueStore.getString("mmkv_200_config", "rc_config_" + placementId, "null");
                        if (!storedConfig.equals("null")) {
                            placementEntity = AdTypeConverter.fromJson(storedConfig, PlacementEntity.class);
                        }

                        // A missing or unparsable stored config falls back to the local placement
                        // loader.
                        if (placementEntity == null) {
                            placementEntity = new LocalPlacementLoader().loadPlacement(context, placementId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With no config from either source nothing is registered or loaded.
                    if (placementEntity == null) return;
                    CacheConfigManager.getInstance().putPlacementEntity(placementId, placementEntity, true);
                    PlacementConfigManager.getInstance().putPlacementEntity(placementId, placementEntity);
                    AdPlacementManager.getInstance().saveCappingData(context, placementId);

                    // The ad loads with the stored config first; the config update that follows
                    // only refreshes it, and its failure clears isRequest.
                    TelnonoAdManager.getInstance().loadAd(null, placementId, null);
                    CacheConfigManager.getInstance().updateConfig(placementId, new ConfigUpdateListener() {
                        @Override
                        public void onUpdateSuccess() {

                        }

                        @Override
                        public void onUpdateFailed() {
                            isRequest = false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both gates must allow: the boolean flag and, if set, the interface; a null interface counts
     * as allowing.
     */
    public boolean isShowEnable() {
        return showEnable && (showEnableInterface == null || showEnableInterface.canShow());
    }

    /**
     * Sets the boolean gate used by isShowEnable together with the interface gate.
     */
    public void setAppOpenAdsEnable(boolean isShowEnable) {
        this.showEnable = isShowEnable;
    }

    /**
     * Sets the interface gate; passing null removes it, so only the boolean gate decides.
     */
    public void setAppOpenAdsEnable(AppOpenAdShowEnable appOpenAdShowEnable) {
        this.showEnableInterface = appOpenAdShowEnable;
    }

    /**
     * Replaces the single global callback; it is notified in addition to the per-placement
     * callback.
     */
    public void setAppOpenAdCallback(AppOpenAdCallback callback) {
        this.appOpenAdCallback = callback;
    }


    public void removeAppOpenAdCallback() {
        this.appOpenAdCallback = null;
    }

    /**
     * Fires onAdWillShow and then opens the bridge activity from the current default context; this
     * method does not choose or show the ad itself.
     */
    public void showAppOpenAds() {
        deliveryWillShow(placementId);
        final BaseContext baseContext = ContextProxy.getDefaultContext();
        Intent intent = new Intent(baseContext.getContext(), AppOpenAdsBridgeActivity.class);
        baseContext.getContext().startActivity(intent);
    }


    /**
     * Performs the show. The timestamp, counting flag and counter reset happen before the ad
     * source is chosen, so they apply even when only a fetch is started.
     */
    public void showAppOpenAdsInner() {
        lastShowTime = System.currentTimeMillis();
        startRecordChance = true;
        // Starts a new count: later foreground chances from 0 are compared with the remote times
        // limit.
        resetShowTime();
        // Relays ad events for the current placement to the delivery methods, which track
        // impressions and notify the callbacks.
        OnAppOpenAdsShowListener onAppOpenAdsShowListener = new OnAppOpenAdsShowListener() {
            @Override
            public void onAppOpenAdsImpression() {
                deliveryImpression(placementId);
            }

            @Override
            public void onAppOpenAdsClose() {
                deliveryClose(placementId);
            }

            @Override
            public void onAppOpenAdsError(int errorCode, String errorMessage) {
                deliveryError(placementId, errorCode, errorMessage);
            }

            @Override
            public void onAppOpenAdsClick() {
                deliveryClick(placementId);
            }
        };
        // An empty bid platform means no bid winner is recorded. In that case the third-party
        // mediation ad is tried first, then the Telnono ad, and if neither is available a fetch is
        // started instead of a show. A "TelnonoDsp" winner shows nothing here.
        String showAdPlatform = BiddingManager.getInstance().getBidInfo(placementId).getPlatform();
        if (TextUtils.isEmpty(showAdPlatform)) {
            if (ThirdSpecialMediationManager.getInstance().hasAvailableAd(placementId)) {
                ThirdSpecialMediationManager.getInstance().showAppOpenAd(placementId, onAppOpenAdsShowListener);
            } else if (TelnonoAdManager.getInstance().hasAvailableAd(placementId)) {
                TelnonoAdManager.getInstance().showAppOpenAd(placementId, onAppOpenAdsShowListener);
            } else {
                BiddingManager.getInstance().fetchAd(placementId);
            }
        } else if ("Telnono".equals(showAdPlatform)) {
            // A "Telnono" winner is shown by the Telnono manager without an availability check.
            TelnonoAdManager.getInstance().showAppOpenAd(placementId, onAppOpenAdsShowListener);
        } else if (!"TelnonoDsp".equals(showAdPlatform)) {
            // Any other non-empty platform is passed to the third-party mediation manager.
            ThirdSpecialMediationManager.getInstance().showAppOpenAd(placementId, onAppOpenAdsShowListener);
        }

    }


    /**
     * Frequency rule. With a zero interval the remote times limit applies; otherwise the interval
     * in seconds since the last show decides.
     */
    public boolean shouldShow(String placementId) {
        // Zero before any show, and right after a show when the non-counting check is used, so
        // showing is allowed.
        if (showTimes == 0) {
            AdapterLogger.debug(TAG, "shouldShow show time is 0");
            return true;
        }
        int appOpenAdsInterval = RCConfigManager.getInstance().getAppOpenAdsInterval(placementId);
        if (appOpenAdsInterval == 0) {
            int appOpenAdsTimes = RCConfigManager.getInstance().getAppOpenAdsTimes(placementId);
            if (appOpenAdsTimes == 0) {
                AdapterLogger.debug(TAG, "shouldShow rc show time is 0");
                return true;
            } else {
                // Example with times 2: after a show the counted chances give showTimes 1, 2, 3;
                // only at 3 is 3 - 1 >= 2, so every third counted foreground after a show can
                // show.
                if (showTimes - 1 >= appOpenAdsTimes) {
                    AdapterLogger.debug(TAG, "shouldShow show time is over,show");
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            final long now = System.currentTimeMillis();
            // The RC interval is in seconds and lastShowTime is in milliseconds. Example:
            // a last show at 1,000,000 ms with an interval of 30 gives an earliest next show after
            // 1,030,000 ms. The multiplication is int arithmetic, so an interval above about 2.1
            // million seconds overflows before it is widened to long.
            long earliestShowTime = lastShowTime + appOpenAdsInterval * 1000;
            boolean intervalPassed = now > earliestShowTime;
            AdapterLogger.debug(TAG, "shouldShow interval time:" + earliestShowTime + ",current time:" + now);
            return intervalPassed;
        }


    }


    private void resetShowTime() {
        showTimes = 0;
    }

    /**
     * Counts a chance only after the first show has set startRecordChance.
     */
    public void recordShowChance() {
        if (startRecordChance) {
            showTimes++;
        }
    }


    /**
     * Notifies the per-placement callback, then the global one; a null map entry is skipped.
     */
    private void deliveryWillShow(String placementId) {
        if (callbackMap.containsKey(placementId)) {
            final AppOpenAdCallback appOpenAdCallback = callbackMap.get(placementId);
            if (appOpenAdCallback != null) {
                appOpenAdCallback.onAdWillShow();
            }
        }
        if (this.appOpenAdCallback != null) {
            this.appOpenAdCallback.onAdWillShow();
        }
    }

    /**
     * Tracks the impression before notifying both callbacks.
     */
    private void deliveryImpression(String placementId) {
        FirebaseLog.getInstance().trackAppOpenAdsShow(placementId);
        if (callbackMap.containsKey(placementId)) {
            final AppOpenAdCallback appOpenAdCallback = callbackMap.get(placementId);
            if (appOpenAdCallback != null) {
                appOpenAdCallback.onAdImpression();
            }
        }
        if (this.appOpenAdCallback != null) {
            this.appOpenAdCallback.onAdImpression();
        }
    }

    /**
     * Relays the close to both callbacks in the same order as the other events.
     */
    private void deliveryClose(String placementId) {
        if (callbackMap.containsKey(placementId)) {
            final AppOpenAdCallback appOpenAdCallback = callbackMap.get(placementId);
            if (appOpenAdCallback != null) {
                appOpenAdCallback.onAdClosed();
            }
        }
        if (this.appOpenAdCallback != null) {
            this.appOpenAdCallback.onAdClosed();
        }
    }

    /**
     * Passes the error code and message unchanged to both callbacks.
     */
    private void deliveryError(String placementId, int errorCode, String errorMessage) {
        if (callbackMap.containsKey(placementId)) {
            final AppOpenAdCallback appOpenAdCallback = callbackMap.get(placementId);
            if (appOpenAdCallback != null) {
                appOpenAdCallback.onAdShowError(errorCode, errorMessage);
            }
        }
        if (this.appOpenAdCallback != null) {
            this.appOpenAdCallback.onAdShowError(errorCode, errorMessage);
        }
    }


    /**
     * Relays the click to the per-placement callback, then the global one.
     */
    private void deliveryClick(String placementId) {
        if (callbackMap.containsKey(placementId)) {
            final AppOpenAdCallback appOpenAdCallback = callbackMap.get(placementId);
            if (appOpenAdCallback != null) {
                appOpenAdCallback.onAdClick();
            }
        }
        if (this.appOpenAdCallback != null) {
            this.appOpenAdCallback.onAdClick();
        }
    }


}
