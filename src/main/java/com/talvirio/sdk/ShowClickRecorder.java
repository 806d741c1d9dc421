package com.talvirio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the number of recorded clicks per placement and network source name in
 * SharedPreferences, under the key "placementId_sourceName".
 */
public class ShowClickRecorder {

    private static final String PREFS_NAME = "talvirio_show_click";

    private static final ShowClickRecorder instance = new ShowClickRecorder();

    private SharedPreferences preferences;

    public static ShowClickRecorder getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void recordClick(String placementId, String sourceName) {
        String key = placementId + "_" + sourceName;
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
