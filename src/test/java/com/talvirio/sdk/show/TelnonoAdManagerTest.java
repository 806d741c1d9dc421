package com.talvirio.sdk.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Rule
    public final TestServer server = new TestServer("telnono-config.json");

    private TelnonoSdk sdk;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        sdk = TestServer.init(null);
    }

    @Test
    public void ownPlacementsLoadThroughTheAdapterAndShowThroughTheDispatcher() {
        TelnonoAdManager manager = TelnonoAdManager.getInstance();
        // Waits until the adapter has filled both units before checking readiness.
        TestServer.await(() -> manager.hasCachedAd("own_inter") && manager.hasCachedAd("own_reward"));
        assertTrue(sdk.isAdReady("own_inter"));

        // On close the app waits for the next ad, which the close itself starts loading.
        sdk.showInterstitial("own_inter", new Recorder(calls) {
            @Override
            public void onInterstitialClose() {
                super.onInterstitialClose();
                // The waiter is registered inside the close callback. "cached" can therefore come
                // only after close, once the reload started by that close has filled.
                sdk.waitForAd("own_inter", placementId -> calls.add("cached " + placementId));
            }
        });
        TestServer.await(() -> calls.contains("cached own_inter"));
        assertEquals(Arrays.asList("impression", "close", "cached own_inter"), calls);
        // The dispatcher logged the impression with the unit's show level and reported it.
        assertTrue(loggedEvent("sdk_show_event", "own_inter", 1));
        // Waits until a /log/action body carries both that action code and the placement.
        TestServer.await(() -> server.received("/log/action").stream()
                .anyMatch(r -> r.contains("\"actionCode\":3002") && r.contains("own_inter")));

        calls.clear();
        sdk.showRewardedVideo("own_reward", new Recorder(calls));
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

        sdk.showInterstitial("own_fallback", new Recorder(calls));
        // The listener is cleared right after the show. The close is therefore detected through
        // the logged sdk_close_event, and the Recorder must stay empty.
        sdk.clearAdListener("own_fallback");
        TestServer.await(() -> TestServer.logged("sdk_close_event",
                params -> "own_fallback".equals(params.getString("placementId"))));
        // Show level 2 means the second unit served the ad.
        assertTrue(loggedEvent("sdk_show_event", "own_fallback", 2));
        assertEquals(new ArrayList<String>(), calls);
        // The close still starts the next load.
        TestServer.await(() -> manager.hasCachedAd("own_fallback"));
    }

    /**
     * True when an event of that name was logged for the placement with exactly that show level.
     */
    private static boolean loggedEvent(String name, String placementId, int showLevel) {
        return TestServer.logged(name, params -> placementId.equals(params.getString("placementId"))
                && params.getInt("showLevel") == showLevel);
    }
}
