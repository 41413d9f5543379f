package com.obvalin.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs while a video call is being set up. If the user swipes the app away meanwhile, it tells the
 * backend the call's end status ("opentok_status" extra: 10 outgoing, 11 incoming), broadcasts it
 * locally as "opentok" with int extra "status", and stops itself once the backend has answered.
 */
public class ForceDisconnectionService extends Service {
    private String accessToken, userId, callLogId, jobId, opentokStatus;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        accessToken = intent.getStringExtra("access_token");
        userId = intent.getStringExtra("user_id");
        callLogId = intent.getStringExtra("call_log_id");
        jobId = intent.getStringExtra("job_id");
        opentokStatus = intent.getStringExtra("opentok_status");
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", accessToken);
        builder.add("user_id", userId);
        builder.add("call_log_id", callLogId);
        builder.add("job_id", jobId);
        builder.add("opentok_status", opentokStatus);
        RestClient.getApiInterface(this).changeOpenTokStatus(builder.build().getMap())
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        stopSelf();
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        stopSelf();
                    }
                });
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("opentok").putExtra("status", Integer.parseInt(opentokStatus)));
    }
}
