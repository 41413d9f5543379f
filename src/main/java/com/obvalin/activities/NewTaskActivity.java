package com.obvalin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.obvalin.R;
import com.obvalin.adapter.NewTasksAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.NewTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Lists the tasks offered to the agent (getNewTasks) with accept and decline buttons.
 */
public class NewTaskActivity extends BaseActivity {

    private final ArrayList<NewTask> newTasks = new ArrayList<>();
    /**
     * Offers whose timer ran out, as "parentJobId|justNow"; a reload leaves them out.
     */
    private final HashSet<String> expiredOffers = new HashSet<>();
    private NewTasksAdapter newTasksAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_task);
        RecyclerView rvNewTasks = (RecyclerView) findViewById(R.id.rvNewTasks);
        rvNewTasks.setLayoutManager(new LinearLayoutManager(this));
        newTasksAdapter = new NewTasksAdapter(this, newTasks);
        rvNewTasks.setAdapter(newTasksAdapter);
        loadNewTasks();
    }

    /**
     * Dropping the adapter recycles the rows, which stops their countdowns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((RecyclerView) findViewById(R.id.rvNewTasks)).setAdapter(null);
    }

    /**
     * Loads the offered tasks into the list.
     */
    private void loadNewTasks() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getNewTasks(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                newTasks.clear();
                for (NewTask task : commonResponse.toResponseModel(NewTask[].class)) {
                    if (!expiredOffers.contains(task.getParentJobID() + "|" + task.getJust_now())) {
                        newTasks.add(task);
                    }
                }
                newTasksAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * After the delay, drops the rows of the answered or expired offer (its parent job offered at
     * justNow) and reloads the list. An expired offer stays out of later reloads.
     */
    public void refreshTaskList(final int parentJobId, final String justNow, int delayMillis, final boolean isTimerExpired) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimerExpired) {
                    expiredOffers.add(parentJobId + "|" + justNow);
                }
                Iterator<NewTask> iterator = newTasks.iterator();
                while (iterator.hasNext()) {
                    NewTask task = iterator.next();
                    if (task.getParentJobID() == parentJobId && TextUtils.equals(task.getJust_now(), justNow)) {
                        iterator.remove();
                    }
                }
                newTasksAdapter.notifyDataSetChanged();
                loadNewTasks();
            }
        }, delayMillis);
    }
}
