package com.talvirio.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.TelnonoSdk;
import com.talvirio.sdk.export.listener.OnInitListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

/**
 * A small host app: starts the SDK and, once init succeeds and the interstitial is cached, shows
 * it, printing each callback.
 */
public class ExampleHostActivity extends Activity {

    static final String PLACEMENT_ID = "inter_1";

    static volatile boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TelnonoSdk sdk = Telnono.getInstance().getSdk(this);
        sdk.init("example-token", "example-app-key", new OnInitListener() {
            @Override
            public void onSuccessful() {
                print("init success");
                sdk.waitForAd(PLACEMENT_ID, new OnWaitListener() {
                    @Override
                    public void waitBack(String placementId) {
                        print("ad cached: " + placementId);
                        sdk.showInterstitial(PLACEMENT_ID, showListener);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                print("init failed: " + code + " " + message);
                closed = true;
            }
        });
    }

    private final OnInterstitialShowListener showListener = new OnInterstitialShowListener() {
        @Override
        public void onInterstitialImpression() {
            print("interstitial impression");
        }

        @Override
        public void onInterstitialClick() {
            print("interstitial click");
        }

        @Override
        public void onInterstitialClose() {
            print("interstitial close");
            closed = true;
        }

        @Override
        public void onInterstitialError(int errorCode, String message) {
            print("interstitial error: " + errorCode + " " + message);
            closed = true;
        }
    };

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
