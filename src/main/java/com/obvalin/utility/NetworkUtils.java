/*
 * Reports whether the device has a connected network, by asking the system connectivity service
 * for its active network.
 */
package com.obvalin.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network comes back as null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
