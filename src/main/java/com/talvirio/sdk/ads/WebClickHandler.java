/*
 * Handles clicks on offline web ads by reading values from meta tags in the ad HTML and opening
 * them. Each parser runs a regular expression through matchFirstGroup, which returns the content
 * attribute of the first meta tag with a given name, or null. handleWebClick reads jump_type to
 * choose a path. The s2s path opens the google_play_s2s link on a background thread and checks
 * click_url_s2s; the plain path opens click_url as a tracked link. A valid url argument is opened
 * as well.
 */
package com.talvirio.sdk.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.offline.OfflineShowCounter;
import com.talvirio.sdk.log.AdapterLogger;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.utils.ClickUrlHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebClickHandler {

    /**
     * 处理网页点击
     *
     * @param context
     * @param adUnitId
     * @param html
     * @param url
     * @return
     */
    public static String handleWebClick(final Context context, final String adUnitId, String html, String url) {
        // Holds the link to return: the last one opened. A valid url argument wins over anything
        // taken from the HTML, and null means nothing was opened.
        String link = null;
        String jumpType = parseJumpType(html); // 是否设置了跳转类型，如果是jump_by_s2s就在html中找到google_play_s2s链接并打开它，并且异步检测点击链接(不跳转)
        if (!TextUtils.isEmpty(jumpType) && jumpType.equals("jump_by_s2s")) {
            String gpUrl = parseGooglePlayS2s(html);
            if (!TextUtils.isEmpty(gpUrl)) {
                link = gpUrl;
                openGooglePlayS2s(adUnitId, gpUrl, context);
            }

            // The s2s click link is only checked, with empty callbacks, and is never returned as
            // the link.
            String clickUrlS2s = parseClickUrlS2s(html);
            if(!TextUtils.isEmpty(clickUrlS2s)) {
                ClickUrlHandler.checkUrl(clickUrlS2s, null, adUnitId, false, 10, new ClickUrlHandler.UrlCheckCallback(){

                    @Override
                    public void onUrlChecked(String adid) {

                    }

                    @Override
                    public void onUrlTimeout(String adid) {

                    }

                    @Override
                    public void onUrlError(String adid, int responseCode, String url) {

                    }
                });
            }

        } else {
            String clickUrl = parseClickUrl(html);
            if (!TextUtils.isEmpty(clickUrl)) {
                link = clickUrl;
                // Opened as a tracked URL; the result is only logged.
                AppUtils.openTrackedUrl(context, null, adUnitId, new OnAdClickOpenListener() {
                    @Override
                    public void openFailed(int code, String msg) {
                        AdapterLogger.logSdk("offline url open failed");
                    }

                    @Override
                    public void openSuccess() {
                        AdapterLogger.logSdk("offline url open success");
                    }
                }, 10, clickUrl);
            }
        }

        // Runs after either branch, so a valid url can be opened alongside a link from the HTML.
        if (!TextUtils.isEmpty(url) && ClickUrlHandler.isValidUrl(url)) {
            link = url;
            AppUtils.openWebUrl(context,false,adUnitId,null,url,new OnAdClickOpenListener(){

                @Override
                public void openFailed(int code, String msg) {
                    AdapterLogger.logSdk("offline url open failed");
                }

                @Override
                public void openSuccess() {
                    AdapterLogger.logSdk("offline url open success");
                }
            });
        }

        return link;
    }


    /**
     * 解析点击url
     *
     * @param html
     * @return
     */
    public static String parseClickUrl(String html) {
        // The lookbehind and lookahead keep the tag text out of the match, so <meta
        // name="click_url" content="X"> yields just X. At most one whitespace is allowed after
        // meta and before content, name must come before content, and the value ends at the first
        // double quote.
        String regex = "(?<=meta\\s?name=\\\"click_url\\\"\\s?content=\\\").*?(?=\\\")";
        return matchFirstGroup(regex, html);
    }

    /**
     * 匹配第一组
     */
    private static String matchFirstGroup(String regex, String input) {
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(input);

            // Group 0 is the whole match, which the lookarounds in each pattern cut down to just
            // the content value.
            if (matcher.find()) {
                return matcher.group(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception ends up here, such as the NullPointerException that Pattern.matcher
            // throws for null input, so null HTML makes every parser return null.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 打开跳转链接
     *
     * @param context
     * @param deepLink
     */
    public static void openDeepLink(final Context context, String adUnitId, final String deepLink) {

        // An empty or null deep link is ignored. Any other is opened as a tracked URL with 5 as
        // its numeric argument, and the result is only logged.
        if (TextUtils.isEmpty(deepLink)) {
            return;
        }

        AppUtils.openTrackedUrl(context, null, adUnitId, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int code, String msg) {
                Log.e("telnono", "open deepLink failed code:" + code + ",message:" + msg);
            }

            @Override
            public void openSuccess() {
                Log.e("telnono", "open deepLink success");
            }
        }, 5, deepLink);
    }

    /**
     * 异步检测google链接(不跳转)
     * 获取google链接，然后打开
     *
     * @param adUnitId
     * @param gpUrl
     * @param context
     */
    public static void openGooglePlayS2s(final String adUnitId, final String gpUrl, final Context context) {
        // This runs on the caller's thread before the new thread starts, so the offline show
        // counter is already off when this method returns.
        OfflineShowCounter.getInstance().setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                AdapterLogger.logSdk("async open gp start");
                // On the new thread the URL check and the open run one after the other; the
                // check's callbacks are empty.
                ClickUrlHandler.checkUrlAsync(false,adUnitId,null,gpUrl,new ClickUrlHandler.UrlCheckCallback(){

                    @Override
                    public void onUrlChecked(String url) {

                    }

                    @Override
                    public void onUrlTimeout(String adid) {

                    }

                    @Override
                    public void onUrlError(String adid, int responseCode, String url) {

                    }
                });
                AppUtils.openUrl(context, gpUrl, new OnAdClickOpenListener() {
                    @Override
                    public void openFailed(int code, String msg) {
                        AdapterLogger.logSdk("google s2s jump false");
                    }

                    @Override
                    public void openSuccess() {
                        AdapterLogger.logSdk("google s2s jump success");
                    }
                });
            }
        }.start();
    }

    /**
     * 解析s2s点击链接
     *
     * @param html
     * @return
     */
    public static String parseClickUrlS2s(String html) {
        String regex = "(?<=meta\\s?name=\\\"click_url_s2s\\\"\\s?content=\\\").*?(?=\\\")";
        return matchFirstGroup(regex,html);
    }

    /**
     * 解析google链接
     *
     * @param html
     * @return
     */
    public static String parseGooglePlayS2s(String html) {
        String regex = "(?<=meta\\s?name=\\\"google_play_s2s\\\"\\s?content=\\\").*?(?=\\\")";
        return matchFirstGroup(regex,html);
    }

    /**
     * 解析连接类型
     *
     * @param html
     * @return
     */
    public static String parseJumpType(String html) {
        String regex = "(?<=meta\\s?name=\\\"jump_type\\\"\\s?content=\\\").*?(?=\\\")";
        return matchFirstGroup(regex,html);
    }

    /**
     * Counts the entries of a bracketed, comma-separated preLoad value. For example, [a,b,c] loses
     * its first and last characters to give a,b,c, which splits into 3. No tag gives 0. A value
     * shorter than two characters makes substring throw, and the catch also returns 0. Trailing
     * empty entries are dropped by split, so [a,b,] counts 2.
     */
    public static int countPreloadUrls(String html) {
        try {
            String regex = "(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")";
            String preloadContent = matchFirstGroup(regex,html);
            if(preloadContent == null) {
                return 0;
            }

            // 去掉首尾括号后按逗号分隔计数
            String urlList = preloadContent.substring(1, preloadContent.length()-1);

            String[] urls = urlList.split(",");

            return urls.length;
        } catch (Exception e) {
            return 0;
        }
    }
}
