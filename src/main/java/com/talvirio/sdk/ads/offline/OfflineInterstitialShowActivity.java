/*
 * Shows an offline interstitial on top of DspBaseActivity. It builds a DspWebViewClient whose
 * callbacks report clicks, impressions and web errors to FirebaseLog, and reports clicks and
 * impressions to the placement's OnInterstitialShowListener obtained from OfflineAdManager.
 * Listener calls are posted to mainHandler. A click with network opens the deep link if one is
 * set. A click without network shows NetworkTips, where the connect choice stores redirectPending
 * and landingUrl. onAdClosed reports the close once, guarded by closeNotified.
 */
package com.talvirio.sdk.ads.offline;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.WebClickHandler;
import com.talvirio.sdk.ads.dsp.DspBaseActivity;
import com.talvirio.sdk.ads.dsp.DspWebViewClient;
import com.talvirio.sdk.ads.web.WebAdListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.other.FirebaseLog;

public class OfflineInterstitialShowActivity extends DspBaseActivity {

    @Override
    public WebViewClient createWebViewClient() {
        // Cache path and storage key are per placement, for example "/Telnono/cache/p1" for
        // placement "p1".
        String pathName = "/Telnono/cache" + "/" + placementId;
        // This flag is fixed when the client is built, while the deepLink value itself is read
        // again at click time.
        final boolean hasDeepLink = !TextUtils.isEmpty(deepLink);
        return new DspWebViewClient(
                this,
                adHtml,
                placementId, null,
                hasDeepLink,
                pathName,
                "mmkv_offline_file_size",
                new WebAdListener() {
                    @Override
                    public void onAdClick(final String url) {

                        // The click is reported before the network check, so it counts even when
                        // the device is offline.
                        notifyInnerClick(placementId);

                        if (NetworkUtils.isNetworkAvailable(OfflineInterstitialShowActivity.this)) {

                            // With network but no deep link nothing is opened here, and the url
                            // argument goes unused on this path.
                            if (hasDeepLink) {
                                WebClickHandler
                                        .openDeepLink(
                                                OfflineInterstitialShowActivity.this,
                                                placementId,
                                                deepLink);
                            }
                        } else {
                            FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "show");
                            NetworkTips.showNetworkTips(OfflineInterstitialShowActivity.this,
                                    new NetworkTips.NetworkTipsListener() {
                                        @Override
                                        public void onConnect() {
                                            FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "connect_click");
                                            AdapterLogger.logSdk("OfflineInterstitialShowActivity,network tips Connect network click");
                                            // This only records the redirect and the clicked URL;
                                            // nothing is opened here.
                                            redirectPending = true;
                                            landingUrl = url;
                                        }

                                        @Override
                                        public void onContinue() {
                                            FirebaseLog.getInstance().trackOfflineNetworkTips(placementId, "continue");
                                            AdapterLogger.logSdk("OfflineInterstitialShowActivity,network tips continue click");
                                        }
                                    });


                        }
                    }

                    @Override
                    public void onAdError(int errorCode, String errorMsg) {
                        // Web errors go only to FirebaseLog; the show listener is not told.
                        FirebaseLog.getInstance().trackOfflineShowError(placementId, "web error:" + errorCode + ",message:" + errorMsg);
                    }


                    @Override
                    public void onAdImpression() {

                        notifyInnerShow(placementId);

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAdClosed(final String placementId) {
        // The closeNotified flag ensures that repeated close calls log and notify only once.
        if (!closeNotified) {
            closeNotified = true;

            FirebaseLog.getInstance().trackOfflineClose(placementId);

            // The listener is fetched again on each callback, and a null result skips the
            // notification.
            final OnInterstitialShowListener interstitialShowListener =
                    OfflineAdManager.getInstance().getInterstitialListener(placementId);
            if (interstitialShowListener != null) {
                // The callback is delivered through mainHandler.post rather than called on the
                // current thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        interstitialShowListener.onInterstitialClose();
                    }
                });
            }
        }
    }

    public void notifyInnerClick(final String placementId) {
        FirebaseLog.getInstance().trackOfflineInnerClick(placementId);

        final OnInterstitialShowListener interstitialShowListener =
                OfflineAdManager.getInstance().getInterstitialListener(placementId);
        if (interstitialShowListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialShowListener.onInterstitialClick();
                }
            });
        }

    }

    public void notifyInnerShow(final String placementId) {
        FirebaseLog.getInstance().trackOfflineInnerShow(placementId);
        final OnInterstitialShowListener interstitialShowListener =
                OfflineAdManager.getInstance().getInterstitialListener(placementId);
        AdapterLogger.logSdk("OfflineInterstitialShowActivityimpCallback pid:" + placementId + ",listener:" + interstitialShowListener);
        if (interstitialShowListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialShowListener.onInterstitialImpression();
                }
            });
        }

    }
}
