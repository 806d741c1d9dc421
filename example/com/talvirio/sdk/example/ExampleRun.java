package com.talvirio.sdk.example;

import com.talvirio.sdk.TestServer;
import com.talvirio.sdk.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example host app under Robolectric against the stand-in server started from the
 * sample configuration (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStub server = TestServer.start();
        try {
            Robolectric.buildActivity(ExampleHostActivity.class).setup();
            TestServer.await(() -> ExampleHostActivity.closed);
        } finally {
            server.stop();
        }
    }
}
