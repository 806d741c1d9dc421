/*
 * Holds the SDK's ad placements in memory, sorted into one list per ad type, together with maps of
 * loaded ad objects mostly keyed by ad id, and answers readiness and availability questions about
 * them. initAdPlacementManager stores a placement and files it by its numeric type. The add*Source
 * methods register loaded ads, and the getCurrent* and is*Available methods look them up and ask
 * the network adapter that AdUnitManager finds for them. Native and banner ads move from a cached
 * map to an impression map on first lookup. Frequency capping and first-load flags persist through
 * SpHelper and KeyValueStore, and rewarded retries are posted on a Handler.
 */
package com.talvirio.sdk.ads.configration;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.net.util.HashUtils;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SSPConfigurationEntity;
import com.talvirio.sdk.utils.KeyValueStore;
import com.talvirio.sdk.utils.SpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance is reached through getInstance, and all state below lives in plain instance
 * fields. Only the native and banner source methods take locks.
 */
public class AdPlacementManager
{
    private static final String TAG = "AdPlacementManager";
    
    /**
     * Created lazily by getInstance and reused on every later call; the field is public, so other
     * code can also read or replace it directly.
     */
    public static AdPlacementManager instance;
    
    /**
     * Every configured placement, keyed by placement id. The per-type lists below hold the same
     * entity objects, so a state change made through a list is also visible through this map.
     */
    private Map<String, PlacementEntity> placements = new HashMap<>();
    
    /**
     * Wall-clock time in milliseconds of the last initAdPlacementManager call for each placement
     * id; shouldUpdateConfig reads it.
     */
    private Map<String, Long> configUpdateTimes = new HashMap<>();
    
    /**
     * Per-type placement lists filled by separatePlacements. Each entity appears at most once per
     * list, as judged by PlacementEntity.equals.
     */
    private List<PlacementEntity> rewardedVideoPlacements = new ArrayList<>();
    
    private List<PlacementEntity> rewardedInterstitialPlacements = new ArrayList<>();
    
    private List<PlacementEntity> nativePlacements = new ArrayList<>();
    
    private List<PlacementEntity> bannerPlacements = new ArrayList<>();

    private List<PlacementEntity> videoPlacements = new ArrayList<>();

    private List<PlacementEntity> interstitialPlacements = new ArrayList<>();

    private List<PlacementEntity> audioPlacements = new ArrayList<>();

    private List<PlacementEntity> appOpenPlacements = new ArrayList<>();
    
    private List<PlacementEntity> otherPlacements = new ArrayList<>();
    
    /**
     * Loaded rewarded video ads, keyed by whatever id the caller passes to
     * addRewardedVideoPlacementSource.
     */
    private Map<String, RewardedVideoAd> rewardedVideoSources = new HashMap<>();

    private Map<String, NoxRewardedInterstitialAd> rewardedInterstitialSources = new HashMap<>();

    /**
     * Unlike most of the other ad maps, this one is keyed by placement id, so a second video ad
     * for the same placement replaces the first.
     */
    private Map<String, VideoAd> videoSources = new HashMap<>();

    private Map<String, InterstitialAd> interstitialSources = new HashMap<>();
    
    private Map<String, AudioAd> audioSources = new HashMap<>();
    
    private Map<String, AppOpenAd> appOpenSources = new HashMap<>();
    
    /**
     * Native ads as registered, keyed by ad id. getCurrentNativePlacementSource copies an entry
     * into nativeImpressionSources on the first lookup.
     */
    private Map<String, NativeAd> nativeCachedSources = new HashMap<>();
    
    /**
     * Native ads that have been looked up for display. For the same id, an entry here takes
     * precedence over nativeCachedSources.
     */
    private Map<String, NativeAd> nativeImpressionSources = new HashMap<>();
    
    /**
     * Guards the native add methods and the copy step of
     * getCurrentImpressionNativePlacementSource. getCurrentNativePlacementSource and
     * removeTelnonoNative do not take it.
     */
    private final Object nativeSourceLock = new Object();
    
    /**
     * Banner counterpart of nativeCachedSources. addBannerPlacementSourceByAdId fills it and
     * getCurrentBannerPlacementSource promotes its entries.
     */
    private Map<String, BannerAd> bannerCachedSources = new HashMap<>();
    
    private Map<String, BannerAd> bannerImpressionSources = new HashMap<>();
    
    private final Object bannerSourceLock = new Object();
    
    /**
     * Banner ads keyed by placement id rather than ad id, written by addBannerPlacementSource
     * while it holds the instance monitor.
     */
    private Map<String, BannerAd> bannerPlacementSources = new HashMap<>();
    
    private final Object otherSourceLock = new Object();
    
    private final Object appOpenSourceLock = new Object();
    
    private final Object audioSourceLock = new Object();
    
    /**
     * The most recently posted retry runnable for each placement id, kept so stopLoadAdRetry can
     * cancel it. Entries are never removed.
     */
    private Map<String, Runnable> retryTasks = new HashMap<>();
    
    /**
     * Created on the first loadAdRetry call. The no-argument Handler constructor binds it to the
     * Looper of the thread making that call.
     */
    private Handler handler;
    
    public static AdPlacementManager getInstance()
    {
        if (instance == null)
        {
            instance = new AdPlacementManager();
        }
        return instance;
    }
    
