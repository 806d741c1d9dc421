// Stand-in for the AppLovin MAX SDK: AppLovinSdkConfiguration, the configuration given by
// initialisation. The stand-in makes no geography lookup, so the user geography is UNKNOWN unless a
// test sets it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    private ConsentFlowUserGeography consentFlowUserGeography = ConsentFlowUserGeography.UNKNOWN;

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return consentFlowUserGeography;
    }

    /**
     * For tests only: the geography the configuration answers from now on.
     */
    public void setConsentFlowUserGeography(ConsentFlowUserGeography consentFlowUserGeography) {
        this.consentFlowUserGeography = consentFlowUserGeography;
    }

    /**
     * The SDK also has OTHER, which is missing here.
     */
    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR
    }
}
