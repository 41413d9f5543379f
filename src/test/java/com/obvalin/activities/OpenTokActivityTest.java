/*
 * Tests OpenTokActivity calls end to end, with TestBackend keeping the record of call 1.
 * outgoing() opens the caller's screen the way a user reaches it: HomeActivity, then
 * TaskDetailsActivity, then the video-call button. incoming() builds the callee's screen from call
 * 1's session, first creating the call over REST if no caller has. answered() joins the two and
 * waits until both show a duration, and status() reads call 1's status from the server to check
 * what the screens reported. setUp clears static state that would otherwise carry from one test
 * into the next in the same process.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.TestBackend;
import com.obvalin.appdata.Config;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.services.ForceDisconnectionService;
import com.obvalin.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenTokActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    private String token;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        token = backend.signIn(app, "5551230013");
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L); // outlives a test
        // Calls start with camera and audio granted; deniedPermissionRejectsOutgoingCall revokes
        // both first.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        // Screens of earlier tests are never destroyed: start with no receivers of theirs.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The sounds last an hour: a looping ShadowMediaPlayer doubles its queued events per loop.
        for (int raw : new int[]{R.raw.map_style_black, R.raw.notification, R.raw.ringtone}) {
            // Each sound resource is registered with a one-hour duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obvalin/" + raw),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Intent intent() {
        // The same user_id "3" and job_id "7" are used when incoming() creates the session, so
        // both screens refer to one call.
        return new Intent(app, OpenTokActivity.class).putExtra("name", "Ann").putExtra("job_id", "7")
                .putExtra("user_id", "3");
    }

    /** The outgoing call to a task's customer, started from the task screen as HomeActivity opens it. */
    private OpenTokActivity outgoing() throws Exception {
        int id = backend.server.offerTask(token, "{name:'Ann',phone:'5550000001',address:'1 Main St'}");
        // Sets the new task's status to 7 over REST so it is listed in HomeActivity's task list,
        // which the next lines wait for.
        RestClient.getApiInterface(app).changeJobStatus(new CommonParams.Builder().add("access_token", token)
                .add("job_id", id).add("job_status", 7).build().getMap()).execute();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = home.findViewById(R.id.rvTasks);
        TestBackend.await(() -> rv.getAdapter().getItemCount() == 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // Tapping the row's search_src_text view opens TaskDetailsActivity, whose intent is taken
        // from HomeActivity's start requests.
        rv.getChildAt(0).findViewById(R.id.search_src_text).performClick();
        Activity task = Robolectric.buildActivity(TaskDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(task, R.id.btnVideoCall);
        OpenTokActivity a = Robolectric.buildActivity(OpenTokActivity.class, shadowOf(task).getNextStartedActivity())
                .setup().get();
        // The call screen starts a service; waiting for it keeps later service checks in order.
        TestBackend.await(() -> shadowOf(app).getNextStartedService() != null);
        return a;
    }

    /** The incoming screen for call 1, created by the other side unless it exists. */
    private ActivityController<OpenTokActivity> incoming() throws Exception {
        // Reuses call 1 if outgoing() already created it; otherwise the callee's side creates it
        // with the same user and job.
        if (call() == null) {
            RestClient.getApiInterface(app).generateOpentokSession(new CommonParams.Builder()
                    .add("access_token", token).add("user_id", "3").add("job_id", "7").build().getMap()).execute();
        }
        JsonObject c = call();
        // call_log_id "1" plus the session_id, token and api_key stored for call 1 let this screen
        // join that call's session.
        return Robolectric.buildActivity(OpenTokActivity.class, intent().putExtra("call_log_id", "1")
                .putExtra("session_id", c.get("session_id").getAsString()).putExtra("token", c.get("token").getAsString())
                .putExtra("api_key", c.get("api_key").getAsString())).setup();
    }

    private JsonObject call() {
        return backend.server.getCall(1);
    }

    private int status() {
        return call().get("status").getAsInt();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String duration(Activity a) {
        // tvLicenceNumber holds the running call duration; it stays empty until the call connects.
        return ((TextView) a.findViewById(R.id.tvLicenceNumber)).getText().toString();
    }

    private static void awaitFinish(Activity a) throws Exception {
        TestBackend.await(() -> {
            // Each poll moves the clock by one second, so the screen's timers and delayed finishes
            // can fire.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return a.isFinishing();
        });
    }

    /** Outgoing call 1 answered by the incoming screen of the same session; returns both. */
    private OpenTokActivity[] answered() throws Exception {
        OpenTokActivity caller = outgoing();
        OpenTokActivity callee = incoming().get();
        // layoutEnterVerificationDetails is the callee's answer button.
        click(callee, R.id.layoutEnterVerificationDetails);
        TestBackend.await(() -> !duration(caller).isEmpty() && !duration(callee).isEmpty());
        return new OpenTokActivity[]{caller, callee};
    }

    @Test
    public void outgoingCallIsAnsweredRecordedMutedAndHungUp() throws Exception {
        OpenTokActivity[] calls = answered();
        OpenTokActivity a = calls[0];
        // Once answered, the call's status on the server is 4 and a service has been stopped.
        assertEquals(4, status());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(a.findViewById(R.id.home).isShown());
        click(a, R.id.layout_calendar_view);
        // layout_calendar_view toggles recording. The test waits for the server's flag, then for
        // the button to show again, before toggling it off.
        TestBackend.await(() -> call().get("recording").getAsBoolean());
        TestBackend.await(() -> a.findViewById(R.id.layout_calendar_view).isShown());
        click(a, R.id.layout_calendar_view);
        TestBackend.await(() -> !call().get("recording").getAsBoolean());
        click(a, R.id.frameRideStarted);
        // frameRideStarted mutes the microphone through AudioManager.
        assertTrue(((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).isMicrophoneMute());
        click(a, R.id.frameNoTask);
        // layoutImages hangs up, so both screens finish and the server stores status 5 and an
        // hh:mm:ss call_duration.
        click(a, R.id.layoutImages);
        awaitFinish(a);
        awaitFinish(calls[1]);
        TestBackend.await(() -> status() == 5);
        assertTrue(call().get("call_duration").getAsString().matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void durationRollsSecondsIntoMinutesAndHours() throws Exception {
        OpenTokActivity caller = outgoing();
        // The clock starts at 00:59:59, so its first tick must show 01:00:00.
        ReflectionHelpers.setField(caller, "mm", 59);
        ReflectionHelpers.setField(caller, "ss", 59);
        click(incoming().get(), R.id.layoutEnterVerificationDetails);
        TestBackend.await(() -> duration(caller).equals("01:00:00"));
        // Hangs up so the caller finishes before the test ends.
        click(caller, R.id.layoutImages);
        awaitFinish(caller);
    }

    @Test
    public void incomingRejectSendsSevenAndCloses() throws Exception {
        OpenTokActivity a = incoming().get();
        // The incoming screen starts its service with opentok_status "11".
        assertEquals("11", shadowOf(app).getNextStartedService().getStringExtra("opentok_status"));
        // layoutInvoice rejects the call, and the server then records status 7.
        click(a, R.id.layoutInvoice);
        awaitFinish(a);
        assertEquals(7, status());
    }

    @Test
    public void rejectClosesAlsoWhenTheStatusCannotBeSent() throws Exception {
        OpenTokActivity a = incoming().get();
        // Port 1 on loopback refuses connections, so the reject status cannot be sent, yet the
        // screen must still finish.
        Config.setBaseUrl("http://127.0.0.1:1/"); // no network
        click(a, R.id.layoutInvoice);
        awaitFinish(a);
    }

    @Test
    public void unansweredOutgoingCallIsRejectedAfterFortySeconds() throws Exception {
        OpenTokActivity a = outgoing();
        // At 39 seconds the reject button is still enabled. awaitFinish then moves the clock past
        // 40 seconds, and the call ends with status 10.
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        assertTrue(a.findViewById(R.id.layoutInvoice).isEnabled());
        awaitFinish(a);
        assertEquals(10, status());
    }

    @Test
    public void taskRemovedDuringCallSendsStatusAndBroadcastEndsCall() throws Exception {
        // pause().resume() resumes the screen a second time, which the stopped-service checks
        // below count.
        ActivityController<OpenTokActivity> controller = incoming().pause().resume();
        ForceDisconnectionService service = Robolectric.buildService(ForceDisconnectionService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // onTaskRemoved is what Android calls when the app's task is removed. Here it must make
        // the screen finish and send status 11.
        service.onTaskRemoved(null);
        awaitFinish(controller.get());
        TestBackend.await(() -> status() == 11);
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStoppedService()); // resumed twice, ended once
        // Once the screen is gone, a later broadcast must not reach it (it would stop the service).
        controller.destroy();
        while (shadowOf(app).getNextStoppedService() != null) ;
        // The broadcast the service uses to end a call, sent after the screen is destroyed.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("opentok").putExtra("status", 11));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void deniedPermissionRejectsOutgoingCall() throws Exception {
        shadowOf(app).denyPermissions(CAMERA, RECORD_AUDIO);
        OpenTokActivity a = outgoing();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answers the screen's own request code with both permissions denied (-1 is
        // PERMISSION_DENIED), which must reject the call.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{CAMERA, RECORD_AUDIO}, new int[]{-1, -1});
        TestBackend.await(() -> status() == 10); // the clock stays short of the 40 s timeout
    }
}
