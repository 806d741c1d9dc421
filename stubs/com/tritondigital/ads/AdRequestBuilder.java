// Stand-in for the Triton Digital Android SDK (ads): AdRequestBuilder, an audio ad request made of
// a host and query parameters.
package com.tritondigital.ads;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequestBuilder {

    final Map<String, String> queryParameters = new LinkedHashMap<>();
    String host;

    public AdRequestBuilder(Context context) {
    }

    public AdRequestBuilder addQueryParameter(String name, int value) {
        queryParameters.put(name, String.valueOf(value));
        return this;
    }

    public AdRequestBuilder addQueryParameter(String name, String value) {
        queryParameters.put(name, value);
        return this;
    }

    public AdRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }
}
