/*
 * Robolectric tests that call NoxBannerView.show on views added to the activity's layout and check
 * what the app's OnBannerShowListener hears. Each test waits with TestServer.await until the
 * needed ad is cached or a callback is recorded. Every listener writes its callbacks as strings
 * into the shared calls list, so the asserts check their order across all views in a test. setUp
 * must run first, because it creates the layout that addView fills and initialises the SDK that
 * show relies on. The cases cover own banner and native placements, a show with an empty cache,
 * destroy, auto refresh, and an AppLovin click.
 */
package com.talvirio.sdk.ads.banner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoOptions;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.show.TelnonoAdManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NoxBannerView as the app uses it: show(placementId, listener) on a view in the app's layout,
 * for the SDK's own banner and native placements (config version 2.0.0, no network branch) and
 * an AppLovin-branch banner.
 */
@RunWith(RobolectricTestRunner.class)
public class NoxBannerViewTest {

    /**
     * JUnit applies this rule around each test, with the TestServer built from
     * telnono-config.json.
     */
    @Rule
    public final TestServer server = new TestServer("telnono-config.json");

    private Activity activity;
    private LinearLayout layout;
    /**
     * JUnit creates a new test object for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = TestServer.activity();
        layout = new LinearLayout(activity);
        // Setting the layout as the content view puts each view from addView into the activity's
        // hierarchy, as a banner in an app would be.
        activity.setContentView(layout);
        TestServer.init(activity, null);
    }

    @Test
    public void bannerAndNativePlacementsShowInTheViewAndTheAppHearsTheirImpressions() {
        TelnonoAdManager manager = TelnonoAdManager.getInstance();
        // Both ads must be cached before showing, because a show with nothing cached reports "no
        // cache source" (see the next test).
        TestServer.await(() -> manager.hasCachedAd("own_banner") && manager.hasCachedAd("own_native"));

        NoxBannerView banner = addView();
        banner.show("own_banner", new Listener("banner"));
        // The impression arrives later, so the test waits for it before looking at the views.
        TestServer.await(() -> calls.contains("banner impression"));
        // The adapter's banner view sits in the view the SDK nested into the app's one.
        ViewGroup nested = (ViewGroup) banner.getChildAt(0);
        assertTrue(nested.getChildAt(0) instanceof MaxAdView);
        // After a show, MainContext keeps the listener under the placement id, and destroyAd
        // removes it again (checked in the next test).
        assertNotNull(mainContext().getBannerShowListener("own_banner"));

        NoxBannerView nativeBanner = addView();
        nativeBanner.show("own_native", new Listener("native"));
        TestServer.await(() -> calls.contains("native impression"));
        // A native placement puts a NoxNativeView straight into the banner view, and the adapter's
        // MaxNativeAdView sits inside it.
        NoxNativeView nativeView = (NoxNativeView) nativeBanner.getChildAt(0);
        assertTrue(nativeView.getChildAt(0) instanceof MaxNativeAdView);

        // Only impressions are expected, in show order, because each show is awaited before the
        // next one starts.
        assertEquals(Arrays.asList("banner impression", "native impression"), calls);
    }

    @Test
    public void aShowWithNothingCachedFailsAndDestroyReleasesTheBannerAndItsListener() {
        TelnonoAdManager manager = TelnonoAdManager.getInstance();
        // Only one ad is cached at this point, which is why the second show below misses.
        TestServer.await(() -> manager.hasCachedAd("own_banner"));

        // The cache holds one ad: the first view takes it, the second finds nothing.
        NoxBannerView first = addView();
        first.show("own_banner", new Listener("first"));
        NoxBannerView second = addView();
        second.show("own_banner", new Listener("second"));
        TestServer.await(() -> calls.contains("first impression"));
        // The second view's error is recorded before the first view's impression. Its string is
        // the listener name, "error", code -1 and the message "no cache source".
        assertEquals(Arrays.asList("second error -1 no cache source", "first impression"), calls);
        // once the next ad is cached, a retry with another listener is heard by that listener
        TestServer.await(() -> manager.hasCachedAd("own_banner"));
        second.show("own_banner", new Listener("retry"));
        // The third entry must come from the "retry" listener. The listener that failed earlier on
        // this view is not called again.
        TestServer.await(() -> calls.size() == 3);
        assertEquals("retry impression", calls.get(2));

        first.destroyAd();
        // destroyAd removes the nested views from the banner view and takes the listener out of
        // MainContext.
        assertEquals(0, first.getChildCount());
        assertNull(mainContext().getBannerShowListener("own_banner"));
    }

    @Test
    public void withAutoRefreshOnAVisibleBannerShowsTheNextCachedAdAfterTheInterval() {
        // These options come from the shared Telnono instance, so the finally block turns auto
        // refresh off again for later tests.
        TelnonoOptions options = Telnono.getInstance().getTelnonoOptions();
        options.setBannerAutoRefresh(true);
        options.setBannerAutoRefreshIntervalSec(30);
        try {
            TelnonoAdManager manager = TelnonoAdManager.getInstance();
            TestServer.await(() -> manager.hasCachedAd("own_banner"));
            NoxBannerView banner = addView();
            banner.show("own_banner", new Listener("banner"));
            // Showing took the cached ad and started the next load.
            TestServer.await(() -> calls.contains("banner impression") && manager.hasCachedAd("own_banner"));

            // Moving the main looper forward 31 seconds passes the 30-second interval by one
            // second, which lets the refresh run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // The refresh shows the next cached ad, and its impression goes to the same listener,
            // so the list holds two identical entries.
            TestServer.await(() -> calls.size() == 2);
            assertEquals(Arrays.asList("banner impression", "banner impression"), calls);
        } finally {
            options.setBannerAutoRefresh(false);
        }
    }

    @Test
    public void aClickOnAnAppLovinBannerReachesTheApp() {
        // This placement shows through the third-party branch, so the test waits on
        // ThirdSpecialMediationManagerHelper rather than on TelnonoAdManager.
        TestServer.await(() -> ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd("third_banner") != null);
        NoxBannerView banner = addView();
        banner.show("third_banner", new Listener("banner"));
        TestServer.await(() -> calls.contains("banner impression"));
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // The click goes to the view nested one level inside the banner view. It reaches the app
        // as "banner click" after the impression.
        TestServer.await(() -> calls.contains("banner click"));
        assertEquals(Arrays.asList("banner impression", "banner click"), calls);
    }

    /**
     * Each call adds another NoxBannerView as a sibling in the same layout.
     */
    private NoxBannerView addView() {
        NoxBannerView view = new NoxBannerView(activity);
        layout.addView(view);
        return view;
    }

    private static MainContext mainContext() {
        // The default context is cast to MainContext so its banner listeners can be read.
        return (MainContext) ContextProxy.getDefaultContext();
    }

    /**
     * An inner class, so it can write to the outer test's calls list. The name tells apart several
     * listeners in one test.
     */
    private class Listener implements OnBannerShowListener {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void onBannerError(int errorCode, String errorMessage) {
            // For example, name "second", code -1 and message "no cache source" give "second error
            // -1 no cache source".
            calls.add(name + " error " + errorCode + " " + errorMessage);
        }

        @Override
        public void onBannerClick() {
            calls.add(name + " click");
        }

        @Override
        public void onBannerImpression() {
            calls.add(name + " impression");
        }
    }
}
