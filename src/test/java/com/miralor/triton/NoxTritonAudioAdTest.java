package com.miralor.triton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoxTritonAudioAdTest {

    @Rule
    public final TestServer server = new TestServer("audio-config.json");

    @Test
    public void loadsShowsPlaysToTheEndAndLoadsTheNextAd() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        NoxTritonAudioAd ad = NoxTritonAudioAd.getAd(activity);
        ad.setListener(new NoxTritonAudioAdListener() {
            @Override public void onLoaded() { calls.add("loaded"); }
            @Override public void onShow() { calls.add("show"); }
            @Override public void onFinished() { calls.add("finished"); }
            @Override public void onError(int errorCode, String msg) { calls.add("error " + errorCode); }
        });

        ad.show();
        assertEquals(Arrays.asList("error -90"), calls);

        ad.loadAd(activity, 7, "http://127.0.0.1/ad.mp3", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isAvailable());

        calls.clear();
        ad.show();
        assertFalse(ad.isAvailable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("show", "loaded", "finished"), calls);
        assertTrue(ad.isAvailable());
    }

    @Test
    public void theSdkShowsTheTritonAudioAdOfAnAudioPlacement() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        TelnonoSdk sdk = TestServer.init("audio_1");
        TestServer.await(() -> sdk.isAdReady("audio_1"));

        List<String> calls = new ArrayList<>();
        sdk.showAudio("audio_1", new Recorder(calls));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("impression", "close"), calls);
        // The close starts the next load, which takes the ad Triton loaded during the show.
        TestServer.await(() -> sdk.isAdReady("audio_1"));
    }
}
