/*
 * A plain mutable holder of one revenue event, with no logic or validation. placementId and
 * sourceId have setters but no getters, so they can be written but not read here.
 */
package com.talvirio.sdk.entity;

/**
 * One paid event of an ad: per-impression revenue, currency, format, precision and the network
 * that served it.
 */
public class AdRevenueEntity {
    private String placementId;
    /**
     * Defaults to 0.0 until setRevenue is called, so an unset value reads as zero revenue rather
     * than as missing.
     */
    private double revenue;
    private String currency;
    private String format;
    /**
     * Stored as free text; no set of allowed precision values is enforced.
     */
    private String precisionType;
    private String sourceId;
    private String network;
    private String networkId;

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPrecisionType() {
        return precisionType;
    }

    public void setPrecisionType(String precisionType) {
        this.precisionType = precisionType;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }
}
