/*
 * Maps an ad source name to the fixed int flag that mediation logs carry. The constants are
 * private, so getAdSourceFlag is the only way to get them.
 */
package com.talvirio.sdk.export;

/**
 * Numeric flags of the ad sources, as sent in mediation action logs.
 */
public class AdSource {
    private static final int UNKNOWN = 0;
    private static final int TELNONO = 1;
    private static final int TELNONO_DSP = 2;
    private static final int ADMOB = 3;
    private static final int MOPUB = 4;
    private static final int IRONSOURCE = 5;
    private static final int APPLOVIN = 6;
    private static final int TRADPLUS = 7;

    public static int getAdSourceFlag(String sourceName) {
        // This check comes first because switching on a null String throws NullPointerException.
        if (sourceName == null) {
            return UNKNOWN;
        }
        // The match is exact and case-sensitive: "AdMobMediation" gives 3, but "admobmediation" or
        // any unlisted name falls to 0.
        switch (sourceName) {
            case "Telnono":
                return TELNONO;
            case "TelnonoDsp":
                return TELNONO_DSP;
            case "AdMobMediation":
                return ADMOB;
            case "MoPubMediation":
                return MOPUB;
            case "IronSourceMediation":
                return IRONSOURCE;
            case "AppLovinMediation":
                return APPLOVIN;
            case "TradPlusMediation":
                return TRADPLUS;
            default:
                return UNKNOWN;
        }
    }
}
