/*
 * Acts as the root context of the ad SDK. Its constructor builds one child context for each
 * feature (init, rewarded, native, video, interstitial, banner, bidding, logging, postback and
 * others), each given this instance as parent. Each child is registered in ContextProxy under a
 * string key, along with this instance itself. The constructor then hands this instance to the
 * logging and proxy managers and pre-initializes the Facebook adapter. After that it serves as a
 * lookup point: getters return the child contexts, and two maps keyed by placement id hold the
 * banner and native template show listeners.
 */
package com.talvirio.sdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.ads.banner.BannerContext;
import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.bidding.dsp.BiddingConfigContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.init.InitContext;
import com.talvirio.sdk.ads.interstitial.InterstitialContext;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.nativead.NativeContext;
import com.talvirio.sdk.ads.rewarded.RewardedContext;
import com.talvirio.sdk.ads.video.VideoContext;
import com.talvirio.sdk.ads.web.PostBackContext;
import com.talvirio.sdk.ads.web.offline.OfflineDatabaseManager;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.ConfigRequestContext;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.entity.KSAppEntity;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.ActionLogContext;
import com.talvirio.sdk.log.ActionLogManager;
import com.talvirio.sdk.log.EventLogContext;
import com.talvirio.sdk.log.LogManager;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.log.mediationlog.MediationActionLogContext;
import com.talvirio.sdk.salog.SAProxyContext;
import com.talvirio.sdk.salog.SAProxyManager;

import java.util.HashMap;
import java.util.Map;

public class MainContext extends BaseContext {

    private static final String TAG = "MainContext";

    /**
     * Static, so every MainContext shares it; isInit is true only after setInitSuccess sets it to
     * 0, and nothing shown sets it back.
     */
    private static int status = 1003;

    private InitContext initContext;

    private RewardedContext rewardedContext;

    private EventLogContext eventLogContext;

    private ActionLogContext actionLogContext;

    private NativeContext nativeContext;

    private VideoContext videoContext;

    private static final int VIDEO_REWARD = 0;

    private static final int VIDEO_FULLSCREEN = 1;

    private SAProxyContext saProxyContext;

    private int currentVideo = -1;

    private MediationActionLogContext mediationActionLogContext;

    private BannerContext bannerContext;

    private InterstitialContext interstitialContext;

    private ConfigRequestContext configRequestContext;

    private BidContext bidContext;

    private BiddingConfigContext biddingConfigContext;

    private PostBackContext postBackContext;

    private String testSource = null;

    private Map<String, Integer> adLoadTimes = new HashMap<String, Integer>();

    /**
     * Banner show listeners keyed by placement id; registering again for the same id replaces the
     * earlier listener.
     */
    private Map<String, OnBannerShowListener> bannerShowListeners = new HashMap<String, OnBannerShowListener>();

    /**
     * Native template rendering listeners, kept per placement id in the same way.
     */
    private Map<String, OnNativeShowListener> nativeTemplateListeners = new HashMap<String, OnNativeShowListener>();


    /**
     * The order matters. Contexts are created and registered first, so when initManagers passes
     * this instance to the managers, every context field and ContextProxy entry already exists.
     * The Facebook adapter is pre-initialized last.
     */
    public MainContext(Context context, KSAppEntity appEntity) {
        super(null, context, appEntity);
        initContextPool();
        initManagers();
        preInit();
    }

    /**
     * Builds an event carrying the given error code and message; getSuccessEvent below uses code 0
     * and sets no message.
     */
    private NoxEvent getFailedEvent(int code, String message) {
        NoxEvent noxEvent = new NoxEvent();
        noxEvent.setCode(code);
        noxEvent.setMessage(message);
        return noxEvent;
    }

    private NoxEvent getSuccessEvent() {
        NoxEvent noxEvent = new NoxEvent();
        noxEvent.setCode(0);
        return noxEvent;
    }

    /**
     * Each child gets this instance as parent and the Android context from BaseContext, and is
     * then published in ContextProxy so other code can fetch it by key. This instance is
     * registered last, under aiad_main_context, after all of its children.
     */
    private void initContextPool() {
        initContext = new InitContext(this, getContext());
        ContextProxy.putNoxContext("aiad_init_context", initContext);

        rewardedContext = new RewardedContext(this, getContext());
        ContextProxy.putNoxContext("aiad_rewarded_context", rewardedContext);

        actionLogContext = new ActionLogContext(this, getContext());
        ContextProxy.putNoxContext("aiad_action_log_context", actionLogContext);

        eventLogContext = new EventLogContext(this, getContext());
        ContextProxy.putNoxContext("aiad_event_log_context", eventLogContext);

        nativeContext = new NativeContext(this, getContext());
        ContextProxy.putNoxContext("aiad_native_context", nativeContext);

        videoContext = new VideoContext(this, getContext());
        ContextProxy.putNoxContext("aiad_video_context", videoContext);

        saProxyContext = new SAProxyContext(this, getContext());
        ContextProxy.putNoxContext("aiad_sa_proxy_context", saProxyContext);

        mediationActionLogContext = new MediationActionLogContext(this, getContext());
        ContextProxy.putNoxContext("aiad_mediation_action_log_context", mediationActionLogContext);

        interstitialContext = new InterstitialContext(this, getContext());
        ContextProxy.putNoxContext("aiad_interstitial_context", interstitialContext);

        bannerContext = new BannerContext(this, getContext());
        ContextProxy.putNoxContext("aiad_banner_context", bannerContext);

        configRequestContext = new ConfigRequestContext(this, getContext());
        ContextProxy.putNoxContext("aiad_config_request_context", configRequestContext);

        // 添加bidding相关的context
        bidContext = new BidContext(this, getContext());
        ContextProxy.putNoxContext("aiad_bid_context", bidContext);

        biddingConfigContext = new BiddingConfigContext(this, getContext());
        ContextProxy.putNoxContext("aiad_bidding_config_context", biddingConfigContext);

        postBackContext = new PostBackContext(this,getContext());
        ContextProxy.putNoxContext("aiad_postback_context", postBackContext);

        ContextProxy.putNoxContext("aiad_main_context", this);
    }

