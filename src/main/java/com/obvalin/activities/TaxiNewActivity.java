package com.obvalin.activities;

import com.obvalin.model.Task;

/**
 * {@link TaxiNewActivity} shows a taxi task just accepted and in progress (extra {@link Task} under
 * {@code Task.class.getName()}) and moves it on.
 */
public class TaxiNewActivity extends TaskStatusActivity {

    @Override
    protected Task readTask() {
        return getIntent().getParcelableExtra(Task.class.getName());
    }
}
