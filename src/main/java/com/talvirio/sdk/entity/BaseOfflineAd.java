/*
 * Plain mutable holder of the creative fields that OfflineAd inherits. It has no logic beyond
 * getters and setters, so any check of dataType or of the comma-joined lists happens in the code
 * that uses it. Every field starts at Java's default: 0 for the ints and updateTime, and null for
 * the strings.
 */
package com.talvirio.sdk.entity;

/**
 * Fields shared by a DSP/offline creative (OfflineAd) and its stored row (CachedAdEntity).
 * dataType 1 is HTML, 2 is VAST; the source lists are comma-joined.
 */
public class BaseOfflineAd {
    private int requestAdWidth;
    private int requestAdHeight;
    /**
     * Stays 0 until it is set, and 0 is neither the HTML (1) nor the VAST (2) value, so an
     * unfilled entity matches no data type.
     */
    private int dataType;
    private String adDataCachedPath;
    private long updateTime;
    private String sourceOnlineUrls;
    private String sourceCachedPaths;
    private String impNoticeLink;
    private String impTrackLinks;
    /**
     * The callback counts are plain ints starting at 0, and nothing here increments them, so
     * callers must set each new value themselves.
     */
    private int impCallbackTimes;
    private String clickTrackLinks;
    private int clickCallbackTimes;
    private String deeplink;

    public int getRequestAdWidth() {
        return requestAdWidth;
    }

    /**
     * Takes a boxed Integer but stores an int, so the argument is unboxed here; a null argument
     * throws NullPointerException instead of being stored.
     */
    public void setRequestAdWidth(Integer requestAdWidth) {
        this.requestAdWidth = requestAdWidth;
    }

    public int getRequestAdHeight() {
        return requestAdHeight;
    }

    /**
     * Unboxes the same way as setRequestAdWidth, so a null argument also throws
     * NullPointerException.
     */
    public void setRequestAdHeight(Integer requestAdHeight) {
        this.requestAdHeight = requestAdHeight;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getAdDataCachedPath() {
        return adDataCachedPath;
    }

    public void setAdDataCachedPath(String adDataCachedPath) {
        this.adDataCachedPath = adDataCachedPath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSourceOnlineUrls() {
        return sourceOnlineUrls;
    }

    public void setSourceOnlineUrls(String sourceOnlineUrls) {
        this.sourceOnlineUrls = sourceOnlineUrls;
    }

    public String getSourceCachedPaths() {
        return sourceCachedPaths;
    }

    public void setSourceCachedPaths(String sourceCachedPaths) {
        this.sourceCachedPaths = sourceCachedPaths;
    }

    public String getImpNoticeLink() {
        return impNoticeLink;
    }

    public void setImpNoticeLink(String impNoticeLink) {
        this.impNoticeLink = impNoticeLink;
    }

    public String getImpTrackLinks() {
        return impTrackLinks;
    }

    public void setImpTrackLinks(String impTrackLinks) {
        this.impTrackLinks = impTrackLinks;
    }

    public int getImpCallbackTimes() {
        return impCallbackTimes;
    }

    public void setImpCallbackTimes(int impCallbackTimes) {
        this.impCallbackTimes = impCallbackTimes;
    }

    public String getClickTrackLinks() {
        return clickTrackLinks;
    }

    public void setClickTrackLinks(String clickTrackLinks) {
        this.clickTrackLinks = clickTrackLinks;
    }

    public int getClickCallbackTimes() {
        return clickCallbackTimes;
    }

    public void setClickCallbackTimes(int clickCallbackTimes) {
        this.clickCallbackTimes = clickCallbackTimes;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }
}
