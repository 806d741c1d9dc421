// Stand-in for the AppLovin MAX SDK: AppLovinSdkSettings, the settings applied before
// initialisation.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public AppLovinSdkSettings(Context context) {
    }

    /**
     * The stand-in plays no sound and writes no log, so there is nothing to apply.
     */
    public void setMuted(boolean muted) {
    }

    public void setVerboseLogging(boolean verbose) {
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
