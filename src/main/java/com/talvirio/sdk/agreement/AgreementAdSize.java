package com.talvirio.sdk.agreement;

/**
 * The target size for VAST parsing; picks the media file and companion that fit it.
 */
public class AgreementAdSize {
    private int width;
    private int height;

    /**
     * Compared directly with the width and height attributes of MediaFile and Companion.
     */
    public AgreementAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
