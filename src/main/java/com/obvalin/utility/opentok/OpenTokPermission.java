package com.obvalin.utility.opentok;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Asks for the camera and microphone permissions a video call needs and reports the answer to
 * the {@link OpenTokPermissionCallback}.
 */
public class OpenTokPermission {
    private static final int REQUEST_CODE = 1211;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static OpenTokPermission instance;
    private OpenTokPermissionCallback callback;

    public static synchronized OpenTokPermission getInstance() {
        if (instance == null) {
            instance = new OpenTokPermission();
        }
        return instance;
    }

    public void setPermissionCallback(OpenTokPermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * When both permissions are held, onPermissionGranted is posted to the main thread, so a
     * callback set right after this call receives it. Otherwise the rationale is shown and OK
     * asks the system; the activity hands the answer to {@link #OnRequestPermissionResult}.
     */
    public void requestPermission(final Activity activity, String rationale) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onPermissionGranted();
                }
            });
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
                    }
                })
                .show();
    }

    /**
     * An empty answer (the request was interrupted) counts as denied. Answers for other request
     * codes are ignored.
     */
    public void OnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(requestCode, permissions);
        }
    }
}
