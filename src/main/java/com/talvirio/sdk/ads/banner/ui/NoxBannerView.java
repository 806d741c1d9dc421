/*
 * Shows one banner slot in a RelativeLayout: for each show it picks the source that should fill a
 * placement, renders that ad, and tracks its impressions, clicks and errors. A show call goes
 * through prepareShow, which wraps the caller's listener, and then showAd. At position -1, showAd
 * first releases earlier ads, then clears the mode flags and asks getCurrentNoxAd for an ad.
 * getCurrentNoxAd reads the best bid and falls back through third mediation, the local cache and
 * offline sources, setting the mode flag that later steers rendering, tracking in the wrapper, and
 * whether auto refresh is armed. Rendering goes to the offline or bidding managers, or to a
 * mediation adapter drawing into a child view. A count-down timer then re-runs show with the same
 * wrapper after the configured interval, and destroyAd releases the ads in the history together
 * with their views, listeners and the timer.
 */
package com.talvirio.sdk.ads.banner.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.R;
import com.talvirio.sdk.ShowClickRecorder;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.bidding.dsp.BidResult;
import com.talvirio.sdk.ads.bidding.dsp.DspBidStore;
import com.talvirio.sdk.ads.bidding.model.BidAd;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.OfflineShowCounter;
import com.talvirio.sdk.ads.offline.OfflineWebAdManager;
import com.talvirio.sdk.ads.offline.local.LocalOfflineAdManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.DensityUtils2;
import com.talvirio.sdk.net.util.HashUtils;
import com.talvirio.sdk.net.util.LogUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.log.BidEventLogger;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.show.ShowLevelResolver;
import com.noxgroup.utils.viewer.ViewerManager;
import com.noxgroup.utils.viewer.ads.adinfo.AdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * banner view for view presentation
 */
public class NoxBannerView extends RelativeLayout {

    /**
     * Size code set through setAdSize; it stays -1 until then and is only passed on to the local
     * offline manager when that mode renders.
     */
    private int bannerSize = -1;
    /**
     * The ad chosen by the latest show; impression, click and error tracking and the visibility
     * callbacks read its ids, so they describe whichever ad was picked last.
     */
    private NoxAd noxAd = null;
    /**
     * Ads shown since the last destroyAd; showAd appends each chosen ad, loadCachedAd checks ad
     * ids here before sending a show-start event, and destroyAd empties it while releasing each
     * entry.
     */
    private List<NoxAd> adHistory = new ArrayList<NoxAd>();
    /**
     * When true, neither the corner flag image of adapter banners nor the flag on the native view
     * is shown; it is read at show time, so it must be set before show is called.
     */
    private boolean adFlagHidden = false;
    /**
     * Wrapper around the caller's listener that tracks each event before forwarding it; the
     * refresh timer and all internal rendering receive this wrapper, not the caller's listener.
     */
    private OnBannerShowListener bannerListener = null;
    /**
     * Hash of the placement id and the show's start time, renewed by every prepareShow and sent
     * with the new-style show event.
     */
    private String traceId = "";
    /**
     * Native styling values applied in showNativeAdapter; 0 means unset, so each value is applied
     * only when it is non-zero.
     */
    private int nativeBackgroundRes = 0;
    private int nativeBackgroundColor = 0;
    private int nativeHeadlineColor = 0;
    private int nativeBodyColor = 0;
    /**
     * Native view reused across shows unless a template type or one named adapter forces a new
     * one; setCustomNativeView can supply it.
     */
    private NoxNativeView nativeView;
    /**
     * Mode flags; getCurrentNoxAd sets at most one per show, after showAd has cleared them all,
     * and they choose the rendering branch, the tracking calls and whether auto refresh is armed.
     */
    private boolean biddingMode = false;
    private boolean offlineWebMode = false;
    private boolean preloadedOfflineMode = false;
    private boolean localOfflineMode = false;
    private boolean thirdMediationMode = false;
    /**
     * Winning DSP result taken from the best bid and handed to showBannerWithResult; it is cleared
     * on reset and when a bidding or offline web ad is released.
     */
    private BidResult dspBidResult;
    /**
     * Native listeners keyed by ad id, kept referenced here until releaseAd clears the map.
     */
    private Map<String, OnNativeShowListener> nativeListeners = new HashMap<String, OnNativeShowListener>();
    /**
     * True when the shown ad came from an offline source; the wrapper's impression callback then
     * starts a new offline banner request.
     */
    private boolean offlineSourceFlag = false;
    /**
     * Pending auto-refresh timer, or null; cancelAutoRefresh stops it and drops it.
     */
    private BannerCountDownTimer refreshTimer = null;

    public NoxBannerView(Context context) {
        this(context,null);
    }

    public NoxBannerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NoxBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the stored DSP bid for the placement into an ad. A BannerAd bid is consumed: it is
     * removed from the store and the next prebid is requested, so the same bid is not returned
     * twice. A bid holding an SDKBidResponseEntity is wrapped in a plain NoxAd that carries the
     * placement id as its source id and the bid's ad id, and it stays in the store. Any other case
     * returns null.
     */
    private NoxAd loadBiddingAd(String placementId) {

        // The show-start event is sent before the lookup, so it is recorded even when no bid is
        // found.
        FirebaseLog.getInstance().trackBiddingShowStart(placementId);

        BidResult bidResult = DspBidStore.getInstance().getBidResult(placementId);
        NoxAd ad;
        if (bidResult != null && bidResult.getAd() != null) {
            if (bidResult.getAd() instanceof BannerAd) {
                ad = (BannerAd) bidResult.getAd();

                //remove bid
                DspBidStore.getInstance().removeBidResult(placementId);

                //pull next
                BiddingManager.getInstance().requestPrebidAsync(placementId,
                        BiddingManager.getInstance().getBidSize(placementId));

                return ad;
            } else if (bidResult.getAd() instanceof SDKBidResponseEntity) {
                // Ad type 4, the placement id as source id and the same fixed source name are also
                // what createOfflineAd builds, so tracking reads the same fields in both cases.
                ad = new NoxAd();
                ad.setAdType(4);
                ad.setPlacementId(placementId);
                ad.setNetworkSourceName("Telnono");
                ad.setSourceId(placementId);
                ad.setAdId(bidResult.getAdId());
                return ad;
            }
        }
        return null;
    }

