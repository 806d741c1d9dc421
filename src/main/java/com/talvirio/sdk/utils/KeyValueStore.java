/*
 * Keeps typed values under a caller-chosen store name and key. A single process-wide instance
 * holds the application context, and every call opens the named SharedPreferences afresh. Stores
 * therefore need no setup, and every write goes through apply.
 */
package com.talvirio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent values in named stores; each store name is its own SharedPreferences file.
 */
public class KeyValueStore {

    private static KeyValueStore instance;

    private final Context context;

    private KeyValueStore(Context context) {
        // Holds the application context, so the singleton keeps no Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls build only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    /**
     * A storeId of "telnono_sdk" would open the same file SpHelper writes to.
     */
    private SharedPreferences store(String storeId) {
        return context.getSharedPreferences(storeId, Context.MODE_PRIVATE);
    }

    public int getInt(String storeId, String key, int defaultValue) {
        return store(storeId).getInt(key, defaultValue);
    }

    public void putInt(String storeId, String key, int value) {
        // apply makes the value readable at once and writes the file in the background, so a crash
        // right after may lose it.
        store(storeId).edit().putInt(key, value).apply();
    }

    public String getString(String storeId, String key, String defaultValue) {
        return store(storeId).getString(key, defaultValue);
    }

    public void putString(String storeId, String key, String value) {
        store(storeId).edit().putString(key, value).apply();
    }

    public boolean getBoolean(String storeId, String key, boolean defaultValue) {
        return store(storeId).getBoolean(key, defaultValue);
    }

    public void putBoolean(String storeId, String key, boolean value) {
        store(storeId).edit().putBoolean(key, value).apply();
    }

    public long getLong(String storeId, String key, long defaultValue) {
        return store(storeId).getLong(key, defaultValue);
    }

    /**
     * Written by Downloader: the size of each saved file, keyed by its file name.
     */
    public void putLong(String storeId, String key, long value) {
        store(storeId).edit().putLong(key, value).apply();
    }

    /**
     * Clears the whole store.
     */
    public void remove(String storeId) {
        store(storeId).edit().clear().apply();
    }
}
