package com.obvalin.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obvalin.R;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.metering.DatabaseMM;
import com.obvalin.metering.MeteringService;
import com.obvalin.metering.PathUploadReceiver;
import com.obvalin.model.FleetInfo;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;

/**
 * App-wide state: the agent's settings (kept in {@link Prefs}), duty status and the GPS fleet
 * tracker, offline caching, the screen in front and the session.
 */
public class AppManager {

    private static final String TAG = "AppManager";
    private static final String NOTIFICATION_TONE = "notification_tone";
    private static final String NOTIFICATION_VIBRATION = "notification_vibration";
    private static final String NAVIGATION_APP = "navigation_app";
    private static final String MAP_STYLE = "map_style";
    private static final String LANGUAGE = "language";
    private static final String CACHING_ENABLE = "caching_enable";
    private static final String FLEET_STATUS = "fleet_status";
    private static final String METERING_STATE = "meteringstate";
    private static AppManager instance;
    /**
     * Application context, for the members that take none. Kept from the first caller that
     * passes a context.
     */
    private Context appContext;
    /**
     * The screen in front, set while it is resumed.
     */
    private Activity activity;

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    /**
     * Keeps the application context of the caller. BaseActivity calls this when it is created.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The application context, or null while no caller has passed one.
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * Analytics stand-in: the event is only logged.
     */
    public void logFirebaseEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    /**
     * Analytics stand-in: the event and its values are only logged.
     */
    public void logFirebaseEvent(String event, Bundle values) {
        Log.i(TAG, "event: " + event + " " + values);
    }

    /**
     * The signed-in agent, see {@link Dependencies#getFleetInfo(Context)}; null before
     * any context is known or when signed out.
     */
    public FleetInfo getFleetInfo() {
        return appContext == null ? null : Dependencies.getFleetInfo(appContext);
    }

    public boolean getSetting(Context context, Keys.Setting setting) {
        return prefs(context).getBoolean(setting.key, setting.defaultValue);
    }

    public void saveSetting(Context context, Keys.Setting setting, boolean value) {
        prefs(context).save(setting.key, value);
    }

    /**
     * The chosen notification tone, or null for the default tone.
     */
    public String getNotificationToneName(Context context) {
        return prefs(context).getString(NOTIFICATION_TONE, null);
    }

    public void setNotificationTone(Context context, String toneName) {
        prefs(context).save(NOTIFICATION_TONE, toneName);
    }

    /**
     * 0 long vibration, 1 system vibration.
     */
    public int getNotificationVibration(Context context) {
        return prefs(context).getInt(NOTIFICATION_VIBRATION, 0);
    }

    public void setNotificationVibration(Context context, int vibrationLevel) {
        prefs(context).save(NOTIFICATION_VIBRATION, vibrationLevel);
    }

    /**
     * 0 Google Maps, 1 Waze.
     */
    public int getNavigationApp(Context context) {
        return prefs(context).getInt(NAVIGATION_APP, 0);
    }

    public void setNavigationApp(Context context, int navigationApp) {
        prefs(context).save(NAVIGATION_APP, navigationApp);
    }

    /**
     * 0 light, 1 dark.
     */
    public int getMapStyleApp(Context context) {
        return prefs(context).getInt(MAP_STYLE, 0);
    }

    public void setMapStyleApp(Context context, int mapStyle) {
        prefs(context).save(MAP_STYLE, mapStyle);
    }

    /**
     * The chosen language code, English when none was chosen.
     */
    public String getLanguage(Context context) {
        return prefs(context).getString(LANGUAGE, Constants.AppLanguage.ENGLISH.code);
    }

    public void setLanguage(Context context, String languageCode) {
        prefs(context).save(LANGUAGE, languageCode);
    }

    public boolean isEnglishLanguage(Activity activity) {
        return Constants.AppLanguage.ENGLISH.code.equals(getLanguage(activity));
    }

    /**
     * The English word the app uses for tasks in its messages.
     */
    public String callTaskas(Activity activity) {
        return "tasks";
    }

    /**
     * How often locations are taken and uploaded: less often with power saving on.
     */
    public LocationMode getLocationMode(Context context) {
        return getSetting(context, Keys.Setting.POWER_SAVING) ? LocationMode.POWER_SAVING : LocationMode.NORMAL;
    }

    public void setCachingEnable(Context context, boolean enable) {
        prefs(context).save(CACHING_ENABLE, enable);
    }

    /**
     * Whether task changes may be stored offline and synced later.
     */
    public boolean isCachingEnable(Context context) {
        return prefs(context).getBoolean(CACHING_ENABLE, false);
    }

    /**
     * True when caching is on and the device is offline, so changes must be stored locally.
     */
    public boolean isCachingRequired(Context context) {
        return isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context);
    }

    /**
     * Saves the duty status and starts the fleet tracker on duty or stops it off duty.
     */
    public void setFleetStatus(Context context, boolean onDuty) {
        prefs(context).save(FLEET_STATUS, onDuty);
        if (onDuty)
            startFleetTracker(context);
        else
            stopFleetTracker(context);
    }

    /**
     * True while the agent is on duty.
     */
    public boolean getFleetStatus(Context context) {
        return prefs(context).getBoolean(FLEET_STATUS, false);
    }

    /**
     * Turns metering on and starts {@link MeteringService}.
     */
    public void startFleetTracker(Context context) {
        prefs(context).save(METERING_STATE, "on");
        DatabaseMM.getInstance(context).setMetringState("on");
        context.startService(new Intent(context, MeteringService.class));
    }

    /**
     * Turns metering off, stops {@link MeteringService} and cancels the path upload alarm.
     */
    public void stopFleetTracker(Context context) {
        prefs(context).save(METERING_STATE, "off");
        DatabaseMM.getInstance(context).setMetringState("off");
        context.stopService(new Intent(context, MeteringService.class));
        PathUploadReceiver.cancelUploadPathAlarm(context);
    }

    /**
     * Sets the screen in front, or null when none is.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The screen in front, or null.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Ends the session: forgets the access token and sign-in, goes off duty and opens sign up as
     * the only screen. With showMessage the user is told the session expired.
     */
    public void invalidateSession(Activity activity, boolean showMessage) {
        prefs(activity).remove("access_token");
        prefs(activity).remove("login_status");
        setFleetStatus(activity, false);
        if (showMessage)
            Toast.makeText(activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activity, SignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The preferences, keeping the caller's application context if none is kept yet.
     */
    private Prefs prefs(Context context) {
        if (appContext == null)
            init(context);
        return Prefs.with(context);
    }

    /**
     * Location update frequency in seconds.
     */
    public enum LocationMode {
        NORMAL(30),
        POWER_SAVING(60);

        private final int locationUpdateFrequency;

        LocationMode(int locationUpdateFrequency) {
            this.locationUpdateFrequency = locationUpdateFrequency;
        }

        public int getLocationUpdateFrequency() {
            return locationUpdateFrequency;
        }
    }
}
