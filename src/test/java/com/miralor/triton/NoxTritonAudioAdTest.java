/*
 * Robolectric tests of the Triton audio ad. Each test fixes the fake media player's duration and
 * preparation delay, drives loads and shows on the main looper, and compares the listener
 * callbacks, recorded as strings, in order. The last test goes through the SDK instead, with a
 * placement served by the rule's test server.
 */
package com.miralor.triton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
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
        // Every source lasts 100 ms and prepares at once, so idling 500 ms below plays an ad to
        // its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        NoxTritonAudioAd ad = recordingAd(activity, calls);

        // Showing before any load reports error -90 and nothing else.
        ad.show();
        assertEquals(Arrays.asList("error -90"), calls);

        // The arguments 7 and 3 end up in the source URL as stid=7 and iab-v2-cat=3, as the
        // failing source in the next test spells out.
        ad.loadAd(activity, 7, "http://127.0.0.1/ad.mp3", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isAvailable());

        calls.clear();
        // A show takes the loaded ad at once and starts loading the next, so "loaded" falls
        // between "show" and "finished", and the ad is available again afterwards.
        ad.show();
        assertFalse(ad.isAvailable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("show", "loaded", "finished"), calls);
        assertTrue(ad.isAvailable());
    }

    @Test
    public void anAdWhoseSourceFailsIsNotPlayedInPlaceOfTheNextAd() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Only the source built for stid 7 throws; the load with stid 8 gets a different URL and
        // succeeds.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/ad.mp3?stid=7&at=audio&type=midroll&iab-v2-cat=3"), new IOException("bad source"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        NoxTritonAudioAd ad = recordingAd(activity, calls);

        ad.loadAd(activity, 7, "http://127.0.0.1/ad.mp3", 3);
        shadowOf(Looper.getMainLooper()).idle();
        ad.loadAd(activity, 8, "http://127.0.0.1/ad.mp3", 3);
        shadowOf(Looper.getMainLooper()).idle();
        ad.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // "error -41" is the failed first load; then come the second load, the show, and the load
        // the show started.
        assertEquals(Arrays.asList("error -41", "loaded", "show", "loaded", "finished"), calls);
        // The reload that follows the failed source loads once more.
        TestServer.await(() -> calls.size() == 6);
    }

    @Test
    public void aNextAdFailingToPrepareDuringTheShowIsDroppedAndLoadedAgain() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects players in creation order, so index 1 is the player created for the load
        // started during the show.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The second player, loaded during the show, stays preparing.
        final int[] sources = {0};
        // The counter counts the sources handed to players; a delay of -1 keeps the second one
        // from ever finishing preparation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, ++sources[0] == 2 ? -1 : 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        NoxTritonAudioAd ad = recordingAd(activity, calls);
        ad.loadAd(activity, 9, "http://127.0.0.1/ad.mp3", 3);
        shadowOf(Looper.getMainLooper()).idle();

        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The second player fails while it prepares.
        shadowOf(players.get(1)).invokeErrorListener(1, 0);
        // The error reaches the listener with its code 1 while the show goes on; the playing ad
        // still finishes within the 500 ms.
        assertEquals(Arrays.asList("loaded", "show", "error 1"), calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("loaded", "show", "error 1", "finished"), calls);
        // Waits until the dropped next ad has been loaded again.
        TestServer.await(ad::isAvailable);
    }

    @Test
    public void theSdkShowsTheTritonAudioAdOfAnAudioPlacement() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Inits the SDK with the single placement audio_1 and waits until its ad is ready.
        TelnonoSdk sdk = TestServer.init("audio_1");
        TestServer.await(() -> sdk.isAdReady("audio_1"));

        List<String> calls = new ArrayList<>();
        sdk.showAudio("audio_1", new Recorder(calls));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The SDK listener sees the show as an impression and the end of playback as a close.
        assertEquals(Arrays.asList("impression", "close"), calls);
        // The close starts the next load, which takes the ad Triton loaded during the show.
        TestServer.await(() -> sdk.isAdReady("audio_1"));
    }

    /**
     * Each callback is appended as one word, and errors as "error <code>", so tests can compare
     * whole sequences with assertEquals.
     */
    private static NoxTritonAudioAd recordingAd(Activity activity, final List<String> calls) {
        NoxTritonAudioAd ad = NoxTritonAudioAd.getAd(activity);
        ad.setListener(new NoxTritonAudioAdListener() {
            @Override public void onLoaded() { calls.add("loaded"); }
            @Override public void onShow() { calls.add("show"); }
            @Override public void onFinished() { calls.add("finished"); }
            @Override public void onError(int errorCode, String msg) { calls.add("error " + errorCode); }
        });
        return ad;
    }
}
