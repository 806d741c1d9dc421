/*
 * Robolectric tests of DSP bidding for the placements in dsp-config.json. Each test gets a bid,
 * waits until DspBidStore keeps it, then shows it through TelnonoSdk or a NoxBannerView. It checks
 * the Recorder's listener calls, the requests the server received and the events the SDK logged.
 * bid() depends on isAdReady being false while it starts the request. bidRequests counts /bid
 * bodies per placement, so together they show when a show or a close asks for the next bid.
 * getBestBidAd is checked for how own-network, third-party and DSP prices compare.
 */
package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.bidding.dsp.BidResult;
import com.talvirio.sdk.ads.bidding.model.BidAd;
import com.talvirio.sdk.ads.bidding.dsp.DspBidStore;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;
import com.talvirio.sdk.ads.dsp.DspRewardShowActivity;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.show.TelnonoAdManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DSP bidding against the stand-in server started from dsp-config.json (one placement per case),
 * and the banner view's show of the bid's winner.
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingManagerTest {

    /**
     * JUnit applies this rule around each test, with the TestServer built from dsp-config.json.
     */
    @Rule
    public final TestServer server = new TestServer("dsp-config.json");

    private TelnonoSdk sdk;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // The SDK returned here is the one every show and readiness call in the class uses.
        sdk = TestServer.init("dsp_inter");
    }

    /**
     * Asks for a bid the way the host's readiness check does, and waits until it is kept.
     */
    private void bid(String placementId) {
        // No bid is kept yet, so this must be false. The call itself starts the bid request that
        // the next line waits for.
        assertFalse(sdk.isAdReady(placementId));
        TestServer.await(() -> DspBidStore.getInstance().hasBidResult(placementId));
    }

    private int bidRequests(String placementId) {
        // Each body is matched on the exact JSON text "placementId":"<id>". For dsp_inter that
        // text is "placementId":"dsp_inter", and the closing quote keeps a longer id starting with
        // dsp_inter from matching.
        int n = 0;
        for (String body : server.received("/bid")) {
            if (body.contains("\"placementId\":\"" + placementId + "\"")) {
                n++;
            }
        }
        return n;
    }

    private static boolean biddingRequestFailed(String placementId, String reason) {
        // True only if a bidding_request event was logged with status 0 and the same placementId
        // and reason strings.
        return TestServer.logged("bidding_request", params -> params.getInt("status") == 0
                && placementId.equals(params.getString("placementId"))
                && reason.equals(params.getString("reason")));
    }

    @Test
    public void dspInterstitialBidIsShownAsHtmlThenCloseAsksForTheNextBid() throws Exception {
        bid("dsp_inter");
        // Readiness sent exactly one bid request for this placement.
        assertEquals(1, bidRequests("dsp_inter"));

        sdk.showInterstitial("dsp_inter", new Recorder(calls));
        // The show starts DspInterstitialShowActivity through an intent instead of drawing the ad
        // itself.
        Intent intent = TestServer.nextStarted();
        assertEquals(DspInterstitialShowActivity.class.getName(), intent.getComponent().getClassName());
        // The show used up the kept bid.
        assertFalse(DspBidStore.getInstance().hasBidResult("dsp_inter"));

        DspInterstitialShowActivity activity =
                Robolectric.buildActivity(DspInterstitialShowActivity.class, intent).setup().get();
        WebView webView = activity.webView;
        // The bid's HTML is loaded with loadDataWithBaseURL, and its link points to the server's
        // /click path.
        assertEquals("<html><body><a href=\"" + server.baseUrl() + "/click\">Open</a></body></html>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The page finishing its load is what triggers the impression, one /track/notice request
        // and a /log/bid record with eventType 2 and winner TelnonoDsp.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        TestServer.await(() -> calls.contains("impression") && server.received("/track/notice").size() == 1
                && server.received("/log/bid").stream().anyMatch(record -> record.contains("\"eventType\":2")
                        && record.contains("\"winSource\":\"TelnonoDsp\"")));

        activity.closeButton.performClick();
        // Closing reports "close" and sends a second bid request for the same placement.
        TestServer.await(() -> calls.contains("close") && bidRequests("dsp_inter") == 2);
        assertEquals(Arrays.asList("impression", "close"), calls);
    }

    @Test
    public void dspBannerBidShowsInTheBannerViewAndItsClickOpensTheLandingPage() {
        bid("dsp_banner");
        NoxBannerView banner = new NoxBannerView(TestServer.activity());
        banner.show("dsp_banner", new Recorder(calls));
        // A DSP banner puts its WebView straight into the banner view, with no wrapper in between.
        WebView webView = (WebView) banner.getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "about:blank");
        String landing = server.baseUrl() + "/landing";
        // The client handles the landing URL itself and starts an intent carrying it. Impression
        // and click are already recorded here, so there is no wait.
        assertTrue(client.shouldOverrideUrlLoading(webView, landing));
        assertEquals(Uri.parse(landing), TestServer.nextStarted().getData());
        assertEquals(Arrays.asList("impression", "click"), calls);

        // the next show destroys the shown ad's web view
        TestServer.await(() -> DspBidStore.getInstance().hasBidResult("dsp_banner"));
        // A new bid must be kept before showing again, because show takes the kept bid.
        banner.show("dsp_banner", new Recorder(calls));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void thirdPartyNativeThatWinsTheBidShowsInTheBannerViewAndTheAppHearsItsImpressionAndClick() {
        // The third-party native ad must be available before the banner view can show it.
        TestServer.await(() -> ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd("third_native") != null);
        NoxBannerView banner = new NoxBannerView(TestServer.activity());
        banner.show("third_native", new Recorder(calls));
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // The click on the nested view arrives later, so the test waits for it. The impression was
        // recorded first.
        TestServer.await(() -> calls.contains("click"));
        assertEquals(Arrays.asList("impression", "click"), calls);
    }

    @Test
    public void dspRewardedBidRewardsOnceAndTheDailyLimitStopsTheNextBid() throws Exception {
        bid("dsp_reward");
        sdk.showRewardedVideo("dsp_reward", new Recorder(calls));
        // A rewarded DSP bid starts DspRewardShowActivity.
        Intent intent = TestServer.nextStarted();
        assertEquals(DspRewardShowActivity.class.getName(), intent.getComponent().getClassName());
        DspRewardShowActivity activity =
                Robolectric.buildActivity(DspRewardShowActivity.class, intent).setup().get();
        // what the ad page's script calls through the "wv" interface
        activity.videoStartCallback();
        activity.videoFinishCallBack();
        // The second finish call adds nothing: the assert below finds only one "rewarded".
        activity.videoFinishCallBack();
        // One show notice is sent for the rewarded ad.
        TestServer.await(() -> server.received("/track/notice").size() == 1);
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("start", "rewarded", "close"), calls);

        // dspRewardShowNum is 1: the close asks for the next bid, which the daily limit refuses
        TestServer.await(() -> biddingRequestFailed("dsp_reward", "reward ad show over limit"));
        // The refused request never reached /bid, so the count stays at the one sent by bid().
        assertEquals(1, bidRequests("dsp_reward"));
    }

    @Test
    public void bestBidAdTakesTheHighestPriceWithTiesToTheDspBid() throws Exception {
        // The own-network and third-party ads must be ready before prebid so that they can compete
        // with the DSP prices.
        TestServer.await(() -> TelnonoAdManager.getInstance().hasCachedAd("own_inter")
                && TelnonoAdManager.getInstance().hasCachedAd("limit_inter")
                && ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd("tie_inter") != null
                && ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd("third_inter") != null);
        final List<String> placements = Arrays.asList("own_inter", "limit_inter", "tie_inter", "third_inter", "neg_inter");
        BiddingManager manager = BiddingManager.getInstance();
        for (String placementId : placements) {
            // Prebid is requested for all five placements, with null as the second argument.
            manager.requestPrebid(placementId, null);
        }
        // Every placement must have a kept DSP bid before the best bids are compared.
        TestServer.await(() -> placements.stream().allMatch(DspBidStore.getInstance()::hasBidResult));

        // own-network ad at cpm 4.0 over the DSP's 3.0
        BidAd own = manager.getBestBidAd("own_inter");
        assertEquals("Telnono", own.getWinSource());
        // An own-network winner comes as a NoxAd.
        assertTrue(own.getWinAd() instanceof NoxAd);
        // the same, with the placement's bidding limit over: the own-network ad takes no part
        assertEquals("TelnonoDsp", manager.getBestBidAd("limit_inter").getWinSource());
        // third-party revenue 0.0025 a show compares as 2.5, equal to the DSP's 2.5: the DSP bid wins
        BidAd tie = manager.getBestBidAd("tie_inter");
        assertEquals("TelnonoDsp", tie.getWinSource());
        // A DSP winner comes as a BidResult.
        assertTrue(tie.getWinAd() instanceof BidResult);
        // third-party 2.5 over the DSP's 2.0 wins under the configured source name
        BidAd third = manager.getBestBidAd("third_inter");
        assertEquals("AppLovin", third.getWinSource());
        // A third-party winner is also a NoxAd, so only the win source tells it apart from an
        // own-network winner.
        assertTrue(third.getWinAd() instanceof NoxAd);
        // a negative DSP price counts as 0, and with no positive price nobody wins
        assertNull(manager.getBestBidAd("neg_inter").getWinSource());
    }

    @Test
    public void noBidIsKeptWithoutAnAdOrWithABadPriceAndNoneIsAskedWithBiddingOff() {
        // Each readiness check tries to start a bid, except where bidding is off.
        assertFalse(sdk.isAdReady("off_inter"));
        assertFalse(sdk.isAdReady("noad_inter"));
        assertFalse(sdk.isAdReady("badprice_inter"));
        // Both the missing ad and the bad price end in the same logged reason, "dsp parse
        // failed,-1parse failed or null".
        TestServer.await(() -> biddingRequestFailed("noad_inter", "dsp parse failed,-1parse failed or null")
                && biddingRequestFailed("badprice_inter", "dsp parse failed,-1parse failed or null"));
        assertFalse(DspBidStore.getInstance().hasBidResult("noad_inter"));
        assertFalse(DspBidStore.getInstance().hasBidResult("badprice_inter"));
        // With bidding off, no request for this placement ever reached /bid.
        assertEquals(0, bidRequests("off_inter"));
    }

    @Test
    public void aKeptDspBidThatWinsNoPriceIsShownFromTheCacheUnderShowBranch3() {
        TelnonoAdManager manager = TelnonoAdManager.getInstance();
        TestServer.await(() -> manager.hasCachedAd("own_inter"));
        // the own-network ad wins its bid: show branch 2
        sdk.showInterstitial("own_inter", new Recorder(calls));
        // a negative DSP price wins nothing, so the show falls back to the kept bid
        bid("neg_inter");
        // Showing a placement whose kept bid wins nothing still starts the DSP activity.
        sdk.showInterstitial("neg_inter", new Recorder(calls));
        assertEquals(DspInterstitialShowActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());
        // Checked without waiting, so the show_branch event must already be logged when
        // showInterstitial returns.
        assertTrue(TestServer.logged("show_branch", params -> "neg_inter".equals(params.getString("placementId"))
                && params.getInt("showBranch") == 3));
        // the own-network close loads the next ad, which another case waits for
        TestServer.await(() -> manager.hasCachedAd("own_inter"));
    }
}
