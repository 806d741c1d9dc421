package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebViewClient;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.web.offline.CachedAdEntity;
import com.talvirio.sdk.ads.web.offline.OfflineDatabaseManager;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An offline ad shown and clicked without a network keeps its tracking in the offline database;
 * when the connectivity broadcast tells the SDK the network is back, the held tracking reaches the
 * stand-in server and the offline request is retried.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePendingWorkTest {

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

    private void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void trackingHeldWhileOfflineIsSentWhenTheNetworkReturns() {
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
                && AdPlacementManager.getInstance().getPlacement("off_inter") != null);
        sdk.isAdAvailable("off_inter");
        TestServer.await(() -> sdk.isAdAvailable("off_inter"));
        calls.clear();

        setNetwork(false);
        sdk.showInterstitial("off_inter", new OnInterstitialShowListener() {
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
        OfflineInterstitialShowActivity activity =
                Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageFinished(activity.webView, "about:blank");
        client.shouldOverrideUrlLoading(activity.webView, server.baseUrl() + "/click?pid=off_inter");
        TestServer.await(() -> {
            CachedAdEntity row = OfflineDatabaseManager.getInstance().findByPlacementId("off_inter");
            return row.getImpCallbackTimes() == 1 && row.getClickCallbackTimes() == 1;
        });
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("impression", "click", "close"), calls);
        assertEquals(0, server.received("/track/notice").size());
        assertEquals(1, server.received("/offline").size());

        setNetwork(true);
        TestServer.await(() -> server.received("/track/notice").size() == 1
                && server.received("/track/imp").size() == 1
                && server.received("/track/click").size() == 1
                && server.received("/offline").size() == 2);
    }
}
