/*
 * Fills the earning detail views from the WeekTask passed under its class name. The time and job
 * type come first, followed by the status text in its status colour, then the id, distance with
 * duration, amount and date.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.structure.BaseActivity;

/**
 * Shows one earning, the WeekTask passed under {@code WeekTask.class.getName()}. Its views carry
 * the transition names of the list row: taskId, taskTypeAndTime, distanceDuration, moneyEarned.
 */
public class EarningDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_earning_details);
        // Every line below dereferences task, so the extra must be present.
        WeekTask task = getIntent().getParcelableExtra(WeekTask.class.getName());

        TextView tvTaskTimeAndType = (TextView) findViewById(R.id.tvTimeAndType);
        // The two trailing spaces separate the job type from the coloured status appended below.
        tvTaskTimeAndType.setText(task.getTime() + " - " + task.getJob_type() + "  ");
        // The span covers the whole status string and nothing else, so only the appended status is
        // coloured; the time and type keep the view's colour.
        Spannable status = new SpannableString(getString(task.getTaskStatusDescription()));
        status.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, task.getTaskStatus().colorResourceId)),
                0, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTaskTimeAndType.append(status);
        ((TextView) findViewById(R.id.tvTaskId)).setText(getString(R.string.id) + " " + task.getJob_id());
        ((TextView) findViewById(R.id.tvtaskDistanceTime)).setText(task.getDistance() + " " + task.getDuration());
        ((TextView) findViewById(R.id.tvMoneyEarned)).setText(task.getTotal());
        ((TextView) findViewById(R.id.tvDate)).setText(task.getDate());
    }
}
