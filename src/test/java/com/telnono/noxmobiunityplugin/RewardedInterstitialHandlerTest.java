package com.telnono.noxmobiunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.export.entity.AiadVideo;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Unity bridge for rewarded interstitials. The listener stands for the Unity side. The AppLovin
 * adapter has no rewarded-interstitial load, so a load of own_reward_inter always fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedInterstitialHandlerTest {

    @Rule
    public final TestServer server = new TestServer("telnono-config.json");

    private final RewardedInterstitialHandler handler = new RewardedInterstitialHandler();
    private final List<String> unity = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = TestServer.activity();
        UnityPlayer.currentActivity = activity;
        TestServer.init(activity, "own_reward_inter");
        handler.setListener(listener);
    }

    @Test
    public void aLoadTheAdapterCannotServeReachesUnityAsLoadFailed() {
        handler.loadRewardedInterstitialAd("own_reward_inter");
        TestServer.await(() -> !unity.isEmpty());
        assertEquals(Arrays.asList("load failed -1"), unity);
        // The bridge's log line went to Unity as well.
        assertTrue(UnityPlayer.getSentMessages().stream()
                .anyMatch(m -> m[2].contains("loadRewardedInterstitialAd---pid:own_reward_inter")));
        assertFalse(handler.isRewardedInterstitialAvailable("own_reward_inter"));
    }

    @Test
    public void anUnknownPlacementFailsAtOnceAndARepeatedLoadOrAShowWithNothingCachedStaysSilent() {
        handler.loadRewardedInterstitialAd("no_such_placement");
        assertEquals(Arrays.asList("load failed -1"), unity);

        unity.clear();
        handler.loadRewardedInterstitialAd("own_reward_inter");
        TestServer.await(() -> !unity.isEmpty());
        // The fetch starts once per placement: a second load only waits.
        handler.loadRewardedInterstitialAd("own_reward_inter");
        handler.showRewardedInterstitialAd("own_reward_inter");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("load failed -1"), unity);
    }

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
        public void onRewardedInterstitialRewarded(String s) {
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
