package com.talvirio.sdk.entity;

import android.content.Context;

/**
 * A request body: app key, ad module and token, with the package of the calling app.
 */
public class SDKRequestEntity {
    private String packageName;
    private String appKey;
    private String adModule;
    private String token;

    /**
     * Sets all four fields together; the package name always comes from the given context, never
     * from the caller.
     */
    public void initRequestEntity(Context context, String appKey, String adModule, String token) {
        this.packageName = context.getPackageName();
        this.appKey = appKey;
        this.adModule = adModule;
        this.token = token;
    }
}
