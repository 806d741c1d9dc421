/*
 * A second lazily created BaseShowManager instance, separate from PrimaryShowManager's, that adds
 * no behavior of its own.
 */
package com.talvirio.sdk.show;

public class SecondaryShowManager extends BaseShowManager{

    public static SecondaryShowManager instance;

    public static SecondaryShowManager getInstance() {
        if (instance == null) {
            instance = new SecondaryShowManager();
        }
        return instance;
    }

}
