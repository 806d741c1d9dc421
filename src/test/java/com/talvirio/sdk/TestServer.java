package com.talvirio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.setting.server.ServerUrls;
import com.talvirio.sdk.stub.AdServerStub;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Rule that starts the stand-in ad server from a file of src/test/resources before each test,
 * points every ServerUrls setting at it and stops it afterwards; and the steps the tests share:
 * starting the SDK in a host activity and waiting for what it does off the main thread.
 */
public class TestServer extends ExternalResource {

    private final String file;
    private AdServerStub server;

    public TestServer(String file) {
        this.file = file;
    }

    @Override
    protected void before() throws Exception {
        // Android sets this property on every device; the JVM under Robolectric does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // The path is relative to the working directory, so tests must run from the module
        // directory.
        server = AdServerStub.start(new File("src/test/resources/" + file));
        // Every ServerUrls value carries its HTTP method before the URL, as "POST:" plus the
        // address.
        String base = "POST:" + server.baseUrl();
        ServerUrls.configUrl = base + "/config";
        ServerUrls.bidUrl = base + "/bid";
        ServerUrls.offlineUrl = base + "/offline";
        ServerUrls.actionLogUrl = base + "/log/action";
        ServerUrls.eventLogUrl = base + "/log/event";
        ServerUrls.bidLogUrl = base + "/log/bid";
        ServerUrls.saLogUrl = base + "/log/sa";
        ServerUrls.statsUrl = base + "/log/stats";
        // The two probe URLs use GET; every other URL uses POST.
        ServerUrls.dspTestUrl = "GET:" + server.baseUrl() + "/probe/dsp";
        ServerUrls.adNetworkTestUrl = "GET:" + server.baseUrl() + "/probe/adnetwork";
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public List<String> received(String path) {
        return server.received(path);
    }

    public static Activity activity() {
        // setup() takes the activity through create, start and resume, so the SDK gets a resumed
        // host.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the SDK in a new host activity; see {@link #init(Activity, String)}.
     */
    public static TelnonoSdk init(String placementId) {
        return init(activity(), placementId);
    }

    /**
     * Starts the SDK in the activity and waits until init succeeds and, unless placementId is
     * null, the configuration has set up that placement.
     */
    public static TelnonoSdk init(Activity activity, String placementId) {
        TelnonoSdk sdk = Telnono.getInstance().getSdk(activity);
        // A one-element array, because the anonymous listener cannot assign a local variable. The
        // listener runs on the looper that await drives.
        final boolean[] ready = new boolean[1];
        sdk.init("token", "app-key", new OnInitListener() {
            @Override
            public void onSuccessful() {
                ready[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        await(() -> ready[0]
                && (placementId == null || AdPlacementManager.getInstance().getPlacement(placementId) != null));
        return sdk;
    }

    /**
     * Waits, as the app does with waitForAd, until the placement has an ad.
     */
    public static void awaitAd(TelnonoSdk sdk, String placementId) {
        final boolean[] cached = new boolean[1];
        // A one-element array for the same reason as in init.
        sdk.waitForAd(placementId, id -> cached[0] = true);
        await(() -> cached[0]);
    }

    /**
     * The next activity started in the application (null if none).
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Whether an analytics event of that name was logged with parameters that match.
     */
    public static boolean logged(String event, Predicate<Bundle> params) {
        // This matches any event logged so far, including those from earlier in the test.
        return FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.first.equals(event) && params.test(e.second));
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        // A wall-clock limit of 10000 ms, not looper time.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only tasks already due on the main looper. The sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
