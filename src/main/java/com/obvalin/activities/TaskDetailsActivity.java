package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;
import com.obvalin.model.TaskBundle;
import com.obvalin.utility.Utils;

/**
 * {@link TaskDetailsActivity} shows the current task of the saved {@link TaskBundle} and moves it
 * on. An "external_url" extra, when given, is shown as a link. From here the agent video-calls the
 * task's customer ({@link OpenTokActivity}) and lists the tasks of its job
 * ({@link RelatedTaskActivity}).
 */
public class TaskDetailsActivity extends TaskStatusActivity {

    private TaskBundle taskBundle;

    /**
     * Opens the task the list adapter saved in the TaskBundle, with its external URL if any.
     */
    public static void open(Activity activity, String externalUrl, ActivityOptionsCompat activityOptions) {
        Intent intent = new Intent(activity, TaskDetailsActivity.class);
        if (!TextUtils.isEmpty(externalUrl)) {
            intent.putExtra("external_url", externalUrl);
        }
        activity.startActivity(intent, activityOptions.toBundle());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String externalUrl = getIntent().getStringExtra("external_url");
        if (!TextUtils.isEmpty(externalUrl)) {
            TextView tvExternalUrl = (TextView) findViewById(R.id.tvExternalUrl);
            tvExternalUrl.setText(externalUrl);
            tvExternalUrl.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.llTaskLinks).setVisibility(View.VISIBLE);
        Utils.setOnClickListener(this, findViewById(R.id.btnVideoCall), findViewById(R.id.btnRelatedTasks));
    }

    /**
     * Video call: an outgoing call to the task's customer. Related tasks: the tasks of its job.
     * The status buttons are handled by {@link TaskStatusActivity}.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVideoCall:
                startActivity(new Intent(this, OpenTokActivity.class)
                        .putExtra("is_ongoing", true)
                        .putExtra("job_id", task.getJob_id())
                        .putExtra("name", task.getCustomerName())
                        .putExtra("user_id", task.getCustomerId()));
                break;
            case R.id.btnRelatedTasks:
                startActivity(new Intent(this, RelatedTaskActivity.class).putExtra("job_id", task.getJob_id()));
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected Task readTask() {
        taskBundle = Dependencies.getTaskBundle(this);
        return taskBundle.getCurrentTask();
    }

    /**
     * Also keeps the saved bundle on the task as last shown, so a recreated screen reads it.
     */
    @Override
    protected void showTask(Task task) {
        super.showTask(task);
        taskBundle.setCurrentTask(task);
        Dependencies.saveTaskBundle(this, taskBundle);
    }
}
