package com.talvirio.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talvirio.sdk.entity.SDKDeviceEntity;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {

    /**
     * Key under which saveInstallReferrer stores the installer package in SpHelper's file.
     */
    private static final String KEY_INSTALL_REFERRER = "install_referrer";

    /**
     * The hardware address of the wlan0 interface as "aa:bb:cc:dd:ee:ff", or "" when the device
     * offers none.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // getByName gives null when there is no wlan0, and getHardwareAddress may give null
            // too.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // The mask makes a negative byte 0..255, so -86 prints as "aa", not "ffffffaa".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    /**
     * Asks the device's advertising-id service for the id; blocks up to 10 seconds, so it must not
     * run on the main thread. "" when the device offers no id.
     */
    public static String getGoogleAdvertisingID(Context context) {
        // Capacity 1: offer never blocks the callback, and only the first binder handed over is
        // kept.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Binding through the application context keeps the binding off any Activity's lifecycle.
        Context appContext = context.getApplicationContext();
        // false when the service cannot be found or bound; then there is no binder to wait for.
        if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // onServiceConnected is delivered on the main thread, so if this runs there the binder
            // never arrives and the wait lasts the full 10 s.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return "";
            }
            // The AIDL interface token goes first in the request, before any argument.
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            // readException rethrows a failure the service reported and must come before the
            // result is read.
            reply.readException();
            String id = reply.readString();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        } finally {
            data.recycle();
            reply.recycle();
            appContext.unbindService(connection);
        }
    }

    /**
     * Stores the package of the store that installed the app; nothing is stored when the app was
     * not installed from a store.
     */
    public static void saveInstallReferrer(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null or empty installer leaves any value stored earlier as it was.
            if (!TextUtils.isEmpty(installer)) {
                SpHelper.putString(context, KEY_INSTALL_REFERRER, installer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String generateUniqueId() {
        // A new random id on each call; a stable id has to be stored by the caller.
        return UUID.randomUUID().toString();
    }

    /**
     * The device entity with the full screen size of the default display, in pixels.
     */
    public static SDKDeviceEntity getDeviceEntity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars too, and width and height follow the current
        // rotation, so 1080x2400 in portrait gives 2400x1080 in landscape.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        SDKDeviceEntity entity = new SDKDeviceEntity();
        entity.setW(metrics.widthPixels);
        entity.setH(metrics.heightPixels);
        return entity;
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "NONE" when not connected.
     */
    public static String getConnectionTypeString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }
}
