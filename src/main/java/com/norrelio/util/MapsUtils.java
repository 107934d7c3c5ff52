package com.norrelio.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norrelio.MapsFragment;

/**
 * Checks the location permission the map needs.
 */
public class MapsUtils {

    /**
     * True when fine location is granted. Otherwise asks for it on the activity with request
     * code 1, which MainActivity.onRequestPermissionsResult handles, and returns false.
     */
    public static boolean mapsReady(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MapsFragment.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        return false;
    }
}
