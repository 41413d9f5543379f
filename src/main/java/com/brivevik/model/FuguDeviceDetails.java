package com.brivevik.model;

import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

/**
 * The device facts sent with the chat user's details.
 */
public class FuguDeviceDetails {

  private final DeviceDetails deviceDetails = new DeviceDetails();

  /**
   * Declares NameNotFoundException, which FuguSessionCache.getDeviceDetails catches.
   */
  public FuguDeviceDetails(int appVersionCode) throws PackageManager.NameNotFoundException {
    deviceDetails.appVersionCode = appVersionCode;
  }

  /**
   * Serialized by Gson as {"device_model", "os_version", "app_version_code"}.
   */
  public DeviceDetails getDeviceDetails() {
    return deviceDetails;
  }

  public static class DeviceDetails {
    @SerializedName("device_model")
    String deviceModel = Build.MODEL;
    @SerializedName("os_version")
    String osVersion = Build.VERSION.RELEASE;
    @SerializedName("app_version_code")
    int appVersionCode;
  }
}
