package com.obvalin;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app the way Android does (its launcher activity) and prints the screen it reached.
 * Run with `mvn -q test -Dtest=StartApp`; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        System.out.println("Screen reached: " + next.getComponent().getClassName());
    }
}