    //检测指定的placementId是否需要更新
    public boolean shouldUpdateConfig(String placementId)
    {
        // True only when the placement was stored before and more than 1,800,000 ms (30 minutes)
        // have passed since then. A placement never passed to initAdPlacementManager reports
        // false, so this check alone never triggers a first load.
        if (configUpdateTimes.containsKey(placementId))
        {
            Long lastUpdateTime = configUpdateTimes.get(placementId);
            // The comparison is strict. If the time was stored at 1,000,000 ms, a check at
            // 2,800,000 gives exactly 1,800,000 and returns false, and one millisecond later it
            // returns true.
            if (System.currentTimeMillis() - lastUpdateTime > 1800000L)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Records the update time, stores the entity, then files it into its type list. The put must
     * come before separatePlacements, because that method reads the entity back through
     * getPlacement.
     */
    public void initAdPlacementManager(String placementId, PlacementEntity placementEntity)
    {
        configUpdateTimes.put(placementId, System.currentTimeMillis());
        placements.put(placementId, placementEntity);
        // Re-initialising with a new entity object that is not equal to the old one appends it to
        // the type list, and the old object stays in that list.
        separatePlacements(placementId);
    }
    
    private void separatePlacements(String placementId)
    {
        PlacementEntity placementEntity = getPlacement(placementId);
        if (placementEntity == null)
        {
            return;
        }
        // Dispatches on the numeric ad type: 3 rewarded video, 9 rewarded interstitial, 2 native,
        // 4 banner, 1 video, 5 interstitial, 6 audio, 7 app open. Any other type stays in
        // placements but goes into no list.
        switch (placementEntity.getAdType())
        {
            case 3:
                // These traces are logged at error level, so they appear in filtered logs for the
                // first five types only.
                LogUtils.error(TAG, "separatePlacements---type:"+placementEntity.getAdType()+"---placementId:"+placementEntity.getPlacementId());
                addRewardedVideoPlacement(placementEntity);
                break;
            case 9:
                LogUtils.error(TAG, "separatePlacements---type:"+placementEntity.getAdType()+"---placementId:"+placementEntity.getPlacementId());
                addRewardedInterstitialPlacement(placementEntity);
                break;
            case 2:
                LogUtils.error(TAG, "separatePlacements---type:"+placementEntity.getAdType()+"---placementId:"+placementEntity.getPlacementId());
                addNativePlacement(placementEntity);
                break;
            case 4:
                LogUtils.error(TAG, "separatePlacements---type:"+placementEntity.getAdType()+"---placementId:"+placementEntity.getPlacementId());
                addBannerPlacement(placementEntity);
                break;
            case 1:
                LogUtils.error(TAG, "separatePlacements---type:"+placementEntity.getAdType()+"---placementId:"+placementEntity.getPlacementId());
                addVideoPlacement(placementEntity);
                break;
            case 5:
                addInterstitialPlacement(placementEntity);
                break;
            case 6:
                addAudioPlacement(placementEntity);
                break;
            case 7:
                addAppOpenPlacement(placementEntity);
                break;
            default:
                break;
        }
    }

    /**
     * The app open, audio, interstitial, video, rewarded video and rewarded interstitial adders
     * ignore null and duplicates. They reset the entity's state to 0, while the readiness checks
     * look for state 1.
     */
    private void addAppOpenPlacement(PlacementEntity placementEntity) {
        if (placementEntity == null) {
            return;
        }
        if (this.appOpenPlacements.contains(placementEntity)) {
            return;
        }
        placementEntity.setState(0);
        this.appOpenPlacements.add(placementEntity);
    }

    private void addAudioPlacement(PlacementEntity placementEntity) {
        if (placementEntity == null) {
            return;
        }
        if (this.audioPlacements.contains(placementEntity)) {
            return;
        }
        placementEntity.setState(0);
        this.audioPlacements.add(placementEntity);
    }

    public void addInterstitialPlacement(PlacementEntity placementEntity) {
        if (placementEntity == null) {
            return;
        }
        if (this.interstitialPlacements.contains(placementEntity)) {
            return;
        }
        placementEntity.setState(0);
        this.interstitialPlacements.add(placementEntity);
    }

    public void addVideoPlacement(PlacementEntity placementEntity) {
        if (placementEntity == null) {
            return;
        }
        if (this.videoPlacements.contains(placementEntity)) {
            return;
        }
        placementEntity.setState(0);
        this.videoPlacements.add(placementEntity);
    }
    
    public void addRewardedVideoPlacement(PlacementEntity placementEntity)
    {
        if (placementEntity == null)
        {
            return;
        }
        if (this.rewardedVideoPlacements.contains(placementEntity))
        {
            return;
        }
        placementEntity.setState(0);
        this.rewardedVideoPlacements.add(placementEntity);
    }
    
    public void addRewardedInterstitialPlacement(PlacementEntity placementEntity) {
        if (placementEntity == null) {
            return;
        }
        if (this.rewardedInterstitialPlacements.contains(placementEntity)) {
            return;
        }
        placementEntity.setState(0);
        this.rewardedInterstitialPlacements.add(placementEntity);
    }
    
    /**
     * Unlike the other list adders, the banner and native adders leave the entity's state as it
     * is.
     */
    public void addBannerPlacement(PlacementEntity placementEntity) {
        if (placementEntity == null) {
            return;
        }
        if (this.bannerPlacements.contains(placementEntity)) {
            return;
        }
        this.bannerPlacements.add(placementEntity);
    }
    
    public void addNativePlacement(PlacementEntity placementEntity) {
        if (placementEntity == null) {
            return;
        }
        if (this.nativePlacements.contains(placementEntity)) {
            return;
        }
        this.nativePlacements.add(placementEntity);
    }
    
    public void addVideoPlacementSource(String placementId, VideoAd placementSource)
    {
        // Stored under the placement id as given, replacing any earlier video ad for it; a null
        // source is stored too.
        videoSources.put(placementId, placementSource);
    }

    public void addInterstitialPlacementSource(String placementId, InterstitialAd placementSource) {
        // The key is HashUtils.hash of the placement id with the current millisecond time
        // appended; for example, "p1" at time 12345 hashes "p112345". The source receives that id,
        // and a null source is still stored under it.
        String adId = HashUtils.hash(placementId + System.currentTimeMillis());
        if (placementSource != null) {
            placementSource.setAdId(adId);
        }
        interstitialSources.put(adId, placementSource);
    }

    /**
     * Stores the source under the caller's id without calling setAdId, so the source keeps
     * whatever ad id it already had.
     */
    public void addInterstitialPlacementSourceByAdId(String adId, InterstitialAd placementSource) {
        interstitialSources.put(adId, placementSource);
    }
    
    public void addRewardedVideoPlacementSource(String adId, RewardedVideoAd placementSource)
    {
        rewardedVideoSources.put(adId, placementSource);
    }

    public void addRewardedInterstitialPlacementSource(String adId, NoxRewardedInterstitialAd placementSource)
    {
        rewardedInterstitialSources.put(adId, placementSource);
    }
    
    public void addNativePlacementSource(String placementId, NativeAd placementSource)
    {
        synchronized (nativeSourceLock)
        {
            LogUtils.error(TAG, "add Native source ");
            // Uses the same id scheme as addInterstitialPlacementSource, but the source must be
            // non-null, since setAdId is called on it unconditionally.
            String adId = HashUtils.hash(placementId + System.currentTimeMillis());
            placementSource.setAdId(adId);
            nativeCachedSources.put(adId, placementSource);
        }
    }

    public void addNativePlacementSourceByAdId(String adId, NativeAd placementSource)
    {
        synchronized (nativeSourceLock)
        {
            // An empty or null id is ignored, so nothing is stored and the source's ad id is left
            // unchanged.
            if(TextUtils.isEmpty(adId))
                return;
            LogUtils.error(TAG, "add Native source ");
            placementSource.setAdId(adId);
            nativeCachedSources.put(adId, placementSource);
        }
    }
    
    /**
     * Synchronized on the instance, not on bannerSourceLock, so it does not exclude
     * addBannerPlacementSourceByAdId.
     */
    public synchronized void addBannerPlacementSource(String placementId, BannerAd placementSource)
    {
        bannerPlacementSources.put(placementId,placementSource);
    }
    
    public void addBannerPlacementSourceByAdId(String adId, BannerAd placementSource)
    {
        synchronized (bannerSourceLock)
        {
            if(TextUtils.isEmpty(adId))
                return;
            LogUtils.error(TAG, "add Native source ");
            placementSource.setAdId(adId);
            bannerCachedSources.put(adId, placementSource);
        }
    }

    public void addAudioAdPlacementSource(String placementId, AudioAd placementSource) {
        // Uses the same generated-id scheme as interstitials, in the audio map. The ByAdId variant
        // below stores under the given key without touching the source.
        String adId = HashUtils.hash(placementId + System.currentTimeMillis());
        if (placementSource != null) {
            placementSource.setAdId(adId);
        }
        audioSources.put(adId, placementSource);
    }

    public void addAudioAdPlacementSourceByAdId(String adId, AudioAd placementSource) {
        audioSources.put(adId, placementSource);
    }

    public void addAppOpenAdPlacementSource(String placementId, AppOpenAd placementSource) {
        // Uses the same generated-id scheme for app open ads; a null source is stored under the
        // new key.
        String adId = HashUtils.hash(placementId + System.currentTimeMillis());
        if (placementSource != null) {
            placementSource.setAdId(adId);
        }
        appOpenSources.put(adId, placementSource);
    }

    public void addAppOpenAdPlacementSourceByAdId(String adId, AppOpenAd placementSource) {
        appOpenSources.put(adId, placementSource);
    }
    
    public PlacementEntity getPlacement(String placementId)
    {
        // Returns null for a null or empty id before touching the map. getPlacementEntity below
        // skips that check and queries the map directly.
        if (TextUtils.isEmpty(placementId))
        {
            return null;
        }
        return placements.get(placementId);
    }
    
    public PlacementEntity getPlacementEntity(String placementId)
    {
        return placements.get(placementId);
    }
    
    public List<PlacementEntity> getAllPlacements(SSPConfigurationEntity configurationEntity)
    {
        // Reads the list from the given configuration, not from this manager, so its result does
        // not depend on what initAdPlacementManager has stored.
        if (configurationEntity == null)
        {
            return null;
        }
        return configurationEntity.getPlacements();
    }

    public List<String> getBannerPlacementsIdList()
    {
        // Builds a new list of ids in insertion order, so callers can change it freely.
        // getBannerPlacements below instead returns the live internal list.
        List<String> ids = new ArrayList<>();
        for (PlacementEntity entity : bannerPlacements)
        {
            ids.add(entity.getPlacementId());
        }
        return ids;
    }

    public List<PlacementEntity> getBannerPlacements()
    {
        return bannerPlacements;
    }
    
    public boolean isRewardedPlacementReady(String placementId)
    {
        if (rewardedVideoPlacements == null)
        {
            return false;
        }
        for (PlacementEntity entity : rewardedVideoPlacements)
        {
            // A placement is ready when some entity in the rewarded list has this id and state 1,
            // which setRewardedState or setVideoAvailableByAdUnit sets.
            if (entity.getPlacementId().equals(placementId) && entity.getState() == 1)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isRewardedInterstitialPlacementReady(String placementId) {
        if (rewardedInterstitialPlacements == null) {
            return false;
        }
        for (PlacementEntity entity : rewardedInterstitialPlacements) {
            if (entity.getPlacementId().equals(placementId) && entity.getState() == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isVideoPlacementReady(String placementId) {
        if (videoPlacements == null) {
            return false;
        }

        for (PlacementEntity entity : videoPlacements) {
            if (entity.getPlacementId().equals(placementId) && entity.getState() == 1) {
                return true;
            }
        }
        return false;
    }
    
    public List<PlacementEntity> getCacheRewardedVideoPlacement(String adSourceName)
    {
        List<PlacementEntity> placementEntities = new ArrayList<>();
        // Returns null when no rewarded placement is registered at all, but an empty list when
        // some exist and none match, so callers must handle both. A placement is added once per
        // matching ad unit: one with two units from source "x" appears twice for "x".
        if (rewardedVideoPlacements.size() == 0)
        {
            return null;
        }
        for (PlacementEntity entity : rewardedVideoPlacements)
        {
            String placementId = entity.getPlacementId();
            List<AdUnitEntity> adUnitEntities = AdUnitManager.getInstance().getSupportAdUnit(placementId);
            if (adUnitEntities == null)
            {
                continue;
            }
            for (AdUnitEntity adUnitEntity : adUnitEntities)
            {
                // Units with an empty source or source id never match, and an empty adSourceName
                // matches nothing.
                if (adUnitEntity != null &&
                   !TextUtils.isEmpty(adUnitEntity.getAdSource()) &&
                   !TextUtils.isEmpty(adUnitEntity.getSourceId()) &&
                   !TextUtils.isEmpty(adSourceName))
                {
                    if (adUnitEntity.getAdSource().equals(adSourceName))
                    {
                        placementEntities.add(entity);
                    }
                }
            }
        }
        return placementEntities;
    }

    public List<PlacementEntity> getCacheVideoPlacement(String adSourceName) {
        List<PlacementEntity> placementEntities = new ArrayList<>();
        // Follows the same null-versus-empty and per-unit duplicate rules as
        // getCacheRewardedVideoPlacement, over the video list.
        if (videoPlacements.size() == 0) {
            return null;
        }
        for (PlacementEntity entity : videoPlacements) {
            String placementId = entity.getPlacementId();
            List<AdUnitEntity> adUnitEntities = AdUnitManager.getInstance().getSupportAdUnit(placementId);
            if (adUnitEntities == null) {
                continue;
            }
            for (AdUnitEntity adUnitEntity : adUnitEntities) {
                if (adUnitEntity != null &&
                        !TextUtils.isEmpty(adUnitEntity.getAdSource()) &&
                        !TextUtils.isEmpty(adUnitEntity.getSourceId()) &&
                        !TextUtils.isEmpty(adSourceName)) {
                    if (adUnitEntity.getAdSource().equals(adSourceName)) {
                        placementEntities.add(entity);
                    }
                }
            }
        }
        return placementEntities;
    }
    
    public NativeAd getNativeCachedPlacementSource(String adId)
    {
        // Reads only the cached map and does not promote the entry into the impression map.
        if (!TextUtils.isEmpty(adId))
        {
            if (nativeCachedSources.containsKey(adId))
            {
                return nativeCachedSources.get(adId);
            }
        }
        return null;
    }
    
    public BannerAd getBannerCachedPlacementSource(String adId)
    {
        if (!TextUtils.isEmpty(adId))
        {
            if (bannerCachedSources.containsKey(adId))
            {
                return bannerCachedSources.get(adId);
            }
        }
        return null;
    }
    
    public boolean getNativeShowedState(String adId)
    {
        if (TextUtils.isEmpty(adId))
        {
            return false;
        }
        // Goes through getCurrentNativePlacementSource, so the call also promotes the cached ad
        // into the impression map.
        NativeAd nativeAd = getCurrentNativePlacementSource(adId);
        LogUtils.error(TAG, "getNativeShowedState----nativead:"+nativeAd + "---nativeAdssss" + nativeAd.isShowed());
        return nativeAd.isShowed();
    }
    
    public boolean getBannerShowedState(String adId)
    {
        if (TextUtils.isEmpty(adId))
        {
            return false;
        }
        // Goes through getCurrentBannerPlacementSource, so the call also promotes the cached
        // banner into the impression map.
        BannerAd bannerAd = getCurrentBannerPlacementSource(adId);
        LogUtils.error(TAG, "getBannerShowedState----bannerAd:"+bannerAd + "---bannerAdssss" + bannerAd.isShowed());
        return bannerAd.isShowed();
    }
    
    /**
     * On the first lookup, the cached ad is promoted into the impression map. From then on the
     * impression entry wins, even if a newer ad is cached under the same id, until
     * removeTelnonoNative clears both maps.
     */
    public NativeAd getCurrentNativePlacementSource(String adId)
    {
        if (TextUtils.isEmpty(adId))
        {
            return null;
        }
        if (!nativeImpressionSources.containsKey(adId))
        {
            LogUtils.error(TAG, "getCurrentNative impression sources null");
            if (!nativeCachedSources.containsKey(adId))
            {
                LogUtils.error(TAG, "getCurrentNative cached sources null");
                return null;
            }

            // The same object now sits in both maps, so a showed flag set through either map is
            // seen by both.
            nativeImpressionSources.put(adId, nativeCachedSources.get(adId));

        }
        return nativeImpressionSources.get(adId);
    }
    
    /**
     * Copies the cached entry into the impression map even when it is absent. The id then maps to
     * null there, and getCurrentNativePlacementSource returns null for it until
     * removeTelnonoNative clears the id. Only the copy runs under nativeSourceLock; the final read
     * does not.
     */
    public NativeAd getCurrentImpressionNativePlacementSource(String adId)
    {
        synchronized (nativeSourceLock)
        {
            LogUtils.error(TAG, "getCurrentImpressionNativePlacementSource 1111 ");
            if (TextUtils.isEmpty(adId))
            {
                return null;
            }
            // Overwrites any existing impression entry for the id, unlike
            // getCurrentNativePlacementSource, which keeps the first one.
            nativeImpressionSources.put(adId, nativeCachedSources.get(adId));
        }
        LogUtils.error(TAG, "getCurrentImpressionNativePlacementSource 222");
        return nativeImpressionSources.get(adId);
    }
    
    public void changeNativeSourceShowedState(String adId, boolean state)
    {
        if (TextUtils.isEmpty(adId))
        {
            return;
        }
        // Looks the ad up through the impression-first path, which may promote it; the put below
        // stores the same object again under the same id.
        NativeAd nativeAd = getCurrentNativePlacementSource(adId);
        LogUtils.error(TAG, "changeNativeSourceShowedState  nativeAd:"+nativeAd);
        if (nativeAd == null)
        {
            return;
        }
        nativeAd.setShowed(state);
        nativeImpressionSources.put(adId, nativeAd);
    }
    
    public void changeBannerSourceShowedState(String adId, boolean state)
    {
        if (TextUtils.isEmpty(adId))
        {
            return;
        }
        BannerAd bannerAd = getCurrentBannerPlacementSource(adId);
        LogUtils.error(TAG, "changeBannerSourceShowedState  bannerAd:"+bannerAd);
        if (bannerAd == null)
        {
            return;
        }
        bannerAd.setShowed(state);
        bannerImpressionSources.put(adId, bannerAd);
    }
    
    /**
     * Applies the same promotion rule as getCurrentNativePlacementSource to the banner maps,
     * without taking any lock.
     */
    public BannerAd getCurrentBannerPlacementSource(String adId)
    {
        if (TextUtils.isEmpty(adId))
        {
            return null;
        }
        if (!bannerImpressionSources.containsKey(adId))
        {
            LogUtils.error(TAG, "getCurrentBanner impression sources null");
            if (!bannerCachedSources.containsKey(adId))
            {
                LogUtils.error(TAG, "getCurrentBanner cached sources null");
                return null;
            }

            bannerImpressionSources.put(adId, bannerCachedSources.get(adId));
        }
        return bannerImpressionSources.get(adId);
    }
    
    /**
     * 用于监听广告的有效性
     */
    public boolean isRewardedVideoAdAvailable(String adId)
    {
        // False when the ad id is unknown or when no adapter is found for the ad's network source
        // name. Otherwise the adapter decides, given the ad id and the ad's own placement id.
        boolean isRewardedVideoAdAvailable = false;
        NoxAd noxAd = getCurrentRewardVideoPlacementSource(adId);
        if (noxAd == null)
        { 
            return false;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(noxAd.getNetworkSourceName());
        
        if (adapter != null)
        {
            isRewardedVideoAdAvailable = adapter.isAdapterRewardedVideoAvailable(adId, noxAd.getPlacementId());
        }
        return isRewardedVideoAdAvailable;
    }

    public boolean isRewardedInterstitialAdAvailable(String adId) {
        // Uses the same lookup and adapter delegation for rewarded interstitials, which are held
        // in their own map.
        boolean isAdAvailable = false;
        NoxAd noxAd = getCurrentRewardInterstitialPlacementSource(adId);
        if (noxAd == null) {
            return false;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(noxAd.getNetworkSourceName());

        if (adapter != null) {
            isAdAvailable = adapter.isAdapterRewardedInterstitialAvailable(adId, noxAd.getPlacementId());
        }
        return isAdAvailable;
    }

    public boolean isNativeAdValid(String adId) {
        boolean isNativeValid = false;

        // Hands the whole native ad object to the adapter; the lookup may promote the ad from the
        // cached map first.
        NativeAd nativeAd = getCurrentNativePlacementSource(adId);
        if (nativeAd == null) {
            return false;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(nativeAd.getNetworkSourceName());

        if (adapter != null) {
            isNativeValid = adapter.isAdapterNativeAdValid(nativeAd);
        }
        return isNativeValid;
    }
    
    /**
     * The lookup key is the id the source was stored under (a generated ad id, or the one given to
     * the ByAdId variant). That key is passed to the adapter as the ad id, with the ad's own
     * placement id.
     */
    public boolean isInterstitialAdAvailable(String adId)
    {
        boolean isInterstitialAdAvailable = false;
        InterstitialAd interstitialAd = getCurrentInterstitialPlacementSource(adId);
        if (interstitialAd == null)
        { 
            return false;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(interstitialAd.getNetworkSourceName());
        
        if (adapter != null)
        {
            String placementId = interstitialAd.getPlacementId();

            int currentAdType = interstitialAd.getAdType();
            // Type 9 routes to the adapter's rewarded-interstitial check, so an ad of that type
            // stored in the interstitial map is tested by those rules. Every other type uses the
            // plain interstitial check.
            if (currentAdType == 9) {
                isInterstitialAdAvailable = adapter.isAdapterRewardedInterstitialAvailable(adId,placementId);
            } else {
                isInterstitialAdAvailable = adapter.isAdapterInterstitialAvailable(adId,placementId);
            }
        }
        return isInterstitialAdAvailable;
    }

    public boolean isAppOpenAdAvailable(String adId) {
        boolean isAdAvailable = false;
        NoxAd noxAd = getCurrentAppOpenAdPlacementSource(adId);
        if (noxAd == null) {
            return false;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(noxAd.getNetworkSourceName());

        if (adapter != null) {
            // Only the ad id goes to the adapter here, without a placement id; the audio check
            // below does the same.
            isAdAvailable = adapter.isAdapterAppOpenAdAvailable(adId);
        }
        return isAdAvailable;
    }

    public boolean isAudioAdAvailable(String adId) {
        boolean isAdAvailable = false;
        NoxAd noxAd = getCurrentAudioAdPlacementSource(adId);
        if (noxAd == null) {
            return false;
        }
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(noxAd.getNetworkSourceName());

        if (adapter != null) {
            isAdAvailable = adapter.isAdapterAudioAdAvailable(adId);
        }
        return isAdAvailable;
    }
    
    public RewardedVideoAd getCurrentRewardVideoPlacementSource(String adId)
    {
        // The containsKey test gives the same result as a bare get, since a key stored with a null
        // value yields null either way.
        if (!rewardedVideoSources.containsKey(adId))
        {
            return null;
        }
        
        return rewardedVideoSources.get(adId);
    }

    public NoxRewardedInterstitialAd getCurrentRewardInterstitialPlacementSource(String adId)
    {
        if (!rewardedInterstitialSources.containsKey(adId))
        {
            return null;
        }
        
        return rewardedInterstitialSources.get(adId);
    }
    
    public BannerAd getCurrentImpressionBannerAd(String adId)
    {
        // Reads impressionBanners, which only saveBannerAd and saveBannerAdByAdId fill. That map
        // is separate from bannerImpressionSources, which getCurrentBannerPlacementSource uses.
        if (impressionBanners.containsKey(adId))
        {
            return impressionBanners.get(adId);
        }

        return null;
    }
    
    public InterstitialAd getCurrentInterstitialPlacementSource(String adId)
    {
        if (!interstitialSources.containsKey(adId))
        {
            return null;
        }
        
        return interstitialSources.get(adId);
    }
    
    public void removeInterstitialPlacementSource(String adId)
    {
        // Removal only drops the map entry; nothing is called on the ad object itself.
        interstitialSources.remove(adId);
    }

    public void removeAudioAdPlacementSource(String adId) {
        audioSources.remove(adId);
    }

    public void removeAppOpenAdPlacementSource(String adId) {
        appOpenSources.remove(adId);
    }

    public AppOpenAd getCurrentAppOpenAdPlacementSource(String adId) {
        if (!appOpenSources.containsKey(adId)) {
            return null;
        }

        return appOpenSources.get(adId);
    }

    public AudioAd getCurrentAudioAdPlacementSource(String adId) {
        if (!audioSources.containsKey(adId)) {
            return null;
        }

        return audioSources.get(adId);
    }

    public VideoAd getCurrentVideoPlacementSource(String placementId) {
        // Takes a placement id, matching how addVideoPlacementSource stores video ads.
        if (!videoSources.containsKey(placementId)) {
            return null;
        }

        return videoSources.get(placementId);
    }
    
    public int getPlacementType(String placementId)
    {
        // -1 marks an empty or unknown placement id and matches none of the types
        // separatePlacements handles.
        PlacementEntity placementEntity = getPlacement(placementId);
        if (placementEntity == null)
        {
            return -1;
        }
        return placementEntity.getAdType();
    }

    public String getPlacementSourceId(String placementId, String sourceName) {
        PlacementEntity placementEntity = getPlacement(placementId);
        if (placementEntity == null) {
            return null;
        }
        String sourceId = null;
        List<AdUnitEntity> adUnitEntities = placementEntity.getAdNetWorkUnits();
        // Scans every unit without stopping, so when several share the source name the last one's
        // source id wins: units (x,"a") then (x,"b") give "b". Null when the placement is unknown
        // or no unit matches.
        for (AdUnitEntity unitEntity : adUnitEntities) {
            if (unitEntity.getAdSource().equals(sourceName)) {
                sourceId = unitEntity.getSourceId();
            }
        }
        return sourceId;
    }
    
    /**
     * Banners saved for display, keyed by ad id. getCurrentImpressionBannerAd reads them.
     */
    private Map<String, BannerAd> impressionBanners = new HashMap<>();

    public void saveBannerAd(String placementId, BannerAd bannerAd)
    {
        // Generates an ad id in the same way as the interstitial and native adders, then
        // delegates. The banner must be non-null, because saveBannerAdByAdId calls setAdId on it.
        String adId = HashUtils.hash(placementId + System.currentTimeMillis());
        saveBannerAdByAdId(adId, bannerAd);
    }

    public void saveBannerAdByAdId(String adId, BannerAd bannerAd)
    {
        if (TextUtils.isEmpty(adId))
            return;
        bannerAd.setAdId(adId);
        impressionBanners.put(adId, bannerAd);
    }
    
    public int getBannerRefreshFrequency(String placementId)
    {
        // Falls back to 60 when the placement is unknown, is not a banner (type 4), or has a
        // configured frequency of 0. For example, a banner set to 30 returns 30 and one set to 0
        // returns 60. Negative values pass through unchanged.
        PlacementEntity entity = getPlacement(placementId);
        if (entity == null)
        {
            return 60;
        }
        if (entity.getAdType() == 4)
        {
            int refreshFrequency = entity.getBannerRefreshFrequency();
            if (refreshFrequency == 0)
            {
                refreshFrequency = 60;
            }
            return refreshFrequency;
        }
        return 60;
    }
    
    public void removeTelnonoBanner(String adId)
    {
        // Clears both banner maps for the id; impressionBanners is left untouched.
        bannerCachedSources.remove(adId);
        bannerImpressionSources.remove(adId);
    }
    
    public void removeTelnonoNative(String adId)
    {
        // Clearing both maps ends the precedence of the impression entry, so the id can be cached
        // afresh afterwards.
        nativeCachedSources.remove(adId);
        nativeImpressionSources.remove(adId);
    }

    public String assembleNativeBannerPlacementId(String placementId)
    {
        // For example, "p1" becomes "native_banner_p1"; no lookup is made.
        return "native_banner_" + placementId;
    }
    
    public void setRewardedState(String placementId, Integer state)
    {
        if (rewardedVideoPlacements == null)
        {
            return;
        }
        // Updates every rewarded entity with this id, which is more than one only if unequal
        // entities sharing the id were added.
        for (PlacementEntity entity : rewardedVideoPlacements)
        {
            if (entity.getPlacementId().equals(placementId))
            {
                entity.setState(state);
            }
        }
    }

    public void setVideoState(String placementId, Integer state) {
        if (videoPlacements == null) {
            return;
        }
        for (PlacementEntity entity : videoPlacements) {
            if (entity.getPlacementId().equals(placementId)) {
                entity.setState(state);
            }
        }
    }
    
    public void setVideoAvailableByAdUnit(String placementId, String sourceName)
    {
        // For each supported ad unit whose source equals sourceName and has a non-empty source id,
        // marks the placement ready. Type 3 goes through setRewardedState and type 1 through
        // setVideoState; other types are left unchanged. Several matching units repeat the same
        // write with the same effect.
        List<AdUnitEntity> adUnitEntities = AdUnitManager.getInstance().getSupportAdUnit(placementId);
        if (adUnitEntities == null)
        {
            return;
        }
        for (AdUnitEntity adUnitEntity : adUnitEntities)
        {
            if (!TextUtils.isEmpty(adUnitEntity.getAdSource()) &&
                !TextUtils.isEmpty(adUnitEntity.getSourceId()) &&
                !TextUtils.isEmpty(sourceName))
            {
                if (adUnitEntity.getAdSource().equals(sourceName))
                {
                    PlacementEntity placementEntity = getPlacement(placementId);
                    if (placementEntity == null)
                    {
                        continue;
                    }
                    if (placementEntity.getAdType() == 3)
                    {
                        setRewardedState(placementId, 1);
                    } else if (placementEntity.getAdType() == 1) {
                        setVideoState(placementId, 1);
                    }
                }
            }
        }
    }
    
    public void setPlacementFirstLoad(String placementId, boolean isFirstLoad)
    {
        BaseContext mainContext = ContextProxy.getNoxContext("aiad_main_context");
        if (mainContext != null && mainContext.getContext() != null)
        {
            // Stored in the "mmkv_app_config" store under "isFirstLoadInterstitial_" plus the
            // placement id. When the main context or its Android context is missing, the write is
            // skipped silently.
            KeyValueStore.getInstance(mainContext.getContext()).putBoolean("mmkv_app_config", "isFirstLoadInterstitial_" + placementId, isFirstLoad);
        }
    }
    
    public boolean isPlacementFirstLoad(String placementId)
    {
        BaseContext mainContext = ContextProxy.getNoxContext("aiad_main_context");
        // Defaults to true both when no context is available and when nothing was stored for the
        // id.
        if (mainContext == null || mainContext.getContext() == null)
        {
            return true;
        }
    
        return KeyValueStore.getInstance(mainContext.getContext()).getBoolean("mmkv_app_config", "isFirstLoadInterstitial_" + placementId, true);
    }
    
    public void saveCappingData(Context context, PlacementEntity placementEntity)
    {
        if (placementEntity == null)
        {
            return;
        }
        // A frequency such as "3/60" enables capping: at most 3 counted uses per 60-minute window.
        // An empty value or one without "/" stores the flag as false and leaves any older maximum
        // and window values in place.
        String frequency = placementEntity.getFrequency();
        
        boolean isSupportCapping = false;
        if (!TextUtils.isEmpty(frequency))
        {
            if (frequency.contains("/"))
            {
                isSupportCapping = true;
            }
        }
        SpHelper.putBoolean(context, "support_capping_" + placementEntity.getPlacementId(), isSupportCapping);
        
        if (isSupportCapping)
        {
            // split drops trailing empty strings, so "3/" yields one element and array[1] throws
            // ArrayIndexOutOfBoundsException. A non-numeric part makes Integer.valueOf throw
            // NumberFormatException. In both cases the support flag has already been saved as
            // true.
            String[] array = frequency.split("/");
            
            int maxFrequency = Integer.valueOf(array[0]);
            int continueTime = Integer.valueOf(array[1]);
            
            SpHelper.putInt(context, "capping_max_frequency_" + placementEntity.getPlacementId(), maxFrequency);
            SpHelper.putInt(context, "capping_continue_time_" + placementEntity.getPlacementId(), continueTime);
        }
    }
    
    public void saveCappingData(Context context, String placementId)
    {
        
    }
    
    public void increaseFrequency(Context context, String placementId)
    {
        
    }
    
    public boolean isPlacementAvailable(Context context, String placementId)
    {
        boolean isSupportCapping = SpHelper.getBoolean(context, "support_capping_" + placementId, false);
        // Without capping, any leftover window start and count are zeroed, so a later switch to
        // capping starts from a fresh window, and the placement is always available.
        if (!isSupportCapping)
        {
            long startTime = SpHelper.getLong(context, "capping_start_time_" + placementId, 0L);
            if (startTime != 0)
            {
                SpHelper.putLong(context, "capping_start_time_" + placementId, 0L);
            }
            int frequency = SpHelper.getInt(context, "capping_frequency_" + placementId, 0);
            if (frequency != 0)
            {
                SpHelper.putInt(context, "capping_frequency_" + placementId, 0);
            }
            return true;
        }
        else {
            long currentTime = System.currentTimeMillis();
            long startTime = SpHelper.getLong(context, "capping_start_time_" + placementId, 0L);
            int continueMinutes = SpHelper.getInt(context, "capping_continue_time_" + placementId, 0);
            // Converts minutes to milliseconds: 60 minutes gives 3,600,000 ms.
            long continueTime = continueMinutes * 60 * 1000L;
            // The first check opens the window at the current time, and the value is read back
            // from storage right after it is written.
            if (startTime == 0)
            {
                SpHelper.putLong(context, "capping_start_time_" + placementId, currentTime);
                startTime = SpHelper.getLong(context, "capping_start_time_" + placementId, 0L);
            }
            int maxFrequency = SpHelper.getInt(context, "capping_max_frequency_" + placementId, 0);
            int currentFrequency = SpHelper.getInt(context, "capping_frequency_" + placementId, 0);
            LogUtils.error(TAG, "placementId===>" + placementId);
            long deviationTime = currentTime - startTime;
            LogUtils.error(TAG, "startTime====>" + startTime + "===currentTime===>" + currentTime + "===deviation===>" + deviationTime + "===continueTime===>" + continueTime);
            LogUtils.error(TAG, "maxFrequency===>" + maxFrequency + "===currentFrequency===>" + currentFrequency);
            // Once the window has run out, the stored start and count are zeroed so the next check
            // opens a new window. The comparison below still uses the count read before this
            // reset.
            if ((deviationTime) >= continueTime)
            {
                SpHelper.putLong(context, "capping_start_time_" + placementId, 0L);
                SpHelper.putInt(context, "capping_frequency_" + placementId, 0);
            }
            // Available while the stored count is below the maximum: with a maximum of 3, counts 0
            // to 2 allow and 3 blocks. A missing maximum reads as 0, which blocks every check
            // while capping is on.
            if (currentFrequency < maxFrequency)
            {
                return true;
            } else {
                return false;
            }
        }
    }
    
    public void loadAdRetry(final String placementId)
    {
        LogUtils.error(TAG, "loadAdRetry-----placementId:"+placementId);
        if (handler == null)
        {
            handler = new Handler();
        }
        // After 30,000 ms (30 seconds), the task asks the context registered as
        // "aiad_rewarded_context" to load the placement again with both flags true. The cast
        // requires that context to be a RewardedContext.
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                ((RewardedContext) ContextProxy.getNoxContext("aiad_rewarded_context")).loadAdDetail(placementId, true, true);
            }
        };
        handler.postDelayed(runnable, 30000L);
        // A second call for the same placement keeps both tasks posted but remembers only the
        // latest, so stopLoadAdRetry then cancels only that one.
        retryTasks.put(placementId, runnable);
    }
    
    public void stopLoadAdRetry(String placementId)
    {
        // Does nothing when no retry was ever posted, and the entry stays in retryTasks after
        // cancelling.
        Runnable runnable = retryTasks.get(placementId);
        if (handler != null && runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
    }
}
