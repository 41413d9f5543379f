/*
 * Tests the home task list against a local test backend. Jobs are offered and accepted through the
 * API, then HomeActivity is built and its RecyclerView rows are checked and clicked. One test
 * follows a chained job into the task details screen. The other shows that a taxi task opens only
 * on duty and that a task with too few fields never opens. Each test signs in afresh and stops the
 * backend afterwards.
 */
package com.obvalin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaxiActivity;
import com.obvalin.adapter.HistoryAsListAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;
import com.obvalin.model.TaskBundle;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private TestBackend backend;
    private String token;
    private HomeActivity home;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        token = backend.signIn(RuntimeEnvironment.getApplication(), "5551234001");
        // isClickable keeps its last tap time in a static field, and zero makes the first click of
        // this test count.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L); // outlives a test
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Offers a job (the first task, the rest chained to it) and accepts it: today's tasks. */
    private int job(String... json) throws Exception {
        int id = backend.server.offerTask(token, json[0]);
        for (int i = 1; i < json.length; i++) {
            // The replace adds parent_job_id before each closing brace, so flat JSON like the
            // tests' becomes a follower of the first task.
            backend.server.offerTask(token, json[i].replace("}", ",parent_job_id:" + id + "}"));
        }
        // Only the first task's id gets the status change, and execute runs it synchronously, so
        // the job is in place before the screen loads.
        RestClient.getApiInterface(RuntimeEnvironment.getApplication()).changeJobStatus(new CommonParams.Builder()
                .add("access_token", token).add("job_id", id).add("job_status", 7).build().getMap()).execute();
        return id;
    }

    private void home(int count) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        rv = home.findViewById(R.id.rvTasks);
        rows(count);
    }

    private void rows(int count) throws Exception {
        // The list fills asynchronously, so the test waits for the expected row count.
        TestBackend.await(() -> rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        // A RecyclerView creates its row views only on layout, so without this getChildAt would
        // find no rows.
        rv.layout(0, 0, 1080, 1920);
    }

    private View view(int row, int id) {
        return rv.getChildAt(row).findViewById(id);
    }

    private void click(int row) {
        // Idling for one second moves the looper clock past the 500 ms double-tap gap, so the
        // click is accepted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view(row, R.id.search_src_text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dayTaskOpensDetailsWithItsJobAndUrl() throws Exception {
        job("{name:'Bo',address:'Other St'}");
        // This job has two tasks, so the list shows three rows: Bo in row 0 and the chain in rows
        // 1 and 2.
        int id = job("{address:'1 Main St',external_order_details:'https://shop.example/1'}", "{address:'2 Side St'}");
        home(3);
        assertEquals("Bo, Other St", ((TextView) view(0, R.id.tvDropDownValue)).getText().toString());
        assertEquals(View.GONE, view(1, R.id.vDivider).getVisibility()); // first of a chain
        assertEquals(View.VISIBLE, view(2, R.id.vSeparatorAboveimgDot).getVisibility()); // last
        click(1);

        Intent intent = shadowOf(home).getNextStartedActivity();
        TaskBundle bundle = Dependencies.getTaskBundle(home);
        // The bundle's current task carries the chain's job id and its parent list holds both
        // tasks, so this reads the id followed by "/2".
        assertEquals(id + "/2", bundle.getCurrentTask().getJob_id() + "/" + bundle.getParentTaskList().size());
        Activity details = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
        assertEquals("1 Main St", text(details, R.id.tvAddress));
        assertEquals("https://shop.example/1", text(details, R.id.tvExternalUrl));
    }

    /** A taxi task opens only on duty (the switch); a task without fields never. */
    @Test
    public void taxiTaskOpensOnlyOnDutyAndATaskWithoutFieldsNever() throws Exception {
        job("{address:'Airport',vertical:1}");
        home(1);
        click(0);
        // Before going on duty, a taxi task only shows the cannot-perform snackbar.
        assertEquals(home.getString(R.string.cannot_perform_this_operation), text(home, R.id.snackbar_text));

        home.findViewById(R.id.swOnDuty).performClick(); // asks for the location permission first
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is fed in by hand with the request code the switch used, and 0 is
        // PERMISSION_GRANTED.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        click(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("Airport", text(Robolectric.buildActivity(TaxiActivity.class, intent).setup().get(), R.id.tvAddress));

        // A task with an empty customer name replaces the list, so clicking its row shows the
        // no-task message.
        Task bare = new Gson().fromJson("{job_time:'2024-01-01 10:00:00',job_address:'x',customer_username:''}", Task.class);
        ((HistoryAsListAdapter) rv.getAdapter()).refreshAdapterDataSet(new ArrayList<>(Collections.singletonList(bare)), null);
        rows(1);
        click(0);
        assertEquals(home.getString(R.string.no_task_message), text(home, R.id.snackbar_text));
    }
}
