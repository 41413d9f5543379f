package com.brivevik.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which kind of network the device is connected to.
 */
public class NetworkTypeHelper {

  public static final int NOT_CONNECTED = 0;
  public static final int WIFI = 1;
  public static final int MOBILE = 2;

  /**
   * {@link #NOT_CONNECTED}, {@link #WIFI}, or {@link #MOBILE} for any other connected network.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return NOT_CONNECTED;
    }
    return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
  }
}
