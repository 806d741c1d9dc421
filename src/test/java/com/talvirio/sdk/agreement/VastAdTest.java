/*
 * Tests VAST bids end to end under Robolectric. setUp reinitialises the SDK before each test, and
 * each test waits for availability, shows the ad, and builds VastPlayerActivity from the started
 * Intent. The find helper digs the VideoView or CloseButton out of the layout, and the video's
 * prepare, progress and completion are driven through its shadow. Assertions count the tracking
 * requests the test server receives and check that AgreementManager's entries for a creative id
 * are gone after close. The offline cases instead check that media is downloaded once and played
 * from a local file named by HashUtils.hash of its URL.
 */
package com.talvirio.sdk.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.talvirio.sdk.Recorder;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.agreement.vast.ui.CloseButton;
import com.talvirio.sdk.agreement.vast.ui.VastPlayerActivity;
import com.talvirio.sdk.net.util.HashUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A DSP bid with VAST markup: parsed by AgreementManager, played in VastPlayerActivity, its
 * tracking URLs fired to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VastAdTest {

    @Rule
    public final TestServer server = new TestServer("offline-config.json");

    /**
     * Reassigned in setUp, so every test starts with a fresh init for vast_inter.
     */
    private TelnonoSdk sdk;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        sdk = TestServer.init("vast_inter");
    }

    /**
     * Searches depth first in pre-order and returns the first view that is an instance of type,
     * checking view itself before its children. It returns null when nothing matches, so a caller
     * that dereferences the result fails with a NullPointerException if the view is absent.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void vastBidIsPlayedTrackedAndClosed() {
        // The bid is not fetched yet, so the first check is false and triggers the load that the
        // await then polls for.
        assertFalse(sdk.isAdAvailable("vast_inter"));
        TestServer.await(() -> sdk.isAdAvailable("vast_inter"));
        sdk.showInterstitial("vast_inter", new Recorder(calls));
        Intent intent = TestServer.nextStarted();
        // The creative id keys the controller, listener and VAST entity that AgreementManager must
        // drop by the end.
        String createId = intent.getStringExtra("createId");
        assertEquals("cr-1", createId);
        ActivityController<VastPlayerActivity> controller =
                Robolectric.buildActivity(VastPlayerActivity.class, intent).setup();
        View content = controller.get().findViewById(android.R.id.content);
        VideoView video = find(content, VideoView.class);
        // The online bid plays straight from the media URL in the markup.
        assertEquals(server.baseUrl() + "/media/video.mp4", shadowOf(video).getVideoPath());

        // The shadow VideoView never prepares on its own, so the listener is called by hand; it is
        // passed a null player.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // With a duration of 4000 ms, a position of 2500 is 62.5%: past the 50% midpoint but short
        // of 75%, so midpoint is the last quartile expected here.
        shadowOf(video).setDuration(4000);
        video.seekTo(2500);
        TestServer.await(() -> calls.contains("impression")
                && server.received("/track/notice").size() == 1
                && server.received("/vast/start").size() == 1
                && server.received("/vast/imp").size() == 1
                && server.received("/vast/midpoint").size() == 1);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The close button finishes the activity, which the next line asserts.
        find(content, CloseButton.class).performClick();
        assertTrue(controller.get().isFinishing());
        // The lifecycle is run to destroy before waiting, because the close callback, the close
        // tracking and the removal of the createId entries are only expected after it.
        controller.pause().stop().destroy();
        TestServer.await(() -> calls.contains("close")
                && server.received("/vast/complete").size() == 1
                && server.received("/vast/close").size() == 1);
        assertEquals(Arrays.asList("impression", "close"), calls);
        assertNull(AgreementManager.getInstance().getController(createId));
        assertNull(AgreementManager.getInstance().getShowListener(createId));
        assertNull(AgreementManager.getInstance().getVastEntity(createId));
    }

    @Test
    public void offlineVastAdsAreCachedOneAfterAnotherAndPlayedFromTheFileCache() {
        assertFalse(sdk.isAdAvailable("offvast_inter"));
        // Polled before the request is recorded, isAdAvailable would ask (and cache) once more.
        TestServer.await(() -> server.received("/offline").size() == 1);
        TestServer.await(() -> sdk.isAdAvailable("offvast_inter"));
        // The video and its companion image are each fetched exactly once while caching.
        assertEquals(1, server.received("/media/offline.mp4").size());
        assertEquals(1, server.received("/media/offline.png").size());
        // a second offline VAST ad in the process is cached too
        assertFalse(sdk.isAdAvailable("offvast2_inter"));
        TestServer.await(() -> sdk.isAdAvailable("offvast2_inter"));
        sdk.showInterstitial("offvast_inter", null);
        // The show is asynchronous, so the started Intent is read only after the cr-3 controller
        // exists.
        TestServer.await(() -> AgreementManager.getInstance().getController("cr-3") != null);
        Intent intent = TestServer.nextStarted();
        VastPlayerActivity activity = Robolectric.buildActivity(VastPlayerActivity.class, intent).setup().get();
        String path = shadowOf(find(activity.findViewById(android.R.id.content), VideoView.class)).getVideoPath();
        // The path is a local file from the cache, not a URL; the path doubles as the failure
        // message.
        assertTrue(path, new File(path).isFile());
        // the second ad has no companion image and plays too
        sdk.showInterstitial("offvast2_inter", null);
        TestServer.await(() -> AgreementManager.getInstance().getController("cr-4") != null);
    }

    @Test
    public void offlineVastAdsAskedForAtOnceAreBothCachedAndPlayTheirOwnVideos() {
        // placements of their own: the ones above stay cached in the SDK for the class's later cases
        assertFalse(sdk.isAdAvailable("offvast3_inter"));
        assertFalse(sdk.isAdAvailable("offvast4_inter"));
        // Both placements are asked for before either is ready, so two /offline requests are
        // awaited first.
        TestServer.await(() -> server.received("/offline").size() == 2);
        TestServer.await(() -> sdk.isAdAvailable("offvast3_inter") && sdk.isAdAvailable("offvast4_inter"));
        // Each row holds a placement, its creative id and the media file name its VAST names.
        String[][] ads = {{"offvast3_inter", "cr-5", "third.mp4"}, {"offvast4_inter", "cr-6", "fourth.mp4"}};
        for (String[] ad : ads) {
            sdk.showInterstitial(ad[0], null);
            TestServer.await(() -> AgreementManager.getInstance().getController(ad[1]) != null);
            VastPlayerActivity activity = Robolectric.buildActivity(VastPlayerActivity.class, TestServer.nextStarted()).setup().get();
            String path = shadowOf(find(activity.findViewById(android.R.id.content), VideoView.class)).getVideoPath();
            // A cached file is named by the hash of its media URL plus .mp4, so this proves each
            // ad plays its own video, not the other's.
            assertTrue(path, path.endsWith(HashUtils.hash(server.baseUrl() + "/media/" + ad[2]) + ".mp4") && new File(path).isFile());
        }
    }

    @Test
    public void vastWithoutMediaFileIsNotOffered() {
        assertFalse(sdk.isAdAvailable("novast_inter"));
        // The parse failure is logged under bidding_request with this exact reason string.
        TestServer.await(() -> TestServer.logged("bidding_request",
                params -> "dsp parse failed,-1parse vast failed".equals(params.getString("reason"))));
        // Even after the failed parse, the placement is still not offered.
        assertFalse(sdk.isAdAvailable("novast_inter"));
    }
}
