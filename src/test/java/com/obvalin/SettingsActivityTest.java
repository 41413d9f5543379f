/*
 * Drives the settings screen as an agent would. It opens the screen from the home screen's
 * settings button, taps rows that show sheets, and presses back to read the result intent that
 * home receives. open() sets the fields home, intent and settings, and the helpers read them, so
 * open() must run before tap, tapRow, text, on or back. Each test signs a new agent in against a
 * fresh backend. The vehicle tests point the base URL at an address where every save fails, so the
 * failure dialogs appear.
 */
package com.obvalin;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetInfo;
import com.obvalin.utility.Prefs;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private TestBackend backend;
    private HomeActivity home;
    private Intent intent;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn(RuntimeEnvironment.getApplication(), "5551230004");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens settings from the home screen's button, as the agent does. */
    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnSettings).performClick();
        // The intent that home started is kept for two uses: it launches SettingsActivity, and it
        // later serves as the request when the result is delivered back to home.
        intent = shadowOf(home).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the view, then lets the sheet animations run. */
    private void tap(int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Moves the main looper's clock forward 500 ms, which runs every post scheduled inside
        // that window, such as animation steps. A bare idle() would only run the tasks that are
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tapRow(int list, int row) {
        RecyclerView rv = settings.findViewById(list);
        // A RecyclerView that nothing has laid out has no child views, so
        // findViewHolderForAdapterPosition would return null. Measuring and laying it out at
        // 500x1000 binds the first rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 500, 1000);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private boolean on(int id) {
        return ((Checkable) settings.findViewById(id)).isChecked();
    }

    /**
     * Returns the intent the screen set with setResult. It is null if back did not set a result.
     */
    private Intent back() {
        settings.onBackPressed();
        return shadowOf(settings).getResultIntent();
    }

    /**
     * Assumes the most recent dialog is a support AlertDialog. Any other dialog type fails the
     * cast.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void changesReachTheHomeScreen() throws Exception {
        open();
        tap(R.id.llMapStyle);
        tap(R.id.rlDarkMap);
        tap(R.id.rlEditVehicle);
        tap(R.id.rlCar);
        ((EditText) settings.findViewById(R.id.etModel)).setText("Van");
        tap(R.id.btnSubmitVehicleType);
        // The vehicle save runs over the network. await keeps running the main looper until the
        // dialog shown for the save has been dismissed.
        TestBackend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(R.id.rlNavHelper);
        // Grants the overlay permission in the shadow, then delivers RESULT_OK for the activity
        // started by the nav helper row. This lets the screen see the permission and check the
        // box.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(on(R.id.chkNavHelper));

        Intent result = back();
        assertTrue(settings.isFinishing());
        // Choosing the dark map marks the result with map_style_changed = 1.
        assertEquals(1, result.getIntExtra("map_style_changed", 0));
        // Hands the settings result to home as the answer to home's original request. The fleet
        // info read afterwards must hold the saved car type and the "Van" model.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, result);
        FleetInfo saved = Dependencies.getFleetInfo(home);
        assertEquals("5", saved.getTransport_type());
        assertEquals("Van", saved.getTransport_desc());
    }

    @Test
    public void storedChoicesComeBackOnReopen() {
        // The device has one notification tone.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Only URIs containing "internal" get the single "Chime" row. Other queries return an
            // empty cursor with the same columns, so the ringtone list has one known tone at row
            // 1.
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor tones = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
                if (uri.toString().contains("internal"))
                    tones.addRow(new Object[]{1, "Chime", "content://media/internal/audio/media", "chime"});
                return tones;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        open();
        tap(R.id.rlToggleMapTraffic);
        tap(R.id.rlTogglePowerSaver);
        tap(R.id.rlRepeatNotifications);
        tap(R.id.llSelectApp);
        tap(R.id.rlWaze);
        tap(R.id.llMapStyle);
        tap(R.id.rlDarkMap);
        tap(R.id.rlToggleNotificationVibrations);
        tap(R.id.rlSystemVibration);
        tap(R.id.llChangeLanguage);
        tapRow(R.id.rvLanguage, 1);
        tap(R.id.rlToggleNotificationSound);
        tapRow(R.id.rvRingtone, 1);

        // Rebuilds the screen from the same intent while keeping the stored preferences. Every
        // assertion below is therefore read back from storage, not from the earlier instance's
        // views.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(on(R.id.chkToggleMapTraffic) && on(R.id.chkTogglePowerSaver) && on(R.id.chkRepeatNotifications));
        assertEquals("Waze", text(R.id.tvNavigationApp));
        assertEquals("Dark", text(R.id.tvMapStyle));
        assertEquals(settings.getString(R.string.vibration_system), text(R.id.tvNotificationVibrations));
        assertEquals("Español", text(R.id.tvChangeLanguage));
        assertEquals("Chime", text(R.id.tvNotificationsTone));
    }

    @Test
    public void vehicleIsSentOnlyOnChangeAndKeptOnlyOnSuccess() throws Exception {
        // A bicycle with a model, which the bicycle form hides: picking the bicycle again changes nothing.
        FleetInfo bicycle = Dependencies.getFleetInfo(RuntimeEnvironment.getApplication());
        // Rewrites the stored fleet info as a bicycle with a model. Picking the bicycle again
        // matches what is stored, so submit has nothing to send.
        bicycle.setTransport_type("2");
        bicycle.setTransport_desc("Trek");
        Prefs.with(RuntimeEnvironment.getApplication()).save("fleet_info", new Gson().toJson(bicycle));
        open();
        tap(R.id.rlEditVehicle);
        tap(R.id.rlCycle);
        tap(R.id.btnSubmitVehicleType);
        // No dialog at all shows that no save request was started.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        Config.setBaseUrl("http://127.0.0.1:1/"); // every save fails
        tap(R.id.rlEditVehicle);
        tap(R.id.rlCar);
        tap(R.id.btnSubmitVehicleType);
        // The failed save shows two dialogs before the test answers the latest one.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().size() == 2);
        answer(AlertDialog.BUTTON_POSITIVE); // the retry is a save: back waits for it
        back();
        // Back does not finish while the retried save is still running.
        assertFalse(settings.isFinishing());
        // The retry fails as well and adds two more dialogs, four in total.
        TestBackend.await(() -> ShadowDialog.getShownDialogs().size() == 4);
        answer(AlertDialog.BUTTON_NEGATIVE); // the header shows the saved vehicle again
        // Cancelling puts the stored bicycle back in the header. The result's type "2" shows that
        // the failed car choice was not kept.
        assertEquals("Bicycle", text(R.id.tvVehicleName));
        FleetInfo result = back().getParcelableExtra(FleetInfo.class.getName());
        assertEquals("2", result.getTransport_type());
    }

    /** Signed up but not yet verified, the agent has no saved data: the vehicle sheet sends nothing. */
    @Test
    public void vehicleSubmitWithoutAgentDataSendsNothing() {
        // Removing the saved agent data after sign-in leaves the vehicle sheet with nothing to
        // send.
        Prefs.with(RuntimeEnvironment.getApplication()).remove("fleet_info");
        open();
        tap(R.id.rlEditVehicle);
        tap(R.id.rlCar);
        tap(R.id.btnSubmitVehicleType);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        back();
        // With no save pending, back finishes at once.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backClosesSheetsInOrderThenReturns() {
        open();
        tap(R.id.llMapStyle);
        tap(R.id.rlLightMap);
        tap(R.id.rlEditVehicle);
        // The first back closes only the vehicle sheet, which was opened last. The map style sheet
        // stays visible and the screen does not finish.
        back();
        idle();
        assertFalse(settings.isFinishing());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_settings_vehicle).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_settings_map_style).getVisibility());
        tap(R.id.vOverlay);
        // The fallback of 1 makes this fail if the extra is missing, so the assertion proves the
        // result carries 0 after choosing the light map.
        assertEquals(0, back().getIntExtra("map_style_changed", 1));
    }
}
