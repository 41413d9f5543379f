/*
 * Tests the code dialog that OTPActivity shows after sign-up. setUp signs an agent in, reads the
 * code the backend issued for that phone, and passes the saved FleetInfo in the intent. It then
 * deletes "fleet_info" from Prefs, so a saved agent can only come from a successful verification.
 * type() fills the four dialog fields one character each, and the tests wait for the screen's
 * answer.
 */
package com.obvalin.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.TestBackend;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.FleetInfo;
import com.obvalin.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    /**
     * The four entry boxes, in typing order. Index 0 is the box that must take focus again after a
     * wrong code.
     */
    private static final int[] FIELDS = {R.id.etOTP3, R.id.etOTP4, R.id.etOrderId, R.id.etPassword};
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    private OTPActivity activity;
    private Dialog dialog;
    private String otp;

    /** An agent just signed up (session saved, not yet verified) on the OTP screen as sign-up opens it. */
    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn(app, "5551230020");
        otp = backend.server.getOtp("5551230020");
        Intent intent = new Intent(app, OTPActivity.class)
                .putExtra(FleetInfo.class.getName(), Dependencies.getFleetInfo(app));
        // The FleetInfo was already copied into the intent, so the rightCode test's phone check
        // proves the screen saved it again.
        Prefs.with(app).remove("fleet_info");
        activity = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        // The latest dialog is the code dialog that the activity opened during setup.
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private EditText field(int i) {
        return dialog.findViewById(FIELDS[i]);
    }

    private void type(String code) {
        for (int i = 0; i < 4; i++) {
            // Puts one character in each box. code must be at least four characters long, or
            // substring throws.
            field(i).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void rightCodeSavesAgentAndGoesHome() throws Exception {
        type(otp);
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5551230020", Dependencies.getFleetInfo(app).getPhone());
    }

    @Test
    public void wrongCodeClearsOtpShowsErrorThenCancelLeaves() throws Exception {
        View error = dialog.findViewById(R.id.rlChannelIcon);
        // Picks a code that differs from the issued one, even when that one is "0000".
        type(otp.equals("0000") ? "1111" : "0000");
        // rlChannelIcon serves as the error view here; it becomes visible once the backend rejects
        // the code.
        TestBackend.await(() -> error.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 4; i++) {
            assertTrue(field(i).getText().length() == 0 && field(i).isEnabled());
        }
        assertTrue(field(0).isFocused());
        // After 1.5 s the error hides and the cancel button btnComplete appears in its place.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        View cancel = dialog.findViewById(R.id.btnComplete);
        assertTrue(error.getVisibility() == View.GONE && cancel.getVisibility() == View.VISIBLE);
        cancel.performClick();
        assertTrue(activity.isFinishing());
    }
}
