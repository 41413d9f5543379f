/*
 * Shows two lists for one job: the related tasks fetched by the job id from the intent, and under
 * them the agent's earnings narrowed to the job ids of those tasks. onCreate wires each
 * RecyclerView to an adapter over a list field. loadRelatedTasks then fetches the tasks and, only
 * once they arrive, starts loadRelatedEarnings, because the earnings filter is built from them. A
 * tapped task goes through showTaskDetails, which hands it to TaskDetailsActivity by saving a
 * TaskBundle rather than putting it in an intent extra.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.adapter.EarningAdapter;
import com.obvalin.adapter.HistoryAsListAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;
import com.obvalin.model.TaskBundle;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The tasks sharing the parent job of the task whose id comes in the extra "job_id"
 * (getRelatedTasks), and their earnings (getEarnings).
 */
public class RelatedTaskActivity extends BaseActivity {

    /**
     * Both lists are final and handed to their adapters once; the loaders clear and refill them in
     * place, so the adapters keep seeing the same objects.
     */
    private final ArrayList<Task> relatedTasks = new ArrayList<>();
    private final ArrayList<WeekTask> relatedEarnings = new ArrayList<>();
    private HistoryAsListAdapter tasksAdapter;
    private EarningAdapter earningAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_related_task);
        // The adapter hands this screen's clicks to showTaskDetails, so it needs no item listener.
        tasksAdapter = new HistoryAsListAdapter(this, relatedTasks, null, null);
        earningAdapter = new EarningAdapter(this, relatedEarnings);
        RecyclerView rvRelatedTasks = (RecyclerView) findViewById(R.id.rvRelatedTasks);
        rvRelatedTasks.setLayoutManager(new LinearLayoutManager(this));
        rvRelatedTasks.setAdapter(tasksAdapter);
        RecyclerView rvRelatedEarnings = (RecyclerView) findViewById(R.id.rvRelatedEarnings);
        rvRelatedEarnings.setLayoutManager(new LinearLayoutManager(this));
        rvRelatedEarnings.setAdapter(earningAdapter);
        // The job id is read here on each onCreate, so a recreated screen reads it again from the
        // intent and fetches both lists again.
        loadRelatedTasks(getIntent().getStringExtra("job_id"));
    }

    private void loadRelatedTasks(String jobId) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId)
                .build();
        RestClient.getApiInterface(this).getRelatedTasks(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Clearing first means a second successful load replaces the shown tasks instead
                // of appending to them; a failed load leaves whatever was there, which is empty on
                // the first run.
                relatedTasks.clear();
                relatedTasks.addAll(Arrays.asList(commonResponse.toResponseModel(Task[].class)));
                tasksAdapter.refreshAdapterDataSet(relatedTasks, null);
                // Chained here rather than started from onCreate, so relatedTasks is already
                // filled when the job ids are collected.
                loadRelatedEarnings();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Keeps the earnings of the related tasks, in the order the server sends them.
     */
    private void loadRelatedEarnings() {
        // The set is built before the request and captured by the callback, so later changes to
        // relatedTasks do not alter this filter, and duplicate job ids collapse. Example: tasks
        // with job ids a, b, a give {a, b}; earnings for a, c, b then keep a and b in that order.
        // No related tasks means an empty set and an empty earnings list.
        final HashSet<String> jobIds = new HashSet<>();
        for (Task task : relatedTasks) {
            jobIds.add(task.getJob_id());
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getEarnings(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                relatedEarnings.clear();
                for (WeekTask weekTask : commonResponse.toResponseModel(WeekTask[].class)) {
                    if (jobIds.contains(weekTask.getJob_id())) {
                        relatedEarnings.add(weekTask);
                    }
                }
                earningAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Saves the task with the related tasks as its parent list and opens TaskDetailsActivity.
     */
    public void showTaskDetails(Task task) {
        TaskBundle taskBundle = new TaskBundle();
        taskBundle.setCurrentTask(task);
        taskBundle.setAnyTaskInProgress(false);
        taskBundle.setParentTaskList(relatedTasks);
        Dependencies.saveTaskBundle(this, taskBundle);
        startActivity(new Intent(this, TaskDetailsActivity.class));
    }
}
