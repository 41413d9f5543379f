package com.obvalin.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.obvalin.R;

/**
 * The one "please wait" spinner shown while a request runs. It can't be cancelled by the user.
 */
public class ProgressDialog {

    private static AlertDialog dialog;

    /**
     * Shows the spinner over the screen, replacing one already shown.
     */
    public static void show(Activity activity) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.please_wait)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Hides the spinner, if shown.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
