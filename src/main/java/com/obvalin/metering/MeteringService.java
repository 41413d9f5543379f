/*
 * Keeps location metering running as a started service. Each start holds a partial wake lock,
 * drops any pending self-restart alarm, starts the shared GPS distance calculator and schedules a
 * repeating broadcast to PathUploadReceiver, which uploads recorded path points. On Android O and
 * later, onStartCommand first puts the service in the foreground and then lets the base
 * onStartCommand pass the start on to onStart. When the task is removed or the service is
 * destroyed, restartServiceViaAlarm saves the calculator state and, depending on the stored
 * metering state, either tears tracking down or schedules a restart one second later. Alarms are
 * matched by intent target, action and request code, so each cancel method must build exactly the
 * PendingIntent that set the alarm.
 */
package com.obvalin.metering;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;

public class MeteringService extends Service {
    private static final String TAG = "MeteringService";
    private PowerManager.WakeLock pWakeLock;
    /**
     * Action shared by the set, lookup and cancel calls here and in PathUploadReceiver; a
     * broadcast PendingIntent only matches when target, action and request code all agree.
     */
    public static final String UPLOAD_PATH = "com.mapmeter.UPLOAD_PATH";
    public static final int UPLOAD_PATH_PI_REQUEST_CODE = 112;
    public static final long ALARM_REPEAT_INTERVAL = 30000;


    /**
     * Fetches the shared calculator through getInstance, seeded with the total distance, last
     * location time and haversine total that the three static getters read for this context.
     */
    public static GpsDistanceCalculator gpsInstance(Context context) {
        return GpsDistanceCalculator.getInstance(context,
                GpsDistanceCalculator.getTotalDistanceFromSP(context),
                GpsDistanceCalculator.getLastLocationTimeFromSP(context),
                GpsDistanceCalculator.getTotalHaversineDistanceFromSP(context));
    }


    public MeteringService() {
        com.obvalin.utility.Log.e(TAG, " instance created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        com.obvalin.utility.Log.e(TAG, "onStart");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. A repeated start releases
        // the earlier one; the last is released in onDestroy.
        if (pWakeLock != null)
            pWakeLock.release();
        pWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OBVALIN");
        pWakeLock.acquire();
        // Drops the one-shot restart set by restartServiceViaAlarm, since the service is running
        // again; it is set again on the next task removal or destroy.
        cancelAlarm();
        // The calculator starts before the upload alarm, so the first upload, which fires at once,
        // runs with tracking already active.
        gpsInstance(this).start();
        startUploadPathAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.obvalin.utility.Log.e(TAG, "onStartCommand");
        // The channel and foreground notification are only built on O and later, before any start
        // work runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService();
        }
        // The base implementation calls onStart, so the wake lock, GPS and alarm setup happen
        // here, after the foreground call.
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        com.obvalin.utility.Log.e(TAG, "onTaskRemoved");
        // Removing the app from recents leads to the same save-and-decide step as onDestroy.
        restartServiceViaAlarm();
    }

    public void startUploadPathAlarm() {
        com.obvalin.utility.Log.e(TAG, "startUploadPathAlarm");
        {
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only tests
            // whether an upload alarm exists; an existing one is cancelled so the alarm is set
            // afresh with the current frequency.
            boolean alarmUp = (PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE,
                    new Intent(this, PathUploadReceiver.class).setAction(UPLOAD_PATH),
                    PendingIntent.FLAG_NO_CREATE) != null);
            if (alarmUp) {
                cancelUploadPathAlarm();
            }
        }
        Intent intent = new Intent(this, PathUploadReceiver.class);
        intent.setAction(UPLOAD_PATH);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, so an upload runs at once; the frequency is multiplied by
        // 1000, so a value of 15 repeats every 15000 ms, and the WAKEUP type wakes the device to
        // deliver it.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                1000 * AppManager.getInstance().getLocationMode(this).getLocationUpdateFrequency(),
                alarmIntent);
    }

    public void cancelUploadPathAlarm() {
        com.obvalin.utility.Log.e(TAG, "cancelUploadPathAlarm");
        Intent intent = new Intent(this, PathUploadReceiver.class);
        intent.setAction(UPLOAD_PATH);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        // Cancelling the PendingIntent itself, not just the alarm, makes the FLAG_NO_CREATE lookup
        // in startUploadPathAlarm return null afterwards.
        alarmIntent.cancel();
    }

    public void restartServiceViaAlarm() {
        com.obvalin.utility.Log.e(TAG, "restartServiceViaAlarm");
        try {
            // Saving sits in its own try so that a failure here still lets the restart decision
            // below run.
            gpsInstance(this).saveState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String meteringState = com.obvalin.metering.DatabaseMM.getInstance(this).getMetringState();

            String locationUpdateStateBefore = Prefs.with(this).getString("meteringstate", "off");

            // Tracking is torn down only when neither the database state nor the preference reads
            // "on" in any case; a missing preference counts as "off".
            if (!"on".equalsIgnoreCase(meteringState) &&
                    !"on".equalsIgnoreCase(locationUpdateStateBefore)) {
                gpsInstance(this).stop();
                com.obvalin.metering.DatabaseMM.getInstance(this).deleteAllCurrentPathItems();
                cancelUploadPathAlarm();
            } else {
                Intent restartService = new Intent(getApplicationContext(), this.getClass());
                restartService.setPackage(getPackageName());
                // Request code 1 and the same explicit intent let cancelAlarm build a matching
                // PendingIntent; FLAG_ONE_SHOT lets it fire once.
                PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
                // Restart the service once it has been killed

                AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME does not wake the device, so the restart fires about 1000 ms
                // after this call, or later, when a sleeping device next wakes.
                alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAlarm() {
        com.obvalin.utility.Log.e(TAG, "cancelAlarm");
        try {
            Intent restartService = new Intent(getApplicationContext(), this.getClass());
            restartService.setPackage(getPackageName());
            PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Cancelling an alarm that was never set has no effect; the try only guards the lookup
            // calls.
            alarmService.cancel(restartServicePI);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        com.obvalin.utility.Log.e(TAG, "onDestroy");
        if (pWakeLock != null) {
            pWakeLock.release();
        }
        // Passing true also removes the foreground notification before the restart decision.
        stopForeground(true);
        restartServiceViaAlarm();
    }

    public void startForegroundService() {
        Intent notificationIntent = new Intent(this, LauncherActivity.class);
        // Tapping the notification opens LauncherActivity; request code 0 and no flags.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Only called from Android O on, where a notification needs a channel.
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("metering", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "metering")
                .setContentTitle(getText(R.string.select_text))
                .setContentText(getText(R.string.decline_text))
                .setSmallIcon(R.drawable.ic_icon_lock_field)
                .setContentIntent(pendingIntent)
                .setTicker(getText(R.string.accept_text))
                .build();

        // Notification ID cannot be 0.
        startForeground(5, notification);

    }
}
