package com.obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One metered path segment as stored in DatabaseMM: from the previous fix (sLatLng) to this fix
 * (dLatLng), with the readings taken at this fix. The int flags hold 1 for true and 0 for false.
 */
public class CurrentPathItem {
    public long id;
    /** 1 leaves the item out of uploads; GpsDistanceCalculator stores 0. */
    public int googlePath;
    public LatLng sLatLng, dLatLng;
    /** Fix time in milliseconds since the epoch. */
    public long colTimestamp;
    public float colAccuracy;
    public double colAltitude;
    public float colSpeed;
    public int colIsMock;
    public int colIsHighAccuracy;
    public int colInternetAvailable;
    public int colBatteryLevels;
}
