/*
 * Tests SignUpActivity's sign-up form. signUp() clears each field's error, fills FIELDS with the
 * given values in order and taps the sign-up button. The activity validates the fields, checks
 * connectivity and the Play services result that ShadowGoogleApiAvailability.result supplies, then
 * saves the session and opens OTPActivity. awaitOtpScreen() waits for that start request and
 * consumes it. setUp resets the shadow's static result to SUCCESS, because one test changes it and
 * the field is shared.
 */
package com.obvalin.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private static final int[] FIELDS = {R.id.metName, R.id.metEmail, R.id.metPhone, R.id.metPassword,
            R.id.metConfirmPassword};
    /**
     * Parallel to FIELDS: FORM[i] is typed into FIELDS[i], and together they make a valid sign-up.
     */
    private static final String[] FORM = {"Ann", "ann@example.com", "5551230010", "secret12", "secret12"};
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;
    private SignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        ShadowGoogleApiAvailability.result = ConnectionResult.SUCCESS;
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void signUp(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = activity.findViewById(FIELDS[i]);
            // Clears the previous case's error first, so each check sees only the error from the
            // current tap.
            field.setError(null);
            field.setText(values[i]);
        }
        activity.findViewById(R.id.btnSignUp).performClick();
    }

    private Intent awaitOtpScreen() throws Exception {
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signUpWaitsForTokenSavesSessionAndOpensOtp() throws Exception {
        signUp(FORM);
        Intent otp = awaitOtpScreen();
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        // The FleetInfo handed to the OTP screen carries the phone typed into the form.
        assertEquals("5551230010", ((FleetInfo) otp.getParcelableExtra(FleetInfo.class.getName())).getPhone());
        // The saved device token must equal the one FirebaseInstanceId returns.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Dependencies.getDeviceToken(app));
        assertTrue(!Dependencies.getAccessToken(app).isEmpty() && Prefs.with(app).getBoolean("login_status", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksRunInOrderAndMarkOnlyTheFirstFailingField() {
        // Case c must mark only field fields[c] with message errors[c]. The third case has a bad
        // phone, password and confirmation, yet only the phone (index 2) is marked, because the
        // checks stop at the first failure.
        String[][] cases = {{"Ann", "", "", "", ""}, {"Ann", "ann@", "5551230010", "secret12", "secret12"},
                {"Ann", "ann@example.com", "55", "abc", "x"}, {"Ann", "ann@example.com", "5551230010", "abc", "x"},
                {"Ann", "ann@example.com", "5551230010", "secret12", "secret13"}};
        int[] errors = {R.string.required, R.string.please_enter_valid_email_text, R.string.invalid_phone_number,
                R.string.password_too_short, R.string.password_not_match};
        int[] fields = {1, 1, 2, 3, 4};
        for (int c = 0; c < cases.length; c++) {
            signUp(cases[c]);
            for (int i = 0; i < FIELDS.length; i++) {
                CharSequence error = ((EditText) activity.findViewById(FIELDS[i])).getError();
                assertEquals(i == fields[c] ? activity.getString(errors[c]) : null, error == null ? null : error.toString());
            }
        }
    }

    @Test
    public void offlineShowsRetryDialogAndRetryRunsTheChecksAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device offline, so the sign-up tap shows the no-internet
        // dialog instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        signUp(FORM);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_internet_connection), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.cancel_text), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.retry_text), retry.getText().toString());
        // Retrying while still offline runs the checks again and shows a fresh dialog, and no
        // device token is saved.
        retry.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && Dependencies.getDeviceToken(app).isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OTPActivity.class.getName(), awaitOtpScreen().getComponent().getClassName());
    }

    @Test
    public void rejectedSignUpRestoresTheForm() throws Exception {
        // The phone in FORM already has an account through signIn, and this test expects the form
        // to come back after the sign-up fails.
        backend.signIn(app, "5551230010");
        Dependencies.saveDeviceToken(app, "token");
        signUp(FORM);
        Button button = activity.findViewById(R.id.btnSignUp);
        // While the request is pending, the button reads signing_up. Once it is clickable again,
        // its label, the sign-in link and the activity are expected back in their idle state.
        assertEquals(activity.getString(R.string.signing_up), button.getText().toString());
        TestBackend.await(button::isClickable);
        assertEquals(activity.getString(R.string.sign_up), button.getText().toString());
        assertTrue(activity.findViewById(R.id.tvSignIn).isEnabled() && !activity.isFinishing());
    }

    @Test
    public void missingPlayServicesBlocksSignUp() {
        // Any result other than SUCCESS must stop sign-up before a device token is stored.
        ShadowGoogleApiAvailability.result = 16;
        signUp(FORM);
        ShadowLooper.idleMainLooper();
        assertTrue(Dependencies.getDeviceToken(app).isEmpty() && !activity.isFinishing());
    }

    @Test
    public void countryRowSetsDialCodeFromSimOrPick() {
        TextView code = activity.findViewById(R.id.tvCountryCode);
        // The dial code reads +1 before any pick.
        assertEquals("+1", code.getText().toString());
        activity.findViewById(R.id.rlCountryCode).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView list = (ListView) picker.getView();
        int india = 0;
        // Finds the list position by each item's text; it throws if "India (+91)" is absent.
        while (!list.getItemAtPosition(india).toString().equals("India (+91)")) {
            india++;
        }
        // Picking the item sets +91 and dismisses the picker fragment.
        list.performItemClick(null, india, india);
        ShadowLooper.idleMainLooper();
        assertEquals("+91", code.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER"));
        // With SIM country "de", a newly built screen takes +49 from the SIM.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals("+49", ((TextView) activity.findViewById(R.id.tvCountryCode)).getText().toString());
    }

    @Test
    public void termsOpensItsUrlAndSignInLeaves() {
        activity.findViewById(R.id.tvTAndC).performClick();
        // The terms link starts an ACTION_VIEW intent whose data is the t_and_c_url string.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(activity.getString(R.string.t_and_c_url), terms.getDataString());
        activity.findViewById(R.id.tvSignIn).performClick();
        assertTrue(activity.isFinishing());
    }
}
