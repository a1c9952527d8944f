/*
 * Collects device details, caches the push token while no user is logged in, and checks or
 * requests runtime permissions. getDeviceDetails fills a DeviceDetailsModels from Build constants
 * and the secure Android ID. getFCMToken works asynchronously and writes to preferences only from
 * its completion listener. requestPermission asks for a permission only when checkPermission
 * reports it missing.
 */
package com.zennelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennelio.model.DeviceDetailsModels;

import java.util.Objects;

public class InfoUtils {

    public static DeviceDetailsModels getDeviceDetails(Context context) {
        DeviceDetailsModels deviceDetailsModels = new DeviceDetailsModels();
        deviceDetailsModels.setBrand(Build.BRAND);
        deviceDetailsModels.setDeviceId(Build.ID);
        deviceDetailsModels.setModel(Build.MODEL);
        deviceDetailsModels.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        // This method always sets the registration id to an empty string.
        deviceDetailsModels.setRegistrationId("");
        deviceDetailsModels.setUdid(getDeviceUniqueID(context));

        return deviceDetailsModels;
    }

    /**
     * Returns at once, because the token is fetched in the background and the listener runs later;
     * callers cannot read the stored token right after this call. A failed fetch leaves
     * preferences untouched.
     */
    public static void getFCMToken(SharedPrefsUtils pref){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new Instance ID token
                    String token = Objects.requireNonNull(task.getResult()).getToken();

                    // Login state is read when the listener runs, not when getFCMToken was called.
                    if (!pref.userLoggedIn())
                        pref.preferencesToken(token);
                });
    }

    private static String getDeviceUniqueID(Context context) {
        // A null context returns a fixed string instead of reading the Android ID.
        if (context != null) {
            return (Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } else {
            return ("123");
        }
    }


    public static Boolean checkPermission(Context context, String permission) {
        try {

            int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                return false;
            } else {

                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The context must be an Activity because it is cast for the request. The result arrives in
     * that Activity's permission callback with request code 1.
     */
    public static void requestPermission(Context context, String permission) {
        boolean hasPermission = checkPermission(context, permission);

        if (!hasPermission) {
            ActivityCompat.requestPermissions((Activity)context,
                    new String[]{permission},
                    1);
        }
    }
}
