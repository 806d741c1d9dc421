/*
 * Mutable holder of screen width w and height h; both read 0 until setW and setH run.
 */
package com.talvirio.sdk.entity;

/**
 * The device screen width and height.
 */
public class SDKDeviceEntity {
    private int w;
    private int h;

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
