// Stand-in for the AppLovin MAX SDK: AppLovinCmpService, the consent-management service. It shows
// no UI; the consent flow completes at once without an error.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinCmpService {

    /**
     * Always true here; in the SDK this depends on a supported CMP being integrated.
     */
    public boolean hasSupportedCmp() {
        return true;
    }

    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
    }

    public interface OnCompletedListener {

        void onCompleted(AppLovinCmpError error);
    }
}
