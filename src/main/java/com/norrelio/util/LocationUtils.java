/*
 * Obtains the device position from the fused location provider and stores it through PrefUtil,
 * which every other method here reads back as the one shared location. setCurrentLocation starts a
 * one-shot update request when fine-location permission is granted, and otherwise stores the
 * application defaults. setAddress reverse-geocodes the stored point into the remote-config
 * country and region fields. The remaining helpers compute a bounding box around a point and the
 * distance between two points.
 */
package com.norrelio.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.norrelio.application.NorreLioApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    //ubicacion
    private static LocationCallback mLocationCallback;
    /**
     * Shared with the callback, which calls removeLocationUpdates on it, so it must be assigned
     * before updates are requested; each setCurrentLocation call replaces both static fields.
     */
    private static FusedLocationProviderClient mFusedLocationClient;

    @SuppressLint("MissingPermission")
    public static GeoLocation setCurrentLocation() {
        if (ContextCompat.checkSelfPermission(NorreLioApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d("LOCATIONHPH", "setCurrentLocation: Tiene permisos. Antes del request");
            // 1. Establece el callback
            setLocationCallBack();

            // 2. Crear el FusedLocationProviderClient LocationServices
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(NorreLioApplication.getContext());

            // 3. request de ubicaciones
            LocationRequest locationRequest = LocationRequest.create().setInterval(10000).setFastestInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Delivery is asynchronous, so the getCurrentLocation call below returns whatever was
            // stored earlier, not the fix this request produces.
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);

        } else {
            Log.d("LOCATIONHPH", "setCurrentLocation: NO Tiene permisos.");
            // Without permission the defaults overwrite any previously stored position, so later
            // reads see the application's default point.
            PrefUtil.get().saveLocation(NorreLioApplication.DEFAULT_LAT, NorreLioApplication.DEFAULT_LNG);
        }
        return getCurrentLocation();
    }

    private static void setLocationCallBack() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    PrefUtil.get().saveLocation(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                    // Unregistering after the first result turns the 10 s / 5 s request into a
                    // single fix rather than continuous tracking.
                    mFusedLocationClient.removeLocationUpdates(this);
                    Log.d("LOCATIONHPH", "onLocationResult: Longitude=" + locationResult.getLastLocation().getLongitude());
                } else {
                    Log.d("LOCATIONHPH", "onLocationResult: LocationResult null");
                }
            }
        };
    }

    public static void setAddress() {
        GeoLocation location = getCurrentLocation();
        Geocoder geoCoder = new Geocoder(NorreLioApplication.getContext(), Locale.getDefault());
        List<Address> listaDirecciones;
        String countryName, adminArea, subAdminArea, locality;
        try {
            // Asks for at most one address for the stored point; if no location was ever saved,
            // PrefUtil returns latitude and longitude 0.
            listaDirecciones = geoCoder.getFromLocation(location.getLatitudeInDegrees(), location.getLongitudeInDegrees(), 1);
            // El geocoder puede no devolver ninguna dirección
            if (listaDirecciones == null || listaDirecciones.isEmpty()) {
                // Returning here leaves the remote-config values from any earlier call unchanged;
                // the IOException path below does the same.
                return;
            }
            Address direccion = listaDirecciones.get(0);
            countryName = direccion.getCountryName();
            adminArea = direccion.getAdminArea();
            subAdminArea = direccion.getSubAdminArea();
            locality = direccion.getLocality();
            HPHRemoteConfig.setCountry(countryName);
            HPHRemoteConfig.setProvince(adminArea);
            HPHRemoteConfig.setDistrict(subAdminArea);
            HPHRemoteConfig.setLocality(locality);
        } catch (IOException e) {
            Log.d("LOCATIONHPH", "setAddress: No encontré geocoder: " + e.getMessage());
        }
    }

    // <editor-fold desc="Coordinates">
    public static GeoLocation getCurrentLocation() {
        return PrefUtil.get().getLocation();
    }

    public static GeoLocation[] getCurrentCoordinates(GeoLocation location) {
        // Defaults to 5 when no radius has been saved.
        double radius = PrefUtil.get().getNotiRadius();
        return location.boundingCoordinates(radius, NorreLioApplication.EARTH_RADIUS);
    }

    public static double getDistanceLocation(double latStart, double lnStart, double latEnd, double lnEnd, String medida) {
        Location locationIni = new Location("");
        Location locationEnd = new Location("");
        locationIni.setLatitude(latStart);
        locationIni.setLongitude(lnStart);

        locationEnd.setLatitude(latEnd);
        locationEnd.setLongitude(lnEnd);
        // metros por kilómetro o por milla
        double invMeter = medida.equals("km") ? 1000 : 1609.344;
        // Any unit other than exactly "km" is treated as miles; e.g. 5000 m gives 5.0 with "km"
        // and about 3.107 with anything else.
        return locationIni.distanceTo(locationEnd) / invMeter;
    }

    // </editor-fold>

}
