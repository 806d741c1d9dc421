/*
 * Tests two AbstractAdapter behaviours. First, a rewarded interstitial whose recorded load moment
 * is an hour old no longer counts as ready. Second, an initForResult that throws reaches the init
 * listener as a failure and does not block a later attempt. The first test works through
 * TelnonoSdk.isAdReady with mediation-config.json and edits the adapter's
 * rewardedInterstitialMomentMap. The second test builds an anonymous adapter and calls
 * initAdapterForResult twice.
 */
package com.talvirio.sdk.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractAdapterTest {

    @Rule
    public final TestServer server = new TestServer("mediation-config.json");

    /**
     * The load moments are taken with System.currentTimeMillis, which Robolectric's clock does not
     * move, so the test dates the recorded moment back by an hour.
     */
    @Test
    public void aRewardedInterstitialLoadedAnHourAgoIsNoLongerReady() {
        TelnonoSdk sdk = TestServer.init("ri_gold");
        TestServer.await(() -> sdk.isAdReady("ri_gold"));

        // The adapter registered as "AppLovinMediation" holds the load moments for ri_gold.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("AppLovinMediation");
        // Subtracts 3,600,000 ms, which is one hour, from every recorded moment.
        adapter.rewardedInterstitialMomentMap.replaceAll((adId, moment) -> moment - 3_600_000L);
        assertFalse(sdk.isAdReady("ri_gold"));
    }

    @Test
    public void anInitThatThrowsIsReportedAsFailedAndTriedAgain() {
        List<String> calls = new ArrayList<>();
        // An adapter whose initForResult records "init" and then throws.
        AbstractAdapter adapter = new AbstractAdapter("Throwing") {
            @Override
            protected void init(Context context, AdUnitEntity adUnitConfig, OnVideoPlacementAvailableListener listener) {
            }

            @Override
            protected void initForResult(Context context, AdUnitEntity adUnitConfig, OnAdapterInitListener initListener) {
                calls.add("init");
                throw new IllegalStateException("no network SDK");
            }

            @Override
            public String getAdapterVersion() {
                return "1.0.0";
            }
        };
        OnAdapterInitListener listener = new OnAdapterInitListener() {
            @Override
            public void onInitFailed() {
                calls.add("failed");
            }

            @Override
            public void onInitSuccess() {
                calls.add("success");
            }
        };
        // A BaseContext on the Robolectric application, with null first and third arguments.
        BaseContext context = new BaseContext(null, RuntimeEnvironment.getApplication(), null);

        adapter.initAdapterForResult("inter_1", context, new AdUnitEntity(), listener);
        adapter.initAdapterForResult("inter_1", context, new AdUnitEntity(), listener);
        // Each attempt reaches initForResult again and reports a failure, never a success. The
        // first failure does not stop the second try.
        assertEquals(Arrays.asList("init", "failed", "init", "failed"), calls);
    }
}
