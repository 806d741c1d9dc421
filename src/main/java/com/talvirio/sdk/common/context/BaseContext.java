package com.talvirio.sdk.common.context;

import android.content.Context;

import com.talvirio.sdk.entity.KSAppEntity;

/**
 * Holder of the SDK's current Context, the application Context, the app identity and the geo.
 * MainContext is the root (no parent); every sub-context is built with the MainContext as its
 * parent and the MainContext's app identity.
 */
public class BaseContext {

    private Context context;

    private Context applicationContext;

    /**
     * Fixed at construction; sub-contexts receive the MainContext's value.
     */
    private final KSAppEntity appInfo;

    /**
     * "KR" until setGeo is called.
     */
    private String geo = "KR";

    /**
     * After stopSetContext, setContext no longer replaces the current context.
     */
    private boolean contextLocked = false;

    public BaseContext(BaseContext parent, Context context, KSAppEntity appInfo) {
        this.context = context;
        // Taken once from the given context; setContext does not change it.
        this.applicationContext = context.getApplicationContext();
        this.appInfo = appInfo;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Ignored after stopSetContext.
     */
    public void setContext(Context context) {
        if (!contextLocked) {
            this.context = context;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public void stopSetContext() {
        contextLocked = true;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public KSAppEntity getAppInfo() {
        return appInfo;
    }
}
