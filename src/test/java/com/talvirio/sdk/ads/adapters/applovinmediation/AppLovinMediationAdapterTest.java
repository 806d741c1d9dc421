/*
 * Exercises the AppLovin mediation adapter directly, as the SDK's mediation layer calls it. It
 * initialises the adapter, loads interstitial, rewarded-interstitial and app-open ads for
 * placement p1, and shows them with listeners that append events to one list. After each load or
 * show the main looper is run, so queued callbacks arrive before the list is compared. One test
 * shows that loading a second ad on a placement leaves the first ad its own show events. Another
 * shows that an app-open ad whose display fails reports -1 to its show listener.
 */
package com.talvirio.sdk.ads.adapters.applovinmediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.NoxRewardedInterstitialAd;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AppLovin adapter on the MAX stand-in, called as the SDK's mediation calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinMediationAdapterTest {

    /**
     * Each test instance builds its own host activity, adapter and call list.
     */
    private final Activity activity = TestServer.activity();
    private final AppLovinMediationAdapter adapter = new AppLovinMediationAdapter("AppLovinMediation");
    private final List<String> calls = new ArrayList<>();

    private final OnAdapterInitListener initListener = new OnAdapterInitListener() {
        @Override
        public void onInitSuccess() {
            calls.add("init success");
        }

        @Override
        public void onInitFailed() {
            calls.add("init failed");
        }
    };

    /**
     * Runs every message already queued on the main looper without advancing time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The ad as the SDK hands it to a show: its ids, its type and a paid listener.
     */
    private static <T extends NoxAd> T ad(T ad, String adId, int adType) {
        ad.setPlacementId("p1");
        ad.setAdId(adId);
        ad.setAdType(adType);
        ad.setAdPaidListener(revenue -> { });
        return ad;
    }

    @Test
    public void initForResultSucceedsEachTimeOnceTheAppLovinSdkIsEnabled() {
        // Initialises the AppLovin SDK first and lets its callback run, so both initForResult
        // calls report success with no further looper run.
        AppLovinSdk.getInstance(activity).initializeSdk(configuration -> { });
        idle();
        adapter.initForResult(activity, null, initListener);
        adapter.initForResult(activity, null, initListener);
        assertEquals(Arrays.asList("init success", "init success"), calls);
    }

    /**
     * A second ad loaded on the placement leaves the first one its own events.
     */
    @Test
    public void theFirstOfTwoAdsLoadedOnAPlacementHearsItsOwnShow() {
        // The init result is not checked here, since calls is cleared after the loads.
        adapter.initForResult(activity, null, initListener);
        idle();
        // Both formats load ad-1 and then ad-2 on the same placement and unit. The looper runs
        // after each pair, so the first pair's queued callbacks run before ad-2 loads.
        for (String adId : Arrays.asList("ad-1", "ad-2")) {
            adapter.loadInterstitialAd(activity, "p1", "unit", adId, null, null);
            adapter.loadRewardedInterstitialAd(activity, "p1", "unit", adId, null, null);
            idle();
        }
        calls.clear();
        // The show asks for ad-1, although ad-2 is the latest ad loaded on p1.
        adapter.showInterstitialAd(activity, ad(new InterstitialAd(), "ad-1", 5), new OnInterstitialShowListener() {
            @Override
            public void onInterstitialClose() {
                calls.add("close");
            }

            @Override
            public void onInterstitialClick() {
            }

            @Override
            public void onInterstitialImpression() {
                calls.add("impression");
            }

            @Override
            public void onInterstitialError(int code, String message) {
                calls.add("error");
            }
        });
        adapter.showRewardedInterstitialAd(activity, ad(new NoxRewardedInterstitialAd(), "ad-1", 9), new Recorder(calls));
        idle();
        // The interstitial's two events come before the rewarded interstitial's four within one
        // looper run, so each ad reached the listener it was shown with. The entry is a plain
        // "rewarded" because Recorder drops the message.
        assertEquals(Arrays.asList("impression", "close", "start", "finish", "rewarded", "close"), calls);
    }

    @Test
    public void anAppOpenAdThatFailsToDisplayTellsItsShowListener() {
        AdUnitEntity unit = new AdUnitEntity();
        unit.setAdUnitId("unit");
        // The app-open load takes an AdUnitEntity carrying the unit id as well as the unit string.
        adapter.loadAppOpenAds(activity, "p1", "unit", "ad-1", unit, null, null);
        idle();
        // A static flag on MaxAppOpenAd makes the next show fail to display.
        MaxAppOpenAd.failNextShow = true;
        adapter.showAppOpenAds(activity, ad(new AppOpenAd(), "ad-1", 10), new OnAppOpenAdsShowListener() {
            @Override
            public void onAppOpenAdsImpression() {
                calls.add("impression");
            }

            @Override
            public void onAppOpenAdsClick() {
            }

            @Override
            public void onAppOpenAdsClose() {
                calls.add("close");
            }

            @Override
            public void onAppOpenAdsError(int code, String message) {
                calls.add("error " + code);
            }
        });
        idle();
        // Only the error arrives: a show that failed to display records no impression and no
        // close.
        assertEquals(Arrays.asList("error -1"), calls);
    }
}
