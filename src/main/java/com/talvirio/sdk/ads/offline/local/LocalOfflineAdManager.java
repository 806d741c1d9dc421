package com.talvirio.sdk.ads.offline.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.dsp.DspWebViewClient;
import com.talvirio.sdk.ads.offline.NetworkTips;
import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.OfflineInterstitialShowActivity;
import com.talvirio.sdk.ads.web.WebAdListener;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.net.util.DensityUtils2;
import com.talvirio.sdk.net.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Local offline ads: HTML pages bundled with the app, read from its assets at
 * "telnono_offline/&lt;local slot id&gt;.html". Interstitials show in
 * OfflineInterstitialShowActivity, banners in a web view inside the NoxBannerView.
 */
public class LocalOfflineAdManager {

    /**
     * The file name is the slot id plus ".html", so slot "s1" is read from
     * "telnono_offline/s1.html".
     */
    private static final String ASSET_DIR = "telnono_offline/";

    private static LocalOfflineAdManager instance;

    /**
     * Web view of the banner last shown per slot, so a click held back while offline can be opened
     * when the banner is visible again.
     */
    private final Map<String, WeakReference<NoxWebView>> bannerWebViews = new HashMap<>();

    /**
     * Created on first use. onVisible must reach the same instance as showBanner, because the
     * per-slot web views are kept in this object.
     */
    public static LocalOfflineAdManager getInstance() {
        if (instance == null) {
            instance = new LocalOfflineAdManager();
        }
        return instance;
    }

    /**
     * If the slot's page asset is missing or unreadable, the listener gets -1 and "no local
     * offline ad", and no activity starts.
     */
    public void showInterstitial(Context context, String offlineSlotId, OnInterstitialShowListener listener) {
        String adHtml = loadHtml(context, offlineSlotId);
        if (adHtml == null) {
            if (listener != null) {
                listener.onInterstitialError(-1, "no local offline ad");
            }
            return;
        }
        showPage(context, offlineSlotId, adHtml, listener);
    }

    /**
     * Shows the page in OfflineInterstitialShowActivity, which reports through the listener
     * registered with OfflineAdManager for the placement (also used for static ads).
     */
    public void showPage(Context context, String placementId, String adHtml, OnInterstitialShowListener listener) {
        // Registered before the activity starts, so the activity can find the listener as soon as
        // it reports.
        OfflineAdManager.getInstance().setInterstitialListener(placementId, listener);
        Intent intent = new Intent(context, OfflineInterstitialShowActivity.class);
        intent.putExtra("ad_html", adHtml);
        intent.putExtra("placementId", placementId);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the ad in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Adds the page, centred, at the size of the banner's fixed-size code (wrap content when the
     * code names no size, e.g. -1 before setAdSize).
     */
    public void showBanner(final String placementId, int bannerSize, NoxBannerView bannerView, final OnBannerShowListener listener) {
        final Context context = bannerView.getContext();
        String adHtml = loadHtml(context, placementId);
        if (adHtml == null) {
            if (listener != null) {
                listener.onBannerError(-1, "no local offline ad");
            }
            return;
        }
        int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // A code without a fixed size gives null and keeps wrap content. Sizes are in dp, so 320
        // dp becomes 640 px at density 2.
        AdSize adSize = AdSize.getAdSize(bannerSize);
        if (adSize != null) {
            width = (int) DensityUtils2.dpToPx(context, adSize.getWidth());
            height = (int) DensityUtils2.dpToPx(context, adSize.getHeight());
        }

        final NoxWebView webView = new NoxWebView(context);
        webView.setWebViewClient(new DspWebViewClient(context, adHtml, placementId, null, false,
                "/Telnono/cache/" + placementId, "mmkv_offline_file_size", new WebAdListener() {
            @Override
            public void onAdClick(final String url) {
                if (listener != null) {
                    listener.onBannerClick();
                }
                // Online the web view client opens the click itself; offline the user is asked to
                // connect and the click waits for onVisible.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // onConnect holds the click on the web view until onVisible opens it.
                    // onContinue drops it.
                    NetworkTips.showNetworkTips(context, new NetworkTips.NetworkTipsListener() {
                        @Override
                        public void onConnect() {
                            webView.setPendingClick(true, url);
                        }

                        @Override
                        public void onContinue() {
                        }
                    });
                }
            }

            @Override
            public void onAdImpression() {
                if (listener != null) {
                    listener.onBannerImpression();
                }
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onBannerError(errorCode, errorMsg);
                }
            }
        }));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerView.addView(webView, layoutParams);
        webView.loadHtml(adHtml);
        // Only the latest banner of a slot is kept, so a new banner replaces the entry. The weak
        // reference lets a removed banner be collected.
        bannerWebViews.put(placementId, new WeakReference<>(webView));
    }

    /**
     * Opens the click held back while offline, if any, on the slot's banner.
     */
    public void onVisible(Context context, String placementId) {
        WeakReference<NoxWebView> ref = bannerWebViews.get(placementId);
        // An unknown slot or a collected web view does nothing.
        NoxWebView webView = ref != null ? ref.get() : null;
        if (webView != null) {
            webView.openPendingClick(context, placementId);
        }
    }

    /**
     * Returns the asset as UTF-8 text, or null if it cannot be opened or read. The stream is
     * closed in every case.
     */
    private String loadHtml(Context context, String slotId) {
        try (InputStream in = context.getAssets().open(ASSET_DIR + slotId + ".html")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
