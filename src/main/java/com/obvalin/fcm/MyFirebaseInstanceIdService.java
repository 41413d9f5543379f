package com.obvalin.fcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obvalin.appdata.Dependencies;

/**
 * Hands the device's push token to the screens that wait for it.
 */
public class MyFirebaseInstanceIdService extends Service {

    /**
     * Later on the main thread, gives the callback the saved device token or, when none is saved,
     * a token from the push service; onFailure when neither has one. The token is not saved
     * here: the callback does that.
     */
    public static void setCallback(final Context context, final FCMTokenInterface callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = Dependencies.getDeviceToken(context);
                if (token.trim().isEmpty())
                    token = FirebaseInstanceId.getInstance().getToken();
                if (token == null || token.trim().isEmpty())
                    callback.onFailure();
                else
                    callback.onTokenReceived(token);
            }
        });
    }

    /**
     * Not bindable.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
