package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Interstitial and rewarded video shown through third-party mediation (the AppLovin adapter on
 * the MAX stand-in) and a rewarded interstitial (ri_gold) through the SDK's own mediation on that
 * adapter, as the app sees them, their revenue, and the shows and clicks the app reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationShowTest {

    // No DSP ads: a DSP bid would tie with the mediation ad and win.
    @Rule
    public final TestServer server = new TestServer("mediation-config.json");

    /**
     * A new activity and SDK call per test. setUp does not wait for init; each test waits through
     * awaitCached or awaitAd.
     */
    private TelnonoSdk sdk;
    /**
     * Both listeners append to this one list, so it records the order across them.
     */
    private final List<String> calls = new ArrayList<>();
    private final Recorder interstitialListener = new Recorder(calls);
    /**
     * This override adds the reward message, so the list shows the value the SDK passes, as in
     * "rewarded 1".
     */
    private final Recorder rewardedListener = new Recorder(calls) {
        @Override
        public void onRewardedVideoRewarded(String msg) {
            calls.add("rewarded " + msg);
        }
    };

    @Before
    public void setUp() {
        sdk = Telnono.getInstance().getSdk(TestServer.activity());
        sdk.init("token", "app-key", null);
    }

    @After
    public void tearDown() {
        // Robolectric drops the main looper's pending messages after each test; a load cut off
        // that way would stay marked as running for the next test. So let the loads finish.
        TestServer.await(() -> sdk.isAdReady("inter_1") && sdk.isAdReady("reward_1") && sdk.isAdReady("ri_gold"));
    }

    /**
     * Returns once the placement has an ad (the app asks isAdReady, and waits when it has none).
     */
    private void awaitCached(String placementId) {
        // When isAdReady says no, it has already started a load, as the note in the first test
        // says. awaitAd then waits for that load.
        if (sdk.isAdReady(placementId)) {
            return;
        }
        TestServer.awaitAd(sdk, placementId);
    }

    private static boolean loggedFor(String event, String placementId) {
        // An event without a placementId parameter gives null here and does not match.
        return TestServer.logged(event, params -> placementId.equals(params.getString("placementId")));
    }

    @Test
    public void cachedInterstitialIsShownToTheAppAndTheNextOneLoadsAfterClose() {
        awaitCached("inter_1");
        assertTrue(sdk.isAdReady("inter_1"));
        assertTrue(sdk.isAdAvailable("inter_1"));

        sdk.showInterstitial("inter_1", interstitialListener);
        // The listener calls come through the main looper, which await keeps running until "close"
        // arrives.
        TestServer.await(() -> calls.contains("close"));
        // Exactly these two: no click and no error.
        assertEquals(Arrays.asList("impression", "close"), calls);
        assertTrue(loggedFor("rc_third_mediation_show", "inter_1"));

        // No isAdReady here: that would start a load itself.
        calls.clear();
        TestServer.awaitAd(sdk, "inter_1");
        assertTrue(sdk.isAdReady("inter_1"));
    }

    @Test
    public void rewardedVideoRewardsTheAppAndTellsTheServerCallback() throws Exception {
        // The callback URL is on the test server, so the request it receives can be read back
        // below.
        sdk.setCallbackSupport(true, server.baseUrl() + "/reward");
        awaitCached("reward_1");

        sdk.showRewardedVideo("reward_1", rewardedListener);
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("start", "finish", "rewarded 1", "close"), calls);
        assertTrue(loggedFor("rc_third_mediation_show", "reward_1"));

        // Waits for exactly one callback request, so a duplicate would time out instead of
        // passing.
        TestServer.await(() -> server.received("/reward").size() == 1);
        JSONObject callback = new JSONObject(server.received("/reward").get(0));
        assertEquals("reward_1", callback.getString("id"));
        assertEquals("app-key", callback.getString("appkey"));
        assertEquals("token", callback.getString("token"));
    }

    @Test
    public void rewardedInterstitialRewardsTheAppAndPaysItsRevenue() {
        List<NoxAd> paid = new ArrayList<>();
        sdk.setAdRevenueListener(paid::add);
        awaitCached("ri_gold");

        sdk.showRewardedInterstitial("ri_gold", rewardedListener);
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("start", "finish", "rewarded 1", "close"), calls);
        assertEquals(1, paid.size());
        assertEquals("ri_gold", paid.get(0).getPlacementId());
        // Each impression pays 0.0025. The 1e-9 tolerance absorbs double rounding.
        assertEquals(0.0025, paid.get(0).getRevenue(), 1e-9);
    }

    /**
     * With nothing cached the show falls through every show branch without calling the listener,
     * so the app hears nothing (rather than an error).
     */
    @Test
    public void aConsumedOrUnknownPlacementShowsNothingMore() {
        // Showing takes the cached ad, so a second show right after the first finds none.
        awaitCached("inter_1");
        // Both shows run before the looper idles. The second already finds no cached ad, so only
        // one impression and close pair appears.
        sdk.showInterstitial("inter_1", interstitialListener);
        sdk.showInterstitial("inter_1", interstitialListener);
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("impression", "close"), calls);

        calls.clear();
        // An unknown placement is neither ready nor available.
        assertFalse(sdk.isAdReady("no_such_placement"));
        assertFalse(sdk.isAdAvailable("no_such_placement"));
        sdk.showInterstitial("no_such_placement", interstitialListener);
        sdk.showRewardedVideo("no_such_placement", rewardedListener);
        // One idle runs anything posted; the empty list shows no listener was called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void thePaidRevenueOfAShownAdReachesTheAppAndAnalytics() {
        List<NoxAd> paid = new ArrayList<>();
        sdk.setAdRevenueListener(paid::add);
        awaitCached("inter_1");
        sdk.showInterstitial("inter_1", interstitialListener);
        TestServer.await(() -> calls.contains("close"));

        assertEquals(1, paid.size());
        NoxAd ad = paid.get(0);
        assertEquals("inter_1", ad.getPlacementId());
        assertEquals("AppLovinMediation", ad.getNetworkSourceName());
        assertEquals(0.0025, ad.getRevenue(), 1e-9);
        assertEquals("USD", ad.getCurrency());
        assertTrue(loggedFor("impression_revenue", "inter_1"));
    }

    @Test
    public void showsAndClicksTheAppReportsReachTheLogServers() throws Exception {
        awaitCached("inter_1");
        NoxAd ad = new NoxAd();
        ad.setPlacementId("inter_1");
        ad.setAdId("ad-1");
        sdk.onAdShown(ad);
        sdk.onAdClicked(ad);
        // Each of the two reports (shown and clicked) is sent to both the event log and the sa
        // log.
        TestServer.await(() -> server.received("/log/event").size() == 2 && server.received("/log/sa").size() == 2);

        // Each report is sent on its own, so the records may arrive in either order.
        List<String> events = new ArrayList<>();
        for (String record : server.received("/log/event")) {
            JSONObject json = new JSONObject(record);
            events.add(json.getInt("eventCode") + " " + json.getString("placementId") + " " + json.getString("adId"));
        }
        for (String record : server.received("/log/sa")) {
            JSONObject json = new JSONObject(record);
            events.add(json.getString("event") + " " + json.getString("placementId"));
        }
        // Strings sort digits before letters, so the "2001" and "2002" records come first, then
        // "click", then "show".
        Collections.sort(events);
        assertEquals(Arrays.asList("2001 inter_1 ad-1", "2002 inter_1 ad-1", "click inter_1", "show inter_1"), events);
    }

    /**
     * The mediation ad holds no click link, so the open finds an empty one and fails with 2003.
     */
    @Test
    public void aClickReportedWithAListenerIsOpenedAndTheListenerHearsTheOutcome() {
        awaitCached("inter_1");
        NoxAd ad = new NoxAd();
        ad.setPlacementId("inter_1");
        ad.setAdId("ad-1");
        sdk.onAdClicked(ad, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int code, String message) {
                calls.add("open failed " + code);
            }

            @Override
            public void openSuccess() {
                calls.add("opened");
            }
        });
        // Waits for any callback; the check below requires exactly one.
        TestServer.await(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("open failed 2003"), calls);
    }
}
