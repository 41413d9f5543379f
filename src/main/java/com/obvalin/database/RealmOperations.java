package com.obvalin.database;

import android.app.Activity;
import android.content.Context;

import com.obvalin.appdata.Dependencies;
import com.obvalin.location.LocationUtils;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task status changes kept on the device while offline, oldest first, as a JSON array in the pref
 * "pending_tasks": each entry holds "job_id", "job_status" and optionally "reason".
 */
public class RealmOperations {

    private static final String PENDING_TASKS = "pending_tasks";

    /**
     * Whether any status change waits to be sent.
     */
    public static boolean isPending(Context context) {
        return getPendingTasks(context).length() > 0;
    }

    /**
     * Sends the waiting status changes with changeJobStatus one after another, each with its own
     * reason, removing each one the server took. A failure keeps it and the rest for the next
     * sync. An auto transition runs without progress or failure messages.
     *
     * @param reason the reason of the change that triggered the sync; that change itself is not
     *               sent, so the reason is not used here.
     */
    public static void syncPendingTask(final Activity activity, final boolean isAutoTransition, final String reason) {
        JSONArray pendingTasks = getPendingTasks(activity);
        if (pendingTasks.length() == 0) {
            return;
        }
        JSONObject statusChange = pendingTasks.optJSONObject(0);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", statusChange.optInt("job_status"))
                .add("job_id", statusChange.optString("job_id"))
                .add("reason", statusChange.isNull("reason") ? null : statusChange.optString("reason"))
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();
        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, !isAutoTransition, !isAutoTransition) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        JSONArray remaining = getPendingTasks(activity);
                        remaining.remove(0);
                        Prefs.with(activity).save(PENDING_TASKS, remaining.toString());
                        syncPendingTask(activity, isAutoTransition, reason);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Keeps a status change made offline (see AppManager.isCachingRequired) for the next sync.
     */
    public static void savePendingTask(Context context, String jobId, int jobStatus, String reason) {
        JSONArray pendingTasks = getPendingTasks(context);
        try {
            pendingTasks.put(new JSONObject().put("job_id", jobId).put("job_status", jobStatus).put("reason", reason));
        } catch (JSONException e) {
            return;
        }
        Prefs.with(context).save(PENDING_TASKS, pendingTasks.toString());
    }

    private static JSONArray getPendingTasks(Context context) {
        try {
            return new JSONArray(Prefs.with(context).getString(PENDING_TASKS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
