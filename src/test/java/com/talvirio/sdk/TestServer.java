package com.talvirio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvirio.sdk.setting.server.ServerUrls;
import com.talvirio.sdk.stub.AdServerStub;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in ad server from the sample configuration and points every ServerUrls setting
 * at it; waits for what the SDK does off the main thread.
 */
public final class TestServer {

    private TestServer() {
    }

    public static AdServerStub start() throws Exception {
        return start("sample-config.json");
    }

    /**
     * The same, from another file of src/test/resources.
     */
    public static AdServerStub start(String file) throws Exception {
        // Android sets this property on every device; the JVM under Robolectric does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        AdServerStub server = AdServerStub.start(new File("src/test/resources/" + file));
        String base = "POST:" + server.baseUrl();
        ServerUrls.configUrl = base + "/config";
        ServerUrls.bidUrl = base + "/bid";
        ServerUrls.offlineUrl = base + "/offline";
        ServerUrls.actionLogUrl = base + "/log/action";
        ServerUrls.eventLogUrl = base + "/log/event";
        ServerUrls.bidLogUrl = base + "/log/bid";
        ServerUrls.saLogUrl = base + "/log/sa";
        ServerUrls.statsUrl = base + "/log/stats";
        ServerUrls.callbackUrl = base + "/callback";
        ServerUrls.dspTestUrl = "GET:" + server.baseUrl() + "/probe/dsp";
        ServerUrls.adNetworkTestUrl = "GET:" + server.baseUrl() + "/probe/adnetwork";
        return server;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
