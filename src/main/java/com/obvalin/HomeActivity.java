/*
 * Builds the signed-in agent's start screen: today's tasks, fetched through getTasks with the
 * access token and the device's current date, shown through a HistoryAsListAdapter. The on-duty
 * switch turns the fleet status on only once the location permission is held, and asks for it
 * otherwise. Four buttons open settings, task creation, history and offered tasks. Results that
 * come back from those screens can replace the stored FleetInfo or trigger a reload of the task
 * list.
 */
package com.obvalin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.activities.FleetHistoryActivity;
import com.obvalin.activities.NewTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.adapter.HistoryAsListAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * {@link HomeActivity} is the signed-in agent's start screen: the day's tasks, the on-duty switch
 * and the ways to settings, task creation, history and new tasks.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        HistoryAsListAdapter.OnItemClickListener {

    /**
     * Only REQUEST_LOCATION is compared against, in onRequestPermissionsResult; onActivityResult
     * acts on the returned extras, whichever request they answer.
     */
    private static final int REQUEST_SETTINGS = 101;
    private static final int REQUEST_CREATE_TASK = 102;
    private static final int REQUEST_LOCATION = 103;

    /**
     * The signed-in agent, handed to settings and task creation.
     */
    private FleetInfo fleetInfo;

    /**
     * Today's tasks as loaded from the server.
     */
    private final ArrayList<Task> tasks = new ArrayList<>();

    /**
     * Holds the same tasks list, which loadTasks refills in place.
     */
    private HistoryAsListAdapter tasksAdapter;
    /**
     * Kept as a field so onRequestPermissionsResult can turn it back on.
     */
    private SwitchCompat swOnDuty;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        // Replaced whenever the settings screen returns an edited FleetInfo.
        fleetInfo = Dependencies.getFleetInfo(this);

        swOnDuty = (SwitchCompat) findViewById(R.id.swOnDuty);
        // The saved state is applied before the listener is attached, so restoring it does not
        // call setFleetStatus.
        swOnDuty.setChecked(AppManager.getInstance().getFleetStatus(this));
        swOnDuty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Metering needs the location permission: ask first, and go on duty once granted.
                if (isChecked && ContextCompat.checkSelfPermission(HomeActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // This re-enters the listener with isChecked false, which calls
                    // setFleetStatus(false) before the return below. Once permission is granted,
                    // onRequestPermissionsResult checks the switch again and the listener runs
                    // with permission held.
                    buttonView.setChecked(false);
                    ActivityCompat.requestPermissions(HomeActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                    return;
                }
                // Starts or stops the fleet tracker.
                AppManager.getInstance().setFleetStatus(HomeActivity.this, isChecked);
            }
        });

        RecyclerView rvTasks = (RecyclerView) findViewById(R.id.rvTasks);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        // This activity receives row clicks; the last argument is null here, while
        // FleetHistoryActivity passes a FullDayTaskData to refreshAdapterDataSet.
        tasksAdapter = new HistoryAsListAdapter(this, tasks, this, null);
        rvTasks.setAdapter(tasksAdapter);

        // These are the four ids that onClick(View) handles.
        Utils.setOnClickListener(this, findViewById(R.id.btnSettings), findViewById(R.id.btnCreateTask),
                findViewById(R.id.btnFleetHistory), findViewById(R.id.btnNewTasks));
        // Loaded again only when a returned result sets "reload_tasks_list".
        loadTasks();
    }

    /**
     * Loads today's tasks into the list.
     */
    private void loadTasks() {
        // Locale.ENGLISH keeps the yyyy-MM-dd digits in ASCII whatever the device locale, and the
        // date is the device's local date at call time.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()))
                .build();
        RestClient.getApiInterface(this).getTasks(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Clearing and refilling the same list object keeps the adapter and
                // getParentTaskList working on the current data.
                tasks.clear();
                tasks.addAll(Arrays.asList(commonResponse.toResponseModel(Task[].class)));
                tasksAdapter.refreshAdapterDataSet(tasks, null);
            }

            // On failure the list keeps what it showed before.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Returns the loaded tasks of the task's job (those sharing its parent job id).
     */
    public ArrayList<Task> getParentTaskList(Task task) {
        // Searches only the tasks loaded so far, so before the first successful load the list it
        // searches is empty.
        return Task.ofSameJob(tasks, task);
    }

    @Override
    public void onClick(String externalUrl, ActivityOptionsCompat activityOptions) {
        // The adapter has saved the task bundle that the details screen reads.
        TaskDetailsActivity.open(this, externalUrl, activityOptions);
    }

    @Override
    public void onClick(View view) {
        // Ids outside these four are ignored.
        switch (view.getId()) {
            case R.id.btnSettings:
                // FleetInfo goes out under its class name, the same key onActivityResult reads the
                // edited copy from.
                startActivityForResult(new Intent(this, SettingsActivity.class)
                        .putExtra(FleetInfo.class.getName(), fleetInfo), REQUEST_SETTINGS);
                break;
            case R.id.btnCreateTask:
                startActivityForResult(new Intent(this, CreateTaskActivity.class)
                        .putExtra(FleetInfo.class.getName(), fleetInfo), REQUEST_CREATE_TASK);
                break;
            case R.id.btnFleetHistory:
                // Neither history nor offered tasks returns a result to this screen.
                startActivity(new Intent(this, FleetHistoryActivity.class));
                break;
            case R.id.btnNewTasks:
                startActivity(new Intent(this, NewTaskActivity.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, so the length check comes before
        // the index.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This fires the switch listener again, now with permission held, so it calls
            // setFleetStatus(true); on denial the switch stays off.
            swOnDuty.setChecked(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Settings returns the edited FleetInfo; task creation returns none.
        FleetInfo result = data.getParcelableExtra(FleetInfo.class.getName());
        // Null when the result carries no FleetInfo, as with task creation.
        if (result != null) {
            fleetInfo = result;
            // Kept in the field for later launches and also stored through Dependencies.
            Dependencies.saveFleetInfo(this, fleetInfo);
        }
        // "map_style_changed" needs nothing here: this screen shows no map.
        if (data.getBooleanExtra("reload_tasks_list", false)) {
            // Reloads only when the returning screen asks for it; the default is false.
            loadTasks();
        }
    }
}
