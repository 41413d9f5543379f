/*
 * Handles the result of one path upload. A success status marks every item fetched for the request
 * as acknowledged and reports to the calling screen. An invalid-token status stops tracking and
 * ends the session, and any other status is only logged. Each outcome clears the shared
 * hit_in_progress flag, which is what lets PathUploadReceiver start the next upload.
 */
package com.obvalin.metering;

import android.app.Activity;
import android.content.Context;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.utility.Prefs;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PathUploadCallback implements Callback<CommonResponse> {
    /**
     * The full list retrievePaths fetched, including googlePath 1 items left out of the JSON, so
     * those are acknowledged too.
     */
    final ArrayList validCurrentPathItems;
    final Context context;
    /**
     * isPositive and reason are handed back unchanged to changeTaskStatus.
     */
    final boolean isPositive;
    final String reason;

    PathUploadCallback(Context context, boolean isPositive, String reason, ArrayList validCurrentPathItems) {
        this.context = context;
        this.isPositive = isPositive;
        this.reason = reason;
        this.validCurrentPathItems = validCurrentPathItems;
    }

    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        try {
            // A null body throws here and falls into the catch, which logs, reports without the
            // fail flag and clears the flag.
            int status = (response.body()).getStatus();
            if (status == Codes.StatusCode.SUCCESS.getStatusCode()) {
                ArrayList<Long> ids = new ArrayList();
                Iterator<CurrentPathItem> iterator = validCurrentPathItems.iterator();
                while (iterator.hasNext())
                    ids.add(Long.valueOf(iterator.next().id));
                // Value 1 marks the listed ids acknowledged; for items 7, 8 and 9 all three rows
                // are updated in one call.
                DatabaseMM.getInstance(context).updateCurrentPathItemAcknowledgedForArray(ids, 1);
                PathUploadReceiver.changeTaskStatus(context, isPositive, reason, false);
            } else if (status == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                AppManager appManager = AppManager.getInstance();
                if (appManager != null) {
                    appManager.stopFleetTracker(context);
                    Activity activity = appManager.getActivity();
                    if (activity != null)
                        appManager.invalidateSession(activity, true);
                }
            } else {
                PathUploadReceiver.logLocationAPIFail(context, "status:" + status);
            }
            // Reached after all three status branches, so any completed response frees the next
            // upload.
            Prefs.with(context).save("hit_in_progress", false);
        } catch (Exception e) {
            e.printStackTrace();
            PathUploadReceiver.logLocationAPIFail(context, "status:" + e.getMessage());
            PathUploadReceiver.changeTaskStatus(context, isPositive, reason, false);
            Prefs.with(context).save("hit_in_progress", false);
        }
    }

    public void onFailure(Call<CommonResponse> call, Throwable throwable) {
        // fail is true only for a transport failure; the exception path in onResponse passes
        // false.
        PathUploadReceiver.changeTaskStatus(context, isPositive, reason, true);
        PathUploadReceiver.logLocationAPIFail(context, throwable.toString());
        Prefs.with(context).save("hit_in_progress", false);
    }
}
