package com.obvalin.appdata;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.TaskBundle;
import com.obvalin.utility.Prefs;

import java.util.TimeZone;

/**
 * Values every request or screen needs: tokens, time zone, app version, and the signed-in agent
 * and opened task kept in preferences.
 */
public class Dependencies {

    private static final String ACCESS_TOKEN = "access_token";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String TASK_BUNDLE = "task_bundle";
    private static final String FLEET_INFO = "fleet_info";

    /**
     * The saved access token, "" when signed out.
     */
    public static String getAccessToken(Context context) {
        return Prefs.with(context).getString(ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save(ACCESS_TOKEN, accessToken);
    }

    /**
     * The saved push token, "" when none was received yet.
     */
    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString(DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save(DEVICE_TOKEN, deviceToken);
    }

    /**
     * The device time zone's current offset from UTC in minutes, e.g. 330 for India.
     */
    public static int getTimeZoneInMinutes() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * The versionName of the installed app, "" if the package can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Keeps the task being opened, with its chain, for the task details screen.
     */
    public static void saveTaskBundle(Context context, TaskBundle taskBundle) {
        Prefs.with(context).save(TASK_BUNDLE, new Gson().toJson(taskBundle));
    }

    /**
     * The bundle saved by {@link #saveTaskBundle(Context, TaskBundle)}, or null.
     */
    public static TaskBundle getTaskBundle(Context context) {
        return new Gson().fromJson(Prefs.with(context).getString(TASK_BUNDLE, null), TaskBundle.class);
    }

    /**
     * Saves the agent from the backend under "fleet_info" and stores its offline caching setting
     * through {@link AppManager#setCachingEnable(Context, boolean)}.
     */
    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {
        Prefs.with(context).save(FLEET_INFO, new Gson().toJson(fleetInfo, FleetInfo.class));
        AppManager.getInstance().setCachingEnable(context, fleetInfo.isCachingEnabled());
    }

    /**
     * The signed-in agent saved under "fleet_info" (Gson JSON), or null.
     */
    public static FleetInfo getFleetInfo(Context context) {
        return new Gson().fromJson(Prefs.with(context).getString(FLEET_INFO, null), FleetInfo.class);
    }
}
