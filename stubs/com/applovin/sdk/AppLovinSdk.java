// Stand-in for the AppLovin MAX SDK: AppLovinSdk, the SDK entry point. One shared instance;
// initialisation completes at once and hands a configuration to its listener.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    public static final String VERSION = "12.1.0";

    private static AppLovinSdk instance;

    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();
    private AppLovinSdkSettings settings;
    private boolean enabled;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(new AppLovinSdkSettings(context));
        }
        return instance;
    }

    /**
     * Returns the shared instance, now using the given settings.
     */
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        getInstance(context).settings = settings;
        return instance;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                enabled = true;
                listener.onSdkInitialized(configuration);
            }
        });
    }

    /**
     * The stand-in serves every ad itself, whatever the provider.
     */
    public void setMediationProvider(String provider) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    /**
     * The stand-in has no debugger screen to show.
     */
    public void showMediationDebugger() {
    }

    public interface SdkInitializationListener {

        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
