package com.obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.appdata.Config;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the {@link ApiInterface} for the base URL in {@link Config}. Callbacks run on the main
 * thread.
 */
public class RestClient {

    private static ApiInterface apiInterface;
    private static String baseUrl;

    /**
     * The shared interface, built again when the base URL has changed.
     */
    public static synchronized ApiInterface getApiInterface(Context context) {
        String url = Config.getBaseUrl();
        if (apiInterface == null || !url.equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            apiInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(ApiInterface.class);
            baseUrl = url;
        }
        return apiInterface;
    }
}
