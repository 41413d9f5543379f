/*
 * Base screen that shows one task and turns button presses into status changes. onCreate binds the
 * views, asks the subclass for the task through readTask and shows it; showTask stores it in the
 * protected task field that later steps read. A press starts the path upload, which comes back
 * through changeTaskStatus. That method picks the next status from the shown task, then either
 * caches the change on the device or sends it, and on success refetches the task through
 * reloadTask so the screen shows the server's state.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.PathUploadReceiver;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

/**
 * Shows one task with buttons that move it on. A press first uploads the pending path
 * ({@link PathUploadReceiver#retrievePaths}), which answers through {@link #changeTaskStatus}.
 * Shared by {@link TaskDetailsActivity} and {@link TaxiNewActivity}.
 */
public abstract class TaskStatusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The task shown.
     */
    protected Task task;

    private TextView tvTimeAndType, tvStatus, tvCustomerName, tvAddress;
    private Button btnPositive, btnNegative;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_task_details);
        tvTimeAndType = (TextView) findViewById(R.id.tvTimeAndType);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        btnPositive = (Button) findViewById(R.id.btnPositive);
        btnNegative = (Button) findViewById(R.id.btnNegative);
        Utils.setOnClickListener(this, btnPositive, btnNegative);
        // Runs after every view is bound because showTask writes into them. A subclass's readTask
        // therefore runs inside its super.onCreate call, before any of the subclass's own onCreate
        // code.
        showTask(readTask());
    }

    /**
     * The task this screen opens with.
     */
    protected abstract Task readTask();

    /**
     * Shows the task; a completed task has no buttons.
     */
    protected void showTask(Task task) {
        this.task = task;
        // The labels follow isInProgress: a task in progress offers complete and fail, and any
        // other task offers start and cancel.
        tvTimeAndType.setText(task.getTimeOfTask(this) + " - " + task.getTaskTypeText(this));
        tvStatus.setText(task.getTaskStatusDescription());
        tvCustomerName.setText(task.getCustomerName());
        tvAddress.setText(task.getJobAddress());
        btnPositive.setText(task.isInProgress() ? R.string.task_complete : R.string.task_start);
        btnNegative.setText(task.isInProgress() ? R.string.task_fail : R.string.task_cancel);
        int visibility = task.isCompleted() ? View.GONE : View.VISIBLE;
        btnPositive.setVisibility(visibility);
        btnNegative.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Only the positive button gives true, so any other view that reaches here counts as
        // negative. Nothing changes at this point; the status is decided when the upload reports
        // back.
        PathUploadReceiver.retrievePaths(this, view.getId() == R.id.btnPositive, null);
    }

    /**
     * Finishes a status change once the path upload is over; may be called from a worker thread.
     * Positive moves a started task to SUCCESSFUL and any other to STARTED; negative gives FAILED
     * for a started task, else CANCELED. With {@code fail} (the upload failed) nothing is sent.
     */
    public void changeTaskStatus(final boolean isPositive, final String reason, final boolean fail) {
        // Posted to the main thread because the caller may be a worker thread, and the code below
        // touches views and the task field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    Utils.snackBar(TaskStatusActivity.this, getString(R.string.task_path_failed), 0);
                    return;
                }
                // Decided from the task as last shown, so two presses before a reload both read
                // the same state.
                Constants.TaskStatus next = task.isInProgress()
                        ? (isPositive ? Constants.TaskStatus.SUCCESSFUL : Constants.TaskStatus.FAILED)
                        : (isPositive ? Constants.TaskStatus.STARTED : Constants.TaskStatus.CANCELED);
                if (getAppManager().isCachingRequired(TaskStatusActivity.this)) {
                    // Offline with caching on: kept on the device and sent by the next sync.
                    RealmOperations.savePendingTask(TaskStatusActivity.this, task.getJob_id(), next.value, reason);
                    // The screen is not reloaded in this branch, so it keeps showing the old
                    // status.
                    return;
                }
                // lat and lng are read when the request is built, so they give the device's
                // position at the moment of the change.
                CommonParams params = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(TaskStatusActivity.this))
                        .add("job_status", next.value)
                        .add("job_id", task.getJob_id())
                        .add("reason", reason)
                        .add("lat", LocationUtils.getLATITUDE(TaskStatusActivity.this))
                        .add("version", "v2")
                        .add("lng", LocationUtils.getLONGITUDE(TaskStatusActivity.this))
                        .build();
                RestClient.getApiInterface(TaskStatusActivity.this).changeJobStatus(params.getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(TaskStatusActivity.this, true, true) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                // A deleted task only shows the server's message and skips the
                                // reload, so the old task stays on screen.
                                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                                    Utils.snackBar(TaskStatusActivity.this, commonResponse.getMessage(), 0);
                                    return;
                                }
                                reloadTask();
                            }

                            @Override
                            public void failure(APIError error) {
                            }
                        });
            }
        });
    }

    /**
     * Fetches the task again and shows it.
     */
    private void reloadTask() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .build();
        RestClient.getApiInterface(this).viewTaskViaId(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Task[] tasks = commonResponse.toResponseModel(Task[].class);
                if (tasks.length > 0) {
                    // Only the first returned task is used. It is shown through showTask, so a
                    // subclass override such as TaskDetailsActivity's also runs. An empty array
                    // leaves the screen unchanged.
                    showTask(tasks[0]);
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}
