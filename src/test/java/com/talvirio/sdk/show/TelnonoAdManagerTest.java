package com.talvirio.sdk.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's own mediation ("Telnono" branch): placements without a network branch are loaded by
 * TelnonoAdManager through the AppLovin adapter and shown through AdShowDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class TelnonoAdManagerTest {

    private AdServerStub server;
    private TelnonoSdk sdk;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("telnono-config.json");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = Telnono.getInstance().getSdk(activity);
        sdk.init("token", "app-key", new OnInitListener() {
            @Override
            public void onSuccessful() {
                calls.add("init");
            }

            @Override
            public void onFailed(int code, String msg) {
                calls.add("init failed " + code);
            }
        });
        TestServer.await(() -> calls.contains("init"));
        calls.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ownPlacementsLoadThroughTheAdapterAndShowThroughTheDispatcher() {
        TelnonoAdManager manager = TelnonoAdManager.getInstance();
        TestServer.await(() -> manager.hasCachedAd("own_inter") && manager.hasCachedAd("own_reward"));
        assertTrue(sdk.isAdReady("own_inter"));

        // On close the app waits for the next ad, which the close itself starts loading.
        sdk.showInterstitial("own_inter", new Listener() {
            @Override
            public void onInterstitialClose() {
                super.onInterstitialClose();
                sdk.waitForAd("own_inter", placementId -> calls.add("cached " + placementId));
            }
        });
        TestServer.await(() -> calls.contains("cached own_inter"));
        assertEquals(Arrays.asList("impression", "close", "cached own_inter"), calls);
        // The dispatcher logged the impression with the unit's show level and reported it.
        assertTrue(loggedEvent("sdk_show_event", "own_inter", 1));
        TestServer.await(() -> server.received("/log/action").stream()
                .anyMatch(r -> r.contains("\"actionCode\":3002") && r.contains("own_inter")));

        calls.clear();
        sdk.showRewardedVideo("own_reward", rewardedListener);
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("start", "finish", "rewarded", "close"), calls);
        assertTrue(loggedEvent("sdk_show_event", "own_reward", 1));
        TestServer.await(() -> manager.hasCachedAd("own_reward"));
    }

    @Test
    public void aUnitWithoutAdapterFallsToTheNextAndAClearedListenerHearsNothing() {
        TelnonoAdManager manager = TelnonoAdManager.getInstance();
        // The first unit's network has no adapter; the second unit fills, at show level 2.
        TestServer.await(() -> manager.hasCachedAd("own_fallback"));

        sdk.showInterstitial("own_fallback", new Listener());
        sdk.clearAdListener("own_fallback");
        TestServer.await(() -> FirebaseAnalytics.getLoggedEvents().stream()
                .anyMatch(e -> e.first.equals("sdk_close_event")
                        && "own_fallback".equals(e.second.getString("placementId"))));
        assertTrue(loggedEvent("sdk_show_event", "own_fallback", 2));
        assertEquals(new ArrayList<String>(), calls);
        // The close still starts the next load.
        TestServer.await(() -> manager.hasCachedAd("own_fallback"));
    }

    private static boolean loggedEvent(String name, String placementId, int showLevel) {
        return FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.first.equals(name)
                && placementId.equals(e.second.getString("placementId"))
                && e.second.getInt("showLevel") == showLevel);
    }

    private class Listener implements OnInterstitialShowListener {
        @Override
        public void onInterstitialClose() {
            calls.add("close");
        }

        @Override
        public void onInterstitialClick() {
            calls.add("click");
        }

        @Override
        public void onInterstitialImpression() {
            calls.add("impression");
        }

        @Override
        public void onInterstitialError(int errorCode, String message) {
            calls.add("error " + errorCode + " " + message);
        }
    }

    private final OnRewardedVideoShowListener rewardedListener = new OnRewardedVideoShowListener() {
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
            calls.add("error " + code + " " + message);
        }

        @Override
        public void onRewardedVideoClick() {
            calls.add("click");
        }
    };
}
