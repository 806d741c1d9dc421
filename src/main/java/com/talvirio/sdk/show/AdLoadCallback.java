package com.talvirio.sdk.show;

/**
 * One outcome of an AdLoader load.
 */
public interface AdLoadCallback<T> {

    /**
     * ad may be null; the own-network walk treats a null ad as an empty answer and moves on to the
     * next unit.
     */
    void onExecutorSuccess(T ad);

    void onExecutorFailed(int code, String message);
}
