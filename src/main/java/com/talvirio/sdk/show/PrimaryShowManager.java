/*
 * Gives lazy single-instance access to a BaseShowManager subclass that adds no behavior of its
 * own.
 */
package com.talvirio.sdk.show;

public class PrimaryShowManager extends BaseShowManager {

    public static PrimaryShowManager instance;

    public static PrimaryShowManager getInstance() {
        if (instance == null) {
            instance = new PrimaryShowManager();
        }
        return instance;
    }

}
