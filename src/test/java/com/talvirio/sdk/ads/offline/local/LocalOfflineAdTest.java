/*
 * Shows a page bundled under the test assets for a placement mapped to a local slot. The ad is
 * available straight after init, and the started Intent names the slot rather than the placement
 * asked for. No click is made, so only the impression and close callbacks are expected.
 */
package com.talvirio.sdk.ads.offline.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.offline.OfflineInterstitialShowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local offline ads (showInterstitial branch 6): the page the host app bundles at
 * assets/telnono_offline/&lt;localOfflinePid&gt;.html (src/test/assets), shown when nothing else
 * is cached.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalOfflineAdTest {

    @Rule
    public final TestServer server = new TestServer("offline-config.json");

    private final List<String> calls = new ArrayList<>();

    @Test
    public void bundledPageIsShownForTheMappedSlot() {
        TelnonoSdk sdk = TestServer.init("local_inter");
        // Checked without any await, right after init.
        assertTrue(sdk.isAdAvailable("local_inter"));

        sdk.showInterstitial("local_inter", new Recorder(calls));
        Intent intent = TestServer.nextStarted();
        // The Intent carries the mapped slot id, local_slot, not local_inter.
        assertEquals("local_slot", intent.getStringExtra("placementId"));
        assertTrue(intent.getStringExtra("ad_html").contains("Local offline test ad"));
        OfflineInterstitialShowActivity activity =
                Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get();
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "about:blank");
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        // The page is loaded and closed without a click, so exactly two callbacks arrive.
        assertEquals(Arrays.asList("impression", "close"), calls);
    }
}
