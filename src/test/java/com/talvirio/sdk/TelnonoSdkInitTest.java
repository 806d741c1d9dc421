/*
 * Checks three calls to init on one SDK instance. From a worker thread it is refused; on the main
 * thread it fetches the configuration once and succeeds; a repeat succeeds without fetching again.
 * The count of /config requests on the server tells a real fetch from a cached answer.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.export.listener.OnInitListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelnonoSdkInitTest {

    @Rule
    public final TestServer server = new TestServer("sample-config.json");

    private final List<String> calls = new ArrayList<>();

    private final OnInitListener listener = new OnInitListener() {
        @Override
        public void onSuccessful() {
            calls.add("success");
        }

        @Override
        public void onFailed(int code, String msg) {
            calls.add("failed " + code);
        }
    };

    @Test
    public void initOffTheMainThreadIsRefusedThenSucceedsOnItAndAnswersARepeatAtOnce() throws Exception {
        final TelnonoSdk sdk = Telnono.getInstance().getSdk(TestServer.activity());

        Thread worker = new Thread(() -> sdk.init("token", "app-key", listener));
        worker.start();
        // After join, any callback made on the worker thread has already run, so no looper run is
        // needed before the assertion.
        worker.join();
        assertEquals(Arrays.asList("failed -1"), calls);
        assertFalse(sdk.isInitialized());

        calls.clear();
        sdk.init("token", "app-key", listener);
        // Waiting for the placement as well ensures the configuration has been applied, not just
        // that success was reported.
        TestServer.await(() -> calls.contains("success")
                && AdPlacementManager.getInstance().getPlacement("inter_1") != null);
        assertTrue(sdk.isInitialized());
        assertEquals(1, server.received("/config").size());

        calls.clear();
        sdk.init("token", "app-key", listener);
        // This is asserted with no await: a repeat init answers success synchronously, and the
        // request count stays at 1.
        assertEquals(Arrays.asList("success"), calls);
        assertEquals(1, server.received("/config").size());
    }
}
