package com.talvirio.sdk.export.entity;

/**
 * A banner or native size in dp, with a fixed-size code: 1 banner 320x50, 2 large banner
 * 320x100, 3 MREC 300x250 (the size local offline ads fill).
 */
public class AdSize {
    /**
     * Boxed: an AdSize made with new AdSize() has null width and height and fixed-size code 0.
     */
    private Integer width;
    private Integer height;
    private int fixedSize;

    /**
     * The standard size of a fixed-size code, or null when the code names none.
     */
    public static AdSize getAdSize(int fixedSize) {
        switch (fixedSize) {
            case 1:
                return create(fixedSize, 320, 50);
            case 2:
                return create(fixedSize, 320, 100);
            case 3:
                return create(fixedSize, 300, 250);
            default:
                return null;
        }
    }

    /**
     * Sets all three fields together, so a code always matches its size, e.g. 3 with 300x250.
     */
    private static AdSize create(int fixedSize, int width, int height) {
        AdSize adSize = new AdSize();
        adSize.fixedSize = fixedSize;
        adSize.width = width;
        adSize.height = height;
        return adSize;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public int getFixedSize() {
        return fixedSize;
    }
}
