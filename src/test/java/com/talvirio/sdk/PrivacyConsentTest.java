package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.talvirio.sdk.ads.listener.OnConsentShowListener;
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
public class PrivacyConsentTest {

    private AdServerStub server;
    private final List<String> calls = new ArrayList<>();

    private final OnConsentShowListener listener = new OnConsentShowListener() {
        @Override
        public void onShowFailed(int code, String msg) {
            calls.add("failed " + code);
        }

        @Override
        public void onShowSuccess() {
            calls.add("success");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServer.start("mediation-config.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void consentIsShownThroughTheAppLovinAdapterOnceTheConfigurationHasSetItUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelnonoSdk sdk = Telnono.getInstance().getSdk(activity);
        sdk.init("token", "app-key", null);

        // The configuration (and with it the adapter) has not arrived yet.
        sdk.showConsent(listener);
        assertEquals(Arrays.asList("failed -1"), calls);

        calls.clear();
        sdk.waitForAd("inter_1", id -> calls.add("cached"));
        TestServer.await(() -> calls.contains("cached"));
        sdk.showConsent(listener);
        TestServer.await(() -> calls.contains("success"));
        assertEquals(Arrays.asList("cached", "success"), calls);
        // The stand-in's user geography is not GDPR.
        assertFalse(sdk.isConsentShowed());
    }
}
