package com.obvalin.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.fcm.FCMTokenInterface;
import com.obvalin.fcm.MyFirebaseInstanceIdService;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * {@link SignUpActivity} provides functionality for new user to signup.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, CountryPickerListener,
        TextView.OnEditorActionListener, FCMTokenInterface {

    /**
     * Edit texts of signup form.
     */
    private EditText metName, metEmail, metPhone, metPassword, metConfirmPassword;

    /**
     * Text view to show dial code of selected country.
     */
    private TextView tvCountryCode;

    /**
     * Signup button.
     */
    private Button btnSignUp;

    /**
     * {@link CountryPicker} to allow user to select country.
     */
    private CountryPicker countryPicker;

    /**
     * Text view to navigate user to login screen.
     */
    private TextView tvSignIn;

    /**
     * {@link Constants.LoginStatus} used while registration if the
     * evaluation of login status returns any status other than
     * {@link Constants.LoginStatus#SUCCESS} to enable registration
     * after fixing the login status.
     */
    private Constants.LoginStatus registrationStatus;

    /**
     * Id for Sign up button.
     */
    private final int iSignUP = R.id.btnSignUp;

    /**
     * Id of Country code field.
     */
    private final int iCountryCode = R.id.rlCountryCode;

    /**
     * Id of signIn button.
     */
    private final int iSignIn = R.id.tvSignIn;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_signup);
        metName = (EditText) findViewById(R.id.metName);
        metEmail = (EditText) findViewById(R.id.metEmail);

        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        countryPicker = CountryPicker.newInstance("Select Country");
        countryPicker.setListener(this);
        Country country = Country.getCountryFromSIM(this);
        // Falls back to "+1" when no country can be read from the SIM.
        tvCountryCode.setText(country != null ? country.getDialCode() : "+1");

        metPhone = (EditText) findViewById(R.id.metPhone);
        metPassword = (EditText) findViewById(R.id.metPassword);
        metConfirmPassword = (EditText) findViewById(R.id.metConfirmPassword);
        metConfirmPassword.setOnEditorActionListener(this);
        TextView tvTAndC = (TextView) findViewById(R.id.tvTAndC);
        tvTAndC.append(getColoredString(getString(R.string.read_and_accept), ContextCompat.getColor(this, R.color.black_30)));
        tvTAndC.append(" ");
        tvTAndC.append(getColoredString(getString(R.string.t_and_c), ContextCompat.getColor(this, R.color.accent)));

        tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        tvSignIn.append(getColoredString(getString(R.string.have_an_account), ContextCompat.getColor(this, R.color.black_30)));
        // The leading space sits inside the accent span, so it is colored along with the sign-in
        // text.
        tvSignIn.append(getColoredString(" " + getString(R.string.sign_in), ContextCompat.getColor(this, R.color.accent)));

        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        /* extra top padding for the country code field on API 21 and 22 */
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            LinearLayout llCountryCode = (LinearLayout) findViewById(R.id.rlCountryCode);
            // These padding values are raw pixels, not dp.
            llCountryCode.setPadding(0, 8, 0, 0);
        }
        Utils.setOnClickListener(this, tvSignIn, btnSignUp, tvTAndC, findViewById(R.id.rlCountryCode));
    }

    public static Spannable getColoredString(String string,
                                             int color) {
        Spannable spannable = new SpannableString(string);
        // The span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps text appended after it
        // from taking on this color.
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iSignUP:
                attemptSignUp();
                break;

            case R.id.tvTAndC:
                Utils.redirectUserToUrl(SignUpActivity.this, getString(R.string.t_and_c_url));
                break;

            case iSignIn:
                performBackAction();
                break;

            case iCountryCode:
                Utils.hideSoftKeyboard(this, tvCountryCode);

                // The picker is rebuilt if it is ever null, keeping this activity as its listener.
                if (countryPicker == null) {
                    countryPicker = CountryPicker.newInstance("Select Country");
                    countryPicker.setListener(this);
                }

                countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                break;
        }
    }

    /**
     * Method used to verify user filled values and initiate sign up process.
     *
     * @see #registerUserOnServer()
     * @see #evaluateLoginStatus()
     */
    private void attemptSignUp() {
        // Checks run in this order and stop at the first failure, so at most one field shows an
        // error at a time.
        if (Utils.areEmpty(metName, metEmail, metPhone, metPassword, metConfirmPassword)) {
            return;
        }

        if (!Utils.isEmailValid(Utils.get(metEmail))) {
            Utils.setErrorOn(metEmail, getString(R.string.please_enter_valid_email_text));
            return;
        }

        if (!Utils.isValidPhoneNumber(metPhone.getText().toString())) {
            Utils.setErrorOn(metPhone, getString(R.string.invalid_phone_number));
            return;
        }

        // Passwords need at least 6 characters; the confirmation is compared only after the length
        // check passes.
        if (Utils.get(metPassword).length() < 6) {
            Utils.setErrorOn(metPassword, getString(R.string.password_too_short));
            return;
        } else if (!Utils.get(metPassword).equals(Utils.get(metConfirmPassword))) {
            Utils.setErrorOn(metConfirmPassword, getString(R.string.password_not_match));
            return;
        }

      /* Get the registration status and if device is ready for registration then start registration */
        registerUserOnServer();
    }


    /**
     * Method used to exit from screen.
     */
    private void performBackAction() {
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Method to register user on server. Registration only starts when {@link #evaluateLoginStatus()} returns
     * {@link Constants.LoginStatus#SUCCESS}
     */
    private void registerUserOnServer() {
        Utils.hideSoftKeyboard(SignUpActivity.this);
        // The result is kept in a field so onTokenReceived can tell whether the last attempt
        // stopped only for a missing device token.
        registrationStatus = evaluateLoginStatus();
        if (registrationStatus == Constants.LoginStatus.SUCCESS) {
            // The button stops accepting taps and sign-in is disabled while the request runs, to
            // prevent a duplicate sign-up or leaving mid-request; failure() restores all three.
            btnSignUp.setText(R.string.signing_up);
            btnSignUp.setClickable(false);
            tvSignIn.setEnabled(false);

            final CommonParams params = new CommonParams.Builder()
                    .add("name", Utils.get(metName))
                    .add("phone", Utils.get(metPhone))
                    .add("email", Utils.get(metEmail))
                    .add("device_type", 4)
                    .add("country_code", Utils.get(tvCountryCode))
                    .add("password", Utils.get(metPassword))
                    .add("device_token", Dependencies.getDeviceToken(SignUpActivity.this))
                    .build();

            RestClient.getApiInterface(this).fleetSignUp(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                    Dependencies.saveAccessToken(SignUpActivity.this, universalPojo.getAccessToken());
                    // The login flag is stored before the OTP screen opens, so it is already true
                    // while OTP verification is still pending.
                    Prefs.with(SignUpActivity.this).save("login_status", true);
                    AppManager.getInstance().logFirebaseEvent("signup_completed");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FleetInfo.class.getName(), universalPojo.getFleet_info());
                    Transition.transit(SignUpActivity.this, OTPActivity.class, bundle);
                    // Clears this task's activities so that pressing back on the OTP screen does
                    // not return to sign-up.
                    finishAffinity();
                }

                @Override
                public void failure(APIError error) {
                    btnSignUp.setText(R.string.sign_up);
                    btnSignUp.setClickable(true);
                    tvSignIn.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
        tvCountryCode.setText(dialCode);
        Utils.hideSoftKeyboard(SignUpActivity.this, tvCountryCode);
        // The picker is closed as soon as a country is chosen; only the dial code is kept.
        countryPicker.dismiss();
    }

    /**
     * Method to check for various pre-requisite requirements for registration to occur. These
     * requirements include<p> <ul> <li>Checking whether device is having active internet connection or not;
     * if not, a dialog offering a retry is shown</li>
     * <li>Checking whether device is having required application installed or not. In this case google play
     * services are required to be installed</li> <li>Device token; if missing, a callback is registered to
     * receive it</li> </ul>
     */
    private Constants.LoginStatus evaluateLoginStatus() {
        Log.e(TAG, "evaluateLoginStatus");
        if (!NetworkUtils.isDeviceOnline(this)) {
            new OptionsDialog.Builder(this).message(Constants.StatusDescription.NO_INTERNET.getMessage(SignUpActivity.this))
                    .positiveButton(R.string.retry_text)
                    .negativeButton(R.string.cancel_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int id, Bundle bundle) {
                            // Retry re-runs the full check, so a device that is still offline gets
                            // this dialog again instead of a request.
                            registerUserOnServer();
                        }

                        @Override
                        public void performNegativeAction(int id, Bundle bundle) {

                        }
                    }).build().show();
            return Constants.LoginStatus.NO_INTERNET;
        }

        if (!checkPlayServices()) {
            return Constants.LoginStatus.PLAY_SERVICES_UNAVAILABLE;
        }

        // A token made only of whitespace counts as missing, the same as an empty one.
        if (Dependencies.getDeviceToken(this).trim().isEmpty()) {
            // Registers this activity for onTokenReceived or onFailure, which continue or retry
            // the token wait.
            MyFirebaseInstanceIdService.setCallback(this, this);
            return Constants.LoginStatus.NO_DEVICE_TOKEN;
        }
        return Constants.LoginStatus.SUCCESS;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the confirm-password field goes through the same path as tapping the sign-up
        // button, so it does nothing while the button takes no taps. Returning false leaves the
        // event unconsumed.
        if (actionId == EditorInfo.IME_ACTION_DONE && btnSignUp.isClickable()) {
            btnSignUp.performClick();
        }
        return false;
    }

    @Override
    public void onTokenReceived(String refreshedToken) {
        Log.e(TAG, "onDeviceTokenReceived");
        Dependencies.saveDeviceToken(this, refreshedToken);
        // Registration resumes only when the previous attempt was blocked by a missing token; a
        // token arriving at any other time is just saved.
        if (registrationStatus == Constants.LoginStatus.NO_DEVICE_TOKEN) {
            registerUserOnServer();
        }
    }

    @Override
    public void onFailure() {
        // Once the activity is finishing, the callback is not registered again, so no further
        // token results are routed to a closing screen.
        if (isFinishing()) {
            return;
        }
        /* device token generation failed, register the callback again */
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MyFirebaseInstanceIdService.setCallback(SignUpActivity.this, SignUpActivity.this);
            }
        });
    }

    /**
     * Method used to check whether google play services are available or not.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(this);
        //if play services are not available
        if (result != ConnectionResult.SUCCESS) {
            // A user-resolvable problem gets the Play services dialog; any other problem shows a
            // not-supported message. Both cases block registration.
            if (googleAPI.isUserResolvableError(result)) {
                //if the error can be resolved by the user then show the error dialog
                googleAPI.getErrorDialog(this, result, 16061).show();
            } else {
                Utils.snackBar(this, getString(R.string.error_device_not_supported), 0);
            }
            return false;
        }

        return true;
    }

}
