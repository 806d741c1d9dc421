/*
 * A WebView for ad HTML that keeps the markup it loads and can hold one deferred click.
 * setPendingClick stores a flag and a URL. openPendingClick consumes the flag and, if the network
 * is up, passes the saved HTML and URL through WebClickHandler to AppUtils.openTrackedUrl. All
 * three constructors apply the same settings.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talvirio.sdk.ads.WebClickHandler;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.NetworkUtils;

public class NoxWebView extends WebView {

    /**
     * Set by setPendingClick and cleared by openPendingClick before the network check, so a
     * pending click is tried at most once and is dropped if the device is offline at that moment.
     */
    private boolean clickPending = false;

    private String clickUrl;

    /**
     * Saved by loadHtml so that handleWebClick can use it later.
     */
    private String html;

    public NoxWebView(Context context) {
        super(context);
        initWebSettings();
    }

    public NoxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings();
    }

    public NoxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebSettings();
    }

    private void initWebSettings() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);

        WebSettings settings = getSettings();
        // JavaScript and DOM storage are on for the ad markup.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);

        // File and content access, including access from file URLs, are switched off.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // setMixedContentMode exists from LOLLIPOP (API 21). ALWAYS_ALLOW lets HTTP resources load
        // inside HTTPS content.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    public void openPendingClick(final Context context, final String placementId) {

        if (clickPending) {
            clickPending = false;

            if (NetworkUtils.isNetworkAvailable(context)) {
                // Both outcomes of the open listener are ignored.
                AppUtils.openTrackedUrl(
                        context,
                        null,
                        placementId, new OnAdClickOpenListener() {
                            @Override
                            public void openSuccess() {
                            }

                            @Override
                            public void openFailed(int errorCode, String errorMsg) {

                            }
                        },
                        10,
                        WebClickHandler.handleWebClick(
                                context,
                                placementId,
                                html,
                                clickUrl));
            }
        }
    }

    public void loadHtml(String html) {
        this.html = html;
        // The HTML is stored before loading, so a later pending click sees the same markup. The
        // base URL and history URL are null.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Also replaces the URL that the pending click opens.
     */
    public void setPendingClick(boolean pendingClick, String clickUrl) {
        clickPending = pendingClick;

        this.clickUrl = clickUrl;
    }

    @Override
    public void setOverScrollMode(int mode) {

        // Any exception from the framework setter is printed and swallowed rather than propagated.
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
