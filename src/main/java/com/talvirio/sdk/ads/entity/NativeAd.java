/*
 * Adds a template type and a link URL to NoxAd's fields. clone goes through NoxAd.copy, so the
 * copy shares the link string and the paid listener with the original.
 */
package com.talvirio.sdk.ads.entity;

/**
 * A loaded native ad (type 2). templateType -1 means no template.
 */
public class NativeAd extends NoxAd {
    private int templateType;
    private String linkUrl;

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
