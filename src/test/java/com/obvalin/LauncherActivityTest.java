/*
 * Checks which screen the launcher starts next in three cases: no saved session, a session saved
 * by TestBackend.signIn, and a relaunch intent that carries a "conversation" extra. Each test
 * starts its own backend in setUp, and tearDown stops it.
 */
package com.obvalin;

import android.content.Intent;

import com.brivevik.FuguConfig;
import com.brivevik.activity.FuguChannelsActivity;
import com.obvalin.activities.SignUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String startedFromLauncher() {
        // Runs the launcher through its full lifecycle and returns the class name of the first
        // activity it started. If it started none, getNextStartedActivity returns null and the
        // chained call fails with a NullPointerException.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agentWithoutSessionGoesToSignUp() {
        assertEquals(SignUpActivity.class.getName(), startedFromLauncher());
    }

    @Test
    public void signedInAgentGoesHome() throws Exception {
        backend.signIn(RuntimeEnvironment.getApplication(), "5551230001");
        assertEquals(HomeActivity.class.getName(), startedFromLauncher());
    }

    @Test
    public void conversationExtraOpensChannelsWithItAndRestoresChatConfig() {
        // Chat data is cleared first, so the isDataCleared check below can only pass if the
        // launcher set the configuration up again.
        FuguConfig.init(RuntimeEnvironment.getApplication()).clearFuguData();
        Intent relaunch = new Intent().putExtra("conversation", "{\"channelId\":7}");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, relaunch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FuguChannelsActivity.class.getName(), next.getComponent().getClassName());
        // The extra must reach the channels screen unchanged, byte for byte.
        assertEquals("{\"channelId\":7}", next.getStringExtra("conversation"));
        assertFalse(FuguConfig.getInstance().isDataCleared());
    }
}
