/*
 * Checks the fine location permission and, if it is missing, asks for it with REQUEST_LOCATION, so
 * the answer reaches the activity's onRequestPermissionsResult with code 2.
 */
package com.prinorel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static final int REQUEST_LOCATION = 2;

    /**
     * True when location is granted; otherwise asks for it and returns false.
     */
    public static boolean verifyLocationPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        // False only means the request has started; the answer comes later.
        return false;
    }
}
