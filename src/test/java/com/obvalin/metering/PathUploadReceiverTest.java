/*
 * Checks what pressing the positive button on a started taxi task's screen does with the stored
 * path. If the upload succeeds, the path is sent first, the button hides and the earnings show the
 * uploaded distance. An invalid token turns metering off and opens sign-up. A failed upload keeps
 * the points and shows a snackbar. A stale hit_in_progress flag is cleared. Offline with caching,
 * the status change is queued and no upload is made. setUp signs in, has the backend offer a task,
 * changes its status through the API, opens the screen with that task and stores three path
 * points.
 */
package com.obvalin.metering;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.R;
import com.obvalin.TestBackend;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.model.Task;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.ApiInterface;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PathUploadReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    private String token;
    private TaxiNewActivity screen;

    /**
     * A started taxi task on its screen, and three path points to upload, the middle one a
     * googlePath item. The agent's account has offline caching on; it matters only offline.
     */
    @Before
    public void setUp() throws Exception {
        MeteringServiceTest.reset(DatabaseMM.class);
        backend = TestBackend.start();
        token = backend.signIn(app, "5551234002", true);
        // The backend returns the new job's id, which is turned into the string the API parameters
        // take.
        String jobId = String.valueOf(backend.server.offerTask(token, "{\"vertical\":1}"));
        ApiInterface api = RestClient.getApiInterface(app);
        // The status is changed before the task is fetched, so the Task handed to the screen
        // carries it.
        api.changeJobStatus(params().add("job_id", jobId).add("job_status", 7).build().getMap()).execute();
        Task task = api.viewTaskViaId(params().add("job_id", jobId).build().getMap()).execute().body()
                .toResponseModel(Task[].class)[0];
        // The screen receives the task as an extra keyed by the Task class name.
        screen = Robolectric.buildActivity(TaxiNewActivity.class,
                new Intent(app, TaxiNewActivity.class).putExtra(Task.class.getName(), task)).setup().get();
        // Path: latitude 0, then latitude 1 marked googlePath, then latitude 0.01. Leaving the
        // marked point out gives 0 to 0.01, which is 1.11 km; including it would add about 220 km.
        point(0, 0);
        point(1, 1);
        point(0.01, 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private CommonParams.Builder params() {
        return new CommonParams.Builder().add("access_token", token);
    }

    private void point(double lat, int googlePath) {
        CurrentPathItem item = new CurrentPathItem();
        // Start and end are the same LatLng, so each point is a zero-length item at its latitude
        // with longitude 0.
        item.sLatLng = item.dLatLng = new LatLng(lat, 0);
        item.googlePath = googlePath;
        item.colTimestamp = System.currentTimeMillis();
        DatabaseMM.getInstance(app).insertCurrentPathItem(item);
    }

    private int pending() {
        return DatabaseMM.getInstance(app).getCurrentPathItemsToUpload().size();
    }

    private boolean hitInProgress() {
        // Reads false when the flag was never saved.
        return Prefs.with(app).getBoolean("hit_in_progress", false);
    }

    @Test
    public void completingTaskUploadsPathFirst() throws Exception {
        screen.findViewById(R.id.btnPositive).performClick();
        // The button going GONE is the sign that the task moved on after the upload.
        TestBackend.await(() -> screen.findViewById(R.id.btnPositive).getVisibility() == View.GONE);
        assertEquals(0, pending());
        assertFalse(hitInProgress());
        // The fare's distance is the path the backend got: the googlePath point left out.
        WeekTask[] earnings = (WeekTask[]) RestClient.getApiInterface(app).getEarnings(params().build().getMap())
                .execute().body().toResponseModel(WeekTask[].class);
        assertEquals("1.11 km", earnings[0].getDistance());
    }

    @Test
    public void invalidTokenStopsTrackerAndEndsSession() throws Exception {
        AppManager.getInstance().startFleetTracker(app);
        // Replaces the token before the click so the backend rejects the upload as unauthorized.
        Dependencies.saveAccessToken(app, "expired");
        screen.findViewById(R.id.btnPositive).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SignUpActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Metering is off in both places it is kept: the database and the "meteringstate" pref.
        assertEquals("off", DatabaseMM.getInstance(app).getMetringState());
        assertEquals("off", Prefs.with(app).getString("meteringstate", null));
        // All three points stay pending, and the flag is down again after the failure.
        assertEquals(3, pending());
        assertFalse(hitInProgress());
    }

    @Test
    public void failedUploadKeepsPathAndTaskStatus() throws Exception {
        // Stopping the backend's server makes the upload call fail.
        backend.server.stop();
        screen.findViewById(R.id.btnPositive).performClick();
        TestBackend.await(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals(screen.getString(R.string.task_path_failed),
                ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        // The button stays visible, so the task's status did not advance.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnPositive).getVisibility());
        assertEquals(3, pending());
        assertFalse(hitInProgress());
    }

    @Test
    public void uploadFlagOlderThan80sIsCleared() {
        Prefs.with(app).save("hit_in_progress", true);
        // The last update was 70 s ago, under the 80 s limit, so a click leaves the flag standing.
        PathUploadReceiver.setLastLocationUpdated(app, System.currentTimeMillis() - 70000);
        screen.findViewById(R.id.btnPositive).performClick();
        assertTrue(hitInProgress());
        PathUploadReceiver.setLastLocationUpdated(app, System.currentTimeMillis() - 81000);
        // At 81 s the flag is past the limit, and the click clears it. All points are still
        // pending right after the click, checked without waiting.
        screen.findViewById(R.id.btnPositive).performClick();
        assertFalse(hitInProgress());
        assertEquals(3, pending());
    }

    @Test
    public void offlineWithCachingChangesStatusWithoutUpload() {
        // With no active network the app sees itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnPositive).performClick();
        // The status change is stored for later, and no point is uploaded.
        assertTrue(RealmOperations.isPending(app));
        assertEquals(3, pending());
    }
}