    /**
     * Returns the cached ad chosen by ShowLevelResolver for the placement and position, but only
     * when the placement's ad version is exactly "2.0.0"; for any other or empty version it
     * returns null and requests no prebid.
     */
    private NoxAd loadCachedAd(String placementId, int positionId) {
        NoxAd ad = null;
        String version = CacheConfigManager.getInstance().getAdVersion(placementId);
        if (!TextUtils.isEmpty(version) && "2.0.0".equals(version)) {
            // May be null; the prebid below is still requested in that case.
            ad = ShowLevelResolver.getInstance().getAd(placementId, positionId);
            if (ad != null) {
                String requestId = ad.getAdId();
                // The loop scans the whole history, so inHistory ends true if any earlier shown ad
                // has the same ad id; two null ids also count as a match, because TextUtils.equals
                // treats them as equal.
                boolean inHistory = false;
                for (int i = 0; i < adHistory.size(); i++) {
                    NoxAd historyAd = adHistory.get(i);
                    if (historyAd != null && TextUtils.equals(requestId, historyAd.getAdId())) {
                        inHistory = true;
                    }
                }
                // only native and banner ads are tracked at show start
                if (!inHistory && (ad instanceof NativeAd || ad instanceof BannerAd)) {
                    // Both branches read the same four fields, so the tracked values do not depend
                    // on which of the two types the ad is.
                    String sourceId = "";
                    String appId = "";
                    String sourceName = "";
                    String requestIdByLoad = "";
                    if (ad instanceof NativeAd) {
                        sourceId = ad.getSourceId();
                        appId = ad.getAppId();
                        sourceName = ad.getNetworkSourceName();
                        requestIdByLoad = ad.getAdId();
                    } else if (ad instanceof BannerAd) {
                        sourceId = ad.getSourceId();
                        appId = ad.getAppId();
                        sourceName = ad.getNetworkSourceName();
                        requestIdByLoad = ad.getAdId();
                    }


                    // The show level is sent as the unit load type of the event.
                    int unitLoadType = ShowLevelResolver.getInstance().getShowLevel(placementId);
                    FirebaseLog.getInstance()
                            .trackSDKShowStartEvent(placementId, sourceId, appId, sourceName, unitLoadType, requestIdByLoad);

                }

            }
            // Requested after every lookup for this version, whether or not an ad was found, so
            // the next bid is fetched while this ad shows.
            BiddingManager.getInstance().requestPrebidAsync(placementId,
                    BiddingManager.getInstance().getBidSize(placementId));
        }

        return ad;
    }

