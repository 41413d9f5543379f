package com.obvalin.retrofit2;

import android.app.Activity;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Resolves a backend answer into {@link #success} or {@link #failure}. SUCCESS and TASK_DELETED
 * go to success; every other status and network errors go to failure. An invalid access token
 * also ends the session.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final Activity activity;
    private final boolean showProgress;
    private final boolean showMessage;

    /**
     * Shows the progress dialog while the call runs and the message of a failure.
     */
    public ResponseResolver(Activity activity) {
        this(activity, true, true);
    }

    /**
     * @param showProgress whether the progress dialog shows until the answer arrives
     * @param showMessage  whether a failure's message shows in a snack bar
     */
    public ResponseResolver(Activity activity, Boolean showProgress, Boolean showMessage) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.showMessage = showMessage;
        if (this.showProgress) {
            ProgressDialog.show(activity);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissProgress();
        T body = response.body();
        if (body == null) {
            fail(new APIError(response.code(), response.message()));
            return;
        }
        if (body instanceof CommonResponse) {
            CommonResponse commonResponse = (CommonResponse) body;
            Codes.StatusCode statusCode = Codes.StatusCode.get(commonResponse.getStatus());
            if (statusCode != Codes.StatusCode.SUCCESS && statusCode != Codes.StatusCode.TASK_DELETED) {
                if (statusCode == Codes.StatusCode.INVALID_ACCESS_TOKEN) {
                    AppManager.getInstance().invalidateSession(activity, true);
                }
                fail(new APIError(commonResponse.getStatus(), commonResponse.getMessage()));
                return;
            }
        }
        success(body);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissProgress();
        fail(new APIError(Codes.StatusCode.ERROR.getStatusCode(), activity.getString(R.string.something_went_wrong)));
    }

    private void fail(APIError error) {
        if (showMessage) {
            Utils.snackBar(activity, error.getMessage(), 0);
        }
        failure(error);
    }

    private void dismissProgress() {
        if (showProgress) {
            ProgressDialog.dismiss();
        }
    }
}
