package com.talvirio.sdk.net.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the active network is connected; false for a null context.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // A null context was already answered false, so the lookup has a context.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tells the listener the connectivity state on each connectivity broadcast: 1 connected, 0
     * not connected.
     */
    public static void registerConnectListener(Context context, final OnConnectChangeListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the state when the broadcast arrives and ignores the intent's extras, so
                // repeated broadcasts can report the same value twice.
                listener.onConnectChange(isNetworkAvailable(context) ? 1 : 0);
            }
        };
        // Registered on the application context so the receiver outlives the caller's Activity or
        // Service.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
