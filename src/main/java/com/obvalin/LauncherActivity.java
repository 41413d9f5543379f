package com.obvalin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivevik.FuguConfig;
import com.brivevik.activity.FuguChannelsActivity;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Prefs;

/**
 * Start-up screen. It prepares the chat part (FuguConfig and its Paper store; BaseActivity sets up
 * AppManager) and routes to the chat channels (notification tap), the home screen (signed-in agent)
 * or sign-up, then finishes.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuguConfig.init(this);

        // FuguPushIntentService relaunches the app with the conversation JSON under "conversation".
        String conversation = getIntent().getStringExtra("conversation");
        Intent intent;
        if (conversation != null) {
            intent = new Intent(this, FuguChannelsActivity.class);
            intent.putExtra("conversation", conversation);
        } else if (!TextUtils.isEmpty(Dependencies.getAccessToken(this))
                && Prefs.with(this).getBoolean("login_status", false)) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, SignUpActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
