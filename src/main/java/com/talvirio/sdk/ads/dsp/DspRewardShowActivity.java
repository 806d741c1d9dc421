/*
 * Shows a rewarded DSP ad whose progress is driven by page script through the "wv" interface
 * rather than by page loading. The WebView's impression callback is ignored; the page instead
 * calls videoStartCallback, which records the show and starts the video on the rewarded listener,
 * and videoFinishCallBack, which grants the reward at most once. Clicks follow the same path as
 * the interstitial, load errors are forwarded to the listener, and onAdClosed delivers the close
 * once through closeNotified. Every listener call is posted to the main thread via mainHandler.
 */
package com.talvirio.sdk.ads.dsp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.WebAdListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.http.Downloader;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPools;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.setting.server.ServerUrls;

import java.net.HttpURLConnection;

public class DspRewardShowActivity extends DspBaseActivity {

    /**
     * Guards videoFinishCallBack so repeated finish calls from the page grant the reward once per
     * activity.
     */
    private boolean rewardGranted = false;

    @Override
    public WebViewClient createWebViewClient() {

        final boolean hasDeepLink = !TextUtils.isEmpty(deepLink);

        String cacheDir = "/Telnono/cache/" + "dsp_" + placementId;

        WebViewClient client = new DspWebViewClient(this, adHtml, placementId, requestId, hasDeepLink, cacheDir, "mmkv_dsp_file_size", new WebAdListener() {
            // Left empty so page-load completion does not count as a start; the start comes from
            // videoStartCallback instead.
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClick(final String clickUrl) {
                // Background reachability probe: an HTTP 200 from the test URL logs the network as
                // reachable, any other code as not.
                ThreadPools.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        int resCode = Downloader.getInstance().getResponseCode(ServerUrls.url(ServerUrls.adNetworkTestUrl));
                        final String connectType = DeviceUtils.getConnectionTypeString(DspRewardShowActivity.this);
                        if (resCode == HttpURLConnection.HTTP_OK) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, true, NetworkUtils.isNetworkAvailable(DspRewardShowActivity.this), connectType, true);
                        } else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, false, NetworkUtils.isNetworkAvailable(DspRewardShowActivity.this), connectType, true);
                        }


                    }
                });

                // Notified before the network and deep-link checks, so offline clicks still reach
                // the listener.
                notifyClick(placementId);

                if (!NetworkUtils.isNetworkAvailable(DspRewardShowActivity.this) || !hasDeepLink) {
                    return;
                }

                handleClick(clickUrl);
            }

            // Only the first main-frame load failure reaches here, since DspWebViewClient keeps
            // its own flag; the code and message go to the rewarded listener unchanged.
            @Override
            public void onAdError(final int errorCode, final String message) {
                OnRewardedVideoShowListener listener = BiddingManager.getInstance().getRewardedListener(placementId);
                AdapterLogger.logSdk("DspRewardShowActivity" + "onAdError" + " pid:" + placementId
                        + ",listener:" + listener);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRewardedVideoError(errorCode, message);
                        }
                    });
                }
            }
        });

        return client;
    }

    @Override
    public void onAdClosed(String placementId) {
        if (!this.closeNotified) {
            this.closeNotified = true;
            OnRewardedVideoShowListener listener = BiddingManager.getInstance().getRewardedListener(placementId);
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardedVideoClose();
                    }
                });
            }
        }
    }

    /**
     * Same steps as the base version, repeated here because the base openUrl is private: deep link
     * first, then the click URL when openFailed reports.
     */
    @Override
    public void handleClick(String clickUrl) {
        if (TextUtils.isEmpty(deepLink)) {
            openUrl(clickUrl);
            return;
        }

        AppUtils.openTrackedUrl(this, requestId, placementId, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int code, String message) {
                Log.e("adsdk", "open deepLink failed code:" + code + ",message:" + message);
                openUrl(clickUrl);
            }

            @Override
            public void openSuccess() {
                Log.e("adsdk", "open deepLink success");
            }
        }, 5, deepLink);
    }

    private void openUrl(String clickUrl) {
        AppUtils.openTrackedUrl(this, requestId, placementId, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int code, String message) {
                Log.e("adsdk", "open url failed code:" + code + ",message:" + message);
            }

            @Override
            public void openSuccess() {
                Log.e("adsdk", "open url success");
            }
        }, 10, clickUrl);
    }

    /**
     * The listener is looked up on every click, so one registered after the ad opened still
     * receives it.
     */
    public void notifyClick(String placementId) {
        OnRewardedVideoShowListener listener = BiddingManager.getInstance().getRewardedListener(placementId);

        if (listener != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoClick();
                }
            });
        }
    }

    /**
     * Each call records a show and fires a start; both run in one posted task, so the record
     * always happens before the start on the main thread.
     */
    public void notifyImpression(String placementId) {
        OnRewardedVideoShowListener listener = BiddingManager.getInstance().getRewardedListener(placementId);

        AdapterLogger.logSdk("DspRewardShowActivity" + "imp" + "Callback pid:" + placementId + ",listener:" + listener);

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BiddingManager.getInstance().recordRewardShow(DspRewardShowActivity.this, placementId);
                    listener.onRewardedVideoStart();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Invoked by page script off the main thread; the hand-off to the main thread happens inside
     * notifyImpression.
     */
    @JavascriptInterface
    public void videoStartCallback() {
        this.notifyImpression(placementId);
    }

    @JavascriptInterface
    public void videoFinishCallBack() {
        if (rewardGranted) {
            return;
        }

        // Set before the listener lookup, so even when no listener is registered a later call
        // cannot deliver the reward.
        rewardGranted = true;

        OnRewardedVideoShowListener listener = BiddingManager.getInstance().getRewardedListener(placementId);

        AdapterLogger.logSdk("DspRewardShowActivity" + "finish" + " pid:" + placementId + ",listener:" + listener);

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The reward is delivered with an empty string argument.
                    listener.onRewardedVideoRewarded("");
                }
            });
        }
    }
}
