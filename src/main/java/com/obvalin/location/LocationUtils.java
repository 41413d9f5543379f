package com.obvalin.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

/**
 * The device's last known location from LocationManager: the GPS fix first, else the network
 * fix. Without the location permission no location is known.
 */
public class LocationUtils {

    /**
     * Returns null when neither provider has a fix.
     */
    private static Location getLastLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Returns null when there is no known location.
     */
    public static LatLng getLastLatLng(Context context) {
        Location location = getLastLocation(context);
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Latitude of the last known location, 0 when there is none.
     */
    public static double getLATITUDE(Context context) {
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLatitude();
    }

    /**
     * Longitude of the last known location, 0 when there is none.
     */
    public static double getLONGITUDE(Context context) {
        Location location = getLastLocation(context);
        return location == null ? 0 : location.getLongitude();
    }
}
