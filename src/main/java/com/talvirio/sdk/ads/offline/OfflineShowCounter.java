/*
 * Lazily created singleton that reads and writes a per-placement shown count in KeyValueStore and
 * holds an in-memory enabled flag, which NetworkTips sets to false. Counts share one store id and
 * use the placement id plus a fixed suffix as the key, for example "p1_local_offline_shown_times"
 * for placement "p1". A count that was never written reads as 0.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;

import com.talvirio.sdk.utils.KeyValueStore;

public class OfflineShowCounter {
    private static OfflineShowCounter instance;

    private boolean enabled = true;

    private OfflineShowCounter() {
    }

    public static OfflineShowCounter getInstance() {
        if (instance == null) {
            instance = new OfflineShowCounter();
        }
        return instance;
    }

    public int getShownTimes(Context context, String placementId) {
        return KeyValueStore.getInstance(context).getInt(
                "mmkv_local_offlien_shown_times",
                placementId + "_local_offline_shown_times",
                0);
    }

    /**
     * This overwrites the stored count with the given value rather than adding to it.
     */
    public void setShownTimes(Context context, String placementId, int times) {
        KeyValueStore.getInstance(context).putInt(
                "mmkv_local_offlien_shown_times",
                placementId + "_local_offline_shown_times",
                times);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
