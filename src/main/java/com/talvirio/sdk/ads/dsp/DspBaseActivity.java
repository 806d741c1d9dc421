/*
 * Shows a DSP ad's HTML full screen in a WebView and routes its clicks and closes to subclass
 * hooks. onCreate reads the HTML, request id, placement id and deep link from the launching
 * intent, then setupWebView installs the subclass's WebViewClient, exposes this activity to page
 * script as "wv" and loads the HTML. Clicks reach handleClick, which tries the deep link first and
 * falls back to the click URL. The close button, the page's closeActivity call and onDestroy all
 * call onAdClosed, so subclasses must let that hook be called more than once, which closeNotified
 * lets them do.
 */
package com.talvirio.sdk.ads.dsp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.WebClickHandler;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.offline.NoxWebView;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.other.FirebaseLog;

public abstract class DspBaseActivity extends Activity {

    public NoxWebView webView;

    public ImageView closeButton;

    public String adHtml;

    public String requestId;

    public String placementId;

    public String deepLink;

    public String landingUrl;

    /**
     * Bound to the main looper so subclasses can post listener callbacks to the UI thread from
     * script-interface calls, which the WebView runs on a background thread.
     */
    public Handler mainHandler;

    /**
     * Set by a subclass's onAdClosed the first time it runs, so the close listener fires once even
     * though closing goes through several paths.
     */
    public boolean closeNotified = false;

    public boolean redirectPending = false;

    public DspBaseActivity() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public abstract WebViewClient createWebViewClient();

    public abstract void onAdClosed(String placementId);


    /**
     * Must run after the intent extras are read, because the client and the loaded page both
     * depend on adHtml, placementId and requestId.
     */
    public void setupWebView() {
        WebViewClient webViewClient = createWebViewClient();
        webView = findViewById(R.id.nox_full_screen_webview);
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(this, "wv");
        webView.loadHtml(adHtml);

        closeButton = findViewById(R.id.nox_full_creen_close_img);
        // the close button is hidden when the ad html declares a jump type
        if (TextUtils.isEmpty(WebClickHandler.parseJumpType(adHtml))
                || closeButton == null) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish runs first; onDestroy will call onAdClosed again later, and the subclass
                // guard makes that second call do nothing.
                finish();
                onAdClosed(placementId);
            }
        });
    }

    /**
     * With no deep link the click URL opens directly; otherwise the deep link is tried, and a
     * failure reported through openFailed falls back to the click URL, so a broken deep link still
     * opens something.
     */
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
     * Called by page script; finishing here also leads to onDestroy, so onAdClosed runs twice and
     * relies on the subclass guard.
     */
    @JavascriptInterface
    public void closeActivity() {
        finish();
        onAdClosed(placementId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        adHtml = getIntent().getStringExtra("ad_html");
        requestId = getIntent().getStringExtra("request_id");
        placementId = getIntent().getStringExtra("placementId");
        deepLink = getIntent().getStringExtra("ad_deep_link");
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FirebaseLog.getInstance().trackBiddingShowActivityDestroy(placementId, "dsp");

        onAdClosed(placementId);

        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Returning false without calling super keeps the back key from Activity's default handling,
     * so back does not dismiss the ad; other keys go through normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only while a redirect is pending, a landing URL is set and the device is online;
        // the flag is cleared first so a later resume does not repeat the redirect.
        if (redirectPending
                && !TextUtils.isEmpty(landingUrl)
                && NetworkUtils.isNetworkAvailable(DspBaseActivity.this)) {
            redirectPending = false;

            if (landingUrl.startsWith("http")
                    || landingUrl.startsWith("https")
                    || landingUrl.startsWith("market")) {
                // The value returned by handleWebClick replaces landingUrl.
                landingUrl = WebClickHandler.handleWebClick(this, placementId,
                        adHtml, landingUrl);
            }
        }
    }

}
