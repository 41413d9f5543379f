/*
 * Uploads recorded path points in batches guarded by a hit_in_progress preference flag.
 * retrievePaths sets the flag, reads pending items on a new thread, turns each into a JSON object
 * and enqueues the request; PathUploadCallback or one of the error paths clears it. A call made
 * while the flag is set sends nothing, though a flag left set more than 80 seconds after the last
 * send is cleared for the next call. Results go back through changeTaskStatus only when the
 * context is one of the two task screens, so alarm-driven uploads report to no screen. In
 * non-release builds, battery levels, sent arrays and failures are written to log files through
 * FileWriterTask.
 */
package com.obvalin.metering;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.model.FileData;
import com.obvalin.plugin.FileWriterTask;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the repeating UPLOAD_PATH alarm. It packs pending path points into JSON and sends them;
 * PathUploadCallback acknowledges them and reports to the calling screen.
 */
public class PathUploadReceiver extends BroadcastReceiver {

    private static final String TAG = "PathUploadReceiver";

    /**
     * isPositive and reason are not used for the upload itself; they are only passed through to
     * changeTaskStatus and the callback.
     */
    public static void retrievePaths(final Context context, final boolean isPositive, final String reason) {
        try {
            // When caching is required, the screen is told at once without the fail flag; no items
            // are read and the flag is left as it was.
            if (AppManager.getInstance().isCachingRequired(context)) {
                changeTaskStatus(context, isPositive, reason, false);
                return;
            }

            boolean isHitInProgress = Prefs.with(context).getBoolean("hit_in_progress", false);
            if (isHitInProgress) {
                long previousTimeMillis = getLastLocationUpdated(context);
                long currentTimeMillis = System.currentTimeMillis();
                // Example: with the last send stamped at 100000 and now 181000, the gap 81000
                // exceeds 80000 and the flag is cleared; with no stamp saved, the default 0 makes
                // any current time clear it.
                if (currentTimeMillis - previousTimeMillis > 80 * 1000) {
                    Prefs.with(context).save("hit_in_progress", false);
                }
                // Even after clearing, this call returns; the upload waits for the next call.
                return;
            }

            // Set before the thread starts, so a call right after this one sees it.
            Prefs.with(context).save("hit_in_progress", true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<CurrentPathItem> currentPathItems = new ArrayList<>();
                        // The fetched items are copied into a list that is passed whole to
                        // PathUploadCallback for acknowledgement.
                        currentPathItems.addAll(DatabaseMM.getInstance(context).getCurrentPathItemsToUpload());
                        JSONArray jsonArray = new JSONArray();
                        Log.e(TAG, "Locations" + currentPathItems.size());
                        // With nothing pending, no request is sent and the last-send stamp is left
                        // unchanged.
                        if (currentPathItems.size() <= 0) {
                            changeTaskStatus(context, isPositive, reason, false);
                            Prefs.with(context).save("hit_in_progress", false);
                            return;
                        }
                        LatLng prevLatLng = null;
                        CurrentPathItem currentPathItem;
                        for (int index = 0; index < currentPathItems.size(); index++) {
                            currentPathItem = currentPathItems.get(index);
                            // Items with googlePath 1 are left out of the JSON, yet their ids are
                            // still acknowledged with the others.
                            if (1 == currentPathItem.googlePath) {
                                continue;
                            }

                            // sLatLng starts from the end point carried over from the previous
                            // item; with none, the item's own start is used and dLatLng begins
                            // equal to it.
                            LatLng sLatLng = prevLatLng;
                            LatLng dLatLng = null;
                            try {
                                if (null == prevLatLng) {
                                    sLatLng = currentPathItem.sLatLng;
                                    dLatLng = sLatLng;
                                }
                                // Example: if this item's end lies within 2 of the next item's
                                // start, dLatLng becomes this end only when it is 50 or more from
                                // sLatLng; otherwise the next start is taken. The last item always
                                // uses its own end.
                                if (index < currentPathItems.size() - 1) {
                                    if (MapUtils.distance(currentPathItem.dLatLng, currentPathItems.get(index + 1).sLatLng) < 2) {
                                        if (!(MapUtils.distance(sLatLng, currentPathItem.dLatLng) < 50)) {
                                            dLatLng = currentPathItem.dLatLng;
                                        }
                                    } else {
                                        dLatLng = currentPathItems.get(index + 1).sLatLng;
                                    }
                                } else {
                                    dLatLng = currentPathItem.dLatLng;
                                }

                                // The object carries only this item's own start point and recorded
                                // columns; "d_acc" is always 1.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("lat", currentPathItem.sLatLng.latitude);
                                jsonObject.put("lng", currentPathItem.sLatLng.longitude);
                                jsonObject.put("tm_stmp", currentPathItem.colTimestamp);
                                jsonObject.put("acc", currentPathItem.colAccuracy);
                                jsonObject.put("alt", currentPathItem.colAltitude);
                                jsonObject.put("spd", currentPathItem.colSpeed);
                                jsonObject.put("mock", currentPathItem.colIsMock);
                                jsonObject.put("gps", currentPathItem.colIsHighAccuracy);
                                jsonObject.put("net", currentPathItem.colInternetAvailable);
                                jsonObject.put("bat_lvl", currentPathItem.colBatteryLevels);
                                jsonObject.put("d_acc", 1);
                                jsonArray.put(jsonObject);
                                // A null dLatLng here makes the next item restart from its own
                                // start point.
                                prevLatLng = dLatLng;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On a failure such as a missing point, the item is not added and
                                // the carried point stays at sLatLng.
                                prevLatLng = sLatLng;
                            }
                        }

                        Log.e(TAG, "Locations" + jsonArray);
                        // The stamp is set before sending, so the 80 second timeout above counts
                        // from this moment.
                        setLastLocationUpdated(context, System.currentTimeMillis());
                        try {
                            // The callback acknowledges every fetched item and clears the flag.
                            RestClient.getApiInterface(context).sendPath(new CommonParams.Builder()
                                    .add("access_token", Dependencies.getAccessToken(context))
                                    .add("location", jsonArray.toString()).build().getMap())
                                    .enqueue(new PathUploadCallback(context, isPositive, reason, currentPathItems));
                        } catch (Exception e) {
                            // Only a failure while building or enqueueing lands here; errors in
                            // the request itself go to the callback.
                            e.printStackTrace();
                            logLocationAPIFail(context, "status:" + e.getMessage());
                            changeTaskStatus(context, isPositive, reason, false);
                            Prefs.with(context).save("hit_in_progress", false);
                        }
                        // Runs whether the enqueue succeeded or failed, so the log records what
                        // was meant to be sent.
                        logLocationSend(context, jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the other error paths, a failure reading or packing items reports
                        // with fail set to true.
                        changeTaskStatus(context, isPositive, reason, true);
                        Prefs.with(context).save("hit_in_progress", false);
                    }
                }

            }).start();

        } catch (Exception e) {
            // This catch only covers work before the thread starts; errors on the thread are
            // handled inside it.
            Prefs.with(context).save("hit_in_progress", false);
            e.printStackTrace();
        }
    }

    /**
     * Any other context, such as the receiver context from onReceive, gets no report.
     */
    static void changeTaskStatus(Context context, boolean isPositive, String reason, boolean fail) {
        if (context instanceof TaskDetailsActivity) {
            ((TaskDetailsActivity) context).changeTaskStatus(isPositive, reason, fail);
        } else if (context instanceof TaxiNewActivity) {
            ((TaxiNewActivity) context).changeTaskStatus(isPositive, reason, fail);
        }
    }

    /**
     * Builds the same target, action and request code as MeteringService so it cancels that alarm,
     * and cancels the PendingIntent too.
     */
    public static void cancelUploadPathAlarm(Context context) {
        Intent intent = new Intent(context, PathUploadReceiver.class);
        intent.setAction(MeteringService.UPLOAD_PATH);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, MeteringService.UPLOAD_PATH_PI_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    public static void setLastLocationUpdated(Context context, long millis) {
        Prefs.with(context).save("last_location_update_timestamp", millis);
    }

    /**
     * Returns 0 when no send has been stamped yet.
     */
    public static long getLastLocationUpdated(Context context) {
        return Prefs.with(context).getLong("last_location_update_timestamp", 0);
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Battery logging runs for every broadcast, before the action check.
        logBattery(context);
        String action = intent.getAction();
        if (!MeteringService.UPLOAD_PATH.equals(action)) {
            return;
        }
        // Alarm-driven uploads pass false and null, and their context is not a task screen, so no
        // status is reported.
        retrievePaths(context, false, null);
    }

    private void logBattery(Context context) {
        if (Config.isRelease()) {
            return;
        }
        long timestampNow = System.currentTimeMillis();
        long timestamp_battery_meter_started = Prefs.with(context).getLong("timestamp_battery_meter_started", timestampNow);
        long timestamp_last_battery_recorded = Prefs.with(context).getLong("timestamp_last_battery_recorded", 0);
        long millisGapBatteryRecorded = 1 * 60 * 1000;

        // At most one entry per minute: last at 100000 and now 130000 gives 30000, under 60000, so
        // nothing is logged.
        if (timestampNow - timestamp_last_battery_recorded < millisGapBatteryRecorded) {
            return;
        }

        int batteryLevel = Utils.getBatteryLevel(context);
        // Only the time of day is written, so entries from different days cannot be told apart by
        // time alone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentDateTime = sdf.format(new Date(timestampNow));
        String logEntry = currentDateTime + "," + batteryLevel;

        Prefs.with(context).save("timestamp_last_battery_recorded", timestampNow);

        FileData fd = new FileData();
        fd.content = logEntry;
        fd.name = "log_battery";
        fd.type = com.obvalin.appdata.Constants.FileType.LOG_FILE;
        new FileWriterTask().execute(fd);

    }

    private static void logLocationSend(Context context, JSONArray jsonArray) {
        if (Config.isRelease()) {
            return;
        }
        long timestampNow = System.currentTimeMillis();


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(timestampNow);
        String currentDateTime = sdf.format(date);
        // The whole sent array is written with a time-of-day stamp, one entry per upload attempt.
        String logEntry = "Location array: " + jsonArray + " timestamp:" + currentDateTime + "\n";


        FileData fd = new FileData();
        fd.content = logEntry;
        fd.name = "log_location_send";
        fd.type = com.obvalin.appdata.Constants.FileType.LOG_FILE;
        new FileWriterTask().execute(fd);

    }

    /**
     * Writes under the same file name as logLocationSend, so failures and sent arrays are recorded
     * side by side.
     */
    static void logLocationAPIFail(Context context, String err) {
        if (Config.isRelease()) {
            return;
        }
        long timestampNow = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(timestampNow);
        String currentDateTime = sdf.format(date);

        PathUploadReceiver.getLastLocationUpdated(context);

        String logEntry = "Location API fail at:" + currentDateTime + " Error: " + err + "\n";


        FileData fd = new FileData();
        fd.content = logEntry;
        fd.name = "log_location_send";
        fd.type = com.obvalin.appdata.Constants.FileType.LOG_FILE;
        new FileWriterTask().execute(fd);
    }
}
