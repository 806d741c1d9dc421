/*
 * Shows two static pages configured in static-config.json, one as an interstitial and one as a
 * rewarded video, and checks the callbacks each produces. Both ads report available right after
 * init with no waiting, while plain_inter does not. Each show's Intent carries the page in its
 * ad_html extra and builds its activity by hand. The page load and callbacks are driven directly,
 * and one calls list collects both ads' events in order.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.dsp.DspRewardShowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static ads (showInterstitial branch 5, showRewardedVideo's first check): the page of the
 * placement's staticAdHtml switch in static-config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticAdTest {

    @Rule
    public final TestServer server = new TestServer("static-config.json");

    private final List<String> calls = new ArrayList<>();

    @Test
    public void configuredPagesShowAsInterstitialAndRewardedVideo() {
        TelnonoSdk sdk = TestServer.init("plain_inter");
        assertTrue(sdk.isAdAvailable("static_inter"));
        assertTrue(sdk.isAdAvailable("static_reward"));
        // Only placements with a static page are available at once; plain_inter is not.
        assertFalse(sdk.isAdAvailable("plain_inter"));

        sdk.showInterstitial("static_inter", new Recorder(calls));
        Intent intent = TestServer.nextStarted();
        assertTrue(intent.getStringExtra("ad_html").contains("Static interstitial"));
        OfflineInterstitialShowActivity inter =
                Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get();
        shadowOf(inter.webView).getWebViewClient().onPageFinished(inter.webView, "about:blank");
        // A link that is not a tracking URL starts an outside activity with that URL as its data.
        shadowOf(inter.webView).getWebViewClient().shouldOverrideUrlLoading(inter.webView, server.baseUrl() + "/landing");
        assertEquals(Uri.parse(server.baseUrl() + "/landing"), TestServer.nextStarted().getData());
        inter.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));

        sdk.showRewardedVideo("static_reward", new Recorder(calls));
        intent = TestServer.nextStarted();
        assertTrue(intent.getStringExtra("ad_html").contains("Static rewarded"));
        // The rewarded static page runs in DspRewardShowActivity, not the offline interstitial
        // activity.
        DspRewardShowActivity reward = Robolectric.buildActivity(DspRewardShowActivity.class, intent).setup().get();
        // what the page's script calls through the "wv" interface
        reward.videoStartCallback();
        reward.videoFinishCallBack();
        reward.closeButton.performClick();
        // Six events: impression, click and close from the interstitial, then start, rewarded and
        // close from the rewarded page.
        TestServer.await(() -> calls.size() == 6);
        assertEquals(Arrays.asList("impression", "click", "close", "start", "rewarded", "close"), calls);
    }
}
