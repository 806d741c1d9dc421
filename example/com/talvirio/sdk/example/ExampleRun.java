package com.talvirio.sdk.example;

import com.talvirio.sdk.TestServer;

import org.junit.Rule;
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

    @Rule
    public final TestServer server = new TestServer("sample-config.json");

    @Test
    public void run() {
        Robolectric.buildActivity(ExampleHostActivity.class).setup();
        TestServer.await(() -> ExampleHostActivity.closed);
    }
}
