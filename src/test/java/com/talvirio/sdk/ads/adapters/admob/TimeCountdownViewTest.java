/*
 * Drives a countdown view with Robolectric's paused main looper, advancing virtual time to check
 * the remaining seconds that pauseCount records and how many times the finish listener fires.
 */
package com.talvirio.sdk.ads.adapters.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeCountdownViewTest {

    @Test
    public void countsDownHoldsWhilePausedContinuesOnResumeAndFinishesOnce() {
        TimeCountdownView view = new TimeCountdownView(RuntimeEnvironment.getApplication());
        // Counts finish calls, so a second firing would show as 2.
        int[] finished = new int[1];
        view.setOnCountdownFinishListener(() -> finished[0]++);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // 5 shows at once, then one second less each second; pauseCount keeps the shown count
        view.startCountDown(5);
        looper.idleFor(Duration.ofSeconds(2));
        view.pauseCount();
        // After two seconds the count has dropped twice, from 5 to 4 to 3.
        assertEquals(3, view.pauseTime);

        looper.idleFor(Duration.ofSeconds(10));
        view.pauseCount();
        // Ten more seconds while paused leave the count at 3 and the listener uncalled, and a
        // second pauseCount keeps pauseTime at 3.
        assertEquals(3, view.pauseTime);
        assertEquals(0, finished[0]);

        view.resumeCount();
        looper.idleFor(Duration.ofSeconds(1));
        view.pauseCount();
        assertEquals(2, view.pauseTime);

        view.resumeCount();
        looper.idleFor(Duration.ofSeconds(10));
        // Resuming from 2, the countdown finishes within ten seconds and the listener fires
        // exactly once.
        assertEquals(1, finished[0]);
    }
}
