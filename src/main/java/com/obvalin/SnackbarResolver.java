/*
 * Handles a CommonResponse by showing the server message in a snack bar over the given
 * SettingsActivity on success, and by doing nothing on failure.
 */
package com.obvalin;

import android.app.Activity;

import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.utility.Utils;

/**
 * <h1>SnackbarResolver</h1>
 * <p>A {@link ResponseResolver} that shows the response message in a snack bar on success.</p>
 **/

class SnackbarResolver extends ResponseResolver<CommonResponse> {
    final SettingsActivity settingsActivity;

    /**
     * settingsActivity hosts the snack bar; activity and both progress flags go only to
     * ResponseResolver.
     */
    SnackbarResolver(SettingsActivity settingsActivity, Activity activity, Boolean isProgressShowing, Boolean isProgressCancellable) {
        super(activity, isProgressShowing, isProgressCancellable);
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void success(CommonResponse commonResponse) {
        Utils.snackBar(settingsActivity, commonResponse.getMessage(), 1);
    }

    @Override
    public void failure(APIError error) {

    }
}
