// Stand-in for the Triton Digital Android SDK (ads): AdLoader, answers an ad request with an ad
// built from it: the resolution bundle's "url" is the request's host with its query parameters.
// A request without a host gets no ad (no "url").
package com.tritondigital.ads;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdLoader {

    private AdLoaderListener listener;

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * onAdLoadingError is never called here; the SDK reports failed requests through it.
     */
    public void load(AdRequestBuilder request) {
        final Bundle adResolutionBundle = new Bundle();
        if (request.host != null) {
            Uri.Builder url = Uri.parse(request.host).buildUpon();
            for (Map.Entry<String, String> parameter : request.queryParameters.entrySet()) {
                url.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            adResolutionBundle.putString("url", url.build().toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(AdLoader.this, adResolutionBundle);
            }
        });
    }

    public interface AdLoaderListener {

        void onAdLoaded(AdLoader adLoader, Bundle adResolutionBundle);

        void onAdLoadingError(AdLoader adLoader, int errorCode);
    }
}
