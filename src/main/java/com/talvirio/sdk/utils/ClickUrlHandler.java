package com.talvirio.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.talvirio.sdk.net.util.ThreadPools;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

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

        void onUrlTimeout(String s);
    }

    private static final int MAX_REDIRECTS = 20;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build();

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
     * URL that is not a redirect (or not a web URL) to onUrlChecked; an HTTP error status or a
     * failed request goes to onUrlError, a timeout to onUrlTimeout.
     */
    public static void resolveUrl(final String url, String adId, String placementId, boolean networkAvailable, final int timeOut, final UrlCheckCallback callback) {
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

    public static void checkUrlAsync(boolean networkAvailable, String placementId, String adId, String url, UrlCheckCallback callback) {
        resolveUrl(url, adId, placementId, networkAvailable, 10, callback);
    }

    private static void follow(String url, int timeOut, UrlCheckCallback callback) {
        OkHttpClient timedClient = client.newBuilder().callTimeout(timeOut, TimeUnit.SECONDS).build();
        String current = url;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpUrl httpUrl = current == null ? null : HttpUrl.parse(current);
            if (httpUrl == null) {
                callback.onUrlChecked(current);
                return;
            }
            try (Response response = timedClient.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
                String location = response.header("Location");
                if (response.isRedirect() && location != null) {
                    HttpUrl next = httpUrl.resolve(location);
                    current = next != null ? next.toString() : location;
                    continue;
                }
                if (response.isSuccessful()) {
                    callback.onUrlChecked(current);
                } else {
                    callback.onUrlError(url, response.code(), response.message());
                }
                return;
            } catch (InterruptedIOException e) {
                callback.onUrlTimeout(url);
                return;
            } catch (IOException e) {
                callback.onUrlError(url, -1, e.toString());
                return;
            }
        }
        callback.onUrlError(url, -1, "too many redirects");
    }
}
