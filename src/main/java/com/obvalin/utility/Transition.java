package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.R;

/**
 * Moves between screens with the app's slide animations.
 */
public class Transition {

    /**
     * Starts the screen with the bundle (may be null) as its extras. It slides in from the right.
     */
    public static void transit(Activity activity, Class<?> screen, Bundle extras) {
        Intent intent = new Intent(activity, screen);
        if (extras != null)
            intent.putExtras(extras);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Finishes the screen, which slides out to the right.
     */
    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, R.anim.right_out);
    }
}
