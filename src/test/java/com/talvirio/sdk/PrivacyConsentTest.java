/*
 * Checks that showing the consent flow, reading whether consent applies and registering a
 * privacy-init listener all depend on the AppLovin adapter that the downloaded configuration sets
 * up. The single test calls showConsent before any configuration has arrived. It then waits for an
 * interstitial placement to be cached, which needs the configuration in place, and repeats the
 * calls.
 */
package com.talvirio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @Rule
    public final TestServer server = new TestServer("mediation-config.json");

    /**
     * Listener callbacks append here; a failure keeps only its code.
     */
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

    @Test
    public void consentAndPrivacyInitGoThroughTheAppLovinAdapterOnceTheConfigurationHasSetItUp() {
        TelnonoSdk sdk = Telnono.getInstance().getSdk(TestServer.activity());
        sdk.init("token", "app-key", null);

        // The configuration (and with it the adapter) has not arrived yet.
        sdk.showConsent(listener);
        // This is asserted without running the looper, so the -1 failure is reported synchronously
        // inside showConsent.
        assertEquals(Arrays.asList("failed -1"), calls);

        calls.clear();
        // The callback fires once inter_1 has an ad, and by then the configuration has been
        // applied.
        sdk.waitForAd("inter_1", id -> calls.add("cached"));
        TestServer.await(() -> calls.contains("cached"));
        sdk.showConsent(listener);
        TestServer.await(() -> calls.contains("success"));
        assertEquals(Arrays.asList("cached", "success"), calls);
        // The adapter's AppLovin SDK answers the stand-in's geography: UNKNOWN, then GDPR.
        assertFalse(sdk.isConsentShowed());
        // isConsentShowed follows the geography set on the AppLovin SDK instance: it is false
        // before GDPR is set here and true after.
        AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getConfiguration()
                .setConsentFlowUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
        assertTrue(sdk.isConsentShowed());

        // The AppLovin SDK has initialised for the load: a privacy listener is called back at once.
        calls.clear();
        sdk.registerPrivacyInitListener(() -> calls.add("privacy ready"));
        // This is checked with no await, so the listener runs during registerPrivacyInitListener
        // itself.
        assertEquals(Arrays.asList("privacy ready"), calls);
    }
}
