package com.talvirio.sdk.privacy;

import android.content.Context;

import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.listener.OnConsentShowListener;
import com.talvirio.sdk.ads.listener.OnPrivacyInitListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;

/**
 * Consent module. The consent form and the consent state come from the AppLovin adapter's
 * consent service ("AppLovinMediation"), when that adapter is available.
 */
public class PrivacyManager {

    private static PrivacyManager instance;

    /**
     * Created lazily under the class lock on first call.
     */
    public static synchronized PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    /**
     * Nothing has to be prepared before the consent form can be asked for, so init completes at
     * once; that completion finishes the SDK init.
     */
    public void init(Context context, OnPrivacyInitListener listener) {
        // Completes synchronously on the caller's thread, before init returns.
        listener.onInitCompleted();
    }

    /**
     * Shows the consent flow through the AppLovin adapter (which needs the current Activity);
     * fails with -1 when no such adapter is available.
     */
    public void showPrivacyOptions(Context context, OnConsentShowListener listener) {
        // The source name must match the adapter's "AppLovinMediation" name exactly, as given in
        // the configuration's adSource.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("AppLovinMediation");
        if (adapter == null) {
            if (listener != null) {
                // With a null listener, a missing adapter is reported to nobody.
                listener.onShowFailed(-1, "no consent flow available");
            }
            return;
        }
        // The listener is passed on even when it is null.
        adapter.showConsentFlow(listener);
    }

    /**
     * True when the consent service places the user under GDPR, so the app must offer the
     * privacy options.
     */
    public boolean isPrivacyOptionsRequired() {
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter("AppLovinMediation");
        // With no adapter, the answer is false, so the options are not offered.
        return adapter != null && adapter.isGDPRGeo();
    }
}
