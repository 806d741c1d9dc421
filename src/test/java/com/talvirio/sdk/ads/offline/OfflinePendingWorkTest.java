/*
 * Checks two offline behaviours against the TestServer rule under Robolectric. The first test uses
 * setNetwork to cut the connection, shows a cached interstitial, and plays its page load and click
 * on the WebView client by hand. It waits until the database row counts one impression and one
 * click, then closes the ad, restores the network and waits for the server to receive the held
 * requests. The second test presses the NetworkTips dialog's positive button twice: once with
 * Wi-Fi off and once with it on. The Recorder fills the shared calls list in callback order, and
 * the assertions compare that exact order.
 */
package com.talvirio.sdk.ads.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebViewClient;

import com.talvirio.sdk.R;
import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.web.offline.CachedAdEntity;
import com.talvirio.sdk.ads.web.offline.OfflineDatabaseManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * Each test starts from offline-config.json, and its received lists are what the assertions
     * count per path.
     */
    @Rule
    public final TestServer server = new TestServer("offline-config.json");

    /**
     * Holds the names of the ad callbacks in the order they arrive, so an extra or reordered
     * callback fails the exact list comparison.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Makes the shadow ConnectivityManager report a Wi-Fi network as connected or disconnected. It
     * then broadcasts CONNECTIVITY_ACTION and drains the main looper, so any receiver has already
     * run when the call returns.
     */
    private void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The shadow setter only changes what queries return, so the broadcast is sent here to
        // reach code that listens for connectivity changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivery of the broadcast is queued on the main looper, so without this idle the
        // receiver would run later, after the test had moved on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void trackingHeldWhileOfflineIsSentWhenTheNetworkReturns() {
        final TelnonoSdk sdk = TestServer.init("off_inter");
        // The result is ignored; the await below polls until the placement reports an ad.
        sdk.isAdAvailable("off_inter");
        TestServer.await(() -> sdk.isAdAvailable("off_inter"));

        // The network is cut before the show, so the impression and click tracking cannot be sent
        // and must be held.
        setNetwork(false);
        sdk.showInterstitial("off_inter", new Recorder(calls));
        // The SDK's startActivity is only recorded, so the activity is built from that Intent by
        // hand.
        Intent intent = TestServer.nextStarted();
        OfflineInterstitialShowActivity activity =
                Robolectric.buildActivity(OfflineInterstitialShowActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Finishing the page is what counts the impression; the click URL on the test server then
        // counts the click.
        client.onPageFinished(activity.webView, "about:blank");
        client.shouldOverrideUrlLoading(activity.webView, server.baseUrl() + "/click?pid=off_inter");
        // Both counters reach 1 in the database row while nothing has been sent yet.
        TestServer.await(() -> {
            CachedAdEntity row = OfflineDatabaseManager.getInstance().findByPlacementId("off_inter");
            return row.getImpCallbackTimes() == 1 && row.getClickCallbackTimes() == 1;
        });
        activity.closeButton.performClick();
        TestServer.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("impression", "click", "close"), calls);
        // No notice request arrived while offline, and the single /offline request is the one that
        // cached the ad.
        assertEquals(0, server.received("/track/notice").size());
        assertEquals(1, server.received("/offline").size());

        // After reconnecting, each held tracking path arrives exactly once and /offline is
        // requested a second time, for a total of 2.
        setNetwork(true);
        TestServer.await(() -> server.received("/track/notice").size() == 1
                && server.received("/track/imp").size() == 1
                && server.received("/track/click").size() == 1
                && server.received("/offline").size() == 2);
    }

    @Test
    public void connectTurnsWifiOnWhenItIsOffAndOpensSettingsWhenItIsAlreadyOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the first click takes the branch that turns it on.
        wifi.setWifiEnabled(false);
        NetworkTips.showNetworkTips(TestServer.activity(), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(wifi.isWifiEnabled());
        // A null here means the first click started no activity.
        assertNull(TestServer.nextStarted());

        // Wi-Fi is now on, so the same click opens the system settings screen instead.
        NetworkTips.showNetworkTips(TestServer.activity(), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, TestServer.nextStarted().getAction());
    }
}