    /**
     * Hands this instance to the action log, log, SA proxy and mediation action log singletons,
     * then sets up the offline database with only the Android context.
     */
    private void initManagers() {
        ActionLogManager.getInstance().init(MainContext.this);
        LogManager.getInstance().init(MainContext.this);
        SAProxyManager.getInstance().init(MainContext.this);
        MediationActionLog.getInstance().initMediationActionLog(MainContext.this);

        OfflineDatabaseManager.getInstance().initialize(getContext());
    }

    /**
     * Looks up the adapter registered under Facebook. If AdUnitManager has none, nothing happens;
     * otherwise the adapter is initialized with this context and null for its other three
     * arguments.
     */
    private void preInit() {
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("Facebook");
        if (adapter != null) {
            adapter.initAdapter(null,this,null,null);
        }
    }

    public void destroy() {

    }

    public BannerContext getBannerContext() {
        return bannerContext;
    }

    /**
     * Returns null for an empty id or for an id with no registered listener. A null id is caught
     * by the isEmpty check before the map is read.
     */
    public OnBannerShowListener getBannerShowListener(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return null;
        } else {
            if (bannerShowListeners.containsKey(placementId)) {
                return bannerShowListeners.get(placementId);
            } else {
                return null;
            }
        }
    }

    public BidContext getBidContext() { return bidContext; }

    public BiddingConfigContext getBiddingConfigContext() { return biddingConfigContext; }

    public ConfigRequestContext getConfigRequestContext() {
        return configRequestContext;
    }

    public EventLogContext getEventLogContext() {
        return eventLogContext;
    }

    /**
     * 获取初始化Context实例
     */
    public InitContext getInitContext() {
        return initContext;
    }

    public InterstitialContext getInterstitialContext() {
        return interstitialContext;
    }

    public NativeContext getNativeContext() {
        return nativeContext;
    }

    public PostBackContext getPostBackContext() { return postBackContext; }

    public RewardedContext getRewardedContext() {
        return rewardedContext;
    }

    /**
     * Same lookup as getBannerShowListener but on the native template map. Each call logs, at
     * error level, the id and whether it is present.
     */
    public OnNativeShowListener getTemplateNativeListener(String placementId) {
        LogUtils.error(TAG, "getTemplateNativeListener ---pid:" + placementId);
        if (TextUtils.isEmpty(placementId)) {
            return null;
        } else {
            LogUtils.error(TAG, "getTemplateNativeListener ---contains:" + nativeTemplateListeners.containsKey(placementId));
            if (nativeTemplateListeners.containsKey(placementId)) {
                return nativeTemplateListeners.get(placementId);
            } else {
                return null;
            }
        }
    }

    public VideoContext getVideoContext() {
        return videoContext;
    }

    /**
     * Reads the static status, so every instance gives the same answer.
     */
    public boolean isInit() {
        return status == 0;
    }

    public void registerBannerShowListener(String placementId,OnBannerShowListener listener) {
        bannerShowListeners.put(placementId,listener);
    }

    /**
     * 注册模板渲染监听器
     * @param placementId
     * @param listener
     */
    public void registerTemplateNativeListener(String placementId, OnNativeShowListener listener) {
        nativeTemplateListeners.put(placementId, listener);
        LogUtils.error(TAG, "registerTemplateNativeListener --- pid:" + placementId + "---listener : " + listener);
    }

    /**
     * Removing an id that was never registered has no effect.
     */
    public void removeBannerShowListener(String placementId) {
        bannerShowListeners.remove(placementId);
    }

    /**
     * 移除模板渲染监听器
     * @param placementId
     */
    public void removeTemplateNativeListener(String placementId) {
        nativeTemplateListeners.remove(placementId);
    }

    /**
     * Replaces only this field; this method does not change the entry registered in ContextProxy
     * by the constructor.
     */
    public void setEventLogContext(EventLogContext eventLogContext) {
        this.eventLogContext = eventLogContext;
    }

    /**
     * Sets the static flag, so from now on every instance reports itself as initialized.
     */
    public void setInitSuccess() {
        status = 0;
    }

    /**
     * As with setEventLogContext, only the field changes, not the ContextProxy entry.
     */
    public void setPostBackContext(PostBackContext postBackContext) { this.postBackContext = postBackContext;}

    public void setTestSource(String source) {
        this.testSource = source;
    }
}
