/*
 * Shows an interstitial DSP ad and reports its impression, clicks and close to the interstitial
 * listener that BiddingManager holds for the placement. createWebViewClient wires a
 * DspWebViewClient whose impression callback becomes notifyImpression and whose click callback
 * logs network state, notifies the click and, when online with a deep link, hands the URL to
 * handleClick. Listener callbacks are posted to the main thread, and onAdClosed uses closeNotified
 * so the close callback is delivered once.
 */
package com.talvirio.sdk.ads.dsp;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.web.WebAdListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.http.Downloader;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPools;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.setting.server.ServerUrls;

import java.net.HttpURLConnection;

public class DspInterstitialShowActivity extends DspBaseActivity {

    @Override
    public WebViewClient createWebViewClient() {
        final boolean hasDeepLink = !TextUtils.isEmpty(deepLink);
        // Per-placement cache folder, e.g. placement "p1" gives "/Telnono/cache/dsp_p1"; the
        // client looks up preloaded files there.
        String cacheDir = "/Telnono/cache/" + "dsp_" + placementId;

        WebViewClient client = new DspWebViewClient(this, adHtml, placementId, requestId, hasDeepLink, cacheDir, "mmkv_dsp_file_size", new WebAdListener() {
            @Override

            public void onAdImpression() {
                notifyImpression(placementId);
            }

            @Override
            public void onAdClick(final String clickUrl) {
                // The reachability probe does network I/O, so it runs on the thread pool; a 200
                // from the test URL is logged as reachable, any other code as not.
                ThreadPools.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        int resCode = Downloader.getInstance().getResponseCode(ServerUrls.url(ServerUrls.adNetworkTestUrl));
                        final String connectType = DeviceUtils.getConnectionTypeString(DspInterstitialShowActivity.this);
                        if (resCode == HttpURLConnection.HTTP_OK) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, true, NetworkUtils.isNetworkAvailable(DspInterstitialShowActivity.this), connectType, true);
                        } else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, false, NetworkUtils.isNetworkAvailable(DspInterstitialShowActivity.this), connectType, true);
                        }


                    }
                });

                // The click is reported to the listener before the checks below, so it is counted
                // even when offline or when no link is opened here.
                notifyClick(placementId);

                // Without network or a deep link nothing is opened from this callback.
                if (!NetworkUtils.isNetworkAvailable(DspInterstitialShowActivity.this) || !hasDeepLink) {
                    return;
                }

                handleClick(clickUrl);
            }

            // Load errors are not passed on to the interstitial listener.
            @Override
            public void onAdError(int code, String message) {

            }
        });

        return client;
    }

    @Override
    public void onAdClosed(String placementId) {
        if (!this.closeNotified) {
            this.closeNotified = true;
            // The listener is looked up at close time; if none is registered the flag is still
            // set, so no later call can deliver a close.
            OnInterstitialShowListener listener = BiddingManager.getInstance().getInterstitialListener(placementId);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialClose();
                    }
                });
            }
        }
    }

    public void notifyClick(String placementId) {
        OnInterstitialShowListener listener = BiddingManager.getInstance().getInterstitialListener(placementId);

        if (listener != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialClick();
                }
            });
        }
    }

    public void notifyImpression(String placementId) {
        OnInterstitialShowListener listener = BiddingManager.getInstance().getInterstitialListener(placementId);

        AdapterLogger.logSdk("DspBaseActivity" + "imp" + "Callback pid:" + placementId + ",listener:" + listener);

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialImpression();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
