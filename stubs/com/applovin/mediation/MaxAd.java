// Stand-in for the AppLovin MAX SDK: MaxAd, the ad handed to every MAX callback.
package com.applovin.mediation;

public class MaxAd {

    /**
     * Revenue of one impression, in USD.
     */
    private static final double REVENUE = 0.0025;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    /**
     * Every ad returns the same fixed revenue here, unlike MAX, where it varies per impression.
     */
    public double getRevenue() {
        return REVENUE;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /**
     * The stand-in network serves the ad unit itself, so its placement is the ad unit id.
     */
    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}
