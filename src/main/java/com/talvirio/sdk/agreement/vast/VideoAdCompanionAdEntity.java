package com.talvirio.sdk.agreement.vast;

/**
 * A VAST companion (end card): its image URL (or cached local path) and click-through URL.
 */
public class VideoAdCompanionAdEntity {
    /**
     * A remote URL or, once cached, a local path; readers must accept both.
     */
    private String imgUrl;
    private String companionClickThrough;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCompanionClickThrough() {
        return companionClickThrough;
    }

    public void setCompanionClickThrough(String companionClickThrough) {
        this.companionClickThrough = companionClickThrough;
    }
}
