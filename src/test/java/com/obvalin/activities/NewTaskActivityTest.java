/*
 * Robolectric tests that drive NewTaskActivity against a TestBackend. setUp starts the backend and
 * signs an agent in, and each test offers tasks through backend.server. screen() then builds the
 * activity, and rows() runs the main looper until the RecyclerView lists the expected count, then
 * lays it out so row views exist. Taps go through the activity's own handlers, and status() reads
 * a task back over the REST API to check what the screen sent. rows() must follow every change to
 * the list, because view() indexes laid-out children, not adapter positions.
 */
package com.obvalin.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.TestBackend;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewTaskActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    /**
     * The access token of the signed-in agent. The taxi test replaces it, so later offer() and
     * status() calls act for the second agent.
     */
    private String token;
    /**
     * Replaced by every screen() call, together with rv, so helpers always work on the newest
     * screen.
     */
    private NewTaskActivity screen;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before signIn; tearDown stops it after each test.
        backend = TestBackend.start();
        token = backend.signIn(app, "5551234002");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private int offer(String json) {
        // Returns the server's id for the new task, which tests pass as parent_job_id or to
        // status().
        return backend.server.offerTask(token, json);
    }

    private int status(int id) throws Exception {
        // Builds access_token and job_id into a parameter map and runs the call synchronously on
        // the test thread. It takes the first Task of the response array and returns its status as
        // a number.
        return RestClient.getApiInterface(app).viewTaskViaId(new CommonParams.Builder().add("access_token", token)
                .add("job_id", id).build().getMap()).execute().body().toResponseModel(Task[].class)[0].getTaskStatus().value;
    }

    private void screen(int count, long step) throws Exception {
        // setup() carries the activity through its lifecycle to a visible, resumed state before
        // the list is read.
        screen = Robolectric.buildActivity(NewTaskActivity.class).setup().get();
        rv = screen.findViewById(R.id.rvNewTasks);
        rows(count, step);
    }

    /** Binds the rows once the count is listed; the clock moves by step for delayed refreshes. */
    private void rows(int count, long step) throws Exception {
        TestBackend.await(() -> {
            // Each poll moves the clock by step ms, so refreshes posted with a delay can run. A
            // step of 0 runs only due work and leaves timers untouched.
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            return rv.getAdapter().getItemCount() == count;
        });
        // A RecyclerView creates child views only during layout, so without measure and a fixed
        // 1080x1920 layout getChildAt would find no rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
    }

    private View view(int row, int id) {
        // row counts laid-out children from the top, so after a removal the same index can hold
        // another task.
        return rv.getChildAt(row).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String lines(int row) {
        ViewGroup lines = (ViewGroup) view(row, R.id.llKeyValue);
        // Each line's text is followed by "|", so two lines give "Description: Glass|Floor:
        // 3|"-style strings, and a row with no lines gives "".
        String text = "";
        for (int i = 0; i < lines.getChildCount(); i++) {
            text += text(lines.getChildAt(i)) + "|";
        }
        return text;
    }

    @Test
    public void acceptAnswersTheJobWithItsNextPositiveStatus() throws Exception {
        // The description pieces show as "Description: Fragile" and "Floor: 3", as the assertion
        // on lines(0) expects.
        int first = offer("{address:'A',description:'Fragile|Floor|3'}");
        // parent_job_id links B to A, so A and B form one chain and C stands alone.
        offer("{address:'B',description:'Glass',parent_job_id:" + first + "}");
        offer("{address:'C',description:'Keys'}");
        screen(3, 100);
        // A chain is answered from its last row.
        assertEquals(View.GONE, view(0, R.id.llBottomButtons).getVisibility());
        assertEquals(View.VISIBLE, view(0, R.id.vSeparator).getVisibility());
        assertEquals(View.GONE, view(1, R.id.vSeparator).getVisibility());
        // Each row's key/value lines land in that row, also when rebound.
        assertEquals("Description: Fragile|Floor: 3|", lines(0));
        assertEquals("Description: Glass|", lines(1));

        // Accepting B, the chain's last row, clears both chain rows and leaves only C.
        view(1, R.id.llAccept).performClick();
        rows(1, 100);
        // The status is read from A's id although the tap was on B's row.
        assertEquals(7, status(first));
        assertEquals("Description: Keys|", lines(0)); // bound again in another row's holder
    }

    /** accept_button sets the buttons; declining a cancellable task asks a reason for CANCELED. */
    @Test
    public void buttonsAndDeclineFollowTheOffer() throws Exception {
        // accept_button:0 relabels the accept button with active_acknowledged and hides decline
        // for this row.
        offer("{address:'A',accept_button:0,description:'a|b'}");
        int cancellable = offer("{address:'B',cancellable:true}");
        int plain = offer("{address:'C'}");
        screen(3, 100);
        assertEquals(screen.getString(R.string.active_acknowledged), text(view(0, R.id.tvAccept)));
        assertEquals(View.GONE, view(0, R.id.llDecline).getVisibility());
        assertEquals("", lines(0)); // an odd piece count
        // After notifyDataSetChanged the rows await rebinding, and the decline tap before the next
        // layout must change nothing. rows(3, 100) below confirms that all three tasks stay.
        rv.getAdapter().notifyDataSetChanged();
        view(2, R.id.llDecline).performClick(); // a row being rebound takes no tap
        rows(3, 100);
        // Accepting A drops it, so C moves up to row 1 and B to row 0.
        view(0, R.id.llAccept).performClick();
        rows(2, 100);
        assertEquals(View.VISIBLE, view(0, R.id.llDecline).getVisibility()); // in A's old row
        // C is not cancellable, so decline sends its status at once without a dialog.
        view(1, R.id.llDecline).performClick();
        rows(1, 100);
        assertEquals(8, status(plain));
        // B is cancellable, so decline opens an AlertDialog whose custom view holds the reason
        // field as its first child.
        view(0, R.id.llDecline).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("Too far");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rows(0, 100);
        assertEquals(9, status(cancellable));
    }

    /** An accepted taxi task opens in progress; its change made offline is synced by the next answer. */
    @Test
    public void acceptedTaxiTaskOpensAndItsOfflineChangeSyncsLater() throws Exception {
        // Signs in another phone, with the extra flag set, and later calls use that agent's token.
        token = backend.signIn(app, "5551234003", true);
        int taxi = offer("{address:'Airport',vertical:1}");
        screen(1, 100);
        view(0, R.id.llAccept).performClick();
        // Accepting a vertical:1 task starts another activity and finishes this screen, so the
        // test waits for the start request.
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        // getNextStartedActivity consumes the recorded intent, which then builds the
        // TaxiNewActivity screen.
        TaxiNewActivity trip = Robolectric.buildActivity(TaxiNewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device offline for the btnPositive tap only. The saved
        // network is restored right after it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        trip.findViewById(R.id.btnPositive).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        int next = offer("{address:'Station'}");
        screen(1, 100);
        // Accepting a fresh offer online is the next answer, and it must also deliver the taxi
        // change stored offline.
        view(0, R.id.llAccept).performClick();
        TestBackend.await(() -> status(taxi) == 2);
        assertEquals(6, status(next));
    }

    /** The countdown shows minutes and seconds within the hour; at zero the offer leaves. */
    @Test
    public void timerCountsDownThenDropsTheOffer() throws Exception {
        offer("{address:'A',parent_job_timer:50}");
        // Step 0 keeps the clock still, so A's 50-second timer does not expire while the screen
        // loads.
        screen(1, 0);
        // B and C are offered after the screen loaded, so they appear only when accepting A
        // refreshes the list.
        offer("{address:'B',parent_job_timer:3665}");
        offer("{address:'C'}");
        view(0, R.id.llAccept).performClick();
        rows(2, 100);
        // Runs due work without moving the clock, so the timer text is bound but has not ticked
        // on.
        ShadowLooper.idleMainLooper();
        // B in A's old row: 1:01:05 less the load time; the hour is dropped.
        String shown = text(view(0, R.id.tvTimer));
        // 3665 s is 1 h 1 min 5 s. With the hour dropped and a few seconds spent loading, the text
        // reads 01:00 to 01:05.
        assertTrue(shown, shown.matches("01:0\\d"));
        // Moving the clock by B's full timer brings it to zero, so B leaves and only C remains.
        ShadowLooper.idleMainLooper(3665, TimeUnit.SECONDS);
        rows(1, 100);
    }
}
