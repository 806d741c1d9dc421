package com.talvirio.sdk.result;

/**
 * A result with its status code (2031 opened, 2032 failed).
 */
public class ResultHolder<T> {
    /**
     * 0 until setStatus is called, which matches neither 2031 nor 2032.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
