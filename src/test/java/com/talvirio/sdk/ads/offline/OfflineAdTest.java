/*
 * Robolectric tests of offline ads for the placements in offline-config.json. isAdAvailable starts
 * an /offline request, and the answer's preload resources are downloaded. The ad then becomes
 * available to showInterstitial, which starts OfflineInterstitialShowActivity, or to
 * OfflineAdManager.showBanner in a NoxBannerView. The tests check request counts, a per-placement
 * show cap, deep-link clicks and preload lists that are bad or missing. They also check that
 * OfflineDatabaseManager keeps counts made while offline.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.web.offline.CachedAdEntity;
import com.talvirio.sdk.ads.web.offline.OfflineDatabaseManager;
import com.talvirio.sdk.entity.OfflineAd;
import com.talvirio.sdk.setting.server.ServerUrls;
import com.talvirio.sdk.stub.AdServerStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offline ads (showInterstitial branch 4): fetched from the stand-in's /offline answer, cached in
 * the offline database and the file cache, shown in OfflineInterstitialShowActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdTest {

    @Rule
    public final TestServer server = new TestServer("offline-config.json");

    private TelnonoSdk sdk;
    private final List<String> calls = new ArrayList<>();
    /**
     * One Recorder is shared by every show in a test, so calls holds their callbacks in order.
     */
    private final Recorder listener = new Recorder(calls);

    @Before
    public void setUp() {
        sdk = TestServer.init("off_inter");
    }

    @Test
    public void offlineAdIsFetchedCachedAndShownWhenNothingElseIsCached() {
        // Nothing is cached yet, and this first check starts the /offline request.
        assertFalse(sdk.isAdAvailable("off_inter"));
        // Polled before the request is recorded, isAdAvailable would ask once more.
        TestServer.await(() -> server.received("/offline").size() == 1);
        TestServer.await(() -> sdk.isAdAvailable("off_inter"));
        // Waiting for availability sent no further /offline request, and the preload resource was
        // fetched once.
        assertEquals(1, server.received("/offline").size());
        assertEquals(1, server.received("/res/logo.png").size());

        sdk.showInterstitial("off_inter", listener);
        Intent intent = TestServer.nextStarted();
        assertEquals(OfflineInterstitialShowActivity.class.getName(), intent.getComponent().getClassName());
        // The HTML handed to the activity contains "preLoad".
        assertTrue(intent.getStringExtra("ad_html").contains("preLoad"));

        OfflineInterstitialShowActivity activity =
                Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get();
        // Finishing the page load triggers the impression and one /track/notice request.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "about:blank");
        TestServer.await(() -> calls.contains("impression")
                && server.received("/track/notice").size() == 1);
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("impression", "close"), calls);
        // The impression asks for the next offline ad.
        TestServer.await(() -> server.received("/offline").size() == 2);
    }

    @Test
    public void offlineBranchStopsAfterFiveShows() {
        // Only starts the first fetch; its result is not used.
        sdk.isAdAvailable("off_cap");
        // Five rounds for i = 0 to 4. Each round waits for a newly available ad and shows it in
        // the offline activity.
        for (int i = 0; i < 5; i++) {
            TestServer.await(() -> sdk.isAdAvailable("off_cap"));
            sdk.showInterstitial("off_cap", listener);
            assertEquals(OfflineInterstitialShowActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        }
        // After five shows, the placement reports no ad, and the next show starts no activity.
        assertFalse(sdk.isAdAvailable("off_cap"));
        sdk.showInterstitial("off_cap", listener);
        assertNull(TestServer.nextStarted());
    }

    @Test
    public void aClickOnAnOfflineBannerWhileOnlineOpensItsDeepLink() {
        sdk.isAdAvailable("off_deep");
        TestServer.await(() -> sdk.isAdAvailable("off_deep"));
        NoxBannerView banner = new NoxBannerView(TestServer.activity());
        // The offline banner is shown straight into the view with a null listener.
        OfflineAdManager.getInstance().showBanner("off_deep", banner, null);
        // An offline banner puts its WebView straight into the banner view.
        WebView webView = (WebView) banner.getChildAt(0);
        // The return value is not used. The test waits for whatever intent the click starts.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl() + "/click?pid=off_deep");
        // A one-element array lets the lambda keep the intent it read.
        final Intent[] opened = new Intent[1];
        TestServer.await(() -> (opened[0] = TestServer.nextStarted()) != null);
        // The click opens the ad's deep link, not the clicked /click URL.
        assertEquals(Uri.parse("exampleshop://item/7"), opened[0].getData());
    }

    @Test
    public void preloadListsWithAnInvalidUrlOrNoneAtAllDoNotHoldUpLaterAds() throws Exception {
        // the invalid URL is skipped and the ad cached with its other resource
        sdk.isAdAvailable("off_badurl");
        // The ad still becomes available, because the invalid URL is skipped.
        TestServer.await(() -> sdk.isAdAvailable("off_badurl"));
        // The valid resource was fetched once.
        assertEquals(1, server.received("/res/ok.png").size());

        // an ad without a preload list is not cached, and the next ad for the placement is
        sdk.isAdAvailable("off_nopre");
        // Waits until an offline_request event with status 1 is logged for off_nopre.
        TestServer.await(() -> TestServer.logged("offline_request",
                params -> params.getInt("status") == 1 && "off_nopre".equals(params.getString("placementId"))));
        // A second server answers /offline from offline-later-config.json.
        AdServerStub later = AdServerStub.start(new File("src/test/resources/offline-later-config.json"));
        try {
            // The static offline URL now points at the second server, with a "POST:" prefix, so
            // the retry below goes there.
            ServerUrls.offlineUrl = "POST:" + later.baseUrl() + "/offline";
            // The pending request for off_nopre is sent again, and its new answer makes the ad
            // available.
            OfflineAdManager.getInstance().retryPendingRequests();
            TestServer.await(() -> sdk.isAdAvailable("off_nopre"));
        } finally {
            // The second server is stopped even if the wait fails.
            later.stop();
        }
    }

    @Test
    public void everyImpressionAndClickCountedAtOnceWhileOfflineIsKept() {
        // Seeds a row for off_count with an empty OfflineAd. The wait below confirms that the row
        // exists before counting.
        OfflineDatabaseManager.getInstance().updateOfflineData("off_count", new OfflineAd());
        TestServer.await(() -> "off_count".equals(OfflineDatabaseManager.getInstance().findByPlacementId("off_count").getPid()));
        // With no active network, the increments below happen while offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Four increments of each counter, called back to back.
        for (int i = 0; i < 4; i++) {
            OfflineDatabaseManager.getInstance().increaseImpCallbackTimes("off_count");
            OfflineDatabaseManager.getInstance().increaseClickCallbackTimes("off_count");
        }
        // Both counts must reach exactly 4, so no increment made at the same time is lost.
        TestServer.await(() -> {
            CachedAdEntity row = OfflineDatabaseManager.getInstance().findByPlacementId("off_count");
            return row.getImpCallbackTimes() == 4 && row.getClickCallbackTimes() == 4;
        });
    }
}
