/*
 * Sends HTTP requests through one shared OkHttp client with 10-second timeouts and delivers every
 * result on the main thread. Each public Get or Post builds a request (a GET with a query string
 * taken from a Bundle, a form POST or a JSON POST) and hands it to request. A rejected URL makes
 * the builder return null, which request turns into onFailed(null, IOException). Each request
 * carries a User-Agent taken from the WebView default for the context AgreementManager last
 * stored, with non-printable characters escaped.
 */
package com.talvirio.sdk.agreement.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.talvirio.sdk.agreement.AgreementManager;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SimpleNetwork {

    /**
     * Applies to the connect, read and write steps and also to the whole call, so a call that runs
     * longer than 10 seconds in total fails even if each step is fast.
     */
    private static final int TIME_OUT_SEC = 10;
    private OkHttpClient client;

    /**
     * Bound to the main looper; every callback, including the invalid-URL failure, is posted
     * through it so callers always run on the main thread.
     */
    private Handler mainHandler;

    private static SimpleNetwork instance;

    public SimpleNetwork(){
        init();
    }

    public static SimpleNetwork getInstance(){
        if(null == instance){
            instance = new SimpleNetwork();
        }
        return instance;
    }

    private void init() {
        client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .callTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_SEC, TimeUnit.SECONDS)
                .build();

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Passes null params, so the URL is sent as given.
     */
    public void Get(String url, RequestCallback callback) {
        Get(url, null, callback);
    }

    public void Get(String url, Bundle params, RequestCallback callback) {
        request(buildGetRequest(url, params), callback);
    }

    public void Post(String url, Bundle params, RequestCallback callback) {
        request(buildFormPostRequest(url, params), callback);
    }

    public void Post(String url, String json, RequestCallback callback) {
        request(buildJsonPostRequest(url, json), callback);
    }


    private void request(Request request, RequestCallback callback) {
        // A null request means isNetworkUrl rejected the URL; the failure is still posted rather
        // than called directly, so the callback runs asynchronously as it does for real calls.
        if(request == null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(null,new IOException("invalid request url"));
                    }
                }
            });
            return;
        }
        // enqueue runs the call on OkHttp's own threads, which is why each outcome below is posted
        // back to mainHandler.
        client.newCall(request).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call,final IOException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed(request,e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call,final Response response) throws IOException {
                        // isSuccessful is true for status codes 200 to 299; the body is read here,
                        // on the background thread, and only the finished string is passed to the
                        // main thread.
                        if(response.isSuccessful()){
                            final String result = response.body().string();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(response, result);
                                    }
                                }
                            });
                        }else{
                            // The unread body is closed to release the connection; passing a null
                            // exception lets callers tell an HTTP error status apart from a
                            // transport failure.
                            response.close();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailed(request,null);
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    private Request buildGetRequest(String url, Bundle params) {
        if (!isNetworkUrl(url)) {
            return null;
        }

        int paramCount = 0;
        StringBuilder query = new StringBuilder();

        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // The first key gets "?" (or "&" when the url has a query already) and the rest
                // "&", e.g. keys a=1,b=2 give "?a=1&b=2". Keys and values are URL-encoded.
                if (paramCount == 0) {
                    query.append(url.contains("?") ? "&" : "?");
                } else {
                    query.append("&");
                }
                paramCount++;
                query.append(Uri.encode(key));
                query.append("=");
                // String.valueOf turns non-string values into text, and a null value becomes the
                // literal "null", so a key x with a null value sends x=null.
                query.append(Uri.encode(String.valueOf(params.get(key))));
            }
        }

        url += query.toString();

        // The header is removed before it is added so that the request carries only one
        // User-Agent.
        return new Request.Builder()
                .url(url)
                .get()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .build();
    }

    private Request buildFormPostRequest(String url, Bundle params) {
        if (!isNetworkUrl(url)) {
            return null;
        }

        FormBody.Builder formBody = new FormBody.Builder();
        // params must be non-null here, unlike in buildGetRequest, and every value is cast to
        // String, so a non-String value throws ClassCastException.
        Set<String> keys = params.keySet();
        for (String key : keys) {
            formBody.add(key, (String) params.get(key));
        }

        return new Request.Builder()
                .post(formBody.build())
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .build();
    }

    private Request buildJsonPostRequest(String url, String json) {
        if (!isNetworkUrl(url)) {
            return null;
        }

        // The content type declares UTF-8, and OkHttp encodes the json string in that charset.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        return new Request.Builder()
                .post(requestBody)
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent())
                .build();
    }



    private boolean isNetworkUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"));
    }

    private static String getUserAgent() {
        String userAgent;
        // WebSettings.getDefaultUserAgent needs API 17 and a context. Without either, or if it
        // throws, the JVM's http.agent property is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Context context = AgreementManager.getInstance().getVastContext();
                if (context != null) {
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } else {
                    userAgent = System.getProperty("http.agent");
                }
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }

        StringBuffer escaped = new StringBuffer();

        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }


    /**
     * Holds the string names "Form" and "Json" for the two kinds of POST body that the Post
     * overloads build.
     */
    public static class POST_TYPE{
        public static final String FORM = "Form";
        public static final String JSON = "Json";
    }

}
