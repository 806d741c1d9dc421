package com.talvirio.sdk.agreement.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of a SimpleNetwork request, delivered on the main thread.
 */
public interface RequestCallback {

    /**
     * @param request the request, null for a bad URL
     * @param e       the failure, null for a non-2xx status
     */
    void onFailed(Request request, IOException e);

    void onSuccess(Response response, String result);
}
