/*
 * Runs the metering service end to end against a TestBackend. Switching on duty on the home screen
 * starts the service. The service holds a wake lock, shows a foreground notification and schedules
 * a repeating upload alarm. Each GPS fix becomes a pending path item and adds to the stored
 * distance, and firing the alarm uploads the pending items. Going off duty then releases the lock,
 * cancels the alarms, clears the pending items and removes the location listeners. A second test
 * checks the power-saving upload interval and the restart alarm set when the task is removed. Each
 * test starts with the DatabaseMM and GpsDistanceCalculator singletons cleared and a freshly
 * signed-in backend.
 */
package com.obvalin.metering;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.TestBackend;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Keys;
import com.obvalin.metering.datastructure.CurrentPathItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeteringServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;

    /** Drops a singleton kept from an earlier test's application. */
    static void reset(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Cleared first so that this test's getInstance calls build on this test's application.
        reset(DatabaseMM.class);
        reset(GpsDistanceCalculator.class);
        backend = TestBackend.start();
        backend.signIn(app, "5551234001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Path items stored but not yet uploaded.
     */
    private List<CurrentPathItem> pending() {
        return DatabaseMM.getInstance(app).getCurrentPathItemsToUpload();
    }

    private void fix(ShadowLocationManager locations, double lat) {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // fixes come 5 s apart
        // Only the latitude is set; longitude stays 0. A step of 0.01 degree is about 6371000 m *
        // 0.01 * pi/180, which is 1112 m.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        // Runs whatever work the location listener posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onDutyMetersAndUploadsPathUntilOffDuty() throws Exception {
        // Location permission is granted before duty is switched on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SwitchCompat onDuty = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.swOnDuty);
        onDuty.setChecked(true);
        assertEquals("on", DatabaseMM.getInstance(app).getMetringState());
        // The service is built from the intent the switch started, then created and given start id
        // 1.
        ServiceController<MeteringService> service = Robolectric.buildService(MeteringService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        service.startCommand(0, 2); // a repeated start keeps one lock
        // The second start releases the first lock and takes a new one. The handle is read again
        // so the check after destroy targets the lock that is held.
        assertFalse(wakeLock.isHeld());
        wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("metering", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        ScheduledAlarm upload = alarms().peekNextScheduledAlarm();
        // Without power saving, the upload alarm repeats every 30000 ms; the second test sees
        // 60000 ms with power saving on.
        assertEquals(30000, upload.interval);

        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        fix(locations, 0);
        fix(locations, 0.01);
        // Each fix adds one item. The second item runs from the first fix (latitude 0) to the
        // second (latitude 0.01).
        assertEquals(2, pending().size());
        assertEquals(0, pending().get(1).sLatLng.latitude, 0);
        assertEquals(0.01, pending().get(1).dLatLng.latitude, 0);
        assertEquals(1, pending().get(1).colIsHighAccuracy);
        // 1112 m, within 1, matches the single 0.01-degree step worked out in fix.
        assertEquals(1112, GpsDistanceCalculator.getTotalHaversineDistanceFromSP(app), 1);
        alarms().fireAlarm(upload);
        // The upload runs off the test thread, so this polls until the queue is empty and both log
        // files exist in the files directory.
        TestBackend.await(() -> pending().isEmpty() && new File(app.getFilesDir(), "log_location_send").exists()
                && new File(app.getFilesDir(), "log_battery").exists());

        fix(locations, 0.02);
        onDuty.setChecked(false);
        assertEquals(MeteringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy a service on stopService, so destroy is called here to run
        // its teardown.
        service.destroy();
        assertFalse(wakeLock.isHeld());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(pending().isEmpty());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void powerSavingUploadsEveryMinuteAndKilledServiceRestarts() {
        // Power saving is saved before the tracker and service start, and the upload alarm then
        // repeats every 60000 ms.
        AppManager.getInstance().saveSetting(app, Keys.Setting.POWER_SAVING, true);
        AppManager.getInstance().startFleetTracker(app);
        MeteringService service = Robolectric.buildService(MeteringService.class).create().startCommand(0, 1).get();
        assertEquals(60000, alarms().peekNextScheduledAlarm().interval);
        service.onTaskRemoved(null);
        // The restart alarm is the one-shot one (interval 0). It is separate from the repeating
        // upload alarm, and get() throws if it is absent.
        ScheduledAlarm restart = alarms().getScheduledAlarms().stream().filter(a -> a.interval == 0).findFirst().get();
        // Robolectric's clock does not move between these calls, so the trigger time is exactly
        // 1000 ms after now on the elapsed clock.
        assertEquals(SystemClock.elapsedRealtime() + 1000, restart.triggerAtTime);
        // Clears the earlier starts so that the next started service can only come from the fired
        // alarm.
        shadowOf(app).clearStartedServices();
        alarms().fireAlarm(restart);
        assertEquals(MeteringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
