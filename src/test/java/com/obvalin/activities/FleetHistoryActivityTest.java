/*
 * Checks the fleet history screen and the screens it opens, using tasks created through the
 * backend. job() offers tasks to the signed-in agent and moves them through statuses with the
 * changeJobStatus API before the screen is built. rows() waits until a list holds the expected
 * count and then lays it out, so child rows can be read and clicked. opened() confirms that
 * TaskDetailsActivity was started and reads the task bundle saved through Dependencies.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.TestBackend;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.TaskBundle;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FleetHistoryActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    private String token;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        token = backend.signIn(app, "5551234003");
        // Utils keeps the time of the last click in a static field that lives on between tests in
        // the same JVM. Resetting it keeps a first tap from being ignored as coming too soon after
        // a tap in an earlier test.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L); // outlives a test
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void status(int id, int status) throws Exception {
        RestClient.getApiInterface(app).changeJobStatus(new CommonParams.Builder().add("access_token", token)
                .add("job_id", id).add("job_status", status).build().getMap()).execute();
    }

    /** A job of today's tasks at these addresses, accepted, and when done also completed. */
    private int[] job(boolean done, String... addresses) throws Exception {
        int[] ids = new int[addresses.length];
        for (int i = 0; i < ids.length; i++) {
            // The first address becomes the parent. Each later task is sent as, for example,
            // {address:'2 Side St',parent_job_id:<ids[0]>}, so all of them belong to one job.
            ids[i] = backend.server.offerTask(token, "{address:'" + addresses[i] + (i > 0 ? "',parent_job_id:" + ids[0] : "'") + "}");
        }
        // Status 7 goes to the parent only. When done is true, every task then receives 1 and then
        // 2, in that order.
        status(ids[0], 7);
        for (int i = 0; done && i < ids.length; i++) {
            status(ids[i], 1);
            status(ids[i], 2);
        }
        return ids;
    }

    private RecyclerView rows(int id, int count) throws Exception {
        RecyclerView rv = screen.findViewById(id);
        // Waits for the adapter to hold count rows, then measures and lays out at 1080x1920 so
        // that getChildAt finds bound row views.
        TestBackend.await(() -> rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View view(RecyclerView rv, int row, int id) {
        return rv.getChildAt(row).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Runs what the click posted to the main looper before the test reads the result.
        ShadowLooper.idleMainLooper();
    }

    /** The task bundle opened: the current task and how many tasks its job has. */
    private String opened() {
        assertEquals(TaskDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TaskBundle bundle = Dependencies.getTaskBundle(screen);
        return bundle.getCurrentTask().getJob_id() + "/" + bundle.getParentTaskList().size();
    }

    /** Row 0 is today; a day with tasks lists them, and a task opens with its job; a zero day can't. */
    @Test
    public void dayWithTasksListsThemAndATaskOpensWithItsJob() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // Robolectric's starts in 1970
        job(false, "Other St");
        int[] ids = job(false, "1 Main St", "2 Side St");
        screen = Robolectric.buildActivity(FleetHistoryActivity.class).setup().get();
        // The list shows seven day rows, with row 0 for today. Today has three tasks: one from the
        // single-task job and two from the two-task job.
        RecyclerView days = rows(R.id.rvFleetHistory, 7);
        assertEquals(screen.getString(R.string.total_tasks) + ": 3", text(view(days, 0, R.id.tvAddress)));
        assertTrue(text(view(days, 0, R.id.tvTimeAndType)).endsWith("  " + screen.getString(R.string.today)));
        click(view(days, 1, R.id.rlTask));
        // Row 1 is a day with no tasks. Tapping it only shows a snackbar and opens nothing.
        assertEquals("No tasks on this day", text(screen.findViewById(R.id.snackbar_text)));

        click(view(days, 0, R.id.rlTask));
        // Row 2 of the day's three tasks is the first task of the two-task job, so the bundle
        // holds ids[1] and a job size of 2.
        click(view(rows(R.id.rvTasks, 3), 2, R.id.search_src_text));
        assertEquals(ids[1] + "/2", opened());
    }

    /** EarningAdapter in both screens: a row opens its details; related rows look by position. */
    @Test
    public void earningsOpenTheirDetailsAndRelatedTasksTheirs() throws Exception {
        int[] ids = job(true, "1 Main St", "2 Side St");
        screen = Robolectric.buildActivity(FleetHistoryActivity.class).setup().get();
        // The completed job yields two earnings rows. Row 0 opens the details screen with its
        // WeekTask, whose job id is checked in the header.
        click(view(rows(R.id.rvEarnings, 2), 0, R.id.rlTask));
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        String id = ((WeekTask) opened.intent.getParcelableExtra(WeekTask.class.getName())).getJob_id();
        Activity details = Robolectric.buildActivity(EarningDetailsActivity.class, opened.intent).setup().get();
        assertEquals(screen.getString(R.string.id) + " " + id, text(details.findViewById(R.id.tvTaskId)));
        String names = "";
        for (int view : new int[]{R.id.tvTaskId, R.id.tvTimeAndType, R.id.tvtaskDistanceTime, R.id.tvMoneyEarned}) {
            names += details.findViewById(view).getTransitionName() + " ";
        }
        // Each shared view in the details screen carries the transition name used for the
        // animation from the list row.
        assertEquals("taskId taskTypeAndTime distanceDuration moneyEarned ", names);

        // The related tasks are opened from the task screen of the job's first task.
        click(view(rows(R.id.rvFleetHistory, 7), 0, R.id.rlTask));
        // Row 0 of today's list opens the job's first task, whose related-tasks button leads to
        // RelatedTaskActivity.
        click(view(rows(R.id.rvTasks, 2), 0, R.id.search_src_text));
        Activity task = Robolectric.buildActivity(TaskDetailsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        click(task.findViewById(R.id.btnRelatedTasks));
        screen = Robolectric.buildActivity(RelatedTaskActivity.class, shadowOf(task).getNextStartedActivity()).setup().get();
        RecyclerView earnings = rows(R.id.rvRelatedEarnings, 2);
        // The separator shows on every row except the last. Related earnings rows hide the right
        // arrow.
        assertEquals(View.VISIBLE, view(earnings, 0, R.id.vSeparator).getVisibility());
        assertEquals(View.GONE, view(earnings, 1, R.id.vSeparator).getVisibility());
        assertEquals(View.GONE, view(earnings, 0, R.id.imgRightArrow).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the gap between two task taps
        click(view(rows(R.id.rvRelatedTasks, 2), 1, R.id.search_src_text));
        // Row 1 of the related tasks opens the job's second task, with its bundle reporting two
        // tasks in the job.
        assertEquals(ids[1] + "/2", opened());
    }
}
