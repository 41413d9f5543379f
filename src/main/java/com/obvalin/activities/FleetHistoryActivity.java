/*
 * Shows three lists on one screen, each set up by setUpList with its own adapter: a row per day,
 * that day's tasks, and the earnings. The day rows and the earnings are requested independently at
 * creation. Tapping a day sends its date part to getTasks, and the answer replaces the task list.
 * A tapped task opens TaskDetailsActivity, and getParentTaskList narrows a day's tasks to one
 * parent job.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.EarningAdapter;
import com.obvalin.adapter.FleetHistoryAdapter;
import com.obvalin.adapter.HistoryAsListAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetHistoryData;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The agent's history: one row per day (getFleetHistory), the tasks of the day tapped (getTasks)
 * and the earnings (getEarnings).
 */
public class FleetHistoryActivity extends BaseActivity implements FleetHistoryAdapter.OnDateClickListener,
        HistoryAsListAdapter.OnItemClickListener {

    /**
     * Only earnings is held here and shared with its adapter; the other two adapters receive new
     * data through updateData and refreshAdapterDataSet.
     */
    private FleetHistoryAdapter fleetHistoryAdapter;
    private HistoryAsListAdapter tasksAdapter;
    private final ArrayList<WeekTask> earnings = new ArrayList<>();
    private EarningAdapter earningAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fleet_history);
        // All three lists start empty until their requests answer.
        fleetHistoryAdapter = new FleetHistoryAdapter(this, new ArrayList<FleetHistoryData>(), this);
        tasksAdapter = new HistoryAsListAdapter(this, new ArrayList<Task>(), this, null);
        earningAdapter = new EarningAdapter(this, earnings);
        // A RecyclerView lays out nothing without a layout manager, so each list gets one before
        // its adapter.
        setUpList(R.id.rvFleetHistory, fleetHistoryAdapter);
        setUpList(R.id.rvTasks, tasksAdapter);
        setUpList(R.id.rvEarnings, earningAdapter);
        // The two requests are not ordered, and either may answer first.
        loadHistory();
        loadEarnings();
    }

    private void setUpList(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void loadHistory() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getFleetHistory(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                // before being handed over.
                fleetHistoryAdapter.updateData(new ArrayList<>(Arrays.asList(commonResponse.toResponseModel(FleetHistoryData[].class))));
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void loadEarnings() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getEarnings(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The adapter holds this same list, so it is refilled in place and then notified.
                earnings.clear();
                earnings.addAll(Arrays.asList(commonResponse.toResponseModel(WeekTask[].class)));
                earningAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Loads the tasks of the day tapped ("yyyy-MM-dd HH:mm:ss"; the first 10 characters are sent).
     */
    @Override
    public void onClickItem(String taskDate) {
        // A value such as "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd"; a string shorter than 10
        // characters makes substring throw StringIndexOutOfBoundsException.
        final String date = taskDate.substring(0, 10);
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", date)
                .build();
        RestClient.getApiInterface(this).getTasks(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The adapter receives both the task list and this wrapper, which is the kind of
                // object getParentTaskList takes.
                FullDayTaskData fullDayTaskData = new FullDayTaskData(
                        new ArrayList<>(Arrays.asList(commonResponse.toResponseModel(Task[].class))));
                // Each tap replaces the task list with the answer for the newly chosen day.
                tasksAdapter.refreshAdapterDataSet(fullDayTaskData.getTasks(), fullDayTaskData);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Returns the day's tasks that belong to the task's parent job, in the day's order.
     */
    public ArrayList<Task> getParentTaskList(FullDayTaskData fullDayTaskData, Task task) {
        // Searches only the given day's tasks, not every day in the history.
        return Task.ofSameJob(fullDayTaskData.getTasks(), task);
    }

    @Override
    public void onClick(String externalUrl, ActivityOptionsCompat activityOptions) {
        // The adapter has saved the task bundle that the details screen reads.
        TaskDetailsActivity.open(this, externalUrl, activityOptions);
    }
}
