/*
 * Drives a DSP ad's WebView: it serves page resources from a per-placement file cache when a
 * stored size check passes, reports the impression and the first main-frame error to a
 * WebAdListener, and turns link taps into click callbacks instead of navigation. hitCount,
 * expectedCount and replaceStarted are shared by both shouldInterceptRequest overloads and
 * onPageFinished to tell whether the page came from cache, with expectedCount filled lazily from
 * the ad HTML. Analytics events go through reportResourceLoad, which runs on the thread pool.
 */
package com.talvirio.sdk.ads.dsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.WebClickHandler;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.ads.web.WebAdListener;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.http.Downloader;
import com.talvirio.sdk.net.util.HashUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPools;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.KeyValueStore;
import com.talvirio.sdk.setting.server.ServerUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DspWebViewClient extends WebViewClient {

    public  final String logTag = "[BaseWebViewClient]";
    public String placementId;
    public String requestId;
    public  WebAdListener webListener;
    /**
     * Number of requests answered from cache so far; compared with expectedCount to decide when
     * replacement is complete.
     */
    private AtomicInteger hitCount ;
    /**
     * -1 means not yet counted; set from countPreloadUrls on the first cache hit, or at page
     * finish for interstitials.
     */
    private AtomicInteger expectedCount;
    /**
     * Flips once so "replace_start" is reported on the first intercepted request only.
     */
    private AtomicBoolean replaceStarted;

    public  boolean errorReported = false;
    public boolean hasDeepLink = false;
    public Context context;
    public String cacheDir;
    public boolean impressionReported = false;
    public String adHtml;

    /**
     * Name of the KeyValueStore group holding the expected byte size of each cached file, keyed by
     * file name.
     */
    public String sizeKey;

    public DspWebViewClient(
            Context context, String adHtml, String placementId,
            String requestId, boolean hasDeepLink, String cacheDir, String sizeKey, WebAdListener listener) {

        hitCount = new AtomicInteger(0);
        expectedCount = new AtomicInteger(-1);
        replaceStarted = new AtomicBoolean(false);

        this.placementId = placementId;
        this.requestId = requestId;
        this.hasDeepLink = hasDeepLink;
        webListener = listener;
        this.context = context;
        this.cacheDir = cacheDir;
        this.sizeKey = sizeKey;
        this.adHtml = adHtml;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        AdapterLogger.logSdk(logTag + "onPageFinished url:" + url);

        // Only an interstitial host counts preload URLs here; under any other host expectedCount
        // stays -1 until a cache hit sets it.
        if (expectedCount.get() < 0) {
            if (context instanceof DspInterstitialShowActivity) {
                int expectedNum = WebClickHandler.countPreloadUrls(adHtml);
                expectedCount.set(expectedNum);
            }
        }

        String fromType = "";

        // "local" means every expected resource came from cache: expected 3 with 3 hits gives
        // local, 2 hits gives network, and an expected count of 0 or -1 always gives network.
        if (expectedCount.get() > 0 && expectedCount.get() <= hitCount.get()) {
            fromType = "local";
        } else {
            fromType = "network";
        }

        reportResourceLoad("imp", fromType);

        // onPageFinished can run more than once, so the flag limits the impression to the first
        // call.
        if (!impressionReported) {
            impressionReported = true;

            if (this.webListener != null) {
                this.webListener.onAdImpression();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        AdapterLogger.logSdk(logTag + "onPageStarted url:" + url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            // only a failure of the ad page itself is an ad error; a failed image or pixel is not
            if (!errorReported && request.isForMainFrame()) {
                errorReported = true;
                if (webListener != null) {
                    // Before API 23 the error object is not read and these defaults are sent.
                    int errCode = -1;
                    String errMsg = "webview load error";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        errCode = error.getErrorCode();
                        errMsg = error.getDescription().toString();
                    }

                    this.webListener.onAdError(errCode, errMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Each overload does the cache work only on its own API range; the default request-based
        // method passes the URL to the string form, so the version checks stop a miss from being
        // handled twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (replaceStarted.compareAndSet(false, true)) {
                reportResourceLoad("replace_start", "");
            }

            AdapterLogger.logSdk(logTag + "shouldInterceptRequest new");

            String url = request.getUrl().toString();

            if (!TextUtils.isEmpty(url)) {
                String suffix = url.substring(url.lastIndexOf(".") + 1);
                String fileName = HashUtils.hash(url) + "." + suffix;
                File cacheFile = FileCacheManager.getInstance(view.getContext()).getCachedFile(fileName, cacheDir);

                if (cacheFile != null) {
                    AdapterLogger.logSdk(logTag + "shouldInterceptRequest cached file:" + cacheFile.getAbsolutePath());
                    try {
                        // The -1 default never equals a file length, so a file with no recorded
                        // size is not served.
                        long size = KeyValueStore.getInstance(context).getLong(sizeKey, fileName, -1L);

                        // serve the cached copy only when it matches the recorded download size
                        if (size == cacheFile.length()) {
                            // The WebView reads this stream as the response body.
                            FileInputStream is = new FileInputStream(cacheFile);

                            int realityNum = hitCount.incrementAndGet();

                            if (expectedCount.get() < 0) {
                                int expectedNum = WebClickHandler.countPreloadUrls(adHtml);
                                expectedCount.set(expectedNum);
                            }

                            // Fires when hits first equal the expected count, with 0 treated as 1:
                            // expected 3 reports on the third hit, expected 0 on the first.
                            if (realityNum == Math.max(expectedCount.get(), 1)) {
                                reportResourceLoad("replace_finish", "shiould_num:" + expectedCount + " reality_num:" + realityNum);
                            }

                            // The MIME type comes from the cached file's extension; an extension
                            // the map does not know yields null.
                            return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(cacheFile.getAbsolutePath())), "UTF-8", is);
                        }
                    } catch (FileNotFoundException e) {
                        // A file that cannot be opened falls through to a normal network load.
                        e.printStackTrace();
                    }
                }
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String urlStr) {
        // Pre-Lollipop path, with the same cache and counting rules as the request-based overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (replaceStarted.compareAndSet(false, true)) {
                reportResourceLoad("replace_start", "");
            }

            AdapterLogger.logSdk(logTag + "shouldInterceptRequest url:" + urlStr);
            String suffix = urlStr.substring(urlStr.lastIndexOf(".") + 1);
            String fileName = HashUtils.hash(urlStr) + "." + suffix;
            File cacheFile = FileCacheManager.getInstance(view.getContext()).getCachedFile(HashUtils.hash(urlStr) + "." + suffix, cacheDir);

            if (cacheFile != null) {
                try {
                    long size = KeyValueStore.getInstance(context).getLong(sizeKey, fileName, -1L);

                    if (size == cacheFile.length()) {
                        FileInputStream is = new FileInputStream(cacheFile);

                        int realityNum = hitCount.incrementAndGet();

                        if (expectedCount.get() < 0) {
                            int expectedNum = WebClickHandler.countPreloadUrls(adHtml);
                            expectedCount.set(expectedNum);
                        }

                        if (realityNum == Math.max(expectedCount.get(), 1)) {
                            reportResourceLoad("replace_finish", "should_num:" + expectedCount + " reality_num:" + realityNum);
                        }

                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(cacheFile.getAbsolutePath())), "UTF-8", is);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return super.shouldInterceptRequest(view, urlStr);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String clickUrl) {
        // Offline taps are logged, passed on as clicks and consumed, so the WebView does not try
        // to load the URL.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            FirebaseLog.getInstance().trackOfflineClickMaybe(placementId, WebClickHandler.parseJumpType(adHtml) + clickUrl);

            if (webListener != null) {
                this.webListener.onAdClick(clickUrl);
            }

            return true;
        }

        AdapterLogger.logSdk(logTag + "shouldOverrideUrlLoading url:" + clickUrl);

        // Schemes other than http, https or market are left for the WebView to load itself.
        if (!clickUrl.startsWith("http")
                && !clickUrl.startsWith("https")
                && !clickUrl.startsWith("market")) {
            return false;
        }

        // Without a deep link the URL goes to handleWebClick, and a non-empty result is reported
        // as the clicked URL in place of the original.
        if (!this.hasDeepLink) {
            String uri = WebClickHandler.handleWebClick(context, placementId, adHtml, clickUrl);
            if (!TextUtils.isEmpty(uri)) {
                FirebaseLog.getInstance().trackOfflineClickMaybe(placementId, WebClickHandler.parseJumpType(adHtml) + uri);

                if (webListener != null) {
                    this.webListener.onAdClick(uri);
                }

                return true;
            }
        }

        FirebaseLog.getInstance().trackOfflineClickMaybe(placementId, WebClickHandler.parseJumpType(adHtml) + clickUrl);

        if (webListener != null) {
            this.webListener.onAdClick(clickUrl);
        }

        // Returning true means the WebView never navigates to an ad link; opening it is left to
        // the listener.
        return true;
    }

    /**
     * Probes the test URL on the thread pool and logs the event and type together with whether the
     * probe got HTTP 200, the network availability and the connection type.
     */
    private void reportResourceLoad(final String event, final String type) {
        Runnable realWork = new Runnable() {
            @Override
            public void run() {
                int resCode = Downloader.getInstance().getResponseCode(ServerUrls.url(ServerUrls.adNetworkTestUrl));
                final String connectType = DeviceUtils.getConnectionTypeString(context);
                if (resCode == HttpURLConnection.HTTP_OK) {
                    FirebaseLog.getInstance().trackDspResourcePreLoad(placementId, requestId, true, NetworkUtils.isNetworkAvailable(context), connectType, event, type);
                } else {
                    FirebaseLog.getInstance().trackDspResourcePreLoad(placementId, requestId, false, NetworkUtils.isNetworkAvailable(context), connectType, event, type);
                }
            }
        };

        ThreadPools.getThreadPool().execute(realWork);
    }
}
