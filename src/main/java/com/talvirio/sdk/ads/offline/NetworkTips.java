/*
 * Shows a dialog, which cannot be cancelled with the back key, saying the network is down, and can
 * try to bring a connection back. The positive button clears the OfflineShowCounter flag,
 * dismisses the dialog, calls onConnect and only then runs tryEnableNetwork. The negative button
 * dismisses the dialog and calls onContinue. tryEnableNetwork chooses between turning Wi-Fi on,
 * the reflective mobile-data call and the settings screens, and the settings screens are the
 * fallback when a step throws.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class NetworkTips {

    /**
     * Each callback fires after the dialog is dismissed: onConnect for the positive button,
     * onContinue for the negative one. A null listener is allowed and is skipped.
     */
    public interface NetworkTipsListener{
        void onConnect();
        void onContinue();
    }

    public static void showNetworkTips(final Context context,final NetworkTipsListener listener){
        // The builder is final so the click handlers can dismiss the same dialog they are attached
        // to.
        final TipDialog.TipDialogBuilder builder = new TipDialog.TipDialogBuilder(context);
        builder.setContent("The network is not connected\nplease check the network");
        builder.setPositiveButton("CONNECT NETWORK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineShowCounter.getInstance().setEnabled(false);
                builder.dismiss();
                if(listener!=null){
                    listener.onConnect();
                }
                // This runs after onConnect, so the listener is told before any Wi-Fi change or
                // settings screen happens.
                tryEnableNetwork(context);
            }
        });
        builder.setNegativeButton("NO,THANKS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                if(listener!=null){
                    listener.onContinue();
                }
            }
        });
        // With the back key disabled, the two buttons are the way out, and each of them dismisses
        // the dialog.
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Looks up setMobileDataEnabled(boolean) on the runtime class of the connectivity service and
     * invokes it. Any exception, including a missing method, is printed and replaced by opening
     * the settings screen.
     */
    public static void setMobileData(Context context, boolean enabled) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // not part of the public API, so it is called reflectively
            Method setMobileDataEnabled = connectivityManager.getClass().getMethod("setMobileDataEnabled",
                    Boolean.TYPE);
            setMobileDataEnabled.invoke(connectivityManager, enabled);
        } catch (Exception e) {
            e.printStackTrace();
            openNetworkSettings(context);
        }
    }

    /**
     * Returns true only for SIM_STATE_READY. An IllegalStateException from the lookup gives false,
     * which tryEnableNetwork treats as "no SIM".
     */
    public static boolean isSimReady(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns the result of setWifiEnabled, or false on any exception, so a refusal and a failure
     * are handled alike.
     */
    public static boolean enableWifi(Context context, boolean enable) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.setWifiEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * If Wi-Fi is missing, already on or unreadable, the user is sent to settings. Only with Wi-Fi
     * off and a ready SIM does it try turning Wi-Fi on, then mobile data on API 19 and below, else
     * roaming settings.
     */
    private static void tryEnableNetwork(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            openNetworkSettings(context);
            return;
        }
        // The isWifiEnabled call has its own catch, so an exception here is handled the same way
        // as Wi-Fi already being on.
        try {
            if (wifiManager.isWifiEnabled()) {
                openNetworkSettings(context);
                return;
            }
        } catch (Exception e) {
            openNetworkSettings(context);
            return;
        }

        if (!isSimReady(context)) {
            openNetworkSettings(context);
        } else {
            // Mobile data or roaming settings are only tried when enabling Wi-Fi returns false.
            if (enableWifi(context, true)) {
                Log.e("NetworkTips", "open wifi success?");
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    setMobileData(context, true);
                } else {
                    openRoamingSettings(context);
                }
            }
        }

    }

    /**
     * If starting the roaming screen throws, the general settings screen is opened instead.
     */
    private static void openRoamingSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            openNetworkSettings(context);
        }
    }

    /**
     * Above GINGERBREAD_MR1 (API 10) this opens the main settings screen, and otherwise the
     * wireless settings. Exceptions are only printed, so nothing follows a failure here.
     */
    private static void openNetworkSettings(Context context) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