    /**
     * Adds the corner flag image on top of an adapter banner: it is added after the banner view,
     * and RelativeLayout draws later children above earlier ones. Any failure is printed, and the
     * banner then stays without the flag.
     */
    private void addAdFlag() {
        try {
            if (adFlagHidden) {
                return;
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setBackground(getResources().getDrawable(R.drawable.ad_oblique_flag_img));
            LayoutParams adFlagLayoutParams =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adFlagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(imageView, adFlagLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the show error for the current ad to the tracker that matches the active mode, joining
     * code and message into one string; for example, code -1 and "adapter error" become "-1adapter
     * error". Third-mediation errors are sent only for special-branch placements, and preloaded or
     * local offline shows send nothing.
     */
    private void trackShowError(int errorCode, String errorMsg) {
        try {
            String placementId = noxAd.getPlacementId();
            String sourceId = noxAd.getSourceId();
            String appId = noxAd.getAppId();
            String sourceName = noxAd.getNetworkSourceName();
            String requestId = noxAd.getAdId();

            if (biddingMode) {
                FirebaseLog.getInstance().trackBiddingShowError(placementId, sourceId, errorCode+errorMsg);
            } else if (thirdMediationMode) {
                if (ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(placementId)){
                    FirebaseLog.getInstance()
                            .trackRCThirdMediationShowError(placementId, sourceId, errorCode+errorMsg, requestId);
                }
            } else if (offlineWebMode) {
                FirebaseLog.getInstance()
                        .trackOfflineShowError(placementId, errorCode+errorMsg);
            } else if (!preloadedOfflineMode && !localOfflineMode){
                FirebaseLog.getInstance()
                        .trackSDKShowErrorEvent(placementId, sourceId, appId, sourceName, errorCode+errorMsg, requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases one shown ad. It cancels auto refresh even for a null ad, asks the adapter of the
     * ad's source to destroy it, and destroys the web view of bidding or offline web shows. It
     * then removes every child view and the listeners registered for the ad's placement. An ad
     * missing its source name, ad id or placement id returns right after the timer is cancelled,
     * leaving views and listeners in place.
     */
    private void releaseAd(NoxAd releaseAd) {
        cancelAutoRefresh();
        if (releaseAd == null) {
            return;
        }
        String sourceName = releaseAd.getNetworkSourceName();
        String requestId = releaseAd.getAdId();
        String placementId = releaseAd.getPlacementId();

        if (TextUtils.isEmpty(sourceName) || TextUtils.isEmpty(requestId) || TextUtils
                .isEmpty(placementId)) {
            return;
        }

        AbstractAdapter adapter =
                AdUnitManager.getInstance().getAvailableAdapter(sourceName);
        if (adapter != null) {
            // Both destroy calls are tried; the cast that does not match the ad's runtime type
            // throws and is caught, so only the matching destroy reaches the adapter.
            try {
                adapter.destroyAdapterNativeAd((NativeAd) releaseAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adapter.destroyAdapterBannerAd((BannerAd) releaseAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The web view is taken as the first child and destroyed only for bidding or offline
            // web shows; other modes leave child cleanup to removeAllViews below.
            if (biddingMode || offlineWebMode) {
                dspBidResult = null;
                NoxWebView webView = (NoxWebView) getChildAt(0);
                if (webView != null) {
                    webView.stopLoading();
                    // Clients are detached before destroy, so the web view holds no client while
                    // it is torn down.
                    webView.setWebViewClient(null);
                    webView.setWebChromeClient(null);
                    webView.destroy();
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // Children are removed only after the web view is destroyed, since getChildAt(0) above
        // needs it still attached.
        this.removeAllViews();
        // Listeners registered for the placement are dropped from the shared registry, so they are
        // no longer reached for a released ad.
        Telnono.getInstance().removeBannerShowListener(placementId);
        Telnono.getInstance().removeTemplateNativeListener(placementId);
        nativeListeners.clear();
        AdapterLogger.logSdk("banner destroy finished.");
    }

    /**
     * Chooses an ad for the placement carried by noxAd and renders it, reporting failures through
     * onBannerError with code -1 instead of throwing. Position -1 is a full show: earlier ads are
     * released first and, after rendering, auto refresh is scheduled. Other positions keep earlier
     * ads and arm no timer.
     */
    private void showAd(NoxAd noxAd, int position, OnBannerShowListener showListener) {
        try {

            if (noxAd == null) {
                if (showListener != null) {
                    showListener.onBannerError(-1, "no source");
                }
                return;
            }

            // A full show releases every ad in the history, and the refresh timer, before a new ad
            // is picked.
            if (-1 == position) {
                destroyAd();
            }
            // The flags must be cleared before each show, but only after destroyAd, whose release
            // of a bidding or offline web ad reads them to destroy its web view. Otherwise a mode
            // from the previous ad would survive a show that sets no flag and misroute tracking
            // and refresh decisions.
            resetShowFlags();

            String placementId;
            // The passed ad only carries the placement id; the real ad comes from getCurrentNoxAd,
            // which also sets the mode flag for this show.
            NoxAd cacheAd = getCurrentNoxAd(noxAd.getPlacementId(), position);
            // Set before the null check, so a failed pick leaves noxAd null and later click
            // tracking sends nothing for it.
            this.noxAd = cacheAd;
            if (cacheAd == null) {
                if (showListener != null) {
                    showListener.onBannerError(-1, "no cache source");
                }
                return;
            }

            placementId = cacheAd.getPlacementId();
            // Added before the id checks below, so an ad that fails them is still in the history
            // and is released by the next destroyAd.
            adHistory.add(this.noxAd);
            String requestId = this.noxAd.getAdId();
            if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(placementId)) {
                if (showListener != null) {
                    showListener.onBannerError(-1, "no cache source");
                }
                return;
            }

            final String sourceName = this.noxAd.getNetworkSourceName();
            if (TextUtils.isEmpty(sourceName)) {
                if (showListener != null) {
                    showListener.onBannerError(-1, "error source type");
                }
                return;
            }

            // May be null; the native and banner paths then report "adapter error", while the
            // offline and bidding paths do not use it.
            AbstractAdapter abstractAdapter =
                    AdUnitManager.getInstance().getAvailableAdapter(sourceName);

            //offline first
            if (OfflineAdManager.getInstance().isMarkedReady(placementId)) {
                // A ready offline banner is shown here even when getCurrentNoxAd set another mode,
                // because this check comes before the mode flags; offlineSourceFlag then makes the
                // impression start the next offline request.
                offlineSourceFlag = true;
                OfflineAdManager.getInstance().showBanner(placementId, this, showListener);
            } else if (biddingMode) {//bidding
                offlineSourceFlag = false;
                // With a stored DSP result the manager renders that result; otherwise it looks the
                // bid up itself.
                if (dspBidResult != null) {
                    BiddingManager.getInstance()
                            .showBannerWithResult(placementId, dspBidResult, this, showListener);
                } else {
                    BiddingManager.getInstance().showBanner(placementId, this, showListener);
                }
            } else if (localOfflineMode) {
                //local offline rank
                offlineSourceFlag = true;
                LocalOfflineAdManager.getInstance()
                        .showBanner(placementId, getBannerSize(), this, showListener);
            } else {
                // Mediation and cached ads reach this branch; the ad's runtime type chooses
                // between a native view and a sized banner view.
                if (this.noxAd instanceof NativeAd) {
                    offlineSourceFlag = false;
                    showNativeAdapter(showListener, requestId, abstractAdapter);
                } else if (this.noxAd instanceof BannerAd) {
                    offlineSourceFlag = false;
                    showBannerAdapter(showListener, abstractAdapter);
                } else {
                    if (showListener != null) {
                        showListener.onBannerError(-1, "adapter error");
                    }
                }
            }
            // Reached only when an ad was found and passed the id checks; it still runs when the
            // chosen branch reported an adapter error.
            if (position == -1) {
                scheduleAutoRefresh(placementId, showListener);
            }
        } catch (Exception | Error innerError) {
            innerError.printStackTrace();
            if (showListener != null) {
                showListener.onBannerError(-1, "inner error");
            }
        }
    }

    /**
     * Renders an adapter banner. It registers the wrapper listener for the placement, replaces all
     * children with a new child NoxBannerView sized from the ad's AdSize (dp converted to pixels)
     * and centred horizontally, lets the adapter draw into it, then adds the flag on top.
     */
    private void showBannerAdapter(OnBannerShowListener showListener, AbstractAdapter abstractAdapter) {
        Telnono.getInstance()
                .registerBannerShowListener(noxAd.getPlacementId(), showListener);
        if (abstractAdapter != null) {
            BannerAd bannerAd = (BannerAd) noxAd;
            AdSize adSize = bannerAd.getAdSize();
            // The adapter draws into this fresh child, not into this view, so removeAllViews on
            // release drops it together with the flag.
            NoxBannerView bannerView = new NoxBannerView(getContext());
            int width =
                    (int) DensityUtils2.dpToPx(getContext(), adSize.getWidth()
                        .intValue());
            int height =
                    (int) DensityUtils2.dpToPx(getContext(), adSize.getHeight()
                        .intValue());
            LayoutParams bannerViewLayout = new LayoutParams(width, height);
            bannerViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Earlier children, including a previous flag, are cleared, so only one banner and one
            // flag remain.
            removeAllViews();
            addView(bannerView, bannerViewLayout);
            abstractAdapter.showAdapterBannerAd(bannerView, bannerAd, showListener);
            addAdFlag();
        } else {
            if (showListener != null) {
                showListener.onBannerError(-1, "adapter error");
            }
        }
    }

    /**
     * Renders a native ad in the banner slot. The view is attached before the adapter is called,
     * so the adapter fills a view already in the hierarchy; clicks, errors and impressions from
     * the native side are forwarded to the banner listener.
     */
    private void showNativeAdapter(final OnBannerShowListener showListener, String adId, AbstractAdapter abstractAdapter) {
        LayoutParams layoutParams = null;

        // This named adapter gets a new view fixed at 300 by 250 dp, centred, without the styling
        // setters applied.
        if (abstractAdapter != null && abstractAdapter.getAdapterName() != null && abstractAdapter
                .getAdapterName().equals("AppLovinMediation")) {
            nativeView = new NoxNativeView(getContext());
            int width = (int) DensityUtils2.dpToPx(getContext(), 300);
            int height = (int) DensityUtils2.dpToPx(getContext(), 250);
            layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            // an existing view is kept unless the ad is a native with a template type
            if (nativeView == null || (noxAd != null && noxAd instanceof NativeAd
                    && ((NativeAd) noxAd).getTemplateType() != -1)) {
                // A template type other than -1 replaces even a custom view set through
                // setCustomNativeView.
                nativeView = new NoxNativeView(getContext());
            }
            // Styling is applied on every show, so setters called since the last show take effect
            // on a reused view.
            if (adFlagHidden) {
                nativeView.hideAdFlag(adFlagHidden);
            }
            if (nativeBackgroundRes != 0) {
                nativeView.setNativeBackgroundDrawable(nativeBackgroundRes);
            }
            if (nativeBackgroundColor != 0) {
                nativeView.setNativeBackgoundColor(nativeBackgroundColor);
            }
            if (nativeHeadlineColor != 0) {
                nativeView.setNativeTitleColor(nativeHeadlineColor);
            }
            if (nativeBodyColor != 0) {
                nativeView.setNativeBodyTextColor(nativeBodyColor);
            }
            // Full width, with the height taken from the content.
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // Replaces any earlier child, even when the same native view is reused.
        this.removeAllViews();
        this.addView(nativeView, layoutParams);

        if (abstractAdapter != null) {
            OnNativeShowListener listenerInner = new OnNativeShowListener() {

                @Override
                public void onTemplateClick() {

                    if (showListener != null) {
                        showListener.onBannerClick();
                    }
                }

                @Override
                public void onTemplateError(int errorCode, String errorMsg) {
                    if (showListener != null) {
                        showListener.onBannerError(errorCode, errorMsg);
                    }
                }

                @Override
                public void onTemplateImpression() {

                    if (showListener != null) {
                        showListener.onBannerImpression();
                    }
                }

            };
            // Stored under the ad id and passed back out of the map; an ad id already present has
            // its listener replaced.
            nativeListeners.put(adId, listenerInner);
            abstractAdapter.showAdapterNativeAd(nativeView, (NativeAd) noxAd, nativeListeners.get(adId));
        } else {
            if (showListener != null) {
                showListener.onBannerError(-1, "adapter error");
            }
        }
    }

    /**
     * Arms a one-shot timer that re-runs show after the configured interval. Nothing is armed for
     * third mediation or any offline mode, when auto refresh is off in the options, or when the
     * interval is 0 or negative. For example, an interval of 30 seconds gives refreshInterMs
     * 30000, with the empty onTick called once a second until then.
     */
    private void scheduleAutoRefresh(final String placementId, final OnBannerShowListener bannerShowListener) {

        if (thirdMediationMode || offlineWebMode ||
                preloadedOfflineMode || localOfflineMode) {
            AdapterLogger.logSdk("banner auto refresh is not support for third mediation.");
            return;
        }

        if (!Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh()) {
            Log.i("TelnoNoSDK", "banner auto refresh is turned off.");
            AdapterLogger.logSdk("banner auto refresh is turned off");
            return;
        }

        // The option is read again together with the interval; the combined check below also
        // rejects a non-positive interval.
        boolean isAutoRefresh = Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh();
        long refreshInterSec =
                Telnono.getInstance().getTelnonoOptions().getBannerAutoRefreshIntervalSec();
        if (!isAutoRefresh || refreshInterSec <= 0) {
            AdapterLogger.logSdk(
                    "banner auto refresh not support isAutoRefresh:" + isAutoRefresh +
                            ",refreshInterval:" + refreshInterSec);
            return;
        }
        // The interval is converted from seconds to milliseconds in long arithmetic, so large
        // values do not overflow.
        long refreshInterMs = refreshInterSec * 1000;
        AdapterLogger.logSdk("Banner will refresh after " + refreshInterMs + "ms.");
        BannerCountDownTimer bannerCountDownTimer =
                new BannerCountDownTimer(refreshInterMs, 1000, placementId) {

                    /**
                     * Callback fired on regular interval.
                     *
                     * @param millisUntilFinished The amount of time until finished.
                     */
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    /**
                     * Callback fired when the time is up.
                     */
                    @Override
                    public void onFinish() {
                        // The refresh goes through show(placementId, listener) with the view's
                        // current wrapper, which prepareShow then reuses, at position -1. That
                        // path releases the current ad, cancels this timer and schedules the next
                        // one. Off screen, or with no source available, the banner keeps its ad
                        // and only re-arms the timer.
                        if (isBannerVisible()) {
                            AdapterLogger.logSdk("banner is showing , ready to refresh.");
                            if (Telnono.getInstance().hasAvailableAdSource(placementId)) {
                                show(placementId, bannerListener);
                            } else {
                                AdapterLogger
                                        .logSdk("banner is not available , will refresh next chance.");
                                scheduleAutoRefresh(placementId, bannerShowListener);
                            }
                        } else {
                            AdapterLogger.logSdk("banner is hidden , will refresh next chance.");
                            scheduleAutoRefresh(placementId, bannerShowListener);
                        }
                    }
                };
        // refreshTimer is overwritten here without a cancel. Both callers reach this point with no
        // live timer: showAd after destroyAd has cancelled it, and onFinish of a timer that has
        // just run out.
        bannerCountDownTimer.start();
        refreshTimer = bannerCountDownTimer;
    }

    /**
     * Builds a placeholder ad for offline shows with the placement id also used as source id, ad
     * type 4 and a fixed ad id, so the non-empty checks in showAd pass. It also sends the offline
     * show-start event.
     */
    private NoxAd createOfflineAd(String placementId) {
        NoxAd ad;
        ad = new NoxAd();
        ad.setAdType(4);
        ad.setPlacementId(placementId);
        ad.setNetworkSourceName("Telnono");
        ad.setSourceId(placementId);
        ad.setAdId("123");

        FirebaseLog.getInstance().trackOfflineShowStart(placementId);

        return ad;
    }

    /**
     * Stops and drops the pending timer; a second call finds null and returns after logging.
     */
    private void cancelAutoRefresh() {
        AdapterLogger.logSdk("ready to cancel banner auto refresh...");
        if (refreshTimer == null) {
            return;
        }
        AdapterLogger
                .logSdk("work for pid : " + refreshTimer.getBannerPlacementId() + ",cancel auto refresh");
        // cancel stops the pending onFinish, so no refresh runs for a released banner.
        refreshTimer.cancel();
        refreshTimer = null;
    }

    /**
     * Entry point for every show. It sends the banner show-start event, renews traceId, makes sure
     * bannerListener wraps this call's listener, then hands over to showAd with the wrapper. An
     * exception here, for example from ad.getPlacementId() on a null ad, is reported to the caller
     * as "inner error".
     */
    private void prepareShow(NoxAd ad, int position, OnBannerShowListener showListener) {
        try {
            FirebaseLog.getInstance().trackBannerShowStart(ad.getPlacementId());

            // Includes the current time, so two shows of one placement get different trace ids.
            traceId = HashUtils.digest(ad.getPlacementId() + System.currentTimeMillis());

            // The wrapper captures the ad and showListener of this call, so each show builds a
            // new one. Auto refresh passes the current wrapper back in and reuses it.
            if (bannerListener == null || showListener != bannerListener) {
                bannerListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerImpression() {
                        // For one named network branch, a banner fetch is posted to the main
                        // thread 500 ms after the impression, using the placement's saved request
                        // settings.
                        String branch =
                                CacheConfigManager.getInstance().getNetworkBranch(ad.getPlacementId());
                        if (branch != null && branch.equals("TradPlus")) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ConfigRequestTempEntity configRequestTempEntity =
                                            CacheConfigManager.getInstance()
                                                    .getConfigRequestTemp(ad.getPlacementId());
                                    Log.e("test", "pullBannerAd branch:" + branch);
                                    if (configRequestTempEntity != null) {
                                        ThirdSpecialMediationManagerHelper.getInstance()
                                                .fetchBanner(configRequestTempEntity.getPlacementId(),
                                                        branch,
                                                        configRequestTempEntity.getAdSize(),
                                                        configRequestTempEntity.getNativeType().intValue(),
                                                        null);
                                    }
                                }
                            }, 500);
                        }
                        // The saved request settings also give the banner size for an offline
                        // request, which starts when this show came from an offline source or the
                        // placement always requests offline.
                        ConfigRequestTempEntity configRequestTempEntity =
                                CacheConfigManager.getInstance().getConfigRequestTemp(ad.getPlacementId());
                        if (configRequestTempEntity != null) {
                            AdSize adSize = AdSize
                                    .getAdSize(configRequestTempEntity.getAdSize().getFixedSize());
                            //offline
                            if (offlineSourceFlag ||
                                    RCConfigManager.getInstance().isRequestOfflineAlways(ad.getPlacementId())) {
                                OfflineAdManager.getInstance()
                                        .startOfflineRequest(OfflineAdManager.AdType.BANNER, adSize, ad.getPlacementId());
                            }
                        }
                        // Tracking runs before the caller hears of the impression.
                        trackImpression();

                        if (showListener != null) {
                            showListener.onBannerImpression();
                        }
                    }

                    @Override
                    public void onBannerClick() {
                        trackClick();

                        if (showListener != null) {
                            showListener.onBannerClick();
                        }
                    }

                    @Override
                    public void onBannerError(int errorCode, String errorMsg) {

                        // Errors are tracked under the mode flags of the current show before they
                        // are forwarded.
                        trackShowError(errorCode, errorMsg);

                        if (showListener != null) {
                            showListener.onBannerError(errorCode, errorMsg);
                        }
                    }
                };
            }

            showAd(ad, position, bannerListener);

        } catch (Exception innerError) {
            if (showListener != null) {
                showListener.onBannerError(-1, "inner error");
            }
        }
    }


    /**
     * check banner visible in the screen
     */
    private boolean isBannerVisible() {
        // Every condition must hold: part of the view is on screen both globally and locally, the
        // view and its ancestors are shown, its own visibility is VISIBLE, the screen is on and
        // the keyguard is unlocked.
        return getGlobalVisibleRect(new Rect()) &&
                getLocalVisibleRect(new Rect()) &&
                isShown() &&
                getVisibility() == View.VISIBLE &&
                AppUtils.isScreenOn(getContext()) &&
                !AppUtils.isKeyguardLocked(getContext());
    }

    /**
     * Clears every mode flag and the stored DSP result. offlineSourceFlag is not cleared here, but
     * each rendering branch of showAd sets it again.
     */
    private void resetShowFlags() {
        offlineWebMode = false;
        preloadedOfflineMode = false;
        biddingMode = false;
        thirdMediationMode = false;
        dspBidResult = null;
        localOfflineMode = false;
    }


    /**
     * Sends click events for the current ad. A bid record for the placement is logged with event
     * type 3 whatever the mode. Then at most one branch runs, checked in this order: bidding,
     * third mediation, offline web, and the cached or mediation case, which also records the click
     * for the source and writes action log 3003. Preloaded and local offline shows get only the
     * bid record.
     */
    private void trackClick() {
        try {

            if (noxAd != null) {
                String placementId = noxAd.getPlacementId();
                String sourceId = noxAd.getSourceId();
                String appId = noxAd.getAppId();
                String sourceName = noxAd.getNetworkSourceName();
                String bidRequestId = noxAd.getBidRequestId();
                String sessionId = noxAd.getSessionId();
                String requestId = noxAd.getAdId();


                BidAd bidAd = BiddingManager.getInstance().getBidAd(placementId);
                if (bidAd != null) {
                    // Event type 3 is set on the shared bid record before both loggers read it.
                    bidAd.setEventType(3);
                    FirebaseLog.getInstance().trackBidEvent(bidAd);
                    BidEventLogger.getInstance().log(bidAd);
                }

                if (biddingMode) {
                    FirebaseLog.getInstance().adjustTrackClick();
                    FirebaseLog.getInstance().trackBiddingClick(placementId, sourceId);
                } else if (thirdMediationMode) {
                    FirebaseLog.getInstance().adjustTrackClick();
                    if (ThirdSpecialMediationManager.getInstance()
                            .isThirdSpecialMediationBranch(placementId)) {
                        FirebaseLog.getInstance()
                                .trackRCThirdMediationClick(placementId, sourceId, requestId);
                    } else {
                        FirebaseLog.getInstance().trackThirdMediationClick(placementId, sourceId);
                    }
                } else if (offlineWebMode) {
                    // The second argument is 1 when a network is available at click time, else 0.
                    FirebaseLog.getInstance()
                            .trackOfflineClick(placementId, NetworkUtils.isNetworkAvailable(getContext())?1:0);
                } else if (!preloadedOfflineMode && !localOfflineMode) {
                    FirebaseLog.getInstance().adjustTrackClick();
                    ShowClickRecorder.getInstance().recordClick(placementId, sourceName);
                    FirebaseLog.getInstance()
                            .trackSDKClickEvent(placementId, sourceId, appId, sourceName, requestId);
                    MediationActionLog.getInstance()
                            .mediationActionLog(3003, AdSource.getAdSourceFlag(sourceName),
                                    placementId, sourceId, appId, bidRequestId, sessionId);
                    FirebaseLog.getInstance()
                            .trackSDKClickNew(placementId, sourceName, appId, sourceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors trackClick for impressions. The bid record goes out with event type 2 and the
     * package name of the ad that ViewerManager reports as showing, then the mode picks the
     * tracker. The cached or mediation case writes action log 3002 and both show events, the
     * new-style one carrying this show's traceId.
     */
    private void trackImpression() {

        try {
            if (noxAd != null) {
                String sourceId = noxAd.getSourceId();
                String placementId = noxAd.getPlacementId();
                String sourceName = noxAd.getNetworkSourceName();
                String bidRequestId = noxAd.getBidRequestId();
                String sessionID = noxAd.getSessionId();
                String appId = noxAd.getAppId();
                String requestId = noxAd.getAdId();

                BidAd bidAd = BiddingManager.getInstance().getBidAd(placementId);


                // Guarded separately, so a failure while reading the showing ad info does not stop
                // the impression tracking below.
                try {
                    AdInfo showingAdInfo = ViewerManager.getShowingAdInfo();
                    if (showingAdInfo != null) {
                        bidAd.setShowPkgName(showingAdInfo.getPkgName());
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                if (bidAd != null) {
                    // Event type 2 is set on the shared bid record before both loggers read it.
                    bidAd.setEventType(2);
                    FirebaseLog.getInstance().trackBidEvent(bidAd);
                    BidEventLogger.getInstance().log(bidAd);
                }

                if (biddingMode) {
                    FirebaseLog.getInstance().trackBiddingShow(placementId, sourceId);
                } else if (thirdMediationMode) {
                    if (ThirdSpecialMediationManager.getInstance()
                            .isThirdSpecialMediationBranch(placementId)) {
                        FirebaseLog.getInstance().trackRCThirdMediationShow(placementId, sourceId, requestId);
                    } else {
                        FirebaseLog.getInstance().trackThirdMediationShow(placementId, sourceId);
                    }
                } else if (offlineWebMode) {
                    FirebaseLog.getInstance()
                            .trackOfflineShow(placementId, NetworkUtils.isNetworkAvailable(getContext())? 1:0);
                } else if (!preloadedOfflineMode && !localOfflineMode) {
                    MediationActionLog.getInstance()
                            .mediationActionLog(3002, AdSource.getAdSourceFlag(sourceName),
                                    placementId, sourceId, appId, bidRequestId, sessionID);

                    int unitLoadType = ShowLevelResolver.getInstance().getShowLevel(placementId);

                    FirebaseLog.getInstance()
                            .trackSDKShowEvent(placementId, sourceId, appId, sourceName, unitLoadType, requestId);
                    FirebaseLog.getInstance()
                            .trackSDKShowNew(placementId, sourceName, appId, sourceId, traceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels auto refresh and releases every non-null ad in the history, removing each ad before
     * its release. The index steps back after each removal, so the next entry, shifted into the
     * same slot, is not skipped; null entries stay in the list. For example, with history [A, B]:
     * i=0 removes A (list [B], i back to -1), then i=0 removes B.
     */
    public void destroyAd() {
        try {
            LogUtils.error("NoxBannerView", "destroy ad");
            cancelAutoRefresh();
            if (adHistory == null || adHistory.size() == 0) {
                return;
            }
            for (int i = 0; i < adHistory.size(); i++) {
                NoxAd releaseAd = adHistory.get(i);
                if (releaseAd != null) {
                    adHistory.remove(releaseAd);
                    i--;
                    releaseAd(releaseAd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBannerSize() {
        return bannerSize;
    }

    /**
     * Chooses the ad for a show and sets the mode flag that describes it. With no winning source
     * in the best bid, it tries in order third mediation, the cache, preloaded offline, offline
     * web and local offline; with a winner, it follows that source. Offline web and local offline
     * share one per-placement counter: with 4 earlier offline shows, one more is allowed and the
     * count becomes 5, after which both are skipped.
     */
    public NoxAd getCurrentNoxAd(String placementId, int position) {
        NoxAd ad = null;

        // The bid record is read for its winning source; when that source is empty, the fallbacks
        // below run.
        BidAd bidAd = BiddingManager.getInstance().getBestBidAd(placementId);
        String sourceName = bidAd.getWinSource();

        if (TextUtils.isEmpty(sourceName)) {
            //RC third mediation
            if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)) {
                // Placements set to show natives on a banner take the winner among banner and
                // native; placement type 2 takes a native, and any other type a banner.
                ad = ThirdSpecialMediationManagerHelper.getInstance().pullWinnerInBannerAndNative(placementId);
            } else if (AdPlacementManager.getInstance().getPlacementType(placementId) == 2) {
                ad = ThirdSpecialMediationManagerHelper.getInstance().pullNativeAd(placementId);
            } else {
                ad = ThirdSpecialMediationManagerHelper.getInstance().pullBannerAd(placementId);
            }
            if (ad != null) {
                thirdMediationMode = true;
                sourceName = ad.getNetworkSourceName();
            } else {
                // Read once before the fallbacks, so both offline limits below compare the same
                // count.
                int offlineShownTimes = OfflineShowCounter.getInstance().getShownTimes(getContext(), placementId);

                //normal
                ad = loadCachedAd(placementId, position);
                if (ad != null) {
                    sourceName = "Telnono";
                } else {
                    //preloaded offline
                    if (OfflineWebAdManager.getInstance().hasAd(placementId)) {
                        preloadedOfflineMode = true;
                        return OfflineWebAdManager.getInstance().getAd(placementId);
                    }

                    // The count is raised when the placeholder is chosen, so the limit counts
                    // shows picked, not impressions.
                    if (OfflineAdManager.getInstance().isMarkedReady(placementId) && offlineShownTimes < 5) {
                        offlineWebMode = true;
                        OfflineShowCounter.getInstance().setShownTimes(getContext(), placementId, offlineShownTimes + 1);
                        return createOfflineAd(placementId);
                    }else {
                        //local offline
                        if (RCConfigManager.getInstance().isLocalOfflineAdEnable(placementId) && offlineShownTimes < 5) {
                            try {
                                // The count is raised before the size check, so an attempt that
                                // fails it still uses up one allowed show. Only fixed size 3
                                // switches to local offline, with the ad built for the local
                                // offline placement id from the remote config.
                                OfflineShowCounter.getInstance().setShownTimes(getContext(), placementId, offlineShownTimes + 1);
                                ConfigRequestTempEntity configRequestTempEntity = CacheConfigManager.getInstance().getConfigRequestTemp(placementId);
                                if (configRequestTempEntity.getAdSize().getFixedSize() == 3) {
                                    localOfflineMode = true;
                                    return createOfflineAd(RCConfigManager.getInstance().getLocalOfflinePid(placementId));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reached when the cache supplied the ad or every fallback failed; in the latter
                // case ad stays null and the empty source name is written into the bid record
                // below.
                offlineWebMode = false;
            }
        } else {
            // With a winner, the bid record is logged unchanged before the ad is fetched.
            FirebaseLog.getInstance().trackBidEvent(bidAd);
            BidEventLogger.getInstance().log(bidAd);
            if ("Telnono".equals(sourceName)) {
                // Returns directly; loadCachedAd sends its own prebid request for "2.0.0"
                // placements.
                return loadCachedAd(placementId, position);
            } else if ("TelnonoDsp".equals(sourceName)) {
                biddingMode = true;
                // Only a BidResult winner is stored; otherwise showAd lets BiddingManager look the
                // bid up itself.
                if (bidAd.getWinAd() instanceof BidResult) {
                    dspBidResult = (BidResult) bidAd.getWinAd();
                }
                return loadBiddingAd(placementId);
            } else {
                // Any other winner is treated as third mediation; the same three-way choice as
                // above picks the ad, which may be null.
                thirdMediationMode = true;
                if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)) {
                    ad = ThirdSpecialMediationManagerHelper.getInstance().pullWinnerInBannerAndNative(placementId);
                } else if (AdPlacementManager.getInstance().getPlacementType(placementId) == 2) {
                    ad = ThirdSpecialMediationManagerHelper.getInstance().pullNativeAd(placementId);
                } else {
                    ad = ThirdSpecialMediationManagerHelper.getInstance().pullBannerAd(placementId);
                }

                BiddingManager.getInstance().requestPrebidAsync(placementId,
                        BiddingManager.getInstance().getBidSize(placementId));
                return ad;
            }
        }
        // The bid record is rewritten with the source that actually supplied the ad before it is
        // tracked, for example "Telnono" when a cached ad filled a bid with no winner.
        bidAd.setWinSource(sourceName);
        FirebaseLog.getInstance().trackBidEvent(bidAd);
        BidEventLogger.getInstance().log(bidAd);

        BiddingManager.getInstance().requestPrebidAsync(placementId,
                BiddingManager.getInstance().getBidSize(placementId));

        return ad;
    }

    public NoxAd getNoxAd() {
        return noxAd;
    }

    /**
     * Read at show time only; an ad already on screen keeps its flag.
     */
    public void hideAdFlag(boolean hideAdFlag) {
        this.adFlagHidden = hideAdFlag;
    }


    /**
     * Re-enables the offline show counter when the view was created with an Activity context.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof Activity) {
            OfflineShowCounter.getInstance().setEnabled(true);
        }
    }

    /**
     * When the view becomes visible, a local offline show notifies its manager, and an offline web
     * show calls openPendingClick on its web view; onVisibilityChanged below does the same when
     * the visibility becomes VISIBLE.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        Log.e("NoxBannerView", "onVisibilityAggregated:" + isVisible);
        if (isVisible) {
            if (localOfflineMode) {
                LocalOfflineAdManager.getInstance().onVisible(getContext(), noxAd.getPlacementId());
            } else if (offlineWebMode) {
                // The web view is taken as the first child, as releaseAd also does.
                NoxWebView noxWebView = (NoxWebView) getChildAt(0);
                if (noxWebView != null) {
                    noxWebView.openPendingClick(getContext(), noxAd.getPlacementId());
                }
            }
        }
    }

    /**
     * Same handling as onVisibilityAggregated, run when this view or an ancestor changes
     * visibility to VISIBLE.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.e("NoxBannerView", "onVisibilityChanged:" + visibility);
        if (visibility == View.VISIBLE) {
            if (localOfflineMode) {
                LocalOfflineAdManager.getInstance().onVisible(getContext(), noxAd.getPlacementId());
            } else if (offlineWebMode) {
                NoxWebView noxWebView = (NoxWebView) getChildAt(0);
                if (noxWebView != null) {
                    noxWebView.openPendingClick(getContext(), noxAd.getPlacementId());
                }
            }
        }
    }

    /**
     * Stored only; it takes effect through getBannerSize the next time a local offline ad is
     * shown.
     */
    public void setAdSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setBackgroundColorForNative(int nativeBackgroundColor) {
        this.nativeBackgroundColor = nativeBackgroundColor;
    }

    public void setBackgroundForNative(int nativeBackgroundRes) {
        this.nativeBackgroundRes = nativeBackgroundRes;
    }

    /**
     * The custom view takes the place of the default native view, except on the 300 by 250 path
     * for the named adapter and for template natives, which create their own view.
     */
    public void setCustomNativeView(CustomNoxNativeView nativeView) {
        this.nativeView = nativeView;
    }

    public void setNativeBodyTextColor(int color) {
        this.nativeBodyColor = color;
    }

    public void setNativeHeadlineTextColor(int color) {
        this.nativeHeadlineColor = color;
    }

    /**
     * Full show for an AiadBanner, which is passed in as the ad that carries the placement id.
     */
    public void show(AiadBanner aiadBanner, OnBannerShowListener showListener) {
        prepareShow(aiadBanner, -1, showListener);
    }

    /**
     * Show at a given position. The placement id is first mapped through the remote config, and a
     * position other than -1 keeps earlier ads and arms no refresh timer.
     */
    public void show(String placementId, int position, OnBannerShowListener showListener) {
        placementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        NoxAd ad = new NoxAd();
        ad.setPlacementId(placementId);
        prepareShow(ad, position, showListener);
    }

    /**
     * Full show at position -1, with the placement id mapped through the remote config.
     */
    public void show(String placementId, OnBannerShowListener showListener) {
        placementId = RCConfigManager.getInstance().getRealSSPPlacementId(placementId);
        NoxAd ad = new NoxAd();
        ad.setPlacementId(placementId);
        prepareShow(ad, -1, showListener);
    }

    /**
     * Forwards native template callbacks to a banner listener held only weakly, so this forwarder
     * does not keep the listener alive; once the listener is collected, callbacks are dropped.
     */
    public static class BlendNativeShowListener implements OnNativeShowListener {

        private WeakReference<OnBannerShowListener> weakBannerShowListener = null;

        public BlendNativeShowListener(OnBannerShowListener listener) {
            weakBannerShowListener = new WeakReference<>(listener);
        }

        @Override
        public void onTemplateClick() {

            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerClick();
            }
        }

        @Override
        public void onTemplateError(int errorCode, String errorMsg) {
            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerError(errorCode, errorMsg);
            }
        }

        @Override
        public void onTemplateImpression() {

            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerImpression();
            }
        }

    }

    /**
     * Count-down timer that remembers the placement it refreshes, for the cancel log; its
     * callbacks are empty here, and the anonymous subclass in scheduleAutoRefresh supplies them.
     */
    public static class BannerCountDownTimer extends CountDownTimer {

        private String placementId = null;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link
         *                          #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public BannerCountDownTimer(long millisInFuture, long countDownInterval,
                                    String placementId) {
            super(millisInFuture, countDownInterval);
            this.placementId = placementId;
        }

        public String getBannerPlacementId() {
            return placementId;
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {

        }
    }
}
