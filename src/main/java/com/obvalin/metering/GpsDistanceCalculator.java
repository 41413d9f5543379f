package com.obvalin.metering;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

/**
 * Meters the travelled path from GPS and network location updates. Every fix is stored in
 * DatabaseMM as a CurrentPathItem from the previous fix, and the distance totals and the last
 * fix time are kept in preferences. One instance per process.
 */
public class GpsDistanceCalculator implements LocationListener {
    private static final String SP_TOTAL_DISTANCE = "gps_total_distance";
    private static final String SP_LAST_LOCATION_TIME = "gps_last_location_time";
    private static final String SP_TOTAL_HAVERSINE_DISTANCE = "gps_total_haversine_distance";
    /** Minimum time between updates from each provider, in milliseconds. */
    private static final long MIN_UPDATE_TIME = 5000;
    private static GpsDistanceCalculator instance;

    private final Context context;
    private double totalDistance;
    private long lastLocationTime;
    private double totalHaversineDistance;
    private Location lastLocation;

    private GpsDistanceCalculator(Context context, double totalDistance, long lastLocationTime,
                                  double totalHaversineDistance) {
        this.context = context.getApplicationContext();
        this.totalDistance = totalDistance;
        this.lastLocationTime = lastLocationTime;
        this.totalHaversineDistance = totalHaversineDistance;
    }

    /**
     * The values seed only the first instance; later calls return it unchanged.
     *
     * @param totalDistance          metres, as measured by Location.distanceTo
     * @param lastLocationTime       time of the last fix, in milliseconds since the epoch
     * @param totalHaversineDistance metres, as measured by MapUtils.distance
     */
    public static synchronized GpsDistanceCalculator getInstance(Context context, double totalDistance,
                                                                 long lastLocationTime, double totalHaversineDistance) {
        if (instance == null) {
            instance = new GpsDistanceCalculator(context, totalDistance, lastLocationTime, totalHaversineDistance);
        }
        return instance;
    }

    public static double getTotalDistanceFromSP(Context context) {
        return Double.parseDouble(Prefs.with(context).getString(SP_TOTAL_DISTANCE, "0"));
    }

    public static long getLastLocationTimeFromSP(Context context) {
        return Prefs.with(context).getLong(SP_LAST_LOCATION_TIME, 0);
    }

    public static double getTotalHaversineDistanceFromSP(Context context) {
        return Double.parseDouble(Prefs.with(context).getString(SP_TOTAL_HAVERSINE_DISTANCE, "0"));
    }

    /**
     * Requests updates from the GPS and network providers on the main thread. Calling it again
     * replaces the earlier requests. The location permission must already be granted.
     */
    public void start() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Looper looper = Looper.getMainLooper();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME, 0, this, looper);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_UPDATE_TIME, 0, this, looper);
    }

    /**
     * Removes the updates and saves the totals. The next fix starts a new segment chain.
     */
    public void stop() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        lastLocation = null;
        saveState();
    }

    public void saveState() {
        Prefs.with(context).save(SP_TOTAL_DISTANCE, String.valueOf(totalDistance));
        Prefs.with(context).save(SP_LAST_LOCATION_TIME, lastLocationTime);
        Prefs.with(context).save(SP_TOTAL_HAVERSINE_DISTANCE, String.valueOf(totalHaversineDistance));
    }

    /**
     * The first fix after start is stored as a zero-length segment.
     */
    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CurrentPathItem item = new CurrentPathItem();
        item.sLatLng = lastLocation == null ? latLng
                : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        item.dLatLng = latLng;
        item.colTimestamp = location.getTime();
        item.colAccuracy = location.getAccuracy();
        item.colAltitude = location.getAltitude();
        item.colSpeed = location.getSpeed();
        item.colIsMock = location.isFromMockProvider() ? 1 : 0;
        item.colIsHighAccuracy = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 0;
        item.colInternetAvailable = NetworkUtils.isDeviceOnline(context) ? 1 : 0;
        item.colBatteryLevels = Utils.getBatteryLevel(context);
        item.googlePath = 0;
        DatabaseMM.getInstance(context).insertCurrentPathItem(item);

        if (lastLocation != null) {
            totalDistance += lastLocation.distanceTo(location);
            totalHaversineDistance += MapUtils.distance(item.sLatLng, item.dLatLng);
        }
        lastLocation = location;
        lastLocationTime = location.getTime();
        saveState();
    }

    /**
     * Provider changes need no action; these three are abstract before API 30.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
