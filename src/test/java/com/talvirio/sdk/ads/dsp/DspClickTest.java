/*
 * Robolectric tests of how a shown DSP ad handles navigation from its page, the page resources
 * cached with its bid, and a resource that fails to load. show() goes through the full
 * bid-and-show path. start() builds DspInterstitialShowActivity straight from intent extras, so
 * each case can set its own HTML and deep link. click() calls the WebViewClient's
 * shouldOverrideUrlLoading, as the page's navigation would. Results are read from the next started
 * intent, the server's received requests, the recorded listener calls and the key-value store.
 */
package com.talvirio.sdk.ads.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.bidding.dsp.DspBidStore;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.net.util.HashUtils;
import com.talvirio.sdk.utils.KeyValueStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Clicks in shown DSP ads and their cached page resources, against the stand-in server started
 * from dsp-click-config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class DspClickTest {

    /**
     * JUnit applies this rule around each test, with the TestServer built from
     * dsp-click-config.json.
     */
    @Rule
    public final TestServer server = new TestServer("dsp-click-config.json");

    private TelnonoSdk sdk;
    /**
     * The Robolectric application, used to build intents and to reach the shadows of the package
     * and connectivity managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        sdk = TestServer.init("click_inter");
    }

    /**
     * Bids for the placement, shows it through the SDK and builds the DSP activity it starts.
     */
    private DspInterstitialShowActivity show(String placementId) {
        // No bid is kept yet, so readiness is false and the bid request starts.
        assertFalse(sdk.isAdReady(placementId));
        TestServer.await(() -> DspBidStore.getInstance().hasBidResult(placementId));
        sdk.showInterstitial(placementId, new Recorder(calls));
        return Robolectric.buildActivity(DspInterstitialShowActivity.class, TestServer.nextStarted()).setup().get();
    }

    /**
     * A DSP activity started with the extras BiddingManager gives it.
     */
    private DspInterstitialShowActivity start(String html, String deepLink) {
        // The extras carry a fixed request id, the page HTML, the placement and the deep link. An
        // empty deep link means the ad has none.
        Intent intent = new Intent(app, DspInterstitialShowActivity.class)
                .putExtra("request_id", "request-1")
                .putExtra("ad_html", html)
                .putExtra("placementId", "click_inter")
                .putExtra("ad_deep_link", deepLink);
        return Robolectric.buildActivity(DspInterstitialShowActivity.class, intent).setup().get();
    }

    /**
     * What the activity's WebView does when the page navigates to the url.
     */
    private static boolean click(DspInterstitialShowActivity activity, String url) {
        // True means the client handled the URL itself. False leaves the WebView to load it.
        return shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void clickOnAShownDspAdOpensItsLandingPage() {
        DspInterstitialShowActivity activity = show("click_inter");
        String landing = server.baseUrl() + "/landing";

        // The landing page opens through a VIEW intent, not inside the ad's WebView.
        assertTrue(click(activity, landing));
        Intent intent = TestServer.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(landing), intent.getData());
        // The click is reported to the listener and logged to /log/bid with eventType 3.
        TestServer.await(() -> calls.contains("click") && server.received("/log/bid").stream()
                .anyMatch(record -> record.contains("\"eventType\":3")));
        assertEquals(Arrays.asList("click"), calls);
    }

    @Test
    public void clicksOpenMarketLinksAndDeepLinksLeaveOtherSchemesToThePageAndOpenNothingOffline() {
        DspInterstitialShowActivity activity = start("<html><body>ad</body></html>", "");
        // A market link is also handled by the client and opened with a VIEW intent.
        assertTrue(click(activity, "market://details?id=com.example.shop"));
        Intent market = TestServer.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.shop"), market.getData());

        // not a web or store link: the page loads it itself
        assertFalse(click(activity, "about:blank"));
        assertNull(TestServer.nextStarted());

        // an ad with a deep link opens it, limited to browsable activities, for any web click
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.ItemActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("exampleshop");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, filter);
        DspInterstitialShowActivity deep = start("<html><body>ad</body></html>", "exampleshop://item/7");
        // The click is on a web URL, but because the ad has a deep link, the deep link is opened
        // instead.
        assertTrue(click(deep, server.baseUrl() + "/landing"));
        Intent deepLink = TestServer.nextStarted();
        assertEquals(Uri.parse("exampleshop://item/7"), deepLink.getData());
        assertTrue(deepLink.hasCategory(Intent.CATEGORY_BROWSABLE));
        // No component is set, so the system resolves the browsable intent to a matching app.
        assertNull(deepLink.getComponent());

        // without the deep link's app the click falls back to the landing page, after its tracker
        shadowOf(app).checkActivities(true);
        // This browser activity handles VIEW for http, so the landing URL can still be opened as
        // the fallback.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        DspInterstitialShowActivity missing = start("<html><body>ad</body></html>", "missingshop://item/7");
        assertTrue(click(missing, server.baseUrl() + "/landing"));
        // The fallback is started later, so the test waits for an intent to appear.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Uri.parse(server.baseUrl() + "/landing"), TestServer.nextStarted().getData());
        // Exactly one request reached /landing by the time the fallback intent is read.
        assertEquals(1, server.received("/landing").size());

        // offline, a click opens nothing
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(click(activity, server.baseUrl() + "/landing"));
        assertNull(TestServer.nextStarted());
    }

    @Test
    public void pageResourcePreloadedWithTheBidIsServedFromTheCacheWhileItsSizeMatches() throws Exception {
        String resource = server.baseUrl() + "/res/ad.js";
        // The cached file name is the hash of the resource URL plus its .js extension.
        String fileName = HashUtils.hash(resource) + ".js";
        DspInterstitialShowActivity activity = show("cache_inter");
        // A recorded size of -1 means nothing is recorded yet, so the test waits for a size of
        // zero or more for this file.
        TestServer.await(() -> KeyValueStore.getInstance(app).getLong("mmkv_dsp_file_size", fileName, -1L) >= 0);
        // The resource was downloaded once, along with the bid.
        assertEquals(1, server.received("/res/ad.js").size());

        WebView webView = activity.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The preloaded resource is answered from the cache rather than from the network.
        WebResourceResponse cached = client.shouldInterceptRequest(webView, request(resource));
        assertNotNull(cached);
        assertEquals(0, cached.getData().available());
        // A resource that was not preloaded is not intercepted, and null leaves it to the network.
        assertNull(client.shouldInterceptRequest(webView, request(server.baseUrl() + "/res/other.js")));

        // a file whose size differs from the recorded download is left to the network
        File file = FileCacheManager.getInstance(app).getCachedFile(fileName, "Telnono/cache/dsp_cache_inter");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write('x');
        }
        // After one extra byte, the file no longer matches the recorded size, so the request goes
        // to the network.
        assertNull(client.shouldInterceptRequest(webView, request(resource)));
    }

    @Test
    public void aRewardedDspAdWhosePixelFailsToLoadReportsNoError() {
        assertFalse(sdk.isAdReady("click_reward"));
        TestServer.await(() -> DspBidStore.getInstance().hasBidResult("click_reward"));
        sdk.showRewardedVideo("click_reward", new Recorder(calls));
        DspRewardShowActivity activity =
                Robolectric.buildActivity(DspRewardShowActivity.class, TestServer.nextStarted()).setup().get();
        WebView webView = activity.webView;
        // The failure is for a subresource, since request() says it is not the main frame, and it
        // uses a host lookup error.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(server.baseUrl() + "/res/pixel.gif"),
                new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return WebViewClient.ERROR_HOST_LOOKUP;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return "net::ERR_NAME_NOT_RESOLVED";
                    }
                });
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        // Only the close reaches the listener, and the failed pixel produces no error callback.
        assertEquals(Arrays.asList("close"), calls);
    }

    /**
     * A minimal request: GET, no headers, not for the main frame, no redirect and no user gesture.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
