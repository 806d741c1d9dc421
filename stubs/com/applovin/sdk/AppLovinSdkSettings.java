// Stand-in for the AppLovin MAX SDK: AppLovinSdkSettings, the settings applied before
// initialisation.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();
    private boolean muted;
    private boolean verboseLogging;

    public AppLovinSdkSettings(Context context) {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVerboseLogging(boolean verbose) {
        this.verboseLogging = verbose;
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }

    /**
     * Consent-flow settings; no debug geography is set, so it reads UNKNOWN.
     */
    public static class TermsAndPrivacyPolicyFlowSettings {

        public AppLovinSdkConfiguration.ConsentFlowUserGeography getDebugUserGeography() {
            return AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN;
        }
    }
}
