/*
 * Shows a taxi task read-only: its time and type, status and address come from the parcelable
 * extra, and there are no buttons to change its status.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;

/**
 * {@link TaxiActivity} shows a taxi task (extra {@link Task} under {@code Task.class.getName()}).
 */
public class TaxiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_taxi);
        // The task is read once from the intent; nothing refreshes it while the screen is open.
        Task task = getIntent().getParcelableExtra(Task.class.getName());
        ((TextView) findViewById(R.id.tvTimeAndType)).setText(task.getTimeOfTask(this) + " - " + task.getTaskTypeText(this));
        ((TextView) findViewById(R.id.tvStatus)).setText(task.getTaskStatusDescription());
        ((TextView) findViewById(R.id.tvAddress)).setText(task.getJobAddress());
    }
}
