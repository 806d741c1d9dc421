package com.talvirio.sdk.ads.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.bidding.dsp.BidResult;
import com.talvirio.sdk.ads.bidding.model.BidAd;
import com.talvirio.sdk.ads.bidding.dsp.DspBidStore;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.dsp.DspInterstitialShowActivity;
import com.talvirio.sdk.ads.dsp.DspRewardShowActivity;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.show.TelnonoAdManager;
import com.talvirio.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DSP bidding against the stand-in server started from dsp-config.json (one placement per case).
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingManagerTest {

    private AdServerStub server;
    private TelnonoSdk sdk;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("dsp-config.json");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = Telnono.getInstance().getSdk(activity);
        sdk.init("token", "app-key", new OnInitListener() {
            @Override
            public void onSuccessful() {
                calls.add("init");
            }

            @Override
            public void onFailed(int code, String msg) {
                calls.add("init failed");
            }
        });
        TestServer.await(() -> calls.contains("init")
                && AdPlacementManager.getInstance().getPlacement("dsp_inter") != null);
        calls.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asks for a bid the way the host's readiness check does, and waits until it is kept.
     */
    private void bid(String placementId) {
        assertFalse(sdk.isAdReady(placementId));
        TestServer.await(() -> DspBidStore.getInstance().hasBidResult(placementId));
    }

    private int bidRequests(String placementId) {
        int n = 0;
        for (String body : server.received("/bid")) {
            if (body.contains("\"placementId\":\"" + placementId + "\"")) {
                n++;
            }
        }
        return n;
    }

    private static boolean biddingRequestFailed(String placementId, String reason) {
        for (Pair<String, Bundle> event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.first.equals("bidding_request") && event.second.getInt("status") == 0
                    && placementId.equals(event.second.getString("placementId"))
                    && reason.equals(event.second.getString("reason"))) {
                return true;
            }
        }
        return false;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dspInterstitialBidIsShownAsHtmlThenCloseAsksForTheNextBid() throws Exception {
        bid("dsp_inter");
        assertEquals(1, bidRequests("dsp_inter"));

        sdk.showInterstitial("dsp_inter", new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                calls.add("impression");
            }

            @Override
            public void onInterstitialClick() {
                calls.add("click");
            }

            @Override
            public void onInterstitialClose() {
                calls.add("close");
            }

            @Override
            public void onInterstitialError(int code, String message) {
                calls.add("error " + code);
            }
        });
        Intent intent = nextStarted();
        assertEquals(DspInterstitialShowActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(DspBidStore.getInstance().hasBidResult("dsp_inter"));

        DspInterstitialShowActivity activity =
                Robolectric.buildActivity(DspInterstitialShowActivity.class, intent).setup().get();
        WebView webView = activity.webView;
        assertEquals("<html><body><a href=\"" + server.baseUrl() + "/click\">Open</a></body></html>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        TestServer.await(() -> calls.contains("impression") && server.received("/track/notice").size() == 1
                && server.received("/log/bid").stream().anyMatch(record -> record.contains("\"eventType\":2")
                        && record.contains("\"winSource\":\"TelnonoDsp\"")));

        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close") && bidRequests("dsp_inter") == 2);
        assertEquals(Arrays.asList("impression", "close"), calls);
    }

    @Test
    public void dspRewardedBidRewardsOnceAndTheDailyLimitStopsTheNextBid() throws Exception {
        bid("dsp_reward");
        sdk.showRewardedVideo("dsp_reward", new OnRewardedVideoShowListener() {
            @Override
            public void onRewardedVideoStart() {
                calls.add("start");
            }

            @Override
            public void onRewardedVideoPlaying() {
                calls.add("playing");
            }

            @Override
            public void onRewardedVideoRewarded(String msg) {
                calls.add("rewarded");
            }

            @Override
            public void onRewardedVideoClose() {
                calls.add("close");
            }

            @Override
            public void onRewardedVideoFinish() {
                calls.add("finish");
            }

            @Override
            public void onRewardedVideoError(int code, String message) {
                calls.add("error " + code);
            }

            @Override
            public void onRewardedVideoClick() {
                calls.add("click");
            }
        });
        Intent intent = nextStarted();
        assertEquals(DspRewardShowActivity.class.getName(), intent.getComponent().getClassName());
        DspRewardShowActivity activity =
                Robolectric.buildActivity(DspRewardShowActivity.class, intent).setup().get();
        // what the ad page's script calls through the "wv" interface
        activity.videoStartCallback();
        activity.videoFinishCallBack();
        activity.videoFinishCallBack();
        TestServer.await(() -> server.received("/track/notice").size() == 1);
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("start", "rewarded", "close"), calls);

        // dspRewardShowNum is 1: the close asks for the next bid, which the daily limit refuses
        TestServer.await(() -> biddingRequestFailed("dsp_reward", "reward ad show over limit"));
        assertEquals(1, bidRequests("dsp_reward"));
    }

    @Test
    public void bestBidAdTakesTheHighestPriceWithTiesToTheDspBid() throws Exception {
        TestServer.await(() -> TelnonoAdManager.getInstance().hasCachedAd("own_inter")
                && TelnonoAdManager.getInstance().hasCachedAd("limit_inter")
                && ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd("tie_inter") != null
                && ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd("third_inter") != null);
        final List<String> placements = Arrays.asList("own_inter", "limit_inter", "tie_inter", "third_inter", "neg_inter");
        BiddingManager manager = BiddingManager.getInstance();
        for (String placementId : placements) {
            manager.requestPrebid(placementId, null);
        }
        TestServer.await(() -> placements.stream().allMatch(DspBidStore.getInstance()::hasBidResult));

        // own-network ad at cpm 4.0 over the DSP's 3.0
        BidAd own = manager.getBestBidAd("own_inter");
        assertEquals("Telnono", own.getWinSource());
        assertTrue(own.getWinAd() instanceof NoxAd);
        // the same, with the placement's bidding limit over: the own-network ad takes no part
        assertEquals("TelnonoDsp", manager.getBestBidAd("limit_inter").getWinSource());
        // third-party revenue 0.0025 a show compares as 2.5, equal to the DSP's 2.5: the DSP bid wins
        BidAd tie = manager.getBestBidAd("tie_inter");
        assertEquals("TelnonoDsp", tie.getWinSource());
        assertTrue(tie.getWinAd() instanceof BidResult);
        // third-party 2.5 over the DSP's 2.0 wins under the configured source name
        BidAd third = manager.getBestBidAd("third_inter");
        assertEquals("AppLovin", third.getWinSource());
        assertTrue(third.getWinAd() instanceof NoxAd);
        // a negative DSP price counts as 0, and with no positive price nobody wins
        assertNull(manager.getBestBidAd("neg_inter").getWinSource());
    }

    @Test
    public void noBidIsKeptWithoutAnAdOrWithABadPriceAndNoneIsAskedWithBiddingOff() {
        assertFalse(sdk.isAdReady("off_inter"));
        assertFalse(sdk.isAdReady("noad_inter"));
        assertFalse(sdk.isAdReady("badprice_inter"));
        TestServer.await(() -> biddingRequestFailed("noad_inter", "dsp parse failed,-1parse failed or null")
                && biddingRequestFailed("badprice_inter", "dsp parse failed,-1parse failed or null"));
        assertFalse(DspBidStore.getInstance().hasBidResult("noad_inter"));
        assertFalse(DspBidStore.getInstance().hasBidResult("badprice_inter"));
        assertEquals(0, bidRequests("off_inter"));
    }
}
