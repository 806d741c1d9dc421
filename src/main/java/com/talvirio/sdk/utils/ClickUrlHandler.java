package com.talvirio.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.talvirio.sdk.net.util.ThreadPools;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Recognises click link kinds and follows tracked click links through their redirects.
 */
public class ClickUrlHandler {

    /**
     * One outcome per check; may be called on any thread.
     */
    public interface UrlCheckCallback {
        void onUrlChecked(String actualUrl);

        void onUrlError(String originUrl, int code, String message);

        void onUrlTimeout(String url);
    }

    /**
     * One shared client, so all checks reuse its connection pool; it follows redirects,
     * http-to-https ones included.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static boolean isMarketUrl(String url) {
        return url != null && url.startsWith("market://");
    }

    public static boolean isIntentUrl(String url) {
        return url != null && url.startsWith("intent:");
    }

    /**
     * A link with an app scheme, i.e. any scheme other than http, https and intent.
     */
    public static boolean isDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                && !"intent".equalsIgnoreCase(scheme);
    }

    /**
     * A web or store link.
     */
    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://") || isMarketUrl(url));
    }

    /**
     * Follows the link's redirects on a pool thread, within timeOut seconds, and reports the first
     * URL that is not a web redirect (a page, or a store or app link a redirect leads to) to
     * onUrlChecked; an HTTP error status or a failed request goes to onUrlError, a timeout to
     * onUrlTimeout. A link that is not a web URL is reported as it is.
     */
    public static void resolveUrl(final String url, String adId, String placementId, boolean networkAvailable, final int timeOut, final UrlCheckCallback callback) {
        // The caller returns at once; the callback always runs on the pool thread.
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                follow(url, timeOut, callback);
            }
        });
    }

    public static void checkUrl(String url, String adId, String placementId, boolean networkAvailable, int timeOut, UrlCheckCallback callback) {
        resolveUrl(url, adId, placementId, networkAvailable, timeOut, callback);
    }

    /**
     * Same as checkUrl with a fixed 10-second timeout; the arguments come in another order.
     */
    public static void checkUrlAsync(boolean networkAvailable, String placementId, String adId, String url, UrlCheckCallback callback) {
        resolveUrl(url, adId, placementId, networkAvailable, 10, callback);
    }

    private static void follow(String url, int timeOut, UrlCheckCallback callback) {
        // Anything HttpUrl cannot parse, such as null, a market:, intent: or app link, is reported
        // unchanged with no request.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onUrlChecked(url);
            return;
        }
        // OkHttp follows the web redirects itself; one it cannot follow leads to a link that is not
        // a web URL.
        Call call = client.newCall(new Request.Builder().url(httpUrl).build());
        // The call timeout covers the whole call, redirects included: a timeOut of 10 ends every
        // check within 10 s.
        call.timeout().timeout(timeOut, TimeUnit.SECONDS);
        // Closing the response frees its connection; the body is never read.
        try (Response response = call.execute()) {
            String location = response.header("Location");
            // OkHttp leaves a redirect here only when it cannot follow it, as with a Location of a
            // non-web scheme; that Location is the result.
            if (response.isRedirect() && location != null) {
                callback.onUrlChecked(location);
            } else if (response.isSuccessful()) {
                // After followed redirects, request() is the last request, so this is the final
                // page's URL.
                callback.onUrlChecked(response.request().url().toString());
            } else {
                callback.onUrlError(url, response.code(), response.message());
            }
        } catch (InterruptedIOException e) {
            callback.onUrlTimeout(url);
        } catch (IOException e) {
            // -1 marks a failure that has no HTTP status.
            callback.onUrlError(url, -1, e.toString());
        }
    }
}
