/*
 * Shows three interstitials in a row through one SDK and, after each, reads the total_revenue and
 * AdLTV_ events from the analytics log to check when revenue thresholds fire. showOnce waits for a
 * cached ad before each show and for the close callback after it, so each show has finished before
 * the log is read.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The revenue totals of shown mediation ads against the configured thresholds (revenue-config.json:
 * revenueThreshold 0.004, revenueTopThreshold [0.004, 0.006]; each stand-in impression pays 0.0025).
 */
@RunWith(RobolectricTestRunner.class)
public class RevenueThresholdTest {

    @Rule
    public final TestServer server = new TestServer("revenue-config.json");

    private final List<String> calls = new ArrayList<>();

    /**
     * Revenue is logged as a double; multiplying by 10000 and rounding turns 0.005 into 50, so
     * floating-point error cannot break the string comparison.
     */
    private static List<String> revenueEvents() {
        List<String> events = new ArrayList<>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.getLoggedEvents()) {
            if (e.first.equals("total_revenue")) {
                events.add(e.first + " " + Math.round(e.second.getDouble("revenue") * 10000));
            } else if (e.first.startsWith("AdLTV_")) {
                events.add(e.first);
            }
        }
        return events;
    }

    private void showOnce(TelnonoSdk sdk) {
        // Cleared so that the close awaited below belongs to this show and not an earlier one.
        calls.clear();
        TestServer.awaitAd(sdk, "inter_1");
        sdk.showInterstitial("inter_1", new Recorder(calls));
        TestServer.await(() -> calls.contains("close"));
    }

    @Test
    public void reachingAThresholdIsReportedOnceAndTheTotalStartsAgain() {
        TelnonoSdk sdk = Telnono.getInstance().getSdk(TestServer.activity());
        sdk.init("token", "app-key", null);

        showOnce(sdk);
        // One impression of 0.0025 stays under both thresholds, so nothing is logged.
        assertEquals(new ArrayList<String>(), revenueEvents());

        // 0.005 in total: past 0.004 (both totals), short of 0.006.
        showOnce(sdk);
        assertEquals(List.of("AdLTV_OneDay_Top50Percent", "total_revenue 50"), revenueEvents());

        // The day's total reaches 0.0075, past 0.006; the reported total started again at 0.0025.
        showOnce(sdk);
        // The log keeps earlier events, so the first two entries appear again. Only the 0.006 step
        // is new, and total_revenue does not fire a second time.
        assertEquals(List.of("AdLTV_OneDay_Top50Percent", "total_revenue 50", "AdLTV_OneDay_Top40Percent"),
                revenueEvents());
    }
}
