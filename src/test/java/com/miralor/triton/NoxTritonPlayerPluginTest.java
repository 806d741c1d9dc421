/*
 * Checks, under Robolectric, which state callbacks the Triton player plugin singleton sends to a
 * listener given to setUpAudio. Each callback is recorded as a string in a list, and the whole
 * list is compared after the main looper has run. One test plays, pauses and stops a stream that
 * has a mount; the other sets up a station with a null mount and expects only an error.
 */
package com.miralor.triton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoxTritonPlayerPluginTest {

    /**
     * Each callback appends one entry in the order the plugin makes it, so the assertions check
     * both which states arrive and their sequence.
     */
    private final List<String> calls = new ArrayList<>();

    private final NoxTritonPlayerStateListener listener = new NoxTritonPlayerStateListener() {
        @Override public void onConnecting() { calls.add("connecting"); }
        @Override public void onPlaying() { calls.add("playing"); }
        @Override public void onStopped() { calls.add("stopped"); }
        // Only the code is kept and the message is dropped, so an error always records as "error
        // CODE".
        @Override public void onError(int errorCode, String msg) { calls.add("error " + errorCode); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onComplete() { calls.add("complete"); }
    };

    @Test
    public void playPauseAndStopReportTheStreamStates() {
        Context context = RuntimeEnvironment.getApplication();
        NoxTritonPlayerPlugin plugin = NoxTritonPlayerPlugin.getInstance();
        plugin.setUpAudio("broadcaster", "station", "MOUNT", listener);
        plugin.playAudio(context);
        plugin.pauseAudio();
        plugin.stopAudio();
        // Runs whatever the plugin has queued on the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connecting", "playing", "pause", "stopped"), calls);
    }

    @Test
    public void aStationWithoutMountReportsTheError() {
        NoxTritonPlayerPlugin plugin = NoxTritonPlayerPlugin.getInstance();
        // With a null mount, play reports error code 1 and no connecting or playing state, as the
        // assertion below requires.
        plugin.setUpAudio("broadcaster", "station", null, listener);
        plugin.playAudio(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error 1"), calls);
    }
}
