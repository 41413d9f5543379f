package com.obvalin;

import android.content.Context;

import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Prefs;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test helper: the backend stand-in on a free port with the app pointed at it, a signed-in agent,
 * and a wait that runs the main looper (where Retrofit delivers its callbacks).
 */
public final class TestBackend {

    public final BackendServer server;

    private TestBackend(BackendServer server) {
        this.server = server;
    }

    public static TestBackend start() throws Exception {
        BackendServer server = BackendServer.start(0);
        Config.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        return new TestBackend(server);
    }

    public String signIn(Context context, String phone) throws Exception {
        return signIn(context, phone, false);
    }

    /**
     * Signs an agent up and verifies the OTP through the API, then saves the session the way the
     * app does (access token, "login_status", "fleet_info" with its caching setting). With caching,
     * the backend turns offline caching on for the agent before the OTP. Returns the access token.
     */
    public String signIn(Context context, String phone, boolean caching) throws Exception {
        CommonResponse signUp = RestClient.getApiInterface(context).fleetSignUp(new CommonParams.Builder()
                .add("name", "Agent " + phone).add("email", phone + "@example.com").add("phone", phone)
                .add("country_code", "+1").add("password", "secret12").add("device_type", 4)
                .add("device_token", "token").build().getMap()).execute().body();
        String accessToken = signUp.toResponseModel(UniversalPojo.class).getAccessToken();
        if (caching) {
            server.enableCaching(accessToken);
        }
        CommonResponse otp = RestClient.getApiInterface(context).verifyOtp(new CommonParams.Builder()
                .add("access_token", accessToken).add("otp", server.getOtp(phone)).build().getMap())
                .execute().body();
        Dependencies.saveAccessToken(context, accessToken);
        Prefs.with(context).save("login_status", true);
        Dependencies.saveFleetInfo(context, otp.toResponseModel(FleetInfo.class));
        return accessToken;
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(10);
        }
    }

    public void stop() {
        server.stop();
    }
}
