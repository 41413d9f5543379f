package com.obvalin.structure;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obvalin.appdata.AppManager;

/**
 * Base of the app's screens. onCreate runs {@link #init(int)} then {@link #render(Bundle)}: a
 * screen may set its layout in init and fill it in render, or set it in its own onCreate after
 * super.onCreate. While resumed, the screen is AppManager's current activity.
 */
public class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppManager().init(this);
        init(0);
        render(savedInstanceState);
    }

    /**
     * Sets the layout, if there is one (0 means none). Screens override it to set theirs and find
     * their views.
     */
    protected void init(int layoutId) {
        if (layoutId != 0)
            setContentView(layoutId);
    }

    /**
     * Fills the views from the saved state, or null on a first start. The base screen has nothing
     * to fill.
     */
    protected void render(Bundle savedInstanceState) {
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppManager().setActivity(this);
    }

    @Override
    protected void onPause() {
        if (getAppManager().getActivity() == this)
            getAppManager().setActivity(null);
        super.onPause();
    }
}
