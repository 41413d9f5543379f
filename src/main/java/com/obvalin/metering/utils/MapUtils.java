package com.obvalin.metering.utils;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.AppManager;

import java.util.List;

/**
 * Distance and address helpers for map points.
 */
public class MapUtils {

    private static final double EARTH_RADIUS_METRES = 6371000;

    /**
     * Great-circle (haversine) distance between two points, in metres.
     */
    public static double distance(LatLng start, LatLng end) {
        double dLat = Math.toRadians(end.latitude - start.latitude);
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(start.latitude)) * Math.cos(Math.toRadians(end.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * First address line of the point through the platform Geocoder, or "" when there is none or
     * the lookup fails (also for a null point). It blocks, so call it off the main thread. The
     * Geocoder uses the application context kept by AppManager.
     */
    public static String getGAPIAddress(LatLng latLng) {
        try {
            List<Address> addresses = new Geocoder(AppManager.getInstance().getContext())
                    .getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
