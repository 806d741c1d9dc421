package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelnonoSdkInitTest {

    private AdServerStub server;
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

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initOffTheMainThreadIsRefusedThenSucceedsOnItAndAnswersARepeatAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TelnonoSdk sdk = Telnono.getInstance().getSdk(activity);

        Thread worker = new Thread(() -> sdk.init("token", "app-key", listener));
        worker.start();
        worker.join();
        assertEquals(Arrays.asList("failed -1"), calls);
        assertFalse(sdk.isInitialized());

        calls.clear();
        sdk.init("token", "app-key", listener);
        TestServer.await(() -> calls.contains("success")
                && AdPlacementManager.getInstance().getPlacement("inter_1") != null);
        assertTrue(sdk.isInitialized());
        assertEquals(1, server.received("/config").size());

        calls.clear();
        sdk.init("token", "app-key", listener);
        assertEquals(Arrays.asList("success"), calls);
        assertEquals(1, server.received("/config").size());
    }
}
