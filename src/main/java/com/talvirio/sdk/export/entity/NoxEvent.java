package com.talvirio.sdk.export.entity;

/**
 * A result code with its message.
 */
public class NoxEvent {
    /**
     * No getters: code and message cannot be read back through this class.
     */
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
