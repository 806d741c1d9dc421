package com.talvirio.sdk.ads.offline.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.offline.OfflineInterstitialShowActivity;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private AdServerStub server;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("offline-config.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bundledPageIsShownForTheMappedSlot() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final TelnonoSdk sdk = Telnono.getInstance().getSdk(host);
        sdk.init("token", "app-key", new OnInitListener() {
            @Override
            public void onSuccessful() {
                calls.add("init");
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        TestServer.await(() -> calls.contains("init")
                && AdPlacementManager.getInstance().getPlacement("local_inter") != null);
        calls.clear();
        assertTrue(sdk.isAdAvailable("local_inter"));

        sdk.showInterstitial("local_inter", new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                calls.add("impression");
            }

            @Override
            public void onInterstitialClick() {
                calls.add("click");
            }

            @Override
            public void onInterstitialClose() {
                calls.add("close");
            }

            @Override
            public void onInterstitialError(int errorCode, String message) {
                calls.add("error " + message);
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("local_slot", intent.getStringExtra("placementId"));
        assertTrue(intent.getStringExtra("ad_html").contains("Local offline test ad"));
        OfflineInterstitialShowActivity activity =
                Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get();
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "about:blank");
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("impression", "close"), calls);
    }
}
