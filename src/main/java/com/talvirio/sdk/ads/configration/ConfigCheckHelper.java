package com.talvirio.sdk.ads.configration;

/**
 * Checks for optional network SDKs at runtime.
 */
public class ConfigCheckHelper {

    /**
     * True when the named class can be loaded, i.e. its SDK is part of the app.
     */
    public static boolean checkIfPackageMainClass(String className) {
        try {
            // Loading also runs the class's static initialisers. Only ClassNotFoundException maps
            // to false; other errors propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
