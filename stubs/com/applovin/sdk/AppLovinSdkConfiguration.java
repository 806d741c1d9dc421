// Stand-in for the AppLovin MAX SDK: AppLovinSdkConfiguration, the configuration given by
// initialisation. The stand-in makes no geography lookup, so the user geography is UNKNOWN.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return ConsentFlowUserGeography.UNKNOWN;
    }

    public enum ConsentFlowUserGeography {
        UNKNOWN,
        GDPR
    }
}
