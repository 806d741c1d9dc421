/*
 * Drives RewardedInterstitialHandler the way Unity would, with an in-test listener that records
 * each callback as a short string in the unity list. setUp points UnityPlayer.currentActivity at
 * the test activity, initialises the SDK for own_reward_inter and attaches the listener. One test
 * loads and shows a real placement and checks the callback order; the other checks that an unknown
 * placement fails every load with code -1 and that its show adds nothing. tearDown waits for the
 * placement to be available so no load is left running.
 */
package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.export.entity.AiadVideo;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Unity bridge for rewarded interstitials. The listener stands for the Unity side;
 * own_reward_inter loads through the AppLovin adapter on the MAX stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedInterstitialHandlerTest {

    @Rule
    public final TestServer server = new TestServer("telnono-config.json");

    /**
     * JUnit builds a new test instance per test, so each test gets its own handler and unity list.
     */
    private final RewardedInterstitialHandler handler = new RewardedInterstitialHandler();
    private final List<String> unity = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = TestServer.activity();
        // Set before init so code that reads UnityPlayer.currentActivity finds the test activity.
        UnityPlayer.currentActivity = activity;
        TestServer.init(activity, "own_reward_inter");
        // The listener field is declared further down, but field initialisers run at construction,
        // before any @Before method, so it is already set here.
        handler.setListener(listener);
    }

    @After
    public void tearDown() {
        // Robolectric drops the main looper's pending messages after each test; a load cut off
        // that way would stay marked as running for the next test. So let it finish.
        TestServer.await(() -> handler.isRewardedInterstitialAvailable("own_reward_inter"));
    }

    @Test
    public void aLoadReachesUnityAsLoadedAndTheShowPlaysTheAd() {
        handler.loadRewardedInterstitialAd("own_reward_inter");
        // The test waits for the first event, then requires it to be the only one.
        TestServer.await(() -> !unity.isEmpty());
        assertEquals(Arrays.asList("loaded"), unity);
        // The bridge's log line went to Unity as well.
        assertTrue(UnityPlayer.getSentMessages().stream()
                .anyMatch(m -> m[2].contains("loadRewardedInterstitialAd---pid:own_reward_inter")));
        assertTrue(handler.isRewardedInterstitialAvailable("own_reward_inter"));

        unity.clear();
        handler.showRewardedInterstitialAd("own_reward_inter");
        TestServer.await(() -> unity.contains("close"));
        // The show produces neither "playing" nor "click", only these four events in this order.
        assertEquals(Arrays.asList("start", "finish", "rewarded", "close"), unity);
    }

    @Test
    public void anUnknownPlacementFailsAtOnceAndItsShowStaysSilent() {
        // The load fails with code -1 and the show for the same placement records nothing; idling
        // flushes whatever was posted to the main looper.
        handler.loadRewardedInterstitialAd("no_such_placement");
        handler.showRewardedInterstitialAd("no_such_placement");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("load failed -1"), unity);

        // The failed fetch is tried again on the next load, which fails in its turn.
        handler.loadRewardedInterstitialAd("no_such_placement");
        shadowOf(Looper.getMainLooper()).idle();
        // The second failed load adds its own entry rather than being suppressed.
        assertEquals(Arrays.asList("load failed -1", "load failed -1"), unity);
    }

    /**
     * Failure and error events carry their code, e.g. "load failed -1"; the other callbacks record
     * a fixed name only.
     */
    private final NoxRewardedInterstitialAdListener listener = new NoxRewardedInterstitialAdListener() {
        @Override
        public void onLoadSuccess(AiadVideo video) {
            unity.add("loaded");
        }

        @Override
        public void onLoadFailed(int code, String message) {
            unity.add("load failed " + code);
        }

        @Override
        public void onRewardedInterstitialStart() {
            unity.add("start");
        }

        @Override
        public void onRewardedInterstitialPlaying() {
            unity.add("playing");
        }

        @Override
        public void onRewardedInterstitialClose() {
            unity.add("close");
        }

        @Override
        public void onRewardedInterstitialFinish() {
            unity.add("finish");
        }

        @Override
        public void onRewardedInterstitialRewarded(String value) {
            unity.add("rewarded");
        }

        @Override
        public void onRewardedInterstitialError(int code, String message) {
            unity.add("error " + code);
        }

        @Override
        public void onRewardedInterstitialClick() {
            unity.add("click");
        }
    };
}
